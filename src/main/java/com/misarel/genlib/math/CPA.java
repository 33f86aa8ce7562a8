package com.misarel.genlib.math;

import com.misarel.genlib.transform.ArrayXY;
import com.misarel.genlib.transform.ArrayXYZ;
import com.misarel.genlib.transform.PointXY;
import com.misarel.genlib.transform.PointXYZ;

import java.util.ArrayList;

/**
 * Determine the closest point of approach between two tracks.
 */
public class CPA
{
  /** input tracks */
  public ArrayXY[] cpaTrack = new ArrayXY[2];
  /** cpa points along <code>cpaTrack[0]</code> and <code>cpaTrack[1]</code> */
  public ArrayXY[] cpaPoints;
  /** index array for the cpa points on each cpaTrack */
  public float[][] nodeIndex;
  /** track reference for points on a track; value is 1 for <b>cpaTrack[0]</b>, -1 for <b>cpaTrack[1]</b>, 0 for both */
  public int[] firstTrack;
  /** cpa distances for cpa points */
  public float[] cpaDist;

  /** whether to order points on the second track */
  protected boolean smoothOrder;
  /** whether to reorder second track so that direction of both
      first and second track points is the same */
  protected boolean doReverse;
  /** whether to use 3D cpa calculation */
  protected boolean using3D;

  /** whether the second track has been reversed */
  protected boolean reversedTrack;

  /**
   * CPA constructor.
   */
  public CPA(ArrayXY t1, ArrayXY t2)
  {
    cpaTrack[0] = t1;
    cpaTrack[1] = t2;
    cpaPoints = new ArrayXY[2];
    smoothOrder = false;
    // 3D is used only when both tracks carry z. The ArrayXYZ and PointXYZ casts elsewhere depend
    // on this.
    using3D = (t1 instanceof ArrayXYZ &&
	       t2 instanceof ArrayXYZ);
    doReverse = false;
    reversedTrack = false;
  }


  /**
   * Returns the number of points on a cpa.
   */
  public int size()
  { return cpaPoints[0].size(); }
  /**
   * Returns whether to order the second track points
   * along the first track during cpa calculation.
   */
  public boolean getSmoothOrder()
  { return smoothOrder; }
  /**
   * Determines whether to order the second track points
   * along the first track during cpa calculation.
   */
  public void setSmoothOrder(boolean b)
  { smoothOrder = b; }
  /**
   * Returns whether to reorder second track so that direction of both
   * first and second track points is the same.
   */
  public boolean getDoReverse()
  { return doReverse; }
  /**
   * Determines whether to reorder second track so that direction of both
   * first and second track points is the same.
   */
  public void setDoReverse(boolean b)
  { doReverse = b; }

  /**
   * Determines whether the second track is reversed.
   */
  public boolean isReversedTrack()
  { return reversedTrack; }
  /**
   * Determines whether a point is a part of the first track.
   */
  public boolean isFirstTrack(int idx)
  {
    // A flag of 0 marks a point shared by both tracks, so such a point counts here and also in
    // isSecondTrack.
    if (firstTrack[idx] >= 0) return true;
    return false;
  }
  /**
   * Determines whether a point is a part of the second track.
   */
  public boolean isSecondTrack(int idx)
  {
    if (firstTrack[idx] <= 0) return true;
    return false;
  }
  /**
   * Returns whether 3D cpa calculation is being used.
   */
  public boolean isUsing3D()
  { return using3D; }
  /**
   * Forces the use of 2D calculations.
   */
  public void setUsing2D()
  { using3D = false; }


