package com.misarel.genlib.service;

import com.misarel.genlib.util.ConfigManager;
import com.misarel.genlib.util.Log;

import java.util.HashMap;

/**
 * A set of misc commands not fit for other module classes
 *  * getLogEntry - Returns the Kernel's log object (L0) return LogEntry; 
 *  * getConfigManager - Returns the Kernel's config object (L0) return ConfigManager object or null;
 *  * setKernelListener - Registers a KernelListener for events (L3) KernelListener klis; 
 *  * removeKernelListener - Removes a kernel listener (L3) KernelListener klis; 
 *  * startup - Starts the Kernel (L5)
 *  * shutdown - Shuts down the Kernel (L5)
 */
public class DefaultKernelModule_MiscCmds extends AbstractKernelModule implements KernelListener {

	/**
	 * Holds at most one listener per KernelInterface, keyed by the caller's interface rather than
	 * by the listener.
	 */
	protected HashMap klistMap = new HashMap(101); // map of KernelInterface-KernelListener pairs

	public DefaultKernelModule_MiscCmds(Kernel kernel) {

		super(kernel);
	}

	//<editor-fold defaultstate="collapsed" desc="KernelListener Interface">
	/**
	 * PRE: Receives a Kernel event
	 *
	 * @param kevt the KernelEvent
	 */
	@Override
	public void kernelEvent(KernelEvent kevt) {

		// only service unload events are of interest
		if (kevt.getID() != 302)
			return;

		// Event 302 carries the KernelInterface of the unloaded service; the listener registered
		// through it is removed so it does not stay registered.
		KernelInterface ki = (KernelInterface) kevt.getObject();

		KernelListener klis = (KernelListener) klistMap.get(ki);

		if (klis != null)
			removeKernelListener(ki, klis); // make sure the kernel listener is always correctly removed on this event
	}
	//</editor-fold>   

	//<editor-fold defaultstate="collapsed" desc="KernelModule">
	/**
	 * POST: Returns the name of this KernelModule
	 *
	 * @return the module name
	 */
	@Override
	public String getModuleName() {

		return ("DefaultKernelModule_MiscCmds");
	}

	/**
	 * POST: Add self to Kernel as a KernelListener. This method is called by the Kernel
	 */
	@Override
	public void moduleLoaded() {

		// add this kernel module as a kernel listener
		theKernel.addKernelListener(this);

		super.moduleLoaded();
	}

	/**
	 * PRE: Remove self from Kernel as a KernelListener. This method is called when the module is unloaded
	 */
	@Override
	public void moduleUnloaded() {

		// A remaining entry means a listener registered through some interface was never removed.
		if (klistMap.size() > 0)
			theKernel
					.getLogEntry().warn("Unloading DefaultKernelModule_MiscCmds.\nNot all KernelListeners have been removed.");

		for (Object klis : klistMap.values())
			theKernel.removeKernelListener((KernelListener) klis);

		klistMap.clear(); // clear all kernel listeners added by this module

		theKernel.removeKernelListener(this);

		super.moduleUnloaded();
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Interface Commands">
	/**
	 * POST: Returns the Kernel's log object
	 *
	 * Permission Level L0
	 *
	 * @param ki the KernelInterface
	 * @return The LogEntry object
	 */
	public Log.LogEntry KC_getLogEntry( KernelInterface ki) {

		// Any interface with level 100 or higher passes.
		assertPermissionCheck(100, ki);

		return theKernel.getLogEntry();
	}

	/**
	 * POST: Returns the Kernel's config object
	 *
	 * Permission Level L0
	 * @param ki the KernelInterface
	 * @return The ConfigManager object
	 */
	public ConfigManager KC_getConfigManager( KernelInterface ki) {

		assertPermissionCheck(100, ki);

		return theKernel.getConfigManager();
	}

	/**
	 * PRE: Registers a KernelListener for events
	 *
	 * Permission Level L3
	 * @param ki the KernelInterface
	 * @param klis the KernelListener
	 */
	public void KC_setKernelListener( KernelInterface ki,  KernelListener klis) {

		assertPermissionCheck(300, ki);

		// A second registration from the same interface is refused until the first one is removed.
		if (klistMap.get(ki) != null) throw new KernelCommandException("KernelListener already set.");

		addKernelListener(ki, klis);
	}

	/**
	 * PRE: Removes a kernel listener
	 *
	 * Permission Level L3
	 * @param ki the KernelInterface
	 * @param klis The KernelListener
	 */
	public void KC_removeKernelListener( KernelInterface ki,  KernelListener klis) {

		assertPermissionCheck(300, ki);

		// The map entry for ki is removed whatever klis is, and klis itself is removed from the
		// kernel listeners.
		removeKernelListener(ki, klis);
	}

	/**
	 * PRE: Starts the Kernel
	 *
	 * Permission Level L5
	 * @param ki the KernelInterface
	 */
	public void KC_startup( KernelInterface ki) {

		// Kernel startup() and shutdown() are not thread-safe; level 500 limits who can call them.
		assertPermissionCheck(500, ki); // needs Kernel access

		theKernel.startup();
	}

	/**
	 * PRE: Shutsdown the Kernel
	 *
	 * Permission Level L5
	 * @param ki the KernelInterface
	 */
	public void KC_shutdown( KernelInterface ki) {

		assertPermissionCheck(500, ki);

		theKernel.shutdown();
	}
	//</editor-fold>    

	//<editor-fold defaultstate="collapsed" desc="Protected Methods">
	/**
	 * (TM) Puts the pair ki, klis into the map and adds klis as a kernel listener
	 */
	protected void addKernelListener(KernelInterface ki, KernelListener klis) {

		// The caller's own interface is the key, so each interface holds at most one slot.
		klistMap.put(ki, klis); // use the ki of the caller
		theKernel.addKernelListener(klis);
	}

	/**
	 * (TM) Removes ki from the map and klis as a kernel listener
	 */
	protected void removeKernelListener(KernelInterface ki, KernelListener klis) {

		klistMap.remove(ki); // use the ki of the caller
		theKernel.removeKernelListener(klis);
	}
	//</editor-fold>
}
