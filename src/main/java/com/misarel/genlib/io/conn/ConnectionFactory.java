package com.misarel.genlib.io.conn;

import java.net.Socket;

/**
 * <code>ConnectionFactory</code> is an interface that provides for
 * the creation of new <code>Connection</code> objects from a newly
 * received socket.  Since many <code>Connection</code> objects may
 * need to access resources of the parent process, the factory also
 * has access to the parent <code>ConnectionManager</code> object.
 *
 */

public interface ConnectionFactory {

	/**
	 * Creates a new <code>Connection</code> object from the given
	 * <code>java.net.Socket</code> object.  Return
	 * <code>NULL</code> if no connection must be made but the
	 * connection manager should continue to accept new connections.
	 *
	 * <p>Returning an object will cause the connection manager to
	 * call the <code>startup</code> method on the returned
	 * 	<code>Connection</code>.  If the factory's method starts up the
 *     	connection then the connection manager's
 *     	<code>startup</code> method must also be invoked.
	 *
	 * @param mgr the connection manager
	 * @param sock the newly connected <code>java.net.Socket</code>
	 * object
	 * @return a new <code>Connection</code> object or
	 * <code>NULL</code> to continue processing without a
	 * <code>Connection</code>
	 */
	public Connection createConnection(ConnectionManager mgr, Socket sock);

}
