package com.misarel.genlib.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a map of properties which are accessible by getting and setting with
 * property values.
 */
public class DefaultPropertyContainer implements PropertyContainer, Serializable
{
   //Instance Members -------------------------------------------------------

   /**
    * List of all property change listeners.
    */
   protected List propertyListeners = new ArrayList(3);

   /**
    * Property key/value pair map.
    */
   protected Map propertyMap = new HashMap(11);


   //Constructors -----------------------------------------------------------

   /**
    * Builds a Property Container object.
    */
   public DefaultPropertyContainer()
   {
   }

   //Instance Methods -------------------------------------------------------

   /**
    * Adds a property change listener for change notifications.
    *
    * @param   lis the PropertyChangeListener to be added
    */
   public void addPropertyChangeListener(PropertyChangeListener lis)
   {
      // A listener is stored once, so it gets one notification per event.
      synchronized (propertyListeners) {
         if (!propertyListeners.contains(lis)) {
            propertyListeners.add(lis);
         }
      }
   }

   /**
    * Removes a property change listener.
    *
    * @param   lis the PropertyChangeListener to be removed
    */
   public void removePropertyChangeListener(PropertyChangeListener lis)
   {
      synchronized (propertyListeners) {
         propertyListeners.remove(lis);
      }
   }

   /**
    * Indicates if the given property key exists.
    *
    * @param   pkey the property to lookup
    *
    * @return  <CODE>true</CODE> if the property exists; <CODE>false</CODE> if not
    */
   public boolean hasProperty(String pkey)
   {
      return propertyMap.containsKey(pkey);
   }

   /**
    * Gets the value of the specified property key.
    *
    * @param   pkey the property to lookup
    *
    * @return  the property value mapped to the key, or <CODE>null</CODE> if not found
    */
   public Object getProperty(String pkey)
   {
      return propertyMap.get(pkey);
   }

   /**
    * Puts the value of the property into the map.
    *
    * @param   pkey the property to set/change
    * @param   pvalue the value of the property
    *
    * @return  the old value of the property key, or <CODE>null</CODE> if not found
    */
   public Object putProperty(String pkey, Object pvalue)
   {
      Object oldval = propertyMap.put(pkey, pvalue);

      // if the values are different
      if (pvalue != oldval) {
         firePropertyChangeEvent(pkey, oldval, pvalue);
      }
      return oldval;
   }

   /**
    * Removes the given property from the map.
    *
    * @param   pkey the property to remove
    *
    * @return  the old value of the property key, or <CODE>null</CODE> if not found
    */
   public Object removeProperty(String pkey)
   {
      Object oldval = propertyMap.remove(pkey);

      // Always fires, even for an absent key, with null old and new values.
      firePropertyChangeEvent(pkey, null, null);

      return oldval;
   }

   /**
    * Gets all of the properties.
    *
    * @return  an unmodifiable map of the properties
    */
   public Map getProperties()
   {
      // A read-only view, so later puts show through it.
      return Collections.unmodifiableMap(propertyMap);
   }

   /**
    * Sets all of the properties.
    *
    * @param   map     the map which replaces the current properties
    */
   public void setProperties(Map map)
   {
      // The given map is used directly, so the caller's later changes to it fire no events.
      this.propertyMap = map;

      // A null property name signals that the whole set may have changed.
      firePropertyChangeEvent(null, null, null);
   }

   /**
    * Fires a property change event with the given values.
    *
    * @param   pname the name of the property
    * @param   oval the old value of the property
    * @param   nval the new value of the property
    */
   protected void firePropertyChangeEvent(String pname, Object oval, Object nval)
   {
      PropertyChangeEvent pevt = new PropertyChangeEvent(this, pname, oval, nval);
      firePropertyChangeEvent(pevt);
   }

   /**
    * Fires a property change event to all listeners.
    *
    * @param   pevt the event to fire
    */
   protected void firePropertyChangeEvent(PropertyChangeEvent pevt)
   {
      int size;
      List list;
      PropertyChangeListener plis;
      // Listeners are called on a copy, so a listener that adds or removes listeners during its
      // callback does not disturb this loop.
      synchronized (propertyListeners) {
         size = propertyListeners.size();
         list = new ArrayList(size);
         list.addAll(propertyListeners);
      }

      for (int i = 0; i < size; i++) {
         plis = (PropertyChangeListener)list.get(i);
         plis.propertyChange(pevt);
      }
   }

} // end of class
