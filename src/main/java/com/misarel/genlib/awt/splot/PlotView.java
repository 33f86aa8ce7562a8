package com.misarel.genlib.awt.splot;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 *  Manages visual representation of plot data.
 */
public interface PlotView {
	/**
	 *  Returns axis preferred by the renderer.
	 */
	public PlotAxis getPreferredAxis();

	/**
	 *  Default color to use when drawing the plot data.
	 */
	public Color getPlotColor();

	/**
	 *  Sets default color to use when drawing the plot data.
	 */
	public void setPlotColor(Color c);

	/**
	 *  Render plot data with the specified graphics context.
	 *
	 *  @param g Graphics context to use for rendering.
	 *  @param model Data model to obtain data values from.
	 *  @param tx Affine transform for converting data values to screen pixels.
	 */
	public void paint(Graphics2D g, PlotModel model, AffineTransform tx);
}
