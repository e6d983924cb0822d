/*
 * Exercises SpanTable and SpanForm over a small SpanModel laid out by position: label cells, data
 * cells bound to ids, one cell merged over three columns and one locked data cell. FichaModel
 * keeps values in a map keyed by data id and records lifecycle calls in a list, so no database is
 * needed for most tests. show() puts the bare table in a frame with the model's span renderer and
 * editor, while showForm() puts a SpanForm inside a desktop pane. Tests then use robot clicks and
 * keys and check selection, stored values, the system clipboard, the popup menu, saved layout
 * files, the validation dialog and renderer output.
 */
package talledex.table;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import talledex.table.example.Cliente;
import talledex.table.frm.SpanForm;
import talledex.table.spn.SpanModel;
import talledex.table.spn.SpanTable;
import talledex.table.utl.FormatCellRenderer;
import talledex.table.utl.SpanCellRenderer;
import talledex.table.utl.TabSettings;

class SpanTest extends RobotTest {

    /** Name spanned over three columns, a locked code and a balance, backed by a plain map. */
    static class FichaModel extends SpanModel {
        final Map<String, Object> values = new HashMap<>();
        final List<String> calls = new ArrayList<>();

        FichaModel() {
            // Four empty headers give four columns; the maps below use rows 0 and 1, so the only
            // editable data cells are (0,1), spanning columns 1 to 3, and (1,3), since (1,1) is
            // locked.
            super(new String[]{"", "", "", ""});
            addToLabelMap(0, 0, "Nombre");
            addToDataMap(0, 1, "nombre");
            addToSpanMap(0, 1, 3);
            addToLabelMap(1, 0, "Código");
            addToDataMap(1, 1, "codigo");
            addToNoEditableList(1, 1);
            addToLabelMap(1, 2, "Saldo");
            addToDataMap(1, 3, "saldo");
            setCellRenderer();
            setCellEditor();
            // False lets typing, paste, cut and Delete change values; the Delete test switches it
            // on and off.
            setReadOnly(false);
            values.put("nombre", "Ana");
            values.put("codigo", "C1");
            values.put("saldo", "5");
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Label cells return their text and data cells look up their id; e.g. (1,3) maps to
            // "saldo" and returns "5".
            return isLabelCell(row, col) ? getLabelMap(row, col) : values.get(getIdDato(row, col));
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // Firing the update repaints the cell and, inside a SpanForm, moves the selection to
            // the next row.
            values.put(getIdDato(row, col), value);
            fireTableCellUpdated(row, col);
        }

        /**
         * Each override records its name so the form-actions test can check which model methods
         * its buttons reach.
         */
        @Override public void cargarDatos() { calls.add("cargarDatos"); }
        @Override public void Save() { calls.add("Save"); }
        @Override public void Delete() { calls.add("Delete"); }
        @Override public void Evento(String key) { calls.add("Evento " + key); }
    }

    /**
     * JUnit builds a new test instance per test, so every test starts from the same values and an
     * empty call list.
     */
    FichaModel model = new FichaModel();
    SpanTable table;

    void show() throws Exception {
        table = new SpanTable(model);
        // Making the model's renderer and editor the defaults for Object routes every cell through
        // them.
        table.setDefaultRenderer(Object.class, model.getCellRenderer());
        table.setDefaultEditor(Object.class, model.getCellEditor());
        showInFrame(table, 400, 200);
        // Column 3 of row 0 lies inside the merged cell, and the click selects its anchor (0,1).
        click(0, 3);
    }

    void click(int row, int col) {
        click(table, row, col, LEFT, 1);
    }

    static SpanTable grid(SpanForm form) {
        // The grid is the view of the scroll pane that is the form's first content component.
        return (SpanTable) ((JScrollPane) form.getContentPane().getComponent(0)).getViewport().getView();
    }

    SpanForm showForm() throws Exception {
        SpanForm form = new SpanForm(model);
        JDesktopPane desktop = new JDesktopPane();
        desktop.add(form);
        // A desktop pane does not lay out its children, so the inner frame needs explicit bounds.
        form.setBounds(0, 0, 400, 150);
        form.setVisible(true);
        showInFrame(desktop, 500, 300);
        table = grid(form);
        return form;
    }

    void assertSelected(int row, int col) {
        // Row and column are compared as one string so a failure shows both.
        assertEquals(row + "," + col, table.getSelectedRow() + "," + table.getSelectedColumn());
    }

