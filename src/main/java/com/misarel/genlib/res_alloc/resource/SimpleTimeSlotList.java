package com.misarel.genlib.res_alloc.resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * SimpleTimeSlotList
 */

public class SimpleTimeSlotList implements TimeSlotListInterface, Serializable {

	static final long serialVersionUID = 1L;
	
	/**
	 * Array of time slots
	 */
	private List timeSlots = null;
	
	/**
	 * Constructs a time slot list from a starting time period, an ending time period, a slot size, and capacity parameters.
	 * @param start_time The starting time of the time period this time slot list covers.
	 * @param end_time The ending time of the time period this time slot list covers.
	 * @param slot_size_minutes The size of each time slot within this time slot list.
	 * @param capacity All time slots in resource are assigned this capacity units.
	 */
	public SimpleTimeSlotList(Date start_time, Date end_time, int slot_size_minutes, int capacity) {

		//Get delta time and set end date
		long increment = slot_size_minutes * 60 * 1000;
		int index = 0;
		Date slot_start_time = (Date)start_time.clone();
		// Each slot ends 1 ms before the next starts, so slots tile without overlap. 15-minute
		// slots from 10:00 give [10:00:00.000, 10:14:59.999], then [10:15:00.000, ...].
		Date slot_end_time = new Date(start_time.getTime() + increment - 1);
		
		//Create time slots
		this.timeSlots = new ArrayList();
		// The last slot is the one starting before end_time, so its end can pass end_time. An
		// end_time not after start_time yields no slots.
		while(slot_start_time.before(end_time)) {
		    
			//Insert new time slot into list.
		    this.timeSlots.add(this.getTimeSlotInstance(slot_start_time, slot_end_time, capacity, index));
	        
			//Offset start time and end time
		    slot_start_time = new Date(slot_start_time.getTime() + increment);
		    slot_end_time = new Date(slot_end_time.getTime() + increment);
			
			//Increment index
			index++;
			
		}

	}

	/**
	 * Returns the number of time slots in this time array.	 *
	 * @return int Number of time slots in this time slot list.
	 */
	public int getNumTimeSlots() {
		return (this.timeSlots.size());
	}

	/**
	 * Returns the time slot at the given index, or null if the index is out of range.
	 * @return TimeSlotInterface Time slot at the index.
	 */
	public TimeSlotInterface getTimeSlot(int slotIndex) {
		if (slotIndex >= 0 && slotIndex < this.getNumTimeSlots())
			return (TimeSlotInterface)this.timeSlots.get(slotIndex);
		
		return null;
	}

	/**
	 * Returns start time of first time slot in this time generator	 *
	 * @return Date Start time of time slot
	 */
    public Date getStartTime() {
        if(this.getNumTimeSlots()>0) return(this.getTimeSlot(0).getStartTime());
        else return(null);
    }

	/**
	 * Returns end time of last time slot in this time generator	 *
	 * @return Date End time of last time slot
	 */
    public Date getEndTime() {
        if(this.getNumTimeSlots()>0)return(this.getTimeSlot(this.getNumTimeSlots() - 1).getEndTime());
        else return(null);
    }

