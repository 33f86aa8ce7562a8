package com.misarel.genlib.res_alloc.resource;

import com.misarel.genlib.res_alloc.flight.FlightDataInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * ResourceLogicSet
 * 
 *         This class is essentially a mixture of Resource and ResourceLogic classes
 *         and serves as the interface to the resource allocation algorithms.
 *                
 */
public class ResourceLogicSet {

    //Hash map, keys are ResourceInterface objects and values are ResourceLogic objects.
	HashMap resourceLogicMap = null;
	
    /**
     * Constructor
     * 
     * @param resources Collection of all the Resource objects
     */
	public ResourceLogicSet(Collection resources) {

	    ResourceInterface resource = null;
		ResourceLogic resource_logic = null;
		
		//Create set
		resourceLogicMap = new HashMap();
		// Each resource gets its own ResourceLogic, keyed by the resource's equals and hashCode.
		// If the collection holds a resource twice, the later ResourceLogic replaces the earlier
		// one.
		Iterator iter = resources.iterator();

		//Add each element from sorted set
		while (iter.hasNext()) {
			resource = (ResourceInterface)iter.next();
			resource_logic = new ResourceLogic(resource);
			this.resourceLogicMap.put(resource, resource_logic);
		}
	}
	
    /**
     * Return List of TimeSlotInterface objects for assignment to a Flight.
     * 
     * @param resource 
     * @return TimeSlotListInterface List of TimeSlots
     */
	public TimeSlotListInterface getAssignmentTimeSlots(ResourceInterface resource) {

		//Return TimeSlot List
		ResourceLogic resource_logic = getMappedResourceLogic(resource);
		
		TimeSlotListInterface list = null;
		if (resource_logic != null)
			list = resource_logic.getTimeSlots();
		return list;
	}
	
    /**
     * @return Collection
     */
	public Collection getResources() {
		return this.resourceLogicMap.keySet();	
   }
    
   /**
    * Check to see if the flight is included by any of the ResourceLogic objects.
    * 
    * @param flight FlightDataInterface
    * @param resourceAllocationMode 
    * @return boolean
    */
   public boolean isIncluded(FlightDataInterface flight, int resourceAllocationMode) {
		
	   ResourceLogic resource_logic = null;
	   
		//Check each resource
		Iterator iter = this.resourceLogicMap.values().iterator();
		// HashMap order is unspecified, so which resource matches first is arbitrary. The result
		// is true as soon as any one does.
		while (iter.hasNext()) {
			resource_logic = (ResourceLogic)iter.next();
			if (resource_logic.isIncluded(flight, resourceAllocationMode))
				return true;
		}

		//No match found
		return false;
    }
    
   /**
    * Check to see if the flight is included by any of the given resources.
    * 
    * @param resources Collection
    * @param flight FlightDataInterface
    * @param resourceAllocationMode 
    * @return boolean
    */
    public static boolean isIncluded(Collection resources, FlightDataInterface flight, int resourceAllocationMode) {

        ResourceInterface resource = null;
        
        //Check each resource
		Iterator iter = resources.iterator();
		while(iter.hasNext()) {
		    resource = (ResourceInterface)iter.next();
		    if (ResourceLogic.isIncluded(resource, flight, resourceAllocationMode))
		        return true;
		}		
		
		return false;

    }
    
