package com.misarel.genlib.transform;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

/**
 * Class for drawing 3D (or 2D) graphics through the Java graphics primitives
 * (i.e. through <tt>Graphics2D</tt>). Use might be something like this:
 * <pre>
 *   // suppose g is your Graphics2D instance
 *   Graphics3D g3d = new Graphics3D(g, transform);
 *   g3d.setColor(Color.cyan);
 *   g3d.fillPolygon(polygon);
 *   g3d.setColor(Color.blue);
 *   g3d.drawPolygon(polygon);
 * </pre>
 *
 * @see com.misarel.genlib.transform.Transform
 */

public class Graphics3D {
    protected Graphics2D g2D;
    protected Transform xForm;

    public Graphics3D(Graphics2D g, Transform tx) {
        g2D = g;
        xForm = tx;
    }

    /**
     * Returns the width of the (on-screen) rendering area.
     */
    public int getWidth() {
        // All size queries delegate to the transform, so they follow any later setTransform or
        // setSize.
        return xForm.getWidth();
    }

    /**
     * Returns the height of the (on-screen) rendering area.
     */
    public int getHeight() {
        return xForm.getHeight();
    }

    /**
     * Returns the size of the (on-screen) rendering area.
     */
    public Dimension getSize() {
        return xForm.getSize();
    }

    /**
     * Sets the size of the window to the given.
     */
    public void setSize(Dimension dim) {
        xForm.setSize(dim);
    }

    /**
     * Returns the <tt>Graphics2D</tt> instance.
     */
    public Graphics2D getGraphics() {
        return g2D;
    }

    /**
     * Sets the <tt>Graphics2D</tt> instance of this graphics object.
     */
    public void setGraphics2D(Graphics2D g) {
        g2D = g;
    }

    /**
     * Returns the transformer/renderer being used.
     */
    public Transform getTransform() {
        return xForm;
    }

    /**
     * Sets the transformer/renderer used.
     */
    public void setTransform(Transform tx) {
        xForm = tx;
    }

    /**
     * Clears the rendering area with the given color.
     */
    public void clearScreen(Color c) {
        // Leaves the graphics color set to c, so callers must set the drawing color again
        // afterwards.
        g2D.setColor(c);
        Dimension d = xForm.getSize();
        g2D.fillRect(0, 0, d.width, d.height);
    }

    /**
     * Draws a point. (This draws an actual on-screen pixel with the current
     * color.)
     */
    public void drawPoint(PointXY p) {
        // A null result means the transform rejected the point, and then nothing is drawn.
        PointXY q = xForm.transform(p);
        // A zero-length line is how a single pixel is drawn; the float coordinates are truncated
        // toward zero by the cast.
        if (q != null) g2D.drawLine((int)q.x, (int)q.y, (int)q.x, (int)q.y);
    }

    /**
     * Draws a line between the two given points.
     */
    public void drawLine(PointXY p1, PointXY p2) {
        // Building a two-vertex array sends the segment through the array transform, the same path
        // that polylines take, instead of transforming each end point on its own.
        ArrayXY a = new ArrayXY(2);
        a.x[0] = p1.x;  a.y[0] = p1.y;
        a.x[1] = p2.x;  a.y[1] = p2.y;
        drawLine(a);
    }

    /**
     * Draws a polyline (i.e. non-closed polygon) with the vertices of the
     * given <tt>ArrayXY</tt> instance.
     */
    public void drawLine(ArrayXY a) {
        // A null result means the transform rejected the whole vertex list, and then nothing is
        // drawn.
        ArrayXY ta = xForm.transform(a);
        if (ta != null) g2D.drawPolyline(ta.getXIntArray(), ta.getYIntArray(),
            ta.size());
    }

    /**
     * Draws a polygon by drawing a line between the vertices of the given
     * <tt>ArrayXY</tt> instance, connecting the last vertex with the first.
     */
    public void drawPolygon(ArrayXY a) {
        ArrayXY ta = xForm.transform(a);
        if (ta != null) g2D.drawPolygon(ta.getXIntArray(), ta.getYIntArray(),
            ta.size());
    }

    /**
     * Draws a filled polygon by filling in the interior defined by the
     * vertices of the given <tt>ArrayXY</tt> instance.
     */
    public void fillPolygon(ArrayXY a) {
        ArrayXY ta = xForm.transform(a);
        if (ta != null) g2D.fillPolygon(ta.getXIntArray(), ta.getYIntArray(),
            ta.size());
    }

    /**
     * Sets the drawing color to the given.
     */
    public void setColor(Color c) {
        g2D.setColor(c);
    }

    /**
     * Sets the Graphics stroke.
     */
    public void setStroke(Stroke s) {
        g2D.setStroke(s);
    }

    /**
     * Returns the font metrics of the current font.
     */
    public FontMetrics getFontMetrics() {
        return g2D.getFontMetrics();
    }

    /**
     * Sets the current font.
     */
    public void setFont(Font f) {
        g2D.setFont(f);
    }

    /**
     * Transforms a point (in model coordinates) into window coordinates.
     */
    public Point transform(PointXY p) {
        // The cast truncates toward zero, so (3.9, -0.5) becomes (3, 0). Returns null when the
        // transform rejects the point.
        PointXY rp = xForm.transform(p);
        if (rp != null) return new Point((int)rp.x, (int)rp.y);
        else return null;
    }

    /**
     * Transforms an array of points (in model coordinates) into window
     * coordinates.
     */
    public Array transform(ArrayXY a) {
        // Returns null when the transform rejects the array; otherwise the result is wrapped in a
        // new Array.
        ArrayXY ra = xForm.transform(a);
        if (ra != null) return new Array(ra);
        else return null;
    }

    /**
     * Inverse-transforms a point (in window coordinates) into model
     * coordinates.
     */
    public PointXY untransform(PointXY p) {
        return xForm.untransform(p);
    }

    /**
     * Inverse-transforms an array of points (in window coordinates) into model
     * coordinates.
     */
    public ArrayXY untransform(ArrayXY a) {
        return xForm.untransform(a);
    }
}

// EOF
