package com.misarel.genlib.record;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * A FixedStringTable is used to hold and retrieve the data in a fixed field format. That is,
 * each column size of a record has a specified size.<br><br>
 *
 * Since each column is restricted to a specific size, only fields of type StringField
 * can be used within the table. If other types of items are required, use the ObjectTable
 * type instead.<br><br>
 *
 * The Record objects returned by the get and remove methods are constructed on the fly
 * and do not directly reference the object in the table.
 * Changes to the columns, such as adding a column or changing the size of the fields in a
 * column, will cause substantial re-processing of the characters in the table to remain
 * in the fixed field format.
 */
public class FixedStringTable extends Table implements Serializable
{
   protected ArrayList records;
   protected int[] fieldSize;
   protected int[] startPos;

   /**
    * Create a table with no columns and no rows
    */
   public FixedStringTable()
   {
      // Zero columns, so any record built for this table is empty until a column is added.
      this(new int[0], 0);
   }

   /**
    * Create a table with the given number of columns of fields of the
    * given sizes. The number of columns is determined by the number of
    * integers in the array.
    * 
    * @param fsize array of integers with the size of each column field
    */
   public FixedStringTable(int[] fsize)
   {
      this(fsize, 0);
   }

   /**
    * Create a table with the given number of columns and rows. An estimate
    * of the number of rows can be used to reduce the memory uses. The
    * field sizes are set by the provided array.
    *
    * @param fsize array of integers with the size of each column field
    * @param nrow estimated number of rows
    */
   public FixedStringTable(int[] fsize, int nrow)
   {
      super(fsize.length);
      // The array is copied, so setField later writes new widths into this table's own array only.
      fieldSize = (int[]) fsize.clone();
      startPos = new int[fsize.length];

      // nrow only sets the initial list capacity; the table starts with zero rows.
      records = new ArrayList(nrow);
      // startPos[i] is the sum of the widths before column i; for sizes {3,5,2} it becomes {0,3,8}
      // and every row string is 10 characters.
      int cnt = 0;
      for (int i = 0; i < fsize.length; i++)
      {
         startPos[i] = cnt;
         cnt += fsize[i];
         // This goes through this class's setField, which also recomputes startPos for later
         // columns; there are no rows yet, so no strings are rewritten.
         this.setField(i, new StringField("Column " + i, fsize[i]));
      }
   }

   /**
    * Read the file to generate a table. If the file is not in the saved
    * table format, the whitespace separated tokens on each line are treated
    * as separate columns. Empty spaces between columns are not preserved and,
    * if the contents of any column contain white spaces, the read will fail
    * to generate the correct table.
    *
    * @param fname the name of the file to read
    * @exception IOException thrown on problems reading the file
    */
   public FixedStringTable(String fname) throws IOException
   {
      this(fname, null);
   }

   /**
    * Read the file using the given delims to generate a table. The delims
    * string contains a list of characters which are used to determine where one field
    * ends and the other begins. Consecutive delim characters are treated as a
    * single separator, so empty fields cannot be represented.
    *
    * @param fname the name of the file to read
    * @param delim string containing the delim characters
    * @exception IOException thrown on problems reading the file
    */
   public FixedStringTable(String fname, String delim) throws IOException
   {
      // readFromAsciiFile replaces fields, startPos, fieldSize and records, so the zero-column
      // start does not survive.
      super(0);
      readFromAsciiFile(fname, delim);
   }

   /**
    * Return a Record object representing the given row. Changes made to the Record
    * object are not reflected in the table.
    *
    * @return Record object represented the table row
    * @exception IndexOutOfBoundsException if row invalid
    */
   public Record get(int row)
   {
      // A new Record is built from substrings on every call; values keep their trailing pad
      // spaces.
      return makeRecord((String) records.get(row));
   }

