/*
 * Animatable item that draws itself through Graphics3D and has a stacking priority among
 * animations.
 */
package com.misarel.genlib.map;

import com.misarel.genlib.anim.Animatable;
import com.misarel.genlib.transform.Graphics3D;

public interface MapAnimatable extends Animatable {

  public void paint(Graphics3D g3d);

  public int getAnimationStackingPriority();
  public void setAnimationStackingPriority(int priority);
  
}
