package com.misarel.genlib.record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * Defines methods for accessing/manipulating a table.
 * A table is a two dimensional collection of objects.
 *
 * Tables are internally organized as rows and columns.
 * Rows are indexed starting at 0.
 * Columns are indexed starting at 0.
**/
public abstract class Table implements Serializable {
  /**
   * Name for this table.
   */
  protected String name = "Table";

  /**
   * Property map for table, used to associate arbitrary objects with this table.
   */
  protected HashMap propMap = new HashMap(7);

  /**
   * The fields of this table.
   */
  protected Field[] fields;
 

  /***************************************************************************
   * Constructors-----------------------------------------------------------
   ****************************************************************************/

  /**
   * Default constructor for Subclasses, creates table with no fields.
   * Primarily used for creating objects via reflection in {@link Table#createNewTable}.
   */
  protected Table() {
    // Leaves the table with zero fields. createNewTable and createNewTableWithHeaders build
    // instances through this no-argument form, so every subclass needs an accessible no-argument
    // constructor.
    this(0);
  }

  /**
   * Constructor for Subclasses, sets the number of fields this table has.
   */
  protected Table(int size) {
    // The array length is the column count. addField and removeField replace the array rather than
    // resizing it.
    fields = new Field[size];
  
    //create and initialize fields, put them in a field[]; labels are defaults
    //like "Column:0", "Column:1", etc.
    for (int i=0; i<size; i++) {
      // getFieldIndex(String) finds a column by these default labels until the column's field is
      // replaced.
      fields[i] = new Field("Column:"+i);
    }
  }


 /*******************************************************************************
  * ---------------------------Table-Methods-------------------------------------
  ******************************************************************************/

  /**
   * Returns a copy of the record at row index.
   */
  public abstract Record get(int index);
  
  /**
   * Replaces the record at row index with record rec.
   * 
   * @return the previous record stored at row index.
   */
  public abstract Record set(int index, Record rec);
  
  /**
   * Adds a record to the table at row index.
   * Upon addition, records currently stored at index and at subsequent
   * indices will be shifted up.
   * Special case:
   * <code>add(getRowCount(), rec)</code>
   * Is the same as <code>add(rec)</code> so records can
   * be appended directly to the end of a table using:
   * <code>add(getRowCount(), rec)</code>
   */
  public abstract void add(int index, Record rec);
  
  /**
   * Removes the record at row index.
   * Records subsequent to index are shifted down.
   * @return the record removed.
   *
   */
  public abstract Record remove(int index);
  
  /**
   * Removes all records from the table.
   */
  public abstract void removeAll();

  /**
   * Returns value at (row, column) indices.
   * Equivalent to calling <code>get(row)</code> and then returning
   * the field value at column.
   */
  public abstract Object get(int row, int col);
  
  /**
   * Sets value at (row, column) indices.
   * Equivalent to calling <code>get(row)</code> and then setting the field 
   * value at column.
   *
   * @return the value previously at (row, column) indices.
   */
  public abstract Object set(int row, int col, Object obj);
  
  /**
   * Return the total number of rows in this table.
   */
  public abstract int getRowCount();

  /****************************************************************************
   * Abstract methods to be implemented in subclass.
   ****************************************************************************/

  /**
   * Each record is associated with a list of objects (each such an
   * instance variable of the record class). Insert a column at
   * index 'column' into each record returned by get(row)
   */
  protected abstract void insertRecordColumn(int column);
  /**
   * Each record is associated with a list of objects (each such an
   * instance variable of the record class). Remove the column
   * at index 'column' from each record returned by get(row)
   */
  protected abstract void removeRecordColumn(int column);


  /**
   * Adds a record to the table. This record is added at the end of the table.
   */
  public void add(Record rec) {
    // add(int, Record) treats getRowCount() as the append position, so this always appends.
    add(getRowCount(), rec);
  }
  
  /**
   * Returns value in cell (row, field).
   * Equivalent to calling <code>get(row, getFieldIndex(field))</code>
   */
  public Object get(int row, String fieldname) {
    // An unknown name gives -1, and that -1 is passed to get(int, int) as is.
    return get(row, getFieldIndex(fieldname));
  }
  
  /**
   * Returns value in cell (row, field).
   * Equivalent to calling <code>get(row, fields.indexOf(field))</code>
   */
  public Object get(int row, Field field) {
    // Lookup is by instance identity, so an equal but distinct Field gives -1.
    return get(row, getFieldIndex(field));
  }
  
