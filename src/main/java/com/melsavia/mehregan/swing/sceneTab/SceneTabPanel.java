/*
 * Shows a tab for editing a project's scenes and their steps, and for running a timed preview of a
 * scene. Selecting a scene fills the step table, and selecting a step fills the fixture value
 * list; each step change, selected step and colour edit is packed into a 128-byte frame and sent
 * to the streamer. Starting a simulation schedules a repeating task on a single worker thread,
 * which walks the scene's steps, fades colours, streams frames and hands display updates back to
 * the Swing thread. While a simulation runs, the selection listeners are detached so its own row
 * changes don't trigger edits or extra streaming. Project state changes, application exit and
 * accelerator changes arrive through listeners registered in the constructor.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.mehregan.MehreganConstants;
import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.project.IMehreganProjectListener;
import com.melsavia.mehregan.model.project.MehreganProjectAdapter;
import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.mehregan.model.scene.IStep;
import com.melsavia.mehregan.simulation.ISimulationListener;
import com.melsavia.mehregan.simulation.SimulationNotifier;
import com.melsavia.mehregan.swing.AcceleratorCache;
import com.melsavia.mehregan.swing.IAcceleratorCacheListener;
import com.melsavia.mehregan.swing.transferTab.IDmxStreamer;
import com.melsavia.util.Duration;
import com.melsavia.util.Util;
import com.melsavia.util.app.ExitAdapter;
import com.melsavia.util.app.ExitObservableImpl;
import com.melsavia.util.app.IMessageListener;
import com.melsavia.util.app.IStateListener;
import com.melsavia.util.app.MessageObservableImpl;
import com.melsavia.util.app.StateManager;
import com.melsavia.util.app.StateManager.State;
import com.melsavia.util.swing.AbstractComponentAction;
import com.melsavia.util.swing.AbstractTablePopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.javatuples.Pair;

/**
 * Panel with three columns (scenes, steps, fixture values) and a colour chooser below; T is the
 * project type held by the state manager.
 */
public class SceneTabPanel<T extends IMehreganProject> extends JPanel {
	/**
	 * Period of the simulation task; each tick advances the timing by however long really passed,
	 * not by this constant.
	 */
	private static final long SIM_DELAY_MILLIS = 100;

	private final Action addSceneAction,
		sceneUpAction,
		sceneDownAction,
		removeSceneAction,
		addStepAction,
		stepUpAction,
		stepDownAction,
		removeStepAction,
		startAction,
		stopAction;

	protected final JTable stepTable = new StepTable();

	/**
	 * One thread, so simulation ticks never overlap; cancelled tasks are removed from its queue
	 * because of the policy set in the constructor.
	 */
	private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
	private final ChangeListener colorChangeListener = new ColorChangeListener();
	private final IMehreganProjectListener projectListener = new ProjectListenerImpl();
	private final MessageObservableImpl messageObservable = new MessageObservableImpl();

	private final IDmxStreamer streamer;
	private final StateManager<T> mgr;
	private final AcceleratorCache cache;
	private final SimulationNotifier simulationNotifier;

	private final ListSelectionListener sceneSelectionListener = new SceneSelectionListener(),
		stepSelectionListener = new StepSelectionListener(),
		valueSelectionListener = new ValueSelectionListener();

	/**
	 * Table models are installed on a project or scene and must be uninstalled before being
	 * replaced, as the selection handlers do.
	 */
	private SceneTableModel sceneTableModel = null;
	private StepTableModel stepTableModel = null;

	/**
	 * Null when no step is selected; simValueListModel replaces it on the value list only while a
	 * simulation runs.
	 */
	private ValueListModel<T> valueListModel = null;
	private SimValueListModel<T> simValueListModel = null;
	/**
	 * Non-null exactly between StartAction and StopAction, as their asserts check.
	 */
	private ScheduledFuture<?> simulationTaskHandle = null;

	private static final String START_ACTION_SHORT_DESCRIPTION = "Start Simulation";

