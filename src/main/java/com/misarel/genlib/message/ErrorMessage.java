/*
 * A Message subtype with no extra data; its text form prefixes the base description with an
 * ErrorMessage label.
 */
package com.misarel.genlib.message;

public class ErrorMessage
	extends Message
{
	public ErrorMessage(MessageAddress dest, MessageAddress orig)
	{
		super(dest, orig);
	}

	public String toString()
	{
		return "ErrorMessage:\n  "+super.toString();
	}
}
