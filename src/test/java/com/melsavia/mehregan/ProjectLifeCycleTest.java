/*
 * Drives a whole project round trip through the main window. A new project is made with the New
 * action on the Swing event thread, and one RGB fixture and one looping scene are added to it. The
 * check point then saves it to a temporary file. The file is loaded back through the frame's
 * persistor and each edited property is compared. Last, the scene element is read again from the
 * loaded project's XML with the project namespace bound to a different prefix.
 */
package com.melsavia.mehregan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melsavia.mehregan.model.fixture.ChannelMode;
import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.mehregan.model.scene.SceneImpl;
import com.melsavia.mehregan.model.scene.StepImpl;
import com.melsavia.mehregan.swing.action.NewAction;
import com.melsavia.util.app.StateManager;
import com.melsavia.util.xml.NamespaceContextImpl;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class ProjectLifeCycleTest {

    /**
     * JUnit makes a fresh directory for each test and removes it afterwards, so the saved file
     * does not outlive the run.
     */
    @TempDir
    Path dir;

    @Test
    void newEditSaveOpenGivesSameProject() throws Exception {
        final File file = dir.resolve("show.mehregan").toFile();
        // A one-element array lets the lambda run by invokeAndWait hand the frame back to the test
        // thread.
        final MainFrame[] frame = new MainFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = MainFrame.getInstance();
            new NewAction(frame[0]).actionPerformed(null);
            final IMehreganProject project = frame[0].stateManager.getCurrentProject();
            // Factory index 2 makes the fixture whose type name is "RGB", as asserted after
            // loading; patch index 5 and the mode are checked to survive the save.
            final IFixture rgb = Constants.FIXTURE_FACTORIES.get(2).create(5, ChannelMode.FLUORESCENT);
            rgb.setName("Front");
            project.addFixture(rgb);
            // The key is set after the fixture joins the project, so the file must carry a key set
            // on a fixture that was already added.
            rgb.setAcceleratorKey('f');
            final IScene scene = new SceneImpl("Intro");
            scene.setLoop(true);
            scene.addStep(0, new StepImpl(1500, 500, Map.of(rgb, new Color(255, 128, 0))));
            project.addScene(0, scene);
            // Edits to a new project leave it NEW_MODIFIED; after the check point has written the
            // file, the state is expected to be OPENED_FRESH.
            assertEquals(StateManager.State.NEW_MODIFIED, frame[0].stateManager.getCurrentState());
            frame[0].checkPoint.execute(true, file, null);
        });
        assertEquals(StateManager.State.OPENED_FRESH, frame[0].stateManager.getCurrentState());

        // This load runs on the test thread and returns a separate project object; the frame's
        // current project is not read again.
        final IMehreganProject opened = frame[0].persistor.load(file);
        final IFixture fixture = opened.getFixtures().get(0);
        assertEquals(1, opened.getFixtures().size());
        assertEquals("RGB", fixture.getTypeName());
        assertEquals("Front", fixture.getName());
        assertEquals(5, fixture.getPatchIndex());
        assertEquals(ChannelMode.FLUORESCENT, fixture.getChannelMode());
        assertEquals('f', fixture.getAcceleratorKey());
        final IScene scene = opened.getScenes().get(0);
        assertEquals("Intro", scene.getName());
        assertEquals(true, scene.isLoop());
        assertEquals(1500, scene.getSteps().get(0).getFadeTimeMillis());
        assertEquals(500, scene.getSteps().get(0).getHoldTimeMillis());
        // The step's values are looked up by the loaded fixture object, so loading must key them
        // by the same instances that getFixtures returns.
        assertEquals(new Color(255, 128, 0), scene.getSteps().get(0).getValues().get(fixture));

        // A scene read with the namespace bound to another prefix keeps its steps and values.
        final XPath xPath = XPathFactory.newInstance().newXPath();
        xPath.setNamespaceContext(new NamespaceContextImpl().add("p", Constants.PROJECT_NS_URI));
        final Element xmlScene = (Element) xPath.evaluate("/p:project/p:scenes/p:scene", opened.xmlUnparse(), XPathConstants.NODE);
        // The parser gets the loaded fixture under key 0, its position in the fixture list, so the
        // colour below is looked up by that same object.
        final IScene parsed = SceneImpl.xmlParse(xmlScene, "p", xPath, Map.of(0, fixture));
        assertEquals(new Color(255, 128, 0), parsed.getSteps().get(0).getValue(fixture));
    }
}
