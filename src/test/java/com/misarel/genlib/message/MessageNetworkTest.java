/*
 * Starts two MessageManagers on loopback from config text and checks that a "ping" gets a
 * "pong:ping" reply. The cases are plain and with both Blowfish modes, reusing a caller's saved
 * block, and under export permissions and a refused address, where no reply may come. block()
 * wraps lines as an MM block for DefaultConfigManager. end() writes one RECEIVER or CALLER entry,
 * echoServer() starts the answering side, and ping() starts the client and waits. Each test shuts
 * both managers down in finally so the next can bind.
 */
package com.misarel.genlib.message;

import static org.junit.Assert.*;

import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.DefaultConfigManager;

import java.io.StringReader;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Two MessageManagers on loopback, set up from config blocks as a program sets them up. */
public class MessageNetworkTest {

   static ConfigParam block(String text) throws Exception {
      // Callers pass only the inner lines. The wrapper adds the MM header and braces so
      // getConfigParam("MM") finds them.
      return new DefaultConfigManager(new StringReader("MM\n{\n" + text + "}\n")).getConfigParam("MM");
   }

   static String end(String type, int port, String blowfish) {
      // a caller that comes before the receiver listens tries again soon
      return " " + type + " r\n {\n  set_Address 127.0.0.1 " + port + "\n"
         + (type.equals("CALLER") ? "  set_RetryInterval 200\n" : "")
         + (blowfish == null ? "" : "  CONNECTION c\n  {\n   use_Blowfish " + blowfish + " c2VjcmV0a2V5\n  }\n")
         + " }\n";
   }

   /** A manager answering "pong:" + text from an exported interface named echo. */
   static MessageManager echoServer(String cfg) throws Exception {
      return echoServer(cfg, null);
   }

   static MessageManager echoServer(String cfg, java.util.List<String> perms) throws Exception {
      MessageManager srv = new MessageManager();
      srv.setConfigParamBlock(block(cfg));
      srv.startup();
      DefaultMessageInterface echo = new DefaultMessageInterface(srv, "echo");
      // Every incoming SimpleMessage is answered through reply() with "pong:" before its text.
      echo.register(m -> echo.sendMessage(((SimpleMessage)m).reply("pong:" + ((SimpleMessage)m).getString())));
      // With a list, the export goes only to the hosts the list names.
      if (perms == null) echo.exportAddress(); else echo.exportAddress(perms);
      return srv;
   }

   /** Connects a client from the block, waits for the echo export, and returns the reply text. */
   static String ping(MessageManager cli, ConfigParam cfg) throws Exception {
      // One queue holds both the export notice and the reply. The first poll must therefore yield
      // a MessageAddress and the second a SimpleMessage.
      BlockingQueue<Object> q = new LinkedBlockingQueue<>();
      cli.setConfigParamBlock(cfg);
      cli.startup();
      DefaultMessageInterface me = new DefaultMessageInterface(cli, "me");
      me.register(q::add);
      me.setExportListener(new MessageExportListener() {
         public void newMessageAddress(MessageAddress a) { q.add(a); }
         public void lostMessageAddress(MessageAddress a) { }
      });
      // If no export arrives within 10 seconds, ping returns null, which is the result the denied
      // and refused cases expect.
      Object addr = q.poll(10, TimeUnit.SECONDS);
      if (!(addr instanceof MessageAddress)) return null;
      me.sendMessage(new SimpleMessage((MessageAddress)addr, me.getAddress(), "ping"));
      Object reply = q.poll(10, TimeUnit.SECONDS);
      return reply == null ? null : ((SimpleMessage)reply).getString();
   }

   static int freePort() throws Exception {
      // Port 0 makes the system choose a free port, which is released when the socket closes so
      // the receiver can bind it.
      try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
   }

   @Test public void messagesAndRepliesPlainAndEncrypted() throws Exception {
      // null means no connection block, so the link is plain.
      for (String mode : new String[] {null, "STREAM", "BLOCK"}) {
         int port = freePort();
         MessageManager srv = echoServer(end("RECEIVER", port, mode));
         MessageManager cli = new MessageManager();
         try {
            assertEquals(mode, "pong:ping", ping(cli, block(end("CALLER", port, mode))));
         } finally {
            cli.shutdown();
            srv.shutdown();
         }
      }
   }

   @Test public void savedConfigBlockConnectsTheSameWay() throws Exception {
      int port = freePort();
      MessageManager srv = echoServer(end("RECEIVER", port, "STREAM"));
      MessageManager first = new MessageManager();
      MessageManager again = new MessageManager();
      try {
         // The server's block written out in full must still contain the Blowfish setting.
         assertTrue(srv.getConfigParamBlock().toFullString().contains("use_Blowfish STREAM"));
         assertEquals("pong:ping", ping(first, block(end("CALLER", port, "STREAM"))));
         // The block is read back from the running manager and used to start a second manager
         // after the first shuts down.
         ConfigParam saved = first.getConfigParamBlock();
         first.shutdown();
         assertEquals("pong:ping", ping(again, saved));
      } finally {
         again.shutdown();
         srv.shutdown();
      }
   }

   @Test public void exportPermissionsChooseWhoSeesAnAddress() throws Exception {
      for (String perm : new String[] {"10.1.2.3", "127.0.0.1"}) {
         int port = freePort();
         MessageManager srv = echoServer(end("RECEIVER", port, null), java.util.List.of(perm));
         MessageManager cli = new MessageManager();
         try {
            assertEquals(perm, perm.startsWith("127") ? "pong:ping" : null, ping(cli, block(end("CALLER", port, null))));
         } finally {
            cli.shutdown();
            srv.shutdown();
         }
      }
   }

   @Test public void refusedAddressIsNotConnected() throws Exception {
      int port = freePort();
      // The receiver lists the client's own address as refused, so no export reaches the client.
      MessageManager srv = echoServer(" RECEIVER r\n {\n  set_Address 127.0.0.1 " + port
         + "\n  add_RefuseAddress 127.0.0.1\n }\n");
      MessageManager cli = new MessageManager();
      try {
         assertNull(ping(cli, block(end("CALLER", port, null))));
      } finally {
         cli.shutdown();
         srv.shutdown();
      }
   }
}
