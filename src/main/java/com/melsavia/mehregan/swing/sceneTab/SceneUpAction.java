/*
 * Moves the scene selected in the scene table one row up within the current project and keeps it
 * selected; the action is bound to Page Up and shows an up icon.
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

public class SceneUpAction<T extends IMehreganProject> extends AbstractComponentAction<JTable> {
	
	private final static String ACTION_NAME = "Up";
	private final static KeyStroke ACTION_ACCELERATOR_KEY = KeyStroke.getKeyStroke("PAGE_UP");
	private final static Icon ICON_16 =
			Util.loadImageIcon("/com/melsavia/mehregan/img/up16.png");
	
	private final StateManager<T> mgr;
	
	public SceneUpAction(StateManager<T> mgr, JTable sceneTable) {
		super(sceneTable, ACTION_NAME, null, ACTION_ACCELERATOR_KEY, ICON_16);
		this.mgr = mgr;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		int rowIndex = component.getSelectedRow();
		
		IMehreganProject project = mgr.getCurrentProject();
		int targetRowIndex = rowIndex - 1;
		// Removes the scene at the selected row and reinserts it at the row above; with row 3
		// selected, the scene leaves index 3 and is added at index 2.
		project.addScene( targetRowIndex, project.removeScene(rowIndex) );
		
		// Reselects the moved scene at its new row.
		component.getSelectionModel().setSelectionInterval(targetRowIndex, targetRowIndex);
	}
	
}
