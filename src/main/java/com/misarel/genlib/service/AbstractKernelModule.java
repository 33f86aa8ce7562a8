package com.misarel.genlib.service;

import com.misarel.genlib.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An implementation of KernelModule.
 * <br>
 * Derived classes implement commands through method-to-command mapping. Implementing concrete classes provide public
 * methods of the form:
 * <br>
 * Object KC_&lt;cmd_name&gt;(KernelInterface, &lt;cmd_args&gt;)
 * <br>
 * These methods are looked up by reflection.
 *
 * @see com.misarel.genlib.service.KernelModule
 * @see com.misarel.genlib.service.Kernel
 * @see com.misarel.genlib.util.Command
 */
public abstract class AbstractKernelModule implements KernelModule {

	protected Kernel theKernel; // reference to Kernel object
	protected Log.LogEntry logEntry; // log entry object
	protected Method[] methodArray; // KC_* methods, sorted by name and parameter count

	/**
	 * @param kernel The Kernel requesting instantiation
	 */
	public AbstractKernelModule(Kernel kernel) {

		theKernel = kernel;
		// getModuleName() runs here, before any subclass constructor body or field initializer, so
		// an override must not read subclass fields; the shown ones return constants.
		logEntry = kernel.getLogEntry();
		logEntry.setPrefix("KERNEL_" + getModuleName());

		// getMethods() lists only public methods, inherited ones included, so a KC_ method must be
		// public to be found; the order it returns is not fixed.
		Method ma[] = getClass().getMethods();
		int cnt = 0;

		// gotta process all of the methods to find out which are KC_* methods
		for (int i = 0; i < ma.length; i++)
			if (ma[i].getName().startsWith("KC_"))
				cnt++;

		// resize the method array and insert the methods
		methodArray = new Method[cnt];
		cnt = 0;
		for (int i = 0; i < ma.length; i++)
			if (ma[i].getName().startsWith("KC_"))
				methodArray[cnt++] = ma[i];

		// sort by name, then by parameter count
		for (int i = 0; i < cnt - 1; i++) {

			// Each pass moves the smallest remaining method into slot i, and m1 tracks whatever
			// currently sits there. The binary search and the early break in getMethod() both
			// depend on this order. Overloads with equal names and parameter counts have no fixed
			// relative order.
			Method m1, m2;
			m1 = methodArray[i];

			for (int j = i + 1; j < cnt; j++) {

				m2 = methodArray[j];

				int cmp = m2.getName().compareTo(m1.getName());

				if (cmp < 0) {
					methodArray[j] = m1;
					methodArray[i] = m2;
					m1 = m2;
				} else if (cmp == 0) {
					if (m2.getParameterTypes().length < m1.getParameterTypes().length) {
						methodArray[j] = m1;
						methodArray[i] = m2;
						m1 = m2;
					}
				}
			}
		}

	}

	/**
	 * POST: Returns the name of this KernelModule
	 *
	 * @return the module name
	 */
	 public abstract String getModuleName();

	//<editor-fold defaultstate="collapsed" desc="KernelModule interface">

	/**
	 * POST: Called when this KernelModule is added to the Kernel.
	 */
	 public void moduleLoaded() {

	}

	/**
	 * PRE: Called when this KernelModule is removed from the Kernel.
	 */
	 public void moduleUnloaded() {

	}
	//</editor-fold>  

