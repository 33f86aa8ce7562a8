package com.misarel.genlib.au;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Downloads one file over an FtpClient's data connection in its own thread:
 * binary type, a passive or an active data port as the client says, RETR,
 * the data copied into the client's local directory, then the transfer's
 * completion reply read so that the next command does not get it.
 */
public class FileDownload extends Thread {

   protected FtpClient ftp;
   protected String fileName;
   protected volatile boolean error = false;
   protected volatile boolean returnValue = false;
   protected volatile boolean dataArrived = false;
   protected volatile boolean stopped = false;
   protected ServerSocket serverSocket;
   protected Socket dataSocket;

   public FileDownload(FtpClient ftp, String fname) {
      this.ftp = ftp;
      this.fileName = fname;
      setDaemon(true);
   }

   public void run() {
      OutputStream out = null;
      try {
         if (ftp.responseIsError(ftp.sendCmd("TYPE I"))) {
            error = true;
            return;
         }
         if (ftp.passiveMode()) {
            dataSocket = ftp.getPassivePort();
            if (dataSocket == null || ftp.responseIsError(ftp.sendCmd("RETR " + fileName))) {
               error = true;
               return;
            }
         }
         else {
            serverSocket = ftp.openAndNotifyDataPort();
            if (serverSocket == null || ftp.responseIsError(ftp.sendCmd("RETR " + fileName))) {
               error = true;
               return;
            }
            dataSocket = serverSocket.accept();
         }
         InputStream in = dataSocket.getInputStream();
         out = new FileOutputStream(ftp.getLocalDir() + fileName);
         byte[] buf = new byte[8192];
         int n;
         while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            dataArrived = true;
         }
         out.close();
         out = null;
         closeSockets();
         if (ftp.responseIsError(ftp.getResponse())) {
            error = true;
            return;
         }
         returnValue = true;
      }
      catch (IOException e) {
         if (!stopped) error = true;
      }
      finally {
         closeSockets();
         try {
            if (out != null) out.close();
         }
         catch (IOException e) { }
      }
   }

   public boolean error() {
      return error;
   }

   public boolean getReturnValue() {
      return returnValue;
   }

   /** Returns true if data arrived since the last call. */
   public boolean isActive() {
      boolean active = dataArrived;
      dataArrived = false;
      return active;
   }

   /** Closes the data connection, so the thread ends. */
   public void stopDownload() {
      stopped = true;
      closeSockets();
   }

   protected void closeSockets() {
      try {
         if (dataSocket != null) dataSocket.close();
         if (serverSocket != null) serverSocket.close();
      }
      catch (IOException e) { }
   }
}
