/*
 * Uses one duration renderer and one duration editor for every cell, whatever the row or column;
 * both are static, so all StepTable instances share the same two objects.
 */
package com.melsavia.mehregan.swing.sceneTab;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class StepTable extends JTable {


	private static final TableCellRenderer DURATION_RENDERER =
			new DurationRenderer();
	
	private static final TableCellEditor DURATION_EDITOR =
			new DurationEditor();
	
	
	
	@Override
	public TableCellRenderer getCellRenderer(int viewRowIndex, int viewColIndex) {
		return DURATION_RENDERER;
	}
	
	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		return DURATION_EDITOR;
		
	}

}
