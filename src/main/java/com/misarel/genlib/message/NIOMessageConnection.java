package com.misarel.genlib.message;

import com.misarel.genlib.io.ChannelInputStream;
import com.misarel.genlib.io.ChannelOutputStream;
import com.misarel.genlib.io.conn.ConnectionManager;
import com.misarel.genlib.io.conn.nio.NIOConnection;
import com.misarel.genlib.io.conn.nio.SelectorPool;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 *  NIOMessageConnection implements a NIO version of the MessageConnection interface.
 *  All messages in our implementation are directly serializable objects (i. e.
 *  our extension of Message must be serializable).
 *
 *  @see Message, MessageRouter, MessageConnection, MessageProtocolChecker
 */
public class NIOMessageConnection extends AbstractMessageConnection implements NIOConnection {

	/**
	 * Only read interest is ever registered, because operate() always returns this value. Writes
	 * go through ChannelOutputStream instead of selector events.
	 */
	public static final int INITIAL_OPS = SelectionKey.OP_READ;

	protected final SocketChannel socketChannel;
	protected final SelectorPool selectorPool;

	protected SelectionKey selectionKey;
	protected int maxWriteAttempts;
	protected int maxReadAttempts;
	protected final Object readLock = new Object();

	/**
	 *  Constructs a new NIOMessageConnection with the specified
	 *  MessageManager and connected Socket.
	 *
	 * @param mm the MessageManager that this MessageConnection is associated with
	 * @param cm the ConnectionManager that this NIOMessageConnection will
	 *           be closed by.
	 * @param sock the connected Socket that corresponds to the MessageConnection
	 * @exception IOException various I/O errors that can occur when communicating with the socket
	 */
	public NIOMessageConnection(MessageManager mm, ConnectionManager cm, Socket sock) throws java.io.IOException {
		this(mm, cm, sock, null);
	}

	/**
	 *  Constructs a new MessageConnection with the specified
	 *  MessageManager, connected Socket, and MessageProtocolChecker.  This
	 *  allows the programmer to explicitly call the specified MessageProtocolChecker.
	 *
	 * @param mm the MessageManager that this MessageConnection is associated with
	 * @param cm the ConnectionManager that this NIOMessageConnection will
	 *           be closed by.
	 * @param sock the connected Socket that corresponds to the MessageConnection;
	 *           it must have a SocketChannel
	 * @param mpc an implementation of an interface that will get called
	 *          to allow protocol checking, or null.  The MessageProtocolChecker
	 *          allows data streams to be easily setup, security checked, or
	 *          protocols negotiated.
	 * @exception IOException various I/O errors that can occur when communicating with the socket
	 */
	public NIOMessageConnection(MessageManager mm, ConnectionManager cm, Socket sock, MessageProtocolChecker mpc) throws IOException {
		super(mm, cm, sock, mpc);
		// Socket.getChannel() is null for a socket not opened from a SocketChannel. Such a socket
		// is rejected after the superclass constructor has already run with it.
		socketChannel = sock.getChannel();
		if (socketChannel == null)
			throw new IllegalArgumentException("null socket channel (i.e. not NIO)");

		// The manager's pool is shared with other connections; startup and shutdown only add and
		// remove this one.
		selectorPool = mm.getSelectorPool();

		// Logging goes to an "NIOMsgConn" sub-entry of the manager's log when the manager has one.
		if (mm.getLogEntry() != null)
			setLogEntry(mm.getLogEntry().getEntry("NIOMsgConn"));
	}

	/**
	 *  Called so that all configuration parameters are set.
	 *  The attempt limits are reset to their defaults before the
	 *  block is parsed.
	 *
	 * @param newBlock ConfigParam object to parse.
	 */
	public void setConfigParamBlock(ConfigParam newBlock) {
		// The limits are reset before parsing, so a block that lacks them ends with 100 writes and
		// 50 reads, not values left from an earlier block or command.
		maxWriteAttempts = 100;
		maxReadAttempts = 50;

		super.setConfigParamBlock(newBlock);
	} // setConfigParamBlock(ConfigParam)

