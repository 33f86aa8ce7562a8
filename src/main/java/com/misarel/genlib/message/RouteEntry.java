package com.misarel.genlib.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  RouteEntry is a public container that stores and ordered set of Routers
 *  to use for sending a message to a given router.  New hops are added
 *  in front of the list, so the last router id in the list is the router
 *  represented by this RouteEntry.  The intermediate
 *  routers represent each hop through a chain of routers, and no
 *  cyclic detection is performed.
 *  This RouteEntry also holds the queues of Messages and XMessages
 *  waiting to be sent along this route.
 *
 * @see RouterTable
 */
public class RouteEntry implements Comparable, Serializable {

	/**
	 * Always the last id in hopList, because hops are only ever added at the front.
	 */
	protected final long routerID;
	/**
	 * Never empty: it starts with routerID, so get(0) and getNumHops() are always valid.
	 */
	protected List hopList;

	// The following are references to mutable MessageManager objects.
	// This is why this RouteEntry is NOT meant to be exported outside
	// of the MessageManager.
	protected transient MessageListener messageListener;
	/**
	 * Both queues are created lazily by addMessage. Null means empty, and they are transient, so a
	 * deserialized entry has none.
	 */
	protected transient List xmsgQueue;
	protected transient List msgQueue;
	protected transient boolean beingUsedFlag;

	/**
	 *  Constructs a RouteEntry for the specified Router to be reachable
	 *  via the specified MessageListener.
	 *
	 * @param rid the id of the Router represented by this RouteEntry
	 * @param msgListener the MessageListener messages on this route are sent to
	 */
	public RouteEntry(long rid, MessageListener msgListener) {
		routerID = rid;
		hopList = new ArrayList(3);
		// The list starts as just the target itself, which gives 0 hops for a directly connected
		// router.
		hopList.add(new Long(rid));

		messageListener = msgListener;
	}

	/**
	 *  Compare two RouteEntry's to see which one is closer
	 *
	 * @param obj the other RouteEntry object to compare to
	 * @return the relative distance between the two RouteEntry's
	 *              if this one is closer, returned is < 0.
	 *              If this one is farther, returnd is > 0.
	 */
	public int compareTo(Object obj) {
		if (obj instanceof RouteEntry) {
			// Shorter routes sort first. Two routes with equal hop counts compare as 0 even when
			// equals() is false. For 3 ids against 2 ids, the result is 2 - 1 = 1.
			return (this.getNumHops() - ((RouteEntry)obj).getNumHops());
		}
		// A null argument throws NullPointerException from getClass(), not ClassCastException.
		throw new ClassCastException("Object is not a RouteEntry: " + obj.getClass().getName());
	}

	/**
	 *  Get the ID of the Router represented by this RouteEntry
	 *
	 * @return the rid of the Router represented here
	 */
	public long getRouterID() {
		return routerID;
	}

	/**
	 *  Get the number of hops represented by this RouteEntry.
	 *  This is the number of router ids in the route minus one.
	 *
	 * @return the number of hops represented by the RouteEntry.
	 */
	public int getNumHops() {
		// For [5, 9, 12], this is 3 - 1 = 2 hops.
		return hopList.size() - 1;
	}

	/**
	 *  Get the MessageListener of the Router represented by this RouteEntry
	 *
	 * @return the MessageListener set for this Route
	 */
	public MessageListener getMessageListener() {
		return messageListener;
	}

	/**
	 *  Adds a hop to this RouteEntry.  The specified router ID is
	 *  not checked against the hops already in this RouteEntry.
	 *
	 * @param rid the new hop to add to the route.  Note that
	 *            this is added in front of any other entries.
	 */
	public void addHop(long rid) {
		// Prepending keeps the target last. For [12], addHop(9) gives [9, 12]. Repeated ids are
		// accepted, so cycles are possible.
		hopList.add(0, new Long(rid));
	}

	/**
	 *  Check whether this hop-list contains this id
	 *
	 * @param rid the router id to check
	 * @return true if this list contains the specified router id
	 */
	public boolean containsRouter(long rid) {
		// Long.equals compares values, so a fresh Long finds a stored id.
		return hopList.contains(new Long(rid));
	}

	/**
	 *  Sets the MessageListener of the Router represented by this RouteEntry
	 *
	 * @param newListener the new MessageListener to set as the
	 *      remotely-connected MessageListener that this Router
	 *      forwards all Message's received and sent to.
	 */
	public void setMessageListener(MessageListener newListener) {
		messageListener = newListener;
	}

	/**
	 *  Compares the hop lists of the two RouteEntries and returns true
	 *  if the shorter hop list is found, as a contiguous sequence in the
	 *  same order, inside the longer hop list.
	 *
	 * @param check the Route to compare with this Route.
	 * @return true if the shorter route exists (with the same order) inside the longer route.
	 */
	public boolean containsRoutePath(RouteEntry check) {
		List shoppingList;
		List storeList;

		// structural check
		if (this.hopList.size() < check.hopList.size()) {
			shoppingList = this.hopList;
			storeList = check.hopList;
		} else {
			shoppingList = check.hopList;
			storeList = this.hopList;
		}

		int shopSize = shoppingList.size();
		// This is the number of start positions that still leave room for the whole pattern. With
		// a store of 5 and a pattern of 2, it is 4, so positions 0 to 3 are tried and i + j never
		// passes the end.
		int goSize = storeList.size() - shopSize + 1;

		Long rtID = (Long)shoppingList.get(0);

		for (int i = 0; i < goSize; ++i) {
			if (rtID.equals((Long)storeList.get(i))) {
				int j;
				for (j = 1; j < shopSize; ++j) {
					if (!shoppingList.get(j).equals(storeList.get(i + j)))
						break;
				} // for (j)
				if (j == shopSize)
					return true;
			}
		} // for (i)

		return false;
	} // containsRoutePath(RouteEntry)

