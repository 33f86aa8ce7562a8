package com.misarel.genlib.coord;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: This class is a collection of static utility methods for
 * processing <code>Polygon</code> objects.
 * Longitude is treated as x and latitude as y.  Polygons are sequences of
 * (x,y) pairs which are straight line segments between consecutive points.
 * A Polygon is connected if the end point is identical to the start point.</p>
 */

public class PolygonUtil {
	
	/**
	 * Returns true if list is connected; false otherwise. A list is connected
	 * if its first point is identical to its last point. The list must contain
	 * at least one point.
	 * 
	 * @param p A list of Coord2D points
	 * @return true if list is connected; false otherwise
	 */
	public static boolean isConnected(List<Coord2D> p) {
		// The list must be non-empty. A single point counts as connected.
		return CoordUtil.isEqual(p.get(0), p.get(p.size() - 1));
	}

	/**
	 * Computes the area of the specified polygon.  This method does not account
	 * for self-intersecting lines within the polygon.  The polygon must contain
	 * at least three points.
	 * 
	 * @param p A polygon
	 * @return the area of the specified polygon
	 */
	public static double area(Polygon p) {
		// Shoelace formula in raw lon/lat units. For the square (0,0),(1,0),(1,1),(0,1) the sum is
		// 2 and the area is 1.
		int size = p.size();
	    if (PolygonUtil.isConnected(p))
	        --size;
		// Starting from the last vertex includes the closing edge, even for an unconnected list.
		double x0 = p.getLongitude(size - 1);
		double y0 = p.getLatitude(size - 1);
		double area = 0;
		for (int i = 0; i < size; ++i) {
			double x = p.getLongitude(i);
			double y = p.getLatitude(i);
			area += x0 * y - y0 * x;
			x0 = x;
			y0 = y;
		}
		return Math.abs(0.5 * area);
	}

	/**
	 * Returns true if polygon contains specified point; returns false if point 
	 * is outside the specified polygon. Uses Winding Number algorithm to
	 * determine whether point is inside polygon.  The polygon must contain 
	 * at least three points.
	 * 
	 * @param p A polygon
	 * @param c A coordinate point
	 * @return true if polygon contains specified point
	 */
	public static boolean contains(Polygon p, Coord2D c) {
	    int psize = p.size();
	    if (PolygonUtil.isConnected(p))
	        --psize;
		// Bounding-box rejection. This throws if fewer than three distinct points exist. Points
		// exactly on the box edge go on to the winding test.
		Bounds2D b = p.getBounds();
		if (c.getLatitude() > b.getMaxLatitude())
			return false;
		if (c.getLatitude() < b.getMinLatitude())
			return false;
		if (c.getLongitude() > b.getMaxLongitude())
			return false;
		if (c.getLongitude() < b.getMinLongitude())
			return false;
		int i, i1, check, wnum = 0;
		Coord2D c0, c1;
		double left;
		for (i = 0; i < psize; ++i) {
			// Wraps to vertex 0 to test the closing edge. psize excludes a duplicate end point, so
			// no zero-length edge is tested.
			i1 = (i + 1) % psize;
			c0 = p.get(i);
			c1 = p.get(i1);
			// Only an exact vertex match counts as inside without the winding test.
			if (CoordUtil.isEqual(c, c0))
				// coordinate is identical to polygon coordinate - inclusive
				return true;
			check = 0;
			// Half-open rule. An upward edge includes its start latitude and excludes its end, and
			// a downward edge does the reverse. A vertex at the test latitude is counted once, not
			// twice.
			if (c0.getLatitude() <= c.getLatitude()) {
				if (c1.getLatitude() > c.getLatitude())
					check = 1;
			} else if (c1.getLatitude() <= c.getLatitude())
				check = -1;
			if (check != 0) {
				left = CoordUtil.isCoordLeftOfArc(c0, c1, c);
				if (check == 1 && left > 0)
					++wnum;
				else if (check == -1 && left < 0)
					--wnum;
			}
		}
		// A nonzero winding count means inside. Regions wound twice also count.
		if (wnum != 0)
			return true;
		else
			return false;
	}

