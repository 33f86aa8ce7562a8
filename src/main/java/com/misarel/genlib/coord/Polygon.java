/*
 * Coordinate array that also reports its Bounds2D and clones as a Polygon.
 */
package com.misarel.genlib.coord;

public interface Polygon extends Coord2DArray
{
    Bounds2D getBounds();
    
    Polygon clone();
}
