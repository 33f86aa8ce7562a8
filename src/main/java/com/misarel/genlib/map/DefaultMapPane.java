package com.misarel.genlib.map;

import com.misarel.genlib.transform.AlbersProjection;
import com.misarel.genlib.transform.Graphics3D;
import com.misarel.genlib.transform.PointXY;
import com.misarel.genlib.transform.Projection;
import com.misarel.genlib.transform.Transform;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Map canvas that sends each mouse and key event down the handler stack, newest first, stopping at
 * the first handler that consumes it. Background listeners then always get the event, consumed or
 * not.
 */
public class DefaultMapPane extends JPanel implements MapPane, MouseListener, MouseMotionListener, KeyListener
{
  protected static Font defaultFont = new Font("Times Roman", Font.PLAIN, 10);
  public static Font getDefaultFont() { return defaultFont; }

  protected Transform transform;
  protected LayerModel layerModel;
  protected ArrayList eventStack;
  protected ArrayList popupMenuListeners;
  protected ArrayList backgroundEventListeners;

  // Parameters.
  protected float originLat = 35.0f;
  protected float originLon = -95.0f;

  // State.
  protected int lastPopupX, lastPopupY;

  public DefaultMapPane()
    { this(new DefaultLayerModel()); }
  public DefaultMapPane(LayerModel layer_model)
  {
    super();

    setModel(layer_model);

    eventStack = new ArrayList();
    createTransform();

    addMouseListener(this);
    addMouseMotionListener(this);
    addKeyListener(this);

    setBorder(BorderFactory.createLoweredBevelBorder());
  }

  public JComponent getCanvas() { return this; }

  /**
   * This method sets the model from which this pane obtains its layers.
   */
  public void setModel(LayerModel model)
  {
    layerModel = model;
  }

  /**
   * This method returns the model from which this pane
   * obtains its layers.
   */
  public LayerModel getModel()
  {
    return layerModel;
  }

  /**
   * Adds an event handler to the pane, which will be used
   * for processing further GUI events. The pushed event
   * handlers will be used in stack-order, so the event handler
   * pushed most recently will be used first, followed by
   * the one pushed before, and so on.
   * @param eh the handler to the event handler to be pushed to the stack
   * @return the success/failure of the push
   */
  public boolean push(MapEventHandler eh)
  {
    if (eh == null) return false;

    // An empty stack accepts a handler of any priority.
    if (eventStack.size() == 0)
    {
      eventStack.add(eh);
      return true;
    }

    // Priorities never decrease from bottom to top. With a top handler of priority 5, pushing 5 or
    // 7 succeeds and pushing 3 returns false without changing the stack.
    MapEventHandler top_eh = (MapEventHandler) eventStack.get(eventStack.size() - 1);
    // A top handler at Integer.MAX_VALUE locks the stack, so nothing can be pushed until it is
    // popped.
    if (top_eh.getPriority() == Integer.MAX_VALUE)
    {
      return false;
    }
    else
    if (top_eh.getPriority() <= eh.getPriority())
    {
      eventStack.add(eh);
      return true;
    }
    else
      return false;
  }

  /**
   * Removes an event handler from the pane, which will be used
   * for processing further GUI events.
   */
  public void pop(MapEventHandler eh)
  {
    if (eh == null) return;
    // Only the first equal entry is removed. A handler that is not on the stack is ignored.
    eventStack.remove(eh);
  }

  /**
   * This method returns the cartographic transform that will
   * be used for viewing spatial data. Changing the transform
   * will result the displayed map to change.
   * @return the map transform
   */
  public Transform getTransform()
  {
    return transform;
  }

  /**
   * Returns the list of event handlers currently registered
   * with the map component.
   * @return the list of event handlers
   */
  public List getEventHandlerStack()
  {
    // This read-only view is backed by the live stack, so later pushes and pops show through it.
    return Collections.unmodifiableList(eventStack);
  }

  /**
   * Convenience method for adding a map background event listener.
   * Map background event listeners listen for mouse events
   * within the map pane which occur within the active event handlers. They
   * are essentially listeners for background events.
   * @param listener The event listener to be added.
   */
  public void addMapBackgroundEventListener(MapBackgroundEventListener listener)
  {
    if (listener == null) return;
    if (backgroundEventListeners == null)
      backgroundEventListeners = new ArrayList();
    backgroundEventListeners.add(listener);
    // Each added listener is initialized with this pane's transform. Duplicates are not checked,
    // so adding the same listener twice registers and initializes it twice.
    listener.initialize(transform);
  }

