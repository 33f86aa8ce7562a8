/*
 * Projects longitude/latitude in degrees onto a Lambert equal-area plane around worldOrigin, and
 * inverts that projection, changing the given point in place. Each array method copies one element
 * at a time into a single static scratch point, which every instance shares, runs the point method
 * on it and writes the result back. update does nothing, so worldOrigin is read afresh on each
 * call.
 */
package com.misarel.genlib.transform;

/**
 * A <tt>LambertAzimuthalProjection</tt> projects longitude/latitude (in
 * degrees) with the Lambert azimuthal equal-area projection centered on the
 * world origin.
 */

public final class LambertAzimuthalProjection
    extends AbstractProjection
{
    /**
     * Creates a <tt>LambertAzimuthalProjection</tt>.
     */
    public LambertAzimuthalProjection() {}

    public LambertAzimuthalProjection(PointXY pt) {
        super(pt);
    }

    public String getName() {
        return "LambertAzimuthalProjection";
    }

    public void update(Transform t) {}

    public PointXYZ transform(PointXYZ pt) {
        // Degrees become radians through the factor pi/180. For example, origin (0,0) and point
        // (90,0) give phi 0, lambda pi/2 and kprime sqrt 2, so x is 1.414 times SXY and y is 0.
        double phi = (double)(pt.y) * 0.017453292519943295;
        double lambda = (double)(pt.x) * 0.017453292519943295;
        double phi1 = (double)(worldOrigin.y) * 0.017453292519943295;
        double lambda0 = (double)(worldOrigin.x) * 0.017453292519943295;

        double cos_phi = Math.cos(phi);
        double cos_phi1 = Math.cos(phi1);

        double sin_phi = Math.sin(phi);
        double sin_phi1 = Math.sin(phi1);

        double d_lambda = lambda - lambda0;
        double sin_d_lambda = Math.sin(d_lambda);
        double cos_d_lambda = Math.cos(d_lambda);

        // The denominator is 1 plus the cosine of the angular distance from the origin, so it
        // reaches 0 at the antipodal point.
        double kprime =
            Math.sqrt(2./(1. + sin_phi1*sin_phi + cos_phi1*cos_phi*cos_d_lambda));

        pt.x = (float)(kprime * cos_phi * sin_d_lambda)*SXY;
        pt.y = (float)(kprime * (cos_phi1*sin_phi - sin_phi1*cos_phi*cos_d_lambda))*SXY;
        pt.z *= ISZ;

        return pt;
    }

    public ArrayXYZ transform(ArrayXYZ a) {
        for (int i=0;  i<a.x.length;  i++) {
            pointXYZ.x = a.x[i];
            pointXYZ.y = a.y[i];
            pointXYZ.z = a.z[i];
            transform(pointXYZ);
            a.x[i] = pointXYZ.x;
            a.y[i] = pointXYZ.y;
            a.z[i] = pointXYZ.z;
        }
        return a;
    }

    public void untransform(PointXYZ pt) {
        double x = (double)(pt.x) * ISXY;
        double y = (double)(pt.y) * ISXY;

        // p is the projected distance from the center, and c is the angular distance.
        double p = Math.sqrt(x*x + y*y);
        // c = 2 asin(p/2) needs p to be at most 2 after unscaling. The example point with p =
        // 1.414 gives c = pi/2 and maps back to (90, 0).
        double c = 2. * Math.asin(p*.5);

        double phi1 = (double)(worldOrigin.y) * 0.017453292519943295;
        double lambda0 = (double)(worldOrigin.x) * 0.017453292519943295;

        double cos_phi1 = Math.cos(phi1);
        double sin_phi1 = Math.sin(phi1);
        double cos_c = Math.cos(c);
        double sin_c = Math.sin(c);

        // sin(c)/p, which tends to 1 at the origin itself, where p is 0.
        double k = (p == 0) ? 1 : sin_c/p;
        double phi = Math.asin(cos_c*sin_phi1 + y*k*cos_phi1);
        double lambda = lambda0 +
            Math.atan2(x*k, cos_phi1*cos_c -
                y*sin_phi1*k);

        pt.x = (float)(lambda * 57.29577951308232);
        // A single 360 shift brings the longitude back into -180 to 180 when lambda0 plus the
        // atan2 offset passes that range.
        if (pt.x>180.0) pt.x -= 360.0f;
        else if (pt.x<-180.0) pt.x += 360.0f;
        pt.y = (float)(phi * 57.29577951308232);
        pt.z *= SZ;
    }

    public void untransform(ArrayXYZ a) {
        for (int i=0;  i<a.x.length;  i++) {
            pointXYZ.x = a.x[i];
            pointXYZ.y = a.y[i];
            pointXYZ.z = a.z[i];
            untransform(pointXYZ);
            a.x[i] = pointXYZ.x;
            a.y[i] = pointXYZ.y;
            a.z[i] = pointXYZ.z;
        }
    }

    private static PointXYZ pointXYZ = new PointXYZ();
}

// EOF
