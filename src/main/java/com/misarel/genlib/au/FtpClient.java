/*
 * Implements an FTP client over a TCP control connection to port 21, usable as a Swing window or
 * called directly by other code. Commands go out through sendCmd, which writes one CRLF-terminated
 * line and collects the reply with getResponse; responseIsError judges replies by their first
 * digit and records any 500 in a shared flag. Listings open a data connection either actively
 * through openAndNotifyDataPort or passively through getPassivePort, and a failed active listing
 * or download after a 500 reply switches the client to passive mode and retries. connect must
 * succeed before other commands, and parsed listings drive wildcard downloads, each run on its own
 * FileDownload thread.
 */
package com.misarel.genlib.au;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Output goes through print, which writes to standard output only in debug mode and to the text
 * area only after show has built the window, so code that never calls show can drive the client
 * without the controls from createGui being created.
 */
public class FtpClient extends JFrame implements ActionListener 
{
    /**
     * The fixed control port; the data connection's port is negotiated separately for each
     * listing.
     */
    private final int CNTRL_PORT = 21;
    /**
     * Default host, replaced by the constructor argument and again by each successful connect.
     */
    private String SERVER = "localhost";
    private String username = "anonymous";
    private String password = "anonymous@xyz.com";
    /**
     * Kept ending in a separator so that localDir + fileName forms a path; the constructor and
     * changeLocalDirectory both add one when it is missing.
     */
    private String localDir = "";
    private String L_PATHSEP = System.getProperty("file.separator");    
	
    // GUI Components
	private JButton bConnect, bLogin, bDisconnect, bList, bRetrieve, bStore, bQuit;
	private JButton bCwd, bPwd, bLcwd, bLpwd;
	private JCheckBox cbDeleteRemote;
	private JTextField tfServer, tfUsername, tfDownloadFile, tfRDirectory, tfLDirectory;
	private JPasswordField tfPassword;
	private JTextArea taCmdDisplay;
	private JTextArea taDirDisplay;
	
    // state variables
    private boolean connected = false;
    /**
     * Chooses how listings open their data connection; true by default, and set back to true when
     * an active-mode attempt fails after a 500 reply.
     */
    private boolean passiveMode = true;
    /**
     * Set only by main, so Quit exits the JVM only for the command-line launch.
     */
    private boolean standalone = false;
    /**
     * Set by responseIsError on any 500 reply and never cleared in this class; it gates the
     * passive-mode retries in getDirectoryListing and downloadFile.
     */
    private boolean fiveHundredError = false;
    private boolean loggedIn = false;
    /**
     * Becomes true in show only after createGui has run, so print never appends to taCmdDisplay
     * before the text area exists.
     */
    private boolean visible = false; 
    /**
     * Read after each complete wildcard download to decide whether to send DELE; the Retrieve
     * button overwrites it from the check box.
     */
    public boolean deleteOnDownload = false; 
    
    private boolean debug = false;    
    private long timeout = 600000L;                             // number of milliseconds before file download timeout
    private int serverResponseTimeout = 30;                     // number of seconds to wait on a server response
    
    // logical fields    
    private Socket ctrlSocket = null;
    /**
     * Outgoing command stream of the control socket; sendCmd and logout write to it.
     */
    private Writer writer = null;    
    /**
     * Line reader wrapped around isReader; getResponse checks both for readiness before reading so
     * it does not block while the server is silent.
     */
    private BufferedReader is = null;
    private InputStreamReader isReader = null; 
    
    /**
     * Optional receiver of status strings; every use in this class checks it for null first.
     */
    private FeedbackInterface feedback = null;
    
    public static final String EOL = "\r\n";
    private static final String VERSION = "2.02";
  /**
   * Shows the window before applying the flags, so the mode messages from setPassiveMode appear in
   * it; later flags win, so -active followed by -passive ends in passive mode.
   */
  public static void main(String[] args) throws IOException 
  {
    int i;
  	FtpClient gui = new FtpClient();
    gui.show();
    gui.setStandalone();                // indicates application     
    
    for(i = 0; (args != null) && (i < args.length); i++) {        
      if(args[i].equalsIgnoreCase("-debug"))
        gui.setDebug(true);
      else if(args[i].equalsIgnoreCase("-passive"))
        gui.setPassiveMode(true);
      else if(args[i].equalsIgnoreCase("-active"))
        gui.setPassiveMode(false);
    }
  }

  public FtpClient() { this(null, null, null); }
  
  /**
   * Null arguments keep the defaults for host, user and password; the local directory starts at
   * the JVM working directory with a separator appended, e.g. /home/x becomes /home/x/ where the
   * separator is '/'.
   */
  public FtpClient(String server, String user, String pass)
  {
    super("FTP CLIENT");
    this.localDir = System.getProperty("user.dir");
    if(!this.localDir.endsWith(L_PATHSEP)) this.localDir += L_PATHSEP;
    if(server != null) this.SERVER = server;
    if(user != null) this.username = user;
    if(pass != null) this.password = pass;    
  }
  
  /**
   * Sends QUIT and closes the control socket if the object is collected while still connected.
   */
  protected void finalize() {
    closeConnection();
  }

  /**
   * createGui must run before super.show so the frame has its content and size when it first
   * appears.
   */
  public void show() 
  {
    createGui();
    super.show();
    visible = true;
  }
  
  public boolean connected() {
    return connected;
  }
  
  public boolean passiveMode() {
    return passiveMode;
  }
  
  /**
   * Only affects the next data connection; nothing is sent to the server here.
   */
  public void setPassiveMode(boolean passive) {
    this.passiveMode = passive;
    if(passiveMode)
      print("FTP Client Switching to Passive Mode");
    else
      print("FTP Client Switching to Active Mode");
  }
  
  protected void setStandalone() {
    this.standalone = true;
  }
  
