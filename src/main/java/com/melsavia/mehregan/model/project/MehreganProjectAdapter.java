/*
 * Implements every IMehreganProjectListener callback as an empty method, so a listener can extend
 * it and override only the events it handles.
 */
package com.melsavia.mehregan.model.project;

import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.mehregan.model.scene.IStep;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

/**
 * It is not abstract, so it can also be registered as-is, receiving every event and doing nothing.
 */
public class MehreganProjectAdapter implements IMehreganProjectListener {

    /**
     * Overriding code need not call super, since each body here is empty. An event that a subclass
     * does not override is silently ignored.
     */
    @Override
    public void fixtureAdded(IMehreganProject project, int index, IFixture fixture) {
        // do nothing
    }

    @Override
    public void fixtureRemoved(IMehreganProject project, int index, IFixture fixture) {
        // do nothing
    }

    @Override
    public void fixturePropertyChanged(IMehreganProject project, IFixture fixture, PropertyChangeEvent evt) {
        // do nothing
    }

    @Override
    public void sceneAdded(IMehreganProject project, int index, IScene scene) {
        // do nothing
    }

    @Override
    public void sceneRemoved(IMehreganProject project, int index, IScene scene) {
        // do nothing
    }

    @Override
    public void scenePropertyChanged(IMehreganProject project, IScene scene, PropertyChangeEvent evt) {
        // do nothing
    }

    @Override
    public void stepAdded(IMehreganProject project, IScene scene, int index, IStep step) {
        // do nothing
    }

    @Override
    public void stepRemoved(IMehreganProject project, IScene scene, int index, IStep step) {
        // do nothing
    }

    @Override
    public void stepPropertyChanged(IMehreganProject project, IScene scene, IStep step, PropertyChangeEvent evt) {
        // do nothing
    }

    /**
     * A callback added to IMehreganProjectListener needs an empty body here as well, since this
     * class is concrete and must implement all of them.
     */
    @Override
    public void colorChanged(IMehreganProject project, IScene scene, IStep step, IFixture fixture, Color oldColor, Color newColor) {
        // do nothing
    }

}
