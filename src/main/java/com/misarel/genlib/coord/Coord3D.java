/*
 * Coord2D with an added float altitude getter and setter.
 */
package com.misarel.genlib.coord;

public interface Coord3D extends Coord2D
{
    float getAltitude();
    void setAltitude(float alt);
}
