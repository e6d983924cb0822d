/*
 * Example program: seeds an in-memory H2 database with a few clients, then shows a desktop with a
 * toolbar (Buscar opens a SearchForm with the date chooser; Nuevo, Guardar, Eliminar and Cancelar
 * call the selected InternalForm), an order table whose first column searches clients through
 * SearchCellEditor, and a SpanForm over the chosen client. Each result is printed as one line.
 */
package talledex.table.example;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import talledex.table.frm.InternalForm;
import talledex.table.frm.SearchForm;
import talledex.table.frm.SpanForm;
import talledex.table.utl.DataBaseManager;
import talledex.table.utl.FormatCellRenderer;
import talledex.table.utl.SearchCellEditor;

public class Example {

    /**
     * Seeds the database on the calling thread before the GUI exists. The window itself is built
     * later on the event dispatch thread.
     */
    public static void main(String[] args) {
        DataBaseManager db = new DataBaseManager("talledex", "target", "target/layouts");
        seed(db);
        SwingUtilities.invokeLater(() -> show(db));
    }

    /**
     * Two clients carry today's date, the date the search model filters on, and two carry
     * yesterday's. Carlos Díaz stores estado 9, which matches no Estado constant.
     */
    static void seed(DataBaseManager db) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        EntityManager em = db.getEntityManager();
        em.getTransaction().begin();
        em.persist(new Cliente("Ana Torres", "C001", 1500.5, new Date(), 1));
        em.persist(new Cliente("Andrés Gil", "C002", 320.0, new Date(), 2));
        em.persist(new Cliente("Beatriz Ruiz", "C003", 75.25, yesterday.getTime(), 1));
        em.persist(new Cliente("Carlos Díaz", "C004", 0.0, yesterday.getTime(), 9));
        em.getTransaction().commit();
    }

    private static void show(DataBaseManager db) {
        JFrame frame = new JFrame("talledex.table");
        JDesktopPane desktop = new JDesktopPane();
        ClienteModel searchModel = new ClienteModel(db);
        searchModel.setDate(new Date());
        ClienteSpanModel spanModel = new ClienteSpanModel(db);
        // The first client by id is shown at start. get(0) needs at least one stored client, which
        // seed provides.
        spanModel.setObject(db.getEntityManager().createNamedQuery("Cliente.findAll").getResultList().get(0));
        SearchForm search = new SearchForm(searchModel, 0, false, true);

        JToolBar toolbar = new JToolBar();
        JButton buscar = new JButton("Buscar");
        toolbar.add(buscar);
        // The result is read right after setVisible returns. A selected client replaces the span
        // form's object and the whole span table is refreshed. Otherwise a typed new description,
        // or the cancel, is only printed.
        buscar.addActionListener(e -> {
            search.Busqueda();
            search.setLocationRelativeTo(frame);
            search.setVisible(true);
            if (search.getSelectObject() != null) {
                System.out.println("Seleccionado: " + search.getSelectObject() + " lista " + search.getListObjects());
                spanModel.setObject(search.getSelectObject());
                spanModel.fireTableDataChanged();
            } else if (search.getNewDescription() != null) {
                System.out.println("Nueva descripción: " + search.getNewDescription());
            } else {
                System.out.println("Búsqueda cancelada");
            }
        });
        // Each button calls its method on whichever internal frame is selected on the desktop,
        // through action.
        action(toolbar, desktop, "Nuevo", InternalForm::nuevo);
        action(toolbar, desktop, "Guardar", InternalForm::guardar);
        action(toolbar, desktop, "Eliminar", InternalForm::eliminar);
        action(toolbar, desktop, "Cancelar", InternalForm::cancelar);

        // Three order rows with no client and amounts 1 to 3. The listener prints the row and
        // client of every change, including one made through the search editor.
        DefaultTableModel orders = new DefaultTableModel(new Object[][]{{null, 1}, {null, 2}, {null, 3}},
                new Object[]{"Cliente", "Cantidad"});
        orders.addTableModelListener(e -> System.out.println("Pedido fila " + e.getFirstRow() + ": "
                + orders.getValueAt(e.getFirstRow(), 0)));
        JTable table = new JTable(orders);
        // This second model gets no date, so ClienteModel sets no query of its own and loads with
        // ListTableModel's own query. It loads once, here, before the editor is first used.
        ClienteModel cellModel = new ClienteModel(db);
        cellModel.cargarDatos();
        table.getColumnModel().getColumn(0).setCellEditor(new SearchCellEditor(cellModel));
        // FormatCellRenderer is registered for both Object and Integer columns of the orders
        // table.
        table.setDefaultRenderer(Object.class, new FormatCellRenderer());
        table.setDefaultRenderer(Integer.class, new FormatCellRenderer());
        // The second argument makes the frame resizable.
        JInternalFrame ordersFrame = new JInternalFrame("Pedidos (escriba una letra en Cliente)", true);
        ordersFrame.add(new JScrollPane(table));
        ordersFrame.setBounds(10, 10, 420, 160);
        desktop.add(ordersFrame);
        ordersFrame.setVisible(true);

        // The span model already holds a client from the lines above, so the form has data from
        // its first paint.
        SpanForm spanForm = new SpanForm(spanModel);
        spanForm.setTitle("Cliente");
        spanForm.setBounds(10, 180, 560, 150);
        desktop.add(spanForm);
        spanForm.setVisible(true);

        frame.add(toolbar, BorderLayout.NORTH);
        frame.add(desktop, BorderLayout.CENTER);
        frame.setSize(800, 500);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    /**
     * A button acts only when the selected frame is an InternalForm. A plain JInternalFrame, such
     * as the orders frame, or no selection at all, only prints "seleccione un formulario".
     */
    private static void action(JToolBar toolbar, JDesktopPane desktop, String name, Consumer<InternalForm> call) {
        JButton button = new JButton(name);
        toolbar.add(button);
        button.addActionListener(e -> {
            if (desktop.getSelectedFrame() instanceof InternalForm) {
                System.out.println(name);
                call.accept((InternalForm) desktop.getSelectedFrame());
            } else {
                System.out.println(name + ": seleccione un formulario");
            }
        });
    }
}
