/*
 * Event handler with an integer priority, pushed and popped on a MapPane.
 */
package com.misarel.genlib.map;

public interface MapEventHandler {

  public void setPriority(int priority);
  public int getPriority();
  
}
