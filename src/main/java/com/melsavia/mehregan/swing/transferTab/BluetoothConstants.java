/*
 * Shared Bluetooth values used when discovering devices and searching their services.
 */
package com.melsavia.mehregan.swing.transferTab;

import javax.bluetooth.UUID;

public interface BluetoothConstants {

    /**
     * The Bluetooth Serial Port Profile UUID.
     */
    UUID SERIAL_PORT_PROFILE = new UUID(0x1101);
    int MAJOR_DEVICE_CLASS_UNCATEGORIZED = 0x1f00;
}
