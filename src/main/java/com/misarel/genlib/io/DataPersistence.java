package com.misarel.genlib.io;

import java.util.Map;

/**
 * An object whose data can be saved to and restored from a map of
 * serializable values.
 */
public interface DataPersistence {

   /** Puts this object's data into the given map. */
   void getSerializableData(Map serializableMap);

   /** Restores this object's data from a map made by getSerializableData. */
   void setUnserializedData(Map unserializedMap);
}
