package com.misarel.genlib.io.conn;

import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;

import java.io.IOException;
import java.net.Socket;

/**
 * <code>ConnectionCaller</code> handles making a connection to a
 * known endpoint using a <code>ConnectionFactory</code>.  Unlike a
 * <code>ConnectionListener</code>, which never creates a new
 * connection (in other words, the new socket created by the server is
 * always passed unchanged to a new <code>Connection</code> object or
 * its subclass), a <code>ConnectionCaller</code> will create a new
 * socket with a specific address and port.  Therefore,
 * <code>ConnectionCaller</code> defines a
 * <code>CONNMGR_RETRY</code> event for passing results to
 * <code>ConnectionListeners</code> registered with the
 * <code>ConnectionCaller</code>.
 *
 */

public class ConnectionCaller extends ConnectionManager {

	/**
	 * This value sits just above Connection.CONN_LAST_RESERVED (9), so it cannot collide with the
	 * connection actions.
	 */
	public static final int CONNMGR_RETRY = 10;

	protected long retryInterval;

	/**
	 * Creates a new <code>ConnectionCaller</code> object.
	 */
	public ConnectionCaller(ConnectionFactory cf) {
		super(cf);
		if (DEBUG_Methods) debugOut("ConnectionCaller(-)");
		setName("ConnectionCaller");
		// 30 * 1000 = 30000 ms.
		retryInterval = 30 * 1000; // default to 30 seconds
	}

	/**
	 * Called when something changes in one of the
	 * <code>Connection</code> objects.
	 *
	 * @param cevt a <code>ConnectionEvent</code>
	 */
	public void connectionEvent(ConnectionEvent cevt) {
		super.connectionEvent(cevt);
		// if the connection was shutdown attempt to retry the connection
		if (cevt.getAction() != Connection.CONN_SHUTDOWN) return;
		if (connThread != null) {
			// notify() requires holding the connThread monitor. Without it, notify() throws
			// IllegalMonitorStateException.
			synchronized (connThread) {
				connThread.notify();
			}
		}
	}

	/**
	 * Processes a <code>Command</code> and returns a
	 * <code>CommandResult</code> with the results from the command.
	 *
	 * @param cmd a <code>Command</code>
	 * @return a <code>CommandResult</code> with the results
	 */
	public CommandResult processCommand(Command cmd) {
		if (DEBUG_Methods) debugOut("processCommand(" + cmd + ")");
		// Null commands and keys are passed to the superclass, which produces the error result.
		if (cmd == null) return super.processCommand(cmd);
		String key = cmd.getCommand();
		if (key == null) return super.processCommand(cmd);
		key = key.toUpperCase();

		if (key.equals("GET_RETRYINTERVAL"))
			return new CommandResult("retryInterval=" + retryInterval);

		if (key.equals("SET_RETRYINTERVAL")) {
			if (cmd.getArgumentCount() != 1)
				return new CommandResultError("invalid number of arguments for retry interval");
			try {
				// -1 is accepted and makes run() stop instead of retrying.
				long retry = Long.parseLong("" + cmd.getArgument(0));
				setRetryInterval(retry);
				return new CommandResult("retryInterval=" + retryInterval);
			}
			catch (Exception e) {
				return new CommandResultError("unable to set retry interval to : "
						+ cmd.getArgument(0) + "\n  " + e);
			}
		}

		return super.processCommand(cmd);
	}

	/**
	 * Gets the configuration parameters.
	 *
	 * @return a <code>ConfigParam</code> with the configuration params
	 */
	public ConfigParam getConfigParams() {
		// set_RetryInterval matches the SET_RETRYINTERVAL command, so the value survives a round
		// trip through the config block.
		ConfigParam cp = super.getConfigParams();
		cp.addSubParam("set_RetryInterval", "" + retryInterval);
		return cp;
	}

	/**
	 * Creates the appropriate configuration parameter block for this
	 * listener.  This method should be overriden in base classes to
	 * provide the appropriately typed block and the default
	 * configuration parameters.
	 *
	 * @return a <code>ConfigParam</code> object
	 */
	protected ConfigParam createConfigParamBlock() {
		return new ConfigParam("CALLER", getName());
	}

