/*
 * Spherical geometry on latitude/longitude points given in degrees: tolerance equality,
 * great-circle distance, arc intersection, interpolation, side test, subdivision and closest
 * approach. The arc methods turn each point into a unit vector (x = cos lat cos lon, y = cos lat
 * sin lon, z = sin lat). They work with cross and dot products and convert back with asin and
 * atan2. Distances are central angles in radians scaled by EARTH_AVG. getCPAToTrack combines
 * getInterpolatedPoint and getCPAToSegment and returns GCPA results whose index is a fractional
 * position along the track.
 */
package com.misarel.genlib.coord;

import java.util.ArrayList;
import java.util.List;

public class CoordUtil
{
    /**
     * Tolerance in degrees for isEqual and in radians for the zero-length arc checks of
     * getArcIntersection.
     */
    public static final double EPS = 1.0e-6;
    public static final double KM2NMI = 0.5399568034557235;
    public static final double DEG2RAD = Math.PI / 180.0;
    public static final double RAD2DEG = 180.0 / Math.PI;
    
    public static final double EARTH_A = 3443.9184665226776;
    public static final double EARTH_B = 3432.3716598272135;
    /**
     * Radius that turns a central angle in radians into a distance; results are in this constant's
     * units.
     */
    public static final double EARTH_AVG = 3438.145063174946;
    public static final double EARTH_AB = 11.546806695464056;
    
