package com.misarel.genlib.io.conn;

import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.Log;

import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * <code>AbstractConnection</code> is the abstract implementation of the
 * <code>Connection</code> interface.  Concrete <code>Connection</code>
 * implementations must extend this class.
 *
 * @see com.misarel.genlib.io.conn.Connection
 *
 */

public abstract class AbstractConnection implements Connection {

	/**
	 * Both debug flags are static, so they are shared by every connection. A SET_DEBUG_ command
	 * sent to any one connection changes them for all.
	 */
	public static boolean DEBUG_Methods = false;
	public static boolean DEBUG_StackTrace = false;

	protected String connName;
	protected Socket connSock;
	protected ConnectionAddress localAddress, remoteAddress;
	protected boolean connectedFlag;
	/**
	 * This field is updated only after the socket accepts a new value, so a rejected value leaves
	 * the previous one in place.
	 */
	protected int soTimeout = 0;
	protected ArrayList listenerList;
	protected Log.LogEntry connLog;

	/**
	 * <code>AbstractConnection</code> constructor.
	 */
	public AbstractConnection(Socket sock) {
		if (DEBUG_Methods)
			debugOut("AbstractConnection(" + sock + ")");
		// The socket is checked before any field is set, because both addresses and the default
		// name are derived from it.
		if (sock == null) {
			throw new IllegalArgumentException("Socket argument cannot be null");
		}

		connSock = sock;
		// A new connection starts as connected. shutdown() relies on this flag to run only once.
		connectedFlag = true;
		listenerList = new ArrayList(1);
		localAddress = new ConnectionAddress(connSock.getLocalAddress(), connSock.getLocalPort());
		remoteAddress = new ConnectionAddress(connSock.getInetAddress(), connSock.getPort());
		// The default name has the form "<local>_to_<remote>", with each side in
		// ConnectionAddress.toString form.
		connName = localAddress + "_to_" + remoteAddress;
		// This starts with the null log so connLog is never null and the logging calls need no
		// checks.
		connLog = Log.getNullLog().getEntry();
	}

	/**
	 * Processes a <code>Command</code> and returns a
	 * <code>CommandResult</code> with the results from the command.
	 *
	 * @param cmd a <code>Command</code>
	 * @return a <code>CommandResult</code> with the results
	 */
	public CommandResult processCommand(Command cmd) {
		if (DEBUG_Methods)
			debugOut("processCommand(" + cmd + ")");
		if (cmd == null)
			return new CommandResultError("NULL command");

		String key = cmd.getCommand();
		if (key == null)
			return new CommandResultError("Null command.command");
		// Command keys are case-insensitive, so config keys such as "set_SoTimeout" match the
		// upper-case names below.
		key = key.toUpperCase();

		if (key.equals("GET_STATUS"))
			return new CommandResult(getStatus());
		if (key.equals("GET_LOCALADDRESS"))
			return new CommandResult("" + localAddress);
		if (key.equals("GET_REMOTEADDRESS"))
			return new CommandResult("" + remoteAddress);

		if (key.equals("GET_SOTIMEOUT"))
			return new CommandResult("" + soTimeout);
		if (key.equals("SET_SOTIMEOUT")) {
			if (cmd.getArgumentCount() != 1)
				return new CommandResultError("Invalid number of arguments for set_SoTimeout command");
			int time = 0;
			try {
				// A null argument becomes the text "null", which fails to parse and returns an
				// error result instead of throwing.
				time = Integer.parseInt("" + cmd.getArgument(0));
			} catch (Exception e) {
				return new CommandResultError("Unable to convert argument to soTimeout time");
			}
			// setSoTimeout only logs a rejected value. The result still reports the requested
			// time.
			setSoTimeout(time);
			return new CommandResult("SoTimeout=" + time);
		}
		if (key.equals("SHUTDOWN")) {
			shutdown();
			return new CommandResult("shutdown");
		}

		// A SET_DEBUG_ key other than the two below changes no flag but still returns a result,
		// not an error.
		if (key.startsWith("SET_DEBUG_")) {
			boolean bflg = false;
			// A missing argument, an extra argument, or any other text turns the flag off.
			if (cmd.getArgumentCount() == 1) {
				String argText = "" + cmd.getArgument(0);
				argText = argText.toUpperCase();
				if (argText.equals("1") || argText.equals("YES")
						|| argText.equals("TRUE") || argText.equals("ON"))
					bflg = true;
			}
			if (key.equals("SET_DEBUG_STACKTRACE"))
				DEBUG_StackTrace = bflg;
			else if (key.equals("SET_DEBUG_METHODS"))
				DEBUG_Methods = bflg;
			return new CommandResult(key + "=" + bflg);
		}

		return new CommandResultError("unknown command: " + cmd);
	}

	/**
	 * Returns the connection's name.
	 *
	 * @return the name (should never be <code>null</code>
	 */
	public String getName() {
		return connName;
	}

