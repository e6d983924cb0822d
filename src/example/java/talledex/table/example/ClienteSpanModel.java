/*
 * Example SpanModel: one Cliente as labels and data cells over four columns, the name spanned over
 * three and the code locked. Save validates and persists, Delete removes, cargarDatos reloads.
 */
package talledex.table.example;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.persistence.EntityManager;

import talledex.table.spn.SpanModel;
import talledex.table.utl.DataBaseManager;

/**
 * Lays one client over a grid of three rows and four unnamed columns. Row 0 holds the Nombre
 * label, then nombre spanning columns 1 to 3. Row 1 holds Código with its locked code, then Saldo.
 * Row 2 holds Alta, then Estado. Labels sit in columns 0 and 2, and data in columns 1 and 3.
 */
public class ClienteSpanModel extends SpanModel {

    private final DataBaseManager db;

    /**
     * Registers every label, data cell, span and lock first. The renderer and editor are installed
     * last, once all cells are registered.
     */
    public ClienteSpanModel(DataBaseManager db) {
        super(new String[]{"", "", "", ""}, Cliente.class);
        this.db = db;
        addToLabelMap(0, 0, "Nombre");
        addToDataMap(0, 1, "nombre");
        addToSpanMap(0, 1, 3);
        addToLabelMap(1, 0, "Código");
        addToDataMap(1, 1, "codigo");
        addToNoEditableList(1, 1);
        addToLabelMap(1, 2, "Saldo");
        addToDataMap(1, 3, "saldo");
        addToLabelMap(2, 0, "Alta");
        addToDataMap(2, 1, "alta");
        addToLabelMap(2, 2, "Estado");
        addToDataMap(2, 3, "estado");
        setCellRenderer();
        setCellEditor();
    }

    /**
     * Casts the shared object, so an object must be set before the table asks for values; Example
     * sets it before building the SpanForm.
     */
    private Cliente cliente() {
        return (Cliente) getObject();
    }

    /**
     * Label cells return their text. Data cells are matched by the field id registered for them,
     * and any other cell returns null, such as row 0 columns 2 and 3 under the name's span.
     */
    @Override
    public Object getValueAt(int row, int col) {
        if (isLabelCell(row, col)) {
            return getLabelMap(row, col);
        }
        switch (getIdDato(row, col)) {
            case "nombre": return cliente().getNombre();
            case "codigo": return cliente().getCodigo();
            case "saldo": return cliente().getSaldo();
            case "alta": return cliente().getAlta();
            case "estado": return cliente().getEstado();
            default: return null;
        }
    }

    /**
     * Empty or null input clears the field. Text is parsed per field: saldo as a Double ("12.5"),
     * alta with the dd/MM/yyyy pattern, estado as an Integer. Text that fails to parse, such as
     * "abc" for saldo, is printed and the cell keeps its value with no update event. codigo and
     * label cells fall to default and change nothing.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        String text = value == null || value.toString().isEmpty() ? null : value.toString();
        try {
            switch (getIdDato(row, col)) {
                case "nombre": cliente().setNombre(text); break;
                case "saldo": cliente().setSaldo(text == null ? null : Double.valueOf(text)); break;
                case "alta": cliente().setAlta(text == null ? null : new SimpleDateFormat("dd/MM/yyyy").parse(text)); break;
                case "estado": cliente().setEstado(text == null ? null : Integer.valueOf(text)); break;
                default: return;
            }
        } catch (NumberFormatException | ParseException ex) {
            System.out.println("Valor no válido: " + text);
            return;
        }
        fireTableCellUpdated(row, col);
    }

    /**
     * For a stored client, find gets the managed instance and refresh overwrites it with the
     * database row, so unsaved edits are dropped. A client with no id is kept as is. Both cases
     * repaint the whole table.
     */
    @Override
    public void cargarDatos() {
        if (cliente().getId() != null) {
            setObject(db.getEntityManager().find(Cliente.class, cliente().getId()));
            db.getEntityManager().refresh(getObject());
        }
        fireTableDataChanged();
        System.out.println("Recargado: " + cliente());
    }

    /**
     * Nothing is written unless DataValidate passes. merge returns the managed copy, which
     * replaces the shown object, so after commit a new client's generated id can be read from it.
     */
    @Override
    public void Save() {
        if (!DataValidate("Cliente")) {
            System.out.println("Guardar: datos no válidos");
            return;
        }
        EntityManager em = db.getEntityManager();
        em.getTransaction().begin();
        setObject(em.merge(getObject()));
        em.getTransaction().commit();
        System.out.println("Guardado: " + cliente() + " id " + cliente().getId());
    }

    /**
     * remove needs a managed instance, so the client is looked up by id first. clearData runs
     * either way, also for a client that was never stored.
     */
    @Override
    public void Delete() {
        if (cliente().getId() != null) {
            EntityManager em = db.getEntityManager();
            em.getTransaction().begin();
            em.remove(em.find(Cliente.class, cliente().getId()));
            em.getTransaction().commit();
            System.out.println("Eliminado: " + cliente());
        }
        clearData();
    }

    @Override
    public void Evento(String key) {
        System.out.println("Evento: " + key);
    }
}
