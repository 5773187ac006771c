/*
 * List cell renderer for fixture and color pairs. It hands each cell to the fixture in the pair's
 * first element and passes along the whole pair, so each fixture draws its own cell.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.mehregan.model.fixture.IFixture;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.javatuples.Pair;

public class FixtureValueRenderer implements ListCellRenderer<Pair<IFixture, Color>> {

	@Override
	public Component getListCellRendererComponent(JList<? extends Pair<IFixture, Color>> list, Pair<IFixture, Color> value, int index, boolean isSelected, boolean cellHasFocus) {

		return value.getValue0().getRenderer(list, value, index, isSelected, cellHasFocus);
	}
}