  /**
   * Compute the cpa between two tracks.
   * This method does single way comparison - for every point on the first
   * track distance to the second track is computed.
   */
  public synchronized void computeSingleCPA()
  {
    // Algorithm:
    //
    // 1. For every point on the first track determine the distance to the
    // second track along with the nearest point. Note that the second
    // track is NOT smoothed.

    int num = cpaTrack[0].size();
    cpaPoints = new ArrayXY[2];
    nodeIndex = new float[2][];
    for (int i = 0; i <= 1; i++) {
      cpaPoints[i] = cpaTrack[i].newArray(num);
      nodeIndex[i] = new float[num];
    }
    firstTrack = new int[num];
    cpaDist = new float[num];

    // 1. Combine sample points from both tracts.

    num = cpaTrack[0].size();
    for (int i = 0; i < num; i++) {
      PointXY p = cpaTrack[0].getPoint(i);
      GeoUtil.GCPA cpa = GeoUtil.getCPAToTrack(cpaTrack[1], p);
      cpaPoints[0].setPoint(i, p);
      cpaPoints[1].setPoint(i, cpa.point);
      // nodeIndex[1] may be fractional, locating the nearest point between two nodes of the second
      // track.
      nodeIndex[0][i] = i;
      nodeIndex[1][i] = cpa.index;
      cpaDist[i] = cpa.dist;
      firstTrack[i] = 1;
    }
    reversedTrack = isTrackReversed(1, num);
    if (reversedTrack) {
      // Returns before sorting when the second track runs the other way and reversal is off.
      // isReversedTrack() reports this case.
      if (!doReverse) return;
      cpaTrack[1].reverse();
      reverseNodeIndicies(1, num);
    }

    // 2. Sort node indicies for both tracks.

    if (smoothOrder) sortBySmoothOrder();
    if (reversedTrack) cpaTrack[1].reverse();
  }


  /**
   * Compute the cpa between two tracks.
   * This method does two way comparison - for every point on the <i>first</i>
   * track distance to the <i>second</i> track is computed and for every 
   * point on the <i>second</i> track distance to the <i>first</i> track is
   * computed.
   */
  public synchronized void computeCPA()
  {
    // Algorithm:
    //
    // 1. For every point on both tracks determine the distance to the
    // other track along with the nearest point. Note that both tracks
    // are NOT smoothed.

    int num = cpaTrack[0].size() + cpaTrack[1].size();
    cpaPoints = new ArrayXY[2];
    nodeIndex = new float[2][];
    for (int i = 0; i <= 1; i++) {
      cpaPoints[i] = cpaTrack[i].newArray(num);
      nodeIndex[i] = new float[num];
    }
    firstTrack = new int[num];
    cpaDist = new float[num];

    // 1a. Combine sample points from both tracts.

    int num1 = cpaTrack[0].size();
    for (int i = 0; i < num1; i++) {
      PointXY p = cpaTrack[0].getPoint(i);
      GeoUtil.GCPA cpa = GeoUtil.getCPAToTrack(cpaTrack[1], p);
      cpaPoints[0].setPoint(i, p);
      cpaPoints[1].setPoint(i, cpa.point);
      nodeIndex[0][i] = i;
      nodeIndex[1][i] = cpa.index;
      cpaDist[i] = cpa.dist;
      firstTrack[i] = 1;
    }
    reversedTrack = isTrackReversed(1, num1);
    if (reversedTrack) {
      // Returns with only the first num1 entries filled and the remaining array slots zero; no
      // sorting or duplicate removal takes place. isReversedTrack() reports this case.
      if (!doReverse) return;
      cpaTrack[1].reverse();
      reverseNodeIndicies(1, num1);
    }

    // 1b. Combine sample points from both tracts.

    int num2 = cpaTrack[1].size();
    for (int i = 0; i < num2; i++) {
      PointXY p = cpaTrack[1].getPoint(i);
      GeoUtil.GCPA cpa = GeoUtil.getCPAToTrack(cpaTrack[0], p);
      // Second-track samples are appended after the num1 first-track entries and flagged -1.
      cpaPoints[1].setPoint(i+num1, p);
      cpaPoints[0].setPoint(i+num1, cpa.point);
      nodeIndex[1][i+num1] = i;
      nodeIndex[0][i+num1] = cpa.index;
      cpaDist[i+num1] = cpa.dist;
      firstTrack[i+num1] = -1;
    }

    // 2. Sort node indicies for both tracks.

    if (smoothOrder) sortBySmoothOrder();

    // 3. Remove duplicate matches

    removeDuplicates();

    if (reversedTrack) cpaTrack[1].reverse();
  }


  /**
   * Reverses one of the tracks and recalculate node indicies accordingly.
   * This method assumes that the passed track is already reversed.
   */
  public void reverseNodeIndicies(int tidx, int n)
  {
    int tz = cpaTrack[tidx].size();
    for (int i = 0; i < n; i++) {
      float nf = nodeIndex[tidx][i];
      int ni = (int)Math.floor(nf);
      nf -= ni;
      // Mirrors a fractional index onto the reversed track. With tz=10, 3.25 splits into 3 and
      // 0.25, and 3 maps to 6. Because a fraction remains, the base drops to 5 and the fraction
      // becomes 0.75, giving 5.75: the same spot between original nodes 3 and 4. A whole index 3
      // maps straight to 6.
      ni = tz-ni-1;
      if (nf > 0) {
	ni--;
	nf = 1.0f-nf;
      }
      nodeIndex[tidx][i] = ni+nf;
    }
  }


