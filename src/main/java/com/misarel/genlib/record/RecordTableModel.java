package com.misarel.genlib.record;

import javax.swing.table.AbstractTableModel;

/**
 * An implementation of the TableModel interface based upon the Table class, which is
 * a table of Record objects. The object in each column must have the same type
 * as the column field class. If no table object is given to the constructor,
 * the TableModel will initially have a single "No Data" column and no rows.<br><br>
 *
 * Changes made to the data should be done through this model or the access
 * methods of the underlying table, so that the model reflects the table in the
 * theTable object.
 */
public class RecordTableModel extends AbstractTableModel
{
   protected Table theTable;
   protected String[] colHeaders;
   /**
    * sortIndex[i] is the table row shown at model row i; null means table order.
    */
   protected int[] sortIndex;
   protected boolean[] columnEditable;

   /**
    * Create a RecordTableModel. A single column named "No Data" will
    * be added until a valid table is given through the setTable
    * method.
    */
   public RecordTableModel()
   {
      this((Table) null);
   }

   /**
    * Create a RecordTableModel for use with the given table. If
    * the table is null, a column named "No Data" will be placed
    * in the model until a table is added.
    */
   public RecordTableModel(Table table)
   {
      if (table == null)
      {
         // The placeholder is a one-column ObjectTable, so the view has a column to show before a
         // real table is set.
         theTable = new ObjectTable(1);
         theTable.getField(0).setName("No Data");
      }
      else
         theTable = table;

      // Editable flags are sized to the column count at construction, and every column starts
      // read-only.
      columnEditable = new boolean[theTable.getColumnCount()];
      colHeaders = null;
      sortIndex = null;
      for (int i = 0; i < theTable.getColumnCount(); i++)
         columnEditable[i] = false;
   }

   /**
    * Create a RecordTableModel for use with the given array of
    * column names. None of the columns are editable by default.
    */
   public RecordTableModel(String[] header)
   {
      // For a null header, colHeaders stays null, so column names come from the table's fields.
      if (header == null)
      {
         header = new String[1];
         header[0] = "No Data";
      }
      else
         colHeaders = header;

      // The backing table has one column per header entry.
      theTable = new ObjectTable(header.length);
      if (colHeaders == null)
         theTable.getField(0).setName("No Data");
      columnEditable = new boolean[header.length];
      sortIndex = null;
      for (int i = 0; i < header.length; i++)
         columnEditable[i] = false;
   }

   /**
    * Return the total number of rows.
    */
   public int getRowCount()
   {
      return theTable.getRowCount();
   }

   /**
    * Return the total number of columns.
    */
   public int getColumnCount()
   {
      return theTable.getColumnCount();
   }

   /**
    * Return the proper object for the given row, column pair.
    */
   public Object getValueAt(int row, int col)
   {
      // Model rows are mapped through the sort order before reaching the table.
      if (sortIndex != null)
         row = sortIndex[row];

      return theTable.get(row, col);
   }

   /**
    * Return the proper column index for the column with the named
    * field name, or -1 if none matches.
    */
   public int findColumn(String name)
   {
      for (int i = 0; i < theTable.getColumnCount(); i++)
      {
         // The first matching field name wins; a null name throws NullPointerException.
         if (name.equals(theTable.getField(i).getName()))
            return i;
      }
      return -1;
   }

   /**
    * Return the proper class object for the column indicated by the idx.
    * If invalid column value is given, an exception will be thrown.
    */
   public Class getColumnClass(int idx)
   {
      return theTable.getField(idx).getType();
   }

   /**
    * Return the proper column name based upon the field names
    * or the colHeaders entries.
    */
   public String getColumnName(int idx)
   {
      // Headers given to the constructor override the field names.
      if (colHeaders == null)
         return theTable.getField(idx).getName();
      else
         return colHeaders[idx];
   }

   /**
    * Determine if the named cell can be edited
    */
   public boolean isCellEditable(int row, int col)
   {
      return columnEditable[col];
   }

   /**
    * Set the data for the given value, row, col tuple. This method of
    * setting the data should only be used if the data is a known type.
    */
   public void setValueAt(Object obj, int row, int col)
   {
      // The update is reported for the shown row, not the sorted table row.
      theTable.set((sortIndex != null) ? sortIndex[row] : row, col, obj);
      fireTableCellUpdated(row, col);
   }

   /**
    * Sort the table using the given column keys.
    */
   public void sortTable(int[] keys)
   {
      // The rows are not moved; only the view-to-table mapping changes.
      sortIndex = theTable.getSortedIndexes(keys);
      // Any row may show different data after a sort, so the whole table is reported as changed.
      fireTableDataChanged();
   }

   /**
    * Return true if the given column is editable. This information
    * is based upon the data given to the constructor and to the
    * setColumnEditable method.
    */
   public boolean isColumnEditable(int idx)
   {
      return columnEditable[idx];
   }

   /**
    * If b is true, mark the given column as editable; otherwise, the
    * column data is not editable by the user. If the column is editable,
    * the user may place any value in the column using the setValueAt
    * method.
    *
    * @see RecordTableModel#setValueAt
    */
   public void setColumnEditable(int idx, boolean b)
   {
      columnEditable[idx] = b;
   }

   /**
    * Return the record for the given model row, mapped through the
    * sort order if the table has been sorted.
    */
   public Record getRecordAt(int row)
   {
      if (sortIndex != null)
         row = sortIndex[row];
      return theTable.get(row);
   }

   /**
    * Return the theTable object.
    *
    * @return the table used to model this table
    */
   public Table getTable()
   {
      return theTable;
   }

   /**
    * Change the table; if table is null, all the records are
    * removed from the theTable object.
    *
    * If the new table does not have the same number of columns as
    * the previous one, column headers that no longer match are
    * dropped and the table structure is reported as changed.
    */
   public void setTable(Table table)
   {
      // The old count is captured before theTable may be replaced.
      int oldCount = theTable.getColumnCount();
      // A null table keeps the current columns and only empties the rows.
      if (table == null)
         theTable.removeAll();
      else
      {
         theTable = table;
         System.gc();
      }
      // Any sort order indexed the old rows, so it is dropped in both cases.
      sortIndex = null;

      if (table != null && table.getColumnCount() != oldCount)
      {
         // Headers are kept only while their count still matches the new column count.
         if (colHeaders != null && table.getColumnCount() != colHeaders.length)
            colHeaders = null;
         columnEditable = java.util.Arrays.copyOf(columnEditable, table.getColumnCount());
         // A different column count is a structure change; otherwise only the data is reported as
         // changed.
         fireTableStructureChanged();
      }
      else
         fireTableDataChanged();
   }

}
