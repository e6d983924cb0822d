/*
 * Provides a form-like table model in which cells are addressed by integer keys built from row and
 * column. Separate maps hold data cells (holding an id string), label cells, horizontal spans and
 * the cells covered by a span, plus a list of locked cells. No cell values come from getValueAt.
 * SpanTable instead reads span and visibleCell to draw merged cells and reads the data and edit
 * maps to decide where selection may go. The model also holds a bean of dclass, which DataValidate
 * checks with Bean Validation and reports in a dialog.
 */
package talledex.table.spn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import talledex.table.utl.DataBaseManager;
import talledex.table.utl.SpanCellEditor;
import talledex.table.utl.SpanCellRenderer;

public class SpanModel extends AbstractTableModel {

    private String[] columnNames;
    /**
     * Both maps are keyed by getKey(row, col).
     */
    private Map<Integer, String> dataCells, labelCells;
    private List<Integer> cellsNoEditable;
    /**
     * spanMap maps a span's first cell to its width; noVisibleCells maps each cell a span covers
     * to the span's first column.
     */
    private HashMap<Integer, Integer> spanMap, noVisibleCells;
    protected Class dclass;
    protected Object object;
    private boolean readOnly;
    protected SpanCellEditor cellEditor;
    protected SpanCellRenderer cellRenderer;
    private DataBaseManager dataBaseManager;
    private String modelName;

    /**
     * Both stay -1 until setRowColPos is called, and clearData resets them to -1.
     */
    private int rowPos, colPos;

    public SpanModel() {
        this(new String[]{"col1"}, null);
    }

    public SpanModel(String[] nomcols) {
        this(nomcols, null);
    }

