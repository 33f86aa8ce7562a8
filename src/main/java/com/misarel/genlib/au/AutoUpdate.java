/*
 * Updates a local directory from an FTP or HTTP(S) server by comparing a local versions file with
 * the server's copy. It downloads every listed file that is missing locally or that the remote
 * entry reports as newer, takes out local entries the remote list no longer names, and gunzips
 * files marked zipped. Setters or the command-line parser fill the settings; doAutoUpdate then
 * connects, renames the local versions file to a __bak name, fetches the remote one and runs the
 * file steps in a fixed order. Local files are renamed to __bak before being replaced, so a
 * failure or cancel can put them back. A leftover __bak versions file at startup makes the next
 * run restore that failed run first, and cleanup ends every path of doAutoUpdate by setting the
 * exit code.
 */
package com.misarel.genlib.au;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.JOptionPane;

public class AutoUpdate
{
        // user input parms
    private boolean      doBackups = true;
    /**
     * When true, doAutoUpdate only counts the files that would be downloaded and puts the old
     * versions file back. cleanup then returns that count as the return code.
     */
    private boolean      checkOnly = false;
    private String       versionFile = null;
    private String       url = null;
    /**
     * Parallel lists of logins. Element 0 logs in to FTP, and each later pair is applied with
     * changeUser in order. Entries past the end of the shorter list are ignored.
     */
    private Vector       uids = null, pwds = null;
    /**
     * setLocalDirectory and parse both make this end in a forward slash, because every path below
     * is built by plain concatenation, e.g. localDir + "lib/a.jar". Left empty, it makes
     * doAutoUpdate fail at once.
     */
    private String       localDir = "";
    /**
     * Empty means the server's starting directory is kept; doAutoUpdate changes directory only
     * when this is non-empty.
     */
    private String       remoteDir = "";
    /**
     * Handed to the clients in milliseconds as fileTimeout * 60000, e.g. the default 5 becomes
     * 300000.
     */
    private int          fileTimeout = 5;       // in minutes
    /**
     * runFinalCmd splits this on whitespace. cleanup runs it after a success, or after any outcome
     * when guaranteeFinal is set.
     */
    private String       finalCmd = null;
    /**
     * waitOnFinal makes runFinalCmd block until the command exits; guaranteeFinal lets the command
     * run even when the update failed.
     */
    private boolean      waitOnFinal = true, guaranteeFinal = false;
    /**
     * Together with a non-null frame, this decides whether doAutoUpdate creates the ProgressMeter.
     */
    private boolean      showGui = true;
    /**
     * When set, doAutoUpdate calls ftp.show() right after creating the FTP client; it has no
     * effect for HTTP.
     */
    private boolean      showFtp = false; // used to show FTP debug window
    private boolean      debug = false;
    /**
     * Passed to the FTP client only; -activeMode and -passiveMode on the command line switch it.
     */
    private boolean      passive = true;
    /**
     * The setter keeps only 1 to 99. On the command line, getAttemptsFromString turns anything
     * outside that range into 3.
     */
    private int          numAttempts = 3;	    	    // number of times to attempt file download
    /**
     * Used only for FTP. The setter accepts 11 to 119 seconds, while the command-line parser
     * accepts 10 to 120.
     */
    private int          serverTimeout = 30;    // how long to wait for ftp response from server in sec
    private boolean      trustAllCerts = false;   // accept invalid https certs?
    /**
     * Suppresses only the success dialog in doUpdate; the failure dialog is always shown outside
     * check-only mode.
     */
    private boolean      skipFinalDlg = false;

        // misc program parms
    private VersionReader localVersions = null, remoteVersions = null;
    /**
     * getFilesToBeDownloaded builds this from the remote FileInfo entries. getNewFilesFromServer
     * and uncompressFiles read it, and in check-only mode cleanup uses its size as the return
     * code.
     */
    private Vector files = null;
    /**
     * doAutoUpdate creates at most one of ftp and http per run, and the helper methods branch on
     * which of them is non-null.
     */
    private FtpClient ftp = null;
    private AutoUpdateHttpClient http = null;
    private Frame theFrame = null;
    /**
     * Null when there is no frame or the GUI is hidden, so every use of the meter is guarded by a
     * null check.
     */
    private ProgressMeter meter = null;
    private boolean success = false;
    /**
     * Starts at 1 and is replaced in cleanup: -1 on failure, 0 on a full success, or the number of
     * pending files in check-only mode.
     */
    private int retCode = 1;
    /**
     * parse checks this flag as it goes, so only options that come after -echocmds are echoed.
     */
    private boolean echoCmds = false;

    /**
     * restoreFromBackups appends this to a client file path to delete a compressed download left
     * next to it.
     */
    private final String GZ = ".gz";

    /**
     * Parses the arguments, runs the update with its closing dialogs, and ends the process with
     * the code that cleanup set.
     */
    public static void main(String[] argv)
    {
             // create the updater from the command line
         AutoUpdate au = new AutoUpdate(argv);

             // call main function
         au.doUpdate();
	
	     System.exit(au.getReturnCode());
    }


    /**
     * For use from code: settings come from the setters instead of argv, and output is not sent to
     * the log file.
     */
    public AutoUpdate()
    {
        theFrame = getFrame();
    }

    /**
     * Output is redirected before parse runs, so any options echoed under -echocmds also land in
     * the log file.
     */
    public AutoUpdate(String[] argv)
    {
        // getFrame returns null where no Frame can be made, and a null frame later stops the
        // progress meter from being created.
        theFrame = getFrame();

        redirectOutputStreams();

        parse(argv);
    }


    public boolean success()
    {
        return success;
    }

    /**
     * Also prints the code to System.err, which is the log file once the constructor that takes
     * argv has redirected output.
     */
    public int getReturnCode()
    {
    System.err.println(" return code is " + retCode);
        return retCode;
    }

    public boolean wasCheckOnly()
    {
        return checkOnly;
    }

    public void setDoBackups(boolean dob)
    {
        doBackups = dob;
    }

