/*
 * Saves and restores a JTable's column order and widths, and the size of the window holding it,
 * in one properties file per name under the folder given by setPath (the working folder until
 * then). loadColsSet keeps the saved size for getSizeForm.
 */
package talledex.table.utl;

import java.awt.Dimension;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Both fields are static and shared by every table. Each loadColsSet overwrites sizeForm, so
 * getSizeForm must be read right after the matching load.
 */
public class TabSettings {

    private static String path = ".";
    private static Dimension sizeForm;

    public static void setPath(String folder) {
        path = folder;
    }

    public static Dimension getSizeForm() {
        return sizeForm;
    }

    /**
     * Reads name.properties under the current path. A missing file leaves sizeForm null and the
     * columns untouched. For each saved position i in order, the column whose model index is
     * stored in col<i>.model moves to view position i, so earlier placements stay put. For
     * example, col0.model=2 brings model column 2 to the front. The count is capped at the table's
     * current column count, and a model index not shown is skipped. Both the preferred and the
     * current width are set.
     */
    public static void loadColsSet(JTable table, String name) {
        sizeForm = null;
        File file = new File(path, name + ".properties");
        if (!file.exists()) {
            return;
        }
        Properties props = new Properties();
        try (Reader reader = new FileReader(file)) {
            props.load(reader);
        } catch (IOException ex) {
            Logger.getLogger(TabSettings.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        TableColumnModel columns = table.getColumnModel();
        int count = Math.min(Integer.parseInt(props.getProperty("columns", "0")), columns.getColumnCount());
        for (int i = 0; i < count; i++) {
            int modelIndex = Integer.parseInt(props.getProperty("col" + i + ".model"));
            int from = table.convertColumnIndexToView(modelIndex);
            if (from >= 0) {
                columns.moveColumn(from, i);
                TableColumn column = columns.getColumn(i);
                int width = Integer.parseInt(props.getProperty("col" + i + ".width"));
                column.setPreferredWidth(width);
                column.setWidth(width);
            }
        }
        if (props.containsKey("width")) {
            sizeForm = new Dimension(Integer.parseInt(props.getProperty("width")),
                    Integer.parseInt(props.getProperty("height")));
        }
    }

    public static void saveColsSet(JTable table, String name) {
        saveColsSet(table, name, null);
    }

    /**
     * Writes the current view order and widths, overwriting the file. The folder is created if
     * needed. A null size stores no window size, so the next load leaves sizeForm null.
     */
    public static void saveColsSet(JTable table, String name, Dimension size) {
        Properties props = new Properties();
        TableColumnModel columns = table.getColumnModel();
        props.setProperty("columns", String.valueOf(columns.getColumnCount()));
        for (int i = 0; i < columns.getColumnCount(); i++) {
            props.setProperty("col" + i + ".model", String.valueOf(columns.getColumn(i).getModelIndex()));
            props.setProperty("col" + i + ".width", String.valueOf(columns.getColumn(i).getWidth()));
        }
        if (size != null) {
            props.setProperty("width", String.valueOf(size.width));
            props.setProperty("height", String.valueOf(size.height));
        }
        File folder = new File(path);
        folder.mkdirs();
        try (Writer writer = new FileWriter(new File(folder, name + ".properties"))) {
            props.store(writer, name);
        } catch (IOException ex) {
            Logger.getLogger(TabSettings.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