    @Test
    void mergedCellIsDrawnAsOneAndAClickAnywhereInItSelectsIt() throws Exception {
        show();
        assertEquals(2, table.getRowCount());
        // With equal column widths, the merged cell is three single cells wide.
        assertEquals(table.getCellRect(1, 1, true).width * 3, table.getCellRect(0, 1, true).width);
        assertSelected(0, 1);
        BufferedImage image = new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> table.paint(image.getGraphics()));
        int grid = table.getGridColor().getRGB();
        int y = table.getRowHeight() / 2;
        // Row 1 has a grid line left of column 1, while row 0 has none left of column 2 because
        // that point is inside the merged cell.
        assertEquals(grid, image.getRGB(table.getCellRect(1, 1, true).x - 1, y + table.getRowHeight()));
        assertNotEquals(grid, image.getRGB(table.getCellRect(1, 2, true).x - 1, y));
    }

    @Test
    void tabAndArrowsSkipLabelsAndLockedCellsAndWrap() throws Exception {
        show();
        // Tab moves only between the two editable data cells and wraps; Left wraps backwards the
        // same way.
        keys(KeyEvent.VK_TAB);
        assertSelected(1, 3);
        keys(KeyEvent.VK_TAB);
        assertSelected(0, 1);
        keys(KeyEvent.VK_LEFT);
        assertSelected(1, 3);
        // Clicking the locked cell leaves the selection on (0,1), not on the locked cell.
        click(1, 1);
        assertSelected(0, 1);
    }

    @Test
    void typingEditsThroughTheSpanEditorDeleteClearsUnlessReadOnlyAndKeyEditGate() throws Exception {
        show();
        // With key editing off, F2 must not start an editor.
        table.setIsKeyEdit(false);
        keys(KeyEvent.VK_F2);
        assertFalse(table.isEditing());
        table.setIsKeyEdit(true);
        keys(KeyEvent.VK_F2);
        assertTrue(table.isEditing());
        assertSame(model.getCellEditor(), table.getCellEditor());
        // No Shift is held, so the typed B appends a lower-case "b" to "Ana".
        keys(KeyEvent.VK_B);
        keys(KeyEvent.VK_ENTER);
        assertEquals("Anab", model.values.get("nombre"));

        click(1, 3);
        model.setReadOnly(true);
        // Delete leaves a read-only model unchanged and otherwise stores null.
        keys(KeyEvent.VK_DELETE);
        assertEquals("5", model.values.get("saldo"));
        model.setReadOnly(false);
        keys(KeyEvent.VK_DELETE);
        assertNull(model.values.get("saldo"));
    }

    @Test
    void enterAfterTypingOnASelectedCellOfAShownSpanFormStoresTheValue() throws Exception {
        showForm();
        // In a shown SpanForm, typing on a selected cell starts editing without F2, and Enter
        // stores "5b" and ends editing.
        click(1, 3);
        keys(KeyEvent.VK_B);
        keys(KeyEvent.VK_ENTER);
        assertEquals("5b", model.values.get("saldo"));
        assertFalse(table.isEditing());
    }

    @Test
    void ctrlCopyCutAndPasteGoThroughTheSystemClipboard() throws Exception {
        show();
        keys(KeyEvent.VK_CONTROL, KeyEvent.VK_C);
        // Copy puts the cell text plus a newline on the clipboard; paste stores it without the
        // newline.
        assertEquals("Ana\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        click(1, 3);
        keys(KeyEvent.VK_CONTROL, KeyEvent.VK_V);
        assertEquals("Ana", model.values.get("saldo"));
        click(0, 1);
        keys(KeyEvent.VK_CONTROL, KeyEvent.VK_X);
        assertNull(model.values.get("nombre"));
    }

    @Test
    void spanFormActionsReachTheModelAndARowUpdateMovesToTheNextRow() throws Exception {
        SpanForm form = new SpanForm(model);
        // Five actions yield four recorded calls, so only one cargarDatos comes from nuevo and
        // cancelar together.
        form.nuevo();
        form.cancelar();
        form.guardar();
        form.eliminar();
        form.evento("F9");
        assertEquals(List.of("cargarDatos", "Save", "Delete", "Evento F9"), model.calls);
        SpanTable grid = grid(form);
        // Updating row 0 moves the grid to row 1, and updating the last row wraps back to row 0,
        // even though the form is never shown.
        model.setValueAt("Luis", 0, 1);
        assertEquals(1, grid.getSelectedRow());
        model.setValueAt("7", 1, 3);
        assertEquals(0, grid.getSelectedRow());
    }

    @Test
    void dataValidateShowsEveryMessageOnceAndPassesAValidObject() throws Exception {
        // An empty name and a negative balance both fail validation.
        model.setObject(new Cliente("", "C1", -1.0, new Date(), 1));
        boolean[] result = {true};
        // DataValidate shows a dialog that blocks until closed, so it runs on its own thread while
        // the test looks for the dialog.
        Thread check = new Thread(() -> result[0] = model.DataValidate("Ficha"));
        check.start();
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
        JDialog dialog = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).findFirst().get();
        assertEquals("Ficha", dialog.getTitle());
        String message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage().toString();
        // Both messages appear in one dialog titled with the argument passed to DataValidate.
        assertTrue(message.contains("El nombre es obligatorio") && message.contains("El saldo no puede ser negativo"));
        SwingUtilities.invokeAndWait(dialog::dispose);
        check.join(5000);
        assertFalse(result[0]);

        model.setObject(new Cliente("Ana", "C1", 1.0, new Date(), 1));
        // Run on the test thread, this only returns because a valid object shows no dialog.
        assertTrue(model.DataValidate("Ficha"));
    }

    @Test
    void rightClickSelectsTheCellUnderThePointerAndItsMenuCopiesAndPastes() throws Exception {
        show();
        // The popup menu is found among the table's own child components.
        JPopupMenu menu = (JPopupMenu) Arrays.stream(table.getComponents()).filter(c -> c instanceof JPopupMenu).findFirst().get();
        click(table, 1, 3, RIGHT, 1);
        assertSelected(1, 3);
        waitFor(menu::isShowing);
        // Menu item 1 copies the cell under the pointer and item 2 pastes into it.
        click(menu.getComponent(1));
        assertEquals("5\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        click(table, 0, 1, RIGHT, 1);
        waitFor(menu::isShowing);
        click(menu.getComponent(2));
        assertEquals("5", model.values.get("nombre"));
    }

    @Test
    void shiftDoubleClickTogglesTheHeaderAndAResizedColumnIsSavedOnCloseAndRestored() throws Exception {
        // Layout files are written to this folder under the model name.
        TabSettings.setPath("target/layouts");
        File saved = new File("target/layouts/Ficha.properties");
        saved.delete();
        model.setModelName("Ficha");
        SpanForm form = showForm();
        // A Shift double-click shows the header so a column can be dragged wider; a second one
        // hides it and saves the layout.
        click(table, 1, 3, LEFT, 2, KeyEvent.VK_SHIFT);
        waitFor(() -> table.getTableHeader().isShowing() && table.getTableHeader().getHeight() > 10);
        int width = table.getColumnModel().getColumn(0).getWidth();
        int resized = widenFirstColumn(table);
        assertNotEquals(width, resized);
        click(table, 1, 3, LEFT, 2, KeyEvent.VK_SHIFT);
        waitFor(() -> !table.getTableHeader().isVisible() && saved.exists());
        // The file is deleted again so that the save done by closing the form can be seen on its
        // own.
        saved.delete();
        SwingUtilities.invokeAndWait(form::doDefaultCloseAction);
        waitFor(saved::exists);
        // A new SpanForm on the same model restores the saved width while it is being built.
        assertEquals(resized, grid(new SpanForm(model)).getColumnModel().getColumn(0).getWidth());
    }

    @Test
    void renderersShowLabelsInTheTitleColourValuesByTypeRowShadesAndPerCellSettings() throws Exception {
        Locale locale = Locale.getDefault();
        // The US locale fixes the grouping and decimal signs the number assertions expect; the old
        // default is restored in finally.
        Locale.setDefault(Locale.US);
        try {
            show();
            model.values.put("saldo", -1234.5);
            model.values.put("codigo", java.sql.Date.valueOf("2026-01-15"));
            SpanCellRenderer span = model.getCellRenderer();
            Color title = UIManager.getLookAndFeel().getDefaults().getColor("InternalFrame.activeTitleBackground");
            // Label cells are painted in the look and feel's active title colour, and a negative
            // amount is right-aligned in parentheses.
            assertEquals(title, table.prepareRenderer(span, 1, 2).getBackground());
            JFormattedTextField saldo = (JFormattedTextField) table.prepareRenderer(span, 1, 3);
            assertEquals("(1,234.50)", saldo.getText());
            assertEquals(SwingConstants.RIGHT, saldo.getHorizontalAlignment());
            assertEquals("15/01/2026", ((JFormattedTextField) table.prepareRenderer(span, 1, 1)).getText());
            // A colour set on (0,13), which is not a data cell, has no effect, while one set on
            // (1,3) is used.
            span.setCellBackColor(0, 13, Color.GREEN);
            assertNotEquals(Color.GREEN, table.prepareRenderer(span, 1, 3).getBackground());
            assertFalse(model.isDataCell(0, 13));
            span.setCellBackColor(1, 3, Color.PINK);
            assertEquals(Color.PINK, table.prepareRenderer(span, 1, 3).getBackground());
            DefaultTableCellRenderer own = new DefaultTableCellRenderer();
            // A renderer set for a single cell is returned as it is for that cell.
            span.setRenderer(1, 1, own);
            assertSame(own, table.prepareRenderer(span, 1, 1));

            JTable list = new JTable(new DefaultTableModel(new Object[][]{{"Ana", 7, 1234.5}, {"Beto", 8, 2.0}}, new Object[]{"a", "b", "c"}));
            FormatCellRenderer format = new FormatCellRenderer();
            list.setDefaultRenderer(Object.class, format);
            // Doubles get grouping and two decimals and are right-aligned unless setColAlignment
            // overrides their column.
            format.setColAlignment(1, SwingConstants.LEFT);
            JFormattedTextField amount = (JFormattedTextField) list.prepareRenderer(format, 0, 2);
            assertEquals("1,234.50", amount.getText());
            assertEquals(SwingConstants.RIGHT, amount.getHorizontalAlignment());
            // Row 0 gets a brighter shade of the table background and row 1 the plain one.
            assertEquals(list.getBackground().brighter(), amount.getBackground());
            JFormattedTextField number = (JFormattedTextField) list.prepareRenderer(format, 1, 1);
            assertEquals(list.getBackground(), number.getBackground());
            assertEquals(SwingConstants.LEFT, number.getHorizontalAlignment());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
