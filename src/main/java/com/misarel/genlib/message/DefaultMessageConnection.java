/*
 * Adds a reader thread to the message connection. startup launches a daemon thread that loops on
 * readMessage until it returns false, throws, or the thread is interrupted, and then shuts the
 * connection down. isRunning reports only whether connThread is non-null, so shutdown clears it,
 * and writes are refused once it is null.
 */
package com.misarel.genlib.message;

import com.misarel.genlib.io.conn.ConnectionManager;

import java.io.IOException;
import java.net.Socket;

public class DefaultMessageConnection
	extends AbstractMessageConnection
	implements Runnable
{
	/**
	 * Volatile because the reader thread, writer threads and shutdown callers all read it without
	 * a shared lock.
	 */
	protected volatile Thread	connThread;






	public DefaultMessageConnection(MessageManager ms, ConnectionManager cmgr, Socket sock)
		throws IOException
	{
		this(ms, cmgr, sock, null);
	}

	public DefaultMessageConnection(MessageManager ms, ConnectionManager cmgr, Socket sock, MessageProtocolChecker mpc)
		throws IOException
	{
		super(ms, cmgr, sock, mpc);
		connThread	= null;

		if (ms.getLogEntry() != null) {
			setLogEntry(ms.getLogEntry().getEntry("DfltMsgConn"));
		}
	}

















	public void run()
	{
		if (DEBUG_Methods) debugOut("ConnThread: run()");

		// The loop also stops once shutdown nulls connThread from another thread, because
		// isRunning then returns false.
		while( isRunning() && !Thread.currentThread().isInterrupted() ){
			try{
				boolean rs = readMessage();
				if(rs == false){
					break;
				}
			}catch(Exception e){
				connLog.error("Exception reading message.");
				connLog.error(e);
				break;
			}
		}
		shutdown();
	}






	public boolean isRunning()
	{
		if (connThread != null) {
			return true;
		}
		else {
			return false;
		}
	}



	/**
	 * Start this Message Connection object.
	 */
	public void startup()
	{
		if (DEBUG_Methods) debugOut("startup()");
		connThread =  new Thread(this, "DfltMsgConn");
		connThread.setDaemon(true);
		connThread.start();
	}

	public void shutdown()
	{
		if (DEBUG_Methods) debugOut("shutdown()");
		if (isRunning()) {
			Thread t = connThread;
			connThread = null;
			// When shutdown runs on the reader thread itself, as at the end of run, it skips
			// interrupting its own thread.
			if (Thread.currentThread() != t) {
				t.interrupt();
			}
		}

		super.shutdown();
	}






	synchronized protected void writeMessage(Message msg)
		throws IOException
	{
		if (DEBUG_Methods) debugOut("writeMessage("+msg+")");
		// Writes attempted before startup or after shutdown fail with an unchecked exception
		// instead of an IOException.
		if (!isRunning()) {
			throw new UnsupportedOperationException("Failed to write message: "+
				"connection was either not started up or was shutdown.\n"+
				"Failed message was: "+msg);
		}
		try {
			super.writeMessage(msg);
		}
		catch (Exception e) {
			if (isRunning()) {
				// The connection is closed before the error is rethrown. Non-IO failures are
				// wrapped so callers see only IOException.
				doShutdown();	// Close the connection before reporting the failure
			}
			throw (e instanceof IOException) ? (IOException) e : new IOException(e);
		}
	}







	private void doShutdown()
		throws IOException
	{
		shutdown();
	}
}
