package com.misarel.genlib.util;

import java.util.List;

/**
 * This interface defines a generic proxy or delegate object that routes
 * commands to sub objects upon request. This can be useful for making the
 * manager or main class the public interface into the system and then routing
 * this work to the appropriate manager or sub-manager.
 */
public interface CommandRouter extends CommandListener {

	/**
	 * This method registers the command listener for the given command family.
	 * The listener will then process sub commands of that family.
	 * 
	 * @param family
	 *            the command family to deal with.
	 * @param listener
	 *            the listener to register.
	 */
	public void add(String family, CommandListener listener);

	/**
	 * This method removes the listener with the specified family from this
	 * router object.
	 * 
	 * @param family
	 *            the family of commands for which to stop processing.
	 * @param listener
	 *            the listener to remove.
	 */
	public void remove(String family, CommandListener listener);

	/**
	 * This method removes the specified listener from those processing
	 * commands.
	 * 
	 * @param listener
	 *            the listener to remove.
	 */
	public void remove(CommandListener listener);

	/**
	 * This command returns true if the given command can be processed by the
	 * router, or one of it's listeners.
	 * 
	 * @param command
	 *            the command that we want to know we can do.
	 * @returns true if the command can be processed.
	 */
	public boolean hasCommand(Command command);

	/**
	 * A command router can contain other routers. This method returns a list of
	 * all of the low level routers (i.e., not sub-routers).
	 * 
	 * @returns the list of low level routers (non CommandRouters).
	 */
	public List getCommandList();

	/**
	 * This command chains one router to the end of this router so that the
	 * other router is also processed.
	 * 
	 * @param router
	 *            the router that should be chained to this router.
	 */
	public void chain(CommandRouter router);

	/**
	 * This command removes the chain for the specified router.
	 * 
	 * @param router
	 *            the router whose chain should be removed.
	 */
	public void unchain(CommandRouter router);
}
