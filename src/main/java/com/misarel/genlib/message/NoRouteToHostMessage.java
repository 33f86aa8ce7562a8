package com.misarel.genlib.message;

/**
 *  NoRouteToHostMessage is an ErrorMessage that is sent when a Message
 *  cannot be routed to it's destination address.  Note that
 *  this ErrorMessage contains the original Message,
 *  and that the return address is the originating MessageAddress.
 *
 * @see Message, ErrorMessage
 * @see MessageManager
 * @see MessageInterface
 */
public class NoRouteToHostMessage extends ErrorMessage {

	protected final Message theMessage;

	/**
	 *  Constructs the error message for the specified Message that
	 *  could not be routed.  It is addressed back to the Message's
	 *  originating MessageAddress.
	 *
	 * @param msg the Message that could not be routed
	 */
	public NoRouteToHostMessage(Message msg) {
		// The addresses are swapped: the error goes to the sender and appears to come from the
		// unreachable destination. msg must be non-null.
		super(msg.getOrigAddress(), msg.getDestAddress());
		theMessage = msg;
	}

	/**
	 *  Return the original Message object that could not be routed.
	 *
	 * @return the Message that generated this ErrorMessage
	 */
	public final Message getMessage() {
		return theMessage;
	}

	/**
	 *  Returns a String that describes this Message
	 *
	 * @return a String that describes this Message
	 */
	public String toString() {
		return "NoRouteToHostMessage:" +
		        "\n  destAddress=" + destAddress +
		        "\n  origAddress=" + origAddress +
		        "\n  message=" + theMessage;
	}

} // public class NoRouteToHostMessage
