/*
 * Edits a millisecond duration cell as text such as 1h2m3.5s. It converts in both directions
 * through DurationRenderer and will not finish editing while the text fails to parse.
 */
package com.melsavia.mehregan.swing.sceneTab;

import java.awt.Component;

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
	}

	@Override
	public boolean stopCellEditing() {

		// Returning false keeps the editor open on bad input, such as 3.5 without the s.
		return (isValidDuration()) ? super.stopCellEditing() : false;
	}

	@Override
	public Object getCellEditorValue() {

		// Reads the formatter's committed value, not the raw text that isValidDuration checks.
		String content = textField.getValue().toString();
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
