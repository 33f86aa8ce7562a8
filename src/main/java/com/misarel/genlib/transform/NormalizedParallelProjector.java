package com.misarel.genlib.transform;

/**
 * <p>Class for parallel (i.e. orthographic) projecting in normalized space
 * 3-tuples onto normalized space [-1,-1,-z] -- [+1,+1,-z] coordinates.</p>
 *
 * <p>A normalized parallel projection distorts {@link NormalizedCuller
 * culled} point and line data into non-normalized (i.e. range is infinite)
 * depth information.</p>
 *
 * @see com.misarel.genlib.transform.XForm
 */

public class NormalizedParallelProjector
    implements XForm
{
    public String getName() { return "NormalizedParallelProjector"; }

    /**
     * Must run after a camera change. Example: a camera width of 10 gives F1 = 0.2, so x = 5 maps
     * to +1. A zero width or height makes the factors infinite.
     */
    public void update(Transform t) {
        Camera c = t.getCamera();
        F1 = 2.0f/c.getWidth();
        F2 = 2.0f/c.getHeight();
        IF1 = 1.0f/F1;  IF2 = 1.0f/F2;
    }

    public PointXYZ transform(PointXYZ p) {
        p.x *= F1;
        p.y *= F2;
        // Negating z flips the depth direction. Applying the same step again in untransform
        // restores it.
        p.z = -p.z;
        return p;
    }

    public ArrayXYZ transform(ArrayXYZ a) {
        for (int i=a.x.length-1;  i>=0;  i--) {
            a.x[i] *= F1;
            a.y[i] *= F2;
            a.z[i] = -a.z[i];
        }
        return a;
    }

    /**
     * Exact inverse of transform, provided update has run since the camera last changed.
     */
    public void untransform(PointXYZ p) {
        p.x *= IF1;
        p.y *= IF2;
        p.z = -p.z;
    }

    public void untransform(ArrayXYZ a) {
        for (int i=a.x.length-1;  i>=0;  i--) {
            a.x[i] *= IF1;
            a.y[i] *= IF2;
            a.z[i] = -a.z[i];
        }
    }

    protected float
        F1, F2,
        IF1, IF2;
}

// EOF
