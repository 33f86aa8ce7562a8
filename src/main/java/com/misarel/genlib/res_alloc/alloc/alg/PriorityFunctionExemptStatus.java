package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

public class PriorityFunctionExemptStatus extends AbstractPriorityFunction {

  /**
   * Creates a priority function that selects all of the exempt flights, if
   * they exist, and, otherwise, all of the given flights.
   *
   */
  public PriorityFunctionExemptStatus() {
  }

  /**
   * The service method.
   */
  @Override
  public SortedSet getHighestPriorityFlts (SortedSet flights) {
    FlightAllocationData alloc_data = null;
    boolean exempt_flts_exist = false;
    SortedSet high_priority_flts = getSortedSetInstance();
    Iterator iter = flights.iterator();
    // The first pass only checks whether any exempt flight exists and stops at the first one
    // found.
    while (iter.hasNext()) {
      alloc_data = (FlightAllocationData) iter.next();
      if (alloc_data.getFlight().isExempt()) {
        exempt_flts_exist = true;
        break;
      }
    }
    if (exempt_flts_exist) {
      iter = flights.iterator();
      while (iter.hasNext()) {
        alloc_data = (FlightAllocationData) iter.next();
        if (alloc_data.getFlight().isExempt()) {
          high_priority_flts.add(alloc_data);
        }
      }
      return high_priority_flts;
    }
    // When no flight is exempt, all flights are returned, so an empty input yields an empty set.
    high_priority_flts.addAll(flights);
    return high_priority_flts;
  }

  /**
   * Returns a one-line description of this priority function.
   */
  @Override
  public String getAlgorithmDescription () {
    String return_string = "Exempt Status";
    return return_string;
  }

  /**
   * Returns FALSE; this function does not depend on the current assignments.
   */
  @Override
  public boolean isAssignmentDependentFunction () {
    return false;
  }

}
