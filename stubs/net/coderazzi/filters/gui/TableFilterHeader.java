/*
 * STAND-IN, not the real table filter library: a small working replacement with only what
 * SearchForm calls. It puts a row of text fields, one per column and as wide as it, between the
 * table's header and its rows, and a TableRowSorter on the table. Each keystroke re-filters: every
 * non-empty field must match its column's cell text from the start (anywhere when pattern is
 * true), with '*' matching any run of characters, and case ignored unless caseSensitive.
 */
package net.coderazzi.filters.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.HierarchyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class TableFilterHeader extends JPanel {

    private final JTable table;
    private final boolean caseSensitive;
    private final boolean pattern;
    private final JTextField[] editors;
    private final TableRowSorter<TableModel> sorter;
    private final JPanel fields = new JPanel(null) {
        @Override
        public void doLayout() {
            TableColumnModel columns = table.getColumnModel();
            for (int i = 0; i < editors.length; i++) {
                int view = table.convertColumnIndexToView(i);
                editors[i].setVisible(view >= 0);
                if (view >= 0) {
                    int x = 0;
                    for (int v = 0; v < view; v++) {
                        x += columns.getColumn(v).getWidth();
                    }
                    editors[i].setBounds(x, 0, columns.getColumn(view).getWidth(), getHeight());
                }
            }
        }
    };

    public TableFilterHeader(JTable table, boolean caseSensitive, boolean pattern) {
        super(new BorderLayout());
        this.table = table;
        this.caseSensitive = caseSensitive;
        this.pattern = pattern;
        editors = new JTextField[table.getModel().getColumnCount()];
        DocumentListener refilter = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { filter(); }
            public void removeUpdate(DocumentEvent e) { filter(); }
            public void changedUpdate(DocumentEvent e) { filter(); }
        };
        for (int i = 0; i < editors.length; i++) {
            editors[i] = new JTextField();
            editors[i].getDocument().addDocumentListener(refilter);
            fields.add(editors[i]);
        }
        fields.setPreferredSize(new Dimension(0, editors.length > 0 ? editors[0].getPreferredSize().height : 0));
        sorter = new TableRowSorter<>(table.getModel());
        table.setRowSorter(sorter);
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent e) { fields.revalidate(); }
            public void columnRemoved(TableColumnModelEvent e) { fields.revalidate(); }
            public void columnMoved(TableColumnModelEvent e) { fields.revalidate(); }
            public void columnMarginChanged(ChangeEvent e) { fields.revalidate(); }
            public void columnSelectionChanged(ListSelectionEvent e) { }
        });
        // JTable puts its bare header back into the scroll pane each time it becomes displayable,
        // e.g. after its window is disposed and shown again, so the row is put back when it shows,
        // before its window can give focus to a field.
        table.addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && table.isShowing()) {
                install();
            }
        });
        install();
    }

    public JTextField getEditor(int modelColumn) {
        return editors[modelColumn];
    }

    public void resetFilter() {
        for (JTextField editor : editors) {
            editor.setText("");
        }
        sorter.setRowFilter(null);
    }

    private void install() {
        Container viewport = table.getParent();
        if (viewport != null && viewport.getParent() instanceof JScrollPane) {
            JScrollPane scroll = (JScrollPane) viewport.getParent();
            if (scroll.getColumnHeader() == null || scroll.getColumnHeader().getView() != this) {
                add(table.getTableHeader(), BorderLayout.NORTH);
                add(fields, BorderLayout.CENTER);
                scroll.setColumnHeaderView(this);
                scroll.revalidate();
            }
        }
    }

    private void filter() {
        List<RowFilter<TableModel, Integer>> filters = new ArrayList<>();
        for (int i = 0; i < editors.length; i++) {
            String text = editors[i].getText();
            if (!text.isEmpty()) {
                StringBuilder regex = new StringBuilder(pattern ? "" : "^");
                for (String part : text.split("\\*", -1)) {
                    regex.append(Pattern.quote(part)).append(".*");
                }
                int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
                Pattern compiled = Pattern.compile(regex.toString(), flags);
                int column = i;
                filters.add(new RowFilter<TableModel, Integer>() {
                    @Override
                    public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
                        return compiled.matcher(entry.getStringValue(column)).find();
                    }
                });
            }
        }
        sorter.setRowFilter(filters.isEmpty() ? null : RowFilter.andFilter(filters));
    }
}
