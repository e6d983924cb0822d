/*
 * Builds a read-only Swing table model over a list of row objects, with columns taken by
 * reflection from the fields of a model class and its superclasses that carry a DisplayName
 * annotation. Cell values are read straight from those fields. Integer fields marked with
 * DisplayEnum are shown as the name of the matching enum constant. Rows are loaded by cargarDatos
 * from one of three sources: a JPA Query set directly, a query string with named parameters, or
 * the named query "<SimpleName>.findAll". A list can also be handed in directly. setVarList resets
 * all shared state and has to run before columns are built, since it creates colsNoEditables.
 */
package talledex.table.mod;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import talledex.table.ant.DisplayEnum;
import talledex.table.ant.DisplayName;
import talledex.table.enu.EnumInterface;
import talledex.table.utl.DataBaseManager;

public class ListTableModel extends AbstractTableModel {

    /**
     * Class whose fields define the columns and whose instances are read reflectively for every
     * cell.
     */
    private Class classModel;
    /**
     * columnNames holds the field names and columnTitles the display titles, index for index.
     */
    protected String[] columnNames,
            columnTitles;
    protected List<Object> dataList;
    /**
     * Column indices (after "id" columns are dropped) whose DisplayName has edit set to false.
     */
    protected List<Integer> colsNoEditables;

    private DataBaseManager dataBaseManager;
    private String squery;
    private Query query;
    private boolean readOnly;
    private String modelName;
    protected Date date = null;
    private Map<String, Object> parameterQuery;
    /**
     * Selected row, -1 when none; setVarList and clearData both set it back to -1.
     */
    private int srow;

    //variable para indicar si se deben cargar la data desde la base de datos
    protected boolean isData;

    // variable utilizada con en query libre para las busquedas
    private String searchText;

    protected ListTableModel() {
    }

    /**
     * setVarList must come first: the loop below adds to colsNoEditables, which setVarList
     * creates.
     */
    public ListTableModel(Class dClass, DataBaseManager dataBaseManager) {
        setVarList(dClass, dataBaseManager);

        // The class's own fields come first, then each superclass's, so column order follows that
        // walk up the hierarchy.
        Field[] fields = getFields(dClass);

        //definicion del nombre de las columnas
        columnNames = new String[fields.length + 1];
        // Sized for the worst case and trimmed after the loop; e.g. 5 fields with 3 kept gives
        // arrays of length 6 that are cut to 3.
        columnTitles = new String[fields.length + 1];
        int col = 0;
        for (Field field : fields) {
            DisplayName dn = field.getAnnotation(DisplayName.class);
            if (dn != null) {
                // Fields without DisplayName get no column, and neither do fields whose display
                // name is "id".
                if (!dn.displayName().equals("id")) {
                    columnNames[col] = field.getName();
                    columnTitles[col] = dn.displayName();
                    if (!dn.edit()) {
                        // The stored index counts only the columns kept so far, so it matches
                        // getColumnName and isCellEditable.
                        colsNoEditables.add(col);
                    }
                    col++;
                }
            }
        }
        columnNames = resizeArray(columnNames, col);
        columnTitles = resizeArray(columnTitles, col);
    }

