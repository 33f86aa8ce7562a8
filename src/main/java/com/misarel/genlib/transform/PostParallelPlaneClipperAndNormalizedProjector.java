/*
 * Maps camera-space points to pixel coordinates for a parallel view, clipping them to the visible
 * region on the way. Input x and y are divided by half the camera width and height, and z is
 * negated. A single point is then kept or rejected. An array is clipped as a polyline, or as a
 * polygon when its first and last vertices match. Survivors are scaled by one factor taken from
 * the smaller canvas half-size and centred on the canvas. update must run before any transform,
 * because every factor and the edge limits come from the camera and the canvas size.
 */
package com.misarel.genlib.transform;

import java.awt.Dimension;

final public class PostParallelPlaneClipperAndNormalizedProjector
 implements XForm {

  private static final int MAX_SIZE = 4096;
  private static final int NUM_BOUNDS = 5;
  /**
   * Clip limits in normalized space: index 0 is left x, 1 top y, 2 right x, 3 bottom y, 4 the z
   * limit. update rewrites indices 0 to 3 only, so the z limit stays -1.
   */
  private float[] EDGE = {-1f, 1f, 1f, -1f, -1f};
  /**
   * F1 and F2 normalize camera x and y, and IF1 and IF2 undo that. W and H are the canvas centre
   * in pixels, SX and SY the shared pixel scale, and ISX and ISY their inverses.
   */
  private float F1, F2, IF1, IF2, SX, SY, W, H, ISX, ISY;
  /**
   * Growable output buffer shared by all clip calls; only the first numPoints entries belong to
   * the current call.
   */
  private ArrayXYZ clipPnt;
  private int numPoints;
  /**
   * Per edge, the first vertex that edge received and the vertex it received last, used to find
   * crossings and to close polygons.
   */
  private PointXYZ[] firstPoint, savePoint;
  private boolean[] newEdge;

// -- constructors ---------------------------------------------------------

  public PostParallelPlaneClipperAndNormalizedProjector() {
    clipPnt = new ArrayXYZ(MAX_SIZE);
    firstPoint = new PointXYZ[NUM_BOUNDS];
    savePoint = new PointXYZ[NUM_BOUNDS];
    newEdge = new boolean[NUM_BOUNDS];
  }

   public String getName() {
      return ("PostParallelPlaneClipperAndNormalizedProjector");
   }


  /**
   * Example: a camera of width 2 gives F1 = 1. A canvas of 801x601 gives W = 400, H = 300, and SX
   * = SY = 300, the smaller half. With aspect s ≈ 1.333 the x limits widen to ±1.333 while y stays
   * ±1; a tall canvas widens y to ±1/s instead.
   */
  public void update(Transform t) {
    Camera c = t.getCamera();
    float w = c.getWidth() / 2f;
    float h = c.getHeight() / 2f;
    F1 = 1f / w;
    F2 = 1f / h;
    IF1 = w;
    IF2 = h;
    Dimension d = t.getSize();
    SX = W = (d.width - 1f) * .5f;
    SY = H = (d.height - 1f) * .5f;
    if (SY > SX) {
      SY = SX;
    } else {
      SX = SY;
    }
    ISX = 1f / SX;
    ISY = 1f / SY;
    float s = (float) d.width / (float) d.height;
    EDGE[0] = (s >= 1f) ? -s : -1f;
    EDGE[1] = (s >= 1f) ? 1f : (1f / s);
    EDGE[2] = (s >= 1f) ? s : 1f;
    EDGE[3] = (s >= 1f) ? -1f : (-1f / s);
  }

// -- forward transformation -----------------------------------------------

  public PointXYZ transform(PointXYZ p) {
    // The point is changed in place even when it is rejected; a null return makes Transform drop
    // it.
    p.x *= F1; p.y *= F2; p.z = -p.z;
    if (isInside(p)) {
      // Screen y grows downward, so y is flipped around H. With the numbers above, normalized (1,
      // 1) becomes pixel (700, 0).
      p.x = SX * p.x + W; p.y = H - SY * p.y;
      return p;
    }
    return null;
  }


  public ArrayXYZ transform(ArrayXYZ a) {
    for (int i = a.x.length-1; i >=0; i--) {
       a.x[i] *= F1;
       a.y[i] *= F2;
       a.z[i] = -a.z[i];
    }
    // clip returns a new, exactly sized array, or null when nothing survives, and null is passed
    // on unchanged.
    if ((a = clip(a)) != null)
    for (int i = a.x.length-1; i >=0; i--) {
       a.x[i] = SX * a.x[i] + W;
       a.y[i] = H - SY * a.y[i];
    }
    return a;
  }


  // -- reverse transformation ------------------------------------------------

  public void untransform(PointXYZ p) {
    // Inverts the pixel mapping and then the normalization; no clipping is involved, so off-screen
    // pixels still map back.
    p.x = (p.x - W) * ISX;
    p.y = (H - p.y) * ISY;
    p.x *= IF1;
    p.y *= IF2;
    p.z = -p.z;
  }

  public void untransform(ArrayXYZ a) {
    for (int i = a.x.length-1; i >=0; i--) {
       a.x[i] = (a.x[i] - W) * ISX;
       a.y[i] = (H - a.y[i]) * ISY;
       a.x[i] *= IF1;
       a.y[i] *= IF2;
       a.z[i] = -a.z[i];
    }
  }

// -- clipping -------------------------------------------------------------

  private boolean isInside(PointXYZ p) {
    // Bounds are inclusive, and only the z upper limit is tested.
    if (((p.x >= EDGE[0]) && (p.x <= EDGE[2]))
          && ((p.y <= EDGE[1]) && (p.y >= EDGE[3])) && (p.z <= EDGE[4])) {
      return true;
    }
    return false;
  }

  /**
   * Synchronized because the per-edge state and the output buffer are instance fields that each
   * clip call resets and fills.
   */
  private synchronized ArrayXYZ clip(ArrayXYZ a) {
    numPoints = 0;
    for (int i = 0; i < NUM_BOUNDS; i++) {
      newEdge[i] = true;
      firstPoint[i] = null;
      savePoint[i] = null;
    }
    int size = a.size();
    for (int i = 0; i < size; i++) {
      // Each vertex is copied, so the clip state keeps no reference into the caller's arrays.
      PointXYZ pt = new PointXYZ(a.x[i], a.y[i], a.z[i]);
      clipThis(pt, 0);
    }
    int len = size - 1;
    // A closed shape still needs the segment from each edge's last vertex back to its first, which
    // clipCloser supplies.
    if (size > 0 && a.x[0] == a.x[len] && a.y[0] == a.y[len] && a.z[0] == a.z[len]) {
      clipCloser();
    }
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
   * Edges are handled in ascending order, because closing edge i may feed a new point into edge
   * i+1 before that edge is closed.
   */
  private void clipCloser() {
    for (int i = 0; i < NUM_BOUNDS; i++) {
      if ((firstPoint[i] != null) && (savePoint[i] != null)
              && cross(firstPoint[i], savePoint[i], i)) {
        PointXYZ p = findIntersection(firstPoint[i], savePoint[i], i);
        if (i < 4) {
          clipThis(p, i + 1);
        } else {
          // Past the last edge the intersection goes straight into the buffer, as clipThis does
          // for edge 5.
          clipPnt.x[numPoints] = p.x;
          clipPnt.y[numPoints] = p.y;
          clipPnt.z[numPoints++] = p.z;
          if (numPoints == clipPnt.size()) {
            resizeClipPnts();
          }
        }
      }
    }
  }

  /**
   * Recursive pipeline stage: a vertex enters at edge 0 and moves on only while it passes each
   * edge. When the segment from the edge's previous vertex strictly crosses the edge, the
   * intersection is sent down first, so output order follows the path. Example at edge 0 with e =
   * -1.333: previous x = -2 and current x = 0 give t = 0.333 and an intersection at x = -1.333,
   * which is emitted before the vertex itself.
   */
  private void clipThis(PointXYZ pt, int edge) {
    if (edge < NUM_BOUNDS) {
      PointXYZ sp = savePoint[edge];
      float e = EDGE[edge];
      if (edge == 0) {
        // The first vertex at an edge has no segment yet and is remembered so clipCloser can close
        // the shape later.
        if (newEdge[edge]) {
          firstPoint[edge] = pt;
          newEdge[edge] = false;
        } else {
          // Strict comparisons: a vertex lying exactly on the edge never produces an intersection.
          if (((sp.x < e) && (pt.x > e)) || ((sp.x > e) && (pt.x < e))) {
            float t = (e - sp.x) / (pt.x - sp.x);
            float x = sp.x + (t * (pt.x - sp.x));
            float y = sp.y + (t * (pt.y - sp.y));
            float z = sp.z + (t * (pt.z - sp.z));
            PointXYZ p = new PointXYZ(x, y, z);
            clipThis(p, edge + 1);
          }
        }
        savePoint[edge] = pt;
        // Left edge: inside means x at or right of the limit.
        if (pt.x >= e) {
          clipThis(pt, edge + 1);
        }
        return;
      }
      if (edge == 1) {
        if (newEdge[edge]) {
          firstPoint[edge] = pt;
          newEdge[edge] = false;
        } else {
          if (((sp.y < e) && (pt.y > e)) || ((sp.y > e) && (pt.y < e))) {
            float t = (e - sp.y) / (pt.y - sp.y);
            float x = sp.x + (t * (pt.x - sp.x));
            float y = sp.y + (t * (pt.y - sp.y));
            float z = sp.z + (t * (pt.z - sp.z));
            PointXYZ p = new PointXYZ(x, y, z);
            clipThis(p, edge + 1);
          }
        }
        savePoint[edge] = pt;
        // Top edge: inside means y at or below the limit.
        if (pt.y <= e) {
          clipThis(pt, edge + 1);
        }
        return;
      }
      if (edge == 2) {
        if (newEdge[edge]) {
          firstPoint[edge] = pt;
          newEdge[edge] = false;
        } else {
          if (((sp.x < e) && (pt.x > e)) || ((sp.x > e) && (pt.x < e))) {
            float t = (e - sp.x) / (pt.x - sp.x);
            float x = sp.x + (t * (pt.x - sp.x));
            float y = sp.y + (t * (pt.y - sp.y));
            float z = sp.z + (t * (pt.z - sp.z));
            PointXYZ p = new PointXYZ(x, y, z);
            clipThis(p, edge + 1);
          }
        }
        savePoint[edge] = pt;
        // Right edge: inside means x at or left of the limit.
        if (pt.x <= e) {
          clipThis(pt, edge + 1);
        }
        return;
      }
      if (edge == 3) {
        if (newEdge[edge]) {
          firstPoint[edge] = pt;
          newEdge[edge] = false;
        } else {
          if (((sp.y < e) && (pt.y > e)) || ((sp.y > e) && (pt.y < e))) {
            float t = (e - sp.y) / (pt.y - sp.y);
            float x = sp.x + (t * (pt.x - sp.x));
            float y = sp.y + (t * (pt.y - sp.y));
            float z = sp.z + (t * (pt.z - sp.z));
            PointXYZ p = new PointXYZ(x, y, z);
            clipThis(p, edge + 1);
          }
        }
        savePoint[edge] = pt;
        // Bottom edge: inside means y at or above the limit.
        if (pt.y >= e) {
          clipThis(pt, edge + 1);
        }
        return;
      } else {
        if (newEdge[edge]) {
          firstPoint[edge] = pt;
          newEdge[edge] = false;
        } else {
          if (((sp.z < e) && (pt.z > e)) || ((sp.z > e) && (pt.z < e))) {
            float t = (e - sp.z) / (pt.z - sp.z);
            float x = sp.x + (t * (pt.x - sp.x));
            float y = sp.y + (t * (pt.y - sp.y));
            float z = sp.z + (t * (pt.z - sp.z));
            PointXYZ p = new PointXYZ(x, y, z);
            clipThis(p, edge + 1);
          }
        }
        savePoint[edge] = pt;
        // z edge: inside means negated z at or below -1.
        if (pt.z <= e) {
          clipThis(pt, edge + 1);
        }
        return;
      }
    } else {
      // throw in the clip point
      clipPnt.x[numPoints] = pt.x;
      clipPnt.y[numPoints] = pt.y;
      clipPnt.z[numPoints++] = pt.z;
      // Growing as soon as the buffer fills keeps one free slot, so the next write always fits.
      if (numPoints == clipPnt.size()) {
        resizeClipPnts();
      }
    }
  }

  /**
   * Same strict crossing test as clipThis, used only on each edge's closing segment.
   */
  private boolean cross(PointXYZ p1, PointXYZ p2, int edge) {
    if (edge == 0) {
      if ((p1.x < EDGE[0]) && (p2.x > EDGE[0])) {
        return true;
      }
      if ((p1.x > EDGE[0]) && (p2.x < EDGE[0])) {
        return true;
      }
    } else if (edge == 1) {
      if ((p1.y < EDGE[1]) && (p2.y > EDGE[1])) {
        return true;
      }
      if ((p1.y > EDGE[1]) && (p2.y < EDGE[1])) {
        return true;
      }
    } else if (edge == 2) {
      if ((p1.x < EDGE[2]) && (p2.x > EDGE[2])) {
        return true;
      }
      if ((p1.x > EDGE[2]) && (p2.x < EDGE[2])) {
        return true;
      }
    } else if (edge == 3) {
      if ((p1.y < EDGE[3]) && (p2.y > EDGE[3])) {
        return true;
      }
      if ((p1.y > EDGE[3]) && (p2.y < EDGE[3])) {
        return true;
      }
    } else {
      if ((p1.z < EDGE[4]) && (p2.z > EDGE[4])) {
        return true;
      }
      if ((p1.z > EDGE[4]) && (p2.z < EDGE[4])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only called after cross returned true, so the two coordinates differ and the divisor is
   * nonzero.
   */
  private PointXYZ findIntersection(PointXYZ p1, PointXYZ p2, int edge) {
    float t;
    if (edge == 0) {
      t = (EDGE[0] - p1.x) / (p2.x - p1.x);
    } else if (edge == 1) {
      t = (EDGE[1] - p1.y) / (p2.y - p1.y);
    } else if (edge == 2) {
      t = (EDGE[2] - p1.x) / (p2.x - p1.x);
    } else if (edge == 3) {
      t = (EDGE[3] - p1.y) / (p2.y - p1.y);
    } else {
      t = (EDGE[4] - p1.z) / (p2.z - p1.z);
    }
    float x = p1.x + (t * (p2.x - p1.x));
    float y = p1.y + (t * (p2.y - p1.y));
    float z = p1.z + (t * (p2.z - p1.z));
    return new PointXYZ(x, y, z);
  }

  /**
   * Doubles capacity from the initial 4096, keeping every stored entry.
   */
  private void resizeClipPnts() {
    int size = clipPnt.size();
    ArrayXYZ a = new ArrayXYZ(size * 2);
    System.arraycopy(clipPnt.x, 0, a.x, 0, size);
    System.arraycopy(clipPnt.y, 0, a.y, 0, size);
    System.arraycopy(clipPnt.z, 0, a.z, 0, size);
    clipPnt = a;
  }

}