  /**
   * Removes a map background event listener from listening on
   * the map background.
   * @param listener The event listener to be removed.
   */
  public void removeMapBackgroundEventListener(MapBackgroundEventListener listener)
  {
    if (listener == null || backgroundEventListeners == null) return;
    backgroundEventListeners.remove(listener);
  }

  /**
   * Adds a map popup listener to the popup menu list.
   * @param listener The popup item listener to be added.
   */
  public void addMapPopupListener(MapPopupListener listener)
  {
    if (listener == null) return;
    if (popupMenuListeners == null)
      popupMenuListeners = new ArrayList();
    // Duplicates are not checked, so a listener added twice contributes its popup items twice.
    popupMenuListeners.add(listener);
  }

  /**
   * Removes a popup menu listener. Allows a reference to
   * that listener to be garbage collected.
   * @param listener The listener to be removed.
   */
  public void removeMapPopupListener(MapPopupListener listener)
  {
    if (listener == null || popupMenuListeners == null) return;

    popupMenuListeners.remove(listener);
  }

  public void setDefaultView()
  {
    Projection p = transform.getProjection();
    // The origin is reset before the camera reads the projection's preferred position and size, so
    // the view is derived from the re-centred projection.
    p.setOrigin(new PointXY(originLon, originLat));
    transform.getCamera().setPosition(p.getPreferredPosition());
    transform.getCamera().setSize(p.getPreferredSize());
    repaint();
  }

  // Event Listeners.

  public void mouseEntered(MouseEvent e)
  {
    // Focus is taken on entry so key events reach this pane's key listener without a prior click.
    requestFocusInWindow();

    // The walk starts at the most recently pushed handler. A handler that consumes the event hides
    // it from the handlers beneath it, but not from the background listeners below.
    for (int i = eventStack.size() - 1; i >= 0; i--)
    {
      MapEventHandler eh = (MapEventHandler) eventStack.get(i);
      if (eh instanceof MouseListener) ((MouseListener) eh).mouseEntered(e);
      if (e.isConsumed()) break;
    }

    for (int i = 0; (backgroundEventListeners != null) && (i < backgroundEventListeners.size()); i++)
    {
      MapBackgroundEventListener listener = (MapBackgroundEventListener) backgroundEventListeners.get(i);
      if (listener instanceof MouseListener) ((MouseListener) listener).mouseEntered(e);
    }
  }

  public void mouseExited(MouseEvent e)
  {
    for (int i = eventStack.size() - 1; i >= 0; i--)
    {
      MapEventHandler eh = (MapEventHandler) eventStack.get(i);
      if (eh instanceof MouseListener) ((MouseListener) eh).mouseExited(e);
      if (e.isConsumed()) break;
    }

    for (int i = 0; (backgroundEventListeners != null) && (i < backgroundEventListeners.size()); i++)
    {
      MapBackgroundEventListener listener = (MapBackgroundEventListener) backgroundEventListeners.get(i);
      if (listener instanceof MouseListener) ((MouseListener) listener).mouseExited(e);
    }
  }

  public void mouseClicked(MouseEvent e)
  {
    requestFocusInWindow();

    for (int i = eventStack.size() - 1; i >= 0; i--)
    {
      MapEventHandler eh = (MapEventHandler) eventStack.get(i);
      if (eh instanceof MouseListener) ((MouseListener) eh).mouseClicked(e);
      if (e.isConsumed()) break;
    }

    for (int i = 0; (backgroundEventListeners != null) && (i < backgroundEventListeners.size()); i++)
    {
      MapBackgroundEventListener listener = (MapBackgroundEventListener) backgroundEventListeners.get(i);
      if (listener instanceof MouseListener) ((MouseListener) listener).mouseClicked(e);
    }
  }

  public void mousePressed(MouseEvent e)
  {
    requestFocusInWindow();

    for (int i = eventStack.size() - 1; i >= 0; i--)
    {
      MapEventHandler eh = (MapEventHandler) eventStack.get(i);
      if (eh instanceof MouseListener) ((MouseListener) eh).mousePressed(e);
      if (e.isConsumed()) break;
    }

    for (int i = 0; (backgroundEventListeners != null) && (i < backgroundEventListeners.size()); i++)
    {
      MapBackgroundEventListener listener = (MapBackgroundEventListener) backgroundEventListeners.get(i);
      if (listener instanceof MouseListener) ((MouseListener) listener).mousePressed(e);
    }
  }

