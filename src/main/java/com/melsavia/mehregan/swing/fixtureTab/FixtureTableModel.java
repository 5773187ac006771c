/*
 * Adapts a project's fixture list to a five-column table model: patch, type icon, name, channel
 * mode and accelerator key. A project listener turns fixture additions, removals and patch-index
 * changes into the matching table events so views refresh. Patch numbers are shown one-based while
 * fixtures store them zero-based.
 */
package com.melsavia.mehregan.swing.fixtureTab;

import com.melsavia.mehregan.model.fixture.ChannelMode;
import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.project.MehreganProjectAdapter;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

public class FixtureTableModel extends AbstractTableModel {
	private static final List<String> COLUMN_NAMES = Arrays.asList("Patch", "Type", "Name", "Mode", "Accelerator");
	private static final List<Class<?>> COLUMN_CLASSES = Arrays.asList(Integer.class, Icon.class, String.class, ChannelMode.class, Character.class);
	
	/**
	 * Row indices are positions in the list returned by the project, and the project's add and
	 * remove indices are passed on unchanged as row indices.
	 */
	private final List<IFixture> fixtures;
	
	public FixtureTableModel(IMehreganProject project) {
		fixtures = project.getFixtures();
		project.addListener(new MehreganProjectAdapter() {
			public void fixtureAdded(IMehreganProject project, int index, IFixture fixture) {
				fireTableRowsInserted(index, index);
			}
			
			public void fixtureRemoved(IMehreganProject project, int index, IFixture fixture) {
				fireTableRowsDeleted(index, index);
			}
			
			public void fixturePropertyChanged(IMehreganProject project, IFixture fixture, PropertyChangeEvent evt) {
				// Only patch-index changes refresh a cell, and only column 0; other property
				// changes fire no table event here.
				if (IFixture.PATCH_INDEX_PROPERTY.equals(evt.getPropertyName()))
					fireTableCellUpdated(fixtures.indexOf(fixture), 0);
			}
		});
	}
	
	@Override
	public int getRowCount() {
		return fixtures.size();
	}
	
	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.size();
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		return COLUMN_NAMES.get(columnIndex);
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return COLUMN_CLASSES.get(columnIndex);
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		IFixture fixture = fixtures.get(rowIndex);
		switch (columnIndex) {
			case 0:
				// Stored zero-based and shown one-based, so patch index 0 appears as 1.
				return fixture.getPatchIndex() + 1;
			case 1:
				return fixture.getIcon16();
			case 2:
				return fixture.getName();
			case 3:
				return fixture.getChannelMode();
			case 4:
				return fixture.getAcceleratorKey();
			default:
				throw new UnsupportedOperationException();
		}
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Every column except the type icon column is editable.
		return columnIndex != 1;
	}
	
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		IFixture fixture = fixtures.get(rowIndex);
		switch (columnIndex) {
			case 0:
				// Reverses the one-based display: entering 1 stores patch index 0.
				fixture.setPatchIndex(Integer.class.cast(value) - 1);
				break;
			case 2:
				String name = String.class.cast(value);
				// An empty name is stored as null.
				fixture.setName(name.isEmpty() ? null : name);
				break;
			case 3:
				fixture.setChannelMode(ChannelMode.class.cast(value));
				break;
			case 4:
				fixture.setAcceleratorKey(Character.class.cast(value));
		}
	}
}
