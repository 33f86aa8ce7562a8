package com.misarel.genlib.message;

import com.misarel.genlib.util.Log;

import java.util.List;

/**
  * Router helper thread, waits for messages to process.
  * Takes a named list argument that it is to check for messages.
  */

public class RouterPoolThread extends Thread {
    public static boolean DEBUG_StackTrace = false;
    public static boolean DEBUG_Methods = false;
    public static boolean DEBUG_Threads = false;
    public static boolean DEBUG_Routing = false;

    protected List messageQueue;
    protected boolean stayAlive;
    protected boolean isSleeping;
    protected Log.LogEntry pLog;
    protected boolean tempThread;
    protected boolean singleThreadResponseFlag;

    /**
      * Constructor.
      * Takes a List argument.
      */

    public RouterPoolThread(String name, List queue, boolean tmp) {
	super(name);
	if (DEBUG_Methods) debugOut("PoolThread("+name+", -, -)");
	// Daemon status must be set before start(), and it keeps idle pool threads from holding the
	// JVM open.
	setDaemon(true);
	messageQueue = queue;
	tempThread = tmp;
	stayAlive = true;
	isSleeping = false;
	pLog = Log.getNullLog().getEntry();
	singleThreadResponseFlag = true;
	// The thread starts inside the constructor, so every field it reads in run() is assigned above
	// this call.
	start();
    }

    /**
      * Get Logging Entry
      */

    public Log.LogEntry getLogEntry() {
	return pLog;
    }

    /**
      * Set Logging Entry
      */

    public void setLogEntry(Log.LogEntry log) {
	pLog = (log != null) ? log : Log.getNullLog().getEntry();
    }

    /**
      * Whether or not thread is currently sleeping waiting for work.
      *
      * @return  true if the thread is sleeping; false otherwise
      */

    public boolean isSleeping() {
	return isSleeping;
    }

    /**
      * Set the mode of single threaded response.
      * In multi threaded response mode a single RouteEntry can
      * be in use by multiple threads of the pool.  Single threaded
      * mode guarantees that when responding to an available RouteEntry
      * all previous messages have already completed.
      */

    public void setSingleThreadResponse(boolean sflag) {
	if (DEBUG_Methods) debugOut("setSingleThreadResponse("+sflag+")");
	// The flag is changed under the queue lock so run() and poolRoute() never see it change
	// partway through a take-and-requeue step.
	synchronized (messageQueue) {
	    singleThreadResponseFlag = sflag;
	}
    }

    /**
      * Kill this thread.
      * Unsynchronized.
      *
      */

    public void die() {
	if (DEBUG_Methods) debugOut("die()");

	stayAlive = false;

	// Wake the waiting thread so that it notices it should exit.

	synchronized (this) {
	    // notify() needs this monitor held. A temporary thread calls die() on itself from run(),
	    // where it is not waiting, so it neither interrupts nor notifies itself.
	    if (Thread.currentThread() != this) {
		if (DEBUG_Threads) debugOut("interrupt()");
		this.interrupt();
		if (DEBUG_Threads) debugOut("notify()");
		this.notify();
	    }
	}
    }

    /**
      * Thread entry point.  Waits on messages and routes them to
      * interested clients.
      */

    public void run() {
	if (DEBUG_Methods || DEBUG_Threads) debugOut("run()");

	while (stayAlive && !isInterrupted()) {
	    RouteEntry rent = null;
	    Message msg = null;
	    synchronized (messageQueue) {
		if (messageQueue.size() > 0) {
		    rent = (RouteEntry) messageQueue.remove(0);
		    rent.setBeingUsed(true);
		    msg = rent.getMessage();
		    // In multi-threaded mode an entry with messages left goes straight back to the tail,
		    // so another pool thread can take its next message at once. In single mode it is
		    // requeued only after processing finishes.
		    if (!singleThreadResponseFlag && rent.getMessageCount() > 0) {
			messageQueue.add(rent);
		    }
		}
	    }
	    if (msg != null) {
		poolRoute(msg, rent);
	    } else if (tempThread) {
		die();
		break;
	    } else {
		// Wait for a message to arrive.
		synchronized (this) {
		    isSleeping = true;
		    if (DEBUG_Threads) debugOut("wait()");
		    // The interrupt from die() ends the wait here, and the loop condition then stops the
		    // thread.
		    // The queue is checked again with this monitor held, so a message queued after the
		    // check above is not left waiting for a notify that has already passed.
		    if (messageQueue.isEmpty()) {
			try { wait(); } catch (Exception e) {
			    if (DEBUG_StackTrace) debugException(e);
			}
		    }
		    if (DEBUG_Threads) debugOut("awakened");
		    isSleeping = false;
		}
	    }
	}

	if (DEBUG_Threads) debugOut("thread exiting run()");
    }

    /**
      * Route the message to the client that is registered as being
      * interested in this message.
      *
      * @param msg       the message to route
      */

    protected void poolRoute(Message msg, RouteEntry rent) {
	if (DEBUG_Methods || DEBUG_Routing) {
	    debugOut("poolRoute("+msg+", "+rent+")");
	}

	try {
	    rent.getMessageListener().processMessage(msg);
	} catch (RuntimeException e) {
	    throw e;
	} finally {
	    // This runs even when the listener throws, so an entry with pending messages is always
	    // returned to the queue. The contains() check stops a second copy when run() has already
	    // requeued it.
	    synchronized(messageQueue) {
		if (singleThreadResponseFlag) {
		    rent.setBeingUsed(false);
		}
		if (rent.getMessageCount() > 0 && !messageQueue.contains(rent)) {
		    messageQueue.add(rent);
		}
	    }
	}
    }

    /**
      * Output string to debugging output.
      * The format of the output string is:  RouterPoolThread:name: The String.
      *
      *  @param  str     the string to output
      */

    protected void debugOut(String str) {
	System.err.println("RouterPoolThread:" + getName() + ": " + str);

	pLog.debug(str);
    }

    /**
      * Output exceptions to debugging stream.
      */

    protected void debugException(Exception e) {
	debugOut("EXCEPTION");
	e.printStackTrace();
    }
}