    /**
     * With a class given, the bean is created through its no-arg constructor. If that fails, the
     * error is logged and object stays null while modelName stays "default".
     */
    public SpanModel(String[] nomcols, Class dclass) {
        this.dclass = dclass;
        labelCells = new HashMap<>();
        dataCells = new HashMap<>();
        spanMap = new HashMap<>();
        noVisibleCells = new HashMap<>();
        cellsNoEditable = new ArrayList<>();
        columnNames = nomcols;

        readOnly = false;
        object = null;
        modelName = "default";

        rowPos = -1;

        colPos = -1;

        try {
            if (dclass != null) {
                object = dclass.newInstance();
                modelName = dclass.getSimpleName();
            }
        } catch (InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(SpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @Override
    public String getColumnName(int column) {
        if (column >= 0) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    @Override
    public Class getColumnClass(int column) {
        return Object.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (!isReadOnly()) {
            int key = getKey(row, column);
            // A cell is editable only when the model is not read-only, the cell is a data cell and
            // the cell is not in the locked list.
            return dataCells.containsKey(key) && !cellsNoEditable.contains(key);
        }
        return false;
    }

    @Override
    public int getRowCount() {
        // Derived only from the number of data cells and columns, rounded to nearest; e.g. 6 data
        // cells over 4 columns gives 0.5 + 12/4 = 3.5, so 3 rows.
        return (int) (0.5 + (double) (2 * dataCells.size()) / columnNames.length);
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Always null; cell content is not served through this method.
        return null;
    }

    public void setColumns(String[] nomcols) {
        columnNames = nomcols;
    }

    public int span(int row, int column) {
        // Cells with no recorded span count as width 1.
        int key = getKey(row, column);
        if (spanMap.containsKey(key)) {
            return spanMap.get(key);
        } else {
            return 1;
        }
    }

    public int visibleCell(int row, int column) {
        // A covered cell returns its span's first column; any other cell returns its own column.
        int key = getKey(row, column);
        if (noVisibleCells.containsKey(key)) {
            return noVisibleCells.get(key);
        }
        return column;
    }

    public void clearData() {
        // Only the position and the bean are reset; the cell maps are kept. No change event fires
        // when dclass is null.
        rowPos = -1;
        colPos = -1;
        try {
            if (dclass != null) {
                object = dclass.newInstance();
                fireTableDataChanged();
            }
        } catch (InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(SpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void addToDataMap(int row, int col, String value) {
        int key = getKey(row, col);
        dataCells.put(key, value);
    }

    public void addToLabelMap(int row, int col, String value) {
        int key = getKey(row, col);
        labelCells.put(key, value);
    }

    public void addToSpanMap(int row, int col, int span) {
        // E.g. row 2, col 1, span 3 stores the key of (2,1) -> 3 and marks (2,2) and (2,3) as
        // covered by column 1.
        int key = getKey(row, col);
        spanMap.put(key, span);
        for (int c = col + 1; c < col + span; c++) {
            key = getKey(row, c);
            noVisibleCells.put(key, col);
        }
    }

    public void addToNoEditableList(int row, int col) {
        int key = getKey(row, col);
        // The same key can be added more than once; contains still works.
        cellsNoEditable.add(key);
    }

    public String getDataMap(int row, int col) {
        int key = getKey(row, col);
        return dataCells.get(key);
    }

    public void setDataMap(int row, int col, String id) {
        int key = getKey(row, col);
        dataCells.put(key, id);
    }

    public String getLabelMap(int row, int col) {
        int key = getKey(row, col);
        return labelCells.get(key);
    }

    public void setLabelMap(int row, int col, String label) {
        int key = getKey(row, col);
        labelCells.put(key, label);
    }

    public boolean isDataCell(int row, int col) {
        int key = getKey(row, col);
        return dataCells.containsKey(key);
    }

    public boolean isLabelCell(int row, int col) {
        int key = getKey(row, col);
        return labelCells.containsKey(key);
    }

    public boolean isNoEditableCell(int row, int col) {
        int key = getKey(row, col);
        return cellsNoEditable.contains(key);
    }

    public void removeSpanMap(int row, int col, int span) {

        int key = getKey(row, col);
        // remove(key, value) only removes the entry if the stored width equals span, so pass the
        // width used in addToSpanMap.
        spanMap.remove(key, span);
        for (int c = col + 1; c < col + span; c++) {
            key = getKey(row, c);
            noVisibleCells.remove(key, col);
        }
    }

    public void cargarDatos() {

    }

    public void Save() {
//Este metodo debe redefinirse en la clase que hereda de esta
    }

    public void Delete() {

    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public SpanCellEditor getCellEditor() {
        return cellEditor;
    }

    public void setCellEditor() {
        cellEditor = new SpanCellEditor();
    }

    public SpanCellRenderer getCellRenderer() {
        return cellRenderer;
    }

    public void setCellRenderer() {
        cellRenderer = new SpanCellRenderer();
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String name) {
        modelName = name;
    }

    public DataBaseManager getDataBaseManager() {
        return dataBaseManager;
    }

    public String getImageName() {
        return null;
    }

    public byte[] getImage() {
        return null;
    }

    public void setImage(byte[] image) {

    }

    public void Evento(String key) {
//Este metodo debe redefinirse en la clase que hereda de esta
    }

    public boolean DataValidate(String title) {
        // Builds a new validator factory on each call and joins every violation message with CRLF.
        // If there is any violation, the messages are shown in a dialog and the method returns
        // false.
        String message = "";
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Validator validator = factory.getValidator();
        Set<ConstraintViolation<Object>> violations = validator.validate(object);
        for (ConstraintViolation<Object> cv : violations) {
            message += cv.getMessage() + "\r\n";
        }
        if (message.length() > 0) {
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean value) {
        readOnly = value;
    }

    public String getIdDato(int row, int col) {
        String dato = getDataMap(row, col);
        // A cell with no data entry reads as an empty string.
        if (dato == null) {
            dato = "";
        }
        return dato;
    }

    public int getColPos() {
        return colPos;
    }

    public int getRowPos() {
        return rowPos;
    }

    public void setRowColPos(int row, int col) {
        rowPos = row;
        colPos = col;
    }

    public static int getKey(int row, int col) {
        // Keys stay distinct for columns 0 to 65535; e.g. (0,10) gives 10 and (1,0) gives 65536.
        return row * 65536 + col;
    }

}
