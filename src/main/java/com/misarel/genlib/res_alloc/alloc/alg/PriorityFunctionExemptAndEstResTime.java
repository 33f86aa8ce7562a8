package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.SortedSet;

/**
 * A priority function that finds the lowest allocation rank (i.e. earliest
 * estimated resource time) for all of the exempt flights, if they exist, and,
 * otherwise, returns all of the given flights.
 *
 *
 */
public class PriorityFunctionExemptAndEstResTime extends AbstractPriorityFunction {

  private int toleranceSeconds = 0;

  /**
   * Creates a priority function that finds the lowest allocation rank (i.e.
   * earliest estimated resource time) for all of the exempt flights, if they
   * exist, and, otherwise, returns all of the given flights.
   *
   * @param toleranceSeconds The tolerance in seconds handed to the estimated
   * resource time function.
   */
  public PriorityFunctionExemptAndEstResTime (int toleranceSeconds) {
    this.toleranceSeconds = toleranceSeconds;
  }

  /**
   * The service method.
   */
  @Override
  public SortedSet getHighestPriorityFlts (SortedSet flights) {
    PriorityFunctionExemptStatus find_exempt = new PriorityFunctionExemptStatus();
    PriorityFunctionEstResourceTime earliest_est = new PriorityFunctionEstResourceTime(toleranceSeconds);
    SortedSet exempt_priority_flts = find_exempt.getHighestPriorityFlts(flights);
    if (exempt_priority_flts.size() > 0) {
      // The exempt filter returns only the exempt flights when any exist, and every flight
      // otherwise. The first element's status tells which case applies, so only an all-exempt
      // result is narrowed further by earliest estimated resource time.
      if (((FlightAllocationData) exempt_priority_flts.first()).getFlight().isExempt()) {
        return earliest_est.getHighestPriorityFlts(exempt_priority_flts);
      }
      return exempt_priority_flts;
    }
    // An empty input gives an empty result.
    return exempt_priority_flts;
  }

  /**
   * Returns a one-line description of this priority function.
   */
  @Override
  public String getAlgorithmDescription () {
    String return_string = new StringBuilder("Exempt and Earliest Estimated Resource Time (tolerance=").append(toleranceSeconds).append(")").toString();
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
