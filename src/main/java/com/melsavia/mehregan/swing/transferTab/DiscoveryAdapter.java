/*
 * Implements every DiscoveryListener callback as a no-op, so the discoverers in the list model
 * override only the callbacks they need, such as device or service results and completion.
 */
package com.melsavia.mehregan.swing.transferTab;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public class DiscoveryAdapter implements DiscoveryListener {

    @Override
    public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
    }

    @Override
    public void servicesDiscovered(int transId, ServiceRecord[] serviceRecords) {
    }

    @Override
    public void serviceSearchCompleted(int transId, int respCode) {
    }

    @Override
    public void inquiryCompleted(int discType) {
    }
}
