package com.misarel.genlib.transform;

import java.io.Serializable;
import java.util.List;

/** Concrete implementation of a three-dimensional path array with timestamps
 */
public class ArrayXYZT extends ArrayXYZ implements Cloneable,Serializable {

    /** Array of time-stamps */
    public long[] t;

    /** Create a new ArrayXYZT with empty arrays */
    public ArrayXYZT() { this(new float[0],new float[0],new float[0],new long[0]); }

    /** Create a new ArrayXYZT of the specified size */
    public ArrayXYZT(int len) { this(new float[len],new float[len],new float[len],new long[len]); }

    /** Create a new ArrayXYZT from x and y arrays (z and t are zero) */
    public ArrayXYZT(float x[],float y[]) { this(x,y,new float[x.length],new long[x.length]); }

    /** Create a new ArrayXYZT from x, y, and z arrays (t is zero) */
    public ArrayXYZT(float x[],float y[],float z[]) { this(x,y,z,new long[x.length]); }

    /** Create a new ArrayXYZT from x, y, z, and t arrays */
    public ArrayXYZT(float x[],float y[],float z[],long t[]) {
        // Arrays are stored by reference, not copied, and their lengths are not checked; the other
        // methods index y, z and t by x.length.
        if (x==null || y==null || z==null || t==null) throw new IllegalArgumentException("Null value");
        this.x = x;
        this.y = y;
        this.z = z;
        this.t = t;
    }

    /** Create a new ArrayXYZT by copying another ArrayXY */
    public ArrayXYZT(ArrayXY a) {
        x = new float[a.x.length];
        y = new float[a.x.length];
        z = new float[a.x.length];
        t = new long[a.x.length];
        System.arraycopy(a.x,0,x,0,a.x.length);
        System.arraycopy(a.y,0,y,0,a.y.length);
        // Components the source lacks stay zero: an ArrayXY gives z and t of 0, and an ArrayXYZ
        // gives t of 0.
        if (a instanceof ArrayXYZ) {
            System.arraycopy(((ArrayXYZ)a).z,0,z,0,a.x.length);
            if (a instanceof ArrayXYZT) {
                System.arraycopy(((ArrayXYZT)a).t,0,t,0,a.x.length);
            }
        }
    }

    /** Create a new ArrayXYZT from a list of PointXY objects */
    public ArrayXYZT(List list) {
        x = new float[list.size()];
        y = new float[x.length];
        z = new float[x.length];
        t = new long[x.length];
        for (int i=0; i<x.length; i++) {
            // Every element must be a PointXY or this throws ClassCastException; a PointXYZ
            // without a time gets t of 0.
            PointXY p = (PointXY)list.get(i);
            x[i] = p.x;
            y[i] = p.y;
            if (p instanceof PointXYZ) {
                z[i] = ((PointXYZ)p).z;
                if (p instanceof PointXYZT) t[i] = ((PointXYZT)p).t;
            }
        }
    }

    /**
     * This gives a deep copy, because the copy constructor allocates new arrays.
     */
    public Object clone() { return new ArrayXYZT(this); }

    public PointXY newPoint() { return new PointXYZT(); }
    public PointXY newPoint(PointXY pt) { return new PointXYZT(pt); }

    public ArrayXY newArray() { return new ArrayXYZT(); }
    public ArrayXY newArray(int len) { return new ArrayXYZT(len); }

    public ArrayXY newArray(ArrayXY a) {
        // The result follows the dimensionality of the argument, not of this array. The most
        // specific type is tested first because an ArrayXYZT is also an ArrayXYZ.
        return (a instanceof ArrayXYZT) ? (ArrayXY)new ArrayXYZT(a) :
            (a instanceof ArrayXYZ) ? (ArrayXY)new ArrayXYZ(a) :
            new ArrayXY(a);
    }