	/**
	 * POST: Returns the method with the specified signature
	 *
	 * @param mname The method to match
	 * @param cargs and its arguments
	 * @return the matching method
	 * @throws NoSuchMethodException if the method is not found
	 */
	 public Method getMethod(String mname, Class cargs[]) throws NoSuchMethodException {

		// Binary search on the name; a hit is widened to the whole run of same-named overloads
		// before any arguments are checked.
		int top = 0;
		int bot = methodArray.length - 1;

		while (bot >= top) {

			int cur = (bot + top) >> 1;
			int cmp = methodArray[cur].getName().compareTo(mname);

			if (cmp < 0)
				top = cur + 1; // top portion
			else if (cmp > 0)
				bot = cur - 1; // bottom portion
			else {

				bot = cur;

				// scan for first occurrence of this method name 
				top = cur;
				while (top > 0 && methodArray[top - 1].getName().equals(mname))
					top--;

				// scan for last occurrence of this method name 
				while (bot < methodArray.length - 1 && methodArray[bot + 1].getName().equals(mname))
					bot++;

				// scan for match of this method name and arg list
				for (int i = top; i <= bot; i++) {

					// Overloads come in ascending parameter count, so the loop can stop at the
					// first one needing more parameters than were supplied.
					Class mcargs[] = methodArray[i].getParameterTypes();

					// A command with no arguments, only the KernelInterface slot, takes the first
					// one-parameter overload of that name without a type check.
					if (cargs.length == 1 && mcargs.length == 1) {

						return methodArray[i]; // --> !!
					} else if (mcargs.length == cargs.length) {

						// make sure args are assignment compatible

						boolean flg = true;
						// Index 0 is the KernelInterface parameter and is skipped. Each other
						// parameter must accept the argument's runtime class: a String argument
						// matches a String or Object parameter, but not a KernelModule one.
						for (int j = 1; j < mcargs.length; j++) {

							if (!mcargs[j].isAssignableFrom(cargs[j])) {

								flg = false;
								break; // --> !!
							}
						}

						if (flg)
							return methodArray[i]; // --> !!
					} else if (mcargs.length > cargs.length)
						break; // --> !!
				}

				// The name exists but no overload fits; all same-named methods sit in this one
				// run, so searching further cannot help.
				break; // --> !!
			}
		}

		throw new NoSuchMethodException();
	}

	//<editor-fold defaultstate="collapsed" desc="Protected Utility Methods">
	/**
	 * PRE: Asserts that sender has sufficient permission level to execute command
	 *
	 * @param rlevel Requested permission level
	 * @param ki Interface of Service or Kernel requesting the command
	 * @throws KernelCommandPermissionException on invalid permission
	 */
	protected void assertPermissionCheck(int rlevel, KernelInterface ki) {

		// Levels compare numerically, and a level equal to rlevel passes; the kernel's own 900
		// passes every check shown.
		if (ki.getPermissionLevel() < rlevel)
			throw new KernelCommandPermissionException("Invalid permission");
	}

	/**
	 * PRE: Convenience method for getting an instance of a class
	 *
	 * @param cname The specified class name
	 * @return An instance of the specified class
	 * @throws java.lang.ClassNotFoundException on failure
	 * @throws java.lang.InstantiationException on failure
	 * @throws java.lang.IllegalAccessException on failure
	 */
	protected Object getClassInstance(String cname)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {

		Class clazz = Class.forName(cname);
		// Needs an accessible no-argument constructor.
		return clazz.newInstance();
	}

	/**
	 * PRE: Convenience method for getting an instance of a class by calling the constructor that takes the supplied
	 * argument classes with the supplied arguments
	 *
	 * @param cname The class name
	 * @param ca The argument classes
	 * @param ia The argument Objects
	 * @return a new instance of the specified class
	 * @throws java.lang.ClassNotFoundException on failure
	 * @throws java.lang.InstantiationException on failure
	 * @throws java.lang.IllegalAccessException on failure
	 * @throws java.lang.NoSuchMethodException on failure
	 * @throws java.lang.reflect.InvocationTargetException on failure
	 */
	protected Object getClassInstance(String cname, Class ca[], Object ia[])
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {

		// Both arrays null selects the no-argument path.
		if (ca == null && ia == null)
			return getClassInstance(cname);
		else {
			Class clazz = Class.forName(cname);
			Constructor con = clazz.getConstructor(ca);
			return con.newInstance(ia);
		}
	}
	//</editor-fold> 

}
