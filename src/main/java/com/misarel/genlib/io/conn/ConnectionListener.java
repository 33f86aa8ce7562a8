package com.misarel.genlib.io.conn;

/**
 * <code>ConnectionListener</code> is an object event listener used by
 * <code>Connection</code> objects to notify the creator of a
 * <code>Connection</code> of changes in the connection's state.
 *
 */

public interface ConnectionListener {

	/**
	 * Method called by an object for changes in that object's
	 * underlying connection.
	 *
	 * @param cevt a <code>ConnectionEvent</code>
	 */
	public void connectionEvent(ConnectionEvent cevt);
}
