package com.misarel.genlib.transform;

import java.awt.Dimension;

/**
 * A <tt>ParallelPlaneClipper</tt> clips points and vertex lists against the
 * four side planes and the near plane of a parallel view volume, computed
 * from the camera position and direction.
 *
 * <p>Points are returned only if they lie inside all five planes.</p>
 *
 * <p>The <tt>clip()</tt> method tracks, for each plane, the first vertex and
 * the most recent vertex and, starting with the first plane, recursively
 * passes a vertex on to the next plane if it is inside the current one.
 * Before that, the plane values of the vertex and of the previous vertex are
 * evaluated; if they are of different signs (i.e. their product is
 * negative), the interpolated vertex on the current plane is passed on as
 * well.  Vertex lists whose first and last vertex coincide are closed.</p>
 *
 * @see com.misarel.genlib.transform.NormalizedCuller
 */

public final class ParallelPlaneClipper
    implements XForm
{
    /**
     * Creates a <tt>ParallelPlaneClipper</tt> instance.
     */
    public ParallelPlaneClipper() {
        // The output buffer starts at MAX_SIZE and doubles when full, so a clip can produce any
        // number of vertices.
        clipPnt = new ArrayXYZ(MAX_SIZE);
        firstPoint = new PointXYZ[NUM_BOUNDS];
        savePoint = new PointXYZ[NUM_BOUNDS];
        newEdge = new boolean[NUM_BOUNDS];
        A = new float[NUM_BOUNDS];
        B = new float[NUM_BOUNDS];
        C = new float[NUM_BOUNDS];
        D = new float[NUM_BOUNDS];
    }

    public String getName() { return "ParallelPlaneClipper"; }

    /**
     * Widens w or h to match the window's aspect ratio. Example: an 800x400 window with camera
     * width 10 gives s = 2, so w becomes 5 * 2 = 10. The cd vectors must not be parallel, or
     * computePlane divides by zero.
     */
    public void update(Transform t) {
        Dimension d = t.getSize();
        float s = (float)d.width/d.height;
        Camera c = t.getCamera();
        float w = c.getWidth()/2.0f,   h = c.getHeight()/2.0f;
        if (s >= 1) {  w *= s;
        } else {  h /= s;  }
        PointXYZ cp = c.getPosition();
        PointXYZ[] cd = c.getDirection();
        // side plane at -w along cd[0]
        PointXYZ p1 = new PointXYZ(cp);
        p1.addScaled(-w, cd[0]);
        PointXYZ p2 = new PointXYZ(p1);
        p2.add(cd[1]);
        PointXYZ p3 = new PointXYZ(p1);
        p3.add(cd[2]);
        // Each call's argument order sets the normal's sign. Inside every plane is where
        // planeValue is <= 0, which is the test used by isInside and clipThis.
        computePlane(0, p2, p1, p3);
        // side plane at +w along cd[0]
        p1 = new PointXYZ(cp);
        p1.addScaled(w, cd[0]);
        p2 = new PointXYZ(p1);
        p2.add(cd[1]);
        p3 = new PointXYZ(p1);
        p3.add(cd[2]);
        computePlane(1, p3, p1, p2);
        // side plane at +h along cd[1]
        p1 = new PointXYZ(cp);
        p1.addScaled(h, cd[1]);
        p2 = new PointXYZ(p1);
        p2.add(cd[0]);
        p3 = new PointXYZ(p1);
        p3.add(cd[2]);
        computePlane(2, p2, p1, p3);
        // side plane at -h along cd[1]
        p1 = new PointXYZ(cp);
        p1.addScaled(-h, cd[1]);
        p2 = new PointXYZ(p1);
        p2.add(cd[0]);
        p3 = new PointXYZ(p1);
        p3.add(cd[2]);
        computePlane(3, p3, p1, p2);
        // N (front)
        p1 = new PointXYZ(cp);
        p1.addScaled(c.getNearPlane(), cd[2]);
        p2 = new PointXYZ(p1);
        p2.add(cd[0]);
        p3 = new PointXYZ(p1);
        p3.add(cd[1]);
        computePlane(4, p2, p1, p3);
    }

    public PointXYZ transform(PointXYZ p) {
        return isInside(p) ? p : null;
    }

    public ArrayXYZ transform(ArrayXYZ a) {
        return clip(a);
    }

    public void untransform(PointXYZ p) {}

    public void untransform(ArrayXYZ a) {}

    private void computePlane(int edge, PointXYZ p1, PointXYZ p2,
                                        PointXYZ p3) {
        // Cross product of (p1 - p2) and (p3 - p2). It is scaled to unit length below, and D makes
        // the plane pass through p2.
        PointXYZ n = new PointXYZ(
            (p1.y-p2.y)*(p3.z-p2.z) - (p3.y-p2.y)*(p1.z-p2.z),
            (p1.z-p2.z)*(p3.x-p2.x) - (p1.x-p2.x)*(p3.z-p2.z),
            (p1.x-p2.x)*(p3.y-p2.y) - (p1.y-p2.y)*(p3.x-p2.x));
        float d = (float)Math.sqrt(n.x*n.x + n.y*n.y + n.z*n.z);
        n.scale(1.0f/d);
        A[edge] = n.x;
        B[edge] = n.y;
        C[edge] = n.z;
        D[edge] = -(A[edge]*p2.x + B[edge]*p2.y + C[edge]*p2.z);
    }

    private float planeValue(int edge, PointXYZ p) {
        return A[edge]*p.x + B[edge]*p.y + C[edge]*p.z + D[edge];
    }

    private boolean isInside(PointXYZ p) {
        for (int i=0;  i<NUM_BOUNDS;  i++)
            if (A[i]*p.x + B[i]*p.y + C[i]*p.z + D[i] > 0) return false;
        return true;
    }

    /**
     * Synchronized because every call reuses the shared buffers and per-plane state. The input
     * needs at least one vertex, and it is not modified. The result is a new array, or null when
     * no vertex survives.
     */
    private synchronized ArrayXYZ clip(ArrayXYZ a) {
        numPoints = 0;
        for (int i=0; i<NUM_BOUNDS;  i++) {
            newEdge[i] = true;
            firstPoint[i] = null;
            savePoint[i] = null;
        }
        int size = a.size();
        for (int i=0;  i<size;  i++) {
            PointXYZ pt = new PointXYZ(a.x[i], a.y[i], a.z[i]);
            clipThis(pt, 0);
        }
        int len = size-1;
        // When the first and last vertices coincide, the list is closed, so the edges from each
        // plane's last vertex back to its first must be clipped too.
        if (a.x[0] == a.x[len] && a.y[0] == a.y[len] && a.z[0] == a.z[len])
            clipCloser();
        if (numPoints > 0) {
            ArrayXYZ aa = new ArrayXYZ(numPoints);
            System.arraycopy(clipPnt.x, 0, aa.x, 0, numPoints);
            System.arraycopy(clipPnt.y, 0, aa.y, 0, numPoints);
            System.arraycopy(clipPnt.z, 0, aa.z, 0, numPoints);
            return aa;
        } else {
            return null;
        }
    }

    /**
     * Planes are processed in ascending order so that a closing intersection found on plane i is
     * fed to plane i + 1 before that plane closes its own edge.
     */
    private void clipCloser() {
        for (int i=0;  i <NUM_BOUNDS;  i++) {
            if ((firstPoint[i] != null) && (savePoint[i] != null)) {
                if (cross(firstPoint[i], savePoint[i], i)) {
                    PointXYZ p = findIntersection(firstPoint[i], savePoint[i], i);
                    if (i < NUM_BOUNDS-1) {
                        clipThis(p, i+1);
                    } else {
                        clipPnt.x[numPoints] = p.x;
                        clipPnt.y[numPoints] = p.y;
                        clipPnt.z[numPoints++] = p.z;
                        // Grows the buffer as soon as it fills, so the next write always has room.
                        if (numPoints == clipPnt.size()) {
                            resizeClipPnts();
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursive Sutherland-Hodgman stage: one recursion level per plane, and the final level
     * appends to the output. The first vertex seen by a plane is only recorded.
     */
    private void clipThis(PointXYZ pt, int edge) {
        if (edge < NUM_BOUNDS) {
            PointXYZ sp = savePoint[edge];
            float  v1 = sp != null ? planeValue(edge, sp) : 0;
            float  v2 = planeValue(edge, pt);
            if (newEdge[edge]) {
                firstPoint[edge] = pt;
                newEdge[edge] = false;
            } else if (v1 * v2 < 0) {
                // The crossing point is passed on before the vertex itself, which keeps the output
                // in edge order.
                PointXYZ p = findIntersection(sp, pt, edge);
                clipThis(p, edge+1);
            }
            savePoint[edge] = pt;
            if (v2 <= 0) clipThis(pt, edge+1);
        } else {
            clipPnt.x[numPoints] = pt.x;
            clipPnt.y[numPoints] = pt.y;
            clipPnt.z[numPoints++] = pt.z;
            if (numPoints == clipPnt.size()) resizeClipPnts();
        }
    }

    private boolean cross(PointXYZ p1, PointXYZ p2, int edge) {
        float v1 = planeValue(edge, p1);
        float v2 = planeValue(edge, p2);
        if (v1*v2 < 0) return true;
        else return false;
    }

    private PointXYZ findIntersection(PointXYZ p1, PointXYZ p2, int edge) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        float dz = p2.z - p1.z;
        // u is the position along p1 -> p2 where the plane value is 0, so it lies in (0, 1). The
        // denominator is nonzero because the two plane values have opposite signs.
        float u = -(A[edge]*p1.x + B[edge]*p1.y + C[edge]*p1.z + D[edge])/
                    (A[edge]*dx + B[edge]*dy + C[edge]*dz);
        return new PointXYZ(p1.x+u*dx, p1.y+u*dy, p1.z+u*dz);
    }

    private void resizeClipPnts() {
        int size = clipPnt.size();
        ArrayXYZ a = new ArrayXYZ(2*size);
        System.arraycopy(clipPnt.x, 0, a.x, 0, size);
        System.arraycopy(clipPnt.y, 0, a.y, 0, size);
        System.arraycopy(clipPnt.z, 0, a.z, 0, size);
        clipPnt = a;
    }

    // initial capacity of the clipped point buffer
    private static final int MAX_SIZE = 4096;
    // # of clipping planes (4 side planes, near plane)
    private static final int NUM_BOUNDS = 5;

    // clipped points
    private ArrayXYZ clipPnt;

    private int numPoints;

    private PointXYZ[] firstPoint;

    private PointXYZ[] savePoint;

    private boolean[] newEdge;

    private float[] A;
    private float[] B;
    private float[] C;
    private float[] D;


}

// EOF
