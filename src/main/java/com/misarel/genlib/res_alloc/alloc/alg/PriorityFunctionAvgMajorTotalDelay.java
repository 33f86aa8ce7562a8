package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

/**
This class is a highest priority queued demands implementation class, based on the highest average
total filed delay as a fraction of total flight time AFTER a major change in TFM.  Highest priority will
be assigned to the resource demands that have the greatest average delay fraction.  Any resource demand
with the highest average delay fraction, within a given tolerance value, will be returned.
<P>
The LinearPriorityAllocatorAlgorithm associated with this queued demands implementation
will assign time slots such that resource demands with highest priority will preferentially
be assigned and scheduled to the earliest possible time.
<P>
This class is used with the 'static-priority' version of the resource allocation algorithms.
*/
public class PriorityFunctionAvgMajorTotalDelay extends AbstractPriorityFunction
{
  /**
   * Subtracted directly from the total delay fraction in the selection test, so it is in the
   * fraction's units there. It is also shown in the description.
   */
  private int toleranceSeconds = 0;


  /**
   * Constructor which sets the tolerance in seconds.
   * @param toleranceSeconds  The tolerance of the highest value. Resource demands with
   * values within this range will be considered of the same priority (and hence returned as the highest
   * priority resources).
  */
   public PriorityFunctionAvgMajorTotalDelay(int toleranceSeconds)
   {
     super();
     this.toleranceSeconds = toleranceSeconds;
   }


  /**
   * Returns the queued resource demands with the highest average total delay fraction, within the set tolerance
   * time range.
   * @param flts The current Set of resource demands.
   * @return A Set of the highest priority queued resource demands.
  */
   public SortedSet getHighestPriorityFlts(SortedSet flts)
   {
     FlightAllocationData alloc_data = null;
     // Any fraction read replaces this start value on the first element. For an empty input the
     // second loop adds nothing, and an empty set is returned.
     float highest_delay = Integer.MIN_VALUE;
     SortedSet high_priority_flts = getSortedSetInstance();

     // Find the highest delay
     for (Iterator iter = flts.iterator(); iter.hasNext(); )
     {
       alloc_data = (FlightAllocationData) iter.next();

       // The maximum is found in a separate first pass, so every demand is later compared against
       // the same value.
       highest_delay = Math.max(highest_delay, alloc_data.getMajorTotalDelayFraction());
     }

     // Get all the flight with a delay within toleranceSeconds of the highest delay
     for (Iterator iter = flts.iterator(); iter.hasNext(); )
     {
       alloc_data = (FlightAllocationData) iter.next();

       // The band is inclusive: with a tolerance of 0, only demands tied at the maximum fraction
       // are kept. All such ties are returned together.
       if (alloc_data.getMajorTotalDelayFraction() >= highest_delay - toleranceSeconds)
         high_priority_flts.add(alloc_data);
     }

     return high_priority_flts;
   }


   public boolean isAssignmentDependentFunction()
   {
     // The fraction is read on each call, so the result follows the current assignment state.
     return true;
   }


   public String getAlgorithmDescription()
   {
     String return_string = "Highest Average Major Total Delay " + "(tolerance=" + toleranceSeconds + ")";

     return return_string;
   }
}
