package com.misarel.genlib.service;

import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.ConfigManager;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Specific implementation class that runs the Kernel. This class may serve as an example of implementing a Kernel.
 * The default command modules are:
 * com.misarel.genlib.service.DefaultKernelModule_MiscCmds
 * com.misarel.genlib.service.DefaultKernelModule_ModuleCmds
 * com.misarel.genlib.service.DefaultKernelModule_ServiceCmds
 *
 * A command is dispatched to the KC_&lt;command&gt; method of the most recently loaded module that has a matching one.
 *
 * @see com.misarel.genlib.service.Kernel
 * @see com.misarel.genlib.service.KernelInterface
 * @see com.misarel.genlib.service.KernelModule
 * @see com.misarel.genlib.util.Command
 */
public class DefaultKernel implements Kernel {

	protected Log.LogEntry kLog = Log.getNullLog().getEntry(); // the kernel log
	protected ConfigManager configManager = null; // the config manager, null by default
	/**
	 * List order is dispatch priority: kernelCommand() tries the last entry first, so a later
	 * module overrides an earlier module's KC_ method of the same name.
	 */
	protected List moduleList = Collections.synchronizedList(new ArrayList(3)); // the module list
	protected List serviceList = Collections.synchronizedList(new ArrayList(5)); // the list of services
	protected List kernelListenerList = Collections.synchronizedList(new ArrayList(5)); // the list of kernel listeners
	protected boolean debugMode = false; // turns on verbose logging

	/**
	 * POST: Starts this Kernel Note: This method is not thread-safe
	 */
	public void startup() {

		// The defaults are added only when the list is empty, so preloading any module replaces
		// all three defaults.
		kLog.info("starting up");

		// add the default KernelModules if none have been added

		if (moduleList.size() == 0)
			addDefaultCommandModules();

		// Without a ConfigManager or a KERNEL block, startup ends here and the start event (100)
		// is not fired.
		if (configManager == null)
			return;

		ConfigParam cp = configManager.getConfigParam("KERNEL");

		if (cp == null)
			return;

		kLog.info("processing config params");

		// Sub-params run in order, and KC entries execute their commands immediately, so a command
		// can use modules loaded by earlier entries.
		for (int i = 0; i < cp.getSubParamCount(); i++)
			evalConfigParam(cp.getSubParam(i));

		//fire start event
		fireKernelEvent(new KernelEvent(100));
	}

