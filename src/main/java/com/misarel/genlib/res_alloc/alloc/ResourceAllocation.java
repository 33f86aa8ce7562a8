package com.misarel.genlib.res_alloc.alloc;

import com.misarel.genlib.res_alloc.alloc.alg.AbstractPriorityFunction;
import com.misarel.genlib.res_alloc.flight.FlightDataInterface;
import com.misarel.genlib.res_alloc.flight.FlightDataModifications;
import com.misarel.genlib.res_alloc.resource.AbstractResourceDemand;
import com.misarel.genlib.res_alloc.resource.ResourceLogicSet;
import com.misarel.genlib.res_alloc.resource.TimeSlotInterface;
import com.misarel.genlib.res_alloc.resource.TimeSlotListInterface;
import com.misarel.genlib.res_alloc.traffic_class.TrafficClassResultInterface;
import com.misarel.genlib.res_alloc.traffic_class.TrafficClassSetInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Allocates the resources' time slots to flights in priority order (the
 * LinearPriorityAllocatorAlgorithm of the priority functions): the priority
 * function picks the highest priority flight among those left, which gets the
 * earliest slots its demand fits in and the delay that takes.
 */
public class ResourceAllocation {

   protected Collection resources;
   protected TrafficClassSetInterface trafficClasses;
   protected int resourceAllocationMode;
   protected AbstractPriorityFunction priorityFunction;
   protected int minimumNotificationTimeMinutes = 0;
   protected List listeners = new ArrayList();
   protected volatile boolean allocating = false;
   protected volatile boolean cancelled = false;

   /**
    * @param resources the ResourceInterface objects whose slots are allocated
    * @param trafficClasses the traffic classes the flights are members of
    * @param resourceAllocationMode the mode handed to the resource logic
    */
   public ResourceAllocation(Collection resources, TrafficClassSetInterface trafficClasses, int resourceAllocationMode) {
      this.resources = resources;
      this.trafficClasses = trafficClasses;
      this.resourceAllocationMode = resourceAllocationMode;
   }

   public AbstractPriorityFunction getPriorityFunction() {
      return priorityFunction;
   }

   public void setPriorityFunction(AbstractPriorityFunction function) {
      priorityFunction = function;
   }

   public TrafficClassSetInterface getTrafficClasses() {
      return trafficClasses;
   }

   public int getMinimumNotificationTimeMinutes() {
      return minimumNotificationTimeMinutes;
   }

   /**
    * The time a flight must have between now and a controlled departure. The code does not say
    * more; the plainest reading is taken: no flight's demand is placed so that it would depart
    * sooner than this many minutes from the start of the run.
    */
   public void setMinimumNotificationTimeMinutes(int minutes) {
      minimumNotificationTimeMinutes = minutes;
   }

   public synchronized void addAllocationListener(AllocationListenerInterface lis) {
      if (!listeners.contains(lis)) listeners.add(lis);
   }

   public boolean isAllocating() {
      return allocating;
   }

   /** Stops a running allocation after the flight it is placing. */
   public void cancelAllocation() {
      cancelled = true;
   }

