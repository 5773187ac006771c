/*
 * Builds IMehreganProject instances three ways: empty, from an XML document, or from a binary
 * image. XML parsing runs mapFixtures to map each fixture id to a fixture made by the first
 * registered factory that accepts the element. It then runs listScenes, which hands that map to
 * each scene parser. Binary parsing reads every scene's raw steps first and derives one dimmer
 * fixture per channel that is non-zero somewhere. It then converts the raw channel values into
 * steps, folding repeated values into hold times.
 */
package com.melsavia.mehregan.model.project;

import com.melsavia.mehregan.Constants;
import com.melsavia.mehregan.MehreganConstants;
import com.melsavia.mehregan.MehreganUtil;
import com.melsavia.mehregan.model.fixture.ChannelMode;
import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.fixture.IFixtureFactory;
import com.melsavia.mehregan.model.fixture.dimmer.DimmerFixtureFactory;
import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.mehregan.model.scene.IStep;
import com.melsavia.mehregan.model.scene.SceneImpl;
import com.melsavia.mehregan.model.scene.StepImpl;
import com.melsavia.util.Util;
import com.melsavia.util.xml.NamespaceContextImpl;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.javatuples.Pair;
import org.javatuples.Triplet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MehreganProjectFactoryImpl implements IMehreganProjectFactory {

    private static final String FIXTURES_ELEMENT_NAME = "fixtures";
    private static final String SCENES_ELEMENT_NAME = "scenes";

    @Override
    public IMehreganProject create() {
        // Both lists are passed as null, and MehreganProjectImpl decides what an empty project
        // holds.
        return new MehreganProjectImpl(null, null);
    }

    /**
     * Factories are tried in Constants.FIXTURE_FACTORIES order, and the first non-null result
     * wins. An element no factory accepts is skipped, a repeated id replaces the earlier fixture,
     * and a non-numeric id attribute throws NumberFormatException.
     */
    public static Map<Integer, IFixture> mapFixtures(Element xmlProject, XPath xPath) throws XPathExpressionException {
        final Map<Integer, IFixture> returnVal = new HashMap<>();
        final NodeList xmlFixtures = NodeList.class.cast(xPath.evaluate(String.format("%s:%s[1]/*", Constants.PROJECT_NS_PREFIX, FIXTURES_ELEMENT_NAME), xmlProject, XPathConstants.NODESET));
        for (int i = 0; i < xmlFixtures.getLength(); i++) {
            final Element xmlFixture = Element.class.cast(xmlFixtures.item(i));
            for (IFixtureFactory factory : Constants.FIXTURE_FACTORIES) {
                final IFixture fixture = factory.xmlParse(xmlFixture, Constants.PROJECT_NS_PREFIX, xPath);
                if (fixture != null) {
                    final int fixtureId = Integer.parseInt(xmlFixture.getAttribute(MehreganProjectImpl.FIXTURE_ID_ATTRIBUTE));
                    returnVal.put(fixtureId, fixture);
                    break;
                }
            }
        }
        return returnVal;
    }

    /**
     * Scenes keep document order, and the fixture id map is handed to SceneImpl.xmlParse for each
     * scene.
     */
    public static List<IScene> listScenes(Element xmlProject, XPath xPath, Map<Integer, IFixture> fixtures) throws XPathExpressionException {
        final List<IScene> scenes = new ArrayList<>();
        final NodeList xmlScenes = NodeList.class.cast(xPath.evaluate(String.format("%s:%s[1]/*", Constants.PROJECT_NS_PREFIX, SCENES_ELEMENT_NAME), xmlProject, XPathConstants.NODESET));
        for (int i = 0; i < xmlScenes.getLength(); i++) {
            final Element xmlScene = Element.class.cast(xmlScenes.item(i));
            final IScene scene = SceneImpl.xmlParse(xmlScene, Constants.PROJECT_NS_PREFIX, xPath, fixtures);
            scenes.add(scene);
        }
        return scenes;
    }

    @Override
    public IMehreganProject xmlParse(Document xmlDocument) throws XPathExpressionException {
        final XPath xPath = XPathFactory.newInstance().newXPath();
        // The ns1 prefix used in every query here must be bound to the project namespace, or no
        // element would match.
        xPath.setNamespaceContext((new NamespaceContextImpl()).add(Constants.PROJECT_NS_PREFIX, Constants.PROJECT_NS_URI));
        final Element xmlProject = Element.class.cast(xPath.evaluate(String.format("/%s:%s[1]", Constants.PROJECT_NS_PREFIX, Constants.PROJECT_ELEMENT_NAME), xmlDocument, XPathConstants.NODE));
        final Map<Integer, IFixture> fixtures = mapFixtures(xmlProject, xPath);
        final List<IScene> scenes = listScenes(xmlProject, xPath, fixtures);
        // Fixture order follows HashMap iteration over the ids, not their order in the document.
        return new MehreganProjectImpl(new ArrayList<>(fixtures.values()), scenes);
    }

    public IMehreganProject binParse(final byte[] projectBuffer) throws UnsupportedEncodingException {
        final ByteBuffer projectByteBuffer = ByteBuffer.wrap(projectBuffer).order(ByteOrder.LITTLE_ENDIAN);
        // The scene count is one unsigned byte at a fixed project address.
        // MehreganUtil.toProjectAddress turns such addresses into offsets in this buffer.
        final int sceneCount = Util.uint8ToInt(projectBuffer[MehreganUtil.toProjectAddress(MehreganConstants.SCENE_COUNT_ADDRESS)]);

        final List<Triplet<String, Boolean, List<Pair<Long, byte[]>>>> tmpScenes = new ArrayList<>();

        // scene data
        for (int sceneIndex = 0; sceneIndex < sceneCount; sceneIndex++) {
            // Each scene has a table entry whose stored address points to its data. That data is
            // read in sequence: an unsigned step count byte, a 16-byte name, a loop flag byte,
            // then the steps.
            final int absSceneFatAddress = MehreganUtil.getSceneFatAddress(sceneIndex);
            final int sceneDataAddress = MehreganUtil.parseAddress(projectBuffer, MehreganUtil.toProjectAddress(absSceneFatAddress));

            projectByteBuffer.position(MehreganUtil.toProjectAddress(sceneDataAddress));
            final int stepCount = Util.uint8ToInt(projectByteBuffer.get());

            final byte[] sceneNameBuffer = new byte[MehreganConstants.SCENE_NAME_LENGTH];
            projectByteBuffer.get(sceneNameBuffer, 0, sceneNameBuffer.length);
            final String sceneName = Util.cToJavaString(sceneNameBuffer);

            final boolean sceneIsLooped = projectByteBuffer.get() != 0;

            final List<Pair<Long, byte[]>> tmpSteps = new ArrayList<>(stepCount);

            for (int stepIndex = 0; stepIndex < stepCount; stepIndex++) {
                // Each step is 4 bytes of fade duration, decoded by MehreganUtil.parseDuration,
                // followed by 128 channel values, so each step takes 132 bytes.
                final byte[] fadeTimeBytes = new byte[4];
                projectByteBuffer.get(fadeTimeBytes, 0, fadeTimeBytes.length);
                final long fadeTimeMillis = MehreganUtil.parseDuration(fadeTimeBytes);
                final byte[] dmxValues = new byte[MehreganConstants.CHANNEL_COUNT];
                projectByteBuffer.get(dmxValues);
                tmpSteps.add(new Pair<>(fadeTimeMillis, dmxValues));
            }

            tmpScenes.add(new Triplet<>(sceneName, sceneIsLooped, tmpSteps));
        } // scene data

        // fixture data: a dimmer fixture for every channel that is non-zero in any step
        final Map<Integer, IFixture> fixtureMap = new HashMap<>();
        final IFixtureFactory fixtureFactory = new DimmerFixtureFactory();
        // The scan runs channel by channel: a channel gets a fixture as soon as one step in any
        // scene has it non-zero. Both breaks stop further search, so each channel is created at
        // most once.
        for (int channelIndex = 0; channelIndex < MehreganConstants.CHANNEL_COUNT; channelIndex++) {
            for (Triplet<String, Boolean, List<Pair<Long, byte[]>>> triplet : tmpScenes) {
                boolean fixtureFound = false;
                for (Pair<Long, byte[]> pair : triplet.getValue2()) {
                    if (pair.getValue1()[channelIndex] == 0) {
                        continue;
                    }
                    // The channel's mode byte sits at address 49 + channelIndex, so channel 3
                    // reads address 52.
                    final int channelModeBinCode = projectBuffer[MehreganUtil.toProjectAddress(MehreganConstants.CHANNEL_MODE_START_ADDRESS + channelIndex)];
                    final IFixture fixture = fixtureFactory.create(channelIndex, ChannelMode.parse(channelModeBinCode));
                    fixtureMap.put(channelIndex, fixture);
                    fixtureFound = true;
                    break;
                }
                if (fixtureFound) {
                    break;
                }
            }
        }
        final List<IFixture> fixtures = new ArrayList<>(fixtureMap.values());

        // Sorting relies on IFixture's natural ordering, replacing the map's arbitrary order.
        Collections.sort(fixtures);

        final List<IScene> scenes = new ArrayList<>();

        for (Triplet<String, Boolean, List<Pair<Long, byte[]>>> triplet : tmpScenes) {
            // mergeCandidate is the last step created and not yet merged. It resets for each
            // scene, so merging never crosses scenes.
            IStep mergeCandidate = null;
            byte[] mergeCandidateDmxValues = null;
            final String sceneName = triplet.getValue0();
            final boolean loop = triplet.getValue1();
            final List<IStep> steps = new ArrayList<>();

            for (Pair<Long, byte[]> pair : triplet.getValue2()) {
                final long durationMillis = pair.getValue0();
                final byte[] dmxValues = pair.getValue1();

                // a step repeating the previous values becomes the previous step's hold time
                if (mergeCandidate != null && Arrays.equals(dmxValues, mergeCandidateDmxValues)) {
                    // Trace: values A for 500 ms, A for 2000 ms and B for 300 ms yield two steps,
                    // A with fade 500 and hold 2000, then B. A third A in a row would start a new
                    // step, because the candidate is cleared after one merge.
                    mergeCandidate.setHoldTimeMillis(durationMillis);
                    mergeCandidate = null;
                    mergeCandidateDmxValues = null;
                } else {
                    final Map<IFixture, Color> values = new HashMap<>();

                    for (Map.Entry<Integer, IFixture> entry : fixtureMap.entrySet()) {
                        // uint8ToInt reads the byte as 0 to 255. Channels without a fixture are
                        // not copied into the step.
                        final int intensity = Util.uint8ToInt(dmxValues[entry.getKey()]);
                        values.put(entry.getValue(), Util.getColor(intensity));
                    }

                    // Hold time starts at 0 and is set only if the next raw step repeats these
                    // values.
                    final IStep step = new StepImpl(durationMillis, 0L, values);
                    steps.add(step);
                    mergeCandidate = step;
                    mergeCandidateDmxValues = dmxValues;
                }
            }

            final IScene scene = new SceneImpl(sceneName, loop, steps);
            scenes.add(scene);
        }

        return new MehreganProjectImpl(fixtures, scenes);
    }

}
