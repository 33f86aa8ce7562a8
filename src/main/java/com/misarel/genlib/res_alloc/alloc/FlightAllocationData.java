package com.misarel.genlib.res_alloc.alloc;

import com.misarel.genlib.res_alloc.flight.FlightDataInterface;

import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Parent container for all flight fields used by the resource allocation algorithms.
 */
public class FlightAllocationData implements Cloneable
{
    
    // so that we can sort arrays of flight allocation data
    public static Comparator ASCENDING_FLIGHT_KEY = new Comparator()
    {
        // Orders by flight key. Null entries sort before non-null ones, and two nulls are equal.
        // Arguments must be FlightAllocationData or the cast throws ClassCastException.
        public int compare(Object o1, Object o2)
        {
            FlightAllocationData data1 = (FlightAllocationData) o1;
            FlightAllocationData data2 = (FlightAllocationData) o2;
    
            if (data1 != null && data2 == null)
            {
                return 1;
            } 
            else if (data1 == null && data2 != null)
            {
                return -1;
            } 
            else if (data1 == null && data2 == null)
            {
                return 0;
            } 
            else
            {
                // Both entries need a non-null flight here, because getFlight() is dereferenced
                // with no check.
                return (data1.getFlight().getKey()).compareTo(data2.getFlight().getKey());
            }
        }
    
    };
    
    /**
     * The flight data for this flight allocation data container.
     */
    private FlightDataInterface flight = null;
    
    /**
     * The traffic classes that this flight is a member of.
     */
    private HashSet memberTrafficClasses = null;
    
    /**
     * The resources that this flight demands.
     */
    private List demandedResources = null;
    
    /**
     * The assignment number of this flight.
     */
    private int assignmentNumber = -1;
    
    // Flight Plan Data as used by the Resource Allocator________________________
    
    /**
     * The number of 'major' cancellation credits for this flight 
     * (of 'major' demand periods controlled).
     */
    private int majorCancellationCredits = 0;
    
    /**
     * The index of the best flight plan. This is what the allocator does.
     */
    private int bestFlightPlanIndex = -1;
    
    
    // Delay Information_________________________________________________________
    
    /**
     * The preprogrammed ground delay for this flight.
     */
    private int preprogramGroundDelaySeconds = -1;
    
    /**
     * Starts at -1 until a setter assigns a value.
     */
    private int previousControlGroundDelaySeconds = -1;
    
    /**
     * Starts at -1 until a setter assigns a value.
     */
    private int previousControlAirDelaySeconds = -1;
    
    /**
     * The flight plan takeoff (ground) delay for this flight.
     */
    private int flightPlanTakeoffDelaySeconds = -1;
    
    /**
     * The revision delay for this flight. Time due to a revised ACT that should
     * be provided to the allocator but is not part of the ACT itself. Basically, 
     * the new ACT in the revised flight plan, minus the old ACT in the old flight 
     * plan. Or for the initial plan the difference between the initial 
     * flight plan and the departure time filed (initial ACT).
     */
    private int revisionDelaySeconds = -1;

    /**
     * Starts at -1 until a setter assigns a value.
     */
    private int allocatableDelayStaggerSeconds = -1;
    
    /**
     * The flight plan airborne delay for this flight.
     */
    private int flightPlanAirDelaySeconds = -1;
    
    /**
     * The allocation delay for this flight.
     */
    private int allocationDelaySeconds = -1;
    
    /**
     * The allocation ground delay for this flight.
     */
    private int allocationGroundDelaySeconds = -1;
    
    /**
     * The allocation air delay for this flight.
     */
    private int allocationAirDelaySeconds = -1;
    
    /**
     * The ground delay this flight assigned during the ATC decision stage.
     */
    private int atcGroundDelaySeconds = -1;
    
    /**
     * The air delay this flight assigned during the ATC decision stage.
     */
    private int atcAirDelaySeconds = -1;
    
    /**
     * The current accrued delay for this flight.
     * This is the ground delay assigned + the air delay assigned.
     */
    private int accruedDelaySeconds = -1;
    
