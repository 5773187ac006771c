/*
 * Renders each fixture-color pair by delegating to a DefaultListCellRenderer, which shows the
 * pair's toString text and applies the usual selection and focus colors.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.mehregan.model.fixture.IFixture;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.javatuples.Pair;

public class ValueRenderer implements ListCellRenderer<Pair<IFixture, Color>> {

	/**
	 * Created once and reused for every cell, as Swing renderers normally are.
	 */
	private final DefaultListCellRenderer defaultListCellRenderer;
	
	public ValueRenderer() {
		defaultListCellRenderer = new DefaultListCellRenderer();
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends Pair<IFixture, Color>> list, Pair<IFixture, Color> value, int index,
			boolean isSelected, boolean cellHasFocus) {
		return defaultListCellRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}

}
