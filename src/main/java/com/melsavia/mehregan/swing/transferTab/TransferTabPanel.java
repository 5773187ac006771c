/*
 * Builds the Bluetooth transfer tab, with a discovery list of Mehregan devices on the left and
 * connection, ID, pin, upload and download controls in the center. Each button is driven by its
 * own Action, which calls into mainFrame.btClient or the list model. The constructor lays out the
 * form, binds the actions, then subscribes to five event sources: the simulation notifier, the
 * project state manager, the Bluetooth client, the scan notifier and list selection. All five
 * funnel into updateControls, which recomputes most enabled states from three flags read fresh
 * each time: scanning, simulating and connected. Edits in the ID and pin fields only re-run the
 * matching set-ID or set-pin check.
 */
package com.melsavia.mehregan.swing.transferTab;

import com.melsavia.mehregan.MainFrame;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.scan.ScanAdapter;
import com.melsavia.mehregan.simulation.ISimulationListener;
import com.melsavia.util.Util;
import com.melsavia.util.app.IStateListener;
import com.melsavia.util.app.StateManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXBusyLabel;

public class TransferTabPanel extends JPanel {

    private static final String CONNECT_NAME = "Connect";
    private static final ImageIcon CONNECT_ICON_16
            = Util.loadImageIcon("/com/melsavia/mehregan/img/connect16.png");

    private static final String DISCONNECT_NAME = "Disconnect";

    private static final String SET_ID_NAME = "Set ID";
    private static final String SET_ID_SHORT_DESCRIPTION = "Set New Bluetooth ID";

    private static final String SET_PIN_NAME = "Set Pin";
    private static final String SET_PIN_SHORT_DESCRIPTION = "Set new Bluetooth pin";

    private static final String UPLOAD_NAME = "Upload Project";
    private static final String UPLOAD_SHORT_DESCRIPTION
            = "Upload edited project to Mehregan";

    private static final String DOWNLOAD_NAME = "Download Project";
    private static final String DOWNLOAD_SHORT_DESCRIPTION
            = "Download installed project from Mehregan";

    private static final ImageIcon SCAN_ICON_16
            = Util.loadImageIcon("/com/melsavia/mehregan/img/scan16.png");
    private static final String SCAN_SHORT_DESCRIPTION = "Discover Mehregans";

    private static final ImageIcon CANCEL_SCAN_ICON_16
            = Util.loadImageIcon("/com/melsavia/mehregan/img/scanCancel16.png");
    private static final String CANCEL_SCAN_SHORT_DESCRIPTION
            = "Stop scanning for Mehregans...";

    /**
     * Serves both as the JList's data and as the discovery controller. startDiscovery and
     * stopDiscovery run on it, and its scanNotifier's running flag is what updateControls treats
     * as scanning.
     */
    private final MehreganInfoListModel listModel = new MehreganInfoListModel();

    /**
     * Holds btClient, simulationNotifier, stateManager and checkPoint for the panel. It is
     * assigned once in the constructor, after initComponents, which does not touch it, and before
     * any listener is registered.
     */
    private final MainFrame mainFrame;

    /**
     * Re-evaluates the set-ID action on every kind of document change, including attribute-only
     * changedUpdate, so typing, deleting or pasting keeps the button in step with the field's
     * current text.
     */
    private class IdTextFieldListener implements DocumentListener {

        @Override
        public void insertUpdate(DocumentEvent evt) {
            enableSetIdAction();
        }

        @Override
        public void removeUpdate(DocumentEvent evt) {
            enableSetIdAction();
        }

        @Override
        public void changedUpdate(DocumentEvent evt) {
            enableSetIdAction();
        }
    }

    /**
     * Same pattern for the pin field; each edit re-checks the four-digit rule in
     * enableSetPinAction.
     */
    private class PinTextFieldListener implements DocumentListener {

        @Override
        public void insertUpdate(DocumentEvent evt) {
            enableSetPinAction();
        }

        @Override
        public void removeUpdate(DocumentEvent evt) {
            enableSetPinAction();
        }

        @Override
        public void changedUpdate(DocumentEvent evt) {
            enableSetPinAction();
        }
    }

