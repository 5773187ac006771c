/*
 * Ends the application on request. The check point first offers to save unsaved changes; if the
 * user does not cancel, every listener's onExit runs, the frame is disposed and the JVM exits.
 */
package com.melsavia.util.app;

import com.melsavia.util.observer.ObservableImpl;

import java.awt.Window;

public class ExitObservableImpl extends ObservableImpl<ExitAdapter> {

    private final Window frame;
    private final CheckPoint<?> checkPoint;

    public ExitObservableImpl(Window frame, CheckPoint<?> checkPoint) {
        this.frame = frame;
        this.checkPoint = checkPoint;
    }

    public void requestExit() {
        checkPoint.execute(new Runnable() {
            @Override
            public void run() {
                for (ExitAdapter listener : listeners) {
                    listener.onExit();
                }
                frame.dispose();
                System.exit(0);
            }
        });
    }
}
