/*
 * Modal dialog that asks for a copy count and appends that many copies of one fixture to the
 * project, each patched directly after the one before it. Pressing Finish walks forward from the
 * end of the original's patch range, one channel-count block per copy. It stops early at the first
 * block that would pass 128 or that overlaps a fixture already in the project, then disposes
 * itself. Each copy is added to the project before the next check, so later overlap tests see the
 * earlier copies.
 */
package com.melsavia.mehregan.swing.fixtureTab;

import com.melsavia.mehregan.MainFrame;
import com.melsavia.mehregan.MehreganConstants;
import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.util.Util;

public class CopyFixtureDialog extends javax.swing.JDialog {

    private final IMehreganProject project;
    private final IFixture fixture;

    public CopyFixtureDialog(final IMehreganProject project, final String name, final IFixture original) {
        // Modal and owned by the main frame, so the caller waits until the dialog is finished or
        // closed.
        super(MainFrame.getInstance(), true);
        this.project = project;
        this.fixture = original;
        initComponents();
        setTitle("Copy Fixture...");
        setLocationRelativeTo(getParent());
    }

    private void initComponents() {
        copyCountLabel = new javax.swing.JLabel();
        copyCountSpinner = new javax.swing.JSpinner();
        finishButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        copyCountLabel.setText("Copy count:");

        // Starts at 1 with a minimum of 1, no upper bound and a step of 1, so the Finish handler
        // reads an Integer of at least 1.
        copyCountSpinner.setModel(new javax.swing.SpinnerNumberModel(1, 1, null, 1));

        finishButton.setText("Finish");
        finishButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                finishButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(copyCountLabel)
                        .addGap(18, 18, 18)
                        .addComponent(copyCountSpinner, javax.swing.GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(finishButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(copyCountSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(copyCountLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(finishButton)
                .addContainerGap())
        );

        pack();
    }

    private void finishButtonActionPerformed(java.awt.event.ActionEvent evt) {
        final int copyCount = Integer.class.cast(copyCountSpinner.getValue());
        // The first copy starts one past the original's last channel. For example, an original at
        // patch 10 with 4 channels gives copies at 14, 18, 22 and so on.
        int start = this.fixture.getPatchIndex() + this.fixture.getChannelCount();
        for (int i = 0; i < copyCount; ++i) {
            final int stop = start + this.fixture.getChannelCount();
            // A block that ends exactly at 128 is accepted: with 4 channels, start 124 gives stop
            // 128 and passes, while start 125 does not. Breaking instead of skipping means no copy
            // is ever placed past the first conflict.
            if (stop > MehreganConstants.CHANNEL_COUNT || !this.isPatchFree(start, this.fixture.getChannelCount())) {
                break;
            }
            // The copy is added right away, so the next isPatchFree call counts it among the
            // project's fixtures.
            IFixture copy = this.fixture.copy(start);
            this.project.addFixture(copy);
            start += this.fixture.getChannelCount();
        }
        this.dispose();
    }

    /**
     * Treats the candidate as the range from fixturePatchIndex to fixturePatchIndex plus
     * channelCount. It returns false as soon as Util.overlap reports a clash with any project
     * fixture's range, and true for an empty project.
     */
    private boolean isPatchFree(final int fixturePatchIndex, final int channelCount) {
        final int start0 = fixturePatchIndex;
        final int stop0 = start0 + channelCount;
        for (IFixture f : this.project.getFixtures()) {
            final int start1 = f.getPatchIndex();
            final int stop1 = start1 + f.getChannelCount();
            if (Util.overlap(start0, stop0, start1, stop1)) {
                return false;
            }
        }
        return true;
    }

    // Variables declaration - do not modify
    private javax.swing.JButton finishButton;
    private javax.swing.JLabel copyCountLabel;
    private javax.swing.JSpinner copyCountSpinner;
    // End of variables declaration
}