    public void setCheckOnly(boolean check)
    {
        checkOnly = check;
    }

    public void setVersionFile(String v)
    {
        versionFile = v;
    }


    public void setUrl(String u)
    {
        url = u;
    }

    public void setRemoteDirectory(String d)
    {
        remoteDir = d;
    }

    public void setFileTimeout(int t)
    {
        fileTimeout = t;
    }

    /**
     * Values outside 1 to 99 are ignored and the current count is kept.
     */
    public void setNumberDownloadAttempts(int attempts)
    {
        if((attempts > 0) && (attempts < 100))
            numAttempts = attempts;
    }

    /**
     * Only values from 11 to 119 seconds are stored; any other value keeps the current one.
     */
    public void setServerResponseTimeout(int t)
    {
        if((t > 10) && (t < 120))
            serverTimeout = t;
    }

    public void showProgress(boolean show)
    {
        showGui = show;
    }

    /**
     * Null is ignored. Example: C:\app has no trailing slash, so it becomes C:\app/, and the
     * replace step turns it into C:/app/.
     */
    public void setLocalDirectory(String d)
    {
        if(d == null)
            return;

        localDir = new String(d);

        if(!localDir.endsWith("/") && !localDir.endsWith("\\"))
            localDir += "/";

        localDir = localDir.replace('\\', '/');
    }

    /**
     * A null or empty command is ignored and leaves any command set earlier in place.
     */
    public void setFinalCommand(String cmd)
    {
        if((cmd == null) || (cmd.length() <= 0))
            return;

        finalCmd = new String(cmd);
    }

    public void setWaitOnFinalProcess(boolean wait)
    {
        waitOnFinal = wait;
    }

    public void setGuaranteeFinalProcess(boolean guarantee)
    {
        guaranteeFinal = guarantee;
    }

    /**
     * The pair is appended, so it becomes the login for the first connection only if no other pair
     * was added before it.
     */
    public void addAnonymousLogin()
    {
        if(uids == null)
            uids = new Vector();

        if(pwds == null)
            pwds = new Vector();

        uids.addElement("anonymous");
        pwds.addElement("autoupdate@xyz.com");
    }

    /**
     * A null uid or pwd drops the whole pair, so this method never puts the two lists out of step.
     */
    public void addLogin(String uid, String pwd)
    {
        if((uid == null) || (pwd == null))
            return;

        if(uids == null)
            uids = new Vector();

        if(pwds == null)
            pwds = new Vector();

        uids.addElement(uid);
        pwds.addElement(pwd);
    }


    /**
     * Wraps doAutoUpdate with a closing dialog. There is none in check-only mode, a success dialog
     * unless skipFinalDlg is set, and an error dialog for any failure. The dialog appears after
     * cleanup has disposed the meter and run any final command.
     */
    public void doUpdate()
    {
        doAutoUpdate();

        if(!wasCheckOnly())
        {
            if(success())
            {
                if (!skipFinalDlg)
                {
	                JOptionPane.showMessageDialog(null,
                                             "Auto Update Completed Successfully",
                                             "Program Auto Update",
                                             JOptionPane.INFORMATION_MESSAGE);
                }
            }
            else
            {
                JOptionPane.showMessageDialog(null,
                                             "Auto Update Failed! Please read the log file.",
                                             "Program Auto Update",
                                             JOptionPane.ERROR_MESSAGE);
            }
        }



    }


