package com.misarel.genlib.record;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A class that provides useful utilities used with a table model extended from the
 * RecordTableModel class.
 */
public final class RecordTableUtilities
    implements TableModelListener, PropertyChangeListener, MouseListener, ClipboardOwner
{	
  private static String userDir = null;
  private JTable theTable;
  private RecordTableModel theModel;
  private FontMetrics fmBold;
  private FontMetrics fmPlain;
  private int[] minWidth;
  private int[] maxWidth;
  private int[] sortKey;
  private boolean enableResizing;
  private boolean enableSorting;
  private String dateFormat;
  
  
  /**
   * Creates a new RecordTableUtilities.
   * @param table The associated table
   */
  public RecordTableUtilities(JTable table)
  {
    theTable = table;
    // The table's model must be a RecordTableModel; any other model fails this cast in the
    // constructor.
    theModel = (RecordTableModel)table.getModel();
    // These arrays are sized to the model's column count at construction, and each model column
    // index is used directly as an index into them.
    minWidth = new int[theModel.getColumnCount()];
    maxWidth = new int[theModel.getColumnCount()];
    // The sort key holds up to three 1-based model column numbers, and the sign of each gives its
    // direction. A value of 0 marks an unused slot.
    sortKey = new int[3];
    for (int i=0;i<3;i++) sortKey[i] = 0;
    fmPlain = null;
    fmBold = null;
    enableResizing = false;
    enableSorting = false;
    // The default date pattern comes from the default date-time format. It stays in use until a
    // call that takes a format replaces it.
    dateFormat = ((SimpleDateFormat)SimpleDateFormat.getDateTimeInstance()).toPattern();
  }

  /**
  * Enable automatic column resizing based on the current font.
  */
  public void enableResizing(boolean flg)
  {
    if (flg) {
      theTable.addPropertyChangeListener(this);
      theModel.addTableModelListener(this);
    } else {
      theTable.removePropertyChangeListener(this);
      theModel.removeTableModelListener(this);
    }
  }

  /**
  * Enable sorting by clicking on the table header.
  * @param flg Enable sorting if true and disable if false
  */
  public void enableSorting(boolean flg)
  {
    if (flg)
      theTable.getTableHeader().addMouseListener(this);
    else
      theTable.getTableHeader().removeMouseListener(this);
  }

  /**
  * Handles table model events.
  * @param evt A table model event
  */
  public void tableChanged(TableModelEvent evt)
  {
    // Deletions skip the width recalculation, so columns keep the widths they had before the rows
    // were removed.
    if (evt.getType() == TableModelEvent.DELETE) return;
	
    updateColumnWidths();
  }

  /**
  * Handles property change events.
  * @param evt A property change event
  */
  public void propertyChange(PropertyChangeEvent evt)
  {
    if (evt.getPropertyName().equals("font")) {
      updateFont((Font)evt.getNewValue());
    }
  }
	
  /**
  * Handles mouse events.
  * @param evt A mouse event
  */
  public void mousePressed(MouseEvent evt) {}

  /**
  * Handles mouse events.
  * @param evt A mouse event
  */
  public void mouseReleased(MouseEvent evt) {}

  /**
  * Handles mouse events.
  * @param evt A mouse event
  */
  public void mouseEntered(MouseEvent evt) {}

  /**
  * Handles mouse events.
  * @param evt A mouse event
  */
  public void mouseExited(MouseEvent evt) {}

  /**
  * If enabled, handles double clicks on the table header to sort by column.
  * @param evt A mouse event
  */
  public void mouseClicked(MouseEvent evt)
  {
    JTableHeader head = theTable.getTableHeader();
    // Only double clicks on the header itself sort. Clicks that land outside any column (-1) are
    // ignored.
    if (evt.getSource() == head && evt.getClickCount() == 2) {
      int col = head.columnAtPoint(new Point(evt.getX(), evt.getY()));
      if (col != -1) {
        sortColumn(col);
        return;
      }
    }
  }
  
  /**
   * Updates the font width calculations used to set the column sizes.  This method
   * should be called any time the font is changed.
   * @param fplain The plain font to use when calculating column sizes
   */
  public void updateFont(Font fplain)
  {
    Font fbold = theTable.getTableHeader().getFont();
    // Header widths are measured with the header's own font, not the font passed in.
    fmBold = theTable.getTableHeader().getFontMetrics(fbold);
    fmPlain = theTable.getFontMetrics(fplain);

    for (int i=0;i<theModel.getColumnCount();i++) {
      // This minimum is replaced by a name-length estimate in updateColumnWidths, which runs next.
      minWidth[i] = fmBold.stringWidth(theModel.getColumnName(i) + "X");
    }
    updateColumnWidths();
  }

  private void updateColumnWidths()
  {
    int i, j, idx, w, tcnt, mcnt;
    int[] colsize;

    // An empty model leaves the column widths untouched and skips the font setup below.
    if (theModel.getRowCount() == 0) return;
    // updateFont sets fmPlain before it calls back into this method, so the nested call runs once
    // and the recursion stops. This pass then continues with the same metrics.
    if (fmPlain == null) updateFont(theTable.getFont());
    int mwidth = fmPlain.stringWidth("W");
    int bmwidth = fmBold.stringWidth("W");
    TableColumnModel tcm = theTable.getColumnModel();
    tcnt = tcm.getColumnCount();
    Table table = theModel.getTable();
    mcnt = theModel.getColumnCount();
    colsize = (int[])table.getProperty("columnSizes");
    for (i=0;i<mcnt;i++) {
      // The minimum width is (name length + 1) bold "W" widths. For example, "Alt" with a 10-pixel
      // W gives 40.
      minWidth[i] = (theModel.getColumnName(i).length() + 1) * bmwidth;
      // A "columnSizes" table property gives a character count per model column and overrides the
      // field size. A size of 8 with a 7-pixel W gives 63.
      if (colsize != null)
        w = (colsize[i] + 1) * mwidth;
      else
        w = (table.getField(i).getSize() + 1) * mwidth;
      if (w > minWidth[i])
        maxWidth[i] = w;
      else
        maxWidth[i] = minWidth[i];
    }
    // Cell contents are measured only when no column sizes are set. Every cell must be a String; a
    // null cell is measured as the text "nullW".
    if (colsize == null) {
      for (i=0;i<table.getRowCount();i++) {
        for (j=0;j<tcnt;j++) {
          idx = tcm.getColumn(j).getModelIndex();
          w = fmPlain.stringWidth(((String)table.get(i, idx)) + "W");
          if (w > maxWidth[idx]) maxWidth[idx] = w;
        }
      }
    }

    // Expand each column size proportionately if total size less than panel width
    Dimension d = theTable.getParent().getSize();
    // Fifteen pixels of the parent's width are left out of the space the columns are stretched to
    // fill.
    d.width -= 15;
    w = 0;
    for (i=0;i<tcnt;i++) {
      idx = tcm.getColumn(i).getModelIndex();
      w += maxWidth[idx];
    }
    // Columns are stretched only when their total is smaller than the space and above zero, which
    // also rules out dividing by zero. For example, widths 100 and 200 with 600 available become
    // 200 and 400. Integer division can leave the total a few pixels short.
    if (w < d.width && w > 0) {
      for (i=0;i<tcnt;i++) {
        idx = tcm.getColumn(i).getModelIndex();
        maxWidth[idx] = (maxWidth[idx] * d.width) / w;
      }
    }

    // Set the column sizes
    for (i=0;i<tcnt;i++) {
      TableColumn tc = tcm.getColumn(i);
      idx = tc.getModelIndex();
      tc.setPreferredWidth(maxWidth[idx]);
      tc.setWidth(maxWidth[idx]);
    }
    // Auto-resize is turned off so the table does not redistribute the widths just set.
    theTable.sizeColumnsToFit(JTable.AUTO_RESIZE_OFF);
    theTable.getTableHeader().revalidate();
    theTable.revalidate();
    theTable.getTableHeader().repaint();
    theTable.repaint();
  }

  /**
  * Gets the column or series of columns used in sorting the table.
  */
  public int[] getSortKey()
  {
    return sortKey;
  }

  /**
  * Sets the column or series of columns used in sorting the table.
  */
  public void setSortKey(int[] key)
  {
    // The array is kept as given, not copied. sortColumn later changes it in place, and it must
    // hold at least one element.
    sortKey = key;
    theModel.sortTable(sortKey);
  }
	
  /**
   * Sets a new sort key with the chosen column as the first element in the key.  The
   * previous sort keys are shifted down one position in the key.  Choosing the
   * current first column again reverses its sort direction.
   * @param scol The column number
   */
  public void sortColumn(int scol)
  {
    // The view column is converted to its model index plus one, so that 0 can mean unused and the
    // sign can carry direction. For example, model column 0 becomes 1, and a second click makes it
    // -1.
    int col = theTable.getColumnModel().getColumn(scol).getModelIndex() + 1;

    if (col != Math.abs(sortKey[0])) {
      // Older keys move down one slot and the last one is dropped. For example, {3,-1,2} with key
      // 6 chosen becomes {6,3,-1}.
      for (int i=sortKey.length-1;i>0;i--) {
        sortKey[i] = sortKey[i-1];
      }
      sortKey[0] = col;
    } else {
      sortKey[0] = -sortKey[0];
    }
    theModel.sortTable(sortKey);
  }

  /**
   * Prints the table.
   * @param title The table title
   * @param uname The user name
   * @param query The query name
   */
  public void printTable(String title, String uname, String query)
  {
    printTable(title, uname, query, dateFormat);
  }

  /**
   * Prints the table.
   * @param title The table title
   * @param uname The user name
   * @param query The query name
   * @param format The date format
   */
  public void printTable(String title, String uname, String query, String format)
  {
    if (theModel.getRowCount() == 0) {
      JOptionPane.showMessageDialog((JFrame)SwingUtilities.getRoot(theTable),
       "No records in table.", "No Records",
       JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    PrinterJob printJob = PrinterJob.getPrinterJob();
    PageFormat pf = printJob.defaultPage();
    pf.setOrientation(PageFormat.LANDSCAPE);
    // The given format replaces the stored default, so later calls without a format use it too,
    // and the printable reads it from here.
    dateFormat = format;
    printJob.setPrintable(new PrintableTableClass(title, uname, query, pf), pf);

    if (printJob.printDialog()) {
      int numCopies = printJob.getCopies();
      try {
        // print() is called once; the job itself prints the copies chosen in the dialog.
        printJob.print();
      } catch (Exception ex) {
        // Print failures are only logged; the user gets no message.
        ex.printStackTrace();
      }
    }
  }

  /**
   * This inner class supports the printTable method.
   */
  public class PrintableTableClass implements Printable
  {
    String title;
    String uname;
    String query;
    PageFormat pf;
    /**
     * Starting at 1 lets page 0 be drawn. Each drawTable call then sets the real page count.
     */
    public int maxNumPage = 1;
	
    public PrintableTableClass(String title, String uname, String query, PageFormat pf)
    {
      this.title = title;
      this.uname = uname;
      this.query = query;
      this.pf = pf;
    }
				
    public int print(Graphics g, PageFormat pf, int pi) throws PrinterException
    {
      if (pi >= maxNumPage) return Printable.NO_SUCH_PAGE;
      drawTable((Graphics2D)g, pi);

      return Printable.PAGE_EXISTS;
    }

    public void drawTable(Graphics2D pg, int pi)
    {
      int rowidx[], colSize[];
      Dimension dimPage;
      
      // Margin of 72 units; PageFormat units are 1/72 inch, so this is a one-inch margin on every
      // side.
      int i = 72;
      Font font = new Font("Courier", Font.PLAIN, 8);
      colSize = null;
      int numPagesAcross = 1;
      String hdrNumRows = "";

      dimPage = new Dimension();
      dimPage.width = (int)pf.getWidth();
      dimPage.height = (int)pf.getHeight();
      dimPage.width -= 2 * i;
      dimPage.height -= 2 * i;
      Record rec;
      FontMetrics fm;
      TableColumn tc;
      int tot_width = 0;
      int fontHeight = 0;
      int lineHeight = 0;
      int fontBase = 0;

      // With no selection every model row is printed; otherwise only the selected rows are
      // printed.
      if (theTable.getSelectedRowCount() == 0) {
        rowidx = new int[theModel.getRowCount()];
        for (int row=0;row<rowidx.length;row++) rowidx[row] = row;
        hdrNumRows = "All " + theTable.getRowCount() + " records";
      } else {
        rowidx = theTable.getSelectedRows();
        hdrNumRows = theTable.getSelectedRowCount() + " out of " +
         theTable.getRowCount() + " records";
      }
      int numRows = rowidx.length;
      int numCols = theTable.getColumnCount();

      // A null Graphics draws nothing and leaves maxNumPage unchanged.
      if (pg != null) {
        pg.setFont(font);
        fm = pg.getFontMetrics();          // get the metrics for the print font

        // colSize is always null here, so column widths are measured again from all printed rows
        // on every page call.
        if (colSize == null) {
          colSize = new int[numCols];
          fontHeight = fm.getHeight();
          fontBase = fm.getAscent() + 2;
          lineHeight = fontHeight + 3;

          for (int k=0;k<numCols;k++) {
            tc = theTable.getColumnModel().getColumn(k);
            colSize[k] = fm.stringWidth(tc.getHeaderValue().toString() + "M");
          }
          for (int j=0;j<numRows;j++) {
            rec = theModel.getRecordAt(rowidx[j]);
            rec = adjustRecord(rec);

            for (int k=0;k<numCols;k++) {
              int w = fm.stringWidth((String)rec.get(k) + "M");
              if (w > colSize[k]) colSize[k] = w;
            }
          }
          for (int j=0;j<numCols;j++) tot_width += colSize[j];
          // Wide tables are split into vertical strips. For example, a total of 1200 on a 648-wide
          // page gives 2 pages across.
          numPagesAcross = tot_width / dimPage.width + 1;
        }

       // One line per page is held back for the column header row.
       int numLines = (dimPage.height / lineHeight) -1;
       // Three extra lines cover the title, user and query headings on the first page.
       int totNumLines = numRows + 3;
       // Page count is vertical pages times pages across. For example, 100 rows make 103 lines; at
       // 38 per page that is 3 × 2 across = 6 pages.
       maxNumPage = ((totNumLines/numLines) + 1) * numPagesAcross;
       // Pages run through every horizontal strip of a row band before moving to the next band.
       // For example, pi 3 with 2 across is band 1, shifted left by one page width.
       int rowStartIndex = pi / numPagesAcross;
       int xTranslation = -(pi % numPagesAcross) * dimPage.width;

       pg.translate(xTranslation, 0);
       int currRow = 0;
       if (rowStartIndex == 0) {
         currRow = 0;
       } else {
         // Later bands start 3 rows earlier because the first band gave 3 lines to the headings.
         currRow = (rowStartIndex * numLines) - 3;
       }
       // The row count is clamped so the last band does not read past the printed rows.
       if (rowStartIndex == 0) {
         numLines = numLines - 3;
         if (numLines > numRows) numLines = numRows;
       } else if (numLines > (numRows - currRow)) {
         numLines = (numRows - currRow);
       }

       int headOffset = 0;
       // Headings appear only on page index 0, not on the other strips of the first band.
       if (pi == 0) {
         pg.drawString("Title: " + title, i+0, i + fontBase);
         headOffset += lineHeight;
         pg.drawString("User: " + uname + ", Date: " +
          new SimpleDateFormat(RecordTableUtilities.this.dateFormat).format(
          new Date(System.currentTimeMillis())), i+0, i+headOffset+fontBase);
         headOffset += lineHeight;
         // A null query prints as "Entire table", and the substitute is kept in the field for
         // later pages.
         if (query == null) query = "Entire table";
         pg.drawString("Query: " + query + " (" + hdrNumRows +
           ")", i+0, i+headOffset+fontBase);
         headOffset += lineHeight;
       }

       pg.setColor(Color.lightGray);
       pg.fillRect(i, i+headOffset, tot_width, lineHeight);
       pg.setColor(Color.black);
       pg.drawRect(i, i+headOffset, tot_width, lineHeight);

       int w = i+colSize[0];
       for (int j=1;j<numCols;j++) {
         pg.drawLine(w, i+headOffset, w, i+headOffset+lineHeight);
         w += colSize[j];
       }

       w = i;
       for (int j=0;j<numCols;j++) {
         tc = theTable.getColumnModel().getColumn(j);
         String str2 = tc.getHeaderValue().toString();
         int sw = fm.stringWidth(str2);
         // Header text is centered in its column; text wider than the column gets a negative
         // offset.
         sw = (colSize[j] - sw) / 2;
         pg.drawString(str2, w+sw, i+fontBase+headOffset);
         w += colSize[j];
       }

       headOffset += lineHeight;
       // numLines rows need numLines + 1 horizontal rules.
       for (int j=0;j<=numLines;j++)
         pg.drawLine(i, i+(j*lineHeight)+headOffset, i+tot_width, i+(j*lineHeight)+headOffset);

       w = i;
       for (int j=0;j<numCols;j++) {
         pg.drawLine(w, i+headOffset, w, i+headOffset+(numLines*lineHeight));
         w += colSize[j];
       }
       pg.drawLine(w, i+headOffset, w, i+headOffset+(numLines*lineHeight));

       for (int j=0;j<numLines;j++) {
         rec = theModel.getRecordAt(rowidx[currRow+j]);
         rec = adjustRecord(rec);

         w = i+2;
         for (int k=0;k<numCols;k++) {
           String str2 = (String)rec.get(k);
           if (str2 != null)
             pg.drawString(str2, w, i+fontBase+headOffset+(j*lineHeight));
           w += colSize[k];
         }
       }
       currRow += numLines;
      }
    }
  }

  /**
   * Gets the current user directory.
   */
  public static String getUserDir()
  {  
    return userDir;
  }
  
  /**
   * Sets the user directory.
   */
  public static void setUserDir(String dname)
  {  
    userDir = dname;
  }

  /**
   * Saves the table to a file.
   * @param title The table title
   * @param uname The user name
   * @param query The query name
   */
  public void saveTable(String title, String uname, String query)
  {
    saveTable(title, uname, query, dateFormat);
  }

  /**
   * Saves the table to a file.
   * @param title The table title
   * @param uname The user name
   * @param query The query name
   * @param format The date format
   */
  public void saveTable(String title, String uname, String query, String format)
  {
    int[] rowidx;
    JFrame frame = (JFrame)SwingUtilities.getRoot(theTable);
    String hdrNumRows = "";

    if (theModel.getRowCount() == 0) {
      JOptionPane.showMessageDialog(frame, "No records in table.", "No Records",
       JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    String fsep = System.getProperty("file.separator");
    // The directory falls back to the working directory. Being static, the last chosen directory
    // is shared by every instance.
    if (userDir == null) userDir = System.getProperty("user.dir");

    JFileChooser dlg = new JFileChooser();
    dlg.setCurrentDirectory(new File(userDir));
    int result = dlg.showSaveDialog(frame);
    if (result != JFileChooser.APPROVE_OPTION) return;
    if (dlg.getSelectedFile() == null) return;
    File dir = dlg.getCurrentDirectory();
    userDir = dir.getPath();
    // The path is rebuilt from the chooser's current directory plus the chosen file's name.
    String fname = userDir + fsep + dlg.getSelectedFile().getName();

    File file = new File(fname);
    if (file.exists() && !file.isDirectory()) {
      int answer = JOptionPane.showConfirmDialog(frame,
       "Do you want to replace the existing " + fname + "?",
       "File Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      // Anything but YES (0), including closing the dialog, cancels the save.
      if (answer != 0) return;
    }
    PrintWriter out;
    try {
      out = new PrintWriter(new FileWriter(fname));
    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, "Error opening file " + fname, "File Open Error",
       JOptionPane.ERROR_MESSAGE);
      return;
    }
    try {
      if (theTable.getSelectedRowCount() == 0) {
        rowidx = new int[theModel.getRowCount()];
        for (int i=0;i<rowidx.length;i++) rowidx[i] = i;
        hdrNumRows = "All " + theTable.getRowCount() + " records";
      } else {
        rowidx = theTable.getSelectedRows();
        hdrNumRows = theTable.getSelectedRowCount() + " out of " +
         theTable.getRowCount() + " records";
      }                           
      out.println("Title: " + title);
      out.println("User: " + uname + ", Date: " +
       new SimpleDateFormat(format).format(new Date(System.currentTimeMillis())));
      if (query == null) query = "Entire table";
      out.println("Query: " + query + " (" + hdrNumRows + ")");
      // The header row follows view column order. Header text is written without replacing commas.
      TableColumn tc = theTable.getColumnModel().getColumn(0);
      out.print(tc.getHeaderValue().toString());
      for (int i=1;i<theTable.getColumnCount();i++) {
        tc = theTable.getColumnModel().getColumn(i);
        out.print("," + tc.getHeaderValue().toString());
      }
      out.println("");

      for (int i=0;i<rowidx.length;i++) {
        Record rec = theModel.getRecordAt(rowidx[i]);
        rec = adjustRecord(rec);
        String str = (String)rec.get(0);
        // Commas become periods so each cell stays a single comma-separated field. A null cell
        // is written as an empty field.
        str = (str == null) ? "" : str.replace(',', '.');
        out.print(str);

        for (int j=1;j<rec.size();j++) {
          str = (String)rec.get(j);
          str = (str == null) ? "" : str.replace(',', '.');
          out.print("," + str);
        }
        out.println("");
      }
    } catch (Exception e) {
       JOptionPane.showMessageDialog(frame, "Error saving file.", "File Open Error",
        JOptionPane.ERROR_MESSAGE);
    } finally {
      try {
        // The writer is closed on every path after it opens, including a failed write.
        out.close();
      } catch (Exception e) {}
    }
  }

  /**
   * Copies the table contents to the system clipboard.
   */
  public void copyTableToClipboard()
  {
    int[] rowidx;
    String str = "";
    JFrame frame = (JFrame)SwingUtilities.getRoot(theTable);

    if (theModel.getRowCount() == 0) {
      JOptionPane.showMessageDialog(frame, "No records in table.", "No Records",
       JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    if (theTable.getSelectedRowCount() == 0) {
      rowidx = new int[theModel.getRowCount()];
      for (int i=0;i<rowidx.length;i++) rowidx[i] = i;
    } else {
      rowidx = theTable.getSelectedRows();
    }
    for (int i=0;i<rowidx.length;i++) {
      Record rec = theModel.getRecordAt(rowidx[i]);
      rec = adjustRecord(rec);
      for (int j=0;j<rec.size();j++) {
        String tmpstr = (String)rec.get(j);
        tmpstr = (tmpstr == null) ? "" : tmpstr.replace(',', '.');
        str = str + tmpstr;
        // Cells are joined with ", " (comma and space), unlike the plain comma used in saved
        // files.
        if (j < rec.size() - 1) str = str + ", ";
      }
     if (i < rowidx.length - 1) str = str + "\n";
    }
    try {
      Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
      StringSelection data = new StringSelection(str);
      // The selection itself is registered as clipboard owner, so this class's lostOwnership is
      // not the one notified.
      cb.setContents(data, data);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, "Error copying data to clipboard.\n" + e,
       "Clipboard Copy Error", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
  * Processes a lost ownership event for the clipboard.
  * @param c The clipboard
  * @param t The transferable data object 
  */
  public void lostOwnership(Clipboard c, Transferable t)
  {
  }

  /**
   * Rebuilds the record in view column order. For example, if the view shows model columns 2,0,1,
   * the result is {rec[2], rec[0], rec[1]}.
   */
  private Record adjustRecord(Record rec)
  {
    TableColumnModel tcm = theTable.getColumnModel();
    Record nrec = new Record(tcm.getColumnCount());
    for (int i=0;i<tcm.getColumnCount();i++) {
      int idx = tcm.getColumn(i).getModelIndex();
        nrec.set(i, rec.get(idx));
    }
    return nrec;
  }
}
