package com.misarel.genlib.transform;

import java.io.Serializable;
import java.util.List;

/** ArrayXYZ - 3 Dimension arrays
 */
public class ArrayXYZ extends ArrayXY implements Cloneable,Serializable {
  
  /** Z coordinates */
  public float[] z;

  
  /** Construct ArrayXYZ */
  public ArrayXYZ() {
    // All three arrays are empty, never null.
    this(new float[0], new float[0], new float[0]);
  }

  /** Construct ArrayXYZ */
  public ArrayXYZ(int len) {
    this(new float[len], new float[len], new float[len]);
  }

  /** Construct ArrayXYZ */
  public ArrayXYZ(float ax[], float ay[]) {
    // ax is read before the null check, so a null ax throws NullPointerException, not
    // IllegalArgumentException. z is zero-filled.
    this(ax, ay, new float[ax.length]);
  }

  /** Construct ArrayXYZ */
  public ArrayXYZ(float ax[], float ay[], float az[]) {
    if (ax==null || ay==null || az==null)
      throw new IllegalArgumentException("Null value");
    this.x = ax;
    this.y = ay;
    this.z = az;
  }

  /** Construct ArrayXYZ */
  public ArrayXYZ(ArrayXY a) {
    // Copying from a plain ArrayXY leaves z all zeros.
    this.x = new float[a.x.length];
    this.y = new float[a.x.length];
    this.z = new float[a.x.length];
    System.arraycopy(a.x,0, x,0, a.x.length);
    System.arraycopy(a.y,0, y,0, a.x.length);
    if(a instanceof ArrayXYZ)
      System.arraycopy(((ArrayXYZ)a).z,0, z,0, a.x.length);
  }

  
  /** Construct ArrayXYZ from a list of points */
  public ArrayXYZ(List<PointXY> list) {
    this.x = new float[list.size()];
    this.y = new float[x.length];
    this.z = new float[x.length];

    PointXY p;
    for(int i=0; i<x.length; i++) {
      p = list.get(i);
      x[i] = p.x;
      y[i] = p.y;
      if(p instanceof PointXYZ)  // plain PointXY entries keep z at 0
        z[i] = ((PointXYZ)p).z;
    }
  }  
  
  /** Make a copy */
  public Object clone() {
    return new ArrayXYZ(this);
  }
  
  /** Get a new point */
  public PointXY newPoint() {
    return new PointXYZ();
  }
  
  /** Get a new point */
  public PointXY newPoint(PointXY pt) {
    return new PointXYZ(pt);
  }
  
  /** Get a new array */
  public ArrayXY newArray() {
    return new ArrayXYZ();
  }
  
  /** Get a new array */
  public ArrayXY newArray(int len) {
    return new ArrayXYZ(len);
  }
  
  /** Get a new array of the same type as the given one */
  public ArrayXY newArray(ArrayXY a) {
    // The result type follows the argument, not this object.
    if(a instanceof ArrayXYZ)
      return new ArrayXYZ(a);
    return new ArrayXY(a);
  }  
  
  /** Get a sub array */
  public ArrayXY subArray(int strt, int stop) {
    // Inclusive bounds, as in ArrayXY.subArray. z is copied too.
    ArrayXYZ a = new ArrayXYZ(stop-strt+1);
    for (int i=strt; i<=stop; i++) {
      a.x[i-strt] = x[i];
      a.y[i-strt] = y[i];
      a.z[i-strt] = z[i];
    }
    return a;
  }
  
  /** Add a point to values */
  public void add(PointXY pt) {
    // A plain PointXY leaves z unchanged.
    if(pt instanceof PointXYZ) {
      PointXYZ p3 = (PointXYZ)pt;
      for (int i=0; i<x.length; i++) {
        x[i] += p3.x;
        y[i] += p3.y;
        z[i] += p3.z;
      }
    }
    else
      super.add(pt);
  }

