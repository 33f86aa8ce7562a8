package com.misarel.genlib.transform;

/**
 * A Transform Handler for clipping primitives to a Perspective View Volume.
 *   
 */
public final class PerspectivePlaneClipper implements XForm {
	/**
	 * Initial capacity of the output buffer. clipPnt doubles when it fills, so inputs may produce
	 * more points than this.
	 */
	private static final int MAX_SIZE=4096 ;
	/**
	 * The five bounds are left, right, top, bottom and near, indexed 0 to 4. No far plane is
	 * tested.
	 */
	private static final int NUM_BOUNDS=5 ;
	private ArrayXYZ clipPnt=new ArrayXYZ(MAX_SIZE) ;
	private int numPoints ;
	/**
	 * Per-plane Sutherland-Hodgman state: the first point and the latest point seen at each plane,
	 * kept for closing polygons. These fields are shared by every call, which is why clip is
	 * synchronized.
	 */
	private PointXYZ firstPoint[]=new PointXYZ[NUM_BOUNDS] ;
	private PointXYZ savePoint[]=new PointXYZ[NUM_BOUNDS] ;
	private boolean newEdge[]=new boolean[NUM_BOUNDS] ;
	/**
	 * Plane coefficients with a unit normal. A point where Ax+By+Cz+D > 0 is outside that plane.
	 */
	private float A[]=new float[NUM_BOUNDS] ;
	private float B[]=new float[NUM_BOUNDS] ;
	private float C[]=new float[NUM_BOUNDS] ;
	private float D[]=new float[NUM_BOUNDS] ;
    
    /**
     * Return Clipper Name
     */
    @Override
	public String getName() {
    	return "PerspectivePlaneClipper" ;
    }

    /**
     * Update when Camera State changes.
     */
    @Override
    public void update(Transform t) {
        
        Camera c=t.getCamera() ;
        float w=c.getWidth()/2.0f ;
        float h=c.getHeight()/2.0f ;

        PointXYZ cp=c.getPosition() ;
        PointXYZ cd[]=c.getDirection() ;
        
        PointXYZ p1, p2, p3, p ;
        
        // Define 5 Planes using 3 points each
        
        // Left Plane
        p1=cp ;
        // The four side planes all pass through the camera position p1. It is used as-is and never
        // modified.
        p2=new PointXYZ(cp) ;
        p2.add(cd[1]) ;
        p3=new PointXYZ(cp) ;
        p=new PointXYZ(cd[0]) ;
        p.scale(-w) ;
        p3.add(p) ;
        p=new PointXYZ(cd[2]) ;
        p.scale(c.getNearPlane()) ;
        p3.add(p) ;
        // Argument order sets the normal through the cross product. Swapping two points flips
        // which side counts as inside.
        computePlane(0,p2,p1,p3) ;
        
        // Right Plane
        p3=new PointXYZ(cp) ;
        p=new PointXYZ(cd[0]) ;
        p.scale(w) ;
        p3.add(p) ;
        p=new PointXYZ(cd[2]) ;
        p.scale(c.getNearPlane()) ;
        p3.add(p) ;
        // This reuses p2 (camera plus cd[1]) from the left plane, so it must follow that step.
        computePlane(1,p3,p1,p2) ;
        
        // Top Plane
        p2=new PointXYZ(cp) ;
        p=new PointXYZ(cd[1]) ;
        p.scale(h) ;
        p2.add(p) ;
        p=new PointXYZ(cd[2]) ;
        p.scale(c.getNearPlane()) ;
        p2.add(p) ;
        p3=new PointXYZ(cp) ;
        p3.add(cd[0]) ;
        computePlane(2,p3,p1,p2) ;
        
        // Bottom Plane
        p2=new PointXYZ(cp) ;
        p=new PointXYZ(cd[1]) ;
        p.scale(-h) ;
        p2.add(p) ;
        p=new PointXYZ(cd[2]) ;
        p.scale(c.getNearPlane()) ;
        p2.add(p) ;
        // This reuses p3 (camera plus cd[0]) from the top plane.
        computePlane(3,p2,p1,p3) ;
        
        // Near Plane
        p1=new PointXYZ(cp) ;
        // The near plane sits at the near-plane distance along cd[2] and is spanned by cd[0] and
        // cd[1].
        p1.addScaled(c.getNearPlane(),cd[2]) ;
        p2=new PointXYZ(p1) ;
        p2.add(cd[0]) ;
        p3=new PointXYZ(p1) ;
        p3.add(cd[1]) ;
        computePlane(4,p2,p1,p3) ;
    }
     
