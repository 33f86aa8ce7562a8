/*
 * Read-only minimum and maximum latitude and longitude of an area.
 */
package com.misarel.genlib.coord;

public interface Bounds2D
{
    double getMinLatitude();
    double getMaxLatitude();
    
    double getMinLongitude();
    double getMaxLongitude();
}
