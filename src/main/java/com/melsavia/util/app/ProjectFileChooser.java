/*
 * A file chooser that shows project files, marked with the application's icon.
 */
package com.melsavia.util.app;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileView;

/**
 * Sets up a chooser that lists only files with the project extension, plus folders, and shows the
 * given icon beside those files.
 */
public class ProjectFileChooser extends JFileChooser {

    public ProjectFileChooser(String appName, final String extension, final ImageIcon icon) {
        setFileFilter(new FileNameExtensionFilter(appName + " project (*." + extension + ")", extension));
        setFileView(new FileView() {
            @Override
            public Icon getIcon(File f) {
                // Returning null leaves the icon to the look and feel; this test is
                // case-sensitive, while the filter is not, so a project file whose extension is in
                // other letter case is listed without the icon.
                return f.getName().endsWith("." + extension) ? icon : null;
            }
        });
    }
}
