/*
 * Table model that an InternalForm exposes through getModel.
 */
package talledex.table.mod;

import javax.swing.table.AbstractTableModel;

public abstract class DynamicTableModel extends AbstractTableModel {
}
