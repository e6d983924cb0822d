/*
 * Row structure handed to ListTableModel.changeRow, which subclasses redefine.
 */
package talledex.table.mod;

public class StructTable {
}
