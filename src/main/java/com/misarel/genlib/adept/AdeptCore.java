package com.misarel.genlib.adept;

import com.misarel.genlib.awt.display.DisplayManager;
import com.misarel.genlib.util.ConfigManager;
import com.misarel.genlib.util.Log;
import com.misarel.genlib.util.ToolProvider;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Map;

/**
 * A central hub for the simulation that maintains components and accessor
 * methods to retrieve them.
 */

public interface AdeptCore extends ToolProvider
{
	/*---------------------------------------------------------------------------
	 *                                MANIFEST
	 *-------------------------------------------------------------------------*/

	/**
	 * The properties that may be monitored by the AdeptCore implementation.
	 */

	public static final String PROPERTY_DISPLAY_MANAGER = "display.manager";

	/**
	 * Property name for changes to the config manager. Managers are registered per context, and
	 * the context may be "" but not null.
	 */
	public static final String PROPERTY_CONFIG_MANAGER  = "config.manager";

	/**
	 * Property name for the log. Log handles come from getLogEntry, whose topName must not be null
	 * or blank.
	 */
	public static final String PROPERTY_LOG = "log";

	/**
	 * Property name for exit requests. Listeners added with addVetoableChangeListener may veto an
	 * exit, in which case exit() throws PropertyVetoException.
	 */
	public static final String PROPERTY_EXIT = "exit";

	/*---------------------------------------------------------------------------
	 *                                   INFO
	 *-------------------------------------------------------------------------*/

	/**
	 * Return the title of the simulation. The title should include the version
	 * number.
	 * @return the simulation title
	 */

	public String getTitle();

	/**
	 * Return the copyright notice of the simulation
	 * @return the simulation copyright notice
	 */

	public String getCopyright();

	/**
	 * Return the version as a string
	 * @return the simulation version
	 */

	public String getVersion();

	/**
	 * Return the build number as an integer
	 * @return the simulation build number
	 */

	public int getBuildNum();

	/**
	 * Return the build date as a string
	 * @return the simulation build date
	 */

	public String getBuildDate();

	/*---------------------------------------------------------------------------
	 *                                DISPLAY MANAGER
	 *-------------------------------------------------------------------------*/

	/**
	 * Return the simulation DisplayManager
	 * @return the currently loaded DisplayManager or null if there is none
	 */

	public DisplayManager getDisplayManager();

	/**
	 * Set the simulation DisplayManager. This method is used by the display
	 * manager itself to register itself during the ToolProvider initialization.
	 */

	public void setDisplayManager(DisplayManager displayManager);

	/*---------------------------------------------------------------------------
	 *                               CONFIG MANAGER
	 *-------------------------------------------------------------------------*/

	/**
	 * Return a config manager with no context
	 * @return the currently loaded ConfigManager or null if there is none
	 */

	public ConfigManager getConfigManager();

	/**
	 * Return the config manager in a particular context. Note: the context name
	 * may not be null, but it may be "".
	 * @param context is the context name of the desired config manager
	 * @return the currently registered config manager, or null if there is
	 *         none
	 */

	public ConfigManager getConfigManager(String context);

	/**
	 * Register a config manager with no context
	 */

	public void setConfigManager(ConfigManager configManager);

	/**
	 * Register a config manager. Note that the context may not be null, but it
	 * may be "".
	 * @param context is the context name under which to register the config
	 *                manager
	 * @param configManager is the manager to be registered
	 */

	public void setConfigManager(String context, ConfigManager configManager);

	/*---------------------------------------------------------------------------
	 *                               LOG MANAGEMENT
	 *-------------------------------------------------------------------------*/

	/**
	 * Return the set of Log objects registered with the core.
	 * @return the set of registered log objects
	 */

	public Map<String,Log> getLogMap();

	/**
	 * Return a log handle for a particular component or tool.
	 * The component or tool will typically be a top-level object, i.e. the
	 * core itself, the DisplayManager, an aircraft, chart, table, etc. The
	 * topName cannot be null or blank.
	 * @param topName is the top-level name which the log entry is part of.
	 * @return the log handle
	 */

	public Log.LogEntry getLogEntry(String topName);

	/**
	 * Return a log handle for a particular sub-component or tool.
	 * Sub-components and tool would be part of a higher top-level entity, such
	 * as AdeptCore (top-level name), DisplayManager (next-level name), specific
	 * component on the display or specific tool, etc. The topName cannot be
	 * null or blank. If the nextName is null or blank then it is useless and
	 * the getLogEntry(topName) method should be used instead.
	 * @param topName is the top-level name which the log entry is part of.
	 * @param nextName is the next-level name which the log entry is part of.
	 * @return the log handle.
	 */

	public Log.LogEntry getLogEntry(String topName, String nextName);

	/*---------------------------------------------------------------------------
	 *                                  EXIT
	 *-------------------------------------------------------------------------*/

	/**
	 * Add a listener to monitor requests for the program to exit. A
	 * PropertyVetoException is thrown when any registered listener vetoes an
	 * Exit request.
	 * @param listener is the listener to add
	 */

	public void addVetoableChangeListener(VetoableChangeListener listener);

	/**
	 * Remove a previously added "exit" listener.
	 * @param listener is the listener to remove
	 */

	public void removeVetoableChangeListener(VetoableChangeListener listener);

	/**
	 * Exit the program. This may be called programmatically or when a user
	 * selects the exit option on the program. Note that calling this method may
	 * not actually force the program to exit if there is a listener that vetoed
	 * the request
	 */

	public void exit() throws PropertyVetoException;
}
