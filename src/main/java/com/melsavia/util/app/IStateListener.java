/*
 * Told after the state manager's state or project has changed; oldProject is the project held
 * before the change, or null.
 */
package com.melsavia.util.app;

public interface IStateListener<T extends IProject> {

    void stateModified(StateManager<T> mgr, StateManager.State oldState, T oldProject);
}
