package com.misarel.genlib.message;

import java.util.List;

/**
 *  RouterListener is notified when routers are lost.
 *
 * @see MessageInterface, MessageRouter
 */
public interface RouterListener {
	/**
	 *  Called when one of the routers in our Router Table is lost.  This
	 *  method is called with a list of Long objects that represent the
	 *  Routers that have failed.
	 *
	 * @param theList a List of Long router ids
	 */
	public void lostRouters(List theList);
} // public interface RouterListener
