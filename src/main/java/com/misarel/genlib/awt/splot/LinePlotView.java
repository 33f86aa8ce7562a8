package com.misarel.genlib.awt.splot;

import com.misarel.genlib.transform.ArrayXY;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 *  A view that displays line plots.  The data model has a list of line data
 *  to display.
 */
public class LinePlotView implements PlotView {
	protected Color plotColor = Color.blue;

	/**
	 *  Returns a 2-d axis for displaying line plots.
	 */
	public PlotAxis getPreferredAxis() {
		return new DefaultPlotAxis();
	}

	/**
	 *  Returns default color of lines.  The color only applies if the
	 *  underlying data model is NOT an AttributePlotModel.
	 */
	public Color getPlotColor() {
		return plotColor;
	}

	/**
	 *  Sets default color of lines.  The color only applies if the
	 *  underlying data model is NOT an AttributePlotModel.
	 */
	public void setPlotColor(Color c) {
		plotColor = c;
	}

	/**
	 *  Draws the model with a list of lines.  If the model is an instance of
	 *  AttributePlotModel, then attributes for each line are set through it.
	 */
	public void paint(Graphics2D gg, PlotModel model, AffineTransform tx) {
		// Works on a copy so color and attribute changes do not reach the caller's context.
		Graphics2D g = (Graphics2D)gg.create();
		g.setColor(plotColor);
		int nlines = model.getElementCount();

		for (int i=0; i<nlines; i++) {
			ArrayXY xy = model.getElement(i);
			GeneralPath path = new GeneralPath();
			int sz = xy.size();

			for (int j=0; j<sz; j++) {
				if (j!=0) {
					path.lineTo(xy.x[j], xy.y[j]);

				} else {
					path.moveTo(xy.x[j], xy.y[j]);
				}
			}

			// Attributes set here stay on g for later elements unless the model sets them again,
			// since plotColor is applied only once before the loop.
			if (model instanceof AttributePlotModel) {
				((AttributePlotModel)model).setAttributes(g, i);
			}

			// Transforming the shape rather than g keeps the stroke width in pixels, unscaled by
			// tx.
			g.draw(path.createTransformedShape(tx));
		}

		g.dispose();
	}
}
