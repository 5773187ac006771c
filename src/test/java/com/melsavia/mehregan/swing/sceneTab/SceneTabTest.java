/*
 * Works the scene tab of a new project, which is selected in the BeforeEach method. The tests
 * cover the scene and step tables with their keys and buttons, the duration editor, the value list
 * with its intensity slider, and the timed simulation. The helpers put fixtures and scenes
 * straight into the project on the event thread. The tests then drive the panel's tables, list and
 * buttons, and check the project model.
 */
package com.melsavia.mehregan.swing.sceneTab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsavia.mehregan.Constants;
import com.melsavia.mehregan.Gui;
import com.melsavia.mehregan.MainFrame;
import com.melsavia.mehregan.model.fixture.ChannelMode;
import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.scene.IScene;
import com.melsavia.mehregan.model.scene.IStep;
import com.melsavia.mehregan.model.scene.SceneImpl;
import com.melsavia.mehregan.model.scene.StepImpl;
import com.melsavia.util.app.StateManager;

import java.awt.Color;
import java.awt.Container;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SceneTabTest {

    private MainFrame frame;
    private SceneTabPanel<?> panel;
    private IMehreganProject project;

    @BeforeEach
    void newProject() throws Exception {
        frame = Gui.newProject();
        final JTabbedPane tabs = Gui.find(JTabbedPane.class);
        // The tab at index 1 holds the SceneTabPanel that is looked up next.
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
        panel = Gui.find(SceneTabPanel.class);
        project = frame.stateManager.getCurrentProject();
    }

    /**
     * Sets the key after the fixture has been added; a null key means none. The accelerator test
     * also covers a key set before adding.
     */
    private IFixture addFixture(final int factory, final int patchIndex, final Character accelerator) throws Exception {
        return Gui.onEdt(() -> {
            final IFixture fixture = Constants.FIXTURE_FACTORIES.get(factory).create(patchIndex, ChannelMode.BLACKOUT_ONLY);
            project.addFixture(fixture);
            fixture.setAcceleratorKey(accelerator);
            return fixture;
        });
    }

    /** Adds a scene with one step per hold time, and clicks on the first scene. */
    private IScene addScene(final String name, final long... holdMillis) throws Exception {
        return Gui.onEdt(() -> {
            final IScene scene = new SceneImpl(name);
            for (long hold : holdMillis) {
                final Map<IFixture, Color> values = new HashMap<>();
                // The red channel is the hold time modulo 256, so hold 300 gives red 44 and hold
                // 600 gives red 88; the simulation test looks for 88.
                project.getFixtures().forEach(f -> values.put(f, new Color((int) hold % 256, 0, 0)));
                scene.addStep(scene.getSteps().size(), new StepImpl(0, hold, values));
            }
            project.addScene(project.getScenes().size(), scene);
            // Clearing first makes row 0 newly selected each time, even if it was already
            // selected.
            panel.sceneTable.clearSelection();
            panel.sceneTable.setRowSelectionInterval(0, 0);
            return scene;
        });
    }

    private List<String> sceneNames() {
        return project.getScenes().stream().map(IScene::getName).toList();
    }

    /**
     * The first click adds a new scene named scene_1. With scene_1 selected, the second click
     * copies it as scene_1_copy and selects the copy at row 1.
     */
    @Test
    void addSceneAppendsANewNameThenCopiesTheSelectedScene() throws Exception {
        SwingUtilities.invokeAndWait(Gui.button("Add Scene")::doClick);
        SwingUtilities.invokeAndWait(Gui.button("Add Scene")::doClick);
        assertEquals(List.of("scene_1", "scene_1_copy"), sceneNames());
        assertEquals(1, panel.sceneTable.getSelectedRow());
        assertTrue(frame.getTitle().endsWith("[modified]"), frame.getTitle());
    }

    /**
     * Row 0 is selected. PAGE_UP at the top is refused, and press returns false. Two PAGE_DOWN
     * presses carry "a" to the end, because the selection follows the moved scene. A third
     * PAGE_DOWN is refused at the bottom. Deleting the last row selects the new last row.
     */
    @Test
    void sceneKeysMoveAndRemoveOnlyWithinTheList() throws Exception {
        addScene("a");
        addScene("b");
        addScene("c");
        assertFalse(Gui.press(panel.sceneTable, "PAGE_UP"));
        assertTrue(Gui.press(panel.sceneTable, "PAGE_DOWN"));
        assertTrue(Gui.press(panel.sceneTable, "PAGE_DOWN"));
        assertEquals(List.of("b", "c", "a"), sceneNames());
        assertFalse(Gui.press(panel.sceneTable, "PAGE_DOWN"));
        assertTrue(Gui.press(panel.sceneTable, "PAGE_UP"));
        assertEquals(List.of("b", "a", "c"), sceneNames());
        SwingUtilities.invokeAndWait(() -> panel.sceneTable.setRowSelectionInterval(2, 2));
        assertTrue(Gui.press(panel.sceneTable, "DELETE"));
        assertEquals(List.of("b", "a"), sceneNames());
        assertEquals(1, panel.sceneTable.getSelectedRow());
    }

    /**
     * Add Step on an empty scene gives black for each fixture; with a step selected, it copies
     * that step, hold time 7 included. The copy is selected, so PAGE_DOWN at the bottom is
     * refused; PAGE_UP and PAGE_DOWN move it between indexes 0 and 1.
     */
    @Test
    void stepButtonAndKeysAddMoveAndRemoveStepsOfTheSelectedScene() throws Exception {
        final IFixture dimmer = addFixture(0, 0, null);
        final IScene scene = addScene("a");
        SwingUtilities.invokeAndWait(Gui.button("Add Step")::doClick);
        assertEquals(Color.BLACK, scene.getSteps().get(0).getValue(dimmer));
        SwingUtilities.invokeAndWait(() -> scene.getSteps().get(0).setHoldTimeMillis(7));
        SwingUtilities.invokeAndWait(Gui.button("Add Step")::doClick);
        final IStep copy = scene.getSteps().get(1);
        assertEquals(7, copy.getHoldTimeMillis());
        assertFalse(Gui.press(panel.stepTable, "PAGE_DOWN"));
        assertTrue(Gui.press(panel.stepTable, "PAGE_UP"));
        assertEquals(copy, scene.getSteps().get(0));
        assertFalse(Gui.press(panel.stepTable, "PAGE_UP"));
        assertTrue(Gui.press(panel.stepTable, "PAGE_DOWN"));
        assertEquals(copy, scene.getSteps().get(1));
        assertTrue(Gui.press(panel.stepTable, "DELETE"));
        assertEquals(1, scene.getSteps().size());
        assertEquals(0, panel.stepTable.getSelectedRow());
    }

    /**
     * Column 0 is the fade time and column 1 the hold time. "1m2.5s" is 60000 + 2500 = 62500 ms
     * and "1h" is 3600000 ms. "3.5" has no unit, so it is refused and the hold time stays at
     * 3600000. The renderer shows "1m2.5s" again.
     */
    @Test
    void durationEditorReadsHoursMinutesSecondsAndRefusesOtherText() throws Exception {
        final IScene scene = addScene("a", 100);
        assertTrue(Gui.edit(panel.stepTable, 0, 0, "1m2.5s"));
        assertTrue(Gui.edit(panel.stepTable, 0, 1, "1h"));
        assertFalse(Gui.edit(panel.stepTable, 0, 1, "3.5"));
        assertEquals(62500, scene.getSteps().get(0).getFadeTimeMillis());
        assertEquals(3600000, scene.getSteps().get(0).getHoldTimeMillis());
        assertEquals("1m2.5s", ((JLabel) panel.stepTable.prepareRenderer(panel.stepTable.getCellRenderer(0, 0), 0, 0)).getText());
    }

    /**
     * Ctrl+Alt+R selects the relay's value because its key is 'r'. The slider then puts the same
     * level, 200, into all three channels of that value in the selected step.
     */
    @Test
    void acceleratorSelectsValuesAndIntensitySetsThemInTheStep() throws Exception {
        addFixture(0, 0, null);
        final IFixture relay = addFixture(1, 1, 'r');
        final IScene scene = addScene("a", 100);
        assertTrue(Gui.press(panel.valueList, "control alt R"));
        final JSlider intensity = Gui.find(JSlider.class);
        SwingUtilities.invokeAndWait(() -> intensity.setValue(200));
        assertEquals(new Color(200, 200, 200), scene.getSteps().get(0).getValue(relay));
        final Container cell = (Container) Gui.onEdt(() -> panel.valueList.getCellRenderer().getListCellRendererComponent(panel.valueList, panel.valueList.getModel().getElementAt(1), 1, false, false));
        assertTrue(Gui.onEdt(() -> hasLabel(cell, "255")));

        // A fixture that has its key before it is added gets it too, and can then be removed.
        final IFixture keyed = Constants.FIXTURE_FACTORIES.get(0).create(2, ChannelMode.BLACKOUT_ONLY);
        keyed.setAcceleratorKey('k');
        SwingUtilities.invokeAndWait(() -> project.addFixture(keyed));
        assertTrue(Gui.press(panel.valueList, "control alt K"));
        SwingUtilities.invokeAndWait(() -> project.removeFixture(project.getFixtures().indexOf(keyed)));
    }

    /**
     * Searches nested containers depth first for a JLabel with exactly this text; because && binds
     * tighter than ||, a child matches if it is such a label or holds one.
     */
    private static boolean hasLabel(final Container c, final String text) {
        for (var child : c.getComponents()) {
            if (child instanceof JLabel && text.equals(((JLabel) child).getText()) || child instanceof Container && hasLabel((Container) child, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The steps hold 300 and 600 ms with no fade. At about 500 ms the second step is selected and
     * shows red 600 % 256 = 88. By about 1100 ms both steps, 900 ms in all, have passed and step 0
     * is selected again. While running, Add Step is disabled. Stopping enables it again and leaves
     * the project state and fixtures as they were.
     */
    @Test
    void simulationWalksTheStepsInTimeAndStopGivesBackTheControls() throws Exception {
        final IFixture dimmer = addFixture(0, 0, null);
        addScene("a", 300, 600);
        SwingUtilities.invokeAndWait(Gui.button("Start Simulation")::doClick);
        assertTrue(frame.simulationNotifier.isRunning());
        assertFalse(Gui.button("Add Step").isEnabled());
        Thread.sleep(500);
        assertEquals(1, Gui.onEdt(() -> panel.stepTable.getSelectedRow()));
        assertEquals(new Color(88, 0, 0), Gui.onEdt(() -> panel.valueList.getModel().getElementAt(0).getValue1()));
        // Looks for a label showing 0:00:00 followed by one digit after the point.
        assertTrue(Gui.find(JLabel.class, l -> l.getText().matches("0:00:00\\.\\d")) != null);
        Thread.sleep(600);
        assertEquals(0, Gui.onEdt(() -> panel.stepTable.getSelectedRow()));
        SwingUtilities.invokeAndWait(Gui.button("Stop Simulation")::doClick);
        assertFalse(frame.simulationNotifier.isRunning());
        assertTrue(Gui.button("Add Step").isEnabled());
        assertEquals(StateManager.State.NEW_MODIFIED, frame.stateManager.getCurrentState());
        assertEquals(dimmer, project.getFixtures().get(0));
    }
}
