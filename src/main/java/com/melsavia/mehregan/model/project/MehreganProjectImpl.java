/*
 * Keeps a lighting project's ordered fixtures and scenes, and relays change events from each
 * fixture and scene to the project's own listeners. A fixture or scene is hooked to a forwarder
 * when it is added and unhooked when it is removed. The internal Notifier then fans each event out
 * with this project as the source. An internal StepUpdater keeps every scene step's per-fixture
 * colour map in line with the fixture list. The same state can be written out as an XML document,
 * or as a binary image made of channel modes, a scene address table and the scene data.
 */
package com.melsavia.mehregan.model.project;

import com.melsavia.mehregan.Constants;
import com.melsavia.mehregan.MehreganConstants;
import com.melsavia.mehregan.MehreganUtil;
import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.mehregan.model.scene.ISceneListener;
import com.melsavia.mehregan.model.scene.IStep;
import com.melsavia.util.Util;
import com.melsavia.util.observer.ObservableImpl;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MehreganProjectImpl implements IMehreganProject {
// ----------------------------------------------------------------------------
// Constants.
// ----------------------------------------------------------------------------

    protected static final String FIXTURE_ID_ATTRIBUTE = "id";
    /**
     * Child element names of the project root. Fixtures are written before scenes so that scenes
     * can refer to the fixture ids assigned while the fixtures are written.
     */
    protected static final String FIXTURES_ELEMENT_NAME = "fixtures";
    protected static final String SCENES_ELEMENT_NAME = "scenes";

// ----------------------------------------------------------------------------
// Fields.
// ----------------------------------------------------------------------------

    private final Notifier notifier = new Notifier();
    /**
     * One shared forwarder instance is used for all fixtures, so removeFixture can detach exactly
     * the listener that addFixture attached.
     */
    private final PropertyChangeListener fixtureForwarder =
            new FixturePropertyForwarder();
    /**
     * One shared scene listener, attached in addScene and detached in removeScene, for the same
     * reason as the fixture forwarder.
     */
    private final ISceneListener sceneForwarder = new SceneForwarder();

    /**
     * Order matters: the list position becomes the XML fixture id, and the fixture index reported
     * in events.
     */
    protected final List<IFixture> fixtures = new ArrayList<IFixture>();
    protected final List<IScene> scenes = new ArrayList<IScene>();

// ----------------------------------------------------------------------------
// Constructors.
// ----------------------------------------------------------------------------

    public MehreganProjectImpl(List<IFixture> fixtures, List<IScene> scenes) {
        // Null lists are treated as empty. Fixtures go in first, so any fixtures that scenes refer
        // to are already present.
        if (fixtures != null) {
            for (IFixture fixture : fixtures) {
                addFixture(fixture);
            }
        }
        if (scenes != null) {
            // Adding at a rising index keeps the scenes in the order they were passed.
            int i = 0;
            for (IScene scene : scenes) {
                addScene(i++, scene);
            }
        }
        // Registered only after the initial contents are loaded, so the starting fixtures do not
        // overwrite the colour values already stored in the starting steps. Only fixtures added
        // later trigger the black-filling.
        addListener(new StepUpdater());
    }

// ----------------------------------------------------------------------------
// Interface IMehreganProject.
// ----------------------------------------------------------------------------

    /* @see IMehreganProject#getFixtures() */
    @Override
    public List<IFixture> getFixtures() {
        // Read-only view of the live list, so callers see later changes but must add and remove
        // through this class.
        return Collections.unmodifiableList(fixtures);
    }

    /* @see IMehreganProject#addFixture(IFixture) */
    @Override
    public final int addFixture(IFixture fixture) {
        // Appending means the new index equals the size before the add. For example, with three
        // fixtures the new one gets index 2+1=3.
        int index = fixtures.size();
        fixtures.add(fixture);
        fixture.addListener(fixtureForwarder);
        notifier.fireFixtureAdded(index, fixture);
        return index;
    }

    /* @see IMehreganProject#removeFixture(int) */
    @Override
    public IFixture removeFixture(int index) {
        // A bad index throws from List.remove before any listener is detached or any event is
        // fired.
        IFixture removed = fixtures.remove(index);
        removed.removeListener(fixtureForwarder);
        notifier.fireFixtureRemoved(index, removed);
        return removed;
    }

    /* @see IMehreganProject#getScenes() */
    @Override
    public List<IScene> getScenes() {
        return Collections.unmodifiableList(scenes);
    }

    /* @see IMehreganProject#addScene(int, IScene) */
    @Override
    public final void addScene(int index, IScene scene) {
        // Out-of-range indexes are clamped to append. With three scenes, index -1 or 7 both become
        // 3.
        if (index < 0 || index > scenes.size())
            index = scenes.size();
        scenes.add(index, scene);
        scene.addListener(sceneForwarder);
        notifier.fireSceneAdded(index, scene);
    }

    /* @see IMehreganProject#removeScene(int) */
    @Override
    public IScene removeScene(int index) {
        IScene removed = scenes.remove(index);
        removed.removeListener(sceneForwarder);
        notifier.fireSceneRemoved(index, removed);
        return removed;
    }

    /**
     * Builds a namespace-aware DOM with a prefixed project root holding a fixtures element and
     * then a scenes element. Each fixture and scene serialises itself into that document.
     */
    public Document xmlUnparse() throws ParserConfigurationException {

        // Create a new Merhegan config XML document
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        documentBuilderFactory.setNamespaceAware(true);
        DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
        Document document = builder.newDocument();

        // Create the XML root element
        Element xmlProject = document.createElementNS(
                Constants.PROJECT_NS_URI,
                Constants.PROJECT_ELEMENT_NAME);
        // The same prefix is set on each element created here, and is passed to the fixtures and
        // scenes, so they all share one namespace binding.
        xmlProject.setPrefix(Constants.PROJECT_NS_PREFIX);
        xmlProject.setAttributeNS(Constants.SCHEMA_INSTANCE_NS_URI,
                "xsi:schemaLocation",
                Constants.PROJECT_NS_URI + " " + Constants.PROJECT_SCHEMA);
        document.appendChild(xmlProject);

        // Add the fixtures
        Element xmlFixtures = document.createElementNS(
                Constants.PROJECT_NS_URI,
                FIXTURES_ELEMENT_NAME);
        xmlFixtures.setPrefix(Constants.PROJECT_NS_PREFIX);
        xmlProject.appendChild(xmlFixtures);
        // Maps each fixture to its list position. The map is given to every scene so that steps
        // can refer to fixtures by number. A fixture that appears twice keeps its last id, because
        // the later put replaces the earlier one.
        Map<IFixture, Integer> fixtureIds = new HashMap<IFixture, Integer>();
        int fixtureId = 0;
        for (IFixture fixture : fixtures) {
            Element xmlFixture = fixture.xmlUnparse(document,
                    Constants.PROJECT_NS_URI,
                    Constants.PROJECT_NS_PREFIX);
            // The id is set after the fixture builds its element, so it overrides any id attribute
            // the fixture may have written itself.
            xmlFixture.setAttribute(FIXTURE_ID_ATTRIBUTE,
                    Integer.toString(fixtureId));
            xmlFixtures.appendChild(xmlFixture);
            fixtureIds.put(fixture, fixtureId++);
        }

        // Add the scenes
        Element xmlScenes = document.createElementNS(
                Constants.PROJECT_NS_URI,
                SCENES_ELEMENT_NAME);
        xmlScenes.setPrefix(Constants.PROJECT_NS_PREFIX);
        xmlProject.appendChild(xmlScenes);
        for (IScene scene : scenes) {
            Element xmlScene = scene.xmlUnparse(document,
                    Constants.PROJECT_NS_URI,
                    Constants.PROJECT_NS_PREFIX, fixtureIds);
            xmlScenes.appendChild(xmlScene);
        }

        return document;
    }

    /**
     * @param scenes list to filter for runnable scenes. The passed {@link List}
     *            is NOT modified.
     * @return a new {@link List} containing the runnable scenes that are in the
     *         passed scenes list.
     */
    private static List<IScene> getRunnableScenes(List<IScene> scenes) {
        List<IScene> returnVal = new ArrayList<>();
        for (IScene scene : scenes) {
            // A scene with no steps is left out of the binary output, because it has nothing to
            // play.
            if (scene.getSteps().size() > 0)
                returnVal.add(scene);
        }
        return returnVal;
    }

    /**
     * Computes the byte length of the binary image from the runnable scenes: a count byte, 128
     * channel-mode bytes, a leading byte, two address bytes per scene, and each scene's data
     * length. It returns 0 when no scene is runnable.
     */
    private static int getBinProjectLength(List<IScene> scenes) {
        List<IScene> runnableScenes = getRunnableScenes(scenes);
        int runnableSceneCount = runnableScenes.size();
        if (runnableSceneCount == 0)
            return 0;
        int returnVal = 1; // Number of scenes
        returnVal += MehreganConstants.CHANNEL_COUNT; // Channel mode bytes
        returnVal++; // Leading byte
        returnVal += runnableSceneCount * 2; // Scene addresses
        for (IScene runnableScene : runnableScenes) {
            returnVal += MehreganUtil.getBinSceneLength(runnableScene
                    .getSteps());
        }
        return returnVal;
    }

    /**
     * @param scenes list to filter for uploadable scenes. The passed
     *            {@link List} is NOT modified.
     * @return a new {@link List} containing the uploadable scenes that are in
     *         the passed scenes list.
     */
    private static List<IScene> getUploadableScenes(List<IScene> scenes) {
        List<IScene> returnVal = getRunnableScenes(scenes);
        // Scenes are dropped from the end until the image fits in 65536 bytes, so earlier scenes
        // take priority. The loop ends at the latest when the list is empty, because the length is
        // then 0.
        while (getBinProjectLength(returnVal) > MehreganConstants.MEMORY_SIZE)
            returnVal.remove(returnVal.size() - 1);
        return returnVal;
    }

    /**
     * Packs one step as fade duration, 128 channel values, hold duration, then the same 128 values
     * again. Each fixture's bytes go at its patch index, and bytes past the end of the array are
     * cut off. With a patch index of 126 and 3 value bytes, only 2 are copied.
     */
    private static byte[] binUnparse(List<IFixture> fixtures, IStep step)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(0);
        // Channels with no fixture patched on them stay 0.
        byte[] dmxValues = new byte[MehreganConstants.CHANNEL_COUNT];
        for (IFixture fixture : fixtures) {
            byte[] binValue = fixture.toBinary(step.getValue(fixture));
            System.arraycopy(binValue, 0, dmxValues, fixture.getPatchIndex(),
                    Math.min(binValue.length,
                            dmxValues.length - fixture.getPatchIndex()));
        }
        baos.write(MehreganUtil.unparseDuration(step.getFadeTimeMillis()));
        baos.write(dmxValues);
        baos.write(MehreganUtil.unparseDuration(step.getHoldTimeMillis()));
        baos.write(dmxValues);
        baos.close();
        return baos.toByteArray();
    }

    /**
     * Each channel from the patch index up to, but not including, the patch index plus the channel
     * count gets that fixture's mode code. Channels at 128 and above are skipped. For example,
     * patch 10 with 3 channels sets channels 10, 11 and 12. Where fixtures overlap, the later
     * fixture in the list wins.
     */
    private static byte[] getChannelModeBytes(List<IFixture> fixtures) {
        byte[] channelModes = new byte[MehreganConstants.CHANNEL_COUNT];
        for (IFixture fixture : fixtures) {
            int channelIndex0 = fixture.getPatchIndex();
            int channelIndex1 = channelIndex0 + fixture.getChannelCount();
            for (int channelIndex = channelIndex0; channelIndex < channelIndex1
                    && channelIndex < MehreganConstants.CHANNEL_COUNT; channelIndex++) {
                channelModes[channelIndex] = (byte) fixture.getChannelMode().binCode;
            }
        }
        return channelModes;
    }

    /**
     * Scene layout: step count byte, name bytes, loop flag (1 or 0), then each step's data in
     * order. ByteArrayOutputStream.write(int) keeps only the low eight bits of the step count.
     */
    private static byte[] binUnparse(List<IFixture> fixtures, IScene scene)
            throws IOException {
        assert (scene.getSteps().size() >= 0);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The count comes from MehreganUtil rather than from the list size, so it may differ from
        // the number of steps written below.
        os.write(MehreganUtil.getMehreganStepCount(scene.getSteps()));
        os.write(Util.javaToCString(scene.getName(), MehreganConstants.SCENE_NAME_LENGTH));
        os.write(scene.isLoop() ? 1 : 0);
        for (IStep step : scene.getSteps()) {
            os.write(binUnparse(fixtures, step));
        }
        os.close();
        return os.toByteArray();
    }

    /* @see {@link IMehreganProject#mehreganBinUnparse()} */
    @Override
    public byte[] mehreganBinUnparse() throws IOException {
        // The same size-capped scene list is used for the count, the address table and the data,
        // so all three stay in line.
        List<IScene> uploadableScenes = getUploadableScenes(scenes);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(MehreganConstants.PROGRAMMED_FLAG);
        os.write(getChannelModeBytes(fixtures));
        // Written as a single byte, so only the low eight bits of the scene count are stored.
        os.write(uploadableScenes.size());
        // The address table is built in a first pass, and then the scene data follows in the same
        // order. Each address is the previous address plus the previous scene's length. With two
        // scenes, the first address is 178+4=182, and the second is 182 plus the first scene's
        // length.
        int sceneDataAddress = MehreganConstants.FAT_START_ADDRESS + (uploadableScenes.size() * 2);
        for (IScene uploadableScene : uploadableScenes) {
            os.write(MehreganUtil.unparseAddress(sceneDataAddress));
            sceneDataAddress += MehreganUtil.getBinSceneLength(uploadableScene
                    .getSteps());
        }
        for (IScene uploadableScene : uploadableScenes) {
            os.write(binUnparse(fixtures, uploadableScene));
        }
        os.close();
        return os.toByteArray();
    }

    /* @see IMehreganProject#addListener(IMehreganProjectListener) */
    @Override
    public final void addListener(IMehreganProjectListener listener) {
        notifier.addListener(listener);
    }

    /* @see IMehreganProject#removeListener(IMehreganProjectListener) */
    @Override
    public final void removeListener(IMehreganProjectListener listener) {
        notifier.removeListener(listener);
    }

