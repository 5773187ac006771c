/*
 * Callbacks through which a scene reports its own property changes, steps inserted or removed at
 * an index, property changes of a contained step, and a fixture's color change within one of its
 * steps, each with the scene as source.
 */
package com.melsavia.mehregan.model.scene;

import com.melsavia.mehregan.model.fixture.IFixture;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

public interface ISceneListener {

    public void scenePropertyChanged(final IScene scene, final PropertyChangeEvent evt);

    public void stepAdded(final IScene scene, final int index, final IStep step);

    public void stepRemoved(final IScene scene, final int index, final IStep step);

    public void stepPropertyChanged(final IScene scene, final IStep step,
            final PropertyChangeEvent evt);

    public void colorChanged(final IScene scene, final IStep step, final IFixture fixture,
            final Color oldColor, final Color newColor);
}