	/**
	 * Sets the connections's name.
	 *
	 * @param name a <code>String</code> value
	 */
	public void setName(String name) {
		connName = name;
	}

	/**
	 * <code>getLogEntry</code> returns the connection's
	 * <code>LogEntry</code>.
	 *
	 * @return a <code>LogEntry</code> value, never <code>null</code>
	 */
	public Log.LogEntry getLogEntry() {
		return connLog;
	}

	/**
	 * <code>setLogEntry</code> sets the connection's
	 * <code>LogEntry</code>.  A <code>null</code> argument should
	 * cause the <code>LogEntry</code> to be set to the default.
	 *
	 * @param log a <code>LogEntry</code>, never <code>null</code>
	 */
	public void setLogEntry(Log.LogEntry log) {
		// A null argument selects the null log, so getLogEntry never returns null.
		connLog = (log != null)? log: Log.getNullLog().getEntry();
	}

	/**
	 * Gets the configuration parameter block for this connection.
	 *
	 * @return a configuration parameter block representing the
	 * connection's configuration.
	 */
	public ConfigParam getConfigParamBlock() {
		// The sub-parameter key is a command name that processCommand accepts, so passing this
		// block back to setConfigParamBlock reapplies the timeout.
		ConfigParam cp = new ConfigParam("CONNECTION", getName());
		cp.addSubParam("set_SoTimeout", "" + soTimeout);
		return cp;
	}

	/**
	 * Sets the connection's configuration.  Implementations should
	 * ignore <code>NULL</code> arguments.
	 *
	 * @param cp a configuration parameter <code>ConfigParam</code>
	 * object
	 */
	public void setConfigParamBlock(ConfigParam cp) {
		if (DEBUG_Methods)
			debugOut("setConfigParamBlock(" + cp + ")");
		if (cp == null)
			return;

		// Each sub-parameter is evaluated on its own. One that throws is logged, and the remaining
		// ones are still applied.
		for (int i = 0; i < cp.getSubParamCount(); i++) {
			ConfigParam sp = cp.getSubParam(i);
			try {
				evalConfigParam(sp);
			} catch (Exception e) {
				if (DEBUG_StackTrace) debugException(e);
				connLog.warn("error evaluating config param: " + sp + "\n  " + e);
			}
		}
	}

	/**
	 * Returns the underlying <code>java.net.Socket</code> object for
	 * this <code>Connection</code>.
	 *
	 * @return the <code>java.net.Socket</code>
	 */
	public Socket getSocket() {
		return connSock;
	}

	/**
	 * Returns the connection's status.
	 *
	 * @return <code>true</code> if the connection is still alive
	 */
	public boolean isConnected() {
		return connectedFlag;
	}

	/**
	 * Returns the current status for this connection.
	 *
	 * @return a <code>String</code> containing the status of the
	 * connection
	 */
	public String getStatus() {
		StringBuffer buf = new StringBuffer();
		buf.append("Connection: " + connName);
		buf.append("\n  connected=" + connectedFlag);
		buf.append("\n  soTimeout=" + soTimeout);
		return buf.toString();
	}

	/**
	 * Returns the local address for this connection.
	 *
	 * @return the local <code>ConnectionAddress</code>
	 */
	public ConnectionAddress getLocalAddress() {
		return localAddress;
	}

	/**
	 * Returns the remote address for this connection.
	 *
	 * @return the remote <code>ConnectionAddress</code>
	 */
	public ConnectionAddress getRemoteAddress() {
		return remoteAddress;
	}

	/**
	 * Gets the socket timeout value for this connection.
	 *
	 * @return the socket timeout value in milliseconds
	 */
	public int getSoTimeout() {
		return soTimeout;
	}

	/**
	 * Sets the socket timeout value for this connection.
	 *
	 * @param time the socket timeout value in milliseconds
	 */
	public void setSoTimeout(int time) {
		if (DEBUG_Methods)
			debugOut("setSoTimeout(" + time + ")");
		try {
			// The socket is set first and the field second, so soTimeout never holds a value the
			// socket refused. A negative time makes Socket throw IllegalArgumentException, which
			// is logged the same way.
			connSock.setSoTimeout(time);
			soTimeout = time;
			connLog.info("setting SOTIMEOUT to " + soTimeout);
		} catch (SocketException | IllegalArgumentException e) {
			if (DEBUG_StackTrace) debugException(e);
			connLog.warn("unable to set soTimeout to " + time + "\n  " + e);
		}
	}

	/**
	 * <code>addConnectionListener</code> adds the
	 * <code>ConnectionListener</code> to the connection's
	 * <code>ConnectionListener</code> list.  <code>Connection</code>
	 * implementations must notify all <code>ConnectionListener</code>
	 * objects on their list.
	 *
	 * @param lconn a <code>ConnectionListener</code>
	 */
	public void addConnectionListener(ConnectionListener lconn) {
		if (DEBUG_Methods)
			debugOut("addConnectionListener(-)");
		// Duplicates are skipped by equals(), so each listener is notified once per event.
		if (!listenerList.contains(lconn))
			listenerList.add(lconn);
	}