	/**
	 *  Add the specified Message to the queue.  This is done so we can store messages
	 *  for forwarding.  XMessages and normal Messages are kept in separate queues.
	 *
	 * @param msg the Message to add to the queue
	 */
	public synchronized void addMessage(Message msg) {
		// XMessages get their own queue so getMessage can send them ahead of ordinary Messages.
		if (msg instanceof XMessage) {
			if (xmsgQueue == null)
				xmsgQueue = new ArrayList(3);
			xmsgQueue.add(msg);
		} else {
			if (msgQueue == null)
				msgQueue = new ArrayList(10);
			msgQueue.add(msg);
		}
	} // addMessage(Message)

	/**
	 *  Gets the first Message in the queue.  This Message is
	 *  removed from the queue. Those are normal Messages and XMessages.
	 *  The XMessages get sent first, with the Message's after all
	 *  XMessages are sent.
	 *
	 * @return the first Message in the queue, or null if the queue was empty
	 */
	public synchronized Message getMessage() {
		// All queued XMessages go out first in FIFO order, then ordinary Messages in FIFO order.
		if (xmsgQueue != null && xmsgQueue.size() > 0) {
			return (Message)xmsgQueue.remove(0);
		} else if (msgQueue != null && msgQueue.size() > 0) {
			return (Message)msgQueue.remove(0);
		}
		return null;
	} // getMessage()

	/**
	 *  Gets the last Message in the queues.  This Message is
	 *  removed from the queue.  The normal Message queue is taken
	 *  first; only if it is empty is the last XMessage returned.
	 *
	 * @return the last Message in the queue, or null if the queue was empty
	 */
	public synchronized Message getLastMessage() {
		// This is the reverse of getMessage: the newest ordinary Message is taken first, and
		// XMessages are taken only when no ordinary Message is left.
		if (msgQueue != null && msgQueue.size() > 0) {
			return (Message)msgQueue.remove(msgQueue.size() - 1);
		} else if (xmsgQueue != null && xmsgQueue.size() > 0) {
			return (Message)xmsgQueue.remove(xmsgQueue.size() - 1);
		}
		return null;
	} // getLastMessage()

	/**
	 *  Gets the number of messages in the queue.  This is the combined
	 *  size of the Message queue and XMessage queue.
	 *
	 * @return the number of Messages in the Message queue + XMessage queue.
	 */
	public synchronized int getMessageCount() {
		// A queue that was never created counts as 0.
		int res = (xmsgQueue == null ? 0 : xmsgQueue.size());
		return (res + (msgQueue == null ? 0 : msgQueue.size()));
	} // getMessageCount()

	/**
	 *  Return whether or not this queue is in use.  This is a simple boolean return.
	 *
	 * @return true if this queue is in use.
	 */
	public synchronized boolean isBeingUsed() {
		return beingUsedFlag;
	}

	/**
	 *  Set whether or not this queue is in use.
	 *
	 * @param beingUsed the new Message Queue in Use indicator
	 */
	public synchronized void setBeingUsed(boolean beingUsed) {
		beingUsedFlag = beingUsed;
	}

	/**
	 *  Transfer the Message queues from the specified param into this one.
	 *  The queues of this RouteEntry are replaced by those of the other
	 *  RouteEntry, whose queues are then cleared.
	 *
	 * @param other the other RouteEntry whose Message queues are to
	 *             be taken over.
	 */
	public synchronized void transferMessageQueues(RouteEntry other) {
		// The queues are replaced, not merged, so anything queued here before the call is no
		// longer held by this entry.
		this.xmsgQueue = other.xmsgQueue;
		this.msgQueue = other.msgQueue;
		other.xmsgQueue = null;
		other.msgQueue = null;
	}

	/**
	 *  Compare this RouteEntry object with the other specified object and
	 *  return true only if this is equals to the other object.  This object is
	 *  considered equals to another RouteEntry if the routerID of each are the same
	 *  and the messageListener of each are equals (using the == operator) and
	 *  containsRoutePath() against the other is true.  Other object types do not
	 *  return the equal condition.
	 *
	 * @param o the other RouteEntry to compare this one to.
	 */
	public boolean equals(Object o) {
		if (o instanceof RouteEntry) {
			RouteEntry other = (RouteEntry)o;
			// The listener must be the same object, not merely an equal one. The paths must also
			// overlap as computed by containsRoutePath.
			if (this.routerID == other.routerID && this.messageListener == other.messageListener) {
				return this.containsRoutePath(other);
			}
		}
		return false;
	}

	/**
	 *  Returns a string picture of this RouteEntry.  This consists of the
	 *  String representation of the routerID,
	 *  and the order of each router seen along the way, to show
	 *  the path used by this RouteEntry.
	 *
	 * @return the String display of this RouteEntry object
	 */
	public String toString() {
		String result = "RouteEntry(rid=" + routerID +
		       ", #hops=" + getNumHops() +
		       ", qsize=" + getMessageCount();
		// The hop list is shown only for routes with more than one id.
		if (hopList.size() > 1) {
			result += ", rts=";
			for (int i = 0; i < hopList.size(); ++i) {
				Long rid = (Long)hopList.get(i);
				if (i > 0)
					result += ",";
				result += rid;
			}
		}
		result += ")";
		return result;
	}

} // class
