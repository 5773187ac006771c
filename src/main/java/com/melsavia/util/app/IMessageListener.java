/*
 * Receives status messages.
 */
package com.melsavia.util.app;

public interface IMessageListener {

    void onMessage(String msg);
}
