package com.misarel.genlib.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A line reader for text files that drops block comments and blank lines.
 * The text between the block comment start and stop markers is removed; a
 * comment may open and close within a line or span several lines. Lines that
 * are blank once their comments are removed are never returned.
 */
public class TextFileReader extends Reader {

   protected BufferedReader in;
   protected String commentStart = null;
   protected String commentStop = null;
   protected boolean inComment = false;

   public TextFileReader(Reader rdr) {
      super(rdr);
      in = (rdr instanceof BufferedReader) ? (BufferedReader)rdr : new BufferedReader(rdr);
   }

   public void setBlockCommentStart(String s) {
      commentStart = s;
   }

   public void setBlockCommentStop(String s) {
      commentStop = s;
   }

   /**
    * Returns the next line that is not blank once block comments are removed,
    * or null at the end of the stream.
    */
   public String readLine() throws IOException {
      String line;
      while ((line = in.readLine()) != null) {
         line = stripComments(line);
         if (line.trim().length() > 0) {
            return line;
         }
      }
      return null;
   }

   protected String stripComments(String line) {
      if (commentStart == null || commentStop == null) {
         return line;
      }
      StringBuilder sb = new StringBuilder();
      int pos = 0;
      while (pos < line.length()) {
         if (inComment) {
            int end = line.indexOf(commentStop, pos);
            if (end < 0) {
               break;
            }
            pos = end + commentStop.length();
            inComment = false;
         }
         else {
            int start = line.indexOf(commentStart, pos);
            if (start < 0) {
               sb.append(line.substring(pos));
               break;
            }
            sb.append(line, pos, start);
            pos = start + commentStart.length();
            inComment = true;
         }
      }
      return sb.toString();
   }

   public int read(char[] cbuf, int off, int len) throws IOException {
      return in.read(cbuf, off, len);
   }

   public void close() throws IOException {
      in.close();
   }
}
