/*
 * Inserts a new scene into the current project from the scene table and selects it. When a row is
 * selected, the new scene is built from that row's scene and placed just after it. With no
 * selection, a scene with an unused name is appended. In both cases the inserted row is then
 * selected and given focus.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.mehregan.model.scene.SceneImpl;
import com.melsavia.util.Util;
import com.melsavia.util.app.StateManager;
import com.melsavia.util.swing.AbstractComponentAction;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;

public class AddSceneAction<T extends IMehreganProject> extends AbstractComponentAction<JTable> {

	private static final String ACTION_SHORT_DESCRIPTION = "Add Scene";
	private static final ImageIcon ICON_16 = Util.loadImageIcon("/com/melsavia/mehregan/img/add16.png");
	private final StateManager<T> mgr;

	public AddSceneAction(StateManager<T> mgr, JTable sceneTable) {
		super(sceneTable, null, ACTION_SHORT_DESCRIPTION, null, ICON_16);
		this.mgr = mgr;
		// The enabled state is set once, from the state at construction, and nothing in this class
		// changes it later.
		setEnabled(mgr.getCurrentState() != StateManager.State.INIT);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		int rowIndex = component.getSelectedRow();
		T project = mgr.getCurrentProject();
		List<IScene> scenes = project.getScenes();
		int insertionRowIndex;
		if (rowIndex != -1) {
			// add below the selected scene with same settings
			insertionRowIndex = rowIndex + 1;
			project.addScene(insertionRowIndex, new SceneImpl(scenes.get(rowIndex)));
		} else {
			// add at the end
			insertionRowIndex = scenes.size();
			project.addScene(insertionRowIndex, new SceneImpl(findNewSceneName()));
		}

		// Selects by the model index used for insertion, which matches the view row only while the
		// table is neither sorted nor filtered.
		component.setRowSelectionInterval(insertionRowIndex, insertionRowIndex);
		component.requestFocusInWindow();
	}

	/**
	 * Returns the first of scene_1, scene_2 and so on that no scene uses, so for existing names
	 * scene_1 and scene_3 it returns scene_2. The loop ends because the scene list is finite.
	 */
	private String findNewSceneName() {

		final List<IScene> scenes = mgr.getCurrentProject().getScenes();
		int counter = 1;
		for (;;) {

			boolean nameTaken = false;
			String returnVal = "scene_" + counter++;
			for (IScene scene : scenes) {
				if (scene.getName().equals(returnVal)) {
					nameTaken = true;
					break;
				}
			}

			if (!nameTaken)
				return returnVal;
		}
	}
}