  public void setDeleteOnDownload(boolean del) {
    this.deleteOnDownload = del;
  }
  
  public void setDebug(boolean d) {
    this.debug = d;
  }
  
  /**
   * Set number of seconds to wait on server response
   */
  public void setServerResponseTimeout(int timeout) {
    // Accepts 10 to 120 seconds inclusive; any other value is ignored silently, e.g. 5 leaves the
    // previous value in place.
    if((timeout > 9) && (timeout < 121)) {
      this.serverResponseTimeout = timeout;
    }
  }
  
  /**
   * Set number of milliseconds to wait on download of a file before timing out
   * @param t the number of milliseconds to wait
   */
  public void setFileDownloadTimeout(long t) {
    // Values under 100 ms are rejected with a message and the old value kept; the value is the
    // first wait in localDownloadFile.
    if(t >= 100)
      this.timeout = t;
    else
      System.err.println("Invalid value for timeout: " + t);
  }
  
  public void setFeedback(FeedbackInterface f) {
    this.feedback = f;
  }
    
  /**
   * The returned path ends with a separator, ready for a file name to be appended.
   */
  public String getLocalDir() {
    if(localDir == null) return null;
    else
      return new String(localDir);
  }

  /**
   * Public entry to logout, which does nothing when not connected.
   */
  public void closeConnection() {
    logout();
  }

  /**
   * Uses the current SERVER with fixed anonymous credentials, ignoring the username and password
   * fields.
   */
  public boolean connectAnonymous() throws IOException {
    return connect(SERVER, "anonymous", "anonymous@xyz.com");
  }
  
  /**
   * Re-authenticates on the open control connection; unlike login, a rejected USER or PASS leaves
   * the connection open.
   */
  public boolean changeUser(String user, String pass) {
    String resp = "";
    if(!connected) {
      print("FTP> Not connected - unable to change user to " + user);
      return false;                            
    }
    try {
      resp = sendCmd("USER " + user);
      if(responseIsError(resp)) return false;
      resp = sendCmd("PASS " + pass);
      if(responseIsError(resp)) 
        return false;
      else {
        print("Changed user to " + user);
        return true;
      }
    } catch (IOException e) {
      print("Exception changing user to " + user);
      System.err.println(e.toString());
      return false;
    }
  }  

  /**
   * Uses the host from the constructor or the last successful connect, with the constructor's
   * credentials.
   */
  public boolean connect() throws IOException {
    return connect(SERVER, username, password);
  }

  /**
   * Opens the control socket, requires a 220 greeting, records url as SERVER and logs in only when
   * both user and pass are non-null; with either null it keeps an unauthenticated connection and
   * returns true. An existing connection is closed first, and every failure prints a message and
   * returns false instead of throwing.
   */
  public boolean connect(String url, String user, String pass) throws IOException 
  {
    if(url == null) return false;
    print("*** Version " + VERSION + " 06/21/2001 ***");        
    
    try {
    	String resp = "";
        
      if(connected) logout();
      
      print("Connecting to server " + url + " on port " + CNTRL_PORT);
      if(feedback != null)
      	feedback.setStatus("FTP> Connecting to server " + url + " on port " + CNTRL_PORT);
      	      
      // establish control connection
      ctrlSocket = new Socket(url, CNTRL_PORT);
      writer = new OutputStreamWriter(ctrlSocket.getOutputStream());
      is = new BufferedReader(isReader = new InputStreamReader(ctrlSocket.getInputStream()));
          
      // should be a status of 220
      resp = getResponse();
      // check for success
      if(resp.substring(0,3).equals("220")) {
        connected = true;
      }    	
    	  
      // Any other code, such as 421, closes the new socket before returning false.
      if(!connected) {
        ctrlSocket.close();
        print("Unable to connect to " + url); 
        if(feedback != null)
          feedback.setStatus("FTP> Unable to connect to " + url);          	
        return false;          
      }      
    
  	  print("Connected to " + url);
      if(feedback != null)
        feedback.setStatus("FTP> Connected to " + url);      		
      SERVER = url;
      
      // if we have a user name and password, log them in
      if((user != null) && (pass != null)) {          
        print("Logging in " + user + " to server " + url);
        // login calls logout when rejected, so a false here leaves the client disconnected.
        if(login(user, pass))
          return true;
        else {
          print("Unable to login user " + user + " to server "  + url);
          return false;
        }
      }
      
      print("Connection open to " + url + " but no login specified yet");
      return true;
    } catch(UnknownHostException ex) {
      print("Error connecting to unknown host.\n" + ex.toString());
      return false;
    } catch(IOException ex) {
      print("Couldn't get I/O for the connection to: " + url);
      if(feedback != null)
        feedback.setStatus("FTP> Couldn't get I/O for the connection to: " + url);            
      return false;
    } catch(Exception e) {
      print("Exception connecting to server " + url);
      print(e.toString());            
      return false;
    }
  }

  // Method to cwd to a remote directory
  public boolean changeRemoteDirectory(String dir) throws IOException {
  	String resp;
  	
    // Success means a 2xx reply; the null that sendCmd returns when disconnected also counts as
    // failure.
    resp = sendCmd("CWD " + dir);
    if(responseIsError(resp)) {
      if(feedback != null)
        feedback.setStatus("FTP> change remote directory to " + dir
                           + " was unsuccessful");        
      print("Change remote directory to " + dir + " was unsuccessful");
      return false;
    } else {
      if(feedback != null)
        feedback.setStatus("FTP> changed remote directory to " + dir);    	
      print("Changed remote directory to " + dir);
      return true;
    }
  }	
		