    /**
     * Return the subset of the flights demanded resources that are 
     * allocatable as well as the additional time delay to accomodate all
     * resource demands.
     * 
     * @param flight FlightDataInterface
     * @param flightPlanIndex int
	 * @param resourceDemandOffsetSec Time delay before entry into 1st resource.
	 * @param allocationMode 
     * @param allocatableResourceDemand Collection
     * @return the maximum delay needed
     */
	public int getAllocatableResourceDemand(FlightDataInterface flight, int flightPlanIndex, int resourceDemandOffsetSec, int allocationMode, Collection allocatableResourceDemand) {
	 
        int resource_delay = 0;
        int max_delay_stagger = 0;
        boolean still_looking = true;
        long slot_start_minute = -1;
        	
	    //Starting entrance time, exit time and resource.
	    AbstractResourceDemand demand = null;
		Collection ctl_elements = null;
		
		//Copy, timeshift entrance / exit times
	    SortedSet demandedResources = 
	    	new TreeSet(AbstractResourceDemand.ASCENDING_ENTRANCE_TIME);
	    			
	    // The caller's collection is emptied first, so on return it holds only the demands
	    // accepted by this call.
	    allocatableResourceDemand.clear();
		
		//Create, sort demands
		if (flight.getDemandedResources(flightPlanIndex) != null) {
			// Only demands on resources held by this set are kept. Each is cloned before its times
			// are shifted, so the flight's own demand objects are not moved.
			Iterator iter = flight.getDemandedResources(flightPlanIndex).iterator();
			
			while (iter.hasNext()) {
			    demand = (AbstractResourceDemand)iter.next();
			    if (this.getMappedResourceLogic(demand.getResource()) != null) {
			        demand = (AbstractResourceDemand)demand.clone();
			        demand.moveDemandTimes(resourceDemandOffsetSec);
			        // The set is ordered by entrance time. If the comparator reports two demands
			        // as equal, the TreeSet keeps only the first.
			        demandedResources.add(demand);
			    }
			}
	
			//Adjust demands based on allocation mode
			modifyDemandForAllocationMode(demandedResources, allocationMode);
		}

		//Loop while we have resources to allocate and we still need to delay.
		if (demandedResources.size() > 0) {
		    
		    //Temporary resource logic object.
		    ResourceLogic resource_logic = null;
			
			//Create pre-boundle the demand to use with the 
			//Resource Logic isIncludedByAllocation() method.
		    ArrayList test_demand = new ArrayList(1);
			// One reusable single-element list; its only element is overwritten for each demand.
			test_demand.add(null);
			
			// Repeat until a full pass raises no delay. max_delay_stagger only grows, so every
			// demand left in the output was checked at the final delay.
			while (still_looking) {

				//We will find no more available slots.
				still_looking = false;
				
				Iterator iter = demandedResources.iterator();
				
				while (iter.hasNext()) {
				    demand = (AbstractResourceDemand)iter.next();
				    
					// A demand whose resource is not allocatable at the current delay is skipped:
					// it neither adds delay nor enters the output.
					resource_logic = getMappedResourceLogic(demand.getResource());
					
					test_demand.set(0, demand);
					
					//check to make sure that the resource is allocatable.
					if (resource_logic != null && 
							resource_logic.isIncludedByAllocation(
									flight, flightPlanIndex, test_demand, 
									max_delay_stagger, allocationMode)) {
					
					    //Check availability of slots...
						resource_delay =
						    this.computeEarliestAvailableTimeSlots(
								demand, 
								max_delay_stagger,
								allocatableResourceDemand);

						//Get control elements for checking
						//allocation mode and control elements.
						ctl_elements = flight.getControlElements();

						//When an exemption, or no control elements, or
						//not in the control elements the delay is 0.
						if (flight.isExempt() || 
							(allocationMode == 2 &&
								(ctl_elements == null || ctl_elements.size() == 0) &&
								allocatableResourceDemand.size() > 0) ||
							(ctl_elements != null &&
							ctl_elements.size() > 0 && 
							!ctl_elements.contains(resource_logic.getResource().getName())))
							resource_delay = 0;

						//We found a resource that has a max delay.
						if (resource_delay > max_delay_stagger) {
							
							//We have to find the max delay and start over
							//with that max delay to increase the delay if necessary.  
							max_delay_stagger = resource_delay;
							// The delay was forced to 0 above for exempt flights and for resources
							// missing from a non-empty control element list. It was also forced to
							// 0 in mode 2 when there are no control elements and a demand is
							// already accepted. Otherwise a larger delay invalidates every
							// accepted demand, so the output is cleared and the pass restarts.
							still_looking = true;

							//Clearing out the available or not flights
							allocatableResourceDemand.clear();
							break;
						}

						//No delay needed to get into resource and no resources
						//have been delayed yet so far (from previous resources).
						allocatableResourceDemand.add(demand);

					}
				}
			}
		}	
		
		return max_delay_stagger;
	    
	}
	
