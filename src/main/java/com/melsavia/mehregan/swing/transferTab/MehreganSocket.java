/*
 * Owns one Bluetooth stream connection to a device and speaks its packet protocol: a command byte,
 * a length byte, then the data. Opening the connection switches the device to live mode, and
 * closing it switches the device back to standalone mode. Each single-packet command is
 * synchronized, so one thread's request and reply are not interleaved with another's. Uploads and
 * downloads split EEPROM transfers into packet-sized units and check the invoking worker for
 * cancellation between units. The raw input stream and a US-ASCII line reader over it share one
 * input; the reader serves text replies.
 */
package com.melsavia.mehregan.swing.transferTab;

import com.melsavia.mehregan.MehreganConstants;
import com.melsavia.mehregan.MehreganPacketType;
import com.melsavia.mehregan.MehreganUtil;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.project.MehreganProjectFactoryImpl;
import com.melsavia.util.Util;
import com.melsavia.util.swing.BlockingWorker;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class MehreganSocket implements Closeable {

    final long TIMEOUT_MILLIS = 7_000l;
    private static final int BT_PACKET_BUFFER_LENGTH = 0xff;
    private static final int BT_PACKET_HEADER_LENGTH = 2;
    /**
     * 255 - 2 = 253 data bytes fit in one packet after the command and length bytes.
     */
    public static final int BT_PACKET_MAX_DATA_LENGTH
            = BT_PACKET_BUFFER_LENGTH - BT_PACKET_HEADER_LENGTH;
    private final String friendlyName, url;
    private StreamConnection connection;
    private OutputStream os;
    private InputStream is;
    /**
     * Used only by getBtId and getVersion, whose replies arrive as text lines.
     */
    private BufferedReader reader;

    public MehreganSocket(String friendlyName, String url) throws IOException {
        this.friendlyName = friendlyName;
        this.url = url;

        try {
            // The third argument asks Connector to raise timeout exceptions on the connection.
            connection = StreamConnection.class
                    .cast(Connector.open(url, Connector.READ_WRITE, true));
            os = connection.openOutputStream();
            is = connection.openInputStream();
            reader = new BufferedReader(new InputStreamReader(is, "US-ASCII"));

            // An IOException from the live-mode request also lands in the catch below and closes
            // everything opened so far.
            toLiveMode();
        } catch (IOException ex) {
            // Only the streams and connection that were actually opened are closed. The error is
            // then rethrown, so the caller never receives a half-open socket.
            if (is != null) {
                is.close();
            }

            if (os != null) {
                os.close();
            }

            if (connection != null) {
                connection.close();
            }

            reader = null;
            os = null;
            is = null;
            connection = null;
            System.gc();

            throw ex;
        }
    }

    public String getUrl() {
        return url;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * Write to the EEPROM memory.
     * <p>
     * Format:<ul>
     * <li>byte 1: 0x3 (i.e., Write to EEPROM command)</li>
     * <li>byte 2: data length +2 (+2 for address)</li>
     * <li>bytes 3-4: address of data to be written to the EEPROM</li>
     * <li>bytes 5-n: data to be written to the EEPROM</li>
     * </ul>
     *
     * @param address represents starting address of writing data.
     * @param source the data to be written.
     * @param length the size of data.
     */
    private synchronized boolean writeEepromUnit(int address, byte[] source, int offset, int length) throws IOException {
        // Two of the packet's data bytes carry the address
        assert length <= BT_PACKET_MAX_DATA_LENGTH - 2 : "Writing too much data";

        os.write(MehreganPacketType.WRITE_EEPROM.binCode);
        // The length byte counts the two address bytes plus the data; for example, 251 data bytes
        // give 253.
        os.write(BT_PACKET_HEADER_LENGTH + length);
        os.write(MehreganUtil.unparseAddress(address));
        os.write(source, offset, length);
        os.flush();

        // Success is a single echoed command code. Any other byte, including -1 at end of stream,
        // yields false.
        return is.read() == MehreganPacketType.WRITE_EEPROM.binCode;
    }

    private void writeEeprom(int address, byte[] source, int offset, int length, BlockingWorker<?, ?> invoker) throws IOException {
        final int totalLength = length;

        while (length > 0) {
            /*
             * Stop writing once the user has cancelled the upload.
             */
            if (invoker != null && invoker.isCancelled()) {
                return;
            }

            // Units hold at most 251 bytes, and address and offset advance together. For example,
            // 600 bytes written at 0x30 go out as 251 bytes at 0x30, 251 at 0x12B and 98 at 0x226.
            final int unitLength = Math.min(BT_PACKET_MAX_DATA_LENGTH - 2, length);

            if (!writeEepromUnit(address, source, offset, unitLength)) {
                throw new IOException("EEPROM write not acknowledged at address " + address);
            }

            offset += unitLength;
            address += unitLength;
            length -= unitLength;

            if (invoker != null) {
                invoker.setProgress(100 * (totalLength - length) / totalLength);
            }
        }
    }

    /*
     * Reads until the requested number of bytes has arrived.
     */
    private void read(byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            // InputStream.read may return fewer bytes than asked for, so the loop runs until the
            // whole range is filled; -1 means the stream ended.
            int read = is.read(buffer, offset, length);
            if (read < 0) {
                throw new EOFException("Connection closed before all data arrived");
            }
            offset += read;
            length -= read;
        }
    }

    private synchronized void readEepromUnit(int address, byte[] destination, int offset, int length) throws IOException {
        assert length <= BT_PACKET_BUFFER_LENGTH : "Reading too much data";

        os.write(MehreganPacketType.READ_EEPROM.binCode);
        // Two address bytes and one length byte
        os.write(BT_PACKET_HEADER_LENGTH + 1);
        os.write(MehreganUtil.unparseAddress(address));
        // The requested count travels in one byte. The reply is exactly that many raw bytes, with
        // no echoed command code before them.
        os.write(length);
        os.flush();

        read(destination, offset, length);
    }

    private void readEeprom(int address, byte[] destination, int offset, int length, BlockingWorker invoker) throws IOException {
        final int totalLength = length;

        while (length > 0) {
            /*
             * Stop reading once the user has cancelled the download.
             */
            if (invoker != null && invoker.isCancelled()) {
                return;
            }

            // A read unit holds up to 253 bytes, two more than a write unit, because the request
            // carries no data. For example, 600 bytes arrive as 253, 253 and 94.
            final int unitLength = length > BT_PACKET_BUFFER_LENGTH - 2
                    ? BT_PACKET_BUFFER_LENGTH - 2
                    : length;

            readEepromUnit(address, destination, offset, unitLength);

            offset += unitLength;
            address += unitLength;
            length -= unitLength;

            if (invoker != null) {
                invoker.setProgress(100 * (totalLength - length) / totalLength);
            }
        }
    }

    /**
     * Switch the device to live mode.
     * <p>
     * Format:<ul>
     * <li>byte 1: 0x6 (i.e., Set Live Mode command)</li>
     * <li>byte 2: 0x00 (i.e., no data bytes)</li>
     * </ul>
     *
     * @return {@code true} if the operation has been completed successfully
     * @throws java.io.IOException
     */
    private synchronized boolean toLiveMode() throws IOException {
        os.write(MehreganPacketType.SET_LIVE_MODE.binCode);
        os.write(0); // No data bytes.
        os.flush();

        return is.read() == MehreganPacketType.SET_LIVE_MODE.binCode;
    }

    /**
     * Sent by close, so the device leaves live mode when the connection ends.
     */
    private synchronized boolean toStandaloneMode() throws IOException {
        os.write(MehreganPacketType.SET_STANDALONE_MODE.binCode);
        os.write(0); // No data bytes.
        os.flush();

        return is.read() == MehreganPacketType.SET_STANDALONE_MODE.binCode;
    }

    /**
     * Set dimmer levels.
     * <p>
     * Format:<ul>
     * <li>byte 1: 0x8 (i.e., Write DMX command)</li>
     * <li>byte 2: number of bytes to write to device</li>
     * <li>bytes 3-n: n bytes to write to device</li>
     * </ul>
     *
     * @param dmxValues are bytes to write to device.
     * @return {@code true} if the operation has been completed successfully
     * @throws java.io.IOException
     */
    public synchronized boolean streamDmx(byte... dmxValues) throws IOException {
        os.write(MehreganPacketType.WRITE_DMX.binCode);
        // The length byte is the value count; write(int) sends only its low eight bits.
        os.write(dmxValues.length);
        os.write(dmxValues);
        os.flush();

        return is.read() == MehreganPacketType.WRITE_DMX.binCode;
    }

    /**
     * Set Bluetooth ID.
     * <p>
     * Format:<ul>
     * <li>byte 1: 0xa (i.e., set Bluetooth ID command)</li>
     * <li>byte 2: 32 (i.e., data bytes length)</li> <li>bytes 3-34: name</li>
     * </ul>
     *
     * @param id is at most 32 characters
     * @return {@code true} if the operation has been completed successfully
     * @throws java.io.IOException
     */
    public synchronized boolean setBtId(String id) throws IOException {
        os.write(MehreganPacketType.SET_BT_ID.binCode);
        os.write(MehreganConstants.BT_ID_LENGTH);
        // Util.javaToCString is given a fixed size of 32, matching the length byte written just
        // above.
        os.write(Util.javaToCString(id, MehreganConstants.BT_ID_LENGTH));
        os.flush();

        return is.read() == MehreganPacketType.SET_BT_ID.binCode;
    }

    /**
     * Load the program stored in the EEPROM memory.
     * <p>
     * Format:<ul>
     * <li>byte 1: 0x5 (i.e., Load Program command)</li>
     * <li>byte 2: 0x00 (i.e., no data bytes)</li>
     * </ul>
     *
     * @return {@code true} if the operation has been completed successfully
     * @throws IOException
     */
    public synchronized boolean loadProgram() throws IOException {
        os.write(MehreganPacketType.LOAD_PROGRAM.binCode);
        os.write(0); // No data bytes.
        os.flush();

        return is.read() == MehreganPacketType.LOAD_PROGRAM.binCode;
    }

    /**
     * Unlike the set commands, the reply is a text line read through reader. The call blocks until
     * the device sends a line end or the stream closes.
     */
    public synchronized String getBtId() throws IOException {
        os.write(MehreganPacketType.GET_BT_ID.binCode);
        os.write(0); // No data bytes.
        os.flush();

        // Blocking method!
        return reader.readLine();
    }

    /**
     * Set Bluetooth PIN.
     * <p>
     * Format:<ul>
     * <li>byte 1: 0xc (i.e., set Bluetooth PIN command)</li> <li>byte 2: 16
     * (i.e., data bytes length)</li> <li>bytes 3-18: PIN</li> </ul>
     *
     * @param pin is at most 16 characters
     * @return {@code true} if the operation has been completed successfully
     * @throws java.io.IOException
     */
    public synchronized boolean setBtPin(String pin) throws IOException {

        os.write(MehreganPacketType.SET_BT_PIN.binCode);
        os.write(MehreganConstants.BT_PIN_LENGTH);
        os.write(Util.javaToCString(pin, MehreganConstants.BT_PIN_LENGTH));
        os.flush();

        return is.read() == MehreganPacketType.SET_BT_PIN.binCode;
    }

    public void uploadProject(IMehreganProject project, BlockingWorker<?, ?> invoker) throws IOException {
        // No unread reply bytes may remain from an earlier command, since replies are matched to
        // requests only by their order.
        assert is.available() == 0 : "Unexpected data available";

        final byte[] projectBinBuffer = project.mehreganBinUnparse();
        // The project image starts at EEPROM address 0x30, the same address that downloadProject
        // reads it back from.
        final int address = MehreganConstants.CONFIG_REGISTER_ADDRESS;

        writeEeprom(address, projectBinBuffer, 0, projectBinBuffer.length, invoker);

        // Runs once writeEeprom returns, including when that method returned early because the
        // upload was cancelled.
        loadProgram();
    }

    public IMehreganProject downloadProject(BlockingWorker<?, ?> invoker) throws IOException {
        assert is.available() == 0 : "Unexpected data available";

        // Read the scene count

        final byte[] sceneCountBuffer = new byte[1];
        // These small header reads pass null as invoker, so they neither report progress nor check
        // for cancellation; only the final bulk read does.
        readEeprom(MehreganConstants.SCENE_COUNT_ADDRESS, sceneCountBuffer, 0, sceneCountBuffer.length, null);

        final int sceneCount = Util.uint8ToInt(sceneCountBuffer[0]);

        // Read the data address of the last scene

        final int lastSceneFatAddress = MehreganUtil.getSceneFatAddress(sceneCount - 1);

        final byte[] lastSceneDataAddressBuffer = new byte[2];
        readEeprom(lastSceneFatAddress, lastSceneDataAddressBuffer, 0,
                lastSceneDataAddressBuffer.length,
                null);

        final int lastSceneDataAddress
                = MehreganUtil.parseAddress(lastSceneDataAddressBuffer, 0);

        // Read the number of steps in the last scene

        final byte[] lastSceneStepCountBuffer = new byte[1];
        readEeprom(lastSceneDataAddress, lastSceneStepCountBuffer, 0,
                lastSceneStepCountBuffer.length,
                null);

        final int lastSceneStepCount = Util.uint8ToInt(lastSceneStepCountBuffer[0]);

        // Length of the last scene in binary format
        final int lastSceneLength
                = MehreganUtil.getBinSceneLength(lastSceneStepCount);

        // Read the whole project binary representation

        final int projectBinLength
                = MehreganUtil.toProjectAddress(lastSceneDataAddress + lastSceneLength);

        // A negative computed length is rejected before allocation, where new byte[] would
        // otherwise throw NegativeArraySizeException.
        if (projectBinLength < 0) {
            throw new IOException("Invalid project length: " + projectBinLength);
        }

        final byte[] projectBuffer = new byte[projectBinLength];
        readEeprom(MehreganConstants.CONFIG_REGISTER_ADDRESS, projectBuffer, 0, projectBuffer.length, invoker);

        return new MehreganProjectFactoryImpl().binParse(projectBuffer);
    }

    public synchronized String getVersion() throws IOException {
        os.write(MehreganPacketType.GET_VERSION.binCode);
        os.write(0); // No data bytes.
        os.flush();

        // Blocking method!
        return reader.readLine();
    }

    public boolean isConnected() {
        // Reflects only whether the connection object is held, not whether the remote link is
        // still up.
        return connection != null;
    }

    @Override
    public synchronized void close() throws IOException {
        if (isConnected()) {
            try {
                // Asks the device to return to standalone mode before the streams close. The
                // streams and connection are closed even if that request throws, and the outer
                // finally block still drops every reference, so the socket counts as disconnected.
                try {
                    toStandaloneMode();
                } finally {
                    reader.close();
                    is.close();
                    os.close();
                    connection.close();
                }
            } finally {
                reader = null;
                is = null;
                os = null;
                connection = null;
                System.gc();
            }
        }
    }
}
