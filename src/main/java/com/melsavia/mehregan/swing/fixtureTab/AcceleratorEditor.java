/*
 * Edits a fixture's accelerator key as text. The first character typed becomes the key, and an
 * empty field clears it.
 */
package com.melsavia.mehregan.swing.fixtureTab;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class AcceleratorEditor extends DefaultCellEditor {

    private final JTextField textField;

    public AcceleratorEditor() {
        super(new JTextField());
        textField = JTextField.class.cast(getComponent());
    }

    @Override
    public Object getCellEditorValue() {
        final String text = textField.getText().trim();
        return text.isEmpty() ? null : text.charAt(0);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int viewRowIndex, int viewColIndex) {
        textField.setText(value != null ? value.toString() : "");
        return textField;
    }
}
