package com.misarel.genlib.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
 * SerializableFile is an object that can be saved or
 * read to a Java Serialized object stream. It contains
 * references to external files. Upon writing of a
 * SerializableFile (an instance of this class), the
 * filenames are stored along with the contents of the
 * file. Upon reading of the file, a new file is
 * written with the output filename.
 *
 */

public final class SerializableFile implements Serializable {

   private String inFileName;
   private String outFileName;


   /**
    * The constructor. The output file name is the
    * same as the input file name.
    *
    * @param ifname    input file name
    */
   public SerializableFile(String ifname) throws FileNotFoundException {
      this(ifname,ifname);
   }

   /**
    * The constructor.
    *
    * @param ifname    input file name
    * @param ofname    output file name
    */
   public SerializableFile(String ifname, String ofname) throws FileNotFoundException {
      setFileNames(ifname,ofname);
   }


   public String getInFileName() {
      return inFileName;
   }

   public String getOutFileName() {
      return outFileName;
   }

   public void setOutFileName(String name) {
      outFileName = name;
   }

   public void setFileNames(String ifname, String ofname) throws FileNotFoundException {
      inFileName = ifname;
      outFileName = ofname;
      File f = new File(inFileName);
      if (!f.exists()) throw new FileNotFoundException("File "+inFileName+" does not exist.");
      if (!f.isFile()) throw new FileNotFoundException("File "+inFileName+" is not a file.");
   }

   public String toString() {
      return inFileName+"->"+outFileName;
   }


   /**
    * Serializes the object by writing the file contents to
    * the output stream. A call to this method would be to
    * ObjectOutputStream.writeObject.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();

      RandomAccessFile ins = new RandomAccessFile(inFileName,"r");
      try {
      out.writeLong(ins.length());
      byte[] buf = new byte[1024];
      int cnt = 0;
      for (long tot = 0; tot < ins.length(); tot+=cnt) {
	 if ((cnt = ins.read(buf,0,buf.length)) == -1)
	    throw new IOException("SerializableFile: write error.\n"+
	       "  tot="+tot+", len="+ins.length());
	 out.write(buf,0,cnt);
      }
      } finally {
         ins.close();
      }
   }

   /**
    * Deserializes the object by reading the file contents
    * from the input stream. A call to this method would be
    * to ObjectInputStream.readObject.
    */
   private void readObject(ObjectInputStream ins) throws IOException, ClassNotFoundException {
      ins.defaultReadObject();

      FileOutputStream out = new FileOutputStream(outFileName);
      try {
      byte[] buf = new byte[1024];
      int cnt = 0;
      long num;
      long length = ins.readLong();
      for (long tot = 0; tot < length; tot+=cnt) {
         num = length-tot;
	 if (num > buf.length) num = buf.length;
	 if ((cnt = ins.read(buf,0,(int)num)) == -1)
	    throw new IOException("SerializableFile: read error.\n"+
	       "  len="+length+", tot="+tot+", num="+num);
	 out.write(buf,0,cnt);
      }
      } finally {
         out.close();
      }
   }
}