    /**
     * Each axis is compared separately, so longitudes 180 and -180 do not match.
     */
    public static boolean isEqual(Coord2D c1, Coord2D c2)
    {
        if (Math.abs(c1.getLatitude() - c2.getLatitude()) < EPS &&
            Math.abs(c1.getLongitude() - c2.getLongitude()) < EPS)
        {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Haversine form: a = sin²(Δlat/2) + cos lat1 cos lat2 sin²(Δlon/2), and the angle is 2
     * asin(√a). For example, (0,0) to (0,90) gives a = 0.5, an angle of π/2 and a result of
     * EARTH_AVG·π/2.
     */
    public static double getDistance(Coord2D c1, Coord2D c2)
    {
        double s1 = Math.sin(DEG2RAD * (c2.getLatitude() - c1.getLatitude()) * 0.5);
        double s2 = Math.sin(DEG2RAD * (c2.getLongitude() - c1.getLongitude()) * 0.5);
        double a = s1 * s1 +
                   Math.cos(c1.getLatitude() * DEG2RAD) *
                   Math.cos(c2.getLatitude() * DEG2RAD) * s2 * s2;
        // Rounding can push √a just above 1, where asin would return NaN.
        double c = 2.0 * Math.asin(Math.min(1.0, Math.sqrt(a)));
        return EARTH_AVG * c;
    }
    
    /**
     * Sum of the legs between consecutive points; one point gives 0 and an empty list throws from
     * get(0).
     */
    public static double getDistance(List<Coord2D> clist)
    {
        double dist = 0.0;
        int sz = clist .size();
        Coord2D last = clist.get(0);
        
        for (int i = 1; i < sz; i++) {
            Coord2D c = clist.get(i);
            dist += getDistance(last, c);
            last = c;
        }
    
        return dist;
    }
    
    /**
     * Crossing of arc ca1–ca2 with arc cb1–cb2. Returns null when either arc has coinciding ends,
     * when both lie on one great circle in the same direction, or when no crossing lies inside
     * both arcs.
     */
    public static Coord2D getArcIntersection(Coord2D ca1, Coord2D ca2, Coord2D cb1, Coord2D cb2)
    {
        double lat11 = ca1.getLatitude() * DEG2RAD;
        double lon11 = ca1.getLongitude() * DEG2RAD;
        double lat12 = ca2.getLatitude() * DEG2RAD;
        double lon12 = ca2.getLongitude() * DEG2RAD;
        
        double lat21 = cb1.getLatitude() * DEG2RAD;
        double lon21 = cb1.getLongitude() * DEG2RAD;
        double lat22 = cb2.getLatitude() * DEG2RAD;
        double lon22 = cb2.getLongitude() * DEG2RAD;

        // A zero-length arc has no plane normal to build.
        if (Math.abs(lat11 - lat12) < EPS && Math.abs(lon11 - lon12) < EPS) {
            return null;
        }

        if (Math.abs(lat21 - lat22) < EPS && Math.abs(lon21 - lon22) < EPS) {
            return null;
        }

        double cos = Math.cos(lat11);
        double x11 = cos * Math.cos(lon11);
        double y11 = cos * Math.sin(lon11);
        double z11 = Math.sin(lat11);
        
        cos = Math.cos(lat12);
        double x12 = cos * Math.cos(lon12);
        double y12 = cos * Math.sin(lon12);
        double z12 = Math.sin(lat12);
 
        cos = Math.cos(lat21);
        double x21 = cos * Math.cos(lon21);
        double y21 = cos * Math.sin(lon21);
        double z21 = Math.sin(lat21);

        cos = Math.cos(lat22);
        double x22 = cos * Math.cos(lon22);
        double y22 = cos * Math.sin(lon22);
        double z22 = Math.sin(lat22);
 
        // Unit normal of the plane through ca1 and ca2; its sign follows travel from ca1 to ca2.
        double nx1 = y11 * z12 - z11 * y12;
        double ny1 = z11 * x12 - x11 * z12;
        double nz1 = x11 * y12 - y11 * x12;
        double ilen = 1.0 / Math.sqrt(nx1 * nx1 + ny1 * ny1 + nz1 * nz1);
        nx1 *= ilen;
        ny1 *= ilen;
        nz1 *= ilen;
 
        double nx2 = y21 * z22 - z21 * y22;
        double ny2 = z21 * x22 - x21 * z22;
        double nz2 = x21 * y22 - y21 * x22;
        ilen = 1.0 / Math.sqrt(nx2 * nx2 + ny2 * ny2 + nz2 * nz2);
        nx2 *= ilen;
        ny2 *= ilen;
        nz2 *= ilen;
        
        // Equal normals mean both arcs lie on one great circle traveled the same way, so there is
        // no single crossing.
        if (Math.abs(nx1 - nx2) < 1.0e-6 &&
            Math.abs(ny1 - ny2) < 1.0e-6 &&
            Math.abs(nz1 - nz2) < 1.0e-6) {
            return null;
        }
        
        // The two great circles meet at d and its antipode -d, both along n1 × n2.
        double dx = ny1 * nz2 - nz1 * ny2;
        double dy = nz1 * nx2 - nx1 * nz2;
        double dz = nx1 * ny2 - ny1 * nx2;
        ilen = 1.0 / Math.sqrt(dx * dx + dy * dy + dz * dz);
        dx *= ilen;
        dy *= ilen;
        dz *= ilen;
        
        // Tries d, then -d. A candidate is kept only when all four triple products are
        // non-negative, that is when it lies after the start and before the end of each arc in its
        // direction of travel.
        for (int i = 0; i < 2; i++) {
            double v;
            
            // n1 · (a1 × d) ≥ 0 when d is ahead of ca1 on arc A. The next test checks that d is
            // not past ca2, and the pair below repeats both tests for arc B.
            v = nx1 * (y11 * dz - z11 * dy) +
                ny1 * (z11 * dx - x11 * dz) +
                nz1 * (x11 * dy - y11 * dx);
            
            if (v >= 0.0) {
                v = nx1 * (dy * z12 - dz * y12) +
                    ny1 * (dz * x12 - dx * z12) +
                    nz1 * (dx * y12 - dy * x12);
                
                if (v >= 0.0) {
                    v = nx2 * (y21 * dz - z21 * dy) +
                        ny2 * (z21 * dx - x21 * dz) +
                        nz2 * (x21 * dy - y21 * dx);
                    
                    if (v >= 0.0) {
                        v = nx2 * (dy * z22 - dz * y22) +
                            ny2 * (dz * x22 - dx * z22) +
                            nz2 * (dx * y22 - dy * x22);
                        
                        if (v >= 0.0) {
                            // d is a unit vector, so asin(z) is the latitude and atan2(y, x) the
                            // longitude.
                            double ilat = Math.asin(dz) * RAD2DEG;
                            double ilon = Math.atan2(dy, dx) * RAD2DEG;
                            return new Coord2DImpl(ilat, ilon);
                        }
                    }
                }
            }
            
            dx = -dx;
            dy = -dy;
            dz = -dz;
        }
        
        return null;
    }
    
    /**
     * Point at fraction frac of the great-circle angle from c1 toward c2; frac 0 gives c1 and frac
     * 1 gives c2. For example, (0,0) to (0,90) with frac 0.5 gives ang = π/2, both cosines
     * cos(π/4), and the result (0,45).
     */
    public static Coord2D getInterpolatedPoint(Coord2D c1, Coord2D c2, double frac)
    {
        if (isEqual(c1, c2)) {
            // Equal ends define no plane, so a copy of c1 is returned, keeping its runtime type.
            return c1.clone();
        }
        
        double lat1 = c1.getLatitude() * DEG2RAD;
        double lon1 = c1.getLongitude() * DEG2RAD;
        double lat2 = c2.getLatitude() * DEG2RAD;
        double lon2 = c2.getLongitude() * DEG2RAD;
        
        double cos = Math.cos(lat1);
        double x1 = cos * Math.cos(lon1);
        double y1 = cos * Math.sin(lon1);
        double z1 = Math.sin(lat1);
 
        cos = Math.cos(lat2);
        double x2 = cos * Math.cos(lon2);
        double y2 = cos * Math.sin(lon2);
        double z2 = Math.sin(lat2);
 
        // u = v1 × v2 is normal to both points and |u| is the sine of the angle between them.
        double ux = y1 * z2 - z1 * y2;
        double uy = z1 * x2 - x1 * z2;
        double uz = x1 * y2 - y1 * x2;
        double ulen = Math.sqrt(ux * ux + uy * uy + uz * uz);
        
        if (ulen < -1.0) ulen = -1.0;
        if (ulen > 1.0) ulen = 1.0;
        
        // atan2 of sine and cosine stays accurate for very small angles and for angles near 180°.
        double ang = Math.atan2(ulen, x1 * x2 + y1 * y2 + z1 * z2);

        double cfang = Math.cos(frac * ang);
        double cifang = Math.cos(ang - frac * ang);

        //  will need to calculate ray matrices so now find inverse determinant
        
        double idet = 1.0 / (x1 * y2 * uz + y1 * z2 * ux + z1 * x2 * uy -
                            (z1 * y2 * ux + x1 * z2 * uy + y1 * x2 * uz));

        // Solves p·v1 = cos(frac·ang), p·v2 = cos(ang − frac·ang) and p·u = 0. The inverse
        // matrix's columns are v2 × u and u × v1 over the determinant, which equals |u|². The
        // unique solution is the great-circle point at the wanted angle from each end.
        double x = (y2 * uz - z2 * uy) * cfang + (uy * z1 - y1 * uz) * cifang;
        double y = (ux * z2 - x2 * uz) * cfang + (x1 * uz - ux * z1) * cifang;
        double z = (x2 * uy - ux * y2) * cfang + (ux * y1 - x1 * uy) * cifang;
        
        x *= idet;
        y *= idet;
        z *= idet;
        
        double lat = Math.asin(z) * RAD2DEG;
        double lon = Math.atan2(y, x) * RAD2DEG;
        
        return new Coord2DImpl(lat, lon);
    }

    /**
     * Returns pnt · (ap1 × ap2). It is positive when pnt is left of the great circle traveled from
     * ap1 to ap2, seen from outside the sphere, negative when right and zero on it. For example,
     * ap1 (0,0) and ap2 (0,90) give a normal of (0,0,1), so northern points are positive. The
     * normal is not unit length, so the value also scales with the sine of the ap1–ap2 angle.
     */
    public static double isCoordLeftOfArc(Coord2D ap1, Coord2D ap2, Coord2D pnt)
    {
        //  convert pnt to vector in x,y,z unit space
        
        double lon = pnt.getLongitude();
        double lat = pnt.getLatitude();
        
        double cos = Math.cos(lat * DEG2RAD);
        double px = cos * Math.cos(lon * DEG2RAD);
        double py = cos * Math.sin(lon * DEG2RAD);
        double pz = Math.sin(lat * DEG2RAD);
        
        //  convert ap1 to vector in x,y,z unit space

        double x = ap1.getLongitude() * DEG2RAD;
        double y = ap1.getLatitude() * DEG2RAD;
        
        cos = Math.cos(y);
        double x0 = cos * Math.cos(x);
        double y0 = cos * Math.sin(x);
        double z0 = Math.sin(y);

        //  convert ap2 to vector in x,y,z unit space

        x = ap2.getLongitude() * DEG2RAD;
        y = ap2.getLatitude() * DEG2RAD;
        
        cos = Math.cos(y);
        double x1 = cos * Math.cos(x);
        double y1 = cos * Math.sin(x);
        double z1 = Math.sin(y);
        
        //  calculate vector perpendicular to ap1, ap2
        
        double nx = y0 * z1 - z0 * y1;
        double ny = z0 * x1 - x0 * z1;
        double nz = x0 * y1 - y0 * x1;
        
        //  dot new vector (n) with pnt vector to see which side pnt is on
        
        double left = nx * px + ny * py + nz * pz;
        return left;
    }
    
    /**
     * num points strictly between c1 and c2, evenly spaced, ends excluded. For example, (0,0) to
     * (0,90) with num 2 gives (0,30) and (0,60). num 0 gives an empty list, and a negative num
     * makes the ArrayList constructor throw.
     */
    public static List<Coord2D> subDivide(Coord2D c1, Coord2D c2, int num)
    {
        List<Coord2D> list = new ArrayList<Coord2D>(num);
        
        // Coinciding ends give num copies of c1.
        if (isEqual(c1, c2)) {
            for (int i = 0; i < num; i++) {
                list.add(c1.clone());
            }
            return list;
        }
        
        double lat1 = c1.getLatitude() * DEG2RAD;
        double lon1 = c1.getLongitude() * DEG2RAD;
        double lat2 = c2.getLatitude() * DEG2RAD;
        double lon2 = c2.getLongitude() * DEG2RAD;
        
        double cos = Math.cos(lat1);
        double x1 = cos * Math.cos(lon1);
        double y1 = cos * Math.sin(lon1);
        double z1 = Math.sin(lat1);
 
        cos = Math.cos(lat2);
        double x2 = cos * Math.cos(lon2);
        double y2 = cos * Math.sin(lon2);
        double z2 = Math.sin(lat2);
 
        double ux = y1 * z2 - z1 * y2;
        double uy = z1 * x2 - x1 * z2;
        double uz = x1 * y2 - y1 * x2;
        double ulen = Math.sqrt(ux * ux + uy * uy + uz * uz);
        
        // Unit rotation axis; turning v1 about u by a positive angle moves it toward v2.
        ux /= ulen;
        uy /= ulen;
        uz /= ulen;
        
        if (ulen < -1.0) ulen = -1.0;
        if (ulen > 1.0) ulen = 1.0;
        
        // The whole angle is split into num + 1 equal gaps.
        double ang = Math.atan2(ulen, x1 * x2 + y1 * y2 + z1 * z2);
        ang /= (double) (num + 1);
        
        // Holds 1 − cos(step), the factor the rotation matrix below needs.
        cos = 1.0 - Math.cos(ang);
        double sin = Math.sin(ang);
        
        // Rotation by one step about u in Rodrigues form: identity + sin·[u]× + (1 − cos)·[u]×².
        double t11 = 1.0 - cos * (uy * uy + uz * uz);
        double t12 = -sin * uz + cos * ux * uy;
        double t13 =  sin * uy + cos * ux * uz;
        
        double t21 =  sin * uz + cos * ux * uy;
        double t22 = 1.0 - cos * (ux * ux + uz * uz);
        double t23 = -sin * ux + cos * uy * uz;
        
        double t31 = -sin * uy + cos * ux * uz;
        double t32 =  sin * ux + cos * uy * uz;
        double t33 = 1.0 - cos * (ux * ux + uy * uy);
        
        //  translate new x,y,z to lat,lon
        
        for (int i = 0; i < num; i++) {
             // Each pass rotates the previous point by one more step, so point i lies (i + 1)
             // steps from c1.
             x2 = t11 * x1 + t12 * y1 + t13 * z1;
             y2 = t21 * x1 + t22 * y1 + t23 * z1;
             z2 = t31 * x1 + t32 * y1 + t33 * z1;
             
            double lat = Math.asin(z2) * RAD2DEG;
            double lon = Math.atan2(y2, x2) * RAD2DEG;
        
            list.add(new Coord2DImpl(lat, lon));
            
            x1 = x2;
            y1 = y2;
            z1 = z2;
        }
        
        return list;
    }
    
    /**
     * Closest point on arc p1–p2 to p3. The result starts at p1 with index 0 and changes only when
     * the closest point is inside the arc or is p2. dist is EARTH_AVG times the angle from p3 to
     * that point.
     */
    public static GCPA getCPAToSegment(Coord2D p1, Coord2D p2, Coord2D p3)
    {
        GCPA cpa = new GCPA(p1);
        double dot = 0.0;
        
        double latA = p1.getLatitude() * DEG2RAD;
        double lonA = p1.getLongitude() * DEG2RAD;
        
        double latB = p2.getLatitude() * DEG2RAD;
        double lonB = p2.getLongitude() * DEG2RAD;
        
        double latC = p3.getLatitude() * DEG2RAD;
        double lonC = p3.getLongitude() * DEG2RAD;
        
        
        double cos = Math.cos(latA);
        double ax = cos * Math.cos(lonA);
        double ay = cos * Math.sin(lonA);
        double az = Math.sin(latA);
        
        cos = Math.cos(latB);
        double bx = cos * Math.cos(lonB);
        double by = cos * Math.sin(lonB);
        double bz = Math.sin(latB);
        
        cos = Math.cos(latC);
        double cx = cos * Math.cos(lonC);
        double cy = cos * Math.sin(lonC);
        double cz = Math.sin(latC);
        
        
        double nx = ay * bz - az * by;
        double ny = az * bx - ax * bz;
        double nz = ax * by - ay * bx;
        
        
        double len = Math.sqrt(nx * nx + ny * ny + nz * nz);

        // A near-zero normal means p1 and p2 coincide or are antipodal, so the distance is taken
        // to p1.
        if (len > CoordUtil.EPS) {
            //  normalize vector n
            
            double ilen = 1.0 / len;
            nx *= ilen;
            ny *= ilen;
            nz *= ilen;

            //  calc dist from c to line (new perpendicular)
            
            dot = nx * cx + ny * cy + nz * cz;
            
            // Near ±1, C sits at a pole of that circle, where all its points are about equally far
            // away, so A is used.
            if (Math.abs(dot) < 0.99999) {
                double ix = cx - dot * nx;  // closest point on new perpendicular
                double iy = cy - dot * ny;  //  to either inside p1, p2 or outside p1
                double iz = cz - dot * nz;
                ilen = 1.0 / Math.sqrt(ix * ix + iy * iy + iz * iz);
                ix *= ilen;                 //  normalize closest pnt in global x,y,z space
                iy *= ilen;
                iz *= ilen;
                
                // dia and dib show whether i lies after A and before B in the direction of travel.
                // Since all are unit vectors in one plane, each is also the sine of the A–i or i–B
                // angle.
                double dia = nx * (ay * iz - az * iy) +
                             ny * (az * ix - ax * iz) +
                             nz * (ax * iy - ay * ix);
                
                double dib = nx * (iy * bz - iz * by) +
                             ny * (iz * bx - ix * bz) +
                             nz * (ix * by - iy * bx);
                
                if (dia >= 0 && dib >= 0) {
                    //  px,py,pz between a,b
                    //  closest point in line AB is between a,b calc dist from c to it
                    //  (dist to ip)
                    dot = cx * ix + cy * iy + cz * iz;
                    
                    double a1 = Math.atan2(dia, ax * ix + ay * iy + az * iz);  //  dist from A to new intercept
                    double a2 = Math.atan2(dib, ix * bx + iy * by + iz * bz);  //  dist from B to new intercept
                    // Share of the arc from A to i; for example, a1 = 0.1 and a2 = 0.3 rad give
                    // 0.25. Values within 1e-6 of 0 or 1 are snapped.
                    float frac = (float) (a1 / (a1 + a2));
                    
                    if (Math.abs(frac - Math.rint(frac)) < 1.0e-6) {
                        frac = (float) Math.rint(frac);
                    }
 
                    double lon = (float) (Math.atan2(iy, ix) * RAD2DEG);
                    double lat = (float) (Math.asin(iz) * RAD2DEG);
                    
                    cpa.point.setLatitude(lat);
                    cpa.point.setLongitude(lon);
                    cpa.index = frac;
                } else if (cx * ax + cy * ay + cz * az >= cx * bx + cy * by + cz * bz) {
                    //  point c is outside of AB closest to A (dist from C to A)
                    dot = cx * ax + cy * ay + cz * az;
                } else {
                    //  point c is outside AB closest to B (dist is FROM C to B)
                    dot = cx * bx + cy * by + cz * bz;
                    // C lies beyond B, so B and index 1 are reported. The A side needs no change
                    // because the result already holds p1 and index 0.
                    cpa.index = 1.0f;
                    cpa.point.setLocation(p2);
                }
            } else {
                dot = cx * ax + cy * ay + cz * az;
            }
        } else {
            //  line is a single point so dist from C to A
            dot = cx * ax + cy * ay + cz * az;
        }
        
        // Rounding can leave dot just outside [-1, 1], where acos returns NaN.
        if (dot > 1.0) {
            dot = 1.0;
        } else if (dot < -1.0) {
            dot = -1.0;
        }
        
        double ang = Math.acos(dot);
        double dist = EARTH_AVG * ang;
        cpa.dist = (float) dist;
        
        return cpa;
    }
    
    /**
     * Searches the whole track, from index 0 to the last point.
     */
    public static GCPA getCPAToTrack(List<Coord2D> trk, Coord2D pnt)
    {
        return getCPAToTrack(trk, pnt, 0.0f, trk.size() - 1);
    }
    
    //  closest approach of pnt to the part of trk between the fractional
    //  indices strt and stop; the result does not extend past either end
    
    public static GCPA getCPAToTrack(List<Coord2D> trk, Coord2D pnt, float strt, float stop)
    {
        double min = Double.MAX_VALUE;
        GCPA cpa = new GCPA(pnt);
        
        // Reversed bounds are swapped, so the order of strt and stop does not matter.
        if (strt > stop) {
            float tmp = strt;
            strt = stop;
            stop = tmp;
        }
        
        // Integer parts pick the segment and fractions the place in it; 1.25 is a quarter of the
        // way from point 1 to point 2.
        int sidx = (int) Math.floor(strt);
        int eidx = (int) Math.floor(stop);
        float sfrac = strt - sidx;
        float efrac = stop - eidx;
        
        if (eidx > sidx) {
            //  cpa to the partial segment from the start point to the next
            //  track point, set as min
            
            if (sfrac > 0.0f) {
                // Partial first arc from the start position to the next point, with its 0–1 index
                // rescaled to track units. For example, strt 1.25 with a segment index of 0.5
                // gives 1.25 + 0.5·0.75 = 1.625. sidx is advanced so the loop begins at the next
                // full segment.
                Coord2D p = getInterpolatedPoint(trk.get(sidx), trk.get(sidx + 1), sfrac);
                cpa = getCPAToSegment(p, trk.get(++sidx), pnt);
                cpa.index = strt + cpa.index * (float)(sidx - strt);
                min = cpa.dist;
            }
            
            // Only a strictly smaller distance wins, so on ties the earliest segment is kept.
            for (int i = sidx; i < eidx; i++) {
                GCPA tcpa  = getCPAToSegment(trk.get(i), trk.get(i + 1), pnt);
                if (tcpa.dist < min) {
                    min  = tcpa.dist;
                    // Adding i turns the 0–1 segment index into a track index.
                    tcpa.index += i;
                    cpa.copy(tcpa);
                }
            }
            
            // Partial last arc up to stop. It is skipped when stop is a whole index, which also
            // keeps eidx + 1 inside the list.
            if (efrac > 0.0f) {
                Coord2D p = getInterpolatedPoint(trk.get(eidx), trk.get(eidx + 1), efrac);
                GCPA tcpa = getCPAToSegment(trk.get(eidx), p, pnt);
                
                if (tcpa.dist < min) {
                    // stop − eidx equals efrac; for example, stop 3.5 with a segment index of 0.4
                    // gives 3.2.
                    tcpa.index = eidx + tcpa.index * (stop - eidx);
                    cpa.copy(tcpa);
                }
            }
        } else if (strt != stop) {
            //  start=idx,strt; stop=idx+1,0 = interpolation between starting and ending pnts
            
            Coord2D p1 = getInterpolatedPoint(trk.get(sidx), trk.get(sidx + 1), sfrac);
            // Both bounds fall in one segment, so only the arc between them is searched; strt 2.2,
            // stop 2.8 and a segment index of 0.5 give 2.5.
            Coord2D p2 = getInterpolatedPoint(trk.get(sidx), trk.get(sidx + 1), efrac);
            cpa = getCPAToSegment(p1, p2, pnt);
            cpa.index = strt + cpa.index * (stop - strt);
        } else {
            // strt equals stop: the result is that position itself, with its distance from
            // getDistance.
            if (sidx == strt) {
                // At a whole index this is the track's own object, not a copy, so changing
                // cpa.point changes the track.
                cpa.point = trk.get(sidx);
            } else {
                cpa.point = getInterpolatedPoint(trk.get(sidx), trk.get(sidx + 1), sfrac);
            }
            
            cpa.index = strt;
            cpa.dist = getDistance(pnt, cpa.point);
        }

        // Indices within 1e-6 of an integer are snapped to it.
        if (Math.abs(cpa.index - Math.rint(cpa.index)) < 1.0e-6) {
            cpa.index = (float) Math.rint(cpa.index);
        }

        return cpa;
    }
    
    private CoordUtil()
    {
    }
    
    /**
     * Closest-approach result of getCPAToSegment and getCPAToTrack; track results add the
     * segment's start index to index.
     */
    public static final class GCPA
    {
        public Coord2D point;      // closest point
        public float index;        // 0 = one side, 1 = other end
        public double dist;         // distance to that point
        
        /**
         * Starts from a copy of pnt, so the result does not share the caller's object.
         */
        protected GCPA(Coord2D pnt)
        {
            point = pnt.clone();
        }
        
        /**
         * Clones the point, so later changes to cpa.point do not reach this result.
         */
        public void copy(GCPA cpa)
        {          
            point = cpa.point.clone();
            index = cpa.index;
            dist = cpa.dist;
            index = cpa.index;
            dist = cpa.dist;
        }
    }
}