   /**
    * Allocates the resources to the flights that they include.
    * @return the allocation results: for each allocated flight (FlightDataInterface), its
    *         FlightDataModifications
    */
   public Map allocateResources(Collection flights) {
      allocating = true;
      cancelled = false;
      Map results = new LinkedHashMap();
      try {
         ResourceLogicSet allocation = new ResourceLogicSet(resources);
         ResourceLogicSet demanded = new ResourceLogicSet(resources);
         SortedSet remaining = AbstractPriorityFunction.getSortedSetInstance();
         for (Iterator it = flights.iterator(); it.hasNext(); ) {
            FlightDataInterface flight = (FlightDataInterface)it.next();
            if (allocation.isIncluded(flight, resourceAllocationMode)) {
               FlightAllocationData data = createAllocationData(flight);
               assignRequestedSlots(demanded, flight, data.getDemandedResources(), data);
               remaining.add(data);
            }
         }
         priorityFunction.setDemandedResourceLogicSet(demanded);

         long notify = System.currentTimeMillis() + minimumNotificationTimeMinutes * 60000L;
         int total = remaining.size();
         int number = 0;
         while (!remaining.isEmpty() && !cancelled) {
            FlightAllocationData data = (FlightAllocationData)priorityFunction.getHighestPriorityFlts(remaining).first();
            FlightDataInterface flight = data.getFlight();
            int plan = data.getBestFlightPlanIndex();
            Date etd = flight.getEtd(plan);
            int offset = (etd != null && etd.getTime() < notify) ? (int)((notify - etd.getTime()) / 1000) : 0;

            Collection demand = new ArrayList();
            int delay = offset + allocation.getAllocatableResourceDemand(flight, plan, offset, resourceAllocationMode, demand);
            if (!placed(demand)) {
               remaining.remove(data);                       // no slot left: the flight is not placed
               continue;
            }
            allocation.assignFlightToResources(flight, demand);
            data.setAssignmentNumber(++number);
            data.setAllocationDelaySeconds(delay);

            FlightDataModifications mod = new FlightDataModifications();
            mod.setCtd(shift(etd, delay));
            mod.setCta(shift(flight.getEta(plan), delay));
            mod.setFlightPlanIndex(plan);
            mod.setAllocationPriorityNumber(number);
            mod.setAllocationData(data);
            mod.setControlElements(allocation.getAllocationCtlElements(flight, plan, demand, delay, resourceAllocationMode));
            results.put(flight, mod);

            remaining.remove(data);
            updateMajorDelays(results, remaining, flight.getMajor());
            fireProgress(100f * number / total);
         }
      }
      finally {
         allocating = false;
      }
      fireComplete(results);
      return results;
   }

   /** Fills a flight's allocation data from the flight and its traffic classes. */
   protected FlightAllocationData createAllocationData(FlightDataInterface flight) {
      FlightAllocationData data = new FlightAllocationData();
      int plan = flight.getCurrentFlightPlanIndex();
      data.setFlight(flight);
      data.setAssignmentNumber(flight.getPriorityNumber());   // the previous allocation's rank
      data.setBestFlightPlanIndex(plan);
      List demands = new ArrayList();
      if (flight.getDemandedResources(plan) != null) demands.addAll(flight.getDemandedResources(plan));
      data.setDemandedResources(demands);
      data.setFlightPlanFileTime(flight.getFileTime(plan));

      // Scheduled and controlled times are the estimated demand times moved by the difference
      // between the estimated departure and the scheduled (igtd) or controlled (ctd) one.
      Date etd = flight.getEtd(plan);
      long dwell = 0;
      Date earliest = null;
      for (Iterator it = demands.iterator(); it.hasNext(); ) {
         AbstractResourceDemand d = (AbstractResourceDemand)it.next();
         dwell += (d.getExitTime().getTime() - d.getEntranceTime().getTime()) / 1000;
         if (earliest == null || d.getEntranceTime().before(earliest)) earliest = d.getEntranceTime();
      }
      data.setTotalResourceDwellSeconds((int)dwell);
      data.setEarliestEstimatedResourceDemandTime(earliest);
      if (earliest != null && etd != null) {
         if (flight.getIgtd() != null)
            data.setEarliestScheduledResourceDemandTime(shift(earliest, (flight.getIgtd().getTime() - etd.getTime()) / 1000));
         if (flight.getCtd() != null)
            data.setEarliestControlledResourceDemandTime(shift(earliest, (flight.getCtd().getTime() - etd.getTime()) / 1000));
      }
      if (flight.getCtd() != null && flight.getIgtd() != null)
         data.setAccruedDelaySeconds((int)((flight.getCtd().getTime() - flight.getIgtd().getTime()) / 1000));
      else
         data.setAccruedDelaySeconds(0);
      data.setMajorCancellationCredits(0);

      if (trafficClasses != null) {
         Collection names = trafficClasses.getTrafficClasses(flight);
         data.setMemberTrafficClasses(names != null ? new HashSet(names) : new HashSet());
         TrafficClassResultInterface dev = trafficClasses.getDeviationResults(flight, null);
         if (dev != null) {
            data.setTrafficClassDeviation(dev.getHighestDeviationAmount());
            data.setTrafficClassGoal(dev.getGoalForHighestDeviation());
         }
      }
      return data;
   }

