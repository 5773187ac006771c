/*
 * Holds the current project, the file it belongs to and its life-cycle state, and tells listeners
 * of every change. A new project starts NEW and an opened or saved one OPENED_FRESH; the first
 * change after that makes them NEW_MODIFIED or OPENED_MODIFIED.
 */
package com.melsavia.util.app;

import com.melsavia.util.observer.ObservableImpl;

import java.io.File;

public class StateManager<T extends IProject> extends ObservableImpl<IStateListener<T>> {

    public enum State {
        INIT, NEW, NEW_MODIFIED, OPENED_FRESH, OPENED_MODIFIED
    }

    private static final String UNTITLED = "Untitled";

    private State currentState = State.INIT;
    private T currentProject = null;
    private File currentFile = null;

    public State getCurrentState() {
        return currentState;
    }

    public T getCurrentProject() {
        return currentProject;
    }

    /**
     * Null for a project that has never been saved.
     */
    public File getCurrentFile() {
        return currentFile;
    }

    /**
     * The file name without its extension, so demo.mehregan gives demo, or Untitled.
     */
    public String getProjectName() {
        if (currentFile == null) {
            return UNTITLED;
        }
        final String name = currentFile.getName();
        final int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public void setNew(T project) {
        change(State.NEW, project, null);
    }

    public void setOpened(T project, File file) {
        change(State.OPENED_FRESH, project, file);
    }

    /**
     * The current project has been written to file.
     */
    public void setSaved(File file) {
        change(State.OPENED_FRESH, currentProject, file);
    }

    /**
     * Fires only when the state changes, so a run of edits gives one event.
     */
    public void setModified() {
        if (currentState == State.NEW) {
            change(State.NEW_MODIFIED, currentProject, currentFile);
        } else if (currentState == State.OPENED_FRESH) {
            change(State.OPENED_MODIFIED, currentProject, currentFile);
        }
    }

    private void change(State state, T project, File file) {
        final State oldState = currentState;
        final T oldProject = currentProject;
        currentState = state;
        currentProject = project;
        currentFile = file;
        for (IStateListener<T> listener : listeners) {
            listener.stateModified(this, oldState, oldProject);
        }
    }
}
