package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

/**
 * A priority function that finds the *most* dwell time of all flights in the
 * given set; it then returns a collection of all flights in the set that have
 * a dwell time greater than or equal to that time minus the tolerance in
 * seconds.
 *
 *
 */
public class PriorityFunctionMostTotalDwell extends AbstractPriorityFunction {
  private int toleranceSeconds = 0;

  /**
   * Creates a priority function that finds the *most* dwell time of all flights in the
 * given set; it then returns a
 * collection of all flights in the set that have a dwell time greater than or
 * equal to that time minus tolerance.
   * @param toleranceSeconds Seconds
   */
  public PriorityFunctionMostTotalDwell(int toleranceSeconds) {
    this.toleranceSeconds = toleranceSeconds;
  }

  /**
   * The service method.
   *
   * @param flights Set of flight allocation data objects from which to choose
   * @return A set of flight allocation data objects that are considered to be
   * the most dwell time with some tolerance.
   */
  @Override
  public SortedSet getHighestPriorityFlts(SortedSet flights) {
    FlightAllocationData alloc_data = null;
    // Starting at MIN_VALUE means an empty input leaves the result empty.
    int most_dwell = Integer.MIN_VALUE;
    SortedSet high_priority_flts = getSortedSetInstance();
    Iterator iter = flights.iterator();
    while (iter.hasNext()) {
      alloc_data = (FlightAllocationData) iter.next();
      // The first pass finds the maximum. The second keeps every flight within tolerance of it, so
      // the maximum flight is always kept for a tolerance of zero or more.
      most_dwell = Math.max(most_dwell, alloc_data.getTotalResourceDwellSeconds());
    }
    iter = flights.iterator();
    while (iter.hasNext()) {
      alloc_data = (FlightAllocationData) iter.next();
      // For example, a most dwell of 1200 and a tolerance of 60 keep flights with at least 1140
      // seconds.
      if (alloc_data.getTotalResourceDwellSeconds() >= (most_dwell - toleranceSeconds)) {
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
    String return_string = new StringBuilder("Most Total Resource Dwell (tolerance=").append(toleranceSeconds).append(")").toString();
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
