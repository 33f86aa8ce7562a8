package com.misarel.genlib.math;

import com.misarel.genlib.transform.ArrayXY;
import com.misarel.genlib.transform.PointXY;

import java.util.ArrayList;
import java.util.List;

/**
 * Static utility class for performing a variety of polygon functions.
 * This class deals with two-dimensional polygons with float resolution.
 *
 */
public class PolygonUtil {
    /**
     * Local epsilon for calculations
     */
    final static public double EPS = 1.0e-6;

    /**
     * Local "double" epsilon for small cross-product noise.
     */
    final static public double DEPS = 1.0e-12;

    /**
     * Do NOT allow instantiation
     */
    private PolygonUtil() {}

    /**
     * Private class for inputting and maintaining polygon states.
     */
    private final static class PState {
        public ArrayXY poly1;
        public int sz1;
        public ArrayXY poly2;
        public int sz2;
        public int idx;
        /**
         * Parameter along the current segment already passed by the walk. A value of -1 means
         * nothing has been passed, so the segment start is still eligible.
         */
        public double r = -1.0;
        /**
         * Set only from the polygon given as p1 at construction. swap() does not change it.
         */
        public boolean last_equals_first = false;

        /**
         * Create an initially generic polygon state
         */
        public PState(ArrayXY p1, ArrayXY p2) {
            poly1 = p1;
            poly2 = p2;
            sz1 = p1.size();
            sz2 = p2.size();

            // If first and last points are same, don't count last point
            if(poly1.x[0] == poly1.x[sz1-1] && poly1.y[0] == poly1.y[sz1-1]) {
                sz1--;
                last_equals_first = true;
            }
            if(poly2.x[0] == poly2.x[sz2-1] && poly2.y[0] == poly2.y[sz2-1])
                sz2--;
        }

        /**
         * Get the current point on this polygon
         */
        public PointXY getPoint() {
            return new PointXY(poly1.x[idx], poly1.y[idx]);
        }

        /**
         * Swap the poly1 and poly2 polygons.
         */
        public void swap(int i, double s) {
            ArrayXY ptmp = poly1;
            poly1 = poly2;
            poly2 = ptmp;
            int sz = sz1;
            sz1 = sz2;
            sz2 = sz;
            idx = i;
            // s is the parameter on the new current segment where the walk resumes. A value of
            // -1.0 restarts that segment from its start.
            r = s;
        }

        /**
         * Advance to next index on this polygon
         */
        public void advance() {
            idx = (idx + 1) % sz1;
            r = -1.0;
        }
    }

    /**
     * Private class only to handle effective point between 2 segments.
     * (with "r" for poly1 and "s" for poly2)
     */
    private final static class IPoint extends PointXY
    {
        double r;
        double s;

        public IPoint(double ix, double iy, double ir, double is) {
            // Coordinates are narrowed to float, while r and s keep double precision.
            super((float)ix, (float)iy);
            r = ir;
            s = is;
        }
    }

