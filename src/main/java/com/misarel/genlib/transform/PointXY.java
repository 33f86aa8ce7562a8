package com.misarel.genlib.transform;

import java.awt.Point;
import java.io.Serializable;

/**
 * Portable 2-D Point for X-Y Coordinate Systems.
 *  
 */
public class PointXY implements Cloneable, Serializable {
	/**
	 * x Coordinate
	 */
	public float x ;
	/**
	 * y Coordinate
	 */
	public float y ;
    
    /**
     * Default Constructor for a PointXY (0,0)
     */
	public PointXY() {
		this(0f,0f) ;
	}
    
	/**
	 * Initialize point from Java Point Object.
	 */
	public PointXY(Point pt) {
		// The integer AWT coordinates become floats.
		this(pt.x,pt.y) ;
	}
    
    /**
     * Point Copy Constructor
     */
	public PointXY(PointXY pt) {
		this(pt.x,pt.y) ;
	}
	
	/**
	 * Initialize point with x,y
	 */
	public PointXY(float x, float y) {
		this.x=x ;
        this.y=y ;
	}
		
	/**
	 * Create a New 2-D Point Instance.
	 */
	public PointXY newPoint() {
		// Subclasses override these factories to return their own type, so callers can make points
		// without knowing the dimension.
		return new PointXY() ;
	}
    
    public PointXY newPoint(float x,float y) {
        return new PointXY(x,y) ;
    }
    
    /**
     * Create a new 2-D Point from Point Instance.
     */
	public PointXY newPoint(PointXY pt) {
		return new PointXY(pt) ;
	}
    
    public ArrayXY newArray() {
    	return new ArrayXY() ;
    }
    
    public ArrayXY newArray(int len) {
    	return new ArrayXY(len) ;
    }
    
	/**
	 * Clone a 2-D Point Reference.  Return Clone.
	 */
	@Override
	public Object clone() {
		// Builds through the copy constructor rather than Object.clone. Subclasses override this
		// to keep their own type.
		return new PointXY(this) ;
	}
    
    /**
     * Copy Point into this instance.
     */
	public void copy(PointXY pnt) {
		x=pnt.x ;
		y=pnt.y ;
	}
    
    /**
     * Add specified point to this one.
     */
	public void add(PointXY p) {
		x+=p.x ; y+=p.y ;
	}
	
	/**
	 * Subtract specified point from this one.
	 */
	public void subtract(PointXY p) {
		x-=p.x ; y-=p.y ;
	}
	
	/**
	 * Scale point by specified factor.
	 */
	public void scale(float s) {
		x*=s ; y*=s ;
	}
	
	/**
	 * Add a scaled point to this one.
	 */
	public void addScaled(float s,PointXY p) {
		x+=s*p.x ; y+=s*p.y ;
	}
    
    /**
     * Normalize point.
     */
	public void normalize() {
		// A zero-length point yields NaN in both coordinates.
		float id=(float)(1.0/Math.sqrt(x*x+y*y)) ;
		x*=id ; y*=id ;
	}
	
	 /**
     * Compute Distance of this point from another.
     */
	public float distance(PointXY p) {
		float dx=p.x-x, dy=p.y-y ;
		return (float)Math.sqrt(dx*dx+dy*dy) ;
	}
    
    /**
     * Compute Distance of this point from another.
     */
	public float distanceXY(PointXY p) {
		// Same as distance here, but subclasses do not override this one, so on a PointXYZ it
		// stays planar.
		float dx=p.x-x, dy=p.y-y ;
		return (float)Math.sqrt(dx*dx+dy*dy) ;
	}
	
	/**
	 * Are two points equal?
	 */
	@Override
	public boolean equals(Object obj) {
		
		// Any subclass with the same x and y compares equal here, with extra coordinates ignored.
		// With float ==, NaN never matches and 0.0 equals -0.0.
		if (obj instanceof PointXY) {
			PointXY p=(PointXY)obj ;
			if (p.x == x && p.y == y)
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
		.append("]") ;
			
		return builder.toString() ;
	}
	
}