	/**
	 * Returns the earliest available slot range given an entry time and an exit time.
	 * Delays are measured in milliseconds.
	 * @param entry_time
	 * @param exit_time
	 */
	public List getEarliestAvailableSlotRange(Date entry_time, Date exit_time) {

	    
	    // Slides the start forward past full slots until it finds a start slot with room whose
	    // whole window, shifted by the same delay, has no full slot. Returns null when there are
	    // no slots or the range misses them.
	    int start_idx = -1;
		int end_idx = -1;
		// Milliseconds from entry_time to the chosen start slot. It is used only to shift the exit
		// and is not returned.
		long delay = 0;
		boolean keep_looking = true;
		Date time = null;

		//When the requested time range is outside the 
		//time slot range, return null.
			
		//Initialize return variable
		if(this.getNumTimeSlots() == 0)
			return null;

		//If there is no overlap, return null
		if ((exit_time.before(this.getStartTime())) || (entry_time.after(this.getEndTime())))
			return null;
			
		//Otherwise, find slot index
		//Entry and exit time slots
		start_idx = this.getSlotIndex(entry_time);
	
		//We may need to update until we can't find an update. 
		while (start_idx != TimeSlotInterface.UNDEFINED_LATE_SLOT_INDEX && start_idx < this.getNumTimeSlots() && keep_looking) {
			
			//Check each index while there are still data
			for (keep_looking = false; start_idx != TimeSlotInterface.UNDEFINED_EARLY_SLOT_INDEX && start_idx < this.getNumTimeSlots() && this.getTimeSlot(start_idx).getAvailability() <= 0; start_idx++);

			//Every slot from the entry on is full.
			if (start_idx >= this.getNumTimeSlots())
				return null;

			//Delay from initial time_slot.  This assumes that entry_time 
			//can occur in start_idx time slot.
			delay = this.getDelayMillis(entry_time, this.getTimeSlot(start_idx));

			//If we haven't started a period, this is because just as we get ready to
			//start, all the slots fill up.	We need to adjust the exit time 
			//and run it through the whole process again as we might need to 
			//delay even more.
			//compute end_idx with exit_time moved over the same amount that 
			//the entry was delayed.
			time = new Date(exit_time.getTime() + delay);
			// The exit is shifted by the entry delay: entry 10:05 delayed to a slot starting 10:15
			// moves an exit of 10:40 to 10:50. A shifted exit past the last slot is clamped to it.
			end_idx = Math.min(this.getNumTimeSlots() - 1, this.getSlotIndex(time));		

			//Check for full slots in between start slot and end slot.  If we
			//get a full slot, we need to start looking for a new start slot
			//and do the whole length check all over again.
			for (int i = Math.max(0, start_idx); i <= end_idx; i++) {
				// Any full slot inside the window restarts the search just after it; with several,
				// the last one wins.
				if (this.getTimeSlot(i).getAvailability() <= 0) {
				    keep_looking = true;
					start_idx = i + 1;
				}
			}
		}
	
		//No slots were found.
		if (start_idx == TimeSlotInterface.UNDEFINED_LATE_SLOT_INDEX)
			return null;
	
		//Return requested slice
		return this.timeSlots.subList(Math.max(0, start_idx), Math.min(this.getNumTimeSlots(), end_idx+1));

	}
	
	/**
	 * getTimeSlots
	 * 
	 * A faster version of TimeSlotList.getEarliestAvailableSlotRange()
	 * when delay is not required.  This assumes that the entry to the
	 * resource and peak traffic performance requirements are imposed
	 * by some other mechanism. 
	 * 
	 * @param tentry
	 * @param texit
	 * @return List
	 */
	public List getTimeSlots(Date tentry, Date texit) {

		//When the requested time range is outside the 
		//time slot range, return null.
	    
		//Initialize return variable
		if(this.getNumTimeSlots() == 0)
			return null;
    
		//If there is no overlap, return null
		if ((texit.before(this.getStartTime())) || (tentry.after(this.getEndTime())))
			return null;

		//Otherwise, find slot index
		//Entry and exit time slots
		int start_idx = this.getSlotIndex(tentry);
		// No availability check is made. The result is a subList view of the internal list, so
		// adding or deleting slots afterwards invalidates it.
		int end_idx = this.getSlotIndex(texit);
	
		//Return resulting list
		return this.timeSlots.subList(Math.max(0, start_idx), Math.min(this.getNumTimeSlots(), end_idx+1));
			
	}
	
	/**
	 * Clear all assignments for all slots in list
	 */
	public void clearAssignments() {
		for (int i = 0; i < this.getNumTimeSlots(); i++)
			this.getTimeSlot(i).clearAssignments();
	}
	
