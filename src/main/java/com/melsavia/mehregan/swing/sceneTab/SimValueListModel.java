/*
 * Lists every fixture of the current project, sorted by natural order, each paired with a color
 * from a map that callers replace through setValues.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.util.app.StateManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;

import org.javatuples.Pair;

@SuppressWarnings("serial")
public class SimValueListModel<T extends IMehreganProject> extends AbstractListModel<Pair<IFixture, Color>> {

	private final List<IFixture> fixtures;
	
	/**
	 * Null until the first setValues call; until then every row reports Color.BLACK.
	 */
	private Map<IFixture, Color> values;
	
	public SimValueListModel(StateManager<T> mgr) {
		this.fixtures = new ArrayList<IFixture>( mgr.getCurrentProject().getFixtures() );
		Collections.sort(fixtures);
	}

	@Override
	public int getSize() {
		return fixtures.size();
	}
	
	public void setValues(Map<IFixture, Color> values) {
		// The first map announces its rows as added and each later map announces them as changed.
		// Both cover 0 to the map size minus one, so a map of four entries covers rows 0 to 3.
		if (this.values == null) {
			this.values = values;
			fireIntervalAdded(this, 0, values.size() - 1);
		} else {
			this.values = values;
			fireContentsChanged(this, 0, values.size() - 1);
		}
	}

	@Override
	public Pair<IFixture, Color> getElementAt(int index) {
		IFixture fixture = fixtures.get(index);
		Color color = values != null ? values.get(fixture) : Color.BLACK;
		
		return new Pair<IFixture, Color>(fixture, color);
	}
	
}