  /**
   * Compute the center of gravity track (only assuming it is in a linear space).
   * The <b>frac</b> parameter describes the location of the center on the
   * line through points p<sub>0</sub> and p<sub>1</sub>. Using frac=0.5 will
   * return the side of the center of gravity, while frac=0.0 will return
   * a point along the <i>cpaTrack[0]</i>.
   */
  public ArrayXY getCenter(float frac)
  {
    int num = nodeIndex[0].length;
    ArrayXY a = cpaTrack[0].newArray(num);
    for (int i = 0; i < num; i++) {
      // findInterpolatedPoint takes y before x and returns them in that order, which is why d[1]
      // goes to x. frac=0 yields the first-track point and 1 the second-track point. z is blended
      // linearly.
      double[] d = GeoUtil.findInterpolatedPoint(cpaPoints[0].y[i], cpaPoints[0].x[i], 
						 cpaPoints[1].y[i], cpaPoints[1].x[i], frac);
      a.x[i] = (float)d[1];
      a.y[i] = (float)d[0];
      if (using3D) {
	((ArrayXYZ)a).z[i] = (1.0f-frac)*((ArrayXYZ)cpaPoints[0]).z[i] + 
	  frac*((ArrayXYZ)cpaPoints[1]).z[i];
      }
    }
    return a;
  }


  /**
   * Compute the center of gravity track as a function of cpa distance.
   * The x-coordinate in this centerline is the total distance along the
   * center of gravity track between two tracks, while the y-coordinate
   * is the cpa distance between two tracks.
   */
  public ArrayXY getCenterVsCpaDistance()
  {
    ArrayXY c = getCenter(0.5f);
    int num = c.size();
    ArrayXY a = new ArrayXY(num);

    float td = 0;
    // Requires at least one cpa point.
    a.x[0] = 0;
    a.y[0] = cpaDist[0];
    float x0 = c.x[0];
    float y0 = c.y[0];
    float z0 = 0;
    if (using3D) z0 = ((ArrayXYZ)c).z[0];
    for (int i = 1; i < num; i++) {
      float x1 = c.x[i];
      float y1 = c.y[i];
      float z1 = 0;
      if (using3D) z1 = ((ArrayXYZ)c).z[i];
      // Uses the same y-before-x order. In 3D the horizontal distance and the z difference are
      // combined by Pythagoras, so both must be in the same unit.
      double d = GeoUtil.getDistance(y1, x1, y0, x0);
      if (using3D) {
	d = Math.sqrt(d*d + (z1-z0)*(z1-z0));
      }
      td += d;
      // x is the cumulative path length; segment lengths 3 and 4 give x = 0, 3, 7.
      a.x[i] = td;
      a.y[i] = cpaDist[i];
      x0 = x1;
      y0 = y1;
      z0 = z1;
    }
    return a;
  }


  /**
   * Interpolate the location of a fractional nodelist index for the
   * specifies track. The fractional index is rounded down to the 
   * nearest i, than x,y should correspond to a point 
   * (1-frac)*(x<sub>i</sub>,y<sub>i</sub>)+frac*(x<sub>i+1</sub>,y<sub>i+1</sub>).
   */
  public PointXY getFractionalNodePoint(int tidx, float fidx)
  {
    int idx = (int)Math.floor(fidx);
    PointXY p1 = cpaTrack[tidx].getPoint(idx);
    // A whole index returns the node itself without reading idx+1, so the last node can be
    // requested. An index of 2.25 lies a quarter of the way from node 2 to node 3.
    if (fidx != idx) {
      PointXY p2 = cpaTrack[tidx].getPoint(idx+1);
      float frac = fidx-idx;
      double[] d = GeoUtil.findInterpolatedPoint(p1.y, p1.x, p2.y, p2.x, frac);
      p1.x = (float)d[1];
      p1.y = (float)d[0];
      if (using3D) {
	((PointXYZ)p1).z = (1.0f-frac)*((PointXYZ)p1).z + frac*((PointXYZ)p2).z;
      }
    }
    return p1;
  }


