/*
 * Shows a ListTableModel in a modal, undecorated dialog so the user can pick rows or return typed
 * filter text. The constructor wires the model, builds the TableFilterHeader, and listens for keys
 * on one column's filter editor. It also loads the saved column layout and watches each column's
 * width. The caller shows the dialog, which blocks until a handler calls setVisible(false), and
 * then reads the result fields. Those handlers fill or clear selectObject, listObjects and
 * newDescription. A width change sets saveConfig, which makes window deactivation or closing write
 * the layout and size back through TabSettings.
 */
package talledex.table.frm;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import talledex.table.mod.ListTableModel;
import talledex.table.utl.TabSettings;

import net.coderazzi.filters.gui.TableFilterHeader;

/**
 * Formulario de búsqueda reutilizable asociado a un {@link ListTableModel}.
 *
 * <p>Muestra los datos del modelo en una tabla con filtro por columna.
 * Tres constructores cubren los casos habituales:
 * <ul>
 *   <li>{@code SearchForm(model)} — filtro en columna 0, sin patrón corriente.</li>
 *   <li>{@code SearchForm(model, col, pattern)} — filtro en columna indicada,
 *       permitiendo activar o desactivar el patrón {@code "*...*"}.</li>
 *   <li>{@code SearchForm(model, col, pattern, dateFilter)} — igual que el anterior
 *       pero con un selector de fecha visible que recarga los datos del modelo.</li>
 * </ul>
 *
 * <p>Teclas de acceso ({@code KeyEvent.VK_ENTER} para confirmar,
 * {@code KeyEvent.VK_ESCAPE} para cancelar, {@code KeyEvent.VK_F5} para
 * recargar datos) están resueltas mediante {@code KeyListener}.
 *
 * Tras cerrar el formulario:
 * <ul>
 *   <li>{@link #getSelectObject()} devuelve el objeto de la fila seleccionada
 *       (primera fila seleccionada), o {@code null} si se canceló.</li>
 *   <li>{@link #getListObjects()} devuelve la lista de objetos seleccionados
 *       (útil con selección múltiple), o {@code null} si se canceló.</li>
 *   <li>{@link #getNewDescription()} devuelve el texto del filtro cuando se
 *       confirmó con ENTER desde el editor del filtro, o {@code null} en otro caso.</li>
 * </ul>
 */
public class SearchForm extends JDialog {

    /**
     * The constructor switches this model to read-only. The same instance is reloaded by F5, by
     * Busqueda and by date changes.
     */
    private final ListTableModel modelodatos;
    /**
     * Set by Enter on the table or a double-click; set to null by Escape, cancel() and Enter in
     * the filter editor.
     */
    private Object selectObject;
    private List<Object> listObjects;
    /**
     * Character code to seed into the filter editor. The default 0 means nothing is inserted.
     */
    private int startChar;
    /**
     * Starts false and is only ever set to true, by ColumnListener, so once a column is resized
     * every later deactivation saves.
     */
    private boolean saveConfig;
    private String newDescription;
    /**
     * Model index of the filter editor used by the key listener, the focus request on activation
     * and the date handler.
     */
    private int column;
    /**
     * Gate for jdcFechaPropertyChange: while false, "date" changes are ignored.
     */
    private boolean flagdate;

    /** Gestiona los filtros por columna del {@code JTable}. */
    private final TableFilterHeader filter;

    // Variables declaration - do not modify
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane2;
    private com.toedter.calendar.JDateChooser jdcFecha;
    private javax.swing.JTable tabBusqueda;
    // End of variables declaration

    /**
     * Crea un formulario de búsqueda con filtro en la columna 0, sin fecha
     * y sin patrón corriente.
     *
     * @param model modelo de la tabla a mostrar
     */
    public SearchForm(ListTableModel model) {
        this(model, 0,false);
    }

