package com.misarel.genlib.io;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The DbfFile class implements the random access DBF
 * file interface for dBaseII and dBaseIII compatible
 * files. Many of the features are similar to the
 * RandomAccessFile class. DBF files can be open
 * to be read only, or read/write.
 * <br>
 * @see RandomAccessFile
 */

public final class DbfFile {

   public String   fileName;
   public boolean  writeFlag;    // true for read/write mode
   public boolean  headerFixed;  // set after first write

   public SwapRandomAccessFile fileFD;

   public byte     indicator;   // first byte of file
   public byte     year;        // date of last update (years since 1900)
   public byte     month;       // last update month
   public byte     day;         // last update day
   public int      numRecords;
   public short    headerSize;  // bytes in header
   public short    recordSize;  // bytes in record

   // these are not really used
   public byte     flagTransact;
   public byte     flagEncrypt;
   public byte[]   multiUser;
   public byte     flagMdx;
   public byte[]   reserved1,reserved2;

   // fields in records
   public  byte[]   record;      // bytes in current record
   public DbfField field[];
   public short    numFields;


   /**
    * Shows an example of DbfFile with an
    * existing DBF file.
    */
   public static void main(String args[]) {
      if (args.length != 1) {
         System.err.println("USAGE: DbfFile <file_name>");
         System.exit(-1);
      }
      try {
         DbfFile dbf = new DbfFile(args[0],"r");
         dbf.printFile();
         dbf.close();
         System.exit(0);
      } catch (Exception e) {
         e.printStackTrace();
         System.exit(-1);
      }
   }

   //---------------------------------------------
   //                CONSTRUCTORS
   //---------------------------------------------

   /**
    * Creates a DbfFile object given the mode.
    * Can be one of r, rw, w.
    * <br>
    *     <li>r: Files are opened for reading only.</li>
    *     <li>rw: Files are opened for reading/writing.</li>
    *     <li>w: New files are opened for writing.</li>
    */
   public DbfFile(File file,String mode) throws IOException {
      this(file.getAbsolutePath(),mode);
   }

   /**
    * Creates a DbfFile object given the mode.
    * Can be one of r, rw, w.
    * <br>
    *     <li>r: Files are opened for reading only.</li>
    *     <li>rw: Files are opened for reading/writing.</li>
    *     <li>w: New files are opened for writing.</li>
    */
   public DbfFile(String fname,String mode) throws IOException {
      if (fname == null) throw new IllegalArgumentException("File name cannot be null");
      fileName = fname;
      if (mode.equalsIgnoreCase("r")) {
         writeFlag = false;
         headerFixed = true;
         fileFD = new SwapRandomAccessFile(fname,"r");
      } else if (mode.equalsIgnoreCase("rw") || mode.equalsIgnoreCase("wr")) {
         writeFlag = true;
         headerFixed = true;
         fileFD = new SwapRandomAccessFile(fname,"rw");
      } else if (mode.equalsIgnoreCase("w")) {
         writeFlag = true;
         headerFixed = false;
         fileFD = new SwapRandomAccessFile(fname,"rw");
      } else {
         throw new IllegalArgumentException("File mode must be r/rw/w");
      }

      // these are not really used
      reserved1 = new byte[2];
      multiUser = new byte[12];
      reserved2 = new byte[3];

      // populate file header parameters
      if (headerFixed) {
         boolean headerRead = false;
         try {
            readHeader();
            headerRead = true;
         } finally {
            if (!headerRead) fileFD.close();
         }
      } else {
         record      = null;
         field       = null;
         indicator   = 3;
         year        = 1;
         month       = 1;
         day         = 1;
         numRecords  = 0;
         headerSize  = (short)33;
         recordSize  = 1;
         flagTransact= 0;
         flagEncrypt = 0;
         flagMdx     = 0;
      }
   }

   //---------------------------------------------
   //               USER METHODS
   //---------------------------------------------

   /**
    * Adds a new String field to a Dbf file
    * opened for write-only.
    */
   public void addStringField(String fname,int flength) {
      DbfField fld = new DbfField();
      fld.name    = fname;
      fld.type    = (byte)'C';
      fld.start   = recordSize;
      fld.length  = flength;
      fld.decimal = 0;
      addField(fld);
   }

