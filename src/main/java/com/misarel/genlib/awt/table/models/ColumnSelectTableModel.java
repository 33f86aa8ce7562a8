package com.misarel.genlib.awt.table.models;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * TableModel that displays only a column subset of the underlying model.
 * The default constructor creates a TableModel with no columns.
 * Columns need to explicitly set using <code>setColumns()</code>.
 */
public class ColumnSelectTableModel extends AbstractTableModelFilter {

  // Data Members //////////////////////////////////////////////////////

  /**
   * Maps column numbers in this TableModel to the ones in the underlying
   * TableModel.  The <code>i</code>th column in this TableModel corresponds
   * to the <code>columnMap[i]</code> column in the underlying TableModel.
   */
  protected int[] columnMap;

  // Constructors //////////////////////////////////////////////////////

  public ColumnSelectTableModel() {
    // just here for others to use
  }

  public ColumnSelectTableModel(TableModel model) {
    super(model);
  }

  // TableModel Methods ////////////////////////////////////////////////

  public Object getValueAt(int row, int column) {
    // Only the column goes through columnMap; rows match the underlying model one to one.
    return tableModel.getValueAt(row, columnMap[column]);
  }

  public boolean isCellEditable(int row, int column) {
    return tableModel.isCellEditable(row, columnMap[column]);
  }

  public void setValueAt(Object value, int row, int column) {
    tableModel.setValueAt(value, row, columnMap[column]);
  }

  public int getColumnCount() {
    // Counts the selected columns, not the underlying ones; a null map shows zero columns.
    return columnMap == null ? 0: columnMap.length;
  }

  public Class<?> getColumnClass(int column) {
    return tableModel.getColumnClass(columnMap[column]);
  }

  public String getColumnName(int column) {
    return tableModel.getColumnName(columnMap[column]);
  }

  // TableModelFilter Methods //////////////////////////////////////////

  protected void newTableModel() {
    // A new model starts with every one of its columns, in model order.
    createDefaultMapping();
  }

  public int getModelColumn(int idx) {
    return columnMap[idx];
  }

  public int getMappedColumn(int idx) {
    /*
     * Only a sorted mapping is scanned with the binary search
     * so unsorted mappings will fail (which is what we want as sorting
     * the mapping would invalidate the columns as defined by the mapping)
     */
    int top = 0;
    // Example: columnMap {0, 2, 5} maps model column 5 to 2 and model column 3 to -1, meaning not
    // shown.
    int bot = columnMap.length - 1;
    while (top <= bot) {
      int mid = (top + bot) >> 1;
      int cmp = columnMap[mid] - idx;
      if (cmp < 0) {
        top = mid + 1;
      } else if (cmp > 0) {
        bot = mid - 1;
      } else { // idx == idx_mid
        return mid;
      }
    }
    return -1;
  }

  // TableModelListener Methods ///////////////////////////////////////

  public void tableChanged(TableModelEvent e) {
    // regenerate map if new table or structure
    if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
      // A header-row event replaces any selection made with setColumns by the identity mapping
      // before the event is forwarded.
      createDefaultMapping();
    } else if (e.getColumn() != TableModelEvent.ALL_COLUMNS) {
      // a model column may be hidden, moved or shown twice, so refresh whole rows
      e = new TableModelEvent(this, e.getFirstRow(), e.getLastRow(),
          TableModelEvent.ALL_COLUMNS, e.getType());
    }
    fireTableChanged(e);
  }

  // Other Methods /////////////////////////////////////////////////////

  public String[] getAvailableColumnNames() {
    int len = tableModel.getColumnCount();
    String[] names = new String[len];
    for (int i = 0; i < len; i++) {
      names[i] = tableModel.getColumnName(i);
    }
    return names;
  }

  public String[] getModeledColumnNames() {
    String[] names = new String[columnMap.length];
    for (int i = 0; i < columnMap.length; i++) {
      names[i] = tableModel.getColumnName(columnMap[i]);
    }
    return names;
  }

  /**
   * Set the columns to use with this TableModel.
   * Predefined column names allow you to change the order of the
   * columns.
   *
   * @param cnames {@link List} of Strings, or <code>null</code>
   *               to remove all columns.
   *
   * @throws NullPointerException if no column with the name specified
   *                              is found.
   */
  public void setColumns(List cnames) {
    // handle remove all columns
    if (cnames == null || cnames.size() == 0) {
      columnMap = null;
      fireTableStructureChanged();
      return;
    }

    // create name to index map
    Map<String,Integer> nmap = new HashMap<String,Integer>();
    int num = tableModel.getColumnCount();
    for (int i = 0; i < num; i++) {
      // With duplicate model column names the last index wins.
      nmap.put(tableModel.getColumnName(i), i);
    }

    // create new column map
    num = cnames.size();
    columnMap = new int[num];
    for (int i = 0; i < num; i++) {
      // Each element must be a String; other types throw ClassCastException.
      String name = (String)cnames.get(i);
      Integer columnIndex = nmap.get(name);
      if (columnIndex == null) {
        throw new NullPointerException("No column named: " + name + " found");
      }
      // The same name may appear twice, showing one model column in two places.
      columnMap[i] = columnIndex;
    }

    fireTableStructureChanged();
  }

  protected void createDefaultMapping() {
    // Without a model the map is null, so getColumnCount reports zero.
    if (tableModel == null) {
      columnMap = null;
      return;
    }

    int num = tableModel.getColumnCount();
    columnMap = new int[num];
    for (int i = 0; i < num; i++) {
      columnMap[i] = i;
    }
  }
}