  /**
   * Sets value in cell (row, field).
   * Equivalent to calling <code>set(row, getFieldIndex(field), obj)</code>
   */
  public Object set(int row, String fieldname, Object obj) {
    return set(row, getFieldIndex(fieldname), obj);
  }
  
  /**
   * Sets value in cell (row, field).
   * Equivalent to calling <code>set(row, fields.indexOf(field), obj)</code>
   */
  public Object set(int row, Field field, Object obj) {
    return set(row, getFieldIndex(field), obj);
  }
  
  /**
   * Return the total number of columns in this table.
   */
  public int getColumnCount() {
    return fields.length;
  }

   /**
   * Copies records (from a table 'source') into this table.
   * Specifically, all records in the table 'source' are added to this table.
   * If this table represents A(a1, a2, a3) and the table 'source' represents B(b1, b2, b3),
   * then this table's data will be after this action: A(a1, a2, a3, b1, b2, b3)
   */
  public void copyRecords(Table source) {
    // src_end is inclusive. For a 3-row source the range is 0..2. An empty source gives -1, but
    // the early return below catches it first.
    copyRecords(getRowCount(), source, 0, source.getRowCount()-1);
  }

  /**
   * Copies range of records (from a table 'source') into this table.
   * @param out_strt: the starting row in this table at which records are added.
   * If this table is A(a1, a2, a3) and the table 'source' is B(b1, b2, b3),
   * then this table's data after this action could be: A(a1, b1, b2, b3, a2, a3)
   * @param src_strt: the starting row in the table 'source' from which records are added.
   * @param src_end: the last row in table 'source' from which records are added.
   */
  public void copyRecords(int out_strt, Table source, int src_strt, int src_end) {
    // Returns before the bounds check, so an empty source is a no-op whatever the indexes are.
    if (source.getRowCount()==0) return;
    
    // out_strt may equal getRowCount(), the append position. The source range is inclusive and
    // must hold at least one row.
    if (out_strt < 0 || out_strt > getRowCount() || src_strt < 0 || src_strt >= source.getRowCount() || src_end < 0 || src_end >= source.getRowCount() || src_strt > src_end) {
      throw new IndexOutOfBoundsException("argument index out of bounds.");
    }
    
    // Only the column counts must match. Value types are not checked here.
    if (getColumnCount() != source.getColumnCount()) throw new IndexOutOfBoundsException("tables have different column sizes.");
      
    // Inside the existing rows, records are inserted starting at out_strt and later rows shift up.
    // With out_strt=1 and source rows 0..2, the copies become rows 1, 2 and 3.
    if (out_strt < getRowCount()) {
      for (int i = src_strt; i <= src_end; i++) {
	add(out_strt+i-src_strt, source.get(i));
      }
    }
    else {
      // At the append position, records are added one by one in source order.
      for (int i = src_strt; i <= src_end; i++) {
	add(source.get(i));
      }
    }
  }
  

/*******************************************************************************
* Utility Methods.
*******************************************************************************/

  /**
   * Throws exception: {ClassCastException, IndexOutOfBoundsException}
   * if record does not match pattern of this table.
   */
  protected void testRecord(Record rec) {
    // The count is checked first so the type loop never reads past the end of rec.
    if (rec.size() != getColumnCount()) {
      throw new IndexOutOfBoundsException("record has wrong number of columns: "+rec.size());
    }
    
    for (int i=0; i<getColumnCount(); i++) {
      // Every value must pass the containsType test of its column's field.
      if (getField(i).containsType(rec.get(i)) == false) {
        throw new ClassCastException("record contains wrong types.");
      }
    }
  }

  /**
   * Throws exception: {ClassCastException}
   * if object does not match the class of elements stored in column col.
   */
  protected void testObject(int col, Object obj) {
    if (getField(col).containsType(obj) == false) {
      throw new ClassCastException("object is of wrong type.");
    }
  }



 /*******************************************************************************
  * ---------------------------Property-Methods----------------------------------
  ******************************************************************************/

  /**
   * Returns the name for this table.
   */
  public String getName() {
    return name;
  }

  /**
   * Set the name for this table.
   */
  public void setName(String newName) {
    name = newName;
  }

  /**
   * Returns the property map for this table.
   * The property map is used to associate arbitrary objects with this table.
   */
  public HashMap getProperties() {
    return propMap;
  }

  /**
   * Sets the property map for this table.
   */
  public void setProperties(HashMap map) {
    propMap = map;
  }

