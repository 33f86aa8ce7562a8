package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

/**
This class is a highest priority queued demands implementation class which is
based on selecting the flight with the highest number of flight cancellation maximum impact credits
(provided a major TFM change has occurred).
The flight with the most maximum impact credits will receive highest priority.
<P>
If no flight has any maximum impact credits, each resource demand will be
considered to have the same priority, and all the demands
will all be returned.
<P>
The LinearPriorityAllocatorAlgorithm associated with this queued demands implementation
will assign time slots such that resource demands with the highest maximum impact credits
will be assigned to the earliest possible time.
<P>
This class is used with the 'static-priority' version of the resource allocation algorithms.
*/
public class PriorityFunctionCancelledCredits extends AbstractPriorityFunction
{
  public PriorityFunctionCancelledCredits()
  {
    super();
  }


  /**
   * Returns the queued resource demand(s) with the highest cancelled flight maximum impact credits.
   * If no queued resource demand has any maximum impact credits, all will be returned.
   * @param flts The current Set of resource demands.
   * @return A Set of the highest priority queued resource demands.
  */
   public SortedSet getHighestPriorityFlts(SortedSet flts)
   {
     FlightAllocationData alloc_data = null;
     // Starting at 0 means credits of zero or below never count as highest. Only a positive
     // maximum leads to filtering.
     int most_cancelled_flights_credits = 0;
     SortedSet high_priority_flts = getSortedSetInstance();

     // Find the highest maximum impact credits
     for (Iterator iter = flts.iterator(); iter.hasNext(); )
     {
       alloc_data = (FlightAllocationData) iter.next();

       most_cancelled_flights_credits = Math.max(most_cancelled_flights_credits, alloc_data.getMajorCancellationCredits());
     }

     // If no demand has positive credits, every demand is treated as equal priority.
     if (most_cancelled_flights_credits > 0)
     {
       // Get all the highest priorities based on cancellation credits
       for (Iterator iter = flts.iterator(); iter.hasNext(); )
       {
         alloc_data = (FlightAllocationData) iter.next();

         // Exact match, so every demand tied at the top count is kept. For credits 2, 5, 5 and 0,
         // the two demands with 5 are returned.
         if (alloc_data.getMajorCancellationCredits() == most_cancelled_flights_credits)
           high_priority_flts.add(alloc_data);
       }

       return high_priority_flts;
     }
     else
     {
       // A new set holding all demands is returned, never the caller's own set.
       high_priority_flts.addAll(flts);

       return high_priority_flts;
     }
   }


   public boolean isAssignmentDependentFunction()
   {
     // Credits are read directly and do not come from slot state.
     return false;
   }


   public String getAlgorithmDescription()
   {
     String return_string = "Most Cancelled Flight Credits";

     return return_string;
   }
}