    /**
     * Find the outer boundary of the two input CW- or CCW- orientated polygons.
     *
     * The polygon results are only the outer boundary of the union of
     * the two input polygons, any islands or holes will not be preserved.
     *
     * Returns null if either polygon has fewer than 3 distinct points.
     */
    static public ArrayXY findOuterBoundary(ArrayXY poly1, ArrayXY poly2) {
        // Both inputs must share a winding, because the turn test below depends on it.
        boolean isccw = poly1.isCCW();
        if(isccw != poly2.isCCW())
            throw new IllegalArgumentException("Polygons do not have the "+
              "same CW or CCW winding");
        PState ps = new PState(poly1, poly2);
        // Fewer than 3 distinct points in either input gives null.
        if(ps.sz1 < 3 || ps.sz2 < 3) return null;

        // When every poly1 vertex is inside or on poly2, the walk starts on poly2 instead. When
        // neither polygon has an outside vertex, the result is built from poly1.
        int first_idx = findFirstOutsidePoint(poly1, poly2, 0);
        if(first_idx == -1) {
            first_idx = findFirstOutsidePoint(poly2, poly1, 0);
            if(first_idx == -1)
                return new ArrayXY(poly1);
            // From here on, ps.poly1 is the input poly2, and first_poly and used_idx refer to it.
            ps.swap(0, 0.0);
        }

        boolean[] used_idx;
        ArrayXY first_poly;
        int cnt, last_seg;

        ps.r = -1.0;
        ps.idx = first_idx;
        first_poly = ps.poly1;
        // used_idx marks only vertices of the starting polygon. It is indexed by that polygon's
        // size without the repeated closing point.
        used_idx = new boolean[ps.sz1];

        // All of the outer boundary data here
        for(;;) {
            // Start from the first outside point
            ps.r = -1.0;
            ps.idx = first_idx;
            List<PointXY> vlist = new ArrayList<PointXY>();
            last_seg = -1;

            // Walk the boundary until back at the start point
            while(ps.poly1 != first_poly || ps.idx != first_idx || vlist.size() <= 0)
            {
                // Get intersection point with smallest 'r' on other polygon
                int idx1 = (ps.idx+1)%ps.sz1;
                IPoint int_pnt = null;
                int int_idx = -1, int_idx1 = -1;
                for(int j0 = 0; j0 < ps.sz2; j0++) {
                    // Do not intersect last segment with this one
                    if(j0 == last_seg) continue;

                    // Get the points on the other polygon
                    int j1 = (j0+1)%ps.sz2;
                    IPoint pnt = findPolySegIntersection(
                      ps.poly1.x[ps.idx], ps.poly1.y[ps.idx],
                      ps.poly1.x[idx1], ps.poly1.y[idx1],
                      ps.poly2.x[j0], ps.poly2.y[j0],
                      ps.poly2.x[j1], ps.poly2.y[j1],
                      ps.r);

                    // If valid, save point of smallest 'r'
                    if(pnt != null && (int_pnt == null || pnt.r < int_pnt.r)) {
                        int_pnt = pnt;
                        int_idx = j0;
                        int_idx1 = j1;
                    }
                }

                /* No intersection found, then determine whether to add this
                 * point to the output list or not.
                 */
                if(int_pnt == null) {
                    last_seg = -1;

                    // Only add the point at the start of this segment
                    if(ps.r < EPS) {
                        vlist.add(ps.getPoint());
                        if(ps.poly1 == first_poly)
                            used_idx[ps.idx] = true;
                    }

                    ps.advance();
                    continue;
                }

                // Does the crossing lie strictly inside both segments?
                if(int_pnt.r > EPS && int_pnt.s > EPS)
                {
                    // Add appropriate points to vertex list
                    last_seg = ps.idx;
                    vlist.add(ps.getPoint());
                    if(ps.poly1 == first_poly)
                        used_idx[ps.idx] = true;
                    vlist.add(new PointXY(int_pnt));

                    // Perform the poly swap
                    ps.swap(int_idx, int_pnt.s);
                    continue;
                }
                else
                {
                    // Cross product between segments
                    double cross = (ps.poly1.x[idx1]-int_pnt.x)*(ps.poly2.y[int_idx1]-int_pnt.y)
                      -(ps.poly1.y[idx1]-int_pnt.y)*(ps.poly2.x[int_idx1]-int_pnt.x);

                    // Is current segment the right one?
                    boolean first_is_right = (isccw) ? (cross > EPS) : (cross < -EPS);

                    // Is other segment the right one (only if not first)
                    boolean second_is_right = !first_is_right && (Math.abs(cross) > EPS);

                    if(first_is_right) {
                        last_seg = -1;  // This is a new segment

                        // If intersection point is past the segment start, don't advance
                        if(int_pnt.r > EPS) {
                            ps.r = int_pnt.r;
                            continue;
                        }

                        // Add current point
                        vlist.add(ps.getPoint());
                        if(ps.poly1 == first_poly)
                            used_idx[ps.idx] = true;
                        ps.advance();
                        continue;
                    }

                    if(second_is_right) {
                        last_seg = ps.idx;

                        // Add current point
                        vlist.add(ps.getPoint());
                        if(ps.poly1 == first_poly)
                            used_idx[ps.idx] = true;

                        // Intersection past the segment start, swap without coefficient
                        if(int_pnt.r > EPS) {
                            ps.swap(int_idx, -1.0);
                            continue;
                        }

                        // Perform the poly swap
                        ps.swap(int_idx, int_pnt.s);
                        continue;
                    }

                    /*****************************************************/
                    // Now a collision along the border (next on this poly)

                    // Find square distance to crossing point on each poly
                    float dx = ps.poly1.x[idx1] - int_pnt.x;
                    float dy = ps.poly1.y[idx1] - int_pnt.y;
                    double d1 = dx * dx + dy * dy;
                    dx = ps.poly2.x[int_idx1] - int_pnt.x;
                    dy = ps.poly2.y[int_idx1] - int_pnt.y;
                    double d2 = dx * dx + dy * dy;

                    // Generally, go with smallest distance
                    vlist.add(ps.getPoint());
                    if(ps.poly1 == first_poly)
                        used_idx[ps.idx] = true;
                    if(d1 <= d2) {
                        last_seg = -1;
                        ps.advance();
                        continue;
                    }

                    // Alternative border path, swap is on next
                    last_seg = ps.idx;
                    ps.swap(int_idx, -1.0);

                    // If not intersection point already, advance now
                    if(int_pnt.r < EPS)
                        ps.advance();
                }
            }

            // Clean up any duplicate points in vertexlist
            cnt = 0;
            // Only adjacent duplicates are merged. The first and last points are not compared.
            while(cnt < vlist.size()-1) {
                PointXY p1 = vlist.get(cnt);
                PointXY p2 = vlist.get(cnt+1);
                if(p1.equals(p2))
                    vlist.remove(cnt+1);
                else
                    cnt++;
            }

            // Clean up any colinear points on vertex list
            cnt = 0;
            // Drops the middle of three points when their cross product is 0 within EPS. For
            // example, (0,0),(1,1),(3,3) drops (1,1).
            while(cnt < vlist.size()-2) {
                PointXY p1 = vlist.get(cnt);
                PointXY p2 = vlist.get(cnt+1);
                PointXY p3 = vlist.get(cnt+2);

                // Determine whether all three are colinears
                float dx = p2.x - p1.x;
                float dy = p2.y - p1.y;
                boolean colinear = (Math.abs(dx*(p3.y - p1.y) - dy*(p3.x - p1.x)) < EPS);
                if(colinear)
                    vlist.remove(cnt+1);
                else
                    cnt++;
            }

            // Generate the new polygon; the walk stops before it returns to its start point, so
            // the start is repeated only to close a polygon given closed.
            if(ps.last_equals_first)
                vlist.add(vlist.get(0));
            ArrayXY pnew = new ArrayXY(vlist.size());
            for(int i = 0; i < vlist.size(); i++) {
                PointXY p = vlist.get(i);
                pnew.x[i] = p.x;
                pnew.y[i] = p.y;
            }

            // Find if there is any unused poly1 point that is outside new poly.
            if(ps.poly1 != first_poly)
                ps.swap(0, -1.0);
            int second_idx = -1;
            // Looks for a vertex of the starting polygon not visited by the walk that is outside
            // both the other polygon and the new result. If one is found, the walk restarts from
            // it.
            for(int i = first_idx+1; i < ps.sz1; i++) {
                if(used_idx[i]) continue;

                // Will find first outside point
                int idx = findFirstOutsidePoint(ps.poly1, ps.poly2, i);
                if(idx == -1) continue;

                // If point not inside new poly, then have second start index.
                PointXY spnt = new PointXY(ps.poly1.x[idx], ps.poly1.y[idx]);
                boolean inside = isNearInside(pnew, spnt);
                if(!inside) {
                    second_idx = idx;
                    break;
                }
                // Jumps past the vertices already scanned by findFirstOutsidePoint.
                i = idx;
            }

            // If no second poly start index found, then return result
            if(second_idx == -1)
                return pnew;

            // Else restart the boundary walk from this start index
            first_idx = second_idx;
        }
    }

