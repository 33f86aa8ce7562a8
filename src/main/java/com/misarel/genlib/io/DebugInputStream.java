package com.misarel.genlib.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is a subclass of FilterInputStream and is
 * intended for debugging or testing streams to other
 * programs. If can be used to print data read through
 * the stream.
 *
 */

public class DebugInputStream extends FilterInputStream {

   private String preFix;


   public DebugInputStream(InputStream _in) {
      this(_in,"");
   }

   public DebugInputStream(InputStream _in, String pf) {
      super(_in);
      preFix = pf;
   }

   public void mark() {
   }

   public synchronized void reset() throws IOException {
   }

   public boolean markSupported() {
      return false;
   }

   public long skip(long n) throws IOException {
      return super.skip(n);
   }

   public int read() throws IOException {
      int i = in.read();
      System.err.println(preFix+":read(): "+i);
      return i; 
   }

   public int read(byte[] b) throws IOException {
      return read(b,0,b.length);
   }

   public int read(byte[] b, int off, int len) throws IOException {
      int cnt = in.read(b,off,len);
      System.err.println(preFix+":read(b[], "+off+", "+len+"):");
      for (int i=off; i<off+cnt; i++)
	 System.err.println("  "+i+", "+b[i]);
      return cnt;
   }

}
