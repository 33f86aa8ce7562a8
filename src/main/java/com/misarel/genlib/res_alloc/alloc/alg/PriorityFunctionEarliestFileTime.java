package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

/**
This class is a highest priority queued demands implementation class, based on the highest earliest flight
plan file time.  Highest priority will be assigned to the resource demands that have the smallest
file time.  Any resource demand with the smallest file time, within a given tolerance value, will be
returned.
<P>
The LinearPriorityAllocatorAlgorithm associated with this queued demands implementation
will assign time slots such that resource demands with highest priority will preferentially
be assigned and scheduled to the earliest possible time.
<P>
This class is used with the 'static-priority' version of the resource allocation algorithms.
*/
public class PriorityFunctionEarliestFileTime extends AbstractPriorityFunction
{
  private int toleranceSeconds = 0;


  /**
   * Constructor which sets the tolerance in seconds.
   * @param toleranceSeconds  The tolerance of the highest value. Resource demands with
   * values within this range will be considered of the same priority (and hence returned as the highest
   * priority resources).
  */  
   public PriorityFunctionEarliestFileTime(int toleranceSeconds)
   {
     super();
     this.toleranceSeconds = toleranceSeconds;
   }


  /**
   * Returns the queued resource demands with the earliest flight file time, within the set tolerance
   * time range.
   * @param flts The current Set of resource demands.
   * @return A Set of the highest priority queued resource demands.
  */  
   public SortedSet getHighestPriorityFlts(SortedSet flts)
   {
     FlightAllocationData alloc_data = null;
     // Long.MAX_VALUE marks that no flight plan file time was found.
     long earliest_time = Long.MAX_VALUE;
     SortedSet high_priority_flts = getSortedSetInstance();

     // Find the earliest time
     for (Iterator iter = flts.iterator(); iter.hasNext(); )
     {
       alloc_data = (FlightAllocationData) iter.next();

       // Demands without a file time are left out of the minimum.
       if (alloc_data.getFlightPlanFileTime() != null)
         earliest_time = Math.min(earliest_time, alloc_data.getFlightPlanFileTime().getTime());
     }

     if (earliest_time != Long.MAX_VALUE)
     {
       // Get all the flight with a time within toleranceSeconds of the highest priority
       for (Iterator iter = flts.iterator(); iter.hasNext(); )
       {
         alloc_data = (FlightAllocationData) iter.next();

         // The time band is inclusive and measured in milliseconds: with an earliest time t and a
         // tolerance of 30, file times up to t + 30000 ms are kept. Demands with a null file time
         // are not returned once any demand has one.
         if (alloc_data.getFlightPlanFileTime() != null && alloc_data.getFlightPlanFileTime().getTime() <= earliest_time + toleranceSeconds * 1000)
           high_priority_flts.add(alloc_data);
       }

       return high_priority_flts;
     }
     else
     {
       // If no demand has a file time, every demand is returned at equal priority.
       high_priority_flts.addAll(flts);
       return high_priority_flts;
     }
   }


   public boolean isAssignmentDependentFunction()
   {
     // The file time is fixed per flight and does not come from slot state.
     return false;
   }


   public String getAlgorithmDescription()
   {
     String return_string = "Earliest File Time " + "(tolerance=" + toleranceSeconds + ")";

     return return_string;
   }
}
