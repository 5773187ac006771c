/*
 * Tells ChangeListeners that the state of a source object has changed.
 */
package com.melsavia.util.observer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChangeObservableImpl extends ObservableImpl<ChangeListener> {

    protected void fireChangeEvent(Object source) {
        final ChangeEvent evt = new ChangeEvent(source);
        for (ChangeListener listener : listeners) {
            listener.stateChanged(evt);
        }
    }
}
