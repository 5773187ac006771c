/*
 * Inserts a step into the scene selected in the scene table, acting on the step table. With a step
 * selected, the new step is built from that step and placed after it. Otherwise a step mapping
 * every project fixture to black is appended. The new row is then selected and focused. The action
 * starts disabled, and this class never enables it.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.mehregan.model.scene.IStep;
import com.melsavia.mehregan.model.scene.StepImpl;
import com.melsavia.util.Util;
import com.melsavia.util.app.StateManager;
import com.melsavia.util.swing.AbstractComponentAction;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JTable;

public class AddStepAction<T extends IMehreganProject> extends AbstractComponentAction<JTable> {

	private static final String ACTION_SHORT_DESCRIPTION = "Add Step";
	private static final ImageIcon ICON_16 = Util.loadImageIcon("/com/melsavia/mehregan/img/add16.png");
	private final StateManager<T> mgr;
	/**
	 * Supplies the scene index, since the action's own component is the step table.
	 */
	private final JTable sceneTable;
	
	public AddStepAction(StateManager<T> mgr, JTable sceneTable, JTable stepTable) {

		super(stepTable, null, ACTION_SHORT_DESCRIPTION, null, ICON_16);
		
		this.mgr = mgr;
		this.sceneTable = sceneTable;
		
		setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		int sceneRowIndex = sceneTable.getSelectedRow();
		int stepRowIndex = component.getSelectedRow();

		IMehreganProject project = mgr.getCurrentProject();
		// A scene must be selected, because its row index is used directly as an index into the
		// project's scene list.
		IScene scene = project.getScenes().get(sceneRowIndex);
		List<IStep> steps = scene.getSteps();

		// add step
		int insertionRowIndex;		
		if (stepRowIndex != -1) {

			// add below the selected step with same settings
			insertionRowIndex = stepRowIndex + 1;
			scene.addStep(insertionRowIndex, new StepImpl(steps.get(stepRowIndex)));
		}
		else {
			// add at the end
			insertionRowIndex = steps.size();
			scene.addStep(insertionRowIndex, new StepImpl(createValues()));
		}

		// select new row
		component.setRowSelectionInterval(insertionRowIndex, insertionRowIndex);

		// focus
		component.requestFocusInWindow();
	}

	/**
	 * Builds the initial colors for a new step, one black entry per fixture of the current
	 * project. With no fixtures the map is empty.
	 */
	private Map<IFixture, Color> createValues() {

		Map<IFixture, Color> returnVal = new HashMap<>();

		for (IFixture fixture : mgr.getCurrentProject().getFixtures())
			returnVal.put(fixture, Color.BLACK);

		return returnVal;
	}
}