  // Method to cwd the FTP client side
  public boolean changeLocalDirectory(String newDir) {
    // A path ending in either slash is kept as given; otherwise the platform separator is added,
    // e.g. C:\tmp becomes C:\tmp\ on Windows, before checking that it names an existing directory.
    // On failure localDir is unchanged.
    if(!(newDir.endsWith("/")) && !(newDir.endsWith("\\")))
      newDir += L_PATHSEP;

	File flDir = new File(newDir);
	if(flDir.isDirectory()) {
	  localDir = newDir;
	  print("Local directory changed to: " + localDir);
      if(feedback != null)
        feedback.setStatus("FTP> Local directory changed to: " + localDir);	  
	  return true;
	} else {
      if(feedback != null)
        feedback.setStatus("FTP> change local directory to " + newDir
                           + " unsuccessful");        
	  print("Change directory command unsuccessful!");
	  return false;
	}
  }	
	
  // pass a boolean to determine whether to print the listing to command line
  public Hashtable getDirectoryListing(boolean doDisplay) throws IOException {
	Hashtable h;
	
	// Returns file name mapped to size text, or null on any failure. If active mode fails and a
	// 500 has been seen at any point, the client switches to passive mode and retries once.
	if(passiveMode())
	  h = getDirectoryListingPassive(doDisplay);
	else
	  h = getDirectoryListingActive(doDisplay);
	
	if(((h == null) && fiveHundredError) && !passiveMode()) {
	  setPassiveMode(true);
	  return getDirectoryListingPassive(doDisplay);
	} else
	  return h;
  }	
	
  /**
   * Active flow: TYPE A, PORT naming a local listening socket, LIST, then wait for the server to
   * connect back, read the listing until the server closes the data stream, and finally read the
   * completion reply. That last getResponse must follow the drained data, or the completion reply
   * would be read by the next command instead of its own reply.
   */
  private Hashtable getDirectoryListingActive(boolean doDisplay) throws IOException {
	BufferedReader bufferedreader = null;  	
  	Socket clientSocket = null;
  	Hashtable listing = new Hashtable();
  	
	if(!connected) return null;

    // indicate we want to process in ASCII mode
	String resp = sendCmd("TYPE A");
	if(responseIsError(resp)) return null;
	
	// obtain a data port
	ServerSocket serverSocket = openAndNotifyDataPort();
	if(serverSocket ==  null) return null;
	
	// send out a dir command
	resp = sendCmd("LIST");
	// The listening socket is closed before returning so no port stays open after a rejected LIST.
	if(responseIsError(resp)) { serverSocket.close(); return null; }
	
	// accepts the data connection...
	try { serverSocket.setSoTimeout(serverResponseTimeout * 1000); clientSocket = serverSocket.accept(); }
	catch (IOException ex) {
	  System.err.println("Accept failed: " + serverSocket.getLocalPort() + ", " + ex);
	}
	
	try {
	  try 
	  {
		bufferedreader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
		String s1;
		// process every line that's received
		while((s1 = bufferedreader.readLine()) != null) {
		  // add the item to the hashtable
		  addToTableFromListing(listing, s1);
		  if(doDisplay) print(s1);
		}
		if(bufferedreader != null)
		  bufferedreader.close();
		if(clientSocket != null)
		  clientSocket.close();
		if(serverSocket != null)
		 serverSocket.close();
		getResponse();
	  } catch (Exception e) {
	  	// On failure both sockets are closed and the pending control reply is still read, keeping
	  	// commands and replies in step, before returning null.
	  	System.err.println("Exception occurred with obtaining the remote listing: " + e.toString());
	  	try {
	  	  if(clientSocket != null) clientSocket.close();
	  	  serverSocket.close();
	  	} catch (IOException ce) { }
	  	getResponse();
	  	return null;
	  }
	} finally { }
	return listing;
  }	
  
  /**
   * Passive flow: TYPE A, then PASV to learn where to connect, connect out before sending LIST,
   * read the listing until end of stream and then read the final control reply.
   */
  private Hashtable getDirectoryListingPassive(boolean doDisplay) throws IOException {
    BufferedReader bufferedreader = null;  	
    Socket clientSocket = null;
    Hashtable listing = new Hashtable();
  	
    if(!connected) return null;
    
    // indicate we want to process in ASCII mode
    String resp = sendCmd("TYPE A");
    if(responseIsError(resp)) return null;
	
    try {
      clientSocket = getPassivePort();
      if(clientSocket == null) return null;
    } catch (Exception ex) {
      System.err.println("Exception with opening a passive port: " + ex.toString());
      return null;
    }
  
    //send out a list command, and retrieve dir. listing...
    resp = sendCmd("LIST");
    // A rejected LIST leaves the passive socket connected, so it is closed before returning null.
    if(responseIsError(resp)) {
      // close out this passive connection
      try { clientSocket.close(); return null; }
   	  catch (Exception e) {
        System.err.println("Unable to obtain remote directory listing: " + e);
        return null;
   	  }
    }

    try {
      try {
        bufferedreader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
        String s1;
        // process every line that's received
        while((s1 = bufferedreader.readLine()) != null) {
          // add the item to the hashtable
          addToTableFromListing(listing, s1);
          if(doDisplay) print(s1);                
        }
        if(bufferedreader != null)
          bufferedreader.close();
        if(clientSocket != null)
          clientSocket.close();
        // The completion reply is read only after the data socket is closed, leaving the control
        // stream clear for the next command.
        getResponse();          
      } catch (Exception e) {
        System.err.println("Exception occurred with obtaining the remote listing: " + e.toString());
        try { clientSocket.close(); } catch (IOException ce) { }
        getResponse();
        return null;
      }
    } finally { }     		
    return listing;
  }	  
  
