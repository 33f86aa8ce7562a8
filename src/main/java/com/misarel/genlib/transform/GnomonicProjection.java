/*
 * Projects longitude (x) and latitude (y) in degrees onto the gnomonic tangent plane at the origin
 * and back, scaling plane coordinates by SXY on the way out and ISXY on the way back, and z by ISZ
 * and SZ. setOrigin caches the origin in radians with its sine and cosine, and every transform and
 * untransform reads those cached fields. The array methods repeat the point math element by
 * element in place.
 */
package com.misarel.genlib.transform;

/** Map projection from earth lat/lon to a flat plane in which great
 * circles (geodesics) project as straight lines.
 * <p><b>Example:</b> The azimuth (bearing) from point 1 (lat1, lon1) to point 2 (lat2, lon2) is:<br>
 *  &nbsp;  &nbsp; atan( sin(Δlon)/cos(lat2)/(sin(lat1)/tan(lat2) - cos(lat1)*cos(Δlon)))
 */
public final class GnomonicProjection extends AbstractProjection {

    private double phi0;    // Origin latitude (radians)
    private double lamda0;  // Origin longitude (radians)
    /**
     * Cached by setOrigin so that each projected point needs no trigonometry on the origin.
     */
    private double cos_phi0;
    private double sin_phi0;

    /** Initialize with the default origin */
    public GnomonicProjection() { }

    /** Initialize centered at given point */
    public GnomonicProjection(PointXY pt) { super(pt); }

    public void setOrigin(PointXY p) {
        // Degrees become radians through the factor π/180.
        phi0 = p.y*0.017453292519943295;
        lamda0 = p.x*0.017453292519943295;
        cos_phi0 = Math.cos(phi0);
        sin_phi0 = Math.sin(phi0);
        super.setOrigin(p);
    }

    public String getName() { return "GnomonicProjection"; }

    public void update(Transform t) { }

    public PointXYZ transform(PointXYZ pt) {
        double phi = pt.y*0.017453292519943295;
        double lamda = pt.x*0.017453292519943295;
        double cosl = Math.cos(lamda-lamda0);
        // icosc is 1/cos c, where c is the angular distance from the origin. For example, with
        // origin (0,0) and point (45,0), cosl is 0.7071 and icosc is 1.414, so x is 1 before SXY
        // and y is 0. A point 90° away makes the denominator zero.
        double icosc = 1/(sin_phi0*Math.sin(phi) + cos_phi0*Math.cos(phi)*cosl);
        double x = Math.cos(phi) * Math.sin(lamda-lamda0) * icosc;
        double y = (cos_phi0*Math.sin(phi)-sin_phi0*Math.cos(phi)*cosl) * icosc;
        pt.x = (float)x * SXY;
        pt.y = (float)y * SXY;
        pt.z *= ISZ;
        return pt;
    }

    public ArrayXYZ transform(ArrayXYZ a) {
        for (int i=0; i<a.x.length; i++) {
            double phi = a.y[i]*0.017453292519943295;
            double lamda = a.x[i]*0.017453292519943295;
            double cosl = Math.cos(lamda-lamda0);
            double icosc = 1/(sin_phi0*Math.sin(phi) + cos_phi0*Math.cos(phi)*cosl);
            double x = Math.cos(phi) * Math.sin(lamda-lamda0) * icosc;
            double y = (cos_phi0*Math.sin(phi)-sin_phi0*Math.cos(phi)*cosl) * icosc;
            a.x[i] = (float)x * SXY;
            a.y[i] = (float)y * SXY;
            a.z[i] *= ISZ;
        }
        return a;
    }

    public void untransform(PointXYZ pt) {
        double x = pt.x*ISXY;
        double y = pt.y*ISXY;
        double r = Math.sqrt(x*x+y*y);
        // atan undoes the tangent that the forward step applied. For r=1, c is 45° and k is
        // 0.7071, so with origin (0,0) and y=0, phi is 0 and lamda is atan2(0.7071,0.7071), which
        // is 45°, matching the forward example.
        double c = Math.atan(r);
        double cosc = Math.cos(c);
        // sin(c)/r, which tends to 1 at the origin itself, where r is 0.
        double k = (r == 0) ? 1 : Math.sin(c)/r;
        double phi = Math.asin(cosc*sin_phi0 + (y*k*cos_phi0));
        double lamda =
            lamda0+Math.atan2(x*k, cos_phi0*cosc-y*sin_phi0*k);
        pt.x = (float)(lamda*57.29577951308232);
        // lamda0 plus atan2 can pass ±180°, so one 360° shift brings the longitude back into
        // range.
        if (pt.x>180.0) pt.x -= 360.0f;
        else if (pt.x<-180.0) pt.x += 360.0f;
        pt.y = (float)(phi*57.29577951308232);
        pt.z *= SZ;
    }

    public void untransform(ArrayXYZ a) {
        for (int i=0; i<a.x.length; i++) {
            double x = a.x[i]*ISXY;
            double y = a.y[i]*ISXY;
            double r = Math.sqrt(x*x+y*y);
            double c = Math.atan(r);
            double cosc = Math.cos(c);
            // This matches the point version, including the r==0 limit.
            double k = (r == 0) ? 1 : Math.sin(c)/r;
            double phi = Math.asin(cosc*sin_phi0 + (y*k*cos_phi0));
            double lamda =
                lamda0+Math.atan2(x*k, cos_phi0*cosc-y*sin_phi0*k);
            a.x[i] = (float)(lamda*57.29577951308232);
            if (a.x[i]>180.0) a.x[i] -= 360.0f;
            else if (a.x[i]<-180.0) a.x[i] += 360.0f;
            a.y[i] = (float)(phi*57.29577951308232);
            a.z[i] *= SZ;
        }
    }

}