	public SceneTabPanel(IDmxStreamer streamer, StateManager<T> mgr, ExitObservableImpl exitObservable, AcceleratorCache cache, SimulationNotifier simulationNotifier) {
		// Without this policy, a cancelled periodic task would stay in the executor's queue.
		executor.setRemoveOnCancelPolicy(true);
		this.streamer = streamer;
		this.mgr = mgr;
		this.cache = cache;
		this.simulationNotifier = simulationNotifier;

		// Must run first, because the statements below use the components it creates.
		initComponents();

		mgr.addListener(new StateListenerImpl());
		exitObservable.addListener(new ExitListenerImpl());
		cache.addListener(new AcceleratorCacheListenerImpl());

		// Single-interval mode still allows several rows, but every handler here reads only
		// getSelectedRow.
		sceneTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		sceneTable.getSelectionModel().addListSelectionListener(sceneSelectionListener);
		sceneTable.addMouseListener(new SceneTablePopup(sceneTable));

		stepScrollPane.setViewportView(stepTable);
		stepTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		stepTable.getSelectionModel().addListSelectionListener(stepSelectionListener);
		stepTable.addMouseListener(new StepTablePopup(stepTable));

		valueList.setCellRenderer(new FixtureValueRenderer());
		valueList.getSelectionModel().addListSelectionListener(valueSelectionListener);

		// customize color chooser
		List<AbstractColorChooserPanel> colorChooserPanels = new ArrayList<>();
		colorChooserPanels.add(new IntensityChooserPanel());
		AbstractColorChooserPanel[] defaultChooserPanels = colorChooser.getChooserPanels();
		colorChooserPanels.add(defaultChooserPanels[0]);
		colorChooserPanels.add(defaultChooserPanels[2]);
		colorChooserPanels.add(defaultChooserPanels[3]);
		colorChooser.setChooserPanels(colorChooserPanels.toArray(new AbstractColorChooserPanel[0]));
		// An empty panel replaces the default colour preview.
		colorChooser.setPreviewPanel(new JPanel());
		colorChooser.getSelectionModel().addChangeListener(colorChangeListener);

		addSceneAction = new AddSceneAction<>(mgr, sceneTable);
		sceneUpAction = new SceneUpAction<>(mgr, sceneTable);
		sceneDownAction = new SceneDownAction<>(mgr, sceneTable);
		removeSceneAction = new RemoveSceneAction<>(mgr, sceneTable);
		sceneToolBar.add(addSceneAction);
		addStepAction = new AddStepAction<>(mgr, sceneTable, stepTable);
		stepUpAction = new StepUpAction<>(mgr, sceneTable, stepTable);
		stepDownAction = new StepDownAction<>(mgr, sceneTable, stepTable);
		removeStepAction = new RemoveStepAction<>(mgr, sceneTable, stepTable);
		startAction = new StartAction();
		stopAction = new StopAction();
		stepToolbar.add(addStepAction);
		stepToolbar.add(startAction);
		stepToolbar.add(stopAction);

		// At construction there is no old project, so null is passed; the scene table is filled at
		// once if a project is already open.
		boolean projectOpened = mgr.getCurrentState() != State.INIT;
		updateControls(projectOpened, projectOpened, null);

		simulationNotifier.addListener(new ISimulationListener() {
			// Scene row selected when the simulation started, restored when it stops; -1 if none.
			private int sceneIndex;

			@Override
			public void simulationStarted() {
				addSceneAction.setEnabled(false);
				sceneUpAction.setEnabled(false);
				sceneDownAction.setEnabled(false);
				removeSceneAction.setEnabled(false);
				addStepAction.setEnabled(false);
				stepUpAction.setEnabled(false);
				stepDownAction.setEnabled(false);
				removeStepAction.setEnabled(false);
				startAction.setEnabled(false);
				stopAction.setEnabled(true);
				// Each selection listener is removed so that the simulation's own step selection
				// doesn't rebuild the value list model or stream the step's stored colours.
				sceneIndex = sceneTable.getSelectedRow();
				sceneTable.setEnabled(false);
				sceneTable.getSelectionModel().removeListSelectionListener(sceneSelectionListener);
				stepTable.setEnabled(false);
				stepTable.getSelectionModel().removeListSelectionListener(stepSelectionListener);
				valueList.clearSelection();
				valueList.getSelectionModel().removeListSelectionListener(valueSelectionListener);
				// The value list shows the simulated colours during the run.
				simValueListModel = new SimValueListModel<>(mgr);
				valueList.setModel(simValueListModel);
			}

			@Override
			public void simulationStopped() {
				addSceneAction.setEnabled(true);
				startAction.setEnabled(true);
				stopAction.setEnabled(false);
				// A single space clears the elapsed-time message posted by the simulation.
				messageObservable.fireOnMessage(" ");
				valueList.getSelectionModel().addListSelectionListener(valueSelectionListener);
				stepTable.getSelectionModel().addListSelectionListener(stepSelectionListener);
				stepTable.setEnabled(true);
				sceneTable.getSelectionModel().addListSelectionListener(sceneSelectionListener);
				sceneTable.setEnabled(true);
				// Clearing and then reselecting the scene makes SceneSelectionListener rebuild the
				// step table and select its first row. That in turn runs StepSelectionListener,
				// which restores the normal value list model and sets the step and scene actions
				// that aren't enabled directly here.
				sceneTable.clearSelection();
				if (sceneIndex >= 0) {
					sceneTable.setRowSelectionInterval(sceneIndex, sceneIndex);
				}
			}
		});
	}