   /**
    * Adds a new Number field to a Dbf file
    * opened for write-only.
    */
   public void addNumberField(String fname,int flength,int fdecimal) {
      DbfField fld = new DbfField();
      fld.name    = fname;
      fld.type    = (byte)'N';
      fld.start   = recordSize;
      fld.length  = flength;
      fld.decimal = (byte)fdecimal;
      fld.makeDecimalFormat();
      addField(fld);
   }

   /**
    * Adds a new field to a Dbf file opened
    * for write-only.
    */
   public void addField(DbfField fld) {
      if (headerFixed)
         throw new UnsupportedOperationException("DBF file header has been fixed.");

      // Fixed length
      if (fld.name.length() > 10) {
         fld.name = fld.name.substring(0,10);
      } else if (fld.name.length() < 10) {
         int num = 10 - fld.name.length();
         for (int i=0; i<num; i++) {
            fld.name = fld.name + "\0";
         }
      }

      // NA features
      fld.workID = 0;
      fld.hasMdx = 0;

      DbfField[] fa;
      if (numFields != 0) {
         fa = new DbfField[numFields+1];
         for (int i=0; i<numFields; i++) fa[i]=field[i];
      } else {
         fa = new DbfField[1];
      }
      field = fa;

      fld.start = recordSize;
      field[numFields++] = fld;
      headerSize  += 32;
      recordSize  += fld.length;
      record = new byte[recordSize];
   }

   //---------------------------------------------
   //                DBF METHODS
   //---------------------------------------------

   /**
    * Reads the next record from the open file.
    */
   public void readRecord() throws IOException {
      fileFD.read(record,0,recordSize);
   }

   /**
    * Writes the current record to the next position
    * in the file. The file must be opened writeable.
    */
   public void writeRecord() throws IOException {
      if (!writeFlag) throw new UnsupportedOperationException("DBF file not opened for writing.");
      if (!headerFixed) writeHeader();
      int num = (int)((fileFD.getFilePointer()-headerSize)/recordSize);
      record[0] = ' ';
      fileFD.write(record,0,recordSize);
      num++;
      if (num > numRecords) {
         numRecords = num;
         writeNumRecords();
      }
   }

   /**
    * Reads a selected record from an open file. The
    * first record is index 0 (zero).
    */
   public void readRecord(int n) throws IOException {
      fileFD.seek(headerSize+n*recordSize);
      fileFD.read(record,0,recordSize);
   }

   /**
    * Writes the current record to a selected record in
    * the file. The first record is index 0 (zero). The
    * file must be opened for write mode.
    */
   public void writeRecord(int n) throws IOException {
      if (!writeFlag) throw new UnsupportedOperationException("DBF file not opened for writing.");
      if (!headerFixed) writeHeader();
      fileFD.seek(headerSize+n*recordSize);
      record[0] = ' ';
      fileFD.write(record,0,recordSize);
      n++;
      if (n > numRecords) {
         numRecords = n;
         writeNumRecords();
      }
   }

   //---------------------------------------------------------
   // The following methods are used to get/set values in
   // the current record. The buffer for all reads and writes
   // is assumed to be the last one read with readRecord().
   // All fields in the current record buffer are written
   // the next time writeRecord() is called.
   //---------------------------------------------------------

   /**
    * Puts field data into a byte array.
    *
    * @param n  zero-based field number
    * @param fld array to hold field data
    */
   public void getField(int n, byte[] fld) {
      for(int i=0; i<field[n].length; i++) fld[i] = record[field[n].start+i];
   }

   public void setField(int n, byte[] fld) {
      for(int i=0; i<field[n].length; i++) record[field[n].start+i] = fld[i];
   }

   public String getFieldString(int n) {
      return new String(record,field[n].start,field[n].length);
   }

   public void setFieldString(int n, String str) {
      int len = str.length();
      if (len > field[n].length) len = field[n].length;
      for (int i=0; i<len; i++) record[field[n].start+i] = (byte)str.charAt(i);
      for(int i=len; i<field[n].length; i++) record[field[n].start+i] = ' ';
   }

