package com.misarel.genlib.message;

import java.util.List;

/**
 *  MessageInterface is a complete interface for building message sending
 *  and receiving.  It is a complete service.  Messages are sent and received
 *  through the contained MessageAddress.  Routing of incoming messages is handled
 *  by the MessageListener pointer.  This may be an object (of your design) that the
 *  user supplies and is called to process received messages.
 *
 *  Each MessageInterface only deals with one MessageAddress.
 *  The MessageAddress is assigned by the MessageRouter when register()
 *  is called.  The MessageListener is assigned by the caller when register
 *  is called.
 *
 *  @see MessageListener
 *  @see MessageAddress
 *  @see MessageRouter
 *  @see Message, MessageManager
 */
public interface MessageInterface {

	/**
	 *  Get the name of the MessageAddress represented by this interface.
	 *  This is the same as calling getAddress().getName().
	 *
	 * @return the name of this interface's MessageAddress
	 */
	public String getAddressName();

	/**
	 *  Get the MessageAddress represented by this interface
	 *
	 * @return this interface's MessageAddress
	 */
	public MessageAddress getAddress();

	/**
	 *  Gets the current MessageListener.  May be null is the MessageInterface
	 *  has not be associated with a MessageListener yet.  If non-null, then
	 *  this interface has been registered with a MessageManager.
	 *
	 * @return the current MessageListener
	 */
	public MessageListener getMessageListener();

	/**
	 *  Register the specified MessageListener with the MessageManager.
	 *  This method creates a new MessageAddress (automatically with an
	 *  incremented id) and associates the specified MessageListener to
	 *  process all messages sent to this interface.  Any of these messages
	 *  that come from a remotely-connected router are on a one-hop
	 *  embedded router.  This method has the same restrictions regarding
	 *  multiple registrations.
	 *
	 * @param listen the MessageListener that will receive all messages
	 *            generated at this interface.
	 */
	public void register(MessageListener listen);

	/**
	 *  Remove this interface from the MessageManager.  This is called
	 *  to remove this MessageInterface so that it will no longer receive
	 *  or be able to send messages.
	 */
	public void unregister();

	/**
	 *  Export the MessageInterface to other Routers
	 *  This is an easy way to export this MessageInterface's address
	 *  to other routers without a permission list.
	 *  The MessageAddress of this MessageInterface may be sent to any
	 *  other Router registered with this MessageManager as a Remote Router.
	 */
	public void exportAddress();

	/**
	 *  Export the MessageInterface to other Routers
	 *  This is an easy way to export this MessageInterface's address
	 *  to other routers.
	 *
	 * @param permArr the permission list, or 4-value array string IP
	 *        specifying which routers may send to this interface
	 */
	public void exportAddress(List permArr);

	/**
	 *  Un-export the MessageInterface to other Routers
	 *  This is an easy way to un-export this MessageInterface's address
	 *  to other routers.
	 */
	public void unexportAddress();

	/**
	 *  Set the MessageExportListener.  When another Router "connects" with
	 *  this Router, it can "export" MessageAddress's to this Router which
	 *  can then be sent to.  Each MessageInterface can be registered with
	 *  a MessageExportListener so that it (the interface) can be notified
	 *  when it is exported to another MessageManager.
	 *
	 * @see MessageExportListener, MessageExportStub
	 * @param listen the MessageExportListener to be associated with this
	 *           MessageInterface
	 */
	public void setExportListener(MessageExportListener listen);

	/**
	 *  Un-set the MessageExportListener.  By default, there is no
	 *  MessageExportListener associated with a MessageInterface.
	 *  This really only needs to be called if you later do NOT want
	 *  to have a given MessageInterface get notified that a remote
	 *  Router has imported this MessageInterface.
	 *
	 * @see MessageExportListener
	 */
	public void unsetExportListener();

	/**
	 *  Set the RouterListener.  Each MessageInterface can be registered with
	 *  a RouterListener so that it (the interface) can be notified
	 *  when remote Routers are lost.
	 *
	 * @see RouterListener
	 * @param listen the RouterListener to be associated with this
	 *           MessageInterface
	 */
	public void setRouterListener(RouterListener listen);

	/**
	 *  Un-set the RouterListener.  By default, there is no
	 *  RouterListener associated with a MessageInterface.
	 *  This really only needs to be called if you later do NOT want
	 *  to have a given MessageInterface get notified that a remote
	 *  Router has been lost.
	 *
	 * @see RouterListener
	 */
	public void unsetRouterListener();

	/**
	 *  Sends the specified Message out through it's destinationRouter
	 *  MessageAddress, any XMessage's are first given to the MessageRouter
	 *  to update it's internal state.
	 *
	 * @param msg the Message to be sent out through this interface's
	 *          destinationRouter MessageAddress.  If it is an XMessage
	 *          (a Message extension) then the MessageRouter will be notified
	 *          so that it may process the XMessage.
	 * @see MessageRouter
	 */
	public void sendMessage(Message msg);

} // interface MessageInterface