  /**
   * Find total overlap area for each path between two tracks.
   * The areas are computed between interpolated paths between close
   * points on two paths and a line perpendicular to d&alpha;
   * (d&alpha; = [x<sub>i+1</sub>-x<sub>i</sub>,y<sub>i+1</sub>-y<sub>i</sub>]),
   * at an intersection of either the first or the second path polylines.
   * For any interplosed paths, areas are computed between two sides of
   * a triangle.
   */
  public float[] findNodeAreas()
  {
    int sz = size();
    float[] A = new float[sz];

    float mx = 0, my = 0, mz = 0;
    boolean qflag = false;

    double c = getADistance(cpaPoints[0], 0, cpaPoints[1], 0);
    for (int i = 1; i < sz; i++) {

      // Find whether perpendicular line intersects any of the lines.
      // At this time there are 4 possible cases:
      // 1. Parallel (or something is wrong)
      // 2. Interplosed paths, but no perpendicular intersections, i.e
      //    both streams are on one side of the perpendicular line.
      // 3. Stream merge/split with perpendicular intersect
      // 3. Perpendicular intersects one of the streams.

      float dx1 = cpaPoints[0].x[i]-cpaPoints[0].x[i-1];
      float dy1 = cpaPoints[0].y[i]-cpaPoints[0].y[i-1];
      float dx2 = cpaPoints[1].x[i]-cpaPoints[1].x[i-1];
      float dy2 = cpaPoints[1].y[i]-cpaPoints[1].y[i-1];
      // This is the two-dimensional cross product of the two segment directions. Zero means the
      // segments are parallel, and the crossing test is skipped.
      float den = dx1*dy2 - dy1*dx2;

      qflag = true;
      if (den != 0) {
	float dx = cpaPoints[0].x[i-1]-cpaPoints[1].x[i-1];
	float dy = cpaPoints[0].y[i-1]-cpaPoints[1].y[i-1];
	float r = (dy*dx2-dx*dy2)/den;
	// r and s are the crossing parameters along the first and second segment. Only a strict
	// interior crossing on both counts, so a crossing at an endpoint falls to the quadrilateral
	// case.
	if (r > 0 && r < 1) {
	  float s = (dy*dx1-dx*dy1)/den;
	  if (s > 0 && s < 1) {
	    qflag = false;
	    mx = cpaPoints[0].x[i-1]+r*dx1;
	    my = cpaPoints[0].y[i-1]+r*dy1;
	    if (using3D) {
	      float dz = ((ArrayXYZ)cpaPoints[0]).z[i]-((ArrayXYZ)cpaPoints[0]).z[i-1];
	      mz = ((ArrayXYZ)cpaPoints[0]).z[i-1]+r*dz;
	    }
	  }
	}
      }

      if (qflag) {
	// Interplosed paths, but no perpendicular intersections - 
	// compute a quadrangle area

	// Case 2a: two parallel lines (including identical points).
	// Case 2b: no parallel lines, but the perpendicular line
	// is either above or below both lines.

	double a = c;
	double b = getADistance(cpaPoints[0], i-1, cpaPoints[0], i);
	// c carries the rung length between the two tracks at node i into the next iteration, where it
	// becomes a. It must therefore end every loop body as the distance at i.
	c = getADistance(cpaPoints[0], i, cpaPoints[1], i);
	double d = getADistance(cpaPoints[1], i-1, cpaPoints[1], i);
	double p = getADistance(cpaPoints[0], i-1, cpaPoints[1], i);
	double q = getADistance(cpaPoints[0], i, cpaPoints[1], i-1);

	// Quadrilateral area from its four sides and two diagonals

	double f = b*b+d*d-a*a-c*c;
	double harea = 0.125*Math.sqrt(4*p*p*q*q - f*f);
	A[i-1] += (float)harea;
	A[i] += (float)harea;

      } else {
	// Perpendicular intersections - compute two triangle areas

	double a = c;
	double b = getADistance(cpaPoints[0], i-1, mx, my, mz);
	c = getADistance(cpaPoints[1], i-1, mx, my, mz);
	double s = 0.5*(a+b+c);
	// Heron's formula. The 0.5 keeps half of each triangle, so the two halves summed below are
	// shared equally by nodes i-1 and i.
	double harea = 0.5*Math.sqrt(s*(s-a)*(s-b)*(s-c));

	a = getADistance(cpaPoints[0], i, mx, my, mz);
	b = getADistance(cpaPoints[1], i, mx, my, mz);
	// Resets c to the rung at node i, because the lines above reused it as a triangle side.
	c = getADistance(cpaPoints[0], i, cpaPoints[1], i);
	s = 0.5*(a+b+c);
	harea += 0.5*Math.sqrt(s*(s-a)*(s-b)*(s-c));

	A[i-1] += (float)harea;
	A[i] += (float)harea;
      }
    }

    return A;
  }


