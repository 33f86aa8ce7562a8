/*
 * Picks one flight at random by drawing an index below the set size and walking the set's
 * iteration order to that position. For a non-empty input, the result always holds exactly one
 * flight.
 */
package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.Random;
import java.util.SortedSet;

public class PriorityFunctionRandom extends AbstractPriorityFunction {

  public PriorityFunctionRandom() {
  }

  @Override
  public SortedSet getHighestPriorityFlts (SortedSet flights) {
    FlightAllocationData alloc_data = null;
    int iter_count = 0;
    SortedSet high_priority_flts = getSortedSetInstance();
    Random random = new Random();
    // A new Random is made on each call. An empty input makes nextInt throw
    // IllegalArgumentException, because its bound must be positive.
    int index = random.nextInt(flights.size());
    Iterator iter = flights.iterator();
    while (iter.hasNext()) {
      alloc_data = (FlightAllocationData) iter.next();
      if (index == iter_count) {
        high_priority_flts.add(alloc_data);
        break;
      }
      iter_count++;
    }
    return high_priority_flts;
  }

  @Override
  public String getAlgorithmDescription () {
    String return_string = "Random Flight";
    return return_string;
  }

  @Override
  public boolean isAssignmentDependentFunction () {
    return false;
  }

}
