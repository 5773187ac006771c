/*
 * Panel of three spinners for minutes, whole seconds and tenths of a second, shown in a row as
 * minutes m seconds . tenths s. setValue spreads a Duration over the spinners and getValue
 * rebuilds one from them, so the spinner models hold all of the panel's state. Precision is one
 * tenth of a second, and each spinner model is bounded.
 */
package com.melsavia.mehregan.swing.sceneTab;

import com.melsavia.util.Duration;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

public final class DurationEditorPanel extends JPanel {
	
    private JSpinner deciSecondSpinner;
    private JLabel minuteUnitLabel;
    private JLabel decimalPointLabel;
    private JLabel secondUnitLabel;
    private JSpinner minuteSpinner;
    private JSpinner secondSpinner;

    public DurationEditorPanel() {
        
        initComponents();        
    }
    
    /**
     * Reads only the minutes, seconds and millis fields. Millis are cut down to tenths, so 750
     * gives 7 and the remaining 50 ms are dropped.
     */
    public void setValue(Duration dur) {
    	
    	minuteSpinner.setValue(dur.minutes);
    	secondSpinner.setValue(dur.seconds);
    	deciSecondSpinner.setValue(dur.millis / 100);
    }
    
    /**
     * Reads each spinner through its SpinnerNumberModel and passes 0, the minutes, the seconds and
     * the tenths times 100 to the Duration constructor. Spinners at 2, 5 and 3 give the arguments
     * 0, 2, 5 and 300.
     */
    public Duration getValue() {
    	
    	return new Duration(
    			0L,
    			SpinnerNumberModel.class.cast(minuteSpinner.getModel()).getNumber().longValue(),
    			SpinnerNumberModel.class.cast(secondSpinner.getModel()).getNumber().longValue(),
    			SpinnerNumberModel.class.cast(deciSecondSpinner.getModel()).getNumber().longValue() * 100);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        minuteSpinner = new JSpinner();
        minuteUnitLabel = new JLabel();
        secondSpinner = new JSpinner();
        decimalPointLabel = new JLabel();
        deciSecondSpinner = new JSpinner();
        secondUnitLabel = new JLabel();

        // Uses the look-and-feel color for text field backgrounds.
        setBackground(UIManager.getDefaults().getColor("TextField.background"));
        
        // Minutes and seconds run from 0 to 59, and tenths from 0 to 9, each in steps of one.
        minuteSpinner.setModel(new SpinnerNumberModel(0, 0, 59, 1));
        
        minuteUnitLabel.setText("m");
        
        secondSpinner.setModel(new SpinnerNumberModel(0, 0, 59, 1));
        
        decimalPointLabel.setText(".");
        
        deciSecondSpinner.setModel(new SpinnerNumberModel(0, 0, 9, 1));
        
        secondUnitLabel.setText("s");

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // One row from left to right: minute spinner, m, second spinner, dot, tenths spinner, s.
        // Each spinner is fixed at 35 pixels wide.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(minuteSpinner, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(minuteUnitLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(secondSpinner, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(decimalPointLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deciSecondSpinner, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(secondUnitLabel))
        );
        // Both baseline groups share the same vertical span, so all six components sit on one
        // line.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(minuteSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(minuteUnitLabel))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(secondSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(decimalPointLabel)
                .addComponent(deciSecondSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(secondUnitLabel))
        );
    }
}
