package com.misarel.genlib.service;

import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.ConfigManager;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.Log;

/**
 * Base Service that keeps start/stop state and applies per-service config; subclasses hook in
 * through postStartup(), preShutdown() and evalConfigParam().
 */
public abstract class AbstractService implements Service {

	protected KernelInterface kernelInterface = null;
	protected String serviceName = "AbstractService";
	protected boolean serviceRunning = false;
	protected Log.LogEntry logEntry;
	protected ConfigManager systemConfigManager;
	protected boolean debugMode = false;
	protected String startupConfigBlockName;

	public AbstractService(){

		// Until a USE_LOG param is processed, output goes to the null log. The entry is named with
		// the default serviceName because config has not been read yet.
		logEntry = Log.getNullLog().getEntry(this.serviceName);
		
		systemConfigManager = null;
		startupConfigBlockName = null;
	}

	//<editor-fold defaultstate="collapsed" desc="Service Interface">
	/**
	 * POST: Returns the name of this Service
	 *
	 * @return the Service name
	 */
	public String getName() {

		return (serviceName);
	}

	/**
	 * PRE: Called when this Service is invoked.
	 *
	 * @param kinf Kernel interface
	 * @param cblock The ConfigParam name
	 *
	 * @throws IllegalArgumentException on null KernelInterface
	 */
	public void startup(KernelInterface kinf, String cblock) {

		// A second startup() while running is ignored, along with its arguments.
		if (serviceRunning)
			return;
		else if (kinf == null)
			throw new IllegalArgumentException("null KernelInterface argument not allowed");

		logEntry.info("starting service");

		this.kernelInterface = kinf;

		startupConfigBlockName = cblock;
		// Marked running before configs and postStartup() so that the shutdown() below goes ahead
		// on failure; shutdown() returns at once unless running.
		serviceRunning = true;

		// Config is applied before postStartup(), so that hook already sees the SERVICE_NAME, log
		// and DEBUG_MODE settings.
		processSystemConfigs(cblock);

		try {

			postStartup();
		}
		catch (Exception e) {

			logEntry.error("exception during postStartup():\n  " + e);

			shutdown();
		}
	}

	/**
	 * PRE: Called when this Service is unloaded
	 */
	public void shutdown() {

		// kernelInterface is non-null past this point, since running is only set after startup()
		// has stored it.
		if (!serviceRunning)
			return;

		logEntry.info("shutting down service");

		// Cleared first so any nested shutdown() call returns immediately.
		serviceRunning = false;

		try {

			preShutdown();
		}
		catch (Exception e) {

			logEntry.error("exception during preShutdown():\n  " + e);
		}

		// Unloading is attempted even when preShutdown() failed.
		try {

			kernelInterface.kernelCommand(new Command("unloadService"));
		}
		catch (Exception e) {

			logEntry.error("exception unloading service: \n  " + e);
		}
	}

	/**
	 * POST: Returns whether or not this Service is currently running
	 *
	 * @return true if this Service is started; false otherwise
	 */
	public boolean isRunning() {

		return (serviceRunning);
	}

	/**
	 * POST: Returns the LogEntry object
	 *
	 * @return the log entry object
	 */
	public Log.LogEntry getLogEntry() {

		return (logEntry);
	}

	/**
	 * PRE: Sets this Service's LogEntry object to be log instance
	 *
	 * @param log Set this Log to.
	 */
	public void setLogEntry(Log.LogEntry log) {

		logEntry = log;
	}
	//</editor-fold>    

	//<editor-fold defaultstate="collapsed" desc="Template Methods">
	/**
	 * (TM) Called by startup() at the end of the method
	 */
	protected void postStartup() {

		// user-supplied code
	}

	/**
	 * (TM) Called by shutdown() at the beginning of the method
	 */
	protected void preShutdown() {

		// user-supplied code
	}
	//</editor-fold>

	/**
	 * Processes the ConfigManager looking for params specific to this Service
	 *
	 * @param cblock The ConfigParam to use; if null then the default name will be used
	 */
	protected void processSystemConfigs(String cblock) {

		ConfigParam cp = null;

		try {

			CommandResult cr = kernelInterface.kernelCommand(new Command("getConfigManager"));

			if (cr == null || cr.getResult() == null) {

				logEntry.warn("unable to get system ConfigManager.");

				return;
			}

			systemConfigManager = (ConfigManager) cr.getResult();
		}
		catch (Exception e) {

			logEntry.warn("error getting system ConfigManager:\n  " + e);

			return;
		}

		if (cblock != null)
			cp = systemConfigManager.getConfigParam(cblock);

		// Falls back to a block named after the upper-cased service name, e.g. "AbstractService"
		// becomes "ABSTRACTSERVICE". A SERVICE_NAME inside the block does not change which block
		// is read.
		if (cp == null)
			cp = systemConfigManager.getConfigParam(getName().toUpperCase());

		if (cp == null)
			return;

		for (int i = 0; i < cp.getSubParamCount(); i++) {

			// Each sub-param is isolated: a failing entry is logged and the rest still apply, in
			// block order.
			try {

				evalConfigParam(cp.getSubParam(i));
			}
			catch (Exception e) {

				logEntry.warn("exception evaluating config param: " + cp.getSubParam(i) + "\n  " + e);
			}
		}
	}

	/**
	 * (TM) called from processSystemConfigs for each sub ConfigParam
	 *
	 * @param p The ConfigParam
	 */
	protected void evalConfigParam(ConfigParam p) {

		if (p == null || p.getKey() == null)
			return;

		// Keys match case-insensitively. Values keep their case, except a USE_LOG value, which is
		// upper-cased.
		String key = p.getKey().toUpperCase();
		String val = p.getValue();

		if (key.equals("SERVICE_NAME")) {

			if (val != null) {

				serviceName = val;

				logEntry.info("setting SERVICE_NAME=" + serviceName);
			} else
				logEntry.warn("Ignoring NULL service name.");
		} else if (key.equals("USE_LOG")) {

			if (val != null) {

				Log.LogEntry loge = null;

				val = val.toUpperCase();

				if (val.equals("KERNEL")) {

					try {

						CommandResult cr = kernelInterface.kernelCommand(new Command("getLogEntry"));

						if (cr == null || cr.getResult() == null) {

							logEntry.warn("unable to get kernel log entry.");
						} else {

							loge = ((Log.LogEntry) cr.getResult()).getEntry();
						}
					}
					catch (Exception e) {

						logEntry.warn("exception getting kernel log entry:\n  " + e);
					}
				} else if (val.equals("SYSTEM"))
					loge = Log.getSystemLog().getEntry();
				else if (val.equals("NULL"))
					loge = Log.getNullLog().getEntry();
				else
					logEntry.warn("Unknown log entry name: " + val);

				if (loge != null) {

					logEntry.info("changing to log: " + val);

					// The new entry takes the current prefix, so a LOG_PREFIX set earlier survives
					// a later USE_LOG.
					loge.setPrefix(logEntry.getPrefix());
					logEntry = loge;

					logEntry.info("using new log: " + val);
				}
			} else
				logEntry.warn("Ignoring NULL for log entry.");

		} else if (key.equals("LOG_PREFIX")) {

			if (val != null) {

				logEntry.info("changing log prefix to: " + val);

				logEntry.setPrefix(val);

				logEntry.info("changed log prefix to: " + val);
			} else
				logEntry.warn("Ignoring NULL log prefix.");
		} else if (key.equals("DEBUG_MODE")) {

			debugMode = p.isValueTrue();

			logEntry.info("setting DEBUG_MODE=" + debugMode);
		} else
			logEntry.warn("unknown config param: " + p);
	}
}