    /**
     * assignFlightToResources
     *
	 * @param flight FlightDataInterface
	 * @param demandedResources Collection of AbstractResourceDemand
     */
    public void assignFlightToResources(FlightDataInterface flight, Collection demandedResources) {

	    AbstractResourceDemand demand = null;   
        TimeSlotListInterface slots = null;
        TimeSlotInterface slot = null;
        ResourceLogic resource_logic = null;
        
    	//Assume flights physically require a slot.
    	int slot_demand = 1;
    	
        //Loop through each demand.
		Iterator iter = demandedResources.iterator();
		while(iter.hasNext()) {
		    demand = (AbstractResourceDemand)iter.next();
			// Every demand's resource must belong to this set; otherwise resource_logic is null
			// and this throws NullPointerException.
			resource_logic = getMappedResourceLogic(demand.getResource());	
			// The entrance index is clamped to 0, so a demand starting before the first slot books
			// from slot 0. The exit index is inclusive.
			slots = resource_logic.getTimeSlots();
			
			//Allocate the flight to all of the affected slots.
			for (int i = Math.max(0,demand.getEntranceTimeSlotIndex()); i <= demand.getExitTimeSlotIndex(); i++) {
				slot = slots.getTimeSlot(i);
	            for (int j = 0; j < slot_demand; j++) {
					// A refused slot is only reported. The flight stays in slots already booked,
					// and the remaining slots are still tried.
					if(!slot.assign(flight))
						System.out.println("Unable to assign flight " + flight.getKey() + " to slot " + i + " in " + demand.getResource().getName());
	            }
			}
		}

    }
    
    
    /**
     * Clear all flight assignments from all slots for each resource
     */
    public void clearAssignments() {
		ResourceLogic resource_logic = null;
		Iterator iter = this.resourceLogicMap.values().iterator();
		while (iter.hasNext()) {
			resource_logic = (ResourceLogic)iter.next();
			// Slots and capacities stay; only the flights are removed.
			resource_logic.getTimeSlots().clearAssignments();
		}
    }
	
    /**
     * Return the names of the resources that include the flight, either
     * directly or by allocation of the given demands.
     */
	public Collection getAllocationCtlElements(FlightDataInterface flight, int flightPlanIndex, Collection resourceDemands, long delaySeconds, int resourceAllocationMode) {
	 
		ResourceLogic resource_logic = null;
	    ArrayList list = new ArrayList();
	    
		//Check each resource
		Iterator iter = this.resourceLogicMap.values().iterator();
		while (iter.hasNext()) {
			resource_logic = (ResourceLogic)iter.next();
			// isIncludedByAllocation is asked only when the flight is not directly included. Names
			// come in HashMap order, one per matching resource.
			if (resource_logic.isIncluded(flight, resourceAllocationMode) || 
			        resource_logic.isIncludedByAllocation(flight, flightPlanIndex, resourceDemands, delaySeconds, resourceAllocationMode))
				list.add(resource_logic.getResource().getName());	
		}
		return list;
		
	}
	
	/**
	 * Adjust the demands for the allocation mode.  In modes 1 and 2
	 * the exit time of each demand is set to its entrance time.
	 * 
	 * @param demandedResources
	 * @param allocationMode
	 */
	private void modifyDemandForAllocationMode(SortedSet demandedResources, int allocationMode) {
		AbstractResourceDemand demand = null;
		Iterator iter = demandedResources.iterator();
		while (iter.hasNext()) {
			demand = (AbstractResourceDemand)iter.next();
			// Modes 1 and 2 shrink each demand to its entrance instant; any other mode leaves it
			// unchanged. For SimpleResourceDemand both fields then hold the same Date object.
			switch (allocationMode) {
				case 1 :
					demand.setExitTime(demand.getEntranceTime());
					break;
				case 2 :
					demand.setExitTime(demand.getEntranceTime());
					break;
				default :
					break;
			}
		}
	}	
	
