package com.misarel.genlib.transform;

import java.io.Serializable;

/**
 * Portable 3-D Point for X-Y-Z Coordinate Systems.
 *
 */
public class PointXYZ extends PointXY implements Cloneable, Serializable {
	/*
	 * z Coordinate
	 */
	public float z ;

    /**
     * Null Constructor
     */
	public PointXYZ() {
	}
    
    /**
     * Initialize 3-D Point with x,y
     */
	public PointXYZ(float x, float y) {
		this(x,y,0f) ;
	}
    
    /**
     * Initialize 3-D Point with x,y,z
     */
	public PointXYZ(float x, float y, float z) {
		this.x = x ;
        this.y = y ;
        this.z = z ;
	}

	/**
	 * Copy x,y from PointXY.  Initialize z to 0.0 if not a 
	 * 3-D Point.
	 */
	public PointXYZ(PointXY pt) {
		// z stays 0 when the source is only 2-D.
		x = pt.x ;
		y = pt.y ;
		if (pt instanceof PointXYZ) {
			z = ((PointXYZ)pt).z ;
		}
	}
	
    /**
     * Create a New 3-D Point Instance.
     */
	@Override
	public PointXY newPoint() {
		return new PointXYZ() ;
	}
	
	/**
	 * New 3-D PointXYZ Instance from x,y
	 */
	@Override
	public PointXY newPoint(float x,float y) {
		// PointXYZT does not override this, so it also yields a plain PointXYZ.
		return new PointXYZ(x,y) ;
	}
	
	public PointXY newPoint(float x,float y,float z) {
		// Also inherited unchanged by PointXYZT, so it returns a PointXYZ there too.
		return new PointXYZ(x,y,z) ;
	}
    
    /**
     * New 3-D PointXYZ Instance
     */
	@Override
	public PointXY newPoint(PointXY pt) {
		return new PointXYZ(pt) ;
	}
    
    @Override
	public ArrayXY newArray() {
    	return new ArrayXYZ() ;
    }
    
    @Override
	public ArrayXY newArray(int len) {
    	return new ArrayXYZ(len) ;
    }
    
	/**
     * Clone this 3-D Point Reference.  Return Clone
     */
    @Override
	public Object clone() {
		return new PointXYZ(this) ;
	}
    
    /**
     * Copy Point into this instance.
     */
	@Override
	public void copy(PointXY pnt) {
		// Unlike the copy constructor, a 2-D source leaves z unchanged rather than zeroing it.
		x=pnt.x ;
        y=pnt.y ;
        if (pnt instanceof PointXYZ)
            z=((PointXYZ)pnt).z ;
	}
    
    @Override
	public void add(PointXY p) {
        // A 2-D argument contributes nothing to z. subtract and addScaled follow the same rule.
        if (p instanceof PointXYZ)
            z+=((PointXYZ)p).z ;
        super.add(p) ;
    }
    
    @Override
	public void subtract(PointXY p) {
        if (p instanceof PointXYZ)
            z-=((PointXYZ)p).z ;
        super.subtract(p) ;
    }
    
    @Override
	public void scale(float s) {
		// Scaling always covers z, even though add only touches z for 3-D input.
		x*=s ; y*=s ; z*=s ;
        
    }
    
    @Override
	public void addScaled(float s,PointXY p) {
        if (p instanceof PointXYZ)
            z+=s*((PointXYZ)p).z ;
        super.addScaled(s,p) ;
    }
    
    @Override
	public void normalize() {
        // A zero-length point yields NaN in all three coordinates.
        float id=(float)(1.0/Math.sqrt(x*x+y*y+z*z)) ;
        x*=id ; y*=id ; z*=id ;
    }
    
    @Override
	public float distance(PointXY p) {
        // A 2-D argument is treated as lying at z=0.
        float dz=-z ;
        if (p instanceof PointXYZ)
            dz+=((PointXYZ)p).z ;
		float dx=p.x-x, dy=p.y-y ;
		return (float)Math.sqrt(dx*dx+dy*dy+dz*dz) ;
	}
	
	/**
	 * Are two points equal?
	 */
    @Override
	public boolean equals(Object obj) {
		
		// Requires a PointXYZ, so comparing with a plain PointXY is false even when PointXY.equals
		// in the other direction is true.
		if (obj instanceof PointXYZ) {
			PointXYZ p=(PointXYZ)obj ;
			if (p.x == x && p.y == y && p.z == z)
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
		.append("]") ;
			
		return builder.toString() ;
	}
}
