/*
 * Declares two listener callbacks: one receives a float progress value, the other a Map.
 */
package com.misarel.genlib.res_alloc.alloc;

import java.util.Map;

public interface AllocationListenerInterface
{
    public abstract void progressStatusChanged(float percentComplete);
    public abstract void allocationComplete( Map allocatedFlights);
}
