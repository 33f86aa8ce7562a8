package com.misarel.genlib.math;

import com.misarel.genlib.transform.ArrayXY;
import com.misarel.genlib.transform.ArrayXYZ;
import com.misarel.genlib.transform.PointXY;
import com.misarel.genlib.transform.PointXYZ;

import java.util.ArrayList;
import java.util.List;

/**********************************************************************
 * Provides common functionality needed to perform certain
 * 3-D geospatial operations. In the static method descriptions,
 * latitude and longitude inputs and outputs are in decimal degrees.
 * <p>
 * When running GeoUtil from the command line, use one of the following
 * argument sets:
 * <pre>
 *  <i>lat1 lon1 lat2 lon2</i>                 distance between points
 *  <i>lat1 lon1 lat2 lon2 num-subs</i>        sub-division between points
 *  <i>lat1 lon1 lat2 lon2 lat3 lon3</i>       distance between great circle
 *                                      (points 1 and 2) and point 3
 * </pre>
 **********************************************************************/
public final class GeoUtil
{
	private static final String SCCS_ID =
		new String("@(#) %full_filespec: GeoUtil.java-2.19:java:1 %");

	/**
	 * This is 1 / 1.852, nautical miles per kilometre.
	 */
	public static final double KM2NMI             = 0.5399568034557235;
	public static final double DEG2RAD            = 0.017453292519943295769236907684886;
	public static final double RAD2DEG            = 57.295779513082320876798154814105;
	/**
	 * EARTH_A - EARTH_B = EARTH_AB = 11.5468; all radii are in nmi.
	 */
	public static final double EARTH_A            = 3443.9184665226776;
	public static final double EARTH_B            = 3432.3716598272135;
	/**
	 * (EARTH_A + EARTH_B) / 2 is the sphere radius for every spherical distance here.
	 */
	public static final double EARTH_AVG          = 3438.145063174946;
	public static final double EARTH_AB           = 11.546806695464056;

	/** main **************************************************************
	 * Method to test the static methods.
	 **********************************************************************/
	public static void main(String[] args)
	{
		// 4, 5 or 6 arguments select point distance, subdivision, or great-circle distance.
		if (args.length < 4 || args.length > 6) {
			System.err.println("USAGE:\n" +
				"  GeoUtil <lat1> <lon1> <lat2> <lon2>             : for distance between points.\n" +
				"  GeoUtil <lat1> <lon1> <lat2> <lon2> [num-subs]  : for sub-division between points.\n" +
				"  GeoUtil <lat1> <lon1> <lat2> <lon2> <lat3> <lon3>  : for distance between great circle (defined by points 1 and 2) and point 3.");
			System.exit(-1);
		}

		try {
			double lat1 = Double.parseDouble(args[0]);	
			double lon1 = Double.parseDouble(args[1]);	
			double lat2 = Double.parseDouble(args[2]);
			double lon2 = Double.parseDouble(args[3]);
			double dist;

			if (args.length == 4) {
				dist = getDistance(lat1, lon1, lat2, lon2);
				System.out.println("Distance(nmi)=" + dist);
			}
			else if (args.length == 5) {

				int i, num = Integer.parseInt(args[4]);
				List list = subDivide(lat1, lon1, lat2, lon2, num);

				System.out.println("Sub-Division (including ends)");
				System.out.println("  " + lat1 + ", " + lon1);
				// The list alternates lat and lon, hence the step of 2. The ends are printed
				// separately because subDivide leaves them out.
				for (i = 0; i < list.size(); i+=2) {
					lat1 = ((Double) list.get(i)).doubleValue();
					lon1 = ((Double) list.get(i+1)).doubleValue();
					System.out.println("  " + lat1 + ", " + lon1);
				}
				System.out.println("  " + lat2 + ", " + lon2);
				return;
			}
			else {
				double lat3 = Double.parseDouble(args[4]);
				double lon3 = Double.parseDouble(args[5]);
				dist = getDistance(lat1, lon1, lat2, lon2, lat3, lon3);
				System.out.println("Distance(nmi)=" + dist);
			}
		}
		catch (Exception ex) {
			// This also catches the IllegalArgumentException raised in the six-argument form when
			// points 1 and 2 coincide, printed under the same message.
			System.err.println("Bad lat/lon value: " + ex);
			System.exit(-1);
		}
	}

	/** getDistance *******************************************************
	 * Calculates (nautical miles) distance between two lat/lon points
	 * on a sphere. This is performed using an efficient version of
	 * the Haversine formulation.
	 * @param  lat1   latitude  of point 1 in decimal degrees
	 * @param  lon1   longitude of point 1 in decimal degrees
	 * @param  lat2   latitude  of point 2 in decimal degrees
	 * @param  lon2   longitude of point 2 in decimal degrees
	 * @return distance (nautical miles)
	 **********************************************************************/
	public static double getDistance(double lat1, double lon1, double lat2, double lon2)
	{
		double dist, dLat = Math.sin(DEG2RAD * (lat2-lat1) * 0.5);
		double dLon = Math.sin(DEG2RAD * (lon2-lon1) * 0.5);
		double a = dLat * dLat + Math.cos(lat1 * DEG2RAD) *
			           Math.cos(lat2 * DEG2RAD) * dLon * dLon;
		// Math.min keeps asin in its domain when rounding lifts sqrt(a) just above 1 for nearly
		// antipodal points.
		dist = 2.0 * Math.asin(Math.min(1.0, Math.sqrt(a)));
		// EARTH_AVG is in nmi, so the result is in nmi, with the same radius at every latitude.
		return EARTH_AVG * dist;
	}

