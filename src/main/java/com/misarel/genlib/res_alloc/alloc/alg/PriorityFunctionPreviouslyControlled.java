/*
 * Keeps the flights whose getCtd or getCta value is non-null, or all flights when no flight has
 * either. A first pass only checks whether such a flight exists and stops at the first one; a
 * second pass copies the matches into a fresh sorted set.
 */
package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

public class PriorityFunctionPreviouslyControlled extends AbstractPriorityFunction {

  public PriorityFunctionPreviouslyControlled() {
  }

  @Override
  public SortedSet getHighestPriorityFlts (SortedSet flights) {
    FlightAllocationData alloc_data = null;
    boolean prev_controlled_exist = false;
    SortedSet high_priority_flts = getSortedSetInstance();
    Iterator iter = flights.iterator();
    while (iter.hasNext()) {
      alloc_data = (FlightAllocationData) iter.next();
      // Either value alone is enough: a flight with a null getCtd but a set getCta qualifies.
      if (alloc_data.getFlight().getCtd() != null || alloc_data.getFlight().getCta() != null) {
        prev_controlled_exist = true;
        break;
      }
    }
    if (prev_controlled_exist) {
      iter = flights.iterator();
      while (iter.hasNext()) {
        alloc_data = (FlightAllocationData) iter.next();
        if (alloc_data.getFlight().getCtd() != null || alloc_data.getFlight().getCta() != null) {
          high_priority_flts.add(alloc_data);
        }
      }
      return high_priority_flts;
    }
    // The fallback is a new set holding every input flight, not the input set itself.
    high_priority_flts.addAll(flights);
    return high_priority_flts;
  }

  @Override
  public String getAlgorithmDescription () {
    String return_string = "Previously Controlled";
    return return_string;
  }

  @Override
  public boolean isAssignmentDependentFunction () {
    return false;
  }

}