	/**
	 * <code>removeConnectionListener</code> removes the
	 * <code>ConnectionListener</code> from the connection's
	 * <code>ConnectionListener</code> list.
	 *
	 * @param lconn a <code>ConnectionListener</code>
	 */
	public void removeConnectionListener(ConnectionListener lconn) {
		if (DEBUG_Methods)
			debugOut("removeConnectionListener(-)");
		// Removing a listener that is not on the list does nothing.
		listenerList.remove(lconn);
	}

	/**
	 * Performs connection startup.
	 */
	public abstract void startup();

	/**
	 * Shuts down the connection.  Fires a
	 * <code>CONN_SHUTDOWN</code> to let
	 * <code>ConnectionListener</code> objects know of the shutdown.
	 */
	public void shutdown() {
		if (DEBUG_Methods)
			debugOut("shutdown()");
		// The method is idempotent. The flag is cleared before closing, so a call made again from
		// a listener returns at once and CONN_SHUTDOWN is fired only once.
		if (!connectedFlag)
			return;

		connectedFlag = false;

		try {
			// A failure to close is logged, and listeners are still notified.
			connSock.close();
		} catch (Exception e) {
			if (DEBUG_StackTrace) debugException(e);
			connLog.error("exception closing socket: " + e);
		}

		// notify the ConnectionListeners
		fireConnectionEvent(new ConnectionEvent(this, CONN_SHUTDOWN));
	}

	/**
	 * Converts this object to a string.
	 */
	public String toString() {
		return connName;
	}

	/**
	 * Evaluates the configuration parameter.
	 *
	 * @param p the configuration parameter <code>ConfigParam</code>
	 * object.
	 */
	protected void evalConfigParam(ConfigParam p) {
		if (DEBUG_Methods)
			debugOut("evalConfigParam(" + p + ")");
		// A null parameter or key is ignored without a warning. Any other parameter is run as a
		// command, and an error result is only logged.
		if (p == null || p.getKey() == null)
			return;

		// process command
		CommandResult cr = processCommand(new Command(p));

		// check for error result
		if (cr instanceof CommandResultError)
			connLog.warn("invalid config param: " + p + "\n  " + ((CommandResultError) cr).getError());

	}

	/**
	 * Fires a <code>CONN_SOTIMEOUT</code> event.
	 */
	protected void fireSoTimeoutEvent() {
		if (DEBUG_Methods)
			debugOut("fireSoTimeoutEvent()");
		fireConnectionEvent(new ConnectionEvent(this,
				CONN_SOTIMEOUT));
	}

	/**
	 * Fires a <code>CONN_EXCEPTION</code> event.
	 */
	protected void fireExceptionEvent(Exception e) {
		if (DEBUG_Methods)
			debugOut("fireExceptionEvent()");
		fireConnectionEvent(new ConnectionEvent(this,
				CONN_EXCEPTION, e));
	}

	/**
	 * Fires a <code>CONN_ERROR</code> event.
	 */
	protected void fireErrorEvent() {
		fireErrorEvent(null);
	}

	/**
	 * Fires a <code>CONN_ERROR</code> event.
	 */
	protected void fireErrorEvent(Object data) {
		if (DEBUG_Methods)
			debugOut("fireErrorEvent(" + data + ")");
		fireConnectionEvent(new ConnectionEvent(this,
				CONN_ERROR, data));
	}

	/**
	 * Fires a <code>ConnectionEvent</code> to all
	 * <code>ConnectionListeners</code>.
	 */
	protected void fireConnectionEvent(ConnectionEvent evt) {
		if (DEBUG_Methods)
			debugOut("fireConnectionEvent(" + evt + ")");
		// size() is read again on each pass, so a listener added during delivery is also called. A
		// listener that throws does not stop delivery to the rest.
		for (int i = 0; i < listenerList.size(); i++) {
			ConnectionListener l = (ConnectionListener) listenerList.get(i);
			try {
				l.connectionEvent(evt);
			} catch (Exception e) {
				if (DEBUG_StackTrace) debugException(e);
				connLog.error("exception thrown notifying " + "ConnectionListener of ConnectionEvent: " + evt + "\n  " + e);
			}
			// step back if the list shifted under the current index during delivery
			if (i < listenerList.size() && listenerList.get(i) != l)
				i--;
		}
	}

	/**
	 * Debugging method.
	 */
	protected void debugOut(String message) {
		// Debug output goes to standard error and is prefixed with the connection name.
		System.err.println("AbstractConnection:" + connName + ": " + message);
	}

	/**
	 * Debugging method for printing exceptions.
	 */
	protected void debugException(Exception e) {
		debugOut("EXCEPTION");
		e.printStackTrace();
	}
}
