package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

/**
This class is a highest priority queued demands implementation class, based on the earliest possible
time currently assigned to the resource demand (by the allocation algorithm).  Highest priority will
be assigned to the resource demands that have the earliest demand time.  Any resource demand with the
earliest demand time, within a given tolerance value, will be returned.
<P>
The LinearPriorityAllocatorAlgorithm associated with this queued demands implementation
will assign time slots such that resource demands with highest priority will preferentially
be assigned and scheduled to the earliest possible time.
<P>
This class is used with the 'static-priority' version of the resource allocation algorithms.
*/
public class PriorityFunctionEarliestSlotTime extends AbstractPriorityFunction
{
  private int toleranceSeconds = 0;


  /**
   * Constructor which sets the tolerance in seconds.
   * @param toleranceSeconds  The tolerance of the highest value. Resource demands with
   * values within this range will be considered of the same priority (and hence returned as the highest
   * priority resources).
  */  
   public PriorityFunctionEarliestSlotTime(int toleranceSeconds)
   {
     super();
     this.toleranceSeconds = toleranceSeconds;
   }


  /**
   * Returns the queued resource demands with the earliest possible demand time, within the set tolerance
   * time range.
   * @param flts The current Set of resource demands.
   * @return A Set of the highest priority queued resource demands.
  */  
   public SortedSet getHighestPriorityFlts(SortedSet flts)
   {
     FlightAllocationData alloc_data = null;
     // Stays at Long.MAX_VALUE when no demand has a slot start time. In that case only the null
     // branch below adds entries.
     long earliest_time = Long.MAX_VALUE;
     SortedSet high_priority_flts = getSortedSetInstance();

     // Find the earliest time
     for (Iterator iter = flts.iterator(); iter.hasNext(); )
     {
       alloc_data = (FlightAllocationData) iter.next();

       // Demands with a null start time are left out of the minimum only.
       if (alloc_data.getEarliestDemandedTimeSlotStartTime() != null)
         earliest_time = Math.min(earliest_time, alloc_data.getEarliestDemandedTimeSlotStartTime().getTime());
     }

     // Get all the flight with a time within toleranceSeconds of the earliest time, plus those without a time
     for (Iterator iter = flts.iterator(); iter.hasNext(); )
     {
       alloc_data = (FlightAllocationData) iter.next();

       // The band is inclusive and measured in milliseconds: with an earliest start t and a
       // tolerance of 60, starts up to t + 60000 ms are kept.
       if (alloc_data.getEarliestDemandedTimeSlotStartTime() != null && alloc_data.getEarliestDemandedTimeSlotStartTime().getTime() <= earliest_time + toleranceSeconds * 1000)
         high_priority_flts.add(alloc_data);
       else if (alloc_data.getEarliestDemandedTimeSlotStartTime() == null)
         high_priority_flts.add(alloc_data);
     }

     return high_priority_flts;
   }


   public boolean isAssignmentDependentFunction()
   {
     // The slot start time comes from the current assignment, so the result changes as slots are
     // assigned.
     return true;
   }


   public String getAlgorithmDescription()
   {
     String return_string = "Earliest Slot Time " + "(tolerance=" + toleranceSeconds + ")";

     return return_string;
   }
}
