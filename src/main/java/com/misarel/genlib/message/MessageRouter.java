package com.misarel.genlib.message;

import com.misarel.genlib.util.CommandListener;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.Log;

/**
 *  MessageRouter is an interface to a class that routes all messages
 *  it receives.  It is the heart of communication between the
 *  registered MessageInterface's in one MessageRouter
 *  and other remotely-connected routers.  The MessageRouter routes
 *  the incoming messages locally to the destination address, and transfers
 *  them to other MessageRouters.
 *  This interface is implemented by the MessageManager.
 *
 *  @see MessageInterface
 *  @see MessageManager
 */
public interface MessageRouter extends CommandListener, MessageListener {
	// Reserved Router ID's used for routing:
	public static final int RESERVED_ROUTER_ID         = 0; // the MessageRouter's rid and the MessageManager's service rid
	/**
	 * Reserved ids are zero or negative, listed under "Reserved Router ID's used for routing". The
	 * three values must stay distinct, because the routing table looks routers up by id.
	 */
	public static final int ROUTER_SERVICE_ID          = -1;
	/**
	 * Like ROUTER_SERVICE_ID, this is a reserved id and must not change without matching every
	 * place that routes on it.
	 */
	public static final int MANAGER_SERVICE_ID         = -2;

	/**
	 *  Gets the unique ID that identifies this MessageRouter.
	 *  This is used by the routing table to lookup a remote
	 *  MessageRouter, so the ID is unique among all
	 *  Routers.
	 *
	 * @return the Router ID
	 */
	public long getRouterID();

	/**
	 *  Get the LogEntry
	 *
	 * @return the LogEntry
	 */
	public Log.LogEntry getLogEntry();

	/**
	 *  Set the LogEntry
	 *
	 * @param newEntry the new LogEntry
	 */
	public void setLogEntry(Log.LogEntry newEntry);

	/**
	 *  Get the ConfigParam
	 *
	 * @return the ConfigParam
	 */
	public ConfigParam getConfigParamBlock();

	/**
	 *  Set the ConfigParam Block
	 *
	 * @param param ConfigParam to set
	 */
	public void setConfigParamBlock(ConfigParam param);

	/**
	 *  Returns a String that describes the status of the MessageRouter.  This
	 *  method is implemented by the MessageManager class.
	 *
	 * @return a String describing the MessageManager's status
	 */
	public String getStatus();

	/**
	 *  Called to startup the MessageRouter.
	 */
	public void startup();

	/**
	 *  Checks to see if the MessageRouter is running or not.
	 *
	 * @return true if the MessageRouter is running
	 */
	public boolean isRunning();

	/**
	 *  Shutdown this MessageRouter.  This should clear all data structures
	 *  and close all associated connections.
	 */
	public void shutdown();

	/**
	 *  Callback used by MessageConnections when a new one is created,
	 *  either remotely or locally.  This is so that remotely connected
	 *  routers can be automatically registered.
	 *
	 * @param conn the new MessageConnection to store
	 */
	public void newMessageConnection(MessageConnection conn);

	/**
	 *  Registers the specified MessageInterface with us, and returns
	 *  the newly created MessageAddress that represents it.  The
	 *  MessageInterface will have it's MessageAddress set as the destMsgAddr
	 *  to accept all messages sent to that MessageAddress.
	 *
	 * @param msgInterface the MessageInterface to associate with a
	 *             newly assigned MessageAddress.
	 * @return the MessageAddress that the provide MessageInterface
	 *              is registered as and can send messages as.
	 */
	public MessageAddress registerInterface(MessageInterface msgInterface);

	/**
	 *  Unregisters the specified MessageInterface object.  This prevents
	 *  the affiliated MessageInterface from receiving messages.  Usually
	 *  called from the MessageInterface.unregister() method.
	 *
	 * @param msgInterface the MessageInterface to de-associate with it's current
	 *             assigned MessageAddress.
	 */
	public void unregisterInterface(MessageInterface msgInterface);

	/**
	 *  Routes the specified Message object to it's destination
	 *  MessageAddress.  If a MessageListener is registered locally
	 *  with that address, it receives the Message, otherwise the
	 *  Message is routed towards the remote router of that address.
	 *
	 * @param msg a Message object to route to the Message's
	 *            destination MessageAddress
	 */
	public void routeMessage(Message msg);


	/**
	 *  Routes the specified Message object to it's destination
	 *  MessageAddress, using the given MessageListener as the
	 *  source of the Message.
	 *
	 * @param msg a Message object to route to the Message's
	 *            destination MessageAddress
	 * @param msgListener the MessageListener the Message came from
	 */
	public void routeMessage(Message msg, MessageListener msgListener);


	/**
	 *  Routes the specified XMessage object to all routers, using
	 *  the given MessageListener as the source of the XMessage.
	 *
	 * @param msg an XMessage object to route
	 * @param msgListener the MessageListener the XMessage came from
	 */
	public void routeAllXMessage(XMessage msg, MessageListener msgListener);

} // public interface MessageRouter