	/** getDistance *******************************************************
	 * Determines (nautical miles) distance from a global input point
	 * (spherical coordinates) to the nearest point on a geodesic
	 * (defined by two global points).
	 * @param  latA   latitude  of definition point 1 in decimal degrees
	 * @param  lonA   longitude of definition point 1 in decimal degrees
	 * @param  latB   latitude  of definition point 2 in decimal degrees
	 * @param  lonB   longitude of definition point 2 in decimal degrees
	 * @param  latC   latitude  of input point 1 in decimal degrees
	 * @param  lonC   longitude of input point 1 in decimal degrees
	 * @return distance in nautical miles
	 * @throws IllegalArgumentException if the first two points are the same
	 **********************************************************************/
	public static double getDistance(double latA, double lonA, double latB, double lonB, double latC, double lonC)
	{
		// throw an exception if the first two points are the same
		if (latA == latB && lonA == lonB) {
			throw new IllegalArgumentException("Points A and B cannot be the same.");
		}

		// convert radians and vectorize
		latA *= DEG2RAD;
		lonA *= DEG2RAD;
		latB *= DEG2RAD;
		lonB *= DEG2RAD;
		latC *= DEG2RAD;
		lonC *= DEG2RAD;
		// Distances are measured to the whole great circle through A and B, including beyond the
		// endpoints. Only exact equality of A and B is rejected above.
		double cos = Math.cos(latA);
		double ax = cos * Math.cos(lonA);
		double ay = cos * Math.sin(lonA);
		double az = Math.sin(latA);
		cos       = Math.cos(latB);
		double bx = cos * Math.cos(lonB);
		double by = cos * Math.sin(lonB);
		double bz = Math.sin(latB);
		cos       = Math.cos(latC);
		double cx = cos * Math.cos(lonC);
		double cy = cos * Math.sin(lonC);
		double cz = Math.sin(latC);

		// get the vector cross product A^B to find a vector perpendicular to A and B,
		double vx = ay*bz - az*by;
		double vy = az*bx - ax*bz;
		double vz = ax*by - ay*bx;
		double ilen = 1.0 / Math.sqrt(vx*vx + vy*vy + vz*vz);
		vx *= ilen;
		vy *= ilen;
		vz *= ilen;

		// get the projection of C onto the perpendicular vector of A and B
		double dot = Math.abs(vx*cx + vy*cy + vz*cz);
		if (dot > 1.0) dot = 1.0;

		double ang = Math.acos(dot);
		return EARTH_AVG * (Math.PI * 0.5 - ang);
	}

	/** getSegmentDistance ***************************************************
	 * Determines (nautical miles) distance from a global input point
	 * (spherical coordinates) to the nearest point on a geodesic segment
	 * (defined by two global points).
	 * @param  latA   latitude  of definition point 1 in decimal degrees
	 * @param  lonA   longitude of definition point 1 in decimal degrees
	 * @param  latB   latitude  of definition point 2 in decimal degrees
	 * @param  lonB   longitude of definition point 2 in decimal degrees
	 * @param  latC   latitude  of input point 1 in decimal degrees
	 * @param  lonC   longitude of input point 1 in decimal degrees
	 * @return distance in nautical miles
	 * @throws IllegalArgumentException if the first two points are the same
	 **********************************************************************/
	public static double getSegmentDistance(double latA, double lonA, double latB, double lonB, double latC, double lonC)
	{
		// throw an exception if the first two points are the same
		if (latA == latB && lonA == lonB) {
			throw new IllegalArgumentException("Points A and B cannot be the same.");
		}

		// convert radians and vectorize
		latA *= DEG2RAD;
		lonA *= DEG2RAD;
		latB *= DEG2RAD;
		lonB *= DEG2RAD;
		latC *= DEG2RAD;
		lonC *= DEG2RAD;
		double cos = Math.cos(latA);
		double ax = cos * Math.cos(lonA);
		double ay = cos * Math.sin(lonA);
		double az = Math.sin(latA);
		cos       = Math.cos(latB);
		double bx = cos * Math.cos(lonB);
		double by = cos * Math.sin(lonB);
		double bz = Math.sin(latB);
		cos       = Math.cos(latC);
		double cx = cos * Math.cos(lonC);
		double cy = cos * Math.sin(lonC);
		double cz = Math.sin(latC);

		// get the vector cross product A^B to find a vector perpendicular to A and B,
		double vx = ay*bz - az*by;
		double vy = az*bx - ax*bz;
		double vz = ax*by - ay*bx;
		double ilen = 1.0 / Math.sqrt(vx*vx + vy*vy + vz*vz);
		vx *= ilen;
		vy *= ilen;
		vz *= ilen;

		// get the projection of C onto the perpendicular vector of A and B
		double dot = vx*cx + vy*cy + vz*cz;

		// check for singularity (distance of just over 90 degrees of arc)
		if (Math.abs(dot) >= 0.99999) {
			// C lies within about 0.256 degrees (acos 0.99999) of a pole of the A-B great circle.
			// There every point of the circle is almost equally far away and the foot point is
			// undefined. The value is 90 degrees of arc, EARTH_AVG * PI/2 = 5400.6256 nmi.
			return 5400.6256362232125;
		}

		// find a vector on the plane of A and B that is normal to C
		double ix = cx - dot*vx;
		double iy = cy - dot*vy;
		double iz = cz - dot*vz;
		ilen = 1.0 / Math.sqrt(ix*ix + iy*iy + iz*iz);
		ix *= ilen;
		iy *= ilen;
		iz *= ilen;

		// check that the above vector lies between A and B
		double dia = vx*(ay*iz - az*iy) + vy*(az*ix - ax*iz) + vz*(ax*iy - ay*ix);
		double dib = vx*(iy*bz - iz*by) + vy*(iz*bx - ix*bz) + vz*(ix*by - iy*bx);
		if (dia >= 0.0 && dib >= 0.0) {
			dot = cx*ix + cy*iy + cz*iz;
		}

		// if not, find which is closer
		else if (cx*ax + cy*ay + cz*az >= cx*bx + cy*by + cz*bz) {
			dot = cx*ax + cy*ay + cz*az;
		}
		else {
			dot = cx*bx + cy*by + cz*bz;
		}

		// Rounding can push a unit-vector dot product past +-1, where Math.acos returns NaN.
		if (dot > 1.0)
			dot = 1.0;
		else if (dot < -1.0)
			dot = -1.0;

		double ang = Math.acos(dot);
		return EARTH_AVG * ang;
	}