	/**
	 * Overrides superclass's clone method using Cloneable and Date clone methods.
	 */
	@Override
	public Object clone() {
		
		SimpleTimeSlotList clone = null;

		try {
		    
			clone = (SimpleTimeSlotList)super.clone();
			
			//Create new clone array list
	    	clone.timeSlots =
	    	    new ArrayList();
            
	    	//Clone elements
		    for (int i = 0; i < this.getNumTimeSlots(); i++)
		    	clone.timeSlots.add(((TimeSlotInterface)this.getTimeSlot(i)).clone());
		    
		
		} catch (CloneNotSupportedException ex) {
			
			ex.printStackTrace();
			
		}
		
		return clone;
			
	}
	
	/**
	 * toString
	 *
	 * @return String
	 */
	@Override
	public String toString() {

		StringBuffer string = new StringBuffer();
		for (int i = 0; i < this.getNumTimeSlots(); i++) {
			string.append(this.getTimeSlot(i).toString());
			string.append("\n");
		}
		return string.toString();
	
	}
	
    /**
     * getTimeSlotInstance
     * This method provides the ability to extend the time slot and
     * create time slots as a user desires.
     */
    public TimeSlotInterface getTimeSlotInstance(Date start_time_sec, Date end_time_sec, int capacity, int slot_index) {
        // Subclasses may return other slot types. The comparator used by getSlotIndex casts to
        // SimpleTimeSlot, though, so any instance returned here must be one.
        return new SimpleTimeSlot(start_time_sec, end_time_sec, capacity, slot_index);
    }
    
    /**
     * addTimeSlots
     *
     * @param end_time
     * @param slot_size_mins
     * @param capacity
     */
    public void addTimeSlots(Date end_time, int slot_size_mins, int capacity) {

        //Find last time slot and test for needing to add slots
        TimeSlotInterface last_slot = this.getTimeSlot(this.getNumTimeSlots() - 1);
        // The list must hold at least one slot. New slots begin 1 ms after the last end, and
        // unlike the constructor, a slot starting exactly at end_time is still added.
        if(last_slot.getEndTime().before(end_time)) {
            
            //Get delta time and set end date
    		long increment = slot_size_mins * 60 * 1000;
    		Date slot_start_time = new Date(last_slot.getEndTime().getTime() + 1);
    		Date slot_end_time = new Date(last_slot.getEndTime().getTime() + increment);
    		// Indexes continue from the last slot's stored index. The new slot size may differ
    		// from the existing slots.
    		int index = last_slot.getSlotIndex() + 1;
    		
            //Create time slots
    		while(!slot_start_time.after(end_time)) {

    			//Insert new time slot into list.
    		    this.timeSlots.add(this.getTimeSlotInstance(slot_start_time, slot_end_time, capacity, index));
    	        
    			//Offset start time and end time
    		    slot_start_time = new Date(slot_start_time.getTime() + increment);
    		    slot_end_time = new Date(slot_end_time.getTime() + increment);
    			
    			//Increment index
    			index++;
    			
    		}
            
        }
        
    }
    
    /**
     * getSlotIndex
     *
     * @return int
     */
    public int getSlotIndex(Date time) {

        // Returns -1 when empty, UNDEFINED_EARLY_SLOT_INDEX before the first start,
        // UNDEFINED_LATE_SLOT_INDEX after the last end, and otherwise the slot holding the time.
        int index = -1;
        SimpleTimeSlot find_slot = null;

        if(this.getNumTimeSlots() == 0)
            index = -1;
	    else if(time.before(this.getStartTime()))
            index = TimeSlotInterface.UNDEFINED_EARLY_SLOT_INDEX;
	    else if(time.after(this.getEndTime()))
	        index = TimeSlotInterface.UNDEFINED_LATE_SLOT_INDEX;
	    else {

            find_slot = new SimpleTimeSlot(time, null, -1, -1);
            // Needs slots sorted by start time, which building and appending keep. A miss returns
            // -(insertion point) - 1, and -2 - index gives the preceding slot: starts at 0, 15 and
            // 30 min with a time of 20 give -3, then 1.
            index = Collections.binarySearch(this.timeSlots, find_slot, SimpleTimeSlot.ASCENDING_ENTRANCE_TIME);
            
            //No slot starts exactly at the time.
            //Use the nearest, preceding slot.
            if(index < 0)
                index = -2 - index;
                
	    }
	    
	    return index;
	    
    }