	/**
	 * Returns the current status for this manager.
	 *
	 * @return a <code>String</code> containing the status of
	 * this manager
	 */
	public String getStatus() {
		return super.getStatus()
			+ "\n  retryInterval=" + retryInterval;
	}

	/**
	 * Executes the thread.
	 */
	public void run() {
		Socket sock = null;
		if (DEBUG_Methods) debugOut("run()");
		// The loop ends when connThread is cleared or interrupted, and also through the breaks
		// below.
		while (connThread != null && !connThread.isInterrupted()) {
			baseLog.info("calling " + connAddress);

			sock = null;
			try { // making the connection
				sock = new Socket(connAddress.getAddress(),
						connAddress.getPort());
				baseLog.info("connected to " + connAddress);

				try { // creating new factory connection
					// connThread is checked again because it may have been cleared since the loop
					// test, and synchronizing on null would throw.
					if (connThread == null) {
						try { sock.close(); } catch (Exception ee) { }
						break;
					}
					synchronized (connThread) {
						// false means the factory refused the socket. The socket is closed and the
						// caller stops instead of retrying.
						if (!createConnection(sock)) {
							try { sock.close(); } catch (Exception ee) { }
							break; // factory must have shutdown
						}
						try {
							// wait() releases the monitor so connectionEvent can enter and notify
							// when the connection shuts down.
							connThread.wait();
						} catch (InterruptedException e) {
							break; // assume we're supposed to shutdown
						}
					}
				} catch (RuntimeException e) {
					baseLog.error("exception waiting on socket\n  " + e);
					if (sock != null) {
						try { sock.close(); } catch (Exception ee) { }
					}
					// fall through to the retry algorithm below
				}
			} catch (IOException e) {
				baseLog.warn("exception creating socket\n  " + e);
				if (sock != null) {
					try { sock.close(); } catch (Exception ee) { }
				}
				// fall through to the retry algorithm below
			}

			// Only exactly -1 stops the caller. This check runs both after a failed attempt and
			// after a connection that has ended.
			if (retryInterval == -1) {
				baseLog.info("retryInterval is -1 so shutting down caller.");
				break; // clean shutdown
			}

			// Integer division: 30000 ms is shown as 30, and anything under 1000 ms is shown as 0.
			baseLog.error("retrying in " + (retryInterval / 1000) + " seconds");
			try {
				if (connThread == null) break;
				Thread.sleep(retryInterval);
			} catch (InterruptedException ee) {
				break; // assume we have to shutdown
			} catch (IllegalArgumentException ee) {
				baseLog.error("invalid retryInterval " + retryInterval + " so shutting down caller.");
				break;
			}
			// The retry event is fired after the wait and before the next attempt.
			fireRetryEvent();
		}
		baseLog.info("connection caller " + connAddress + " died");
		// shutdown() runs on every exit from the loop.
		shutdown();
	}

	/**
	 * Returns the retry interval in milliseconds.
	 *
	 * @return the retry interval in milliseconds
	 */
	public long getRetryInterval() {
		return retryInterval;
	}

	/**
	 * Sets the retry interval in milliseconds.
	 *
	 * @param millis the retry interval in milliseconds.
	 */
	public void setRetryInterval(long millis) {
		if (DEBUG_Methods) debugOut("setRetryInterval(" + millis + ")");
		// There is no range check. The new value is used at the next sleep or the next -1 test.
		retryInterval = (long) millis;
		baseLog.info("setting RETRY_INTERVAL to " + retryInterval);
	}

	/**
	 * Fires a <code>CONNMGR_RETRY</code> event.
	 */
	protected void fireRetryEvent() {
		if (DEBUG_Methods) debugOut("fireRetryEvent()");
		fireConnectionEvent(new ConnectionEvent(this, CONNMGR_RETRY));
	}

	/**
	 * Debugging method.
	 */
	protected void debugOut(String message) {
		System.err.println("ConnectionCaller:" + getName() + ": " + message);
	}

}
