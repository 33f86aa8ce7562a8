package com.misarel.genlib.math;

import com.misarel.genlib.transform.ArrayXY;
import com.misarel.genlib.transform.ArrayXYZ;
import com.misarel.genlib.transform.ArrayXYZT;

/**
 * An implementation of a "straight line" compression algorithm.<p>
 * 
 * Input: ArrayXY, output: ArrayXY
 */

public final class Compress {
  
  /**
   * Fraction of path length allowed as deviation area. With 0.01, a path 500 units long may lose a
   * total area of 5, and each trial segment a share in proportion to its own length.
   */
  public double compError;
  
  /**
   * Constructs a new Compress instance with the specified target
   * compression error.
   * 
   * @param error The target error threshold for the compression algorithm.
   */
  
  public Compress (double error) { compError = error; }
  
  /**
   * Returns the current compression error factor.
   */
  
  public double getError () { return compError; }
  
  /**
   * Sets the current compression error factor.
   */
  
  public void setError (double error) { compError = error; }
  
  /**
   * Compresses the specified array to produce a new (N-dimensional) array that
   * is within the currently specified error level of the original array.
   * 
   * @param arr Array to compress.
   * @return A (typically smaller) array of (X, Y) or (X, Y, Z) points that are
   * within the compression error of the original array.
   */
  
  public ArrayXY compress (ArrayXY arr) { return compress (arr, null); }
  
  /**
   * Compresses the specified array to produce a new (N-dimensional) array that
   * is within the currently specified error level of the original array.  An
   * extra parameter receives the set of nodes selected by the compression.
   *
   * @param arr Array to compress.
   * @param node boolean array that receives the selected nodes; its contents
   * are overwritten.  Index values that are "true" on return are included in
   * the compressed array.  Both endpoints are always included.
   * @return A compressed array.  For Array types of X, Y and Z, the Z term is
   * retained, Array types of X, Y, Z and T also retain the T term.
   */
  
  public ArrayXY compress (ArrayXY arr, boolean[] node) {
    
    // Checked before len is used, so a mismatched array is rejected before anything is written to
    // it.
    if( node != null && node.length != arr.size() )
       throw new IllegalArgumentException ("Node array must be same length as input array size.");
    
    int len = arr.size();
    
    if( node == null )
      node = new boolean[len];
    
    // Set before the short-input return so the caller's array is filled for every size; an empty
    // input fails here with an index exception.
    node[len-1] = true; // Endpoint always included in compressed result.
    node[0] = true;
    
    // The input object itself is returned, not a copy.
    if( len <= 2 ) return arr; // Simple case, return array.
    
    // dist[i] is the path length from point 0 to point i, with dist[0] = 0. For (0,0), (3,4),
    // (3,10) it holds 0, 5, 11.
    double[] dist = new double[len];
    
    // Calculate distance from start point.
    if( arr instanceof ArrayXYZ )
      for( int i = 1; i < len; i++ ) {
        // Differences are taken in float and widened only for the square root.
        float dx = arr.x[i] - arr.x[i-1];
        float dy = arr.y[i] - arr.y[i-1];
        float dz = ((ArrayXYZ)arr).z[i] - ((ArrayXYZ)arr).z[i-1];
        
        dist[i] = Math.sqrt(dx*dx + dy*dy + dz*dz) + dist[i-1];
      }
    else
      for( int i = 1; i < len; i++ ) {
        float dx = arr.x[i] - arr.x[i-1];
        float dy = arr.y[i] - arr.y[i-1];
        
        dist[i] = Math.sqrt(dx*dx + dy*dy) + dist[i-1];
      }
    
    // Budget for the whole result; compared with findArea after each pass.
    double maxerr = dist[len-1]*compError; // Allowed total area.
    // lastfact starts at -1 so the first pass can never be taken as final. Each accepted pass
    // raises fact by 5 percent: 1.0, 1.05, 1.1025.
    double fact = 1.0, lastfact = -1.0;
    
    // Loosen the per-segment threshold while the total area stays under
    // maxerr, then run once more with the last factor that stayed under it.
    while( true ) {
      
      // Each window runs from strt to stop with at least one point between them.
      int strt = 0, stop = 2;
      
      // Interior marks are cleared every pass; the endpoints stay set from above.
      for( int i = 1; i < len-1; i++ )
        node[i] = false;
      
      // Only the break below ends this loop, once stop reaches the last index.
      while( strt < len ) {
        double area = findPartialArea(arr, strt, stop);
        double err = (dist[stop]-dist[strt])*compError;
        
        // When the points between strt and stop stray too far, the point just before stop is kept
        // and becomes the next start. With the increment below, the window again spans two
        // segments.
        if( area > err*fact ) {
          node[stop-1] = true;
          strt = stop-1;
        }
        
        if( ++stop == len ) break;
      }
      
      // Shifts kept points in place; the returned area is not used here.
      minimizeNodes(arr, node);
      
      // Reached on the pass after a factor was rejected. If even fact = 1.0 exceeded maxerr,
      // lastfact is -1 and this pass keeps almost every point.
      if( fact == lastfact ) {
        
        // Now count up number of nodes in "saved" output.
        int num = 0;
        for( int i = 0; i < len; i++ )
          if( node[i] ) num++;
        // The casts below require newArray to return the same subtype as arr.
        ArrayXY ra = arr.newArray(num);
        
        // Copy the selected points.
        num = 0;
        for( int i = 0; i < len; i++ )
          if( node[i] ) {
            ra.x[num] = arr.x[i];
            ra.y[num] = arr.y[i];
            // Z is copied for ArrayXYZ inputs and T only when the input is also an ArrayXYZT.
            if( arr instanceof ArrayXYZ ) {
              ((ArrayXYZ)ra).z[num] = ((ArrayXYZ)arr).z[i];
              if( arr instanceof ArrayXYZT )
                ((ArrayXYZT)ra).t[num] = ((ArrayXYZT)arr).t[i];
            }
            num++;
          }
        
        return ra;
      }
      
      // Strict comparison: a pass whose total area equals maxerr is rejected. If no pass ever
      // reaches maxerr, fact grows until it overflows to infinity and then equals lastfact.
      if( findArea(arr, node) < maxerr ) {
        lastfact = fact;
        fact *= 1.05;
      } else
        fact = lastfact;
    }
  }


