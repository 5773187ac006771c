/*
 * Edits a millisecond duration cell as text such as 1h2m3.5s. It converts in both directions
 * through DurationRenderer and will not finish editing while the text fails to parse. A mouse
 * event starts editing only after enough clicks, two by default, while any other event starts it
 * at once.
 */
package com.melsavia.mehregan.swing.sceneTab;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.text.DefaultFormatter;

public final class DurationEditor extends DefaultCellEditor {

	private final JFormattedTextField textField;

	public DurationEditor() {

		super(new JFormattedTextField(new DefaultFormatter()));
		textField = JFormattedTextField.class.cast(getComponent());
		DefaultFormatter formatter = DefaultFormatter.class.cast(textField.getFormatter());
		// Insert mode, so typed characters do not replace the existing ones.
		formatter.setOverwriteMode(false);
		// Number of mouse clicks needed to begin editing.
		clickCountToStart = 2;
	}

	@Override
	public boolean isCellEditable(EventObject evt) {

		if (evt instanceof MouseEvent)
			return ((MouseEvent)evt).getClickCount() >= clickCountToStart;

		return true;
	}

	@Override
	public boolean stopCellEditing() {

		// Returning false keeps the editor open on bad input, such as 3.5 without the s.
		return (isValidDuration()) ? super.stopCellEditing() : false;
	}

	@Override
	public Object getCellEditorValue() {

		// Reads the formatter's committed value, not the raw text that isValidDuration checks.
		String content = String.class.cast(textField.getValue().toString());
		return DurationRenderer.getDurationMillis(content);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int viewRowIndex, int viewColIndex) {

		textField.setValue(DurationRenderer.getDurationString(Long.class.cast(value)));
		return textField;
	}

	private boolean isValidDuration() {

		try {
			DurationRenderer.getDurationMillis(textField.getText().trim());
			return true;
		}
		catch(Exception ex) {
			return false;
		}
	}
}
