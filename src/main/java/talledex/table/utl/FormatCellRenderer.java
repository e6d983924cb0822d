/*
 * Renders read-only JTable cells by building a fresh JFormattedTextField on each call, choosing
 * the text, formatter and alignment from the runtime type of the value. The constructors fix a
 * border, a decimal pattern and a font size, and work out a selection colour once from the
 * look-and-feel defaults. setColAlignment lets callers register per-column alignments that
 * override the type-based choice. Cells without focus alternate between the table background and a
 * brighter shade, while the focused cell uses the precomputed selection colour.
 */
package talledex.table.utl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Renderer que permite controlar formato de impresion de datos (solo lectura).
 */
public class FormatCellRenderer extends JFormattedTextField implements TableCellRenderer {

  /**
   * Applied to each rendered field only when not null; the constructors without a border argument
   * pass null.
   */
  private final Border border;
  private String format;
  private int fontsize;
  /**
   * Maps a view column index to a SwingConstants alignment.
   */
  private Map<Integer, Integer> colsAlignment;
  Color selBGColor;

  /**
   * Constructor por defecto inicializa el formato en "###,##0.00" y fontsize de
   * 14px.
   */
  public FormatCellRenderer() {
    this(null, "###,##0.00", 14);
  }

  /**
   * Constructor permite especificar el formato que se usará para números con
   * decimles. fontsize de 14px por defecto.
   *
   * @param format
   */
  public FormatCellRenderer(String format) {
    this(null, format, 14);
  }

  /**
   * Constructor permite especificar border para la celda. Inicializa el formato
   * en "###,##0.00".
   *
   * @param border
   */
  public FormatCellRenderer(Border border) {
    this(border, "###,##0.00", 14);
  }

  /**
   * Constructor permite especificar border para la celda y el formato. fontsize
   * de 14px por defecto
   *
   * @param border
   * @param format
   */
  public FormatCellRenderer(Border border, String format) {
    this(border, format, 14);
  }

  /**
   * Constructor permite especificar border para la celda y el fontsize.
   * Inicializa el formato en "###,##0.00".
   *
   * @param border
   * @param fontsize
   */
  public FormatCellRenderer(Border border, int fontsize) {
    this(border, "###,##0.00", fontsize);
  }

  /**
   * Constructor permite especificar border para la celda, el formato y el
   * fontsize.
   *
   * @param border
   */
  public FormatCellRenderer(Border border, String format, int fontsize) {
    this.border = border;
    this.format = format;
    this.fontsize = fontsize;
    this.colsAlignment = new HashMap<>();
    // Read from the current look and feel once, at construction, so a later look-and-feel change
    // does not reach this instance.
    this.selBGColor = UIManager.getLookAndFeel().getDefaults().getColor("Table.selectionBackground");
    
    if(this.selBGColor==null)
      this.selBGColor = Color.LIGHT_GRAY;
    
    Color titleColor = UIManager.getLookAndFeel().getDefaults().getColor("InternalFrame.activeTitleBackground");
    
    // When the selection colour equals the active title colour, it is lightened halfway to white
    // so the two stay distinguishable.
    if(this.selBGColor.equals(titleColor)){
      this.selBGColor = bleach(selBGColor, 0.5f);
    }
  } 
  