    /** Calculate subarray from strt to stop index values, inclusive */
    public ArrayXY subArray(int strt, int stop) {
        // Both ends are inclusive: strt=2, stop=4 gives 3 elements, and stop=strt-1 gives an empty
        // array.
        ArrayXYZT a = new ArrayXYZT(stop-strt+1);
        for (int i=strt; i<=stop; i++) {
            a.x[i-strt] = x[i];
            a.y[i-strt] = y[i];
            a.z[i-strt] = z[i];
            a.t[i-strt] = t[i];
        }
        return a;
    }

    /** Add the specified PointXY to each element of the array.  If the
     * parameter is a PointXYZT, then each z and t component is also incremented.
     */
    public void add(PointXY p) {
        // Only a PointXYZT shifts z and t here; any other point, including a plain PointXYZ, is
        // passed to the superclass.
        if (p instanceof PointXYZT) {
            PointXYZT xyzt = (PointXYZT)p;
            for (int i=0; i<x.length; i++) {
                x[i] += xyzt.x;
                y[i] += xyzt.y;
                z[i] += xyzt.z;
                t[i] += xyzt.t;
            }
        }
        else super.add(p);
    }

    /** Subtract PointXY specified from each element of the array.  If the
     * parameter is a PointXYZT, then each z and t component is also decremented.
     */
    public void subtract(PointXY p) {
        if (p instanceof PointXYZT) {
            PointXYZT xyzt = (PointXYZT)p;
            for (int i=0; i<x.length; i++) {
                x[i] -= xyzt.x;
                y[i] -= xyzt.y;
                z[i] -= xyzt.z;
                t[i] -= xyzt.t;
            }
        }
        else super.subtract(p);
    }

    /** Reverse order of array elements in place */
    public void reverse() {
        int len = x.length;
        // For an odd length the middle element is left in place; for example, len=5 swaps only
        // pairs 0-4 and 1-3.
        int half = len>>1;
        for (int i=0; i<half; i++) {
            int pos = len-1-i;
	    float tmp = x[i]; x[i] = x[pos]; x[pos] = tmp;
	    tmp = y[i]; y[i] = y[pos]; y[pos] = tmp;
	    tmp = z[i]; z[i] = z[pos]; z[pos] = tmp;
	    long ttmp = t[i]; t[i] = t[pos]; t[pos] = ttmp;
        }
    }

    /** Get the specified element as a PointXY */
    public PointXY getPoint(int idx) { return new PointXYZT(x[idx],y[idx],z[idx],t[idx]); }

    /** Set the specified element to the specified PointXY */
    public void setPoint(int idx, PointXY pnt) {
        x[idx] = pnt.x;
        y[idx] = pnt.y;
        // Components the point lacks are reset to 0 rather than keeping their old values.
        z[idx] = (pnt instanceof PointXYZ) ? ((PointXYZ)pnt).z : 0;
        t[idx] = (pnt instanceof PointXYZT) ? ((PointXYZT)pnt).t : 0;
    }

    /** Returns true if x, y, z and t arrays contain exactly equal values */
    public boolean equals(Object obj) {
        // Floats are compared with !=, so NaN never matches and -0.0 matches 0.0. An ArrayXYZ
        // holding the same values is not equal.
        if (obj instanceof ArrayXYZT) {
            ArrayXYZT a = (ArrayXYZT)obj;
            if (x.length != a.x.length) return false;
            for (int i=0; i<x.length; i++) {
                if (x[i] != a.x[i]) return false;
                if (y[i] != a.y[i]) return false;
                if (z[i] != a.z[i]) return false;
                if (t[i] != a.t[i]) return false;
            }
        }
        else return false;
        return true;
    }

    /** Return String of x, y, z, and time values */
    public String toString() {
        String str = getClass().getName()+"[";
        for (int i=0; i<x.length; i++) {
            str += "("+x[i]+","+y[i]+","+z[i]+","+t[i]+") ";
        }
        return str+"]";
    }

}
