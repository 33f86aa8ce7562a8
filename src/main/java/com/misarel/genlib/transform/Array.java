/*
 * Holds integer point coordinates in two parallel int arrays, x and y. The copy constructors
 * allocate new arrays, conversion from the float ArrayXY truncates each value, and equals and
 * hashCode compare point by point, so equal arrays hash alike.
 */
package com.misarel.genlib.transform;

import java.io.Serializable;

/** Array - Integer variant of ArrayXY
 */
public class Array implements Cloneable,Serializable {
  
  /** X coordinates */
	public int[] x;

  /** Y coordinates */
  public int[] y;      
  
  /** Construct Array */
  public Array() {
    this(new int[0], new int[0]);
  }

  /** Construct Array */
  public Array(int len) {
    this(new int[len], new int[len]);
  }

  /** Construct Array */
  public Array(int ax[], int ay[]) {
    // The given arrays are kept by reference; only nulls are rejected, and unequal lengths are not
    // checked.
    if (ax==null || ay==null)
      throw new IllegalArgumentException("Null value");
    x = ax;
    y = ay;
  }
  
  /** Construct Array */
  public Array(Array a) {
    // New arrays are allocated, so edits to the copy never reach a; clone relies on this.
    int size = a.x.length;
    this.x = new int[size];
    this.y = new int[size];
    System.arraycopy(a.x,0, x,0, size);
    System.arraycopy(a.y,0, y,0, size);      
  }
  
  /** Construct Array from an ArrayXY */
  public Array(ArrayXY a) {
  	int size = a.x.length;
  	this.x = new int[size];
  	this.y = new int[size];
  	for (int i=0; i<size; i++) {
  		// The cast truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2.
  		x[i] = (int)a.x[i];
  		y[i] = (int)a.y[i];
  	}
  }
  
  /** Clone */
  public Object clone() {
    return new Array(this);
  }
  
  /** Array length */
  public int length() {
    return x.length;
  }
  
  /** Array size */
  public int size() {
    return x.length;
  }
  
  /** Equals */
  public boolean equals(Object o) {
    if (o instanceof Array) {
      Array a = (Array)o;
      // Only the x lengths are compared, and y is read with the same index range.
      if (x.length != a.x.length) return false;
      for (int i=0; i<x.length; i++) {
        if (x[i]!=a.x[i]) return false;
        if (y[i]!=a.y[i]) return false;
      }
      return true;
    }
    else return false;
  }
  
  /** Hash code, consistent with equals */
  public int hashCode() {
    int h = x.length;
    for (int i=0; i<x.length; i++)
      h = 31*(31*h + x[i]) + y[i];
    return h;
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