    /**
     * Returns true if input point is inside given polygon, else false.
     * The polygon can be either CW or CCW.
     */
    static public boolean isInside(ArrayXY poly, PointXY pnt)
    {
        int sz = poly.size();

        // Get the number of points found
        if(poly.x[0] == poly.x[sz-1] && poly.y[0] == poly.y[sz-1])
            sz--;     // Don't count last point
        if(sz < 3) return false;

        // Use winding number algorithm
        int wnum = 0;
        for(int i = 0; i < sz; i++)
        {
            int i1 = (i+1)%sz;

            // Is point on current vertex?
            if(Math.abs(pnt.x-poly.x[i]) < EPS &&
              Math.abs(pnt.y-poly.y[i]) < EPS)
                return true;

            // Start at top
            if(poly.y[i] <= pnt.y)
            {
                // Point of interest by the edge?
                if(poly.y[i1] > pnt.y)
                {
                    // Is v[i] to v[i1] going ccw around this point, NOT INCLUDE
                    float is_left = (poly.x[i1] - poly.x[i]) * (pnt.y - poly.y[i])
                      - (pnt.x - poly.x[i]) * (poly.y[i1] - poly.y[i]);
                    if(is_left > 0)         // Up intersect
                        wnum++;
                }
            }
            else
            {
                // Point of interest by the edge?
                if(poly.y[i1] <= pnt.y)
                {
                    // Is v[i] to v[i1] going clockwise around this point, NOT INCLUDE
                    float is_left = (poly.x[i1] - poly.x[i]) * (pnt.y - poly.y[i])
                      - (pnt.x - poly.x[i]) * (poly.y[i1] - poly.y[i]);
                    if(is_left < 0)         // Down intersect
                        wnum--;
                }
            }
        }
        // A nonzero count means inside for either winding. Points exactly on an edge, but not on a
        // vertex, are not counted by any edge.
        return (wnum != 0);
    }

