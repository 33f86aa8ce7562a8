package com.misarel.genlib.awt.display;

/**
 * <HTML>
 * An interface used by a DisplayLayout or DisplayManager to
 * indicate a layout preference.
 */
public interface RuntimePreference {
  /**
   * Returns the layout class preferred by this object or
   * null if no preference is indicated.
   */
  public Class getRuntimePreference(DisplayLayout dl);
}