    /**
     * Runs the update in order: check settings, connect, set directories, back up and read the
     * local versions, fetch the remote versions, compare, remove deprecated files, download,
     * decompress. Returns true on success or a finished check. After the versions file has been
     * renamed, every failure and cancel path renames it back, and once files were touched it also
     * restores backups when doBackups is set.
     */
    public boolean doAutoUpdate()
    {
        File f, old;
        String ustrt;
        boolean is_http;

             // if not enough setup elements, return error
        if((url == null) || (versionFile == null) || (localDir.length() <= 0))
        {
            printMessage("URL, Local Directory and Version File have to be specified");
            cleanup(false);
            return false;
        }

        ustrt = url.toLowerCase();

        is_http = ustrt.startsWith("http://") || ustrt.startsWith("https://");

             // if no uids/pwds for FTP, return error
        if(!is_http && ((uids == null) || (pwds == null)))
        {
            printMessage("UID and PWD have to be specified for FTP AutoUpdate");
            cleanup(false);
            return false;
        }

             // create the ProgressMeter
        if((theFrame != null) && showGui)
            meter = new ProgressMeter(theFrame, "  Program Auto Update");

             /*
              *  initialize and connect to server
              */
        if(meter != null) meter.updateStatus("Connecting to server...");

        if (is_http)
        {
            http = new AutoUpdateHttpClient(url);
            http.setDebug(debug);
            http.setFileDownloadTimeout(fileTimeout * 60000);
            http.setTrustAllCertificates(trustAllCerts);
        }

        else
        {
                // initialize and connect to server
            ftp = new FtpClient();
            ftp.setFileDownloadTimeout(fileTimeout * 60000);
            ftp.setDebug(debug);
            ftp.setPassiveMode(passive);
            ftp.setServerResponseTimeout(serverTimeout);
            ftp.setFeedback(meter);
            
            if(showFtp) ftp.show();
            
                // connect
            boolean connected = false;
            try
            {
                // The first uid/pwd pair logs in. An IOException and a false return both end the
                // run through cleanup(false).
                connected = ftp.connect(url, (String)uids.elementAt(0),
                                              (String)pwds.elementAt(0));
            }
            catch(IOException e)
            {
                printMessage("Unable to connect to " + url + " for FTP Program Auto Update");
                if(meter != null)
                    meter.updateStatus("Unable to connect to " + url + " for FTP Program Auto Update");

                printMessage(e.toString());
                cleanup(false);
                return false;
            }

            if(!connected)
            {
                printMessage("Unable to connect to " + url + " for FTP Program Auto Update");
                if(meter != null)
                    meter.updateStatus("Unable to connect to " + url + " for FTP Program Auto Update");
                cleanup(false);
                return false;
            }

                /*
                 *  change user ids if more than one account used
                 */
            if((uids.size() > 1) && (pwds.size() > 1))
            {
                for(int i=1; ((i < uids.size()) && (i < pwds.size())); i++)
                {
                    if(!ftp.changeUser((String)uids.elementAt(i),
                                         (String)pwds.elementAt(i)))
                     {
                         printMessage("Unable to change FTP user: " + (String)uids.elementAt(i));
                         cleanup(false);
                         return false;
                     }
                }
            }
        }
                /*
                 *  change directories on client and server
                 */
        if(localDir.length() > 0)
        {
            // Downloaded files are later looked for under localDir plus their server path, so the
            // client's local directory has to be set before any download.
            if(ftp != null)
	            ftp.changeLocalDirectory(localDir);
	        else if(http != null)
	            http.changeLocalDirectory(localDir);
        }
             // if remote directory specified, use it
        if((remoteDir.length() > 0) && !changeRemoteDirectory(remoteDir))
        {
            printMessage("Unable to change to remote directory: " + remoteDir);
            if(meter != null)
                meter.updateStatus("Unable to change to remote directory: " + remoteDir);

            cleanup(false);
            return false;
        }


                /*
                 *  Let user cancel update if desired
                 */
       if(meter != null && meter.cancelWasRequested())
       {
           cleanup(false);
           return false;
       }

        /*
         *  create version reader and read local versions file
         */
        if(!getRenameLocalVersions())
        {
            printMessage("Unable to read/rename local versions file");
            if(meter != null)
                meter.updateStatus("Unable to read/rename local versions file");

            cleanup(false);
            return false;
        }

                /*
                 *  local versions file and its backup
                 */
        old = new File(localDir + versionFile + "__bak");
        f = new File(localDir + versionFile);

       /*
        *  retrieve remote versions file
        */
        if(meter != null) meter.updateStatus("Checking for update...");
        // On failure any partly written download is deleted and the backup renamed back, so the
        // directory is left as it was before the run.
        if(!getRemoteVersions())
        {
            printMessage("Unable to read remote versions file");
	            if(meter != null)
                meter.updateStatus("Unable to read remote versions file");

                // delete new versions file
            if(f.exists())
                f.delete();

                // rename backed up file
            if(old.exists())
                old.renameTo(f);

            cleanup(false);
            return false;
        }

             /*
              * build list of files to be downloaded
              */
        getFilesToBeDownloaded();

              /*
               *  don't download anything if only checking
               */
        if(checkOnly)
        {
                // delete new versions file
            if(f.exists())
                f.delete();

                // rename backed up file
            if(old.exists())
                old.renameTo(f);

            // The old versions file was put back above, so the next run compares against the same
            // state; cleanup(true) turns files.size() into the return code.
            printMessage("There are " + files.size() + " file(s) to be downloaded for this update");
            cleanup(true);
            return true;
        }


                /*
                 *  Let user cancel update if desired
                 */
       if(meter != null && meter.cancelWasRequested())
       {
                // delete new versions file
            if(f.exists())
                f.delete();

                // rename backed up file
            if(old.exists())
                old.renameTo(f);

           // No local file has been renamed or downloaded yet, so restoring the versions file is
           // enough.
           cleanup(false);
           return false;
       }


             /****
              *  remove deprecated local files
              ****/
        removeUnusedLocalFiles();

                /*
                 *  Let user cancel update if desired
                 */
       if(meter != null && meter.cancelWasRequested())
       {
                // delete new versions file
            if(f.exists())
                f.delete();

                // rename backed up file
            if(old.exists())
                old.renameTo(f);

                // restore backups
            if(doBackups)
                restoreFromBackups();

           // removeUnusedLocalFiles has already run, so backups are restored as well. When
           // doBackups is false, deprecated files were deleted outright and cannot come back.
           cleanup(false);
           return false;
       }


             /*
              * let the magic begin...download and replace all new files
              */
        if(getNewFilesFromServer() && uncompressFiles())
        {
            // Reached only when every download succeeded and then decompression succeeded, because
            // && skips uncompressFiles after a failed download. The downloaded remote versions
            // file stays as the new local one, and the backups are dropped.
            if(old.exists())
                old.delete();

            if(doBackups)
                deleteBackups();

            cleanup(true);
            return true;
        }

             // restore backup files and file objects
        if(f.exists())
            f.delete();

        // Reached when getNewFilesFromServer or uncompressFiles returned false. The remote
        // versions file is replaced by the backup before file backups are restored.
        if(old.exists())
            old.renameTo(f);

        if(doBackups)
            restoreFromBackups();

        cleanup(false);
        return false;
    }


    /**
     * Every path through doAutoUpdate ends here. It disposes the meter, closes FTP, and sets
     * retCode and success from okay and checkOnly, then may run the final command. Example:
     * check-only with 4 pending files gives retCode 4, a normal success gives 0, and any failure
     * gives -1.
     */
    private void cleanup(boolean okay)
    {
             // cleanup progress meter and ftp connection
        if(meter != null)
            meter.dispose();

        if(ftp != null)
            ftp.closeConnection();
            
        if (!okay)
        {
            retCode = -1;
            success = false;
        }
        else
        {
            // in check-only mode the return code is the number of files to download
            if (checkOnly)
            {
                retCode = files.size();
            }
            else
            {
                retCode = 0;
            }
            
            success = true;
        }

            // run final command if specified
        if(finalCmd != null)
        {
            // With guaranteeFinal set, the command runs after failures too, e.g. to restart the
            // program in either case.
            if(guaranteeFinal || success)
                runFinalCmd();
        }
    }

    /**
     * Delegates to whichever client exists. With neither client, or on an IOException (which is
     * logged), it returns false.
     */
    private boolean changeRemoteDirectory(String dir)
    {
        try
        {
            if(ftp != null) return ftp.changeRemoteDirectory(dir);
	        else if(http == null)
	            return false;
	        else
	            return http.changeRemoteDirectory(dir);
        }
        catch (IOException e)
        {
            printMessage("Exception changing remote directory: " + e.toString());
        }

        return false;
    }

