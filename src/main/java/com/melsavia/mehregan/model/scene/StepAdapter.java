/*
 * Gives every IStepListener callback an empty body, so a subclass overrides only what it needs,
 * for example valueChanged alone.
 */
package com.melsavia.mehregan.model.scene;

import com.melsavia.mehregan.model.fixture.IFixture;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

public class StepAdapter implements IStepListener {
    public StepAdapter() {
    }

    /**
     * <b>{@inheritDoc}</b>
     * Empty implementation.
     */
    @Override
    public void stepPropertyChanged(final IStep step, final PropertyChangeEvent evt) {
    }

    /**
     * <b>{@inheritDoc}</b>
     * Empty implementation.
     */
    @Override
    public void valueChanged(final IStep step, final IFixture fixture, final Color oldColor,
            final Color newColor) {
    }
}
