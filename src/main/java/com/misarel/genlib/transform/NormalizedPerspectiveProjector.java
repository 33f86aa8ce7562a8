package com.misarel.genlib.transform;

/**
 * <p>Class for projecting from the view frustum of the normalized perspective
 * space onto the normalized parallel space.  This results in our having five
 * surfaces in view frustum space which correspond to the top, bottom, left,
 * right, and near surfaces (there is no far surface, theoretically at least)
 * and which correspond exactly to our clipping pyramid.</p>
 *
 * @see com.misarel.genlib.transform.XForm
 * @see com.misarel.genlib.transform.Camera
 */

public class NormalizedPerspectiveProjector
    implements XForm
{
    public String getName() { return "NormalizedPerspectiveProjector"; }

    public void update(Transform t) {
        Camera c = t.getCamera();
        F1 = 2.0f/c.getWidth();
        F2 = 2.0f/c.getHeight();
        F3 = 1.0f/c.getNearPlane();
        IF1 = 1.0f/F1;  IF2 = 1.0f/F2;
    }

    /**
     * Scales x and y by (2/width) * (near/z). Example: width 4, near 1, x = 2, z = 2 gives 0.5 *
     * 0.5 = 0.5. At z = 0 the result is infinite.
     */
    public PointXYZ transform(PointXYZ p) {
        float iz = 1.0f/(F3*p.z);
        p.x *= F1 * iz;
        p.y *= F2 * iz;
        // z is left unchanged, so untransform can use it to undo the division.
        return p;
    }

    public ArrayXYZ transform(ArrayXYZ a) {
        for (int i=a.x.length-1;  i>=0;  i--) {
            float iz = 1.0f/(F3*a.z[i]);
            a.x[i] *= F1 * iz;
            a.y[i] *= F2 * iz;
        }
        return a;
    }

    /**
     * Multiplies by z/near and width/2. This inverts transform only while z still holds the value
     * it had when projected.
     */
    public void untransform(PointXYZ p) {
        p.x *= F3*p.z*IF1;
        p.y *= F3*p.z*IF2;
    }

    public void untransform(ArrayXYZ a) {
        for (int i=a.x.length-1;  i>=0;  i--) {
            a.x[i] *= F3*a.z[i]*IF1;
            a.y[i] *= F3*a.z[i]*IF2;
        }
    }

    protected float
        F1, F2, F3,
        IF1, IF2;
}

// EOF
