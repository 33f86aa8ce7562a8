/*
 * A single-method factory that builds a MessageConnection from a message manager, a connection
 * manager and a socket.
 */
package com.misarel.genlib.message;

import com.misarel.genlib.io.conn.ConnectionManager;

import java.net.Socket;

public interface MessageConnectionFactory
{
	public MessageConnection createMessageConnection(MessageManager ms, ConnectionManager cmgr, Socket sock);
}
