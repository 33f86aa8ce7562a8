package com.misarel.genlib.record;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileObjectTable extends Table implements Serializable {

  static protected final int CACHE_SIZE=101;

  protected class CachedRecord implements Serializable
  {
    public int row;
    public Record record;

    public CachedRecord() { this(-1,null); }

    public CachedRecord(int rowNum, Record value)
    { row=rowNum; record=value; }
  }

  protected String fileName;
  protected boolean temporary;
  protected transient CachedRecord theCache[];
  protected transient long pointers[];
  protected int numPointers;

  protected transient boolean modFlag;
  protected transient FileObjectTableThread cThread;
  protected transient RandomAccessFile dataFile;
  protected transient ObjectInputStream objIns;
  protected transient ObjectOutputStream objOut;
  protected transient int buffLength;

/**
 * Constructs a <b>FileObjectTable</b> type <b>Table</b> that has zero (0)
 * columns.  The table data will be stored in a newly created temporary file.
 */
  public FileObjectTable()
  { this(0,CACHE_SIZE,null,false); }

/**
 * Constructs a <b>FileObjectTable</b> type <b>Table</b> that has ncol columns.
 * The table data will be stored in a newly created temporary file.
 * 
 * @param ncol the number of columns in the table
 */
  public FileObjectTable(int ncol)
  { this(ncol,CACHE_SIZE,null,false); }

/**
 * Constructs a <b>FileObjectTable</b> type <b>Table</b> that has ncol columns
 * and a cache size of <code>csize</code>.
 * The table data will be stored in a newly created temporary file.
 * 
 * @param ncol the number of columns in the table
 * @param csize the cache size
 */
  public FileObjectTable(int ncol, int csize)
  { this(ncol,csize,null,false); }

/**
 * Constructs a <b>FileObjectTable</b> type <b>Table</b> with the given
 * prefix (<code>fname</code>) for the data and index files.  An existing
 * index file is read into the table.
 * 
 * @param fname the prefix of the data and index file names
 */
  public FileObjectTable(String fname)
  { this(0,CACHE_SIZE,fname,true); }

/**
 * Constructs a <b>FileObjectTable</b> type <b>Table</b> with the given
 * prefix (<code>fname</code>) for the data and index files.  The
 * value of <code>keep</code> determines whether an existing index file
 * should be read into the table or ignored.
 * 
 * @param fname the prefix of the data and index file names
 * @param keep true if the existing index file should be read into
 *              the table, false if it should be ignored
 */
  public FileObjectTable(String fname, boolean keep)
  { this(0,CACHE_SIZE,fname,keep); }

/**
 * Constructs a <b>FileObjectTable</b> type <b>Table</b> that has ncol columns,
 * cache size csize, and the given prefix for the data and index files.
 * The value of <code>keep</code> determines whether an existing index
 * file should be read into the table or ignored.
 * <p>If the value of <code>fname</code>is set to null, a temporary file
 * will be used.  In addition, the value of <code>keep</code> is ignored.
 * 
 * @param ncol the number of columns in the table
 * @param csize the cache size
 * @param fname the prefix of the data and index file names
 * @param keep true if the existing index file should be read into
 *              the table, false if it should be ignored
 */
  public FileObjectTable(int ncol, int csize, String fname, boolean keep)
  {
    super(ncol);
    theCache=new CachedRecord[csize];
    pointers=new long[csize];
    numPointers=0;
    modFlag=false;
    cThread=null;
    dataFile=null;
    buffLength=0;
    if(fname==null) {
      temporary=true;
      fileName=tempFileName();
    } else {
      temporary=false;
      fileName=fname;
      openFile(keep);
    }
  }

  public Record get(int row)
  {
    CachedRecord crec=getCachedRecord(row);
    if(crec!=null && crec.row==row) return crec.record;
    Record rec=getFileRecord(row);
    setCachedRecord(row,rec);
    return rec;
  }

  public Record set(int row, Record inrec)
  {
    testRecord(inrec);
    CachedRecord crec=getCachedRecord(row);
    Record rec;
    if(crec!=null && crec.row==row) {
      rec=crec.record;
    } else if(row<numPointers) {
      rec=getFileRecord(row);
    } else {
      rec=null;
    }
    setFileRecord(row,inrec);
    setCachedRecord(row,inrec);
    modFlag=true;
    return rec;
  }

  public void add(int row, Record rec)
  {
    testRecord(rec);
    // Rows from row on move down one place, the last first; then the new record takes row.
    for(int i=numPointers; i>row; i--) set(i,get(i-1));
    set(row,rec);
  }

  public Record remove(int row)
  {
    Record rec=get(row);
    CachedRecord old[]=theCache;
    theCache=new CachedRecord[old.length];
    for(CachedRecord crec : old) {
      if(crec!=null && crec.row!=row) setCachedRecord(crec.row>row ? crec.row-1 : crec.row,crec.record);
    }
    removeFileRecord(row);
    modFlag=true;
    return rec;
  }

  public void removeAll()
  {
    for(int i=0; i<theCache.length; i++) theCache[i]=null;
    numPointers=0;
    modFlag=true;
  }

  public Object get(int row, int col)
  { return get(row).get(col); }

  public Object set(int row, int col, Object inobj)
  {
    testObject(col,inobj);
    Record rec=get(row);
    Object obj=rec.set(col,inobj);
    set(row,rec);
    return obj;
  }

  public int getRowCount()
  { return numPointers; }

  protected void insertRecordColumn(int col)
  {
    int count=getColumnCount()-1;   // Table has already added the field
    for(int i=0; i<numPointers; i++) {
      Record newRecord=new Record(count+1);
      Record oldRecord=get(i);
      for(int j=0; j<col; j++) newRecord.set(j,oldRecord.get(j));
      for(int j=col; j<count; j++) newRecord.set(j+1,oldRecord.get(j));
      set(i,newRecord);
    }
  }

  protected void removeRecordColumn(int col)
  {
    int count=getColumnCount()+1;   // Table has already removed the field
    for(int i=0; i<numPointers; i++) {
      Record newRecord=new Record(count-1);
      Record oldRecord=get(i);
      for(int j=0; j<col; j++) newRecord.set(j,oldRecord.get(j));
      for(int j=col+1; j<count; j++) newRecord.set(j-1,oldRecord.get(j));
      set(i,newRecord);
    }
  }

  public boolean isTemporary()
  { return temporary; }

  public void setTemporary(boolean temp)
  {
    temporary=temp;
    if(!temp) createFile();
  }

  public String getFileName()
  { return fileName; }

  public void setFileName(String fname)
  { fileName=fname; }

  protected String tempFileName()
  {
    String dir=System.getProperty("temp.directory");
    if(dir==null) dir=".";
    String fileSeparator=System.getProperty("file.separator");
    return dir+fileSeparator+"tmp"+hashCode();
  }

  protected CachedRecord getCachedRecord(int row)
  {
    int pos=row%theCache.length;
    return theCache[pos];
  }

  protected void setCachedRecord(int row, Record rec)
  {
    int pos=row%theCache.length;
    theCache[pos]=new CachedRecord(row,rec);
  }

  public int getCacheSize()
  { return theCache.length; }

  public void setCacheSize(int size)
  {
    if(size==theCache.length) return;
    if(size<0) throw new IllegalArgumentException("new cache size="+size);
    CachedRecord newcache[]=new CachedRecord[size];
    for(int i=0; i<theCache.length; i++) {
      CachedRecord rec=theCache[i];
      if(rec!=null) {
        int pos=rec.row%size;
        newcache[pos]=rec;
      }
    }
    theCache=newcache;
  }

  protected Record getFileRecord(int row)
  {
    if(row<0 || row>=numPointers)
      throw new IndexOutOfBoundsException("row="+row);
    try {
      Record rec;
      synchronized(dataFile) {
        dataFile.seek(pointers[row]+4);
        rec=(Record)objIns.readObject();
      }
      return rec;
    } catch(Exception e) {
      throw new IllegalStateException("Unable to read file record "+row+"\n"+e);
    }
  }

  protected void setFileRecord(int row, Record rec)
  {
    if(row<0 || row>numPointers)
      throw new IndexOutOfBoundsException("row="+row);
    if(temporary && dataFile==null) {
      if(row<theCache.length) {
        if(row>=numPointers) numPointers++;
        return;
      } else {
        createFile();
      } 
    }
    try {
      if(row>=numPointers) {
        if(row>=pointers.length) {
          long nptrs[]=new long[pointers.length*3/2+1];
          for(int i=0; i<pointers.length; i++) nptrs[i]=pointers[i];
          pointers=nptrs;
        }
        numPointers++;
      }
      pointers[row]=dataFile.length();
      synchronized(dataFile) {
        dataFile.seek(pointers[row]);
        dataFile.writeInt(0);
        objOut.reset();
        objOut.writeObject(rec);
        int length=(int)(dataFile.length()-pointers[row]);
        if(length>buffLength) buffLength=length;
        dataFile.seek(pointers[row]);
        dataFile.writeInt(length);
      }
    } catch(Exception e) {
      throw new IllegalStateException("Unable to write record "+row+"\n"+e);
    }
  }

  protected void removeFileRecord(int row)
  {
    if(row<0 || row>numPointers)
      throw new IndexOutOfBoundsException("row="+row);
    if(temporary && row<theCache.length && dataFile==null) {
      numPointers--;
      return;
    } 
    for(int i=row; i<numPointers-1; i++) pointers[i]=pointers[i+1];
    numPointers--;
  }

  protected void openFile(boolean keep)
  {
    try {
      dataFile=new RandomAccessFile(fileName+".dat","rw");
      cThread=new FileObjectTableThread(this);
      Runtime.getRuntime().addShutdownHook(cThread);
      dataFile.seek(0);
      objOut=new ObjectOutputStream(new FileOutputStream(dataFile.getFD()));
      dataFile.seek(0);
      objIns=new ObjectInputStream(new FileInputStream(dataFile.getFD()));
    } catch(Exception e) {
      throw new IllegalStateException("Unable to open/read data file: "+fileName+".dat");
    }
    File f=new File(fileName+".idx");
    if(f.exists() && keep) {
      try {
        ObjectInputStream ins=new ObjectInputStream(new FileInputStream(fileName+".idx"));
        int num=ins.readInt();
        long[] ptrs=(long[])ins.readObject();
        int fieldCount=ins.readInt();
        // The saved records already hold the saved fields, so the fields are set while the
        // table has no rows.
        numPointers=0;
        while(getFieldCount()>0) removeField(0);
        for(int i=0; i<fieldCount; i++) addField((Field)ins.readObject());
        numPointers=num;
        pointers=ptrs;
        ins.close();
      } catch(Exception e) {
        throw new IllegalStateException("Unable to open/read index file: "+fileName+".idx");
      }
    }
  }

  protected void createFile()
  {
    openFile(false);
    int count=numPointers;
    numPointers=0;
    for(int i=0; i<count; i++) {
      CachedRecord rec=theCache[i];
      if(rec!=null && rec.row!=i) {
        System.err.println("INTERNAL ERROR: This should not happen.");
        throw new IllegalStateException(
          "INTERNAL ERROR: create file.\ni="+i+", rec.row="+rec.row);
      } 
      if(rec!=null) setFileRecord(i,rec.record);
      else setFileRecord(i,null);
    }
  }

  public void close()
  {
    if(dataFile==null) return;
    try {
      dataFile.close();
      objOut.close();
      objIns.close();
    } catch(Exception e) {
      e.printStackTrace();
    }
    dataFile=null;
    if(cThread!=null && !cThread.isAlive()) {
      Runtime.getRuntime().removeShutdownHook(cThread);
      cThread.fileTable=null;
      cThread.start();
    }
    cThread=null;
    if(!temporary) {
      File f=new File(fileName+".idx");
      if(modFlag || !f.exists()) {
        try {
          ObjectOutputStream out=new ObjectOutputStream(new FileOutputStream(fileName+".idx"));
          out.writeInt(numPointers);
          out.writeObject(pointers);
          out.writeInt(getFieldCount());
          for(int i=0; i<getFieldCount(); i++) out.writeObject(getField(i));
          out.close();
        } catch(Exception e) {
          throw new IllegalStateException("Unable to save table index: "+e);
        }
      }
    } else {
      try {
        (new File(fileName+".dat")).delete();
        (new File(fileName+".idx")).delete();
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void readObject(ObjectInputStream ins)
    throws IOException, ClassNotFoundException
  {
    ins.defaultReadObject();
    pointers=new long[numPointers];
    modFlag=false;
    cThread=null;
    int csize=ins.readInt();
    theCache=new CachedRecord[csize];
    if(numPointers<=theCache.length) {
      dataFile=null;
      objOut=null;
      objIns=null;
      for(int i=0; i<numPointers; i++) {
        Record rec=(Record)ins.readObject();
        theCache[i]=new CachedRecord(i,rec);
      }
    } else {
      if(temporary) {
        fileName=tempFileName();
        while((new File(fileName)).exists()) fileName+="X";
      }
      openFile(false);
      pointers=new long[numPointers];
      buffLength=ins.readInt();
      byte buff[]=new byte[buffLength];
      for(int i=0; i<numPointers; i++) {
        int length=ins.readInt();
        ins.read(buff,0,length);
        pointers[i]=dataFile.length();
        dataFile.writeInt(length);
        dataFile.write(buff,0,length);
      }
    }
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    byte buff[]=new byte[buffLength];
    out.defaultWriteObject();
    out.writeInt(theCache.length);
    if(numPointers<=theCache.length) {
      for(int i=0; i<numPointers; i++) {
        CachedRecord crec=theCache[i];
        out.writeObject(crec.record);
      }
    } else {
      out.writeInt(buffLength);
      for(int i=0; i<numPointers; i++) {
        dataFile.seek(pointers[i]);
        int length=dataFile.readInt();
        dataFile.read(buff,0,length);
        out.writeInt(length);
        out.write(buff,0,length);
        out.flush();
      }
    }
  }

  protected void finalize() throws Throwable
  {
    close();
    super.finalize();
  }
}
