package com.misarel.genlib.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** 
*  A data output stream lets an application write primitive Java data types
*  to an output stream in a portable way. An application can then use a data
*  input stream to read the data back in.
*  <p>This version modifies the DataOutputStream by 
*  reversing the Endianness of integral and floating-point types.
*
* @see     java.io.DataOutputStream
*/
public class SwapDataOutputStream extends DataOutputStream {

   public SwapDataOutputStream(OutputStream outs) {
     super(outs);
   }

   /**
    * Reverse the Endianness of a short and write it to the
    * underlying output stream as two bytes, low byte first.
    * If no exception is thrown, the counter <code>written</code>
    * is incremented by <code>2</code>.
    *
    * @param      v   a <code>short</code> to be written.
    * @exception  IOException  if an I/O error occurs.
    */
   public final void writeSwapShort(short v) throws IOException {
      v = (short)(((v & 0x00FF) << 8) | ((v & 0xFF00) >>> 8));
      writeShort(v);
   }

   /**
    * Reverse the Endianness of an int and write it to the
    * underlying output stream as four
    * bytes, low byte first. If no exception is thrown, the counter
    * <code>written</code> is incremented by <code>4</code>.
    *
    * @param      v   an <code>int</code> to be written.
    * @exception  IOException  if an I/O error occurs.
    */
   public final void writeSwapInt(int v) throws IOException {
      v = (((v & 0x000000FF) << 24) | 
	 ((v & 0x0000FF00) << 8) |
	 ((v & 0x00FF0000) >> 8) |
	 ((v & 0xFF000000) >>> 24));
      writeInt(v);
   }

   /**
    * Reverse the Endianness of a long and write it to the
    * underlying output stream as eight
    * bytes, low byte first. If no exception is thrown, the counter
    * <code>written</code> is incremented by <code>8</code>.
    *
    * @param      v   a <code>long</code> to be written.
    * @exception  IOException  if an I/O error occurs.
    */
   public final void writeSwapLong(long v) throws IOException {
      v = (((v & 0x00000000000000FFL) << 56) | 
	 ((v & 0x000000000000FF00L) << 40) |
	 ((v & 0x0000000000FF0000L) << 24) |
	 ((v & 0x00000000FF000000L) << 8) |
	 ((v & 0x000000FF00000000L) >> 8) |
	 ((v & 0x0000FF0000000000L) >> 24) |
	 ((v & 0x00FF000000000000L) >> 40) |
	 ((v & 0xFF00000000000000L) >>> 56));
      writeLong(v);
   }

   /**
    * Converts the specified float to an int using the
    * <code>floatToRawIntBits</code> method 
    * in class <tt>Float</tt>, Reverse the Endianness,
    * and then writes that value to the underlying output stream as an
    * <code>int</code> value (4 bytes, lower byte first). 
    * <p>
    * If no exception is thrown, the counter <code>written</code> is 
    * incremented by 4.
    *
    * @param v   a <code>float</code> value.
    * @exception IOException   if an I/O error occurs.
    */
   public final void writeSwapFloat(float v) throws IOException {
      int b = Float.floatToRawIntBits(v);
      b = (((b & 0x000000FF) << 24) | 
	 ((b & 0x0000FF00) << 8) |
	 ((b & 0x00FF0000) >> 8) |
	 ((b & 0xFF000000) >>> 24));
      writeInt(b);
   }

   /**
    * Converts the specified double to a long using the
    * <code>doubleToRawLongBits</code> method 
    * in class <tt>Double</tt>, Reverse the Endianness,
    * and then writes that value to the underlying output stream as an
    * <code>long</code> value (8 bytes, lower byte first). 
    * <p>
    * If no exception is thrown, the counter <code>written</code> is 
    * incremented by 8.
    *
    * @param v   a <code>double</code> value.
    * @exception IOException   if an I/O error occurs.
    */
   public final void writeSwapDouble(double v) throws IOException {
      long b = Double.doubleToRawLongBits(v);
      b = (((b & 0x00000000000000FFL) << 56) | 
	 ((b & 0x000000000000FF00L) << 40) |
	 ((b & 0x0000000000FF0000L) << 24) |
	 ((b & 0x00000000FF000000L) << 8) |
	 ((b & 0x000000FF00000000L) >> 8) |
	 ((b & 0x0000FF0000000000L) >> 24) |
	 ((b & 0x00FF000000000000L) >> 40) |
	 ((b & 0xFF00000000000000L) >>> 56));
      writeLong(b);
   }
}
