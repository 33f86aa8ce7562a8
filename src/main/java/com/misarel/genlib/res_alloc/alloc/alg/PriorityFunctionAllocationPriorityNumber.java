package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

/**
This class is a highest priority queued demands implementation class which is
based on selecting the resource demands with the minimum priority equivalent number.  In most cases
there should be only one resource demand of highest priority.  If a resource demand do not have
a priority equivalent number assigned, the highest priority of those with
assigned priority equivalent numbers will be given highest priority.  If no priority equivalent
numbers are assigned to resource demands, all the demands will be returned as highest
priority.
<P>
The LinearPriorityAllocatorAlgorithm associated with this queued demands implementation
will assign time slots such that resource demands with the lowest priority equivalent numbers
will be assigned to the earliest possible time.
<P>
This class is used with the 'static-priority' version of the resource allocation algorithms.
*/
public class PriorityFunctionAllocationPriorityNumber extends AbstractPriorityFunction
{
  public PriorityFunctionAllocationPriorityNumber()
  {
    super();
  }


  /**
   * Returns the queued resource demand with the lowest priority equivalent number.
   * If no resource demands have been assigned a priority equivalent number, all the
   * resource demands will be returned.
   * @param flts The current Set of resource demands.
   * @return A Set of the highest priority queued resource demands.
  */
   public SortedSet getHighestPriorityFlts(SortedSet flts)
   {
     FlightAllocationData alloc_data = null;
     // Integer.MAX_VALUE marks "no number assigned". A demand whose number is exactly
     // Integer.MAX_VALUE therefore looks the same as one with none.
     int highest_priority = Integer.MAX_VALUE;
     SortedSet high_priority_flts = getSortedSetInstance();

     // Find the highest priority number
     for (Iterator iter = flts.iterator(); iter.hasNext(); )
     {
       alloc_data = (FlightAllocationData) iter.next();

       // Negative assignment numbers count as unassigned and are left out of the minimum.
       if (alloc_data.getAssignmentNumber() >= 0)
         highest_priority = Math.min(highest_priority, alloc_data.getAssignmentNumber());
     }

     if (highest_priority != Integer.MAX_VALUE)
     {
       // Get all the highest priorities based on assignment number
       for (Iterator iter = flts.iterator(); iter.hasNext(); )
       {
         alloc_data = (FlightAllocationData) iter.next();

         // Since highest_priority is the minimum, this keeps only the ties at that number. For
         // numbers 3, 3, 7 and -1, the two demands with 3 are returned. Unassigned demands are
         // dropped whenever any demand has a number.
         if (alloc_data.getAssignmentNumber() >= 0 && alloc_data.getAssignmentNumber() <= highest_priority)
           high_priority_flts.add(alloc_data);
       }

       return high_priority_flts;
     }
     else
     {
       // No demand has a number, so every demand is returned at equal priority.
       high_priority_flts.addAll(flts);
       return high_priority_flts;
     }
   }


   public boolean isAssignmentDependentFunction()
   {
     // Assignment numbers are read directly and do not come from slot state.
     return false;
   }


   public String getAlgorithmDescription()
   {
     String return_string = "Highest Allocation Priority Number";

     return return_string;
   }
}