	/**
	 * Polygon intersection algorithm - returns the region inside both polygons
	 * as a single polygon, traced as union traces the outer boundary.  If
	 * either polygon has fewer than three points, or if no vertex of either
	 * polygon lies inside the other, then <code>null</code> is returned.  An
	 * exception is thrown if the two polygons do not have the same CW or CCW
	 * winding.
	 *
	 * @param p1 First polygon
	 * @param p2 Second polygon
	 * @return Polygon - intersection of two polygons as a single polygon
	 */
	public static Polygon intersection(Polygon p1, Polygon p2) {
		return trace(p1, p2, false);
	}

	/**
	 * Returns true if polygon is counter-clockwise; false if clockwise.  
	 * The polygon must contain at least three points.
	 * 
	 * @param p A polygon
	 * @return true if polygon is counter-clockwise
	 */
	public static boolean isCCW(List<Coord2D> p) {
		int size = p.size();
	    if (PolygonUtil.isConnected(p))
	        --size;
		double sum = 0;
		Coord2D c = p.get(size - 1);
		double x0 = c.getLongitude();
		double y0 = c.getLatitude();
		for (int i = 0; i < size; ++i) {
			c = p.get(i);
			double x = c.getLongitude();
			double y = c.getLatitude();
			// The same sum as area without halving. A positive sum means CCW with lon as x. A zero
			// sum reports false (clockwise).
			sum += x0 * y - x * y0;
			x0 = x;
			y0 = y;
		}
		if (sum > 0)
			return true;
		else
			return false;
	}

	/**
	 * Ensures specified polygon is clockwise or counter-clockwise, depending
	 * on CCW flag.  Returns true if polygon was changed; false otherwise.  If
	 * CCW is true, then polygon will be made counter-clockwise (if it wasn't 
	 * already).  If CCW is false, then polygon will be made clockwise.  The 
	 * polygon must contain at least three points.
	 * 
	 * @param p        A polygon
	 * @param CCW      If true then ensure polygon is counter-clockwise; else
	 *                     ensure polygon is clockwise
	 * @return true if polygon was changed; false otherwise
	 */
	public static boolean makeCCW(List<Coord2D> p, boolean CCW) {
		// Reverses only when the current winding differs from the requested one.
		if (CCW == !isCCW(p)) {
			reverse(p);
			return true;
		} else
			return false;
	}

	/**
	 * Reverses order of points in polygon.
	 * 
	 * @param p A polygon
	 */
	public static void reverse(List<Coord2D> p) {
		Coord2D c;
		int len = p.size();
		// For odd length the middle point stays put. A connected list stays connected because its
		// equal ends swap.
		int i, j, half = len >> 1;
		for (i = 0; i < half; ++i) {
			j = len - 1 - i;
			c = p.get(i);
			p.set(i, p.get(j));
			p.set(j, c);
		}
	}

	/**
	 * Polygon union algorithm - returns the union of two polygons as a single 
	 * polygon.  If either polygon has fewer than three points, or if each
	 * polygon lies entirely inside the other, then <code>null</code> is 
	 * returned.  An exception is thrown if the two polygons do not have the 
	 * same CW or CCW winding.  The two polygons may be connected or
	 * unconnected.  If the first polygon is not connected, the last point of
	 * the union is dropped.
	 *
	 * @param poly1 First polygon
	 * @param poly2 Second polygon
	 * @return Polygon - union of two polygons as a single polygon
	 */
	public static Polygon union(Polygon poly1, Polygon poly2) {
		return trace(poly1, poly2, true);
	}