    /**
     * Loads localVersions and then renames the versions file to __bak. If a __bak versions file
     * already exists, the previous run failed: the current versions file is deleted, the backup
     * renamed back and read, and restorePriorFailedRun puts the file backups back before the
     * normal rename. Returns false if that delete, either read or the final rename fails.
     */
    private boolean getRenameLocalVersions()
    {
        File f, f2;

               /*
                *  check for existing versions file backup - valid if a failed
                *  run was made since a successful run deletes
                *  the backup after the run completes.
                */
           localVersions = new VersionReader();

           f = new File(localDir + versionFile + "__bak");
           if(f.exists())
           {
                printMessage("Version file from a failed AutoUpdate run detected!");
                printMessage("Attempting to restore all valid backed up files...");

                printMessage("  restoring the old versions file...");
                f2 = new File(localDir + versionFile);
                if(f2.exists())
                {
                    if(!f2.delete())
                    {
                        printMessage("Unable to delete the failed versions file - returning");
                        return false;
                    }

                         // rename old versions file
                    f.renameTo(f2);
                }
                else
                    f.renameTo(f2);

                    // read good versions file
                if(!localVersions.read(localDir + versionFile))
                {
                    printMessage("Unable to read the recovered versions file - returning");
                    return false;
                }

                    // now restore all backed up files - one at a time
                restorePriorFailedRun();
           }
           else
           {
                    // read local versions file
	            if(!localVersions.read(localDir + versionFile))
	                return false;
	      }

              // reobtain local versions file to be renamed as backup
        f = new File(localDir + versionFile);

              // rename
        if(!f.renameTo(new File(localDir + versionFile + "__bak")))
            return false;

        return true;
    }


    /**
     * For each entry in the recovered local versions, an existing __bak copy replaces the current
     * file, which is deleted first. Example: directory lib and client name a.jar look for localDir
     * + lib/a.jar__bak. Entries without a backup are left alone.
     */
    private void restorePriorFailedRun()
    {
        Enumeration lFiles = localVersions.getFiles();
        FileInfo lInfo;
        String lf;
        File oldF, newF;

        while(lFiles.hasMoreElements())
        {
            lInfo = (FileInfo)lFiles.nextElement();

            if(lInfo == null)
                continue;

             lf = lInfo.getDirectory();
             if(lf.length() > 0)
                 lf += "/";

             lf += lInfo.getClientFileName();

                 // old file
             oldF = new File(localDir + lf + "__bak");

                 // new file (bad)
             newF = new File(localDir + lf);

             if(oldF.exists())
             {
                 if(newF.exists())
                     newF.delete();

	             printMessage("  restoring old file " + newF.getName());
	             oldF.renameTo(newF);
	         }
	    }
    }


    /**
     * Downloads the remote versions file with retries, reads it into remoteVersions, and rejects
     * the whole list if any entry points outside localDir. With numAttempts 3, n_attempt is
     * compared before it is incremented (0, 1, 2), so there are at most three tries.
     */
    private boolean getRemoteVersions()
    {
        remoteVersions = new VersionReader();
        boolean d_success = false;
        int n_attempt = 0;
        File f;

             // attempt to get the remote version file numAttempts times
        while (!d_success && (n_attempt++ < numAttempts))
        {
	         if(ftp != null)
                d_success = ftp.downloadFile(versionFile);
             else if(http != null)
                d_success = http.downloadFile(versionFile);
        }

             // if couldn't get file, return
		 if(!d_success)
		     return false;

             // read the file into the remote versions object
        f = new File(localDir + versionFile);

        if(!f.exists())
            return false;

        if(!remoteVersions.read(localDir + versionFile))
            return false;

             // every listed file has to stay inside the local directory
        Enumeration rFiles = remoteVersions.getFiles();
        while(rFiles.hasMoreElements())
        {
            FileInfo rInfo = (FileInfo)rFiles.nextElement();

            if(rInfo == null)
                continue;

            String dir = rInfo.getDirectory();
            String prefix = (dir.length() > 0) ? dir + "/" : "";

            // Checks the directory, then the server name and the client name under it, then the
            // client name alone. Example: with localDir /app/, directory lib and client name
            // ../../x resolve to /x, so the whole file is rejected.
            if(!isInsideLocalDir(dir)
               || !isInsideLocalDir(prefix + rInfo.getServerFileName())
               || !isInsideLocalDir(prefix + rInfo.getClientFileName())
               || !isInsideLocalDir(rInfo.getClientFileName()))
            {
                printMessage("Remote versions file lists a file outside the local directory: "
                             + prefix + rInfo.getClientFileName());
                return false;
            }
        }

        return true;
    }


    /**
     * Compares canonical paths, which resolve dot-dot segments. The target must equal localDir
     * itself or start with localDir plus a separator, so /app2/x does not pass for /app. An
     * IOException while resolving counts as outside.
     */
    private boolean isInsideLocalDir(String relPath)
    {
        try
        {
            String base = new File(localDir).getCanonicalPath();
            String target = new File(localDir + relPath).getCanonicalPath();

            if(!base.endsWith(File.separator))
                base += File.separator;

            // base now ends in a separator, so the substring drops it again to match the directory
            // itself.
            return target.equals(base.substring(0, base.length() - 1))
                   || target.startsWith(base);
        }
        catch(IOException e)
        {
            return false;
        }
    }




