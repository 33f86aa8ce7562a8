/*
 * Projects angle coordinates onto a plane. The x offset from worldOrigin is scaled by the cosine
 * of y in degrees, x and y are scaled by SXY, and z by ISZ; untransform applies the inverses.
 * These fields are inherited, and update does nothing.
 */
package com.misarel.genlib.transform;

public final class SphericalProjection
 extends AbstractProjection {

// -- constructors ---------------------------------------------------------

  public SphericalProjection() { }

  public SphericalProjection(PointXY p) {
    super(p);
  }

   public String getName() {
      return ("SphericalProjection");
   }

  public void update(Transform t) { }

  public PointXYZ transform(PointXYZ p) {
    // The cosine uses the original y, so it must be taken before y is overwritten. Example: at y =
    // 60 the cosine is 0.5, halving x offsets.
    float cos = (float) Math.cos((double) p.y * DEG2RAD);
    p.x = (p.x - worldOrigin.x) * cos * SXY;
    p.y = (p.y - worldOrigin.y) * SXY;
    p.z *= ISZ;
    return p;
  }

  public ArrayXYZ transform(ArrayXYZ a) {
    for (int i = a.x.length-1; i >= 0; i--) {
       float cos = (float) Math.cos((double) a.y[i] * DEG2RAD);
       a.x[i] = (a.x[i] - worldOrigin.x) * cos * SXY;
       a.y[i] = (a.y[i] - worldOrigin.y) * SXY;
       a.z[i] *= ISZ;
    }
    return a;
  }


  public void untransform(PointXYZ p) {
    // y is restored first, because the cosine that divides x needs the original degree value.
    p.y = (p.y * ISXY) + worldOrigin.y;
    float cos = (float) Math.cos((double) p.y * DEG2RAD);
    p.x = ((p.x * ISXY) / cos) + worldOrigin.x;
    p.z *= SZ;
  }

  public void untransform(ArrayXYZ a) {
    for (int i = a.x.length-1; i >= 0; i--) {
       a.y[i] = (a.y[i] * ISXY) + worldOrigin.y;
       float cos = (float) Math.cos((double) a.y[i] * DEG2RAD);
       a.x[i] = ((a.x[i] * ISXY) / cos) + worldOrigin.x;
       a.z[i] *= SZ;
    }
  }

}