  /**
   * Sends QUIT without reading its reply, then closes writer, reader and socket. Errors during
   * shutdown still mark the client disconnected, so later commands are refused by sendCmd rather
   * than written to a broken stream.
   */
  private void logout() {
  	if(!connected) return;
  	
    try {
      print("Command Line: " + "QUIT");
      writer.write("QUIT" + "\r\n");
      writer.flush();
      writer.close();
      is.close();
      ctrlSocket.close();
      connected = false;
      if(feedback != null)
        feedback.setStatus("FTP> connection closed to " + SERVER);    
    } catch (Exception ioe) {
      ioe.printStackTrace();
      connected = false;
      try { ctrlSocket.close(); } catch (IOException ce) { }
    }
  }
	
  /**
   * Judges by the first character: 2 means success, 4 or 5 means error (with a message for common
   * codes), null or empty counts as an error, and anything else, such as 150 or 331, is not an
   * error. A 500 also sets fiveHundredError.
   */
  public boolean responseIsError(String response) {
  	boolean err = false;
  	
  	if(response != null && response.length() > 0) {
      if(response.startsWith("2")) {
        // response is okay
        return false;
      } else if((response.startsWith("5")) || (response.startsWith("4")))
      {
        if(response.startsWith("500")) {
          // syntax error command not recognized
          fiveHundredError = true;
          print(SERVER + "> " + "500 Syntax Error, command not recognized");
        } else if(response.startsWith("501"))
          print(SERVER + "> " + "501 Syntax error in parameters");
        else if(response.startsWith("502"))
          print(SERVER + "> " + "502: command not implemented");
        else if(response.startsWith("503"))
          print(SERVER + "> " + "503 command not implemented for the parameter");
        else if(response.startsWith("530"))
          print(SERVER + "> " + "530 Not Logged in");
        else if(response.startsWith("550"))
          print(SERVER + "> " + "550 directory or file not found, cannot access");
        else if(response.startsWith("421"))
          print(SERVER + "> " + "421 Service not available, closing control connection");
        else if(response.startsWith("425"))
          print(SERVER + "> " + "425 Can't open data Connection");
        else if(response.startsWith("426"))
          print(SERVER + "> " + "426 Connection closed, transfer aborted");
        else if(response.startsWith("450"))
          print(SERVER + "> " + "450 Requested file action not taken, file unavailable (e.g., file busy)");
        else if(response.startsWith("451"))
          print(SERVER + "> " + "451 Requested action aborted. Local error in processing");        
        return true;
      }      
  	} else {
      print("No connection or invalid response");
      return true;
  	}      
  	// Reached for replies starting with 1, 3 or any other character.
  	return err;
  }
  
  /**
   * Splits a port into the two byte values PORT expects, high byte first: 5000 is 0001001110001000
   * in binary, so the halves 00010011 and 10001000 give "19,136" (19 * 256 + 136 = 5000). The
   * padding loop assumes the value fits in 16 bits, as ports do.
   */
  public static String intToDecimalString(int i) {
  	String s = "";
  	String s1 = "";
  	String s2 = "";
  	s1 = Integer.toBinaryString(i);
  	s2 = "";
	while(s1.length() != 16)
	  s1 = "0" + s1;
    s2 = s1.substring(8, s1.length());
	s1 = s1.substring(0, 8);
	s = binaryToDecimal(s1) + "," + binaryToDecimal(s2);
	return s;
  }
	
  /**
   * Reads 0 and 1 digits most significant first, e.g. "10001000" gives 128 + 8 = 136.
   */
  public static int binaryToDecimal(String s) {
  	int i = 0;
  	for(int j = 0; j < s.length(); j++) {
      int k = Integer.parseInt(s.substring(j, j + 1));
	  i = (int)(i + k * Math.pow(2D, s.length() - j - 1));
  	}
  	return i;
  }	
  
  /**
   * Parses one line of a Unix-style long listing. The first of the four permission patterns found
   * marks where tokenizing starts; from there the permissions, link count, owner and group are
   * skipped, the fifth token is the size, three date and time tokens are skipped and the ninth is
   * the name, so a name containing spaces is stored as its first word. Lines without any pattern
   * add nothing.
   */
  private void addToTableFromListing(Hashtable tbl, String line)
  {
    String rFileSize = null;
    String rFileName = null;
    int pos = -1;
    	
    line = line.trim();
	    
    // check to make sure the file is readable
    if(pos == -1) pos = line.indexOf("-r--r");
    if(pos == -1) pos = line.indexOf("-rw-r");
    if(pos == -1) pos = line.indexOf("-r-xr");
    if(pos == -1) pos = line.indexOf("-rwxr");
    	
    if(pos != -1) {
      // extract the file information       
      StringTokenizer tok = new StringTokenizer(line.substring(pos));
      for(int i = 0; (i < 4) && tok.hasMoreTokens(); i++) tok.nextToken();
      if(tok.hasMoreTokens())
        rFileSize = tok.nextToken();
      for(int i = 0; (i < 3) && tok.hasMoreTokens(); i++) tok.nextToken();
      if(tok.hasMoreTokens())
        rFileName = tok.nextToken();
      // A later line with the same name replaces the earlier size.
      if(rFileSize != null && rFileName != null && isPlainFileName(rFileName))
        tbl.put(rFileName, rFileSize);
    }    	
  }
  
  // a listed name must refer to a file within the listed directory
  private static boolean isPlainFileName(String name) {
    // Rejects the empty name, any name containing either slash, and the . and .. entries; e.g.
    // ../x and sub/x are refused while x.txt passes.
    return name.length() > 0
      && name.indexOf('/') < 0 && name.indexOf('\\') < 0
      && !name.equals(".") && !name.equals("..");
  }
  
  /**
   * Sends USER then PASS; a 331 reply to USER is not an error, so PASS follows. Any rejection
   * drops the whole connection through logout, which is why connect reports a failed login as a
   * failure.
   */
  private boolean login(String user, String pass) throws IOException {
    String resp = "";  	

    resp = sendCmd("USER " + user);
    if(responseIsError(resp)) { logout(); return false; }
    resp = sendCmd("PASS " + pass);
    if(responseIsError(resp)) { logout(); return false; }
    return true;
  }

