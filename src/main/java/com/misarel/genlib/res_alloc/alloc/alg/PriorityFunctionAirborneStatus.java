package com.misarel.genlib.res_alloc.alloc.alg;

import com.misarel.genlib.res_alloc.alloc.FlightAllocationData;

import java.util.Iterator;
import java.util.SortedSet;

/**
This class is a highest priority queued demands implementation class, based on the airborne
status of the flight.  Highest priority will be assigned to the resource demands of airborne
flights.  If no airborne flights exist, all resource demands will be returned.
<P>
The LinearPriorityAllocatorAlgorithm associated with this queued demands implementation
will assign time slots such that resource demands with highest priority will preferentially
be assigned and scheduled to the earliest possible time.
<P>
This class is used with the 'static-priority' version of the resource allocation algorithms.
*/
public class PriorityFunctionAirborneStatus extends AbstractPriorityFunction
{
   public PriorityFunctionAirborneStatus()
   {
     super();
   }


  /**
   * Returns the queued resource demands of airborne flights.  If no airborne flights exist, all resource demands
   * are returned.
   * @param flts The current Set of resource demands.
   * @return A Set of the highest priority queued resource demands.
  */
   public SortedSet getHighestPriorityFlts(SortedSet flts)
   {
     FlightAllocationData alloc_data = null;
     boolean airborne_flts_exist     = false;
     // Only flights in state 1 are treated as airborne here.
     SortedSet high_priority_flts    = getSortedSetInstance();

     // Find if any flights are airborne (state 1)
     for (Iterator iter = flts.iterator(); iter.hasNext(); )
     {
       alloc_data = (FlightAllocationData) iter.next();

       if (alloc_data.getFlight().getState() == 1)
       {
         // One airborne flight is enough to switch to filtering, so the scan stops early.
         airborne_flts_exist = true;
         break;
       }
     }

     if (airborne_flts_exist)
     {
       // Get all the airborne flights
       for (Iterator iter = flts.iterator(); iter.hasNext(); )
       {
         alloc_data = (FlightAllocationData) iter.next();

         if (alloc_data.getFlight().getState() == 1)
           high_priority_flts.add(alloc_data);
       }

       // The result holds only state-1 flights; all other demands wait for a later call.
       return high_priority_flts;
     }
     else
     {
       // With no airborne flight, the result is a new set holding every demand. It is empty only
       // if the input is empty.
       high_priority_flts.addAll(flts);
       return high_priority_flts;
     }
   }


   /**
    * Only flight state is read, so the selection does not depend on slot assignments.
    */
   public boolean isAssignmentDependentFunction()
   {
     return false;
   }


   public String getAlgorithmDescription()
   {
     String return_string = "Airborne Status";

     return return_string;
   }
}
