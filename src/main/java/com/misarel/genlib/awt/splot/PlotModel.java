package com.misarel.genlib.awt.splot;

import com.misarel.genlib.transform.ArrayXY;

import javax.swing.event.ListDataListener;

/**
 *  Generic graphical plot data model.
 */
public interface PlotModel {
	/**
	 *  Registers listener.  Data models may be shared among several plot
	 *  components of different types.  This means that a plot model must
	 *  support a list of data listeners.
	 */
	public void addListDataListener(ListDataListener l);

	/**
	 *  Removes listener.
	 */
	public void removeListDataListener(ListDataListener l);

	/**
	 *  Returns the plot data range.
	 */
	public ArrayXY getPlotBounds();

	/**
	 *  Returns number of data elements.
	 */
	public int getElementCount();

	/**
	 *  Returns specified element of the PlotModel.
	 */
	public ArrayXY getElement(int idx);
}