  /**
   * Returns the object associated with key in the property map.
   * If no object is associated with key, null is returned instead.
   */
  public Object getProperty(String key) {
    return propMap.get(key);
  }
  
  /**
   * Maps object value with key in the property map.
   *
   * @return the object previously associated with key or null
   * 	     if no object was previously associated with key.
   */
  public Object setProperty(String key, Object value) {
    return propMap.put(key, value);
  }


 /*******************************************************************************
  * ----------------------------Table-Methods------------------------------------
  ******************************************************************************/

  /**
   * Returns an array of indexes where the object obj is stored in column col.
   * Comparisons between objects to determine their equality are made using the Java
   * equals method, the Java == operator or through a comparator if one exists for
   * the column.
   */
  public int[] findIndexes(Object inobj, int col) {
    // Matching order of precedence: the column's comparator, then inobj as Comparable, then
    // ==/equals. Indexes come out in ascending row order.
    ArrayList list = new ArrayList();
    
    //if theres a comparator for unit, use it.
    if (getField(col).getComparator() != null) {
      Comparator comp = getField(col).getComparator();
      for (int i=0; i<getRowCount(); i++) {
	Object obj = get(i, col);
	// inobj is always the first comparator argument.
	if (comp.compare(inobj, obj) == 0) list.add(new Integer(i));
      }
    }

    else if (inobj instanceof Comparable) {
      Comparable cobj = (Comparable) inobj;
      for (int i=0; i<getRowCount(); i++) {
	Object obj = get(i, col);
	if (cobj.compareTo(obj) == 0) list.add(new Integer(i));
      }
    }

    else {
      for (int i=0; i<getRowCount(); i++) {
	Object obj = get(i, col);
	// The identity test comes first, so the same reference matches even if equals says otherwise.
	if (inobj == obj || (inobj != null && inobj.equals(obj))) {
	  list.add(new Integer(i));
	}
      }
    }
    // convert the ArrayList to int[]
    int[] out = new int[list.size()];
    for (int i = 0; i < list.size(); i++)
      out[i] = ((Integer)list.get(i)).intValue();
    return out;
  }

  
  /**
   * Like findIndexes(Object, int) method (above) but in addition returns
   * only indexes listed in indexes: int[] param indexes.
   *
   * @return int[] of indexes (selected from index: int[] param indexes) where the object Object obj
   * 	     is stored in column int col.
   */
  public int[] findIndexesAtRows(Object inobj, int col, int[] rows) {
    // The output keeps the order of rows, and a row listed twice is reported twice if it matches.
    ArrayList list = new ArrayList();

    //if theres a comparator for unit, use it.
    if (getField(col).getComparator() != null) {
      Comparator comp = getField(col).getComparator();
      for (int i=0; i<rows.length; i++) {
	Object obj = get(rows[i], col);
	if (comp.compare(inobj, obj) == 0) list.add(new Integer(rows[i]));
      }
    }
  
    else if (inobj instanceof Comparable) {
      Comparable cobj = (Comparable) inobj;
      for (int i=0; i<rows.length; i++) {
	Object obj = get(rows[i], col);
	if (cobj.compareTo(obj) == 0) list.add(new Integer(rows[i]));
      }
    }

    else {
      for (int i=0; i<rows.length; i++) {
	Object obj = get(rows[i], col);
	if (inobj == obj || inobj.equals(obj)) {
	  list.add(new Integer(rows[i]));
	}
      }
    }

    // convert the ArrayList to int[]
    int[] out = new int[list.size()];
    for (int i = 0; i < list.size(); i++)
      out[i] = ((Integer)list.get(i)).intValue();
    return out;
  }

  
  /**
   * Returns an array of indexes where the object Object[] obj is stored in column int[] cols.
   * Comparisons between objects to determine their equality are made using the Java
   * equals method, the Java == operator or through a comparator if one exists for
   * the column.
   *
   * This method works by calling findIndexes(Object, int) for col = cols[0] and the calling
   * findIndexesAtRows for col = cols[1], cols[2], etc. Where each previous manipulatedd set
   * of row indexes is fed into next call to findIndexes.
   */
  public int[] findIndexes(Record inrec, int[] cols) {
    // initial indexes
    int[] rows = findIndexes(inrec.get(cols[0]), cols[0]);
    
    // nothing
    if (rows.length == 0) return rows;
    
    // narrow down indexes on outlying cols
    for (int i=1; i<cols.length; i++) {
      // Each pass filters the previous matches, so cols must hold at least one entry. The order of
      // cols changes only how many rows are compared, not the result.
      rows = findIndexesAtRows(inrec.get(cols[i]), cols[i], rows);
      // Once no rows remain, later columns cannot add any, so stop early.
      if (rows.length == 0) return rows;
    }
      
    return rows;
  }
  