    /**
     * The total time this flight will spend waiting in queues
     * for all resources that it demands.
     */
    private int totalResourceDwellSeconds = -1;
    
    /**
     * Flight attribute major allocation delay fraction = 
     * allocation delay / displaced (original ETA minus the estimated arrival time
     * based on the initial flight plan) 
     */
    private float majorAllocationDelayFraction = -1f;
    
    /**
     * Flight attribute major total delay fraction =
     * (allocation + revision delays) / displaced
     */
    private float majorTotalDelayFraction = -1f;

    // Times_____________________________________________________________________
    
    /**
     * The estimated time when the first estimated (non-controlled)
     * resource demand by this flight occurs.
     * 
     * This assumes the flight is untampered with by FPR or a GDP.
     */
    private Date earliestEstimatedResourceDemandTime = null;
    
    /**
     * The earliest controlled resource demand time. 
     * The earliest time a controlled resource starts to get demanded by the flight
     * (ie, takeoff time).
     */
    private Date earliestControlledResourceDemandTime = null;
    
    /**
     * The earliest scheduled resource demand time. 
     * The earliest time a scheduled resource expects to get demanded by the flight
     * (ie, takeoff time + scheduledDelay).
     */
    private Date earliestScheduledResourceDemandTime = null;
    
    /** 
     * The pad + airborne cancellation time.
     * The latest time (subject to known flight plan data) the flight can be cancelled
     **/
    private Date earliestCtd = null;
    
    /**
     * The flight plan file time. 
     * This is used for calculating the average controlled delay for a ration by schedule
     * until airborne policy.
     */
    private Date flightPlanFileTime = null;
    
    
    /**
     * The start time of the demanded time slot.
     */
    private Date earliestDemandedTimeSlotStartTime = null;

    /**
     * Attributes to sort by for improved traffic class compliance.
     * Calculated by simulation.
     *
     * Note: For compliance information using vDCA static ration lists as traffic classes, 
     * this is the same as earliestDemandedActualTimeOfArrival (DC9AETA).
     */
    private float trafficClassDeviation = -1;
    
    /**
     * The scheduled goal of this traffic class (convenience field).
     *
     * Note: For compliance information using vDCA static ration lists as traffic classes,
     * this is the same as earliestDemandedTOS (DC9ATOS).
     */
    private float trafficClassGoal = -1;


    
    // getters and setters_______________________________________________________
    
    
    public FlightDataInterface getFlight()
    {
	return flight;
    }
    
    /**
     * A field-by-field copy from Object.clone. The traffic class set, the resource list, the
     * flight and the Date fields are shared with the original, not duplicated. Changing one of
     * those objects through the clone also changes it for the original.
     */
    public Object clone()
    {
	FlightAllocationData clone = null;
	
	try
	{
	    // The class implements Cloneable, so this call does not throw and the clone is not null.
	    clone = (FlightAllocationData) super.clone();
	}
	catch (CloneNotSupportedException ex)
	{
	    ex.printStackTrace();
	}
	
	return clone;
    }
    
    public void setFlight(FlightDataInterface flight)
    {
        this.flight = flight;
    }
    
    /**
     * Returns the stored set itself, so changes made by the caller show up in this object.
     */
    public HashSet getMemberTrafficClasses()
    {
        return memberTrafficClasses;
    }
    
    /**
     * Stores the given set by reference. Later changes to it by the caller are visible here.
     */
    public void setMemberTrafficClasses(HashSet memberTrafficClasses)
    {
        this.memberTrafficClasses = memberTrafficClasses;
    }
    
    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List getDemandedResources()
    {
        return demandedResources;
    }
    
    /**
     * Stores the given list by reference without copying it.
     */
    public void setDemandedResources(List demandedResources)
    {
        this.demandedResources = demandedResources;
    }
    
    public int getAssignmentNumber()
    {
        return assignmentNumber;
    }
    
    public void setAssignmentNumber(int assignmentNumber)
    {
        this.assignmentNumber = assignmentNumber;
    }
    
    public int getMajorCancellationCredits()
    {
        return majorCancellationCredits;
    }
    