   public byte getFieldByte(int n) {
      return record[field[n].start];
   }

   public void setFieldByte(int n, byte b) {
      record[field[n].start] = b;
   }

   public char getFieldChar(int n) {
      return (char)record[field[n].start];
   }

   public void setFieldChar(int n, char c) {
      record[field[n].start] = (byte)c;
   }

   public int getFieldInt(int n) {
      return Integer.parseInt(getFieldString(n).trim());
   }

   public void setFieldInt(int n, int v) {
      setFieldLong(n,(long)v);
   }

   public long getFieldLong(int n) {
      return Long.parseLong(getFieldString(n).trim());
   }

   public void setFieldLong(int n, long v) {
      String str = ""+v;

      // Adjust length
      int num = field[n].length - str.length();
      if (num > 0) for (int i=0; i<num; i++) str = " "+str;
      setFieldString(n,str);
   }

   public float getFieldFloat(int n) {
      return Float.parseFloat(getFieldString(n).trim());
   }

   public void setFieldFloat(int n, float f) {
      setFieldDouble(n,(double)f);
   }

   public double getFieldDouble(int n) {
      return Double.parseDouble(getFieldString(n).trim());
   }

   public void setFieldDouble(int n, double d) {
      String str;
      if (field[n].dformat != null) {
         str = field[n].dformat.format(d);
      } else {
         str = d+"";
      }

      // Adjust decimal places
      int didx = str.indexOf(".");
      if (field[n].decimal == 0) {
         if (didx != -1) str = str.substring(0,didx);
      } else {
         if (didx == -1) {
            str += ".";
            didx = str.length()-1;
         }
         int ndec = str.length()-didx-1;
         if (ndec < field[n].decimal) {
            int num = field[n].decimal - ndec;
            for (int i=0; i<num; i++) str += "0";
         } else if (ndec > field[n].decimal) {
            str = str.substring(0,str.length()-(ndec-field[n].decimal));
         }
      }

      // Adjust length
      int num = field[n].length - str.length();
      if (num < 0) {
         str = str.substring(0,field[n].length);
      } else if (num > 0) {
         for (int i=0; i<num; i++) str = " "+str;
      }
      setFieldString(n,str);
   }

