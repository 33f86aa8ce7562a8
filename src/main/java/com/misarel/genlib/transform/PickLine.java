/*
 * Turns a screen point into a 3-D segment by untransforming it at the near-plane depth and at that
 * depth times projDist, then finds points on that segment by z. getPointForZ needs pickCoordinate
 * called first.
 */
package com.misarel.genlib.transform;

import java.awt.Point;

public class PickLine {
	
	public Transform transform ;
	public float projDist ;
	
	public PointXYZ P1,P2 ;
	
	public PickLine(Transform xform) {
		this(xform, 2.0f) ;
	}
	
	public PickLine(Transform xform,float dist) {
		
		if (xform == null)
			throw new IllegalArgumentException("Transform cannot be NULL") ;
		
		transform = xform ;
		projDist  = dist ;
	}
	
	public void pickCoordinate(Point p) {
		
		Camera c=transform.getCamera() ;
		PointXYZ p1=new PointXYZ(p.x,p.y,c.getNearPlane()) ;
		P1=transform.untransform(p1) ;
		PointXYZ p2=new PointXYZ(p.x,p.y,c.getNearPlane()*projDist) ; 
		P2=transform.untransform(p2) ;
	}
	
	public PointXYZ getP1() {
		return P1 ;
	}
	
	public PointXYZ getP2() {
		return P2 ;
	}
	
	public PointXYZ getPointForZ(float z) {
		
		float dz=P2.z-P1.z ;
		
		// With almost no z change along the segment, no single point matches z, so null is
		// returned.
		if (Math.abs(dz) < 0.000001)
			return null ;
		
		float t=(z-P1.z)/dz ;
		PointXYZ p=new PointXYZ(0f,0f,z) ;
		p.x=P1.x+t*(P2.x-P1.x) ;
		p.y=P1.y+t*(P2.y-P1.y) ;
		return p ;
	}
}
