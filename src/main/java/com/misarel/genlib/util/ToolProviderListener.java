/*
 * Callback receiving a provider event type and the tool involved.
 */
package com.misarel.genlib.util;

public interface ToolProviderListener {

  public void toolProviderEvent(int eventType, Tool tool);
  
}
