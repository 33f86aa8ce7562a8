package com.misarel.genlib.awt.splot;

import java.awt.Graphics2D;

/**
 *  A graphic plot data model with attributes.  An AttributePlotModel provides
 *  encodes both data values and graphics attributes.  This is important for
 *  things like pie charts, which require that each plot element be drawn with
 *  a different color.
 */
public interface AttributePlotModel extends PlotModel {
	/**
	 *  Set custom graphics attributes for the specified element index.
	 */
	public void setAttributes(Graphics2D g, int idx);
}
