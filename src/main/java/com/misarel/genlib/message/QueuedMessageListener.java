package com.misarel.genlib.message;

import java.util.Vector;

/**
 *  QueuedMessageListener is special class that operates as a MessageListener
 *  and receives all messages sent to it, but puts them into a queue and processes
 *  them as a separate thread.  This is used to allow
 *  any messages that are sent back to the QueuedMessageListener from a
 *  MessageListener to not be processed immediately.
 *
 * @see MessageListener, Message, MessageRouter
 */
public class QueuedMessageListener extends Thread implements MessageListener {

	protected static boolean DEBUG_Methods = false;

	protected Vector queueVec;
	protected MessageListener messageListener;
	protected volatile boolean runFlag;

	/**
	 *  Constructs a new QueuedMessageListener, initializes the Queue, and starts the
	 *  Queue processing thread.  The QueuedMessageListener processor thread will wait for messages
	 *  to arrive via the processMessage(Message) method, then passes them
	 *  to the given MessageListener.
	 *
	 * @param msgProcessor a non-null MessageListener that will be called
	 *     on the caller's behalf for each message received.
	 */
	public QueuedMessageListener(MessageListener msgProcessor) {
		super("QueuedMessageListener");
		// As a daemon, the queue thread never keeps the JVM alive on its own.
		setDaemon(true);

		if (msgProcessor == null)
			throw new NullPointerException("MessageListener argument cannot be null");
		messageListener = msgProcessor;

		queueVec = new Vector(5);

		// The thread starts inside the constructor, so messages are accepted as soon as
		// construction returns.
		start();
	} // QueuedMessageListener(MessageListener)

	/**
	 *  Receives messages and puts them in a queue to be handled later.
	 *
	 * @param msg the Message to process later.
	 */
	public void processMessage(Message msg) {
		// Vector.add is synchronized, and notify must hold this object's monitor, hence the
		// separate block.
		queueVec.add(msg);

		synchronized (this) {
			notify();
		}
	}

	/**
	 *  Processes Messages that have been received via processMessage(Message)
	 *  and put on the queue.  This should be called automatically when this
	 *  QueuedMessageListener is started up.  This method gets all Messages
	 *  from the queue and passes them to the message processor that requested
	 *  this be used.
	 */
	public void run() {
		if (DEBUG_Methods)
			debugOut("run()");

		runFlag = true;
		// The following is a daemon thread!
		while (runFlag && !isInterrupted()) {
			// The whole queue is drained before waiting. Messages reach the listener one at a
			// time, in arrival order, on this thread only.
			while (true) {
				Message msg;
				synchronized (queueVec) {
					if (queueVec.isEmpty())
						break;
					msg = (Message)queueVec.remove(0);
				}
				messageListener.processMessage(msg);
			}

			synchronized (this) {
				try {
					if (queueVec.size() == 0)
						wait();
				} catch (InterruptedException err) {
					// An interrupt while waiting ends the thread; shutdown() relies on this.
					runFlag = false;
					break;
				}
			} // synchronized(this)
		}

		if (DEBUG_Methods)
			debugOut("exiting run() method");
	} // run()

	/**
	 *  Shutdown the QueuedMessageListener.  This tells the queue-processing
	 *  thread to shutdown as well.  Be careful as no messages will be
	 *  processed at this point.
	 */
	public void shutdown() {
		if (DEBUG_Methods)
			debugOut("shutdown()");

		runFlag = false;
		// Pending messages are dropped, not delivered.
		queueVec.clear();

		synchronized (this) {
			// interrupt and notify are skipped when shutdown is called from the queue thread
			// itself, for example from inside the listener.
			if (this != Thread.currentThread()) {
				interrupt();
				notify();
			}
		}
	}

	/// --------- Protected DEBUG Output method --------- ///

	/**
	 *  Outputs the specified DEBUG message.
	 *
	 * @param msg the message to output
	 */
	protected void debugOut(String msg) {
		System.err.println("QueuedMessageListener: " + msg);
	}

} // class
