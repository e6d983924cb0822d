/*
 * Editor that SpanModel hands to SpanForm for its data cells: a formatted text field.
 */
package talledex.table.utl;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;

public class SpanCellEditor extends DefaultCellEditor {

    public SpanCellEditor() {
        super(new JFormattedTextField());
    }
}
