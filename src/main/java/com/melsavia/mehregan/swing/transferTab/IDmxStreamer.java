/*
 * Receives raw DMX channel values to send on to a device.
 */
package com.melsavia.mehregan.swing.transferTab;

import java.io.IOException;

public interface IDmxStreamer {

    void stream(byte... dmxValues) throws IOException;
}
