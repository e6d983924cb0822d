package talledex.table;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/** Drives the windows of a test with a Robot under Xvfb and disposes of them after each test. */
abstract class RobotTest {

    static final int LEFT = InputEvent.BUTTON1_DOWN_MASK;
    static final int RIGHT = InputEvent.BUTTON3_DOWN_MASK;
    static Robot robot;

    @BeforeAll
    static void robot() throws Exception {
        robot = new Robot();
        robot.setAutoDelay(20);
    }

    @AfterEach
    void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) robot.delay(20);
        robot.waitForIdle();
        assertTrue(done.getAsBoolean());
    }

    /** Shows the content in a frame at the screen's corner and waits until the frame is active. */
    static void showInFrame(Component content, int width, int height) throws Exception {
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(content);
            frame.setBounds(0, 0, width, height);
            frame.setVisible(true);
        });
        waitFor(frame::isActive);
    }

    static void keys(int... codes) {
        for (int code : codes) robot.keyPress(code);
        for (int i = codes.length - 1; i >= 0; i--) robot.keyRelease(codes[i]);
        robot.waitForIdle();
    }

    /** Clicks the middle of a cell count times with the button, holding the modifier keys. */
    static void click(JTable table, int row, int col, int button, int count, int... modifiers) {
        Rectangle cell = table.getCellRect(row, col, true);
        clickAt(table, cell.x + cell.width / 2, cell.y + cell.height / 2, button, count, modifiers);
    }

    /** Clicks the middle of a component, such as a menu item, once with the left button. */
    static void click(Component component) {
        clickAt(component, component.getWidth() / 2, component.getHeight() / 2, LEFT, 1);
    }

    /** Clicks at x, y inside the component count times with the button, holding the modifier keys. */
    static void clickAt(Component component, int x, int y, int button, int count, int... modifiers) {
        Point p = component.getLocationOnScreen();
        robot.mouseMove(p.x + x, p.y + y);
        for (int m : modifiers) robot.keyPress(m);
        for (int i = 0; i < count; i++) {
            robot.mousePress(button);
            robot.mouseRelease(button);
        }
        for (int m : modifiers) robot.keyRelease(m);
        robot.waitForIdle();
    }

    /** Drags the header's border after the first column to the right and returns its new width. */
    static int widenFirstColumn(JTable table) {
        int width = table.getColumnModel().getColumn(0).getWidth();
        Point edge = table.getTableHeader().getLocationOnScreen();
        robot.mouseMove(edge.x + width - 1, edge.y + 5);
        robot.mousePress(LEFT);
        for (int x = 1; x <= 40; x += 3) robot.mouseMove(edge.x + width - 1 + x, edge.y + 5);
        robot.mouseRelease(LEFT);
        robot.waitForIdle();
        return table.getColumnModel().getColumn(0).getWidth();
    }
}
