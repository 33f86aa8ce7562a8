/*
 * Listener whose initialize receives the map Transform; MapPane registers these.
 */
package com.misarel.genlib.map;

import com.misarel.genlib.transform.Transform;

public interface MapBackgroundEventListener {

  public void initialize(Transform xform);

}
