/*
 * Mutable latitude/longitude point held as two doubles, filled from another point by setLocation
 * or copied by clone.
 */
package com.misarel.genlib.coord;

import java.io.Serializable;

public class Coord2DImpl implements Coord2D, Serializable
{
    protected double coordLat;
    protected double coordLon;
    
    public Coord2DImpl()
    {
    }
    
    public Coord2DImpl(double lat, double lon)
    {
        this.coordLat = lat;
        this.coordLon = lon;
    }
    
    public double getLatitude()
    {
        return this.coordLat;
    }
    
    public void setLatitude(double lat)
    {
        this.coordLat = lat;
    }
    
    public double getLongitude()
    {
        return this.coordLon;
    }
    
    public void setLongitude(double lon)
    {
        this.coordLon = lon;
    }
    
    /**
     * Only latitude and longitude are read from c; Coord3DImpl overrides this to also take
     * altitude.
     */
    public void setLocation(Coord2D c)
    {
        this.coordLat = c.getLatitude();
        this.coordLon = c.getLongitude();
    }
    
    /**
     * Object.clone copies every field, including a subclass's altitude. Coord2D extends Cloneable,
     * so the catch branch is not reached for this class.
     */
    public Coord2D clone()
    {
        try {
            return (Coord2D) super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
