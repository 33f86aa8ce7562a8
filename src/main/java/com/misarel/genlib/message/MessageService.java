package com.misarel.genlib.message;

import com.misarel.genlib.service.KernelInterface;
import com.misarel.genlib.service.Service;
import com.misarel.genlib.service.ServiceExport;
import com.misarel.genlib.service.ServiceInfo;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.ConfigManager;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.Log;

/**
 *  MessageService is a simple MessageManager object that may be loaded and
 *  executed in a Service container.  The Service container loads a given Service
 *  implementation, executes it's constructor and executes the startup() method.
 *  On startup the MessageService exports itself to the container so that
 *  other Services can get a ServiceInfo object (a MessageInterface) through
 *  getServiceInfo() to send and receive messages.
 *
 *  Note that this MessageService is NOT fully contained with the Kernel.  It only
 *  contains the connections between it's "services" and other "services loaded in
 *  other kernels.  It is not a central message bus because it cannot guarantee
 *  that it will have each and every service connected to it.
 */
public class MessageService extends MessageManager implements Service,ServiceExport {

	/**
	 * Null until startup(KernelInterface, String). shutdown() and the USE_LOG=KERNEL parameter
	 * both send commands through it.
	 */
	protected KernelInterface kernelInterface;


	/**
	 *  Constructs the MessageService.  The interface to the Service
	 *  container (i.e. the Kernel) is provided later at startup.
	 *
	 */
	public MessageService() {
		if (DEBUG_Methods)
			debugOut("MessageService()");

		kernelInterface = null;
	}

	/**
	 *  Get a ServiceInfo object associated with this Service for the specified
	 *  Object provided.  This may either be a String or another ServiceInfo
	 *  object that represents the Service of another caller of this Service.
	 *
	 */
	public ServiceInfo getServiceInfo(Object provider) {
		if (DEBUG_Methods)
			debugOut("getServiceInfo(" + provider + ")");

		// A ServiceInfo caller is identified by its getName(), and a String is used directly as
		// the address name. Any other provider type, including null, gets null.
		if (provider instanceof ServiceInfo) {
			return createMessageServiceInfo(((ServiceInfo)provider).getName());
		} else if (provider instanceof String) {
			return createMessageServiceInfo((String)provider);
		}
		return null;
	}

	/**
	 *  Starts up the Service.  This is called by the container to provide startup
	 *  parameters to the Service.  In this case, the Service gets a ConfigParam
	 *  block from the ConfigManager, and if not found, the UPPERCASE name of the
	 *  Service.
	 */
	public void startup(KernelInterface kernelInt, String cfgBlockName) {
		if (DEBUG_Methods)
			debugOut("startup(KernelInterface, " + cfgBlockName + ")");

		// A second startup while running is ignored, so the kernel reference and config are not
		// replaced.
		if (isRunning)
			return;

		if (kernelInt == null)
			throw new IllegalArgumentException("null KernelInterface argument not allowed.");

		// Assigned before the config block is applied, because evaluating USE_LOG=KERNEL sends a
		// kernel command through this field.
		kernelInterface = kernelInt;

		ConfigParam cfgParam = null;

		try {
			// A missing ConfigManager or a failing command only logs a warning. The manager still
			// starts, keeping whatever config block it already had.
			CommandResult cmdResult = kernelInterface.kernelCommand(new Command("getConfigManager"));
			if (cmdResult != null && cmdResult.getResult() != null) {
				ConfigManager theCM = (ConfigManager)cmdResult.getResult();
				// The named block is tried first. If there is no name, or no block by that name,
				// the upper-cased service name is tried.
				if (cfgBlockName != null)
					cfgParam = theCM.getConfigParam(cfgBlockName);
				if (cfgParam == null)
					cfgParam = theCM.getConfigParam(getName().toUpperCase());
				if (cfgParam != null)
					setConfigParamBlock(cfgParam);
			} else {
				msgLog.warn("unable to get system ConfigManager.");
			}
		} catch (Exception err) {
			if (DEBUG_StackTrace)
				debugException(err);
			msgLog.warn("exception getting system ConfigManager:\n  " + err);
		}

		// startup may get overridden by child classes
		super.startup();

		// Export happens after the manager has started. If export fails, the service shuts down,
		// which also unloads it from the kernel.
		try {
			kernelInterface.kernelCommand(new Command("setServiceExport", this));
		} catch (Exception err) {
			if (DEBUG_StackTrace)
				debugException(err);
			msgLog.error("unable to export ourselves to other services.\n" + err + "\n... shutting down");
			shutdown();
		}
	} // startup(KernelInterface, String)

