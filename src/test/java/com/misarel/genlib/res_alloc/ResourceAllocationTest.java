/*
 * Runs the resource allocator over minimal in-test implementations. Resource is a named resource
 * open for two hours from T0, with default 15-minute slots of capacity 1. Flight is a proposed
 * flight demanding one resource for five minutes, and Classes puts every flight in the single
 * traffic class ALL. Priority functions are combined in PriorityFunctionHierarchy lists, and each
 * test reads the results map, which is keyed by the flight objects passed in, casting each value
 * to FlightDataModifications for its priority number and controlled times. The tests cover slot
 * lookup, ordering with delays, listener progress and cancellation, running out of slots, ranking
 * by an earlier number, the most imbalanced resource, and the dialog.
 */
package com.misarel.genlib.res_alloc;

import static org.junit.Assert.*;

import com.misarel.genlib.res_alloc.alloc.AllocationListenerInterface;
import com.misarel.genlib.res_alloc.alloc.ResourceAllocation;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionAllocationPriorityNumber;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionCtlResourceTime;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionEstResourceTime;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionHierarchy;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionMostImbalancedResource;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionPreviouslyControlled;
import com.misarel.genlib.res_alloc.alloc.alg.PriorityFunctionSchedResourceTime;
import com.misarel.genlib.res_alloc.flight.FlightDataInterface;
import com.misarel.genlib.res_alloc.flight.FlightDataModifications;
import com.misarel.genlib.res_alloc.resource.ExclusionsInterface;
import com.misarel.genlib.res_alloc.resource.ResourceInterface;
import com.misarel.genlib.res_alloc.resource.SimpleResourceDemand;
import com.misarel.genlib.res_alloc.resource.SimpleTimeSlotList;
import com.misarel.genlib.res_alloc.resource.TimeSlotListInterface;
import com.misarel.genlib.res_alloc.traffic_class.TrafficClassResultInterface;
import com.misarel.genlib.res_alloc.traffic_class.TrafficClassSetInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Allocation with small implementations of the caller's flight, resource and traffic classes. */
public class ResourceAllocationTest {

   /**
    * Every test time is a minute offset from this base, which lies a day after the test starts, so
    * even at(-60) is later than now.
    */
   static final long T0 = System.currentTimeMillis() + 24 * 3600000L;   // tomorrow
   static Date at(int minutes) { return new Date(T0 + minutes * 60000L); }

   /**
    * The slots field starts null; a test can set it directly, as flightsPastTheSlotsAreNotPlaced
    * does.
    */
   static class Resource implements ResourceInterface {
      TimeSlotListInterface slots;
      String name = "FIX";
      public String getName() { return name; }
      public Date getStartTime() { return at(0); }
      public Date getEndTime() { return at(120); }
      public int getDefaultTimeSlotCapacity() { return 1; }
      public int getDefaultTimeSlotSizeMinutes() { return 15; }
      public TimeSlotListInterface getTimeSlots() { return slots; }
      public void setTimeSlots(TimeSlotListInterface s) { slots = s; }
      public ExclusionsInterface getExclusions() { return null; }
   }

   static class Flight implements FlightDataInterface {
      String key; int sched, rank; List demands = new ArrayList();
      /**
       * entry is the minute the flight enters the resource and leaves five minutes later; sched
       * sets the initial gate departure at sched minus 60, so a larger sched means a later
       * scheduled time.
       */
      Flight(String key, int entry, int sched, ResourceInterface r) {
         this.key = key; this.sched = sched;
         SimpleResourceDemand d = new SimpleResourceDemand();
         d.setResource(r); d.setEntranceTime(at(entry)); d.setExitTime(at(entry + 5));
         demands.add(d);
      }
      public String getKey() { return key; }
      public int getState() { return STATE_PROPOSED; }
      public String getMajor() { return "M"; }
      public Collection getControlElements() { return null; }
      public Date getIgtd() { return at(sched - 60); }
      public Date getIgta() { return null; }
      public Date getCtd() { return null; }
      public Date getCta() { return null; }
      public int getFlightPlanCount() { return 1; }
      public int getCurrentFlightPlanIndex() { return 0; }
      /**
       * rank stays 0 except in the test that ranks by an earlier priority number.
       */
      public int getPriorityNumber() { return rank; }
      public int getDelayThresholdSeconds(int i) { return 0; }
      public Date getFileTime(int i) { return at(-600); }
      /**
       * Every flight has the same estimates, -60 and +30, so each controlled time asserted later
       * differs from these only by the delay given.
       */
      public Date getEtd(int i) { return at(-60); }
      public Date getEta(int i) { return at(30); }
      public Date getBetd() { return null; }
      public Date getBeta(int i) { return null; }
      public Collection getDemandedResources(int i) { return demands; }
      public boolean isExempt() { return false; }
   }

   /**
    * Every flight falls into the one class ALL, and clone returns this same instance.
    */
   static class Classes implements TrafficClassSetInterface {
      public void assign(FlightDataInterface f, Collection c) { }
      public void clearAssignments() { }
      public TrafficClassResultInterface getDeviationResults(FlightDataInterface f, Collection g) { return null; }
      public Collection getTrafficClassNames() { return List.of("ALL"); }
      public Collection getTrafficClasses(FlightDataInterface f) { return List.of("ALL"); }
      public Object clone() { return this; }
   }

