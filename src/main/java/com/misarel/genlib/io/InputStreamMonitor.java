package com.misarel.genlib.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;

public final class InputStreamMonitor extends Thread {

   private InputStream inputStream;
   private PrintStream printStream;
   private String prefixText;


   /**
    * Constructor. Takes an optional PrintStream
    * object to output the InputStream data.
    */
   public InputStreamMonitor(InputStream ins) {
      this(ins,System.out,null);
   }

   /**
    * Constructor. Takes an optional PrintStream
    * object to output the InputStream data.
    */
   public InputStreamMonitor(InputStream ins, PrintStream out) {
      this(ins,out,null);
   }

   /**
    * Constructor. Takes an optional PrintStream
    * object to output the InputStream data.
    *
    * @param ins InputStream to monitor
    * @param out PrintStream to echo data
    * @param pfx text to output before stream data
    */
   public InputStreamMonitor(InputStream ins, PrintStream out, String pfx) {
      inputStream = ins;
      printStream = out;
      prefixText = pfx;
      this.start();
   }

   public void run() {
      String line;

      LineNumberReader ins
      = new LineNumberReader(new InputStreamReader(
	 new BufferedInputStream(inputStream)));
      try {
	 while ((line = ins.readLine()) != null) {
	    if (prefixText == null) {
	       printStream.println(line);
	    } else {
	       printStream.println(prefixText+line);
	    }
	 }
      } catch (IOException e) {
	 System.err.println("Exception: InputStreamMonitor: "+e);
      }
      try {
	 ins.close();
      } catch (Exception e) { }
   }


}
