package com.misarel.genlib.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * An InputStream over a SocketChannel, blocking or not. On a non-blocking
 * channel a read that gets no bytes waits for data and tries again, up to the
 * given number of attempts, then throws an IOException.
 */
public class ChannelInputStream extends InputStream {

   /** How long one attempt waits for data on a non-blocking channel (ms). */
   protected static final long ATTEMPT_WAIT = 1000;

   protected SocketChannel channel;
   protected int maxReadAttempts;
   protected Selector waitSelector;

   /**
    * @param maxReadAttempts reads that may get no bytes before an IOException;
    *        0 or less means 50
    */
   public ChannelInputStream(SocketChannel channel, int maxReadAttempts) {
      this.channel = channel;
      this.maxReadAttempts = (maxReadAttempts > 0) ? maxReadAttempts : 50;
   }

   public int read() throws IOException {
      byte[] b = new byte[1];
      return (read(b, 0, 1) == -1) ? -1 : (b[0] & 0xff);
   }

   public int read(byte[] b, int off, int len) throws IOException {
      if (len == 0) {
         return 0;
      }
      ByteBuffer buf = ByteBuffer.wrap(b, off, len);
      for (int attempt = 0; attempt < maxReadAttempts; attempt++) {
         int n = channel.read(buf);
         if (n != 0) {
            return n;
         }
         waitForData();
      }
      throw new IOException("no data after " + maxReadAttempts + " read attempts");
   }

   /** Waits until the non-blocking channel is readable, or one attempt's time has passed. */
   protected void waitForData() throws IOException {
      if (waitSelector == null) {
         waitSelector = Selector.open();
         channel.register(waitSelector, SelectionKey.OP_READ);
      }
      waitSelector.select(ATTEMPT_WAIT);
      waitSelector.selectedKeys().clear();
   }

   public void close() throws IOException {
      if (waitSelector != null) {
         waitSelector.close();
      }
      channel.close();
   }
}
