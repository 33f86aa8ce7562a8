/*
 * Base type for one flight's demand on a resource: an entrance-to-exit time window on a
 * ResourceInterface, with subclasses holding the resource and the times. Besides shifting the
 * window, it maps the window onto a TimeSlotListInterface. computeEarliestAvailableTimeSlots asks
 * the list for the earliest free slot range, stores the first and last slot indexes on this
 * object, and returns the delay that range implies. The Date overload turns an earliest allowed
 * time into an offset in seconds and delegates to the int overload.
 */
package com.misarel.genlib.res_alloc.resource;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Resource Demand objects sort by entrance time, then resource name
 */
public abstract class AbstractResourceDemand implements Cloneable {
  
  /**
   * Null demands sort first, and equal entrance times are ordered by resource name; ResourceLogic
   * uses this order in allocation mode 2.
   */
  public static Comparator ASCENDING_ENTRANCE_TIME = new Comparator() {
    public int compare( Object o1, Object o2 ) {
      AbstractResourceDemand demand1 = (AbstractResourceDemand)o1;
      AbstractResourceDemand demand2 = (AbstractResourceDemand)o2;
      if( demand1 != null && demand2 == null )
        return 1;
      else if( demand1 == null && demand2 != null )
        return -1;
      else if( demand1 == null && demand2 == null )
        return 0;
      else if( demand1.getEntranceTime().equals(demand2.getEntranceTime()) )
        return demand1.getResource().getName().compareTo(demand2.getResource().getName());
      else
        return demand1.getEntranceTime().compareTo(demand2.getEntranceTime()); }};
  
  /**
   * Both indexes stay -1 until slots are computed, and they are reset to -1 when no slot range is
   * available.
   */
  private int entranceTimeSlotIndex = -1;
  private int exitTimeSlotIndex = -1;


  public abstract ResourceInterface getResource();

  public abstract void setResource( ResourceInterface resource );

  public abstract Date getEntranceTime();

  public abstract void setEntranceTime( Date date );

  public abstract Date getExitTime();

  public abstract void setExitTime( Date date );

  public abstract Object clone();

  
  public int getEntranceTimeSlotIndex() {
    return entranceTimeSlotIndex;
  }


  public int getExitTimeSlotIndex() {
    return exitTimeSlotIndex;
  }
  
  
  /**
   * A negative offset moves both times earlier; the window length does not change.
   */
  public void moveDemandTimes( long timeOffsetSeconds ) {
    Date enter = getEntranceTime();
    Date exit = getExitTime();
    setEntranceTime( new Date(enter.getTime() + (timeOffsetSeconds * 1000)) );
    setExitTime( new Date(exit.getTime() + (timeOffsetSeconds * 1000)) );
    }
     
  
  /**
   * Uses this demand's entrance and exit times to calculate the earliest time slots in the resource
   * at which this demand may be scheduled; returns the resulting delay in seconds
   */
  int computeEarliestAvailableTimeSlots( int timeOffsetSeconds, TimeSlotListInterface timeSlotList ) {
    long delay_sec = -1;
    Date enter = new Date( getEntranceTime().getTime() + (timeOffsetSeconds * 1000) );
    Date exit = new Date( getExitTime().getTime() + (timeOffsetSeconds * 1000) );
    List slot_range = timeSlotList.getEarliestAvailableSlotRange( enter, exit );
    if( slot_range != null && slot_range.size() > 0 ) {
      TimeSlotInterface first_slot = (TimeSlotInterface)slot_range.get(0);
      TimeSlotInterface last_slot = (TimeSlotInterface)slot_range.get(slot_range.size()-1);
      setEntranceTimeSlotIndex( first_slot.getSlotIndex() );
      setExitTimeSlotIndex( last_slot.getSlotIndex() );
      // A first slot that starts at the resource's own start time counts as no delay; otherwise
      // the delay is measured from the unshifted entrance time, since the offset cancels out.
      // Example: entrance 10:00, offset 300 s, slot starting 10:07 gives 420 s, floored at 0 and
      // truncated to whole seconds.
      if( first_slot.getStartTime().equals(getResource().getStartTime()) )
        delay_sec = 0;  // A resource may be scheduled at its start time
      else
        delay_sec = Math.max( 0, (timeOffsetSeconds * 1000) + first_slot.getStartTime().getTime() - enter.getTime() ) / 1000;
      }
    // No available slot range
    else {
      // When no range is available, no delay is reported, and the -1 indexes are the only sign of
      // this.
      setEntranceTimeSlotIndex( -1 );
      setExitTimeSlotIndex( -1 );
      delay_sec = 0;
      }
    return (int)delay_sec;
    }
  
  
  int computeEarliestAvailableTimeSlots( Date earliestResourceTime, TimeSlotListInterface timeSlotList ) {
    // The offset is rounded up to whole seconds, so the shifted entrance is never earlier than the
    // requested time. Example: 300.4 s becomes 301.
    int time_offset_seconds = (int)Math.ceil( (earliestResourceTime.getTime() - getEntranceTime().getTime()) / 1000.0f );
    return computeEarliestAvailableTimeSlots( time_offset_seconds, timeSlotList );
    }

  
  public void setEntranceTimeSlotIndex( int entranceTimeSlotIndex ) {
    this.entranceTimeSlotIndex = entranceTimeSlotIndex;
    }


  public void setExitTimeSlotIndex( int exitTimeSlotIndex ) {
    this.exitTimeSlotIndex = exitTimeSlotIndex;
    }
  
  }