   /**
    * Prints all records as strings. This is for testing
    * and debugging DBF file code.
    */
   public void printFile() {
      try {
         System.out.println("File "+fileName);
         System.out.println("Last update "+month+"/"+day+"/"+(1900+year));
         System.out.println(numRecords+" records, "+recordSize+" bytes/record");
         System.out.println("Fields");
         for (int i=0; i<numFields; i++) {
          String str = "";
          if (i < 9) str += " ";
          str += (i+1)+"  "+field[i].name+"   ";
          str += (char)field[i].type+"   ";
          str += field[i].length;
          if (field[i].type == 'N') str += "."+field[i].decimal;
          System.out.println(str);
         }
         for(int i=0; i<numRecords; i++) {
            readRecord(i);
            System.out.println(new String(record));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Closes an open DBF file.
    */
   public void close() {
		try {
			if (!headerFixed) writeHeader();
		} catch (Exception e) {
			e.printStackTrace();
		}
      try {
         if (fileFD != null) fileFD.close();
      } catch (Exception e) { }
   }

   //---------------------------------------------
   //             PRIVATE METHODS
   //---------------------------------------------

   /**
    * Loads a DBF file header into the object.
    */
   private void readHeader() throws IOException {
      // jump to beginning
      fileFD.seek(0);

      // first byte
      indicator = fileFD.readByte();

      // date of last update
      year     = fileFD.readByte();
      month    = fileFD.readByte();
      day      = fileFD.readByte();

      numRecords   = fileFD.readInt();
      headerSize   = fileFD.readShort();
      recordSize   = fileFD.readShort();

      // not used
      fileFD.read(reserved1,0,2);
      flagTransact = fileFD.readByte();
      flagEncrypt  = fileFD.readByte();
      fileFD.read(multiUser,0,12);
      flagMdx      = fileFD.readByte();
      fileFD.read(reserved2,0,3);

      numFields = (short)(headerSize/32 - 1);
      field     = new DbfField[numFields];
      record    = new byte[recordSize];

      byte[] r = new byte[16];
      for (int i=0; i<numFields; i++) {
         field[i] = new DbfField();
         fileFD.read(r,0,11);
         int cnt = 0;
         for (int j=0; j<11; j++,cnt++)
            if (r[j] == 0) break;
         field[i].name   = new String(r,0,cnt);
         field[i].type   = fileFD.readByte();
         fileFD.read(r,0,4);
         field[i].length = fileFD.readByte() & 0xFF;
         field[i].decimal= fileFD.readByte();
         field[i].makeDecimalFormat();
         fileFD.read(r,0,2);
         field[i].workID = fileFD.readByte();
         fileFD.read(r,0,10);
         field[i].hasMdx = fileFD.readByte();

	 if (i == 0)
	    field[i].start = 1;  // skip null first byte
	 else
	    field[i].start = field[i-1].start + field[i-1].length;
      }

      // read terminator
      fileFD.readByte();
   }

   /**
    * Writes the file header including the field
    * definitions.
    */
   private void writeHeader() throws IOException {
      headerFixed = true;

      // jump to beginning
      fileFD.seek(0);

      // first byte
      fileFD.writeByte(indicator);

      // date of last update
      fileFD.writeByte(year);
      fileFD.writeByte(month);
      fileFD.writeByte(day);

      fileFD.writeInt(numRecords);
      fileFD.writeShort(headerSize);
      fileFD.writeShort(recordSize);

      // not used
      fileFD.write(reserved1,0,2);
      fileFD.writeByte(flagTransact);
      fileFD.writeByte(flagEncrypt);
      fileFD.write(multiUser,0,12);
      fileFD.writeByte(flagMdx);
      fileFD.write(reserved2,0,3);

      byte[] r = new byte[16];
      for (int i=0; i<numFields; i++) {
	 for (int j=0; j<10; j++) r[j] = (byte)field[i].name.charAt(j);
	 r[10] = 0;
         fileFD.write(r,0,11);
	 for (int j=0; j<16; j++) r[j] = 0;
         fileFD.writeByte(field[i].type);
         fileFD.write(r,0,4);
         fileFD.writeByte((byte)field[i].length);
         fileFD.writeByte((byte)field[i].decimal);
         fileFD.write(r,0,2);
         fileFD.writeByte(field[i].workID);
         fileFD.write(r,0,10);
         fileFD.writeByte(field[i].hasMdx);
      }

      // write terminator
      fileFD.writeByte(0x0D);
   }

   /**
    * Updates the number of records in the DBF
    * file header. Writes as 4-byte integer.
    */
   private void writeNumRecords() throws IOException {
      long pos = fileFD.getFilePointer();
      fileFD.seek(4);
      fileFD.writeInt(numRecords);
      fileFD.seek(pos);
   }

   public final class DbfField
   {
      public  String   name;       // field name
      public  byte     type;       // C,D,N,L
      public  int      start;      // first byte in record data
      public  int      length;     // number of bytes in field
      public  byte     decimal;    // decimals if type N
      public  byte     workID;     // NA
      public  byte     hasMdx;     // NA
      public  DecimalFormat dformat;


      public DbfField() {
         this(null,(byte)0,0,0);
      }

      public DbfField(String fname, byte ftype, int flen) {
         this(fname,ftype,flen,0);
      }

      public DbfField(String fname, byte ftype, int flen, int fdec) {
         name       = fname;
         type       = ftype;
         length     = flen;
         decimal    = (byte)fdec;

         makeDecimalFormat();
      }

      public void makeDecimalFormat() {
         if (type == (byte)'N') {
            String dstr = "";
            if (decimal == 0) {
               for (int i=0; i<length; i++) { dstr += "#"; }
            } else {
               for (int i=decimal+1; i<length; i++) dstr += "#";
               dstr += ".";
               for (int i=0; i<decimal; i++) { dstr += "0"; }
            }
            dformat = new DecimalFormat(dstr, new DecimalFormatSymbols(Locale.US));
         }
      }
   }
}