    /**
     * Crea un formulario de búsqueda con los datos indicados, sin fecha.
     *
     * @param model   modelo de la tabla a mostrar
     * @param column  columna (índice de modelo) en la que se inicia el filtro
     * @param pattern {@code true} para usar el patrón corriente {@code "*...*"}
     */
    public SearchForm(ListTableModel model, int column, boolean pattern) {
        this(model, column,pattern,false);
    }
    /**
     * Constructor principal.
     *
     * @param model       modelo de la tabla a mostrar
     * @param column      columna (índice de modelo) en la que se inicia el filtro
     * @param pattern     {@code true} para usar el patrón corriente {@code "*...*"}
     * @param dateFilter  {@code true} para mostrar el selector de fecha
     */
    public SearchForm(ListTableModel model, int column, boolean pattern, boolean dateFilter) {
        initComponents();
        modelodatos = model;
        // setDate fires a "date" property change. Holding the flag false keeps that first change
        // from reloading data before the filter header exists.
        flagdate = false;
        jdcFecha.setDate(Calendar.getInstance().getTime());
        jdcFecha.setVisible(dateFilter);
        flagdate = true;
        // Replaces the one-column placeholder model set in initComponents.
        tabBusqueda.setModel(modelodatos);
        modelodatos.setReadOnly(true);
        newDescription = null;

        // The pattern flag is passed straight through to the filter header.
        filter = new TableFilterHeader(tabBusqueda, false, pattern);
                       
        // Only this one column's editor gets the listener. Enter in any other column's filter
        // editor does not produce a newDescription.
        filter.getEditor(column).addKeyListener(new KeyListener(){
            public void keyTyped(KeyEvent evt) {}

            public void keyPressed(KeyEvent evt) {
                // If the editor is not a JTextField, des stays empty, so only Escape has an effect
                // there.
                String des = "";
                if(filter.getEditor(column) instanceof JTextField)
                    des = ((JTextField) filter.getEditor(column)).getText();
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    cancel();
                } else if (!des.isEmpty() && evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Typing "abc" and pressing Enter leaves selectObject and listObjects null and
                    // newDescription "abc". The caller can tell this outcome from a row choice
                    // that way.
                    selectObject = null;
                    listObjects = null;
                    newDescription = des;
                    setVisible(false);
                }
            }

            public void keyReleased(KeyEvent evt) {}
            
        });
        this.column = column;
        saveConfig = false;
        // The path must be set before loadColsSet, which reads the layout stored under the model's
        // name.
        TabSettings.setPath(modelodatos.getTemplatePath());
        TabSettings.loadColsSet(tabBusqueda, modelodatos.getModelName());
        // A saved dialog size, when there is one, overrides the packed size.
        if (TabSettings.getSizeForm() != null) {
            this.setSize(TabSettings.getSizeForm());
        }    
        // Attaches the width listener to every column present now. Columns added later are not
        // watched.
        for (int i = 0; i < tabBusqueda.getColumnCount(); i++) {
            TableColumn col = tabBusqueda.getColumnModel().getColumn(i);
            col.addPropertyChangeListener(new ColumnListener());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jdcFecha = new com.toedter.calendar.JDateChooser();
        jScrollPane2 = new javax.swing.JScrollPane();
        tabBusqueda = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(null);
        // Modal, so the caller's setVisible(true) blocks until a handler hides the dialog.
        setModal(true);
        setUndecorated(true);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowActivated(java.awt.event.WindowEvent evt) {
                formWindowActivated(evt);
            }
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowDeactivated(java.awt.event.WindowEvent evt) {
                formWindowDeactivated(evt);
            }
        });
        jPanel1.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jdcFecha.setDateFormatString("dd/MMM/yyyy");
        jdcFecha.setFocusable(false);
        jdcFecha.setFont(new java.awt.Font("Tahoma", 0, 14));
        jdcFecha.setMaximumSize(new java.awt.Dimension(200, 23));
        jdcFecha.setMinimumSize(new java.awt.Dimension(200, 23));
        jdcFecha.setPreferredSize(new java.awt.Dimension(200, 23));
        jdcFecha.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jdcFechaPropertyChange(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        jPanel1.add(jdcFecha, gridBagConstraints);

        // Placeholder model only. The constructor replaces it right after this method returns.
        tabBusqueda.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Datos"
            }
        ));
        tabBusqueda.setRowHeight(25);
        tabBusqueda.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tabBusquedaMouseClicked(evt);
            }
        });
        tabBusqueda.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tabBusquedaKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(tabBusqueda);
        if (tabBusqueda.getColumnModel().getColumnCount() > 0) {
            tabBusqueda.getColumnModel().getColumn(0).setHeaderValue("Datos");
        }

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(jScrollPane2, gridBagConstraints);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Maneja ENTER, ESCAPE, F5 y Ctrl+Shift+F2 (alterna la decoración de la
     * ventana) directamente sobre la tabla.
     */
    private void tabBusquedaKeyPressed(KeyEvent evt) {
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                // Changing the key code stops the table's own Enter key binding from acting on
                // this event, so the selection is not moved before it is read.
                evt.setKeyCode(KeyEvent.VK_UNDEFINED);
                // With nothing selected, Enter does nothing and the dialog stays open.
                if (tabBusqueda.getSelectedRow() != -1) {
                    listObjects = new ArrayList<>();
                    // View rows are mapped to model rows because filtering and sorting change the
                    // view order. With view rows 2 and 5 selected, listObjects holds both objects
                    // in that order.
                    for (int row : tabBusqueda.getSelectedRows()) {
                        selectObject = modelodatos.getRow(tabBusqueda.convertRowIndexToModel(row));
                        listObjects.add(selectObject);
                    }
                    // getSelectedRow returns the lowest selected view row, so in the rows 2 and 5
                    // example selectObject ends as row 2's object.
                    selectObject = modelodatos.getRow(tabBusqueda.convertRowIndexToModel(tabBusqueda.getSelectedRow()));
                    setVisible(false);
                }
                break;
            case KeyEvent.VK_ESCAPE:
                cancel();
                break;
            // A window's decoration can only change while it is not displayable, so it is
            // disposed, toggled and shown again. The dispose fires windowClosed.
            case KeyEvent.VK_F2:
                if (evt.isControlDown() && evt.isShiftDown()) {
                    dispose();
                    setUndecorated(!isUndecorated());
                    setVisible(true);
                }
                break;
            case KeyEvent.VK_F5:
                cargarDatos();
                break;
        }
    }

