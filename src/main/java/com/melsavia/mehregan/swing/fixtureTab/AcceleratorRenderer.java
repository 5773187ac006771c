/*
 * Renders a Character table cell as "Ctr+Alt+" followed by that key in upper case, so 'a' shows as
 * Ctr+Alt+A, and a null cell shows a single space.
 */
package com.melsavia.mehregan.swing.fixtureTab;

import javax.swing.table.DefaultTableCellRenderer;

public class AcceleratorRenderer extends DefaultTableCellRenderer {

    @Override
    protected void setValue(final Object value) {
        setText(getAcceleratorKeyString(Character.class.cast(value)));
    }

    protected static String getAcceleratorKeyString(final Character key) {
	return key != null ? "Ctr+Alt+" + String.valueOf(key).toUpperCase() : " ";
    }
}