  /**
   * Update values in table at incols.
   * @param inrec: input Record with specified columns (int[] incols).
   * @param incols: the columns of input row to find in table.
   * @param outrec: output Record with (possibly updated) specified columns (int[] outcols):
   * @param outcols: columns of table in which the updated output Record is set.
   * Method will effect two comparisions:
   * (a) inrec will be compared to table to find all matching rows wheres the values in inrec match
   * table values in columns: int[] incols.
   * (b) for each of the matching rows, the updated outrec will be associated with the columns: int[] outcols
   *
   * Note: to update the same columns in inrec you use, incols == outcols
   *
   * @return: int[] of updated rows.
   */
  public int[] updateValuesWhere(Record inrec, int[] incols, Record outrec, int[] outcols) {
    // Matching rows are all found before any value is set. Writing into columns that are also in
    // incols therefore does not change which rows get updated.
    int[] rows = findIndexes(inrec, incols);
    
    for (int i=0; i<rows.length; i++) {
      // Values are read from outrec at the same positions as outcols, so outrec must be at least
      // as wide as the largest entry in outcols.
      for (int j=0; j<outcols.length; j++) {
	set(rows[i], outcols[j], outrec.get(outcols[j]));
      }
    }
    return rows;
  }

 /**
  * Returns a list of indexes mapping the sorted table (by
  * the columns and order in int[] key) to this unsorted
  * table.
  *
  * Positive values i in key are translated as the ascending sort using the column
  * index i-1. Negative values i in key are translated as the descending sort using the
  * column index |i|-1.
  * The first element in key determines the first level sort, the next element the second
  * level sort, etc. If key=={0} then this table will remain unsorted (even though a sorted
  * index will be created).
  * The sort is performed using a quick sort algorithm.
  */
  public int[] getSortedIndexes(int[] key) {
    // Starts as the identity permutation. For 4 rows that is {0,1,2,3}.
    int[] index = new int[getRowCount()];

    for (int i=0; i<getRowCount(); i++) {
      index[i] = i;
    }

    // A null or empty key returns the identity order. A key of {0} still sorts, but quickCompare
    // treats every pair as equal.
    if (key != null && key.length > 0) {
      // For an empty table hi is -1, and quickSort returns at once.
      quickSort(index, key, 0, getRowCount()-1);
    }
    return index;
  }

  /**
   * Sorts the array int[] index from low row index lo0 to high row index hi0,
   * inclusive.
   * Positive values i in key are translated as the ascending sort using the column
   * index i-1. Negative values i in key are translated as the descending sort using the
   * column index |i|-1.
   * The first element in key determines the first level sort, the next element the second
   * level sort, etc. If key=={0} then this table will remain unsorted (even though a sorted
   * index will be created).
   * The sort is performed using a quick sort algorithm.
   */
  protected void quickSort(int[] index, int[] key, int lo0, int hi0) {
    int lo = lo0;
    int hi = hi0;
    
    int tmp;
    Record pivot;

    // Ranges of zero or one element are already sorted.
    if (lo >= hi) return;
    
    // order two key elements
    if (lo == (hi-1)) {
      // A two-element range is ordered with a single compare and swap.
      if (quickCompare(key, get(index[lo]), get(index[hi])) > 0) {
        tmp=index[lo]; index[lo]=index[hi]; index[hi]=tmp;
      }
      return;
    }

    // use the mid element as the pivot and move it to hi
    int n = (lo + hi) >> 1;  // get mid of (lo + hi)
    
    // pivot is value of record at mid
    pivot = get(index[n]);
    // pivotnum is element: mid
    int pivotnum = index[n];

    // swap dividing record to end
    index[n]=index[hi];
    // The pivot is parked at hi. The scans below partition the rest around it, and it is put back
    // between the two parts afterwards.
    index[hi]=pivotnum;
    
    // Records are fetched again with get on every comparison, so sorting costs many record reads.
    while (lo < hi) {
      //Search forward from a[lo] until an element is found that is > the pivot */
      while (quickCompare(key, get(index[lo]), pivot) <= 0 && lo < hi) lo++;

      // Search backward from a[hi] until an element is found that is
      // < the pivot
      while (quickCompare(key, pivot, get(index[hi])) <= 0 && lo < hi) hi--;
      
      // Swap elements a[lo] and a[hi]
      if (lo < hi) {
       tmp=index[lo]; index[lo]=index[hi]; index[hi]=tmp;
     }
    }
    
    // place pivot at the correct place in the array by
    // inserting pivot between the two intervals.
    index[hi0]=index[hi]; index[hi]=pivotnum;
    
    // recursively do upper and lower intervals
    quickSort(index, key, lo0, lo-1);
    // Both sides exclude the pivot's final slot, so each call works on a strictly smaller range.
    quickSort(index, key, hi+1, hi0);
  }

