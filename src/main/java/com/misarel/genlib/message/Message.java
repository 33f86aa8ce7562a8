package com.misarel.genlib.message;

import java.io.Serializable;

public class Message
	implements Serializable
{
	/**
	 * The message adderss this Message is going to.
	 */
	protected final MessageAddress		destAddress;

	/**
	 * The message adderss this Message is being sent from.
	 */
	protected final MessageAddress		origAddress;










	public Message(MessageAddress dest, MessageAddress orig)
	{
		if (dest == null) {
			throw new IllegalArgumentException("Destination address cannot be null");
		}
		if (orig == null) {
			throw new IllegalArgumentException("Origin address cannot be null");
		}
		destAddress = dest;
		origAddress	= orig;
	}

	/**
	 * The address this Message is sent to.
	 * @return MessageAddress
	 */
	public final MessageAddress getDestAddress()
	{
		return destAddress;
	}

	/**
	 * The address this Message is sent from.
	 * @return MessageAddress
	 */
	public final MessageAddress getOrigAddress()
	{
		return origAddress;
	}


	/**
	 * Creates a Message to be sent in reply to this one.
	 * @return Message
	 */
	public Message reply()
	{
		return new Message(origAddress, destAddress);
	}



	public String toString()
	{
		return "MSG:\n  destAddr="+destAddress+
				"\n  origAddr="+origAddress;
	}
}
