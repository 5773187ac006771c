/*
 * Edits a fixture's patch number as text and refuses to finish editing while the typed range would
 * overlap another fixture or run past 128 channels. The table sets the fixture before each edit.
 * The static check can also be used on its own with any collection of patched fixtures.
 */
package com.melsavia.mehregan.swing.fixtureTab;

import com.melsavia.mehregan.MehreganConstants;
import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.util.Util;
import com.melsavia.util.app.StateManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;

public class PatchEditor<T extends IMehreganProject> extends DefaultCellEditor {
	private final StateManager<T> mgr;
	private final JFormattedTextField textField;
	
	/**
	 * Set by FixtureTable before each edit; isPatchFree reads its channel count and leaves it out
	 * of the occupants.
	 */
	private IFixture fixture;
	
	public PatchEditor(StateManager<T> mgr) {
		super(new JFormattedTextField());
		this.mgr = mgr;
		textField = JFormattedTextField.class.cast(getComponent());
	}
	
	public void setFixture(IFixture fixture) {
		this.fixture = fixture;
	}
	
	@Override
	public boolean stopCellEditing() {
		// Returning false keeps the editor open, so an occupied or unparsable patch cannot be
		// committed.
		if (isPatchFree())
			return super.stopCellEditing();
		else
			return false;
	}
	
	public Object getCellEditorValue() {
		return textField.getValue();
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int viewRowIndex, int viewColIndex) {
		textField.setValue(value);
		return textField;
	}
	
	private boolean isPatchFree() {
		try {
			// The typed text is one-based; e.g. "127" for a three-channel fixture gives start 126
			// and stop 129, which is past 128 and so refused.
			int startIndex = Integer.parseInt(textField.getText().trim()) - 1;
			int stopIndex = startIndex + fixture.getChannelCount();
			// Works on a copy so that removing the edited fixture leaves the project's list
			// untouched.
			List<IFixture> occupants = new ArrayList<IFixture>(mgr.getCurrentProject().getFixtures());
			occupants.remove(fixture);
			return isPatchFree(startIndex, stopIndex, occupants);
		} catch (NumberFormatException ex) {
			// Text that is not a number counts as not free.
			return false;
		}
	}
	
	public static boolean isPatchFree(int startIndex, int stopIndex, Collection<IFixture> patched) {
		// stopIndex is one past the last channel, so a range ending exactly at 128 is still
		// allowed.
		if (stopIndex > MehreganConstants.CHANNEL_COUNT) return false;
		for (IFixture f : patched) {
			int otherStartIndex = f.getPatchIndex();
			int otherStopIndex = otherStartIndex + f.getChannelCount();
			if (Util.overlap(startIndex, stopIndex, otherStartIndex, otherStopIndex))
				return false;
		}
		return true;
	}
}