    /**
     * deleteTimeSlots
     *
     * Delete the list elements indicated by the slot indexes
     * provided.
     *
     * @param start_index
     * @param end_index
     */
    public void deleteTimeSlots(int start_index, int end_index) {
        // Both bounds are inclusive. Removing from the top down keeps lower indexes valid.
        // Remaining slots keep their stored slot index.
        for(int i = end_index; i >= start_index; i--)
            this.timeSlots.remove(i);
    }

    /**
     * clear
     *
     * Removes all time slots from the list.
     */
    public void clear() {
        this.timeSlots.clear();
    }

	/**
	 * getCapacityPerHour
	 *
	 * @param start_time
	 * @param end_time
	 * @return int
	 */
    public int getCapacityPerHour(Date start_time, Date end_time) {
        
        // Slot end times are inclusive, hence the +1 ms. One 60-minute slot of capacity 30 spans
        // 3599999 ms; +1 gives exactly 1 hour, so the result is 30.
        float total_time = end_time.getTime() - start_time.getTime();
        float total_capacity = this.getTotalCapacity(start_time, end_time);

        return (int)Math.round(total_capacity / ((total_time + 1) / 3600000.0));
        
	}
	
    /**
     * getTotalCapacity
     * 
     * The capacity given the times provided.  This method computes the
     * fraction of the first slot's capacity, the entire capacity
     * of each slot in between, and the fraction of the final slot.
     * 
     * INVERSE FUNCTION:
     * <fraction start> * start slot capacity + sum(slots in between) capacity + <fraction end> * end slot capacity
     * 
     * INVERSE CONDITION:
     * (start_time > slot_start) && (start_time <= slot_end) &&
     * (end_time >= slot_start) && (end_time < slot_end)
     * 
     * @param start_time
     * @param end_time
     * @return float number of expected aircraft
     */
    public float getTotalCapacity(Date start_time, Date end_time) {
        
        // Example with a 60-minute slot of capacity 30: a start of 10:15 gives start_fraction
        // 0.75, which is 22.5. A start of 10:15 and an end of 10:45 in the same slot give about
        // 0.75 + 0.75 - 1 = 0.5, which is 15.
        float start_fraction = 0;
        
        TimeSlotInterface first_slot = null;        
        int first_slot_num = this.getSlotIndex(start_time);
        int last_slot_num = this.getSlotIndex(end_time);

        //Return 0 if the number of slots is 0, or the maximum if
        //start_time and end_time occur before the start
        //of decomposed demand.
		if(this.getNumTimeSlots() == 0)
			return 0;
        else if((first_slot_num == TimeSlotInterface.UNDEFINED_EARLY_SLOT_INDEX) &&
                (last_slot_num == TimeSlotInterface.UNDEFINED_EARLY_SLOT_INDEX))
            return (float)Integer.MAX_VALUE;
        else if(first_slot_num == TimeSlotInterface.UNDEFINED_LATE_SLOT_INDEX)
            return 0;

        //Compute edge slot fractions
        if(first_slot_num == TimeSlotInterface.UNDEFINED_EARLY_SLOT_INDEX) {
            // Both times before the first slot count as unlimited capacity. A start alone before
            // the first slot counts the whole first slot.
            first_slot_num = 0;
            first_slot = this.getTimeSlot(0);
            start_fraction = 1;
        } else {
            first_slot = this.getTimeSlot(first_slot_num);
    		//Fraction of the first slot remaining after start_time.
    		start_fraction = 1 - (start_time.getTime() - first_slot.getStartTime().getTime()) / ((float)(1 + first_slot.getEndTime().getTime() - first_slot.getStartTime().getTime()));
        }
        if(last_slot_num == TimeSlotInterface.UNDEFINED_LATE_SLOT_INDEX) {
            last_slot_num = this.getNumTimeSlots() - 1;
            end_time = this.getEndTime();
        }
        TimeSlotInterface last_slot = this.getTimeSlot(last_slot_num);
		float end_fraction = 1 - (last_slot.getEndTime().getTime() - end_time.getTime()) / ((float)(1+last_slot.getEndTime().getTime() - last_slot.getStartTime().getTime()));
		
		//Fractional start and end slots
		float capacity = first_slot.getCapacity() * start_fraction + last_slot.getCapacity() * end_fraction; 
		
		//If the slots are the same, subtract the extra capacity
		if(first_slot_num == last_slot_num)
		    capacity -= first_slot.getCapacity();
		
        //Add capacity from the middle slots...
    	for(int i = first_slot_num + 1; i <= last_slot_num - 1; i++)
    	    capacity += getTimeSlot(i).getCapacity();
        
    	return capacity;
    	
    }
        
