/*
 * Runs doInBackground on a worker thread while a modal progress dialog blocks the window, so the
 * user cannot change what the work reads. blockingExecute returns once the work has ended. The
 * result then goes to onReady, or the exception to onError, on the event dispatch thread. Cancel
 * only raises a flag: the work checks isCancelled and stops on its own, and onReady is skipped.
 * setProgress takes a percentage and may be called from the worker thread.
 */
package com.melsavia.util.swing;

import com.melsavia.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public abstract class BlockingWorker<T, V> {

    private final Component parent;
    private final String title;
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private volatile boolean cancelled = false;

    public BlockingWorker(Component parent, String title) {
        this.parent = parent;
        this.title = title;
    }

    protected abstract T doInBackground() throws Exception;

    protected void onReady(T result) {
    }

    protected void onError(Exception ex) {
        Util.log(getClass(), ex);
        JOptionPane.showMessageDialog(parent, ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setProgress(final int percent) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setValue(percent);
            }
        });
    }

    /**
     * Must be called on the event dispatch thread.
     */
    public void blockingExecute() {
        final Window owner = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        final JDialog dialog = new JDialog(owner, title, JDialog.DEFAULT_MODALITY_TYPE);
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(evt -> {
            cancelled = true;
            cancelButton.setEnabled(false);
        });
        progressBar.setIndeterminate(true);
        final JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(progressBar, BorderLayout.CENTER);
        panel.add(cancelButton, BorderLayout.LINE_END);
        dialog.setContentPane(panel);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.pack();
        dialog.setSize(Math.max(300, dialog.getWidth()), dialog.getHeight());
        dialog.setLocationRelativeTo(parent);

        final SwingWorker<T, V> worker = new SwingWorker<T, V>() {
            @Override
            protected T doInBackground() throws Exception {
                return BlockingWorker.this.doInBackground();
            }

            @Override
            protected void done() {
                // Runs inside the dialog's event loop, so the dialog is already showing.
                dialog.dispose();
            }
        };
        worker.execute();
        dialog.setVisible(true);

        try {
            final T result = worker.get();
            if (!cancelled) {
                onReady(result);
            }
        } catch (ExecutionException ex) {
            onError(ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            onError(ex);
        }
    }
}
