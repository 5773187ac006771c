/*
 * Guards work that would drop the current project (new, open, download, exit): unsaved changes
 * are offered for saving first, and the work runs only if the user neither cancels nor fails to
 * save. It also performs Save and Save As.
 */
package com.melsavia.util.app;

import com.melsavia.util.Util;

import java.awt.Component;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class CheckPoint<T extends IProject> {

    private final Component parent;
    private final JFileChooser chooser;
    private final StateManager<T> mgr;
    private final Persistor<T> persistor;
    private final String extension;
    private final String appName;
    private final ImageIcon icon;

    public CheckPoint(Component parent, JFileChooser chooser, StateManager<T> mgr, Persistor<T> persistor, String extension, String appName, ImageIcon icon) {
        this.parent = parent;
        this.chooser = chooser;
        this.mgr = mgr;
        this.persistor = persistor;
        this.extension = extension;
        this.appName = appName;
        this.icon = icon;
        chooser.setFileFilter(new FileNameExtensionFilter(appName + " project (*." + extension + ")", extension));
    }

    /**
     * Runs work after asking whether to save unsaved changes: Yes saves first, No drops them and
     * Cancel runs nothing.
     *
     * @return whether work was run
     */
    public boolean execute(Runnable work) {
        final StateManager.State state = mgr.getCurrentState();
        if (state == StateManager.State.NEW_MODIFIED || state == StateManager.State.OPENED_MODIFIED) {
            final int answer = JOptionPane.showConfirmDialog(parent, "Save changes to " + mgr.getProjectName() + "?", appName, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
            if (answer == JOptionPane.YES_OPTION) {
                return execute(true, mgr.getCurrentFile(), work);
            }
            if (answer != JOptionPane.NO_OPTION) {
                return false;
            }
        }
        if (work != null) {
            work.run();
        }
        return true;
    }

    /**
     * Saves the current project when save is set, into file or, when file is null, into a file the
     * user picks, then runs work, which may be null.
     *
     * @return whether work was run, false when the user cancelled or saving failed
     */
    public boolean execute(boolean save, File file, Runnable work) {
        if (save) {
            if (file == null) {
                chooser.setDialogTitle("Save As");
                if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
                    return false;
                }
                file = chooser.getSelectedFile();
                if (!file.getName().endsWith("." + extension)) {
                    file = new File(file.getPath() + "." + extension);
                }
            }
            try {
                persistor.save(mgr.getCurrentProject(), file);
            } catch (Exception ex) {
                Util.log(CheckPoint.class, ex);
                JOptionPane.showMessageDialog(parent, "Cannot save " + file + ": " + ex.getMessage(), appName, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            mgr.setSaved(file);
        }
        if (work != null) {
            work.run();
        }
        return true;
    }
}
