/*
 * Deletes the scene selected in the scene table from the current project, bound to the Delete key.
 * Afterwards it selects the same row, or the row above when the last row was removed.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.util.app.StateManager;
import com.melsavia.util.swing.AbstractComponentAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.KeyStroke;

class RemoveSceneAction<T extends IMehreganProject> extends AbstractComponentAction<JTable> {

	private static final String ACTION_NAME = "Remove";
	private static final KeyStroke ACTION_ACCELERATOR_KEY = KeyStroke.getKeyStroke("DELETE");
	private final StateManager<T> mgr;

	protected RemoveSceneAction(StateManager<T> mgr, JTable sceneTable) {
		super(sceneTable, ACTION_NAME, null, ACTION_ACCELERATOR_KEY, null);
		this.mgr = mgr;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		int sceneRowIndex = component.getSelectedRow();
		mgr.getCurrentProject().removeScene(sceneRowIndex);
		// The row count is read after the removal: with three rows and row 2 deleted, two rows
		// remain, so row 1 is selected.
		int selectionRowIndex = sceneRowIndex < component.getRowCount() ? sceneRowIndex : sceneRowIndex - 1;
		component.getSelectionModel().setSelectionInterval(selectionRowIndex, selectionRowIndex);
	}
}
