/*
 * Fills a JTable cell from a SearchForm popup instead of from typed text. isCellEditable admits
 * editing only for Enter or an alphanumeric key, plus * when enabled, and remembers that key.
 * getTableCellEditorComponent then places the form next to the cell or centres it, seeds it with
 * the remembered key, shows it, and writes the chosen object or new description straight into the
 * table model. Because no editor component is returned, the table never shows an inline editor for
 * these cells.
 */
package talledex.table.utl;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;

import talledex.table.frm.SearchForm;
import talledex.table.mod.ListTableModel;

/**
 * Control para realizar manejar la celda en modo edicion mostrando un formulario de busqueda.
 */
public class SearchCellEditor extends DefaultCellEditor {
    
    /**
     * Created once per editor and reused for every edit, so its filter persists between edits
     * unless clear is true.
     */
    SearchForm busqueda;
    /**
     * asterisk admits * as a start key, clear resets the form's filter on each edit, and center
     * places the form mid-screen instead of at the cell.
     */
    protected boolean asterisk,clear,center;
    /**
     * keyCode holds the last key char seen by isCellEditable; width and height start as the form's
     * own size and drive the placement check.
     */
    protected int keyCode,width,height;
    
    /**
     * Constructor por defecto.
     */
    public SearchCellEditor(){
        // Creates no SearchForm, leaving busqueda null and width and height at zero.
        super(new JFormattedTextField());
    }
    
    /**
     * Constructor para mostrar el SearchForm con un modelo especifico.
     * @param model : modelo de Referencia
     */
    public SearchCellEditor(ListTableModel model){
        // Defaults: filter column 0, no asterisk, and the filter cleared each time the form is
        // shown.
        this(model,0,false,true);
    }
    /**
     * Constructor para mostrar el SearchForm con un modelo especifico
     * y establecer si se incluira el caracter * para la busqueda.
     * @param model : modelo de Referencia
     * @param asterisk : permite el uso de * en la busqueda
     */
    public SearchCellEditor(ListTableModel model,boolean asterisk){
        this(model,0,asterisk,true);
    }
    /**
     * Constructor para mostrar el SearchForm con un modelo especifico
     * y establecer si un indice de columna por donde se podra filtrar.
     * @param model : modelo de Referencia
     * @param column : columna por donde se podra filtrar el modelo
     */
    public SearchCellEditor(ListTableModel model, int column){
        this(model,column, false,true);
    }
    /**
     * Constructor para mostrar el SearchForm con un modelo especifico
     * estableciendo si un indice de columna por donde se podra filtrar
     * y si se incluira el caracter * para la busqueda.
     * @param model : modelo de Referencia
     * @param column : indice por donde se hara el filtro
     * @param asterisk : permite el uso de * en la busqueda
     */
    public SearchCellEditor(ListTableModel model, int column, boolean asterisk){
        this(model,column,asterisk,true);
    }
    /**
     * Constructor para mostrar el SearchForm con un modelo especifico
     * estableciendo si un indice de columna por donde se podra filtrar
     * si se incluira el caracter * para la busqueda y si sera borrado
     * el criterio del fitro cada vez que se muestre el formulario.
     * @param model : modelo de Referencia
     * @param column : indice por donde se hara el filtro
     * @param asterisk : permite el uso de * en la busqueda
     * @param clear : si se establece en true el criterio de la busqueda se borrara
     * cada vez que se muestre el formulario.
     */
    public SearchCellEditor(ListTableModel model, int column, boolean asterisk,boolean clear) {
        super(new JFormattedTextField());
        busqueda = new SearchForm(model,column,asterisk);
        // Captured once here; later size changes of the form are not seen unless setSize is
        // called.
        width = busqueda.getWidth();
        height = busqueda.getHeight();
        this.clear = clear;
        this.asterisk = asterisk;
        center = false;
    }

    //Salta de edicion si no es permitido el tipo de caracter presionado
    @Override
    public boolean isCellEditable(EventObject e) {
        // Mouse and other non-key events never start editing, so a double-click does not open the
        // form. An editor built without a model has no form, so it never starts editing.
        if (busqueda != null && e instanceof KeyEvent){
            char car = ((KeyEvent)e).getKeyChar();
            keyCode = car;
            // Enter passes; otherwise a single ASCII letter or digit is required, or also * when
            // asterisk is set, e.g. 'a' passes and '-' is refused.
            if(keyCode==KeyEvent.VK_ENTER || (!asterisk && String.valueOf(car).matches("[a-zA-Z0-9]")) || (asterisk && String.valueOf(car).matches("[*a-zA-Z0-9]"))) {
                return true;
            }
        }
        return false;
    }

    //Retorna el editor de la celda
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if(center) {
            busqueda.setLocationRelativeTo(null);
        } else {
            // Screen point of the table's top-left corner; the cell offset is added to it below.
            Point location = table.getLocationOnScreen();
            int posx = 0;
            int posy = location.y;
            // Sums the widths of the view columns left of the cell; the y offset assumes every row
            // has the same height.
            for (int i=0; i<column; i++)
                posx += table.getColumnModel().getColumn(i).getWidth();
            posy += table.getRowHeight()*row;

            // If the form would run past the table's right edge it is aligned to that edge, e.g.
            // table width 600, form width 400 and cell x 300 give 700 > 600, so x becomes 200.
            if (posx+width<=table.getWidth())
                location.setLocation(location.x+posx, posy);
            else
                location.setLocation(location.x+table.getWidth()-width, posy);

            busqueda.setLocation(location);
        }
        if(clear) busqueda.clearFilter();
        // Passes the key that opened editing so the form can start its search from it.
        busqueda.setStartChar(keyCode);
        busqueda.setVisible(true);
        // Read right after setVisible returns; a selected object wins over a new description, and
        // nothing is written when both are null.
        Object object = busqueda.getSelectObject();
        String newdescrip = busqueda.getNewDescription();
        if(object!=null){
            // Row and column are converted from view to model indices so that sorting or moved
            // columns still update the right cell.
            table.getModel().setValueAt(object, table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
        } else if(newdescrip!=null){
            table.getModel().setValueAt(newdescrip, table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
        }
        // Returning null places no component in the table; the value has already reached the model
        // above.
        return null;
    }

    /**
     * Establece las dimensiones del formulario.
     * @param width : ancho del formulario
     * @param height : alto del formulario
     */
    public void setSize(int width, int height){
        // Only updates the values used for placement; the form window itself is not resized here.
        this.width=width;
        this.height=height;
    }
    
    /**
     * Si se establece en true la ventana se mostrara centrada independientemente de la celda que este activa.
     * @param value 
     */
    public void setCenter(boolean value){
        center = value;
    }

}
