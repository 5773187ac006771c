/*
 * Moves the step selected in the step table one row up within the scene selected in the scene
 * table and reselects it. It uses the same Page Up key and up icon as SceneUpAction.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.util.Util;
import com.melsavia.util.app.StateManager;
import com.melsavia.util.swing.AbstractComponentAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class StepUpAction<T extends IMehreganProject> extends AbstractComponentAction<JTable> {
	
	private final static String ACTION_NAME = "Up";
	private final static KeyStroke ACTION_ACCELERATOR_KEY = KeyStroke.getKeyStroke("PAGE_UP");
	private final static Icon ICON_16 =
			Util.loadImageIcon("/com/melsavia/mehregan/img/up16.png");
	
	private final StateManager<T> mgr;
	private final JTable sceneTable;
	
	public StepUpAction(StateManager<T> mgr, JTable sceneTable, JTable stepTable) {
		super(stepTable, ACTION_NAME, null, ACTION_ACCELERATOR_KEY, ICON_16);
		this.mgr = mgr;
		this.sceneTable = sceneTable;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		int sceneRowIndex = sceneTable.getSelectedRow();
		int stepRowIndex = component.getSelectedRow();
		
		// The scene table's selected row is used directly as an index into the project's scene
		// list.
		IScene scene = mgr.getCurrentProject().getScenes().get(sceneRowIndex);
		
		int targetRowIndex = stepRowIndex - 1;
		// With steps A, B, C and row 2 selected, C is removed and reinserted at index 1, giving A,
		// C, B.
		scene.addStep( targetRowIndex, scene.removeStep(stepRowIndex) );
		
		component.getSelectionModel().setSelectionInterval(targetRowIndex, targetRowIndex);
	}
	
}
