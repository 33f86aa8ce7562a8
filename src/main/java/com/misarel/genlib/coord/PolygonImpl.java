/*
 * Stores a polygon's points in the parent coordinate array and acts as its own bounding box. Every
 * mutator forwards to the parent and then clears boundsFlag, so getBounds recomputes the latitude
 * and longitude extremes lazily on its next call. The four getters return the cached fields as
 * they stand, so they are current only after getBounds has run since the last change.
 */
package com.misarel.genlib.coord;

import java.util.Collection;
import java.util.List;

public class PolygonImpl extends Coord2DArrayImpl
implements Polygon, Bounds2D
{
	
    /**
     * True only while the min/max fields match the current points; each mutator below resets it to
     * false.
     */
    protected boolean boundsFlag = false;
    protected double minLat, maxLat, minLon, maxLon;

    public PolygonImpl() {
        super();
    }

    public PolygonImpl(float[] lat, float[] lon) {
        super(lat, lon);
    }

    public PolygonImpl(double[] lat, double[] lon) {
        super(lat, lon);
    }

    public PolygonImpl(List<Coord2D> coords) {
        super(coords);
    }

    public PolygonImpl(String str) {
        super(str);
    }

    public boolean add(Coord2D c) {
        // Only a change the parent reports invalidates the bounds; a false return keeps the cached
        // extremes.
        if (super.add(c)) {
            boundsFlag = false;
            return true;
        } else
            return false;
    }

    public boolean remove(Coord2D c) {
        if (super.remove(c)) {
            boundsFlag = false;
            return true;
        } else
            return false;
    }

    public boolean addAll(Collection<? extends Coord2D> cs) {
        if (super.addAll(cs)) {
            boundsFlag = false;
            return true;
        } else
            return false;
    }

    public boolean addAll(int idx, Collection<? extends Coord2D> cs) {
        if (super.addAll(idx, cs)) {
            boundsFlag = false;
            return true;
        } else
            return false;
    }

    public boolean removeAll(Collection<?> cs) {
        if (super.removeAll(cs)) {
            boundsFlag = false;
            return true;
        } else
            return false;
    }

    public boolean retainAll(Collection<?> cs) {
        if (super.retainAll(cs)) {
            boundsFlag = false;
            return true;
        } else
            return false;
    }

    public void clear() {
        super.clear();
        boundsFlag = false;
    }

    public Coord2D set(int idx, Coord2D c) {
        Coord2D r = super.set(idx, c);
        boundsFlag = false;
        return r;
    }

    public void add(int idx, Coord2D c) {
        super.add(idx, c);
        boundsFlag = false;
    }

    public Coord2D remove(int idx) {
        Coord2D r = super.remove(idx);
        boundsFlag = false;
        return r;
    }

    public void setLatitude(int idx, double lat) {
        super.setLatitude(idx, lat);
        boundsFlag = false;
    }

    public void setLongitude(int idx, double lon) {
        super.setLongitude(idx, lon);
        boundsFlag = false;
    }

    /**
     * Returns this object, not a copy, so a caller's reference reflects later edits only after
     * getBounds is called again.
     */
    public Bounds2D getBounds() {
        if (!boundsFlag)
            computeBounds();
        return this;
    }

    public Polygon clone() {
        return (Polygon)super.clone();
    }

    /**
     * Reads the cached field without checking boundsFlag, so call getBounds first after any
     * change.
     */
    public double getMinLatitude() {
        return minLat;
    }

    public double getMaxLatitude() {
        return maxLat;
    }

    public double getMinLongitude() {
        return minLon;
    }

    public double getMaxLongitude() {
        return maxLon;
    }

    protected void computeBounds() {
        int size = size();
        // A closing point equal to the first is not counted: a triangle stored as four points with
        // the last equal to the first counts as three and passes, while three such points count as
        // two and throw.
        if (PolygonUtil.isConnected(this))
            --size;
        if (size < 3)
            throw new RuntimeException("Polygon must contain at least three "
                    + "points.");

        // initialize bounds using first point
        Coord2D c0 = get(0);
        // Seeding with a real point keeps the extremes correct for any coordinate values; the loop
        // then visits every stored point, and a repeated closing point cannot move them.
        minLat = maxLat = c0.getLatitude();
        minLon = maxLon = c0.getLongitude();

        // compute minLat, maxLat, minLon, and maxLon
        for (Coord2D c : this) {
            double lat = c.getLatitude();
            if (lat > maxLat)
                maxLat = lat;
            if (lat < minLat)
                minLat = lat;
            double lon = c.getLongitude();
            if (lon > maxLon)
                maxLon = lon;
            if (lon < minLon)
                minLon = lon;
        }
        
        // update flag to indicate bounds has been computed
        boundsFlag = true;
    }
    
}