  public void mouseReleased(MouseEvent e)
  {
    for (int i = eventStack.size() - 1; i >= 0; i--)
    {
      MapEventHandler eh = (MapEventHandler) eventStack.get(i);
      if (eh instanceof MouseListener) ((MouseListener) eh).mouseReleased(e);
      if (e.isConsumed()) break;
    }


    // The popup opens only when the right button alone is released and no handler consumed the
    // release. It is shown before the background listeners get the event.
    if ((e.isConsumed() == false) &&
        SwingUtilities.isRightMouseButton(e) &&
        !SwingUtilities.isLeftMouseButton(e))
    {
      displayPopupMenu(e);
    }

    for (int i = 0; (backgroundEventListeners != null) && (i < backgroundEventListeners.size()); i++)
    {
      MapBackgroundEventListener listener = (MapBackgroundEventListener) backgroundEventListeners.get(i);
      if (listener instanceof MouseListener) ((MouseListener) listener).mouseReleased(e);
    }
  }

  public void mouseMoved(MouseEvent e)
  {
    for (int i = eventStack.size() - 1; i >= 0; i--)
    {
      MapEventHandler eh = (MapEventHandler) eventStack.get(i);
      if (eh instanceof MouseMotionListener) ((MouseMotionListener) eh).mouseMoved(e);
      if (e.isConsumed()) break;
    }

    for (int i = 0; (backgroundEventListeners != null) && (i < backgroundEventListeners.size()); i++)
    {
      MapBackgroundEventListener listener = (MapBackgroundEventListener) backgroundEventListeners.get(i);
      if (listener instanceof MouseMotionListener) ((MouseMotionListener) listener).mouseMoved(e);
    }
  }

  public void mouseDragged(MouseEvent e)
  {
    for (int i = eventStack.size() - 1; i >= 0; i--)
    {
      MapEventHandler eh = (MapEventHandler) eventStack.get(i);
      if (eh instanceof MouseMotionListener) ((MouseMotionListener) eh).mouseDragged(e);
      if (e.isConsumed()) break;
    }

    for (int i = 0; (backgroundEventListeners != null) && (i < backgroundEventListeners.size()); i++)
    {
      MapBackgroundEventListener listener = (MapBackgroundEventListener) backgroundEventListeners.get(i);
      if (listener instanceof MouseMotionListener) ((MouseMotionListener) listener).mouseDragged(e);
    }
  }

  public void keyPressed(KeyEvent e)
  {
    for (int i = eventStack.size() - 1; i >= 0; i--)
    {
      MapEventHandler eh = (MapEventHandler) eventStack.get(i);
      if (eh instanceof KeyListener) ((KeyListener) eh).keyPressed(e);
      if (e.isConsumed()) break;
    }

    for (int i = 0; (backgroundEventListeners != null) && (i < backgroundEventListeners.size()); i++)
    {
      MapBackgroundEventListener listener = (MapBackgroundEventListener) backgroundEventListeners.get(i);
      if (listener instanceof KeyListener) ((KeyListener) listener).keyPressed(e);
    }
  }

  public void keyReleased(KeyEvent e)
  {
    for (int i = eventStack.size() - 1; i >= 0; i--)
    {
      MapEventHandler eh = (MapEventHandler) eventStack.get(i);
      if (eh instanceof KeyListener) ((KeyListener) eh).keyReleased(e);
      if (e.isConsumed()) break;
    }

    for (int i = 0; (backgroundEventListeners != null) && (i < backgroundEventListeners.size()); i++)
    {
      MapBackgroundEventListener listener = (MapBackgroundEventListener) backgroundEventListeners.get(i);
      if (listener instanceof KeyListener) ((KeyListener) listener).keyReleased(e);
    }
  }

  public void keyTyped(KeyEvent e)
  {
    for (int i = eventStack.size() - 1; i >= 0; i--)
    {
      MapEventHandler eh = (MapEventHandler) eventStack.get(i);
      if (eh instanceof KeyListener) ((KeyListener) eh).keyTyped(e);
      if (e.isConsumed()) break;
    }

    for (int i = 0; (backgroundEventListeners != null) && (i < backgroundEventListeners.size()); i++)
    {
      MapBackgroundEventListener listener = (MapBackgroundEventListener) backgroundEventListeners.get(i);
      if (listener instanceof KeyListener) ((KeyListener) listener).keyTyped(e);
    }
  }

  // Component Interface.

  @Override
  public void paint(Graphics g)
  {
    // Painting is skipped when there is no graphics context or transform.
    if ((g == null) || (transform == null)) return;

    // Set the current screen dimensions.
    transform.setSize(getSize());
    // The transform takes the current component size before update, so a resize shows up in the
    // same paint.
    transform.update();

    // Clear the opaque background before the layers, and draw the border over them at the end.
    super.paintComponent(g);

    // Set up the graphics state for 3d drawing.
    Graphics3D g3 = new Graphics3D((Graphics2D) g, transform);

    // Draw all layers.
    for (int i = 0; i < layerModel.size(); i++)
    {
      // Layers are painted in model order, so later layers draw over earlier ones. Null entries
      // are skipped.
      MapLayer layer = layerModel.get(i);
      if (layer != null) layer.paint(g3);
    }
    paintBorder(g);
  }

