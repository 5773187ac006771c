/*
 * Keeps the listeners of an observable. Subclasses fire their events by walking the protected
 * listeners list; it is copy-on-write, so a listener may unsubscribe while an event is fired, and
 * events may be fired from a worker thread.
 */
package com.melsavia.util.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObservableImpl<L> implements IObservable<L> {

    protected final List<L> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(L listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(L listener) {
        listeners.remove(listener);
    }
}
