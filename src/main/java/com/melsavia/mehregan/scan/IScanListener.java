/*
 * Callback contract notified when a scan begins and when it ends.
 */
package com.melsavia.mehregan.scan;

public interface IScanListener {
	public void scanStarted();
	public void scanStopped();
}
