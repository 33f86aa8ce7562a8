/*
 * Ordered collection of map layers, added and removed by layer or position, with registration for
 * layer-model and property-change listeners.
 */
package com.misarel.genlib.map;

import java.beans.PropertyChangeListener;

public interface LayerModel {

  public void add(MapLayer layer);
  public void add(MapLayer layer, int index);
  public void remove(MapLayer layer);
  public void remove(int index);
  public int size();
  /**
   * FilterDialog reads every index below size() and skips any null layer.
   */
  public MapLayer get(int index);

  public void addLayerModelListener(LayerModelListener lsnr);
  public void removeLayerModelListener(LayerModelListener lsnr);

  public void addPropertyChangeListener(PropertyChangeListener lsnr);
  public void removePropertyChangeListener(PropertyChangeListener lsnr);

}
