package com.misarel.genlib.transform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Two dimensional array of points, kept as two arrays of floats named x and y.
 */
public class ArrayXY implements Cloneable,Serializable {
  
  /** X coordinates */
	public float[] x;

  /** Y coordinates */
  public float[] y;      
  
  /** Construct ArrayXY */
  public ArrayXY() {
    this(new float[0], new float[0]);
  }

 
  /** Construct ArrayXY */
  public ArrayXY(int len) {
    this(new float[len], new float[len]);
  }
  
  /** Construct ArrayXY */
  public ArrayXY(float ax[], float ay[]) {
    // Stores the given arrays without copying. The caller keeps shared access to them.
    if (ax==null || ay==null)
      throw new IllegalArgumentException("Null value");
    x = ax;
    y = ay;
  }
  
  /** Construct ArrayXY */
  public ArrayXY(ArrayXY a) {
    this.x = new float[a.x.length];
    // y is sized from a.x, so a longer a.y makes the arraycopy below throw.
    this.y = new float[a.x.length];
    System.arraycopy(a.x,0, x,0, a.x.length);
    System.arraycopy(a.y,0, y,0, a.y.length);      
  }

  /** Construct ArrayXY from a list of points */
  public ArrayXY(List<PointXY> list) {
    this.x = new float[list.size()];
    this.y = new float[x.length];

    PointXY p;
    for(int i=0; i<x.length; i++) {
      p = list.get(i);
      x[i] = p.x;
      y[i] = p.y;
    }
  }

  /** Clone */
  public Object clone() {
    return new ArrayXY(this);
  }

  /** Create a new point using the same type used in the arrays */
  public PointXY newPoint() {
    // Subclasses override the newPoint and newArray methods so generic code gets matching point
    // and array types.
    return new PointXY();
  }
  
  /** Create a new point using the same type used in the arrays */
  public PointXY newPoint(PointXY pt) {
    return new PointXY(pt);
  }
  
  /** Create a new array of the same type */
  public ArrayXY newArray() {
    return new ArrayXY();
  }
  
  /** Create a new array of the same type */
  public ArrayXY newArray(int len) {
    return new ArrayXY(len);
  }
  
  /** Create a new array of the same type */
  public ArrayXY newArray(ArrayXY a) {
    return new ArrayXY(a);
  }
  
  /** Get sub array */
  public ArrayXY subArray(int strt, int stop) {
    // Both bounds are inclusive: subArray(2,4) returns 3 points. stop = strt-1 gives an empty
    // array.
    ArrayXY a = new ArrayXY(stop-strt+1);
    for (int i=strt; i<=stop; i++) {
      a.x[i-strt] = x[i];
      a.y[i-strt] = y[i];
    }
    return a;
  }
  
  /** Get length */
  public int length() {
    return x.length;
  }  
  
  /** Get size */
  public int size() {
    return x.length;
  }  

  /** Add point to all values */
  public void add(PointXY pt) {
    for (int i=0; i<x.length; i++) {
      x[i] += pt.x;
      y[i] += pt.y;
    }
  }

  /** Subtract point from all values */
  public void subtract(PointXY pt) {
    for (int i=0; i<x.length; i++) {
      x[i] -= pt.x;
      y[i] -= pt.y;
    }
  }

  /** Is the array in a counterclockwise rotation?
   * @return true if the signed area sum is positive, false otherwise (also when it has no direction)
   */  
  public boolean isCCW() {

    // Shoelace sum, twice the signed area. The square (0,0),(1,0),(1,1),(0,1) gives 2, so it is
    // CCW. An empty array throws on the index below.
    float sum = 0;
    float dx = x[x.length-1];
    float dy = y[x.length-1];
     
    for(int i=0; i<x.length; i++) {  
      sum += dx*y[i] - x[i]*dy;
      dx  =  x[i];
      dy  =  y[i];
    }
    if(sum>0) return true;
    return false;
  }
  
  /** Reverse the points if lastVal differs from the current isCCW() result
   * @return true if the points were reversed
   */
  public boolean makeCCW(boolean lastVal) {
  	// Reverses when isCCW() differs from lastVal. makeCCW(true) on a zero-area array still
  	// reverses it, and it stays non-CCW.
  	if(lastVal == ( ! isCCW() ) ) {
  		reverse();
  		return true;
  	}
  	return false;
  }
  
  /** Get the normal from the first three points; only the z direction is set.
   * @return the normal, or null if there are fewer than 3 points
   */  
  public PointXYZ getNormal() {
    
    if(this.x.length < 3) return null;

    float ux = x[1] - x[0];
    float uy = y[1] - y[0];
    float vx = x[2] - x[1];
    float vy = y[2] - y[1];
    float nz = (ux * vy - uy * vx);
    // Gives +1 or -1. Collinear first three points give 0/0, so nz is NaN.
    nz /= Math.abs(nz);
    
    return new PointXYZ(0,0,nz);
  }
  
  /** Reverse the order of the points */
  public void reverse() {
    int len = x.length;
    // With odd length the middle point stays in place.
    int half = len >> 1;
    int pos;
    float tmp;

    for(int i=0; i<half; i++) {
      pos = len - 1 - i;
      tmp = x[i];
      x[i] = x[pos];
      x[pos] = tmp;
      tmp = y[i];
      y[i] = y[pos];
      y[pos] = tmp;
    }
  }

  /** Get a point */
  public PointXY getPoint(int idx) {
    return new PointXY(x[idx], y[idx]);
  }
  
  /** Set a point */
  public void setPoint(int idx, PointXY pnt) {
    x[idx] = pnt.x;
    y[idx] = pnt.y;
  }
  
  /** Create point list */
  public List<PointXY> createPointList() {
    List<PointXY> list = new ArrayList<>(x.length);
    
    for(int i=0; i<x.length; i++)
      list.add(getPoint(i));
    
    return list;
  }
  
  /** Return an array which is the x converted to int */
  public int[] getXIntArray() {
    int[] ia = new int[x.length];
    // The cast truncates toward zero.
    for(int i=x.length-1; i>=0; i--) ia[i] = (int)x[i];
    return ia;
  }
  
  /** Return an array which is the y converted to int */
  public int[] getYIntArray() {
    int[] ia = new int[y.length];
    for(int i=y.length-1; i>=0; i--) ia[i] = (int)y[i];
    return ia;
  }
  
  
  /** Equals */
  public boolean equals(Object o) {
    // An ArrayXYZ also passes this check, so z is not compared when this object is a plain
    // ArrayXY.
    if (o instanceof ArrayXY) {
      ArrayXY a = (ArrayXY)o;
      if (x.length != a.x.length) return false;
      for (int i=0; i<x.length; i++) {
        if (x[i]!=a.x[i]) return false;
        if (y[i]!=a.y[i]) return false;
      }
      return true;
    }
    else return false;
  }
  
  /** To String */
  public String toString() {
    String str = getClass().getName()+"[";
    for (int i=0; i<x.length; i++)
      str += "("+x[i]+","+y[i]+") ";
    str += "]";
    return str;
  }

}