// Al activarse la ventana con filas, pone el foco en el editor de la columna de
    // búsqueda e inserta el carácter inicial si no es 0 ni ENTER; sin filas, enfoca la tabla.
    private void formWindowActivated(java.awt.event.WindowEvent evt) {
        // With rows present, the selection is cleared and focus goes to the filter editor. With no
        // rows, the table takes focus instead.
        if(tabBusqueda.getRowCount()>0){
            tabBusqueda.clearSelection();
            JComponent component = filter.getEditor(column);
            component.requestFocus();        
            // The seeded text replaces anything in the editor. For example, startChar 97 sets the
            // text to "a"; 0 and VK_ENTER leave it untouched. The seed is used once, so a later
            // activation keeps what the user typed.
            if (component instanceof JTextField && startChar != 0 && startChar != KeyEvent.VK_ENTER) {
                ((JTextField) component).setText(String.valueOf((char) startChar));
                startChar = 0;
            }
        }else
            tabBusqueda.requestFocus();
    }

// Persiste la configuración de columnas si se modificaron durante la sesión.
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        // Stores column settings and the current dialog size under the model's name.
        if (saveConfig) {
            TabSettings.saveColsSet(tabBusqueda, modelodatos.getModelName(), this.getSize());
        }
    }

    /**
     * Hiding a modal dialog deactivates it without closing it, so saving here keeps the layout
     * even when the dialog is only hidden and reused.
     */
    private void formWindowDeactivated(java.awt.event.WindowEvent evt) {
        if (saveConfig) {
            TabSettings.saveColsSet(tabBusqueda, modelodatos.getModelName(), this.getSize());
        }
    }

// Recarga los datos cuando cambia la fecha en el selector.
    private void jdcFechaPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jdcFechaPropertyChange
        // Reacts only to the chooser's "date" property, and only once the constructor has set
        // flagdate.
        if(evt.getPropertyName().equals("date")&&flagdate){
            filter.getEditor(column).requestFocus();
            // The chosen date is handed to the model before the reload, so the reload uses the new
            // date.
            modelodatos.setDate(jdcFecha.getDate());
            modelodatos.cargarDatos();
        }
    }//GEN-LAST:event_jdcFechaPropertyChange

// Doble clic selecciona la fila actual y cierra el diálogo.
    private void tabBusquedaMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_tabBusquedaMouseClicked
        // Takes the lowest selected view row as selectObject, and listObjects is left as a new
        // empty list. With nothing selected, a double-click does nothing.
        if (evt.getClickCount() == 2 && tabBusqueda.getSelectedRow() != -1) {
            listObjects = new ArrayList<>();
            selectObject = modelodatos.getRow(tabBusqueda.convertRowIndexToModel(tabBusqueda.getSelectedRow()));
            setVisible(false);
        }
    }//GEN-LAST:event_tabBusquedaMouseClicked

    /** Recarga todos los datos desde el modelo. */
    public void Busqueda() {
        cargarDatos();
    }

    private void cargarDatos() {
        modelodatos.cargarDatos();
    }

// Limpia las selecciones y oculta el diálogo, indicando cancelación al llamador.    
    private void cancel() {
        // All three results become null, which getSelectObject and getNewDescription report as a
        // cancellation.
        selectObject = null;
        listObjects = null;
        newDescription = null;
        setVisible(false);
    }

    /** Devuelve el objeto de la fila seleccionada, o {@code null} si se canceló. */
    public Object getSelectObject() {
        return selectObject;
    }

    /**
     * Devuelve la lista de objetos seleccionados (útil con selección múltiple),
     * o {@code null} si se canceló.
     */
    public List<?> getListObjects() {
        return listObjects;
    }

    /**
     * Establece el carácter inicial que se inserta en el editor de búsqueda
     * al activarse la ventana (si es distinto de 0 y de ENTER).
     */
    public void setStartChar(int startChar) {
        // Read at the next window activation, which uses it once; callers set it before each show.
        this.startChar = startChar;
    }

// Limpia todos los filtros activos en la tabla.    
    public void clearFilter() {
        // Clears the filters of all columns, not just the search column.
        filter.resetFilter();
    }
    
   
    /** Devuelve el modelo de datos vinculado a este formulario. */
    public ListTableModel getModel(){
        return modelodatos;
    }

    /**
     * Devuelve el texto introducido en el filtro cuando se pulsa ENTER en el
     * editor del filtro con texto no vacío. Es {@code null} en caso contrario.
     */
    public String getNewDescription(){
        return newDescription;
    }

// Marca saveConfig=true al redimensionarse cualquier columna para que
    // la configuración se guarde al cerrar o desactivar la ventana.
    class ColumnListener implements PropertyChangeListener {

        /**
         * Only "preferredWidth" changes count; any other column property change leaves saveConfig
         * as it was.
         */
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("preferredWidth")) {
                saveConfig = true;
            }
        }
    }

}
