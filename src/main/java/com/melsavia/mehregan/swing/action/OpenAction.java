/*
 * Lets the user pick a project file, loads it on a worker, and installs the result as the opened
 * project in the state manager. The whole sequence runs as a Runnable passed to the main frame's
 * checkpoint. The dialog is the frame's shared project file chooser, retitled with the action
 * name. Loading goes through the generic persistor, and the action is disabled while a simulation
 * runs.
 */
package com.melsavia.mehregan.swing.action;

import com.melsavia.mehregan.MainFrame;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.simulation.ISimulationListener;
import com.melsavia.mehregan.simulation.SimulationNotifier;
import com.melsavia.util.Util;
import com.melsavia.util.app.Persistor;
import com.melsavia.util.app.StateManager;
import com.melsavia.util.swing.BlockingWorker;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;

/**
 * T lets the same action open whatever project subtype the supplied state manager and persistor
 * agree on.
 */
public class OpenAction<T extends IMehreganProject> extends AbstractAction {
	private static final String NAME_VALUE = "Open...";
	private static final ImageIcon ICON_16 = Util.loadImageIcon("/com/melsavia/mehregan/img/open16.png");
	private static final ImageIcon ICON_32 = Util.loadImageIcon("/com/melsavia/mehregan/img/open32.png");
	
	private final StateManager<T> mgr;
	private final Persistor<T> persistor;
	
	public OpenAction(StateManager<T> mgr, Persistor<T> persistor, SimulationNotifier simulationNotifier) {
		putValue(Action.NAME, NAME_VALUE);
		putValue(Action.SHORT_DESCRIPTION, NAME_VALUE);
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control O"));
		putValue(Action.SMALL_ICON, ICON_16);
		putValue(Action.LARGE_ICON_KEY, ICON_32);
		this.mgr = mgr;
		this.persistor = persistor;
		
		// The enabled state tracks simulation events only; until one fires, the action stays
		// enabled.
		simulationNotifier.addListener(new ISimulationListener() {
			@Override public void simulationStarted() { updateEnabled(); }
			@Override public void simulationStopped() { updateEnabled(); }
		});
	}
	
	private void updateEnabled() {
		setEnabled(!MainFrame.getInstance().simulationNotifier.isRunning());
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		final MainFrame mainFrame= MainFrame.getInstance();
		mainFrame.checkPoint.execute(new Runnable() {
			@Override
			public void run() {
				// The chooser is shared, so setting the title here overrides any title another
				// action left on it.
				final JFileChooser chooser = MainFrame.getInstance().projectFileChooser;
				chooser.setDialogTitle(NAME_VALUE);
				// Cancelling or closing the dialog skips the load and leaves the current project
				// as it was.
				if(chooser.showOpenDialog(MainFrame.getInstance()) == JFileChooser.APPROVE_OPTION) {
					File projectXmlFile = chooser.getSelectedFile();
					new OpenWorker(projectXmlFile).blockingExecute();
				}
			}
		});
	}
	
	/**
	 * Loads the file in doInBackground; the loaded project then reaches onReady, which hands it to
	 * the state manager.
	 */
	private class OpenWorker extends BlockingWorker<T,Object> {
		private final File projectXmlFile;
		public OpenWorker(File projectXmlFile) {
			super(MainFrame.getInstance(),NAME_VALUE);
			this.projectXmlFile = projectXmlFile;
		}
		
		@Override
		protected T doInBackground() throws Exception {
			return persistor.load(projectXmlFile);
		}
		
		@Override
		protected void onReady(T result) {
			// The file is passed along with the project so the state manager records where it was
			// loaded from.
			mgr.setOpened(result, projectXmlFile);
		}
	}
}
