package com.misarel.genlib;

/**
 * A helper class that prints out the current version
 * in a simple format for use in command-line scripts.
 * 
 */

public final class Version
{
	/**
	 * The version number of the current build
	 */
	
	public static final String VERSION_NUM = "3.0.0";
	
	/**
	 * The build number of the current build
	 */
	
	public static final String VERSION_BUILD = "1";
	
	/**
	 * The date of current build
	 */
	
	public static final String VERSION_DATE = "2007-12-11";
	
	/**
	 * The full version string of the current build
	 */
	
	public static final String VERSION = "genlib 3.0.0 1 2007-12-11";
	
	/**
	 * The main function prints out the current version.
	 *
	 * It prints a very simple string 'name version build yyyy-mm-dd' unless
	 * filtering options have been passed on the command line.
	 *
	 * Use '-num' to include only the version number out the binary (with '.'
	 *      separators) and '-cvs' to change the '.' to a '_' so the cvs tag can
	 *      be used directly.
	 *
	 * Use '-build' to include just the build number in the output.
	 */

	public static void main(String[] args)
	{
		String sout = VERSION;
		boolean cvsflag = false;

		/*
		 * Simple loop through the arguments
		 */

		for (int cnt = 0; cnt < args.length; )
		{
			// Arguments are handled in order, so a later -num or -build replaces the output chosen
			// by an earlier one.
			String arg = args[cnt++];

			// startsWith also matches -num1, -num2 and any other -num prefix; anything but those
			// two exact forms keeps the full number.
			if (arg.startsWith("-num"))
			{
				/*
				 * Return only the version number in the string
				 */

				sout = VERSION_NUM;

				/*
				 * -num1 trimes the number at the first '.'
				 */

				if (arg.equals("-num1"))
				{
					// Cuts at the first '.', so VERSION_NUM "3.0.0" becomes "3".
					int idx = sout.indexOf(".");
					sout = sout.substring(0, idx);
				}
				/*
				 * -num2 trimes the number at the last '.'
				 */

				else if (arg.equals("-num2"))
				{
					// Cuts at the last '.', so "3.0.0" becomes "3.0".
					int idx = sout.lastIndexOf(".");
					sout = sout.substring(0, idx);
				}

				/*
				 * A '_' can be used in the scripts directly with the CVS tag
				 */

				if (cvsflag)
				{
					// cvsflag is read only here, so -cvs must come before the -num argument to
					// have any effect.
					sout = sout.replace('.', '_');
				}
			}
			else if (arg.equals("-build"))
			{
				/*
				 * Just the version build number
				 */

				sout = VERSION_BUILD;
			}
			else if (arg.equals("-cvs"))
			{
				/*
				 * To be combined with -num<N> to switch '.' to '_'
				 */

				cvsflag = true;
			}
		}

		System.out.println(sout);
	}

}
