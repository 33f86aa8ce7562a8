/*
 * Holds one demand on a resource as a resource reference plus entrance and exit Dates, exposed
 * through the accessors the abstract demand type requires; clone gives each copy its own Date
 * objects.
 */
package com.misarel.genlib.res_alloc.resource;

import java.util.Date;

/**
 * SimpleResourceDemand
 */
public class SimpleResourceDemand extends AbstractResourceDemand {

	private ResourceInterface resource = null;
	private Date entranceTime = null;
	private Date exitTime = null;

	@Override
	public ResourceInterface getResource() {
		return this.resource;
	}

	@Override
	public void setResource(ResourceInterface resource) {
		 this.resource = resource;
	}

	@Override
	public Date getEntranceTime() {
		 return this.entranceTime;
	}

	@Override
	public void setEntranceTime(Date entranceTime) {
		this.entranceTime = entranceTime;
	}

	@Override
	public Date getExitTime() {
		 return this.exitTime;
	}

	@Override
	public void setExitTime(Date exitTime) {
		this.exitTime = exitTime;
	}

	/**
	 * Creates a copy sharing the resource, with cloned entrance and exit times.
	 */
	@Override
	public Object clone() {
	    
		SimpleResourceDemand clone = new SimpleResourceDemand();
		
	    // The resource is shared, not copied, so a clone still finds the same ResourceLogic entry
	    // in ResourceLogicSet's map.
	    clone.setResource(this.getResource());
	    // Both times must be set before cloning, since each is cloned.
	    clone.setEntranceTime((Date)this.getEntranceTime().clone());
	    clone.setExitTime((Date)this.getExitTime().clone());
	    
		return clone;
		
	}
	

}
