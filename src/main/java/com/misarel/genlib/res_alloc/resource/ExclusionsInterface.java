package com.misarel.genlib.res_alloc.resource;

import com.misarel.genlib.res_alloc.flight.FlightDataInterface;

/**
 * Used for excluding particular flights from a resource
 */
public interface ExclusionsInterface extends Cloneable {
  
  /**
   * Returning true makes ResourceLogic.isIncludedByAllocation return false for this flight.
   */
  public boolean isExcluded( FlightDataInterface flight );
  
  }
