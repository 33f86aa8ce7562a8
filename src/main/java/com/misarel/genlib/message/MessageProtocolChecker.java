package com.misarel.genlib.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  MessageProtocolChecker is a protocol interface that may be used to change
 *  the way routers make connections together.  The MessageManager can
 *  be constructed (or a ConfigParam can be used) to name an implementation
 *  of the MessageProtocolChecker that is called for all MessageManager
 *  connections (i.e. not those made through the MessageInterface).
 *  This protocol checking allows both sides to interact when the connection
 *  is made.  This capability may be used to convert data streams, inject
 *  filters, trade passwords, or anything else to help interface two routers
 *  of different protocols together.  The DataInputStream and DataOutputStream
 *  classes provide easy methods to read and write data, and for string
 *  communication.  These streams may also be used to trade actual parts
 *  of the connection stream.  In the case of a client being connected 
 *  that is using a different protocol, a conversion method (as opposed to
 *  a complete relay) must be used.  This interface should implement a 
 *  MessageInterface so that it may relay messages (probably through the 
 *  MessageConnection object) easier.
 *
 *  An example use for this class is in addressing the issue of maintaining
 *  message compatibility with other versions of the messaging protocol.
 *  Since each MessageInterface connects into one MessageRouter through
 *  a MessageConnection, and each MessageRouter may trade message definitions
 *  to each other (in the protocol handling) it is possible to have a central
 *  MessageRouter support older (or newer) message protocols (made of differing
 *  messages / different message contents) and convert these messages in real-time
 *  as directed by this interface.  
 *
 *  Note that if the remote Router (i.e. the Client) did not support the same MessageProtocolChecker,
 *  then the connection will fail.  This is another way that MessageProtocolChecker
 *  may be used to secure a connection.
 *
 *  Also note that a MessageProtocolChecker only checks the Router on the other end.
 *  So to ensure both sides use the same protocol, both sides should be setup
 *  with the same MessageProtocolChecker.
 *
 *  @see MessageManager, MessageConnection
 *  @see MessageInterface
 */
public interface MessageProtocolChecker {

	/**
	 *  Required method called on opened Connections to allow this MessageProtocolChecker
	 *  to perform "handshaking" or other protocol setup, with the connecting Client.
	 *  Once the connection is received, this method is called and allows protocol 
	 *  communication (it ONLY ALLOWS PROTOCOL COMMUNICATION) to be exchanged.
	 *  After protocol negotiation, the normal Message passing exchange begins.
	 *
	 * @param msgConn the MessageConnection that is connected to the connecting client.
	 *                NO MESSAGES ARE SENT OR RECEIVED through this connection, but it
	 *                is provided as a means to gather IP address (for security checks),
	 *                or to communicate via the Message Interface.
	 * @param connIn the DataInputStream of the connecting Client that may be used
	 *               to communicate protocol via strings, or anything else communicable
	 *               through the Client.
	 * @param connOut the DataOutputStream that allows sending of string protocols to
	 *               the client.
	 * @exception IOException is thrown when an IO failure occurs while communicating
	 *           with the Client.
	 */
	public void checkProtocol(MessageConnection msgConn, DataInputStream connIn, 
								DataOutputStream connOut) throws IOException;

} // interface MessageProtocolChecker
