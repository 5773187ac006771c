/*
 * Base class of beans that report their property changes to PropertyChangeListeners, with the
 * bean itself as the event source.
 */
package com.melsavia.util.observer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class PropertyObservableImpl implements IObservable<PropertyChangeListener> {

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    @Override
    public void addListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    @Override
    public void removeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    /**
     * Fires nothing when the old and new values are equal and not null.
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        support.firePropertyChange(propertyName, oldValue, newValue);
    }
}
