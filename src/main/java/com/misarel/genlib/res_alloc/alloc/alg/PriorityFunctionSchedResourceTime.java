/*
 * Picks, from a sorted set of flight allocation records, those whose earliest scheduled resource
 * demand time falls within a tolerance of the earliest such time in the set. Records with no such
 * time are always picked. getHighestPriorityFlts makes two passes over the same input, first to
 * find the minimum and then to select, and collects the result in a new set from
 * getSortedSetInstance.
 */
package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

public class PriorityFunctionSchedResourceTime extends AbstractPriorityFunction {

  /**
   * Width of the window after the earliest time, in seconds; 0 keeps only the records tied with
   * the earliest.
   */
  private int toleranceSeconds = 0;

  public PriorityFunctionSchedResourceTime( int toleranceSeconds ) {
    this.toleranceSeconds = toleranceSeconds;
    }


  public SortedSet getHighestPriorityFlts(SortedSet flights) {
    FlightAllocationData alloc_data = null;
    long earliest_time = Long.MAX_VALUE;
    SortedSet high_priority_flts = getSortedSetInstance();
    
    for (Iterator timeIter = flights.iterator(); timeIter.hasNext(); ) {
      alloc_data = (FlightAllocationData)timeIter.next();
      if( alloc_data.getEarliestScheduledResourceDemandTime() != null )
        earliest_time = Math.min( earliest_time, alloc_data.getEarliestScheduledResourceDemandTime().getTime() );
      }

    // Example: with tolerance 60 and an earliest time of 10:00:00, records up to 10:01:00
    // inclusive are selected.
    for (Iterator selectIter = flights.iterator(); selectIter.hasNext(); ) {
      alloc_data = (FlightAllocationData)selectIter.next();
      if( alloc_data.getEarliestScheduledResourceDemandTime() == null ||
          ( alloc_data.getEarliestScheduledResourceDemandTime().getTime() <= earliest_time + toleranceSeconds * 1000 ) )
        high_priority_flts.add(alloc_data);
      }
    
    return high_priority_flts;
    }
  
  
  public String getAlgorithmDescription() {
    String return_string = new StringBuilder("Earliest Scheduled Resource Time (tolerance=").append(toleranceSeconds).append(")").toString();
    return return_string;
    }

  /**
   * Reports false, unlike the traffic class deviation function, which reports true.
   */
  public boolean isAssignmentDependentFunction() {
    return false;
    }

  }
