/*
 * Drives SearchForm dialogs with real keyboard and mouse input from RobotTest and checks what each
 * one hands back after it closes. Four Cliente rows are stored once in a shared database, and each
 * test builds a freshly loaded ListTableModel over them. A test opens the form, types into the
 * first column's filter field, clicks rows, closes with a key and then reads getSelectObject,
 * getListObjects or getNewDescription. Rows persisted by the reload test stay in the database, so
 * counts there are taken relative to the count seen before.
 */
package talledex.table;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Date;

import javax.persistence.EntityManager;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.toedter.calendar.JDateChooser;

import net.coderazzi.filters.gui.TableFilterHeader;
import talledex.table.example.Cliente;
import talledex.table.example.ClienteModel;
import talledex.table.frm.SearchForm;
import talledex.table.mod.ListTableModel;
import talledex.table.utl.DataBaseManager;
import talledex.table.utl.SearchCellEditor;

class SearchFormTest extends RobotTest {

    /**
     * One manager serves every test; the third argument is the folder the layout test expects its
     * properties file in.
     */
    static DataBaseManager db = new DataBaseManager("talledex", "target", "target/layouts");
    /**
     * Ana and Lola get this fixed day while the others get the current time, so a date filter set
     * to it matches exactly those two seeded rows.
     */
    static Date day = java.sql.Date.valueOf("2026-01-15");

    /**
     * Runs once for the class and nothing deletes rows afterwards, so later tests see these four
     * plus whatever earlier tests added.
     */
    @BeforeAll
    static void seed() throws Exception {
        persist(new Cliente("Ana", "C1", 10.0, day, 1));
        persist(new Cliente("Beto", "C2", 20.0, new Date(), 1));
        persist(new Cliente("Luis", "C3", 30.0, new Date(), 1));
        persist(new Cliente("Lola", "C4", 40.0, day, 1));
    }

    /**
     * Each row is committed in its own transaction, so a model loaded or reloaded afterwards can
     * read it.
     */
    static void persist(Cliente cliente) {
        EntityManager em = db.getEntityManager();
        em.getTransaction().begin();
        em.persist(cliente);
        em.getTransaction().commit();
    }

    /**
     * The form is always given a model that has already loaded its rows.
     */
    static ListTableModel loaded() {
        ListTableModel model = new ListTableModel(Cliente.class, db);
        model.cargarDatos();
        return model;
    }

