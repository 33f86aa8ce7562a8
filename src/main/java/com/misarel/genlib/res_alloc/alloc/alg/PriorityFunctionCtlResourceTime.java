package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

/**
This class is a highest priority queued demands implementation class, based on the earliest 'proposed controlled'
resource demand time of any resource demand of a flight, for flight outbound demands.
Any resource demand with the earliest demand time, within a given tolerance value, will be returned.
<P>
The LinearPriorityAllocatorAlgorithm associated with this queued demands implementation
will assign time slots such that resource demands with highest priority will preferentially
be assigned and scheduled to the earliest possible time.
<P>
This class is used with the 'static-priority' version of the resource allocation algorithms.
*/
public class PriorityFunctionCtlResourceTime extends AbstractPriorityFunction
{
  private int toleranceSeconds = 0;


  /**
   * Constructor which sets the tolerance in seconds.
   * @param toleranceSeconds  The tolerance of the highest value. Resource demands with
   * values within this range will be considered of the same priority (and hence returned as the highest
   * priority resources).
  */  
   public PriorityFunctionCtlResourceTime(int toleranceSeconds)
   {
     super();
     this.toleranceSeconds = toleranceSeconds;
   }


  /**
   * Returns the resource demands with the earliest 'proposed controlled' resource time, within the set tolerance
   * time range.
   * @param flts The current Set of resource demands.
   * @return A Set of the highest priority queued resource demands.
  */  
   public SortedSet getHighestPriorityFlts(SortedSet flts)
   {
     FlightAllocationData alloc_data = null;
     // Long.MAX_VALUE marks that no demand had a controlled time.
     long earliest_time = Long.MAX_VALUE;
     SortedSet high_priority_flts = getSortedSetInstance();

     // Find the earliest resource demand time
     for (Iterator iter = flts.iterator(); iter.hasNext(); )
     {
       alloc_data = (FlightAllocationData) iter.next();

       // Demands with a null time are left out of the minimum.
       if (alloc_data.getEarliestControlledResourceDemandTime() != null)  // TFM records will have this as null
         earliest_time = Math.min(earliest_time, alloc_data.getEarliestControlledResourceDemandTime().getTime());
     }

     if (earliest_time != Long.MAX_VALUE)
     {
       // Get all the flight with a time within toleranceSeconds of the earliest time
       for (Iterator iter = flts.iterator(); iter.hasNext(); )
       {
         alloc_data = (FlightAllocationData) iter.next();

         // The time band is inclusive and measured in milliseconds: with an earliest time t and a
         // tolerance of 60, times up to t + 60000 ms are kept. Demands with a null time are
         // excluded here.
         if (alloc_data.getEarliestControlledResourceDemandTime() != null && alloc_data.getEarliestControlledResourceDemandTime().getTime() <= earliest_time + toleranceSeconds * 1000)
           high_priority_flts.add(alloc_data);
       }

       return high_priority_flts;
     }
     else
     {
       // If no demand has a controlled time, every demand is returned at equal priority.
       high_priority_flts.addAll(flts);
       return high_priority_flts;
     }
   }


   public boolean isAssignmentDependentFunction()
   {
     // The proposed controlled time is read from the demand and does not come from slot state.
     return false;
   }


   public String getAlgorithmDescription()
   {
     String return_string = "Earliest Controlled Resource Time " + "(tolerance=" + toleranceSeconds + ")";

     return return_string;
   }
}
