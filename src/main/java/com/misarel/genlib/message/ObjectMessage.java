package com.misarel.genlib.message;

import java.io.Serializable;

/**
 *  ObjectMessage is a simple Message extension that provides the
 *  basic object message example.
 *
 */
public class ObjectMessage extends Message implements Serializable {

	/**
	 * Serializing this message also serializes the carried object. A non-Serializable object makes
	 * writing it fail with NotSerializableException.
	 */
	protected final Object msgObject;

	/**
	 *  Constructs a ObjectMessage with the specified Object
	 *  sent from the origAddr to destAddr.
	 *
	 * @param destAddr the destAddr to assign
	 * @param origAddr the origAddr to assign
	 * @param msgObj the Object carried by this Message
	 */
	public ObjectMessage(MessageAddress destAddr, MessageAddress origAddr, Object msgObj) {
		super(destAddr, origAddr);

		msgObject = msgObj;
	} // ObjectMessage()

	/**
	 *  Return the object set to this ObjectMessage
	 *
	 * @return the Object contained within this Message
	 */
	public final Object getObject() {
		return msgObject;
	}

	/**
	 *  Constructs a reply ObjectMessage with the specified Object.
	 *  The reply is addressed to the originating address of this
	 *  Message, sent from the destination address of this Message.
	 *
	 * @param replyObj the object to send in reply.
	 */
	public Message reply(Object replyObj) {
		// The reply swaps the addresses and this message is left unchanged. For A to B, the reply
		// goes from B to A.
		return new ObjectMessage(this.origAddress, this.destAddress, replyObj);
	} // reply(Object)

	/**
	 *  Returns a String that describes this Message
	 *
	 * @return a String that describes this Message
	 */
	public String toString() {
		return "MSG:" +
		        "\n  destAddr=" + destAddress +
		        "\n  origAddr=" + origAddress +
		        "\n  object=" + msgObject;
	}

} // public class ObjectMessage
