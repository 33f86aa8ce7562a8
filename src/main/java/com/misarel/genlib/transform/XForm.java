/*
 * One stage of a Transform: update reads the owning Transform, and the transform methods map data
 * forward, with null meaning the input was rejected. The untransform methods map data back in
 * place.
 */
package com.misarel.genlib.transform;

public interface XForm {

  final double DEG2RAD = Math.PI / 180.0;
  final double RAD2DEG = 180.0 / Math.PI;
  String getName();
  void update(Transform t);
  PointXYZ transform(PointXYZ p);
  ArrayXYZ transform(ArrayXYZ a);
  void untransform(PointXYZ p);
  void untransform(ArrayXYZ a);

}
