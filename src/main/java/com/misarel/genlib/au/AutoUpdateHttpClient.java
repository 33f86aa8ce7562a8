/*
 * Builds each download URL as base URL + remote directory + relative path, and opens it through a
 * proxy taken from system properties. For HTTPS it can first install an accept-everything trust
 * setup, then applies one timeout to both connect and read. On status 200 the body goes into a
 * temp file beside the target, which is then moved over the target. The directory setters
 * normalise slashes so the three parts join with exactly one separator.
 */
package com.misarel.genlib.au;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Fetches AutoUpdate's files over HTTP or HTTPS: GET url + remote directory +
 * file into local directory + file. The proxyHost and proxyPort properties
 * that AutoUpdate's -proxyHost: and -proxyPort: options set are honoured.
 */
public class AutoUpdateHttpClient {

   protected String baseUrl;
   protected String remoteDir = "";
   protected String localDir = "";
   protected boolean debug = false;
   protected long timeout = 0;
   protected boolean trustAll = false;

   public AutoUpdateHttpClient(String url) {
      baseUrl = url.endsWith("/") ? url : url + "/";
   }

   public void setDebug(boolean d) {
      debug = d;
   }

   /** The connect and read timeout, in milliseconds (0 for none). */
   public void setFileDownloadTimeout(long ms) {
      timeout = ms;
   }

   /** When set, every certificate and host name is accepted for https. */
   public void setTrustAllCertificates(boolean trust) {
      trustAll = trust;
   }

   public void changeLocalDirectory(String dir) {
      // Either separator counts as a trailing one; "lib" becomes "lib/".
      localDir = (dir.endsWith("/") || dir.endsWith("\\")) ? dir : dir + "/";
   }

   public boolean changeRemoteDirectory(String dir) {
      // One leading slash is dropped, because baseUrl already ends in one; "/pub/x" becomes
      // "pub/x/", and "/" becomes "" for the base itself.
      if (dir.startsWith("/")) dir = dir.substring(1);
      remoteDir = (dir.length() == 0 || dir.endsWith("/")) ? dir : dir + "/";
      return true;
   }

   /**
    * Downloads relPath; returns false, writing nothing, on an HTTP error or an I/O failure.
    */
   public boolean downloadFile(String relPath) {
      String url = baseUrl + remoteDir + relPath;
      if (debug) System.out.println("HTTP> GET " + url);
      HttpURLConnection con = null;
      try {
         con = (HttpURLConnection)new URL(url).openConnection(getProxy());
         // Must come before getResponseCode, which is the call that connects; plain HTTP
         // connections are left as they are.
         if (trustAll && con instanceof HttpsURLConnection) trustAll((HttpsURLConnection)con);
         // The URLConnection setters take an int, so the long is clamped; 0 keeps the connection
         // without a timeout.
         int ms = (int)Math.min(timeout, Integer.MAX_VALUE);
         con.setConnectTimeout(ms);
         con.setReadTimeout(ms);
         // Any status other than 200 returns false before any local file is touched.
         int code = con.getResponseCode();
         if (code != HttpURLConnection.HTTP_OK) {
            if (debug) System.out.println("HTTP> " + code + " " + con.getResponseMessage());
            return false;
         }
         File f = new File(localDir + relPath);
         // The temp file goes in the target's own directory so the move stays on one file system.
         // getAbsoluteFile gives a bare name a parent; a missing directory makes this throw, which
         // returns false.
         File tmp = File.createTempFile("autoupdate", ".tmp", f.getAbsoluteFile().getParentFile());
         try {
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
               in.transferTo(out);
            }
            // The target is replaced only after the whole body is copied, so a failed transfer
            // leaves any existing file intact.
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
         }
         finally {
            // After a successful move the temp file is gone and this does nothing; after a failure
            // it removes the partial copy.
            tmp.delete();
         }
         return true;
      }
      catch (Exception e) {
         // Also catches a bad URL, a non-numeric proxyPort and SSL setup errors, all of which end
         // in false.
         if (debug) System.out.println("HTTP> unable to download " + url + ": " + e);
         return false;
      }
      finally {
         if (con != null) con.disconnect();
      }
   }

   protected Proxy getProxy() {
      String host = System.getProperty("proxyHost");
      String port = System.getProperty("proxyPort");
      if (host == null || host.length() == 0) return Proxy.NO_PROXY;
      // An empty or missing proxyHost means a direct connection; a missing port defaults to 80.
      return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, (port != null) ? Integer.parseInt(port.trim()) : 80));
   }

   protected void trustAll(HttpsURLConnection con) throws Exception {
      // Both check methods return without throwing, so any certificate chain passes; the host name
      // verifier below accepts every name.
      TrustManager[] all = { new X509TrustManager() {
         public void checkClientTrusted(X509Certificate[] chain, String type) { }
         public void checkServerTrusted(X509Certificate[] chain, String type) { }
         public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
      } };
      SSLContext ctx = SSLContext.getInstance("TLS");
      ctx.init(null, all, null);
      con.setSSLSocketFactory(ctx.getSocketFactory());
      con.setHostnameVerifier((host, session) -> true);
   }
}
