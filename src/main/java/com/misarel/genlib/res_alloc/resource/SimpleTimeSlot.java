package com.misarel.genlib.res_alloc.resource;

import com.misarel.genlib.res_alloc.flight.FlightDataInterface;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * SimpleTimeSlot
 */
public class SimpleTimeSlot implements TimeSlotInterface, Serializable {

    //Comparator object for sorting time slots.
	public static Comparator ASCENDING_ENTRANCE_TIME = new Comparator() {

       /**
        * Compare the time slot objects by earliest start time.
        */
       public int compare(Object a, Object b) {

    	   // Orders by start time only, with null first, so slots starting at the same instant
    	   // compare equal. getSlotIndex searches with a probe that holds just a start time. Both
    	   // arguments must be SimpleTimeSlot.
    	   SimpleTimeSlot temp_a = (SimpleTimeSlot)a;
    	   SimpleTimeSlot temp_b = (SimpleTimeSlot)b;

           //Handle null cases.
           if (temp_a != null && temp_b == null)
           		return 1;
           else if (temp_a == null && temp_b != null)
           		return -1;
           else if (temp_a == null && temp_b == null)
           		return 0;

           return temp_a.getStartTime().compareTo(temp_b.getStartTime()); 

       }

	};

	static final long serialVersionUID = 1L;
	
	/**
	 * Start time of this time slot.
	 */
	private Date startTime = null;
	
	/**
	 * End time of this time slot.
	 */
	private Date endTime = null;
	
	/**
	 * Capacity of this time slot.
	 */
	private int slotCapacity = -1;
	
	/**
	 * Index of this time slot.
	 */
	private int slotIndex = -1;
	
	/**
	 * ArrayList of all flights currently assigned to this time slot.
	 */
	private List flightList = null;
	

	/**
	 * Constructs a time slot from a set of parameters.
	 * @param start_time_sec Start time of this time slot.
	 * @param end_time_sec End time of this time slot.
     * @param capacity Capacity of this time slot.
	 * @param slot_index Time slot index within its time slot list.
	 */
	public SimpleTimeSlot(Date start_time_sec, Date end_time_sec, int capacity, int slot_index) {
		this.setStartTime(start_time_sec);
		this.setEndTime(end_time_sec);
		this.setCapacity(capacity);
		this.setSlotIndex(slot_index);
		// A new slot has no flights, so its availability equals its capacity.
		this.flightList = new ArrayList();
	}
	
    /**
     * @return Time slot index within its time slot list.
     */
	public int getSlotIndex() {
		return this.slotIndex;
	}

	/**
	 * @return Date representing the starting time period of this time slot.
	 */
	public Date getStartTime() {
		return this.startTime;
	}
    
	/**
	 * @return Date representing the ending time period of this time slot.
	 */
	public Date getEndTime() {
		return this.endTime;
	}

    /**
     * Get the capacity of the time slot.
     * 
     * @return int capacity.
     */
    public int getCapacity() {
        return this.slotCapacity;
    }
    
    /**
     * Set the capacity of the time slot.
     * 
     * @param capacity int capacity.
     */
    public void setCapacity(int capacity) {
        this.slotCapacity = capacity;
    }
    
	/**
	 * Assigns a flight to this time slot.
	 * @param flight The flight assigned to this time slot.
	 * @return boolean True if assignment successful, false otherwise.
	 */
	public boolean assign(FlightDataInterface flight) {
		// Refuses only when no capacity is left. The same flight can be added more than once, each
		// time using one unit.
		if(this.getAvailability() >= 1) {
            this.flightList.add(flight);
            return(true);
        } else {
            return(false);
        }
	}

	/**
	 * Assigns a flight to this time slot--but unlike assign(), forces the assignment,
     * even if it doesn't fit within available capacity.
	 * @param flight The flight assigned to this time slot.
	 */
	public void forceAssign(FlightDataInterface flight) {
           // Availability can drop below zero after this.
           this.flightList.add(flight);
	}
	
	public List getAssignedFlights() {
		// Returns the live list; changing it changes the availability.
		return flightList;
	}

	/**
     * getAvailability
     *
	 * @return int
	 */
	public int getAvailability() {
        // Capacity 3 with 2 flights gives 1. The result is negative after forceAssign overfills
        // the slot.
        return this.slotCapacity - this.flightList.size();
	}

	
	public void clearAssignments() {
		this.flightList.clear();		
	}

	/**
	 * Overrides superclass's clone method using Cloneable and Date clone methods.
	 */
	@Override
	public Object clone() {
		
		SimpleTimeSlot clone = null;
        try {
            
            // super.clone copies fields shallowly. The dates and the flight list are then copied
            // so the clone can change on its own, while the flight objects stay shared.
            clone = (SimpleTimeSlot)super.clone();
	        
	        clone.setStartTime((Date)getStartTime().clone());
	        clone.setEndTime((Date)getEndTime().clone());
            clone.flightList = (ArrayList)((ArrayList)this.flightList).clone();
            
        } catch (CloneNotSupportedException ex) {
            // Not reached, because the interface extends Cloneable; if it were, the result would
            // be null.
            ex.printStackTrace();
        }

		return clone;
			
	}
	
    /**
     * Set slot index.
     * 
     * @param slot_index
     */
    public void setSlotIndex(int slot_index) {
        this.slotIndex = slot_index;
    }
    
    /**
     * @param start_time
     */
    public void setStartTime(Date start_time) {
        this.startTime = start_time;
    }

    /**
     * @param end_time
     */
    public void setEndTime(Date end_time) {
        this.endTime = end_time;
    }

    /**
     * Format timeslot and return as text:
     * index, start and end time, capacity and the keys of the assigned flights.
     * @return String
     */
     @Override
     public String toString() {
    	 
         // Formats in the default time zone. Start and end times must be set.
         SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
 		 StringBuffer string = new StringBuffer();
 		 List flight_list = this.getAssignedFlights();

         FlightDataInterface flight = null;
         
 		 string.append(this.getSlotIndex());
         string.append(": [");
         string.append(sdf.format(this.getStartTime()));
         string.append(" - ");
         string.append(sdf.format(this.getEndTime()));
         string.append("] ");
         string.append(this.getCapacity());
         string.append(" - ");

         for(int i = 0; i < flight_list.size(); i++) {
         	flight = (FlightDataInterface)flight_list.get(i);
         	string.append(flight.getKey());
         	string.append(" ");
         }
         
 		return(string.toString());
     }

}