    public void setMajorCancellationCredits(int majorCancellationCredits)
    {
        this.majorCancellationCredits = majorCancellationCredits;
    }
    
    public int getBestFlightPlanIndex()
    {
        return bestFlightPlanIndex;
    }
    
    public void setBestFlightPlanIndex(int bestFlightPlanIndex)
    {
        this.bestFlightPlanIndex = bestFlightPlanIndex;
    }
    
    public int getPreprogramGroundDelaySeconds()
    {
        return preprogramGroundDelaySeconds;
    }
    
    public void setPreprogramGroundDelaySeconds(int preprogramGroundDelay)
    {
        this.preprogramGroundDelaySeconds = preprogramGroundDelay;
    }

    public int getPreviousControlGroundDelaySeconds()
    {
        return previousControlGroundDelaySeconds;
    }
    
    public void setPreviousControlGroundDelaySeconds(int previousControlGroundDelaySeconds)
    {
        this.previousControlGroundDelaySeconds = previousControlGroundDelaySeconds;
    }

    public int getPreviousControlAirDelaySeconds()
    {
        return previousControlAirDelaySeconds;
    }
    
    public void setPreviousControlAirDelaySeconds(int previousControlAirDelaySeconds)
    {
        this.previousControlAirDelaySeconds = previousControlAirDelaySeconds;
    }
    
    
    public int getFlightPlanTakeoffDelaySeconds()
    {
        return flightPlanTakeoffDelaySeconds;
    }
    
    public void setFlightPlanTakeoffDelaySeconds(int flightPlanGroundDelay)
    {
        this.flightPlanTakeoffDelaySeconds = flightPlanGroundDelay;
    }
    
    public int getRevisionDelaySeconds()
    {
        return revisionDelaySeconds;
    }
    
    public void setRevisionDelaySeconds(int revisionDelaySeconds)
    {
        this.revisionDelaySeconds = revisionDelaySeconds;
    }


    public int getAllocatableDelayStaggerSeconds()
    {
        return allocatableDelayStaggerSeconds;
    }
    
    public void setAllocatableDelayStaggerSeconds(int allocatableDelayStaggerSeconds)
    {
        this.allocatableDelayStaggerSeconds = allocatableDelayStaggerSeconds;
    }
    
    public int getFlightPlanAirDelaySeconds()
    {
        return flightPlanAirDelaySeconds;
    }
    
    public void setFlightPlanAirDelaySeconds(int flightPlanAirDelay)
    {
        this.flightPlanAirDelaySeconds = flightPlanAirDelay;
    }
    
    public int getAllocationDelaySeconds()
    {
        return allocationDelaySeconds;
    }
    
    public void setAllocationDelaySeconds(int allocationDelay)
    {
        this.allocationDelaySeconds = allocationDelay;
    }
    
    public int getAllocationGroundDelaySeconds()
    {
        return allocationGroundDelaySeconds;
    }
    
    public void setAllocationGroundDelaySeconds(int allocationGroundDelay)
    {
        this.allocationGroundDelaySeconds = allocationGroundDelay;
    }
    
    public int getAllocationAirDelaySeconds()
    {
        return allocationAirDelaySeconds;
    }
    
    public void setAllocationAirDelaySeconds(int allocationAirDelay)
    {
        this.allocationAirDelaySeconds = allocationAirDelay;
    }
    
    public int getAtcGroundDelaySeconds()
    {
        return atcGroundDelaySeconds;
    }
    
    public void setAtcGroundDelaySeconds(int atcGroundDelaySeconds)
    {
        this.atcGroundDelaySeconds = atcGroundDelaySeconds;
    }

    public int getAtcAirDelaySeconds()
    {
        return atcAirDelaySeconds;
    }
    
    public void setAtcAirDelaySeconds(int atcAirDelaySeconds)
    {
        this.atcAirDelaySeconds = atcAirDelaySeconds;
    }
   
    
    /**
     * This is a stored value only. It is not recomputed from the ground and air delay fields, so
     * whoever sets them must keep them consistent.
     */
    public int getAccruedDelaySeconds()
    {
        return accruedDelaySeconds;
    }
    