    /**
     * Find area and winding direction of given polygon. (Signed)
     * The algorithm runs generally in O(N) time.
     */
    static public double findPolygonArea(ArrayXY poly)
    {
        // Get the number of points found
        int size = poly.size();

        float x0, y0;
        int strt;
        // A closed ring starts at index 1 with index 0 as the previous point, so the repeated
        // closing edge is not counted. An open ring starts at index 0 with the last point as the
        // previous point, which closes it implicitly.
        if(poly.x[0] == poly.x[size-1] && poly.y[0] == poly.y[size-1]) {
            x0 = poly.x[0];
            y0 = poly.y[0];
            strt = 1;
        }
        else {
            x0 = poly.x[size-1];
            y0 = poly.y[size-1];
            strt = 0;
        }

        // Use shoelace algorithm (offset)
        double area = 0.0;
        float x1, y1;
        for(int i = strt; i < size; i++)
        {
            x1 = poly.x[i];
            y1 = poly.y[i];
            area += ((x1+x0)*(y1-y0));
            x0 = x1;
            y0 = y1;
        }

        return area / 2.0;
    }

    /**
     * Create polygon from intersection of two lines using dup endpoints and
     * area from polygon calculation.
     * The algorithm runs generally in O(2*N) time.
     */
    static public double findTwoLineArea(ArrayXY line1, ArrayXY line2)
    {
        int len1 = line1.size();
        int len2 = line2.size();
        ArrayXY result;
        if(line1.x[0] == line2.x[0] && line1.y[0] == line2.y[0]) {
            if(line1.x[len1-1] == line2.x[len2-1] &&
              line1.y[len1-1] == line2.y[len2-1])
            {
                // Both line starts and ends match, overlapping polygon
                result = new ArrayXY(len1+len2-2);
                // Forms one ring from line1 forward and line2 reversed. Shared endpoints are
                // written once. For example, two 3-point lines sharing both ends give a 4-point
                // ring.
                for(int i = 0; i < len1; i++) {
                    result.x[i] = line1.x[i];
                    result.y[i] = line1.y[i];
                }
                for(int i = len2-2, j = len1; i > 0; i--,j++) {
                    result.x[j] = line2.x[i];
                    result.y[j] = line2.y[i];
                }
            } else {
                // Duplicate initial end point
                result = new ArrayXY(len1+len2-1);
                for(int i = 0; i < len1; i++) {
                    result.x[i] = line1.x[i];
                    result.y[i] = line1.y[i];
                }
                for(int i = len2-1, j = len1; i > 0; i--,j++) {
                    result.x[j] = line2.x[i];
                    result.y[j] = line2.y[i];
                }
            }
        }
        else if(line1.x[len1-1] == line2.x[len2-1] &&
          line1.y[len1-1] == line2.y[len2-1])
        {
            // Duplicate last end point
            result = new ArrayXY(len1+len2-1);
            for(int i = 0; i < len1; i++) {
                result.x[i] = line1.x[i];
                result.y[i] = line1.y[i];
            }
            for(int i = len2-2, j = len1; i >= 0; i--,j++) {
                result.x[j] = line2.x[i];
                result.y[j] = line2.y[i];
            }
        } else {
            // Ugh, no duplicate points
            result = new ArrayXY(len1+len2);
            for(int i = 0; i < len1; i++) {
                result.x[i] = line1.x[i];
                result.y[i] = line1.y[i];
            }
            for(int i = len2-1, j = len1; i >= 0; i--,j++) {
                result.x[j] = line2.x[i];
                result.y[j] = line2.y[i];
            }
        }
        return findPolygonArea(result);
    }

