package com.misarel.genlib.awt;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Provides methods to draw an outline  in the shape of a
 * box, line, or "end" line on a component surface during
 * mouse press/release/drag events.
 * <p>
 * The draw mode can be set to control the shape of the
 * outline with the following codes:
 * <UL>
 * <LI> <B>BOX:</B> An outline in the shape of a rectangle.</LI>
 * <LI> <B>LINE:</B> A simple line.</LI>
 * <LI> <B>END_LINE:</B> A line with a filled circle on one end
 * of the line.</LI>
 * </UL>
 */
public class MouseOutline {

    public static final int MODE_BOX = 0;
    public static final int MODE_LINE = 1;
    public static final int MODE_END_LINE = 2;

    protected int mouseSX;		// starting x position
    protected int mouseSY;		// starting y position
    protected int mouseCX;		// current x position
    protected int mouseCY;		// current y position
    protected Color drawColor = Color.white;	// drawing color
    protected Color xorColor = Color.black;	// xor color
    protected int drawMode;		// draw mode

    public MouseOutline() {
	this(0);
    }

    /**
     * Any mode other than the three constants draws nothing. Mode 0 is MODE_BOX.
     */
    public MouseOutline(int mode) {
	drawMode = mode;
    }

    public int getMode() {
	return drawMode;
    }

    public void setMode(int mode) {
	drawMode = mode;
    }

    public Color getDrawColor() {
	return drawColor;
    }

    public void setDrawColor(Color clr) {
	drawColor = clr;
    }

    public Color getXORColor() {
	return xorColor;
    }

    public void setXORColor(Color clr) {
	xorColor = clr;
    }

    public Point getStartPoint() {
	return new Point(mouseSX, mouseSY);
    }

    public void setStartPoint(int x, int y) {
	mouseSX = x;
	mouseSY = y;
    }

    public Point getStopPoint() {
	return new Point(mouseCX, mouseCY);
    }

    public void setStopPoint(int x, int y) {
	mouseCX = x;
	mouseCY = y;
    }

    public void mousePressed(MouseEvent e) {
	mousePressed(e.getX(), e.getY());
    }

    /**
     * Both points start equal, so the outline begins with no extent.
     */
    public void mousePressed(int x, int y) {
	mouseCX = mouseSX = x;
	mouseCY = mouseSY = y;
    }

    public void mouseReleased(MouseEvent e, Graphics g) {
	mouseReleased(e.getX(), e.getY(), g);
    }

    /**
     * Erases the last outline by drawing it once more, then records the release point. No outline
     * stays on screen.
     */
    public void mouseReleased(int x, int y, Graphics g) {
	g.setXORMode(xorColor);
	g.setColor(drawColor);
	if(drawMode == MODE_BOX) {
	    int sx, cx, sy, cy;
	    // drawRect draws nothing with a negative width or height, so the corners are sorted to
	    // handle drags upward or to the left.
	    if(mouseSX<=mouseCX) {
		sx = mouseSX;
		cx = mouseCX;
	    } else {
		sx = mouseCX;
		cx = mouseSX;
	    }
	    if(mouseSY<=mouseCY) {
		sy = mouseSY;
		cy = mouseCY;
	    } else {
		sy = mouseCY;
		cy = mouseSY;
	    }
	    g.drawRect(sx, sy, cx-sx, cy-sy);
	} else if(drawMode==MODE_LINE || drawMode==MODE_END_LINE) {
	    g.drawLine(mouseSX, mouseSY, mouseCX, mouseCY);
	    if(drawMode == MODE_END_LINE)
		g.fillOval(mouseCX-3, mouseCY-3, 7, 7);
	}
	g.setXORMode(xorColor);
	mouseCX = x;
	mouseCY = y;
    }

    public void mouseDragged(MouseEvent e, Graphics g) {
	mouseDragged(e.getX(), e.getY(), g);
    }

    /**
     * Drawing the same shape twice in XOR mode restores the pixels. The previous shape is
     * therefore drawn again to erase it, and then the new one is drawn at the updated point.
     */
    public void mouseDragged(int x, int y, Graphics g) {
	// clear last shape drawn
	g.setXORMode(xorColor);
	g.setColor(drawColor);
	if(drawMode == MODE_BOX) {
	    int sx, cx, sy, cy;
	    if(mouseSX<=mouseCX) {
		sx = mouseSX;
		cx = mouseCX;
	    } else {
		sx = mouseCX;
		cx = mouseSX;
	    }
	    if(mouseSY<=mouseCY) {
		sy = mouseSY;
		cy = mouseCY;
	    } else {
		sy = mouseCY;
		cy = mouseSY;
	    }
	    g.drawRect(sx, sy, cx-sx, cy-sy);
	} else if(drawMode==MODE_LINE || drawMode==MODE_END_LINE) {
	    g.drawLine(mouseSX, mouseSY, mouseCX, mouseCY);
	    if(drawMode == MODE_END_LINE)
		g.fillOval(mouseCX-3, mouseCY-3, 7, 7);
	}
	mouseCX = x;
	mouseCY = y;
	
	// draw current shape
	if(drawMode == MODE_BOX) {
	    int sx, cx, sy, cy;
	    if(mouseSX<=mouseCX) {
		sx = mouseSX;
		cx = mouseCX;
	    } else {
		sx = mouseCX;
		cx = mouseSX;
	    }
	    if(mouseSY<=mouseCY) {
		sy = mouseSY;
		cy = mouseCY;
	    } else {
		sy = mouseCY;
		cy = mouseSY;
	    }
	    g.drawRect(sx, sy, cx-sx, cy-sy);
	} else if(drawMode==MODE_LINE || drawMode==MODE_END_LINE) {
	    g.drawLine(mouseSX, mouseSY, mouseCX, mouseCY);
	    if(drawMode == MODE_END_LINE)
		g.fillOval(mouseCX-3, mouseCY-3, 7, 7);
	}
	g.setXORMode(xorColor);	
    }

}
