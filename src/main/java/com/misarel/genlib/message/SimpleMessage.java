package com.misarel.genlib.message;

import java.io.Serializable;

/**
  * Simple string message.
  */

public class SimpleMessage extends Message implements Serializable {
    /**
     * Final, so the text cannot change after construction.
     */
    protected final String msgString;

    /**
      * Constructor.
      * @param destAddr    the destination of the message
      * @param origAddr    the originator of the message
      * @param str         the message string
      */

    public SimpleMessage(MessageAddress destAddr, MessageAddress origAddr,
			 String str) {
	super(destAddr, origAddr);
	msgString = str;
    }

    /**
      * Get the message string.
      * @return the message string
      */

    public final String getString() {
	return msgString;
    }

    /**
      * Create a response SimpleMessage using the orig address and dest address
      * reversed.
      *
      * @param text      the text to set in this message
      * @return          the response message
      */

    public Message reply(String text) {
	// Swaps the addresses: the original sender becomes the destination of the reply.
	return new SimpleMessage(origAddress, destAddress, text);
    }

    /**
      * Return string form of this SimpleMessage
      */
    
    public String toString() {
	return "MSG:\n" +
	       "  destAddr=" + destAddress + "\n" +
	       "  origAddr=" + origAddress + "\n" +
	       "  msgString=" + msgString;
    }
}
