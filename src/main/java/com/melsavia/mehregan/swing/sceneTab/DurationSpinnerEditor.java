/*
 * Table cell editor that edits a millisecond duration with a DurationEditorPanel of spinners and
 * returns the total in milliseconds. A mouse event starts editing only after enough clicks, two by
 * default, while any other event starts it at once.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.util.Duration;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class DurationSpinnerEditor extends AbstractCellEditor implements TableCellEditor {

	private final DurationEditorPanel editorComponent = new DurationEditorPanel();
	/**
	 * Number of mouse clicks needed to begin editing. Subclasses can change it.
	 */
	protected int clickCountToStart = 2;

	@Override
	public Object getCellEditorValue() {

		return editorComponent.getValue().getTotalMillis();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int viewRowIndex, int viewColIndex) {

		editorComponent.setValue(new Duration(Long.class.cast(value)));
		return editorComponent;
	}
	
    @Override
    public boolean isCellEditable(EventObject evt) {
    	
        if (evt instanceof MouseEvent)
            return ((MouseEvent)evt).getClickCount() >= clickCountToStart;
        
        return true;
    }
}
