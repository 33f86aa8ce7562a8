/*
 * Named loader, configured by parameters, then asked for one map layer.
 */
package com.misarel.genlib.map;

import com.misarel.genlib.util.ConfigParam;

public interface LayerLoader {

  public void setName(String name);
  public String getName();

  public void setConfigParams(ConfigParam params);

  public MapLayer getLayer();

}
