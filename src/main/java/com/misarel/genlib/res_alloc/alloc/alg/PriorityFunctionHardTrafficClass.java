/*
 * Narrows a set of flight allocation records to those matching one configured traffic class. With
 * a non-empty class name, a record qualifies when its member traffic classes contain that name;
 * with a null or empty name, a record qualifies only when it has no member classes at all. When
 * nothing qualifies, every input record is returned as a tie instead of an empty pool.
 */
package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedSet;

public class PriorityFunctionHardTrafficClass extends AbstractPriorityFunction {

  private String trafficClass = null;

  public PriorityFunctionHardTrafficClass (String trafficClass) {
    this.trafficClass = trafficClass;
  }

  @Override
  public SortedSet getHighestPriorityFlts (SortedSet flights) {
    FlightAllocationData alloc_data = null;
    HashSet member_classes = null;
    SortedSet high_priority_flts = getSortedSetInstance();
    Iterator iter = flights.iterator();
    while (iter.hasNext()) {
      alloc_data = (FlightAllocationData) iter.next();
      member_classes = alloc_data.getMemberTrafficClasses();
      if (trafficClass != null && !trafficClass.equals("")) {
        if (member_classes != null && member_classes.contains(trafficClass)) {
          high_priority_flts.add(alloc_data);
        }
      } else {
        if (member_classes == null || member_classes.size() == 0) {
          high_priority_flts.add(alloc_data);
        }
      }
    }
    // Example: class "A" with records holding {B} and {} selects nothing, so both records come
    // back.
    if (high_priority_flts.size() == 0) {
      // Empty pool so fill in with given flights (for a tie).
      high_priority_flts.addAll(flights);
    }
    return high_priority_flts;
  }

  @Override
  public String getAlgorithmDescription () {
    String return_string = new StringBuilder("Hard Traffic Class (traffic class=").append(trafficClass).append(")").toString();
    return return_string;
  }

  @Override
  public boolean isAssignmentDependentFunction () {
    return false;
  }

}
