/*
 * Event telling which kind of layer-model change happened, at what index and for which layer.
 */
package com.misarel.genlib.map;

import java.util.EventObject;

public class LayerModelEvent extends EventObject {

  public static final int MODEL_CHANGED = 0;
  public static final int LAYER_ADDED = 1;
  public static final int LAYER_REMOVED = 2;
  
  private int type;
  private int index;
  private MapLayer layer;
  
  /**
   * Only LAYER_ADDED or LAYER_REMOVED is accepted as type; any other value throws
   * IllegalArgumentException before any field is set.
   */
  public LayerModelEvent(Object src, int type, int index, MapLayer layer) {
    super(src);
    if((type != LAYER_ADDED) && (type != LAYER_REMOVED)) {
      throw new IllegalArgumentException("LayerModelEvent type must be either LAYER_ADDED or LAYER_REMOVED");
    }
    this.type = type;
    this.index = index;
    this.layer = layer;
  }

  public int getType() {
    return type;
  }

  public int getIndex() {
    return index;
  }

  public MapLayer getLayer() {
    return layer;
  }
  
}
