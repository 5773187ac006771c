/*
 * Keeps a scene as a mutable list of steps plus a name and a loop flag, and relays change events
 * to scene listeners. setName and setLoop fire property changes through the inherited property
 * support, and the constructor routes those to the Notifier. Each added step gets the shared
 * StepForwarder, so its property and color events come back as scene-level calls; removing the
 * step detaches it again. xmlUnparse and the static xmlParse convert between a scene and a scene
 * element that holds a steps element, and hand each step to StepImpl.
 */
package com.melsavia.mehregan.model.scene;

import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.util.observer.ObservableImpl;
import com.melsavia.util.observer.PropertyObservableImpl;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A {@code Scene} in a performance.
 */
public class SceneImpl extends PropertyObservableImpl implements IScene {

    private static final String ELEMENT_NAME = "scene";

    private static final String STEPS_ELEMENT_NAME = "steps";

    /**
     * Fans each event out to the registered ISceneListeners. It is created before the constructor
     * body runs, so addStep can already fire during construction.
     */
    private final Notifier notifier = new Notifier();

    /**
     * One instance is shared by every step of this scene, so removeStep detaches exactly the
     * object that addStep attached.
     */
    private final IStepListener stepForwarder = new StepForwarder();

    /**
     * Play-order list owned by this scene. Callers get only a read-only view and change it through
     * addStep and removeStep, which keep the listener attachment in step.
     */
    private final List<IStep> steps = new ArrayList<>();

    private String name;

    private boolean loop;