  /**
   * Compute the distance between two tracks, either assuming they are
   * in xyz space or using GCPA calculations.
   */
  protected double getADistance(ArrayXY a0, int i0, ArrayXY a1, int i1)
  {
    double d = GeoUtil.getDistance(a0.y[i0], a0.x[i0], a1.y[i1], a1.x[i1]);
    if (using3D) {
      float dz = ((ArrayXYZ)a0).z[i0]-((ArrayXYZ)a1).z[i1];
      d = Math.sqrt(d*d + dz*dz);
    }
    return d;
  }

  /**
   * Compute the distance between two tracks, either assuming they are
   * in xyz space or using GCPA calculations.
   */
  protected double getADistance(ArrayXY a, int i, float x, float y, float z)
  {
    double d = GeoUtil.getDistance(a.y[i], a.x[i], y, x);
    if (using3D) {
      float dz = ((ArrayXYZ)a).z[i]-z;
      d = Math.sqrt(d*d + dz*dz);
    }
    return d;
  }


  // Protected Methods
  // *****************


  /**
   * Remove duplicate matches for single points on both tracts.
   */
  protected void removeDuplicates()
  {
    int cnt = 0;
    int len = nodeIndex[0].length;
    for (int i = 1; i < len; i++) {
      // Duplicates are found only when adjacent, so this depends on the arrays being sorted by
      // compareNodes first.
      if (compareNodes(i, i-1) == 0) cnt++;
    }

    int num = len - cnt;
    ArrayXY[] pnts = new ArrayXY[2];
    pnts[0] = cpaPoints[0].newArray(num);
    pnts[1] = cpaPoints[0].newArray(num);
    float[][] nidx = new float[2][];
    nidx[0] = new float[num];
    nidx[1] = new float[num];
    float[] cdist = new float[num];
    int[] flag = new int[num];
    int pos = 0;

    for (int i = 0; i < len; i++) {
      if (i == 0 ||
	  (i > 0 && compareNodes(i, i-1) != 0)) {
	pnts[0].setPoint(pos, cpaPoints[0].getPoint(i));
	pnts[1].setPoint(pos, cpaPoints[1].getPoint(i));
	nidx[0][pos] = nodeIndex[0][i];
	nidx[1][pos] = nodeIndex[1][i];
	cdist[pos] = cpaDist[i];
	flag[pos] = firstTrack[i];
	if (i == 0 && compareNodes(0, 1) == 0) flag[pos] = 0;
	pos++;
      } else {
	// A dropped duplicate from the other track turns the kept entry's flag to 0, meaning the
	// point belongs to both tracks.
	flag[pos-1] = (flag[pos-1] == firstTrack[i] ? flag[pos-1] : 0);
      }
    }

    cpaPoints = pnts;
    nodeIndex = nidx;
    cpaDist = cdist;
    firstTrack = flag;    
  }


  /**
   * Order second track points along the first track.
   */
  protected void sortBySmoothOrder()
  {
    int num = nodeIndex[0].length;

    // Alternate between two sorting algorithms:
    // 1. Overall sorting using Numerical Reseipes' Shell Sort
    // 2. Insertion sorting to shift points around the invalid order

    sortNodes(0, num-1);
    for (int i = 1; i < num; i++) {
      while (nodeIndex[1][i] < nodeIndex[1][i-1]) {
	if (isFirstTrack(i)) sortUpIndex(i);
	else sortDownIndex(i);
      }
    }

    for (int i = 0; i < num-1; i++) {
      boolean sflag = false;
      for (int j = 1; j < num; j++) {
	if (compareNodes(j, j-1) < 0) {
	  if (isFirstTrack(j)) sortUpIndex(j);
	  else sortDownIndex(j);
	  sflag = true;
	}
      }
      if (!sflag) break; 
    }

    // Diagnostic only: order violations left after sorting are printed to stderr, not thrown.
    for (int i = 0; i < num-1; i++) {
      int j = i+1;
      if (compareNodes(j, i) < 0) {
	System.err.println("ERROR: bad index order at "+i+": "+
			   nodeIndex[0][i]+", "+nodeIndex[1][i]+" "+
			   j+": "+nodeIndex[0][j]+", "+nodeIndex[1][j]);
      }
    }
  }


