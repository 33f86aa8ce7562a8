package com.misarel.genlib.res_alloc.resource;

import com.misarel.genlib.res_alloc.flight.FlightDataInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

/**
 * General logic used by globally scheduled resources
 *
 */
public class ResourceLogic {
  
  private ResourceInterface resource = null;
  private TimeSlotListInterface timeSlots = null;
  
  /**
   * The resource's own slot list, cloned, is used only when it has at least one slot; otherwise
   * default slots are generated.
   */
  public ResourceLogic( ResourceInterface resource ) {
    this.resource = resource;
    if( getResource().getTimeSlots() != null && getResource().getTimeSlots().getNumTimeSlots() != 0 ) {
      timeSlots = (TimeSlotListInterface)getResource().getTimeSlots().clone();
      }
    
    // Generate timestacks for resource timestacks not included in resource definition
    else {
      // Example: with an end time of 12:00, default slots run from the start time to 16:00.
      Date end_time = new Date(getResource().getEndTime().getTime() + (ResourceInterface.DEFAULT_STACK_MINUTES*60*1000));
      SimpleTimeSlotList time_slots = new SimpleTimeSlotList(
          getResource().getStartTime(), end_time, getResource().getDefaultTimeSlotSizeMinutes(), getResource().getDefaultTimeSlotCapacity() );
      timeSlots = time_slots;
      }
    }


  public ResourceInterface getResource() {
    return resource;
    }


  public TimeSlotListInterface getTimeSlots() {
    return timeSlots;
    }
  
  
  public boolean isIncluded( FlightDataInterface flight, int resourceAllocationMode ) {
    return isIncluded( getResource(), flight, resourceAllocationMode );
    }

  
  /**
   * A flight whose control elements name this resource is included regardless of state, exclusions
   * or times. Otherwise its current flight plan is checked with zero delay.
   */
  public static boolean isIncluded( ResourceInterface resource, FlightDataInterface flight, int resourceAllocationMode ) {
    Collection ctl_elements = flight.getControlElements();
    if( ctl_elements != null && ctl_elements.contains(resource.getName()) ) {
      return true;
      }
    return isIncludedByAllocation( 
      resource, flight, flight.getCurrentFlightPlanIndex(), flight.getDemandedResources(flight.getCurrentFlightPlanIndex()), 0, resourceAllocationMode );
    }
  
  
  public boolean isIncludedByAllocation( FlightDataInterface flight, int flightPlanIndex, Collection resourceDemands, long delaySeconds, int resourceAllocationMode ) {
    return isIncludedByAllocation( getResource(), flight, flightPlanIndex, resourceDemands, delaySeconds, resourceAllocationMode );
    }
  
  
  public static boolean isIncludedByAllocation( ResourceInterface resource, FlightDataInterface flight, int flightPlanIndex, Collection resourceDemands, long delaySeconds, int resourceAllocationMode ) {
    // Landed flights and flights with no demands are never included.
    if( flight.getState() == FlightDataInterface.STATE_LANDED || resourceDemands == null || resourceDemands.size() == 0 ) {
      return false;
      }
    // Flight on exclude list for this resource
    else if( resource.getExclusions() != null && resource.getExclusions().isExcluded(flight) ) {
      return false;
      }
    else {
      // Various times used to determined if resource is involved in flight demand
      // * Start and end times for resource
      // * Flight demand entrance and exit times
      // * Scheduled entrance and exit times; scheduled time is the flight entrance/exit time offset 
      //   by the difference between the estimated and the scheduled departure time
      // * Demand times adjusted for flight delay
      Date igtd = flight.getIgtd();
      Date etd = flight.getEtd(flightPlanIndex);
      AbstractResourceDemand demand = null;
      long resource_start = resource.getStartTime().getTime();
      long resource_end = resource.getEndTime().getTime();
      long enter = -1, exit = -1, scheduled_enter = -1, scheduled_exit = -1, delay_enter = -1, delay_exit = -1;
      long estimated_to_scheduled_offset = 0;
      if( igtd != null && etd != null ) {
        // Example: igtd 09:00 and etd 09:40 give a 30-minute offset, so scheduled times are the
        // demand times 30 minutes earlier. The offset is 0 when either time is null.
        estimated_to_scheduled_offset = etd.getTime() - (igtd.getTime() + (FlightDataInterface.DEFAULT_TAXI_MINUTES*1000*60)); }
      
      // Allocation mode 2 evaluates all demands in order of entrance time
      if( resourceAllocationMode == 2 ) {
        // Sorts a new list, so the caller's collection keeps its order.
        ArrayList list = new ArrayList<AbstractResourceDemand>(resourceDemands);
        Collections.sort( list, AbstractResourceDemand.ASCENDING_ENTRANCE_TIME );
        resourceDemands = list; }
      
      for( Iterator iter = resourceDemands.iterator(); iter.hasNext(); ) {
        demand = (AbstractResourceDemand)iter.next();
        // Not a demand for this resource
        if( demand.getResource() != resource && resourceAllocationMode != 2 ) {
          continue; }

        // Mode 0 uses the full entrance-to-exit interval; modes 1 and 2 use the entrance time
        // only. Any other mode leaves enter and exit at their previous values, or -1 on the first
        // demand.
        switch( resourceAllocationMode ) {
          case 0 :
            enter = demand.getEntranceTime().getTime();
            exit = demand.getExitTime().getTime();
            break;
          case 1 :
          case 2 :
            enter = exit = demand.getEntranceTime().getTime();
            break;
          }
        
        // Offset scheduled times
        scheduled_enter = enter - estimated_to_scheduled_offset;
        scheduled_exit = exit - estimated_to_scheduled_offset;
        
        // Offset delay times
        delay_enter = enter + (delaySeconds*1000); 
        delay_exit = exit + (delaySeconds*1000); 
        
        // Flight plan evaluation
        if( ((enter >= resource_start && enter <= resource_end) || (exit >= resource_start && exit <= resource_end) ||
            (enter <= resource_start && exit >= resource_end)) ) {
          // Flight conflicts with resource
          if( demand.getResource() == resource ) {
            return true; }
          // Flight has conflict with other, non-global, resource; currently not modeled by this algorithm
          else {
            return false; }
          }
        
        // Scheduled times evaluation
        else if( ((scheduled_enter >= resource_start && scheduled_enter <= resource_end) || (scheduled_exit >= resource_start && scheduled_exit <= resource_end) ||
            (scheduled_enter <= resource_start && scheduled_exit >= resource_end)) ) {
          // Flight conflicts with resource
          if( demand.getResource() == resource ) {
            return true; }
          // Flight has conflict with other, non-global, resource; currently not modeled by this algorithm
          else {
            return false; }
          }

        // Demand times evaluation adjusted for delay
        else if( resourceAllocationMode != 2 && 
                ((delay_enter >= resource_start && delay_enter <= resource_end) || (delay_exit >= resource_start && delay_exit <= resource_end) ||
                (delay_enter <= resource_start && delay_exit >= resource_end)) ) {
          return true;
          }
        }
      }
    // Reached when no demand overlaps the resource window.
    return false;
    }

  }
