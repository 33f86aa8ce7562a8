/*
 * Runs AutoUpdate end to end against an HTTP server and an FTP server on the loopback address, and
 * drives the FTP client both directly and through its login window. Each test starts from a fresh
 * server tree in a temporary folder, with a newer app.txt and a gzipped data file listed in the
 * server's versions.txt. A local folder holds an older app.txt and an older versions.txt.
 * Successful runs go through MainRunner and are judged by exit code and the local files left
 * behind; failing runs build AutoUpdate in this JVM so that a watcher thread can close the error
 * dialog.
 */
package com.misarel.genlib.au;

import static org.junit.Assert.*;

import com.misarel.genlib.MainRunner;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** AutoUpdate over HTTP and FTP, and the FTP client, against servers on this machine. */
public class AutoUpdateTest {

   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * root is the home that both servers serve from; local is the directory the update rewrites.
    */
   File root, local;
   HttpServer http;
   FtpServer ftp;
   /**
    * The HTTP handler thread fills this list and the tests read it after the run returns. It
    * starts empty in each test because JUnit builds a new instance per test.
    */
   final List<String> requests = new ArrayList<>();

   /**
    * Every test is skipped when no display exists, since failed runs and the FTP client show Swing
    * windows. The server files are written before either server starts, so the first request
    * already finds them.
    */
   @Before public void servers() throws Exception {
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      root = tmp.newFolder("server");
      File updates = new File(root, "updates");
      new File(updates, "sub").mkdirs();
      Files.writeString(new File(updates, "app.txt").toPath(), "new app");
      // The update is expected to unpack this archive, because assertUpdated checks that
      // sub/data.txt holds "data".
      try (OutputStream gz = new GZIPOutputStream(new FileOutputStream(new File(updates, "sub/data.txt.gz")))) {
         gz.write("data".getBytes());
      }
      versions(updates, "");
      local = tmp.newFolder("local");
      Files.writeString(new File(local, "app.txt").toPath(), "old app");
      // The local entry for app.txt is older than the server's entry, which makes app.txt count as
      // changed.
      Files.writeString(new File(local, "versions.txt").toPath(), "app.txt, 01/01/2019 10:00\n");

      // Port 0 lets the system pick a free port, which the tests read back through getAddress().
      http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      http.createContext("/", ex -> {
         requests.add(ex.getRequestURI().getPath());
         // The request path is resolved under root, so /updates/app.txt maps to
         // root/updates/app.txt. Anything that is not a regular file, directories included, gets a
         // 404 with no body (length -1).
         File f = new File(root, ex.getRequestURI().getPath());
         if (f.isFile()) {
            byte[] b = Files.readAllBytes(f.toPath());
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
         } else {
            ex.sendResponseHeaders(404, -1);
         }
         ex.close();
      });
      http.start();

      FtpServerFactory sf = new FtpServerFactory();
      ListenerFactory lf = new ListenerFactory();
      lf.setServerAddress("127.0.0.1");
      // The FTP tests pass only a host, so the listener sits on the default port 21.
      lf.setPort(21);
      sf.addListener("default", lf.createListener());
      BaseUser user = new BaseUser();
      user.setName("anonymous");
      user.setHomeDirectory(root.getPath());
      user.setAuthorities(List.of(new WritePermission()));
      sf.setUserManager(new PropertiesUserManagerFactory().createUserManager());
      // This ftplet takes over the server's own LIST reply; see UnixListing.
      sf.setFtplets(new java.util.HashMap<>(java.util.Map.of("unixList", new UnixListing())));
      sf.getUserManager().save(user);
      ftp = sf.createServer();
      ftp.start();
   }

