/*
 * Shows the current project's fixtures in a table. It picks a renderer and an editor per column
 * and wires keyboard, popup and selection behaviour to the project held by the StateManager.
 * Selection changes enable or disable two popup actions: merging three adjacent dimmer fixtures
 * into one RGB fixture, and copying a single fixture through a dialog. Accelerator keys announced
 * by the AcceleratorCache are mirrored into the table's input and action maps, so pressing one
 * reselects the fixtures tied to it. The DELETE key removes the selected fixtures from the
 * project.
 */
package com.melsavia.mehregan.swing.fixtureTab;

import com.melsavia.mehregan.model.fixture.ChannelMode;
import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.fixture.rgb.RgbFixtureFactory;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.mehregan.model.scene.IStep;
import com.melsavia.mehregan.swing.AcceleratorCache;
import com.melsavia.mehregan.swing.IAcceleratorCacheListener;
import com.melsavia.util.Util;
import com.melsavia.util.app.StateManager;
import com.melsavia.util.swing.AbstractTablePopup;
import com.melsavia.util.swing.SwingUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class FixtureTable<T extends IMehreganProject> extends JTable {
	private static final String MERGE_ACTION_NAME = "Merge To RGB";
	private static final ImageIcon MERGE_ICON_16 = Util.loadImageIcon("/com/melsavia/mehregan/img/merge16.gif");
	
	/**
	 * Shared by every table; getCellRenderer sets its fixture just before handing it out, because
	 * it renders from that fixture rather than from the cell value.
	 */
	private static final PatchRenderer PATCH_RENDERER = new PatchRenderer();
	private static final TableCellRenderer ACCELERATOR_KEY_RENDERER = new AcceleratorRenderer();
	/**
	 * A combo offering every ChannelMode constant, used for the mode column.
	 */
	private static final TableCellEditor CHANNEL_MODE_EDITOR = new DefaultCellEditor(new JComboBox(ChannelMode.values()));
	private static final TableCellEditor ACCELERATOR_KEY_EDITOR = new AcceleratorEditor();
	
	private final Action mergeAction = new MergeAction(this);
	private final Action copyFixtureAction = new CopyFixtureAction();
	
	private final StateManager<T> mgr;
	private final AcceleratorCache cache;
	/**
	 * One editor per table because it needs this table's StateManager to check patch collisions;
	 * like the patch renderer, its fixture is set on each getCellEditor call.
	 */
	private final PatchEditor<T> patchEditor;
	
	public FixtureTable(StateManager<T> mgr, AcceleratorCache cache) {
		this.mgr = mgr;
		this.cache = cache;
		patchEditor = new PatchEditor<T>(mgr);
		
		cache.addListener(new AcceleratorCacheListenerImpl());
		addMouseListener(new FixtureTablePopup(this));
		
		// DELETE is bound only while the table has focus, and it removes each selected fixture
		// from the current project by its model row.
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("DELETE"), "DELETE");
		getActionMap().put("DELETE", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				IMehreganProject project = mgr.getCurrentProject();
				for (int modelRow : SwingUtil.getSelectedRows(FixtureTable.this, false, false))
					project.removeFixture(modelRow);
			}
		});
		
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent evt) {
				List<IFixture> selectedFixtures = getSelectedFixtures(true);
				boolean mergeEnabled = false;
				
				// Merge needs exactly three dimmers whose patch indices run consecutively in the
				// order getSelectedFixtures returns them; e.g. patches 4, 5, 6 enable it, and 4,
				// 5, 7 do not.
				if (selectedFixtures.size() == 3) {
					IFixture fixture0 = selectedFixtures.get(0);
					IFixture fixture1 = selectedFixtures.get(1);
					IFixture fixture2 = selectedFixtures.get(2);
					
					mergeEnabled =	fixture0.isDimmer() &&
									fixture1.isDimmer() &&
									fixture2.isDimmer() &&
									fixture0.getPatchIndex() == fixture1.getPatchIndex() - 1 &&
									fixture0.getPatchIndex() == fixture2.getPatchIndex() - 2;
				}
				
				mergeAction.setEnabled(mergeEnabled);
				// Copy works on one fixture only, so any other selection count disables it.
				copyFixtureAction.setEnabled(getSelectedRowCount() == 1);
			}
		});
	}
	
	/**
	 * Converts the view row to a model row first, so a sorted or filtered view still yields the
	 * right fixture.
	 */
	protected IFixture getFixture(int viewRowIndex) {
		int modelRow = convertRowIndexToModel(viewRowIndex);
		return mgr.getCurrentProject().getFixtures().get(modelRow);
	}
	
	/**
	 * Collects the fixtures in the selected rows, sorts them by their natural order and reverses
	 * that order when ascending is false.
	 */
	public List<IFixture> getSelectedFixtures(boolean ascending) {
		List<IFixture> returnVal = new ArrayList<IFixture>();
		List<IFixture> fixtures = mgr.getCurrentProject().getFixtures();
		for (int selectedModelRow : SwingUtil.getSelectedRows(this, false, true))
			returnVal.add(fixtures.get(selectedModelRow));
		Collections.sort(returnVal);
		if (!ascending) Collections.reverse(returnVal);
		return returnVal;
	}
	
	@Override
	public TableCellRenderer getCellRenderer(int viewRowIndex, int viewColIndex) {
		// Column 0 shows the patch range through the shared renderer and column 4 shows the
		// accelerator key; other columns use the JTable defaults for their column class.
		switch (viewColIndex) {
			case 0:
				PATCH_RENDERER.setFixture(getFixture(viewRowIndex));
				return PATCH_RENDERER;
			case 4:
				return ACCELERATOR_KEY_RENDERER;
			default:
				return super.getCellRenderer(viewRowIndex, viewColIndex);
		}
	}
	
	@Override
	public TableCellEditor getCellEditor(int viewRowIndex, int viewColIndex) {
		// Column 0 goes through the patch editor, which refuses occupied ranges; column 3 edits
		// the channel mode with a combo and column 4 edits the accelerator key.
		switch (viewColIndex) {
			case 0:
				patchEditor.setFixture(getFixture(viewRowIndex));
				return patchEditor;
			case 3:
				return CHANNEL_MODE_EDITOR;
			case 4:
				return ACCELERATOR_KEY_EDITOR;
			default:
				return super.getCellEditor(viewRowIndex, viewColIndex);
		}
	}
	
	/**
	 * Keeps the table's key bindings in step with the cache, using the accelerator character
	 * itself as the action-map key.
	 */
	private class AcceleratorCacheListenerImpl implements IAcceleratorCacheListener {
		public void acceleratorAdded(final char c, KeyStroke keyStroke) {
			getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, c);
			getActionMap().put(c, new AbstractAction() {
				public void actionPerformed(ActionEvent evt) {
					List<IFixture> fixtures = mgr.getCurrentProject().getFixtures();
					// Replaces the selection rather than extending it, so the key selects exactly
					// the fixtures the cache holds for c.
					clearSelection();
					for (IFixture fixture : cache.getFixtures(c)) {
						// Each cached fixture is located in the project's fixture list and that
						// model index is converted to a view row.
						int rowViewIndex = convertRowIndexToView(fixtures.indexOf(fixture));
						addRowSelectionInterval(rowViewIndex, rowViewIndex);
					}
				}
			});
		}
		
		public void acceleratorRemoved(char c, KeyStroke keyStroke) {
			// Both the input-map and action-map entries are dropped so the keystroke no longer
			// fires anything.
			getInputMap(JComponent.WHEN_FOCUSED).remove(keyStroke);
			getActionMap().remove(c);
		}
	}
	
	private class FixtureTablePopup extends AbstractTablePopup {
		public FixtureTablePopup(JTable fixtureTable) {
			super(fixtureTable);
		}
		
		@Override
		protected JPopupMenu getPopupMenu(JTable table) {
			// Builds a fresh menu on each request; each action carries its own enabled state, set
			// by the selection listener.
			JPopupMenu returnVal = new JPopupMenu();
			returnVal.add(mergeAction);
			returnVal.add(copyFixtureAction);
			return returnVal;
		}
	}
	
	private class MergeAction extends AbstractAction {
		private final FixtureTable<T> fixtureTable;
		
		public MergeAction(FixtureTable<T> fixtureTable) {
			putValue(NAME, MERGE_ACTION_NAME);
			putValue(SMALL_ICON, MERGE_ICON_16);
			this.fixtureTable = fixtureTable;
		}
		
		public void actionPerformed(ActionEvent evt) {
			List<Integer> selectedModelRows = SwingUtil.getSelectedRows(fixtureTable, false, false);
			List<IFixture> selectedFixtures = fixtureTable.getSelectedFixtures(true);
			assert selectedModelRows.size() == 3 : "Trying to merge " + selectedModelRows.size() + " fixtures";
			assert selectedFixtures.size() == 3 : "Trying to merge " + selectedModelRows.size() + " fixtures";
			
			IMehreganProject project = mgr.getCurrentProject();
			
			IFixture fixture0 = selectedFixtures.get(0);
			IFixture fixture1 = selectedFixtures.get(1);
			IFixture fixture2 = selectedFixtures.get(2);
			
			// The merged fixture takes the first dimmer's patch index and channel mode, so it
			// starts where the three dimmers began.
			int patchIndex = fixture0.getPatchIndex();
			ChannelMode channelMode = fixture0.getChannelMode();
			
			IFixture mergedFixture = new RgbFixtureFactory().create(patchIndex, channelMode);
			// Added before the scene loop so every step can be given a value for it.
			project.addFixture(mergedFixture);
			
			for (IScene scene : project.getScenes()) {
				for (IStep step : scene.getSteps()) {
					Color c0 = step.getValue(fixture0);
					Color c1 = step.getValue(fixture1);
					Color c2 = step.getValue(fixture2);
					// Red comes from the first dimmer's colour, green from the second and blue
					// from the third; e.g. step values (200,200,200), (50,50,50) and (9,9,9) give
					// (200,50,9).
					step.setValue(mergedFixture, new Color(c0.getRed(), c1.getGreen(), c2.getBlue()));
				}
			}
			
			// The source dimmers are removed only after every step value has been read from them.
			for (int selectedModelRowIndex : selectedModelRows)
				project.removeFixture(selectedModelRowIndex);
		}
	}
	
	private class CopyFixtureAction extends AbstractAction {
		private static final String ACTION_NAME = "Copy Fixture...";
		
		public CopyFixtureAction() {
			putValue(NAME, ACTION_NAME);
			// Starts disabled until the selection listener sees exactly one selected row.
			setEnabled(false);
		}
		
		public void actionPerformed(ActionEvent evt) {
			final int viewRowIndex = FixtureTable.this.getSelectedRow();
			// The selected view row must be turned into a model row before indexing the project's
			// fixture list.
			final int modelRowIndex = FixtureTable.this.convertRowIndexToModel(viewRowIndex);
			IFixture fixture = mgr.getCurrentProject().getFixtures().get(modelRowIndex);
			
			final CopyFixtureDialog dialog = new CopyFixtureDialog(mgr.getCurrentProject(), ACTION_NAME, fixture);
			// Opens the copy dialog for the current project and the selected fixture.
			dialog.setVisible(true);
		}
	}
}
