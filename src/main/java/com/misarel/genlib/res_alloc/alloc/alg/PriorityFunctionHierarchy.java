/*
 * Chains an ordered list of priority functions into one. Each member receives the set the previous
 * member kept, so the result is the flights that survive every filter in list order. The demanded
 * resource logic set is pushed to every member, the chain is assignment dependent if any member
 * is, and the description joins member descriptions with their positions. A name lookup maps a few
 * fixed combinations of member types to named algorithms.
 */
package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.resource.ResourceLogicSet;

import java.util.List;
import java.util.SortedSet;

public class PriorityFunctionHierarchy extends AbstractPriorityFunction {

  /**
   * Elements are cast to AbstractPriorityFunction wherever they are read, so the list must hold
   * only such objects; earlier entries filter first.
   */
  private List functionHierarchy = null;

  public PriorityFunctionHierarchy (List functionHierarchy) {
    this.functionHierarchy = functionHierarchy;
  }

  @Override
  public void setDemandedResourceLogicSet (ResourceLogicSet rset) {
    AbstractPriorityFunction function = null;
    for (int i = 0; i < functionHierarchy.size(); i++) {
      function = (AbstractPriorityFunction) functionHierarchy.get(i);
      function.setDemandedResourceLogicSet(rset);
    }
  }

  @Override
  public SortedSet getHighestPriorityFlts (SortedSet flights) {
    AbstractPriorityFunction function = null;
    // The input is copied first, so a member that hands back its argument, as the
    // most-imbalanced-resource function can, returns this copy rather than the caller's set.
    SortedSet data = getSortedSetInstance();
    data.addAll(flights);
    for (int i = 0; i < functionHierarchy.size(); i++) {
      function = (AbstractPriorityFunction) functionHierarchy.get(i);
      // An empty list returns just the copy. Example: exempt status keeps 3 of 10 flights, then a
      // later member narrows those 3 to 1.
      data = function.getHighestPriorityFlts(data);
    }
    return data;
  }

  /**
   * Matches member types by position only; tolerances and other settings are ignored. A list whose
   * size is not 3 or 4, or whose types fit no pattern, is named "User-Defined".
   */
  public String getAlgorithmName () {
    if (functionHierarchy.size() == 3) {
      if (functionHierarchy.get(0) instanceof PriorityFunctionExemptStatus) {
        if (functionHierarchy.get(1) instanceof PriorityFunctionAirborneStatus) {
          if (functionHierarchy.get(2) instanceof PriorityFunctionAccruedDelay) {
            return "Accrued Delay";
          } else if (functionHierarchy.get(2) instanceof PriorityFunctionEstResourceTime) {
            return "First Come First Served";
          } else if (functionHierarchy.get(2) instanceof PriorityFunctionSchedResourceTime) {
            return "First Scheduled First Served";
          } else if (functionHierarchy.get(2) instanceof PriorityFunctionRandom) {
            return "Random";
          }
        }
      }
    } else if (functionHierarchy.size() == 4) {
      if (functionHierarchy.get(0) instanceof PriorityFunctionExemptStatus) {
        if (functionHierarchy.get(1) instanceof PriorityFunctionAirborneStatus) {
          if (functionHierarchy.get(2) instanceof PriorityFunctionEarliestFileTime) {
            if (functionHierarchy.get(3) instanceof PriorityFunctionEstResourceTime) {
              return "First Filed First Served";
            }
          }
          // A failed check at positions 2 or 3 falls through to the next pattern instead of
          // returning, so each pattern is tried in turn.
          if (functionHierarchy.get(2) instanceof PriorityFunctionEarliestSlotTime) {
            if (functionHierarchy.get(3) instanceof PriorityFunctionAccruedDelay) {
              return "Time-Orderd Accrued Delay";
            }
          }
          if (functionHierarchy.get(2) instanceof PriorityFunctionLeastTotalDwell) {
            if (functionHierarchy.get(3) instanceof PriorityFunctionEstResourceTime) {
              return "Least Dwell First Served";
            }
          }
          if (functionHierarchy.get(2) instanceof PriorityFunctionMostTotalDwell) {
            if (functionHierarchy.get(3) instanceof PriorityFunctionEstResourceTime) {
              return "Most Dwell First Served";
            }
          }
        }
      }
      if (functionHierarchy.get(0) instanceof PriorityFunctionExemptAndEstResTime) {
        if (functionHierarchy.get(1) instanceof PriorityFunctionPreviouslyControlled) {
          if (functionHierarchy.get(2) instanceof PriorityFunctionCtlResourceTime) {
            if (functionHierarchy.get(3) instanceof PriorityFunctionSchedResourceTime) {
              return "Ration-by-Schedule";
            }
          }
        }
        if (functionHierarchy.get(1) instanceof PriorityFunctionMostImbalancedResource) {
          if (functionHierarchy.get(2) instanceof PriorityFunctionEarliestSlotTime) {
            if (functionHierarchy.get(3) instanceof PriorityFunctionAccruedDelayMinusConflictCount) {
              return "Golden CRRAT Algorithm";
            }
          }
        }
      }
    }
    return "User-Defined";
  }

  @Override
  public String getAlgorithmDescription () {
    AbstractPriorityFunction function = null;
    String return_string = "Hierarchy";
    for (int i = 0; i < functionHierarchy.size(); i++) {
      function = (AbstractPriorityFunction) functionHierarchy.get(i);
      // Example: two members give "Hierarchy 0:[Exempt Status] 1:[Random Flight]".
      return_string = new StringBuilder(return_string).append(" ").append(i).append(":[").append(function.getAlgorithmDescription()).append("]").toString();
    }
    return return_string;
  }

  @Override
  public boolean isAssignmentDependentFunction () {
    AbstractPriorityFunction function = null;
    for (int i = 0; i < functionHierarchy.size(); i++) {
      function = (AbstractPriorityFunction) functionHierarchy.get(i);
      if (function.isAssignmentDependentFunction()) {
        return true;
      }
    }
    return false;
  }

}
