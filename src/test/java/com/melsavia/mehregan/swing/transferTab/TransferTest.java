package com.melsavia.mehregan.swing.transferTab;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsavia.mehregan.Constants;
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
import java.io.InputStreamReader;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The program's transfer classes against the device stand-in, run as its own process on the
 * emulated Bluetooth stack as the README starts it.
 */
class TransferTest {

    private static Process device;
    private static String url;
    private MehreganSocket socket;

    @BeforeAll
    static void startDeviceAndScan() throws Exception {
        device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                MehreganDeviceStub.class.getName(), "Mehregan").redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(device.getInputStream()));
        assertTrue(out.readLine().startsWith("Serving"));
        url = scan().getUrl();
    }

    @AfterAll
    static void stopDevice() {
        device.destroy();
    }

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
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, model.getSize());
        return model.getElementAt(0);
    }

    @BeforeEach
    void connect() throws Exception {
        socket = new MehreganSocket("Mehregan", url);
    }

    @AfterEach
    void disconnect() throws Exception {
        socket.close();
    }

    @Test
    void scanFindsDeviceByFriendlyName() throws Exception {
        assertEquals(socket.getBtId(), scan().getFriendlyName());
    }

    @Test
    void uploadThenDownloadGivesSameProject() throws Exception {
        final IMehreganProject project = new MehreganProjectFactoryImpl().create();
        final IFixture dimmer = Constants.FIXTURE_FACTORIES.get(0).create(1, ChannelMode.BLACKOUT_ONLY);
        final IFixture dimmer2 = Constants.FIXTURE_FACTORIES.get(0).create(2, ChannelMode.MASTER_AND_BLACKOUT_ENABLED);
        project.addFixture(dimmer);
        project.addFixture(dimmer2);
        for (int s = 0; s < 3; s++) {
            final IScene scene = new SceneImpl("Scene" + s);
            for (int i = 0; i < 4; i++) {
                scene.addStep(i, new StepImpl(100 * i, 50, Map.of(dimmer, Color.WHITE, dimmer2, Color.GRAY)));
            }
            project.addScene(s, scene);
        }
        final byte[] image = project.mehreganBinUnparse();
        assertTrue(image.length > 2 * MehreganSocket.BT_PACKET_MAX_DATA_LENGTH, "test needs several packets");

        socket.uploadProject(project, null);

        final IMehreganProject downloaded = socket.downloadProject(null);
        assertEquals(3, downloaded.getScenes().size());
        assertEquals("Scene2", downloaded.getScenes().get(2).getName());
        // The device image holds channels, not fixture types: each used channel comes back as a
        // dimmer at its patch.
        assertEquals(2, downloaded.getFixtures().size());
        assertEquals(2, downloaded.getFixtures().get(1).getPatchIndex());
    }

    @Test
    void setIdAndPinAreKeptByDevice() throws Exception {
        assertTrue(socket.setBtId("Stage Left"));
        assertEquals("Stage Left", socket.getBtId());
        assertTrue(socket.setBtPin("4321"));
        socket.close();
        assertEquals("Stage Left", scan().getFriendlyName());
        socket = new MehreganSocket("Stage Left", url);
        socket.setBtId("Mehregan");
    }

    @Test
    void dmxIsAcknowledgedAndCloseDisconnects() throws Exception {
        assertTrue(socket.streamDmx((byte) 10, (byte) 200, (byte) 0));
        socket.close();
        assertFalse(socket.isConnected());
    }

    @Test
    void addressIsEncodedHighByteFirstInSixteenBits() {
        assertArrayEquals(new byte[]{0x01, 0x2c}, MehreganUtil.unparseAddress(300));
        assertEquals(300, MehreganUtil.parseAddress(new byte[]{0, 0x01, 0x2c}, 1));
        assertEquals(65535, MehreganUtil.parseAddress(MehreganUtil.unparseAddress(-1), 0));
    }
}
