package com.misarel.genlib.awt.splot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;

/**
 *  Default plot labels.  Manages plot titles and axis labels.  Each label is
 *  drawn in memoryless fashion using information stored in the object.
 */
public class DefaultPlotLabels implements PlotLabels {
	protected String titleText = null;
	protected String xLblText = null;
	protected String yLblText = null;
	protected Font titleFont = null;
	protected Font lblFont = null;
	protected Color titleColor = Color.black;
	protected Color lblColor = Color.black;
	protected boolean drawYUp = true;

	/**
	 *  Constructs labels with no text.
	 */
	public DefaultPlotLabels() { }

	/**
	 *  Returns title of the plot.
	 */
	public String getTitle() {
		return titleText;
	}

	/**
	 *  Returns label for the x axis.
	 */
	public String getXLabel() {
		return xLblText;
	}

	/**
	 *  Returns label for the y axis.
	 */
	public String getYLabel() {
		return yLblText;
	}

	/**
	 *  Sets the title of the graph.
	 */
	public void setTitle(String title) {
		titleText = title;
	}

	/**
	 *  Sets the label on the x axis.
	 */
	public void setXLabel(String label) {
		xLblText = label;
	}

	/**
	 *  Sets the label on the y axis.
	 */
	public void setYLabel(String label) {
		yLblText = label;
	}

	/**
	 *  Returns the font used to render titles.
	 */
	public Font getTitleFont() {
		return titleFont;
	}

	/**
	 *  Returns the font used to render axis labels.
	 */
	public Font getLabelFont() {
		return lblFont;
	}

	/**
	 *  Sets the font used to render titles.
	 */
	public void setTitleFont(Font f) {
		titleFont = f;
	}

	/**
	 *  Sets the font used to render axis labels.
	 */
	public void setLabelFont(Font f) {
		lblFont = f;
	}

	/**
	 *  Returns the color used to render titles.
	 */
	public Color getTitleColor() {
		return titleColor;
	}

	/**
	 *  Returns the color used to render axis labels.
	 */
	public Color getLabelColor() {
		return lblColor;
	}

	/**
	 *  Sets the color used to render titles.
	 */
	public void setTitleColor(Color c) {
		titleColor = c;
	}

	/**
	 *  Sets the color used to render axis labels.
	 */
	public void setLabelColor(Color c) {
		lblColor = c;
	}

	/**
	 *  Returns true if the y-axis labels are to be drawn from
	 *  bottom-to-top.
	 */
	public boolean isYLabelUp() {
		return drawYUp;
	}

	/**
	 *  Sets the orientation of the y-axis labels.  If true, then the y-axis
	 *  labels will be aligned so that they go from bottom-to-top and if false,
	 *  the labels will go from top-to-bottom.
	 */
	public void setYLabelUp(boolean b) {
		drawYUp = b;
	}

	/**
	 *  Render labels with the specified graphics context in the given
	 *  dimension.
	 *
	 *  @param g Graphics context to draw in.
	 *  @param dim Desired size of labels.
	 *
	 *  @return Visible region within the given graphics context.
	 */
	public Rectangle paint(Graphics2D g, Dimension dim) {
		Rectangle rect = new Rectangle(0, 0, dim.width, dim.height);

		// Default fonts are derived once from the context and kept: bold, with the title two
		// points larger.
		if (titleFont == null) {
			Font f = g.getFont();
			titleFont = new Font(f.getFontName(), Font.BOLD, f.getSize()+2);
		}

		if (lblFont == null) {
			Font f = g.getFont();
			lblFont = new Font(f.getFontName(), Font.BOLD, f.getSize());
		}

		// Text that is null or only whitespace is skipped; blank lines are dropped too, since the
		// tokenizer skips empty tokens.
		if (titleText != null && titleText.trim().length() > 0) {
			g.setColor(titleColor);
			g.setFont(titleFont);
			FontMetrics fm = g.getFontMetrics();
			StringTokenizer tok = new StringTokenizer(titleText.trim(), "\n");

			// Draw title at top of graph.
			while (tok.hasMoreTokens()) {
				String str = tok.nextToken();
				Rectangle2D r = fm.getStringBounds(str, g);
				int x = (dim.width - (int)r.getWidth())/2;
				// y is negated because the origin is bottom-left; each line takes its height off
				// the top of rect.
				int y = rect.height-fm.getAscent();
				g.drawString(str, x, -y);
				// The compound assignment truncates the double height to an int.
				rect.height -= r.getHeight();
			}
		}

		g.setColor(lblColor);
		g.setFont(lblFont);
		FontMetrics fm = g.getFontMetrics();

		if (xLblText != null && xLblText.trim().length() > 0) {
			// Reversing the whole text makes the tokenizer yield the last line first, so lines
			// stack upward from the bottom; each token is reversed back before drawing.
			StringBuffer sbuf = new StringBuffer(xLblText.trim()).reverse();
			StringTokenizer tok = new StringTokenizer(sbuf.toString(), "\n");

			while (tok.hasMoreTokens()) {
				sbuf = new StringBuffer(tok.nextToken()).reverse();
				String str = sbuf.toString();
				Rectangle2D r = fm.getStringBounds(str, g);
				int x = (dim.width - (int)r.getWidth())/2;
				int y = rect.y+fm.getDescent();
				g.drawString(str, x, -y);
				// Each x label line raises the bottom of the remaining area.
				rect.y += r.getHeight();
				rect.height -= r.getHeight();
			}
		}

		// After rotating -90 degrees, drawString(a, b) lands at device (b, -a), so the y label
		// reads bottom to top; rotating +90 degrees lands it at (-b, a), reading top to bottom.
		g.rotate(drawYUp ? -Math.PI/2 : Math.PI/2);

		if (yLblText != null && yLblText.trim().length() > 0) {
			String text = drawYUp ? yLblText.trim() : new StringBuffer(yLblText.trim()).reverse().toString();
			StringTokenizer tok = new StringTokenizer(text, "\n");

			while (tok.hasMoreTokens()) {
				String str = tok.nextToken();
				if (!drawYUp)
					str = new StringBuffer(str).reverse().toString();
				Rectangle2D r = fm.getStringBounds(str, g);
				int x = rect.x+fm.getAscent()+fm.getLeading();
				// Here x is the device column and y the position along the line, centering it over
				// the full height; each further line moves right.
				int y = (dim.height-(int)r.getWidth())/2;
				if (drawYUp)
					g.drawString(str, y, x);
				else
					g.drawString(str, -y-(int)r.getWidth(), -(x-fm.getAscent()+fm.getDescent()));
				rect.x += r.getHeight();
				rect.width -= r.getHeight();
			}
		}

		// Undoes the rotation for later drawing on g.
		g.rotate(drawYUp ? Math.PI/2 : -Math.PI/2);
		// Area left after the title and labels; x and y are offsets from the bottom-left corner.
		return rect;
	}
}
