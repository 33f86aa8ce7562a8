/*
 * Selects the flights that demand the most over-demanded resource. Flights are first grouped under
 * each resource they demand. Each resource is then scored over its demanded time slots by how far
 * availability has gone negative, and the resources with the highest total are kept, ties
 * included. Every flight demanding a kept resource through a usable entrance slot is returned, and
 * the earliest such slot start time is stored on its allocation data.
 */
package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;
import com.misarel.genlib.res_alloc.resource.AbstractResourceDemand;
import com.misarel.genlib.res_alloc.resource.ResourceInterface;
import com.misarel.genlib.res_alloc.resource.TimeSlotInterface;
import com.misarel.genlib.res_alloc.resource.TimeSlotListInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

public class PriorityFunctionMostImbalancedResource extends AbstractPriorityFunction {

  public PriorityFunctionMostImbalancedResource() {
  }

  @Override
  public SortedSet getHighestPriorityFlts (SortedSet flt_list) {
    // Step 1 - Map resources to set of allocation data objects.
    Map res_map = new HashMap();
    {
      FlightAllocationData alloc_data = null;
      Iterator iter = flt_list.iterator();
      List rlist = null;
      while (iter.hasNext()) {
        alloc_data = (FlightAllocationData) iter.next();
        // Cleared for every input flight, so a time left by an earlier call cannot survive; only
        // flights reaching the selection step get a new value.
        alloc_data.setEarliestDemandedTimeSlotStartTime(null);   // Reset back to null.
        rlist = alloc_data.getDemandedResources();
        // Flights without demands join no group and are never selected, unless nothing is selected
        // and the whole input comes back.
        if (rlist == null || rlist.size() == 0) {
          continue;
        }
        // Iterate through resources and add flight as value of map for each resource.
        AbstractResourceDemand ard = null;
        int rsize = rlist.size();
        ResourceInterface res;
        for (int ridx = 0; ridx < rsize; ridx++) {
          ard = (AbstractResourceDemand) rlist.get(ridx);
          res = ard.getResource();
          Set alloc_data_set = (Set) res_map.get(res);
          if (alloc_data_set == null) {
            alloc_data_set = new HashSet(1000);
            res_map.put(res, alloc_data_set);
          }
          alloc_data_set.add(alloc_data);
        }
      }
    }
    // Because the maximum starts at 0, resources scoring 0 still tie and join the list when none
    // scores higher; then every flight with a demand can be selected.
    double max_demand = 0d;
    List max_res = new ArrayList();
    {
      Iterator iter = res_map.keySet().iterator();
      while (iter.hasNext()) {
        ResourceInterface res = (ResourceInterface) iter.next();
        TimeSlotListInterface tslot_int = getDemandedTimeSlots(res);
        double total_demand = 0;
        for (int tidx = 0; tidx < tslot_int.getNumTimeSlots(); tidx++) {
          TimeSlotInterface slot = tslot_int.getTimeSlot(tidx);
          int cap = slot.getCapacity();
          int ava = slot.getAvailability();
          // Slot ends are treated as inclusive, hence the extra millisecond: start 0 ms and end
          // 899999 ms give 900 seconds.
          long bin_secs = (slot.getEndTime().getTime() - slot.getStartTime().getTime() + 1l) / 1000l;
          // Only slots with negative availability add to the score.
          if (ava < 0) {
            double demand = 0d;
            // Example with 900 s slots: capacity 4 and availability -2 give (4+2)*900/4 = 1350;
            // capacity 0 and availability -2 give 2*900 = 1800.
            if (cap == 0) {
              // Demand is the negated availability multiplied by the slot size in seconds.
              demand = -ava * bin_secs;
            } else {
              // Demand is the number of flights demanding the resource divided by the capacity multiplied by the slot size in seconds.
              demand = (((double) (cap - ava) * (double) bin_secs) / (double) cap);
            }
            total_demand += demand;
          }
        }
        // Ties are decided by exact equality of the double totals.
        if (max_demand < total_demand) {
          max_res.clear();
          max_res.add(res);
          max_demand = total_demand;
        } else if (max_demand == total_demand) {
          max_res.add(res);
        }
      }
    }
    SortedSet selected_flts = getSortedSetInstance();
    {
      Iterator iter = max_res.iterator();
      while (iter.hasNext()) {
        ResourceInterface res = (ResourceInterface) iter.next();
        Set alloc_data_set = (Set) res_map.get(res);
        Iterator alloc_data_iter = alloc_data_set.iterator();
        while (alloc_data_iter.hasNext()) {
          FlightAllocationData fd = (FlightAllocationData) alloc_data_iter.next();
          List rlist = fd.getDemandedResources();
          int rsize = rlist.size();
          AbstractResourceDemand ard;
          for (int ridx = 0; ridx < rsize; ridx++) {
            ard = (AbstractResourceDemand) rlist.get(ridx);
            // Only the demand on this kept resource is used, and the break below stops at the
            // first such usable demand in the flight's list.
            if (res != ard.getResource()) continue;
            // Else accept this resource and timeslot.
            int eidx = ard.getEntranceTimeSlotIndex();
            // Integer.MIN_VALUE marks an unset index; a demand with only an exit index uses slot
            // 0.
            if ((eidx == Integer.MIN_VALUE) && (ard.getExitTimeSlotIndex() != Integer.MIN_VALUE)) {
              // Exit-only demand: use the first slot.
              eidx = 0;
            }
            // Any other negative index, including MIN_VALUE without an exit index, skips this
            // demand; if no later demand on this resource is usable, the flight is not selected
            // through it.
            if (eidx < 0) continue;  // Skip demands without a usable entrance slot.
            Date etime = getDemandedTimeSlots(ard.getResource()).getTimeSlot(eidx).getStartTime();
            // A flight demanding several kept resources ends with the earliest of their entrance
            // slot start times.
            if (fd.getEarliestDemandedTimeSlotStartTime() == null || fd.getEarliestDemandedTimeSlotStartTime().after(etime)) {
              fd.setEarliestDemandedTimeSlotStartTime(etime);
            }
            selected_flts.add(fd);
            break;
          }
        }
      }
    }
    // When nothing is selected, as with an empty input or no usable entrance slot, the caller's
    // own set is returned rather than a copy.
    if (selected_flts.size() == 0) return flt_list;
    return selected_flts;
  }

  @Override
  public String getAlgorithmDescription () {
    return "Most Imbalanced Resource";
  }

  @Override
  public boolean isAssignmentDependentFunction () {
    return true;
  }

}
// End of PriorityFunctionMostImbalancedResource.java