    public SceneImpl(final String name, final boolean loop, final List<IStep> steps) {
        this.name = name;
        this.loop = loop;
        // Steps are added at increasing indices 0, 1, 2 and so on through addStep, so each one is
        // wired to stepForwarder. No scene listener can be registered yet, so these stepAdded
        // events reach nobody.
        int i = 0;
        for (final IStep step : steps) {
            addStep(i++, step);
        }
        // Bridges the inherited property-change events from setName and setLoop into
        // scenePropertyChanged calls.
        addListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                notifier.fireScenePropertyChanged(evt);
            }
        });
    }

    /**
     * Copies a scene with _copy appended to its name, so Intro becomes Intro_copy, and keeps the
     * loop flag. Each step becomes a new StepImpl with its own map, but the fixture and Color
     * objects are shared.
     */
    public SceneImpl(final IScene scene) {
        this(scene.getName() + "_copy", scene.isLoop(), deepCopy(scene.getSteps()));
    }

    private static List<IStep> deepCopy(final List<IStep> steps) {
        List<IStep> returnVal = new ArrayList<>();
        for (final IStep step : steps) {
            returnVal.add(new StepImpl(step));
        }
        return returnVal;
    }

    /**
     * Constructs a <code>Scene</code> with the specified name but empty
     * <code>Step</code> list.
     *
     * @param name the name for the constructed <code>Scene</code>
     */
    public SceneImpl(final String name) {
        this(name, false, new ArrayList<IStep>());
    }

    /**
     * Total length of this {@code Scene} in milliseconds.
     *
     * @return the total length of this {@code Scene} in milliseconds.
     */
    @Override
    public final long getLengthMillis() {
        // Sums the length of every step. Two default steps of 2000 ms fade and 3000 ms hold give
        // 10000; an empty scene gives 0.
        long returnVal = 0;
        for (final IStep step : steps) {
            returnVal += step.getLengthMillis();
        }
        return returnVal;
    }

    /**
     * Gets the name of this <code>Scene</code>.
     *
     * @return the name of this <code>Scene</code>
     */
    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(final String name) {
        // The old value is read before the assignment so the event carries both values, and
        // listeners receive it as scenePropertyChanged.
        final String oldValue = getName();
        this.name = name;
        firePropertyChange(NAME_PROPERTY, oldValue, getName());
    }

    @Override
    public boolean isLoop() {
        return loop;
    }

    @Override
    public void setLoop(final boolean b) {
        final boolean oldValue = isLoop();
        this.loop = b;
        firePropertyChange(LOOP_PROPERTY, oldValue, isLoop());
    }

    /**
     * Inserts a step into the <code>Step</code> list of this <code>Scene</code>.
     * @param index
     * @param step
     */
    @Override
    public final void addStep(final int index, final IStep step) {
        // List.add shifts later steps up. It throws IndexOutOfBoundsException for an index below
        // zero or above the size, before any listener is attached or event fired. The method is
        // final, so the constructor's call cannot reach an override.
        steps.add(index, step);
        step.addListener(stepForwarder);
        notifier.fireStepAdded(index, step);
    }

    @Override
    public IStep removeStep(final int index) {
        // An index outside the list throws before anything else happens. Detaching the forwarder
        // stops the removed step from raising events on this scene.
        final IStep removed = steps.remove(index);
        removed.removeListener(stepForwarder);
        notifier.fireStepRemoved(index, removed);
        return removed;
    }

    /**
     * Returns the ordered list of <code>Step</code>s for this <code>Scene</code>.
     *
     * @return the ordered list of <code>Step</code>s for this <code>Scene</code>
     */
    @Override
    public List<IStep> getSteps() {
        // Read-only view backed by the live list, so it reflects later changes; trying to modify
        // it throws UnsupportedOperationException.
        return Collections.unmodifiableList(steps);
    }

    @Override
    public void addListener(final ISceneListener listener) {
        notifier.addListener(listener);
    }

    @Override
    public void removeListener(final ISceneListener listener) {
        notifier.removeListener(listener);
    }

    @Override
    public Element xmlUnparse(final Document document, final String namespaceURI,
            final String namespacePrefix, final Map<IFixture, Integer> fixtureIds) {
        // The steps child holds each step's element in list order, and fixtureIds is passed
        // unchanged to every step.
        final Element returnVal = document.createElementNS(namespaceURI, ELEMENT_NAME);
        returnVal.setPrefix(namespacePrefix);
        returnVal.setAttribute("name", this.name);
        returnVal.setAttribute("loop", Boolean.toString(this.loop));
        final Element xmlSteps = document.createElementNS(namespaceURI, STEPS_ELEMENT_NAME);
        xmlSteps.setPrefix(namespacePrefix);
        returnVal.appendChild(xmlSteps);
        for (final IStep step : steps) {
            xmlSteps.appendChild(step.xmlUnparse(document, namespaceURI, namespacePrefix, fixtureIds));
        }
        return returnVal;
    }

    public static IScene xmlParse(final Element xmlScene, final String nsPrefix, final XPath xPath,
            final Map<Integer, IFixture> fixtureIds) throws XPathExpressionException {
        final String name = xmlScene.getAttribute("name");
        // Boolean.valueOf gives true only for the text true, in any case. A missing attribute,
        // which DOM returns as an empty string, gives false.
        final boolean loop = Boolean.valueOf(xmlScene.getAttribute("loop"));
        final List<IStep> steps = new ArrayList<>();
        final NodeList xmlSteps = NodeList.class.cast(xPath.evaluate(
                String.format("%s:%s[1]/*", nsPrefix, STEPS_ELEMENT_NAME), xmlScene, XPathConstants.NODESET));
        for (int i = 0 ; i < xmlSteps.getLength() ; ++i) {
            final Element xmlStep = Element.class.cast(xmlSteps.item(i));
            final IStep step = StepImpl.xmlParse(xmlStep, nsPrefix, xPath, fixtureIds);
            steps.add(step);
        }
        // Building through the main constructor wires each parsed step to the new scene's
        // forwarder.
        return new SceneImpl(name, loop, steps);
    }

    // INNER CLASSES

    private class Notifier extends ObservableImpl<ISceneListener> {
        /**
         * Each fire method calls every registered listener with this scene as the source.
         */
        public void fireScenePropertyChanged(final PropertyChangeEvent evt) {
            for (final ISceneListener listener : listeners) {
                listener.scenePropertyChanged(SceneImpl.this, evt);
            }
        }

        public void fireStepAdded(final int index, final IStep step) {
            for (final ISceneListener listener : listeners) {
                listener.stepAdded(SceneImpl.this, index, step);
            }
        }

        public void fireStepRemoved(final int index, final IStep step) {
            for (final ISceneListener listener : listeners) {
                listener.stepRemoved(SceneImpl.this, index, step);
            }
        }

        public void fireStepPropertyChanged(final IStep step, final PropertyChangeEvent evt) {
            for (final ISceneListener listener : listeners) {
                listener.stepPropertyChanged(SceneImpl.this, step, evt);
            }
        }

        public void fireColorChanged(final IStep step, final IFixture fixture, final Color oldColor,
                final Color newColor) {
            for (final ISceneListener listener : listeners) {
                listener.colorChanged(SceneImpl.this, step, fixture, oldColor, newColor);
            }
        }
    }

    /**
     * Receives events from each step in this scene and raises them again through the scene's
     * notifier with the scene added as source; valueChanged comes out as colorChanged.
     */
    private class StepForwarder implements IStepListener {
        public StepForwarder() {
        }

        /**
         * <b>{@inheritDoc}</b>
         * Forwards to the notifier for <i>this</i> {@code Scene}.
         */
        @Override
        public void stepPropertyChanged(final IStep step, final PropertyChangeEvent evt) {
            notifier.fireStepPropertyChanged(step, evt);
        }

        /**
         * <b>{@inheritDoc}</b>
         * Forwards to the notifier for <i>this</i> {@code Scene}.
         */
        @Override
        public void valueChanged(final IStep step, final IFixture fixture, final Color oldColor,
                final Color newColor) {
            notifier.fireColorChanged(step, fixture, oldColor, newColor);
        }
    }
}
