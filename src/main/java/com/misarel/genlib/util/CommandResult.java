package com.misarel.genlib.util;

import java.io.Serializable;

/**
 * This class is a base class for all possible return objects from the command
 * listeners. It is supposed to be specialized for different types of results
 * and results of conversions of string commands, conversions of objects to
 * string results, errors, etc. This class just wraps an object that this
 * returned.
 */
public class CommandResult implements Serializable {

	/*-----------------------------------------------------------------------
	 * Protected Attribute Variables
	 *-----------------------------------------------------------------------*/

	/** The command result. */
	protected Object commandResult;

	/*-----------------------------------------------------------------------
	 * Constructor
	 *-----------------------------------------------------------------------*/

	/**
	 * Creates a new CommandResult with the specified result. This result can
	 * contain anything.
	 * 
	 * @param result
	 *            the object being returned.
	 */
	public CommandResult(Object result) {
		// Any object, including null, is stored as given. Subclasses give it a specific type.
		commandResult = result;
	}

	/*-----------------------------------------------------------------------
	 * Public Methods
	 *-----------------------------------------------------------------------*/

	/**
	 * Returns the raw command result in it's original object form.
	 * 
	 * @return the command result object.
	 */
	public Object getResult() {
		// The stored reference itself is returned, not a copy.
		return commandResult;
	}
}