   /** Lists files as a Unix server does (-rw-r--r--), the form the client reads. */
   static class UnixListing extends DefaultFtplet {
      /**
       * Handles only LIST. It writes one line per regular file in the working directory, leaving
       * directories out, and sends the 150 and 226 replies around the data transfer itself. It
       * then returns SKIP so the server does not run its own LIST afterwards. Every other command
       * gets DEFAULT and goes on normally.
       */
      public FtpletResult beforeCommand(FtpSession s, FtpRequest r) throws FtpException {
         if (!"LIST".equals(r.getCommand())) return FtpletResult.DEFAULT;
         StringBuilder text = new StringBuilder();
         for (FtpFile f : s.getFileSystemView().getWorkingDirectory().listFiles())
            if (f.isFile()) text.append("-rw-r--r--   1 ftp ftp ").append(f.getSize()).append(" Jan 01 00:00 ").append(f.getName()).append("\r\n");
         s.write(new DefaultFtpReply(150, "Listing"));
         try {
            s.getDataConnection().openConnection().transferToClient(s, text.toString());
         } catch (Exception e) {
            throw new FtpException(e);
         }
         s.getDataConnection().closeDataConnection();
         s.write(new DefaultFtpReply(226, "Done"));
         return FtpletResult.SKIP;
      }
   }

   /**
    * The null checks matter because a skipped setup, with no display, leaves both servers unset.
    */
   @After public void stop() {
      if (http != null) http.stop(0);
      if (ftp != null) ftp.stop();
   }

   /**
    * Each line holds a name, a timestamp and an optional subdirectory. extra lets a test append an
    * entry for a file that the server lacks.
    */
   static void versions(File dir, String extra) throws Exception {
      Files.writeString(new File(dir, "versions.txt").toPath(),
         "app.txt, 01/02/2020 12:30\ndata.txt.gz, 03/04/2021 08:15, sub\n" + extra);
   }

   /**
    * Puts the fixed flags first and the test's own flags after them, then returns the exit code
    * that MainRunner recorded for the run.
    */
   int update(String url, String... more) throws Exception {
      List<String> args = new ArrayList<>(List.of("-url:" + url, "-localdir:" + local, "-remotedir:updates",
         "-versionfile:versions.txt", "-anonlogin", "-hidegui", "-skipfinaldlg"));
      args.addAll(List.of(more));
      MainRunner.run(tmp.getRoot(), null, AutoUpdate.class, args.toArray(new String[0]));
      return MainRunner.lastExit;
   }

   /**
    * The expected time is built in the default time zone from the stamp 01/02/2020 12:30, read
    * month first as January 2. Backups named with the __bak suffix must all be gone from both
    * directories after success.
    */
   void assertUpdated() throws Exception {
      assertEquals("new app", Files.readString(new File(local, "app.txt").toPath()));
      assertEquals("data", Files.readString(new File(local, "sub/data.txt").toPath()));
      assertEquals(new GregorianCalendar(2020, Calendar.JANUARY, 2, 12, 30).getTimeInMillis(),
         new File(local, "app.txt").lastModified());
      assertEquals(0, local.list((d, n) -> n.endsWith("__bak")).length);
      assertEquals(0, new File(local, "sub").list((d, n) -> n.endsWith("__bak")).length);
   }

   @Test public void updatesOverHttp() throws Exception {
      String url = "http://127.0.0.1:" + http.getAddress().getPort();
      // With -checkonly, a pending update gives exit code 2 and leaves the local app.txt
      // untouched.
      assertEquals(2, update(url, "-checkonly"));
      assertEquals("old app", Files.readString(new File(local, "app.txt").toPath()));
      assertEquals(0, update(url));
      assertUpdated();
   }

   /**
    * gone.txt is listed but not served. With two download attempts the run fails with -1 and
    * app.txt gets its old content back. The missing file is requested exactly twice, once per
    * attempt.
    */
   @Test public void missingFileRestoresTheBackupsAfterEachAttempt() throws Exception {
      versions(new File(root, "updates"), "gone.txt, 01/02/2020 12:30\n");
      assertEquals(-1, failedRun());
      assertEquals("old app", Files.readString(new File(local, "app.txt").toPath()));
      assertEquals(2, requests.stream().filter(p -> p.endsWith("gone.txt")).count());
   }

