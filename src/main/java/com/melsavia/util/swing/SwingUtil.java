/*
 * Swing helpers.
 */
package com.melsavia.util.swing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;

public final class SwingUtil {

    private SwingUtil() {
    }

    /**
     * The selected rows of a table as view indexes (view true) or model indexes (view false),
     * sorted in ascending or descending order. Descending model rows can be removed one after the
     * other without shifting the rows still to come.
     */
    public static List<Integer> getSelectedRows(JTable table, boolean view, boolean ascending) {
        final List<Integer> rows = new ArrayList<>();
        for (int viewRow : table.getSelectedRows()) {
            rows.add(view ? viewRow : table.convertRowIndexToModel(viewRow));
        }
        Collections.sort(rows);
        if (!ascending) {
            Collections.reverse(rows);
        }
        return rows;
    }
}
