/*
 * Deletes the selected step from the scene selected in the scene table, bound to the Delete key on
 * the step table. Afterwards it selects the same step row, or the row above when the last row was
 * removed.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.util.app.StateManager;
import com.melsavia.util.swing.AbstractComponentAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.KeyStroke;

class RemoveStepAction<T extends IMehreganProject> extends AbstractComponentAction<JTable> {

	private static final String ACTION_NAME = "Remove";
	private static final KeyStroke ACTION_ACCELERATOR_KEY = KeyStroke.getKeyStroke("DELETE");
	private final StateManager<T> mgr;
	private final JTable sceneTable;

	protected RemoveStepAction(StateManager<T> mgr, JTable sceneTable, JTable stepTable) {
		super(stepTable, ACTION_NAME, null, ACTION_ACCELERATOR_KEY, null);
		this.mgr = mgr;
		this.sceneTable = sceneTable;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		// A scene must be selected, because its row index is used directly as an index into the
		// project's scene list.
		int sceneRowIndex = sceneTable.getSelectedRow();
		int stepRowIndex = component.getSelectedRow();

		IMehreganProject project = mgr.getCurrentProject();
		IScene scene = project.getScenes().get(sceneRowIndex);
		scene.removeStep(stepRowIndex);

		// Compared with the step table's row count after removal: deleting row 4 of five leaves
		// four rows, so row 3 is selected.
		int selectionRowIndex = stepRowIndex < component.getRowCount() ? stepRowIndex : stepRowIndex - 1;
		component.getSelectionModel().setSelectionInterval(selectionRowIndex, selectionRowIndex);
	}
}
