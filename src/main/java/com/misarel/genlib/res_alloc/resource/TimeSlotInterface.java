package com.misarel.genlib.res_alloc.resource;

import com.misarel.genlib.res_alloc.flight.FlightDataInterface;

import java.util.Date;
import java.util.List;

/**
 * Extending Cloneable lets implementations call super.clone without CloneNotSupportedException.
 */
public interface TimeSlotInterface extends Cloneable {

	/**
     * Time slot indexing.
	 */
	public static final int UNDEFINED_EARLY_SLOT_INDEX = Integer.MIN_VALUE;
	/**
	 * These are the getSlotIndex results for times before the first slot and after the last. They
	 * are never list positions, so callers clamp with Math.max(0, ...) and Math.min.
	 */
	public static final int UNDEFINED_LATE_SLOT_INDEX = Integer.MAX_VALUE;
	
    /**
	 * @return Integer identifier of this time slot.
	 */
	public int getSlotIndex();

	/**
	 * @return Date representing the starting time period of this time slot.
	 */
	public Date getStartTime();
    
	/**
	 * @return Date representing the ending time period of this time slot.
	 */
	public Date getEndTime();

    /**
     * Get the capacity of the time slot.
     * 
     * @return int capacity.
     */
    public int getCapacity();

    /**
     * Set the capacity of the time slot.
     * 
     * @param capacity int capacity.
     */
    public void setCapacity(int capacity);
    
	/**
	 * Assigns a flight to this time slot.
	 * @param flight The flight assigned to this time slot.
	 * @return boolean True if assignment successful, false otherwise.
	 */
	public boolean assign(FlightDataInterface flight);

	/**
	 * Assigns a flight to this time slot--but unlike assign(), forces the assignment,
     * even if it doesn't fit within available capacity.
	 * @param flight The flight assigned to this time slot.
	 */
	public void forceAssign(FlightDataInterface flight);
	
    /**
     * getAssignedFlights
     *
	 * @return List
	 */
	public List getAssignedFlights();

	/**
     * getAvailability
     *
	 * @return int
	 */
	public int getAvailability();

	/**
	 * Removes flights only; capacity stays.
	 */
	public void clearAssignments();
	
	/**
	 * Returns a copy of this time slot.
	 */
	public Object clone();
	
}
