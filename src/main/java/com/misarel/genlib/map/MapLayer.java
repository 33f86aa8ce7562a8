/*
 * Contract for a named, drawable map layer whose settings live in a property container keyed by
 * the string constants below, plus a property panel and a stacking priority.
 */
package com.misarel.genlib.map;

import com.misarel.genlib.transform.Graphics3D;
import com.misarel.genlib.util.ConfigParamUser;
import com.misarel.genlib.util.PropertyContainer;

import javax.swing.JComponent;

public interface MapLayer extends PropertyContainer,ConfigParamUser
{

  // Some common properties:

  public static final String NAME = "name";
  /**
   * FilterDialog expects a Boolean under this key and leaves out any layer that lacks the
   * property.
   */
  public static final String VISIBLE = "visible";
  public static final String COLOR = "color";
  public static final String THICKNESS = "thickness";
  public static final String LABELS_VISIBLE = "labels.visible";
  /**
   * FilterDialog shows the labels checkbox only when this Color and LABELS_FONT, a Font, are both
   * set.
   */
  public static final String LABELS_COLOR = "labels.color";
  public static final String LABELS_FONT = "labels.font";
  public static final String STACKING_PRIORITY = "stacking.priority";
  public static final String USE_FILTERS = "use.filters";
  public static final String FILTERS = "filters";
  public static final String POINT_TYPE = "point.type";


  public void initialize(Mapper mapper);

  public void paint(Graphics3D g3d);

  public void setName(String name);
  public String getName();

  public void setVisible(boolean b);
  public boolean isVisible();

  public JComponent getPropertyPanel(Object lock);

  public boolean validatePropertyPanel(JComponent pnl);

  public int getStackingPriority();
  public void setStackingPriority(int priority);

}
