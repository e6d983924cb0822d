/*
 * Renders cells of a table whose model is a SpanModel, painting label cells in a title colour and
 * other cells by value type. Per-cell overrides are kept in two maps keyed by SpanModel.getKey:
 * setRenderer registers a renderer that takes over a cell completely, and setCellBackColor and
 * removeCellBackColor manage custom backgrounds. The constructor derives the label colour, a
 * readable text colour for it, and a selection colour distinct from it, all from the look-and-feel
 * defaults.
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

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import talledex.table.spn.SpanModel;

/**
 * Renderer que permite controlar todos los aspectos de una bitacora
 */
public class SpanCellRenderer extends JFormattedTextField implements TableCellRenderer {

    private int fontSize;
    private String format;
    private final Border border = null;
    private Color lblColor;
    private Color selColor;
    private final Color fntColor;
    /**
     * Keyed by SpanModel.getKey, the same key the model gives the cell.
     */
    private final Map<Integer, TableCellRenderer> renderers;
    /**
     * Null until the first setCellBackColor call and reset to null once emptied, so rendering can
     * skip the lookup.
     */
    private Map<Integer, Color> colors;

    /**
     * Constructor por defecto inicializa el formato en "#,##0.00;(#,##0.00)" y fontsize de 14px.
     */
    public SpanCellRenderer() {
        // The pattern's second part prints negatives in parentheses, e.g. -1234.5 as "(1,234.50)".
        this(14,"#,##0.00;(#,##0.00)");
    }
        
    /**
     * Constructor permite especificar fontSize para la celda.
     *
     * @param fontsize
     */
    public SpanCellRenderer(int fontsize) {
        this(fontsize,"#,##0.00;(#,##0.00)");
    }

    /**
     * Constructor permite especificar fontSize para la celda y el formato de los números.
     *
     * @param fontsize
     * @param format
     */
    public SpanCellRenderer(int fontsize, String format) {
        
        this.format = format;
        this.selColor = UIManager.getLookAndFeel().getDefaults().getColor("Table.selectionBackground");
        this.lblColor = UIManager.getLookAndFeel().getDefaults().getColor("InternalFrame.activeTitleBackground");

        if(this.selColor == null){
          this.selColor = Color.LIGHT_GRAY;
        }
        if(this.lblColor == null){
          this.lblColor = new Color(33,137,182);
        }

        // Weighted luminance of the label colour; the fallback (33,137,182) scores about 118.1,
        // above 100, so label text is black.
        double luminance = 0.2126*lblColor.getRed() + 0.7152*lblColor.getGreen() + 0.0722*lblColor.getBlue();
        if(luminance>100.0F){
          fntColor = Color.BLACK;
        } else {
          fntColor = Color.WHITE;
        }

        // Keeps focused cells distinguishable from label cells when both colours coincide.
        if(this.lblColor.equals(this.selColor)){
          this.selColor = bleach(this.selColor, 0.5f);
        }
        
        renderers = new HashMap<>();
        colors = null;
        fontSize = fontsize;
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

      JFormattedTextField campoTexto = new JFormattedTextField();

      if (border != null) {
        campoTexto.setBorder(border);
      }
        
      // The table model must be a SpanModel; this cast runs before any per-cell renderer is
      // consulted.
      SpanModel spanModel = (SpanModel)table.getModel();

      Font font = new Font("Tahoma", Font.BOLD, fontSize);
      campoTexto.setFont(font);
      
      // Example: row 2, column 3 gives key 131075.
      Integer key = SpanModel.getKey(row, column);
      
      TableCellRenderer renderer = renderers.get(key);
      
      if(renderer!=null){
        // A registered renderer handles the cell alone, so the label colouring, custom backgrounds
        // and focus colours below do not apply.
        return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      }
      
      if (value != null) {

      if (value instanceof Date) {

        campoTexto.setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(new SimpleDateFormat("dd/MM/yyyy"))));
        campoTexto.setHorizontalAlignment(SwingConstants.TRAILING);
        campoTexto.setValue(value);

      } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof BigDecimal) {

        // Integral types and BigDecimal share centring and are set as values without any number
        // pattern.
        campoTexto.setHorizontalAlignment(SwingConstants.CENTER);
        
        campoTexto.setValue(value);
        
      } else if (value instanceof Double) {

        // Only Double uses the pattern; Float values fall to the text branch below and render
        // left-aligned via toString.
        if (format != null) {
          DecimalFormat numberFormat = new DecimalFormat(format);
          campoTexto.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(numberFormat)));
          campoTexto.setValue(value);
        } else {
          campoTexto.setText(""+value);
        }

        campoTexto.setHorizontalAlignment(SwingConstants.RIGHT);
    
      } else {

        String text = value.toString();
        
        // Marker syntax for text: "~Total~" renders as "Total" centred and ">Sum>" as "Sum"
        // right-aligned; replace removes every marker character, including any inside the text.
        if(text.startsWith("~") && text.endsWith("~")){
          text = text.replace("~", "");
          campoTexto.setHorizontalAlignment(SwingConstants.CENTER);
        } else if(text.startsWith(">") && text.endsWith(">")){
          text = text.replace(">", "");
          campoTexto.setHorizontalAlignment(SwingConstants.RIGHT);
        } else{
          campoTexto.setHorizontalAlignment(SwingConstants.LEFT);
        }

        
        campoTexto.setText(text);
        
      }

      }
      
      // Label cells ignore focus and custom colours and always show the label colours without a
      // border.
      if (spanModel.isLabelCell(row, column)) {
        
        campoTexto.setBorder(BorderFactory.createEmptyBorder());
        campoTexto.setForeground(fntColor);
        campoTexto.setBackground(lblColor);

      } else {
        
        if(colors != null){
          Color color = colors.get(key);
          if(color!=null){
            campoTexto.setBackground(color);
          }
        }

        // Focus is applied after the custom colour, so the focused cell shows selColor even when a
        // custom background is set; isSelected is not consulted.
        if (hasFocus) {
          campoTexto.setForeground(table.getSelectionForeground());
          campoTexto.setBackground(selColor);
        }
      }

      return campoTexto;
    }

    public void setRenderer(int row, int col, TableCellRenderer renderer){
        int key=SpanModel.getKey(row, col);
        renderers.put(key, renderer);
    }

    /**
     * Establece el tamaño de letra para todo el texto del Renderer.
     * 
     * @param size
     */
    public void setFontSize(int size){
        // Read on every render call, so the new size appears on the next repaint.
        this.fontSize=size;
    }
    
    public void setCellBackColor(int row, int col, Color color){
      if(colors==null) colors = new HashMap<>();
      int key=SpanModel.getKey(row, col);
      colors.put(key, color);
    }

    public void removeCellBackColor(int row, int col){
      if(colors!=null){
        int key=SpanModel.getKey(row, col);
        colors.remove(key);
        if(colors.isEmpty()) colors=null;
      }
    }

    /**
     * Blends toward white: each channel becomes c*(1-amount)+255*amount, truncated, so amount 0.5
     * turns 0 into 127 and 200 into 227.
     */
    private Color bleach(Color color, float amount){
      int red = (int) ((color.getRed() * (1 - amount) / 255 + amount) * 255);
      int green = (int) ((color.getGreen() * (1 - amount) / 255 + amount) * 255);
      int blue = (int) ((color.getBlue() * (1 - amount) / 255 + amount) * 255);
      return new Color(red, green, blue);
    }
    
}
