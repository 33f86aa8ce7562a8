package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

/**
 * A priority function that finds the *least* dwell time of all flights in the
 * given set; it then returns a collection of all flights in the set that have
 * a dwell time less than or equal to that time plus the tolerance in seconds.
 *
 *
 */
public class PriorityFunctionLeastTotalDwell extends AbstractPriorityFunction {
  private int toleranceSeconds = 0;

  /**
   * Creates a priority function that finds the *least* dwell time of all flights in the
 * given set; it then returns a
 * collection of all flights in the set that have a dwell time less than or
 * equal to that time plus tolerance.
   * @param toleranceSeconds Seconds
   */
  public PriorityFunctionLeastTotalDwell(int toleranceSeconds) {
    this.toleranceSeconds = toleranceSeconds;
  }

  /**
   * The service method.
   *
   * @param flights Set of flight allocation data objects from which to choose
   * @return A set of flight allocation data objects that are considered to be
   * the least dwell time with some tolerance.
   */
  @Override
  public SortedSet getHighestPriorityFlts(SortedSet flights) {
    FlightAllocationData alloc_data = null;
    // Starting at MAX_VALUE means an empty input leaves the result empty.
    int least_dwell = Integer.MAX_VALUE;
    SortedSet high_priority_flts = getSortedSetInstance();
    Iterator iter = flights.iterator();
    while (iter.hasNext()) {
      alloc_data = (FlightAllocationData) iter.next();
      // The first pass finds the minimum. The second keeps every flight within tolerance of it, so
      // the minimum flight is always kept for a tolerance of zero or more.
      least_dwell = Math.min(least_dwell, alloc_data.getTotalResourceDwellSeconds());
    }
    iter = flights.iterator();
    while (iter.hasNext()) {
      alloc_data = (FlightAllocationData) iter.next();
      // For example, a least dwell of 300 and a tolerance of 60 keep flights with at most 360
      // seconds.
      if (alloc_data.getTotalResourceDwellSeconds() <= (least_dwell + toleranceSeconds)) {
        high_priority_flts.add(alloc_data);
      }
    }
    return high_priority_flts;
  }

  /**
   * Returns a one-line description of this priority function.
   */
  @Override
  public String getAlgorithmDescription () {
    String return_string = new StringBuilder("Least Total Resource Dwell (tolerance=").append(toleranceSeconds).append(")").toString();
    return return_string;
  }

  /**
   * Returns TRUE; this function depends on the current assignments.
   */
  @Override
  public boolean isAssignmentDependentFunction () {
    return true;
  }

}
