/*
 * Adds what a map projection stage exposes on top of XForm: an origin, map and z scaling, and a
 * preferred camera position and size read by Transform's factory methods.
 */
package com.misarel.genlib.transform;

public interface Projection extends XForm {

  PointXY getOrigin();

  void setOrigin(PointXY origin);

  float getMapScaling();

  void setMapScaling(float scaling);

  float getZScaling();

  void setZScaling(float zscaling);

  PointXYZ getPreferredPosition();

  void setPreferredPosition(PointXYZ position);

  PointXY getPreferredSize();

  void setPreferredSize(PointXY size);

}