  /**
   * Returns the server's reply text, or null when not connected or when writing fails;
   * responseIsError treats null as an error, so callers pass the result straight to it. Password
   * commands are masked in the log.
   */
  public String sendCmd(String cmd) throws IOException {
  	if(!connected) {
      print("FTP> Not connected - unable to send cmd " + cmd);
      return null;
  	}
  
    if(cmd.startsWith("PASS "))
      print("FTP> PASS **********");
    else
      print("FTP> " + cmd);
    
    try {
      // FTP expects CRLF line endings on the control connection; the flush pushes the command out
      // before the reply is awaited.
      writer.write(cmd + "\r\n");
      writer.flush();
    } catch(Exception e) {
      System.err.println("ERROR with sending command: " + cmd + " - " + e);
      return null;
    }

    return getResponse();
  }
  
  /**
   * Polls the control stream every 100 ms, up to serverResponseTimeout * 10 idle polls (300 with
   * the default 30 seconds), joining reply lines with no separator. A reply ends at a line whose
   * first three characters match the first line's code and whose fourth is a space or absent, e.g.
   * 220-Welcome then 220 Ready gives 220-Welcome220 Ready.
   */
  public String getResponse() throws IOException {
  	String reply = null;
    String ret = "";
    String rcode = "";
    
    try {
      boolean keep_reading = true;
      boolean first_pass = true;
      int cnt = 0;
      int total_cnt = 0;
      int waitLoops = this.serverResponseTimeout * 10;
      
      while((keep_reading) && (cnt < waitLoops))
      {
        if(isReader.ready() || is.ready())
          reply = is.readLine();
        else
          reply = null;          
          
        if(reply != null) {
          // skip empty lines
          if(reply.length() <= 0) continue;
          // A first line shorter than three characters makes substring throw, which the outer
          // catch turns into 400 IO Response Error.
          if(first_pass) rcode = reply.substring(0,3);
          print(SERVER + "> " + reply); 
          ret += reply;            
          // check the reply, see if we need to loop for more
          if(reply.length() >= 3) {
            if(reply.length() > 3 && reply.charAt(3) == '-')
              keep_reading = true;            
            else {
              // looking for matching code and a space in 4th position, or nothing after the code
              String rc = reply.substring(0,3);
              if(rc.equals(rcode) && (reply.length() == 3 || reply.charAt(3) == ' '))
                keep_reading = false;
            }
          }
          
          first_pass = false;
        } else {
          Thread.currentThread().sleep(100);
          cnt++;
        }
        
        // check if we have timed out
        if((cnt >= waitLoops) && keep_reading) {
          // show a popup message asking wait another timeout seconds
          total_cnt += cnt;
          int act = JOptionPane.showConfirmDialog(null, this.serverResponseTimeout
            + " second timeout waiting for server response\n"
            + "Do you wish to keep waiting?",
            "FTP Client-Server Connection", JOptionPane.YES_NO_OPTION);            
          if(act == JOptionPane.YES_OPTION) { cnt = 0; }
          else {
            System.err.println((total_cnt / 10) + " second timeout on server response");
            if(ret != null)
              return ret;
            else
              return "400 IO Response Error - Timeout";
          }
        }        
      }
      if(ret != null && ret.length() > 0)
        return ret;
      else
        return "200";
    } catch (Exception ex) {
      System.err.println("Exception occured with getResponse " + ex.toString());
      return "400 IO Response Error";
    }
  }  
  
  // a second method for returning a multi-line response
  private String getResponse2() throws IOException {
    // Blocking variant with no timeout: if the first line's fourth character is '-', it reads
    // until a line with the same code and a space. Continuation lines are appended after a space
    // and the final line without its code, e.g. 230-Hi, more, 230 OK gives 230-Hi more OK.
    StringBuffer reply = new StringBuffer(is.readLine());
    // default return code is the first 3 chars
    String replyCode = reply.toString().substring(0, 3);
	
    // first 4 chars is code and "-"
    if(reply.charAt(3) == '-') {
      boolean complete = false;
      while(!complete) {
        // Get another line of response
        String line = is.readLine();
        if(line.substring(0,3).equals(replyCode) && (line.charAt(3) == ' ')) {
          line = line.substring(3);
          reply.append(line);
          complete = true;
        }
        else // starts with "XYZ-" or does not have space in position 4
        { reply.append(" "); reply.append(line); }
      }
    }
    return reply.toString();
  }  
  
  /**
   * Keeps only the last non-empty line rather than the whole reply. It drains whatever is ready,
   * then sleeps 300 ms per pass while nothing has arrived or more is ready, stopping after 20
   * passes once nothing more is ready (about 6 seconds) and returning 200 if nothing came.
   */
  public String getResponse0() throws IOException {
  	String ret = null;
  	
    try {
      while(is.ready()) {
      	String reply = is.readLine();
        if(reply != null && reply.length() > 0) {
      	  print(SERVER + "> " + reply);
      	  ret = reply;
        }
      }

      int cnt = 0;
      while((ret == null || ret.length() <= 0) || is.ready()) 
      {
        Thread.currentThread().sleep(300);               
      	String reply = null;
        if(is.ready()) reply = is.readLine();
      	if(reply != null && reply.length() > 0) {
      	  print(SERVER + "> " + reply);
          ret = reply;
      	}      
      	cnt++;
      	
      	// don't wait for too long
      	if((cnt >= 20) && !is.ready()) break;
      }      
      if(ret != null && ret.length() > 0)
        return ret;
      else
        return "200";
    } catch (Exception ex) {
      System.err.println("Exception occured with getResponse " + ex.toString());
      return "400 IO Response Error";
    }
  }	
  
