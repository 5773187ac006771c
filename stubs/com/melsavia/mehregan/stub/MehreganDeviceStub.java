/*
 * STAND-IN, not part of the product: a plain replacement for the Mehregan controller device, which
 * does not exist on this machine. It runs on the emulated Bluetooth stack of bluecove-emu, registers
 * a serial-port service under a friendly name, and answers the packets that MehreganSocket writes:
 * a command byte, a length byte, then the data. It keeps what it is sent (EEPROM memory, last DMX
 * values, mode, Bluetooth ID and PIN) and answers from that.
 *
 * Run on its own (see README), main also hosts the emulator's RMI registry, so a program started
 * afterwards with -Dbluecove.stack=emulator finds it.
 */
package com.melsavia.mehregan.stub;

import com.melsavia.mehregan.MehreganPacketType;
import com.melsavia.mehregan.MehreganUtil;
import com.melsavia.mehregan.swing.transferTab.BluetoothConstants;
import com.melsavia.util.Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class MehreganDeviceStub implements Runnable {

    public static final String VERSION = "Mehregan stand-in 1.0";
    private static final int DEVICE_CLASS_UNCATEGORIZED = 0x1f00;

    private final byte[] eeprom = new byte[0x10000];
    private volatile String btId;
    private volatile String btPin = "1234";
    private volatile byte[] dmxValues = new byte[0];
    private volatile boolean liveMode = false;
    private volatile int programLoads = 0;
    private volatile Object descriptor;

    public MehreganDeviceStub(String btId) {
        this.btId = btId;
    }

    public static void main(String[] args) {
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistry", "true");
        new MehreganDeviceStub(args.length > 0 ? args[0] : "Mehregan").run();
    }

    /**
     * Registers the service on the calling thread's Bluetooth stack and serves one connection
     * after another until the stack shuts down.
     */
    @Override
    public void run() {
        try {
            final LocalDevice local = LocalDevice.getLocalDevice();
            final StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
                    "btspp://localhost:" + BluetoothConstants.SERIAL_PORT_PROFILE + ";name=Mehregan");
            descriptor = findDescriptor(Long.parseLong(local.getBluetoothAddress(), 16));
            descriptor.getClass().getMethod("setDeviceClass", int.class).invoke(descriptor, DEVICE_CLASS_UNCATEGORIZED);
            setFriendlyName(btId);
            System.out.println("Serving " + btId + " at " + local.getBluetoothAddress());
            while (true) {
                final StreamConnection connection = notifier.acceptAndOpen();
                try {
                    serve(new DataInputStream(connection.openInputStream()), connection.openOutputStream());
                } catch (IOException ex) {
                    Util.log(getClass(), ex);
                } finally {
                    connection.close();
                }
            }
        } catch (Exception ex) {
            Util.log(getClass(), ex);
        }
    }

    private void serve(DataInputStream in, OutputStream out) throws IOException {
        int code;
        while ((code = in.read()) >= 0) {
            final byte[] data = new byte[in.readUnsignedByte()];
            in.readFully(data);
            final MehreganPacketType type = MehreganPacketType.parse(code);
            if (type == null) {
                continue;
            }
            // Tells whoever runs the stand-in what it was sent.
            System.out.println(type == MehreganPacketType.WRITE_DMX ? type + " " + Arrays.toString(data) : type.name());
            switch (type) {
                case WRITE_EEPROM:
                    System.arraycopy(data, 2, eeprom, MehreganUtil.parseAddress(data, 0), data.length - 2);
                    break;
                case READ_EEPROM:
                    final int address = MehreganUtil.parseAddress(data, 0);
                    out.write(eeprom, address, data[2] & 0xff);
                    out.flush();
                    continue;
                case LOAD_PROGRAM:
                    programLoads++;
                    break;
                case SET_LIVE_MODE:
                    liveMode = true;
                    break;
                case SET_STANDALONE_MODE:
                    liveMode = false;
                    break;
                case WRITE_DMX:
                    dmxValues = data;
                    break;
                case SET_BT_ID:
                    btId = Util.cToJavaString(data);
                    setFriendlyName(btId);
                    break;
                case SET_BT_PIN:
                    btPin = Util.cToJavaString(data);
                    break;
                case GET_BT_ID:
                case GET_VERSION:
                    out.write(((type == MehreganPacketType.GET_BT_ID ? btId : VERSION) + "\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    continue;
                default:
                    continue;
            }
            out.write(code);
            out.flush();
        }
    }

    /**
     * The emulator has no call that renames a device or sets its major class, so the stand-in
     * reaches its own entry in the in-process device table.
     */
    private static Object findDescriptor(long address) throws ReflectiveOperationException {
        final Field devices = Class.forName("com.intel.bluetooth.emu.DeviceManagerServiceImpl").getDeclaredField("devices");
        devices.setAccessible(true);
        final Object device = ((Map<?, ?>) devices.get(null)).get(address);
        final Field field = device.getClass().getDeclaredField("descriptor");
        field.setAccessible(true);
        return field.get(device);
    }

    private void setFriendlyName(String name) {
        try {
            final Field field = descriptor.getClass().getDeclaredField("name");
            field.setAccessible(true);
            field.set(descriptor, name);
        } catch (ReflectiveOperationException ex) {
            Util.log(getClass(), ex);
        }
    }
}
