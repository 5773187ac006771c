/*
 * Lists the project's fixtures in sorted order, each paired with the color the given step holds
 * for it. install builds the model and registers a listener on the step, and uninstall removes it.
 * When the step reports a value change, the listener finds the fixture's row and refreshes only
 * that row.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.scene.IStep;
import com.melsavia.mehregan.model.scene.IStepListener;
import com.melsavia.mehregan.model.scene.StepAdapter;
import com.melsavia.util.app.StateManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;

import org.javatuples.Pair;

@SuppressWarnings("serial")
public class ValueListModel<T extends IMehreganProject> extends AbstractListModel<Pair<IFixture, Color>> {

	private final IStepListener viewUpdater = new ViewUpdater();
	
	private final IStep step;
	/**
	 * A sorted copy taken at install, so fixtures added to the project later do not appear as
	 * rows.
	 */
	private final List<IFixture> fixtures;
	private final Map<IFixture, Color> values;
	
	private ValueListModel(StateManager<T> mgr, IStep step) {
		this.step = step;
		values = step.getValues();
		
		this.step.addListener( viewUpdater );
		
		fixtures = new ArrayList<IFixture>( mgr.getCurrentProject().getFixtures() );
		Collections.sort(fixtures);
	}
	
	public static <T extends IMehreganProject> ValueListModel<T> install(StateManager<T> mgr, IStep step) {
		return new ValueListModel<T>(mgr, step);
	}
	
	public void uninstall() {
		step.removeListener( viewUpdater );
	}

	@Override
	public int getSize() {
		return fixtures.size();
	}

	@Override
	public Pair<IFixture, Color> getElementAt(int index) {
		IFixture fixture = fixtures.get(index);
		// Null when the step's map holds no entry for this fixture.
		Color color = values.get(fixture);
		
		return new Pair<IFixture, Color>(fixture, color);
	}
	
	private class ViewUpdater extends StepAdapter {

		@Override
		public void valueChanged(IStep step, IFixture fixture, Color oldColor, Color newColor) {
			// The row index is the fixture's position in the sorted copy, not in the project's own
			// list.
			int index = fixtures.indexOf(fixture);
			fireContentsChanged(ValueListModel.this, index, index);
		}
	}

}
