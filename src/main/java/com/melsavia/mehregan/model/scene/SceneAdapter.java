/*
 * Implements every ISceneListener callback as a no-op. A listener can extend it and override only
 * the callbacks it needs, for example stepAdded alone, instead of writing all five methods.
 */
package com.melsavia.mehregan.model.scene;

import com.melsavia.mehregan.model.fixture.IFixture;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

public class SceneAdapter implements ISceneListener {
    /**
     * Holds no state, so any subclass can be registered with IScene.addListener as it stands.
     */
    public SceneAdapter() {
    }

    /**
     * <b>{@inheritDoc}</b>
     * Empty implementation.
     */
    @Override
    public void scenePropertyChanged(final IScene scene, final PropertyChangeEvent evt) {
    }

    /**
     * <b>{@inheritDoc}</b>
     * Empty implementation.
     */
    @Override
    public void stepAdded(final IScene scene, final int index, final IStep step) {
    }

    /**
     * <b>{@inheritDoc}</b>
     * Empty implementation.
     */
    @Override
    public void stepRemoved(final IScene scene, final int index, final IStep step) {
    }

    /**
     * <b>{@inheritDoc}</b>
     * Empty implementation.
     */
    @Override
    public void stepPropertyChanged(final IScene scene, final IStep step,
            final PropertyChangeEvent evt) {

    }

    /**
     * <b>{@inheritDoc}</b>
     * Empty implementation.
     */
    @Override
    public void colorChanged(IScene scene, IStep step, IFixture fixture, Color oldColor,
            Color newColor) {
    }
}
