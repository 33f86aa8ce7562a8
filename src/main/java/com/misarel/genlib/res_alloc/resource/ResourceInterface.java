/*
 * Describes a schedulable resource: its name, active start and end times, default slot size and
 * capacity, exclusions, and a time slot list that can be replaced. ResourceLogic extends the end
 * time by DEFAULT_STACK_MINUTES when it builds default slots.
 */
package com.misarel.genlib.res_alloc.resource;

import java.util.Date;

public interface ResourceInterface extends Cloneable {
  
  public final static int DEFAULT_STACK_MINUTES = 240;
  
  public String getName(); 
  
  public Date getStartTime();
  
  public Date getEndTime();
  
  public int getDefaultTimeSlotCapacity();
  
  public int getDefaultTimeSlotSizeMinutes();

  public TimeSlotListInterface getTimeSlots();
  
  public void setTimeSlots(TimeSlotListInterface timeSlots);
  
  public ExclusionsInterface getExclusions();

  }
