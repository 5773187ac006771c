/*
 * Saves the current project to its current file. It is enabled only while the state manager
 * reports unsaved changes (new-modified or opened-modified) and no simulation is running. It
 * listens to both the state manager and the simulation notifier, and recomputes that rule on every
 * event from either one.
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

public class SaveAction extends AbstractAction {
	private static final String NAME_VALUE = "Save";
	private static final ImageIcon ICON_16 = Util.loadImageIcon("/com/melsavia/mehregan/img/save16.png");
	private static final ImageIcon ICON_32 = Util.loadImageIcon("/com/melsavia/mehregan/img/save32.png");

	public SaveAction(MainFrame mainFrame) {
		putValue(Action.NAME, NAME_VALUE);
		putValue(Action.SHORT_DESCRIPTION, NAME_VALUE);
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control S"));
		putValue(Action.SMALL_ICON, ICON_16);
		putValue(Action.LARGE_ICON_KEY, ICON_32);
		// Starts disabled because updateEnabled has not run yet and no change has been reported.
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

	@Override
	public void actionPerformed(ActionEvent evt) {
		final MainFrame mainFrame= MainFrame.getInstance();
		// The same checkpoint call as Save As, except that the current file is passed instead of
		// null.
		mainFrame.checkPoint.execute(true, mainFrame.stateManager.getCurrentFile(), null);
	}

	private void updateEnabled() {
		final MainFrame mainFrame= MainFrame.getInstance();
		final StateManager.State state = mainFrame.stateManager.getCurrentState();
		// Example: OPENED_MODIFIED with no simulation enables the action, while OPENED_FRESH, or
		// any state during a simulation, disables it.
		setEnabled((state == StateManager.State.NEW_MODIFIED || state == StateManager.State.OPENED_MODIFIED) && !mainFrame.simulationNotifier.isRunning());
	}
}