  /**
   * Compares two objects r1 and r2 using fields given in key.
   * Positive values i in key are translated as the ascending sort using the column
   * index i-1. Negative values i in key are translated as the descending sort using the
   * column index |i|-1.
   * The first element in key determines the first level sort, the next element the second
   * level sort, etc.
   * If all columns in key match the objects are considered equal.
   * @return 0 if objects are equal,
   * 	     positive number if object r1 is bigger
   * 	     negative number if object r2 is bigger.
   */
  protected int quickCompare(int[] key, Record r1, Record r2) {
    for (int i=0; i<key.length; i++) {
      // Entries are 1-based signed column numbers. 3 means column 2 ascending, and -1 means column
      // 0 descending.
      int pos = Math.abs(key[i]);
      // A zero entry ends the key, and any entries after it are ignored.
      if (pos == 0) break;
      int sign = (key[i] > 0) ? 1 : -1;
      // Multiplying by -1 reverses the order for descending entries.
      int cmp = compareRecordsAtColumn(r1, r2, pos-1)*sign;
      if (cmp != 0) return cmp;
    }
    return 0;
  }
 
  /**
   * Compares two records r1 and r2 at column col
   * @return 0 if objects are equal,
   * 	     positive number if object r1 is bigger
   * 	     negative number if object r2 is bigger.
   */
  protected int compareRecordsAtColumn(Record r1, Record r2, int col) {
    // The column comparator takes precedence. Without one, o1 must be Comparable or the comparison
    // throws ClassCastException.
    Object o1 = r1.get(col), o2 = r2.get(col);
    
    if (getField(col).getComparator() != null) {
      Comparator comp = getField(col).getComparator();
      return comp.compare(o1, o2);
    }
    else if (o1 instanceof Comparable) {
      Comparable cobj = (Comparable) o1;
      return cobj.compareTo(o2);
    }
    else {
      throw new ClassCastException("Objects cannot be compared.");
    }
  }
  