    /**
     * Create polygon by appending the second line in its own order to the
     * first line and area from polygon calculation.
     * The algorithm runs generally in O(2*N) time.
     */
    static public double findTwoLineArea2(ArrayXY line1, ArrayXY line2)
    {
        int len1 = line1.size();
        int len2 = line2.size();
        ArrayXY result;
        if(line1.x[0] == line2.x[len2-1] && line1.y[0] == line2.y[len2-1])
        {
            if(line1.x[len1-1] == line2.x[0] &&
                line1.y[len1-1] == line2.y[0])
            {
                // Both line starts and ends match, overlapping polygon
                result = new ArrayXY(len1+len2-2);
                for(int i = 0; i < len1; i++) {
                    result.x[i] = line1.x[i];
                    result.y[i] = line1.y[i];
                }
                // line2 already runs back toward line1's start, so it is appended in its own
                // order, minus any endpoint it shares with line1.
                for(int i = 1, j = len1; i < len2-1; i++,j++) {
                    result.x[j] = line2.x[i];
                    result.y[j] = line2.y[i];
                }
            } else {
                // Duplicate initial end point
                result = new ArrayXY(len1+len2-1);
                for(int i = 0; i < len1; i++) {
                    result.x[i] = line1.x[i];
                    result.y[i] = line1.y[i];
                }
                for(int i = 0, j = len1; i < len2-1; i++,j++) {
                    result.x[j] = line2.x[i];
                    result.y[j] = line2.y[i];
                }
            }
        }
        else if(line1.x[len1-1] == line2.x[0] && line1.y[len1-1] == line2.y[0])
        {
            // Duplicate last end point
            result = new ArrayXY(len1+len2-1);
            for(int i = 0; i < len1; i++) {
                result.x[i] = line1.x[i];
                result.y[i] = line1.y[i];
            }
            for(int i = 1, j = len1; i < len2; i++,j++) {
                result.x[j] = line2.x[i];
                result.y[j] = line2.y[i];
            }
        } else {
            // Ugh, no duplicate points
            result = new ArrayXY(len1+len2);
            for(int i = 0; i < len1; i++) {
                result.x[i] = line1.x[i];
                result.y[i] = line1.y[i];
            }
            for(int i = 0, j = len1; i < len2; i++,j++) {
                result.x[j] = line2.x[i];
                result.y[j] = line2.y[i];
            }
        }
        return findPolygonArea(result);
    }