	public void addListener(IMessageListener listener) {
		messageObservable.addListener(listener);
	}

	public void removeListener(IMessageListener listener) {
		messageObservable.removeListener(listener);
	}

	/**
	 * stopAction is enabled only between simulationStarted and simulationStopped, so this does
	 * nothing when no simulation is running; the null event is passed because StopAction ignores
	 * it.
	 */
	public void stopSimulation() {
		if (stopAction.isEnabled()) {
			stopAction.actionPerformed(null);
		}
	}

	/**
	 * The scene table row is used directly as the index into the project's scene list.
	 */
	private IScene getSelectedScene() {
		int selectedSceneRow = sceneTable.getSelectedRow();
		return selectedSceneRow != -1 ? mgr.getCurrentProject().getScenes().get(selectedSceneRow) : null;
	}

	/**
	 * The step row indexes the selected scene's step list.
	 */
	private IStep getSelectedStep() {
		int selectedStepRow = stepTable.getSelectedRow();
		return selectedStepRow != -1 ? getSelectedScene().getSteps().get(selectedStepRow) : null;
	}

	private List<Pair<IFixture, Color>> getSelectedValues() {
		return valueList.getSelectedValuesList();
	}

	/**
	 * Builds the layout: scenes, steps and values in a one-row grid in the centre, and the colour
	 * chooser at the bottom. The tables, value list and chooser start disabled until a project or
	 * selection enables them.
	 */
	private void initComponents() {
		centerPanel = new JPanel();
		scenePanel = new JPanel();
		sceneToolBar = new JToolBar();
		sceneScrollPane = new JScrollPane();
		sceneTable = new JTable();
		stepPanel = new JPanel();
		stepToolbar = new JToolBar();
		stepScrollPane = new JScrollPane();
		valuePanel = new JPanel();
		valueScrollPane = new JScrollPane();
		valueList = new JList<>();
		colorChooser = new JColorChooser();

		setLayout(new BorderLayout());

		centerPanel.setLayout(new GridLayout(1, 5, 5, 0));

		scenePanel.setBorder(BorderFactory.createTitledBorder("Scenes"));
		scenePanel.setLayout(new BorderLayout(0, 5));

		sceneToolBar.setFloatable(false);
		sceneToolBar.setRollover(true);
		scenePanel.add(sceneToolBar, BorderLayout.PAGE_START);

		sceneTable.setEnabled(false);
		sceneScrollPane.setViewportView(sceneTable);
		scenePanel.add(sceneScrollPane, BorderLayout.CENTER);

		centerPanel.add(scenePanel);

		stepPanel.setBorder(BorderFactory.createTitledBorder("Steps"));
		stepPanel.setLayout(new BorderLayout(0, 5));

		stepToolbar.setFloatable(false);
		stepToolbar.setRollover(true);
		stepPanel.add(stepToolbar, BorderLayout.PAGE_START);
		stepPanel.add(stepScrollPane, BorderLayout.CENTER);

		centerPanel.add(stepPanel);

		valuePanel.setBorder(BorderFactory.createTitledBorder("Fixture Values"));
		valuePanel.setLayout(new BorderLayout(0, 5));

		valueList.setEnabled(false);
		valueList.setFixedCellHeight(90);
		valueList.setFixedCellWidth(120);
		valueList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		// With HORIZONTAL_WRAP, a visible row count of -1 lets cells wrap to fill the available
		// width.
		valueList.setVisibleRowCount(-1);
		valueScrollPane.setViewportView(valueList);

		valuePanel.add(valueScrollPane, BorderLayout.CENTER);

		centerPanel.add(valuePanel);

		add(centerPanel, BorderLayout.CENTER);
		colorChooser.setEnabled(false);
		add(colorChooser, BorderLayout.SOUTH);
	}