  /**
   * Returns a Table of the same class as this table.
   */
  public Table createNewTable() {
    try {
      // Any failure, including a missing or inaccessible no-argument constructor, returns null
      // instead of throwing.
      return (Table) this.getClass().newInstance();
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns a Table of the same class as this table and
   * with all the same columns (fields) as this table.
   * The returned table will not have any records though.
   */
  public Table createNewTableWithHeaders() {
    Table t = null;
    try {
      t = (Table) this.getClass().newInstance();

      for (int i=0; i<this.getColumnCount(); i++) {
        // The same Field instances are shared with the new table, not copied. Each addField also
        // calls insertRecordColumn on the new table.
        t.addField(this.getField(i));
      }
    
      return t;
    }
    catch (Exception e) {
      // Any failure while adding fields also gives null.
      return null;
    }
  }

  /**
   * copy Fields to this table
   */
  public void copyFieldsFromTable(Table table) {
    // Loops over this table's field count, so the source table needs at least that many fields.
    // Each replacement is type-checked by setField.
    for (int i=0; i<getFieldCount(); i++) {
      setField(i, table.getField(i));
    }
  }
  

 /*******************************************************************************
  * --------------------------Field-Based-Methods--------------------------------
  ******************************************************************************/
  

  /**
   * Returns the number of fields associated with the
   * columns of this table.
   */
  public int getFieldCount() {
    return fields.length;
  }

  /**
   * Returns the field at column 'col' of this table.
   */
  public Field getField(int col) {
    return fields[col];
  }

  /**
   * Returns the field with name 'name'.
   *
   * @throws NoSuchElementException if no field matching name exists.
   */
  public Field getField(String name) {
    for (int i=0; i<fields.length; i++) {
      if (fields[i].getName().equals(name)) return fields[i];
    }
    throw new NoSuchElementException("No fields with name: "+name);
  }

  /**
   * Returns the index of the field in the fields list with the
   * label name. If no such field exists, -1 is returned.
   *
   * @param name label of the desired field.
   * @return the index of the field with label 'name' or -1 no
   * such field exists.
   */
  public int getFieldIndex(String name) {
    for (int i=0; i<fields.length; i++) {
      if (fields[i].getName().equals(name)) return i;
    }
    return -1;
  }

  /**
   * Returns the index of the field in the field list.
   * The method tests whether the same instance of
   * the field as field is in the list.
   * If no such instance exists, -1 is returned.
   */
  public int getFieldIndex(Field field) {
    for (int i=0; i<fields.length; i++) {
      if (fields[i] == field) return i;
    }
    return -1;
  }

  /**
   * Adds field 'field' to this table.
   * Column 'field.unit' can contain element only of type 'field.unit.ecls'
   * The field is added to the end of the fields list.
   * Makes a copy of the fields list each time the method is called.
   * Inserts null as the field values for each record.
   */
  public void addField(Field field) {
    // Appending uses fields.length as the insert position.
    addField(fields.length, field);
  }

  /**
   * Adds field 'field' to this table at column 'col'.
   * Column 'field.unit' can only contain element of type 'field.unit.ecls'
   * Makes a copy of the fields list each time the method is called.
   * Inserts null as the field values for each record.
   */
  public void addField(int col, Field field) {
    if (field == null) {
      throw new IllegalArgumentException("No null fields");
    }

    // A new array is built on every call, so adding n fields one at a time copies the array n
    // times.
    Field[] f = new Field[fields.length + 1];
    
    // Columns before col keep their index. Columns from col onward move up by one.
    for (int i=0; i<col; i++) f[i] = fields[i];
    for (int i=col; i<fields.length; i++) f[i+1] = fields[i];
    f[col] = field;
    fields = f;
    
    // Called after fields is replaced, so the subclass sees the new column count while it inserts
    // the record column.
    insertRecordColumn(col);
  }

  /**
   * Sets the field at column 'col' to field 'field'.
   * Returns the previous field stored at column 'col'.
   * Throws ClassCastException if existing records
   * in column 'col' do not match the type of 'field'.
   */
  public Field setField(int col, Field field) {
      if (field == null) throw new IllegalArgumentException("No null fields");

      // Every row is checked before anything changes. If any value fails, the exception leaves the
      // field at col unchanged.
      if (getRowCount()>0) {
        for (int i=0; i<getRowCount(); i++) { // for each row
          if (!field.containsType(get(i, col))) {
            throw new ClassCastException("Field contains class: "+field.getTypeName()+" which does not match with records class: "+get(i,col).getClass().getName());
          }
        }
      }

      // Only the field is replaced. Record values in the column stay as they are.
      Field f = fields[col];
      fields[col] = field;
      return f;
  }

  /**
   * Sets the field with name 'name' to field 'field'.
   * Returns the previous field with name 'name'.
   * Note: this method can be used to change the name of a field.
   * Throws ClassCastException if existing records
   * in the column with name 'name' do not match the type of 'field'.
   */
  public Field setField(String name, Field field) {
    // The column is found by its current name. The new field may carry a different name, which
    // renames the column.
    return setField(getFieldIndex(name), field);
  }

  /**
   * Removes field at column 'col' from this table.
   * Returns the field removed.
   */
  public Field removeField(int col) {
    Field f = fields[col];
    // Builds an array one shorter. Columns after col move down by one.
    Field[] fs = new Field[fields.length-1];

    for (int i=0; i<col; i++) fs[i] = fields[i];
    for (int i=col+1; i<fields.length; i++) fs[i-1] = fields[i];
    fields = fs;
    
    // Called after fields is replaced, so the subclass sees the reduced column count.
    removeRecordColumn(col);
    return f;
  }
  

  /**
   * Removes field with name 'name' from this table.
   * Returns the field removed.
   */
  public Field removeField(String name) {
    // The lookup goes by name through getFieldIndex(String). An unknown name gives -1, which is
    // passed on as is.
    return removeField(getFieldIndex(name));
  }
  
  /**
   * Removes field with instance 'field' from this table
   * and associated Record columns.
   * Returns the field removed.
   */
  public Field removeField(Field field) {
    // The lookup goes by instance identity, not equality.
    return removeField(getFieldIndex(field));
  }   
}
