/*
 * Shows a table's context menu on the platform's popup trigger. A right click on a row outside the
 * selection selects that row first, so the menu acts on the row under the mouse.
 */
package com.melsavia.util.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

public abstract class AbstractTablePopup extends MouseAdapter {

    private final JTable table;

    public AbstractTablePopup(JTable table) {
        this.table = table;
    }

    protected abstract JPopupMenu getPopupMenu(JTable table);

    @Override
    public void mousePressed(MouseEvent evt) {
        maybeShowPopup(evt);
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        maybeShowPopup(evt);
    }

    private void maybeShowPopup(MouseEvent evt) {
        if (evt.isPopupTrigger() && table.isEnabled()) {
            final int row = table.rowAtPoint(evt.getPoint());
            if (row != -1 && !table.isRowSelected(row)) {
                table.setRowSelectionInterval(row, row);
            }
            getPopupMenu(table).show(table, evt.getX(), evt.getY());
        }
    }
}