    /**
     * Transform a single point by clip boundaries.
     * Return point if it is within bounds, null if not.
     */
    @Override
	public PointXYZ transform(PointXYZ p) {
        // A point exactly on a plane counts as inside.
        return isInside(p)?p:null ;
    }
    
    /**
     * Transform an array of points by clip boundaries.
     * Return points that are clipped, null if all points are outside of bounds.
     */
    @Override
	public ArrayXYZ transform(ArrayXYZ a) {
        // Returns null when every point is clipped away.
        return clip(a) ;
    }
    
    /**
     * No-op method for Reverse Transform.
     */
    @Override
	public void untransform(PointXYZ p) {
    }
    
    /**
     * No-op method for Reverse Transform.
     */
    @Override
	public void untransform(ArrayXYZ a) {
    }
    
    //---------- Internal Methods ----------//
    
    /**
     * Compute Plane Coefficients for a Plane defined by 3 points.
     * Register results on specified Plane Index.
     */
	private void computePlane(int edge,PointXYZ p1,PointXYZ p2,PointXYZ p3) {
        
        // u = p1-p2
        // v = p3-p2
        // n = uxv
        
        PointXYZ n=new PointXYZ(
            (p1.y-p2.y)*(p3.z-p2.z)-(p3.y-p2.y)*(p1.z-p2.z),
            (p1.z-p2.z)*(p3.x-p2.x)-(p1.x-p2.x)*(p3.z-p2.z),
            (p1.x-p2.x)*(p3.y-p2.y)-(p1.y-p2.y)*(p3.x-p2.x) ) ;
        
		// Dividing by the length makes planeValue a signed distance. Example: p2 at the origin,
		// p1=(1,0,0), p3=(0,1,0) gives n=(0,0,1) and D=0.
		float d=(float)Math.sqrt(n.x*n.x+n.y*n.y+n.z*n.z) ;
        n.scale(1.0f/d) ;
            
        A[edge]=n.x ;
        B[edge]=n.y ;
        C[edge]=n.z ;
            
        // compute d such that Ax+By+Cz+d=0
        D[edge]=-(A[edge]*p2.x+B[edge]*p2.y+C[edge]*p2.z) ;
    }
	
    /**
     * Return Implicit Plane Function value (Ax+By+Cz+D) for specified plane edge.
     */
	private float planeValue(int edge,PointXYZ p) {
        return A[edge]*p.x+B[edge]*p.y+C[edge]*p.z+D[edge] ;
    }
    
    /**
     * Does the specified point lie within ALL bounds?
     */
	private boolean isInside(PointXYZ p) {
        for(int i=0 ; i < NUM_BOUNDS ; i++) {
			if (A[i]*p.x+B[i]*p.y+C[i]*p.z+D[i] > 0)
            	return false ;
        }
        return true ;
    }
    
    /*
     * Clip a point array to ALL bounds.
     * Returns clipped array or NULL if all points are clipped out.
     * Thread-Safe method
     */
	private synchronized ArrayXYZ clip(ArrayXYZ a) {
        
        // The fields still hold state from the previous call, so they are reset before each run.
        numPoints=0 ;
        
        for(int i=0 ; i < NUM_BOUNDS ; i++) {
            newEdge[i]=true ;
            firstPoint[i]=null ;
            savePoint[i]=null ;
        }
        
        int size=a.size() ;
        // --- Pass each point through the clip boundaries ---
            
        for(int i=0 ; i < size ; i++) {
			// Each input gets a fresh point, since firstPoint and savePoint keep references to it.
			PointXYZ pt=new PointXYZ(a.x[i],a.y[i],a.z[i]) ;          
            clipThis(pt,0) ;
        }
        
        // len is -1 for an empty array; the size check below guards that index.
        int len=size-1 ;
        // Only a closed outline, whose first point equals its last, gets its closing edge clipped.
        if (size > 0 && a.x[0] == a.x[len] && a.y[0] == a.y[len] && a.z[0] == a.z[len])
            clipCloser() ;
        
        // --- Return clipped points, if any ---
        
        if (numPoints > 0) {
			// The result is copied out so it does not share clipPnt, which the next call
			// overwrites.
			ArrayXYZ aa=new ArrayXYZ(numPoints) ;
            System.arraycopy(clipPnt.x,0,aa.x,0,numPoints) ;
            System.arraycopy(clipPnt.y,0,aa.y,0,numPoints) ;
            System.arraycopy(clipPnt.z,0,aa.z,0,numPoints) ;
            return aa ;
        } else
            return null ;
    }
    