   /**
    * Orders by previously controlled, then controlled resource time, then scheduled resource time;
    * no test flight reports controlled times.
    */
   static PriorityFunctionHierarchy rbs() {
      return new PriorityFunctionHierarchy(List.of(new PriorityFunctionPreviouslyControlled(),
         new PriorityFunctionCtlResourceTime(0), new PriorityFunctionSchedResourceTime(0)));
   }

   @Test public void timeSlotListsAndRanges() {
      // Thirty minutes in 15-minute slots of capacity 1 gives two slots.
      SimpleTimeSlotList slots = new SimpleTimeSlotList(at(0), at(30), 15, 1);
      assertEquals(2, slots.getNumTimeSlots());
      // A window from minute 1 to 3 lies inside slot 0, so while that slot is empty the range
      // found holds one slot.
      assertEquals(1, slots.getEarliestAvailableSlotRange(at(1), at(3)).size());
      // Both slots are filled so the search cannot move on to a later one, and null is then the
      // no-room result.
      slots.getTimeSlot(0).assign(new Flight("A", 0, 0, new Resource()));
      slots.getTimeSlot(1).assign(new Flight("B", 0, 0, new Resource()));
      assertNull(slots.getEarliestAvailableSlotRange(at(1), at(3)));     // every slot full
   }

   @Test public void flightsGetSlotsInPriorityOrderWithDelays() {
      Resource fix = new Resource();
      Flight a = new Flight("A", 2, 30, fix), b = new Flight("B", 2, 10, fix), c = new Flight("C", 2, 20, fix);
      ResourceAllocation alloc = new ResourceAllocation(List.of(fix), new Classes(), 0);
      alloc.setPriorityFunction(rbs());
      List<Float> progress = new ArrayList<>();
      List<Map> done = new ArrayList<>();
      AllocationListenerInterface lis = new AllocationListenerInterface() {
         public void progressStatusChanged(float p) { progress.add(p); }
         public void allocationComplete(Map m) { done.add(m); }
      };
      // The same listener is added twice, and done ends with one entry, so a repeated add gives no
      // second notification.
      alloc.addAllocationListener(lis);
      alloc.addAllocationListener(lis);
      Map results = alloc.allocateResources(List.of(a, b, c));

      // scheduled order: B, C, A; each in the next 15-minute slot (demand 0:02-0:07)
      assertEquals(1, ((FlightDataModifications)results.get(b)).getAllocationPriorityNumberr());
      assertEquals(2, ((FlightDataModifications)results.get(c)).getAllocationPriorityNumberr());
      assertEquals(3, ((FlightDataModifications)results.get(a)).getAllocationPriorityNumberr());
      // B goes first with no delay, so its controlled departure equals its estimate of -60.
      assertEquals(at(-60), ((FlightDataModifications)results.get(b)).getCtd());
      // C moves from its 0:02 entry to the next slot at 0:15, a 13-minute delay applied to its
      // departure: -60 + 13.
      assertEquals(at(-60 + 13), ((FlightDataModifications)results.get(c)).getCtd());
      // A moves to the slot at 0:30, 28 minutes after 0:02, and that delay is added to its
      // estimated arrival of 30.
      assertEquals(at(30 + 28), ((FlightDataModifications)results.get(a)).getCta());
      // Progress is reported once per flight as a percentage of the three: 33.3, 66.7, then 100.
      assertEquals(List.of(100f / 3, 200f / 3, 100f), progress);
      assertEquals(1, done.size());
      assertFalse(alloc.isAllocating());

      ResourceAllocation cancelled = new ResourceAllocation(List.of(fix), new Classes(), 0);
      cancelled.setPriorityFunction(rbs());
      cancelled.addAllocationListener(new AllocationListenerInterface() {
         // Cancelling during the first progress report stops the run after one flight, so only one
         // of the two flights is in the results.
         public void progressStatusChanged(float p) { cancelled.cancelAllocation(); }
         public void allocationComplete(Map m) { }
      });
      assertEquals(1, cancelled.allocateResources(List.of(new Flight("X", 2, 10, fix), new Flight("Y", 2, 20, fix))).size());
   }

   static int number(Map results, Flight f) {
      return ((FlightDataModifications)results.get(f)).getAllocationPriorityNumberr();
   }

   @Test public void flightsPastTheSlotsAreNotPlaced() {
      Resource fix = new Resource();
      // Setting the slots before allocation limits room to two slots between 0:00 and 0:30.
      fix.slots = new SimpleTimeSlotList(at(0), at(30), 15, 1);      // 2 slots of capacity 1
      List<Flight> flights = new ArrayList<>();
      // Four flights share entry time 0:02 with scheduled times 10 to 13, so F0 and F1 take the
      // two slots, and F2 and F3 are absent from the map rather than mapped to null.
      for (int i = 0; i < 4; i++) flights.add(new Flight("F" + i, 2, 10 + i, fix));
      ResourceAllocation alloc = new ResourceAllocation(List.of(fix), new Classes(), 0);
      alloc.setPriorityFunction(rbs());
      Map results = alloc.allocateResources(flights);
      assertEquals(2, results.size());
      assertFalse(results.containsKey(flights.get(2)));
      assertFalse(results.containsKey(flights.get(3)));
   }

