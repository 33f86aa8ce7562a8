/*
 * Keeps one shared data object per string key in a static map, together with a list of its users.
 * put starts the list with one user, addUser appends further users, and removeUser drops the whole
 * entry once the last user is gone.
 */
package com.misarel.genlib.util;

import java.util.Map;

/**
 * Simple cache for raw data object keyed by a string.
 * 
 */
public final class DataCache
{
  private static final Map DATA_MAP = new java.util.HashMap(201);
  
  
  public static boolean containsKey(String key)
  {
    return DATA_MAP.containsKey(key);
  }
  
  public static Object get(String key)
  {
    DataList list = (DataList)DATA_MAP.get(key);
    return (list != null) ? list.dataObject : null;
  }
  
  public static void put(String key, Object user, Object data)
  {
    DATA_MAP.put(key,new DataList(user,data));
  }

  public static void remove(String key)
  {
    DATA_MAP.remove(key);
  }
  
  public static void addUser(String key, Object user)
  {
    DataList list = (DataList)DATA_MAP.get(key);
    if(list != null)
    {
      // A user already in the list is not added twice, so one removeUser call is enough to release
      // it.
      if(! list.contains(user)) list.add(user);
    }
    else
    {
      // addUser needs an earlier put for the key; it throws instead of creating an entry that has
      // no data.
      throw new NullPointerException(
        "No data cache list for key=" + key);
    }
  }
  
  public static void removeUser(String key, Object user)
  {
    DataList list = (DataList)DATA_MAP.get(key);
    if(list != null)
    {
      list.remove(user);
      // Once no users remain, the entry is dropped, so get returns null and containsKey returns
      // false.
      if(list.size() == 0) remove(key);
    }
  }
  
  // Don't allow instances.
  private DataCache() { }
  
  private static final class DataList extends java.util.ArrayList
  {
    public final Object dataObject;
    
    public DataList(Object user, Object data)
    {
      super(1);
      add(user);
      dataObject = data;
    }
  }
  
} // end class DataCache
