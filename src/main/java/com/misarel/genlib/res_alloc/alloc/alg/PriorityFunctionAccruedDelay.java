package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

/**
This class is a highest priority queued demands implementation class, based on the highest negative
delay value.  Highest priority will be assigned to the resource demands that have the greatest
negative delay time.  Any resource demand with the highest negative delay time, within a given
tolerance value, will be returned.
<P>
The LinearPriorityAllocatorAlgorithm associated with this queued demands implementation
will assign time slots such that resource demands with highest priority will preferentially
be assigned and scheduled to the earliest possible time.
<P>
This class is used with the 'static-priority' version of the resource allocation algorithms.
*/
public class PriorityFunctionAccruedDelay extends AbstractPriorityFunction
{
  /**
   * Width of the band below the highest accrued delay, in seconds. Zero keeps only the demands
   * tied at the maximum.
   */
  private int toleranceSeconds = 0;


  /**
   * Constructor which sets the tolerance in seconds.
   * @param toleranceSeconds  The tolerance of the highest value. Resource demands with
   * values within this range will be considered of the same priority (and hence returned as the highest
   * priority resources).
  */  
   public PriorityFunctionAccruedDelay(int toleranceSeconds)
   {
     super();
     this.toleranceSeconds = toleranceSeconds;
   }


  /**
   * Returns the resource demands with the highest negative delay time, within the set tolerance
   * time range.
   * @param flts The current Set of resource demands.
   * @return A Set of the highest priority queued resource demands.
  */  
   public SortedSet getHighestPriorityFlts(SortedSet flts)
   {
     FlightAllocationData alloc_data = null;
     // Any real delay replaces this start value on the first element. For an empty input the
     // second loop adds nothing, and an empty set is returned.
     int highest_delay = Integer.MIN_VALUE;
     SortedSet high_priority_flts = getSortedSetInstance();

     // Find the highest delay
     for (Iterator iter = flts.iterator(); iter.hasNext(); )
     {
       alloc_data = (FlightAllocationData) iter.next();

       highest_delay = Math.max(highest_delay, alloc_data.getAccruedDelaySeconds());
     }

     // Get all the flight with a delay within toleranceSeconds of the highest delay
     for (Iterator iter = flts.iterator(); iter.hasNext(); )
     {
       alloc_data = (FlightAllocationData) iter.next();

       // The band is inclusive: with a highest delay of 600 and a tolerance of 120, delays from
       // 480 through 600 are kept. With a non-negative tolerance the demand holding the maximum
       // always passes.
       if (alloc_data.getAccruedDelaySeconds() >= highest_delay - toleranceSeconds)
         high_priority_flts.add(alloc_data);       
     }

     return high_priority_flts;
   }


   /**
    * Accrued delay is read fresh on each call, so the selection is tied to the current assignment
    * state.
    */
   public boolean isAssignmentDependentFunction()
   {
     return true;
   }


   public String getAlgorithmDescription()
   {
     String return_string = "Highest Accrued Delay " + "(tolerance=" + toleranceSeconds + ")";

     return return_string;
   }
}
