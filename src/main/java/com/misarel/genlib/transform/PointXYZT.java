package com.misarel.genlib.transform;

import java.io.Serializable;

/**
 * Portable 3-D Point with Time Extension for X-Y-Z-T Coordinate Systems.
 *  
 */
public class PointXYZT extends PointXYZ implements Cloneable, Serializable {
	/*
	 * (long) t Coordinate
	 */
	public long t ;

	/**
	 * Null Constructor
	 */
	public PointXYZT() {
	}

	/**
	 * Initialize Point with x,y
	 */
	public PointXYZT(float x, float y) {
		// t defaults to 0 when it is not given.
		this(x,y,0.0f,0L) ;
	}
    
    /**
     * Initialize Point with x,y,z
     */
	public PointXYZT(float x, float y, float z) {
		this(x,y,z,0L) ;
	}
    
    /**
     * Initialize Point with x,y,z,t
     */
	public PointXYZT(float x, float y, float z, long t) {
		this.x = x ;
        this.y = y ;
        this.z = z ;
        this.t = t ;
	}

	/**
	 * Copy x,y from PointXY.  Copy z and t only if the source
	 * carries them.
	 */
	public PointXYZT(PointXY pt) {
		// z and t are copied only from sources that carry them; otherwise they stay 0.
		x = pt.x ;
		y = pt.y ;
		if (pt instanceof PointXYZ) {
			z = ((PointXYZ)pt).z ;
			if (pt instanceof PointXYZT) {
				t = ((PointXYZT)pt).t ;
			}
		}
	}
	
	/**
     * Clone this Point Reference.  Return Clone
     */
    @Override
	public Object clone() {
		return new PointXYZT(this) ;
	}
	
    /**
     * Create a New PointXYZT Instance.
     */
	@Override
	public PointXY newPoint() {
		return new PointXYZT() ;
	}
    
    /**
     * New PointXYZT Instance
     */
	@Override
	public PointXY newPoint(PointXY pt) {
		return new PointXYZT(pt) ;
	}
	
	@Override
	public ArrayXY newArray() {
    	return new ArrayXYZT() ;
    }
    
    @Override
	public ArrayXY newArray(int len) {
    	return new ArrayXYZT(len) ;
    }
    
    @Override
	public void copy(PointXY pnt) {
		// A source without t leaves t unchanged, unlike the constructor, which leaves it 0.
		x=pnt.x ;
        y=pnt.y ;
        if (pnt instanceof PointXYZ)
            z=((PointXYZ)pnt).z ;
        if (pnt instanceof PointXYZT)
        	t=((PointXYZT)pnt).t ;
	}
    
    @Override
	public void add(PointXY p) {
        // t is summed here, but scale, addScaled, normalize and distance are inherited from
        // PointXYZ and ignore t.
        if (p instanceof PointXYZT)
            t+=((PointXYZT)p).t ;
        super.add(p) ;
    }
    
    @Override
	public void subtract(PointXY p) {
        if (p instanceof PointXYZT)
            t-=((PointXYZT)p).t ;
        super.subtract(p) ;
    }
    
    @Override
	public boolean equals(Object obj) {
		
		// t must also match. A plain PointXYZ never equals a PointXYZT here, though
		// PointXYZ.equals accepts a PointXYZT with the same x, y and z.
		if (obj instanceof PointXYZT) {
			PointXYZT p=(PointXYZT)obj ;
			if (p.x == x && p.y == y && p.z == z && p.t == t)
				return true ;
        }
		
		return false ;
	}

    @Override
	public String toString() {
		StringBuilder builder = new StringBuilder()
		.append(this.getClass().getName())
		.append("[x=").append(this.x)
		.append(",y=").append(this.y)
		.append(",z=").append(this.z)
		.append(",t=").append(this.t)
		.append("]") ;
			
		return builder.toString() ;
	}
}
