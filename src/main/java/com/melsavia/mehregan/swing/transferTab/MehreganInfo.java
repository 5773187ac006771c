/*
 * Describes one discovered device for the device list: its remote device, its connection URL and
 * its friendly name, which toString returns for display. Equality and hash code use only the
 * remote device.
 */
package com.melsavia.mehregan.swing.transferTab;

import java.io.IOException;

import javax.bluetooth.RemoteDevice;
import javax.swing.SwingUtilities;

public class MehreganInfo {

    private final RemoteDevice remoteDevice;
    private final String url;
    private final String friendlyName;

    public MehreganInfo(RemoteDevice remoteDevice, String url) throws IOException {
        // getFriendlyName(true) asks the remote device over the air, so construction must stay off
        // the event thread.
        assert !SwingUtilities.isEventDispatchThread();

        this.remoteDevice = remoteDevice;
        this.url = url;
        friendlyName = remoteDevice.getFriendlyName(true);
    }

    @Override
    public boolean equals(Object obj) {
        return MehreganInfo.class.isAssignableFrom(obj.getClass())
                ? remoteDevice.equals(MehreganInfo.class.cast(obj).remoteDevice)
                : super.equals(obj);
    }

    @Override
    public int hashCode() {
        return remoteDevice.hashCode();
    }

    @Override
    public String toString() {
        return friendlyName;
    }

    public String getUrl() {
        return url;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