  // Finds partial areas who's endpoints will be from (strt) to (stop). all
  // partial area calcuations occur between those indexes, i.e., if strt = 0
  // and stop = 8, partial area calculations will look like:
  // {(0,1,8), (1,2,8), (2,3,8), (3,4,8), (4,5,8), (5,6,8), (6,7,8) }

  private double findPartialArea (final ArrayXY arr, final int strt,
                                                     final int stop) {
    
    // Sums the fan of triangles (previous point, current point, stop). In 2D, strt (0,0), interior
    // (1,1), stop (2,0) give dz = 2 and an area of 1.
    double area = 0.0;
    
    float p1x = arr.x[strt], p1y = arr.y[strt];
    float p3x = arr.x[stop], p3y = arr.y[stop];
    
    if( arr instanceof ArrayXYZ ) {
      float p1z = ((ArrayXYZ)arr).z[strt], p3z = ((ArrayXYZ)arr).z[stop];
      
      for( int i = strt+1; i < stop; i++ ) {
        float p2x = arr.x[i], p2y = arr.y[i], p2z = ((ArrayXYZ)arr).z[i];
        // Cross product of the two edge vectors from p2; half its length is the triangle area.
        double dx = (p1y - p2y)*(p3z - p2z) - (p1z - p2z)*(p3y - p2y);
        double dy = (p1z - p2z)*(p3x - p2x) - (p1x - p2x)*(p3z - p2z);
        double dz = (p1x - p2x)*(p3y - p2y) - (p1y - p2y)*(p3x - p2x);
        area += 0.5 * Math.sqrt(dx*dx + dy*dy + dz*dz);
        // p1 moves to the current point so the next triangle shares its edge.
        p1x = p2x; p1y = p2y; p1z = p2z;
      }
    }
    else {

      for( int i = strt+1; i < stop; i++ ) {
        float p2x = arr.x[i], p2y = arr.y[i];
        // Only the z component of the cross product exists in 2D; abs makes the area independent
        // of turn direction.
        double dz = (p1x - p2x)*(p3y - p2y) - (p1y - p2y)*(p3x - p2x);
        area += 0.5 * Math.abs(dz);
        p1x = p2x; p1y = p2y;
      }
    }
    
    return area;
  }
  
  // Walks through consecutive included nodes (i0), (i1) and (iu).  The middle
  // node (i1) is moved to the position between (i0) and (iu) that gives the
  // smallest area.