    /**
     * Handles the queued files in order. For each one it creates its directory, renames an
     * existing client file to __bak when doBackups is set, downloads the server path with retries
     * and stamps the modification time. A file that fails all of its tries ends the method with
     * false at once and leaves earlier files replaced, for the caller to restore. A cancel takes
     * effect after the current file.
     */
    private boolean getNewFilesFromServer()
    {
        int tot = files.size();
        int errs = 0, cnt = 0;
        File d, oldf, f;
        String lf;
        String rf;
        FileInfo rInfo;
        boolean java1;
        long mtime;
        boolean d_success = false;
        int n_attempt = 0;

        if(tot == 0)
        {
            printMessage("Current version is the most recent - there are no new files to download.");
            return true;
        }

        printMessage("Retrieving " + tot + " files from remote server...");
        if(meter != null) meter.updateStatus("Retrieving files...");

            // set total files in progress meter for progressBar
        if(meter != null) meter.setTotalRecords(tot);

        // File.setLastModified is not available on Java 1.1, so stamping the time is skipped on
        // such a runtime.
        java1 = System.getProperty("java.version").startsWith("1.1");

             /*
              *  get and process each file in the remote files vector
              */
        for(int i=0; i < tot; i++)
        {
                 // get info file
             rInfo = (FileInfo)files.elementAt(i);

        	     // create local directory if necessary
        	 d = new File(new String(localDir + rInfo.getDirectory()));

             // mkdirs creates nested paths such as a/b. An entry with an empty directory gives
             // localDir itself, which already exists.
             if(!d.isDirectory())
                 d.mkdirs();


                 // create filenames, rf = remote/server filename
             rf = rInfo.getDirectory();
             // Example: directory lib, server name a.jar.gz and client name a.jar give rf
             // lib/a.jar.gz for the download and lf localDir + lib/a.jar for the backup.
             lf = localDir;

             if(rf.length() > 0)
	             rf += "/";

             lf += rf;   // the local file sits in the same directory
             rf += rInfo.getServerFileName();
             lf += rInfo.getClientFileName();


                 /*** rename the local file as a backup if needed ***/
             if(doBackups)
             {
	             // The backup is taken under the client name, because that is the file the update
	             // replaces; the downloaded server name may differ, e.g. by a .gz suffix.
	             oldf = new File(lf);
	             if(oldf.exists())
	                 oldf.renameTo(new File(lf + "__bak"));
	         }

                 // update meter
             if(meter != null) meter.updateStatus("Downloading file " + rf);

                 // download file from server
             printMessage("Attempting download of " + rf);

                 // Attempt a download numAttempts times
                     // need to set FALSE so that if a successive attempt doesn't get set
                     // d_success will be false
             d_success = false;
             // The counter is reset for each file, so every file gets its own numAttempts tries.
             n_attempt = 0;
             while (!d_success && (n_attempt++ < numAttempts))
             {
                  if(ftp != null)
	                 d_success = ftp.downloadFile(rf);
	             else if(http != null)
	                 d_success = http.downloadFile(rf);
             }

			     // errs is incremented, but the method returns at once, so one failed file ends
			     // the whole download step.
			     if(!d_success)
			     {
			         printMessage("Unable to download " + rf + ", aborting process.");
			         errs++;
			         return false;
			     }

             // The download is looked for under localDir plus the server path. For zipped entries,
             // uncompressFiles later writes the client file from it.
             f = new File(localDir + rf);

                 // set the time of the file to the time on the server
             if(f.exists())
             {
                 mtime = rInfo.getTime();

                 // A stored time of -1 skips stamping the file.
                 if(!java1 && (mtime != -1))
                     setLastModifiedTime(f, rInfo);

                 printMessage("Completed download of " + localDir + rf);
             }
             else
                printMessage("Unable to find " + rf + " that was downloaded");


                 // update execute count
             cnt++;
             if(meter != null) meter.updateProgress(cnt);


                 // if user cancels get out of here
             if(meter != null && meter.cancelWasRequested())
             {
                   printMessage("Canceling auto-update");
                   // errs becomes the number of files left after the current one, e.g. a cancel
                   // after 3 of 10 gives 7, and the method returns false.
                   errs = tot - cnt;
                   break;
             }

        }

        if(errs > 0)
        {
            printMessage(errs + " files were not downloaded");
            if(meter != null) meter.updateStatus(errs + " files were not downloaded");
            return false;
        }

        return true;
    }


    /**
     * Copies the FileInfo time onto the file. Exceptions are only logged, and the boolean result
     * of setLastModified is not checked.
     */
    private void setLastModifiedTime(File f, FileInfo fi)
    {
        if((f == null) || (fi == null))
            return;

        try
        {
            f.setLastModified(fi.getTime());
        }
        catch(Exception e)
        {
            System.err.println("Unable to set last modified time for " + f.getName());
            System.err.println(e.toString());
        }
    }


    /**
     * Queues a remote entry when the local versions have no entry with the same server name and
     * directory, when isNewerThan on the remote entry returns true, or when the local client file
     * is missing. Example: a deleted local file is fetched again even at the same version.
     * Replaces files on each call and also returns it.
     */
    private Vector getFilesToBeDownloaded()
    {
        File oldF;

        if(meter != null)
            meter.updateStatus("Comparing versions...");

        Enumeration rFiles = remoteVersions.getFiles();
        FileInfo rInfo, lInfo;
        String rf;

           files = new Vector();

              /*
               *  build vector of files to be retrieved
               */
           while(rFiles.hasMoreElements())
           {
                // get the remote file info object
                rInfo = (FileInfo)rFiles.nextElement();

                // read the version for this file if it exists
                lInfo = localVersions.getFileInfo(rInfo.getServerFileName(), rInfo.getDirectory());

           if(rInfo == null)
                continue;

               rf = rInfo.getDirectory();
               if (rf.length() > 0)
                   rf += "/";

               rf += rInfo.getClientFileName();
               oldF = new File(localDir + rf);

                // add the file if not currently found, if older version, or not there
                if(((lInfo == null) || rInfo.isNewerThan(lInfo)) || !oldF.exists())
                    files.addElement(rInfo);
            }

        return files;
    }


