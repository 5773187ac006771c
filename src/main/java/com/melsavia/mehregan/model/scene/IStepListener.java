/*
 * Callbacks by which a step reports a changed property, such as its fade or hold time, or a
 * fixture's color going from an old to a new value.
 */
package com.melsavia.mehregan.model.scene;

import com.melsavia.mehregan.model.fixture.IFixture;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

public interface IStepListener {

    public void stepPropertyChanged(final IStep step, final PropertyChangeEvent evt);

    public void valueChanged(final IStep step, final IFixture fixture, final Color oldColor,
            final Color newColor);
}
