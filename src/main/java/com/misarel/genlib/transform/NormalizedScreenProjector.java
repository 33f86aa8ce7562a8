package com.misarel.genlib.transform;

import java.awt.Dimension;

/**
 * <p>Class for screen projecting points in view coordinates, or simply
 * x [-1, +1] and y [-1, +1] normalized space, into actual screen pixels in
 * the x [0, viewwidth] and y [viewheight, 0] range of pixels.  Data which has
 * been screen projected is assumed to be ready to hand off to the graphics
 * primitive drawing routines.  The aspect ratio is kept by scaling both axes
 * with the smaller half-extent of the view, and y is flipped.</p>
 *
 * @see com.misarel.genlib.transform.AbstractProjection
 * @see com.misarel.genlib.transform.Transform
 */

public class NormalizedScreenProjector
    implements XForm
{
    public String getName() { return "NormalizedScreenProjector"; }

    /**
     * Example: a 641x481 window gives W = 320 and H = 240. Both scales take the smaller value,
     * 240, so pixels stay square and the wider axis is centered.
     */
    public void update(Transform t) {
        Dimension d = t.getSize();
        SX = W = (d.width-1.0f)*.5f;
        SY = H = (d.height-1.0f)*.5f;
        if (SY > SX) {
            SY = SX;
        } else {
            SX = SY;
        }
        ISX = 1.0f/SX;  ISY = 1.0f/SY;
    }

    public PointXYZ transform(PointXYZ p) {
        p.x = SX * p.x + W;
        // Screen y grows downward, so the sign is flipped. With the window above, y = +1 maps to
        // row 0 and y = -1 maps to row 480.
        p.y = H - SY * p.y;
        return p;
    }

    public ArrayXYZ transform(ArrayXYZ a) {
        for (int i=a.x.length-1;  i>=0;  i--) {
            a.x[i] = SX * a.x[i] + W;
            a.y[i] = H - SY * a.y[i];
        }
        return a;
    }

    /**
     * Exact inverse of transform. Update must have run for the current window size.
     */
    public void untransform(PointXYZ p) {
        p.x = (p.x - W) * ISX;
        p.y = (H - p.y) * ISY;
    }

    public void untransform(ArrayXYZ a) {
        for (int i=a.x.length-1;  i>=0;  i--) {
            a.x[i] = (a.x[i] - W) * ISX;
            a.y[i] = (H - a.y[i]) * ISY;
        }
    }

    protected float
        SX, SY,
        W, H,
        ISX, ISY;
}

// EOF