// ----------------------------------------------------------------------------
// Private inner classes.
// ----------------------------------------------------------------------------

    /**
     * {@link ObservableImpl} implementation of {@link IMehreganProject}
     * notification methods, which fires MehreganProject events to observers.
     */
    private class Notifier extends ObservableImpl<IMehreganProjectListener> {

        public void fireFixtureAdded(int index, IFixture fixture) {
            for (IMehreganProjectListener listener : listeners) {
                listener.fixtureAdded(MehreganProjectImpl.this, index, fixture);
            }
        }

        public void fireFixtureRemoved(int index, IFixture fixture) {
            for (IMehreganProjectListener listener : listeners) {
                listener.fixtureRemoved(MehreganProjectImpl.this, index,
                        fixture);
            }
        }

        public void fireFixturePropertyChanged(IFixture fixture,
                PropertyChangeEvent evt) {
            for (IMehreganProjectListener listener : listeners) {
                listener.fixturePropertyChanged(MehreganProjectImpl.this,
                        fixture, evt);
            }
        }

        public void fireSceneAdded(int index, IScene scene) {
            for (IMehreganProjectListener listener : listeners) {
                listener.sceneAdded(MehreganProjectImpl.this, index, scene);
            }
        }

        public void fireSceneRemoved(int index, IScene scene) {
            for (IMehreganProjectListener listener : listeners) {
                listener.sceneRemoved(MehreganProjectImpl.this, index, scene);
            }
        }

        public void fireScenePropertyChanged(IScene scene,
                PropertyChangeEvent evt) {
            for (IMehreganProjectListener listener : listeners) {
                listener.scenePropertyChanged(MehreganProjectImpl.this, scene,
                        evt);
            }
        }

        public void fireStepAdded(IScene scene, int index, IStep step) {
            for (IMehreganProjectListener listener : listeners) {
                listener.stepAdded(MehreganProjectImpl.this, scene, index, step);
            }
        }

        public void fireStepRemoved(IScene scene, int index, IStep step) {
            for (IMehreganProjectListener listener : listeners) {
                listener.stepRemoved(MehreganProjectImpl.this, scene, index,
                        step);
            }
        }

        public void fireStepPropertyChanged(IScene scene, IStep step,
                PropertyChangeEvent evt) {
            for (IMehreganProjectListener listener : listeners) {
                listener.stepPropertyChanged(MehreganProjectImpl.this, scene,
                        step, evt);
            }
        }

        public void fireColorChanged(IScene scene, IStep step,
                IFixture fixture, Color oldColor, Color newColor) {
            for (IMehreganProjectListener listener : listeners) {
                listener.colorChanged(MehreganProjectImpl.this, scene, step,
                        fixture, oldColor, newColor);
            }
        }
    }

    /**
     * Receives property changes from every fixture in the project and republishes them as
     * fixturePropertyChanged events.
     */
    private class FixturePropertyForwarder implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Assumes each event comes from a fixture. Any other source makes the cast throw
            // ClassCastException.
            IFixture fixture = IFixture.class.cast(evt.getSource());
            notifier.fireFixturePropertyChanged(fixture, evt);
        }
    }

    /**
     * Passes each scene and step callback on one to one, giving project listeners a single place
     * to observe all nested changes.
     */
    private class SceneForwarder implements ISceneListener {

        @Override
        public void scenePropertyChanged(IScene scene, PropertyChangeEvent evt) {
            notifier.fireScenePropertyChanged(scene, evt);
        }

        @Override
        public void stepAdded(IScene scene, int index, IStep step) {
            notifier.fireStepAdded(scene, index, step);
        }

        @Override
        public void stepRemoved(IScene scene, int index, IStep step) {
            notifier.fireStepRemoved(scene, index, step);
        }

        @Override
        public void stepPropertyChanged(IScene scene, IStep step,
                PropertyChangeEvent evt) {
            notifier.fireStepPropertyChanged(scene, step, evt);
        }

        @Override
        public void colorChanged(IScene scene, IStep step, IFixture fixture,
                Color oldColor, Color newColor) {
            notifier.fireColorChanged(scene, step, fixture, oldColor, newColor);
        }
    }

    /**
     * Keeps every step's per-fixture colour map in line with the project's fixture list.
     */
    private class StepUpdater extends MehreganProjectAdapter {

        /* @see {@link MehreganProjectAdapter#fixtureAdded(IMehreganProject, int, IFixture)} */
        @Override
        public void fixtureAdded(IMehreganProject project, int index,
                IFixture fixture) {
            for (IScene scene : scenes) {
                for (IStep step : scene.getSteps()) {
                    // A new fixture starts black in every existing step. The assertion expects
                    // that no step had a value for it before.
                    Color prevColor = step.setValue(fixture, Color.BLACK);
                    assert (prevColor == null);
                }
            }
        }

        /* @see {@link MehreganProjectAdapter#fixtureRemoved(IMehreganProject, int, IFixture)} */
        @Override
        public void fixtureRemoved(IMehreganProject project, int index,
                IFixture fixture) {
            for (IScene scene : scenes) {
                for (IStep step : scene.getSteps()) {
                    // Drops the removed fixture's colour from every step. The assertion expects
                    // that each step had a value for it.
                    Color prevColor = step.removeValue(fixture);
                    assert (prevColor != null);
                }
            }
        }
    }
}
