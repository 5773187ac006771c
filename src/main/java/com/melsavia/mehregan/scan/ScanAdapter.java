/*
 * Empty scan callbacks; subclasses override only the event they need.
 */
package com.melsavia.mehregan.scan;

public class ScanAdapter implements IScanListener {
	@Override public void scanStarted() {}
	@Override public void scanStopped() {}
}
