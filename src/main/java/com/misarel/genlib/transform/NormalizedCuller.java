/*
 * Rejects points outside x, y in [-1, +1] or not beyond the near plane N, which update reads from
 * the camera. Accepted input is returned unchanged, and rejected input is returned as null.
 */
package com.misarel.genlib.transform;

public final class NormalizedCuller
    implements XForm
{
    public String getName() { return "NormalizedCuller";  }

    public void update(Transform t) {
        N = t.getCamera().getNearPlane();
    }

    public PointXYZ transform(PointXYZ p) {
        if ((p.x >= -1.0f && p.x <= +1.0f) &&
            (p.y >= -1.0f && p.y <= +1.0f) &&  p.z > N)
        {
            return p;
        } else {
            return null;
        }
    }

    public ArrayXYZ transform(ArrayXYZ a) {
        float[] x = a.x;
        float[] y = a.y;
        int bits = 0;
        float[] z = a.z;
        for (int i=x.length-1;  i>=0;  i--) {
            int bit = 0;
            if (x[i] < -1.0f) bit |= LEFT;
            else if (x[i] > +1.0f) bit |= RIGHT;
            if (y[i] < -1.0f) bit |= BELOW;
            else if (y[i] > +1.0f) bit |= ABOVE;
            if (z[i] < N) bit |= FRONT;
            // OR-ing the complements equals complementing the AND of all codes, so bits stays all
            // ones unless every vertex lies outside one common boundary. Vertices at x -2 and at y
            // 2 keep the array, two at x -2 drop it, and an empty array gives null.
            bits |= ~bit;
        }
        if (bits == OKAY) return a; else return null;
    }

    public void untransform(PointXYZ p) {}

    public void untransform(ArrayXYZ a) {}

    private float N;

    private static final int /* bit codes */
        LEFT = 001,
        RIGHT = 020,
        ABOVE = 0400,
        BELOW = 010000,
        FRONT = 0200000,
        BACK = 04000000,
        OKAY = 0xFFFFFFFF;
}

// EOF
