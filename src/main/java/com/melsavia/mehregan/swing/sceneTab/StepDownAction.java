/*
 * Moves the step selected in the step table one row down within the scene selected in the scene
 * table, then keeps that step selected; the action is bound to Page Down.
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

public class StepDownAction<T extends IMehreganProject> extends AbstractComponentAction<JTable> {
	
	private final static String ACTION_NAME = "Down";
	private final static KeyStroke ACTION_ACCELERATOR_KEY = KeyStroke.getKeyStroke("PAGE_DOWN");
	private final static Icon ICON_16 =
			Util.loadImageIcon("/com/melsavia/mehregan/img/down16.png");
	
	private final StateManager<T> mgr;
	/**
	 * Read only to find the scene whose steps are reordered, since the action itself is attached
	 * to the step table.
	 */
	private final JTable sceneTable;
	
	public StepDownAction(StateManager<T> mgr, JTable sceneTable, JTable stepTable) {
		super(stepTable, ACTION_NAME, null, ACTION_ACCELERATOR_KEY, ICON_16);
		this.mgr = mgr;
		this.sceneTable = sceneTable;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		int sceneRowIndex = sceneTable.getSelectedRow();
		int stepRowIndex = component.getSelectedRow();
		
		IScene scene = mgr.getCurrentProject().getScenes().get(sceneRowIndex);
		
		int targetRowIndex = stepRowIndex + 1;
		// With steps A, B, C and row 0 selected, A is removed, leaving B, C, and is reinserted at
		// index 1, giving B, A, C.
		scene.addStep( targetRowIndex, scene.removeStep(stepRowIndex) );
		
		component.getSelectionModel().setSelectionInterval(targetRowIndex, targetRowIndex);
	}
	
}