   /**
    * The archive now holds plain text, so unpacking fails. Neither the fetched archive nor an
    * unpacked file may remain in the local sub folder.
    */
   @Test public void failedUnzipLeavesNoFetchedFileBehind() throws Exception {
      Files.writeString(new File(root, "updates/sub/data.txt.gz").toPath(), "not gzip data");
      assertEquals(-1, failedRun());
      assertEquals("old app", Files.readString(new File(local, "app.txt").toPath()));
      assertFalse(new File(local, "sub/data.txt.gz").exists());
      assertFalse(new File(local, "sub/data.txt").exists());
   }

   /**
    * Returns the return code of a run that is expected to fail. It passes no -anonlogin and allows
    * two download attempts.
    */
   int failedRun() throws Exception {
      String url = "http://127.0.0.1:" + http.getAddress().getPort();
      // Run in this JVM: a failed run ends in a modal message, which a watcher closes.
      PrintStream out = System.out, err = System.err;
      AutoUpdate au = new AutoUpdate(new String[] {"-url:" + url, "-localdir:" + local, "-remotedir:updates",
         "-versionfile:versions.txt", "-hidegui", "-skipfinaldlg", "-fileDownloadAttempts:2"});
      // Putting back the streams saved before construction keeps later test output on the console,
      // even if the constructor replaced them.
      System.setOut(out);
      System.setErr(err);
      new File("autoupdate.log").delete();
      // Polls up to 200 times, 50 ms apart (about 10 seconds), for a showing dialog titled Program
      // Auto Update, and disposes it on the event thread. Without the watcher, the modal message
      // would hold doUpdate.
      Thread watcher = new Thread(() -> {
         for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
               if (w instanceof JDialog && w.isShowing() && "Program Auto Update".equals(((JDialog)w).getTitle())) {
                  SwingUtilities.invokeLater(w::dispose);
                  return;
               }
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
         }
      });
      watcher.start();
      au.doUpdate();
      return au.getReturnCode();
   }

   @Test public void updatesOverFtp() throws Exception {
      // Given a bare host instead of an http URL, the run goes over FTP, here in passive mode.
      assertEquals(0, update("127.0.0.1", "-passiveMode"));
      assertUpdated();
   }

   @Test public void ftpClientListsDownloadsAndMisses() throws Exception {
      FtpClient c = new FtpClient();
      assertTrue(c.connect("127.0.0.1", "anonymous", "me@example.com"));
      assertTrue(c.changeRemoteDirectory("updates"));
      assertTrue(c.getDirectoryListing(false).containsKey("app.txt"));
      File into = tmp.newFolder("into");
      assertTrue(c.changeLocalDirectory(into.getPath()));
      assertTrue(c.downloadFile("app.txt"));
      assertEquals("new app", Files.readString(new File(into, "app.txt").toPath()));
      // *.txt matches the two .txt files directly in updates; data.txt.gz sits in sub and does not
      // end in .txt anyway.
      assertEquals(2, c.downloadWildcardFiles("*.txt"));                      // app.txt, versions.txt
      assertTrue(new File(into, "versions.txt").exists());
      assertFalse(c.downloadFile("nothere.txt"));
      // The same client switches to active mode for the next download.
      c.setPassiveMode(false);
      assertTrue(c.downloadFile("versions.txt"));
      c.closeConnection();
      c.dispose();

      // This constructor presets the server, user and password fields, so clicking Login alone
      // connects.
      FtpClient gui = new FtpClient("127.0.0.1", "anonymous", "me@example.com");
      SwingUtilities.invokeAndWait(gui::show);
      JButton login = (JButton)find(gui.getContentPane(), "Login");
      SwingUtilities.invokeAndWait(login::doClick);                            // server, user, password filled
      assertTrue(gui.connected());
      gui.closeConnection();
      gui.dispose();
   }

   /**
    * Searches depth first and returns the first button whose text equals text, or null if none
    * matches.
    */
   static Component find(Container c, String text) {
      for (Component k : c.getComponents()) {
         if (k instanceof AbstractButton && text.equals(((AbstractButton)k).getText())) return k;
         if (k instanceof Container && find((Container)k, text) != null) return find((Container)k, text);
      }
      return null;
   }
}
