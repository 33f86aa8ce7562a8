package com.misarel.genlib.awt.splot;

import com.misarel.genlib.transform.ArrayXY;
import com.misarel.genlib.transform.PointXY;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 *  Simple generic plot component.  This component supports dynamically
 *  changing the components of the plot as long as those components respect
 *  a common protocol for communicating information.  Furthermore, the rest
 *  of the plot components do not have to be changed in order to use one of the
 *  components.
 */
public class SimplePlot extends JPanel implements ListDataListener {
	protected JComponent graphTitle;
	protected JComponent graphXLabel;
	protected JComponent graphYLabel;
	protected PlotModel plotModel;
	protected PlotView plotView;
	protected PlotAxis plotAxis;
	protected PlotLabels plotLabels;
	protected Point gTrans;
	protected PointXY pScale, pOffset;
	protected ArrayXY bPnts;

	/**
	 *  Constructs a new plot component with the specified model and view.
	 */
	public SimplePlot(PlotModel pmodel, PlotView pview) {
		plotModel = pmodel;
		plotView = pview;

		if (plotModel != null) {
			// Registered so model changes trigger a repaint; setModel removes it from the old
			// model.
			plotModel.addListDataListener(this);
			bPnts = plotModel.getPlotBounds();
		}

		if (plotView != null) {
			plotAxis = plotView.getPreferredAxis();

		} else {
			plotAxis = new DefaultPlotAxis();
		}

		plotLabels = new DefaultPlotLabels();
		setBackground(Color.white);
		setBorder(new BevelBorder(BevelBorder.RAISED));
		setLayout(new BorderLayout());
	}

	/**
	 *  Reads the bounds again and repaints when element is added through the model.
	 */
	public void intervalAdded(ListDataEvent evt) {
		bPnts = plotModel.getPlotBounds();
		repaint();
	}

	/**
	 *  Reads the bounds again and repaints when element is removed through the model.
	 */
	public void intervalRemoved(ListDataEvent evt) {
		bPnts = plotModel.getPlotBounds();
		repaint();
	}

	/**
	 *  Reads the bounds again and repaints when element is changed through the model.
	 */
	public void contentsChanged(ListDataEvent evt) {
		bPnts = plotModel.getPlotBounds();
		repaint();
	}

	/**
	 *  Preferred size of plot.
	 */
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(640, 480);
	}

	/**
	 *  Draws the plot with the object components.
	 */
	@Override
	public void paint(Graphics gg) {
		Graphics2D g = (Graphics2D)gg.create();
		Dimension d = getSize();

		// With no model nothing is drawn, not even the background.
		if (plotModel == null) {
			g.dispose();
			return;
		}

		super.paint(gg);

		// Move the origin to the bottom-left corner; upward is negative y.
		g.translate(0, d.height-1);
		// gTrans tracks the total translation from component pixels to the plot origin, for
		// screenToModel.
		gTrans = new Point(0, d.height-1);

		if (plotLabels != null) {
			// Each stage draws on its own copy so its rotations, strokes and fonts do not leak
			// into later stages.
			Graphics2D tg = (Graphics2D)g.create();
			Rectangle r = plotLabels.paint(tg, d);
			tg.dispose();
			// The returned area is measured upward, so its y becomes a negative translation; later
			// stages get only what remains.
			g.translate(r.x, -r.y);
			d.width = r.width;
			d.height = r.height;
			gTrans.x += r.x;
			gTrans.y -= r.y;
		}

		if (plotAxis != null) {
			Graphics2D tg = (Graphics2D)g.create();
			Rectangle r = plotAxis.paint(tg, d, bPnts);
			// Keeps the axis's rounded bounds so the data lines up with the ticks; they are also
			// the input to the next paint.
			bPnts = plotAxis.getAxisBounds();
			tg.dispose();
			g.translate(r.x, -r.y);
			d.width = r.width;
			d.height = r.height;
			gTrans.x += r.x;
			gTrans.y -= r.y;
		}

		// Pixels per data unit; for example, 500 pixels over 0 to 40 gives 12.5.
		double sx = (double)d.width/(bPnts.x[1]-bPnts.x[0]);
		double sy = (double)d.height/(bPnts.y[1]-bPnts.y[0]);
		pScale = new PointXY((float)sx, (float)sy);
		pOffset = new PointXY(-bPnts.x[0], -bPnts.y[0]);
		AffineTransform tx = new AffineTransform();
		// y is scaled negatively because up is negative y here. The translate applies first, so a
		// value v maps to (v - lower) times the scale.
		tx.scale(sx, -sy);
		tx.translate(-bPnts.x[0], -bPnts.y[0]);

		if (plotView != null) {
			Graphics2D tg = (Graphics2D)g.create();
			plotView.paint(tg, plotModel, tx);
			tg.dispose();
		}
		g.dispose();
	}

	/**
	 *  Returns graph model.
	 */
	public PlotModel getModel() {
		return plotModel;
	}

	/**
	 *  Sets graph model.
	 */
	public void setModel(PlotModel model) {
		if (plotModel != null) {
			plotModel.removeListDataListener(this);
		}

		plotModel = model;

		if (plotModel != null) {
			bPnts = plotModel.getPlotBounds();
			plotModel.addListDataListener(this);
		}
	}

	/**
	 *  Returns GUI view.
	 */
	public PlotView getView() {
		return plotView;
	}

	/**
	 *  Sets GUI view.
	 */
	public void setView(PlotView view) {
		plotView = view;
	}

	/**
	 *  Returns type of axis.
	 */
	public PlotAxis getAxis() {
		return plotAxis;
	}

	/**
	 *  Sets type of axis.
	 */
	public void setAxis(PlotAxis axis) {
		plotAxis = axis;
	}

	/**
	 *  Returns labels for the title, x axis, and y axis.
	 */
	public PlotLabels getLabels() {
		return plotLabels;
	}

	/**
	 *  Sets labels for the title, x axis, and y axis.
	 */
	public void setPlotLabels(PlotLabels labels) {
		plotLabels = labels;
	}

	/**
	 *  Converts a screen point to a model coordinate point.
	 */
	public PointXY screenToModel(Point p) {
		// Null until the first paint, and afterwards based on the layout of the last paint.
		if (gTrans != null && pScale != null && pOffset != null) {
			PointXY rp = new PointXY();
			rp.x = (float)p.x-gTrans.x;
			rp.y = (float)gTrans.y-p.y;
			// Inverts the transform as pixel offset divided by scale, plus the lower bound. With
			// gTrans.x 60, scale 12.5 and lower 0, pixel 185 gives 10.
			rp.x -= pOffset.x*pScale.x;
			rp.y -= pOffset.y*pScale.y;
			rp.x /= pScale.x;
			rp.y /= pScale.y;
			return rp;
		}

		return null;
	}
}