	/**
	 * Traces the boundary of the union (outer) or of the intersection (not outer) of two
	 * polygons: it starts on a vertex of one polygon that lies outside (or inside) the other,
	 * and at each crossing continues along the other polygon.
	 */
	private static Polygon trace(Polygon poly1, Polygon poly2, boolean outer) {
		boolean last_equals_first;
		
		boolean isccw = isCCW(poly1);
		if (isccw != isCCW(poly2))
			throw new IllegalArgumentException("Polygons do not have the same"+
					" CW or CCW winding");
		
		// Check if polygon1 is connected at end-points.
		int sz1 = poly1.size();
		if (isConnected(poly1)) {
			--sz1; // last point is same as first
			// Records the caller's first argument as passed, before any swap below.
			last_equals_first = true;
		} else
			last_equals_first = false;
		if (sz1 < 3)
			// not valid polygon
			return null;

		// Check if polygon2 is connected at end-points.
		int sz2 = poly2.size();
		if (isConnected(poly2))
			--sz2;
		if (sz2 < 3)
			// not valid polygon
			return null;
		
		// Find the first point of polygon1 that is not inside polygon2.
		int sidx;
		Coord2D pfirst;
		Polygon pnew, first_poly;
		// Starts on a vertex outside the other polygon, so the trace begins on the outer boundary
		// of the union.
		int first_idx = findFirstPoint(poly1, poly2, 0, outer);
		if (first_idx == -1) {
			// Find the first point of polygon2 that is not inside 
			// polygon1.  If both polygons are inside each other then
			// they are the same polygon.
			first_idx = findFirstPoint(poly2, poly1, 0, outer);
			if (first_idx == -1)
				// not valid polygon
				return null;
			// Swap polygons so union starts with poly1.
			Polygon ptmp = poly1;
			poly1 = poly2;
			poly2 = ptmp;
			int tsz = sz1;
			sz1 = sz2;
			sz2 = tsz;
		}
		
		// The trace ends only when it is back on this polygon at pfirst.
		first_poly = poly1;
		while (true) {
			// Start first point from first_idx.
			pfirst = poly1.get(first_idx).clone();

			int idx1, min_j0, min_j1, cnt, last_int_idx;
			double dist, min_dist, left;
			boolean first_is_right, beg1, beg2;
			Coord2D p0, p1, p2, p3, pnt, min_pnt;
			List<Coord2D> vlist = new ArrayList<Coord2D>();
			vlist.add(pfirst);
			// idx1 is the end vertex of the segment currently being walked on poly1.
			idx1 = (first_idx + 1) % sz1;
			p0 = pfirst.clone();
			last_int_idx = -1;
			do {
				min_dist = Double.MAX_VALUE;
				min_j0 = -1;
				min_j1 = -1;
				min_pnt = null;
				
				// Find closest intersection point to current point.
				int j0, j1;
				for (j0 = 0; j0 < sz2; ++j0) {
					j1 = (j0 + 1) % sz2;
					pnt = CoordUtil.getArcIntersection(p0, poly1.get(idx1), 
							poly2.get(j0), poly2.get(j1));
					// Skips the edge just left at the previous crossing, so that crossing is not
					// found again at distance zero.
					if (pnt != null && j1 != last_int_idx) {
						dist = CoordUtil.getDistance(p0, pnt);
						if (dist < min_dist) {
							min_j0 = j0;
							min_j1 = j1;
							min_dist = dist;
							min_pnt = pnt;
						}
					}
				}
				
				if (min_pnt != null) {
					beg1 = CoordUtil.isEqual(min_pnt, p0);
					beg2 = CoordUtil.isEqual(min_pnt, poly2.get(min_j0));
					// The crossing sits at the start of both segments. Taking the outer turn keeps
					// the trace on the union boundary.
					if (beg1 && beg2) {
						// New point is beginning of segment on both polygons -
						// choose which segment to follow.
						left = CoordUtil.isCoordLeftOfArc(p0, 
								poly2.get(min_j1), poly1.get(idx1));
						first_is_right = left < 0;
						if ((first_is_right == isccw) == outer) {
							// Take poly1 segment (for the union, right for CCW; left for CW)
							p0.setLocation(poly1.get(idx1));
							vlist.add(p0.clone());
							idx1 = (idx1 + 1) % sz1;
							last_int_idx = min_j1;
						} else {
							// Take poly2 segment
							p0.setLocation(min_pnt);
							vlist.add(min_pnt);
							last_int_idx = idx1;
							idx1 = min_j1;
							// Swap polygons 1 and 2
							Polygon ptmp = poly1;
							poly1 = poly2;
							poly2 = ptmp;
							int tsz = sz1;
							sz1 = sz2;
							sz2 = tsz;
						}
					} else {
						// Not beginning of coordinate pair - take poly2
						p0.setLocation(min_pnt);
						vlist.add(min_pnt);
						last_int_idx = idx1;
						idx1 = min_j1;
						// Swap polygons 1 and 2
						Polygon ptmp = poly1;
						poly1 = poly2;
						poly2 = ptmp;
						int tsz = sz1;
						sz1 = sz2;
						sz2 = tsz;
					}
				} else {
					// No crossing: advance to poly1's next vertex and allow every poly2 edge
					// again.
					p0.setLocation(poly1.get(idx1));
					vlist.add(p0.clone());
					idx1 = (idx1 + 1) % sz1;
					last_int_idx = -1;
				}
			} while (poly1 != first_poly
					|| !CoordUtil.isEqual(p0, pfirst));
			
			// Remove duplicate points
			cnt = 0;
			// Crossings that land on vertices produce consecutive repeats.
			while (cnt < vlist.size() - 1) {
				p1 = vlist.get(cnt);
				p2 = vlist.get(cnt + 1);
				if (CoordUtil.isEqual(p1, p2))
					vlist.remove(cnt + 1);
				else
					++cnt;
			}
			// Remove colinear points
			cnt = 0;
			while (true) {
				if (cnt >= vlist.size() - 2)
					break;
				p1 = vlist.get(cnt);
				p2 = vlist.get(cnt + 1);
				p3 = vlist.get(cnt + 2);
				left = CoordUtil.isCoordLeftOfArc(p1, p3, p2);
				// Drops the middle of three points whose side test is within 1.0e-6 of zero.
				if (Math.abs(left) < 1.0e-6)
					vlist.remove(cnt + 1);
				else
					++cnt;
			}
			
			// Remove last point for unconnected polygon.
			if (!last_equals_first)
				vlist.remove(vlist.size() - 1);
			// Fewer than three points enclose nothing, as where the polygons only share an edge.
			if (vlist.size() - (last_equals_first ? 1 : 0) < 3)
				return null;
			
			pnew = new PolygonImpl(vlist);
			
			// Continue computing union if polygon #1 has outer regions not
			// yet in the union.
			int second_idx = -1;
			// Looks for a later vertex that lies outside both poly2 and the traced result, and
			// retraces from there. Only the last trace is returned.
			for (sidx = first_idx + 1; sidx < poly1.size(); ++sidx) {
				int idx = findFirstPoint(poly1, poly2, sidx, outer);
				if (idx != -1
						&& !PolygonUtil.contains(pnew, poly1.get(idx))) {
					second_idx = idx;
					break;
				}
			}
			if (second_idx != -1)
				first_idx = second_idx;
			else
				break;
		}
		
		return pnew;
	}
	
	/**
	 * Returns the index of the first point in Polygon #1, at or after the
	 * start index, that is outside (or, when not outside, inside) Polygon #2.
	 * Returns -1 if there is no such point.
	 * 
	 * @param p1    First polygon
	 * @param p2    Second polygon
	 * @param sidx  Index at which to start the search
	 * @param outside  true to look for a point outside Polygon #2
	 * @return int - index of first such point in Polygon #1
	 */
	private static int findFirstPoint(Polygon p1, Polygon p2, int sidx, boolean outside) {
		int idx;
		int sz = p1.size();
		// Each contains call walks every edge of p2, so this scan costs |p1|·|p2|.
		for (idx = sidx; idx < sz; ++idx)
			if (PolygonUtil.contains(p2, p1.get(idx)) != outside)
				return idx;
		
		return -1;
	}
	
	private PolygonUtil() {}
}
