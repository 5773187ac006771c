/*
 * Broadcasts scan start and stop to registered listeners, and remembers the last fired event so
 * isRunning can report it.
 */
package com.melsavia.mehregan.scan;

import com.melsavia.util.observer.ObservableImpl;

public class ScanNotifier extends ObservableImpl<IScanListener> {
	private boolean scanning = false;
	
	public void fireScanStarted() {
		// The flag is set before the loop, so listeners that call isRunning already see true.
		scanning = true;
		for(IScanListener listener : listeners) {
			listener.scanStarted();
		}
	}
	
	public void fireScanStopped() {
		scanning = false;
		for(IScanListener listener : listeners) {
			listener.scanStopped();
		}
	}
	
	public boolean isRunning() {
		return scanning;
	}
}
