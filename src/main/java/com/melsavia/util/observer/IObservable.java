/*
 * Something that listeners of type L can subscribe to and unsubscribe from.
 */
package com.melsavia.util.observer;

public interface IObservable<L> {

    void addListener(L listener);

    void removeListener(L listener);
}