  // Method to send the port command to the server so that a data
  // connection can be made. Note that it opens a port, and the server
  // will then open a connection with the client's port.
  public ServerSocket openAndNotifyDataPort() {
  	ServerSocket serverSocket = null;
  	String hostString = null;
  	
  	try {
	  // opens a server socket with a system assigned port number
	  serverSocket = new ServerSocket(0);
	  hostString = ctrlSocket.getLocalAddress().getHostAddress();
	  hostString = hostString.replace('.', ',');
      String resp = sendCmd("PORT " + hostString + "," + intToDecimalString(serverSocket.getLocalPort()));
      if(responseIsError(resp)) {
      	System.err.println("Server did not respond well to the PORT command");
      	serverSocket.close();
      	return null;
      }
	  return serverSocket;
	  
    } catch(Exception e) {
      // couldn't create a data port connection, exit method
      System.err.println("Could not create a server socket for accepting the data port from remote server.");
      return null;
    }  	
  }
  	
  // Method for getting a data port connection using PASSIVE method
  // Parses the reply command for the port and connects to that 
  // port for listing data
  public Socket getPassivePort() throws IOException {
  	// Returns a socket already connected to the server's data port, or null if PASV is rejected or
  	// the port numbers do not parse.
  	Socket dsock;

    // attempt to make the server transfer to Passive mode
    String reply = sendCmd("PASV");					
    if(responseIsError(reply)) {
      System.err.println("Unable to switch to PASSIVE mode");
      return null;
    } else {
      dsock = null;    	  	
      int i = 0;
      String ip;
      int port = -1;
      // parse the reply command for the port
      StringTokenizer tok = new StringTokenizer(reply, "()");
      // skip everything before the tuple containing the port
      tok.nextToken();
      String pt = tok.nextToken();
      StringTokenizer st = new StringTokenizer(pt, ",");
      String[] parts = new String[6];
      // array will have the 4 numbers representing ip address and two
      // numbers representing port number
      while(st.hasMoreElements()) {
        try { parts[i] = st.nextToken(); i++; }
        catch(NoSuchElementException e) {
          e.printStackTrace();
          return null;
        }
      }
      ip = parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
      try {
        // The first port number is the high byte, so shifting by 8 multiplies it by 256.
        int big = (Integer.parseInt(parts[4])) << 8;
        int small = Integer.parseInt(parts[5]);
        port = big + small;
      } catch(NumberFormatException e) {
        e.printStackTrace();
        return null;
      }
  
      print("Passive port is " + port);
      if(ip == null || port == -1)
        throw new IOException();	
  
      dsock = new Socket(ip, port);
      return dsock;
    }  
  }
	
  //////////////////////////////////////////////////////////////////////////////////////////////
  private void createGui()
  {
  	// text area where messages and responses are displayed
    taCmdDisplay = new JTextArea();
    taCmdDisplay.setEditable(false);
    taCmdDisplay.setBackground(Color.white);
    taCmdDisplay.setBorder(BorderFactory.createLoweredBevelBorder());
    
    // The scrolling message area fills the centre of the window; all controls sit below it.
    JScrollPane sp = new JScrollPane(taCmdDisplay);
    sp.setBorder(BorderFactory.createLoweredBevelBorder());    
    
  	// create button components    
  	bConnect = new JButton("Connect");
  	bConnect.addActionListener(this);
    bConnect.setForeground(Color.blue);    
  	bLogin = new JButton("Login");
  	bLogin.addActionListener(this);
    bLogin.setForeground(Color.blue);    
  	bDisconnect = new JButton("Disconnect");
  	bDisconnect.addActionListener(this);
  	bCwd = new JButton("Change Remote Dir");
  	bCwd.addActionListener(this);
  	bPwd = new JButton("Remote PWD");
  	bPwd.addActionListener(this);
  	bLcwd = new JButton("Change Local Dir");
  	bLcwd.addActionListener(this);
  	bLpwd = new JButton("Local PWD");
  	bLpwd.addActionListener(this);
    bList = new JButton("List Remote Dir");
    bList.addActionListener(this);      
  	bRetrieve = new JButton("Retrieve");
  	bRetrieve.addActionListener(this);
  	bQuit = new JButton("Quit");
  	bQuit.addActionListener(this);
    bQuit.setForeground(Color.blue);
    
    // check boxes for file download options
    cbDeleteRemote = new JCheckBox("Delete Remotely");
    
    // create text field objects
    tfServer = new JTextField(SERVER);
    // The server, username and password fields start from SERVER and the constructor's values, so
    // those arguments appear pre-filled.
    tfUsername = new JTextField(username);
    tfPassword = new JPasswordField(password);
    tfDownloadFile = new JTextField(30);
    tfRDirectory = new JTextField(30);
    tfLDirectory = new JTextField(30);
    
    // create connection panel   
    JPanel tp0w = new JPanel(new GridLayout(3, 1));
    // Labels and fields use matching three-row grids so each label lines up with its field.
    tp0w.add(new JLabel(" Server:        "));
    tp0w.add(new JLabel(" Username:      "));
    tp0w.add(new JLabel(" Password:      "));
    JPanel tp0c = new JPanel(new GridLayout(3, 1));
    tp0c.add(tfServer);
    tp0c.add(tfUsername);
    tp0c.add(tfPassword);
    JPanel tp0e = new JPanel();
    tp0e.add(bConnect);
    tp0e.add(bLogin);
    tp0e.add(bDisconnect);
    
    JPanel tpn = new JPanel(new BorderLayout());
    tpn.add(new JPanel(), BorderLayout.NORTH);
    tpn.add(tp0w, BorderLayout.WEST);
    tpn.add(tp0c, BorderLayout.CENTER);
    tpn.add(tp0e, BorderLayout.EAST);
    tpn.add(new JPanel(), BorderLayout.SOUTH);
    
    // create the panels
    JPanel tp1 = new JPanel(new BorderLayout());
    JPanel tpl = new JPanel(new GridLayout(3, 1));
    tpl.add(new JLabel(" File(s) to Get:"));
    tpl.add(new JLabel(" Remote Directory:"));
    tpl.add(new JLabel(" Local Directory:"));
    
    JPanel tpc = new JPanel(new GridLayout(3, 1));
    tpc.add(tfDownloadFile);
    tpc.add(tfRDirectory);
    tpc.add(tfLDirectory);

    // Each action sits in its own left-aligned row beside the field it reads: Retrieve uses the
    // file field, the two change-directory buttons their directory fields.
    JPanel tpe = new JPanel(new GridLayout(3, 1));
    JPanel tpe1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    tpe1.add(bRetrieve);
    tpe1.add(cbDeleteRemote);    
    JPanel tpe2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    tpe2.add(bCwd);
    JPanel tpe3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
    tpe3.add(bLcwd);
    
    tpe.add(tpe1); tpe.add(tpe2); tpe.add(tpe3);
    
    tp1.add(tpl, BorderLayout.WEST);
    tp1.add(tpc, BorderLayout.CENTER);
    tp1.add(tpe, BorderLayout.EAST);    
    
    JPanel tp = new JPanel(new BorderLayout());
    tp.add(tpn, BorderLayout.NORTH);
    tp.add(tp1, BorderLayout.CENTER);
    
    JPanel bp = new JPanel();
    bp.add(bPwd);
    bp.add(bLpwd);
    bp.add(bList);
    bp.add(new JLabel("                  "));
    bp.add(bQuit);        
    
    JPanel cp = new JPanel(new BorderLayout());
    cp.add(tp, BorderLayout.CENTER);    
    cp.add(bp, BorderLayout.SOUTH);
        
    // set content pane content
    this.getContentPane().setLayout(new BorderLayout());    
    this.getContentPane().add(sp, BorderLayout.CENTER);
    this.getContentPane().add(cp, BorderLayout.SOUTH);    

    this.getContentPane().setBackground(Color.lightGray);
    // Fixed initial size; the message area takes whatever height the controls leave.
    setSize(750, 500);
  }  
  //////////////////////////////////////////////////////////////////////////////////////////////  
  
