package com.misarel.genlib.io.conn;

import com.misarel.genlib.util.AbstractTool;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.Log;
import com.misarel.genlib.util.ToolProvider;

import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 *
 * Creates and manages a set of connections.
 *
 */

public abstract class ConnectionManager
extends AbstractTool
implements ConnectionListener, Runnable
{
    //----------------------------------------------------------------------
    // Class data
    //

    /**
     * Connection manager startup event.
     * This event is notified after the connection manager thread
     * has been started.
     */
    public static final int CONNMGR_STARTUP         = 0;
    /**
     * Connection manager shutdown event.
     * This event is notified after the connection manager
     * thread has been shutdown.
     */
    public static final int CONNMGR_SHUTDOWN        = 1;
    /**
     * New connection added.
     * Indicates that a new connection has successfully been accepted.
     */
    public static final int CONNMGR_NEW_CONNECTION  = 2;
    /**
     * Lost a connection.
     * This event indicates that a connection has been shutdown.
     */
    public static final int CONNMGR_LOST_CONNECTION = 3;
    /**
     * ConnectionManager encountered an exception.
     * The exception object is passed as the event data.
     */
    public static final int CONNMGR_EXCEPTION       = 7;
    /**
     * General error.
     * An error occurred within the ConnectionManager. Optional data
     * detailing the error is passed as the event data.
     */
    public static final int CONNMGR_ERROR           = 8;
    /**
     * Last reserved value for ConnectionManager events.
     */
    public static final int CONNMGR_LAST_RESERVED   = 9;

    //-----------------------------------------------------------------------
    // Debug support
    //

    /** Show stack trace on encountered exception. */
    public static boolean DEBUG_StackTrace = false;

    /** Trace major ConnectionManager methods. */
    public static boolean DEBUG_Methods = false;

    //----------------------------------------------------------------------
    // Connection manager data
    //

    /** Name shown in debugging output. */
    protected String baseName;
    /** Address to listen for incoming connections. */
    protected ConnectionAddress connAddress;
    /** Connectionmanager listeners. */
    protected ArrayList listenerList;
    /** Connection factory for creating Connection's. */
    protected ConnectionFactory connFactory;
    /** ArrayList of Connection. */
    protected ArrayList connList;
    /** Background thread for connections. */
    protected volatile Thread connThread;
    /** Configuration parameter block for all Connections. */
    protected ConfigParam connConfigParamBlock;
    /** Base log entry for output logging. */
    protected Log.LogEntry baseLog;

    //----------------------------------------------------------------------
    // Construction
    //

    /** Create and initialize new ConnectionManager. */
    public ConnectionManager(ConnectionFactory cf) {
	if(DEBUG_Methods)
	    debugOut("ConnectionManager(-)");
	// The factory may be null here. startup() refuses to run until one is set.
	connFactory = cf;
	putProperty("name", "ConnectionManager");
	connAddress = null;
	connThread = null;
	listenerList = new ArrayList(1);
	connList = new ArrayList(3);
	// Starts with the null log, so logging calls need no null checks before setLogEntry().
	baseLog = Log.getNullLog().getEntry(null);
	connConfigParamBlock = null;
    }

    /** Run thread to wait for and process new connections.  */
    public abstract void run();

    //----------------------------------------------------------------------
    // ConnectionListener interface methods
    //

    /**
     * Event notification from a Connection object.
     * This method is notified of events from the registered Connections.
     * The shutdown event will remove the Connection from the ConnectionList,
     * disable ConnectionListener notification from it, and fire a
     * lost connection event to the ConnectionManager listeners.
     *
     * @param cevt  The notification event.
     */
    public void connectionEvent(ConnectionEvent cevt) {
	if(DEBUG_Methods)
	    debugOut("connectionEvent(" + cevt + ")");
	// Check for shutdown event
	if(cevt.getAction() != 0)
	    return;
	// Remove Connection object
	Connection conn = (Connection) cevt.getSource();
	// connThread is null during shutdown(), so if closing a connection there raises a shutdown
	// event, it is not logged a second time. The lost connection event is still fired.
	if(connThread != null) {
	    baseLog.info("connection shutdown event: "
			 + conn.getName());
	}
	// Stop listening first so the same Connection cannot re-enter this method. Removing an entry
	// that shutdown() already took off the list has no effect.
	conn.removeConnectionListener(this);
	synchronized(connList) {
	    connList.remove(conn);
	}
	fireLostConnectionEvent(conn);
    }

    //----------------------------------------------------------------------
    // Tool interface methods
    //

    /** Process generic connection manager commands. */
    @Override
    public CommandResult processCommand(Command cmd) {
	if(DEBUG_Methods)
	    debugOut("processCommand(" + cmd + ")");
	if(cmd == null)
	    return new CommandResultError("Null command");
	String key = cmd.getCommand();
	if(key == null)
	    return new CommandResultError("Null command.command");
	// Command names are matched case-insensitively.
	key = key.toUpperCase();
	if(key.equals("STARTUP")) {
	    try {
		startup();
		return new CommandResult("startup");
	    }
	    catch(Exception e) {
		if(DEBUG_StackTrace)
		    debugException(e);
		return new CommandResultError("startup failed: " + e);
	    }
	}
	else if(key.equals("SHUTDOWN")) {
	    shutdown();
	    return new CommandResult("shutdown");
	}
	else if(key.equals("GET_STATUS")) {
	    return new CommandResult(getStatus());
	}
	else if(key.equals("GET_ADDRESS")) {
	    // Yields "null" when no address has been set.
	    return new CommandResult(connAddress + "");
	}
	else if(key.equals("SET_ADDRESS")) {
	    try {
		if(cmd.getArgumentCount() != 2)
		    return new CommandResultError("Invalid number of arguments for connection address: <ip/hostname> <port>");
		// Joins host and port with a space, the format makeAddress() splits on.
		String astr = cmd.getArgument(0) + " " + cmd.getArgument(1);
		try {
		    ConnectionAddress addr = makeAddress(astr);
		    setAddress(addr);
		    return new CommandResult("Address=" + addr);
		}
		catch(Exception e) {
		    if(DEBUG_StackTrace)
			debugException(e);
		    return new CommandResultError("Unable to set connection address:\n  " + e);
		}
	    }
	    catch(Exception e) {
		if(DEBUG_StackTrace)
		    debugException(e);
		return new CommandResultError("Unable to set connection address:\n  " + e);
	    }
	}
	else if(key.equals("GET_CONNECTIONLIST")) {
	    String str = "ConnectionList:";
	    synchronized(connList) {
		for(int i = 0; i < connList.size(); i++) {
		    Connection conn = (Connection) connList.get(i);
		    str += "\n  " + conn;
		}
	    }
	    return new CommandResult(str);
	}
	else if(key.equals("CCMD")) {
	    return connectionCommand(cmd.getArguments());
	}
	else if(key.startsWith("SET_DEBUG_")) {
	    boolean bflg = false;
	    if(cmd.getArgumentCount() == 1) {
		// Appending "" turns a null argument into "null", so toUpperCase() cannot fail. Anything
		// other than 1, YES, TRUE or ON, or a wrong argument count, gives false.
		String str = cmd.getArgument(0) + "";
		str = str.toUpperCase();
		if(str.equals("1") || str.equals("YES")
		   || str.equals("TRUE") || str.equals("ON")) {
		    bflg = true;
		}
	    }
	    // A SET_DEBUG_ name that matches neither flag changes nothing but still returns a plain
	    // result.
	    if(key.equals("SET_DEBUG_STACKTRACE"))
		DEBUG_StackTrace = bflg;
	    else if(key.equals("SET_DEBUG_METHODS"))
		DEBUG_Methods = bflg;
	    return new CommandResult(key + "=" + bflg);
	}
	return new CommandResultError("Unknown command: " + cmd);
    }

    /** Returns configuration parameters for this tool. */
    @Override
    public ConfigParam getConfigParams() {
	ConfigParam cblk = super.getConfigParams();
	// Writes out the current address, as SET_ADDRESS reads it, and the block new Connections are made with.
	if(connAddress != null)
	    cblk.addSubParam("set_Address", connAddress.getName() + " " + connAddress.getPort());
	if(connConfigParamBlock != null)
	    cblk.addSubParam(connConfigParamBlock);
	return cblk;
    }

    /**
     * Unload this tool from the ToolProvider.
     * The ConnectionManager is shutdown cleanly.
     */
    @Override
    public void unload(ToolProvider tprov) {
	// Unloading always shuts the manager down. Calling it when the manager is not running is a
	// no-op.
	super.unload(tprov);
	shutdown();
    }

    //----------------------------------------------------------------------
    // ConnectionManager methods
    //

    /** Returns the name of this connection manager. */
    public String getName() {
	return toString();
    }

    /** Sets the name of this connection manager. */
    public void setName(String name) {
	putProperty("name", name);
    }

    /** Returns the status of this connection manager. */
    public String getStatus() {
	StringBuffer buf = new StringBuffer();
	buf.append("ConnectionManager: " + getName());
	buf.append("\n  isRunning=" + isRunning());
	buf.append("\n  Address=" + connAddress);
	synchronized(connList) {
	    for(int i = 0; i < connList.size(); i++) {
		Connection con = (Connection) connList.get(i);
		buf.append("\n*  " + con.getStatus());
	    }
	}
	return buf.toString();
    }

    /**
     * Starts this connection manager.
     * The background thread to wait for and process new connections is
     * created and started. The startup notification event is notified
     * to all ConnectionManagerListeners. If the connection thread is already
     * running, this method does nothing.
     *
     * @exception UnsupportedOperationException if the connection address
     *  or connection factory have not been set.
     */
    public void startup() {
	if(DEBUG_Methods)
	    debugOut("startup()");
	// Check if running
	if(connThread != null)
	    return;
	// Make sure basic parameters set
	if(connAddress == null) {
	    baseLog.error("ConnectionAddress not set.");
	    throw new UnsupportedOperationException(
		      "ConnectionAddress not set");
	}
	if(connFactory == null) {
	    baseLog.error("ConnectionFactory not set.");
	    throw new UnsupportedOperationException(
		      "ConnectionFactory not set");
	}
	// Start connection thread
	baseLog.info("starting up ConnectionManager: " + getName()
		     + ": " + connAddress);
	// The thread is named after this manager. The startup event fires only after start() has
	// returned.
	connThread = new Thread(this, getName());
	connThread.start();
	fireStartupEvent();
    }

    /**
     * Shutdown this connection manager.
     * If running, shuts down the connection processing thread, closes all
     * Connections, and notifies the shutdown event.
     */
    public void shutdown() {
	if(DEBUG_Methods)
	    debugOut("shutdown()");
	// Check if running
	if(connThread == null)
	    return;
	// Shutdown the connection thread
	baseLog.info("shutting down ConnectionManager: " + getName()
		     + ": " + connAddress);
	// Lock the thread object, then clear the field, so that a run() loop polling connThread sees
	// null and stops. notify() is legal here only because t is the same object whose monitor is
	// held.
	synchronized(connThread) {
	    Thread t = connThread;
	    connThread = null;
	    // When shutdown() is called from the connection thread itself, it is not interrupted;
	    // clearing connThread is then the only stop signal.
	    if(Thread.currentThread() != t) {
		t.interrupt();
		t.notify();
	    }
	}
	// Listeners get the shutdown event before the open Connections are closed, and after
	// connThread is already null.
	fireShutdownEvent();
	// Shutdown connections
	while(connList.size() > 0) {
	    Connection con;
	    synchronized(connList) {
		if(connList.isEmpty())
		    break;
		con = (Connection) connList.remove(0);
	    }
	    try {
		baseLog.info("shutting down connection: " + con.getName());
		con.shutdown();
	    }
	    catch(Exception e) {
		if(DEBUG_StackTrace)
		    debugException(e);
		baseLog.error("Exception shutting down connection "
			      + con.getName() + "\n  " + e);
	    }
	}
    }

    /** Check if the connection process is running. */
    public boolean isRunning() {
	// Needs both a thread reference and a live thread. A run() that has returned without
	// shutdown() reads as not running.
	if(connThread != null && connThread.isAlive())
	    return true;
	return false;
    }

    /** Returns the connection listen address. */
    public ConnectionAddress getAddress() {
	return connAddress;
    }

    /**
     * Set the connection address for this connection manager.
     * If the connection process is running, the address cannot be set.
     *
     * @param add ConnectionAddress.
     * @exception NullPointerException if the ConnectionAddress is null.
     * @exception UnsupportedOperationException if the connection manager
     *   is running.
     */
    public void setAddress(ConnectionAddress add) {
	if(DEBUG_Methods)
	    debugOut("setAddress(" + add + ")");
	if(add == null) {
	    throw new NullPointerException(
		      "ConnectionAddress cannot be null");
	}
	// The address can only change while connThread is null.
	if(connThread != null) {
	    throw new UnsupportedOperationException(
		      "Address cannot be set when running");
	}
	connAddress = add;
	baseLog.info("connection address=" + connAddress);
    }

    /** Returns the ConnectionFactory for this ConnectionManager. */
    public ConnectionFactory getConnectionFactory() {
	return connFactory;
    }

    /**
     * Sets the ConnectionFactory for this ConnectionManager.
     * When a new connection is established by the connection process,
     * the ConnectionFactory is called to create a specific type of
     * Connection around the socket.
     *
     * @param prv ConnectionFactory.
     * @exception NullPointerException if the ConnectionFactory is null.
     */
    public void setConnectionFactory(ConnectionFactory prv) {
	if(DEBUG_Methods)
	    debugOut("setConnectionFactory(-)");
	if(prv == null) {
	    throw new NullPointerException("ConnectionFactory cannot"
					   + " be null");
	}
	connFactory = prv;
    }

    /** Adds a ConnectionManagerListener to this connection manager. */
    public void addConnectionManagerListener(ConnectionManagerListener lis) {
	if(DEBUG_Methods)
	    debugOut("addConnecitonManagerListener(-)");
	// A listener that is already registered is not added twice.
	if(!listenerList.contains(lis))
	    listenerList.add(lis);
    }

    /** Removes a ConnectionManagerListener from this connection manager. */
    public void removeConnectionManagerListener(ConnectionManagerListener lis) {
	if(DEBUG_Methods)
	    debugOut("removeConnecitonManagerListener(-)");
	listenerList.remove(lis);
    }

    /** Returns unmodifiable List of all Connection's managed by
     * the ConnectionManager. */
    public List getConnectionList() {
	// Read-only view of the live list. It changes as Connections are added and lost.
	return Collections.unmodifiableList(connList);
    }

    /** Returns the base LogEntry for this ConnectionManager. */
    public Log.LogEntry getLogEntry() {
	return baseLog;
    }

    /** Sets the base LogEntry for this ConnectionManager. */
    public void setLogEntry(Log.LogEntry log) {
	// Null falls back to the null log, so baseLog is never null.
	baseLog = (log != null)? log : Log.getNullLog().getEntry();
    }

    /** Returns the ConfigParam block for new Connection's. */
    public ConfigParam getConnectionConfigParamBlock() {
	return connConfigParamBlock;
    }

    /** Sets the ConfigParam block for new Connection's. */
    public void setConnectionConfigParamBlock(ConfigParam p) {
	if(DEBUG_Methods)
	    debugOut("setConnectionConfigParamBlock(" + p + ")");
	connConfigParamBlock = p;
    }

    //----------------------------------------------------------------------
    // Protected methods
    //

    /**
     * Create a new Connection instance.
     * Called by subclass when a new connection has been established.
     *
     * @return  False if the connection factory threw an exception, returned
     * a null Connection, or refused the connection. In this case the
     * socket has been closed. Otherwise returns true.
     */
    protected boolean createConnection(Socket sock) {
	if(DEBUG_Methods)
	    debugOut("createConnection(" + sock + ")");
	// Create Connection
	Connection conn = null;
	// On any failure the socket is closed here, so a caller that gets false must not use the
	// socket again.
	try {
	    conn = connFactory.createConnection(this, sock);
	}
	catch(Exception e) {
	    if(DEBUG_StackTrace)
		debugException(e);
	    baseLog.warn("exception creating connection: " + e);
	    try { sock.close(); } catch(Exception e2) { }
	    return false;
	}
	if(conn != null) {
	    // Register for shutdown events before the Connection is listed and announced, so that a
	    // shutdown event can take it off the list.
	    conn.addConnectionListener(this);
	    synchronized(connList) {
		connList.add(conn);
	    }
	    fireNewConnectionEvent(conn);
	    return true;
	}
	else {
	    baseLog.warn("unable to accept connection");
	    try { sock.close(); } catch(Exception e) { }
	    return false;
	}
    }

    /**
     * Evaluate a ConfigParam during a ToolProvider configuration.
     * If the ConfigParam key is "Connection" it is used as the connection
     * configuration block. Other parameters set the ConnectionManager
     * configuration.
     */
    @Override
    protected void evalConfigParam(ConfigParam p) {
	if(DEBUG_Methods)
	    debugOut("evalConfigParam(" + p + ")");
	// Check if Connection config param
	if(p == null || p.getKey() == null)
	    return;
	String key = p.getKey().toUpperCase();
	// A "Connection" key, in any case, is kept as the block for new Connections instead of being
	// run as a command.
	if(key.equals("CONNECTION")) {
	    connConfigParamBlock = p;
	    return;
	}
	// Process normal parameters
	CommandResult cr = processCommand(new Command(p));
	if(cr instanceof CommandResultError) {
	    baseLog.warn("unknown config param: " + p + "\n  "
			 + ((CommandResultError) cr).getError());
	}
    }

    /**
     * Create a ConnectionAddress from a indentifying string.
     * The address string must be <I>HOSTNAME PORT</I> or <I>IPADDR PORT</I>.
     *
     * @throws NullPointerException if the address string is null.
     * @throws IllegalArgumentException for any other errors.
     */
    protected ConnectionAddress makeAddress(String astr) {
	if(DEBUG_Methods)
	    debugOut("makeAddress(" + astr + ")");
	// Check address string
	if(astr == null) {
	    baseLog.error("cannot set ADDRESS to null value");
	    throw new NullPointerException("ADDRESS cannot be null");
	}
	// Tokens split on whitespace, for example "localhost 8080" gives name "localhost" and port
	// 8080. Any tokens after the port are ignored.
	StringTokenizer tok = new StringTokenizer(astr);
	if(!tok.hasMoreTokens()) {
	    baseLog.error("missing all ADDRESS parameters");
	    throw new IllegalArgumentException("missing ADDRESS parameters");
	}
	String name = tok.nextToken();
	if(!tok.hasMoreTokens()) {
	    baseLog.error("missing ADDRESS port number");
	    throw new IllegalArgumentException("missing ADDRESS port number");
	}
	String pstr = tok.nextToken();
	int port = -1;
	try {
	    port = Integer.parseInt(pstr);
	}
	catch(Exception e) {
	    if(DEBUG_StackTrace)
		debugException(e);
	    baseLog.error("port parameter (" + pstr + ") is not an integer");
	    throw new IllegalArgumentException(
		      "ADDRESS port number is not an integer");
	}
	// Zero and negative ports are rejected, for example "host 0". No upper bound is checked here.
	if(port <= 0) {
	    baseLog.error("bad port number: " + port
			  + ", must be > 0");
	    throw new IllegalArgumentException(
		      "ADDRESS port number must be greater"
		      + " than 0");
	}
	// Create ConnectionAddress object
	try {
	    return new ConnectionAddress(name, port);
	}
	catch(UnknownHostException e) {
	    if(DEBUG_StackTrace)
		debugException(e);
	    baseLog.error("unknown host for ADDRESS: " + name);
	    throw new IllegalArgumentException("Unknown host for address: "
					       + e);
	}
    }

    /**
     * Fire ConnectionManager startup notification event.
     * The startup event is fired by {@link #startup()} after the
     * connection thread has been started.
     */
    protected void fireStartupEvent() {
	if(DEBUG_Methods)
	    debugOut("fireStartupEvent()");
	fireConnectionEvent(new ConnectionEvent(this, CONNMGR_STARTUP));
    }

    /**
     * Fire ConnectionManager shutdown notification event.
     * The shutdown event is fired by {@link #shutdown()} after the
     * connection thread has been stopped.
     */
    protected void fireShutdownEvent() {
	if(DEBUG_Methods)
	    debugOut("fireShutdownEvent()");
	fireConnectionEvent(new ConnectionEvent(this, CONNMGR_SHUTDOWN));
    }

    /**
     * Fire new connection event.
     * This event is typically called by {@link #createConnection(Socket)},
     *
     * @param conn Newly establisched Connection.
     */
    protected void fireNewConnectionEvent(Connection conn) {
	if(DEBUG_Methods)
	    debugOut("fireNewConnectionEvent()");
	fireConnectionEvent(new ConnectionEvent(this, CONNMGR_NEW_CONNECTION,
						conn));
    }

    /**
     * Fire lost connection event.
     * This event is called by {@link #connectionEvent(ConnectionEvent)}
     * when a registered connection process notifies a shutdown event.
     *
     * @param conn The Connection that was lost.
     */
    protected void fireLostConnectionEvent(Connection conn) {
	if(DEBUG_Methods)
	    debugOut("fireLostConnectionEvent()");
	fireConnectionEvent(new ConnectionEvent(this, CONNMGR_LOST_CONNECTION,
						conn));
    }

    /**
     * Fire exception event.
     * This event can be called by the subclass run() method
     * if an exception is encountered.
     *
     * @param e The exception.
     */
    protected void fireExceptionEvent(Exception e) {
	if(DEBUG_Methods)
	    debugOut("fireExceptionEvent()");
	fireConnectionEvent(new ConnectionEvent(this, CONNMGR_EXCEPTION, e));
    }

    /**
     * Fire generic error event.
     * This event can be called by the subclass run() method
     * if an error is encountered.
     */
    protected void fireErrorEvent() {
	fireErrorEvent(null);
    }

    /**
     * Fire generic error event.
     * This event can be called by the subclass run() method
     * if an error is encountered.
     *
     * @param data  Additional optional data.
     */
    protected void fireErrorEvent(Object data) {
	if(DEBUG_Methods)
	    debugOut("fireErrorEvent(" + data + ")");
	fireConnectionEvent(new ConnectionEvent(this, CONNMGR_ERROR, data));
    }

    /**
     * Fire ConnectionEvent to all ConnectionManagerListeners.
     * Exceptions thrown by a listener are logged.
     */
    protected void fireConnectionEvent(ConnectionEvent cevt) {
	if(DEBUG_Methods)
	    debugOut("fireConnectionEvent(" + cevt + ")");
	// A listener that throws is logged and skipped, and the rest are still notified.
	for(int i = 0; i < listenerList.size(); i++) {
	    try {
		ConnectionManagerListener lis =
		    (ConnectionManagerListener) listenerList.get(i);
		lis.connectionManagerEvent(cevt);
	    }
	    catch(Exception e) {
		if(DEBUG_StackTrace)
		    debugException(e);
		baseLog.error("exception thrown"
			      + " notifying ConnectionManagerListener"
			      + " of ConnectionEvent: " + cevt
			      + "\n  " + e);
	    }
	}
    }

    /**
     * Route a command to a specific Connection.
     *
     * @param args -- Object[]{<cname>,<ccmd>,carg1,carg2}
     */
    protected CommandResult connectionCommand(Object[] args) {
	Object[] cargs = (Object[]) null;
	if(DEBUG_Methods)
	    debugOut("connectionCommand(-)");
	// Check arguments
	if(args == null)
	    return new CommandResultError("Null command argument list");
	// Expects {name, command, arg...}. For example {"c1", "STATUS", "a", "b"} sends STATUS with
	// arguments {"a", "b"} to the Connection named "c1".
	if(args.length < 1)
	    return new CommandResultError("No connection name argument");
	if(args.length < 2)
	    return new CommandResultError("No connection command argument");
	String cname;
	try {
	    cname = (String) args[0];
	}
	catch(ClassCastException e) {
	    if(DEBUG_StackTrace)
		debugException(e);
	    return new CommandResultError("Invalid connection name: "
					  + args[0]);
	}
	// Find the named connection
	Connection conn = null;
	// The first Connection whose name equals cname exactly is used.
	synchronized(connList) {
	    for(int i = 0; i < connList.size(); i++) {
		Connection c = (Connection) connList.get(i);
		if(cname.equals(c.getName())) {
		    conn = c;
		    break;
		}
	    }
	}
	if(conn == null)
	    return new CommandResultError("unknown connection: " + cname);
	String ccmd;
	try {
	    ccmd = (String) args[1];
	}
	catch(ClassCastException e) {
	    if(DEBUG_StackTrace)
		debugException(e);
	    return new CommandResultError("Invalid connection command: "
					  + args[1]);
	}
	// With exactly two elements, cargs stays null and the command is sent with no arguments.
	if(args.length > 2) {
	    cargs = new Object[args.length - 2];
	    for(int i = 2; i < args.length; i++)
		cargs[i-2] = args[i];
	}
	// Process the command
	return conn.processCommand(new Command(ccmd, cargs));
    }

    //----------------------------------------------------------------------
    // Debugging methods
    //

    /** Print a debugging output line. */
    protected void debugOut(String str) {
	System.err.println("ConnectionManager:" + baseName + ": " + str);
    }

    /** Print debugging exception to stderr. */
    protected void debugException(Exception e) {
	debugOut("EXCEPTION");
	e.printStackTrace();
    }

}