	/** getHeading ********************************************************
	 * Computes true heading from point 1 to point 2.
	 * @param  lat1 latitude of point 1 in decimal degrees
	 * @param  lon1 longitude of point 1 in decimal degrees
	 * @param  lat2 latitude of point 2 in decimal degrees
	 * @param  lon2 longitude of point 2 in decimal degrees
	 * @return heading in degrees
	 **********************************************************************/
	public static double getHeading(double lat1, double lon1, double lat2, double lon2)
	{
		double result = 0;

		// round to integer units for the comparisons below
		int ilat1 = (int) (0.5 + (lat1*360000.0));
		int ilon1 = (int) (0.5 + (lon1*360000.0));
		int ilat2 = (int) (0.5 + (lat2*360000.0));
		int ilon2 = (int) (0.5 + (lon2*360000.0));

		lat1 *= DEG2RAD;
		lon1 *= DEG2RAD;
		lat2 *= DEG2RAD;
		lon2 *= DEG2RAD;

		if (ilat1 == ilat2 && ilon1 == ilon2) {
			return 0.0;
		}
		else if (ilon1 == ilon2) {
			// On the same meridian the heading is 0 (north) unless point 2 is south, which gives
			// 180.
			if (ilat1 > ilat2) result = 180.0;
		}
		else {
			// The initial great-circle course; atan2 picks the quadrant from both components.
			result = Math.atan2(Math.sin(lon2 - lon1) * Math.cos(lat2),
				Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * RAD2DEG;
			if (result < 0.0) result += 360.0;
		}

		return result;
	}

	/** subDivide *********************************************************
	 * Auxiliary function employing spherical trigonometry to determine
	 * the splined latitude and longitude values at a given number of
	 * equally spaced points between two defining lat/lon points.
	 * This function returns the angular (not linear) iterpolation
	 * along the great-circle path between the input points.
	 * @param  lat1   impact point latitude  in decimal degrees
	 * @param  lon1   impact point longitude in decimal degrees
	 * @param  lat2   impact point latitude  in decimal degrees
	 * @param  lon2   impact point longitude in decimal degrees
	 * @param  num    number of points to interpolate
	 * @return list of interpolation points (in decimal degrees)
	 **********************************************************************/
	public static List subDivide(double lat1, double lon1, double lat2, double lon2, int num)
	{
		// The result is flat, alternating lat and lon, with 2*num entries and both endpoints left
		// out. num 0 gives an empty list; a negative num makes the ArrayList constructor throw
		// IllegalArgumentException.
		List list = new ArrayList(num);
		// For coincident endpoints the cross product would be zero, so num copies of the start
		// point are returned instead.
		if (lat1 == lat2 && lon1 == lon2) {
			for (int i=0; i<num; i++) {
				list.add(new Double(lat1));
				list.add(new Double(lon1));
			}
			return list;
		}

		// vectorize
		double cos = Math.cos(lat1 * DEG2RAD);
		double x1 = cos * Math.cos(lon1 * DEG2RAD);
		double y1 = cos * Math.sin(lon1 * DEG2RAD);
		double z1 = Math.sin(lat1 * DEG2RAD);
		cos = Math.cos(lat2 * DEG2RAD);
		double x2 = cos * Math.cos(lon2 * DEG2RAD);
		double y2 = cos * Math.sin(lon2 * DEG2RAD);
		double z2 = Math.sin(lat2 * DEG2RAD);

		// get the vector cross product (to find perpendicular vector) and
		// normalize it
		double ux = y1*z2 - z1*y2;
		double uy = z1*x2 - x1*z2;
		double uz = x1*y2 - y1*x2;
		double ulen = Math.sqrt(ux*ux + uy*uy + uz*uz);
		ux /= ulen;
		uy /= ulen;
		uz /= ulen;
		if (ulen < -1.0) ulen = -1.0;
		if (ulen >  1.0) ulen =  1.0;
		double ang = Math.atan2(ulen, x1*x2 + y1*y2 + z1*z2);

		// The arc is split into num+1 equal steps, so num 3 yields points at 1/4, 1/2 and 3/4 of
		// the way.
		ang /= (num + 1);

		// make transformation matrix
		cos = 1.0 - Math.cos(ang);
		double sin = Math.sin(ang);

		double t11 =     1.0 - cos*(uy*uy + uz*uz);
		double t12 =   -sin*uz + cos*ux*uy;
		double t13 =    sin*uy + cos*ux*uz;
		
		double t21 =    sin*uz + cos*ux*uy;
		double t22 =      1.0 - cos*(ux*ux + uz*uz);
		double t23 =   -sin*ux + cos*uy*uz;

		double t31 =   -sin*uy + cos*ux*uz;
		double t32 =    sin*ux + cos*uy*uz;
		double t33 =      1.0 - cos*(ux*ux + uy*uy);

		// loop through num rotations and derotate
		for (int i=0; i<num; i++) {

			// derotate
			x2 = t11*x1 + t12*y1 + t13*z1;
			y2 = t21*x1 + t22*y1 + t23*z1;
			z2 = t31*x1 + t32*y1 + t33*z1;

			lat1 = Math.asin(z2); 
			lon1 = Math.atan2(y2, x2);

			list.add(new Double(lat1 * RAD2DEG));
			list.add(new Double(lon1 * RAD2DEG));

			// this value becomes the starting point for the next model
			x1 = x2;
			y1 = y2;
			z1 = z2;
		}
		return list;
	}

	/** findInterpolatedPoint *********************************************
	 * Auxiliary function employing spherical trigonometry to determine
	 * the splined latitude and longitude values at a given fraction of
	 * the distance between two defining lat/lon points.
	 * @param  lat1   impact point latitude  in decimal degrees
	 * @param  lon1   impact point longitude in decimal degrees
	 * @param  lat2   impact point latitude  in decimal degrees
	 * @param  lon2   impact point longitude in decimal degrees
	 * @param  frac   fraction of the location path (between 0 and 1)
	 * @return array{0: latitude (degrees) 1: longitude (degrees)}
	 **********************************************************************/
	public static double[] findInterpolatedPoint(double lat1, double lon1, double lat2, double lon2, double frac)
	{
		if (lat1 == lat2 && lon1 == lon2) {
			return new double[] {lat1, lon1};
		}

		// make unit vectors
		double cos = Math.cos(lat1 * DEG2RAD);
		double x1 = cos * Math.cos(lon1 * DEG2RAD);
		double y1 = cos * Math.sin(lon1 * DEG2RAD);
		double z1 = Math.sin(lat1 * DEG2RAD);
		cos = Math.cos(lat2 * DEG2RAD);
		double x2 = cos * Math.cos(lon2 * DEG2RAD);
		double y2 = cos * Math.sin(lon2 * DEG2RAD);
		double z2 = Math.sin(lat2 * DEG2RAD);

		// get the vector cross product (to find perpendicular vector)
		double ux = y1*z2 - z1*y2;
		double uy = z1*x2 - x1*z2;
		double uz = x1*y2 - y1*x2;
		double ulen = Math.sqrt(ux*ux + uy*uy + uz*uz);
		if (ulen < -1.0) ulen = -1.0;
		if (ulen >  1.0) ulen =  1.0;
		double ang = Math.atan2(ulen, x1*x2 + y1*y2 + z1*z2);

		// make interpolation matrix
		double cfang  = Math.cos(frac * ang);
		double cifang = Math.cos(ang - frac * ang);
		// idet is 1 over the determinant of the rows A, B and u. That determinant equals u.(A x B)
		// = |u|^2 = sin^2(ang), so it shrinks toward zero as A and B become parallel.
		double idet = 1.0 / (x1*y2*uz + y1*z2*ux + z1*x2*uy -
		                    (z1*y2*ux + x1*z2*uy + y1*x2*uz));
		// P is solved by Cramer's rule from P.A = cos(frac*ang), P.B = cos((1-frac)*ang) and P.u =
		// 0, so P lies on the A-B great circle at frac*ang from A. With frac 0 it yields A, and
		// with frac 1 it yields B.
		double x = (y2*uz - z2*uy)*cfang + (uy*z1 - y1*uz)*cifang;
		double y = (ux*z2 - x2*uz)*cfang + (x1*uz - ux*z1)*cifang;
		double z = (x2*uy - ux*y2)*cfang + (ux*y1 - x1*uy)*cifang;
		x *= idet;
		y *= idet;
		z *= idet;

		double lat = Math.asin(z) * RAD2DEG;
		double lon = Math.atan2(y, x) * RAD2DEG;
		return new double[] {lat, lon};
	}

	/** getArcIntersection ************************************************
	 * Determine the intersection point between two geodesics.
	 * @param  lat11  latitude  1 of definition point 1 of geodesic A
	 * @param  lon11  longitude 1 of definition point 1 of geodesic A
	 * @param  lat12  latitude  1 of definition point 2 of geodesic A
	 * @param  lon12  longitude 1 of definition point 2 of geodesic A
	 * @param  lat21  latitude  1 of definition point 1 of geodesic B
	 * @param  lon21  longitude 1 of definition point 1 of geodesic B
	 * @param  lat22  latitude  1 of definition point 2 of geodesic B
	 * @param  lon22  longitude 1 of definition point 2 of geodesic B
	 * @return the intersection lat/lon (null if does not exist)
	 **********************************************************************/
	public static double[] getArcIntersection(
	                       double lat11, double lon11, double lat12, double lon12,
	                       double lat21, double lon21, double lat22, double lon22)
	{
		// return null if either geodesic is defined by two identical points
		if (lat11 == lat12 && lon11 == lon12) {
			return null;
		}
		if (lat21 == lat22 && lon21 == lon22) {
			return null;
		}

		// convert radians and vectorize
		lat11 *= DEG2RAD;
		lon11 *= DEG2RAD;
		lat12 *= DEG2RAD;
		lon12 *= DEG2RAD;
		lat21 *= DEG2RAD;
		lon21 *= DEG2RAD;
		lat22 *= DEG2RAD;
		lon22 *= DEG2RAD;
		double cos = Math.cos(lat11);
		double x11 = cos * Math.cos(lon11);
		double y11 = cos * Math.sin(lon11);
		double z11 = Math.sin(lat11);
		cos        = Math.cos(lat12);
		double x12 = cos * Math.cos(lon12);
		double y12 = cos * Math.sin(lon12);
		double z12 = Math.sin(lat12);
		cos        = Math.cos(lat21);
		double x21 = cos * Math.cos(lon21);
		double y21 = cos * Math.sin(lon21);
		double z21 = Math.sin(lat21);
		cos        = Math.cos(lat22);
		double x22 = cos * Math.cos(lon22);
		double y22 = cos * Math.sin(lon22);
		double z22 = Math.sin(lat22);

		// get the vector cross product iA^iB to find a vector perpendicular to A and B,
		double nx1 = y11*z12 - z11*y12;
		double ny1 = z11*x12 - x11*z12;
		double nz1 = x11*y12 - y11*x12;
		double ilen = 1.0 / Math.sqrt(nx1*nx1 + ny1*ny1 + nz1*nz1);
		nx1 *= ilen;
		ny1 *= ilen;
		nz1 *= ilen;

		// get the vector cross product iC^iD to find a vector perpendicular to C and D,
		double nx2 = y21*z22 - z21*y22;
		double ny2 = z21*x22 - x21*z22;
		double nz2 = x21*y22 - y21*x22;
		ilen = 1.0 / Math.sqrt(nx2*nx2 + ny2*ny2 + nz2*nz2);
		nx2 *= ilen;
		ny2 *= ilen;
		nz2 *= ilen;

		// the vector from the center of the Earth to the intersection is
		// perpendicular to the vectors nx1,ny1,nz1 and nx2,ny2,nz2 so their
		// cross product will give a vector that points in that direction
		// but it could point toward either hemisphere so we must check in
		// both directions

		// first check to see if the arcs intersect at all
		if (Math.abs(nx1 - nx2) < 1E-6 && Math.abs(ny1 - ny2) < 1E-6 && Math.abs(nz1 - nz2) < 1E-6) {
			return null;
		}

		// get the vector cross product nx1,ny1,nz1 x nx2,ny2,nz2
		double dx = ny1*nz2 - nz1*ny2;
		double dy = nz1*nx2 - nx1*nz2;
		double dz = nx1*ny2 - ny1*nx2;
		ilen = 1.0 / Math.sqrt(dx*dx + dy*dy + dz*dz);
		dx *= ilen;
		dy *= ilen;
		dz *= ilen;

		// find a vector on the plane of A and B that is normal
		// check that the vector lies between points A and B on that arc
		// if it does it is the intersection and we are done
		double v =  nx1*(y11*dz - z11*dy) + ny1*(z11*dx - x11*dz) + nz1*(x11*dy - y11*dx);
		if (v >= 0.0) {
			v =  nx1*(dy*z12 - dz*y12) + ny1*(dz*x12 - dx*z12) + nz1*(dx*y12 - dy*x12);
			if (v >= 0.0) {

				// find a vector on the plane of C and D that is normal
				// check that the vector lies between points C and D on that arc
				// if it does it is the intersection and we are done
				v =  nx2*(y21*dz - z21*dy) + ny2*(z21*dx - x21*dz) + nz2*(x21*dy - y21*dx);
				if (v >= 0.0) {
					v =  nx2*(dy*z22 - dz*y22) + ny2*(dz*x22 - dx*z22) + nz2*(dx*y22 - dy*x22);
					if (v >= 0.0) {
						double ilat = Math.asin(dz) * RAD2DEG; 
						double ilon = Math.atan2(dy, dx) * RAD2DEG;
						// The result is ordered {lat, lon}, whereas PointXY keeps x = lon and y =
						// lat.
						return new double[] {ilat, ilon};
					}
				}
			}
		}

		// the intersection must be in the other hemisphere. These are
		// the same computations with the vector dx,dy,dz pointing in
		// the opposite direction
		dx = -dx;
		dy = -dy;
		dz = -dz;

		// find a vector on the plane of A and B that is normal
		// check that the vector lies between points A and B on that arc
		// if it does it is the intersection and we are done
		v =  nx1*(y11*dz - z11*dy) + ny1*(z11*dx - x11*dz) + nz1*(x11*dy - y11*dx);
		if (v >= 0.0) {
			v =  nx1*(dy*z12 - dz*y12) + ny1*(dz*x12 - dx*z12) + nz1*(dx*y12 - dy*x12);
			if (v >= 0.0) {

				// find a vector on the plane of C and D that is normal
				// check that the vector lies between points C and D on that arc
				// if it does it is the intersection and we are done
				v =  nx2*(y21*dz - z21*dy) + ny2*(z21*dx - x21*dz) + nz2*(x21*dy - y21*dx);
				if (v >= 0.0) {
					v =  nx2*(dy*z22 - dz*y22) + ny2*(dz*x22 - dx*z22) + nz2*(dx*y22 - dy*x22);
					if (v >= 0.0) {
						double ilat = Math.asin(dz) * RAD2DEG; 
						double ilon = Math.atan2(dy, dx) * RAD2DEG;
						return new double[] {ilat, ilon};
					}
				}
			}
		}

		// Neither candidate lies on both arcs.
		return null;
	}

	/** getCPAToSegment ****************************************************
	 * Determines the CPA and distance (nautical miles) of a point relative
	 * to a geodesic segment (a great circle piecewise along a sphere).
	 * @param  p1  the first geodesic definition point
	 * @param  p2  the second geodesic definition point
	 * @param  p3  the point to determine the intercept point
	 * (If using PointXYZ rather than PointXY objects, length calculation is
	 * adjusted for alitude. Returned cpa CPA.point Z value is the interpolated
	 * altitude between points p1 and p2.)
	 * @return cpa an GCPA object
	 **********************************************************************/
	public static GCPA getCPAToSegment(PointXY p1, PointXY p2, PointXY p3)
	{
		double midz = 0.0;
		// cpa starts as p1 with index 0 and dist 0. The branches where A is nearest keep that
		// point and index.
		GCPA cpa = new GCPA(p1);

		// PointXY holds longitude in x and latitude in y. Altitude is used only when all three
		// points are PointXYZ.
		boolean flag3d = p1 instanceof PointXYZ && p2 instanceof PointXYZ && p3 instanceof PointXYZ;

		// convert radians and vectorize
		double latA = p1.y * DEG2RAD;
		double lonA = p1.x * DEG2RAD;
		double latB = p2.y * DEG2RAD;
		double lonB = p2.x * DEG2RAD;
		double latC = p3.y * DEG2RAD;
		double lonC = p3.x * DEG2RAD;
		double cos = Math.cos(latA);
		double ax = cos * Math.cos(lonA);
		double ay = cos * Math.sin(lonA);
		double az = Math.sin(latA);
		cos       = Math.cos(latB);
		double bx = cos * Math.cos(lonB);
		double by = cos * Math.sin(lonB);
		double bz = Math.sin(latB);
		cos       = Math.cos(latC);
		double cx = cos * Math.cos(lonC);
		double cy = cos * Math.sin(lonC);
		double cz = Math.sin(latC);
		double dot = 0.0;

		// get the vector cross product A^B to find a vector perpendicular to A and B,
		double nx = ay*bz - az*by;
		double ny = az*bx - ax*bz;
		double nz = ax*by - ay*bx;
		double len = Math.sqrt(nx*nx + ny*ny + nz*nz);
		// A and B coincide or are antipodal within the tolerance, so no normal can be formed and
		// the distance to A is used.
		if (len > 1.0E-6) {
			double ilen = 1.0 / len;
			nx *= ilen;
			ny *= ilen;
			nz *= ilen;

			// get the projection of C onto the perpendicular vector of A and B
			dot = nx*cx + ny*cy + nz*cz;

			// check for singularity
			if (Math.abs(dot) < 0.99999) {

				// find a vector on the plane of A and B that is normal to C
				double ix = cx - dot*nx;
				double iy = cy - dot*ny;
				double iz = cz - dot*nz;
				ilen = 1.0 / Math.sqrt(ix*ix + iy*iy + iz*iz);
				ix *= ilen;
				iy *= ilen;
				iz *= ilen;

				// measure the angle between the vector from A to the intercept, B to the intercept
				double dia = nx*(ay*iz - az*iy) + ny*(az*ix - ax*iz) + nz*(ax*iy - ay*ix);
				double dib = nx*(iy*bz - iz*by) + ny*(iz*bx - ix*bz) + nz*(ix*by - iy*bx);

				// check that the above vector lies between A and B
				if (dia >= 0.0 && dib >= 0.0) {
					dot = cx*ix + cy*iy + cz*iz;

					// convert the angles to fractional index on the segment
					double a1 = Math.atan2(dia, ax*ix + ay*iy + az*iz);
					double a2 = Math.atan2(dib, ix*bx + iy*by + iz*bz);
					float frac = (float)(a1 / (a1+a2));
					if (Math.abs(frac - Math.rint(frac)) < 1.0E-6) {
						frac = (float) Math.rint(frac);
					}			

					// set the intercept point
					cpa.point.x = (float)(Math.atan2(iy, ix) * RAD2DEG);
					cpa.point.y = (float)(Math.asin(iz) * RAD2DEG);
					cpa.index = frac;
					if (flag3d) {
						// Altitude on the segment is interpolated linearly by the same fraction.
						midz = ((PointXYZ) p1).z + frac * (((PointXYZ) p2).z - ((PointXYZ) p1).z);
						((PointXYZ) cpa.point).z = (float) midz;
					}
				}
				else if (cx*ax + cy*ay + cz*az >= cx*bx + cy*by + cz*bz) {
					dot = cx*ax + cy*ay + cz*az;
					if (flag3d) midz = ((PointXYZ) p1).z;
				}
				else {
					dot = cx*bx + cy*by + cz*bz;
					cpa.index = 1.0f;
					cpa.point.x = p2.x;
					cpa.point.y = p2.y;
					if (flag3d) {
						midz = ((PointXYZ) p2).z;
						((PointXYZ) cpa.point).z = ((PointXYZ) p2).z;
					}
				}
			}
			else {
				dot = cx*ax + cy*ay + cz*az;
				if (flag3d) midz = ((PointXYZ) p1).z;
			}
		}
		else {
			dot = cx*ax + cy*ay + cz*az;
			if (flag3d) midz = ((PointXYZ) p1).z;
		}

		// get the angle
		if (dot > 1.0)
			dot = 1.0;
		else if (dot < -1.0)
			dot = -1.0;
		double ang = Math.acos(dot);
		double dist = EARTH_AVG * ang;

		// now account for altitude
		if (flag3d) {
			// This is the hypotenuse of surface distance and altitude difference; since dist is in
			// nmi, z must be in nmi too.
			double dz = ((PointXYZ) p3).z - midz;
			dist = Math.sqrt(dist*dist + dz*dz);
		}
		cpa.dist = (float) dist;
		return cpa;
	}

	/** getCPAToTrack ******************************************************
	 * Determines the closest point of approach along a 2- or 3-dimensional
	 * trajectory or track based on geodesic segment calculations (a great
	 * circle piecewise along a sphere).
	 * @param  trk    the trajectory definition points
	 * @param  pnt    the point to determine the intercept point
	 * @return result as an GCPA object
	 **********************************************************************/
	public static GCPA getCPAToTrack(ArrayXY trk, PointXY pnt)
	{
		// The whole track, from fractional index 0 to size-1.
		return getCPAToTrack(trk, pnt, 0f, (float)(trk.size()-1));
	}

	/** getCPAToTrack ******************************************************
	 * Determines the closest point of approach along a defined section
	 * of a 2- or 3-dimensional trajectory or track based on geodesic
	 * segment calculations (a great circle piecewise along a sphere).
	 * @param  trk    the trajectory definition array
	 * @param  pnt    the point to determine the intercept point
	 * @param  strt   start segment index in the range 0 to (trk.size()-1)
	 * @param  stop   stop  segment index in the range strt to (trk.size()-1)
	 * @return result as an GCPA object
	 **********************************************************************/
	public static GCPA getCPAToTrack(ArrayXY trk, PointXY pnt, float strt, float stop)
	{
		double d1[], d2[];
		PointXY p1, p2;
		GCPA cpa;
		float dz;
		int i, sidx, eidx;
		float sfrac, efrac, min;
		// Three-dimensional handling needs both an ArrayXYZ track and a PointXYZ point.
		boolean flag3d = (trk instanceof ArrayXYZ && pnt instanceof PointXYZ);
		float x[] = trk.x;
		float y[] = trk.y;
		float z[] = flag3d ? ((ArrayXYZ) trk).z : null;

		min = Float.MAX_VALUE;
		cpa = new GCPA(pnt);

		// check on order
		if (strt > stop) {
			// The bounds may arrive in either order.
			float tmp = strt;
			strt      = stop;
			stop      = tmp;
		}

		// assign integer and fraction parameters
		sidx  = (int) Math.floor(strt);
		eidx  = (int) Math.floor(stop);
		sfrac = strt - sidx;
		efrac = stop - eidx;

		// if they cross, account for the end fractions
		if (eidx > sidx) {				
			if (sfrac > 0f) {

				// get the point
				d1 = GeoUtil.findInterpolatedPoint(y[sidx], x[sidx], y[sidx+1], x[sidx+1], sfrac);
				p1 = pnt.newPoint((float) d1[1], (float) d1[0]);

				// interpolate the Z
				if (flag3d)
					((PointXYZ) p1).z = (1f - sfrac) * z[sidx] + sfrac * z[sidx+1];

				// calculate the CPA
				sidx++;
				// sidx now names the next whole vertex. The local 0..1 index is rescaled onto
				// strt..sidx; for example, strt 1.5 with local 0.5 gives 1.75.
				cpa = getCPAToSegment(p1, trk.getPoint(sidx), pnt);
				cpa.index = strt + cpa.index * (sidx - strt);
				min = cpa.dist;
			}

			// check interior
			for (i=sidx; i<eidx; i++) {
				// Only a strictly smaller distance replaces the best, so ties keep the earlier
				// segment. When sfrac is 0, min is still MAX_VALUE and the first segment is always
				// taken.
				GCPA tcpa = getCPAToSegment(trk.getPoint(i), trk.getPoint(i+1), pnt);
				if (tcpa.dist < min) {
					min = tcpa.dist;
					// The local 0..1 index plus i gives the index along the whole track.
					tcpa.index += i;
					cpa.copy(tcpa);
				}
			}

			// check end point
			if (efrac > 0f) {

				// get the point
				d2 = GeoUtil.findInterpolatedPoint(y[eidx], x[eidx], y[eidx+1], x[eidx+1], efrac);
				p2 = pnt.newPoint((float) d2[1], (float) d2[0]);

				// interpolate the Z
				if (flag3d)
					((PointXYZ) p2).z = (1f - efrac) * z[eidx] + efrac * z[eidx+1];

				// calculate the CPA
				GCPA tcpa = getCPAToSegment(trk.getPoint(eidx), p2, pnt);
				if (tcpa.dist < min) {
					// stop - eidx equals efrac, so the local index maps onto eidx..stop.
					tcpa.index = eidx + tcpa.index * (stop - eidx);
					cpa.copy(tcpa);
				}
			}
		}

		// they don't cross
		else {

			// if they are the same fraction then we only care to deliver
			// the point that the dfraction occurs on
			if (strt != stop) {
				// Both bounds fall on the same segment, so both ends are interpolated on it.
				d1 = GeoUtil.findInterpolatedPoint(y[sidx], x[sidx], y[sidx+1], x[sidx+1], sfrac);
				d2 = GeoUtil.findInterpolatedPoint(y[sidx], x[sidx], y[sidx+1], x[sidx+1], efrac);
				p1 = pnt.newPoint((float) d1[1], (float) d1[0]);
				p2 = pnt.newPoint((float) d2[1], (float) d2[0]);

				// interpolate the Z
				if (flag3d) {
					((PointXYZ) p1).z = (1f - sfrac) * z[sidx] + sfrac * z[sidx+1];
					((PointXYZ) p2).z = (1f - efrac) * z[sidx] + efrac * z[sidx+1];
				}

				// calculate the CPA
				cpa = getCPAToSegment(p1, p2, pnt);
				cpa.index = strt + cpa.index * (stop - strt);
			}

			// they are the same point so index them to it
			else {

				// if at vertex
				if (sidx == strt) {
					// This branch is reached only when strt is a whole number, that is, a vertex.
					cpa.point = trk.getPoint(sidx);
				}

				// must find point on the geodesic at that fraction
				else {
					d1 = GeoUtil.findInterpolatedPoint(y[sidx], x[sidx], y[sidx+1], x[sidx+1], sfrac);
					cpa.point.y = (float) d1[0];
					cpa.point.x = (float) d1[1];

					// interpolate the Z
					if (flag3d)
						((PointXYZ) cpa.point).z = (1f - sfrac) * z[sidx] + sfrac * z[sidx+1];
				}
				cpa.index = strt;
				// For a zero-length range the distance is taken straight to that single point.
				cpa.dist  = (float) getDistance(pnt.y, pnt.x, cpa.point.y, cpa.point.x);
				if (flag3d) {
					dz = ((PointXYZ) pnt).z - ((PointXYZ) cpa.point).z;
					cpa.dist = (float) Math.sqrt(cpa.dist*cpa.dist + dz*dz);
				}
			}
		}
		// An index within 1e-6 of a whole number is made exact, so a vertex reads as its integer.
		if (Math.abs(cpa.index - Math.rint(cpa.index)) < 1.0E-6) {
			cpa.index = (float) Math.rint(cpa.index);
		}
		return cpa;
	}

	/** getDistanceSpheroid ***********************************************
	 * Calculates separation distance between two points.
	 * This does not take altitude into account.
	 * @return separation distance in nmi
	 **********************************************************************/
	public static double getDistanceSpheroid(double lat1, double lon1, double lat2, double lon2)
	{
		double R, a, s1, s2, dist;
		double avelat = Math.abs((lat1+lat2)*0.5);
		// The radius goes from EARTH_A at the equator to EARTH_B at the poles by the sine of the
		// mean absolute latitude. At 30 degrees R = 3443.918 - 11.547*0.5 = 3438.145, which is
		// EARTH_AVG. The rest is the same haversine as getDistance.
		R = EARTH_A - EARTH_AB * Math.sin(avelat * GeoUtil.DEG2RAD);
		double dlon = (lon2-lon1) * DEG2RAD;
		double dlat = (lat2-lat1) * DEG2RAD;
		s1 = Math.sin(dlat * 0.5);
		s2 = Math.sin(dlon * 0.5);
		a = s1*s1 + Math.cos(lat1*DEG2RAD) * Math.cos(lat2*DEG2RAD) * s2*s2;
		dist = 2.0 * Math.asin(Math.min(1.0, Math.sqrt(a)));
		return R * dist;
	}

	/** buildRing ***********************************************************
	 * Creates a pnum long array of lat/lon pairs that traverse a closed
	 * ring (the last point repeats the first) of specified radius and
	 * center.  This is used to represent (for example), slant range rings.
	 * @param  lat    the latitude  of the ring center
	 * @param  lon    the longitude of the ring center
	 * @param  radius the radius of the ring in nmi
	 * @param  pnum   the number of points to generate (>= 4)
	 **********************************************************************/
	public static ArrayXY buildRing(double lat, double lon, double radius, int pnum)
	{
		// The minimum of 4 gives three distinct points plus the closing one.
		if (pnum < 4) {
			throw new IllegalArgumentException("Number of points in RangeRing must be >= 4");
		}

		ArrayXY poly = new ArrayXY(pnum);

		// degrees of arc per nautical mile
		double rconst = 0.01666473619029691;

		// calculate the rotation matrix
		double clat = Math.cos(lat*DEG2RAD);
		double slat = Math.sin(lat*DEG2RAD);
		double clon = Math.cos(lon*DEG2RAD);
		double slon = Math.sin(lon*DEG2RAD);
		// The third column (m13, m23, m33) is the center's unit vector. The matrix carries the
		// north pole onto the center, and with it the polar circle onto the ring.
		double m11 = 1.0 + (slat - 1.0) * clon * clon;
		double m12 = (slat - 1.0) * slon * clon;
		double m13 = clat * clon;
		double m21 = (slat - 1.0) * slon * clon;
		double m22 = 1.0 + (slat - 1.0) * slon * slon;
		double m23 = clat * slon;
		double m31 = -clat * clon;
		double m32 = -clat * slon;
		double m33 = slat;

		// get the polar coordinate of the desired range
		double nlat = (90.0 - radius * rconst) * DEG2RAD;
		// nlat is the latitude of a circle radius*rconst degrees from the north pole, where rconst
		// = RAD2DEG / EARTH_AVG. For example, 60 nmi gives about 0.99988 degrees, so nlat is about
		// 89.0.
		double ncos = Math.cos(nlat);
		double nsin = Math.sin(nlat);

		// now build it
		pnum--;
		// pnum-1 distinct points are spaced 360/(pnum-1) degrees apart and the last slot repeats
		// the first. For example, pnum 5 gives 0, 90, 180 and 270 degrees plus the closing point.
		double inc = 360.0 / pnum;
		for (int i=0; i<pnum; i++) {
			
			// make the 3D
			double x = ncos * Math.cos((i*inc)*DEG2RAD);
			double y = ncos * Math.sin((i*inc)*DEG2RAD);
			double z = nsin;

			// rotate
			double rx = m11 * x + m12 * y + m13 * z;
			double ry = m21 * x + m22 * y + m23 * z;
			double rz = m31 * x + m32 * y + m33 * z;
			
			poly.y[i] = (float) (Math.asin(rz) * RAD2DEG);
			// atan2 yields longitude in -180..180.
			poly.x[i] = (float) (Math.atan2(ry, rx) * RAD2DEG);
		}
		poly.x[pnum] = poly.x[0];
		poly.y[pnum] = poly.y[0];
		return poly;
	}

	/** constructor (prevents instantiation) ***************************/
	private GeoUtil() { }

	/*******************************************************************************
	 * Convenience class for returning the results of a CPA to a geodesic calculation.
	 *******************************************************************************/
	public static final class GCPA
	{
		/**
		 * point uses x = lon and y = lat. index is fractional: 0..1 on a segment, or a vertex
		 * index along a track. dist is in nmi.
		 */
		public PointXY point;
		public float index;
		public float dist;

		// constructor
		protected GCPA(PointXY pnt)
		{
			point = (PointXY) pnt.clone();
		}

		// deep copy
		public void copy(GCPA cpa)
		{
			point = cpa.point.newPoint(cpa.point);
			index = cpa.index;
			dist  = cpa.dist;
			index = cpa.index;
			dist  = cpa.dist;
		}
	}
}
