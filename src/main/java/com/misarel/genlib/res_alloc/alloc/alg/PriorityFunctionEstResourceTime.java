package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

/**
This class is a highest priority queued demands implementation class, based on the earliest estimated resource demand
time of any resource demand of a flight.  Any resource demand with the
earliest demand time, within a given tolerance value, will be returned.
<P>
The LinearPriorityAllocatorAlgorithm associated with this queued demands implementation
will assign time slots such that resource demands with highest priority will preferentially
be assigned and scheduled to the earliest possible time.
<P>
This class is used with the 'static-priority' version of the resource allocation algorithms.
*/
public class PriorityFunctionEstResourceTime extends AbstractPriorityFunction
{
  private int toleranceSeconds = 0;


  /**
   * Constructor which sets the tolerance in seconds.
   * @param toleranceSeconds  The tolerance of the highest value. Resource demands with
   * values within this range will be considered of the same priority (and hence returned as the highest
   * priority resources).
  */  
   public PriorityFunctionEstResourceTime(int toleranceSeconds)
   {
     super();
     this.toleranceSeconds = toleranceSeconds;
   }


  /**
   * Returns the resource demands with the earliest 'estimated' resource time, within the set tolerance
   * time range.  Resource demands without an estimated resource time are always returned.
   * @param flts The current Set of resource demands.
   * @return A Set of the highest priority queued resource demands.
  */  
   public SortedSet getHighestPriorityFlts(SortedSet flts)
   {
     FlightAllocationData alloc_data = null;
     // Stays at Long.MAX_VALUE when no demand has an estimated time. In that case only the null
     // branch below adds entries.
     long earliest_time = Long.MAX_VALUE;
     SortedSet high_priority_flts = getSortedSetInstance();

     // Find the earliest resource demand time
     for (Iterator iter = flts.iterator(); iter.hasNext(); )
     {
       alloc_data = (FlightAllocationData) iter.next();

       // A null time only keeps the demand out of the minimum; the second loop still returns it.
       if (alloc_data.getEarliestEstimatedResourceDemandTime() != null)  // TFM records will have this as null
                                                                         // and these flights ignored
         earliest_time = Math.min(earliest_time, alloc_data.getEarliestEstimatedResourceDemandTime().getTime());
     }

     // Get all the flight with a time within toleranceSeconds of the earliest time, plus those without a time
     for (Iterator iter = flts.iterator(); iter.hasNext(); )
     {
       alloc_data = (FlightAllocationData) iter.next();

       // The band is inclusive and measured in milliseconds: with an earliest estimate t and a
       // tolerance of 120, estimates up to t + 120000 ms are kept.
       if (alloc_data.getEarliestEstimatedResourceDemandTime() != null && alloc_data.getEarliestEstimatedResourceDemandTime().getTime() <= earliest_time + toleranceSeconds * 1000)
         high_priority_flts.add(alloc_data);
       else if (alloc_data.getEarliestEstimatedResourceDemandTime() == null)
         high_priority_flts.add(alloc_data);
     }

     return high_priority_flts;
   }


   public boolean isAssignmentDependentFunction()
   {
     // Reports this selection as dependent on the current assignment state, so it is evaluated
     // against the ResourceLogicSet set just before the call.
     return true;
   }


   public String getAlgorithmDescription()
   {
     String return_string = "Earliest Estimated Resource Time " + "(tolerance=" + toleranceSeconds + ")";

     return return_string;
   }
}
