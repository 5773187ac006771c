/*
 * Passes status messages to its listeners.
 */
package com.melsavia.util.app;

import com.melsavia.util.observer.ObservableImpl;

/**
 * Hands each message to every listener, in the order they subscribed.
 */
public class MessageObservableImpl extends ObservableImpl<IMessageListener> {

    public void fireOnMessage(String msg) {
        // The copy-on-write list lets a listener unsubscribe while messages go out.
        for (IMessageListener listener : listeners) {
            listener.onMessage(msg);
        }
    }
}
