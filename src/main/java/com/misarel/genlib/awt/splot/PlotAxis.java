package com.misarel.genlib.awt.splot;

import com.misarel.genlib.transform.ArrayXY;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 *  Representation for plot axes.  A PlotAxis is responsible for defining the
 *  content-specific graphics space.  PlotView objects draw their content in
 *  the space defined by the PlotAxis.  An example of different axis types
 *  might be lat-lon, Cartesian (x-y), or log-log.
 */
public interface PlotAxis {
	/**
	 *  Returns color to use for drawing axes.
	 */
	public Color getColor();

	/**
	 *  Sets color to use for drawing axes.
	 */
	public void setColor(Color c);

	/**
	 *  Returns font to use for drawing axes.
	 */
	public Font getFont();

	/**
	 *  Sets font to use for drawing axes.
	 */
	public void setFont(Font f);

	/**
	 *  Returns boundary parameters for axes.
	 */
	public ArrayXY getAxisBounds();

	/**
	 *  Draw the x and y axes in the dimensions.  The x and y ranges must be
	 *  specified in the boundary parameter object.
	 *
	 *  @param g Graphics context to draw axis in.
	 *  @param dim Dimension of area to draw axis in.
	 *  @param bnds Data range of axis data.
	 *
	 *  @return G-space bounds of the axis in the given dimension.
	 */
	public Rectangle paint(Graphics2D g, Dimension dim, ArrayXY bnds);
}
