/*
 * Tests the Bluetooth transfer classes end to end against a MehreganDeviceStub that runs as a
 * child Java process. A daemon thread collects the child's output lines into SENT, and one scan in
 * BeforeAll finds its URL. The tests drive the transfer tab, MehreganSocket and the frame's
 * btClient against that process. SENT is cleared before an action, and awaitSent then waits for
 * the packet that action should produce. A small TCP FakeDevice is used where replies must be
 * controlled: for wrong acknowledgements and for counting the EEPROM writes of an upload.
 */
package com.melsavia.mehregan.swing.transferTab;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsavia.mehregan.Constants;
import com.melsavia.mehregan.Gui;
import com.melsavia.mehregan.MainFrame;
import com.melsavia.mehregan.MehreganPacketType;
import com.melsavia.mehregan.MehreganUtil;
import com.melsavia.mehregan.model.fixture.ChannelMode;
import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.project.MehreganProjectFactoryImpl;
import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.mehregan.model.scene.SceneImpl;
import com.melsavia.mehregan.model.scene.StepImpl;
import com.melsavia.mehregan.stub.MehreganDeviceStub;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntUnaryOperator;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's transfer classes against the device stand-in, run as its own process on the
 * emulated Bluetooth stack as the README starts it.
 */
class TransferTest {

    /** What the device stand-in reports that it was sent, one packet a line. */
    private static final List<String> SENT = new CopyOnWriteArrayList<>();
    /**
     * One device process is shared by all tests; it is started once and destroyed in AfterAll.
     */
    private static Process device;
    /**
     * The URL from the first scan is reused by connect() and by direct sockets, so most tests skip
     * scanning.
     */
    private static String url;
    @TempDir
    static Path dir;

