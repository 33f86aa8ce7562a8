/*
 * Runs one Selector shared by a pool of worker threads that all run the same loop. One thread at a
 * time (holding the pendingKeys lock) first runs queued actions, then selects. It moves the ready
 * keys into a queue and sets their interest ops to zero, so a connection is never handed to two
 * workers at once. A worker calls operate on the connection attached to its key, and a nonzero
 * result turns those interest ops back on. Registration, removal and interest changes are never
 * applied directly. They are queued in pendingActions and the selector is woken, so they run just
 * before the next select.
 */
package com.misarel.genlib.io.conn.nio;

import com.misarel.genlib.io.conn.ConnectionAddress;
import com.misarel.genlib.util.AbstractTool;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.Log;

import java.io.IOException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class
SelectorPool
	extends AbstractTool
	implements Runnable
{
	public static final int		SELECT_POLL_TIME = 25;
	public static final String	THREAD_NAME = "SelPool_Thrd-";

	public static final String	LOG_SELECT_BEGIN = "SELECT_BEGIN";
	public static final String	LOG_SELECT_END = "SELECT_END";
	public static final String	LOG_WORK_BEGIN = "WORK_BEGIN";
	public static final String	LOG_WORK_END = "WORK_END";

	protected Selector			theSelector;
	protected int				numPoolThreads = 1;

	/**
	 * Selected keys waiting for a worker, guarded by their own monitor.
	 */
	protected LinkedList		pendingKeys;

	/**
	 * Queued actions, guarded by this; putting a second action under the same map key replaces the
	 * first, which is how duplicates are merged.
	 */
	protected Map				pendingActions;

	protected Log.LogEntry		selLog;
	protected Benchmarks		benchMarks;

	protected boolean			isRunning = true;

	public
	SelectorPool()
		throws IOException
	{
		theSelector = Selector.open();
		pendingKeys = new LinkedList();
		pendingActions = new LinkedHashMap();

		benchMarks = new Benchmarks();
		selLog = Log.getNullLog().getEntry();
	}

	public void
	run()
	{
		while(isRunning())
		{
			SelectionKey	key = null;
			NIOConnection	nc = null;

			try
			{
				key = getPendingKey();

				if (key != null)
				{
					// The attachment is the connection passed to register in addConnection.
					nc = (NIOConnection) key.attachment();
					benchMarks.working(nc.getRemoteAddress());
					int	post_op = nc.operate();

					// A zero result leaves the interest ops at zero from getPendingKey, so the key
					// stays silent until something re-activates it.
					if (post_op != 0)
						activateInterestOp(key, post_op);
					benchMarks.workDone();
				}
			}
			catch (IOException e)
			{
				selLog.error("I/O exception while operating on connection ("
					+ nc
					+ ").\n"
					+ "Shutting down connection."
					);
				selLog.error(e);
				if (nc != null)
					nc.shutdown();
			}
			catch (Exception e)
			{
				selLog.error("Exception while operating on connection ("
					+ nc
					+ ").\n"
					+ "Shutting down connection."
					);
				selLog.error(e);
				if (nc != null)
					nc.shutdown();
			}
		}
	}

	public void
	start()
	{
		ThreadGroup tg = new ThreadGroup("SelectorPool");

		benchMarks.start();

		selLog.info("Starting " + numPoolThreads + " threads.");

		// numPoolThreads must be configured before start, since it is read only here.
		for (int i = 0; i < numPoolThreads; i++)
		{
			new Thread(tg, this, THREAD_NAME + i).start();
		}
	}

	public void
	addConnection
		(	final NIOConnection		nc,
			final int				ops
		)
	{
		selLog.debug("addConnection(-,-)");

		// The registration is deferred to preSelect, so register is called on the selecting thread
		// before it selects and not while the selector is blocked in select.
		invokeLater(
			new Runnable()
			{
				public void
				run()
				{
						benchMarks.addingConnection
						(nc.getRemoteAddress().toString());
					try
					{
						// sync in case say
						// remove connection is called
						// with DOES NOT guarantee
						// that that this code is executed
						// first
						synchronized(nc)
						{
							SocketChannel ch = nc.getChannel();
							ch.configureBlocking(false);
							SelectionKey k =
								ch.register(theSelector,ops,nc);

							nc.setSelectionKey(k);
						}
					}
					catch(IOException e)
					{
						selLog.error(
							"caught exception while registering channel");
						selLog.error(e);
					}
				}
			}
		);
	}

	public synchronized void
	removeConnection
		(	final NIOConnection		nc
		)
	{
		selLog.debug("removeConnection(-)");

		// If we have already queued a removal
		// of this connection, then don't
		// add another one
		if (pendingActions.get(nc) == null)
		{
			// Keyed by the connection, so repeated removals before the next select collapse into
			// one queued action.
			invokeLater(
				new Runnable()
				{
					public void
					run()
					{
						SelectionKey key = nc.getSelectionKey();

						if (key == null)
						{
							// potential bug here (performance bug)
							// enqueue the call we are in
							// so that some time later we
							// will get a non null SelectionKey

							// but we cannot now
							// since the logic in this 
							// loop will continually
							// enqueue the method, and therefore it
							// will run at 100% CPU
						}
						else
						{
							benchMarks.removingConnection
							(nc.getRemoteAddress().toString());
							// Clearing both links and cancelling stops the key from being selected
							// again; the cancelled key is dropped from the selector during its
							// next select.
							nc.setSelectionKey(null);
							key.attach(null);
							key.cancel();
						}
					}
				},
				nc
			);
		}
	}

	public synchronized void
	activateInterestOp
		(	SelectionKey	key,
		 	int 			op
		)
	{
		selLog.debug("activateInterestOp(-," + op +  ')');

		// A pending change for the same key is taken out and extended. For example, queued OP_READ
		// (1) plus OP_WRITE (4) leaves onBits at 5, and both are ORed in at once.
		PendingInterestOps pio =
				(PendingInterestOps) pendingActions.remove(key);

		if (pio == null)
		{
			pio = new PendingInterestOps(key);
		}

		pio.activate(op);
		// Keyed by the SelectionKey, so at most one interest change per key is queued.
		invokeLater(pio, key);
	}

	public synchronized void
	shutdown()
	{
		selLog.debug("shutdown()");
		isRunning = false;
		// The wakeup makes a blocked select return, so threads reach the isRunning check; the next
		// preSelect then closes the selector.
		theSelector.wakeup();
	}

	public synchronized boolean
	isRunning()
	{
		return isRunning;
	}

	protected void
	invokeLater
		(	Runnable		pa	)
	{
		invokeLater(pa,pa);
	}

	protected synchronized void
	invokeLater
		(	Runnable		pa,
			Object			pa_key
		)
	{
		// After shutdown, new actions are dropped rather than queued.
		if (isRunning)
		{
			pendingActions.put(pa_key,pa);
			theSelector.wakeup();
		}
	}

	protected void
	evalConfigParam
		(	ConfigParam cp
		)
	{
		String key = cp.getKey().toUpperCase();

		if (key.equals("SET_NUMTHREADS"))
		{
			try
			{
				int num = Integer.parseInt(cp.getValue());
				// Zero or negative values keep numPoolThreads at its current value, which starts
				// at 1.
				if (num > 0)
				{
					numPoolThreads = num;
				}
				else
				{
					selLog.error(
						"value for SET_NUMTHREADS must be > 0"
						+ " - defaulting to 1"
						);
				}
			}
			catch (NumberFormatException e)
			{
				selLog.error("error parsing value for SET_NUMTHREADS");
			}
		}
		else if (key.equals("LOG_DIR"))
		{
			benchMarks.logDir = cp.getValue();
		}
		else if (key.equals("LOG_NAME"))
		{
			benchMarks.logName = cp.getValue();
		}
		else
		{
			super.evalConfigParam(cp);
		}
	}

	protected SelectionKey
	getPendingKey()
		throws IOException
	{
		selLog.debug(Thread.currentThread().getName()
			+ ": getPendingKey()");

		SelectionKey	key = null;

		// Holding this lock makes one thread select while the others wait, then take leftover keys
		// without selecting.
		synchronized (pendingKeys)
		{
			int nkeys = pendingKeys.size();

			// if nkeys is > 0 then at least
			// one other thread has waited
			// on a select, returned from
			// it and placed the keys into
			// the queue

			// This thread may be waiting for
			// keys since it may be doing
			// debug logging or some other
			// problem is happening

			if (nkeys == 0)
			{
				preSelect();
				// at this point pending keys may have been added

				try
				{
					benchMarks.selecting();

					nkeys = theSelector.select();

					benchMarks.selectDone(nkeys);

					if (nkeys > 0)
					{
						Iterator it = theSelector.selectedKeys().iterator();
						while (it.hasNext())
						{
							SelectionKey k = (SelectionKey) it.next();
							// The selector never empties its selected set, so each key is removed
							// here to be reported fresh next time; cancelled keys are skipped.
							it.remove();
							if (k.isValid())
							{
								pendingKeys.add(k);
								// we turn off intrest ops so that
								// the select only gets called once
								// per round
								k.interestOps(0);
							}
						}
					}
				}
				catch (ClosedSelectorException e)
				{
					// After shutdown closes the selector, select throws, and this case yields a
					// null key.
					nkeys = 0;
				}
			}

			key = pendingKeys.isEmpty() ? null : (SelectionKey) pendingKeys.removeFirst();
		}
		return key;
	}

	protected void
	preSelect()
	{
		Iterator		actions = null;

		synchronized(this)
		{
			selLog.debug(Thread.currentThread().getName()
				+ ": preSelect()");

			if (isRunning)
				actions = new ArrayList(pendingActions.values()).iterator();
			else
			{
				if (theSelector.isOpen())
				{
					try
					{
						theSelector.close();
					}
					catch (IOException e) {}
				}
			}
				
			pendingActions.clear();
		}

		// we have detached \actions from
		// \pendingActions. This method
		// will be the only one that gets \pendingActions
		// hence there is no need to worry about
		// losing any work
		while (actions != null && actions.hasNext())
		{
			Runnable pa = (Runnable) actions.next();
			pa.run();
		}
	}

	/**
	 * Collects interest bits for one key and ORs them into the key's current interest set when
	 * run.
	 */
	static
	class
	PendingInterestOps
		implements Runnable
	{
		private final SelectionKey	selectionKey;
		private int onBits = 0;

		PendingInterestOps
			(	SelectionKey	key	)
		{
			selectionKey = key;
		}

		synchronized void
		activate(int op_bit)
		{
			onBits |= op_bit;
		}

		public void
		run()
		{
			// Cancelled keys are skipped, since setting interest ops on them throws
			// CancelledKeyException.
			if(selectionKey.isValid())
			{
				int ops = selectionKey.interestOps();
				ops |= onBits;
				selectionKey.interestOps(ops);
			}
		}
	}

	/**
	 * Timing and connection-count logging; selLog stays the null log unless both LOG_DIR and
	 * LOG_NAME were set before start.
	 */
	protected
	class
	Benchmarks
	{
		protected String	logDir = null;
		protected String	logName = null;
		protected	int			numConnections = 0;
		protected	long		lastSelectStart;
		protected	long		lastSelectEnd;
		protected	long		numSelectCalls = 0;

		protected void
		start()
		{
			if (logDir != null && logName != null)
			{
				Log log = new Log(logDir,logName,2);

				log.setRegenerating(true);
				log.setLoggingLevel("DEBUG");

				selLog = log.getEntry("SelPl");

				try
				{
					log.open();
				}
				catch(Throwable t)
				{
					System.err.println("cannot create SelectorPool log file");
					t.printStackTrace();
				}
			}
			// This gives lastSelectEnd a start time, so the first selecting call logs too.
			lastSelectEnd = System.currentTimeMillis();
		}

		protected synchronized void
		addingConnection
			(	String	rem_addr)
		{
			selLog.info( 
				"adding connection; conn: " + rem_addr + '\n' +
				"numConnections: " + ++numConnections);
		}

		protected synchronized void
		removingConnection
			(	String	rem_addr)
		{
			selLog.info(
				"removing connection; conn: " + rem_addr + '\n' +
				"numConnections: " + --numConnections );
		}

		protected synchronized void
		selecting()
		{
			if (lastSelectEnd != 0)
			{
				long current = System.currentTimeMillis();
				// For example, if the last select ended at 1000 and this one starts at 1040, the
				// log shows 40 msec.
				long elapsed = current - lastSelectEnd;
				selLog.info( 
					createLogLine(LOG_SELECT_BEGIN,current) + '\n' +
					"Duration since last selection: " + elapsed + " msec");
				lastSelectStart = current;
			}
		}

		protected synchronized void
		selectDone
			(	int		nkeys	)
		{
			long current = System.currentTimeMillis();
			long elapsed = current - lastSelectStart;
			++numSelectCalls;
			selLog.info(createLogLine(LOG_SELECT_END,current) + '\n' +
				"Number of keys selected:      " + nkeys + '\n' +
				"Number of connections:        " + numConnections + '\n' +
				"Duration of last selection:   " + elapsed + " msec" + '\n' +
				"Total number of selections:   " + numSelectCalls );
			lastSelectEnd = current;
		}

		protected synchronized void
		working
			(	ConnectionAddress	ca	)
		{
			selLog.info( createLogLine(LOG_WORK_BEGIN,
				System.currentTimeMillis()) + '\n' + ca);
		}

		protected synchronized void
		workDone()
		{
			selLog.info( createLogLine(LOG_WORK_END,
				System.currentTimeMillis()));
		}

		protected String
		createLogLine
			(	String s,
				long time
			)
		{
			// For example, "SELECT_BEGIN SelPool_Thrd-0 1040".
			return s + ' ' + Thread.currentThread().getName() + ' ' + time;
		}
	}
}
