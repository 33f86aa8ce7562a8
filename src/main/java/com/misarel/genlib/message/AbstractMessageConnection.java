/*
 * Carries serialized Message objects over a socket. The constructor runs a handshake on the raw
 * socket streams: both ends exchange a fixed magic number, a version number and a stream mask
 * derived from the Blowfish setting, then an optional MessageProtocolChecker adds its own checks,
 * object streams are built (wrapped in Blowfish streams when a type is set), and a test string is
 * echoed. After that, readMessage pulls one object at a time and passes it to the message router,
 * while writeMessage serializes outgoing messages under the object lock. An optional timer task,
 * started by the SET_MAXWRITETIME command on one static Timer, shuts the connection down when a
 * single write runs too long.
 */
package com.misarel.genlib.message;

import com.misarel.genlib.io.BlowfishInputStream;
import com.misarel.genlib.io.BlowfishOutputStream;
import com.misarel.genlib.io.conn.AbstractConnection;
import com.misarel.genlib.io.conn.ConnectionManager;
import com.misarel.genlib.util.Base64Coding;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractMessageConnection
	extends AbstractConnection
	implements MessageConnection
{
	/**
	 * Message Protocol Version
	 */
	static public final int DMC_MAGIC_NUMBER	= -1973305102;
	/**
	 * Both values must match the peer's exactly, or the handshake fails with an IOException.
	 */
	static public final int DMC_VERSION_NUMBER	= 1;


	/**
	 * Stream Masks...
	 */
	static public final int DMC_MASK_NONE			 = 0x00;
	/**
	 * Bits of the mask exchanged in protocolCheckMasks. At most one Blowfish bit is set: STREAM
	 * maps to 0x01 and any other non-null type maps to 0x02.
	 */
	static public final int DMC_MASK_BLOWFISH_STREAM = 0x01;
	static public final int DMC_MASK_BLOWFISH_BLOCK	 = 0x02;
	static public final int DMC_RESERVED_MASKS		 = 0xff;


	/**
	 * A single Timer shared by every connection. It is created lazily under the class lock by the
	 * first SET_MAXWRITETIME command.
	 */
	protected static Timer	messageTimer = null;


	protected final MessageManager		messageManager;
	/**
	 * These hold the values read from the peer during the handshake. After a successful
	 * constructor they equal the local constants.
	 */
	protected int						versionNumber;
	protected int						streamMask;
	protected String					blowfishType;
	protected byte[]					blowfishKey;
	/**
	 * Set by createStreams. Until it runs they are null, so messages can only be read or written
	 * after a completed handshake.
	 */
	protected ObjectInputStream			sIn;
	protected ObjectOutputStream		sOut;

	protected final MessageProtocolChecker	protocolChecker;
	/**
	 * The current write-time watchdog, or null when none is set. It is replaced and cancelled
	 * under this object's lock.
	 */
	protected MessageTimerTask				msgTimerTask;





	public AbstractMessageConnection(MessageManager ms, ConnectionManager cmgr, Socket sock)
		throws IOException
	{
		this(ms, cmgr, sock, null);
	}

	public AbstractMessageConnection(MessageManager ms, ConnectionManager cmgr, Socket sock, MessageProtocolChecker mpc)
		throws IOException
	{
		super(sock);
		if (DEBUG_Methods) debugOut("DefaultMessageConnection()");

		messageManager	= ms;

		streamMask		= DMC_MASK_NONE;
		blowfishType	= null;
		blowfishKey		= null;

		protocolChecker	= mpc;

		msgTimerTask	= null;

		// Applied before validateProtocol, so any settings it makes are in place before the
		// handshake reads blowfishType and blowfishKey.
		ConfigParam cblk = cmgr.getConnectionConfigParamBlock();
		if (cblk != null) {
			setConfigParamBlock(cblk);
		}

		// The constructor blocks on socket I/O here until the peer completes every handshake step
		// or one of them throws.
		validateProtocol();
	}









	/**
	 * Writes this message to the connection.
	 * @param msg Message
	 */
	public void processMessage(Message msg)
	{
		if (DEBUG_Methods) debugOut("processMessage("+msg+")");
		// This is the listener entry point for outgoing messages. Write failures are logged and
		// swallowed, so the caller never sees them.
		try {
			writeMessage(msg);
		}
		catch (Exception e) {
			if (DEBUG_StackTrace) debugException(e);
			connLog.error("exception writing message:\n  "+msg);
			connLog.error(e);
		}
	}


	public CommandResult processCommand(Command cmd)
	{
		if(DEBUG_Methods) debugOut("processCommand(" + cmd + ")");
		if (cmd == null) return super.processCommand(cmd);

		String key = cmd.getCommand();
		if (key == null) return super.processCommand(cmd);
		// Command names are matched case-insensitively, so use_blowfish and USE_BLOWFISH behave
		// the same.
		key = key.toUpperCase();

		if(key.equals("USE_BLOWFISH")){
			if(cmd.getArgumentCount() != 2){
				return new CommandResultError("Invalid number of arguments for " +
					"use_Blowfish command");
			}else{
				// Argument 0 is the type (STREAM or BLOCK, in any case) and argument 1 is the key
				// text, which goes through convertBlowfishKey.
				String type = (String)cmd.getArgument(0);
				if(type == null)
					return new CommandResultError("Invalid NULL blowfish type");
				type = type.toUpperCase();
				if(type.equals("STREAM") || type.equals("BLOCK")){
					String bkey = (String)cmd.getArgument(1);
					byte[] bkey_converted;
					try{
						bkey_converted = convertBlowfishKey(bkey);
					}catch(RuntimeException e){
						return new CommandResultError("Unable to convert blowfish key:\n"+e);
					}
					// Both fields change only after the key converts, so a failed command leaves
					// the earlier settings intact. The new values matter only to handshake steps
					// that run after this point.
					blowfishKey = bkey_converted;
					blowfishType = type;  // set it now it is successful
				}else{
					return new CommandResultError("Invalid blowfish type: "+type);
				}
				return new CommandResult("Using BlowFish "+type+" encryption.");
			}
		}
		else if (key.equals("SET_MAXWRITETIME")) {
			// The class lock keeps concurrent first calls from creating two Timers.
			synchronized (AbstractMessageConnection.class) {
				if (messageTimer == null) {
					messageTimer = new Timer();
				}
			}
			try {
				synchronized (this) {
					// The argument is a millisecond count. A non-numeric value throws
					// NumberFormatException, which the catch below turns into an error result.
					int max = Integer.parseInt((String)cmd.getArgument(0));
					if (msgTimerTask != null) {
						msgTimerTask.cancel();
					}
					msgTimerTask = new MessageTimerTask(max);
					// The first check runs after twice the limit, then repeats every limit. For
					// example, max=500 gives a check at 1000 ms and then every 500 ms.
					messageTimer.schedule(msgTimerTask, max<<1, max);
					connLog.info("Started message timer with maxWriteTime = "+max);
					return new CommandResult("maxWriteTime set to "+max);
				}
			} catch (Exception e) {
				connLog.info("Error processing command: "+cmd.toFullString()+"\n"+e);
				return new CommandResultError("Cannot set maxWriteTime: "+e);
			}
		}
		else {
			return super.processCommand(cmd);
		}
	}

	public void shutdown()
	{
		// The watchdog is cancelled first, so its timer thread stops checking this connection
		// before the connection is closed.
		if (msgTimerTask != null) {
			msgTimerTask.cancel();
			msgTimerTask = null;
		}

		super.shutdown();
	}







	protected void validateProtocol()
		throws IOException
	{
		if (DEBUG_Methods) debugOut("validateProtocol()");
		
		// The handshake uses the raw socket streams; createStreams wraps them afterwards.
		DataOutputStream dout = new DataOutputStream(connSock.getOutputStream());
		DataInputStream dins = new DataInputStream(connSock.getInputStream());

		// The order matters: the mask step fixes streamMask and the encryption choice before
		// createStreams uses them, and the test message needs the object streams.
		protocolCheckMagicNumber(dins,dout);
		protocolCheckVersionNumber(dins,dout);
		protocolCheckMasks(dins,dout);

		if (protocolChecker != null) { 
			protocolChecker.checkProtocol(this, dins, dout);
		}

		createStreams();

		protocolCheckTestMessage();
	}


	protected void protocolCheckMagicNumber(DataInputStream dins, DataOutputStream dout)
		throws IOException
	{
		if (DEBUG_Methods) debugOut("protocolCheckMagicNumber()");
		// Each end writes its value and flushes before reading the peer's. Because both ends run
		// the same sequence, neither waits for the other to speak first.
		dout.writeInt(DMC_MAGIC_NUMBER);
		dout.flush();
		int magic = dins.readInt();
		if (magic != DMC_MAGIC_NUMBER) {
			throw new IOException("Failed Protocol: Bad Magic Number: " +
				"expecting="+DMC_MAGIC_NUMBER+", found="+magic);
		}
	}

	protected void protocolCheckVersionNumber(DataInputStream dins, DataOutputStream dout)
		throws IOException
	{
		if (DEBUG_Methods) debugOut("protocolCheckVersionNumber()");
		dout.writeInt(DMC_VERSION_NUMBER);
		dout.flush();
		versionNumber = dins.readInt();
		if (versionNumber != DMC_VERSION_NUMBER) {
			throw new IOException("Failed Protocol: Bad Version Number: " +
				"excepting="+DMC_VERSION_NUMBER+", found="+versionNumber);
		}
	}

	protected void protocolCheckMasks(DataInputStream dins, DataOutputStream dout)
		throws IOException
	{
		if (DEBUG_Methods) debugOut("protocolCheckMasks()");
		int mask = DMC_MASK_NONE;

		// The mask reflects only the local Blowfish choice, so both ends must be configured alike
		// or the comparison below fails.
		if(blowfishType != null){
			if(blowfishType.equals("STREAM")){
				mask |= DMC_MASK_BLOWFISH_STREAM;
			}else{
				mask |= DMC_MASK_BLOWFISH_BLOCK;
			}
		}

		dout.writeInt(mask);
		dout.flush();
		streamMask = dins.readInt();
		if (streamMask != mask) {
			throw new IOException("Failed Protocol: Non-equals masks: " +
				"expecting="+mask+", found="+streamMask);
		}
	}

	protected void protocolCheckTestMessage()
		throws IOException
	{
		if (DEBUG_Methods) debugOut("protocolCheckTestMessage()");
		// Round-tripping a known string proves the object streams, and any Blowfish keys, line up
		// on both ends.
		String test = new String("TestObjectString");
		sOut.writeObject(test);
		sOut.flush();
		try {
			Object obj = sIn.readObject();
			if (obj instanceof String) {
				if (test.equals((String)obj)) {
					return;	// If we get here, everything worked
				}
			}
		}
		catch (ClassNotFoundException e) {}
		throw new IOException("Failed Protocol: Failed object stream message");
	}

	protected OutputStream getRawOutputStream()
		throws IOException
	{
		return connSock.getOutputStream();
	}

	protected InputStream getRawInputStream()
		throws IOException
	{
		return connSock.getInputStream();
	}

	protected void createStreams()
		throws IOException
	{
		if (DEBUG_Methods) debugOut("createStreams()");

		OutputStream out = getRawOutputStream();
		InputStream	ins = getRawInputStream();

		if(blowfishType != null){
			if (blowfishType.equals("STREAM")) {
				out = new BlowfishOutputStream(out, blowfishKey);
				ins = new BlowfishInputStream(ins, blowfishKey);
			} else {
				out = new BlowfishOutputStream(out, blowfishKey, true);
				ins = new BlowfishInputStream(ins, blowfishKey, true);
			}
		}

		// The ObjectOutputStream writes its header, which is flushed before the ObjectInputStream
		// is built. That constructor blocks until it reads the peer's header, so building the
		// input first on both ends would deadlock.
		sOut = new ObjectOutputStream(out);
		sOut.reset();
		sOut.flush();
		sIn = new ObjectInputStream(ins);
	}












	// returns true if reading should continue, false otherwise.
	protected boolean readMessage()
	{
		Message msg;
		try {
			// A non-Message object raises ClassCastException, which reaches the generic branch
			// below and is logged.
			msg = (Message)sIn.readObject();
		}
		catch (EOFException e) {
			// any EOFException is bad, shutdown now.
			return false;
		}
		catch (InterruptedIOException e) {
			return false;
		}
		catch (SocketException e) {
			return false;
		}
		catch (IllegalArgumentException e) {
			return false;
		}
		catch (Exception e) {
			if (DEBUG_StackTrace) debugException(e);
			connLog.error("exception reading message");
			connLog.error(e);
			return false;
		}
		// A null object is only warned about and reading continues. An exception thrown while
		// routing, however, stops the loop.
		if (msg != null) {
			try {
				receivedMessage(msg);
			}
			catch (Exception e) {
				connLog.error("Exception trying to receive message: "+msg);
				connLog.error(e);
				return false;
			}
		}
		else {
			connLog.warn("null message object.");
		}
		return true;
	}


	/**
	 * @param msg Message
	 * @throws IOException
	 */
	synchronized protected void writeMessage(Message msg)
		throws IOException
	{
		if (DEBUG_Methods) debugOut("writeMessage("+msg+")");
		// The watchdog sees a nonzero start time only while a write is in progress. The finally
		// block clears it even when the write throws.
		if (msgTimerTask != null) {
			msgTimerTask.markStartWriteTime();
		}
		try {
			sOut.writeObject(msg);
			sOut.flush();
			// Resetting after each write drops the stream's back-references, so a later write of a
			// changed object sends its current state rather than a handle.
			sOut.reset();
		}
		catch (IOException e) {
			throw e;
		}
		finally {
			if (msgTimerTask != null) {
				msgTimerTask.clearStartWriteTime();
			}
		}
	}


	protected void receivedMessage(Message msg)
	{
		if (DEBUG_Methods) debugOut("receivedMessage("+msg+")");

		// Just send the message to the message router to be dispatched.
		messageManager.getMessageRouter().routeMessage(msg, this);
	}


	protected byte[] convertBlowfishKey(String key){
		try{
			// The key text is Base64-decoded. An UnsupportedEncodingException becomes a
			// RuntimeException, which processCommand catches.
			byte[] bytes = Base64Coding.uncodeArray(key);
			return bytes;
		}catch(UnsupportedEncodingException e){
			throw new RuntimeException("Unable to uncode key: "+e);
		}
	}

	protected void debugOut(String str)
	{
		System.err.println("DefaultMessageConnection:"+connName+": "+str);
	}






	/**
	 * Watchdog for one connection. The timer thread polls the start time that the writing thread
	 * sets and clears.
	 */
	protected class MessageTimerTask extends TimerTask
	{
		protected final long		maxWriteTime;
		protected long				startWriteTime;


		protected MessageTimerTask(int max)
		{
			maxWriteTime	= max;
			startWriteTime	= 0;
		}

		public void run()
		{
			long stime = getStartWriteTime();
			// A zero start time means no write is in progress. For example, with a limit of 500
			// ms, a write started 800 ms ago gives diff 800 > 500 and the connection is shut down.
			if (stime != 0) {
				long diff = System.currentTimeMillis() - stime;
				if (diff > maxWriteTime) {

					StringBuffer msg = new StringBuffer(toString());
					msg.append(": Current write time exceeds threshhold (");
					msg.append(diff).append(" > ").append(maxWriteTime);
					msg.append("\nShutting down connection.");
					connLog.warn(msg.toString());

					// This calls the enclosing connection's shutdown, which also cancels this
					// task.
					shutdown();
				}
			}
		}


		/**
		 * These accessors are synchronized because the writing thread and the timer thread both
		 * touch startWriteTime.
		 */
		protected synchronized void clearStartWriteTime()
		{
			startWriteTime = 0;
		}

		protected synchronized void markStartWriteTime()
		{
			startWriteTime = System.currentTimeMillis();
		}

		protected synchronized long getStartWriteTime()
		{
			return startWriteTime;
		}
	}
}