    /**
     * Create polygon from intersection of two lines and area from polygon calculation.
     */
    static public double findTwoIntersectingLineArea(ArrayXY line1, ArrayXY line2)
    {
        int len1 = line1.size();
        int len2 = line2.size();
        double area = 0.0;
        float x, y, x10, y10, x20, y20, x1, y1, x2, y2;
        double dx2, dy2, dx1, dy1, num, den;
        double r, s, ri, rf;
        ArrayXY result;
        int len, p1 = 0, p2 = 1, cnt;
        int s1 = 1, s2 = 1;
        x10 = line1.x[0];
        y10 = line1.y[0];
        x20 = line2.x[0];
        y20 = line2.y[0];
        for(p1 = 1; p1 < len1; p1++) {
            x1 = line1.x[p1-1];
            y1 = line1.y[p1-1];
            dx1 = line1.x[p1] - x1;
            dy1 = line1.y[p1] - y1;
            // The line2 search resumes at the segment of the last crossing, so crossings are
            // expected in the same order along both lines.
            for(int i = p2; i < len2; i++) {
                x2 = line2.x[i-1];
                y2 = line2.y[i-1];
                dx2 = line2.x[i] - x2;
                dy2 = line2.y[i] - y2;

                // When parallel, numerator must be zero, v1 on line2
                den = dx1*dy2 - dy1*dx2;
                num = (x2-x1)*dy2 - dx2*(y2-y1);
                // A crossing is accepted only for r in (0,1] and s in (0,1]. A crossing exactly at
                // a shared vertex is therefore taken on the segment that ends there, and only
                // once.
                if(den != 0.0) {
                    r = num/den;
                    if(r <= 0 || r > 1.0)
                        continue;
                    // Calculate other parameter
                    num = (x2-x1)*dy1 - dx1*(y2-y1);
                    s = num/den;
                    if(s <= 0 || s > 1.0)
                        continue;
                    x = x1 + (float)(r*dx1);
                    y = y1 + (float)(r*dy1);

                    // Create polygon area
                    len = (p1-s1) + (i-s2) + 3;
                    cnt = 0;
                    result = new ArrayXY(len);
                    result.x[cnt] = x10;
                    result.y[cnt++] = y10;
                    for(int j = s1; j < p1; j++) {
                        result.x[cnt] = line1.x[j];
                        result.y[cnt++] = line1.y[j];
                    }
                    result.x[cnt] = x;
                    result.y[cnt++] = y;
                    for(int j = i-1; j >= s2; j--) {
                        result.x[cnt] = line2.x[j];
                        result.y[cnt++] = line2.y[j];
                    }
                    result.x[cnt] = x20;
                    result.y[cnt++] = y20;
                    area += Math.abs(findPolygonArea(result));

                    // Update for other intersections
                    x20 = x; x10 = x; y20 = y; y10 = y;
                    s1 = p1; p2 = i; s2 = i;
                    // A crossing exactly at line1's vertex p1 consumes that vertex, so s1 moves
                    // past it and the next line1 segment is taken.
                    if(r == 1.0) { s1++; break; }
                    continue;
                } else if(num != 0.0) {
                    // Nothing to do here
                    continue;
                }

                // do overlap to find out
                if(dx1 != 0.0) {
                    // ri and rf are line2's segment endpoints measured along line1. The piece
                    // closes where the overlap begins, clamped to line1's start, and the next
                    // piece starts where it ends.
                    ri = (x2-x1)/dx1;
                    rf = (x2+dx2-x1)/dx1;
                } else {
                    ri = (y2-y1)/dy1;
                    rf = (y2+dy2-y1)/dy1;
                }
                if(ri > rf) {
                    r = ri; ri = rf; rf = r;
                }
                if(ri < 0.0) {
                    if(rf < 0.0)
                        continue;
                    r = 0.0;
                } else if(!(ri <= 1.0))
                    continue;
                else
                    r = ri;
                x = x1 + (float)(r*dx1);
                y = y1 + (float)(r*dy1);

                // Create polygon area
                len = (p1-s1) + (i-s2) + 3;
                cnt = 0;
                result = new ArrayXY(len);
                result.x[cnt] = x10;
                result.y[cnt++] = y10;
                for(int j = s1; j < p1; j++) {
                    result.x[cnt] = line1.x[j];
                    result.y[cnt++] = line1.y[j];
                }
                result.x[cnt] = x;
                result.y[cnt++] = y;
                for(int j = i-1; j >= s2; j--) {
                    result.x[cnt] = line2.x[j];
                    result.y[cnt++] = line2.y[j];
                }
                result.x[cnt] = x20;
                result.y[cnt++] = y20;
                area += Math.abs(findPolygonArea(result));

                // Update for other intersections
                if(rf <= 1.0) {
                    x = x1 + (float)(rf*dx1);
                    y = y1 + (float)(rf*dy1);
                } else {
                    x = x1 + (float)dx1;
                    y = y1 + (float)dy1;
                }
                x20 = x; x10 = x; y20 = y; y10 = y;
                s1 = p1; p2 = i; s2 = i;
                if(rf >= 1.0) { s1++; break; }
            }
        }

        // Closes the remaining piece from the last crossing through both line tails. It runs
        // while either line still has a vertex left.
        if(s1 < len1 || s2 < len2)
        {
            // Create a polygon area
            len = (len1-s1) + (len2-s2) + 2;
            cnt = 0;
            result = new ArrayXY(len);
            result.x[cnt] = x10;
            result.y[cnt++] = y10;
            for(int j = s1; j < len1; j++) {
                result.x[cnt] = line1.x[j];
                result.y[cnt++] = line1.y[j];
            }
            for(int j = len2-1; j >= s2; j--) {
                result.x[cnt] = line2.x[j];
                result.y[cnt++] = line2.y[j];
            }
            result.x[cnt] = x20;
            result.y[cnt++] = y20;
            area += Math.abs(findPolygonArea(result));
        }
        return area;
    }

