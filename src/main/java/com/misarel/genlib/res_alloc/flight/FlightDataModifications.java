/*
 * Mutable holder for values worked out for a flight during allocation: controlled departure and
 * arrival times, the chosen flight plan index, an allocation priority number, control elements and
 * the FlightAllocationData record. These values are kept apart from the read-only
 * FlightDataInterface. Every field stays null or -1 until its setter is called, so those values
 * mean "not assigned".
 */
package com.misarel.genlib.res_alloc.flight;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Collection;
import java.util.Date;

public class FlightDataModifications {
  
  private Date ctd = null;
  private Date cta = null;
  /**
   * -1 means no flight plan has been chosen; a set value is meant as an index for the per-plan
   * methods of FlightDataInterface.
   */
  private int flightPlanIndex = -1;
  private int allocationPriorityNumber = -1;
  private FlightAllocationData allocationData = null;
  private Collection controlElements = null;
  
  
  public Date getCtd() {
    return ctd;
  }


  public void setCtd(Date ctd) {
    this.ctd = ctd;
  }


  public Date getCta() {
    return cta;
  }


  public void setCta(Date cta) {
    this.cta = cta;
  }


  public int getFlightPlanIndex() {
    return flightPlanIndex;
  }


  public void setFlightPlanIndex(int flightPlanIndex) {
    this.flightPlanIndex = flightPlanIndex;
  }
  

  public FlightAllocationData getAllocationData() {
    return allocationData;
  }


  /**
   * Stores the reference that is passed in; later changes to that record show through
   * getAllocationData.
   */
  public void setAllocationData(FlightAllocationData algoVariables) {
    this.allocationData = algoVariables;
  }


  public int getAllocationPriorityNumberr() {
    return allocationPriorityNumber;
  }


  public void setAllocationPriorityNumber(int priorityNumber) {
    this.allocationPriorityNumber = priorityNumber;
  }


  public Collection getControlElements() {
    return controlElements;
  }


  public void setControlElements( Collection controlElements) {
    this.controlElements = controlElements;
  }


  public FlightDataModifications() {
  }
 
  }