    /**
     * Stored as given. The sum of the ground and air delays must be worked out by the caller.
     */
    public void setAccruedDelaySeconds(int accruedDelay)
    {
        this.accruedDelaySeconds = accruedDelay;
    }
    
    public int getTotalResourceDwellSeconds()
    {
        return totalResourceDwellSeconds;
    }
    
    public void setTotalResourceDwellSeconds(int totalResourceDwell)
    {
        this.totalResourceDwellSeconds = totalResourceDwell;
    }

    public float getMajorAllocationDelayFraction()
    {
        return majorAllocationDelayFraction;
    }

    /**
     * Stored as given, not computed here. For example, 600 s of allocation delay over 1200 s
     * displaced gives 0.5.
     */
    public void setMajorAllocationDelayFraction(float majorAllocationDelayFraction)
    {
        this.majorAllocationDelayFraction = majorAllocationDelayFraction;
    }

    public float getMajorTotalDelayFraction()
    {
        return majorTotalDelayFraction;
    }

    /**
     * Stored as given. For example, 600 s of allocation delay plus 300 s of revision delay over
     * 1200 s displaced gives 0.75.
     */
    public void setMajorTotalDelayFraction(float majorTotalDelayFraction)
    {
        this.majorTotalDelayFraction = majorTotalDelayFraction;
    }



    
    /**
     * java.util.Date is mutable, and this returns the stored instance. A caller that changes it
     * changes this object's value.
     */
    public Date getEarliestEstimatedResourceDemandTime()
    {
        return earliestEstimatedResourceDemandTime;
    }
    
    /**
     * The stored Date is not copied, so later changes by the caller show through here.
     */
    public void setEarliestEstimatedResourceDemandTime(Date earliestEstimatedResourceDemandTime)
    {
        this.earliestEstimatedResourceDemandTime = earliestEstimatedResourceDemandTime;
    }
    
    public Date getEarliestControlledResourceDemandTime()
    {
        return earliestControlledResourceDemandTime;
    }
    
    public void setEarliestControlledResourceDemandTime(Date earliestControlledResourceDemandTime)
    {
        this.earliestControlledResourceDemandTime = earliestControlledResourceDemandTime;
    }
    
    public Date getEarliestScheduledResourceDemandTime()
    {
        return earliestScheduledResourceDemandTime;
    }
  
    public void setEarliestScheduledResourceDemandTime(Date earliestScheduledResourceDemandTime)
    {
        this.earliestScheduledResourceDemandTime = earliestScheduledResourceDemandTime;
    }

    /**
     * Returns the stored instance, so the same mutability applies as for the other Date fields.
     */
    public Date getEarliestCtd()
    {
        return earliestCtd;
    }

    public void setEarliestCtd(Date earliestCtd)
    {
        this.earliestCtd = earliestCtd;
    }

    public Date getFlightPlanFileTime()
    {
        return flightPlanFileTime;
    }
    
    public void setFlightPlanFileTime(Date flightPlanFileTime)
    {
        this.flightPlanFileTime = flightPlanFileTime;
    }
    
    public Date getEarliestDemandedTimeSlotStartTime()
    {
        return earliestDemandedTimeSlotStartTime;
    }
    
    public void setEarliestDemandedTimeSlotStartTime(Date earliestDemandedTimeSlotStartTime)
    {
        this.earliestDemandedTimeSlotStartTime = earliestDemandedTimeSlotStartTime;
    }
    
    /**
     * Starts at -1 until it is set.
     */
    public float getTrafficClassDeviation()
    {
        return trafficClassDeviation;
    }
    
    public void setTrafficClassDeviation(float trafficClassDeviation)
    {
        this.trafficClassDeviation = trafficClassDeviation;
    }
    
    public float getTrafficClassGoal()
    {
        return trafficClassGoal;
    }
    
    public void setTrafficClassGoal(float trafficClassGoal)
    {
        this.trafficClassGoal = trafficClassGoal;
    }
    
}
