/*
 * Wraps a RandomAccessFile and passes ints and shorts through SwapEndian.swap: after reading them,
 * and before writing them. Bytes, byte arrays and positioning go straight to the underlying file.
 */
package com.misarel.genlib.io;

import com.misarel.genlib.util.SwapEndian;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A random access file whose ints and shorts are read and written
 * little-endian (low byte first), as in dBase file headers.
 *
 * @see java.io.RandomAccessFile
 * @see SwapDataOutputStream
 */
public class SwapRandomAccessFile {

   protected RandomAccessFile file;

   public SwapRandomAccessFile(String name, String mode) throws IOException {
      file = new RandomAccessFile(name, mode);
   }

   public int read(byte[] b, int off, int len) throws IOException {
      return file.read(b, off, len);
   }

   public void write(byte[] b, int off, int len) throws IOException {
      file.write(b, off, len);
   }

   public void seek(long pos) throws IOException {
      file.seek(pos);
   }

   public long getFilePointer() throws IOException {
      return file.getFilePointer();
   }

   public byte readByte() throws IOException {
      return file.readByte();
   }

   public int readInt() throws IOException {
      // RandomAccessFile reads these four bytes big-endian; the result is then swapped.
      return SwapEndian.swap(file.readInt());
   }

   public short readShort() throws IOException {
      return SwapEndian.swap(file.readShort());
   }

   public void writeByte(int v) throws IOException {
      file.writeByte(v);
   }

   public void writeInt(int v) throws IOException {
      file.writeInt(SwapEndian.swap(v));
   }

   public void writeShort(int v) throws IOException {
      // The cast keeps the low 16 bits, which are the only bits writeShort writes.
      file.writeShort(SwapEndian.swap((short)v));
   }

   public void close() throws IOException {
      file.close();
   }
}
