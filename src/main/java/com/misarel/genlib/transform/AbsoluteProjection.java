/*
 * Shifts coordinates by the world origin with no scaling: transform subtracts the origin in place
 * and untransform adds it back, for points and arrays alike.
 */
package com.misarel.genlib.transform;

/** Projection using absolute coordinates
 */
public class AbsoluteProjection extends AbstractProjection {

  /** Create Absolute projection */
  public AbsoluteProjection() {
    // A zero origin makes both directions identity shifts; the base class's default scaling pass
    // still sets SXY, which these methods never apply.
    super(new PointXY(0,0));
  }

  public String getName() {
    return "AbsoluteProjection";
  }

  public void update(Transform t) {
  }

  public PointXYZ transform(PointXYZ pt) {
    pt.subtract(worldOrigin);
    return pt;
  }

  public ArrayXYZ transform(ArrayXYZ a) {
    a.subtract(worldOrigin);
    return a;
  }

  public void untransform(PointXYZ pt) {
    pt.add(worldOrigin);
  }

  public void untransform(ArrayXYZ a) {
    a.add(worldOrigin);
  }
}
