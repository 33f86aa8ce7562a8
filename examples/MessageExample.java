/*
 * Two message managers in one process talk over the loopback address: the server manager gets a
 * RECEIVER block, the client manager gets a CALLER block for the same address and port, and each
 * is started after it gets its config. The server's "echo" interface answers each message with a
 * reply. The client's "me" interface sends one "ping" to the echo address once that address
 * reaches the client's listener. One queue collects both the announced addresses and the received
 * messages, so the order of the two polls matters.
 */
import com.misarel.genlib.message.DefaultMessageInterface;
import com.misarel.genlib.message.MessageAddress;
import com.misarel.genlib.message.MessageExportListener;
import com.misarel.genlib.message.MessageManager;
import com.misarel.genlib.message.SimpleMessage;
import com.misarel.genlib.util.DefaultConfigManager;

import java.io.StringReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** genlib as a library: two MessageManagers in one program exchange a message over loopback. */
public class MessageExample {

   public static void main(String[] args) throws Exception {
      MessageManager server = new MessageManager();
      server.setConfigParamBlock(new DefaultConfigManager(new StringReader(
         "SERVER\n{\n RECEIVER r\n {\n  set_Address 127.0.0.1 47321\n }\n}\n")).getConfigParam("SERVER"));
      server.startup();
      DefaultMessageInterface echo = new DefaultMessageInterface(server, "echo");
      echo.register(m -> echo.sendMessage(((SimpleMessage)m).reply("pong to " + ((SimpleMessage)m).getString())));
      echo.exportAddress();

      MessageManager client = new MessageManager();
      client.setConfigParamBlock(new DefaultConfigManager(new StringReader(
         "CLIENT\n{\n CALLER c\n {\n  set_Address 127.0.0.1 47321\n }\n}\n")).getConfigParam("CLIENT"));
      client.startup();
      BlockingQueue<Object> inbox = new LinkedBlockingQueue<>();
      DefaultMessageInterface me = new DefaultMessageInterface(client, "me");
      // Messages arrive in the same queue as exported addresses, so the first poll below takes the
      // echo address only if it is announced before any message comes in.
      me.register(inbox::add);
      me.setExportListener(new MessageExportListener() {
         public void newMessageAddress(MessageAddress addr) { inbox.add(addr); }
         public void lostMessageAddress(MessageAddress addr) { }
      });

      // Waits up to ten seconds for the address announcement from the listener set above.
      MessageAddress echoAddress = (MessageAddress)inbox.poll(10, TimeUnit.SECONDS);
      me.sendMessage(new SimpleMessage(echoAddress, me.getAddress(), "ping"));
      SimpleMessage reply = (SimpleMessage)inbox.poll(10, TimeUnit.SECONDS);
      System.out.println("reply: " + reply.getString());

      client.shutdown();
      server.shutdown();
      // Ends the JVM whatever threads are still running.
      System.exit(0);
   }
}
