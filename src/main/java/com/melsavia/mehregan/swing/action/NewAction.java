/*
 * Replaces the current project with a freshly built one, running the work through the main frame's
 * checkpoint, and disables itself while a simulation runs.
 */
package com.melsavia.mehregan.swing.action;

import com.melsavia.mehregan.MainFrame;
import com.melsavia.mehregan.model.project.MehreganProjectFactoryImpl;
import com.melsavia.mehregan.simulation.ISimulationListener;
import com.melsavia.util.Util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class NewAction extends AbstractAction {
	private static final String NAME_VALUE = "New";
	private static final ImageIcon ICON_16 = Util.loadImageIcon("/com/melsavia/mehregan/img/new16.png");
	private static final ImageIcon ICON_32 = Util.loadImageIcon("/com/melsavia/mehregan/img/new32.png");
	
	public NewAction(MainFrame mainFrame) {
		putValue(Action.NAME, NAME_VALUE);
		putValue(Action.SHORT_DESCRIPTION, NAME_VALUE);
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control N"));
		putValue(Action.SMALL_ICON, ICON_16);
		putValue(Action.LARGE_ICON_KEY, ICON_32);
		
		// The enabled state follows only simulation events; the action starts enabled, as
		// AbstractAction does, until the first event arrives.
		mainFrame.simulationNotifier.addListener(new ISimulationListener() {
			@Override public void simulationStarted() { updateEnabled(); }
			@Override public void simulationStopped() { updateEnabled(); }
});
	}
	
	private void updateEnabled() {
		setEnabled(!MainFrame.getInstance().simulationNotifier.isRunning());
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		final MainFrame mainFrame = MainFrame.getInstance();
		// The new project is built inside the Runnable given to the checkpoint, not beforehand, so
		// nothing is created unless the checkpoint runs it.
		mainFrame.checkPoint.execute(new Runnable() {
			@Override
			public void run() {
				mainFrame.stateManager.setNew(new MehreganProjectFactoryImpl().create());
			}
		});
	}
}