   /**
    * Replace the current row with the given Record. Changes made to the Record after
    * the set call are not reflected in the table object.
    *
    * @param rec the given row to be placed in the table
    * @return the replaced record
    * @exception IndexOutOfBoundsException if row invalid
    * @exception ClassCastException if the object types do not match the column types
    * @exception NullPointerException if any column value is null when unexpected
    */
   public Record set(int row, Record rec)
   {
      testRecord(rec);
      // The row is validated before it is packed, and the string it replaces is unpacked into a
      // detached Record.
      return makeRecord((String) records.set(row, makeStringRecord(rec)));
   }

   /**
    * Add a new record at the given index. The set of values in the record should
    * have a length equal to the number of columns in this table, otherwise an
    * exception is thrown. Each item in the record should match the column class
    * type. Changes made to the Record after the add call are not
    * reflected in the table object.
    *
    * @param rec the row to be added to the table
    * @exception IndexOutOfBoundsException if the row is invalid
    * @exception ClassCastException if the object types do not match the column types
    * @exception NullPointerException if any column value is null when unexpected
    */
   public void add(int row, Record rec)
   {
      testRecord(rec);
      records.add(row, makeStringRecord(rec));
   }

   /**
    * Remove the current row. Changes made to the removed Record are not reflected
    * in the table object.
    *
    * @param row the row to be removed
    * @return the Record that was removed
    * @exception IndexOutOfBoundsException if row invalid
    */
   public Record remove(int row)
   {
      return makeRecord((String) records.remove(row));
   }

   /**
    * Remove all of the rows. No changes to columns or column fields.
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
      // The cell is returned padded to the column width; with widths {3,5}, row "ab  hello" gives
      // "ab " for column 0.
      return ((String) records.get(row)).substring(startPos[col], startPos[col] + fieldSize[col]);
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
      String str = (String) records.get(row);
      // The old cell is captured before the row string is rebuilt.
      String rstr = str.substring(startPos[col], startPos[col] + fieldSize[col]);
      // The last column has no following start position, so no tail is appended after it; the new
      // value is padded or cut, so the row length never changes.
      if (col < fieldSize.length - 1)
         str = str.substring(0, startPos[col]) + makeStringObject(col, (String) obj) + str.substring(startPos[col + 1]); 
      else 
         str = str.substring(0, startPos[col]) + makeStringObject(col, (String) obj);
      records.set(row, str);
      return rstr;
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
      // The new arrays are sized to getColumnCount(); widths at and after col are taken from one
      // place left in the old fieldSize.
      int count = getColumnCount();
      int[] spos = new int[count];
      int[] fsize = new int[count];
      int cnt = 0;
      String istr = "";
      for (int i = 0; i < col; i++)
      {
         spos[i] = startPos[i];
         fsize[i] = fieldSize[i];
         cnt += fieldSize[i];
      }

      spos[col] = cnt;
      fsize[col] = getField(col).getSize();
      cnt += fsize[col];

      for (int i = col + 1; i < count; i++)
      {
         spos[i] = cnt;
         fsize[i] = fieldSize[i - 1];
         cnt += fsize[i];
      }

      // The inserted column starts as blanks of its full width, keeping each row at the fixed
      // total length.
      for (int i = 0; i < fsize[col]; i++)
         istr += " ";

      for (int i = 0; i < records.size(); i++)
      {
         String s1 = "";
         String s2 = (String) records.get(i);
         s1 += s2.substring(0, spos[col]);
         s1 += istr;
         // The old columns from col on follow the new one.
         if (col < fsize.length - 1)
            s1 += s2.substring(startPos[col]);
         records.set(i, s1);
      }
      // The new layout replaces the old arrays only after every row has been rewritten.
      startPos = spos;
      fieldSize = fsize;
   }

   /**
    * Method to delete the specified column of records from the table.
    * @param col column position to delete the records
    */
   protected void removeRecordColumn(int col)
   {
      int count = getColumnCount();
      int[] spos = new int[count];
      int[] fsize = new int[count];
      int cnt = 0;

      for (int i = 0; i < col; i++)
      {
         spos[i] = startPos[i];
         fsize[i] = fieldSize[i];
         cnt += fsize[i];
      }

      // Table has already removed the field, so the old arrays hold one more column.
      for (int i = col + 1; i < startPos.length; i++)
      {
         spos[i - 1] = cnt;
         fsize[i - 1] = fieldSize[i];
         cnt += fsize[i - 1];
      }

      // Rows are cut using the old startPos and fieldSize, which still describe the stored
      // strings.
      for (int i = 0; i < records.size(); i++)
      {
         String s1 = "";
         String s2 = (String) records.get(i);
         s1 += s2.substring(0, startPos[col]);
         // For the last column there is no tail, so only the prefix before it is kept.
         if (col < fieldSize.length - 1)
            s1 += s2.substring(startPos[col + 1]);
         records.set(i, s1);
      }
      startPos = spos;
      fieldSize = fsize;
   }

