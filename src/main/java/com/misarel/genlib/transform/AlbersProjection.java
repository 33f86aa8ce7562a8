/*
 * Projects longitude/latitude degrees onto a plane with the spherical Albers equal-area conic
 * equations, and inverts them. The origin longitude is the central meridian and the origin
 * latitude fixes rho_0. Forward results are multiplied by SXY and z by ISZ, while the inverse
 * divides by SXY and multiplies z by SZ. Every method modifies its argument in place.
 */
package com.misarel.genlib.transform;

/** Albers projection
 */
public final class AlbersProjection extends AbstractProjection {

	private static final double d = Math.PI / 180.0; // To convert deg to radians
	private static final double r = 57.29577951308232; // To convert radians to deg
	private static final double n = 0.602837004;
	private static final double C = 1.351221324;
	private double rho_0;

	/** Albers projection (with default origin) */
	public AlbersProjection() { }

	/** Albers projection with origin (point) in degrees */
	public AlbersProjection(PointXY orgPnt) {
		super(orgPnt);
	}

	/** Set origin */
	@Override
	public void setOrigin(PointXY origin) {
		// rho_0 must be set before super.setOrigin, because the base class then runs
		// calcDefaultMapScaling, which calls transform and reads rho_0.
		rho_0 = Math.sqrt(C - 2.0f*n*Math.sin(origin.y*d)) / n;
		super.setOrigin(origin);
	}

	@Override
	public String getName() {
		return "AlbersProjection";
	}

	@Override
	public void update(Transform t) {
	}

	/** Transform */
	@Override
	public PointXYZ transform(PointXYZ pt) {
		// Spherical form of the Albers equal-area conic equations

		double xx = (double)pt.x - worldOrigin.x;
		// Wraps the longitude offset into -180..180: origin -95 and point 170 give 265, then -95.
		if (xx>180.0) xx -= 360.0;
		else if (xx<-180.0) xx += 360.0;

		double theta = n * xx * d;
		double rho = Math.sqrt(C - (2.0f*n*Math.sin(pt.y*d))) / n;

		pt.x = (float)(rho*Math.sin(theta))*SXY;
		// A point at the origin gives theta 0 and rho equal to rho_0, so it maps to 0,0.
		pt.y = (float)(rho_0 - rho*Math.cos(theta))*SXY;
		pt.z *= ISZ;

		return pt;
	}

	/** Transform */
	@Override
	public ArrayXYZ transform(ArrayXYZ a) {

		double xx, theta, rho;

		// Same equations as the point form, applied in place at each index.
		for (int i=0; i<a.x.length; i++) {
			xx = (double)a.x[i] - worldOrigin.x;
			if (xx>180.0) xx -= 360.0;
			else if (xx<-180.0) xx += 360.0;

			theta = n * xx * d;
			rho = Math.sqrt(C - 2.0f*n*Math.sin(a.y[i]*d)) / n;

			a.x[i] = (float)(rho*Math.sin(theta))*SXY;
			a.y[i] = (float)(rho_0 - rho*Math.cos(theta))*SXY;
			a.z[i] *= ISZ;
		}
		return a;
	}

	/** untransform point */
	@Override
	public void untransform(PointXYZ pt) {
		// Inverse spherical transform
		double rho = Math.sqrt(pt.x*ISXY * pt.x*ISXY + 
				(rho_0 - pt.y*ISXY) * (rho_0 - pt.y*ISXY)); // rho*sgn(n)
		// theta is recovered from x over (rho_0 - y) after removing the map scaling.
		double theta = Math.atan(pt.x*ISXY / (rho_0 - pt.y*ISXY));

		pt.x = (float) (worldOrigin.x + theta*r/n);
		if (pt.x>180.0) pt.x -= 360.0f;
		else if (pt.x<-180.0) pt.x += 360.0f;
		// Solves rho = sqrt(C - 2n sin(lat))/n for sin(lat), then converts radians to degrees.
		pt.y = (float) (Math.asin((C - rho*rho*n*n)/(2.0f*n))*r);
		pt.z *= SZ;
	}

	/** untransform points */
	@Override
	public void untransform(ArrayXYZ a) {
		double rho, theta;

		for (int i=0; i<a.x.length; i++) {
			// Inverse spherical transform
			rho = Math.sqrt(a.x[i]*ISXY * a.x[i]*ISXY + 
					(rho_0 - a.y[i]*ISXY) * (rho_0 - a.y[i]*ISXY)); // rho*sgn(n)
			theta = Math.atan(a.x[i]*ISXY / (rho_0 - a.y[i]*ISXY));

			a.x[i] = (float) (worldOrigin.x + theta*r/n);
			if (a.x[i]>180.0) a.x[i] -= 360.0f;
			else if (a.x[i]<-180.0) a.x[i] += 360.0f;
			a.y[i] = (float) (Math.asin((C - rho*rho*n*n)/(2.0f*n))*r);
			a.z[i] *= SZ;
		}
	}
}
