package com.misarel.genlib.res_alloc.traffic_class;

/**
 * The result of a deviation analysis of a TrafficClassSet
 */
public interface TrafficClassResultInterface extends Cloneable {

	/**
	 * Returns the highest deviation recorded in this TrafficClassResultInterface
	 *
	 * @return The deviation amount as a float
	 */
	 float getHighestDeviationAmount();

	/**
	 * Returns the rate goal belonging to the highest deviation
	 *
	 * @return The goal, a float
	 */
	 float getGoalForHighestDeviation();
}