  /* 
   * Shell-sort ARRAYS in increasing order of first its index and then the
   * value of the array item at the index, using Numerical Recipes' Shell Sort
   * algorithm. Arrays should be in the same order and are sorted
   * simultaneously.
   */
  protected void sortNodes(int strt, int stop)
  {
    int n = stop-strt+1;
    int m = n;

    for (int nn = 0; nn < n; nn++) {
      // The gap halves on each pass (n=10 gives 5, 2, 1, 0). A zero gap compares each entry with
      // itself and moves nothing. All five parallel arrays move together so each entry stays
      // intact.
      m >>= 1;
      for (int j = m+strt; j < n+strt; j++) {
	int i = j-m;
	float tmp_n0 = nodeIndex[0][j];
	float tmp_n1 = nodeIndex[1][j];
	PointXY tmp_p0 = cpaPoints[0].getPoint(j);
	PointXY tmp_p1 = cpaPoints[1].getPoint(j);
	float tmp_d = cpaDist[j];
	int tmp_f = firstTrack[j];
	while (i >= strt &&
	       (nodeIndex[0][i] > tmp_n0 ||
		(nodeIndex[0][i] == tmp_n0 &&
		 nodeIndex[1][i] > tmp_n1))) {
	  nodeIndex[0][i+m] = nodeIndex[0][i];
	  nodeIndex[1][i+m] = nodeIndex[1][i];
	  cpaPoints[0].setPoint(i+m, cpaPoints[0].getPoint(i));
	  cpaPoints[1].setPoint(i+m, cpaPoints[1].getPoint(i));
	  cpaDist[i+m] = cpaDist[i];
	  firstTrack[i+m] = firstTrack[i];
	  i = i-m;
	}
	nodeIndex[0][i+m] = tmp_n0;
	nodeIndex[1][i+m] = tmp_n1;
	cpaPoints[0].setPoint(i+m, tmp_p0);
	cpaPoints[1].setPoint(i+m, tmp_p1);
	cpaDist[i+m] = tmp_d;
	firstTrack[i+m] = tmp_f;
      }
    }
  }


  /**
   * Available cpa points
   */
  protected class XCPA {
    public int index;
    public GeoUtil.GCPA cpa;

    public XCPA(int idx, GeoUtil.GCPA c) {
      index = idx;
      cpa = c;
    }
  }


  /**
   * Chain of candidate cpa points with its accumulated distance change.
   */
  protected class XList extends ArrayList {

    public float value;

    public XList(int num) {
      super(num);
    }
  }

