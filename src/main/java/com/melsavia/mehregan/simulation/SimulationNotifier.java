/*
 * Broadcasts simulation start and stop to listeners and keeps the last fired event. The file
 * actions read it through isRunning to enable or disable themselves.
 */
package com.melsavia.mehregan.simulation;

import com.melsavia.util.observer.ObservableImpl;

public class SimulationNotifier extends ObservableImpl<ISimulationListener> {
	private boolean running = false;
	
	public void fireSimulationStarted() {
		// The flag is updated before notifying, so a listener's isRunning call during
		// simulationStarted returns true.
		running = true;
		for(ISimulationListener listener : listeners) {
			listener.simulationStarted();
		}
	}
	
	public void fireSimulationStopped() {
		running = false;
		for(ISimulationListener listener : listeners) {
			listener.simulationStopped();
		}
	}
	
	public boolean isRunning() {
		return running;
	}
}
