/*
 * Keeps the flight records whose flight has a file time for the record's best flight plan index,
 * or all records when none has one. A first pass stops at the first filed record and only decides
 * which case applies; a second pass then collects the matches into a fresh sorted set from
 * getSortedSetInstance.
 */
package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

public class PriorityFunctionHasFiledPlan extends AbstractPriorityFunction {

  public PriorityFunctionHasFiledPlan() {
  }

  @Override
  public SortedSet getHighestPriorityFlts (SortedSet flights) {
    FlightAllocationData alloc_data = null;
    boolean filed_flight_plan_exists = false;
    SortedSet high_priority_flts = getSortedSetInstance();
    Iterator iter = flights.iterator();
    while (iter.hasNext()) {
      alloc_data = (FlightAllocationData) iter.next();
      // A null file time counts as no filed plan for that index.
      if (alloc_data.getFlight().getFileTime(alloc_data.getBestFlightPlanIndex()) != null) {
        filed_flight_plan_exists = true;
        break;
      }
    }
    if (filed_flight_plan_exists) {
      iter = flights.iterator();
      while (iter.hasNext()) {
        alloc_data = (FlightAllocationData) iter.next();
        if (alloc_data.getFlight().getFileTime(alloc_data.getBestFlightPlanIndex()) != null) {
          high_priority_flts.add(alloc_data);
        }
      }
      return high_priority_flts;
    }
    high_priority_flts.addAll(flights);
    return high_priority_flts;
  }

  @Override
  public String getAlgorithmDescription () {
    String return_string = "Has Filed Flight Plan";
    return return_string;
  }

  @Override
  public boolean isAssignmentDependentFunction () {
    return false;
  }

}
