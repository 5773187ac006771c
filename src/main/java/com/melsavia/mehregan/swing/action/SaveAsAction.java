/*
 * Saves through the checkpoint without naming a target file, where Save passes the current one. It
 * is enabled in any state other than INIT while no simulation is running, and it recomputes this
 * on every state-manager or simulation event.
 */
package com.melsavia.mehregan.swing.action;

import com.melsavia.mehregan.MainFrame;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.simulation.ISimulationListener;
import com.melsavia.util.Util;
import com.melsavia.util.app.IStateListener;
import com.melsavia.util.app.StateManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class SaveAsAction extends AbstractAction {
	private static final String NAME_VALUE = "Save As...";
	private static final ImageIcon ICON_16 = Util.loadImageIcon("/com/melsavia/mehregan/img/saveAs16.png");
	private static final ImageIcon ICON_32 = Util.loadImageIcon("/com/melsavia/mehregan/img/saveAs32.png");

	public SaveAsAction(MainFrame mainFrame) {
		putValue(Action.NAME, NAME_VALUE);
		putValue(Action.SHORT_DESCRIPTION, NAME_VALUE);
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control shift S"));
		putValue(Action.SMALL_ICON, ICON_16);
		putValue(Action.LARGE_ICON_KEY, ICON_32);
		// Disabled until the first state or simulation event, because updateEnabled has not yet
		// run.
		setEnabled(false);

		mainFrame.stateManager.addListener(new IStateListener<IMehreganProject>() {
			@Override
			public void stateModified(StateManager<IMehreganProject> mgr, StateManager.State oldState, IMehreganProject oldDocument) {
				updateEnabled();
			}
		});
		
		mainFrame.simulationNotifier.addListener(new ISimulationListener() {
			@Override public void simulationStarted() { updateEnabled(); }
			@Override public void simulationStopped() { updateEnabled(); }
		});
	}

	private void updateEnabled() {
		final MainFrame mainFrame= MainFrame.getInstance();
		// Unlike Save, unmodified projects qualify: NEW or OPENED_FRESH with no simulation running
		// enables the action, and only INIT or a running simulation disables it.
		setEnabled(mainFrame.stateManager.getCurrentState() != StateManager.State.INIT && !mainFrame.simulationNotifier.isRunning());
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// The null file argument is the only difference from Save's checkpoint call.
		MainFrame.getInstance().checkPoint.execute(true, null, null);
	}
}
