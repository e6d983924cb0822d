/*
 * Shows a SpanModel as a JTable with merged cells, drawn by ColSpanTableUI. getCellRect widens a
 * span's first cell across the following columns, and columnAtPoint maps clicks on covered cells
 * back to that first column. changeSelection lets selection rest only on editable data cells,
 * scanning in the direction of the move and wrapping around the table. The header starts hidden
 * and is toggled by Shift+double-click; column settings are saved by model name when it is hidden.
 * Ctrl+X/C/V and a right-click menu go through CopyPasteActionListener. Delete clears the selected
 * cell, and F2 and Enter pass on only while keyEdit is true.
 */
package talledex.table.spn;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelListener;

import talledex.table.utl.CopyPasteActionListener;
import talledex.table.utl.CopyPasteMouseListener;
import talledex.table.utl.TabSettings;

public class SpanTable extends JTable implements TableColumnModelListener, ListSelectionListener {

    private SpanModel model;
    /**
     * Set to true in setTable; when false, F2 and Enter are swallowed before JTable sees them.
     */
    private boolean keyEdit;

    private static final KeyStroke CUT = KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK, false);
    private static final KeyStroke COPY = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK, false);
    private static final KeyStroke PASTE = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK, false);

    public SpanTable(SpanModel model) {
        // Uses a default row height of 28 pixels.
        this(model, 28);
    }

    public SpanTable(SpanModel model, int rowheight) {
        // The model field is still null while JTable's constructor runs, which is why getCellRect
        // falls back to the default when it is null.
        super(model);
        this.model = model;
        setUI(new ColSpanTableUI());
        setTable(rowheight);
    }

    public SpanModel getSpanModel() {
        return model;
    }

    @Override
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        if (model == null) {
            return super.getCellRect(row, column, includeSpacing);
        }
        // For a covered cell the rectangle of the span's first cell is returned, widened by the
        // next columns; e.g. span 3 from column 1 adds the widths of columns 2 and 3.
        int firstCol = model.visibleCell(row, column);
        Rectangle rect = super.getCellRect(row, firstCol, includeSpacing);
        if (model.span(row, firstCol) != 1) {
            for (int i = 1; i < model.span(row, firstCol); i++) {
                rect.width += getColumnModel().getColumn(firstCol + i).getWidth();
            }

        }

        return rect;
    }

    @Override
    public int columnAtPoint(Point p) {
        int col = super.columnAtPoint(p);
        // A negative result means the point is outside every column and is passed back unchanged.
        if (col < 0) {
            return col;
        }
        int row = super.rowAtPoint(p);
        return model.visibleCell(row, col);
    }

    @Override
    public void changeSelection(int row, int col, boolean toggle, boolean expand) {
        // Allowed cells are selected as asked; any other target is redirected below.
        if (model.isDataCell(row, col) && !model.isNoEditableCell(row, col)) {
            super.changeSelection(row, col, toggle, expand);
        } else {
            // The current position comes from the editing cell, or from the selection when nothing
            // is being edited.
            int curRow = getEditingRow();
            int curCol = getEditingColumn();
            if (curRow == -1) {
                curRow = getSelectedRow();
            }
            if (curCol == -1) {
                curCol = getSelectedColumn();
            }
            int nRows = getRowCount();
            int nCols = getColumnCount();
            int nextRow = row;
            int nextCol = col;
            // Vertical move with direction clamped to -1..1. If the target is covered by a span,
            // its first column in that row is chosen; otherwise the same column is scanned up or
            // down for an allowed row.
            if (col == curCol) {
                int direction = row - curRow;
                if (direction > 1) {
                    direction = 1;
                }
                if (direction < -1) {
                    direction = -1;
                }
                // Move one cell in provided direction
                nextCol = model.visibleCell(row, col);
                if (nextCol == col) {
                    nextRow = findNextEditableRow(row, col, direction, nRows, nCols);
                }
            } else if (row == curRow) {
                int direction = col - curCol;
                if (direction > 1) {
                    direction = 1;
                }
                if (direction < -1) {
                    direction = -1;
                }
                // Move one cell in provided direction
                // Find next among editable cells
                int[] nextCell = findNextEditableCell(row, col, direction, nRows, nCols);
                nextRow = nextCell[0];
                nextCol = nextCell[1];
            } else {
                int direction = row - curRow;
                if (direction > 1) {
                    direction = 1;
                }
                if (direction < -1) {
                    direction = -1;
                }
                // Without this, wrapping to row 0 would give a negative direction and scan
                // backwards.
                if (row == 0 && curRow == nRows - 1) {
                    // From the bottom right to the top left
                    direction = 1;
                }
                if (row == nRows - 1 && curRow == 0 && col == nCols - 1) {
                    // From the top left back to the bottom right
                    direction = -1;
                }
                // Move one cell in provided direction
                // Find next among editable cells
                int[] nextCell = findNextEditableCell(row, col, direction, nRows, nCols);
                nextRow = nextCell[0];
                nextCol = nextCell[1];
            }
            super.changeSelection(nextRow, nextCol, toggle, expand);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Row selection changes also run the column-selection handler before the default row
        // handling.
        columnSelectionChanged(e);
        super.valueChanged(e);
    }

    @Override
    protected void processKeyEvent(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            // Delete is consumed so JTable does not act on it, and it writes null into the
            // selected cell only when the model is editable.
            if (e.getKeyCode() == KeyEvent.VK_DELETE && !model.isReadOnly()) {
                e.consume();
                int col = getSelectedColumn();
                int row = getSelectedRow();
                setValueAt(null, row, col);
            } else if (e.getKeyCode() == KeyEvent.VK_F2 || e.getKeyCode() == KeyEvent.VK_ENTER) {
                // When key editing is off, F2 and Enter are dropped, so they neither start editing
                // nor move the selection.
                if (keyEdit) {
                    super.processKeyEvent(e);
                }
            } else {
                super.processKeyEvent(e);
            }
        } else {
            super.processKeyEvent(e);
        }
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        // Shift+double-click flips the header. Column settings are saved under the model name only
        // when this hides the header.
        if (e.isShiftDown() && e.getClickCount() == 2) {
            //Visible or hide headers
            e.consume();
            // The press and release of the second click carry the count too; only the click acts.
            if (e.getID() == MouseEvent.MOUSE_CLICKED) {
                headerVisible(!getTableHeader().isVisible());
                if (!getTableHeader().isVisible()) {
                    TabSettings.saveColsSet(this, model.getModelName());
                }
            }
        } else {
            super.processMouseEvent(e);
        }
    }

    public void clearData() {
        model.clearData();
    }

    public void setReadOnly(boolean value) {
        model.setReadOnly(value);
    }

    public void setHeaderVisible(boolean value) {
        headerVisible(value);
    }

    public void setIsKeyEdit(boolean value) {
        keyEdit = value;
    }

    /**
     * Walks the cells in row order, stepping to the next or previous row when the column runs off
     * either edge and wrapping rows around the table. Returns the first editable data cell, or the
     * start cell after one full loop. E.g. 3 columns from (0,2) going forward checks (1,0) next.
     */
    private int[] findNextEditableCell(int row, int col, int direction, int nRows, int nCols) {
        // Find next editable cell in given direction
        int origRow = row;
        int origCol = col;
        // A missing row or column (-1) returns the position unchanged without scanning.
        if (row == -1 || col == -1) {
            return new int[]{origRow, origCol};
        }
        do {
            col += direction;
            if (col >= nCols) {
                col = 0;
                row += direction;
            }
            if (col < 0) {
                col = nCols - 1;
                row += direction;
            }
            if (row >= nRows) {
                row = 0;
            }
            if (row < 0) {
                row = nRows - 1;
            }
            if (model.isDataCell(row, col) && !model.isNoEditableCell(row, col)) {
                return (new int[]{row, col});
            }
        } while (row != origRow || col != origCol);
        return (new int[]{origRow, origCol});
    }

    /**
     * Scans only the given column, wrapping rows, and returns the first editable data row or the
     * starting row.
     */
    private int findNextEditableRow(int row, int col, int direction, int nRows, int nCols) {
        // Find next editable cell in given direction
        int origRow = row;
        if (row == -1) {
            return origRow;
        }
        do {
            row += direction;
            if (row < 0) {
                row = nRows - 1;
            }
            if (row >= nRows) {
                row = 0;
            }
            if (model.isDataCell(row, col) && !model.isNoEditableCell(row, col)) {
                return row;
            }
        } while (row != origRow);
        return origRow;
    }

    private void headerVisible(boolean value) {
        //Visible or hide headers
        Dimension dimension = new Dimension(Short.MAX_VALUE, 1);
        if (value) {
            dimension.height = 20;
        }
        getTableHeader().setMinimumSize(dimension);
        getTableHeader().setMaximumSize(dimension);
        getTableHeader().setPreferredSize(dimension);
        getTableHeader().setVisible(value);
    }

    private void setTable(int rowheight) {
        setRowHeight(rowheight);
        // The header starts hidden; Shift+double-click shows it.
        headerVisible(false);
        keyEdit = true;

        //Create cut, copy and paste options to manage in the table by keyboard
        initializeKeyShortCut(this);
        //Create right click menu to manage in the table
        initializeRightClickMenu(this);
    }

    private void initializeKeyShortCut(JTable table) {
        CopyPasteActionListener actionCut = new CopyPasteActionListener(table, "Cut");
        CopyPasteActionListener actionCopy = new CopyPasteActionListener(table, "Copy");
        CopyPasteActionListener actionPaste = new CopyPasteActionListener(table, "Paste");
        // The keystrokes go into the table's focused input map, so the shortcuts fire while the
        // table has focus.
        table.getInputMap().put(CUT, "Cut");
        table.getActionMap().put("Cut", actionCut);
        table.getInputMap().put(COPY, "Copy");
        table.getActionMap().put("Copy", actionCopy);
        table.getInputMap().put(PASTE, "Paste");
        table.getActionMap().put("Paste", actionPaste);
    }

    private void initializeRightClickMenu(JTable table) {
        JMenuItem cutItem = new JMenuItem("Cortar  Ctrl+X");
        JMenuItem copyItem = new JMenuItem("Copiar  Ctrl+C");
        JMenuItem pasteItem = new JMenuItem("Pegar   Ctrl+V");

        // One listener is shared by the three items. The popup is handed to CopyPasteMouseListener
        // and also added to the table as a child component.
        CopyPasteActionListener listener = new CopyPasteActionListener(table, cutItem, copyItem, pasteItem);
        cutItem.addActionListener(listener);
        copyItem.addActionListener(listener);
        pasteItem.addActionListener(listener);

        JPopupMenu popup = new JPopupMenu();
        popup.add(cutItem);
        popup.add(copyItem);
        popup.add(pasteItem);

        table.addMouseListener(new CopyPasteMouseListener(table, popup));
        add(popup);
    }

}
