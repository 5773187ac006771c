/*
 * Receives a key character and its keystroke when the accelerator cache gains or drops that key.
 */
package com.melsavia.mehregan.swing;

import javax.swing.KeyStroke;

public interface IAcceleratorCacheListener {
	public void acceleratorAdded(char acceleratorKey, KeyStroke keyStroke);
	public void acceleratorRemoved(char acceleratorKey, KeyStroke keyStroke);
}
