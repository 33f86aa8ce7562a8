package com.misarel.genlib.util;

import java.beans.PropertyChangeListener;
import java.util.Map;

/**
 * This interface defines the contract for using PropertyContainers.
 * A property container is a mechanism for storing mapped values from
 * strings to generic objects.  Events will be fired indicating
 * adding, removing, or changing of the values.  
 */
public interface PropertyContainer
{

	/**
	 * Adds the specified PropertyChangeListener to the list of listeners
	 * monitoring changes to this container.
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl);
	
	/**
	 * Removes the specified PropertyChangeListener from the list of listeners
	 * monitoring changes to this container.
	 */
	public void removePropertyChangeListener(PropertyChangeListener pcl);
	
	/**
	 * Method used to determine if the container has a value set for the given propName.
	 * A true value is returned if the prop name existed.
	 */
	public boolean hasProperty(String propname);

	/**
	 * Returns the value associated with the given property name.  A null return value
	 * does not indicate whether the property was set, as a null representative 
	 * property value is considered valid.
	 */
	public Object getProperty(String propname);
	
	/**
	 * Set's the given object as the value associated with the given property name.  
	 * Any object, null, or the like is supported, but exceptions in the processing 
	 * of the caller's actual code may cause problems.  This method returns the 
	 * object passed as the "newval", and any listeners generated as a result of a 
	 * successful set will receive notification (after a successful return from this 
	 * method).
	 */
	public Object putProperty(String propname,Object newval);
	
	/**
	 * Removes the specified property from the property container, and returns the
	 * value stored in the container for the given property -- this can be a null or
	 * other valid value, not just null when not found.  The hasProperty method
	 * is provided to test for property's existance.
	 */
	public Object removeProperty(String propname);
	
	/**
	 * Returns the map representing the underlying property container.  Note
	 * that this returns the actual instance of the map, and not a copy, so
	 * any changes to the returned map will effect the property container
	 * object.
	 */
	public Map getProperties();
	
	/**
	 * Replaces the internal property storage with a new storage mechanism that
	 * contains the values supplied in the specified Map.  This should be used
	 * with caution if you have established any listeners with this object, as
	 * any listeners calling methods directly on this class will be unpredictable
	 * in their results.
	 */
	public void setProperties(Map newProps);
}
