/*
 * Row sorter for the fixture table that sorts only on the first column, starts out ascending on
 * it, and re-sorts when the model reports updates.
 */
package com.melsavia.mehregan.swing.fixtureTab;

import javax.swing.table.TableRowSorter;

public class FixtureRowSorter extends TableRowSorter<FixtureTableModel> {

    public FixtureRowSorter(final FixtureTableModel model) {
	super(model);
	this.setSortsOnUpdates(true);
	this.toggleSortOrder(0);
    }

    @Override
    public boolean isSortable(final int column) {
	// Only the first column is sortable.
	return column == 0;
    }

}
