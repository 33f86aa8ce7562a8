package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;
import com.misarel.genlib.res_alloc.resource.ResourceInterface;
import com.misarel.genlib.res_alloc.resource.ResourceLogicSet;
import com.misarel.genlib.res_alloc.resource.TimeSlotListInterface;

import java.util.SortedSet;
import java.util.TreeSet;

/**
This class is an abstract class that can be extended to obtain a prioritized set of
queued state resource dematuds.  It is used by the LinearPriorityAllocatorAlgorithm.
It also includes several 'helper' methods, to provide a 'special sort' function when creating
a SortedSet and to obtain the demanded time slots.
<P>
The implemented class provide several auxillary methods
as well as the decision as to which queued resouce demands are highest priority.  The
actual algorithms that allocates slotes to the resource demands are implemented separately.
<P>
The setDemandedResourceLogicSet method is set by the LinearPriorityAllocatorAlgorithm just prior to
extracting the highest priority resource demands.  This can be used by the implemented classes to
obtain the demanded time slots.
*/
public abstract class AbstractPriorityFunction
{
  /**
   * Null until setDemandedResourceLogicSet is called. While it is null, getDemandedTimeSlots
   * returns null for every resource.
   */
  private ResourceLogicSet demandedResourceLogicSet = null;


  /** 
   * Returns a SortedSet Object, ordered by ascending flight key, for creating
   * a Set of FlightAllocationData.
   * @return a SortedSet Object, ordered by ascending flight key, for creating
   * a Set of FlightAllocationData.
  */  
   public static SortedSet getSortedSetInstance()
   {
     // Each call builds a new, empty set ordered by ascending flight key. Subclasses can fill and
     // return it without changing the caller's set. Two entries that compare equal under that
     // comparator are kept only once.
     return new TreeSet(FlightAllocationData.ASCENDING_FLIGHT_KEY);
   }


  /**
   * Sets the current ResourceLogicSet Object internally.
   * This is automatically called by the LinearPriorityAllocatorAlgorithm
   * Object prior to extracting the highest priority resource demands.
   * @param rset The current ResourceLogicSet to allocate to.
  */  
   public void setDemandedResourceLogicSet(ResourceLogicSet rset)
   {
     // Holds the reference passed in and replaces any earlier one. Passing null makes later slot
     // lookups return null again.
     demandedResourceLogicSet = rset;
   }


  /**
   * Returns the demaned sequence of time slots for a resource.
   * @param res The resource.
   * @return The sequence of demanded slots, or null if no ResourceLogicSet has been set.
  */  
   public TimeSlotListInterface getDemandedTimeSlots(ResourceInterface res)
   {
     // Slot lookups go through the most recently set ResourceLogicSet, so the result reflects its
     // current assignment state.
     if (demandedResourceLogicSet != null)
       return demandedResourceLogicSet.getAssignmentTimeSlots(res);
     else
       return null;
   }


  /**
   * Returns the highest priority resource demands from the Set passed into the method,
   * and returns a new Set containing only these resource demands.
   * @param flts The current Set of resource demands.
   * @return A Set of the highest priority resource demands.
  */  
   public abstract SortedSet getHighestPriorityFlts(SortedSet flts);


   /**
    * Returns the string description of the algorithm.
    * @return The string description of the algorithm.
   */
   public abstract String  getAlgorithmDescription();


   /**
    * Returns true if the implemented algorithm depends on the
    * current resource slot demand assignment state.
    * @return true if the implemented algorithm depends on the
    * current resource slot demand assignment state.
   */
   public abstract boolean isAssignmentDependentFunction();
}
