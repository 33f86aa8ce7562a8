package com.misarel.genlib.awt.display;

import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.awt.menu.MenuPart;
import com.misarel.genlib.util.ConfigParam;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * <HTML>
 * A display layout manager used for multi-document interface (MDI)
 * environments.  It is built on a JDesktopPane container and manages a group
 * of JInternalFrame objects.
 */

public class MDIDisplayLayout extends DisplayLayout 
  implements ActionListener, InternalFrameListener, ComponentListener {

  /**
   * The default name of this layout.
   */
  protected String layoutName = "MDI Display Layout";

  private JDesktopPane desktop = new JDesktopPane();
  private Map displayMap;
  private Map frameMap;
  private MenuList dMenus;
  private ConfigParam cfgParams;
  private boolean isDisposing;
  private boolean initialized;
  private boolean menusAdded;

  /**
   * Creates a new MDILayout manager with the given DisplayManager <code>dm</code>.
   * The manager must subsequently be initialized with a call to <code>initialize()</code>.
   */
  public MDIDisplayLayout(DisplayManager dm) {
    super(dm);
    // Drags and resizes draw only an outline until the mouse is released.
    desktop.putClientProperty("JDesktopPane.dragMode", "outline");
    desktop.putClientProperty("JDesktopPane.resizeMode", "outline");
    desktop.setOpaque(false);
    // Resize events from the desktop keep maximized frames matched to its size.
    desktop.addComponentListener(this);
    displayMap = new HashMap();
    frameMap = new HashMap();
    menusAdded = false;
    isDisposing = false;
    initialized = false;
    cfgParams = null;
    dMenus = null;
  }

  /**
   * Returns the name of this layout manager.
   */
  public String getName() {
    // Returns a copy, so callers cannot share the field's String instance.
    return new String(layoutName);
  }

  /**
   * This method must be called before this layout object is used.  It adds the
   * desktop to the multi-display area and adds the default menus to the application.
   */
  public void initialize() {
    // Menus built by addDefaultMenus while another layout was current are passed up here.
    // menusAdded keeps them from being added twice.
    if (dMenus != null && !menusAdded && displayManager != null) {
      displayManager.addApplicationMenus(dMenus,this);
      menusAdded = true;
    }
    Container c = displayManager.getDisplayLayoutComponent();
    if (c != null) {
      c.add(desktop,BorderLayout.CENTER);
    }
    isDisposing = false;
    // Saved placement takes priority over the default cascade.
    if (cfgParams != null) setConfigParams(cfgParams);
    else cascade();
    // Frames added before initialization stay hidden, because addDisplay shows them only once
    // initialized is set, so they are revealed here.
    JInternalFrame[] frms = desktop.getAllFrames();
    for (int i = 0; frms != null && i < frms.length; i++) {
      frms[i].show();
    }
    selectTopmostFrame();
    initialized = true;
  }

  /**
   * Disposes this object.  This method must be called when this layout is no
   * longer in use by the DisplayManager.
   */
  public void dispose() {
    // Set before the frames are disposed, because each dispose fires internalFrameClosed, and that
    // handler must not hand every frame back to the display manager while the whole layout is
    // being torn down.
    isDisposing = true;
    JInternalFrame[] frms = desktop.getAllFrames();
    if (frms == null) return;
    for (int i = 0; i < frms.length; i++) {
      frms[i].removeAll();
      frms[i].dispose();
    }
    desktop.removeAll();
    displayMap.clear();
    frameMap.clear();
    if (displayManager != null) {
      Container c = displayManager.getDisplayLayoutComponent();
      if (c != null) c.remove(desktop);
      removeDefaultMenus();
    }
    initialized = false;
  }

  /**
   * Creates the default menus for this layout manager and passes them up to
   * the displayManager.
   */
  public void addDefaultMenus() {
    if (menusAdded) return;
    JMenuItem mi;
    if (dMenus == null) {
      dMenus = new MenuList("Window");
      dMenus.add(new MenuPart(new JSeparator()));
      dMenus.add(new MenuPart(mi = new JMenuItem("Cascade")));
      mi.addActionListener(this);
      dMenus.add(new MenuPart(mi = new JMenuItem("Tile Horizontally")));
      mi.addActionListener(this);
      dMenus.add(new MenuPart(mi = new JMenuItem("Tile Vertically")));
      mi.addActionListener(this);
      dMenus.add(new MenuPart(new JSeparator()));
    }
    // Menus are only handed up while this is the manager's current layout. Otherwise initialize
    // adds them later.
    if (displayManager != null && displayManager.getDisplayLayout() == this) {
      displayManager.addApplicationMenus(dMenus,this);
      menusAdded = true;
    }
  }

  /**
   * Removes the default menus contained by this layout from the display manager.
   */
  public void removeDefaultMenus() {
    if (dMenus != null && menusAdded) {
      if (displayManager != null) {
        displayManager.removeApplicationMenus(this);
        menusAdded = false;
      }
    }
  }

  /**
   * Adds the display to this layout manager.  This method first checks to see if
   * the Display's component is a <code>JInternalFrame</code>; if it is, the
   * display is added to the desktop directly.  Otherwise, a JInternalFrame
   * is created and the Display's component is added to it.<P>
   *
   * The new JInternalFrame is also added to an internal map.  This creates the
   * internal reference between the Displays and the JInternalFrame objects.<P>
   *
   * This obeys the CLOSE_ACTION parameter <code>CLOSE_ACTION</code>.
   */
  public void addDisplay(Display d) {
    if (d == null) return;
    JInternalFrame frm = null;
    JComponent c = d.getDisplay();
    String title = d.getName();
    // A Display whose component is already an internal frame is used as is. Only then does a null
    // Display name fall back to the frame's title.
    if (c instanceof JInternalFrame) {
      frm = (JInternalFrame)c;
      if (title == null) title = frm.getTitle();
    }
    else {
      frm = new JInternalFrame(title,true,true,true,true);
      Container con = frm.getContentPane();
      if (con != null) con.add(c);
    }
    if (frm == null) return;
    // Missing or unrecognised CLOSE_ACTION values, compared without regard to case, leave the
    // frame hidden on close. DO_NOTHING_ON_CLOSE also removes the close button.
    int close_op = WindowConstants.HIDE_ON_CLOSE;
    String closeAction = (String)d.getProperty("CLOSE_ACTION");
    if (closeAction != null) {
      if (closeAction.equalsIgnoreCase("DISPOSE_ON_CLOSE"))
        close_op = WindowConstants.DISPOSE_ON_CLOSE;
      else if (closeAction.equalsIgnoreCase("DO_NOTHING_ON_CLOSE")) {
        close_op = WindowConstants.DO_NOTHING_ON_CLOSE;
        frm.setClosable(false);
      }
    }
    frm.setDefaultCloseOperation(close_op);
    frm.addInternalFrameListener(this);
    try {
      // Frames go on the palette layer of the desktop.
      desktop.add(frm,JLayeredPane.PALETTE_LAYER);
      // The two maps are always updated together, so each Display maps to one frame and back.
      displayMap.put(d,frm);
      frameMap.put(frm,d);
      setFrameConfigParams(frm);
      if (initialized) frm.show();
      selectTopmostFrame();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes a Display from this layout manager.
   */
  public void removeDisplay(Display d) {
    if (d == null) return;
    JInternalFrame frm = (JInternalFrame)displayMap.get(d);
    if (frm == null) return;
    frameMap.remove(frm);
    displayMap.remove(d);
    // The maps are cleared before the dispose, so the internalFrameClosed event it fires finds no
    // Display and returns at once instead of calling removeDisplay again.
    if (frm != null) frm.dispose();
  }

  /**
   * Returns <code>true</code> if the given Display is managed by this layout
   * manager; <code>false</code> otherwise.
   */
  public boolean isDisplayed(Display dis) {
    if (displayMap.get(dis) != null) return true;
    return false;
  }

  /**
   * Returns the frame for this application.  This method
   * overrides the implementation in DisplayLayout to
   * return the application's frame; it does not return
   * the frame that contains the given Display.
   */
  public JFrame getFrame(Display d) {
    if (displayManager == null) return null;
    return displayManager.getFrame();
  }

  /**
   * Returns the Display of the topmost frame.  If there is none,
   * <code>null</code> is returned.
   */
  public Display getActiveDisplay() {
    JInternalFrame frm = getTopmostFrame();
    if (frm == null) return null;
    return (Display)frameMap.get(frm);
  }

  /**
   * Makes the given Display active (i.e., moves it to the front and selects its
   * JInternalFrame).
   */
  public boolean setActive(Display d) {
    if (d == null) return false;
    // Returns false for a Display this layout does not hold, or when a veto stops the selection.
    JInternalFrame frm = (JInternalFrame)displayMap.get(d);
    if (frm == null) return false;
    try {
      if (frm.isIcon()) frm.setIcon(false);
      if (!frm.isVisible()) frm.setVisible(true);
      frm.moveToFront();
      frm.setSelected(true);
      return true;
    }
    catch (PropertyVetoException e) {
      System.err.println("Unable to set Display "+frm.getTitle()+" active: "+e);
      return false;
    }
  }

  /**
   * Makes the Display with the given name active (i.e., moves it to the front and
   * selects its JInternalFrame).
   */
  public boolean setActive(String name) {
    return selectFrameByTitle(name);
  }

/*=======================  CONFIGURATION METHODS  =======================*/

  /**
   * Sets the configuration parameters for this layout.  The frame settings are
   * saved and can be retrieved with <code>getConfigParams()</code>.
   */
  public void setConfigParams(ConfigParam cp) {
    if (cp == null) return;
    cfgParams = cp;
    JInternalFrame[] frames = desktop.getAllFrames();
    // The parameters are kept even when there are no frames yet. addDisplay applies them to each
    // frame as it arrives.
    if (frames == null || frames.length <= 0) return;
    List sparams = cfgParams.getSubParams();
    for (int i = 0; i < sparams.size(); i++) {
      ConfigParam p = (ConfigParam)sparams.get(i);
      String key = p.getKey();
      for (int j = 0; j < frames.length; j++) {
        // Keys are frame titles with spaces replaced by underscores. Only the first frame with a
        // matching title gets the placement.
        if (frames[j].getTitle().replace(' ','_').equals(key)) {
          setFrameConfigParams(frames[j],p);
          break;
        }
      }
    }
  }

  /**
   * Returns the configuration parameters for this layout.  If no preferences
   * have been specified yet with <code>setConfigParams()</code>, default
   * values are set.  <i>Note that this method always returns the
   * same ConfigParam object.</i>
   */
  public ConfigParam getConfigParams() {
    if (cfgParams == null) {
      cfgParams = new ConfigParam(layoutName.replace(' ','_'));
    }
    JInternalFrame[] frames = desktop.getAllFrames();
    if (frames == null) return cfgParams;
    // The same object is filled in on every call, overwriting earlier values for the same title.
    // For example, "Flight List" at 30,10, sized 400x300 and iconified, is stored under
    // "Flight_List" as "30,10,400,300,ICONIZED".
    for (int i = frames.length - 1; i >= 0; i--) {
      int x = frames[i].getX();
      int y = frames[i].getY();
      int width = frames[i].getWidth();
      int height = frames[i].getHeight();
      String key = frames[i].getTitle().replace(' ','_');
      String value = x+","+y+","+width+","+height;
      if (frames[i].isIcon()) value += ",ICONIZED";
      if (frames[i].isMaximum()) value += ",MAXIMIZED";
      if (frames[i].isSelected()) value += ",ACTIVE";
      cfgParams.setSubParam(key,value);
    }
    return cfgParams;
  }

  /*
   * Assigns the frame parameters to the given frame.  If no configuration
   * parameter exists for the frame, it is given a default placement.
   */
  private void setFrameConfigParams(JInternalFrame frm) {
    // The desktop may not be laid out yet. A size of 6 or less is replaced by 640x480, giving a
    // default frame of 426x320 at (30,10).
    int h = desktop.getHeight();
    int w = desktop.getWidth();
    if (h <= 6 || w <= 6) { h = 480; w = 640; }
    ConfigParam p = null;
    if (cfgParams != null) {
      List sparams = cfgParams.getSubParams();
      for (int i = 0; i < sparams.size(); i++) {
        p = (ConfigParam)sparams.get(i);
        // p stays non-null only when a sub-parameter key equals the title with spaces turned into
        // underscores.
        if (p.getKey().equals(frm.getTitle().replace(' ','_'))) break;
        p = null;
      }
    }
    if (p != null) setFrameConfigParams(frm,p);
    else frm.reshape(30,10,w*2/3,h*2/3);
  }

  /*
   * Assigns the frame parameter p to the given frame.
   */
  private boolean setFrameConfigParams(JInternalFrame frm, ConfigParam p) {
    if (frm == null || p == null) return false;
    String key = p.getKey();
    String value = p.getValue();
    // Both commas and spaces separate fields. A value with fewer than four fields leaves the frame
    // untouched.
    StringTokenizer tok = new StringTokenizer(value,", ");
    if (tok.countTokens() < 4) return false;
    int x = Integer.parseInt(tok.nextToken());
    int y = Integer.parseInt(tok.nextToken());
    int width = Integer.parseInt(tok.nextToken());
    int height = Integer.parseInt(tok.nextToken());
    // Flags are found anywhere in the value string. An iconified frame is never maximized or
    // selected here, even if those flags are also present.
    boolean icon = (value.indexOf("ICONIZED") != -1);
    boolean active = (value.indexOf("ACTIVE") != -1);
    boolean max = (value.indexOf("MAXIMIZED") != -1);
    try {
      frm.reshape(x,y,width,height);
      if (icon) frm.setIcon(true);
      else {
        if (max) frm.setMaximum(true);
        if (active) frm.setSelected(true);
      }
      return true;
    }
    catch (Exception e) {
      System.err.println("Unable to set placement parameters for "+
                          key+": "+e);
      return false;
    }
  }

/*=======================  FRAME MANIPULATION METHODS  =======================*/

  /**
   * Returns the topmost frame in the layout, or null if no frames are present.
   */
  public JInternalFrame getTopmostFrame() {
    JInternalFrame[] frames = desktop.getAllFrames();
    // Index 0 of getAllFrames is treated as the frontmost frame throughout this class.
    if (frames != null && frames.length > 0) return frames[0];
    return null;
  }

  /**
   * Returns the frame that is currently selected or null if none.
   */
  public JInternalFrame getSelectedFrame() {
    JInternalFrame[] frames = desktop.getAllFrames();
    if (frames == null) return null;
    JInternalFrame frm = null;
    for (int i = 0; i < frames.length; i++) {
      if (frames[i].isSelected()) {
        frm = frames[i];
        break;
      }
    }
    return frm;
  }

  /**
   * Returns the frame having the given name or null if none is found.
   */
  public JInternalFrame findFrame(String name) {
    if (name == null || name.length() <= 0) return null;
    JInternalFrame[] frames = desktop.getAllFrames();
    if (frames == null) return null;
    JInternalFrame frm = null;
    for (int i = 0; i < frames.length; i++) {
      frm = frames[i];
      // Titles must match exactly, including case. The first match wins.
      if (frm.getTitle().equals(name)) break;
      frm = null;
    }
    return frm;
  }

  /**
   * Selects the frame having the given title and moves it to the front.
   * @param title the title of the frame to be selected
   * @return true if the frame was selected; false if the frame was
   *              not selected for any reason
   */
  public boolean selectFrameByTitle(String title) {
    if (title == null || title.length() <= 0) return false;
    JInternalFrame[] frames = desktop.getAllFrames();
    if (frames == null) return false;
    JInternalFrame frm = null;
    for (int i = 0; i < frames.length; i++) {
      frm = frames[i];
      if (frm.getTitle().equals(title)) break;
      frm = null;
    }
    if (frm == null) return false;
    try {
      if (frm.isIcon()) frm.setIcon(false);
      if (!frm.isVisible()) frm.setVisible(true);
      frm.moveToFront();
      frm.setSelected(true);
      return true;
    }
    catch (PropertyVetoException e) {
      System.err.println("Unable to select frame "+title+": "+e);
      return false;
    }
  }

  /**
   * Closes all frames in the layout.
   */
  public void closeAllFrames() {
    JInternalFrame[] frames = desktop.getAllFrames();
    if (frames == null) return;
    for (int i = 0; i < frames.length; i++) {
      // Closable frames that belong to a Display are removed through the manager, so it learns of
      // the removal. Unmapped frames are simply disposed. Non-closable frames are hidden only if
      // their close operation is HIDE_ON_CLOSE, and otherwise stay open.
      if (frames[i].isClosable()) {
        Display d = (Display)frameMap.get(frames[i]);
        if (d != null) {
          if (displayManager != null) displayManager.removeDisplay(d);
          else removeDisplay(d);
        }
        else frames[i].dispose();
      }
      else if (frames[i].getDefaultCloseOperation() == WindowConstants.HIDE_ON_CLOSE) {
        frames[i].setVisible(false);
      }
    }
  }

  /**
   * Refreshes (repaints) all frames in the layout.
   */
  public void refreshAllFrames() {
    JInternalFrame[] frames = desktop.getAllFrames();
    if (frames == null) return;
    for (int i = 0; i < frames.length; i++) {
      frames[i].repaint();
    }
  }

  /**
   * Cascades all JInternalFrames in the layout.
   */
  public void cascade() {
    int h = desktop.getHeight();
    int w = desktop.getWidth();
    int locX = 15, locY = 15;
    if (w <= 5) w = 640;
    if (h <= 5) h = 480;
    JInternalFrame[] frames = desktop.getAllFrames();
    if (frames == null || frames.length <= 0) return;
    // All frames are restored from icons first, so none is left iconified in the cascade.
    for (int i = frames.length - 1; i >= 0; i--) {
      makeIcon(frames[i],false);
    }
    // Frames are placed from the back (last index) to the front, and each is raised as it is
    // placed, so the former topmost frame ends on top. With three frames they land at (15,15),
    // (35,45) and (55,75), each two thirds of the desktop size.
    for (int i = frames.length - 1; i >= 0; i--) {
      frames[i].setBounds(locX,locY,w*2/3,h*2/3);
      frames[i].toFront();
      locX += 20; locY += 30;
    }
  }

  /**
   * Tiles the JInternalFrames horizontally.
   */
  public void tileHorizontally() {
    int h = desktop.getHeight();
    int w = desktop.getWidth();
    if (w <= 5) w = 640;
    if (h <= 5) h = 480;
    JInternalFrame[] frames = desktop.getAllFrames();
    if (frames == null || frames.length <= 0) return;
    int numfrms = frames.length;
    // Integer division. A 600-pixel desktop with 4 frames gives rows 150 high, and any remainder
    // is left empty at the bottom.
    int mHt = h / numfrms;
    // A 1-pixel margin is left on each side.
    int mWt = w - 2;
    int locX = 1, locY = 1;
    for (int i = 0; i < frames.length; i++) {
      frames[i].setBounds(locX,locY,mWt,mHt);
      makeIcon(frames[i],false);
      locY += mHt;
    }
  }

  /**
   * Tiles the JInternalFrames vertically.
   */
  public void tileVertically() {
    int h = desktop.getHeight();
    int w = desktop.getWidth();
    if (w <= 5) w = 640;
    if (h <= 5) h = 480;
    JInternalFrame[] frames = desktop.getAllFrames();
    if (frames == null || frames.length <= 0) return;
    int numfrms = frames.length;
    int mHt = h - 2;
    // Same as tileHorizontally, with columns of w / numfrms pixels.
    int mWt = w / numfrms;
    int locX = 1, locY = 1;
    for (int i = 0; i < frames.length; i++) {
      frames[i].setBounds(locX,locY,mWt,mHt);
      makeIcon(frames[i],false);
      locX += mWt;
    }
  }

  /**
   * Arranges the JInternalFrame icons.
   */
  public void arrangeIcons() {
    JInternalFrame frm = null;
    JInternalFrame[] frames = null;
    int iconCnt = 0;
    try {
      frames = desktop.getAllFrames();
    }
    catch (Exception e) {
      System.err.println(
        "Exception - unable to get all Frames: "+e.toString());
      return;
    }
    for (int i = 0; i < frames.length; i++) {
      if (frames[i].isVisible() && frames[i].isIcon()) iconCnt += 1;
    }
    if (iconCnt <= 0) return;
    int height = desktop.getBounds().height;
    int yPos = height;
    int width = desktop.getBounds().width;
    int xPos = 0;
    Dimension dim = null;
    for (int i = 0 ; i < frames.length ; i++) {
      frm = frames[i];
      if (frm.isVisible() && frm.isIcon()) {
        dim = frm.getDesktopIcon().getSize();
        int iWidth = dim.width;
        int iHeight = dim.height;
        // Icons are laid out from the bottom-left corner, and rows wrap upward. The first icon's
        // height sets the bottom row.
        if (yPos == height) yPos = height - iHeight;
        // xPos != 0 keeps an icon wider than the desktop on its own row instead of wrapping
        // forever.
        if ((xPos + iWidth) > width && xPos != 0) {
          xPos = 0;
          yPos -= iHeight ;
        }
        frm.getDesktopIcon().setLocation(xPos, yPos);
        xPos += iWidth;
      }
    }
  }

  /**
   * Selects the topmost frame, if any.
   */
  public void selectTopmostFrame() {
    JInternalFrame[] frames = desktop.getAllFrames();
    if (frames != null && frames.length > 0) {
      try {
        // The topmost frame is selected, restored if iconified, and every other frame is
        // deselected.
        frames[0].setSelected(true);
        if (frames[0].isIcon()) frames[0].setIcon(false);
        for (int i = 1; i < frames.length; i++) {
          frames[i].setSelected(false);
        }
      }
      catch (Exception e) {
        System.err.println("Unable to select topmost Frame: "+e);
      }
    }
  }

  /**
   * Makes all frames that were maximized the same size as the desktop.
   */
  private void updateMaximizedFrames() {
    try {
      JInternalFrame[] frames = desktop.getAllFrames();
      if (frames == null || frames.length <= 0) return;
      int h = desktop.getHeight();
      int w = desktop.getWidth();
      for (int i = 0; i < frames.length; i++) {
        int fw = frames[i].getWidth(), fh = frames[i].getHeight();
        // A maximized frame is resized to the desktop when it is more than 3 pixels smaller in
        // both directions, or larger than the desktop in both. Smaller differences are ignored.
        if (frames[i].isMaximum() &&
            (fw < (w - 3) && fh < (h - 3) ||
             fw > w && fh > h)) {
          frames[i].setBounds(0,0,w,h);
        }
      }
    }
    catch (Exception e) {
      System.err.println("Unable to update maximized frames: "+e);
    }
  }

  /**
   * Changes the icon state only when it differs from the request. A vetoed change is reported and
   * ignored.
   */
  private void makeIcon(JInternalFrame frm, boolean icon) {
    if (frm == null) return;
    try {
      if (icon && !frm.isIcon()) {
        frm.setIcon(true);
      }
      if (!icon && frm.isIcon()) {
        frm.setIcon(false);
      }
    }
    catch (Exception e) {
      System.err.println("Unable to set icon state for "+frm.getTitle());
    }
  }

  /* Handles menu selection from the standard menu items.
  */
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    // Commands are matched without regard to case. Menu items use their label as the command. Any
    // other command is taken as a frame title, so a frame titled like one of these commands cannot
    // be selected this way.
    if (cmd.equalsIgnoreCase("CASCADE")) cascade();
    else if (cmd.equalsIgnoreCase("TILE HORIZONTALLY") ||
             cmd.equalsIgnoreCase("TILE HORIZONTAL")) tileHorizontally();
    else if (cmd.equalsIgnoreCase("TILE VERTICALLY") ||
             cmd.equalsIgnoreCase("TILE VERTICAL")) tileVertically();
    else if (cmd.equalsIgnoreCase("ARRANGE ICONS") ||
             cmd.equalsIgnoreCase("ARRANGE ALL")) arrangeIcons();
    else if (cmd.equalsIgnoreCase("CLOSE ALL")) closeAllFrames();
    else selectFrameByTitle(cmd);
  }

  /* Handles internal frame activation from the layout's desktop.
  */
  public void internalFrameActivated(InternalFrameEvent e) {
    JInternalFrame f = (JInternalFrame)e.getSource();
    Display d = (Display)frameMap.get(f);
    if (d != null) {
      // The manager is told first, then the Display is marked active.
      if (displayManager != null) displayManager.displayActivated(d);
      d.setActive(true);
    }
  }

  /* Handles internal frame deactivation from the layout's desktop.
  */
  public void internalFrameDeactivated(InternalFrameEvent e) {
    JInternalFrame f = (JInternalFrame)e.getSource();
    Display d = (Display)frameMap.get(f);
    if (d != null) {
      d.setActive(false);
    }
  }

  /* Handles internal frame closed from the layout's desktop.
  */
  public void internalFrameClosed(InternalFrameEvent e) {
    JInternalFrame f = (JInternalFrame)e.getSource();
    Display d = (Display)frameMap.get(f);
    if (d == null) return;
    d.setActive(false);
    if (displayManager != null) {
      // While disposing, the manager is not told about closed frames. Without a manager, the
      // Display is dropped from this layout alone.
      if (!isDisposing) displayManager.removeDisplay(d);
    }
    else removeDisplay(d);
  }

  /* Handles internal frame closing from the layout's desktop.
  */
  public void internalFrameClosing(InternalFrameEvent e) {
  }

  /* Handles internal frame opened.
  */
  public void internalFrameOpened(InternalFrameEvent e) {
  }

  /* Handles internal frame deiconified.
  */
  public void internalFrameDeiconified(InternalFrameEvent e) {
  }

  /* Handles internal frame iconified.
  */
  public void internalFrameIconified(InternalFrameEvent e) {
  }

  /* Handles the event triggered when the desktop is resized.
  */
  public void componentResized(ComponentEvent e) {
    updateMaximizedFrames();
  }

  /* Handles the event triggered when the desktop is moved.
  */
  public void componentMoved(ComponentEvent e) {
  }

  /* Handles the event triggered when the desktop is hidden.
  */
  public void componentHidden(ComponentEvent e) {
  }

  /* Handles the event triggered when the desktop is shown.
  */
  public void componentShown(ComponentEvent e) {
  }
}
