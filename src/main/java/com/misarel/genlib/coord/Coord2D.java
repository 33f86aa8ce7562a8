/*
 * Mutable point of latitude and longitude that can be copied from another point or cloned.
 */
package com.misarel.genlib.coord;

public interface Coord2D extends Cloneable
{
    double getLatitude();
    void setLatitude(double lat);
    
    double getLongitude();
    void setLongitude(double lon);
    
    void setLocation(Coord2D c);
    
    Coord2D clone();
}
