/*
 * A static post office that maps event classes to lists of listeners. postEvent looks up only the
 * event's exact runtime class, so a listener registered for a superclass is not notified. A list
 * is created on the first registration for a class and stays in the map even after it becomes
 * empty. The map lock covers lookups and insertions, and each list's own lock covers its contents.
 */
package com.misarel.genlib.util;

import com.misarel.genlib.Debug;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The class for managing a post office for registering events.
 */
public class EventPost 
{

    protected static Map listenerMap = new HashMap(23);
    
    public static void postEvent(EventObject evt) {
        Class cls = evt.getClass();
        List list;
        synchronized (listenerMap) { list = (List)listenerMap.get(cls); }
        if (list == null || list.size() == 0) 
            return;
        // The list lock is held for the whole delivery, so other threads that add or remove
        // listeners for this class wait; the array snapshot keeps changes made during delivery out
        // of this round.
        synchronized (list) {
            Object[] listeners = list.toArray();
            for (int i = 0; i < listeners.length; ++i) {
                EventPostListener lis = (EventPostListener)listeners[i];
                try {
                    lis.eventPosted(evt);
                } catch (Exception e) {
                    Debug.printStackTrace(e);
                }
            }
        }
    }
    public static void addEventPostListener(EventPostListener lis, Class cls) {
        List list;
        synchronized(listenerMap) {
            list = (List)listenerMap.get(cls);
            if (list == null) {
                list = new ArrayList(3);
                listenerMap.put(cls, list);
            }
        }
        synchronized (list) {
            if (!list.contains(lis))
                list.add(lis);
        }
    }
    public static void removeEventPostListener(EventPostListener lis, Class cls) {
        List list;
        synchronized (listenerMap) { list = (List)listenerMap.get(cls); }
        if (list == null) return;
        synchronized (list) { list.remove(lis); }
    }
    public static void removeEventPostListener(EventPostListener lis) {
        // Holds the map lock and then each list's lock in turn, so no list can be added while the
        // listener is being removed from all of them.
        synchronized (listenerMap) {
            Iterator iter = listenerMap.values().iterator();
            while (iter.hasNext()) {
                List list = (List)iter.next();
                synchronized (list) { list.remove(lis); }
            }
        }
    }

    //////////////////// private constructor ////////////////////

    private EventPost() { }
}
