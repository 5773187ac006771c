/*
 * Shows each fixture factory in a list by its type name and 16-pixel icon, reusing one
 * DefaultListCellRenderer for every cell.
 */
package com.melsavia.mehregan.swing.fixtureTab;

import com.melsavia.mehregan.model.fixture.IFixtureFactory;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class FixtureFactoryListCellRenderer implements ListCellRenderer<IFixtureFactory> {

    private final DefaultListCellRenderer renderer = new DefaultListCellRenderer();

    @Override
    public Component getListCellRendererComponent(final JList<? extends IFixtureFactory> list,
	    final IFixtureFactory value,
	    final int index,
	    final boolean isSelected,
	    final boolean cellHasFocus) {
	// Runs first so selection and focus colours are applied; the text and icon it derives from
	// value are then replaced by the factory's own.
	this.renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	this.renderer.setText(value.getFixtureTypeName());
	this.renderer.setIcon(value.getFixtureIcon16());
	return this.renderer;
    }

}
