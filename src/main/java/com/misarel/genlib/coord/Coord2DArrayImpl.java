/*
 * ArrayList of Coord2D points with latitude and longitude access by index. It can be built from
 * parallel arrays, from another list, or from the text form "lat/lon,lat/lon", which toString
 * writes back out.
 */
package com.misarel.genlib.coord;

import java.util.ArrayList;
import java.util.List;

public class Coord2DArrayImpl extends ArrayList<Coord2D> implements Coord2DArray
{
    public Coord2DArrayImpl()
    {
    }
    
    /**
     * lon must be at least as long as lat, or the loop throws ArrayIndexOutOfBoundsException;
     * float values are widened to double.
     */
    public Coord2DArrayImpl(float[] lat, float[] lon)
    {
        super(lat.length);
        for (int i = 0; i < lat.length; i++) {
            add(new Coord2DImpl(lat[i], lon[i]));
        }
    }
    
    public Coord2DArrayImpl(double[] lat, double[] lon)
    {
        super(lat.length);
        for (int i = 0; i < lat.length; i++) {
            add(new Coord2DImpl(lat[i], lon[i]));
        }
    }
    
    /**
     * Null or empty input gives an empty list. Otherwise each comma-separated item is split at its
     * first '/' into latitude then longitude, so "10.5/-3,0/1" gives (10.5,-3) and (0,1). An item
     * without '/' throws StringIndexOutOfBoundsException, and a non-number throws
     * NumberFormatException.
     */
    public Coord2DArrayImpl(String str)
    {
        super();
        
        if (str == null || str.length() == 0) {
            return;
        }
        
        str = str.trim();
        String[] sa = str.split(",");

        for (int i = 0; i < sa.length; i++) {
            int idx = sa[i].indexOf("/");
            double lat = Double.parseDouble(sa[i].substring(0, idx));
            double lon = Double.parseDouble(sa[i].substring(idx + 1));
            add(new Coord2DImpl(lat, lon));
        }
    }

    public Coord2DArrayImpl(List<Coord2D> coords)
    {
        addAll(coords);
    }
    
    public double getLatitude(int idx)
    {
        return get(idx).getLatitude();
    }
    
    public void setLatitude(int idx, double lat)
    {
        get(idx).setLatitude(lat);
    }
    
    public double getLongitude(int idx)
    {
        return get(idx).getLongitude();
    }
    
    public void setLongitude(int idx, double lon)
    {
        get(idx).setLongitude(lon);
    }
    
    /**
     * ArrayList.clone copies the list but not its elements, so the clone holds the same Coord2D
     * objects and setLatitude on one shows in the other.
     */
    public Coord2DArray clone()
    {
        return (Coord2DArray) super.clone();
    }

    /**
     * Each point is written after a comma and the first character is dropped at the end, so an
     * empty list gives "" and two points give "1.0/2.0,3.0/4.0".
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer(1024);
        for (int i = 0; i < size(); i++) {
            str.append(",");
            str.append(getLatitude(i));
            str.append("/");
            str.append(getLongitude(i));
        }
        
        return (str.length() > 1 ? str.substring(1) : "");
    }
}
