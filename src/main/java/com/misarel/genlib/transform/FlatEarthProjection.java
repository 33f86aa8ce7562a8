package com.misarel.genlib.transform;

/** A degenerate projection in which geographic lat/lon coordinate are assumed to
 * be in a rectilinear, projection (e.g.: easting and northing).  This is useful
 * when smaller areas can be considered locally flat.
 */
public class FlatEarthProjection extends AbstractProjection {

    public FlatEarthProjection() {
        // With unit scale, x and y are only shifted by the world origin; z is still scaled.
        ISXY = 1;
        SXY = 1;
    }

    public String getName() { return "FlatEarthProjection"; }

    public void update(Transform t) { }

    public PointXYZ transform(PointXYZ p) {
        p.x = (p.x - worldOrigin.x)*SXY;
        p.y = (p.y - worldOrigin.y)*SXY;
        p.z *= ISZ;
        return p;
    }

    public ArrayXYZ transform(ArrayXYZ a) {
        for (int i=a.x.length-1; i>=0; i--) {
            a.x[i] = (a.x[i] - worldOrigin.x)*SXY;
            a.y[i] = (a.y[i] - worldOrigin.y)*SXY;
            a.z[i] *= ISZ;
        }
        return a;
    }

    public void untransform(PointXYZ p) {
        // The steps of transform are undone in reverse order, using the inverse scale factors.
        p.z *= SZ;
        p.y = p.y*ISXY + worldOrigin.y;
        p.x = p.x*ISXY + worldOrigin.x;
    }

    public void untransform(ArrayXYZ a) {
        for (int i=a.x.length-1; i>=0; i--) {
            a.z[i] *= SZ;
            a.y[i] = a.y[i]*ISXY + worldOrigin.y;
            a.x[i] = a.x[i]*ISXY + worldOrigin.x;
        }
    }
}
