/*
 * Shows a table's cut/copy/paste popup on the platform's popup trigger, after selecting the cell
 * under the pointer.
 */
package talledex.table.utl;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Checks both the press and the release, since platforms differ on which one is the popup trigger.
 */
public class CopyPasteMouseListener extends MouseAdapter {

    private final JTable table;
    private final JPopupMenu popup;

    public CopyPasteMouseListener(JTable table, JPopupMenu popup) {
        this.table = table;
        this.popup = popup;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    /**
     * The clicked cell becomes the only selection, so the popup's actions work on it. A click
     * outside any cell leaves the selection alone but still shows the popup.
     */
    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            int row = table.rowAtPoint(e.getPoint());
            int col = table.columnAtPoint(e.getPoint());
            if (row >= 0 && col >= 0) {
                table.changeSelection(row, col, false, false);
            }
            popup.show(table, e.getX(), e.getY());
        }
    }
}
