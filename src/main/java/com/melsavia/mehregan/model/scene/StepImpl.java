/*
 * Holds one step of a scene: fade and hold durations plus a fixture-to-color map, with events for
 * changes. The duration setters fire property changes through the inherited support, and a
 * PropertyChangeForwarder registered in the constructor turns these into stepPropertyChanged
 * calls. setValue reports color changes as valueChanged. xmlUnparse writes a step element with a
 * values child of value elements, each carrying a fixture id and an r:g:b color string, and the
 * static xmlParse reads that form back.
 */
package com.melsavia.mehregan.model.scene;

import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.util.observer.ObservableImpl;
import com.melsavia.util.observer.PropertyObservableImpl;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StepImpl extends PropertyObservableImpl implements IStep {

    private static final String ELEMENT_NAME = "step";

    private static final String VALUES_ELEMENT_NAME = "values";

    private static final String VALUE_ELEMENT_NAME = "value";

    private static final String FIXTURE_ID_ATTRIBUTE = "fixture";

    private static final String COLOR_ATTRIBUTE = "color";

    /**
     * The {@code fadeTimeMillis} for a {@code new Step}.
     */
    private static final long DEFAULT_FADE_TIME_MILLIS = 2 * 1000;

    /**
     * The {@code holdTimeMillis} for a {@code new Step}.
     */
    private static final long DEFAULT_HOLD_TIME_MILLIS = 3 * 1000;

    private final Notifier notifier = new Notifier();

    private long fadeTimeMillis;

    private long holdTimeMillis;

    /**
     * The value for each {@code IFixture} in <i>this</i> {@code IStep}.
     */
    private final Map<IFixture, Color> values;

    /**
     * The map is stored as given, not copied, so later edits the caller makes to it change this
     * step without a valueChanged event.
     */
    public StepImpl(final long fadeTimeMillis, final long holdTimeMillis, final Map<IFixture, Color> values) {
        this.fadeTimeMillis = fadeTimeMillis;
        this.holdTimeMillis = holdTimeMillis;
        this.values = values;
        addListener(new PropertyChangeForwarder());
    }

    /**
     * With the defaults the step has 2000 ms fade and 3000 ms hold, 5000 ms in all.
     */
    public StepImpl(final Map<IFixture, Color> values) {
        this(DEFAULT_FADE_TIME_MILLIS, DEFAULT_HOLD_TIME_MILLIS, values);
    }

    /**
     * Copies the durations and the source's entries into a fresh HashMap, so the copy shares no
     * map with the source. Listeners are not carried over.
     */
    public StepImpl(final IStep step) {
        this(step.getFadeTimeMillis(), step.getHoldTimeMillis(), new HashMap<IFixture, Color>(
                step.getValues()));
    }

    /**
     * 
     * @return the time in milliseconds it takes to {@code fade} and {@code hold}
     * the {@code Step}.
     */
    @Override
    public long getLengthMillis() {
        return holdTimeMillis + fadeTimeMillis;
    }

    @Override
    public long getFadeTimeMillis() {
        return fadeTimeMillis;
    }

    @Override
    public void setFadeTimeMillis(final long millis) {
        // Reads the old value first so the event carries both old and new, and the constructor's
        // forwarder relays it to step listeners.
        final long oldValue = getFadeTimeMillis();
        this.fadeTimeMillis = millis;
        firePropertyChange(FADE_TIME_MILLIS_PROPERTY, oldValue, getFadeTimeMillis());
    }

    @Override
    public long getHoldTimeMillis() {
        return holdTimeMillis;
    }

    @Override
    public void setHoldTimeMillis(final long millis) {
        final long oldValue = getHoldTimeMillis();
        this.holdTimeMillis = millis;
        firePropertyChange(HOLD_TIME_MILLIS_PROPERTY, oldValue, getHoldTimeMillis());
    }

    @Override
    public Color setValue(final IFixture fixture, final Color color) {
        // put returns the previous color or null. An event fires only when old and new differ by
        // Objects.equals, so red over red fires nothing, and red on an unmapped fixture fires with
        // a null oldColor.
        final Color returnVal = values.put(fixture, color);
        if (!Objects.equals(color, returnVal)) {
            notifier.fireValueChanged(fixture, returnVal, color);
        }
        return returnVal;
    }

    @Override
    public Color getValue(final IFixture fixture) {
        return values.get(fixture);
    }

    @Override
    public Color removeValue(final IFixture fixture) {
        // Returns the removed color, or null when the fixture had none, and fires no valueChanged
        // event.
        return values.remove(fixture);
    }

    @Override
    public Map<IFixture, Color> getValues() {
        return Collections.unmodifiableMap(values);
    }

    @Override
    public void addListener(final IStepListener listener) {
        notifier.addListener(listener);
    }

    @Override
    public void removeListener(final IStepListener listener) {
        notifier.removeListener(listener);
    }

    @Override
    public Element xmlUnparse(final Document document, final String namespaceURI, final String namespacePrefix,
            final Map<IFixture, Integer> fixtureIds) {
        // Fade and hold are written as decimal attributes, followed by one value element per map
        // entry in the map's iteration order.
        final Element returnVal = document.createElementNS(namespaceURI, ELEMENT_NAME);
        returnVal.setPrefix(namespacePrefix);
        returnVal.setAttribute("fadeTimeMillis", Long.toString(fadeTimeMillis));
        returnVal.setAttribute("holdTimeMillis", Long.toString(holdTimeMillis));
        final Element xmlValues = document.createElementNS(namespaceURI, VALUES_ELEMENT_NAME);
        xmlValues.setPrefix(namespacePrefix);
        returnVal.appendChild(xmlValues);
        for (final Map.Entry<IFixture, Color> value : values.entrySet()) {
            final Element xmlValue = document.createElementNS(namespaceURI, VALUE_ELEMENT_NAME);
            xmlValue.setPrefix(namespacePrefix);
            xmlValues.appendChild(xmlValue);
            // Every fixture in the map needs an entry in fixtureIds, because unboxing a missing id
            // throws NullPointerException.
            xmlValue.setAttribute(FIXTURE_ID_ATTRIBUTE, Integer.toString(fixtureIds.get(value.getKey())));
            xmlValue.setAttribute(COLOR_ATTRIBUTE, toString(value.getValue()));
        }
        return returnVal;
    }

    public static IStep xmlParse(final Element xmlStep, final String nsPrefix, final XPath xPath,
            final Map<Integer, IFixture> fixtureIds) throws XPathExpressionException {
        // A missing attribute reads as an empty string, and Long.parseLong then throws
        // NumberFormatException.
        final long fadeTimeMillis = Long.parseLong(xmlStep.getAttribute("fadeTimeMillis"));
        final long holdTimeMillis = Long.parseLong(xmlStep.getAttribute("holdTimeMillis"));
        final Map<IFixture, Color> values = new HashMap<>();
        // Selects the element children of the first values element with the caller's prefix, as
        // SceneImpl.xmlParse does.
        final NodeList xmlValues = NodeList.class.cast(xPath.evaluate(
                String.format("%s:%s[1]/*", nsPrefix, VALUES_ELEMENT_NAME), xmlStep, XPathConstants.NODESET));
        for (int i = 0 ; i < xmlValues.getLength() ; ++i) {
            final Element xmlValue = Element.class.cast(xmlValues.item(i));
            final int fixtureId = Integer.valueOf(xmlValue.getAttribute(FIXTURE_ID_ATTRIBUTE));
            final Color color = toColor(xmlValue.getAttribute(COLOR_ATTRIBUTE));
            // The id is mapped back to its fixture. If two value elements name the same fixture,
            // the later color wins.
            values.put(fixtureIds.get(fixtureId), color);
        }
        return new StepImpl(fadeTimeMillis, holdTimeMillis, values);
    }

    private static String toString(final Color c) {
        // Joins red, green and blue with colons, so Color(255, 128, 0) becomes 255:128:0; alpha is
        // not written.
        return c.getRed() + ":" + c.getGreen() + ":" + c.getBlue();
    }

    private static Color toColor(final String s) {
        // Reverses toString, so 255:128:0 gives an opaque Color(255, 128, 0). Fewer than three
        // parts throw ArrayIndexOutOfBoundsException, non-numbers throw NumberFormatException, and
        // values outside 0 to 255 throw IllegalArgumentException.
        final String[] components = s.split(":");
        return new Color(Integer.parseInt(components[0]), Integer.parseInt(components[1]),
                Integer.parseInt(components[2]));
    }

    // INNER CLASSES

    private class Notifier extends ObservableImpl<IStepListener> {
        public Notifier() {
        }

        /**
         * Each fire method passes this step as the source to every registered listener; a
         * SceneImpl holding the step is one such listener.
         */
        public void fireStepPropertyChanged(final PropertyChangeEvent evt) {
            for (final IStepListener listener : listeners) {
                listener.stepPropertyChanged(StepImpl.this, evt);
            }
        }

        public void fireValueChanged(final IFixture fixture, final Color oldColor, final Color newColor) {
            for (final IStepListener listener : listeners) {
                listener.valueChanged(StepImpl.this, fixture, oldColor, newColor);
            }
        }
    }

    /**
     * Registered by the main constructor, which all three constructors reach, it turns fade and
     * hold property events into stepPropertyChanged calls.
     */
    private class PropertyChangeForwarder implements PropertyChangeListener {
        public PropertyChangeForwarder() {
        }

        /**
         * <b>{@inheritDoc}</b>
         * Forwards to the notifier for <i>this</i> {@code Step}.
         */
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            notifier.fireStepPropertyChanged(evt);
        }
    }
}
