package com.misarel.genlib.res_alloc.resource;

import java.util.Date;
import java.util.List;

/**
 * TimeSlotList is an interface for interacting with a temporally limited resource.
 * The resource has a timeline broken into consecutive, predetermined TimeSlots.
 */
public interface TimeSlotListInterface extends Cloneable {

	/**
	 * Returns the number of TimeSlotInterface Objects in this TimeSlotList
	 *
	 * @return The number of TimeSlots
	 */
	 int getNumTimeSlots();

	/**
	 * Returns the Date which starts this TimeSlotList
	 *
	 * @return The start Date
	 */
	 Date getStartTime();

	/**
	 * Returns the Date which ends this TimeSlotList
	 *
	 * @return The end Date
	 */
	 Date getEndTime();

	/**
	 * Returns a TimeSlot from this TimeSlotList by index position
	 *
	 * @param pos an int, the index position of the desired slot
	 * @return the TimeSlot at pos
	 */
	 TimeSlotInterface getTimeSlot(int pos);

	/**
	 * Returns a list of consecutive, unassigned TimeSlotInterface Objects from this TimeSlotList that can fit within the
	 * specified Date range
	 *
	 * @param rangeStart A Date, the start of the desired range
	 * @param durationEnd A Date, the end of the range
	 * @return A List of consecutive, available TimeSlotInterface Objects fitting within the specified Date range
	 */
	 List getEarliestAvailableSlotRange(Date rangeStart, Date durationEnd);

	/**
	 * Returns a List of all TimeSlots which fall within the specified range, regardless of assignments
	 *
	 * @param rangeStart A Date, the start of the range
	 * @param durationEnd A Date, the end of the range
	 * @return A List of all TimeSlotInterface Objects which fall within the range
	 */
	 List getTimeSlots(Date rangeStart, Date durationEnd);

	/**
	 * Clears all assignments at this TimeSlotList via their TimeSlotInterface Objects
	 */
	 void clearAssignments();

	/**
	 * Returns a clone of this TimeSlotList
	 *
	 * @return A clone of this TimeSlotList
	 */
	 Object clone();
}
