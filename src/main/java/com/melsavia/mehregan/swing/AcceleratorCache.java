/*
 * Keeps an index from each accelerator key character to the current project's fixtures that use
 * it. It tells listeners when a key gains its first fixture or loses its last one, and passes the
 * matching control+alt keystroke. On each new or freshly opened project it moves its project
 * listener, empties the index (firing one removal per key) and re-registers every fixture. After
 * that, fixture additions, removals and acceleratorKey property changes keep the index current,
 * and getFixtures answers lookups.
 */
package com.melsavia.mehregan.swing;

import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.project.IMehreganProjectListener;
import com.melsavia.mehregan.model.project.MehreganProjectAdapter;
import com.melsavia.util.app.IStateListener;
import com.melsavia.util.app.StateManager;
import com.melsavia.util.observer.ObservableImpl;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.KeyStroke;

public class AcceleratorCache implements IStateListener<IMehreganProject> {
	/**
	 * Map values are never empty: a list is created together with its first fixture, and the key
	 * is dropped as soon as its list empties.
	 */
	private final Map<Character,Collection<IFixture>> cache = new HashMap<>();
	private final IMehreganProjectListener projectListener = new ProjectListenerImpl();
	private final Notifier notifier = new Notifier();

	@Override
	public void stateModified(StateManager<IMehreganProject> mgr, StateManager.State oldState, IMehreganProject oldProject) {
		final StateManager.State currentState = mgr.getCurrentState();
		if(currentState == StateManager.State.NEW || currentState == StateManager.State.OPENED_FRESH) {
			if(oldProject != null) {
				oldProject.removeListener(projectListener);
			}
			final IMehreganProject currentProject = mgr.getCurrentProject();
			currentProject.addListener(projectListener);
			
			//clear cache
			for(Iterator<Character> it = cache.keySet().iterator(); it.hasNext(); ) {
				final Character acceleratorKey = it.next();
				it.remove();
				notifier.fireAcceleratorRemoved(acceleratorKey);
			}

			//cache the current project
			for(IFixture fixture : currentProject.getFixtures()) {
				register(fixture,fixture.getAcceleratorKey());
			}
		}
	}
	
	public void addListener(IAcceleratorCacheListener listener) {
		notifier.addListener(listener);
	}
	
	public void removeListener(IAcceleratorCacheListener listener) {
		notifier.removeListener(listener);
	}

	private void register(IFixture fixture, Character acceleratorKey) {
		// A null key means the fixture has no accelerator, so nothing is stored or announced.
		if(acceleratorKey != null) {
			Collection<IFixture> col = cache.get(acceleratorKey);
			// Only the first fixture for a key creates its list, so listeners hear about a key
			// once rather than once per fixture. For example, two fixtures on 'a' fire a single
			// acceleratorAdded('a').
			if(col == null) {
				col = new ArrayList<>();
				cache.put(acceleratorKey, col);
				notifier.fireAcceleratorAdded(acceleratorKey);
			}
			col.add(fixture);
		}
	}

	private void unregister(IFixture fixture, Character acceleratorKey) {
		if(acceleratorKey != null) {
			final Collection<IFixture> col = cache.get(acceleratorKey);
			// Precondition: the fixture was registered under this key; the assertion checks this
			// when assertions are enabled.
			final boolean removed = col.remove(fixture);
			assert(removed) : "Fixture had accelerator key, but was not registered";
			if(col.isEmpty()) {
				cache.remove(acceleratorKey);
				notifier.fireAcceleratorRemoved(acceleratorKey);
			}
		}
	}
	
	private class ProjectListenerImpl extends MehreganProjectAdapter {
		@Override
		public void fixtureAdded(IMehreganProject project, int index, IFixture fixture) {
			register(fixture,fixture.getAcceleratorKey());
		}

		@Override
		public void fixtureRemoved(IMehreganProject project, int index, IFixture fixture) {
			unregister(fixture,fixture.getAcceleratorKey());
		}

		@Override
		public void fixturePropertyChanged(IMehreganProject project, IFixture fixture, PropertyChangeEvent evt) {
			// The old key is unregistered before the new one is registered. Changing the only 'a'
			// fixture to 'b' fires acceleratorRemoved('a') and then acceleratorAdded('b'); a null
			// old or new value is skipped by the helpers.
			if(IFixture.ACCELERATOR_KEY_PROPERTY.equals(evt.getPropertyName())) {
				unregister(fixture,Character.class.cast(evt.getOldValue()));
				register(fixture,Character.class.cast(evt.getNewValue()));
			}
		}
	}

	private class Notifier extends ObservableImpl<IAcceleratorCacheListener> {
		/**
		 * Upper-cases the character and parses a control+alt stroke; for example, 'x' yields the
		 * stroke for "control alt X".
		 */
		private KeyStroke getKeyStroke(char c) {
			return KeyStroke.getKeyStroke("control alt " + String.valueOf(c).toUpperCase());
		}

		public void fireAcceleratorAdded(char c) {
			final KeyStroke keyStroke = getKeyStroke(c);
			for(IAcceleratorCacheListener listener : listeners) {
				listener.acceleratorAdded(c, keyStroke);
			}
		}

		/**
		 * Takes a Character, which is unboxed to char both for getKeyStroke and for the listener
		 * call.
		 */
		public void fireAcceleratorRemoved(Character c) {
			final KeyStroke keyStroke = getKeyStroke(c);
			for(IAcceleratorCacheListener listener : listeners) {
				listener.acceleratorRemoved(c,keyStroke);
			}
		}
	}

	/** 
	 * @return Returns ordered <code>Collection</code>
	 */
	public Collection<IFixture> getFixtures(Character acceleratorKey) {
		// Returns the list actually held in the cache, in registration order, or an immutable
		// empty list for an unknown or null key.
		final Collection<IFixture> returnVal = cache.get(acceleratorKey);
		return returnVal != null ? returnVal : Collections.<IFixture>emptyList();
	}
}
