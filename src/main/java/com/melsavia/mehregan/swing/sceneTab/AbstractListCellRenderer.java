/*
 * Base of the fixture value cells in the scene tab. It takes the list's selection colours, as a
 * DefaultListCellRenderer does, and then lets the subclass fill its components in prepare; the
 * subclass reads the foreground it should use from getForeground.
 */
package com.melsavia.mehregan.swing.sceneTab;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public abstract class AbstractListCellRenderer<E> extends JPanel implements ListCellRenderer<E> {

    protected abstract void prepare(JList<? extends E> list, E value, int index, boolean isSelected, boolean cellHasFocus);

    @Override
    public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected, boolean cellHasFocus) {
        setOpaque(true);
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        setEnabled(list.isEnabled());
        setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : BorderFactory.createEmptyBorder(1, 1, 1, 1));
        prepare(list, value, index, isSelected, cellHasFocus);
        return this;
    }
}
