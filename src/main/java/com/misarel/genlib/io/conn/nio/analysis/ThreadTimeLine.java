/*
 * Draws every thread's blocks as stacked rows under a time scale, for a window of log time that
 * starts as the analyzer's full range. Mouse input changes that window: a left-drag selects a span
 * to zoom into, a right-click zooms out, and a middle-drag pans. paint reads the handler's fields
 * to draw the selection or the cursor line. paint also moves the origin down as it goes, so the
 * ticks must be drawn before the rows.
 */
package com.misarel.genlib.io.conn.nio.analysis;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ThreadTimeLine extends Canvas {
	private final MouseHandler mouseHandler = new MouseHandler();
	private BufferedImage bufferedImage = null;

	private long screenStart;
	private long screenEnd;
	private SelPoolAnalyzer analyzer;
	
	public ThreadTimeLine(SelPoolAnalyzer spa) {
		analyzer = spa;
		screenStart = spa.totalStart;
		screenEnd = spa.totalEnd;
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
	}

	public Dimension getPreferredSize() {
		// Allows ten pixels per thread row, plus forty for the thirty-pixel tick band and a
		// margin.
		return new Dimension(800, (analyzer.getNumThreads()+4)*10);
	}

	/* Display (and do it efficiently) */
	public void update(Graphics g) {
		/* Create new Buffered Image if necessary */
		if (bufferedImage == null 
				|| bufferedImage.getWidth() != getWidth()
				|| bufferedImage.getHeight() != getHeight()) 
		{
			bufferedImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		}

		/* Display into image, and paint on top of caller */
		Graphics bg = bufferedImage.getGraphics();
		// paint draws into the image only within the region being redrawn, and then the image is
		// copied onto g in one step.
		bg.setClip(g.getClip()); /* Only paint the requested region */
		paint(bg);
		bg.dispose();
		g.drawImage(bufferedImage, 0, 0, null);
	}

	/* Actual paint method (unoptimized) */
	public void paint(Graphics g) {
		/* Paint background */
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(0, 0, getWidth(), getHeight());

		/* Paint selectSection */
		switch (mouseHandler.activeButton) {
		// activeButton 1 means a left-button drag, so the selected span is shaded; 0 means no
		// button is down, so only the cursor line is drawn.
		case 1:
			g.setColor(Color.GRAY);
			g.fillRect(mouseHandler.mouseAnchor, 0, 
					mouseHandler.mouseDest - mouseHandler.mouseAnchor, 
					getHeight());
			break;
		case 0:
			/* Display Anchor Only */
			g.setColor(Color.BLACK);
			g.drawLine(mouseHandler.mouseAnchor, 0, mouseHandler.mouseAnchor, getHeight());
			break;
		}

		/* Draw the time scale ticks */
		drawTicks(g);
		
		/* Paint Thread Jobs */
		for (int i = 0; i < analyzer.getNumThreads(); i++) {
			ThreadInfo info = analyzer.getThreadInfo(i);
			info.paint(g, screenStart, screenEnd, getWidth());
			g.translate(0, 10);
		}
	} 

	public void drawTicks(Graphics g) {

		/* Determine tickSpacing */
		int[] tickDurations = {
				1,
				10,
				50,
				100,
				250,
				500,
				1000,
				5000,
				15000,
				30000,
				60000,
				300000,
				900000,
				1800000,
				3600000
		};
		int minLabelSpacing = 80; /* minimum pixel spacing between labels */
		int tickHeight = 10;
		float screenDuration = screenEnd - screenStart;
		
		int tickIndex;
		// Picks the first duration whose spacing exceeds 80 pixels. For a 10000 ms window 800
		// pixels wide, 1000 gives exactly 80, so 5000 is chosen.
		for (tickIndex = 0; tickIndex < tickDurations.length; tickIndex++) {
			/* Determine interval of each tick (in pixels) */
			float tickSpacing;
			tickSpacing = tickDurations[tickIndex] / screenDuration * getWidth();			
			
			if (tickSpacing > minLabelSpacing) 
				break;
		}
		if (tickIndex >= tickDurations.length) return; // no valid tick spacing to draw
		int tick_dur = tickDurations[tickIndex];

		/* Draw */
		long tick = screenStart + tick_dur;
		// Rounds down to a multiple of the duration, giving the first multiple strictly after
		// screenStart; for example, a start of 12300 with a duration of 5000 gives 15000.
		tick -= tick % tick_dur;
		
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), tickHeight*2);
		g.setColor(Color.BLACK);
		
		SimpleDateFormat fmt;
		if (tick_dur <= 500) {
			fmt = new SimpleDateFormat("HH:mm:ss.SSS");
		} else {
			fmt = new SimpleDateFormat("HH:mm:ss");
		}
		
		while (tick < screenEnd) {
			int x = (int) ( (tick - screenStart) / screenDuration * getWidth());
			g.drawLine(x, tickHeight, x, tickHeight*2);
			g.drawString(fmt.format(new Date(tick)), x, tickHeight);
			tick += tick_dur;
		}
		
		// Moves the origin below the scale so the thread rows drawn next sit beneath it.
		g.translate(0, tickHeight * 3);		
	}
	
	

	/* ************************************************************************ */
	/* Handles events */
	class MouseHandler extends MouseAdapter 
	implements MouseMotionListener
	{
		int mouseAnchor = Integer.MIN_VALUE;
		int mouseDest = Integer.MIN_VALUE;
		int activeButton = 0;

		public void mousePressed(MouseEvent e) {
			mouseAnchor = e.getX();
			activeButton = e.getButton();
			if (activeButton == MouseEvent.BUTTON1) 
				mouseDest = mouseAnchor;
		}

		public void mouseReleased(MouseEvent e) {
			long total_dur = screenEnd - screenStart;

			switch (e.getButton()) {
			case MouseEvent.BUTTON3:
				// Widens the window by half its length on each side, tripling it; for example,
				// 1000-2000 becomes 500-2500. The result is then clamped to the logged range.
				screenStart -= (total_dur >> 1);
				screenEnd += (total_dur >> 1);
				if (screenStart < analyzer.totalStart) 
					screenStart = analyzer.totalStart;

				if (screenEnd > analyzer.totalEnd) 
					screenEnd = analyzer.totalEnd;

				repaint();
				break;
			case MouseEvent.BUTTON1:
				if (mouseDest > mouseAnchor) {
					// Pixel positions scale into the current window: at width 800 with window
					// 0-8000, a drag from 100 to 300 gives 1000-3000. The span is kept at least 2
					// ms long, and a drag ending left of the anchor changes nothing.
					long new_start = (long) ((double) mouseAnchor / (double) getWidth() * total_dur) + screenStart;
					long new_end = (long) ((double) mouseDest / (double) getWidth() * total_dur) + screenStart;
					screenStart = new_start;
					screenEnd = Math.max(new_end, new_start+2);
					repaint();
				}
				break;
			}
			activeButton = 0;
		}

		public void mouseDragged(MouseEvent e) {
			switch (activeButton) {
			case MouseEvent.BUTTON1:
				// Repaints up to the farther of the old and new end, so shrinking a selection also
				// clears the area it left.
				int repaint_width = Math.max(mouseDest, e.getX()) - mouseAnchor;
				mouseDest = e.getX();
				repaint(mouseAnchor, 0, repaint_width, getHeight());
				break;
			case MouseEvent.BUTTON2:
				// The pixel delta becomes a time delta, and the anchor moves on every event, so
				// each drag step shifts the window only by its own movement. Dragging right moves
				// the window earlier.
				int d = (int) ((double) (e.getX() - mouseAnchor) / (double) getWidth() * (screenEnd-screenStart));
				mouseAnchor = e.getX();
				screenStart -= d;
				screenEnd -= d;
				repaint();
				break;
			}
		}

		/* Called when mouse leaves window */
		public void mouseExited(MouseEvent e) {
			if (activeButton == MouseEvent.NOBUTTON) {
				int last_anchor = mouseAnchor;
				// A value of -1 places the cursor line off the canvas, and the old column is
				// repainted to erase it.
				mouseAnchor = -1;
				repaint(last_anchor, 0, 1, getHeight());
			}
		}

		public void mouseMoved(MouseEvent e) {
			int last_anchor = mouseAnchor;
			mouseAnchor = e.getX();
			// Only the one-pixel columns of the old and new cursor line are repainted.
			repaint(last_anchor, 0, 1, getHeight());
			repaint(mouseAnchor, 0, 1, getHeight());
		}
	}
}
