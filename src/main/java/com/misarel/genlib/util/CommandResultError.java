package com.misarel.genlib.util;

import java.io.Serializable;

/**
 * This class is used to present an error result to the client. This is
 * basically just a wrapper that holds a string error message that may be
 * returned by some command.
 */
public class CommandResultError extends CommandResult implements Serializable {

	/*-----------------------------------------------------------------------
	 * Constructor
	 *-----------------------------------------------------------------------*/

	/**
	 * Creates a new CommandResultError with the specified error string.
	 * 
	 * @param error
	 *            the error being returned.
	 */
	public CommandResultError(String error) {
		// The message is stored as the plain result, so getResult returns the same string.
		super(error);
	}

	/*-----------------------------------------------------------------------
	 * Public Methods
	 *-----------------------------------------------------------------------*/

	/**
	 * Returns the error associated with this result. (The result type is
	 * actually a string).
	 * 
	 * @return the error associated with this result.
	 */
	public String getError() {
		// The cast holds because the only constructor stores a String. Storing another type in the
		// protected field would make this throw ClassCastException.
		return (String) commandResult;
	}
}