  /** Subtract a point from values */
  public void subtract(PointXY pt) {
    if(pt instanceof PointXYZ) {
      PointXYZ p3 = (PointXYZ)pt;
      for (int i=0; i<x.length; i++) {
        x[i] -= p3.x;
        y[i] -= p3.y;
        z[i] -= p3.z;
      }
    }
    else
      super.subtract(pt);
  }  
  
  /** Is the array in a counterclockwise rotation?
   * @return true if the summed cross product term is positive, false otherwise
   */  
  public boolean isCCW() {

    float sum = 0;
    // An empty array throws here. A zero sum returns false.
    float dx  = x[x.length-1];
    float dy  = y[x.length-1];
    float dz  = z[x.length-1];
     
    for(int i=0; i<x.length; i++) {
      sum += (dy - dx)*(z[i] - x[i]) - (dz - dx)*(y[i] - x[i]);
      
      dx  =  x[i];
      dy  =  y[i];
      dz  = z[i];
    }

    if(sum>0.0)
      return true;
    return false;
  }
  
  /** Reverse the points if lastVal differs from the current isCCW() result
   * @return true if the points were reversed
   */
  public boolean makeCCW(boolean lastVal) {
    // Reverses when isCCW() differs from lastVal, as in ArrayXY.makeCCW.
    if(lastVal == ( ! isCCW() ) ) {
      reverse();
      return true;
    }

    return false;
  }
  
  /** Get the unit normal from the first three points
   * @return the normal, or null if there are fewer than 3 points
   */
  public PointXYZ getNormal() {
    
    if (this.x.length < 3) return null;

    float ux = x[1] - x[0];
    float uy = y[1] - y[0];
    float uz = z[1] - z[0];
    float vx = x[2] - x[1];
    float vy = y[2] - y[1];
    float vz = z[2] - z[1];
    float nx = (uy * vz - uz * vy);
    float ny = (uz * vx - ux * vz);
    float nz = (ux * vy - uy * vx);
    
    // Divide by the length
    float s = (float)(1/Math.sqrt(nx*nx + ny*ny + nz*nz));
    
    return new PointXYZ(nx*s, ny*s, nz*s);
  }
  
  
  /** Reverse the array.  The front becomes the back and the back becomes the front.
   */
  public void reverse() {

    int len = x.length;
    int half = len >> 1;
    int pos;
    float tmp;

    for(int i=0; i<half; i++) {
      pos = len - 1 - i;
      tmp = x[i];  x[i] = x[pos];  x[pos] = tmp;
      tmp = y[i];  y[i] = y[pos];  y[pos] = tmp;
      tmp = z[i];  z[i] = z[pos];  z[pos] = tmp;
    }
  }
  
  /** Get a point */
  public PointXY getPoint(int idx) {
    return new PointXYZ(x[idx], y[idx], z[idx]);
  }
  
  /** Set a point (handle PointXYZ and PointXY types) */
  public void setPoint(int idx, PointXY pnt) {
    x[idx] = pnt.x;
    y[idx] = pnt.y;
    // Unlike add, a plain PointXY resets z to 0 here.
    z[idx] = (pnt instanceof PointXYZ? ((PointXYZ)pnt).z : 0.0f);
  }
  
  /** Equals */
  public boolean equals(Object o) {
    // A plain ArrayXY never equals an ArrayXYZ from this side, although ArrayXY.equals accepts an
    // ArrayXYZ.
    if (o instanceof ArrayXYZ) {
      ArrayXYZ a = (ArrayXYZ)o;
      if (x.length != a.x.length) return false;
      for (int i=0; i<x.length; i++) {
        if (x[i]!=a.x[i]) return false;
        if (y[i]!=a.y[i]) return false;
        if (z[i]!=a.z[i]) return false;
      }
      return true;
    }
    else return false;
  }

  /** To String */
  public String toString() {
    String str = getClass().getName()+"[";
    for (int i=0; i<x.length; i++)
      str += "("+x[i]+","+y[i]+","+z[i]+") ";
    str += "]";
    return str;
  }
}
