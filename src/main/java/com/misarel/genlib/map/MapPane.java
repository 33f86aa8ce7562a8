/*
 * Map display contract: holds a LayerModel and a Transform, a drawing canvas, a stack of
 * prioritized event handlers, and background and popup listeners.
 */
package com.misarel.genlib.map;

import com.misarel.genlib.transform.Transform;

import java.awt.Graphics;
import java.util.List;

import javax.swing.JComponent;

public interface MapPane  {

  public JComponent getCanvas();

  public Graphics getGraphics();

  public void setModel(LayerModel model);
  public LayerModel getModel();

  public void setDefaultView();

  public List getEventHandlerStack();

  public boolean push(MapEventHandler handler);
  public void pop(MapEventHandler handler);

  public Transform getTransform();

  public void addMapBackgroundEventListener(MapBackgroundEventListener lsnr);
  public void removeMapBackgroundEventListener(MapBackgroundEventListener lsnr);

  public void addMapPopupListener(MapPopupListener lsnr);
  public void removeMapPopupListener(MapPopupListener lsnr);

  /**
   * FilterDialog calls this after applying or resetting layer settings so the changes show.
   */
  public void repaint();

}
