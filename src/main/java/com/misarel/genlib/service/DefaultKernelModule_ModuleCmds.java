package com.misarel.genlib.service;

import java.util.Collections;
import java.util.List;

/**
 * A set of module commands
 *  * getModuleList - Returns the Kernel's module list (L3) return List; 
 *  * loadModule - Attempts to load the KernelModule with the specified module class name into the Kernel (L5) String clsname;
 *  * loadModule - Attempts to load the KernelModule into the Kernel (L5) KernelModule mod;
 *  * unloadModule - Attempts to remove the KernelModule with the supplied name from the Kernel (L5) String modname;
 *  * unloadModule - Attempts to remove the supplied KernelModule from the Kernel (L5) KernelModule mod;
 */
public class DefaultKernelModule_ModuleCmds extends AbstractKernelModule {

	public DefaultKernelModule_ModuleCmds(Kernel kernel) {

		super(kernel);
	}

	//<editor-fold defaultstate="collapsed" desc="KernelModule">
	/**
	 * POST: Returns the name of this KernelModule
	 *
	 * @return the module name
	 */
	@Override
	public String getModuleName() {

		return ("DefaultKernelModule_ModuleCmds");
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Commands">
	/**
	 * POST: Returns an unmodifiable list of KernelModules installed in the Kernel. The list cannot be modified, but the
	 * modules themselves may be modified
	 *
	 * Permission Level L3
	 * @param ki the KernelInterface
	 * @return theKernel.getModuleList() as an unmodifiable List
	 */
	public List KC_getModuleList( KernelInterface ki) {

		assertPermissionCheck(300, ki);

		// A read-only view; later loads and unloads show through it.
		return Collections.unmodifiableList(theKernel.getModuleList());
	}

	/**
	 * PRE: Attempts to load the KernelModule with the specified module class name into the Kernel. The class name must
	 * identify a class implementing KernelModule with a constructor taking a Kernel.
	 *
	 * Permission Level L5
	 * @param ki the KernelInterface
	 * @param clsname a String, the KernelModule class name
	 */
	public void KC_loadModule( KernelInterface ki,  String clsname) {

		assertPermissionCheck(500, ki);

		// The class needs a public constructor taking a Kernel. Any reflection or constructor
		// failure becomes a KernelCommandException.
		Class ca[] = {Kernel.class};
		Object ia[] = {theKernel};

		try {

			KernelModule kcm = (KernelModule) getClassInstance(clsname, ca, ia);

			// The new module goes last in the list, so its KC_ methods override same-named ones in
			// earlier modules.
			addModule(kcm);
		} catch (Exception e) {

			throw new KernelCommandException("exception loading module: " + clsname + "\n  " + e);
		}
	}

	/**
	 * PRE: Attempts to load the KernelModule into the Kernel.
	 *
	 * Permission Level L5
	 * @param ki the KernelInterface
	 * @param kmod the KernelModule
	 */
	public void KC_loadModule( KernelInterface ki,  KernelModule kmod) {

		// A String argument cannot match this overload, because getMethod() checks assignability,
		// so the two loadModule commands never collide.
		assertPermissionCheck(500, ki);

		addModule(kmod);
	}

	/**
	 * PRE: Attempts to remove the KernelModule with the supplied name from the Kernel.
	 *
	 * Permission Level L5
	 * @param ki the KernelInterface
	 * @param modname a String, the KernelModule Name
	 * 
	 */
	public void KC_unloadModule( KernelInterface ki,  String modname) {

		assertPermissionCheck(500, ki);

		List mlist = theKernel.getModuleList();

		// Searches newest first and removes only the first module with that name; an unknown name
		// changes nothing.
		for (int i = mlist.size() - 1; i >= 0; i--) {

			KernelModule mod = (KernelModule) mlist.get(i);

			if (mod.getModuleName().equals(modname)) {
				removeModule(mod);
				return;
			}
		}
	}

	/**
	 * PRE: Attempts to remove the supplied KernelModule from the Kernel.
	 *
	 * Permission Level L5
	 * @param ki the KernelInterface
	 * @param kmod the KernelModule
	 */
	public void KC_unloadModule( KernelInterface ki,  KernelModule kmod) {

		assertPermissionCheck(500, ki);

		removeModule(kmod);
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Protected Methods">
	/**
	 * (TM) Adds the specified module to the kernel and issues an event as such
	 */
	protected void addModule(KernelModule kmod) {

		// Event 200 fires after the add, so listeners already see the module in the list.
		theKernel.getModuleList().add(kmod);
		kmod.moduleLoaded();

		// module loaded event
		theKernel.fireKernelEvent(new KernelEvent(200, kmod));
	}

	/**
	 * (TM) Removes a module from the kernel and notify listeners as such
	 */
	protected void removeModule(KernelModule kmod) {

		// List.remove() matches by equals(); event 201 follows.
		kmod.moduleUnloaded();
		theKernel.getModuleList().remove(kmod);

		// module unloaded event
		theKernel.fireKernelEvent(new KernelEvent(201, kmod));
	}

	//</editor-fold>
}
