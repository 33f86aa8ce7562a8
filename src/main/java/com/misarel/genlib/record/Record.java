package com.misarel.genlib.record;

import java.io.Serializable;

/**
 * An array of objects used to hold a set of data.
 * Each element in the array represents a column in a table.
 */
public class Record implements Serializable
{
   protected Object[] data;

   /**
    * Create a record with no columns.
    */
   public Record()
   {
      this(0);
   }

   /**
    * Create a record with the given number of columns.
    *
    * @param ncol the number of columns
    */
   public Record(int ncol)
   {
      // All slots start as null.
      data = new Object[ncol];
   }

   /**
    * Create a Record with the same number of columns as the given table.
    *
    * @param table table from which this record is based
    */
   public Record(Table table)
   {
      // Only the table's column count is taken; no values are copied.
      data = new Object[table.getColumnCount()];
   }

   /**
    * Return the value found at the given index.
    *
    * @param idx get the column with given index
    * @return object at valid index
    */
   public Object get(int idx)
   {
      // An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
      return data[idx];
   }

   /**
    * Set the record value found at the given index, return the previous object.
    *
    * @param idx set the given column index
    * @param obj new value, may be null
    * @return object at index before the set
    */
   public Object set(int idx, Object obj)
   {
      // The previous value is returned so callers can hand back what they replaced.
      Object old = data[idx];
      data[idx] = obj;
      return old;
   }

   /**
    * Return the number of objects stored in this Record. This is
    * equal to the number of columns for this record.
    *
    * @return the number of objects
    */
   public int size()
   {
      return data.length;
   }

}