   /**
    * Add the field at the given position. The new column is added with
    * an empty set of records. The table only accepts StringField fields
    * and must have a reasonable size. Problems with the given field
    * generate exceptions rather than fixing the problems for the user.
    *
    * @param col the column position to add this field
    * @param field the StringField to add to the table
    * @exception ClassCastException if field is not StringField
    * @exception IllegalArgumentException if field size is negative
    */
   public void addField(int col, Field field)
   {
      // Every cell is stored as a fixed-width string, so only StringField columns fit this layout.
      if (!(field instanceof StringField))
         throw new ClassCastException("FixedStringTable only accepts StringField fields");

      // A width of zero is accepted; it gives a column that always reads as "".
      if (field.getSize() < 0)
         throw new IllegalArgumentException("StringField size must be >= 0");

      super.addField(col, field);
   }

   /**
    * Set the new given field for the column and return the previous field.
    * The table only accepts StringField fields
    * and must have a reasonable size. Problems with the given field
    * generate exceptions rather than fixing the problems for the user.
    *
    * @param col column position to change the field
    * @param field the new field for the given column
    * @return column field before modification
    * @exception ClassCastException if the field is not StringField
    * @exception IllegalArgumentException if field size is negative
    */
   public Field setField(int col, Field field)
   {
      // -1 marks that col is the last column, so no tail follows it in the row.
      int oldst = -1;
      if (!(field instanceof StringField))
         throw new ClassCastException("FixedStringTable only accepts StringField fields");

      if (field.getSize() < 0)
         throw new IllegalArgumentException("StringField size must be >= 0");

      // The type and size checks run before any state changes, so a rejected field leaves the
      // table untouched.
      Field fld = super.setField(col, field);

      // The old width and old start of the next column are kept because the stored rows still use
      // the old layout.
      int oldsz = fieldSize[col];
      if (col < fieldSize.length - 1)
         oldst = startPos[col + 1];

      // Only positions after col shift; startPos[col] is unchanged. Widths {3,5,2} with column 1
      // set to 4 give startPos {0,3,7}, and oldst is 8.
      fieldSize[col] = field.getSize();
      int cnt = startPos[col];
      for (int i = col + 1; i < fieldSize.length; i++)
      {
         cnt += fieldSize[i - 1];
         startPos[i] = cnt;
      }

      for (int i = 0; i < getRowCount(); i++)
      {
         String s1 = "";
         String s2 = (String) records.get(i);
         // The old cell is read with the old width; startPos[col] is still valid for the stored
         // string.
         String s3 = s2.substring(startPos[col], startPos[col] + oldsz); 

         s1 = s2.substring(0, startPos[col]);
         // Resizing pads or truncates the existing value; for the example above, "abcHELLOxy"
         // becomes "abcHELLxy".
         s1 += makeStringObject(col, s3);
         if (oldst != -1)
            s1 += s2.substring(oldst);

         records.set(i, s1);
      }
      return fld;
   }

   /**
    * Make a Record object from the given string containing all of the
    * fixed fields.
    *
    * @param srec string representation of the record
    * @return the Record with all the extracted objects
    */
   protected Record makeRecord(String srec)
   {
      // srec must be at least as long as the sum of the widths, or substring throws.
      int num = fieldSize.length;
      Record rec = new Record(num);
      for (int i = 0; i < num; i++)
         rec.set(i, srec.substring(startPos[i], startPos[i] + fieldSize[i]));
      return rec;
   }

