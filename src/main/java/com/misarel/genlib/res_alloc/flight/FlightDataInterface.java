/*
 * Read-only view of a flight as the allocation code sees it: its key and state code, control
 * elements, departure and arrival times, and, for each flight plan index, estimated times, file
 * time, delay threshold and demanded resources. Methods that take flightPlanIndex select one of
 * getFlightPlanCount plans, and getCurrentFlightPlanIndex names the active one.
 */
package com.misarel.genlib.res_alloc.flight;

import java.util.Collection;
import java.util.Date;

public interface FlightDataInterface {
  
  public final static int STATE_PROPOSED = 0;
  public final static int STATE_ACTIVE = 1;
  /**
   * ResourceLogic never includes a flight in this state on any resource.
   */
  public final static int STATE_LANDED = 2;
  public final static int STATE_CANCELED = 3;
  
  /**
   * ResourceLogic adds this taxi time to getIgtd before comparing it with the estimated departure
   * time.
   */
  public final static int DEFAULT_TAXI_MINUTES = 10;
  
  public String getKey();
  
  public int getState();
  
  public String getMajor();
  
  public Collection getControlElements();
  
  public Date getIgtd();
  
  public Date getIgta();
  
  public Date getCtd();
  
  public Date getCta();
  
  public int getFlightPlanCount();
  
  public int getCurrentFlightPlanIndex();
  
  public int getPriorityNumber();
  
  public int getDelayThresholdSeconds( int flightPlanIndex );
  
  public Date getFileTime( int flightPlanIndex );
  
  public Date getEtd( int flightPlanIndex );
  
  public Date getEta( int flightPlanIndex );
  
  public Date getBetd();
  
  public Date getBeta( int flightPlanIndex );
  
  public Collection getDemandedResources( int flightPlanIndex );
  
  public boolean isExempt();
  
  }
