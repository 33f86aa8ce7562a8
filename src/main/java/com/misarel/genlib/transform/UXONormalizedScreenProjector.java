/*
 * Inherits update and untransform but passes points and arrays forward unchanged.
 */
package com.misarel.genlib.transform;

public class UXONormalizedScreenProjector
 extends NormalizedScreenProjector {

   public String getName() {
      return ("UXONormalizedScreenProjector");
   }


  public PointXYZ transform(PointXYZ p) {
     return p;
  }

  public ArrayXYZ transform(ArrayXYZ a) {
      return a;
  }

}
