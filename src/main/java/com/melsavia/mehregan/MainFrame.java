/*
 * Builds and runs the application's single main window. getInstance creates it lazily, and main
 * does so on the event dispatch thread. Shared services such as the state manager, persistor,
 * check point, exit observable, Bluetooth client, accelerator cache and simulation notifier are
 * public fields that other components reach through the instance. The constructor builds the
 * widgets and shares one set of actions between the toolbar and the File menu. It then adds the
 * three tabs and registers state listeners that keep the title and the Save action's enabled state
 * in line with the project state.
 */
package com.melsavia.mehregan;

import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.project.MehreganProjectFactoryImpl;
import com.melsavia.mehregan.simulation.SimulationNotifier;
import com.melsavia.mehregan.state.StateModifier;
import com.melsavia.mehregan.swing.AcceleratorCache;
import com.melsavia.mehregan.swing.action.ExitAction;
import com.melsavia.mehregan.swing.action.NewAction;
import com.melsavia.mehregan.swing.action.OpenAction;
import com.melsavia.mehregan.swing.action.SaveAction;
import com.melsavia.mehregan.swing.action.SaveAsAction;
import com.melsavia.mehregan.swing.fixtureTab.FixtureTabPanel;
import com.melsavia.mehregan.swing.sceneTab.SceneTabPanel;
import com.melsavia.mehregan.swing.transferTab.BluetoothClient;
import com.melsavia.mehregan.swing.transferTab.TransferTabPanel;
import com.melsavia.util.Util;
import com.melsavia.util.app.CheckPoint;
import com.melsavia.util.app.ExitObservableImpl;
import com.melsavia.util.app.IMessageListener;
import com.melsavia.util.app.IStateListener;
import com.melsavia.util.app.Persistor;
import com.melsavia.util.app.ProjectFileChooser;
import com.melsavia.util.app.StateManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class MainFrame extends JFrame {

    private static final int STATUS_DELAY_MILLIS = 3000;

    /**
     * Set once by getInstance, which has no locking; main calls it only from the event dispatch
     * thread.
     */
    private static MainFrame INSTANCE;

    private final IMessageListener statusLabelManager = new StatusLabelManager();

    public final StateManager<IMehreganProject> stateManager = new StateManager<>();

    public final Persistor<IMehreganProject> persistor = new Persistor(new MehreganProjectFactoryImpl(), Constants.PROJECT_SCHEMA);

    /**
     * Field initializers run top to bottom before the constructor body, so stateManager and
     * persistor must stay declared above this line or they would be passed as null.
     */
    public final CheckPoint<IMehreganProject> checkPoint = new CheckPoint<>(this, new JFileChooser(), stateManager, persistor, Constants.APP_EXTENSION, Constants.APP_NAME, Constants.APP_ICON_16);

    /**
     * Gets the check point built just above, and btClient below receives this observable, so these
     * three declarations must keep their order.
     */
    public final ExitObservableImpl exitObservable = new ExitObservableImpl(this, checkPoint);

    public final BluetoothClient btClient = new BluetoothClient(stateManager, exitObservable);

    public final JFileChooser projectFileChooser = new ProjectFileChooser(Constants.APP_NAME, Constants.APP_EXTENSION, Constants.APP_ICON_16);

    public final AcceleratorCache acceleratorCache = new AcceleratorCache();

    public final SimulationNotifier simulationNotifier = new SimulationNotifier();

    private JMenuItem aboutMenuItem;

    private JMenu editMenu;

    private JMenu fileMenu;

    private Box.Filler statusGlue;

    private JMenu helpMenu;

    private JMenuBar menuBar;

    private JLabel statusLabel;

    private JPanel statusPanel;

    private JTabbedPane tabbedPane;

    public JLabel timerLabel;

    private JToolBar toolBar;

    private JMenu toolsMenu;

    private MainFrame() {
        // Must run first: it creates toolBar, fileMenu and tabbedPane, which the following lines
        // use and which are null until then.
        initComponents();
        final Action newAction = new NewAction(this);
        final Action openAction = new OpenAction(stateManager, persistor, simulationNotifier);
        final Action saveAction = new SaveAction(this);
        final Action saveAsAction = new SaveAsAction(this);
        final Action exitAction = new ExitAction(exitObservable);
        // setup menu
        toolBar.add(newAction);
        toolBar.add(openAction);
        toolBar.add(saveAction);
        fileMenu.add(newAction);
        fileMenu.add(openAction);
        fileMenu.add(saveAction);
        fileMenu.add(saveAsAction);
        fileMenu.addSeparator();
        fileMenu.add(exitAction);
        // Because initComponents sets DO_NOTHING_ON_CLOSE, closing the window does nothing on its
        // own; this listener routes it through exitAction, which gets a null event.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent evt) {
                exitAction.actionPerformed(null);
            }
        });
        // add tabs
        SceneTabPanel<IMehreganProject> sceneTabPanel = new SceneTabPanel(btClient, stateManager, exitObservable, acceleratorCache, simulationNotifier);
        // Only the scene tab reports status messages; they appear in the status bar and clear
        // after STATUS_DELAY_MILLIS.
        sceneTabPanel.addListener(statusLabelManager);
        FixtureTabPanel fixtureTabPanel = new FixtureTabPanel(stateManager, acceleratorCache, simulationNotifier);
        // Tabs appear as Fixtures, Scenes, Transfer, even though the scene panel is constructed
        // first.
        tabbedPane.addTab("Fixtures", fixtureTabPanel);
        tabbedPane.addTab("Scenes", sceneTabPanel);
        TransferTabPanel transferTabPanel = new TransferTabPanel(this);
        tabbedPane.addTab("Transfer", transferTabPanel);
        stateManager.addListener(new StateModifier());
        stateManager.addListener(acceleratorCache);
        // modify title
        stateManager.addListener(new IStateListener<IMehreganProject>() {
            // Ignores oldState and oldProject and reads the current state from the manager. Save
            // is enabled only in NEW_MODIFIED or OPENED_MODIFIED. The assert runs only when
            // assertions are enabled and expects no change to lead back to INIT.
            public void stateModified(final StateManager mgr, final StateManager.State oldState, final IMehreganProject oldProject) {
                final StateManager.State currentState = mgr.getCurrentState();
                final boolean projectModified = (currentState == StateManager.State.NEW_MODIFIED || currentState == StateManager.State.OPENED_MODIFIED);
                assert currentState != StateManager.State.INIT;
                updateTitle();
                saveAction.setEnabled(projectModified);
            }
        });
        // Sets the title once for the initial state, before any state change has fired the
        // listener above.
        updateTitle();
        setIconImages(Arrays.asList(Constants.APP_ICON_16.getImage(), Constants.APP_ICON_32.getImage(), Constants.APP_ICON_48.getImage(), Constants.APP_ICON_64.getImage(), Constants.APP_ICON_128.getImage()));
        // Overrides the size pack chose in initComponents, and setLocationRelativeTo(null) then
        // centres the window on the screen.
        setSize(1024, 768);
        setLocationRelativeTo(null);
    }

    /**
     * Builds the title from the current project and state. For example, an opened project named
     * "demo" with unsaved changes gives "Mehregan Editor - demo [modified]". With no project but a
     * modified state, the title is "Mehregan Editor [modified]".
     */
    private void updateTitle() {
        final StateManager.State currentState = stateManager.getCurrentState();
        String title = Constants.APP_NAME;

        if (stateManager.getCurrentProject() != null) {
            title += " - " + stateManager.getProjectName();
        }

        if (currentState == StateManager.State.NEW_MODIFIED || currentState == StateManager.State.OPENED_MODIFIED) {
            title += " [modified]";
        }

        setTitle(title);
    }

    public static void main(String... args) {
        // The look and feel is set before any component is created so that every widget uses it.
        // On failure the error is logged and the default look and feel stays.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            Util.log(MainFrame.class, ex);
        }
        // The frame is created and shown on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final MainFrame mainFrame = getInstance();
                mainFrame.setVisible(true);
                mainFrame.requestFocusInWindow();
            }
        });
    }

    public static MainFrame getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MainFrame();
        }
        return INSTANCE;
    }

    private void initComponents() {
        toolBar = new JToolBar();
        tabbedPane = new JTabbedPane();
        statusPanel = new JPanel();
        timerLabel = new JLabel();
        // Its maximum width of 32767 absorbs spare space, so timerLabel stays at the left edge and
        // statusLabel is pushed to the right.
        statusGlue = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        statusLabel = new JLabel();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        editMenu = new JMenu();
        toolsMenu = new JMenu();
        helpMenu = new JMenu();
        aboutMenuItem = new JMenuItem();
        // Closing is handled by the window listener added in the constructor, not by Swing.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        getContentPane().add(toolBar, BorderLayout.PAGE_START);
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        statusPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.LINE_AXIS));
        // A single space instead of an empty string keeps the label's text height, so the status
        // bar does not collapse while idle; the clearing timer resets it to the same value.
        timerLabel.setText(" ");
        statusPanel.add(timerLabel);
        statusPanel.add(statusGlue);
        statusLabel.setText(" ");
        statusPanel.add(statusLabel);
        getContentPane().add(statusPanel, BorderLayout.PAGE_END);
        fileMenu.setText("File");
        menuBar.add(fileMenu);
        editMenu.setText("Edit");
        menuBar.add(editMenu);
        toolsMenu.setText("Tools");
        menuBar.add(toolsMenu);
        helpMenu.setText("Help");
        aboutMenuItem.setText("About");
        aboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(aboutMenuItem);
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);
        pack();
    }

    private void aboutMenuItemActionPerformed(final ActionEvent evt) {
        JOptionPane.showMessageDialog(this, Constants.APP_NAME + " " + Constants.APP_VERSION + "\n" + "Example Vendor,\nwww.vendor.example", "About", JOptionPane.INFORMATION_MESSAGE, Constants.APP_ICON_64);
    }

    /**
     * Shows status messages and blanks the label again STATUS_DELAY_MILLIS after the latest one.
     * The Swing Timer fires on the event dispatch thread, so its setText call runs there.
     */
    private class StatusLabelManager implements IMessageListener {

        private final Timer statusTimer = new Timer(STATUS_DELAY_MILLIS, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                statusLabel.setText(" ");
            }
        });

        private StatusLabelManager() {
            // One-shot: the timer clears the label once per message rather than every 3000 ms.
            statusTimer.setRepeats(false);
        }

        public void onMessage(String msg) {
            // Stopping before restarting gives each new message the full delay. A message at 0 ms
            // followed by one at 2000 ms is cleared at 5000 ms, not 3000 ms.
            statusTimer.stop();
            statusLabel.setText(msg);
            statusTimer.start();
        }
    }
}
