package com.misarel.genlib.res_alloc.traffic_class;

import com.misarel.genlib.res_alloc.flight.FlightDataInterface;

import java.util.Collection;

/**
 * This interface is a collection of related TrafficClasses
 */
public interface TrafficClassSetInterface extends Cloneable {

	/**
	 * Assigns the specified FlightDataInterface Object to TrafficClasses of this TrafficClassSet
	 *
	 * @param flight The FlightData Object to assign
	 * @param atomicAssignments A Collection of TrafficClasses to be consumed by this FlightData
	 */
	 void assign(FlightDataInterface flight, Collection atomicAssignments);

	/**
	 * Clears all TrafficClass assignments at this TrafficClassSet
	 */
	 void clearAssignments();

	/**
	 * Returns an instance of TrafficClassResultInterface which reports on the traffic rates at this TrafficClassSet
	 * measured against the supplied rate goals
	 *
	 * @param flight A FlightDataInterface associated with the desired result
	 * @param rateGoalList A Collection of the rate goals
	 * @return a TrafficClassResultInterface Object
	 */
	 TrafficClassResultInterface getDeviationResults(FlightDataInterface flight, Collection rateGoalList);

	/**
	 * Returns a Collection of the TrafficClass names at this TrafficClassSet.
	 *
	 * @return A Collection of TrafficClass names at this TrafficClassSet
	 */
	 Collection getTrafficClassNames();

	/**
	 * Returns a Collection of TrafficClasses associated with the specified FlightDataInterface at this TrafficClassSet.
	 * For a generic return of all traffic class names, see getTrafficClassNames().
	 *
	 * @param flight a FlightDataInterface Object
	 * @return A Collection of TrafficClasses at this TrafficClassSet
	 */
	 Collection getTrafficClasses(FlightDataInterface flight);

	/**
	 * Returns a clone of this TrafficClassSet
	 *
	 * @return A clone of this TrafficClassSet
	 */
	 Object clone();
}