	/**
	 *  Shutdown the MessageService.  This first un-exports (i.e. unregisters)
	 *  the ServiceExport with the Kernel.  Then it shutdowns the MessageManager
	 *  superclass.  Finally, this shutsdown the MessageService by un-loading
	 *  the Service from the Kernel.  Errors of each step are logged and
	 *  do not stop the following steps.
	 */
	public void shutdown() {
		if (DEBUG_Methods)
			debugOut("shutdown()");

		// Not running means nothing to undo, so repeated shutdowns are no-ops.
		if (!isRunning)
			return;

		// Each step has its own try block, so a failure in one still lets the later steps run.
		try {
			kernelInterface.kernelCommand(new Command("removeServiceExport"));
		} catch (Exception err) {
			if (DEBUG_StackTrace)
				debugException(err);
			msgLog.warn("unable to un-export our service:\n  " + err);
		}

		try {
			super.shutdown();
		} catch (Exception err2) {
			if (DEBUG_StackTrace)
				debugException(err2);
			msgLog.error("exception shutting down MessageManager:\n  " + err2);
		}

		try {
			// Unloading comes last, after the manager's connections are shut down.
			kernelInterface.kernelCommand(new Command("unloadService"));
		} catch (Exception err3) {
			if (DEBUG_StackTrace)
				debugException(err3);
			msgLog.error("exception unloading service:\n  " + err3);
		}
	} // shutdown()

	/**
	 *  Evaluate the specified configuration parameter.  This allows a child
	 *  class to add it's own parameters (and prefixes) to the parsing
	 *  capabilities.
	 *
	 * @param parsee the configuration parameter to parse
	 */
	protected void evalConfigParam(ConfigParam parsee) {
		if (DEBUG_Methods)
			debugOut("evalConfigParam(" + parsee + ")");

		// A parameter without a key is ignored and is not passed to the superclass.
		if (parsee == null || parsee.getKey() == null)
			return;
		String key = parsee.getKey().toUpperCase();
		String val = parsee.getValue();
		// USE_LOG=KERNEL, in any case, is handled entirely here and returns early. Other USE_LOG
		// values and other keys go to the superclass.
		if (key.equals("USE_LOG") && val != null) {
			val = val.toUpperCase();
						if (val.equals("KERNEL")) {
				try {
					// If this runs before startup, kernelInterface is null. The resulting
					// exception is caught below and logged as a warning.
					CommandResult cmdResult = kernelInterface.kernelCommand(new Command("getLogEntry"));
					if (cmdResult == null || cmdResult.getResult() == null) {
						msgLog.warn("unable to get kernel log entry.");
					} else {
						Log.LogEntry logE = ((Log.LogEntry)cmdResult.getResult()).getEntry();
						msgLog.info("changing to log: " + val);
						// Copying the current prefix means messages in the kernel log still
						// identify this service.
						logE.setPrefix(msgLog.getPrefix());
						msgLog = logE;
						msgLog.info("using new log: " + val);
					}
				} catch (Exception err) {
					msgLog.warn("exception getting kernel log entry:\n  " + err);
				}
				return;
			}
		}

		super.evalConfigParam(parsee);
	} // evalConfigParam(ConfigParam)

	/**
	 *  Creates a private ServiceInfo object to represent this
	 *  Service in the Kernel.  It does this by creating an inner
	 *  class that extends the MessageInterface and allows the
	 *  client to send and receive messages to other Services.
	 *  Return the ServiceInfo object to be stored for the
	 *  specified Service name.
	 *
	 * @param serviceName the name of the service to create a
	 *          ServiceInfo object for.
	 */
	protected ServiceInfo createMessageServiceInfo(String serviceName) {
		if (DEBUG_Methods)
			debugOut("createMessageServiceInfo(" + serviceName + ")");

		// A new interface is created on every call; nothing is cached per service name.
		return new PrivateMessageInterface(this, serviceName);
	}

	/**
	 *  This inner class represents the MessageService's view of the Service
	 *  calling this MessageService.  It is the name of the caller and
	 *  the MessageInterface that is used to talk it.
	 */
	final private class PrivateMessageInterface extends DefaultMessageInterface implements ServiceInfo {
		/**
		 * The private constructor means only MessageService creates these, through
		 * createMessageServiceInfo.
		 */
		private PrivateMessageInterface(MessageManager mm, String address) {
			super(mm, address);
		}
	}

	/// --------- Protected DEBUG Output method --------- ///

	/**
	 *  Outputs the specified DEBUG message.
	 *
	 * @param msg the message to output
	 */
	protected void debugOut(String msg) {
		System.err.println("MessageService: " + msg);
	}

} // class
