/*
 * Exercises the fixture table of a fresh project through Swing input: drags from the factory list,
 * popup menu actions, cell edits, key presses and header clicks, all sent through the Gui helpers.
 * Each test starts from a new project made in the BeforeEach method. It then checks both the
 * project's fixture list and the patch numbers the table shows. The table's first column shows
 * each patch one above the fixture's zero-based patch index: editing in "126" gives index 125, and
 * a fixture at index 0 is shown as 1.
 */
package com.melsavia.mehregan.swing.fixtureTab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsavia.mehregan.Constants;
import com.melsavia.mehregan.Gui;
import com.melsavia.mehregan.MainFrame;
import com.melsavia.mehregan.model.fixture.ChannelMode;
import com.melsavia.mehregan.model.fixture.IFixture;
import com.melsavia.mehregan.model.project.IMehreganProject;
import com.melsavia.mehregan.model.scene.SceneImpl;
import com.melsavia.mehregan.model.scene.StepImpl;
import com.melsavia.util.app.StateManager;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FixtureTabTest {

    /**
     * Indexes into Constants.FIXTURE_FACTORIES and into the factory list of the tab; the drop test
     * shows their order as Dimmer, Relay, RGB, RGBW.
     */
    private static final int DIMMER = 0, RGB = 2;

    private MainFrame frame;
    private FixtureTable<?> table;
    private IMehreganProject project;

    @BeforeEach
    void newProject() throws Exception {
        frame = Gui.newProject();
        table = Gui.find(FixtureTable.class);
        project = frame.stateManager.getCurrentProject();
    }

    /**
     * Adds the fixture to the project on the event thread without going through the table, so a
     * test can put fixtures at chosen patches; the table is expected to follow the project.
     */
    private IFixture add(final int factory, final int patchIndex) throws Exception {
        return Gui.onEdt(() -> {
            final IFixture fixture = Constants.FIXTURE_FACTORIES.get(factory).create(patchIndex, ChannelMode.BLACKOUT_ONLY);
            project.addFixture(fixture);
            return fixture;
        });
    }

    /**
     * Returns a point 10 pixels inside the left edge of column 2, which is the name column, at the
     * vertical middle of the row; it is used as a press and drop target.
     */
    private Point cell(final int row) throws Exception {
        final Rectangle r = Gui.onEdt(() -> table.getCellRect(row, 2, true));
        return new Point(r.x + 10, r.y + r.height / 2);
    }

    /**
     * Reads column 0 row by row in view order, so the result shows any sorting that the table
     * applies.
     */
    private List<Integer> viewPatches() throws Exception {
        return Gui.onEdt(() -> {
            final Integer[] patches = new Integer[table.getRowCount()];
            for (int row = 0; row < patches.length; ++row) {
                patches[row] = (Integer) table.getValueAt(row, 0);
            }
            return List.of(patches);
        });
    }

    /**
     * Each drop lands on the next free channel. The dimmer takes 0 and the relay takes 1. The RGB
     * takes 2 to 4, which is why the RGBW starts at 5.
     */
    @Test
    void droppingEachFactoryAddsItsFixtureAtTheNextFreeChannel() throws Exception {
        final JList<?> list = Gui.find(JList.class);
        for (int i = 0; i < 4; ++i) {
            final int index = i;
            final Point from = Gui.onEdt(() -> list.indexToLocation(index));
            // Moves the press from the item's top-left corner into the item, so the drag starts on
            // it.
            from.translate(20, 5);
            Gui.drag(list, from, table, new Point(100, table.getRowHeight() * index + 30));
        }
        final List<IFixture> fixtures = project.getFixtures();
        assertEquals(List.of("Dimmer", "Relay", "RGB", "RGBW"), fixtures.stream().map(IFixture::getTypeName).toList());
        assertEquals(List.of(0, 1, 2, 5), fixtures.stream().map(IFixture::getPatchIndex).toList());
        assertNotNull(table.getValueAt(3, 1));
        assertEquals(StateManager.State.NEW_MODIFIED, frame.stateManager.getCurrentState());
        assertTrue(frame.getTitle().endsWith("[modified]"), frame.getTitle());
        assertTrue(Gui.button("Save").isEnabled());
    }

    /**
     * A dimmer on 0 and an RGB on 125 to 127 leave no room at the end, so the dropped RGB goes
     * right behind the dimmer at index 1.
     */
    @Test
    void dropFallsBackBehindAnEarlierFixtureWhenTheEndIsFull() throws Exception {
        add(DIMMER, 0);
        add(RGB, 125);
        final JList<?> list = Gui.find(JList.class);
        final Point from = Gui.onEdt(() -> list.indexToLocation(RGB));
        from.translate(20, 5);
        Gui.drag(list, from, table, new Point(100, 100));
        assertEquals(1, project.getFixtures().get(2).getPatchIndex());
    }

    /**
     * The RGB uses 0 to 2 and the dimmer sits at 7. The first copy goes to 3 to 5. A second copy
     * would need 6 to 8 and clash with 7, so only one copy is made although five were asked for.
     * The view then shows 1, 4 and 8.
     */
    @Test
    void copyFromThePopupPatchesCopiesBehindTheOriginalUpToTheFirstClash() throws Exception {
        add(RGB, 0);
        add(DIMMER, 7);
        Gui.rightClick(table, cell(0));
        // invokeLater lets the test thread go on while the click's dialog is open; the spinner is
        // then looked up inside that dialog.
        SwingUtilities.invokeLater(Gui.button("Copy Fixture...")::doClick);
        final JSpinner count = Gui.find(JSpinner.class);
        SwingUtilities.invokeAndWait(() -> count.setValue(5));
        SwingUtilities.invokeAndWait(Gui.button("Finish")::doClick);
        assertEquals(3, project.getFixtures().size());
        assertEquals("RGB", project.getFixtures().get(2).getTypeName());
        assertEquals(List.of(1, 4, 8), viewPatches());
    }

    /**
     * Patches are typed one-based. "127" would put the RGB on 126 to 128, past the 128 channels.
     * "10" means index 9, so the RGB would overlap the dimmer at index 10. "x" is not a number.
     * "126" gives index 125, the last place where an RGB fits.
     */
    @Test
    void patchEditRefusesAClashOrChannelsPast128() throws Exception {
        add(RGB, 0);
        add(DIMMER, 10);
        assertFalse(Gui.edit(table, 0, 0, "127"));
        assertFalse(Gui.edit(table, 0, 0, "10"));
        assertFalse(Gui.edit(table, 0, 0, "x"));
        assertEquals(0, project.getFixtures().get(0).getPatchIndex());
        assertTrue(Gui.edit(table, 0, 0, "126"));
        assertEquals(125, project.getFixtures().get(0).getPatchIndex());
        // The rows follow patch order, so after the edit the dimmer's 11 comes before the RGB's
        // 126.
        assertEquals(List.of(11, 126), viewPatches());
    }

    @Test
    void nameModeAndAcceleratorEditsReachTheFixture() throws Exception {
        final IFixture front = add(RGB, 0);
        final IFixture back = add(DIMMER, 3);
        assertTrue(Gui.edit(table, 0, 2, "Front"));
        assertTrue(Gui.edit(table, 1, 4, "a"));
        SwingUtilities.invokeAndWait(() -> {
            table.editCellAt(0, 3);
            ((JComboBox<?>) table.getEditorComponent()).setSelectedItem(ChannelMode.FLUORESCENT);
        });
        assertEquals("Front", front.getName());
        assertEquals(ChannelMode.FLUORESCENT, front.getChannelMode());
        assertTrue(Gui.press(table, "control alt A"));
        assertEquals(List.of(back), table.getSelectedFixtures(true));
        assertTrue(Gui.edit(table, 0, 2, ""));
        assertEquals(null, front.getName());
    }

    @Test
    void deleteKeyRemovesTheSelectedFixtures() throws Exception {
        add(DIMMER, 0);
        add(DIMMER, 1);
        final IFixture kept = add(DIMMER, 2);
        // The selection is in view rows; with patches 0, 1 and 2 in order, rows 0 and 1 are the
        // first two fixtures.
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 1));
        assertTrue(Gui.press(table, "DELETE"));
        assertEquals(List.of(kept), project.getFixtures());
    }

    /**
     * The setup is a dimmer at 0, a dimmer at 5 and an RGB at 20. Dropping the RGB a quarter row
     * above the middle of row 1 places it after row 0, in the gap from 1 to 4, so the view becomes
     * 1, 2, 6. The third row is now the dimmer at 5. Dropping it at the same point finds no free
     * channel after the dimmer at 0 and the RGB at 1 to 3, so it keeps patch 5.
     */
    @Test
    void draggingRowsShiftsTheirPatchesIntoTheGap() throws Exception {
        add(DIMMER, 0);
        final IFixture refused = add(DIMMER, 5);
        final IFixture moved = add(RGB, 20);
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(2, 2));
        final Point into = cell(1);
        into.translate(0, -table.getRowHeight() / 4);
        Gui.drag(table, cell(2), table, into);
        assertEquals(1, moved.getPatchIndex());
        assertEquals(List.of(1, 2, 6), viewPatches());
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(2, 2));
        Gui.drag(table, cell(2), table, into);
        assertEquals(5, refused.getPatchIndex());
    }

    /**
     * Clicking the name header changes nothing, and one click on the patch header turns the order
     * to descending, so the view shows 10 then 1. A dimmer dropped afterwards gets index 10 and is
     * shown first.
     */
    @Test
    void headerClickSortsByPatchOnly() throws Exception {
        add(DIMMER, 9);
        add(DIMMER, 0);
        final Rectangle name = Gui.onEdt(() -> table.getTableHeader().getHeaderRect(2));
        final Rectangle patch = Gui.onEdt(() -> table.getTableHeader().getHeaderRect(0));
        for (Rectangle header : List.of(name, patch)) {
            // A left click event is built by hand and dispatched on the header, 5 pixels inside
            // each header rectangle.
            SwingUtilities.invokeAndWait(() -> table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, header.x + 5, header.y + 5, 1, false, MouseEvent.BUTTON1)));
        }
        assertEquals(List.of(10, 1), viewPatches());
        final JList<?> list = Gui.find(JList.class);
        final Point from = Gui.onEdt(() -> list.indexToLocation(DIMMER));
        from.translate(20, 5);
        Gui.drag(list, from, table, new Point(100, 100));
        assertEquals(List.of(11, 10, 1), viewPatches());
    }

    /**
     * Three dimmers at 4, 5 and 6 become one RGB at 4. Each dimmer's level becomes one channel of
     * the merged colour in every step. Here red comes from 200, green from 50 and blue from 9.
     */
    @Test
    void mergeFromThePopupJoinsThreeDimmersIntoOneRgbFixture() throws Exception {
        final IFixture red = add(DIMMER, 4), green = add(DIMMER, 5), blue = add(DIMMER, 6);
        // A HashMap is used because the merge rewrites the step's values to key them by the merged
        // fixture; a Map.of map refuses any change.
        final StepImpl step = new StepImpl(0, 0, new HashMap<>(Map.of(red, new Color(200, 200, 200), green, new Color(50, 50, 50), blue, new Color(9, 9, 9))));
        SwingUtilities.invokeAndWait(() -> {
            final SceneImpl scene = new SceneImpl("s");
            scene.addStep(0, step);
            project.addScene(0, scene);
            table.setRowSelectionInterval(0, 2);
        });
        Gui.rightClick(table, cell(1));
        SwingUtilities.invokeAndWait(Gui.button("Merge To RGB")::doClick);
        final IFixture merged = project.getFixtures().get(0);
        assertEquals(1, project.getFixtures().size());
        assertEquals("RGB", merged.getTypeName());
        assertEquals(4, merged.getPatchIndex());
        assertEquals(new Color(200, 50, 9), step.getValue(merged));
    }
}
