package com.misarel.genlib;

/**
 * Defines a static set of methods for simple program debug.
 */

public final class Debug
{
	private Debug()
	{
	}

	/**
	 * Determines if there are any debug statements included in the programs
	 */

	public static boolean DEBUG = false;

	/**
	 * Determines if a program's stack trace should be print to standard error
	 * when an exception is encountered. By default print is enabled.
	 */

	public static boolean printStackTrace = true;

	/**
	 * Prints only while the static printStackTrace flag is true, so stack traces can be silenced
	 * globally at run time.
	 */
	public static void printStackTrace(Throwable e)
	{
		if (printStackTrace)
		{
			e.printStackTrace();
		}
	}
}