   @Test public void previousRankAndMostImbalancedResourceComeFirst() {
      Resource fix = new Resource();
      List<Flight> flights = new ArrayList<>();
      for (int i = 1; i <= 6; i++) {
         // Flight i enters at 5i and is scheduled at 10i, so F1 is earliest by schedule, and the
         // rank set below reverses that order.
         Flight f = new Flight("F" + i, 5 * i, 10 * i, fix);
         f.rank = 7 - i;                                               // F6 = 1 ... F1 = 6
         flights.add(f);
      }
      ResourceAllocation alloc = new ResourceAllocation(List.of(fix), new Classes(), 0);
      // The earlier priority number outranks scheduled time, so F6 with rank 1 gets number 1 and
      // F1 with rank 6 gets 6.
      alloc.setPriorityFunction(new PriorityFunctionHierarchy(List.of(new PriorityFunctionAllocationPriorityNumber(),
         new PriorityFunctionSchedResourceTime(0))));
      Map results = alloc.allocateResources(flights);
      assertEquals(1, number(results, flights.get(5)));
      assertEquals(6, number(results, flights.get(0)));

      Resource a = new Resource(), b = new Resource();
      a.name = "A";
      b.name = "B";
      // B1 has the earliest entry and scheduled time but is alone on B, while four flights all
      // enter A at 0:32 with room for one per 15-minute slot.
      Flight early = new Flight("B1", 2, 10, b);
      List<Flight> onA = new ArrayList<>(List.of(early));
      for (int i = 0; i < 4; i++) onA.add(new Flight("A" + i, 32, 20 + i, a));
      // This keeps a reference to A0's demand list so the demand object the caller built can be
      // inspected after allocation.
      List demandOfA = onA.get(1).demands;
      alloc = new ResourceAllocation(List.of(a, b), new Classes(), 0);
      alloc.setPriorityFunction(new PriorityFunctionHierarchy(List.of(new PriorityFunctionMostImbalancedResource(),
         new PriorityFunctionEstResourceTime(0))));
      results = alloc.allocateResources(onA);
      // A is demanded beyond its capacity, so the imbalance function puts the A flights ahead of
      // B1 even though B1 is earlier.
      assertTrue(number(results, early) > 1);                          // A's over-demand goes first
      assertEquals(-1, ((SimpleResourceDemand)demandOfA.get(0)).getEntranceTimeSlotIndex());   // the caller's demand unchanged
   }

   @Test public void dialogRunsThePresetHierarchy() throws Exception {
      // The test is skipped where there is no display, because the dialog needs one.
      org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
      Resource fix = new Resource();
      List<Flight> flights = List.of(new Flight("A", 2, 30, fix), new Flight("B", 2, 10, fix));
      ResourceAllocation alloc = new ResourceAllocation(List.of(fix), new Classes(), 0);
      alloc.setPriorityFunction(rbs());                      // the dialog then shows the RBS preset
      com.misarel.genlib.res_alloc.alloc.ResourceAllocationDialog[] dlg = {null};
      javax.swing.SwingUtilities.invokeAndWait(() -> {
         // The dialog is built and shown on the event thread, and invokeAndWait blocks until that
         // is done, so dlg[0] is set before the click.
         dlg[0] = new com.misarel.genlib.res_alloc.alloc.ResourceAllocationDialog(null, flights, alloc, false);
         dlg[0].setVisible(true);
      });
      javax.swing.SwingUtilities.invokeAndWait(() -> find(dlg[0], "Run Resource Allocation").doClick());
      // The loop waits at most 200 × 50 ms, ten seconds, for the dialog to stop being displayable,
      // and the test treats that as the run being finished.
      for (int i = 0; i < 200 && dlg[0].isDisplayable(); i++) Thread.sleep(50);
      Map results = dlg[0].getAllocationResults();
      assertEquals(2, results.size());
      // The algorithm description serves as the failure message, so a wrong preset shows in the
      // report; B, scheduled at 10, should be number 1.
      assertEquals(alloc.getPriorityFunction().getAlgorithmDescription(), 1, ((FlightDataModifications)results.get(flights.get(1))).getAllocationPriorityNumberr());
      assertTrue(alloc.getPriorityFunction().getAlgorithmDescription(),
         alloc.getPriorityFunction().getAlgorithmDescription().contains("Scheduled"));
   }

   /**
    * Searches the component tree depth-first for a button whose text matches exactly, and returns
    * null when none does.
    */
   static javax.swing.AbstractButton find(java.awt.Container c, String text) {
      for (java.awt.Component k : c.getComponents()) {
         if (k instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton)k).getText()))
            return (javax.swing.AbstractButton)k;
         if (k instanceof java.awt.Container) {
            javax.swing.AbstractButton b = find((java.awt.Container)k, text);
            if (b != null) return b;
         }
      }
      return null;
   }
}