   /**
    * The average allocation delay, and the average of accrued plus allocation delay, in seconds,
    * of the flights of one major allocated so far, handed to that major's remaining flights. The
    * code names them fractions but compares them with tolerances in seconds; seconds are used.
    */
   protected void updateMajorDelays(Map results, SortedSet remaining, String major) {
      long alloc = 0, totalDelay = 0;
      int count = 0;
      for (Iterator it = results.values().iterator(); it.hasNext(); ) {
         FlightAllocationData d = ((FlightDataModifications)it.next()).getAllocationData();
         if (major != null && major.equals(d.getFlight().getMajor())) {
            alloc += d.getAllocationDelaySeconds();
            totalDelay += d.getAllocationDelaySeconds() + Math.max(0, d.getAccruedDelaySeconds());
            count++;
         }
      }
      for (Iterator it = remaining.iterator(); count > 0 && it.hasNext(); ) {
         FlightAllocationData d = (FlightAllocationData)it.next();
         if (major.equals(d.getFlight().getMajor())) {
            d.setMajorAllocationDelayFraction((float)alloc / count);
            d.setMajorTotalDelayFraction((float)totalDelay / count);
         }
      }
   }

   /**
    * Puts the flight in the slots its demands ask for, past their capacity too, without moving it;
    * replaces the demands by copies that carry those slots' indices, and notes the first slot.
    */
   protected void assignRequestedSlots(ResourceLogicSet set, FlightDataInterface flight, List demands, FlightAllocationData data) {
      for (int k = 0; k < demands.size(); k++) {
         AbstractResourceDemand d = (AbstractResourceDemand)((AbstractResourceDemand)demands.get(k)).clone();
         demands.set(k, d);
         TimeSlotListInterface slots = set.getAssignmentTimeSlots(d.getResource());
         List range = (slots != null) ? slots.getTimeSlots(d.getEntranceTime(), d.getExitTime()) : null;
         for (int i = 0; range != null && i < range.size(); i++) ((TimeSlotInterface)range.get(i)).forceAssign(flight);
         if (range != null && range.size() > 0) {
            d.setEntranceTimeSlotIndex(((TimeSlotInterface)range.get(0)).getSlotIndex());
            d.setExitTimeSlotIndex(((TimeSlotInterface)range.get(range.size() - 1)).getSlotIndex());
            Date start = ((TimeSlotInterface)range.get(0)).getStartTime();
            if (data.getEarliestDemandedTimeSlotStartTime() == null || start.before(data.getEarliestDemandedTimeSlotStartTime()))
               data.setEarliestDemandedTimeSlotStartTime(start);
         }
      }
   }

   /** Whether every demand found slots; a demand without any keeps the slot index -1. */
   protected static boolean placed(Collection demand) {
      for (Iterator it = demand.iterator(); it.hasNext(); )
         if (((AbstractResourceDemand)it.next()).getEntranceTimeSlotIndex() == -1) return false;
      return true;
   }

   protected static Date shift(Date d, long seconds) {
      return (d == null) ? null : new Date(d.getTime() + seconds * 1000);
   }

   protected synchronized void fireProgress(float percent) {
      for (int i = 0; i < listeners.size(); i++) ((AllocationListenerInterface)listeners.get(i)).progressStatusChanged(percent);
   }

   protected synchronized void fireComplete(Map results) {
      for (int i = 0; i < listeners.size(); i++) ((AllocationListenerInterface)listeners.get(i)).allocationComplete(results);
   }
}