	/**
	 * Returns the maximum capacity available within the given time range.
	 * Returns Integer.MAX_VALUE if the time range starts or ends before the first time slot.
	 * @param startTime Start time of interval examined
	 * @param endTime End time of interval examined
	 * @return int Maximum capacity within interval, OR Integer.MAX_VALUE if the time range is before the time slots
	 */
	public int getMaxCapacity(Date startTime, Date endTime) {

		//Variables
		int max_capacity = 0;
		TimeSlotInterface slot = null;
		// Returns Integer.MAX_VALUE when either bound precedes the first slot. Otherwise returns
		// the largest capacity over the inclusive slot range, or 0 if the start slot is after the
		// end slot.
		int first_slot_num = this.getSlotIndex(startTime);
		int last_slot_num = this.getSlotIndex(endTime);
		
		//Before the time slots
		if (first_slot_num == TimeSlotInterface.UNDEFINED_EARLY_SLOT_INDEX || last_slot_num == TimeSlotInterface.UNDEFINED_EARLY_SLOT_INDEX)
			return Integer.MAX_VALUE;	
		if (first_slot_num == TimeSlotInterface.UNDEFINED_LATE_SLOT_INDEX)
			return max_capacity;
		if (last_slot_num == TimeSlotInterface.UNDEFINED_LATE_SLOT_INDEX)
			last_slot_num = this.getNumTimeSlots() - 1;
		
		//Find max capacity
		for(int i = first_slot_num; i <= last_slot_num; i++) {

		    //Find next slot
			slot = getTimeSlot(i);	
			max_capacity = Math.max(slot.getCapacity(), max_capacity);
			
		}

		//Return max value
		return max_capacity;
		
	}

	/**
	 * getDelayMillis
	 * 
	 * Return the time delay at the slot level for an entire demand.
	 * The calculated time delay is the difference between the demand entry
	 * time and the start of the time slot.  The end time does not matter,
	 * since we are not going to allow a delay in between slots.
	 * 
	 * @param time
	 * @param time_slot
	 * @return long
	 */
    private long getDelayMillis(Date time, TimeSlotInterface time_slot) {

        // Only a positive wait counts: entry 10:05 with a slot starting 10:15 gives 600000. An
        // entry at or after the slot start, or a null slot, gives 0.
        if(time_slot != null && time.before(time_slot.getStartTime()))
            return time_slot.getStartTime().getTime() - time.getTime();
        else
            return 0;
    }

}