    /**
     * Find intersection point between two line segments.
     */
    static public PointXY findSegmentIntersection(
      float ax1, float ay1, float ax2, float ay2,
      float bx1, float by1, float bx2, float by2)
    {
        double bdx = bx2 - bx1;
        double bdy = by2 - by1;
        double num = (ay1 - by1) * bdx - (ax1 - bx1) * bdy;
        double den = (ax2 - ax1) * bdy - (ay2 - ay1) * bdx;
        // For nearly parallel segments, only a collinear b whose end point lies strictly inside a
        // yields a point.
        if(Math.abs(den) < EPS)  {
            if(Math.abs(num) > EPS) // No collision
                return null;

            double dx = ax2 - ax1;
            double dy = ay2 - ay1;
            double t = -1;
            if(dx != 0.0)
                t = (bx2 - ax1)/dx;
            else
                t = (by2 - ay1)/dy;
            if(t > EPS && t < (1.0-EPS))
                return new PointXY((float)(ax1+t*dx), (float)(ay1+t*dy));
            return null;
        }

        double r = num/den;
        // EPS lets crossings just past either segment end count. The point is computed along
        // segment b.
        if (r < -EPS || r > 1.0 + EPS) return null;

        num = (ay1 - by1) * (ax2 - ax1) - (ax1 - bx1) * (ay2 - ay1);
        double s = num/den;
        if (s < -EPS || s > 1.0 + EPS) return null;

        PointXY pnt = new PointXY((float)(bx1 + s * bdx), (float)(by1+ s * bdy));
        return pnt;
    }

    /**
     * Find the index of the first point on the first polygon that is outside
     * of the second polygon. Returns -1 if no outside point found.
     */
    static private int findFirstOutsidePoint(ArrayXY p1, ArrayXY p2, int sidx)
    {
        int sz = p1.size();
        PointXY pnt = new PointXY();
        for(int i = sidx; i < sz; i++) {
            pnt.x = p1.x[i];
            pnt.y = p1.y[i];
            // Uses the tolerant test, so a vertex lying on the other polygon's border is not
            // chosen as a start. The walk needs a vertex that lies on the outer boundary.
            if(!isNearInside(p2, pnt))
                return i;
        }

        return -1;
    }

