/*
 * Callback contract notified when a simulation begins and when it ends.
 */
package com.melsavia.mehregan.simulation;

public interface ISimulationListener {
	public void simulationStarted();
	public void simulationStopped();
}