    /*
     * Make sure that polygons side crossing through clip boundaries are clipped.
     */
	private void clipCloser() {
        PointXYZ p ;
        // Planes close in order, so an intersection emitted at plane i reaches plane i+1 before
        // that plane closes.
        for(int i=0 ; i < NUM_BOUNDS ; i++) {
            if (firstPoint[i] != null && savePoint[i] != null &&
                cross(firstPoint[i],savePoint[i],i) ) {
                p=findIntersection(firstPoint[i],savePoint[i],i) ;
                // Past the last plane, the point goes straight to the output.
                if (i < NUM_BOUNDS-1)
                    clipThis(p,i+1) ;
                else {
                    clipPnt.x[numPoints]=p.x ;
                    clipPnt.y[numPoints]=p.y ;
                    clipPnt.z[numPoints++]=p.z ;
                    if (numPoints == clipPnt.size())
                        resizeClipPnts() ;
                }
            }
        }
    }
    
    /**
     * Determine whether point should be clipped at this level.
     * Sutherland-Hodgman Clipping Algorithm.
     */
	private void clipThis(PointXYZ pt, int edge) {
        float v1,v2 ;
        PointXYZ p ;
        
        // Edges 0 to 4 are plane stages. Edge 5 means the point passed every plane and is emitted.
        if (edge < NUM_BOUNDS) {
			PointXYZ sp=savePoint[edge] ;
            // v1 is only read once savePoint is set. The first point reaching a stage is just
            // recorded.
            v1 = sp != null ? planeValue(edge,sp) : 0.0f ;
            v2 = planeValue(edge,pt) ;
                
            if (newEdge[edge]) {
                firstPoint[edge]=pt ;
                newEdge[edge]=false ;
            }
            else if (v1*v2 < 0f) {
                p=findIntersection(sp,pt,edge) ;
                clipThis(p,edge+1) ;
            }
                
            savePoint[edge]=pt ;
            
            // Inside includes lying on the plane, matching isInside.
            if (v2 <= 0.0f)
                clipThis(pt,edge+1) ;
        }
        
        else {
            clipPnt.x[numPoints]=pt.x ;
            clipPnt.y[numPoints]=pt.y ;
            clipPnt.z[numPoints++]=pt.z ;
            // The buffer grows as soon as it is full, so the next write always has a slot.
            if (numPoints == clipPnt.size())
                resizeClipPnts() ;
        }
    }
    
    /**
     * Does two points, along with edge, represent a clipping event?
     * Returns TRUE if so
     */
	private boolean cross(PointXYZ p1,PointXYZ p2,int edge) {
        float v1=planeValue(edge,p1) ;
        float v2=planeValue(edge,p2) ;
        if (v1*v2 < 0f)
            return true ;
        return false ;
    }
    
    /**
     * Find intersection described by two parametric points and a plane edge (index).
     * (x,y,z)=(x0+(x1-x0)u) , (y0+(y1-y0)u) , (z0+(z1-z0)u)
     * Returns Point of clip intersection for edge.
     */
	private PointXYZ findIntersection(PointXYZ p1,PointXYZ p2,int edge) {
        float dx=p2.x-p1.x ;
        float dy=p2.y-p1.y ;
        float dz=p2.z-p1.z ;
        // Callers pass only segments whose plane values differ in sign, so the denominator,
        // f(p2)-f(p1), is nonzero. Example: plane z=0, p1.z=-1, p2.z=3 gives u=0.25 and z=0.
        float u = -(A[edge]*p1.x+B[edge]*p1.y+C[edge]*p1.z+D[edge])/
                    (A[edge]*dx+B[edge]*dy+C[edge]*dz) ;
        
        return new PointXYZ(p1.x+u*dx,p1.y+u*dy,p1.z+u*dz) ;
    }
    
    /**
     * Double the number of elements in array.
     */
	private void resizeClipPnts() {
		int size=clipPnt.size() ;
		// Doubling takes, for example, 4096 to 8192. Only the first numPoints entries are
		// meaningful.
		ArrayXYZ a=new ArrayXYZ(size*2) ;
        System.arraycopy(clipPnt.x,0,a.x,0,size) ;
        System.arraycopy(clipPnt.y,0,a.y,0,size) ;
        System.arraycopy(clipPnt.z,0,a.z,0,size) ;
        clipPnt=a ;
    }
}
