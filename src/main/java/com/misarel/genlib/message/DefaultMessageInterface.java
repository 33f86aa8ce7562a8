/*
 * A named endpoint onto a MessageManager. Registering a MessageListener obtains this interface's
 * address from the manager. Registration is tracked solely by messageListener being non-null, and
 * every operation other than the two name getters throws UnsupportedOperationException while
 * unregistered. The exported address, export listener and router listener each occupy one slot
 * that must be empty to set and filled to unset, and each change is forwarded to the manager.
 * unregister clears any filled slots before unregistering from the manager.
 */
package com.misarel.genlib.message;

import java.util.List;

public class DefaultMessageInterface
	implements MessageInterface
{
	/**
	 * The manager that every registration, export and listener change is forwarded to.
	 */
	protected MessageManager			messageManager;
	protected String					addressName;

	/**
	 * Null until register succeeds and again after unregister.
	 */
	protected MessageAddress			theAddress;

	protected MessageListener			messageListener;

	/**
	 * Non-null exactly while the address is exported through this interface.
	 */
	protected MessageExportStub			exportStub;
	protected MessageExportListener		exportListener;

	protected RouterListener			routerListener;




	public DefaultMessageInterface(MessageManager mmgr, String name)
	{
		messageManager	= mmgr;
		addressName		= name;

		theAddress		= null;

		messageListener	= null;

		exportStub		= null;
		exportListener	= null;

		routerListener	= null;
	}



















	// ///////////////////////////////////////////////////////////////////////
	// MessageInterface interface methods.
	// ///////////////////////////////////////////////////////////////////////

	public String getName()
	{
		// Returns the manager's name, not addressName.
		return messageManager.getName();
	}

	public String getAddressName()
	{
		return addressName;
	}


	public MessageAddress getAddress()
	{
		// Registration is judged by the listener rather than the address, so theAddress may still
		// be whatever registerInterface returned.
		if (messageListener == null) {
			throw new UnsupportedOperationException("Interface not registered.");
		}
		return theAddress;
	}


	public MessageListener getMessageListener()
	{
		if (messageListener == null) {
			throw new UnsupportedOperationException("Interface not registered.");
		}
		return messageListener;
	}


	public void register(MessageListener mlis)
	{
		// The already-registered check runs before the null check, so a second register fails with
		// UnsupportedOperationException even when given null.
		if (messageListener != null) {
			throw new UnsupportedOperationException("Interface already registered.");
		}
		if (mlis == null) {
			throw new IllegalArgumentException("MessageListener argument cannot be null");
		}

		messageListener	= mlis;
		theAddress		= messageManager.registerInterface(this);
	}

	public void unregister()
	{
		if (messageListener == null) {
			throw new UnsupportedOperationException("Interface already unregistered.");
		}

		// These teardown steps must run while messageListener is still set, because each unset
		// method throws once the interface counts as unregistered.
		if (exportListener != null) {
			unsetExportListener();
		}
		if (routerListener != null) {
			unsetRouterListener();
		}
		if (exportStub != null) {
			unexportAddress();
		}

		messageManager.unregisterInterface(this);
		messageListener	= null;
		theAddress		= null;
	}


	public void exportAddress()
	{
		exportAddress(null);
	}

	/**
	 * iplist may be null, as the no-argument overload passes, and goes unchanged into the stub.
	 */
	public void exportAddress(List iplist)
	{
		if (messageListener == null) {
			throw new UnsupportedOperationException("Interface not registered.");
		}
		if (exportStub != null) {
			throw new UnsupportedOperationException("Address already exported.");
		}

		exportStub	= new MessageExportStub(theAddress, iplist);
		messageManager.newExportStub(exportStub);
	}

	public void unexportAddress()
	{
		if (messageListener == null) {
			throw new UnsupportedOperationException("Interface not registered.");
		}
		if (exportStub == null) {
			throw new UnsupportedOperationException("Address never/already un-exported.");
		}

		// The slot is emptied before the manager is told, so it is already free if lostExportStub
		// throws.
		MessageExportStub stub = exportStub;
		exportStub	= null;
		messageManager.lostExportStub(stub);
	}


	public void setExportListener(MessageExportListener mlis)
	{
		if (messageListener == null) {
			throw new UnsupportedOperationException("Interface not registered.");
		}
		if (exportListener != null) {
			throw new UnsupportedOperationException("MessageExportListener already set.");
		}
		if (mlis == null) {
			throw new IllegalArgumentException("MessageExportListener argument cannot be null.");
		}
		exportListener = mlis;
		messageManager.addExportListener(mlis);
	}

	public void unsetExportListener()
	{
		if (messageListener == null) {
			throw new UnsupportedOperationException("Interface not registered.");
		}
		if (exportListener == null) {
			throw new UnsupportedOperationException("MessageExportListener never/already unset.");
		}
		// As with the export stub, the field is cleared before the manager call.
		MessageExportListener mlis = exportListener;
		exportListener = null;
		messageManager.removeExportListener(mlis);
	}



	public void setRouterListener(RouterListener rlis)
	{
		if (messageListener == null) {
			throw new UnsupportedOperationException("Interface not registered.");
		}
		if (routerListener != null) {
			throw new UnsupportedOperationException("RouterListener already set.");
		}
		if (rlis == null) {
			throw new IllegalArgumentException("RouterListener argument cannot be null.");
		}
		routerListener = rlis;
		messageManager.addRouterListener(rlis);
	}

	public void unsetRouterListener()
	{
		if (messageListener == null) {
			throw new UnsupportedOperationException("Interface not registered.");
		}
		if (routerListener == null) {
			throw new UnsupportedOperationException("RouterListener never/already unset.");
		}
		RouterListener rlis = routerListener;
		routerListener = null;
		messageManager.removeRouterListener(rlis);
	}


	public void sendMessage(Message msg)
	{
		if (messageListener == null) {
			throw new UnsupportedOperationException("Interface not registered.");
		}
		if (msg == null) {
			throw new IllegalArgumentException("Message argument cannot be null.");
		}

		// Messages go straight to the router without a source connection, unlike those received
		// from a connection.
		messageManager.getMessageRouter().routeMessage(msg);
	}
}
