/*
 * Contract for a source that names its layers and supplies them.
 */
package com.misarel.genlib.map;

import java.util.List;

public interface LayerFactory {

  public List getAllLayers();
  public String[] getAllAvailableLayerNames();
  public MapLayer getLayer(String layerName);

}
