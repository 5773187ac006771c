/*
 * Empty simulation callbacks; subclasses override only the event they need.
 */
package com.melsavia.mehregan.simulation;

public class SimulationAdapter implements ISimulationListener {
	@Override public void simulationStarted() {}
	@Override public void simulationStopped() {}
}