	/**
	 *  Process the specified command.  If an error occurs, an error Result
	 *  should be returned.  The super class is called if the command is
	 *  not recognized.
	 *  The following commands are accepted:
	 *  <PRE>
	 *    Command               Result ID        Arg  Type   Description
	 *    =======               =========        ===  ====   ===========
	 *    set_MaxWriteAttempts  String result    1    Integer    set the max write attempts before failing
	 *    set_MaxReadAttempts   String result    1    Integer    set the max read attempts before failing
	 *  </PRE>
	 *
	 * @param cmd the Command to process
	 * @return a CommandResult that contains the result of the Command.
	 *         If an error occurs, it is described in a CommandResultError.
	 */
	public CommandResult processCommand(Command cmd) {
		if (DEBUG_Methods)
			debugOut("processCommand(" + cmd + ")");

		if (cmd == null)
			return super.processCommand(cmd);
		String cmdStr = cmd.getCommand();
		if (cmdStr == null)
			return super.processCommand(cmd);
		// Command names are matched case-insensitively; unknown or null commands go to the
		// superclass.
		cmdStr = cmdStr.toUpperCase();

		if (cmdStr.equals("SET_MAXWRITEATTEMPTS")) {
			int num = cmd.getArgumentCount();
			if (num != 1) {
				return new CommandResultError("Invalid number of arguments for set_MaxWriteAttempts command");
			}
			// There is no range check. The new value only affects streams created afterwards,
			// since getRawOutputStream reads the field when it builds each stream.
			maxWriteAttempts = cmd.getIntArgument(0);
			return new CommandResult("maxWriteAttempts set to " + maxWriteAttempts);
		} else if (cmdStr.equals("SET_MAXREADATTEMPTS")) {
			int num = cmd.getArgumentCount();
			if (num != 1) {
				return new CommandResultError("Invalid number of arguments for set_MaxReadAttempts command");
			}
			// The same rule applies as for writes: only input streams created after this call use
			// the new limit.
			maxReadAttempts = cmd.getIntArgument(0);
			return new CommandResult("maxReadAttempts set to " + maxReadAttempts);
		}

		return super.processCommand(cmd);
	} // processCommand(Command)

	/**
	 *  Required method called to startup the connection.  The connection
	 *  is added to the SelectorPool, which calls operate() whenever
	 *  the channel is ready for reading.
	 */
	public void startup() {
		// From here on, operate() is called on the selector's thread whenever the channel is
		// readable.
		selectorPool.addConnection(this, INITIAL_OPS);
	}

	/**
	 *  Called to close the connection.  The superclass is shutdown,
	 *  the connection is removed from the SelectorPool and the
	 *  SocketChannel is closed.
	 */
	public void shutdown() {
		// The superclass shuts down first, then the pool stops selecting this connection, and then
		// the channel closes. Errors while closing are ignored.
		super.shutdown();

		selectorPool.removeConnection(this);

		try {
			socketChannel.close();
		} catch (IOException ioerr) {}
	}

	/**
	 *  Get the SelectionKey specified for this connection
	 *
	 * @return the SelectionKey for this connection
	 */
	public synchronized SelectionKey getSelectionKey() {
		return selectionKey;
	}

	/**
	 *  Set the SelectionKey for this connection
	 *
	 * @param newKey the new SelectionKey
	 */
	public synchronized void setSelectionKey(SelectionKey newKey) {
		selectionKey = newKey;
	}

	/**
	 *  Get the SocketChannel for this connection
	 *
	 * @return the SocketChannel
	 */
	public SocketChannel getChannel() {
		return socketChannel;
	}

	/**
	 *  Called whenever this connection has been selected for processing
	 *
	 * @return the next set of interesting event ops for this connection
	 */
	public int operate() throws IOException {
		// Locking on readLock keeps reads from overlapping. It is not this object's monitor,
		// which writeMessage takes, so a reply can be written while a read waits for data.
		synchronized (readLock) {
			// A failed read closes the connection, but read interest is still returned to the
			// pool.
			if (readMessage() == false)
				shutdown();
			return INITIAL_OPS;
		} // synchronized(readLock)
	}

	/**
	 *  Return the OutputStream that is used to communicate with the remotely-connected
	 *  Router associated with this MessageConnection.
	 *
	 * @return the OutputStream used from this MessageConnection to remotely-connected
	 */
	protected OutputStream getRawOutputStream() {
		// This is the same channel as socketChannel. A new wrapper is built on every call, using
		// the attempt limit current at that moment.
		return new ChannelOutputStream(connSock.getChannel(), maxWriteAttempts);
	}

	/**
	 *  Return the InputStream that is used to communicate with the remotely-connected
	 *  Router associated with this MessageConnection.
	 *
	 * @return the InputStream used from this MessageConnection to remotely-connected
	 */
	protected InputStream getRawInputStream() {
		// Like the output stream, the read limit is captured when this stream is created.
		return new ChannelInputStream(connSock.getChannel(), maxReadAttempts);
	}

} // class