  /**
   * Sort the points up along the second track
   */
  protected void sortUpIndex(int nidx)
  {
    PointXY npnt = cpaPoints[0].getPoint(nidx);

    // This list that will hold best cpa candidates
    XList xlist = null;

    // Some points might have already coincided along the second track
    int bidx = nidx;
    // Widens the range leftward over second-track entries whose second-track index already lies
    // beyond this node's, so they can all be re-projected in one chain.
    while (bidx > 0 && isSecondTrack(bidx-1) && 
	   nodeIndex[1][bidx-1] > nodeIndex[1][nidx]) bidx--;

    // Last point on the first track to which we can adjust
    float stop0 = cpaTrack[0].size()-1;

    for (int j = nidx; j >= bidx; j--) {

      // This is the 'tidy' list to hold the candidate chain
      XList txlist = new XList(nidx-j+1);

      // each point on a chain backtracks to nearest point on
      // the first track
      float strt0 = nodeIndex[0][nidx];
      float strt1 = (j > 0 ? nodeIndex[1][j-1] : nodeIndex[1][0]);
      float stop1 = (j < nidx ? nodeIndex[1][j] : cpaTrack[1].size()-1);
      for (int i = j; i <= nidx; i++) {
	GeoUtil.GCPA cpa;
	if (i < nidx) {
	  cpa = GeoUtil.getCPAToTrack(cpaTrack[0], cpaPoints[1].getPoint(i),
				      strt0, stop0);
	  strt0 = cpa.index;
	} else {
	  cpa = GeoUtil.getCPAToTrack(cpaTrack[1], npnt,
				      strt1, stop1);
	}

	// Accumulates how much each re-projection lengthens the cpa distance compared with the current
	// one. A negative total means the chain shortens distances.
	txlist.value += cpa.dist-cpaDist[i];
	txlist.add(new XCPA(i, cpa));
      }

      // Save the chain if it is better that any other chains
      if (xlist != null) {
	// The chain with the smallest total distance increase wins. On a tie the earlier chain, with j
	// nearer nidx, is kept.
	if (xlist.value > txlist.value) xlist = txlist;
      } else {
	xlist = txlist;
      }
    }

    // Update cpa information
    int sz = xlist.size();
    for (int i = 0; i < sz; i++) {
      XCPA xc = (XCPA)xlist.get(i);
      if (xc.index == nidx) {
	cpaPoints[1].setPoint(nidx, xc.cpa.point);
	nodeIndex[1][nidx] = xc.cpa.index;
	cpaDist[nidx] = xc.cpa.dist;
      } else {
	cpaPoints[0].setPoint(xc.index, xc.cpa.point);
	nodeIndex[0][xc.index] = xc.cpa.index;
	cpaDist[xc.index] = xc.cpa.dist;
      }
    }

    // Finally, reorder nodes
    sz = xlist.size()-1;
    for (int i = 0; i < sz; i++) {
      swapNodes(nidx-i, nidx-(i+1));
    }
    int len = nodeIndex[0].length-1;
    // Swapping only fixes the local order. If the next node is now smaller, everything from the
    // chain start to the end is shell-sorted again.
    if (nidx < len &&
	compareNodes(nidx+1, nidx) < 0) sortNodes(nidx-sz, len);
  }


  /**
   * Sort the points down along the second track
   */
  protected void sortDownIndex(int nidx)
  {
    PointXY npnt = cpaPoints[1].getPoint(nidx);

    // This list that will hold best cpa candidates
    XList xlist = null;

    // Assuming no overlaps (yet), points on the second track
    // back up to the first point coef. to the left
    int bidx = nidx-1;
    while (bidx > 0 && nodeIndex[1][bidx-1] >=
	   nodeIndex[1][nidx]) bidx--;

    // 'bidx' can be moved to the right further if 
    // there were overlapping points on the first track
    int eidx = bidx;
    // Extends the chain end over the run of consecutive first-track entries starting at bidx.
    // Entries flagged 0 count as first-track here.
    if (isFirstTrack(eidx)) {
      while (eidx < nidx && isFirstTrack(eidx+1)) eidx++;
    }

    // First check the one-to-one correspondence
    float strt0 = (bidx > 0 ? nodeIndex[0][bidx-1] : nodeIndex[0][bidx]);
    float stop0 = nodeIndex[0][bidx];
    // Baseline candidate: projects this second-track point onto the first track between the
    // previous node and bidx, changing only this entry.
    GeoUtil.GCPA cpa = GeoUtil.getCPAToTrack(cpaTrack[0], npnt, strt0, stop0);
    xlist = new XList(1);
    xlist.value += cpa.dist-cpaDist[nidx];
    xlist.add(new XCPA(nidx, cpa));

    float strt1 = Math.min(nodeIndex[1][bidx], nodeIndex[1][nidx]);
    for (int j = bidx; j <= eidx; j++) {

      // This is the 'tidy' list to hold the candidate chain
      XList txlist = new XList(j-bidx+1);

      // each point on a chain backtracks to nearest point on
      // the first track
      float stop1 = nodeIndex[1][nidx];
      strt0 = nodeIndex[0][j];
      if (eidx > bidx) {
	if (j >= eidx && eidx >= nidx-1) {
	  if (nidx < cpaTrack[0].size()-1) stop0 = nodeIndex[0][nidx+1];
	  else stop0 = cpaTrack[0].size()-1;
	} else {
	  stop0 = nodeIndex[0][j+1];
	}
      }
      for (int i = bidx-1; i <= j; i++) {
	// Note that in this case point 'i' corresponds the point on
	// the second track, and the cpa is computed to the first track
	int idx;
	if (i >= bidx) {
	  cpa = GeoUtil.getCPAToTrack(cpaTrack[1], cpaPoints[0].getPoint(i),
				      strt1, stop1);
	  idx = i;
	  stop1 = cpa.index;
	} else {
	  cpa = GeoUtil.getCPAToTrack(cpaTrack[0], npnt, strt0, stop0);
	  idx = nidx;
	}
	txlist.value += cpa.dist-cpaDist[idx];
	txlist.add(new XCPA(idx, cpa));
      }

      // Save the chain if it is better that any other chains
      if (xlist.value > txlist.value) xlist = txlist;
    }

    // Update cpa information
    int sz = xlist.size();
    for (int i = 0; i < sz; i++) {
      XCPA xc = (XCPA)xlist.get(i);
      if (xc.index == nidx) {
	cpaPoints[0].setPoint(nidx, xc.cpa.point);
	nodeIndex[0][nidx] = xc.cpa.index;
	cpaDist[nidx] = xc.cpa.dist;
      } else {
	cpaPoints[1].setPoint(xc.index, xc.cpa.point);
	nodeIndex[1][xc.index] = xc.cpa.index;
	cpaDist[xc.index] = xc.cpa.dist;
      }
    }

    // Finally, reorder nodes
    sz = (nidx-bidx)+1-xlist.size();
    for (int i = 0; i < sz; i++) {
      swapNodes(nidx-i, nidx-(i+1));
    }
    int len = nodeIndex[0].length-1;
    if (nidx < len &&
	compareNodes(nidx+1, nidx) < 0) sortNodes(nidx-sz, len);
  }