    /**
     * A local entry whose server name and directory are absent from the remote list counts as
     * deprecated. It is renamed to __bak when doBackups is set, else deleted. Files that are not
     * listed in the local versions file are never touched.
     */
    private void removeUnusedLocalFiles()
    {
        Enumeration lFiles = localVersions.getFiles();
        FileInfo lInfo, rInfo;
        String lf;
        File f, bak;


           while(lFiles.hasMoreElements())
           {
                // get the local file info object
                lInfo = (FileInfo)lFiles.nextElement();

                // read the version for this file if it exists
                rInfo = remoteVersions.getFileInfo(lInfo.getServerFileName(), lInfo.getDirectory());

           if(lInfo == null)
                continue;

               if(rInfo != null)
                   continue;

                // File does not exist on remote.  Go get the local file.
               lf = lInfo.getDirectory();

               if(lf.length() > 0)
                   lf += "/";

               lf += lInfo.getClientFileName();
               f = new File(localDir + lf);

               printMessage("Local file " + localDir + lf + " is deprecated");

                // rename or delete
               if(doBackups && f.exists())
               {
                   bak = new File(localDir + lf + "__bak");
                   f.renameTo(bak);
               }
               else if(f.exists())
                   f.delete();
            }
    }




    /**
     * Works in two passes. First, every local entry's __bak replaces the current file. Then, for
     * remote entries missing from the local list, the newly downloaded file is deleted and any
     * __bak with that name is put back. For every zipped remote entry, the client path plus .gz is
     * deleted.
     */
    private void restoreFromBackups()
    {
        Enumeration lFiles = localVersions.getFiles();
        Enumeration rFiles = remoteVersions.getFiles();
        FileInfo rInfo, lInfo;
        String rf, lf;
        File oldF, newF;

        printMessage("Restoring prior version from backups...");

           while(lFiles.hasMoreElements())
           {
                // get the local file info object
                lInfo = (FileInfo)lFiles.nextElement();

           if(lInfo == null)
                continue;

               lf = lInfo.getDirectory();
               if(lf.length() > 0)
                   lf += "/";

               lf += lInfo.getClientFileName();
               oldF = new File(localDir + lf + "__bak");
               newF = new File(localDir + lf);

               if(oldF.exists())
               {
                   if(newF.exists())
                       newF.delete();

                   oldF.renameTo(newF);
               }
            }

               /*
                *  if new file didn't exist in older version, we want to
                *  delete it
                */
            while(rFiles.hasMoreElements())
            {
                 // get the remote (new) file info object
                 rInfo = (FileInfo)rFiles.nextElement();

                 // read the version for this file if it exists
                 lInfo = localVersions.getFileInfo(rInfo.getServerFileName(), rInfo.getDirectory());
                 if(rInfo == null)
                     continue;

                 rf = rInfo.getDirectory();
                 if (rf.length() > 0)
                     rf += "/";

                 rf += rInfo.getClientFileName();
                 oldF = new File(localDir + rf + "__bak");
                 newF = new File(localDir + rf);
                 // Runs for every zipped remote entry, whether or not it was queued for download
                 // this run.
                 if(rInfo.isZipped())
                     new File(localDir + rf + GZ).delete(); // a fetched .gz that was not unzipped

                    // file is new in this version
                 if(lInfo == null)
                 {
                     if(newF.exists())
                         newF.delete();

                     if(oldF.exists())
	                 oldF.renameTo(newF);
	             }
	         }
	}


    /**
     * Called only after a successful update. It deletes the __bak of each local and each remote
     * entry. After handling a local entry, it also deletes that entry's directory if the directory
     * is now empty, e.g. one emptied by removing deprecated files.
     */
    private void deleteBackups()
    {
        Enumeration lFiles = localVersions.getFiles();
        Enumeration rFiles = remoteVersions.getFiles();
        FileInfo rInfo, lInfo;
        String rf, lf;
        File oldF;

        printMessage("Deleting any backed up files...");

           while(lFiles.hasMoreElements())
           {
                // get the local file info object
                lInfo = (FileInfo)lFiles.nextElement();

           if(lInfo == null)
                continue;

               lf = lInfo.getDirectory();
               if(lf.length() > 0)
                   lf += "/";

               lf += lInfo.getClientFileName();
               oldF = new File(localDir + lf + "__bak");

               if(oldF.exists())
                   oldF.delete();


               lf = lInfo.getDirectory();
               if(lf.length() > 0)
               {
	               oldF = new File(localDir + lf);

	               if(oldF.isDirectory())
	               {
	                   String[] list = oldF.list();
	                   // list() returns null on an I/O error, so only a directory that lists as
	                   // empty is deleted.
	                   if((list != null) && (list.length == 0))
	                   {
	                       printMessage("Deleting empty directory " + localDir + lf);
	                       oldF.delete();
	                   }
	               }
	           }
            }

               /*
                *  delete the backups of the new files as well
                */
            while(rFiles.hasMoreElements())
            {
                 // get the remote (new) file info object
                 rInfo = (FileInfo)rFiles.nextElement();

                 if(rInfo == null)
                     continue;

                 rf = rInfo.getDirectory();
                 if (rf.length() > 0)
                     rf += "/";

                 rf += rInfo.getClientFileName();
                 oldF = new File(localDir + rf + "__bak");

                 if(oldF.exists())
                 	oldF.delete();
	         }
	}




    /**
     * Splits the command on whitespace with no quote handling, e.g. app -x 'a b' becomes the four
     * arguments app, -x, 'a and b'. It starts the process, then waits for it unless waitOnFinal is
     * false. Returns false if the process cannot start or waiting throws; cleanup does not use the
     * result.
     */
    private boolean runFinalCmd()
    {
        Process proc;

        if((finalCmd == null) || (finalCmd.length() <= 0))
            return true;

        printMessage("Running command on completion: " + finalCmd);

        if(meter != null)
            meter.updateStatus("Running process: " + finalCmd);

             // execute command
        proc = null;

        try
        {
            // The output is discarded, so the process never blocks on it.
            proc = new ProcessBuilder(finalCmd.trim().split("\\s+")).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        }
        catch (Exception e)
        {
            System.out.println("Unable to execute " + finalCmd);

            if(proc != null)
                proc.destroy();

            return false;
        }

        // Without waiting, the process is left running and is not destroyed.
        if(!waitOnFinal)
            return true;


             /*
              *  wait for final process to finish
              */
        try
        {
            if(proc != null)
            {
                if(meter != null)
                    meter.updateStatus("Waiting for external process to end...");

                proc.waitFor();
            }
        }
        catch (Exception e)
        {
            System.out.println("Exception waiting for process to complete :" + e);
            return false;
        }

        if(proc != null)
            proc.destroy();

        return true;
    }