  public Point getLastPopupLocation()
  {
    // A new Point is returned on each call. It holds the coordinates, in this pane's space, of the
    // mouse event that opened the last popup.
    return new Point(lastPopupX, lastPopupY);
  }

  protected void createTransform()
  {
    // The default projection is Albers, centred on the configured origin, with longitude passed as
    // x and latitude as y.
    Projection p = new AlbersProjection();
    p.setOrigin(new PointXY(originLon, originLat));
    transform = Transform.createDefaultParallelTransform(p);
  }

  protected void displayPopupMenu(MouseEvent e)
  {
    // Get the menus from all the listeners and add them to a list.
    // To prevent infinite redirection recursion, we need to
    // check for listeners both in the popup listener list
    // and in the layer list. The danger here is where a user
    // uses many listeners to help create his GUI. These other
    // listeners may also be good popup listeners since the MapPane
    // does forward events everywhere it can. This could result
    // in a situation in where a single component registeres
    // as a popup listener witha the pane, but also will serve
    // as a popup listener for all the layers that are registered
    // with it. This will result in more menu items.

    // Get the popup menu items.
    ArrayList menu_list = new ArrayList();
    // This list records every source already asked, compared by identity, so an object that is
    // both a registered listener and a layer or handler contributes its items only once. Sources
    // are asked in this order: registered listeners, then layers, then handlers.
    ArrayList listeners = new ArrayList();

    // Add the listeners which are registered with the pane.
    for (int i = 0; (popupMenuListeners != null) && (i < popupMenuListeners.size()); i++)
    {
      MapPopupListener mpl = (MapPopupListener) popupMenuListeners.get(i);
      JMenuItem menus[] = mpl.getPopupMenus(e, transform);
      if (menus != null)
      {
        for (int k = 0; k < menus.length; k++)
          menu_list.add(menus[k]);
      }
      listeners.add(mpl);
    }

    // Add the layers in our models which are also listeners.
    for (int i = 0; i < layerModel.size(); i++)
    {
      MapLayer l = layerModel.get(i);

      // Ignore the layer if it is also registered as a listener.
      if (l instanceof MapPopupListener)
      {
        boolean found = false;
        for (int j = 0; j < listeners.size(); j++)
          if (l == listeners.get(j))
          {
            found = true;
            break;
          }

        if (!found)
        {
          JMenuItem menus[] = ((MapPopupListener) l).getPopupMenus(e, transform);
          if (menus != null)
          {
            for (int k = 0; k < menus.length; k++)
              menu_list.add(menus[k]);
          }
          listeners.add(l);
        }
      }
    }

    // Ask the event handler stack if anyone is interested in adding
    // items to the popup menu.
    for (int i = 0; i < eventStack.size(); i++)
    {
      // The handler stack is walked bottom to top here, unlike event dispatch.
      MapEventHandler eh = (MapEventHandler) eventStack.get(i);
      if (eh instanceof MapPopupListener)
      {
        boolean found = false;
        for (int j = 0; j < listeners.size(); j++)
          if (eh == listeners.get(j))
          {
            found = true;
            break;
          }

        // Ignore the handler if it has already been asked.
        if (!found)
        {
          JMenuItem menus[] = ((MapPopupListener) eh).getPopupMenus(e, transform);
          if (menus != null)
          {
            for (int k = 0; k < menus.length; k++)
              menu_list.add(menus[k]);
          }
          listeners.add(eh);
        }
      }
    }

    // Build the popup.
    JPopupMenu popup = new JPopupMenu("Map Options");
    // A null item marks a separator, and a run of nulls collapses into one. A null at index 0 adds
    // nothing, but a null at index 1 after a leading null still adds a separator at the top. A
    // trailing null leaves a separator at the bottom.
    boolean added_separator = false;
    for (int i = 0; i < menu_list.size(); i++)
    {
      JMenuItem mi = (JMenuItem) menu_list.get(i);

      // Null for a separator.
      if (mi != null)
      {
        popup.add(mi);
        added_separator = false;
      }
      else
      if (!added_separator && i > 0) // don't add a separator to the top
      {
        popup.addSeparator();
        added_separator = true;
      }
    }

    // The position is stored before show, so getLastPopupLocation reports where this popup opened.
    lastPopupX = e.getX();
    lastPopupY = e.getY();
    popup.show(this, lastPopupX, lastPopupY);
  }
}
