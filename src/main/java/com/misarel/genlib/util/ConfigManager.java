package com.misarel.genlib.util;

/**
 * This interface defines the methods expected from a configuration manager used
 * to manage something like a hash table of name/value pair objects. These
 * objects could all be read in at an initialization time and then presented
 * with a basic interface to read or set their current value.
 */
public interface ConfigManager {

	/**
	 * Returns true if the specified configuration manager is performing in
	 * read-only mode. If false, the configuration manager might allow updating
	 * of its values elsewhere (see setConfigParam(...)).
	 * 
	 * @return true if in read-only mode, false otherwise.
	 */
	public boolean isReadOnly();

	/**
	 * Returns the root configuration parameter for the specified
	 * configuration manager.
	 * 
	 * @return the root configuration parameter.
	 */
	public ConfigParam getRootConfigParam();

	/**
	 * Gets the specified configuration parameter as specified by the specified
	 * path.
	 * 
	 * @param pathName
	 *            the path name for the parameter to retrieve.
	 * @return the specified configuration parameter.
	 */
	public ConfigParam getConfigParam(String pathName);

	/**
	 * Sets the given configuration parameter.
	 * 
	 * @param param
	 *            the parameter to set.
	 */
	public void setConfigParam(ConfigParam param);

	/**
	 * Returns a string version of the configuration manager's internal data.
	 * 
	 * @returns a string version of the internal data.
	 */
	public String toString();
}
