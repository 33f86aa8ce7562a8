package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;
import com.misarel.genlib.res_alloc.resource.AbstractResourceDemand;
import com.misarel.genlib.res_alloc.resource.TimeSlotInterface;
import com.misarel.genlib.res_alloc.resource.TimeSlotListInterface;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

/**
This class is a highest priority queued demands evaluation class, based on the highest negative
delay value, but also aimed at minimalizing future conflict demand.  Highest priority will be assigned
to the queued resource demand that maximizes the following criteria:
<P>
w * (negative_delay) - (1 - w) * (aggregate_conflict_demand)
<P>
where w is the multi-objective weighting ratio (0 < w < 1).
<P>
The LinearPriorityAllocatorAlgorithm associated with this queued demands implementation
will assign time slots such that resource demands with highest priority will preferentially
be assigned and scheduled to the earliest possible time.
<P>
This class is used with the 'static-priority' version of the resource allocation algorithms.
*/
public class PriorityFunctionAccruedDelayMinusConflictCount extends AbstractPriorityFunction
{
  private float weightRatio;
  /**
   * These scratch arrays are reused across calls and indexed by iteration position. Only the first
   * flt_list.size() entries are meaningful on a given call.
   */
  private double[] delayArray = new double[1000];
  private double[] demandArray = new double[1000];


  /**
   * Constructor which sets the mult-objective weight ratio.
   * @param rwgt Multi-objective weight ratio w used to maximize time/cost tradeoff in
   * the criteria max (w * delay - (1 - w) * conflict demand).
  */
   public PriorityFunctionAccruedDelayMinusConflictCount(float rwgt)
   {
     super();

     weightRatio = rwgt;
   }


  /**
   * Returns the queued resource demand(s) with the maximum value for objective function
   * w * (negative_delay) - (1 - w) * (aggregate_conflict_demand).
   * @param flt_list The current Set of resource demands.
   * @return A Set of the highest priority queued resource demands.
  */
   public SortedSet getHighestPriorityFlts(SortedSet flt_list)
   {
     // Re-allocate delay and demand arrays if necessary
     int sz1 = delayArray.length;
     int sz2 = flt_list.size();

     // The arrays grow to the input size when it exceeds their length and never shrink. Smaller
     // inputs reuse the larger arrays.
     if (sz2 > sz1)
     {
       delayArray = new double[sz2];
       demandArray = new double[sz2];
     }

     SortedSet selected_flts = getSortedSetInstance();
     FlightAllocationData alloc_data;
     double tot_demand = 0.0;
     double tot_delay = 0.0;
     // Starts at 0.0, so it ends as the most negative delay, or 0 if no delay is negative. This
     // keeps ndelay at or above zero.
     double min_negative_delay = 0.0;
     int    pos = 0;

     // Get aggregate demand, negative delay, min negative delay for
     // portfolio normalization
     for (Iterator iter = flt_list.iterator(); iter.hasNext(); )
     {
       alloc_data = (FlightAllocationData) iter.next();

       double delay = (double) alloc_data.getAccruedDelaySeconds();

       delayArray[pos] = delay;
       // The absolute values are summed to give the normalising divisor. Delays of -300 and 0 give
       // a min of -300 and a total of 300, so the normalised delays are 0 and 1.
       tot_delay += Math.abs(delay);
       min_negative_delay = Math.min(min_negative_delay, delay);

       List rlist = alloc_data.getDemandedResources();
       double total_demand = 0.0;

       for (int ridx = 0; rlist != null && ridx < rlist.size(); ridx++)
       {
         AbstractResourceDemand ard = (AbstractResourceDemand) rlist.get(ridx);
         TimeSlotListInterface tslot_int = getDemandedTimeSlots(ard.getResource());

         // Entrance and exit are clamped to the slot list range. An exit before the entrance
         // leaves the slot loop empty.
         int start_idx = Math.max(0, ard.getEntranceTimeSlotIndex());
         int end_idx   = Math.min(tslot_int.getNumTimeSlots() - 1, ard.getExitTimeSlotIndex());

         for (int tidx = start_idx; tidx <= end_idx; tidx++)
         {
           TimeSlotInterface slot = tslot_int.getTimeSlot(tidx);

           int cap = slot.getCapacity();
           int ava = slot.getAvailability();
           // Bin length in whole seconds, with the end time treated as inclusive: start 0 ms and
           // end 59999 ms give 60.
           long bin_secs = (slot.getEndTime().getTime() - slot.getStartTime().getTime() + 1) / 1000;

           double demand = 0.0;

           // With capacity 10, availability 4 and a 60 s bin, the demand is (10 - 4) * 60 / 10 =
           // 36.0.
           if (cap == 0)
             demand = -ava * bin_secs;   // When capacity = 0, demand = -availability for cost minimization
           else
             demand = ((double) (cap - ava) * bin_secs / cap);

           total_demand += demand;
         }
       }

       demandArray[pos] = total_demand;
       tot_demand += total_demand;

       pos++;
     }

     // Compute inverse demand and delay for normalization
     double inv_delay  = (tot_delay  > 0.0 ? 1.0 / tot_delay  : 1.0);
     // A zero or negative total falls back to a factor of 1, which avoids dividing by zero.
     double inv_demand = (tot_demand > 0.0 ? 1.0 / tot_demand : 1.0);

     // Evaluate Criteria
     double max_val = -2.0;                 // Starting value below the expected criteria values
     double gamma   = 1.0 - weightRatio;    // Precompute 1 - w for speed

     pos = 0;

     for (Iterator iter = flt_list.iterator(); iter.hasNext(); )
     {
       alloc_data = (FlightAllocationData) iter.next();

       // The second pass must visit the set in the same order as the first so that pos matches the
       // arrays. The set must not change between the two loops.
       double ndelay = (delayArray[pos] - min_negative_delay) * inv_delay;  // To normalize: (x - min) / range
       double ndemand = demandArray[pos] * inv_demand;                      // To normalize: x / range

       double value = (ndelay * weightRatio) - (ndemand * gamma);

       // A strictly greater value discards earlier picks. Exact equality adds ties to the
       // selection.
       if (value > max_val)
       {
         max_val = value;
         selected_flts.clear();
         selected_flts.add(alloc_data);
       }
       else if (value == max_val)
         selected_flts.add(alloc_data);

       pos++;
     }

     // When nothing is selected, the caller's own set is returned rather than a new one.
     return (selected_flts.size() == 0 ? flt_list : selected_flts);   // Handles case if gamma = 0 and all demands = -\inf
   }


   public boolean isAssignmentDependentFunction()
   {
     return true;
   }


   public String getAlgorithmDescription()
   {
     return "Highest Accrued Delay Minus Conflict Cost " + "(weightRatio=" + weightRatio + ")";
   }
}
