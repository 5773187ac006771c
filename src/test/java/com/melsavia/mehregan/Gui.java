/*
 * Test helper: shows the program's main window with a new project and drives it as a user does,
 * through its components, key bindings and popup menus, and through java.awt.Robot for drag and
 * drop.
 */
package com.melsavia.mehregan;

import com.melsavia.mehregan.model.project.MehreganProjectFactoryImpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class Gui {

    private Gui() {
    }

    /** Shows the main window with a new, empty project, as File > New does once nothing is to be saved. */
    public static MainFrame newProject() throws Exception {
        return onEdt(() -> {
            final MainFrame frame = MainFrame.getInstance();
            frame.setSize(1200, 800);
            frame.setVisible(true);
            frame.stateManager.setNew(new MehreganProjectFactoryImpl().create());
            return frame;
        });
    }

    public static <T> T onEdt(final Callable<T> task) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return task.call();
        }
        final FutureTask<T> future = new FutureTask<>(task);
        SwingUtilities.invokeAndWait(future);
        return future.get();
    }

    /** The showing components of the type that pass the test, in every window, in tree order. */
    public static <C extends Component> List<C> findAll(final Class<C> type, final Predicate<C> test) throws Exception {
        return onEdt(() -> {
            final List<C> found = new ArrayList<>();
            for (Window window : Window.getWindows()) {
                collect(window, type, test, found);
            }
            return found;
        });
    }

    /** The first showing component of the type that passes the test, or null. */
    public static <C extends Component> C find(final Class<C> type, final Predicate<C> test) throws Exception {
        final List<C> found = findAll(type, test);
        return found.isEmpty() ? null : found.get(0);
    }

    public static <C extends Component> C find(final Class<C> type) throws Exception {
        return find(type, c -> true);
    }

    private static <C extends Component> void collect(final Component c, final Class<C> type, final Predicate<C> test, final List<C> found) {
        if (!c.isShowing()) {
            return;
        }
        if (type.isInstance(c) && test.test(type.cast(c))) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, test, found);
            }
        }
    }

    /** Waits until a button or menu item with the text or tool tip shows, and returns it. */
    public static AbstractButton button(final String text) throws Exception {
        for (int i = 0; i < 100; ++i) {
            final AbstractButton b = find(AbstractButton.class, c -> text.equals(c.getText()) || text.equals(c.getToolTipText()));
            if (b != null) {
                return b;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(text + " not shown");
    }

    /** Types the text into the cell's editor and presses Enter; false when the editor stays open. */
    public static boolean edit(final JTable table, final int row, final int column, final String text) throws Exception {
        return onEdt(() -> {
            table.editCellAt(row, column);
            final JTextField field = (JTextField) table.getEditorComponent();
            field.setText(text);
            if (field instanceof JFormattedTextField) {
                try {
                    ((JFormattedTextField) field).commitEdit();
                } catch (ParseException ex) {
                    return false;
                }
            }
            return table.getCellEditor().stopCellEditing();
        });
    }

    /** Runs what the component binds the key to while it has the focus; false when nothing ran. */
    public static boolean press(final JComponent c, final String keyStroke) throws Exception {
        final KeyStroke ks = KeyStroke.getKeyStroke(keyStroke);
        return onEdt(() -> SwingUtilities.notifyAction(c.getActionMap().get(c.getInputMap(JComponent.WHEN_FOCUSED).get(ks)), ks,
                new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, ks.getModifiers(), ks.getKeyCode(), KeyEvent.CHAR_UNDEFINED), c, ks.getModifiers()));
    }

    /** A right-button press at the point, which opens a component's popup menu. */
    public static void rightClick(final Component c, final Point p) throws Exception {
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, p.x, p.y, 1, true, MouseEvent.BUTTON3)));
    }

    /** Drags with the mouse from a point of one component to a point of another. */
    public static void drag(final Component from, final Point a, final Component to, final Point b) throws Exception {
        final Point start = onEdt(() -> screen(from, a));
        final Point end = onEdt(() -> screen(to, b));
        final Robot robot = new Robot();
        robot.setAutoDelay(20);
        robot.mouseMove(start.x, start.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 20; ++i) {
            robot.mouseMove(start.x + (end.x - start.x) * i / 20, start.y + (end.y - start.y) * i / 20);
        }
        robot.delay(200);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.delay(300);
        robot.waitForIdle();
    }

    private static Point screen(final Component c, final Point p) {
        final Point s = c.getLocationOnScreen();
        s.translate(p.x, p.y);
        return s;
    }
}