    /**
     * Option names are matched on a lowercased copy, but values are cut from the original
     * argument, so their case is kept. Each substring index equals the length of its prefix, e.g.
     * -localdir: has 10 characters. Unknown options are skipped without a message.
     */
    private void parse(String[] argv)
    {
        String arg = "";
        String tstr = "";

        for(int cnt=0; cnt < argv.length; cnt++)
        {
            arg = argv[cnt].toLowerCase();

            if(arg.startsWith("-url:"))
            {
                 url = argv[cnt].substring(5);
                 if(echoCmds) System.out.println("URL is " + url);
            }
            else if(arg.startsWith("-uid:"))
            {
                if(uids == null)
                    uids = new Vector();

                uids.addElement(argv[cnt].substring(5));
                if(echoCmds) System.out.println("Adding UID " + argv[cnt].substring(5));
            }
            else if(arg.startsWith("-pwd:"))
            {
                if(pwds == null)
                    pwds = new Vector();

                pwds.addElement(argv[cnt].substring(5));
                if(echoCmds) System.out.println("Adding PWD ********");
            }
            else if(arg.equals("-anonlogin"))
            {
                if(uids == null)
                    uids = new Vector();

                if(pwds == null)
                    pwds = new Vector();

                uids.addElement("anonymous");
                pwds.addElement("autoupdate@xyz.com");
                if(echoCmds) System.out.println("Adding anonymous login");
            }
            else if(arg.startsWith("-localdir:"))
            {
                // Same normalization as setLocalDirectory, e.g. D:\data becomes D:/data/.
                localDir = argv[cnt].substring(10);

                if(!localDir.endsWith("/") && !localDir.endsWith("\\"))
                    localDir += "/";

                localDir = localDir.replace('\\', '/');

                if(echoCmds) System.out.println("Local directory is " + localDir);
            }
            else if(arg.startsWith("-remotedir:"))
            {
                remoteDir = argv[cnt].substring(11);
                if(echoCmds) System.out.println("Remote directory is " + remoteDir);
            }
            else if(arg.startsWith("-versionfile:"))
            {
                versionFile = argv[cnt].substring(13);
                if(echoCmds) System.out.println("Version file is " + versionFile);
            }
            else if(arg.startsWith("-filetimeout:"))
            {
                // NONE gives 300 minutes. Text that is not a number gives 20, and no range check
                // is made.
                tstr = argv[cnt].substring(13).trim();
                
                if (tstr.equalsIgnoreCase("NONE"))
                {
                    fileTimeout = 300;
                }
                else
                {
                    fileTimeout = getTimeoutFromString(tstr);
                }
                
                if(echoCmds) System.out.println("File Timeout set to " + fileTimeout + " minute(s)");
            }
        	else if(arg.startsWith("-filedownloadattempts:"))
        	{
        		// -filedownloadattempts: has 22 characters; values outside 1 to 99 fall back to 3.
        		tstr = argv[cnt].substring(22).trim();
        		numAttempts = getAttemptsFromString(tstr);

	            if(echoCmds) System.out.println("File download attempts set to " + numAttempts);
        	}
        	else if(arg.startsWith("-serverresponsetimeout:"))
        	{
        		// -serverresponsetimeout: has 23 characters; values from 10 to 120 are kept and
        		// anything else becomes 30.
        		tstr = argv[cnt].substring(23).trim();
        		serverTimeout = getServerTimeoutFromString(tstr);

	            if(echoCmds) System.out.println("Server response timeout set to " + serverTimeout);
        	}
        	else if(arg.startsWith("-proxyhost:"))
         	{
             	// Stored as JVM-wide system properties, not in this object's fields.
             	System.getProperties().put("proxySet", "true");
             	System.getProperties().put("proxyHost", argv[cnt].substring(11));

	            if(echoCmds) System.out.println("Proxy host set to " + argv[cnt].substring(11));
        	}
        	else if(arg.startsWith("-proxyport:"))
        	{
             	System.getProperties().put("proxyPort", argv[cnt].substring(11));

	            if(echoCmds) System.out.println("Proxy port set to " + argv[cnt].substring(11));
        	}
            else if(arg.equalsIgnoreCase("-nobackup"))
            {
                doBackups = false;
                if(echoCmds) System.out.println("Backups is turned off");
            }
            else if(arg.equalsIgnoreCase("-checkonly"))
            {
                checkOnly = true;
                if(echoCmds) System.out.println("Checking only mode");
            }
            else if(arg.equalsIgnoreCase("-nofinalwait"))
            {
                waitOnFinal = false;
                if(echoCmds) System.out.println("Auto Update set to NOT wait on final process");
            }
            else if(arg.equalsIgnoreCase("-guaranteefinal"))
            {
                guaranteeFinal = true;
                if(echoCmds) System.out.println("Final process guaranteed to run");
            }
            else if(arg.equalsIgnoreCase("-hidegui"))
            {
                showGui = false;
                if(echoCmds) System.out.println("Auto update gui is hidden");
            }
            else if(arg.equalsIgnoreCase("-showftp"))
            {
                showFtp = true;
                if(echoCmds) System.out.println("FTP GUI is made visible");
            }
            else if(arg.equalsIgnoreCase("-debug"))
            {
                debug = true;
                if(echoCmds) System.out.println("Debug mode turned on");
            }
            else if(arg.equalsIgnoreCase("-echocmds"))
            {
                echoCmds = true;
                System.out.println("Echo command line options turned on");
            }
            else if(arg.equalsIgnoreCase("-activeMode"))
            {
                passive = false;
                if(echoCmds) System.out.println("Using FTP active mode");
            }
            else if(arg.equalsIgnoreCase("-passiveMode"))
            {
                passive = true;
                if(echoCmds) System.out.println("Using FTP passive mode");
            }
            else if(arg.equalsIgnoreCase("-trustAllCertificates"))
            {
                trustAllCerts = true;
                if(echoCmds) System.out.println("Accepting both trusted and non-trusted certificates for https");
            }
            else if (arg.equalsIgnoreCase("-skipfinaldlg"))
            {
                skipFinalDlg = true;
                if (echoCmds) System.out.println("Skipping final dialog if success");
            }
            else if(arg.startsWith("-runfinal:'"))
            {
                 // -runfinal:' has 11 characters, so the value starts right after the opening
                 // quote. A command with spaces arrives as several arguments; they are joined with
                 // single spaces up to one that ends in a quote, e.g. -runfinal:'app and -x' give
                 // app -x. The inner loop leaves cnt on the closing argument, so the outer
                 // increment skips it. Without a closing quote, every remaining argument is
                 // absorbed.
                 finalCmd = argv[cnt].substring(11);

                 if(finalCmd.endsWith("'"))
                     finalCmd = finalCmd.substring(0, finalCmd.length() - 1);
                 else
                 {
                         // final command may contain spaces, so look for the closing
                         // quote
                     cnt++;
                     for ( ; (cnt < argv.length) && !argv[cnt].endsWith("'"); cnt++)
                         finalCmd += " " + argv[cnt];

                     if((cnt < argv.length) && (argv[cnt].endsWith("'")))
                         finalCmd += " " + argv[cnt].substring(0, argv[cnt].length() - 1);
                 }

                 if(echoCmds) System.out.println("Final command is " + finalCmd);
            }
         }
    }