    /**
     * Find intersection point between two line segments and percentage along each segment.
     * Where only the first segment gets checked for intersection coefficient.
     */
    static private IPoint findPolySegIntersection(
      float ax1, float ay1, float ax2, float ay2,
      float bx1, float by1, float bx2, float by2, double rcoef)
    {
        double dx2 = bx2 - bx1;
        double dy2 = by2 - by1;
        double num = (ay1 - by1) * dx2 - (ax1 - bx1) * dy2;
        double den = (ax2 - ax1) * dy2 - (ay2 - ay1) * dx2;
        // Parallel or collinear case. t1 and t2 are the other segment's endpoints measured along
        // this one. The result depends on where they fall relative to rcoef.
        if(Math.abs(den) < DEPS)  {
            if(Math.abs(num) > DEPS) // No collision
                return null;

            double dx1 = ax2 - ax1;
            double dy1 = ay2 - ay1;
            double t1 = -1, t2 = -1;

            if(Math.abs(dx1) > 1.0e-6) {
                t1 = (bx1 - ax1)/dx1;
                t2 = (bx2 - ax1)/dx1;
            } else {
                t1 = (by1 - ay1)/dy1;
                t2 = (by2 - ay1)/dy1;
            }

            // No overlap, no intersection
            if(t1 >= (1.0 + 1.0e-6)) return null;

            // Second point before starting r-coefficient point, then nothing
            if(t2 <= Math.max(rcoef + 1.0e-6, -1.0e-6))
                return null;

            // If first point is past rcoeff, use those overlapping intersections
            if(t1 > Math.max(rcoef + 1.0e-6, -1.0e-6))
                return new IPoint(ax1+t1*dx1, ay1+t1*dy1,
                  Math.max(t1, 0.0), 0.0);

            // r-coefficient at around 0: use this segment's start point
            if(rcoef < 1.0e-6) {
                // Parameter of the start point along the other segment
                t1 = (Math.abs(dx2) > 1.0e-6) ? (ax1-bx1)/dx2 : (ay1-by1)/dy2;
                return new IPoint(ax1, ay1, 0.0, t1);
            }

            // Build the exception message
            String message = new StringBuilder("(").append(ax1).append(", ").
              append(ay1).append(")-(").append(ax2).append(", ").append(ay2).
              append(")").toString();
            message += new StringBuilder("\n(").append(bx1).append(", ").
              append(by1).append(")-(").append(bx2).append(", ").
              append(by2).append(")").toString();
            message += new StringBuilder("\n  dx1=").append(dx1).
              append(", dy1=").append(dy1).toString();
            message += new StringBuilder("\n  dx2=").append(dx2).
              append(", dy2=").append(dy2).toString();
            message += new StringBuilder("\n t1=").append(t1).append(", t2=").
              append(t2).toString();
            message += new StringBuilder("\n rcoef=").append(rcoef).toString();
            message = new StringBuilder("Unexpected Exception:\n").
              append(message).toString();
            // Reached only for a collinear overlap where the other segment starts at or before
            // rcoef and rcoef is past this segment's start. The message carries both segments and
            // the parameters for diagnosis.
            throw new RuntimeException(message);
        }

        double r = num/den;
        // r must lie past the caller's rcoef, so crossings already passed on the current segment
        // are not found again. The -1.0e-6 floor lets rcoef of -1 include the segment start. The
        // 0.999999 cap leaves the segment end to the next segment's scan.
        if (r < Math.max(rcoef + 1.0e-6, -1.0e-6) || r > 0.999999) return null;

        num = (ay1 - by1) * (ax2 - ax1) - (ax1 - bx1) * (ay2 - ay1);
        double s = num/den;
        // s may touch the other segment's start but not its end, so a crossing at a shared vertex
        // is reported for only one of the two adjacent segments.
        if (s < -1.0e-6 || s > 0.999999) return null;

        return new IPoint(bx1 + s * dx2, by1+ s * dy2,
          Math.max(r, 0.0), Math.max(s, 0.0));
    }

    /**
     * Returns true if input point is inside or near given polygon, else false.
     * Has tolerance of EPS to point being inside the polygon.  The polygon
     * can be either CW or CCW.
     */
    static private boolean isNearInside(ArrayXY poly, PointXY pnt)
    {
        int sz = poly.size();

        // Get the number of points found
        if(poly.x[0] == poly.x[sz-1] && poly.y[0] == poly.y[sz-1])
            sz--;     // Don't count last point
        if(sz < 3) return false;

        // Use winding number algorithm
        int wnum = 0;
        for(int i = 0; i < sz; i++)
        {
            int i1 = (i+1)%sz;

            // Is point on current vertex?
            if(Math.abs(pnt.x-poly.x[i]) < EPS &&
              Math.abs(pnt.y-poly.y[i]) < EPS)
                return true;

            // Start at top
            if(poly.y[i] <= pnt.y) {
                // Point of interest by the edge?
                if(poly.y[i1] > pnt.y) {
                    // Is v[i] to v[i1] going ccw around this point, NOT INCLUDE
                    float is_left = (poly.x[i1] - poly.x[i]) * (pnt.y - poly.y[i])
                      - (pnt.x - poly.x[i]) * (poly.y[i1] - poly.y[i]);
                    // is_left is a cross product scaled by the edge length, so this tolerance is
                    // in squared-length units, not distance. Points this close to an edge count as
                    // inside.
                    if(Math.abs(is_left) < EPS)
                        return true;
                    if(is_left > 0)         // Up intersect
                        wnum++;
                }
            }
            else
            {
                // Point of interest by the edge?
                if(poly.y[i1] <= pnt.y)
                {
                    // Is v[i] to v[i1] going clockwise around this point, NOT INCLUDE
                    float is_left = (poly.x[i1] - poly.x[i]) * (pnt.y - poly.y[i])
                      - (pnt.x - poly.x[i]) * (poly.y[i1] - poly.y[i]);
                    if(Math.abs(is_left) < EPS)
                        return true;
                    if(is_left < 0)         // Down intersect
                        wnum--;
                }
            }
        }
        return (wnum != 0);
    }
}