    @BeforeAll
    static void startDeviceAndScan() throws Exception {
        // Starts the stub in the same Java runtime with the same class path and the argument
        // "Mehregan". Error output is merged, so the reader sees every line.
        device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                MehreganDeviceStub.class.getName(), "Mehregan").redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(device.getInputStream()));
        // readLine blocks until the child prints its first line, which must begin with "Serving"
        // before any scan starts.
        assertTrue(out.readLine().startsWith("Serving"));
        final Thread reader = new Thread(() -> {
            try {
                // Every later line is added to SENT. lines() reports a read failure as
                // UncheckedIOException, which ends the thread once the process is gone.
                out.lines().forEach(SENT::add);
            } catch (UncheckedIOException ex) {
                // The device has been stopped.
            }
        });
        // Being a daemon, the reader does not keep the test JVM alive after the run.
        reader.setDaemon(true);
        reader.start();
        url = scan().getUrl();
    }

    @AfterAll
    static void stopDevice() {
        device.destroy();
    }

    /**
     * Runs discovery through the list model on the event thread and polls up to 600 times 100 ms,
     * that is 60 s, for scanStopped. Exactly one device must then be listed.
     */
    private static MehreganInfo scan() throws Exception {
        final MehreganInfoListModel model = new MehreganInfoListModel();
        final boolean[] stopped = new boolean[1];
        model.addListener(new com.melsavia.mehregan.scan.ScanAdapter() {
            @Override
            public void scanStopped() {
                stopped[0] = true;
            }
        });
        SwingUtilities.invokeAndWait(model::startDiscovery);
        for (int i = 0; i < 600 && !stopped[0]; i++) {
            Thread.sleep(100);
        }
        // An empty task waits until the events queued before it have run, so model updates posted
        // before the stop are in place before the size is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, model.getSize());
        return model.getElementAt(0);
    }

    private MainFrame frame;

    @AfterEach
    void disconnect() throws Exception {
        if (frame != null) {
            SwingUtilities.invokeAndWait(frame.btClient::disconnect);
        }
    }

    /** Shows the main window with a new project on the Transfer tab. */
    private JPanel transferTab() throws Exception {
        // Tab index 2 holds the TransferTabPanel that is returned.
        frame = Gui.newProject();
        final JTabbedPane tabs = Gui.find(JTabbedPane.class);
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(2));
        return Gui.find(TransferTabPanel.class);
    }

    /**
     * Checks the condition on the event thread every 100 ms for up to 60 s, then asserts it once
     * more, so a timeout fails the test.
     */
    private static void waitUntil(final Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !Gui.onEdt(condition); i++) {
            Thread.sleep(100);
        }
        assertTrue(Gui.onEdt(condition));
    }

    /**
     * Finds the scan button by its tooltip; it counts as idle only when it exists and is enabled.
     */
    private static boolean scanIdle() throws Exception {
        final AbstractButton scan = Gui.find(AbstractButton.class, b -> "Discover Mehregans".equals(b.getToolTipText()));
        return scan != null && scan.isEnabled();
    }

    /** Scans with the scan button, selects the device and connects with the connect button. */
    private void scanAndConnect() throws Exception {
        SwingUtilities.invokeAndWait(Gui.button("Discover Mehregans")::doClick);
        final JList<?> devices = Gui.find(JList.class);
        waitUntil(() -> devices.getModel().getSize() == 1 && scanIdle());
        SwingUtilities.invokeAndWait(() -> devices.setSelectedIndex(0));
        SwingUtilities.invokeAndWait(Gui.button("Connect")::doClick);
        assertTrue(frame.btClient.isConnected());
    }

    /** Connects to the device found before, as the connect button does. */
    private void connect() throws Exception {
        // Connects on the event thread with the name "Mehregan" and the URL from BeforeAll, with
        // no scan.
        SwingUtilities.invokeAndWait(() -> frame.btClient.connect("Mehregan", url));
        assertTrue(frame.btClient.isConnected());
    }

    /**
     * Sorts the panel's text fields top to bottom by y. The tests use index 0 as the
     * connected-name field, 1 as the ID and 2 as the pin.
     */
    private static JTextField field(final JPanel panel, final int index) throws Exception {
        final List<JTextField> fields = Gui.findAll(JTextField.class, f -> SwingUtilities.isDescendingFrom(f, panel));
        fields.sort(Comparator.comparingInt(JTextField::getY));
        return fields.get(index);
    }

    /**
     * Stopping right after the start must bring the scan button back to idle within 5 s. A second,
     * complete scan must list the device under its friendly name.
     */
    @Test
    void scanButtonListsTheDeviceByNameAndCancelStopsTheScan() throws Exception {
        transferTab();
        SwingUtilities.invokeAndWait(Gui.button("Discover Mehregans")::doClick);
        final long cancelled = System.currentTimeMillis();
        SwingUtilities.invokeAndWait(Gui.button("Stop scanning for Mehregans...")::doClick);
        waitUntil(TransferTest::scanIdle);
        assertTrue(System.currentTimeMillis() - cancelled < 5000, "a full scan takes about 11 s");
        SwingUtilities.invokeAndWait(Gui.button("Discover Mehregans")::doClick);
        waitUntil(() -> Gui.find(JList.class).getModel().getSize() == 1 && scanIdle());
        assertEquals("Mehregan", ((MehreganInfo) Gui.find(JList.class).getModel().getElementAt(0)).getFriendlyName());
    }

    @Test
    void connectShowsTheDeviceAndDisconnectReturnsItToStandalone() throws Exception {
        final JPanel panel = transferTab();
        scanAndConnect();
        assertEquals(frame.btClient.getConnectedFriendlyName(), field(panel, 0).getText());
        // Clearing drops earlier lines, so the wait below sees only what the disconnect sends.
        SENT.clear();
        SwingUtilities.invokeAndWait(Gui.button("Disconnect")::doClick);
        awaitSent("SET_STANDALONE_MODE");
        assertFalse(frame.btClient.isConnected());
        assertEquals("", field(panel, 0).getText());
    }

    @Test
    void uploadThenDownloadGivesSameProject() throws Exception {
        transferTab();
        final IMehreganProject project = frame.stateManager.getCurrentProject();
        SwingUtilities.invokeAndWait(() -> {
            final IFixture dimmer = Constants.FIXTURE_FACTORIES.get(0).create(1, ChannelMode.BLACKOUT_ONLY);
            final IFixture dimmer2 = Constants.FIXTURE_FACTORIES.get(0).create(2, ChannelMode.MASTER_AND_BLACKOUT_ENABLED);
            project.addFixture(dimmer);
            project.addFixture(dimmer2);
            for (int s = 0; s < 3; s++) {
                final IScene scene = new SceneImpl("Scene" + s);
                // The last scene's 64 steps take 128 device steps, past a signed count byte.
                for (int i = 0; i < (s == 2 ? 64 : 4); i++) {
                    scene.addStep(i, new StepImpl(100 * i, 50, Map.of(dimmer, Color.WHITE, dimmer2, Color.GRAY)));
                }
                project.addScene(s, scene);
            }
        });
        // The binary image must be larger than two packets, so the upload has to be split over
        // several.
        assertTrue(project.mehreganBinUnparse().length > 2 * MehreganSocket.BT_PACKET_MAX_DATA_LENGTH, "test needs several packets");
        connect();
        SwingUtilities.invokeAndWait(Gui.button("Upload Project")::doClick);
        // The project is saved to the temporary directory before the download replaces the current
        // project.
        SwingUtilities.invokeAndWait(() -> frame.checkPoint.execute(true, dir.resolve("show.mehregan").toFile(), null));
        // A failed download leaves its error dialog open, so the click is given a time limit.
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> SwingUtilities.invokeAndWait(Gui.button("Download Project")::doClick));

        final IMehreganProject downloaded = frame.stateManager.getCurrentProject();
        assertEquals(3, downloaded.getScenes().size());
        assertEquals("Scene2", downloaded.getScenes().get(2).getName());
        assertEquals(50, downloaded.getScenes().get(2).getSteps().get(3).getHoldTimeMillis());
        assertEquals(64, downloaded.getScenes().get(2).getSteps().size());
        // The device image holds channels, not fixture types: each used channel comes back as a
        // dimmer at its patch.
        assertEquals(2, downloaded.getFixtures().size());
        // The dimmers were patched at 1 and 2, and the second comes back at patch 2.
        assertEquals(2, downloaded.getFixtures().get(1).getPatchIndex());
    }

    /**
     * A blank ID and a pin with a letter keep both buttons disabled. The four-digit pin is sent as
     * SET_BT_PIN, and the client is disconnected afterwards. The new ID shows in a fresh scan and
     * is read back through a direct socket. That socket then sets it back to "Mehregan", the name
     * that connect() and later sockets use.
     */
    @Test
    void setIdAndPinTakeOnlyValidValuesAndAreKeptByDevice() throws Exception {
        final JPanel panel = transferTab();
        connect();
        final JTextField id = field(panel, 1), pin = field(panel, 2);
        final AbstractButton setId = Gui.button("Set ID"), setPin = Gui.button("Set Pin");
        SwingUtilities.invokeAndWait(() -> {
            id.setText("  ");
            pin.setText("12a4");
        });
        assertFalse(setId.isEnabled());
        assertFalse(setPin.isEnabled());
        SwingUtilities.invokeAndWait(() -> pin.setText("4321"));
        SwingUtilities.invokeAndWait(setPin::doClick);
        awaitSent("SET_BT_PIN");
        assertFalse(frame.btClient.isConnected());

        connect();
        SwingUtilities.invokeAndWait(() -> id.setText("Stage Left"));
        SwingUtilities.invokeAndWait(setId::doClick);
        assertEquals("Stage Left", scan().getFriendlyName());
        try (MehreganSocket socket = new MehreganSocket("Stage Left", url)) {
            assertEquals("Stage Left", socket.getBtId());
            socket.setBtId("Mehregan");
        }
    }

    /**
     * Uses a socket without the window: streamDmx reports true when the device acknowledges, and
     * close leaves the socket disconnected.
     */
    @Test
    void dmxIsAcknowledgedAndCloseDisconnects() throws Exception {
        final MehreganSocket socket = new MehreganSocket("Mehregan", url);
        assertTrue(socket.streamDmx((byte) 10, (byte) 200, (byte) 0));
        socket.close();
        assertFalse(socket.isConnected());
    }

    /**
     * Polls SENT every 50 ms for up to 5 s for a line equal to the given text.
     */
    private static void awaitSent(final String line) throws InterruptedException {
        for (int i = 0; i < 100 && !SENT.contains(line); i++) {
            Thread.sleep(50);
        }
        assertTrue(SENT.contains(line), line);
    }

    /**
     * A dimmer on channel 0 fades to 100 over 2000 ms. Selecting the scene writes its first step,
     * a 128-byte frame. During about 700 ms of simulation, at least three frames must show channel
     * 0 between 1 and 99 and channel 1 at 0. That shows values partway through the fade reaching
     * the device.
     */
    @Test
    void simulationWhileConnectedStreamsTheFadeToTheDevice() throws Exception {
        transferTab();
        connect();
        final JTabbedPane tabs = Gui.find(JTabbedPane.class);
        SwingUtilities.invokeAndWait(() -> {
            final IFixture dimmer = Constants.FIXTURE_FACTORIES.get(0).create(0, ChannelMode.BLACKOUT_ONLY);
            frame.stateManager.getCurrentProject().addFixture(dimmer);
            final IScene scene = new SceneImpl("Fade");
            scene.addStep(0, new StepImpl(2000, 0, new HashMap<>(Map.of(dimmer, new Color(100, 100, 100)))));
            frame.stateManager.getCurrentProject().addScene(0, scene);
            tabs.setSelectedIndex(1);
        });
        // The scene table is found as the two-column table whose second column is named "Loop".
        final JTable scenes = Gui.find(JTable.class, t -> t.getColumnCount() == 2 && "Loop".equals(t.getColumnName(1)));
        SwingUtilities.invokeAndWait(() -> scenes.setRowSelectionInterval(0, 0));
        // Arrays.copyOf pads to 128 bytes, so the expected line is 100 followed by 127 zeros.
        awaitSent("WRITE_DMX " + Arrays.toString(Arrays.copyOf(new byte[]{100}, 128)));
        SENT.clear();
        SwingUtilities.invokeAndWait(Gui.button("Start Simulation")::doClick);
        Thread.sleep(700);
        SwingUtilities.invokeAndWait(Gui.button("Stop Simulation")::doClick);
        assertTrue(SENT.stream().filter(l -> l.matches("WRITE_DMX \\[([1-9]|[1-9][0-9]), 0, .*")).count() >= 3, SENT.toString());
    }

    @Test
    void exitWhileConnectedClosesTheConnection() throws Exception {
        transferTab();
        connect();
        SENT.clear();
        // This manager allows every permission but turns System.exit into a SecurityException, so
        // the exit steps run without ending the test JVM. invokeAndWait reports the exception as
        // InvocationTargetException. The finally block removes the manager, and the device must
        // still have received SET_STANDALONE_MODE.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(final Permission perm) {
            }

            @Override
            public void checkExit(final int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertThrows(InvocationTargetException.class, () -> SwingUtilities.invokeAndWait(frame.exitObservable::requestExit));
        } finally {
            System.setSecurityManager(null);
        }
        assertFalse(frame.btClient.isConnected());
        awaitSent("SET_STANDALONE_MODE");
    }

    /** A device reached over TCP that records each packet and answers it with reply(command). */
    private static final class FakeDevice implements AutoCloseable {
        /**
         * Each entry is the code byte followed by the data bytes; the length byte is not stored.
         */
        final List<byte[]> packets = new CopyOnWriteArrayList<>();
        /**
         * Port 0 lets the system pick a free port, which url() reads back.
         */
        private final ServerSocket server = new ServerSocket(0);

        FakeDevice(final IntUnaryOperator reply) throws IOException {
            // Serves one connection. A packet is a code byte, a length byte L, then L data bytes.
            // For example, code 5, length 3, then a b c is stored as [5, a, b, c] and answered
            // with one byte, reply(5). The loop ends at end of stream, and a closed server or
            // socket ends it by an IOException.
            final Thread thread = new Thread(() -> {
                try (Socket s = server.accept()) {
                    final DataInputStream in = new DataInputStream(s.getInputStream());
                    int code;
                    while ((code = in.read()) >= 0) {
                        final byte[] packet = new byte[in.readUnsignedByte() + 1];
                        packet[0] = (byte) code;
                        in.readFully(packet, 1, packet.length - 1);
                        packets.add(packet);
                        // write(int) sends only the low 8 bits of the reply.
                        s.getOutputStream().write(reply.applyAsInt(code));
                    }
                } catch (IOException ex) {
                    // The test has closed the device.
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        String url() {
            return "socket://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getLocalPort();
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    /**
     * Every packet is answered with 0. Each call must then report false, and the upload must throw
     * IOException.
     */
    @Test
    void wrongAcknowledgementsAreReportedAsFailures() throws Exception {
        try (FakeDevice fake = new FakeDevice(code -> 0)) {
            final MehreganSocket wrong = new MehreganSocket("Fake", fake.url());
            assertFalse(wrong.streamDmx((byte) 1));
            assertFalse(wrong.setBtId("Stage"));
            assertFalse(wrong.setBtPin("1234"));
            assertThrows(IOException.class, () -> wrong.uploadProject(new MehreganProjectFactoryImpl().create(), null));
            wrong.close();
        }
    }

    /**
     * With each reply echoing its code, the upload succeeds. There is one WRITE_EEPROM per 251
     * image bytes, rounded up, and each carries 2 address bytes before its data. Addresses start
     * at 0x30 and step by 251. For a 600-byte image the writes carry 251, 251 and 98 bytes at
     * 0x30, 0x12B and 0x226. LOAD_PROGRAM must be the second-to-last packet.
     */
    @Test
    void uploadSplitsTheImageIntoPacketSizedEepromUnits() throws Exception {
        final IMehreganProject project = new MehreganProjectFactoryImpl().create();
        final IScene scene = new SceneImpl("Long");
        for (int i = 0; i < 60; i++) {
            scene.addStep(i, new StepImpl(i, i, new HashMap<>()));
        }
        project.addScene(0, scene);
        final int length = project.mehreganBinUnparse().length;
        try (FakeDevice fake = new FakeDevice(code -> code)) {
            final MehreganSocket echoing = new MehreganSocket("Fake", fake.url());
            echoing.uploadProject(project, null);
            echoing.close();
            final List<byte[]> writes = fake.packets.stream().filter(p -> p[0] == MehreganPacketType.WRITE_EEPROM.binCode).toList();
            assertTrue(length > 2 * 251, "test needs several packets");
            assertEquals((length + 250) / 251, writes.size());
            for (int i = 0; i < writes.size(); i++) {
                // One is subtracted to drop the stored code byte, which leaves the address bytes
                // plus the data.
                assertEquals(2 + Math.min(251, length - 251 * i), writes.get(i).length - 1);
                assertEquals(0x30 + 251 * i, MehreganUtil.parseAddress(writes.get(i), 1));
            }
            assertEquals(MehreganPacketType.LOAD_PROGRAM.binCode, fake.packets.get(fake.packets.size() - 2)[0]);
        }
    }

    /**
     * 300 is 0x012C, written high byte first. Parsing at offset 1 skips the first array byte. -1
     * is written as 0xFFFF and read back unsigned as 65535, so only the low 16 bits are kept.
     */
    @Test
    void addressIsEncodedHighByteFirstInSixteenBits() {
        assertArrayEquals(new byte[]{0x01, 0x2c}, MehreganUtil.unparseAddress(300));
        assertEquals(300, MehreganUtil.parseAddress(new byte[]{0, 0x01, 0x2c}, 1));
        assertEquals(65535, MehreganUtil.parseAddress(MehreganUtil.unparseAddress(-1), 0));
    }
}