    /**
     * Depth-first search in component order that tests each child before descending into it and
     * returns the first match, or null when none is found; the helpers rely on the first JTable or
     * filter header being the form's own.
     */
    static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) return type.cast(c);
            T found = c instanceof Container ? find((Container) c, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    static JTable table(SearchForm form) {
        return find(form.getContentPane(), JTable.class);
    }

    static JTextField field(SearchForm form) {
        // Model column 0 is the name column, so every text typed in these tests filters on the
        // name.
        return find(form.getContentPane(), TableFilterHeader.class).getEditor(0);
    }

    /**
     * setVisible is posted to the event thread so the test thread is not blocked if it blocks, and
     * keys are only sent once the form is active and something in it owns focus.
     */
    static void open(SearchForm form) {
        SwingUtilities.invokeLater(() -> form.setVisible(true));
        waitFor(() -> form.isActive() && form.getFocusOwner() != null);
    }

    /**
     * Lower-case letters are sent as the matching upper-case key code without Shift, and
     * upper-case letters with Shift held; e.g. "Zoe" becomes Shift+Z, O, E.
     */
    static void type(String text) {
        for (char c : text.toCharArray()) {
            if (Character.isUpperCase(c)) keys(KeyEvent.VK_SHIFT, c);
            else keys(Character.toUpperCase(c));
        }
    }

    /**
     * Clicks column 0 of a row with the left button, count times, holding the given modifier keys.
     */
    static void click(JTable table, int row, int count, int... modifiers) {
        click(table, row, 0, LEFT, count, modifiers);
    }

    /**
     * Waiting for the form to hide makes sure it has stored its result before the assertions read
     * it.
     */
    static void closeWith(SearchForm form, int... codes) {
        keys(codes);
        waitFor(() -> !form.isVisible());
    }

    @Test
    void enterPicksSelectedRowsThroughTheFilterAndDoubleClickPicksOne() {
        SearchForm form = new SearchForm(loaded());
        open(form);
        // Matching from the start, "l" keeps Luis and Lola, which become view rows 0 and 1;
        // Shift-click extends the selection to both.
        type("l");
        click(table(form), 0, 1);
        click(table(form), 1, 1, KeyEvent.VK_SHIFT);
        closeWith(form, KeyEvent.VK_ENTER);
        assertEquals("Luis", form.getSelectObject().toString());
        assertEquals("[Luis, Lola]", form.getListObjects().toString());

        open(form);
        // Row 1 is Lola here only if the filter typed in the first opening is still in force; a
        // double-click closes the form on its own.
        click(table(form), 1, 2);
        waitFor(() -> !form.isVisible());
        assertEquals("Lola", form.getSelectObject().toString());
    }

    @Test
    void filterMatchesFromStartOrAnywhereWithPatternAndClearFilterShowsAll() throws Exception {
        SearchForm start = new SearchForm(loaded());
        open(start);
        // No name starts with "u", so the default start match leaves no rows.
        type("u");
        assertEquals(0, table(start).getRowCount());
        closeWith(start, KeyEvent.VK_ESCAPE);

        // The third argument turns on matching anywhere in the text.
        SearchForm anywhere = new SearchForm(loaded(), 0, true);
        open(anywhere);
        // "ui" is found inside Luis only; adding "*s" gives "ui*s", where the asterisk stands for
        // any run of characters, and Luis still matches.
        type("ui");
        assertEquals(1, table(anywhere).getRowCount());
        type("*s");
        assertEquals("Luis", table(anywhere).getValueAt(0, 0));
        SwingUtilities.invokeAndWait(anywhere::clearFilter);
        assertEquals(anywhere.getModel().getRowCount(), table(anywhere).getRowCount());
        closeWith(anywhere, KeyEvent.VK_ESCAPE);
    }

    @Test
    void enterInFilterWithTextReturnsNewDescriptionAndEnterOnNothingKeepsOpen() throws Exception {
        SearchForm form = new SearchForm(loaded());
        open(form);
        // Enter on an empty filter field, and then on a table with no selected row, must both
        // leave the form open.
        keys(KeyEvent.VK_ENTER);
        assertTrue(form.isVisible());
        SwingUtilities.invokeAndWait(() -> table(form).requestFocusInWindow());
        waitFor(() -> table(form).isFocusOwner());
        keys(KeyEvent.VK_ENTER);
        assertTrue(form.isVisible());
        SwingUtilities.invokeAndWait(() -> field(form).requestFocusInWindow());
        waitFor(() -> field(form).isFocusOwner());
        // "Zoe" matches no row, so Enter returns the typed text as a new description and no
        // selected object or list.
        type("Zoe");
        closeWith(form, KeyEvent.VK_ENTER);
        assertEquals("Zoe", form.getNewDescription());
        assertNull(form.getSelectObject());
        assertNull(form.getListObjects());
    }

    @Test
    void escapeInFilterOrOnTableCancels() {
        SearchForm form = new SearchForm(loaded());
        open(form);
        type("ana");
        // The first Enter stores a result; Escape on the next opening must clear it, showing
        // Escape resets results left from a previous opening.
        closeWith(form, KeyEvent.VK_ENTER);
        open(form);
        closeWith(form, KeyEvent.VK_ESCAPE);
        assertNull(form.getNewDescription());
        assertNull(form.getSelectObject());
        assertNull(form.getListObjects());

        open(form);
        type("zoe");
        closeWith(form, KeyEvent.VK_ENTER);
        open(form);
        // This time the test waits for the table to hold focus, so the Escape is handled by the
        // table instead of the filter field.
        waitFor(() -> table(form).isFocusOwner());
        closeWith(form, KeyEvent.VK_ESCAPE);
        assertNull(form.getNewDescription());
        assertNull(form.getSelectObject());
        assertNull(form.getListObjects());
    }

    @Test
    void f5AndBusquedaReloadAndChosenDateFiltersTheModel() throws Exception {
        SearchForm form = new SearchForm(loaded());
        open(form);
        int before = table(form).getRowCount();
        persist(new Cliente("Nuevo", "C9", 1.0, new Date(), 1));
        // The click gives the table focus so F5 reaches it.
        click(table(form), 0, 1);
        keys(KeyEvent.VK_F5);
        assertEquals(before + 1, table(form).getRowCount());
        persist(new Cliente("Otro", "C10", 1.0, new Date(), 1));
        SwingUtilities.invokeAndWait(form::Busqueda);
        assertEquals(before + 2, table(form).getRowCount());
        closeWith(form, KeyEvent.VK_ESCAPE);

        ClienteModel byDate = new ClienteModel(db);
        // The fourth argument adds a date chooser whose date filters the model's rows.
        SearchForm dated = new SearchForm(byDate, 0, false, true);
        open(dated);
        SwingUtilities.invokeAndWait(() -> find(dated.getContentPane(), JDateChooser.class).setDate(day));
        // Only Ana and Lola carry the seeded day; the rows added above use the current time.
        assertEquals(2, table(dated).getRowCount());
        assertEquals("Ana", table(dated).getValueAt(0, 0));
        closeWith(dated, KeyEvent.VK_ESCAPE);
    }

    @Test
    void startCharIsSeededIntoTheFocusedFilterField() {
        SearchForm form = new SearchForm(loaded());
        // The start char is put into the filter field when the form opens, and "b" leaves only
        // Beto.
        form.setStartChar('b');
        open(form);
        assertTrue(field(form).isFocusOwner());
        assertEquals("b", field(form).getText());
        assertEquals(1, table(form).getRowCount());
        closeWith(form, KeyEvent.VK_ESCAPE);
    }

    @Test
    void resizedColumnAndSizeAreSavedAndRestoredByName() {
        // Deleting the file first makes the test start with no saved layout.
        new File("target/layouts/SearchLayout.properties").delete();
        ListTableModel model = loaded();
        model.setModelName("SearchLayout");
        SearchForm form = new SearchForm(model);
        open(form);
        JTable table = table(form);
        int width = table.getColumnModel().getColumn(0).getWidth();
        int resized = widenFirstColumn(table);
        assertNotEquals(width, resized);
        closeWith(form, KeyEvent.VK_ESCAPE);
        assertTrue(new File("target/layouts/SearchLayout.properties").exists());

        ListTableModel again = loaded();
        again.setModelName("SearchLayout");
        SearchForm reopened = new SearchForm(again);
        // The size is compared before showing, so it has to be applied by the constructor; the
        // column width is checked only after showing.
        assertEquals(form.getSize(), reopened.getSize());
        open(reopened);
        assertEquals(resized, table(reopened).getColumnModel().getColumn(0).getWidth());
        closeWith(reopened, KeyEvent.VK_ESCAPE);
    }

    @Test
    void ctrlShiftF2TogglesDecorationAndShowsAgainWithFilterRow() {
        SearchForm form = new SearchForm(loaded());
        open(form);
        // The click gives the table focus so the key chord reaches the form.
        click(table(form), 0, 1);
        keys(KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT, KeyEvent.VK_F2);
        waitFor(() -> form.isShowing() && !form.isUndecorated() && field(form).isShowing());
    }

    /**
     * The cell editor builds its own SearchForm, so the test finds it as the active window of that
     * class, or gets null when none is active.
     */
    static SearchForm showing() {
        return (SearchForm) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof SearchForm && w.isActive()).findFirst().orElse(null);
    }

    @Test
    void searchCellEditorOpensAtCellSeededAndWritesPickOrDescription() throws Exception {
        JTable table = new JTable(new DefaultTableModel(3, 2));
        table.getColumnModel().getColumn(0).setCellEditor(new SearchCellEditor(loaded()));
        showInFrame(table, 900, 300);
        // A double-click must neither start editing nor open a form.
        click(table, 0, 2);
        assertFalse(table.isEditing());
        assertNull(showing());

        // Editing is started the way JTable starts it on a key; a robot key's own KEY_TYPED can
        // reach the field after the form has seeded it, typing the letter twice.
        startEditing(table, 0, 'a');
        waitFor(() -> showing() != null);
        SearchForm form = showing();
        Point cell = table.getLocationOnScreen();
        // The cell is in row 0, so the form's top edge must line up with the table's top on
        // screen.
        assertEquals(cell.y, form.getY());
        assertEquals("a", field(form).getText());
        // Filtering with "a" from the start leaves Ana as view row 0, so Enter writes that Cliente
        // into the cell.
        click(table(form), 0, 1);
        closeWith(form, KeyEvent.VK_ENTER);
        assertEquals("Ana", table.getModel().getValueAt(0, 0).toString());

        startEditing(table, 1, 'Z');
        // The earlier form reference is used here, which only passes if the editor shows the same
        // SearchForm instance again.
        waitFor(() -> showing() != null && field(form).isFocusOwner());
        type("oe");
        waitFor(() -> field(form).getText().equals("Zoe"));
        closeWith(form, KeyEvent.VK_ENTER);
        // With no row matching "Zoe", the typed text itself is written to the cell as a String.
        assertEquals("Zoe", table.getModel().getValueAt(1, 0));

        // Here a real robot keystroke on a selected cell starts editing, and Escape leaves the
        // cell at null, its value in a fresh DefaultTableModel.
        click(table, 2, 1);
        type("b");
        waitFor(() -> showing() != null);
        closeWith(form, KeyEvent.VK_ESCAPE);
        assertNull(table.getModel().getValueAt(2, 0));
    }

    @Test
    void cellEditorStartsOnlyOnEnterLetterDigitOrAsteriskWhenAllowed() {
        JTable table = new JTable();
        SearchCellEditor plain = new SearchCellEditor(loaded());
        SearchCellEditor asterisk = new SearchCellEditor(loaded(), true);
        // Key events with a letter, digit or newline start editing, a minus sign never does, and
        // an asterisk only when the second constructor argument is true.
        assertTrue(plain.isCellEditable(typed(table, 'a')));
        assertTrue(plain.isCellEditable(typed(table, '7')));
        assertTrue(plain.isCellEditable(typed(table, '\n')));
        assertFalse(plain.isCellEditable(typed(table, '-')));
        assertFalse(plain.isCellEditable(typed(table, '*')));
        assertTrue(asterisk.isCellEditable(typed(table, '*')));
        // An editor built with no model refuses even a letter.
        assertFalse(new SearchCellEditor().isCellEditable(typed(table, 'a')));
        // A double-click at (1,1) with no modifiers is refused as well.
        assertFalse(plain.isCellEditable(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false)));
    }

    static void startEditing(JTable table, int row, char c) {
        // Posted to the event thread, this starts editing column 0 with a synthetic typed event,
        // without a robot key.
        SwingUtilities.invokeLater(() -> table.editCellAt(row, 0, typed(table, c)));
    }

    static KeyEvent typed(JTable table, char c) {
        // KEY_TYPED events carry the character and must use VK_UNDEFINED as their key code.
        return new KeyEvent(table, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c);
    }
}