    /**
     * Null is ignored. Text goes to System.out, which is the log file after redirectOutputStreams
     * has run.
     */
    private void printMessage(String msg)
    {
        if(msg == null)
            return;

        System.out.println(msg);
    }


    /**
     * Returns null instead of throwing when a Frame can't be made, e.g. on a headless runtime,
     * where AWT throws HeadlessException, a RuntimeException.
     */
    private Frame getFrame()
    {
        Frame f;

        try
        {
            f = new Frame();
            return f;
        }
        catch(RuntimeException e)
        {
            return null;
        }
    }

    /**
     * Sends both System.out and System.err to autoupdate.log, resolved against the working
     * directory and overwritten on each run. The notice printed first still reaches the console.
     * If opening the file fails, output stays on the console.
     */
    private void redirectOutputStreams()
    {
        try
	    {
	        PrintStream logf;
            Date dt;

            System.out.println("Redirecting output to log file - autoupdate.log");

	            // open a new printstream
	        logf = new PrintStream(new FileOutputStream("autoupdate.log"));

                // out and err go to the log file
            System.setErr(logf);
            System.setOut(logf);

               // print message
            dt = new Date();
            dt.setTime(System.currentTimeMillis());

            System.out.println("***** Auto-Update Run - " + dt.toString() + " ****** ");
        }
        catch(Exception e)
        {
            System.err.println("Unable to redirect output streams");
            e.printStackTrace();
        }
    }

    
    /**
     * Unparsable text gives 20. There is no range check, so zero or negative minutes pass through.
     */
    private int getTimeoutFromString(String str)
    {
        try
        {
            return Integer.parseInt(str);
        }
        catch(Exception e)
        {
            return 20;
        }
    }
    
    private int getAttemptsFromString(String str)
    {
        try
        {
            int val;

            val = Integer.parseInt(str);
            if((val <= 0) || (val >= 100))
                return 3;

            return val;
        }
        catch(Exception e)
        {
            return 3;
        }
    }

    private int getServerTimeoutFromString(String str)
    {
        try
        {
            int val;

            val = Integer.parseInt(str);
            if((val <= 9) || (val >= 121))
                return 30;

            return val;
        }
        catch(Exception e)
        {
            return 30;
        }
    }


    /**
     *  Decompress any zipped files
     *
     */
    private boolean uncompressFiles()
    {
        // For each queued entry marked zipped whose server-named download exists, gunzips it into
        // the client name in the same directory, deletes the compressed file and copies its
        // modification time onto the result. An IOException stops with false and leaves files
        // already decompressed in place.
        int tot = files.size();
        int length = 0;
        final int BYTE_SIZE = 50240;

        if(meter != null) meter.updateStatus("Decompressing files ...");

        for(int i=0; i < tot; i++)
        {
                 // get info file
             FileInfo rInfo = (FileInfo)files.elementAt(i);

             String rf = rInfo.getDirectory();
             if(rf.length() > 0)
	             rf += "/";

	         // lf keeps only the directory prefix, so the client name can be appended to it for
	         // unzippedName.
	         String lf =rf;
             rf += rInfo.getServerFileName();

             String fileName =  localDir + rf;
             File file = new File(fileName);

             if (file.exists() && rInfo.isZipped())
             {
                 // Read before the compressed file is deleted. getNewFilesFromServer may have set
                 // it from the server entry's time.
                 long mod_time = file.lastModified();
                 printMessage("decompressing file: " + fileName );
                 String unzippedName = localDir + lf + rInfo.getClientFileName();
                 byte[] buffer = new byte[BYTE_SIZE];
                 FileOutputStream outfile = null;
                 FileInputStream infile = null;

                 try
                 {
                     outfile = new FileOutputStream(unzippedName);
                     infile = new FileInputStream(file);
                     GZIPInputStream zipin = new GZIPInputStream(infile);

                     // Each read returns up to BYTE_SIZE decompressed bytes and -1 at the end of
                     // the stream.
                     while ((length = zipin.read(buffer, 0, BYTE_SIZE)) != -1)
                     {
                         outfile.write(buffer, 0, length);
                     }

                     zipin.close();
                     file.delete();
                     outfile.close();
                     File new_file = new File(unzippedName);
                     new_file.setLastModified(mod_time);
                 }
                 catch(IOException e)
                 {
                     System.err.println("Error Decompressing the file" + fileName);
                     try { if(outfile != null) outfile.close(); } catch(IOException ce) { }
                     try { if(infile != null) infile.close(); } catch(IOException ce) { }
                     return false;
                 }
             }
        }

        return true;
    }



}