  private double minimizeNodes(ArrayXY arr, boolean[] node) {
    
    // Requires node[0] and node[len-1] set and at least three points, as compress ensures before
    // calling. The search for i1 then stops at the last index at the latest.
    int i0 = 0;
    int i1 = 1;
    int iu;

    while (!node[i1])
      i1++;

    iu = i1 + 1;
    int ilen = arr.size();

    while (iu < ilen) {

      if (node[iu]) {

        // With one point between i0 and iu there is no other place to move it.
        if (iu == i0 + 2) {
          i0 = i1;
          i1 = iu;
          iu++;
          continue;
        }

        double minarea = Double.MAX_VALUE;
        double area;

        int pos = i1;

        node[pos] = false; // eliminate center node from consideration.
        // Each candidate i between i0 and iu is scored by the fan area from i0 to i plus from i to
        // iu. The lowest wins, and ties keep the earliest.
        for (int i = i0 + 1; i < iu; i++) {

          area = 0.0;

          float p1x = arr.x[i0]; float p1y = arr.y[i0];
          float p3x = arr.x[i ]; float p3y = arr.y[i ];

          if( arr instanceof ArrayXYZ ) {
            float p1z = ((ArrayXYZ)arr).z[i0];
            float p3z = ((ArrayXYZ)arr).z[i ];

            // Find area of this potential triangle vertex.

            for( int x = i0+1; x < i; x++ ) {
              float p2x = arr.x[x]; float p2y = arr.y[x]; float p2z = ((ArrayXYZ)arr).z[x];
              double dx = (p1y - p2y)*(p3z - p2z) - (p1z - p2z)*(p3y - p2y);
              double dy = (p1z - p2z)*(p3x - p2x) - (p1x - p2x)*(p3z - p2z);
              double dz = (p1x - p2x)*(p3y - p2y) - (p1y - p2y)*(p3x - p2x);
              area += 0.5 * Math.sqrt(dx*dx + dy*dy + dz*dz);
              p1x = p2x; p1y = p2y; p1z = p2z;
            }

            p1x = arr.x[i]; p1y = arr.y[i]; p1z = ((ArrayXYZ)arr).z[i];
            p3x = arr.x[iu]; p3y = arr.y[iu]; p3z = ((ArrayXYZ)arr).z[iu];

            for( int x = i+1; x < iu; x++ ) {
              float p2x = arr.x[x]; float p2y = arr.y[x]; float p2z = ((ArrayXYZ)arr).z[x];
              double dx = (p1y - p2y)*(p3z - p2z) - (p1z - p2z)*(p3y - p2y);
              double dy = (p1z - p2z)*(p3x - p2x) - (p1x - p2x)*(p3z - p2z);
              double dz = (p1x - p2x)*(p3y - p2y) - (p1y - p2y)*(p3x - p2x);
              area += 0.5 * Math.sqrt(dx*dx + dy*dy + dz*dz);
              p1x = p2x; p1y = p2y; p1z = p2z;
            }
         }
          else {

          // Find area of this potential triangle vertex.

            for( int x = i0+1; x < i; x++ ) {
              float p2x = arr.x[x], p2y = arr.y[x];
              double dz = (p1x - p2x)*(p3y - p2y) - (p1y - p2y)*(p3x - p2x);
              area += 0.5 * Math.abs(dz);
              p1x = p2x; p1y = p2y;
            }

            p1x = arr.x[i]; p1y = arr.y[i];
            p3x = arr.x[iu]; p3y = arr.y[iu];

            for( int x = i+1; x < iu; x++ ) {
              float p2x = arr.x[x], p2y = arr.y[x];
              double dz = (p1x - p2x)*(p3y - p2y) - (p1y - p2y)*(p3x - p2x);
              area += 0.5 * Math.abs(dz);
              p1x = p2x; p1y = p2y;
            }
          }
          
          if (area < minarea) {

            pos = i;
            minarea = area;

          }
        }

        // Exactly one point between i0 and iu stays kept, as before the move.
        node[pos] = true;

        i0 = pos;
        i1 = iu;
        iu++;
      } else {

        iu++;
      }
    }
    // Total area for the new selection; compress ignores it and calls findArea itself.
    return findArea(arr, node);
  }

  // Find area actually returns the sum of the areas between adjacent included
  // nodes.
  
  private double findArea (final ArrayXY arr, final boolean[] node) {

    double area = 0.0;
    
    // i0 trails as the last kept index. Each kept i closes a segment and adds the same triangle
    // fan as findPartialArea.
    int i0 = 0;

    int ilen = arr.size();
    for (int i = 1; i < ilen; i++) {

      if (node[i]) {

        float p1x = arr.x[i0]; float p1y = arr.y[i0];
        float p3x = arr.x[i ]; float p3y = arr.y[i ];
        
        if( arr instanceof ArrayXYZ ) {
          float p1z = ((ArrayXYZ)arr).z[i0];
          float p3z = ((ArrayXYZ)arr).z[i ];

          for( int x = i0+1; x < i; x++ ) {
            float p2x = arr.x[x]; float p2y = arr.y[x]; float p2z = ((ArrayXYZ)arr).z[x];
            double dx = (p1y - p2y)*(p3z - p2z) - (p1z - p2z)*(p3y - p2y);
            double dy = (p1z - p2z)*(p3x - p2x) - (p1x - p2x)*(p3z - p2z);
            double dz = (p1x - p2x)*(p3y - p2y) - (p1y - p2y)*(p3x - p2x);
            area += 0.5 * Math.sqrt(dx*dx + dy*dy + dz*dz);
            
            p1x = p2x; p1y = p2y; p1z = p2z;
          }
        } else {
          for( int x = i0+1; x < i; x++ ) {
            float p2x = arr.x[x]; float p2y = arr.y[x];
            double dz = (p1x - p2x)*(p3y - p2y) - (p1y - p2y)*(p3x - p2x);
            area += 0.5 * Math.abs(dz);
            p1x = p2x; p1y = p2y;
          }
        }

        i0 = i;
      }
    }
    return area;
  }

}
