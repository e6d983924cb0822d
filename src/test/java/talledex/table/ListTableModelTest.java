/*
 * Tests ListTableModel and ClienteModel against the database of the "talledex" unit. The seed
 * method stores two clients once, and every test reads those shared rows through the one static
 * DataBaseManager. The checks cover column titles and lookup from DisplayName, editability, enum
 * display, loading by query string, query object and list, filtering by date, and adding and
 * removing rows. The row counts expect that only these two clients exist.
 */
package talledex.table;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import talledex.table.ant.DisplayName;
import talledex.table.example.Cliente;
import talledex.table.example.ClienteModel;
import talledex.table.mod.ListTableModel;
import talledex.table.utl.DataBaseManager;

class ListTableModelTest {

    /**
     * One manager, and so one EntityManager, for the seed and for every test.
     */
    static DataBaseManager db = new DataBaseManager("talledex", "target", "target/layouts");

    /**
     * Subclass with one extra DisplayName field. The column test expects its own field as column
     * 0, ahead of the inherited ones.
     */
    static class Vip extends Cliente {
        @DisplayName(displayName = "Nivel")
        String nivel;
    }

    /**
     * Ana is dated Date(0) with estado 1 (ACTIVO). Luis is dated now with estado 7, which has no
     * Estado constant. Ana is stored first, so she has the lower id.
     */
    @BeforeAll
    static void seed() {
        EntityManager em = db.getEntityManager();
        em.getTransaction().begin();
        em.persist(new Cliente("Ana", "C1", 10.0, new Date(0), 1));
        em.persist(new Cliente("Luis", "C2", 20.0, new Date(), 7));
        em.getTransaction().commit();
    }

    /**
     * Six columns are expected: nivel plus Cliente's five fields, without id. "CODIGO" finding
     * column 2 expects lookup by field name regardless of case.
     */
    @Test
    void columnsComeFromDisplayNamesOwnFieldsFirstWithoutId() {
        ListTableModel model = new ListTableModel(Vip.class, db);
        assertEquals(6, model.getColumnCount());
        assertEquals("Nivel", model.getColumnName(0));
        assertEquals("Nombre", model.getColumnName(1));
        assertEquals(-1, model.findColumn("id"));
        assertEquals(2, model.findColumn("CODIGO"));
    }

    /**
     * A new model is expected to be read-only throughout, checked even before any row is loaded.
     * After setReadOnly(false), only the edit = false column stays locked.
     */
    @Test
    void readOnlyLocksEveryCellThenEditFalseLocksItsColumn() {
        ListTableModel model = new ListTableModel(Cliente.class, db);
        assertFalse(model.isCellEditable(0, 0));
        model.setReadOnly(false);
        assertTrue(model.isCellEditable(0, 0));
        assertFalse(model.isCellEditable(0, model.findColumn("codigo")));
    }

    /**
     * The estado column is expected to report String, since it shows constant names, while saldo
     * keeps Double. Ana's 1 becomes "ACTIVO" and Luis's 7 has no constant, so it gives null.
     */
    @Test
    void enumFieldShowsConstantNameOrNull() {
        ListTableModel model = new ListTableModel(Cliente.class, db);
        model.cargarDatos();
        int estado = model.findColumn("estado");
        assertEquals(String.class, model.getColumnClass(estado));
        assertEquals(Double.class, model.getColumnClass(model.findColumn("saldo")));
        assertEquals("ACTIVO", model.getValueAt(0, estado));
        assertNull(model.getValueAt(1, estado));
    }

    /**
     * Row counts are read through a JTable, so each load must reach the table. Column 0 is nombre.
     * The query saldo < 15 matches only Ana (10.0), and the last load shows an unstored client
     * from a plain list.
     */
    @Test
    void loadsByNamedQueryQueryStringQueryObjectAndList() {
        ListTableModel model = new ListTableModel(Cliente.class, db);
        JTable table = new JTable(model);
        model.cargarDatos();
        assertEquals(2, table.getRowCount());
        assertEquals("Ana", ((Cliente) model.getRow(0)).getNombre());
        model.setQuery("select c from Cliente c where c.nombre = :n");
        model.setParameterQuery("n", "Luis");
        model.cargarDatos();
        assertEquals(1, table.getRowCount());
        assertEquals("Luis", model.getValueAt(0, 0));
        model.setQuery(db.getEntityManager().createQuery("select c from Cliente c where c.saldo < 15"));
        model.cargarDatos();
        assertEquals("Ana", model.getValueAt(0, 0));
        model.cargarDatos(new ArrayList<>(Arrays.asList(new Cliente("X", null, 1.0, null, null))));
        assertEquals("X", table.getValueAt(0, 0));
    }

    /**
     * The model filters on today's date, so only Luis matches; Ana's Date(0) falls on another day.
     */
    @Test
    void subclassFiltersByDate() {
        ClienteModel model = new ClienteModel(db);
        model.setDate(new Date());
        model.cargarDatos();
        assertEquals(1, model.getRowCount());
        assertEquals("Luis", model.getValueAt(0, 0));
    }

    /**
     * Starting from an empty list, two added rows show as two rows. Removing row 0 moves B to row
     * 0, and clearData leaves no rows.
     */
    @Test
    void addRemoveAndClearChangeTheRowsShown() {
        ListTableModel model = new ListTableModel(Cliente.class, db);
        JTable table = new JTable(model);
        List<Object> rows = new ArrayList<>();
        model.cargarDatos(rows);
        model.addRow(new Cliente("A", null, 1.0, null, null));
        model.addRow(new Cliente("B", null, 1.0, null, null));
        assertEquals(2, table.getRowCount());
        model.removeRow(0);
        assertEquals("B", table.getValueAt(0, 0));
        model.clearData();
        assertEquals(0, table.getRowCount());
    }
}
