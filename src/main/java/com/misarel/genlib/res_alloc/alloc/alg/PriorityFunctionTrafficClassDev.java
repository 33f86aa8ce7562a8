/*
 * Selects the flights whose traffic class deviation is at or near the highest in the set, using
 * three passes over the same input. The first pass finds the highest deviation and sets the
 * threshold highest_dev - |highest_dev * tolerance|. The second finds the highest traffic class
 * goal among flights at or above that threshold. The third keeps flights strictly above the
 * threshold, and keeps flights exactly on it only when their goal reaches that highest goal.
 */
package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

public class PriorityFunctionTrafficClassDev extends AbstractPriorityFunction {
  
  private float toleranceDeviation = 0.0f;
  
  
  public PriorityFunctionTrafficClassDev( float toleranceDeviation ) {
    this.toleranceDeviation = toleranceDeviation;
    }
  
  
  public SortedSet getHighestPriorityFlts( SortedSet flights ) {
    FlightAllocationData alloc_data = null;
    // The Integer.MIN_VALUE starting values act as "none seen yet"; an empty input leaves them in
    // place and yields an empty result.
    float highest_dev = (float)Integer.MIN_VALUE;
    float highest_goal = (float)Integer.MIN_VALUE;
    SortedSet high_priority_flts = getSortedSetInstance();
    
    for ( Iterator devIter = flights.iterator(); devIter.hasNext(); ) {
      alloc_data = (FlightAllocationData)devIter.next();
      highest_dev =  Math.max( highest_dev, alloc_data.getTrafficClassDeviation() );
      }
    
    for ( Iterator goalIter = flights.iterator(); goalIter.hasNext(); ) {
      alloc_data = (FlightAllocationData)goalIter.next();
      // Math.abs keeps the threshold at or below the maximum even for a negative deviation: a
      // maximum of -10 with tolerance 0.2 gives -12, not -8.
      if ( alloc_data.getTrafficClassDeviation() >= (highest_dev - Math.abs(highest_dev*toleranceDeviation)) )
        highest_goal =  Math.max( highest_goal, alloc_data.getTrafficClassGoal() );
      }
    
    for ( Iterator selectIter = flights.iterator(); selectIter.hasNext(); ) {
      alloc_data = (FlightAllocationData)selectIter.next();
      // Example: highest deviation 10 and tolerance 0.2 give a threshold of 8; a flight at 9 is
      // kept, and a flight at exactly 8 is kept only if its goal is at least the best goal among
      // flights at 8 or above.
      if ( alloc_data.getTrafficClassDeviation() > (highest_dev - Math.abs(highest_dev*toleranceDeviation)) )
        high_priority_flts.add(alloc_data);
      else if( alloc_data.getTrafficClassDeviation() == (highest_dev - Math.abs(highest_dev*toleranceDeviation)) && 
          alloc_data.getTrafficClassGoal() >= highest_goal )
        high_priority_flts.add(alloc_data);
      }             
    
    return high_priority_flts;
    }
  
  
  public String getAlgorithmDescription() {
    String return_string = new StringBuilder("High Traffic Class Deviation (tolerance=").append(toleranceDeviation).append(")").toString();
    return return_string;
    }
  

  public boolean isAssignmentDependentFunction() {
    return true;
    }

}
