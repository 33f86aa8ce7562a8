package com.misarel.genlib.awt.splot;

import com.misarel.genlib.print.PrintFormat;
import com.misarel.genlib.transform.ArrayXY;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 *  Basic representation for plot axes.  This class provides an implementation
 *  for axes that are drawn with uniformly spaced tick marks and per label
 *  centering.  It also has basic adaptive algorithms for finding good
 *  tic (axis) intervals and formatting styles for the axis values.
 */
public class DefaultPlotAxis implements PlotAxis {
	/**
	 * Multiplying a natural log by this gives a base-10 log.
	 */
	protected final double ILOG10 = 1.0/Math.log(10);
	/**
	 * x and y each hold the lower bound, upper bound and tick step, in that order, as set by
	 * findBounds.
	 */
	protected ArrayXY axisBnds = new ArrayXY(3);
	protected Color axisColor = Color.black;
	protected Font axisFont;
	protected PrintFormat xFmt, yFmt;

	/**
	 *  Returns color to use for drawing axes.
	 */
	public Color getColor() {
		return axisColor;
	}

	/**
	 *  Sets color to use for drawing axes.
	 */
	public void setColor(Color c) {
		axisColor = c;
	}

	/**
	 *  Returns font to use for drawing axes.
	 */
	public Font getFont() {
		return axisFont;
	}

	/**
	 *  Sets font to use for drawing axes.
	 */
	public void setFont(Font f) {
		axisFont = f;
	}