	/**
	 * Right-click menu sharing the panel's scene actions, so their enabled state matches the
	 * toolbar's.
	 */
	private class SceneTablePopup extends AbstractTablePopup {
		public SceneTablePopup(JTable sceneTable) {
			super(sceneTable);
		}

		@Override
		protected JPopupMenu getPopupMenu(JTable table) {
			JPopupMenu returnVal = new JPopupMenu();

			returnVal.add(sceneUpAction);
			returnVal.add(sceneDownAction);
			returnVal.add(removeSceneAction);

			return returnVal;
		}
	}

	private class StepTablePopup extends AbstractTablePopup {
		public StepTablePopup(JTable stepTable) {
			super(stepTable);
		}

		@Override
		protected JPopupMenu getPopupMenu(JTable table) {
			JPopupMenu returnVal = new JPopupMenu();

			returnVal.add(stepUpAction);
			returnVal.add(stepDownAction);
			returnVal.add(removeStepAction);

			return returnVal;
		}
	}

	/**
	 * Writes the chooser colour into the selected step for every selected fixture, then streams
	 * the updated step. Nothing happens when no step is selected.
	 */
	private class ColorChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent evt) {
			IStep selectedStep = getSelectedStep();
			if (selectedStep != null) {
				Color c = colorChooser.getColor();
				for (Pair<IFixture, Color> value : getSelectedValues()) {
					selectedStep.setValue(value.getValue0(), c);
				}
				tryStreamDmx(selectedStep);
			}
		}
	}

	/**
	 * Loads the selected fixture's colour into the chooser; with several fixtures selected,
	 * getSelectedValue gives the first.
	 */
	private class ValueSelectionListener implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent evt) {
			if (!evt.getValueIsAdjusting()) {
				Pair<IFixture, Color> selectedValue = valueList.getSelectedValue();
				if (selectedValue != null) {
					// The change listener is removed around setColor. Otherwise, showing the
					// colour would write it back into the step for every selected fixture and
					// stream it.
					colorChooser.getSelectionModel().removeChangeListener(colorChangeListener);
					colorChooser.setColor(selectedValue.getValue1());
					colorChooser.getSelectionModel().addChangeListener(colorChangeListener);
					colorChooser.setEnabled(true);
				} else {
					colorChooser.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Binds each accelerator to its key char in the value list's input and action maps, so the key
	 * works only while the list has focus.
	 */
	private class AcceleratorCacheListenerImpl implements IAcceleratorCacheListener {
		@Override
		public void acceleratorAdded(char c, KeyStroke keyStroke) {
			valueList.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, c);
			valueList.getActionMap().put(c, new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					valueList.clearSelection();
					List<IFixture> fixtures = mgr.getCurrentProject().getFixtures();
					// Each fixture's position in the project's fixture list is used as its row in
					// valueList, adding one single-row interval per fixture.
					for (IFixture fixture : cache.getFixtures(c)) {
						int rowViewIndex = fixtures.indexOf(fixture);
						valueList.addSelectionInterval(rowViewIndex, rowViewIndex);
					}
				}
			});
		}

		@Override
		public void acceleratorRemoved(char c, KeyStroke keyStroke) {
			valueList.getInputMap(JComponent.WHEN_FOCUSED).remove(keyStroke);
			valueList.getActionMap().remove(c);
		}
	}

	/**
	 * Enables the scene actions for the selected row, for example row 0 of 3 allows down but not
	 * up. It then swaps in a step model for the selected scene.
	 */
	private class SceneSelectionListener implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent evt) {
			if (!evt.getValueIsAdjusting()) {
				int rowCount = sceneTable.getRowCount();
				int rowIndex = sceneTable.getSelectedRow();
				boolean sceneSelected = rowIndex != -1;
				sceneUpAction.setEnabled(rowCount > 1 && rowIndex > 0);
				sceneDownAction.setEnabled(rowCount > 1 && rowIndex < rowCount - 1);
				removeSceneAction.setEnabled(sceneSelected);
				addStepAction.setEnabled(sceneSelected);

				if (stepTableModel != null) {
					stepTableModel.uninstall();
				}
				IScene selectedScene = getSelectedScene();
				// With no scene selected, an empty DefaultTableModel is shown instead, and
				// stepTableModel stays null so the next call has nothing to uninstall.
				stepTableModel = selectedScene != null ? StepTableModel.install(selectedScene) : null;
				stepTable.clearSelection();
				stepTable.setModel(selectedScene != null ? stepTableModel : new DefaultTableModel());
				// Selecting the first step triggers StepSelectionListener, which fills the value
				// list.
				if (selectedScene != null && stepTable.getRowCount() > 0) {
					stepTable.setRowSelectionInterval(0, 0);
				}
			}
		}
	}

	/**
	 * Builds a frame from each fixture's stored colour in the step. Each fixture's bytes go at its
	 * patch index, and the copy length is clamped to the frame end, for example 3 bytes at index
	 * 126 copy only 2.
	 */
	private void tryStreamDmx(IStep step) {
		byte[] dmxValues = new byte[MehreganConstants.CHANNEL_COUNT];
		for (IFixture fixture : mgr.getCurrentProject().getFixtures()) {
			byte[] binValue = fixture.toBinary(step.getValue(fixture));
			System.arraycopy(binValue, 0, dmxValues, fixture.getPatchIndex(), Math.min(binValue.length, dmxValues.length - fixture.getPatchIndex()));
		}
		tryStreamDmx(dmxValues);
	}

	/**
	 * Any exception from the streamer is logged and swallowed. This keeps the UI working, and
	 * keeps the repeating simulation task alive, since a periodic task stops if an exception
	 * escapes.
	 */
	private void tryStreamDmx(byte... dmxValues) {
		try {
			streamer.stream(dmxValues);
		} catch (Exception ex) {
			Util.log(SceneTabPanel.class, ex);
		}
	}

	/**
	 * Replaces the value list's model with one for the currently selected step, uninstalling the
	 * previous one first, and streams that step.
	 */
	private void updateValueListModel() {
		if (valueListModel != null) {
			valueListModel.uninstall();
		}
		IStep selectedStep = getSelectedStep();
		if (selectedStep != null) {
			valueListModel = ValueListModel.install(mgr, selectedStep);
			valueList.setModel(valueListModel);
			tryStreamDmx(selectedStep);
		} else {
			valueListModel = null;
			valueList.setModel(new DefaultListModel<>());
		}
	}

	/**
	 * Sets the step actions for the new row and reloads the value list. Start is enabled only when
	 * a step is selected, which gives StartAction a valid starting index.
	 */
	private class StepSelectionListener implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent evt) {
			if (!evt.getValueIsAdjusting()) {
				int rowCount = stepTable.getRowCount();
				int rowIndex = stepTable.getSelectedRow();
				boolean stepSelected = rowIndex != -1;
				stepUpAction.setEnabled(rowCount > 1 && rowIndex > 0);
				stepDownAction.setEnabled(rowCount > 1 && rowIndex < rowCount - 1);
				removeStepAction.setEnabled(stepSelected);
				updateValueListModel();
				IStep selectedStep = getSelectedStep();
				if (selectedStep != null) {
					tryStreamDmx(selectedStep);
				}
				startAction.setEnabled(selectedStep != null);
			}
		}
	}

	/**
	 * Listens to the current project only; updateControls moves it from the old project to the new
	 * one. Any change in the fixture set rebuilds the value list model.
	 */
	private class ProjectListenerImpl extends MehreganProjectAdapter {
		@Override
		public void fixtureAdded(IMehreganProject project, int index, IFixture fixture) {
			// Adding a fixture defers the rebuild until later on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateValueListModel();
				}
			});
		}

		@Override
		public void fixtureRemoved(IMehreganProject project, int index, IFixture fixture) {
			updateValueListModel();
		}
	}

	private static final ImageIcon START_ICON_16 = Util.loadImageIcon("/com/melsavia/mehregan/img/start16.png");
	private static final String STOP_ACTION_SHORT_DESCRIPTION = "Stop Simulation";

	/**
	 * Begins the simulation at the selected step and notifies listeners, which lock the editing
	 * controls.
	 */
	private class StartAction extends AbstractComponentAction<JTable> {
		public StartAction() {
			super(stepTable, null, START_ACTION_SHORT_DESCRIPTION, null, START_ICON_16);
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			assert simulationTaskHandle == null;

			int startStepIndex = stepTable.getSelectedRow();

			// The first tick runs immediately, then one runs every SIM_DELAY_MILLIS.
			simulationTaskHandle = executor.scheduleAtFixedRate(new SimulationRunnable(startStepIndex), 0, SIM_DELAY_MILLIS, TimeUnit.MILLISECONDS);
			simulationNotifier.fireSimulationStarted();
		}
	}

	private static final ImageIcon STOP_ICON_16 = Util.loadImageIcon("/com/melsavia/mehregan/img/stop16.png");

	private class StopAction extends AbstractComponentAction<JTable> {
		public StopAction() {
			super(stepTable, null, STOP_ACTION_SHORT_DESCRIPTION, null, STOP_ICON_16);
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			assert simulationTaskHandle != null;

			// cancel(true) also interrupts a tick that is running; a display update it already
			// queued with invokeLater may still run afterwards.
			simulationTaskHandle.cancel(true);
			simulationTaskHandle = null;
			simulationNotifier.fireSimulationStopped();
		}
	}

	/**
	 * One run of the simulation loop. Its fields are captured on the Swing thread when the task is
	 * created, so it keeps using the fixture and step lists of the scene selected at start.
	 */
	private class SimulationRunnable implements Runnable {
		private final List<IFixture> fixtures = mgr.getCurrentProject().getFixtures();
		private final List<IStep> steps = getSelectedScene().getSteps();
		private final long startSystemMillis = System.currentTimeMillis();
		private long prevSystemMillis = startSystemMillis;
		private long elapsedStepMillis = 0;
		private int currentStepIndex;
		/**
		 * Null until the first step change, so the opening fade starts from black.
		 */
		private IStep prevStep;
		private IStep currentStep;
		private long currentStepLengthMillis;

		public SimulationRunnable(int startStepIndex) {
			currentStepIndex = startStepIndex;
			currentStep = steps.get(currentStepIndex);
			currentStepLengthMillis = steps.get(currentStepIndex).getLengthMillis();
		}

		@Override
		public void run() {
			// Accumulates real elapsed time, so late ticks don't slow the sequence down.
			long currentSystemMillis = System.currentTimeMillis();
			long deltaMillis = currentSystemMillis - prevSystemMillis;
			long totalElapsedMillis = currentSystemMillis - startSystemMillis;
			elapsedStepMillis += deltaMillis;
			prevSystemMillis = currentSystemMillis;
			// Moves to at most one step per tick and carries over the excess. Example: with a 1000
			// ms step and 100 ms ticks, the eleventh tick gives 1100, which leaves 100 ms into the
			// next step. After the last step it wraps to index 0.
			if (elapsedStepMillis > currentStepLengthMillis) {
				elapsedStepMillis -= currentStepLengthMillis;
				prevStep = currentStep;
				currentStepIndex = (currentStepIndex < steps.size() - 1) ? currentStepIndex + 1 : 0;
				currentStep = steps.get(currentStepIndex);
				currentStepLengthMillis = steps.get(currentStepIndex).getLengthMillis();
			}
			Map<IFixture, Color> values = Util.createMap(fixtures.size());
			byte[] dmxValues = new byte[MehreganConstants.CHANNEL_COUNT];
			// Copied into a final local because currentStepIndex changes on later ticks before the
			// queued update runs.
			final int selectedStepIndex = currentStepIndex;
			// During the step's fade time, each colour is interpolated from the previous step's
			// colour. Example: 250 ms into a 1000 ms fade gives perc 0.25. After the fade ends,
			// the step's stored colour is used as is.
			if (elapsedStepMillis < currentStep.getFadeTimeMillis()) {
				float perc = (float)elapsedStepMillis / currentStep.getFadeTimeMillis();
				for (IFixture fixture : fixtures) {
					Color c1 = prevStep != null ? prevStep.getValue(fixture) : Color.BLACK;
					Color c2 = currentStep.getValue(fixture);
					Color value = Util.interpolate(c1, c2, perc);
					values.put(fixture, value);
					byte[] binValue = fixture.toBinary(value);
					System.arraycopy(binValue, 0, dmxValues, fixture.getPatchIndex(), Math.min(binValue.length, dmxValues.length - fixture.getPatchIndex()));
				}
			} else {
				for (IFixture fixture : fixtures) {
					Color value = currentStep.getValue(fixture);
					values.put(fixture, value);
					byte[] binValue = fixture.toBinary(value);
					System.arraycopy(binValue, 0, dmxValues, fixture.getPatchIndex(), Math.min(binValue.length, dmxValues.length - fixture.getPatchIndex()));
				}
			}
			tryStreamDmx(dmxValues);
			// Swing components and the simulation list model are updated only on the event thread;
			// the step table's selection listener is detached during the run, so this selection
			// has no side effects.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					stepTable.setRowSelectionInterval(selectedStepIndex, selectedStepIndex);
					simValueListModel.setValues(values);
					messageObservable.fireOnMessage(Duration.toString(totalElapsedMillis));
				}
			});
		}
	}

	private class ExitListenerImpl extends ExitAdapter {
		@Override
		public void onExit() {
			stopSimulation();
		}
	}

	/**
	 * On any project state change, stops a running simulation before controls are rebuilt for the
	 * new project. Only NEW and OPENED_FRESH states reload the scene table.
	 */
	private class StateListenerImpl implements IStateListener<T> {
		@Override
		public void stateModified(StateManager<T> mgr, State oldState, T oldProject) {
			stopSimulation();
			State currentState = mgr.getCurrentState();
			boolean projectOpened = currentState != State.INIT;
			addSceneAction.setEnabled(projectOpened);
			boolean projectFresh = currentState == State.NEW || currentState == State.OPENED_FRESH;
			updateControls(projectOpened, projectFresh, oldProject);
		}
	}

	/**
	 * enabled switches the tables and value list on or off. updateSceneTable moves the project
	 * listener to the current project and installs a fresh scene model. It then selects the first
	 * scene, which fills the step table and value list in turn.
	 */
	private void updateControls(boolean enabled, boolean updateSceneTable, T oldProject) {
		sceneTable.setEnabled(enabled);
		stepTable.setEnabled(enabled);
		valueList.setEnabled(enabled);
		if (updateSceneTable) {
			if (oldProject != null) {
				oldProject.removeListener(projectListener);
			}
			T currentProject = mgr.getCurrentProject();
			// This line assumes a current project exists, which holds whenever updateSceneTable is
			// true at the call sites here.
			currentProject.addListener(projectListener);
			if (sceneTableModel != null) {
				sceneTableModel.uninstall();
			}
			sceneTableModel = SceneTableModel.install(currentProject);
			sceneTable.clearSelection();
			sceneTable.setModel(sceneTableModel);
			if (sceneTable.getRowCount() > 0) {
				sceneTable.getSelectionModel().setSelectionInterval(0, 0);
			}
		}
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JPanel centerPanel;
	/**
	 * The fields below are created in initComponents.
	 */
	private JColorChooser colorChooser;
	private JPanel scenePanel;
	private JScrollPane sceneScrollPane;
	protected JTable sceneTable;
	private JToolBar sceneToolBar;
	private JPanel stepPanel;
	private JScrollPane stepScrollPane;
	private JToolBar stepToolbar;
	protected JList<Pair<IFixture, Color>> valueList;
	private JPanel valuePanel;
	private JScrollPane valueScrollPane;
	// End of variables declaration//GEN-END:variables
}