  /**
   * Swap two nodes
   */
  protected void swapNodes(int idx1, int idx2)
  {
    PointXY p = cpaPoints[0].getPoint(idx1);
    cpaPoints[0].setPoint(idx1, cpaPoints[0].getPoint(idx2));
    cpaPoints[0].setPoint(idx2, p);
    p = cpaPoints[1].getPoint(idx1);
    cpaPoints[1].setPoint(idx1, cpaPoints[1].getPoint(idx2));
    cpaPoints[1].setPoint(idx2, p);
    float f = nodeIndex[0][idx1];
    nodeIndex[0][idx1] = nodeIndex[0][idx2];
    nodeIndex[0][idx2] = f;
    f = nodeIndex[1][idx1];
    nodeIndex[1][idx1] = nodeIndex[1][idx2];
    nodeIndex[1][idx2] = f;
    f = cpaDist[idx1];
    cpaDist[idx1] = cpaDist[idx2];
    cpaDist[idx2] = f;
    int b = firstTrack[idx1];
    firstTrack[idx1] = firstTrack[idx2];
    firstTrack[idx2] = b;
  }


  /**
   * Compare two points of the internal cpa arrays.
   * Return value is greater than, equal to or less than zero if first point is
   * greater than, equal, or less than the second point.
   */
  protected float compareNodes (int idx1, int idx2)
  {
    // Orders lexicographically by first-track index, then by second-track index. Callers use only
    // the sign.
    float f = nodeIndex[0][idx1] - nodeIndex[0][idx2];
    if (f != 0) return f;
    return nodeIndex[1][idx1] - nodeIndex[1][idx2];
  }


  /**
   * Determine whether the array of nodes along a particular track can be indexed
   * in increasing or decreasing order.
   */
  protected boolean isTrackReversed(int tidx, int n)
  {
    // Use least square error estimation to determine slope of the line
    
    float xa = n*(n-1.0f)/2.0f;
    float ya = 0.0f;
    float xx = n*(n-1.0f)*(2.0f*n-1.0f)/6.0f;
    float xy = 0.0f;
    for (int i = 0; i < n; i++) {
      float y = nodeIndex[tidx][i];
      ya += y;
      xy += i*y;
    }
    
    // If numerator and denominator have the same sign, then tracks are parallel

    float num = n*xy - xa*ya;
    float den = n*xx - xa*xa;
    if (num*den > 0) return false;

    // If numerator is zero and denominator is positive, tracks are parallel

    if (num == 0 && den > 0) return false;
    if (num > 0 && den == 0) return false;
    
    return true;
  }
}
