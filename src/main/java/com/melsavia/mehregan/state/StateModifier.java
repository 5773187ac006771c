/*
 * Marks the application's current project as modified whenever any fixture, scene, step or color
 * in it changes. It listens to the state manager, and each time a project is newly created or
 * freshly opened it moves its single project listener from the previous project to the current
 * one. Changes to a project that has been replaced therefore stop setting the modified flag. Every
 * project callback makes the same setModified call on the main frame's state manager, whatever was
 * changed.
 */
package com.melsavia.mehregan.state;

import com.melsavia.mehregan.MainFrame;
import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.project.IMehreganProjectListener;
import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.mehregan.model.scene.IStep;
import com.melsavia.util.app.IStateListener;
import com.melsavia.util.app.StateManager;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

public class StateModifier implements IStateListener<IMehreganProject> {
	/**
	 * One shared listener instance; reusing the same object is what lets removeListener detach it
	 * from the old project.
	 */
	private final IMehreganProjectListener projectListener = new ProjectListenerImpl();
	
	@Override
	public void stateModified(StateManager<IMehreganProject> mgr, StateManager.State oldState, IMehreganProject oldProject) {
		final StateManager.State currentState = mgr.getCurrentState();
		// Only a freshly created or freshly opened project causes resubscription; other states,
		// such as the modified ones, leave the listener where it is.
		if(currentState == StateManager.State.NEW || currentState == StateManager.State.OPENED_FRESH) {
			// oldProject may be null, in which case there is no earlier listener to detach.
			if(oldProject != null) {
				oldProject.removeListener(projectListener);
			}
			mgr.getCurrentProject().addListener(projectListener);
		}
	}
	
	/**
	 * Implements the interface directly rather than extending an adapter, so every project event,
	 * including per-step color changes, flags the project as modified.
	 */
	private class ProjectListenerImpl implements IMehreganProjectListener {

		@Override
		public void fixtureAdded(IMehreganProject project, int index, IFixture fixture) {
			MainFrame.getInstance().stateManager.setModified();			
		}

		@Override
		public void fixtureRemoved(IMehreganProject project, int index, IFixture fixture) {
			MainFrame.getInstance().stateManager.setModified();			
		}

		@Override
		public void fixturePropertyChanged(IMehreganProject project, IFixture fixture, PropertyChangeEvent evt) {
			MainFrame.getInstance().stateManager.setModified();			
		}

		@Override
		public void sceneAdded(IMehreganProject project, int index, IScene scene) {
			MainFrame.getInstance().stateManager.setModified();			
		}

		@Override
		public void sceneRemoved(IMehreganProject project, int index, IScene scene) {
			MainFrame.getInstance().stateManager.setModified();			
		}

		@Override
		public void scenePropertyChanged(IMehreganProject project, IScene scene, PropertyChangeEvent evt) {
			MainFrame.getInstance().stateManager.setModified();			
		}

		@Override
		public void stepAdded(IMehreganProject project, IScene scene, int index, IStep step) {
			MainFrame.getInstance().stateManager.setModified();				
		}

		@Override
		public void stepRemoved(IMehreganProject project, IScene scene, int index, IStep step) {
			MainFrame.getInstance().stateManager.setModified();			
		}

		@Override
		public void stepPropertyChanged(IMehreganProject project, IScene scene, IStep step, PropertyChangeEvent evt) {
			MainFrame.getInstance().stateManager.setModified();			
		}

		@Override
		public void colorChanged(IMehreganProject project, IScene scene, IStep step, IFixture fixture, Color oldColor,
				Color newColor) {
			MainFrame.getInstance().stateManager.setModified();			
		}

	}
}
