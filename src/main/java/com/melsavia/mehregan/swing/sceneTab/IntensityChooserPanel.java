/*
 * Color chooser panel that edits only intensity, from 0 to 255, through a slider and a spinner.
 * Moving either control sets the selection model to a grey whose brightness is the value over 255.
 * When the model changes, updateChooser copies the intensity Util derives from the color back into
 * both controls, which keeps the slider and spinner in step.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.util.Util;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IntensityChooserPanel extends AbstractColorChooserPanel {

	private JSlider fader;
	private JSpinner spinner;

	private ChangeListener faderChangeListener;
	private ChangeListener spinnerChangeListener;

	@Override
	public void updateChooser() {

		int intensity = Util.getIntensity(getColorFromModel());

		// The listeners are detached while both controls are set, so pushing the model's value
		// into them does not write a grey back into the model.
		fader.removeChangeListener(faderChangeListener);
		spinner.removeChangeListener(spinnerChangeListener);
		fader.setValue(intensity);
		spinner.setValue(intensity);
		fader.addChangeListener(faderChangeListener);
		spinner.addChangeListener(spinnerChangeListener);
	}

	@Override
	protected void buildChooser() {

		setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		int initIntensity = Util.getIntensity(getColorFromModel());

		faderChangeListener = new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent evt) {

				float intensity = fader.getValue() / 255.0F;
				// Hue and saturation are 0, so 128 gives brightness 128/255, a grey of
				// 128,128,128. Any hue the previous color had is lost.
				getColorSelectionModel().setSelectedColor(Color.getHSBColor(0, 0, intensity));
			}
		};

		fader = new JSlider(JSlider.HORIZONTAL, 0, 255, initIntensity);
		fader.setEnabled(isEnabled());
		fader.addChangeListener(faderChangeListener);

		spinnerChangeListener = new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent evt) {

				float intensity = Integer.class.cast(spinner.getValue()) / 255.0F;
				getColorSelectionModel().setSelectedColor(Color.getHSBColor(0, 0, intensity));
			}
		};

		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(initIntensity, 0, 255, 1);
		spinner = new JSpinner(spinnerModel);
		spinner.setEnabled(isEnabled());
		spinner.addChangeListener(spinnerChangeListener);

		add(fader);
		add(spinner);
	}

	@Override
	public String getDisplayName() {

		return "Intensity";
	}

	@Override
	public Icon getSmallDisplayIcon() {

		return null;
	}

	@Override
	public Icon getLargeDisplayIcon() {

		return null;
	}

	/**
	 * The controls stay null until buildChooser runs, hence the checks. buildChooser then copies
	 * the current enabled state into them.
	 */
	@Override
	public void setEnabled(boolean enabled) {

		super.setEnabled(enabled);

		if (fader != null)
			fader.setEnabled(enabled);

		if (spinner != null)
			spinner.setEnabled(enabled);
	}
}