	/**
	 * POST: Shuts down this Kernel Note: This method is NOT thread-safe. Only one thread may call this method at a
	 * time.
	 */
	public void shutdown() {

		kLog.info("shutting down");

		// fire shutdown event   
		fireKernelEvent(new KernelEvent(101));

		// Services are unloaded newest first. Walking backward keeps indices valid if an unload
		// removes the entry from serviceList.
		for (int i = serviceList.size() - 1; i >= 0; i--) {
			// kernel can invoke privileged methods on Service unload

			KernelInterface ki = (KernelInterface) serviceList.get(i);

			// Sent with the kernel as sender, so level 900 applies. Failures are dropped so the
			// remaining services still unload.
			try {
				Command cmd = new Command("unloadService", ki);
				kernelCommand(this, cmd);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * POST: Returns this Kernel's log object
	 *
	 * @return the LogEntry
	 */
	public Log.LogEntry getLogEntry() {

		return (kLog.getEntry());
	}

	/**
	 * PRE: Sets this Kernel's log object
	 *
	 * @param log the LogEntry
	 */
	public void setLogEntry(Log.LogEntry log) {

		// A null argument installs the null log, so kLog is never null.
		kLog = log != null ? log : Log.getNullLog().getEntry();
	}

	/**
	 * POST: Returns this Kernel's ConfigManager for use with prespecified initialization params. Before the Kernel is
	 * run, add a ConfigManager with this property.
	 *
	 * @return a ConfigManager
	 */
	public ConfigManager getConfigManager() {

		return (configManager);
	}

	/**
	 * PRE: Sets this Kernel's ConfigManager for use with prespecified initialization params. This property may be null.
	 *
	 * @param cm a ConfigManager
	 */
	public void setConfigManager(ConfigManager cm) {

		configManager = cm;
	}

	/**
	 * POST: Returns a modifiable list of KernelModules installed in this Kernel.
	 *
	 * @return the list of modules
	 */
	public List getModuleList() {

		return (moduleList);
	}

	/**
	 * POST: Returns a modifiable list of Services installed in this Kernel.
	 *
	 * @return the list of services
	 */
	public List getServiceList() {

		return (serviceList);
	}

	/**
	 * PRE: Adds a KernelListener to this Kernel. If klis has already been added then the operation is ignored
	 *
	 * @param klis a KernelListener
	 */
	public void addKernelListener(KernelListener klis) {

		if (klis != null && !kernelListenerList.contains(klis)) kernelListenerList.add(klis);
	}

	/**
	 * PRE: Removes a kernel listener
	 *
	 * @param klis a KernelListener
	 */
	public void removeKernelListener(KernelListener klis) {

		kernelListenerList.remove(klis);
	}

	/**
	 * PRE: fires a Kernel Event to all registered KernelListeners
	 *
	 * @param kevt the KernelEvent to fire
	 */
	public void fireKernelEvent(KernelEvent kevt) {

		if (kevt != null) {

			// The listeners are copied once before dispatch. A listener exception is logged, and the
			// remaining listeners still receive the event.
			Object[] listeners = kernelListenerList.toArray();

			for (int i = 0; i < listeners.length; i++) {

				KernelListener klis = (KernelListener) listeners[i];

				try {

					klis.kernelEvent(kevt);
				}
				catch (Exception e) {

					kLog.warn("exception sending kernel event: " + kevt + " to listener.");
				}
			}
		}
	}

	/**
	 * POST: Executes the specified KernelCommand. The KernelModules are searched, last loaded first, for one
	 * implementing a KC_ method matching cmd.getCommand() and its arguments; the first match is invoked.
	 *
	 * @param ki the interface that will be passed to this method
	 * @param cmd the KernelCommand to execute
	 * @return a CommandResult wrapping the method's result, or null if the method returned null
	 * @throws KernelCommandNotFoundException If no KernelModule implements the KernelCommand method
	 * @throws KernelCommandException If the invocation of the command fails
	 */
	public CommandResult kernelCommand(KernelInterface ki, Command cmd) {

		if (debugMode) {

			// The kernel's own getService() returns null, so its commands are logged as KERNEL.
			Service s = ki.getService();

			if (s != null)
				kLog.info("KC from " + s.getName() + ": " + cmd);
			else
				kLog.info("KC from KERNEL: " + cmd);
		}


		// try and find kernel response

		synchronized (moduleList) {

			// The lock on moduleList is held through the invocation. A module command that edits
			// the list on the same thread still proceeds, while other threads wait.
			for (int i = moduleList.size() - 1; i >= 0; i--) { // reverse so latter loaded modules override

				KernelModule mod = (KernelModule) moduleList.get(i);

				String mname = "KC_" + cmd.getCommand();
				// Slot 0 is always the sender's KernelInterface, with the command arguments after
				// it; e.g. loadModule with one String gives cargs {KernelInterface, String}.
				Class cargs[] = new Class[cmd.getArgumentCount() + 1];
				Object args[] = new Object[cmd.getArgumentCount() + 1];

				cargs[0] = KernelInterface.class;
				args[0] = ki;

				for (int j = 0; j < cmd.getArgumentCount(); j++) {

					args[j + 1] = cmd.getArgument(j);
					// Arguments must be non-null, because their runtime class chooses the
					// overload.
					cargs[j + 1] = args[j + 1].getClass();
				}

				try {

					// Only NoSuchMethodException moves on to an older module; any error from a
					// found method ends the search.
					Method meth = mod.getMethod(mname, cargs);

					try {

						Object ans = meth.invoke(mod, args);

						// Void commands and null returns both yield null.
						return (ans != null ? new CommandResult(ans) : null);
					} catch (InvocationTargetException e) {

						throw new KernelCommandException("error processing command: " + cmd + "\n  " + e.getTargetException());
					} catch (Exception e) {

						throw new KernelCommandException("error processing command: " + cmd + "\n  " + e);
					}
				} catch (NoSuchMethodException e) {
					// continue
				}
			}
		}

		throw new KernelCommandNotFoundException("unknown kernel command: " + cmd);
	}

	/**
	 * POST: Returns a Kernel Interface object for use with this Kernel, bound to the given Service and permission level.
	 *
	 * @param srv the Service requesting the Kernel Interface
	 * @param plevel the Permission Level to set into the new Kernel Interface
	 * @return a KernelInterface with the specified properties
	 */
	public KernelInterface getKernelInterface(Service srv, int plevel) {

		return new PrivateKernelInterface(this, srv, plevel);
	}

	/**
	 * A convenience method which simply calls the kernelCommand(KernelInterface, Command) version
	 *
	 * @param cmd the Command to pass to the Kernel
	 * @return CommandResult response from the kernelCommand call or null
	 *
	 */
	public CommandResult kernelCommand(Command cmd) {

		return (kernelCommand(this, cmd));
	}

	/**
	 * @see com.misarel.genlib.service.KernelInterface#getPermissionLevel
	 */
	public int getPermissionLevel() {

		// Above the 500 required by the most restricted commands shown.
		return 900;
	}

	/**
	 * @see com.misarel.genlib.service.KernelInterface#getService
	 */
	public Service getService() {

		// the kernel itself has no Service
		return (null);
	}

	/**
	 * (TM) Adds the default Kernel command modules
	 */
	protected void addDefaultCommandModules() {

		kLog.info("adding default command modules");

		try {

			KernelModule m1 = new DefaultKernelModule_MiscCmds(this);
			KernelModule m2 = new DefaultKernelModule_ModuleCmds(this);
			KernelModule m3 = new DefaultKernelModule_ServiceCmds(this);

			// If any constructor above throws, no module is added. moduleLoaded() runs only after
			// all three are in the list.
			moduleList.add(m1);
			moduleList.add(m2);
			moduleList.add(m3);

			m1.moduleLoaded();
			m2.moduleLoaded();
			m3.moduleLoaded();
		}
		catch (Exception e) {

			kLog.error("Exception loading default command modules:\n  " + e);
		}
	}

	/**
	 * (TM) Evaluates a ConfigParam
	 *
	 * @param p The ConfigParam
	 */
	protected void evalConfigParam(ConfigParam p) {

		if (debugMode) {

			kLog.info("evaluating config param: " + p);
		}

		if (p == null || p.getKey() == null)
			return;

		String key = p.getKey().toUpperCase();
		String val = p.getValue();


		// Keys are case-insensitive; the value is used as given.
		if (key.equals("KC"))
			evalConfigParamCommand(val);
		else if (key.equals("DEBUG_MODE")) {

			debugMode = p.isValueTrue();

			kLog.warn("setting DEBUG_MODE=" + debugMode);
		} else
			kLog.warn("unknown ConfigParam: " + p);
	}

	/**
	 * (TM) Evaluates a ConfigParam kernel command
	 *
	 * @param val The command value
	 */
	protected void evalConfigParamCommand(String val) {

		if (val == null || val.trim().length() == 0)
			return;

		StringTokenizer tok = new StringTokenizer(val);
		String scmd = tok.nextToken();
		String sargs = null;

		if (tok.hasMoreTokens()) {

			// take the rest of the line after the command as the argument, preserving white space
			String str = tok.nextToken();

			// Example: "loadModule   a  b" gives scmd "loadModule" and sargs "a  b", with the
			// inner spacing kept. The search starts past the command name, so a token matching
			// part of that name is not found inside it.
			sargs = val.substring(val.indexOf(str, val.indexOf(scmd) + scmd.length()));
		}

		// construct the command

		Command cmd = sargs != null ? new Command(scmd, sargs) : new Command(scmd);

		try {

			// Sent with the kernel itself as sender, so level 900 applies. Failures are logged and
			// do not stop later params.
			kernelCommand(cmd);
		}
		catch (Exception e) {

			kLog.error("exception processing ConfigCommand: " + val + "\n  " + e);
		}
	}

	/**
	 * This class will be the interface given out to services implementing this kernel
	 */
	private final class PrivateKernelInterface implements KernelInterface {

		private Kernel kiKernel; // global kernel
		private Service kiService; // the owning service
		private int kiLevel; // permission level

		/**
		 * Each service gets its own instance, and permission checks see its level rather than the
		 * kernel's.
		 */
		private PrivateKernelInterface(Kernel k, Service service, int plevel) {

			kiKernel = k;
			kiService = service;
			kiLevel = plevel;
		}

		//<editor-fold defaultstate="collapsed" desc="KernelInterface Interface Methods">
		/**
		 * Passes the command to the Kernel with this interface as the sender
		 */
		@Override
		public CommandResult kernelCommand(Command cmd) {

			// Passing this as sender makes the service's own level and identity apply to the
			// command.
			return kiKernel.kernelCommand(this, cmd);
		}

		@Override
		public Service getService() {

			return (kiService);
		}

		@Override
		public int getPermissionLevel() {

			return (kiLevel);
		}
		//</editor-fold>
	}
}