   /**
    * Make a String containing all of the fixed field objects found in the
    * given Record object. This method assumes all the record objects have
    * the proper class types.
    *
    * @param rec the Record to be decomposed
    * @return String representation of all the fixed fields
    */
   protected String makeStringRecord(Record rec)
   {
     // Each value must be a String: null throws NullPointerException and other types throw
     // ClassCastException. With width 4, "ab" becomes "ab  " and "abcdef" becomes "abcd".
     String srec = "";
     for (int i = 0; i < fieldSize.length; i++)
     {
        String str = (String) rec.get(i);
        if (str.length() == fieldSize[i])
           srec += str;
        else if (str.length() > fieldSize[i])
        {
           str = str.substring(0, fieldSize[i]);
           srec += str;
        }
        else
        {
           int num = fieldSize[i] - str.length();
           for (int j = 0; j < num; j++)
              str += " ";
           srec += str;
        }
      }
      return srec;
   }

   /**
    * Make a string representation of the given fixed field object.
    *
    * @param col the column position for the string field value
    * @param str the object being given
    * @return String representation of the given column and object
    */
   protected String makeStringObject(int col, String str)
   {
      // This applies the same rule as makeStringRecord to a single value: exact length is kept, a
      // longer value is cut, a shorter one is right-padded with spaces.
      if (str.length() == fieldSize[col])
         return str;
      
      if (str.length() > fieldSize[col])
         return str.substring(0, fieldSize[col]);

      int num = fieldSize[col] - str.length();
      for (int i = 0; i < num; i++)
         str += " ";
      return str;
   }

   /**
    * Save this table to an Ascii file. This file is a simple fixed field format
    * used to store all of the data of the table along with the field information.
    * Header lines give the table name, the number of columns, each field name and
    * size, and the number of rows; the records follow, one per line.
    *
    * @param fname the name of the file to save the table
    * @exception IOException thrown on problems writing the file
    */
   public void saveToAsciiFile(String fname) throws IOException
   {
      PrintWriter out = new PrintWriter(new FileWriter(fname));
      // readFromAsciiFile depends on this header order: NAME, NUMBER_OF_COLUMNS, one FIELD line
      // per column, then NUMBER_OF_ROWS.
      out.println("NAME:" + name);
      out.println("NUMBER_OF_COLUMNS:" + getColumnCount());
      for (int i = 0; i < getColumnCount(); i++)
      {
         Field f = getField(i);
         out.println("FIELD:" + f.getName() + "," + f.getSize());
      }
      out.println("NUMBER_OF_ROWS:" + getRowCount());
      for (int i = 0; i < getRowCount(); i++)
      {
         // Rows are written exactly as stored, including pad spaces, so each line has the full
         // record length on reading.
         String str = (String) records.get(i);
         out.println(str);
      }
      out.close();
      if (out.checkError())
         throw new IOException("Error writing file " + fname);
   }

   /**
    * Read a table from a simple Ascii file. The file is interpreted in one
    * of two ways. If it starts with a NAME: line it is read in the format
    * written by saveToAsciiFile; otherwise it is read as a whitespace
    * delimited file.
    *
    * @exception IOException thrown on problems reading the file
    */
   public void readFromAsciiFile(String fname) throws IOException
   {
      readFromAsciiFile(fname, null);
   }

