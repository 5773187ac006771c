/*
 * Declares one step of a scene: a fade time and a hold time in milliseconds, a map from fixtures
 * to colors, listener registration and conversion to a DOM element. The two property-name
 * constants identify fade and hold changes reported to listeners. The color map is read and
 * written one fixture at a time, or read as a whole through getValues.
 */
package com.melsavia.mehregan.model.scene;

import com.melsavia.mehregan.model.fixture.IFixture;

import java.awt.Color;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface IStep {

    /**
     * The {@code fadeTimeMillis} property name.
     */
    public static final String FADE_TIME_MILLIS_PROPERTY = "fadeTimeMillis";

    /**
     * The {@code holdTimeMillis} property name.
     */
    public static final String HOLD_TIME_MILLIS_PROPERTY = "holdTimeMillis";

    /**
     * 
     * @return the time in milliseconds it takes to {@code fade} between
     * two (subsequent) scene {@link Step}s.
     */
    public long getFadeTimeMillis();

    /**
     * Changes one of the two durations that getLengthMillis combines.
     */
    public void setFadeTimeMillis(final long millis);

    /**
     * Time in milliseconds the step is held; together with the fade time it makes up
     * getLengthMillis.
     */
    public long getHoldTimeMillis();

    public void setHoldTimeMillis(final long millis);

    /**
     * 
     * @return the time in milliseconds it takes to {@code fade} and {@code hold}
     * the {@code Step}.
     */
    public long getLengthMillis();

    /**
     * Sets the value for the {@code fixture} in the {@code Scene}.
     * @param fixture
     * @param color
     * @return the previous value associated with {@code fixture}, or
     * {@code null} if there was no mapping for {@code fixture}. (A {@code null} return can
     * also indicate that the map previously associated {@code null} with {@code fixture}).
     */
    public Color setValue(final IFixture fixture, final Color color);

    /**
     * 
     * @param fixture
     * @return the value satisfied by {@code fixture} in the {@code Scene},
     * or {@code null} if the {@code fixture} does not participate in the {@code Scene}
     */
    public Color getValue(final IFixture fixture);

    /**
     * Removes the value of {@code fixture} in the {@code Scene}.
     * @param fixture
     * @return the previous value satisfied by {@code fixture} in the {@code Scene},
     * or {@code null} if the {@code fixture} did not participate in the {@code Scene}.
     */
    public Color removeValue(final IFixture fixture);

    /**
     * Gives every fixture-to-color mapping of the step at once, while setValue, getValue and
     * removeValue act on single entries.
     */
    public Map<IFixture, Color> getValues();

    public void addListener(final IStepListener listener);

    public void removeListener(final IStepListener listener);

    /**
     * fixtureIds maps each fixture to the integer written in the XML in place of the fixture.
     */
    public Element xmlUnparse(final Document document, final String namespaceURI, final String namespacePrefix,
            final Map<IFixture, Integer> fixtureIds);

}
