package com.misarel.genlib.io.conn;

import com.misarel.genlib.util.CommandListener;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.Log;

import java.net.Socket;

/**
 * <code>Connection</code> specifies the behavior of networking
 * connections and holds the configuration information used to render
 * the connection.
 *
 * <p>Connections can be created outside of the
 * <code>ConnectionManager</code> but they must assign a unique
 * ("accept") <code>java.net.Socket</code> to the
 * <code>Connection</code> and the <code>Connection</code> must be
 * started with a call to the connection's <code>startup</code> method
 * before the <code>Connection</code> is capable of reading and/or
 * writing input/output.
 *
 * <p>Additionally, connection objects must implement the
 * <code>CommandListener</code> interface to provide a consistent
 * means of controlling the connenction.
 *
 */

public interface Connection extends CommandListener {

	// connection event actions
	public static final int
	CONN_SHUTDOWN	= 0, // connection shutdown
	CONN_SOTIMEOUT	= 1, // socket timeout event
	CONN_EXCEPTION	= 7, // socket exception
	CONN_ERROR		= 8, // connection error
	CONN_LAST_RESERVED = 9; // last reserved action value

	/**
	 * Returns the connection's name.
	 *
	 * @return the name (should never be <code>null</code>
	 */
	public String getName();

	/**
	 * Sets the connections's name.  A <code>null</code> argument
	 * should cause the name to be set to the default.
	 *
	 * @param name a <code>String</code> value
	 */
	public void setName(String name);

			/**
			 * <code>getLogEntry</code> returns the connection's
			 * <code>LogEntry</code>.
			 *
			 * @return a <code>LogEntry</code> value, never <code>null</code>
			 */
			public Log.LogEntry getLogEntry();

			/**
			 * <code>setLogEntry</code> sets the connection's
			 * <code>LogEntry</code>.  A <code>null</code> argument should
			 * cause the <code>LogEntry</code> to be set to the default.
			 *
			 * @param log a <code>LogEntry</code>, never <code>null</code>
			 */
			public void setLogEntry(Log.LogEntry log);

			/**
			 * This returns the settings as a block. In AbstractConnection each sub-parameter key
			 * is a command name, such as set_SoTimeout, paired with its current value, so the
			 * block can be passed back to setConfigParamBlock to restore those settings.
			 */
			public ConfigParam getConfigParamBlock();
			/**
			 * AbstractConnection ignores a null block and applies sub-parameters in order as
			 * commands. An invalid or failing entry is logged rather than thrown, so the later
			 * entries are still applied.
			 */
			public void setConfigParamBlock(ConfigParam cp);

			/**
			 * Returns the underlying <code>java.net.Socket</code> object for
			 * this <code>Connection</code>.
			 *
			 * @return the <code>java.net.Socket</code>, or <code>NULL</code>
			 */
			public Socket getSocket();

			/**
			 * Returns the connection's status.
			 *
			 * @return <code>true</code> if the connection is still alive
			 */
			public boolean isConnected();

			/**
			 * Gets the status for this connection.
			 */
			public String getStatus();

			/**
			 * Returns the local address for this connection.
			 *
			 * @return the local <code>ConnectionAddress</code>
			 */
			public ConnectionAddress getLocalAddress();

			/**
			 * Returns the remote address for this connection.
			 *
			 * @return the remote <code>ConnectionAddress</code>
			 */
			public ConnectionAddress getRemoteAddress();

			/**
			 * Gets the socket timeout value for this connection.
			 *
			 * @return the socket timeout value in milliseconds
			 */
			public int getSoTimeout();

			/**
			 * Sets the socket timeout value for this connection.
			 *
			 * @param time the socket timeout value in milliseconds
			 */
			public void setSoTimeout(int time);

			/**
			 * <code>addConnectionListener</code> adds the
			 * <code>ConnectionListener</code> to the connection's
			 * <code>ConnectionListener</code> list.  <code>Connection</code>
			 * implementations must notify all <code>ConnectionListener</code>
			 * objects on their list.
			 *
			 * @param lconn a <code>ConnectionListener</code>
			 */
			public void addConnectionListener(ConnectionListener lconn);

			/**
			 * <code>removeConnectionListener</code> removes the
			 * <code>ConnectionListener</code> from the connection's
			 * <code>ConnectionListener</code> list.
			 *
			 * @param lconn a <code>ConnectionListener</code>
			 */
			public void removeConnectionListener(ConnectionListener lconn);

			/**
			 * Performs connection startup.
			 */
			public void startup();

			/**
			 * Shuts down the connection.  Fires a
			 * <code>CONN_SHUTDOWN</code> to let
			 * <code>ConnectionListener</code> objects know of the shutdown.
			 */
			public void shutdown();

		}