   /**
    * Read a table from a simple Ascii file using the given delims. If the file
    * starts with a NAME: line it is read in the format written by
    * saveToAsciiFile; otherwise it is read as a delimited file, with each
    * column sized to its longest token.
    */
   public void readFromAsciiFile(String fname, String delim) throws IOException
   {
      LineNumberReader ins = new LineNumberReader(new FileReader(fname));
      try
      {
      String str = ins.readLine();

      // A file is treated as the saved format only when its first line begins with "NAME:"; any
      // other file is read as delimited text.
      if (str != null && str.startsWith("NAME:"))
      {
         name = str.substring(5);
         str = ins.readLine();
         if (!str.startsWith("NUMBER_OF_COLUMNS:"))
            throw new IOException("Expecting NUMBER_OF_COLUMNS:<num_columns>");
         // 18 is the length of "NUMBER_OF_COLUMNS:"; the same prefix-length rule gives 6 for
         // "FIELD:" and 15 for "NUMBER_OF_ROWS:".
         int num = Integer.parseInt(str.substring(18));
         // The arrays are assigned directly rather than through setField, so no row rewriting
         // happens while the layout is built.
         fields = new Field[num];
         startPos = new int[num];
         fieldSize = new int[num];
         int cnt = 0;
         for (int i = 0; i < num; i++)
         {
            str = ins.readLine();
            if (!str.startsWith("FIELD:"))
               throw new IOException("Expecting FIELD:<name>,<size>");
            str = str.substring(6);
            StringTokenizer tok = new StringTokenizer(str, ",");
            String fstr = tok.nextToken();
            int sz = Integer.parseInt(tok.nextToken());
            fields[i] = new StringField(fstr, sz);
            startPos[i] = cnt;
            fieldSize[i] = sz;
            cnt += sz;
         }
         str = ins.readLine();
         if (!str.startsWith("NUMBER_OF_ROWS:"))
            throw new IOException("Expecting NUMBER_OF_ROWS:<num_rows>");
         num = Integer.parseInt(str.substring(15));
         records = new ArrayList(num);
         for (int i = 0; i < num; i++)
         {
            str = ins.readLine();
            // Every row must be exactly the sum of the widths; with widths 3 and 5, each row must
            // be 8 characters.
            if (str.length() != cnt)
               throw new IOException("Record " + (i + 1) + " is not " +
                     cnt + " characters long.");
            records.add(str);
         }
         ins.close();
      }

      else
      {
         // The delimited format takes two passes: the first finds the column count and the widest
         // token per column, the second packs the rows.
         int numrecs = 0;
         int[] colsize = (int[]) null;
         if (delim == null)
            delim = " \t\r\n";

         // The first line was already read above, so it counts as the first record here.
         String rec = str;
         while (rec != null)
         {
            // Blank lines are skipped in both passes and are not counted as rows.
            if (rec.length() == 0)
            {
               rec = ins.readLine();
               continue;
            }

            StringTokenizer tok = new StringTokenizer(rec, delim);
            // The first non-blank line fixes the column count; every later line must match it.
            if (colsize == null)
               colsize = new int[tok.countTokens()];
            else if (tok.countTokens() != colsize.length)
               throw new IOException("Records have different number of columns.");

            for (int i = 0; i < colsize.length; i++)
            {
               str = tok.nextToken();
               if (str.length() > colsize[i])
                  colsize[i] = str.length();
            }
            numrecs++;
            rec = ins.readLine();
         }

         // A file with only blank lines gives a table with no columns and no rows.
         if (colsize == null)
            colsize = new int[0];

         fields = new Field[colsize.length];
         startPos = new int[colsize.length];
         fieldSize = new int[colsize.length];

         int cnt = 0;
         for (int i = 0; i < colsize.length; i++)
         {
            fields[i] = new StringField("Column " + i, colsize[i]);
            startPos[i] = cnt;
            fieldSize[i] = colsize[i];
            cnt += colsize[i];
         }

         records = new ArrayList(numrecs);

         // The file is reopened because no row can be padded until every column width is known.
         ins.close();
         ins = new LineNumberReader(new FileReader(fname));
         while ((rec = ins.readLine()) != null)
         {
            if (rec.length() == 0)
               continue;
            Record r = new Record(colsize.length);
            StringTokenizer tok = new StringTokenizer(rec, delim);
            // Each token is no longer than its column width found in the first pass, so it is only
            // padded, never cut.
            for (int i = 0; i < colsize.length; i++)
               r.set(i, tok.nextToken());
            add(r);
         }
         ins.close();
      }
      }
      finally
      {
         ins.close();
      }
   }

}
