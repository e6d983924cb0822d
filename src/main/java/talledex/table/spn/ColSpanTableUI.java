/*
 * Paints a SpanTable's cells so that a span shows as one cell: each cell that SpanModel.visibleCell
 * names as the first of its span is painted over the widened rectangle of SpanTable.getCellRect,
 * with grid lines only around that rectangle. A cell being edited shows the editor component.
 */
package talledex.table.spn;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * Replaces BasicTableUI's painting so that a column span shows as one cell.
 */
public class ColSpanTableUI extends BasicTableUI {

    /**
     * An empty table returns before rowAtPoint is used. rowAtPoint gives -1 outside the rows, so a
     * clip above the first row starts at row 0, and one reaching below the last row ends at the
     * last row. Every column is visited, but cells whose visibleCell is another column are
     * skipped; in ClienteSpanModel, row 0 columns 2 and 3 report column 1. Only cells whose
     * widened rectangle meets the clip are painted.
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        SpanTable spanTable = (SpanTable) c;
        SpanModel model = spanTable.getSpanModel();
        Rectangle clip = g.getClipBounds();
        if (spanTable.getRowCount() == 0 || spanTable.getColumnCount() == 0) {
            return;
        }
        int firstRow = spanTable.rowAtPoint(new Point(0, clip.y));
        int lastRow = spanTable.rowAtPoint(new Point(0, clip.y + clip.height - 1));
        if (firstRow < 0) {
            firstRow = 0;
        }
        if (lastRow < 0) {
            lastRow = spanTable.getRowCount() - 1;
        }
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = 0; col < spanTable.getColumnCount(); col++) {
                if (model.visibleCell(row, col) != col) {
                    continue;
                }
                Rectangle outer = spanTable.getCellRect(row, col, true);
                if (outer.intersects(clip)) {
                    paintSpanCell(g, spanTable, row, col, outer);
                }
            }
        }
    }

    /**
     * The editor or renderer gets the inner rectangle, without intercell spacing, so an edited
     * spanned cell covers the whole span. Grid lines are drawn only on the bottom and right edges
     * of the outer rectangle, so none cross a span; the top and left edges come from the cells
     * above and to the left.
     */
    private void paintSpanCell(Graphics g, SpanTable spanTable, int row, int col, Rectangle outer) {
        Rectangle inner = spanTable.getCellRect(row, col, false);
        if (spanTable.isEditing() && spanTable.getEditingRow() == row && spanTable.getEditingColumn() == col) {
            Component editor = spanTable.getEditorComponent();
            editor.setBounds(inner);
            editor.validate();
        } else {
            Component renderer = spanTable.prepareRenderer(spanTable.getCellRenderer(row, col), row, col);
            rendererPane.paintComponent(g, renderer, spanTable, inner.x, inner.y, inner.width, inner.height, true);
        }
        g.setColor(spanTable.getGridColor());
        if (spanTable.getShowHorizontalLines()) {
            g.drawLine(outer.x, outer.y + outer.height - 1, outer.x + outer.width - 1, outer.y + outer.height - 1);
        }
        if (spanTable.getShowVerticalLines()) {
            g.drawLine(outer.x + outer.width - 1, outer.y, outer.x + outer.width - 1, outer.y + outer.height - 1);
        }
    }
}