  /**
   * Controla el alineamiento de una columna.
   * @param col
   * @param alignment
   * Valores : SwingConstants.LEFT,CENTER,RIGHT,LEADING,TRAILING
   */
  public void setColAlignment(int col, int alignment){
    this.colsAlignment.put(col, alignment);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

    // Button values are returned by re-reading the same cell through table.getValueAt, so the
    // button component itself is painted instead of a text field.
    if (value instanceof JButton) {
      return (JComponent) table.getValueAt(row, column);
    } else {

      // A new field per call keeps formatter and alignment settings from carrying over between
      // cells, at the cost of one allocation per painted cell.
      JFormattedTextField campoTexto = new JFormattedTextField();

      if (border != null) {
        campoTexto.setBorder(border);
      }

      Font font = new Font("Tahoma", Font.PLAIN, fontsize);
      campoTexto.setFont(font);
      
      // Null when no alignment was registered for this view column; a registered alignment also
      // diverts BigDecimal values away from their own branch below.
      Integer alignment = this.colsAlignment.get(column);

      if (value instanceof String) {

        campoTexto.setValue(value.toString());
        
        
        campoTexto.setHorizontalAlignment(SwingConstants.LEFT);

      } else if (value instanceof Integer) {

        campoTexto.setText("" + value);
        campoTexto.setHorizontalAlignment(SwingConstants.CENTER);

      } else if (value instanceof Long) {

        campoTexto.setText("" + value);
        campoTexto.setHorizontalAlignment(SwingConstants.CENTER);

      } else if (value instanceof Short) {

        campoTexto.setText("" + value);
        campoTexto.setHorizontalAlignment(SwingConstants.CENTER);

      } else if (value instanceof Float || value instanceof Double) {

        // With the default pattern "###,##0.00", 1234.5 renders as "1,234.50" in a locale with
        // comma grouping; a null format falls back to the value's toString.
        if (format != null) {
          value = new DecimalFormat(format).format(value);
        }
        campoTexto.setText("" + value);
        campoTexto.setHorizontalAlignment(SwingConstants.RIGHT);

      } else if (value instanceof BigDecimal && alignment==null) {

        // Reached only for columns without a registered alignment; in such columns BigDecimal goes
        // to the generic toString branch instead.
        if (format != null) {
          campoTexto.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat(format))));
          campoTexto.setHorizontalAlignment(SwingConstants.TRAILING);
          campoTexto.setValue(value);
        } else {
          campoTexto.setHorizontalAlignment(SwingConstants.RIGHT);
          // A zero with seven or more decimal places prints in scientific form, e.g. "0E-7"; text
          // starting with "0E-" is shown as plain "0".
          if (value.toString().startsWith("0E-")) {
            campoTexto.setText("0");
          } else {
            campoTexto.setText(value.toString());
          }

        }

      } else if (value instanceof Date) {

        // Dates render as day/month/year with a two-digit day and month, whatever the column
        // alignment was before the override below.
        campoTexto.setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(new SimpleDateFormat("dd/MM/yyyy"))));
        campoTexto.setHorizontalAlignment(SwingConstants.TRAILING);
        campoTexto.setValue(value);

      } else if(value!=null){
        
        campoTexto.setText(value.toString());
        campoTexto.setHorizontalAlignment(SwingConstants.LEFT);
        
      }
      
      
      // Runs after the type branches, so a registered column alignment wins over every type
      // default.
      if(alignment != null){
       campoTexto.setHorizontalAlignment(alignment);
      }

      // Only hasFocus decides the highlight; isSelected is ignored, so a selected row without the
      // focused cell keeps its striped background.
      if (!hasFocus) {
        // Even rows, starting with row 0, get a brighter() variant of the table background and odd
        // rows the plain one, giving alternating stripes.
        if (row % 2 != 0) {
          campoTexto.setBackground(table.getBackground());
        } else {
          campoTexto.setBackground(table.getBackground().brighter());
        }

        campoTexto.setForeground(table.getForeground());
      } else {
        campoTexto.setForeground(table.getSelectionForeground());
        campoTexto.setBackground(selBGColor);
      }

      return campoTexto;
    }

  }
  
  /**
   * Moves each channel toward 255 by the given fraction, c*(1-amount)+255*amount truncated; with
   * amount 0.5, a channel of 100 becomes 177 and 0 becomes 127.
   */
  private Color bleach(Color color, float amount){
      int red = (int) ((color.getRed() * (1 - amount) / 255 + amount) * 255);
      int green = (int) ((color.getGreen() * (1 - amount) / 255 + amount) * 255);
      int blue = (int) ((color.getBlue() * (1 - amount) / 255 + amount) * 255);
      return new Color(red, green, blue);
    }

}
