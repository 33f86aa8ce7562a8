/*
 * Runs an echo exchange over NIO connections in two rounds on one port. The server's
 * MessageManager builds each connection through NIO_FACTORY and reads a SELECTOR_POOL and
 * NIO_RECEIVER block, while the client is a plain CALLER. Each client message draws a direct pong
 * and a server-sent ask, which the client answers, so traffic starting from either side is
 * checked. Afterwards it checks the factory count, the selector pool's log file and
 * SelPoolAnalyzer's empty output for it.
 */
package com.misarel.genlib.message;

import static org.junit.Assert.*;

import com.misarel.genlib.MainRunner;
import com.misarel.genlib.io.conn.nio.analysis.SelPoolAnalyzer;
import com.misarel.genlib.io.conn.nio.analysis.SelPoolLogCheck;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** NIO message connections through an NIO_RECEIVER, and the SelectorPool's benchmark log. */
public class NIOConnectionTest {

   /**
    * Gives each test a new folder, which holds the selector pool's log.
    */
   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   /** The factory a program hands to its MessageManager to get NIO connections. */
   static final AtomicInteger made = new AtomicInteger();
   /**
    * made is static and never reset, so the final count counts calls from every use of this
    * factory. An IOException from the constructor is rethrown unchecked.
    */
   static final MessageConnectionFactory NIO_FACTORY = (ms, cm, sock) -> {
      try {
         made.incrementAndGet();
         return new NIOMessageConnection(ms, cm, sock);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   };

   @Test public void messagesBothWaysThenTheSamePortAgain() throws Exception {
      // The start time bounds the timestamps allowed in the log.
      long started = System.currentTimeMillis();
      File logDir = tmp.newFolder("sel");
      int port = MessageNetworkTest.freePort();
      // Sets up a selector pool with two threads logging to the temporary folder, and an NIO
      // receiver on the chosen port.
      String nio = " SELECTOR_POOL\n {\n  SET_NUMTHREADS 2\n  LOG_DIR " + logDir + "\n  LOG_NAME selpool\n }\n"
         + " NIO_RECEIVER r\n {\n  set_Address 127.0.0.1 " + port + "\n }\n";
      // The second round binds the same port, so the first round's shutdown must have released it.
      for (int round = 0; round < 2; round++) {
         MessageManager srv = new MessageManager();
         srv.setMessageConnectionFactory(NIO_FACTORY);
         srv.setConfigParamBlock(MessageNetworkTest.block(nio));
         srv.startup();
         DefaultMessageInterface echo = new DefaultMessageInterface(srv, "echo");
         BlockingQueue<Object> atServer = new LinkedBlockingQueue<>();
         // Text starting with "pong" is the client's answer to an ask. Any other text gets a pong
         // reply plus a new ask sent to the message's origin address.
         echo.register(m -> {
            String text = ((SimpleMessage)m).getString();
            if (text.startsWith("pong")) {
               atServer.add(text);
            } else {
               echo.sendMessage(((SimpleMessage)m).reply("pong:" + text));
               echo.sendMessage(new SimpleMessage(m.getOrigAddress(), echo.getAddress(), "ask:" + text));
            }
         });
         echo.exportAddress();

         MessageManager cli = new MessageManager();
         cli.setConfigParamBlock(MessageNetworkTest.block(MessageNetworkTest.end("CALLER", port, null)));
         cli.startup();
         BlockingQueue<Object> atClient = new LinkedBlockingQueue<>();
         DefaultMessageInterface me = new DefaultMessageInterface(cli, "me");
         me.register(m -> {
            String text = ((SimpleMessage)m).getString();
            if (text.startsWith("ask:")) me.sendMessage(((SimpleMessage)m).reply("pong:" + text));
            else atClient.add(text);
         });
         me.setExportListener(new MessageExportListener() {
            public void newMessageAddress(MessageAddress a) { atClient.add(a); }
            public void lostMessageAddress(MessageAddress a) { }
         });
         try {
            // Nothing else is sent before the export, so the first item must be its address.
            MessageAddress addr = (MessageAddress)atClient.poll(10, TimeUnit.SECONDS);
            assertNotNull(addr);
            for (int i = 0; i < 3; i++) {
               me.sendMessage(new SimpleMessage(addr, me.getAddress(), "m" + i));
               // Each round trip must finish, with the client's pong and then the server-side
               // answer, before the next message is sent.
               assertEquals("pong:m" + i, atClient.poll(10, TimeUnit.SECONDS));
               assertEquals("pong:ask:m" + i, atServer.poll(10, TimeUnit.SECONDS));
            }
         } finally {
            cli.shutdown();
            srv.shutdown();
         }
      }

      // Only the server uses the factory, so this expects one connection per round.
      assertEquals(2, made.get());
      File[] logs = logDir.listFiles();
      assertTrue(logs.length > 0);
      // Checks the first log file against the run's time span.
      SelPoolLogCheck.assertReadable(logs[0], 2, started, System.currentTimeMillis());
      // The analyzer must print nothing for this log.
      assertEquals("", MainRunner.run(null, SelPoolAnalyzer.class, logs[0].getPath()).trim());
   }
}
