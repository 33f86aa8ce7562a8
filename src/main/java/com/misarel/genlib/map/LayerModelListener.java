/*
 * Callback interface that receives a LayerModelEvent when a layer model changes.
 */
package com.misarel.genlib.map;

import java.util.EventListener;

public interface LayerModelListener extends EventListener {
  public void modelChanged(LayerModelEvent evt);
}