  public void actionPerformed(ActionEvent e)
  {
  	// Dispatches on the button that fired; Connect, Login, Disconnect, Change Local Dir, Local PWD
  	// and Quit work at any time, while the other four buttons run only once a control socket and
  	// its streams exist.
  	Object src = e.getSource();
  	
  	if(src == bConnect) {
      try {
      	// get user name and password...
      	String uid = tfUsername.getText().trim();
      	String pwd = new String(tfPassword.getPassword()).trim();
      	// A blank username or password connects without logging in, leaving the Login button for
      	// later.
      	if(uid.length() <= 0 || pwd.length() <= 0) {
      		uid = null;
      		pwd = null;
      	}
        if(connect(tfServer.getText(), uid, pwd)) {
          bConnect.setForeground(Color.green);
          // Green marks a live connection and, when credentials were sent, a logged-in user.
          if(uid != null) bLogin.setForeground(Color.green);
        }
      } catch (IOException ex) {
        print("I/O error occurred for the connection to: " + tfServer.getText());
      }
  	}
  	// login button
  	else if(src == bLogin) {
  	  String uid = tfUsername.getText().trim();
  	  String pwd = new String(tfPassword.getPassword());
  	  
  	  if(uid.length() <= 0 || pwd.length() <= 0) {
  	  	// display error and return
  	  	print("Invalid username or password");
  	  	return;
  	  }
  	  
  	  try {
  	    // Connects without credentials first if needed; a rejected login then disconnects again
  	    // inside login.
  	    if(!connected) connect(tfServer.getText(), null, null);
  	    if(connected && login(uid, pwd)) {
          print("User " + uid + " logged in");
          bLogin.setForeground(Color.green);
  	    } else
          print("Unable to log in user " + uid);
  	  } catch(Exception exp) {
  	  	System.err.println("Unable to login specified user: " + exp);
  	  }
  	}
  	// disconnect
  	else if(src == bDisconnect) {
  	  try { 
  	  	logout();
  	  	bConnect.setForeground(Color.blue);
  	  	bLogin.setForeground(Color.blue); 
  	  }
  	  catch(Exception exce) { exce.printStackTrace(); }
  	} else if(src == bLcwd) changeLocalDirectory(tfLDirectory.getText());
  	else if(src == bLpwd) print("Local directory is: " + localDir);
  	else if(src == bQuit) {
	  try { logout(); }
	  catch (Exception ex) { ex.printStackTrace(); }
	  finally {
        dispose();
        // Only the command-line launch exits the JVM; an embedding caller keeps running with the
        // window disposed.
        if(standalone) System.exit(0);
	  }
  	}
  	// check that connection is established
  	else if(ctrlSocket != null && writer != null && is != null) {
	  try {
        // get remote directory
	    String rdir = tfRDirectory.getText().trim();
        String file = tfDownloadFile.getText().trim();
  	  	
  	    if(src == bCwd) changeRemoteDirectory(rdir);
  	    else if(src == bPwd) sendCmd("PWD");
  	    else if(src == bList) getDirectoryListing(true);
  	    else if(src == bRetrieve) {
          // The check box is copied into deleteOnDownload for this retrieval; only the wildcard
          // path of downloadWildcardFiles acts on it.
          deleteOnDownload = cbDeleteRemote.isSelected();
  	  	  downloadWildcardFiles(file);
  	    }
  	  
      } catch (Exception ex) {
        ex.printStackTrace();
      }
  	}
  }  
  