	/**
	 *  Returns boundary parameters for axes.  Data range and axis intervals.
	 */
	public ArrayXY getAxisBounds() {
		return axisBnds;
	}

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
	public Rectangle paint(Graphics2D g, Dimension dim, ArrayXY bnds) {
		// With no font set, the context font is adopted and kept, so getFont reports the font
		// used.
		if (axisFont == null) {
			axisFont = g.getFont();

		} else {
			g.setFont(axisFont);
		}

		// Both axes must be rounded first, since the label formats and tick steps come from
		// findBounds.
		findBounds(bnds, 0);
		findBounds(bnds, 1);
		FontMetrics fm = g.getFontMetrics();
		// Half the ascent, less one, centers a label's baseline on its tick.
		int hascent = fm.getAscent()/2-1;

		// x labels are drawn rotated, so the widest one sets the space below the x axis.
		Dimension xfm = new Dimension(0, 0);
		float start = axisBnds.x[0];
		// Half a step of slack keeps float accumulation from dropping the last tick.
		float stop = axisBnds.x[1]+axisBnds.x[2]/2;
		float inc = axisBnds.x[2];

		for (float x = start; x <= stop; x += inc) {
			String s = xFmt.format(x);
			Rectangle2D r = fm.getStringBounds(s, g);

			if (r.getWidth() > xfm.width) {
				xfm.width = (int)r.getWidth();
			}

			if (r.getHeight() > xfm.height) {
				xfm.height = (int)r.getHeight();
			}
		}

		Dimension yfm = new Dimension(0, 0);
		start = axisBnds.y[0];
		stop = axisBnds.y[1]+axisBnds.y[2]/2;
		inc = axisBnds.y[2];

		for (float y = start; y <= stop; y += inc) {
			String s = yFmt.format(y);
			Rectangle2D r = fm.getStringBounds(s, g);

			if (r.getWidth() > yfm.width) {
				yfm.width = (int)r.getWidth();
			}

			if (r.getHeight() > yfm.height) {
				yfm.height = (int)r.getHeight();
			}
		}

		int xoff = yfm.width+4;
		int yoff = xfm.width+4;
		dim.height -= yfm.height/2;
		dim.width -= xfm.height/2;

		// The origin is the bottom-left corner, so every upward position is a negative y.
		g.setColor(axisColor);
		g.drawLine(xoff, -yoff, dim.width, -yoff);
		g.drawLine(dim.width, -yoff, dim.width, -dim.height);
		g.drawLine(xoff, -yoff, xoff, -dim.height);
		g.drawLine(xoff, -dim.height, dim.width, -dim.height);

		int width = dim.width-xoff;
		int height = dim.height-yoff;
		start = axisBnds.x[0];
		stop = axisBnds.x[1]+axisBnds.x[2]/2;
		inc = axisBnds.x[2];

		// Ticks are placed from the lower bound, as SimplePlot places the data.
		float div = 1/(axisBnds.x[1]-axisBnds.x[0]);
		// After rotating -90 degrees, text runs bottom to top and a point (a, b) in gg lands at
		// (b, -a) in g.
		Graphics2D gg = (Graphics2D)g.create();
		gg.rotate(-Math.PI/2);

		for (float x = start; x <= stop; x += inc) {
			int pos = (int)(width*(x-axisBnds.x[0])*div)+xoff;
			g.drawLine(pos, -yoff, pos, -yoff-4);
			g.drawLine(pos, -dim.height, pos, -dim.height+4);
			String s = xFmt.format(x);
			Rectangle2D r = fm.getStringBounds(s, g);
			// Right-aligns the label so it ends 3 pixels below the x axis line.
			gg.drawString(xFmt.format(x),
				yoff-(int)r.getWidth()-3, pos+hascent);
		}

		gg.dispose();
		start = axisBnds.y[0];
		stop = axisBnds.y[1]+axisBnds.y[2]/2;
		inc = axisBnds.y[2];

		div = 1/(axisBnds.y[1]-axisBnds.y[0]);

		for (float y = start; y <= stop; y += inc) {
			int pos = (int)(height*(y-axisBnds.y[0])*div)+yoff;
			g.drawLine(xoff, -pos, xoff+4, -pos);
			g.drawLine(dim.width, -pos, dim.width-4, -pos);
			String s = yFmt.format(y);
			Rectangle2D r = fm.getStringBounds(s, g);
			g.drawString(s, xoff-(int)r.getWidth()-2, -pos+hascent);
		}

		// The dashed stroke is set only after the solid frame and ticks are drawn, and it stays on
		// g afterwards.
		g.setColor(Color.gray);
		float[] dash = { 1, 5 };
		g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
			 BasicStroke.JOIN_BEVEL, 0, dash, 3));
		// Grid lines run at interior ticks only, so the frame edges stay solid.
		start = axisBnds.x[0]+axisBnds.x[2];
		stop = axisBnds.x[1]-axisBnds.x[2]/2;
		inc = axisBnds.x[2];
		div = 1/(axisBnds.x[1]-axisBnds.x[0]);

		for (float x = start; x < stop; x += inc) {
			int pos = (int)(width*(x-axisBnds.x[0])*div)+xoff;
			g.drawLine(pos, -yoff-4, pos, -dim.height+4);
		}

		start = axisBnds.y[0]+axisBnds.y[2];
		stop = axisBnds.y[1]-axisBnds.y[2]/2;
		inc = axisBnds.y[2];
		div = 1/(axisBnds.y[1]-axisBnds.y[0]);

		for (float y = start; y < stop; y += inc) {
			int pos = (int)(height*(y-axisBnds.y[0])*div)+yoff;
			g.drawLine(xoff+4, -pos, dim.width-4, -pos);
		}

		// Inner plot area, offset from the bottom-left origin, for the caller to translate into.
		return new Rectangle(xoff-1, yoff-1, width-1, height-1);
	}

	/**
	 *  Find upper and lower bounds.  Upper and lower bounds are found for
	 *  the specified axis and are rounded to reasonable tic (axis) values.
	 *
	 *  @param b Data range of axis data.
	 *  @param idx Axis index (0 for x-axis, 1 for y-axis)
	 */
	protected void findBounds(ArrayXY b, int idx) {
		double nup = 0, nlow = 0;
		double lower, upper;

		if (idx==0) {
			lower = b.x[0];
			upper = b.x[1];

		} else {
			lower = b.y[0];
			upper = b.y[1];
		}

		// A flat series gets a range around its value, so the step below is never 0.
		if (upper == lower) {
			double half = (upper == 0) ? 1 : Math.abs(upper)/10;
			lower -= half;
			upper += half;
		}

		// Starts from the power of ten at or below a tenth of the range.
		double range = (upper-lower)/10;
		double logr = Math.log(range)*ILOG10;
		double rinc = Math.pow(10, Math.floor(logr));
		int cnt = 0;

		// Multiplies the step by 2, then 2.5, then 2 each time (1, 2, 5, 10 times the start) until
		// the rounded range spans at most ten steps. Example: 0 to 37 tries step 1 (37 steps),
		// then 2 (19), then 5, giving 0 to 40 by 5.
		while (true) {
			nup = Math.ceil(upper/rinc)*rinc;
			nlow = Math.floor(lower/rinc)*rinc;
			range = nup-nlow;

			// The small excess over 10 absorbs rounding in the division.
			if (range / rinc <= 10.000001) {
				break;
			}

			if (cnt++ != 1) {
				rinc = rinc*2;
			} else {
				rinc = rinc*2.5;
			}
		}

		// Integer digits come from the larger-magnitude bound, plus one column for a minus sign.
		double f = (Math.abs(nup)>Math.abs(nlow)) ? nup: nlow;
		int n1 = (f>=0) ? 0: 1;
		f = Math.log(f)*ILOG10;
		n1 += (int)Math.ceil(f);
		int n2 = 0;

		// Steps below 1 need decimals: a step of 0.05 has log10 near -1.3, so two places.
		if (Math.abs(rinc)<1) {
			f = Math.log(Math.abs(rinc))*ILOG10;
			n2 = -(int)Math.floor(f);
		}

		String fstr = "%";

		// The width counts integer digits, decimals and the point; 0 to 40 by 5 gives "%2.0%".
		if (n2>0) {
			fstr += (n1+n2+1)+"."+n2;

		} else {
			fstr += n1+".0";
		}

		fstr += "%";

		if (idx == 0) {
			axisBnds.x[0] = (float)nlow;
			axisBnds.x[1] = (float)nup;
			axisBnds.x[2] = (float)rinc;
			xFmt = new PrintFormat(fstr);

		} else {
			axisBnds.y[0] = (float)nlow;
			axisBnds.y[1] = (float)nup;
			axisBnds.y[2] = (float)rinc;
			yFmt = new PrintFormat(fstr);
		}
	}
}