    /**
     * Compute the delay needed for the demand to fit into the resource's
     * time slots, also counting the demands already accepted for the
     * same resource.
     * 
     * @param demand The demand to check.
     * @param timeOffsetSeconds delay / time offset
     * @param assignedResources The demands already accepted.
     * 
     * @return The additional delay.
     */
	private int computeEarliestAvailableTimeSlots(AbstractResourceDemand demand, int timeOffsetSeconds, Collection assignedResources) {
	    
	    AbstractResourceDemand temp_demand = null;
	    
	    Integer slot_idx = null;
	    Integer slot_count = null;
	    
        //Compute the earliest available time that the flight can
    	//start in entrance time slot.
        int assign_delay = demand.computeEarliestAvailableTimeSlots(timeOffsetSeconds, getAssignmentTimeSlots(demand.getResource()));
        
        //assignedResources is allocatable if demand occupies each
		//resource slot for the duration of the demand which are
		//sized to be the minimal repeatable block of resources 
        //for all resources. 
        
		//We may need to update until we can't find an update. 
		if (assignedResources.size() > 0) {
	        
			//Bins to keep track of demand per slot.
		    TreeMap demanded_slots = new TreeMap();
		    
			//Check each demand
			Iterator iter = assignedResources.iterator();
            // Count, per slot index, how many accepted demands on the same resource occupy it.
            // Resources are compared by identity, not equals.
            while(iter.hasNext()) {
			    temp_demand  = (AbstractResourceDemand)iter.next();
                //For the target demand's resource...
				if (temp_demand .getResource() == demand.getResource()) {
			            
				    //Add all the slots for that demand to the booked slots tree map.
					for (int i = Math.max(0,temp_demand .getEntranceTimeSlotIndex()); i <= temp_demand .getExitTimeSlotIndex(); i++) {
					    // For accepted demands covering slots 3-4 and 4-5, the map becomes {3=1,
					    // 4=2, 5=1}.
					    slot_idx = new Integer(i); 
						if (demanded_slots.containsKey(slot_idx)) {
							slot_count = (Integer)demanded_slots.get(slot_idx);
							slot_count = new Integer(slot_count.intValue() + 1);
						    demanded_slots.put(slot_idx, slot_count);
						}
						else
						    demanded_slots.put(slot_idx, new Integer(1));
					}
				}
			}

			//If we have demands to look through:
			if (demanded_slots.size() > 0) {
				
				//Keep flag for potential updates
				TimeSlotInterface time_slot = null;
				boolean slot_overage_found = true;
				int new_search_slot_index = -1;
				
				//Keep checking until no new delay is added.
				while (slot_overage_found) {
				    
					//Nothing was found to be greater than slot
					//availabilities, yet.
					slot_overage_found = false;
					
				    //Check all slots in new demand and see if we have delay demand that is greater
					//than the possible slot demand.
				    for (int i = Math.max(0,demand.getEntranceTimeSlotIndex()); i <= demand.getExitTimeSlotIndex(); i++) {

						slot_idx = new Integer(i);

				        if (demanded_slots.containsKey(slot_idx)) {

							slot_count = (Integer)demanded_slots.get(slot_idx);
							time_slot = this.getAssignmentTimeSlots(demand.getResource()).getTimeSlot(slot_idx); 
							// A slot is overfull when it cannot take the counted demands plus this
							// one: availability 2 with a count of 2 gives 2 < 3.
							if (time_slot.getAvailability() < slot_count.intValue() + 1) {
								//Got an update
								new_search_slot_index = slot_idx.intValue() + 1;
								// Later indexes overwrite earlier ones, so the search restarts
								// after the last overfull slot in the demand's range.
								slot_overage_found = true;
							}
				        }
				    }

					//We moved delayed, update
					if (slot_overage_found) {
						// Recompute the delay from the start of that slot. The while loop then
						// rechecks the demand's slots until none is overfull.
						time_slot = this.getAssignmentTimeSlots(demand.getResource()).getTimeSlot(new_search_slot_index);
						assign_delay = demand.computeEarliestAvailableTimeSlots(
								time_slot.getStartTime(), getAssignmentTimeSlots(demand.getResource()));
					}
				}
				
			}

		}
		
		return assign_delay;
		
	}
	
    /**
     * Return the ResourceLogic object mapped with the specified Resource.
     * 
     * @param resource 
     * @return ResourceLogic
     */
	private ResourceLogic getMappedResourceLogic(ResourceInterface resource) {
	    return (ResourceLogic)this.resourceLogicMap.get(resource);
	}

}
