/*
 * Declares the callbacks for project changes, each passing the project plus every container needed
 * to locate the change. Fixtures and scenes come with their index, steps with their scene, and
 * colors with scene, step and fixture.
 */
package com.melsavia.mehregan.model.project;

import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.mehregan.model.scene.IStep;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

public interface IMehreganProjectListener {

    void fixtureAdded(IMehreganProject project, int index, IFixture fixture);

    void fixtureRemoved(IMehreganProject project, int index, IFixture fixture);

    /**
     * Property callbacks carry the standard PropertyChangeEvent with property name, old value and
     * new value.
     */
    void fixturePropertyChanged(IMehreganProject project, IFixture fixture, PropertyChangeEvent evt);

    void sceneAdded(IMehreganProject project, int index, IScene scene);

    void sceneRemoved(IMehreganProject project, int index, IScene scene);

    void scenePropertyChanged(IMehreganProject project, IScene scene, PropertyChangeEvent evt);

    void stepAdded(IMehreganProject project, IScene scene, int index, IStep step);

    void stepRemoved(IMehreganProject project, IScene scene, int index, IStep step);

    void stepPropertyChanged(IMehreganProject project, IScene scene, IStep step, PropertyChangeEvent evt);

    /**
     * colorChanged passes both colors directly rather than wrapping them in an event.
     */
    void colorChanged(IMehreganProject project, IScene scene, IStep step, IFixture fixture, Color oldColor, Color newColor);

}
