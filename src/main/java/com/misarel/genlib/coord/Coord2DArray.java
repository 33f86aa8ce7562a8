/*
 * List of Coord2D points that also reads and writes latitude and longitude by list index.
 */
package com.misarel.genlib.coord;

import java.util.List;

public interface Coord2DArray extends List<Coord2D>, Cloneable
{
    double getLatitude(int idx);
    void setLatitude(int idx, double lat);
    
    double getLongitude(int idx);
    void setLongitude(int idx, double lon);
    
    Coord2DArray clone();
}
