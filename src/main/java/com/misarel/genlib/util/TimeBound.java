/*
 * Holds a time interval as start and stop milliseconds since the epoch and answers ordering,
 * containment, overlap and duration questions about it. Nothing keeps start at or before stop, so
 * setters and shift can leave a reversed interval, and the comparisons then follow the raw
 * numbers. Dates are converted to longs on the way in, and the getters build a new Date on the way
 * out.
 */
package com.misarel.genlib.util;

import java.util.Date;

/**
 *  Maintains start and stop time boundary and utility methods for time based data.
 * 
 */
public class TimeBound implements Comparable {
    protected long startTime;
    protected long stopTime;
    
    /**
     * Both ends take the same current time, giving a zero-length interval.
     */
    public TimeBound() {
        startTime = new Date().getTime();
        stopTime = startTime;
    }
    
    public TimeBound(Date start, Date stop) {
       startTime = start.getTime();
       stopTime = stop.getTime();
    }
    
    public TimeBound(long start, long stop) {
       startTime = start;
       stopTime = stop;
    }
    
    /**
     *  Copy constructor
     */
    public TimeBound(TimeBound tbnd) {
       startTime = tbnd.startTime;
       stopTime = tbnd.stopTime;
    }
    
    /**
     * Orders by start time only, so bounds [0,5] and [0,9] compare as 0 though equals is false; a
     * null argument fails at getClass with a NullPointerException.
     */
    public int compareTo(Object obj) {
        if (obj instanceof TimeBound) {
            return Long.compare(startTime, ((TimeBound)obj).startTime);
        } else if (obj instanceof Date) {
            return Long.compare(startTime, ((Date)obj).getTime());
        } else if (obj instanceof Long) {
            return Long.compare(startTime, ((Long)obj).longValue());
        }
        throw new IllegalArgumentException("invalid comparision object (" 
            + obj.getClass().getName() + ") for TimeBound.");
    }
    
    public Date getStartTime() {
       return new Date(startTime);
    }
    
    public void setStartTime(Date time) {
       startTime = time.getTime();
    }
    
    public Date getStopTime() {
        return new Date(stopTime);
     }
     
     public void setStopTime(Date time) {
        stopTime = time.getTime();
     }
     
     public long getLongStartTime() {
       return startTime;
    }
    
    public long getLongStopTime() {
        return stopTime;
     }
    
    public void setLongStartTime(long time) {
       startTime = time;
    }
    
    public void setLongStopTime(long time) {
        stopTime = time;
     }
     
     public boolean startsBefore(Date time) {
        if (startTime < time.getTime()) return true;
        return false;
     }
     
     public boolean startsBefore(TimeBound tb) {
        if (startTime < tb.startTime) return true;
        return false;
     }
     
     public boolean startsAfter(Date time) {
        if (startTime > time.getTime()) return true;
        return false;
     }
     
     /**
      * Tests against the other bound's stop, not its start: [10,20] starts after [0,5] but not
      * after [0,15].
      */
     public boolean startsAfter(TimeBound tb) {
        if (startTime > tb.stopTime) return true;
        return false;
     } 
     
     public boolean stopsBefore(Date time) {
        if (stopTime < time.getTime()) return true;
        return false;
     }
     
    /**
     * Tests against the other bound's start, so it is true only when this interval ends before tb
     * begins.
     */
    public boolean stopsBefore(TimeBound tb) {
        if (stopTime < tb.startTime) return true;
        return false;
     }
     
    public boolean stopsAfter(Date time) {
        if (stopTime > time.getTime()) return true;
        return false;
     }
     
     public boolean stopsAfter(TimeBound tb) {
        if (stopTime > tb.stopTime) return true;
        return false;
     }
     
     public void shift(long millis) {
       startTime += millis;
       stopTime += millis;
    }
     
    public long getDuration() {
     return stopTime - startTime;
    }
    
    /**
     * Gap from this stop to tb's start, e.g. [0,10] and [15,20] give 5; overlapping bounds give a
     * negative value.
     */
    public long getDurationBetween(TimeBound tb) {
      return tb.startTime - stopTime;
    }
    
    /**
     * Both ends are inclusive, so the start and stop instants themselves are contained.
     */
    public boolean contains(long time) {
        if (time >= startTime && time <= stopTime) return true;
        return false;
    }
    
    public boolean contains(Date time) {
       long t = time.getTime();
       if (t >= startTime && t <= stopTime) return true;
       return false;
    }
    
    public boolean contains(TimeBound tbnd) {
       if (tbnd.startTime >= startTime 
           && tbnd.stopTime <= stopTime) return true;
       return false;
    }
    
    /**
     *  Expands current TimeBound to enclose tbnd
     */
    public void enclose(TimeBound tbnd) {
        // A null argument leaves the bound unchanged; otherwise the result spans both intervals,
        // including any gap between them.
        if (tbnd == null) return;
        startTime = Math.min(startTime, tbnd.startTime);
        stopTime = Math.max(stopTime, tbnd.stopTime);
    }
    
    public TimeBound intersection(TimeBound tbnd) {
        // Touching ends count as overlap, so [0,10] and [10,20] yield the zero-length bound
        // [10,10]; null means no overlap.
        if (startTime > tbnd.stopTime || stopTime < tbnd.startTime) 
            return null;
        return new TimeBound(new Date(Math.max(startTime, tbnd.startTime)), new Date(Math.min(stopTime, tbnd.stopTime)));
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof TimeBound) {
            TimeBound t = (TimeBound) obj;
            if (t.startTime == startTime && t.stopTime == stopTime) return true;
        } 
        return false;
    }
    
    public int hashCode() {
        // Uses both ends, as equals does, then folds the high 32 bits into the low ones.
        long h = startTime * 31 + stopTime;
        return (int) (h ^ (h >>> 32));
    }
    
    public String toString() {
      return getClass().getName() + "[start=" + 
         getStartTime() + ", stop=" + getStopTime() + "]";
    }
}
