package com.misarel.genlib.map;

import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.util.ToolProvider;

import java.awt.Frame;

import javax.swing.JComponent;

/**
 * MapTool.initialize requires its provider to implement this.
 */
public interface Mapper extends ToolProvider
{
  // Returns the main JComponent container for the map

  public JComponent getMapContainer();

  // Returns the MapPane of the map

  public MapPane getMapPane();

  // Returns the Frame that the mapper is embedded in

  public Frame getFrame();

  // Additional Components can be added to the Mapper

  public void addComponent(JComponent comp, String layout);
  /**
   * Takes a component passed to addComponent.
   */
  public void removeComponent(JComponent comp);

  // Tools may integrate menus with the Mapper until they are disintegrated

  public void integrateMenu(Object owner, MenuList menu);
  /**
   * Removes every menu integrated under the same owner object.
   */
  public void disintegrateMenu(Object owner);

  // Resets the layers of the map

  public void resetLayers();
}