    public TransferTabPanel(MainFrame mainFrame) {

        // Must run first, because it creates every component used below; touching them earlier
        // would throw NullPointerException.
        initComponents();

        this.mainFrame = mainFrame;

        // Hidden until a scan starts; updateControls shows it and animates it only while scanning.
        busyIndicator.setVisible(false);

        // Overrides the 200x130 preferred size set in initComponents with a width of 200 and an
        // Integer.MAX_VALUE height.
        leftScrollPane.setPreferredSize(new Dimension(200, Integer.MAX_VALUE));

        deviceList.setModel(listModel);

        // The action fields are final, so they are created here rather than in initComponents.
        // Every action starts disabled except scanAction, so at construction Scan is the only
        // usable control until some event triggers updateControls.
        connectAction = new ConnectAction();
        disconnectAction = new DisconnectAction();
        setIdAction = new SetIdAction();
        setPinAction = new SetPinAction();
        uploadAction = new UploadAction(mainFrame);
        downloadAction = new DownloadAction(mainFrame);
        scanAction = new ScanAction();
        cancelScanAction = new CancelScanAction();

        // Binding an action replaces the button's text, icon, tooltip and enabled state with the
        // action's, overriding the icons and disabled flags set in initComponents.
        // cancelScanAction gets no button of its own; updateControls swaps it onto scanButton
        // while scanning.
        connectButton.setAction(connectAction);
        disconnectButton.setAction(disconnectAction);
        setIdButton.setAction(setIdAction);
        setPinButton.setAction(setPinAction);
        uploadButton.setAction(uploadAction);
        downloadButton.setAction(downloadAction);
        scanButton.setAction(scanAction);
        
        // Attached after the actions exist, because each callback reaches setIdAction or
        // setPinAction.
        idTextField.getDocument().addDocumentListener(new IdTextFieldListener());
        pinTextField.getDocument().addDocumentListener(new PinTextFieldListener());

        // Starting or stopping a simulation changes the connect, disconnect, upload and download
        // rules, so both events trigger a full recompute.
        this.mainFrame.simulationNotifier.addListener(new ISimulationListener() {

            @Override
            public void simulationStarted() {
                updateControls();
            }

            @Override
            public void simulationStopped() {
                updateControls();
            }
        });

        // Project state matters only for upload, which stays disabled while the state is INIT. The
        // old-state and old-project arguments are ignored.
        this.mainFrame.stateManager.addListener(
                new IStateListener<IMehreganProject>() {

                    @Override
                    public void stateModified(StateManager<IMehreganProject> mgr,
                            StateManager.State oldState,
                            IMehreganProject oldProject) {
                        updateControls();
                    }
                }
        );

        // Any change reported by the Bluetooth client triggers a full recompute, which re-reads
        // isConnected and the connected device name.
        this.mainFrame.btClient.addListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent evt) {
                updateControls();
            }
        });

        // Scan start and stop flip scanButton between its scan and cancel actions and show or hide
        // the busy label.
        listModel.addListener(new ScanAdapter() {

            @Override
            public void scanStarted() {
                updateControls();
            }

            @Override
            public void scanStopped() {
                updateControls();
            }
        });

        deviceList.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent evt) {
                // Waiting until the selection settles avoids recomputing on every intermediate
                // event while the user drags across the list.
                if (!evt.getValueIsAdjusting()) {
                    updateControls();
                }
            }
        });
    }

    /**
     * Reads the three flags once and derives the controls from them. For example, when connected,
     * not simulating and with the project state past INIT, Disconnect, Upload and Download are
     * enabled and Scan and Connect are disabled. If a simulation then starts, Disconnect, Upload
     * and Download all go off, while the text fields stay enabled.
     */
    private void updateControls() {

        final boolean scanning = listModel.scanNotifier.isRunning();
        final boolean simulating = mainFrame.simulationNotifier.isRunning();
        final boolean connected = mainFrame.btClient.isConnected();

        scanAction.setEnabled(!connected && !scanning);
        cancelScanAction.setEnabled(scanning);
        // Setting the action re-syncs the button's icon, tooltip and enabled state from the chosen
        // action. This is also what re-enables scanButton after CancelScanAction disabled it
        // directly.
        scanButton.setAction(scanning ? cancelScanAction : scanAction);

        // Connect needs a selected device and no scan, simulation or existing connection.
        // ConnectAction relies on this check for a non-null selection.
        connectAction.setEnabled(
                deviceList.getSelectedValue() != null
                && !scanning
                && !simulating
                && !connected);

        disconnectAction.setEnabled(
                !scanning
                && !simulating
                && connected);

        // Set to an empty string whenever not connected, so the device name disappears on the
        // first recompute after a disconnect.
        connectedTextField.setText(
                connected ? mainFrame.btClient.getConnectedFriendlyName() : "");

        busyIndicator.setVisible(scanning);
        busyIndicator.setBusy(scanning);

        // The fields follow the connection but keep their text, so the set actions are re-checked
        // against that text. While disconnected, both actions go off whatever the fields hold.
        idTextField.setEnabled(connected);
        enableSetIdAction();

        pinTextField.setEnabled(connected);
        enableSetPinAction();

        // Upload also requires the state manager's current state to differ from INIT. UploadAction
        // sends getCurrentProject, so this gate decides when that call can be made from the
        // button.
        uploadAction.setEnabled(mainFrame.stateManager.getCurrentState()
                != StateManager.State.INIT
                && connected
                && !simulating);

        downloadAction.setEnabled(connected && !simulating);

    }

    /**
     * Enabled only while connected and the trimmed ID is non-empty, so an entry of only spaces
     * leaves Set ID disabled.
     */
    private void enableSetIdAction() {
        setIdAction.setEnabled(
                mainFrame.btClient.isConnected()
                && !idTextField.getText().trim().isEmpty()
        );
    }

    /**
     * The trimmed pin must be exactly four ASCII digits, because matches tests the whole string. "
     * 1234 " passes once trimmed, while "123", "12345" and "12a4" do not.
     */
    private void enableSetPinAction() {
        setPinAction.setEnabled(
                mainFrame.btClient.isConnected()
                && pinTextField.getText().trim().matches("\\d\\d\\d\\d")
        );
    }

    /**
     * Sends the trimmed ID, then drops the connection and clears both fields. If setBtId throws
     * IOException, the error is only logged, disconnect is skipped and the typed text stays in
     * place.
     */
    private class SetIdAction extends AbstractAction {

        public SetIdAction() {
            putValue(NAME, SET_ID_NAME);
            putValue(SHORT_DESCRIPTION, SET_ID_SHORT_DESCRIPTION);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            try {
                mainFrame.btClient.setBtId(idTextField.getText().trim());
                mainFrame.btClient.disconnect();
                idTextField.setText("");
                pinTextField.setText("");
            } catch (IOException ex) {
                Util.log(TransferTabPanel.class, ex);
            }
        }
    }

    /**
     * Mirrors SetIdAction with the pin. A successful send clears both the ID and pin fields; a
     * failure is logged without disconnecting.
     */
    private class SetPinAction extends AbstractAction {

        public SetPinAction() {
            putValue(NAME, SET_PIN_NAME);
            putValue(SHORT_DESCRIPTION, SET_PIN_SHORT_DESCRIPTION);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            try {
                mainFrame.btClient.setBtPin(pinTextField.getText().trim());
                mainFrame.btClient.disconnect();
                idTextField.setText("");
                pinTextField.setText("");
            } catch (IOException ex) {
                Util.log(TransferTabPanel.class, ex);
            }
        }
    }

    /**
     * The name is stored as the tooltip rather than as NAME, so the bound button shows only the
     * connect icon. actionPerformed takes the selected list value and passes its friendly name and
     * URL to btClient.connect. The panel's controls change only when btClient later reports to its
     * change listener.
     */
    public class ConnectAction extends AbstractAction {

        public ConnectAction() {
            putValue(SHORT_DESCRIPTION, CONNECT_NAME);
            putValue(SMALL_ICON, CONNECT_ICON_16);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            final MehreganInfo info
                    = deviceList.getSelectedValue();

            mainFrame.btClient.connect(info.getFriendlyName(), info.getUrl());
        }
    }

    /**
     * Text-only action with no icon, enabled by updateControls only while connected and neither
     * scanning nor simulating.
     */
    public class DisconnectAction extends AbstractAction {

        public DisconnectAction() {
            putValue(Action.NAME, DISCONNECT_NAME);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            mainFrame.btClient.disconnect();
        }
    }

    /**
     * Icon-only action that starts discovery on the list model. It is enabled at construction, and
     * afterwards updateControls keeps it off while connected or already scanning.
     */
    private class ScanAction extends AbstractAction {

        public ScanAction() {
            putValue(SHORT_DESCRIPTION, SCAN_SHORT_DESCRIPTION);
            putValue(SMALL_ICON, SCAN_ICON_16);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            listModel.startDiscovery();
        }
    }

    /**
     * Shown on scanButton only during a scan, replacing ScanAction there.
     */
    private class CancelScanAction extends AbstractAction {

        public CancelScanAction() {
            putValue(SHORT_DESCRIPTION, CANCEL_SCAN_SHORT_DESCRIPTION);
            putValue(SMALL_ICON, CANCEL_SCAN_ICON_16);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            // Disables the button at once, so further clicks do nothing while discovery winds
            // down. When scanStopped triggers updateControls, re-binding scanAction restores the
            // button's enabled state from that action.
            scanButton.setEnabled(false);
            listModel.stopDiscovery();
        }
    }

    /**
     * Sends the state manager's current project through btClient.upload; actionPerformed reads the panel's mainFrame field. The keystroke is stored
     * under ACCELERATOR_KEY.
     */
    private class UploadAction extends AbstractAction {

        public UploadAction(MainFrame mainFrame) {
            putValue(NAME, UPLOAD_NAME);
            putValue(SHORT_DESCRIPTION, UPLOAD_SHORT_DESCRIPTION);
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control U"));
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            mainFrame.btClient.upload(
                    mainFrame.stateManager.getCurrentProject());
        }
    }

    /**
     * Gets the frame through MainFrame.getInstance and hands the download to checkPoint.execute
     * inside a Runnable, so checkPoint decides when btClient.download actually runs.
     */
    private class DownloadAction extends AbstractAction {

        public DownloadAction(MainFrame mainFrame) {
            putValue(NAME, DOWNLOAD_NAME);
            putValue(SHORT_DESCRIPTION, DOWNLOAD_SHORT_DESCRIPTION);
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("control D"));
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            final MainFrame mainFrame = MainFrame.getInstance();
            mainFrame.checkPoint.execute(new Runnable() {

                @Override
                public void run() {
                    mainFrame.btClient.download();
                }
            });
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        leftPanel = new javax.swing.JPanel();
        leftScrollPane = new javax.swing.JScrollPane();
        deviceList = new javax.swing.JList<>();
        discoveryButtonPanel = new javax.swing.JPanel();
        busyIndicator = new JXBusyLabel();
        // Horizontal glue: zero preferred width but up to 32767 wide. It absorbs spare row width,
        // so the busy label sits at one end and the scan and connect buttons at the other.
        discoveryGlue = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        scanButton = new javax.swing.JButton();
        // Two fixed 2-pixel struts placed back to back leave a 4-pixel gap between the scan and
        // connect buttons.
        scanButtonStrut = new Box.Filler(new Dimension(2, 0), new Dimension(2, 0), new Dimension(2, 32767));
        connectButtonStrut = new Box.Filler(new Dimension(2, 0), new Dimension(2, 0), new Dimension(2, 32767));
        connectButton = new javax.swing.JButton();
        centerPanel = new javax.swing.JPanel();
        uploadButton = new javax.swing.JButton();
        downloadButton = new javax.swing.JButton();
        connectedTextField = new javax.swing.JTextField();
        connectedLabel = new javax.swing.JLabel();
        pinTextField = new javax.swing.JTextField();
        setPinButton = new javax.swing.JButton();
        idTextField = new javax.swing.JTextField();
        setIdButton = new javax.swing.JButton();
        disconnectButton = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        leftPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Bluetooth Discovery"));

        leftScrollPane.setPreferredSize(new java.awt.Dimension(200, 130));
        leftScrollPane.setViewportView(deviceList);

        discoveryButtonPanel.setLayout(new javax.swing.BoxLayout(discoveryButtonPanel, javax.swing.BoxLayout.LINE_AXIS));
        discoveryButtonPanel.add(busyIndicator);
        discoveryButtonPanel.add(discoveryGlue);

        // Replaced once the constructor binds scanAction, which carries an icon loaded from the
        // same resource.
        scanButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/melsavia/mehregan/img/scan16.png"))); // NOI18N
        discoveryButtonPanel.add(scanButton);
        discoveryButtonPanel.add(scanButtonStrut);
        discoveryButtonPanel.add(connectButtonStrut);

        // Both this icon and the disabled flag are overridden when the constructor binds
        // connectAction.
        connectButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/melsavia/mehregan/img/connect16.png"))); // NOI18N
        connectButton.setEnabled(false);
        discoveryButtonPanel.add(connectButton);

        javax.swing.GroupLayout leftPanelLayout = new javax.swing.GroupLayout(leftPanel);
        leftPanel.setLayout(leftPanelLayout);
        // Both pieces of the left column are fixed at 213 pixels wide.
        leftPanelLayout.setHorizontalGroup(
            leftPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(leftScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 213, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(discoveryButtonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 213, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        // Vertically, the device list grows to fill spare height (403 preferred, unbounded
        // maximum), while the button row keeps its preferred height.
        leftPanelLayout.setVerticalGroup(
            leftPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(leftPanelLayout.createSequentialGroup()
                .addComponent(leftScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 403, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(discoveryButtonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // LINE_START puts the discovery column at the leading edge, on the left in a left-to-right
        // orientation, and the center panel takes the remaining width.
        add(leftPanel, java.awt.BorderLayout.LINE_START);

        uploadButton.setText("Upload Project");
        uploadButton.setToolTipText("Upload to Mehregan");
        uploadButton.setEnabled(false);

        downloadButton.setText("Download Project");
        downloadButton.setToolTipText("Download from Mehregan");
        downloadButton.setEnabled(false);

        connectedTextField.setEditable(false);

        connectedLabel.setText("Connected to:");

        pinTextField.setEnabled(false);

        setPinButton.setText("Set Bluetooth Pin");
        setPinButton.setEnabled(false);

        idTextField.setEnabled(false);

        setIdButton.setText("Set Bluetooth ID");
        setIdButton.setEnabled(false);

        disconnectButton.setText("Disconnect");
        disconnectButton.setEnabled(false);

        javax.swing.GroupLayout centerPanelLayout = new javax.swing.GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        // The connected-name field spans the full width beside the label. Below it, the ID and pin
        // fields share a column, with the buttons in a column to their right.
        centerPanelLayout.setHorizontalGroup(
            centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(centerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(connectedLabel)
                .addGap(18, 18, 18)
                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(connectedTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 283, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, centerPanelLayout.createSequentialGroup()
                        .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(idTextField)
                            .addComponent(pinTextField))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(uploadButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(setPinButton, javax.swing.GroupLayout.DEFAULT_SIZE, 119, Short.MAX_VALUE)
                            .addComponent(setIdButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(downloadButton, javax.swing.GroupLayout.DEFAULT_SIZE, 119, Short.MAX_VALUE)
                            .addComponent(disconnectButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );

        // Forces the upload, download, set-ID and set-pin buttons to one shared width, that of the
        // widest of them.
        centerPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {downloadButton, setIdButton, setPinButton, uploadButton});

        // The closing gap of at least 283 pixels, growing without bound, keeps the rows packed
        // toward the top when the panel is taller.
        centerPanelLayout.setVerticalGroup(
            centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(centerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(connectedTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(connectedLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(setIdButton)
                    .addComponent(idTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(setPinButton)
                    .addComponent(pinTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(uploadButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(downloadButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(disconnectButton)
                .addContainerGap(283, Short.MAX_VALUE))
        );

        add(centerPanel, java.awt.BorderLayout.CENTER);
    }// </editor-fold>                        

    // Variables declaration - do not modify                     
    private javax.swing.JPanel centerPanel;
    private javax.swing.JButton connectButton;
    private javax.swing.JTextField connectedTextField;
    /**
     * Entries are MehreganInfo values from listModel; ConnectAction reads the selection as that
     * type.
     */
    private javax.swing.JList<MehreganInfo> deviceList;
    private javax.swing.JButton disconnectButton;
    private javax.swing.JPanel discoveryButtonPanel;
    private javax.swing.JButton downloadButton;
    private Box.Filler discoveryGlue;
    private Box.Filler scanButtonStrut;
    private Box.Filler connectButtonStrut;
    private javax.swing.JTextField idTextField;
    private javax.swing.JLabel connectedLabel;
    private javax.swing.JPanel leftPanel;
    private javax.swing.JScrollPane leftScrollPane;
    private javax.swing.JTextField pinTextField;
    private javax.swing.JButton scanButton;
    private javax.swing.JButton setIdButton;
    private javax.swing.JButton setPinButton;
    private javax.swing.JButton uploadButton;
    /**
     * Visible and animating only while listModel reports a running scan.
     */
    private JXBusyLabel busyIndicator;
    /**
     * Final and assigned once in the constructor. updateControls and the enable helpers toggle
     * these actions rather than the buttons, and each bound button follows its action's enabled
     * state.
     */
    private final Action connectAction;
    private final Action disconnectAction;
    private final Action downloadAction;
    private final Action scanAction;
    private final Action setIdAction;
    private final Action setPinAction;
    private final Action uploadAction;
    /**
     * Has no dedicated button; it is swapped onto scanButton for the duration of a scan.
     */
    private final Action cancelScanAction;
    // End of variables declaration                   
}
