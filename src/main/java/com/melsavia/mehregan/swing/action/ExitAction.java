/*
 * Menu action labelled Exit, bound to Ctrl+Q. It does not end the program itself; it calls
 * requestExit on the exit observable and leaves the outcome to that object.
 */
package com.melsavia.mehregan.swing.action;

import com.melsavia.util.app.ExitObservableImpl;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class ExitAction extends AbstractAction {
	private final ExitObservableImpl exitObservable;

	public ExitAction(ExitObservableImpl exitObservable) {
		this.exitObservable = exitObservable;
		putValue(Action.NAME, "Exit");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("control Q"));
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		exitObservable.requestExit();
	}
}
