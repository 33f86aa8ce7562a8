package com.misarel.genlib.record;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An ObjectTable is constructed from a set of Record objects. Each column
 * can hold any kind of object, so this table can be used to hold any kind
 * of record structure.<br><br>
 * 
 * The Record objects returned by the get and remove methods are simply references
 * to the actual record objects stored in the table. If the application modifies
 * any Record objects so returned, the table will automatically reflect the
 * changes made.<br><br>
 *
 * Adding and removing columns takes on the order of N time for N rows, since
 * all the Record objects are recreated with the proper size.
 */
public class ObjectTable extends Table implements Serializable
{
   /**
    * Holds the Record objects themselves; get and set hand out and store references, not copies.
    */
   protected ArrayList records;

   /**
    * Create a table with no columns and no rows. Since there are no columns,
    * no records can be added to unless a column is added.
    */
   public ObjectTable()
   {
      // With zero columns, no records can be added until a column exists.
      this(0, 0);
   }

   /**
    * Create a table with the given number of columns and no rows.
    *
    * @param ncol the number of columns in the table structure
    */
   public ObjectTable(int ncol)
   {
      this(ncol, 0);
   }

   /**
    * Create a table with the given number of columns and rows. An estimate
    * of the number of rows can be used to reduce the memory uses.
    *
    * @param ncol the number of columns in the table structure
    * @param nrow the estimated number of rows for the table
    */
   public ObjectTable(int ncol, int nrow)
   {
      super(ncol);
      records = new ArrayList(nrow);
   }

   /**
    * Return the Record found at the named row. The reference is to the
    * table record object so modifications to the returned record object
    * will be reflected in the table.
    *
    * @return Record object representing the named table row
    * @exception IndexOutOfBoundsException if row value is not valid
    */
   public Record get(int row)
   {
      return (Record) records.get(row);
   }

   /**
    * Replace the current row with the given Record. Changes made to the given
    * Record will be reflected in the table record object.
    *
    * @param row the named row to be replaced by the Record
    * @param rec the replacement Record object
    * @return the previous record that was replaced
    * @exception IndexOutOfBoundsException if row is not valid
    * @exception ClassCastException if the object types do not match the column types
    * @exception NullPointerException if any column value is null when unexpected
    */
   public Record set(int row, Record rec)
   {
      testRecord(rec);
      // The given Record is stored itself, so later changes the caller makes to it appear in the
      // table.
      return (Record) records.set(row, rec);
   }

   /**
    * Add the given record at the given row. Changes made to the added record object
    * will be reflected in the table Record object.
    *
    * @param rec the given row to be placed in the table
    * @exception IndexOutOfBoundsException if the row is invalid
    * @exception ClassCastException if the object types do not match the column types
    * @exception NullPointerException if any column value is null when unexpected
    */
   public void add(int row, Record rec)
   {
      testRecord(rec);
      records.add(row, rec);
   }

   /**
    * Remove the indicated row record from the table.
    *
    * @return the Record object that was removed
    * @exception IndexOutOfBoundsException if row invalid
    */
   public Record remove(int row)
   {
      return (Record) records.remove(row);
   }

   /**
    * Remove all of the rows from the table.
    */
   public void removeAll()
   {
      records.clear();
   }

   /**
    * Method to return the data at location given by row,col of the table.
    *
    * @param row the row of the data item
    * @param col the column of the data item
    * @return data found at given row,col location
    * @exception IndexOutOfBoundsException if row, col invalid
    */
   public Object get(int row, int col)
   {
      return ((Record) records.get(row)).get(col);
   }

   /**
    * Method to set the data at location given by row,col of the table.
    *
    * @param row the row of the data item
    * @param col the column of the data item
    * @param obj replacement for the data item
    * @return data found at given row,col location before replacement
    * @exception IndexOutOfBoundsException if row, col invalid
    * @exception ClassCastException if the object types do not match the column types
    * @exception NullPointerException if any column value is null when unexpected
    */
   public Object set(int row, int col, Object obj)
   {
      testObject(col, obj);
      // The old value is returned by Record.set, after testObject has checked it against the
      // column.
      return ((Record) records.get(row)).set(col, obj);
   }

   /**
    * Return the total number of rows. Index values between 0 (inclusive)
    * and the number of rows (exclusive) are considered valid.
    *
    * @return the total number of rows
    */
   public int getRowCount()
   {
      return records.size();
   }

   /**
    * Method to insert a new column of records into the table at the
    * position indicated by the index. This is method is used to implement
    * the addField method and should not be called directly by the user.
    *
    * @param col column position to add the records
    */
   protected void insertRecordColumn(int col)
   {
      int count = getColumnCount() - 1;   // Table has already added the field
      for (int i = 0; i < records.size(); i++)
      {
         // Each row is rebuilt with one more slot. Slot col is left null and later values move one
         // place right. Records obtained from get before this call are no longer the table's rows.
         Record r1 = new Record(count + 1);
         Record r2 = (Record) records.get(i);
         for (int j = 0; j < col; j++)
            r1.set(j, r2.get(j));
         for (int j = col; j < count; j++)
            r1.set(j + 1, r2.get(j));
         records.set(i, r1);
      }
   }

   /**
    * Method to delete the specified column of records from the table.
    * @param col column position to delete the records
    */
   protected void removeRecordColumn(int col)
   {
      int count = getColumnCount() + 1;   // Table has already removed the field
      for (int i = 0; i < records.size(); i++)
      {
         // Each row is rebuilt with one slot fewer, and values after col move one place left.
         // Earlier references returned by get are detached from the table.
         Record r1 = new Record(count - 1);
         Record r2 = (Record) records.get(i);
         for (int j = 0; j < col; j++)
            r1.set(j, r2.get(j));
         for (int j = col + 1; j < count; j++)
            r1.set(j - 1, r2.get(j));
         records.set(i, r1);
      }
   }

}
