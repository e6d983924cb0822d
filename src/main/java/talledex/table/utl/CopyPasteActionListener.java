/*
 * Cut, copy and paste of a table's selected cells through the system clipboard, as text with tabs
 * between columns and new lines between rows. Built either for one action name ("Cut", "Copy",
 * "Paste") for the table's ActionMap, or for the three popup items, told apart by the event's
 * source. Paste writes only into cells the table lets edit.
 */
package talledex.table.utl;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JTable;

/**
 * Works in one of two modes. With an action name, the name decides the operation. With three menu
 * items, the event's source decides it.
 */
public class CopyPasteActionListener extends AbstractAction {

    private final JTable table;
    private final String action;
    /**
     * The three items stay null in action-name mode. In menu mode, action is null.
     */
    private JMenuItem cutItem, copyItem, pasteItem;

    /**
     * The action name becomes the Action's name, for use as an ActionMap entry.
     */
    public CopyPasteActionListener(JTable table, String action) {
        super(action);
        this.table = table;
        this.action = action;
    }

    /**
     * Passes a null action, so in this mode only the item that fired decides the operation.
     */
    public CopyPasteActionListener(JTable table, JMenuItem cutItem, JMenuItem copyItem, JMenuItem pasteItem) {
        this(table, (String) null);
        this.cutItem = cutItem;
        this.copyItem = copyItem;
        this.pasteItem = pasteItem;
    }

    /**
     * The source is matched against the menu items first. A name that is neither Cut, Copy nor
     * Paste does nothing.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String name = action;
        if (e.getSource() == cutItem) {
            name = "Cut";
        } else if (e.getSource() == copyItem) {
            name = "Copy";
        } else if (e.getSource() == pasteItem) {
            name = "Paste";
        }
        if ("Cut".equals(name) || "Copy".equals(name)) {
            copy("Cut".equals(name));
        } else if ("Paste".equals(name)) {
            paste();
        }
    }

    /**
     * Copies the product of the selected rows and selected columns in view order: tabs between
     * cells, a newline after every row, and empty text for null. For example, a 2×2 selection
     * holding a, b and null, d gives "a\tb\n\td\n". Cut then sets each copied cell to null.
     */
    private void copy(boolean cut) {
        int[] rows = table.getSelectedRows();
        int[] cols = table.getSelectedColumns();
        if (rows.length == 0 || cols.length == 0) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < cols.length; c++) {
                Object value = table.getValueAt(rows[r], cols[c]);
                text.append(value == null ? "" : value.toString());
                if (c < cols.length - 1) {
                    text.append('\t');
                }
            }
            text.append('\n');
        }
        StringSelection selection = new StringSelection(text.toString());
        // The StringSelection is passed both as the contents and as the clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
        if (cut) {
            for (int row : rows) {
                for (int col : cols) {
                    table.setValueAt(null, row, col);
                }
            }
        }
    }

    /**
     * Pasting starts at the lowest selected row and column. Rows are split on \n or \r\n, and
     * split drops trailing empty strings, so a copy's final newline adds no row. Cells use limit
     * -1, so "a\t" yields a second, empty cell. Text beyond the last row or column is dropped,
     * cells that cannot be edited are skipped, and values are written as Strings. For example,
     * "1\t2\n3\t4\n" pasted at the last row fills only 1 and 2.
     */
    private void paste() {
        int startRow = table.getSelectedRow();
        int startCol = table.getSelectedColumn();
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        if (startRow < 0 || startCol < 0 || !clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
            return;
        }
        try {
            String[] lines = ((String) clipboard.getData(DataFlavor.stringFlavor)).split("\r?\n");
            for (int r = 0; r < lines.length && startRow + r < table.getRowCount(); r++) {
                String[] cells = lines[r].split("\t", -1);
                for (int c = 0; c < cells.length && startCol + c < table.getColumnCount(); c++) {
                    if (table.isCellEditable(startRow + r, startCol + c)) {
                        table.setValueAt(cells[c], startRow + r, startCol + c);
                    }
                }
            }
        } catch (UnsupportedFlavorException | IOException ex) {
            Logger.getLogger(CopyPasteActionListener.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
