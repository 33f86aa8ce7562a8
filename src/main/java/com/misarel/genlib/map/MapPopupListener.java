/*
 * Supplies popup menu items for a mouse event and map transform.
 */
package com.misarel.genlib.map;

import com.misarel.genlib.transform.Transform;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

public interface MapPopupListener {

  public JMenuItem[] getPopupMenus(MouseEvent e, Transform xform);

}
