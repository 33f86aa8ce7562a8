package com.misarel.genlib.message;

/**
  * Simple integer code message.
  */

public class XMessage extends Message {
    protected final int msgCode;
    protected final Object msgData;
    /**
     * Transient, so Java serialization skips it and leaves it null in a deserialized copy.
     */
    protected transient MessageListener messageListener;

    /**
      * Constructor.
      * @param destAddr    the destination of the message
      * @param origAddr    the originator of the message
      * @param code        the message code
      */

    public XMessage(MessageAddress destAddr, MessageAddress origAddr,
			 int code) {
	this(destAddr, origAddr, code, null);
    }

    /**
      * Constructor.
      * @param destAddr    the destination of the message
      * @param origAddr    the originator of the message
      * @param code        the message code
      * @param data        optional data
      */

    public XMessage(MessageAddress destAddr, MessageAddress origAddr,
			 int code, Object data) {
	super(destAddr, origAddr);
	msgCode = code;
	msgData = data;
	// A new message has no listener. reply() goes through this constructor, so a reply does not
	// carry the original listener.
	messageListener = null;
    }

    /**
      * Get the message code.
      * @return the message code
      */

    public int getCode() {
	return msgCode;
    }

    /**
      * Get message data.
      * @return the data object -- can be null
      */

    public Object getData() {
	return msgData;
    }

    /** Returns the message listener, if any. */
    public MessageListener getMessageListener() {
	return messageListener;
    }

    public void setMessageListener(MessageListener mc) {
	messageListener = mc;
    }

    /**
      * Create a response XMessage using the orig address and dest address
      * reversed.
      *
      * @param code      the message code to set in this message
      * @return          the response message
      */

    public XMessage reply(int code) {
	return reply(code, null);
    }

    /**
      * Create a response XMessage using the orig address and dest address
      * reversed.
      *
      * @param code      the message code to set in this message
      * @param data      optional data
      * @return          the response message
      */

    public XMessage reply(int code, Object data) {
	// Swaps the addresses so the reply goes back to the sender, with the new code and data.
	return new XMessage(origAddress, destAddress, code, data);
    }

    /**
      * Return string form of this XMessage
      */
    
    public String toString() {
	return "XMessage:\n" +
	       "  destAddress=" + destAddress + "\n" +
	       "  origAddress=" + origAddress + "\n" +
	       "  code=" + msgCode + "\n" +
	       "  data=" + msgData;
    }
}
