package com.misarel.genlib.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is a subclass of FilterOutputStream and is
 * intended for debugging or testing streams to other
 * programs. If can be used to print data sent through
 * the stream.
 *
 */

public final class DebugOutputStream extends FilterOutputStream {

   private String preFix;


   public DebugOutputStream(OutputStream _out) {
      this(_out,"");
   }

   public DebugOutputStream(OutputStream _out, String pf) {
      super(_out);
      preFix = pf;
   }

   public void flush() throws IOException {
      System.err.println(preFix+":flush()");
      out.flush();
   }

   public void write(int b) throws IOException {
      System.err.println(preFix+":write(): "+b);
      out.write(b);
   }

   public void write(byte[] b) throws IOException {
      write(b,0,b.length);
   }

   public void write(byte[] b, int off, int len) throws IOException {
      System.err.println(preFix+":write(b[], "+off+", "+len+"):");
      for (int i=off; i<len+off; i++)
	 System.err.println("  "+i+", "+b[i]);
      out.write(b,off,len);
   }

}