    @Override
    public String getColumnName(int column) {
        // A negative index gives an empty title; an index past the last column throws
        // ArrayIndexOutOfBoundsException.
        if (column >= 0) {
            return columnTitles[column];
        } else {
            return "";
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // readOnly is true after setVarList, so every cell is locked until setReadOnly(false) is
        // called.
        if (readOnly) {
            return false;
        }
        if (colsNoEditables.size() > 0) {
            if (colsNoEditables.contains(column)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Class getColumnClass(int column) {
        // The field is looked up again on each call by walking the whole class hierarchy.
        Field field = getField(classModel, columnNames[column]);
        if (field != null) {
            field.setAccessible(true);
            // DisplayEnum columns report String because getValueAt returns the enum constant's
            // name, not the stored number.
            if (field.isAnnotationPresent(DisplayEnum.class)) {
                return String.class;
            } else {
                return field.getType();
            }
        }
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        try {
            Field field = getField(classModel, columnNames[column]);
            field.setAccessible(true);
            if (dataList != null) {
                // A null list or a null field value both end in the null returned at the bottom.
                if (field.get(dataList.get(row)) != null) {
                    if (field.isAnnotationPresent(DisplayEnum.class)) {
                        DisplayEnum de = field.getAnnotation(DisplayEnum.class);
                        Object[] enumCons = de.enumClass().getEnumConstants();
                        // The field value is unboxed to int, so it must hold an Integer. The first
                        // constant whose getValue equals it supplies the name through
                        // getData(value); if no constant matches, the cell is null.
                        int value = (int) field.get(dataList.get(row));
                        for (Object constant : enumCons) {
                            if (((EnumInterface) constant).getValue() == value) {
                                return ((EnumInterface) constant).getData(value).name();
                            }
                        }
                        return null;
                    } else {
                        return field.get(dataList.get(row));
                    }
                }
            }
        } catch (IllegalArgumentException | IllegalAccessException ex) {
            Logger.getLogger(ListTableModel.class.getName()).log(Level.SEVERE, null, ex);
            // A reflective failure is logged and shows up in the cell as Boolean false.
            return false;
        }
        return null;
    }

    /**
     * Nothing is stored here, so an edit that isCellEditable allows leaves the row object
     * unchanged unless a subclass overrides this.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
    }

    @Override
    public int getRowCount() {
        if (dataList != null) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int findColumn(String columnName) {
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].toUpperCase().equals(columnName.toUpperCase())) {
                return i;
            }
        }
        return -1;
    }

    public String getColumnField(int column) {
        if (column >= 0) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    public Object getRow(int row) {
        if (dataList != null) {
            return dataList.get(row);
        } else {
            return null;
        }
    }

    public void addRow(Object object) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.add(object);
        // Right after the add, size equals getRowCount(), so the event is always fired for the
        // last index; e.g. 2 rows become 3 and rows 2..2 are reported as inserted.
        if (dataList.size() <= this.getRowCount()) {
            fireTableRowsInserted(dataList.size() - 1, dataList.size() - 1);
        }
    }

    public void removeRow(int row) {
        if (dataList != null) {
            // Uses List.remove(int), so row must be a valid index or it throws.
            dataList.remove(row);
            fireTableRowsDeleted(row, row);
        }
    }

    public void removeObject(String filter, Object object) {
//Este metodo debe redefinirse en la clase que hereda de esta
    }

    public void updateObject(String filter, int row) {
//Este metodo debe redefinirse en la clase que hereda de esta
    }

    public void clearData() {
        // With the list set to null, getRowCount reports 0 when listeners react to the event that
        // follows.
        dataList = null;
        fireTableDataChanged();
        srow = -1;
    }

    public void clearParameters() {
        if (parameterQuery != null) {
            parameterQuery.clear();
        }
    }

    public List<?> getDataList() {
        return dataList;
    }

    public void setParameterQuery(String field, Object object) {
        // The map is created on first use; putting the same parameter name again replaces the
        // earlier value.
        if (parameterQuery == null) {
            parameterQuery = new HashMap<>();
        }
        parameterQuery.put(field, object);
    }

    public void setQuery(String query) {
        this.squery = query;
    }

    /**
     * A Query set here wins over any string query in cargarDatos.
     */
    public void setQuery(Query query) {
        this.query = query;
    }

    public int getSelectRow() {
        return srow;
    }

    public void setSelectRow(int row) {
        srow = row;
    }

    public void cargarDatos() {
        Query qr;
        // The source is picked in this order: the Query object; else an empty query string, giving
        // the named query e.g. "Item.findAll" for class Item; else the string query with every
        // stored parameter bound.
        if (query != null) {
            qr = query;
        } else {
            if (squery.isEmpty()) {
                qr = dataBaseManager.getEntityManager()
                        .createNamedQuery(classModel.getSimpleName() + ".findAll", classModel);
            } else {
                qr = dataBaseManager.getEntityManager().createQuery(squery, classModel);
                if (parameterQuery != null) {
                    for (Map.Entry<String, Object> e : parameterQuery.entrySet()) {
                        qr.setParameter(e.getKey(), e.getValue());
                    }
                }
            }
        }
        cargarDatos(qr);
    }

    public void cargarDatos(Query qr) {
        // clearData fires one change with no rows, then the result list replaces it and a second
        // change is fired.
        clearData();
        dataList = (List<Object>) qr.getResultList();
        fireTableDataChanged();
    }

    public void cargarDatos(List<?> data) {
        clearData();
        // The list reference is kept as is, not copied, so addRow and removeRow change the
        // caller's list.
        dataList = (List<Object>) data;
        fireTableDataChanged();
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String name) {
        modelName = name;
    }

    public Class getModelClass() {
        return classModel;
    }

    public DataBaseManager getDataBaseManager() {
        return dataBaseManager;
    }

    public String getPath() {
        return dataBaseManager.getPath();
    }

    public String getTemplatePath() {
        return dataBaseManager.getTemplatePath();
    }

    public void Evento(String key) {
//Este metodo debe redefinirse en la clase que hereda de esta
    }

    public void changeRow(StructTable object) {
//Este metodo debe redefinirse en la clase que hereda de esta
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setSearchText(String text) {
        searchText = text;
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isData() {
        return isData;
    }

    public void setReadOnly(boolean value) {
        readOnly = value;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    protected void setVarList(Class dClass, DataBaseManager dataBaseManager) {
        // Defaults: an empty query string (which selects findAll), nothing selected, read-only,
        // and modelName set to the class's simple name, or "default" when the class is null.
        squery = "";
        date = null;
        srow = -1;
        classModel = dClass;
        readOnly = true;
        isData = false;
        searchText = null;
        dataList = null;
        colsNoEditables = new ArrayList<>();

        this.dataBaseManager = dataBaseManager;
        parameterQuery = null;
        modelName = "default";
        if (classModel != null) {
            modelName = classModel.getSimpleName();
        }
    }

    /**
     * Recurses until getSuperclass returns null, so fields declared by Object's chain are included
     * too.
     */
    private Field[] getFields(Class mclass) {
        List<Field> fields = new ArrayList<>();
        fields.addAll(Arrays.asList(mclass.getDeclaredFields()));
        if (mclass.getSuperclass() != null) {
            fields.addAll(Arrays.asList(getFields(mclass.getSuperclass())));
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * Returns the first match in getFields order, so a subclass field hides a same-named
     * superclass field; returns null when none matches.
     */
    private Field getField(Class mclass, String idfield) {
        for (Field field : getFields(mclass)) {
            if (field.getName().equals(idfield)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Copies up to the shorter length; any extra slots stay null.
     */
    private static String[] resizeArray(String[] oldArray, int newSize) {
        int oldSize = oldArray.length;
        String[] newArray = new String[newSize];
        int preserveLength = Math.min(oldSize, newSize);
        if (preserveLength > 0) {
            System.arraycopy(oldArray, 0, newArray, 0, preserveLength);
        }
        return newArray;
    }

}
