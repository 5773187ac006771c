/*
 * Declares a named scene made of an ordered list of steps with a loop flag, plus listener
 * registration and conversion to a DOM element. NAME_PROPERTY and LOOP_PROPERTY name the
 * properties reported when the name or the loop flag changes.
 */
package com.melsavia.mehregan.model.scene;

import com.melsavia.mehregan.model.fixture.IFixture;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface IScene {

    /**
     * The {@code name} property name.
     */
    public static final String NAME_PROPERTY = "name";

    /**
     * The {@code loop} property name.
     */
    public static final String LOOP_PROPERTY = "loop";

    public String getName();

    public void setName(String name);

    public boolean isLoop();

    public void setLoop(boolean b);

    /**
     * Inserts a step into the <code>Step</code> list of this <code>Scene</code>.
     * @param index
     * @param step
     */
    public void addStep(final int index, final IStep step);

    public IStep removeStep(final int index);

    public List<IStep> getSteps();

    /**
     * 
     * @return the total length of the {@code Scene} in milliseconds.
     */
    public long getLengthMillis();

    public void addListener(final ISceneListener listener);

    public void removeListener(final ISceneListener listener);

    /**
     * fixtureIds gives the integer written in the XML for each fixture in place of the fixture
     * object.
     */
    public Element xmlUnparse(final Document document, final String namespaceURI, final String namespacePrefix,
            final Map<IFixture, Integer> fixtureIds);

}
