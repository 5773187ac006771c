/*
 * Keeps at most one open MehreganSocket to a device and offers connect, disconnect, upload,
 * download and DMX streaming to the Swing UI. Connect, upload and download each run a
 * BlockingWorker titled against the main frame. The connect worker stores the new socket and fires
 * a change event, and the download worker hands the parsed project to the state manager. The
 * socket field is the state shared by every operation. The ExitAdapter registered in the
 * constructor closes it when the application exits.
 */
package com.melsavia.mehregan.swing.transferTab;

import com.melsavia.mehregan.MainFrame;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.util.app.ExitAdapter;
import com.melsavia.util.app.ExitObservableImpl;
import com.melsavia.util.app.StateManager;
import com.melsavia.util.observer.ChangeObservableImpl;
import com.melsavia.util.swing.BlockingWorker;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class BluetoothClient extends ChangeObservableImpl implements IDmxStreamer {

    /**
     * Null while disconnected; it is set only by ConnectWorker.onReady and cleared only by
     * disconnect.
     */
    private MehreganSocket socket = null;
    private final StateManager<IMehreganProject> mgr;

    public BluetoothClient(final StateManager<IMehreganProject> mgr,
            ExitObservableImpl exitObservable) {
        this.mgr = mgr;

        exitObservable.addListener(new ExitAdapter() {

            public void onExit() {
                disconnect();
            }
        });
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    public String getConnectedUrl() {
        return isConnected() ? socket.getUrl() : null;
    }

    public String getConnectedFriendlyName() {
        return isConnected() ? socket.getFriendlyName() : null;
    }

    public void connect(String friendlyName, String url) {
        // Any previous socket is closed first, so a failed connect leaves the client disconnected
        // rather than still on the old device.
        disconnect();

        new ConnectWorker(friendlyName, url).blockingExecute();
    }

    public void disconnect() {
        if (isConnected()) {
            try {
                // MehreganSocket.close switches the device back to standalone mode before closing
                // its streams.
                socket.close();
            } catch (IOException ex) {
                Logger.getLogger(BluetoothClient.class.getName())
                        .log(Level.WARNING, ex.getMessage());
            } finally {
                // Cleared in finally, so even a failing close leaves the client disconnected and
                // listeners notified.
                socket = null;
                fireChangeEvent(this);
            }
        }
    }

    public void upload(IMehreganProject project) {
        assert SwingUtilities.isEventDispatchThread();

        new UploadWorker(project).blockingExecute();
    }

    public void download() {
        assert SwingUtilities.isEventDispatchThread();

        new DownloadWorker().blockingExecute();
    }

    @Override
    public void stream(byte... dmxValues) throws IOException {
        // A stream call made while disconnected is dropped silently rather than failing.
        if (isConnected()) {
            socket.streamDmx(dmxValues);
        }
    }

    /**
     * Unlike stream, the Bluetooth ID and PIN calls go straight to the socket, so a prior
     * successful connect is required.
     */
    public boolean setBtId(String id) throws IOException {
        return socket.setBtId(id);
    }

    public String getBtId() throws IOException {
        return socket.getBtId();
    }

    public boolean setBtPin(String pin) throws IOException {
        return socket.setBtPin(pin);
    }

    private class ConnectWorker extends BlockingWorker<MehreganSocket, Void> {

        private final String friendlyName;
        private final String url;

        public ConnectWorker(String friendlyName, String url) {
            super(MainFrame.getInstance(), "Connecting");

            this.friendlyName = friendlyName;
            this.url = url;
        }

        @Override
        protected MehreganSocket doInBackground() throws Exception {
            return new MehreganSocket(friendlyName, url);
        }

        @Override
        protected void onReady(MehreganSocket result) {
            socket = result;
            fireChangeEvent(BluetoothClient.this);
        }

        /**
         * Shows the failure message to the user. Because socket is set only in onReady, it stays
         * null after the disconnect done in connect.
         */
        protected void onError(Exception ex) {
            JOptionPane.showMessageDialog(MainFrame.getInstance(),
                    ex.getMessage(),
                    "Connection error",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private class UploadWorker extends BlockingWorker<Void, Void> {

        private final IMehreganProject project;

        public UploadWorker(IMehreganProject project) {
            super(MainFrame.getInstance(), "Upload");

            this.project = project;
        }

        @Override
        protected Void doInBackground() throws Exception {
            // The worker itself is passed so the socket can check cancellation and report progress
            // between EEPROM packets.
            socket.uploadProject(project, this);

            return null;
        }
    }

    private class DownloadWorker extends BlockingWorker<IMehreganProject, Void> {

        public DownloadWorker() {
            super(MainFrame.getInstance(), "Download");
        }

        @Override
        protected IMehreganProject doInBackground() throws Exception {
            return socket.downloadProject(this);
        }

        @Override
        protected void onReady(IMehreganProject result) {
            // Replaces the state manager's current project with the one downloaded from the
            // device.
            mgr.setNew(result);
        }
    }
}
