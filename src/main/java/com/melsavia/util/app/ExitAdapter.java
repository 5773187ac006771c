/*
 * Told once the user's request to exit has been granted, just before the application ends.
 * Subclasses override onExit to release what they hold.
 */
package com.melsavia.util.app;

public class ExitAdapter {

    public void onExit() {
    }
}
