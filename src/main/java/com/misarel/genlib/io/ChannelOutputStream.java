package com.misarel.genlib.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * An OutputStream over a SocketChannel, blocking or not. Each write drains
 * its bytes to the channel; a write that takes no bytes is tried again, up to
 * the given number of attempts, then throws an IOException.
 */
public class ChannelOutputStream extends OutputStream {

   protected SocketChannel channel;
   protected int maxWriteAttempts;

   /**
    * @param maxWriteAttempts writes that may take no bytes before an IOException;
    *        0 or less means 100
    */
   public ChannelOutputStream(SocketChannel channel, int maxWriteAttempts) {
      this.channel = channel;
      this.maxWriteAttempts = (maxWriteAttempts > 0) ? maxWriteAttempts : 100;
   }

   public void write(int b) throws IOException {
      write(new byte[] {(byte)b}, 0, 1);
   }

   public void write(byte[] b, int off, int len) throws IOException {
      ByteBuffer buf = ByteBuffer.wrap(b, off, len);
      int attempts = 0;
      while (buf.hasRemaining()) {
         if (channel.write(buf) == 0) {
            if (++attempts >= maxWriteAttempts) {
               throw new IOException("channel took no data after " + maxWriteAttempts + " write attempts");
            }
            try {
               Thread.sleep(10);
            } catch (InterruptedException e) {
               throw new java.io.InterruptedIOException("interrupted while writing");
            }
         }
      }
   }

   public void close() throws IOException {
      channel.close();
   }
}
