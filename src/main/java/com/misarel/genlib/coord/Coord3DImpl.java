/*
 * Coord2DImpl point with an added float altitude.
 */
package com.misarel.genlib.coord;

public class Coord3DImpl extends Coord2DImpl implements Coord3D
{
    protected float coordAlt;
    
    public Coord3DImpl()
    {
    }
    
    public Coord3DImpl(double lat, double lon, float alt)
    {
        super(lat, lon);
        coordAlt = alt;
    }
    
    public void setLocation(Coord2D c)
    {
        super.setLocation(c);
        // A source that has no altitude resets it to 0 rather than keeping the old value.
        coordAlt = c instanceof Coord3D ? ((Coord3D)c).getAltitude() : 0.0f;
    }
    
    public float getAltitude()
    {
        return coordAlt;
    }
    
    public void setAltitude(float alt)
    {
        coordAlt = alt;
    }
}
