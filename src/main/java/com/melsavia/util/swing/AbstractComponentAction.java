/*
 * An action that works on one component. Its accelerator, if any, is bound in the component's
 * focused input map, so the key runs the action while the component has the focus and the action
 * is enabled.
 */
package com.melsavia.util.swing;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class AbstractComponentAction<C extends JComponent> extends AbstractAction {

    protected final C component;

    /**
     * Any of name, shortDescription, accelerator and icon may be null.
     */
    public AbstractComponentAction(C component, String name, String shortDescription, KeyStroke accelerator, Icon icon) {
        this.component = component;
        putValue(NAME, name);
        putValue(SHORT_DESCRIPTION, shortDescription);
        putValue(SMALL_ICON, icon);
        putValue(ACCELERATOR_KEY, accelerator);
        if (accelerator != null) {
            component.getInputMap(JComponent.WHEN_FOCUSED).put(accelerator, this);
            component.getActionMap().put(this, this);
        }
    }
}
