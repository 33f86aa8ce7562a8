package com.misarel.genlib.awt.splot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 *  Manages the labels of plots.  Plot labels are the title of the graph and
 *  the axis labels.
 */
public interface PlotLabels {
	/**
	 *  Returns title of the plot.
	 */
	public String getTitle();

	/**
	 *  Returns label for the x axis.
	 */
	public String getXLabel();

	/**
	 *  Returns label for the y axis.
	 */
	public String getYLabel();

	/**
	 *  Sets the title of the graph.
	 */
	public void setTitle(String title);

	/**
	 *  Sets the label on the x axis.
	 */
	public void setXLabel(String label);

	/**
	 *  Sets the label on the y axis.
	 */
	public void setYLabel(String label);

	/**
	 *  Returns the font used to render titles.
	 */
	public Font getTitleFont();

	/**
	 *  Returns the font used to render axis labels.
	 */
	public Font getLabelFont();

	/**
	 *  Sets the font used to render titles.
	 */
	public void setTitleFont(Font f);

	/**
	 *  Sets the font used to render axis labels.
	 */
	public void setLabelFont(Font f);

	/**
	 *  Returns the color used to render titles.
	 */
	public Color getTitleColor();

	/**
	 *  Returns the color used to render axis labels.
	 */
	public Color getLabelColor();

	/**
	 *  Sets the color used to render titles.
	 */
	public void setTitleColor(Color c);

	/**
	 *  Sets the color used to render axis labels.
	 */
	public void setLabelColor(Color c);

	/**
	 *  Returns true if the y-axis labels should be drawn aligned to move from
	 *  bottom-to-top.
	 */
	public boolean isYLabelUp();

	/**
	 *  Sets the orientation of the y-axis labels.  If true, then the y-axis
	 *  labels will be aligned so that they go from bottom-to-top and if false,
	 *  the labels will go from top-to-bottom.
	 */
	public void setYLabelUp(boolean up);

	/**
	 *  Render labels with the specified graphics context in the given
	 *  dimension.
	 *
	 *  @param g Graphics context to draw in.
	 *  @param dim Desired size of labels.
	 *
	 *  @return Graphics space region drawn within the given graphics context.
	 */
	public Rectangle paint(Graphics2D g, Dimension dim);
}
