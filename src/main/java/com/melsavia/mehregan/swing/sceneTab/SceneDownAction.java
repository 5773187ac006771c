/*
 * Moves the selected scene one place down in the current project, bound to Page Down, and keeps it
 * selected at its new row.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.util.Util;
import com.melsavia.util.app.StateManager;
import com.melsavia.util.swing.AbstractComponentAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class SceneDownAction<T extends IMehreganProject> extends AbstractComponentAction<JTable> {

	private static final String ACTION_NAME = "Down";
	private static final KeyStroke ACTION_ACCELERATOR_KEY = KeyStroke.getKeyStroke("PAGE_DOWN");
	private static final Icon ICON_16 = Util.loadImageIcon("/com/melsavia/mehregan/img/down16.png");
	private final StateManager<T> mgr;

	public SceneDownAction(StateManager<T> mgr, JTable sceneTable) {
		super(sceneTable, ACTION_NAME, null, ACTION_ACCELERATOR_KEY, ICON_16);
		this.mgr = mgr;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		int sceneRowIndex = component.getSelectedRow();
		IMehreganProject project = mgr.getCurrentProject();
		int targetRowIndex = sceneRowIndex + 1;
		// Removes the scene and inserts the returned scene at the next index. With four scenes,
		// row 1 is removed, leaving three, and is reinserted at index 2, after the scene that had
		// been at row 2.
		project.addScene(targetRowIndex, project.removeScene(sceneRowIndex));
		component.getSelectionModel().setSelectionInterval(targetRowIndex, targetRowIndex);
	}
}