  /**
   * Messages are dropped entirely when neither debug nor visible is set.
   */
  public void print(String str) {
  	if(debug) System.out.println(str);
  	if(visible) taCmdDisplay.append(str + "\n");
  }
  
  /**
   * Returns -1 for text that is not a plain integer, e.g. 1,234 or 12K; downloadWildcardFiles then
   * skips the size check.
   */
  public long getLongValue(String str) {
  	try {
  	  return Long.parseLong(str);
  	} catch(NumberFormatException e) {
      return -1L;
  	}
  }  
  
  /**
   * Only one * acts as a wildcard: a leading one is stripped from the front, otherwise a trailing
   * one from the back, and any other * is matched literally. So *.txt takes names ending in .txt,
   * data* names starting with data, and * alone every listed name, since every name ends with the
   * empty suffix. Text without a leading or trailing * is fetched as one literal name. Returns the
   * count completed, even after an exception.
   */
  public int downloadWildcardFiles(String ftype) throws IOException {
  	int cnt = 0;
  	try { 
  	  if(ftype.startsWith("*") || ftype.endsWith("*"))
  	  {
        Hashtable tbl = null;
        String ending = null;
        String begin = null;
        
        if(ftype.startsWith("*"))
          ending = ftype.substring(1);
        else if(ftype.endsWith("*"))
          begin = ftype.substring(0, ftype.length() - 1);
          
        // The listing is printed as well as parsed, and a failed listing ends the call with 0.
        tbl = getDirectoryListing(true);
        if(tbl == null) return 0;
        
        // Keys and values come from two enumerations of the same table walked in step, pairing
        // each name with the size text from its listing line.
        Enumeration keys = tbl.keys();
        Enumeration values = tbl.elements();
        String fname = "", fsize = "";
        
        while(keys.hasMoreElements()) {
          fname = (String)keys.nextElement();
          fsize = (String)values.nextElement();
          
          // only download files matching the wildcard pattern
          boolean okay = false;
          if((ending != null) && (fname.endsWith(ending)))
            okay = downloadFile(fname);  
          else if((begin != null) && fname.startsWith(begin))
            okay = downloadFile(fname);              
          
          // Compares the local file with the listed size: a shorter file is deleted and not
          // counted, an equal one is counted and optionally removed from the server, and a longer
          // file or an unparsable size is left in place uncounted.
          if(okay) {
            // check that the file downloads completely
            File f = new File(localDir + fname);
            if(f.exists()) {
              long filesize = getLongValue(fsize);
              if(filesize == -1) continue;
              if(f.length() < filesize) {
                // the entire file was not downloaded
                f.delete();
                System.err.println("Unsuccessful in downloading entire file: " + fname);
                if(feedback != null)
                  feedback.setStatus("FTP> Unsuccessful in downloading entire file: " + fname);                                  
              } 
              else if(f.length() == filesize) {
                // success
                if(deleteOnDownload) {
                  String resp = sendCmd("DELE " + fname);
                  // A failed DELE is reported but the file still counts, since the local copy
                  // matched the listed size.
                  if(responseIsError(resp)) {
                    print("Unable to delete file " + fname + " from server");
                    if(feedback != null)
                      feedback.setStatus("FTP> Unable to delete file " + fname + " from server");                          
                  } else {
                    print("Deleted file " + fname + " from server");
                    if(feedback != null)
                      feedback.setStatus("FTP> deleted file " + fname + " from server");                                            
                  }
                }
                cnt++;                                                  
              }
            }
          }
        }
      }
      else { if(downloadFile(ftype)) cnt++; }
      
      return cnt;
    } catch (Exception e) {
      print("Exception with file download"); 
      System.err.println("Exception with file download " + e.toString());
      return cnt;
    }
  }  

  // downloads a file and tries again if doesn't work
  public boolean downloadFile(String fname) {
    // Tries once in the current mode; only an active-mode failure with a 500 seen at some point
    // switches to passive mode for one retry.
    boolean okay = localDownloadFile(fname);
    if((!okay) && (!passiveMode()) && fiveHundredError) {
      setPassiveMode(true);
      okay = localDownloadFile(fname);
    }        	
    return okay;
  }  
  
  /**
   * Runs the transfer on a FileDownload thread and waits: first up to timeout milliseconds (10
   * minutes by default), then in 45-second steps while the thread is active with neither an error
   * nor success. An error returns false; no error but no success is treated as a timeout and calls
   * stopDownload. An interrupted join lands in the catch and also returns false.
   */
  private boolean localDownloadFile(String fname) {
    if(feedback != null)
      feedback.setStatus("FTP> beginning download of " + fname);
      
    FileDownload fd = new FileDownload(this, fname);
    fd.start();
    try {
      // have the main thread wait for the new thread to finish
      fd.join(timeout);
      
      while(!fd.error() && !fd.getReturnValue() && fd.isActive())
        fd.join(45000);
      
      if(fd.error()) {
        print("Error occurred with download of " + fname);
        if(feedback != null)
          feedback.setStatus("FTP> error downloading " + fname);
        return false;
      } else if(!fd.getReturnValue()) {
        // we timed out
        fd.stopDownload();
        print("Download of " + fname + " timed out");
        if(feedback != null)
          feedback.setStatus("FTP> download of " + fname + " timed out");            
        return false;
      } else if(feedback != null)
        feedback.setStatus("FTP> downloaded " + fname);
    } catch(Exception e) {
      print("File download was interrupted");
      return false;
    }
    
    return fd.getReturnValue();    
  }
  
  // Method to send a No Operation to server to prevent it timing out
  public void noop() {
    // The reply is read by sendCmd and discarded; any exception is swallowed so a keep-alive never
    // disturbs the caller.
    try { sendCmd("NOOP"); 
    } catch(Exception e) { }
  }	  
}
