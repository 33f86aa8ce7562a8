/*
 * Lets the user change the map view: a left-button drag rectangle zooms, a middle-button drag or a
 * left drag with the right button added pans, the quick keys M, U and Z pan to the pointer or zoom
 * around the centre, and commands and menu items zoom to a coordinate box, move the camera, undo,
 * redo or reset. Drag zooms, pans, ZOOM_TO and reset end in zoomTo(PointXYZ, PointXY), which
 * clamps the camera size, sets the camera on the map pane's transform, records a snapshot in the
 * inner History and repaints. History keeps up to 25 snapshots and enables or disables the undo
 * and redo menu items to match. initialize must run before any zoom call, because it creates the
 * history and registers the tool with the map pane and tool provider; unload removes those
 * registrations.
 */
package com.misarel.genlib.map.tools;

import com.misarel.genlib.Debug;
import com.misarel.genlib.awt.MouseOutline;
import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.awt.menu.MenuPart;
import com.misarel.genlib.map.MapEventHandler;
import com.misarel.genlib.map.MapPopupListener;
import com.misarel.genlib.map.MapTool;
import com.misarel.genlib.transform.Camera;
import com.misarel.genlib.transform.PointXY;
import com.misarel.genlib.transform.PointXYZ;
import com.misarel.genlib.transform.Projection;
import com.misarel.genlib.transform.Transform;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.ToolProvider;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class ZoomTool extends MapTool implements
                       ActionListener,
                       KeyListener,
                       MapEventHandler,
                       MapPopupListener,
                       MouseMotionListener,
                       MouseListener {

	/** In nm */
    protected float minCameraWidth = 2.0f;
    /** In nm */
    protected float minCameraHeight = 2.0f;
    /** In nm */
    protected float maxCameraWidth = 5000.0f;
    /** In nm */
    protected float maxCameraHeight = 5000.0f;
    /** Max for x and y in absolute coordaintes in nm */
    protected float maxCoordinate = 12500.0f;

    /**
     * When true, a rectangle zoom or ZOOM_TO moves the projection origin to the new centre and
     * takes the projection's preferred camera position; when false, the origin stays and only the
     * camera's x and y move to the projected centre.
     */
    protected boolean projectionFollowsZoom = true;

    /**
     * Rubber-band helper fed the press, drag and release events; it is set to mode 0 before a zoom
     * rectangle and to mode 2 before a pan line.
     */
    private MouseOutline outLine;

    /**
     * Created in initialize, so zoom, undo and redo calls made before initialize have no history
     * to use.
     */
    private History zoomHistory;

    /**
     * Popup-menu copies of the three actions, handed out through menuArray; History enables and
     * disables them together with the menu-bar items.
     */
    private JMenuItem pmiUndoZoom;
    private JMenuItem pmiRedoZoom;
    private JMenuItem pmiResetZoom;

    /**
     * Menu-bar items placed in the top-level menu by initialize; they share the action handler and
     * enable state with the popup copies.
     */
    private JMenuItem miUndoZoom;
    private JMenuItem miRedoZoom;
    private JMenuItem miResetZoom;

    /**
     * Fixed array of five returned for every popup request, with null entries at both ends around
     * the three popup items.
     */
    private JMenuItem [] menuArray;

    /**
     * Reset origin for resetZoom, kept as y then x to match the "reset.coordinates" format read
     * and written by evalConfigParam and getConfigParams.
     */
    private float originY = 35;
    private float originX = -95;

    /**
     * ZOOM_TO corner x values outside this range are rejected.
     */
    private float minX = -180;
    private float maxX = 180;

    /**
     * ZOOM_TO corner y values outside this range are rejected.
     */
    private float minY = -90;
    private float maxY = 90;

    /** Saved mouse position for quick keys. */
    protected int mouseSX, mouseSY;

    /**
     * Stays 0 unless the "zoom.factor" property is set, and zoomFromCenter throws on a factor of 0
     * or less, so the U and Z quick keys need that property.
     */
    private float zoomFactor;
    /**
     * Set only from a "property zoom.use.quickkeys ..." entry; while false, mouse moves and key
     * events are ignored.
     */
    private boolean useQuickKeys = false;
    /**
     * -1 means no key is recorded.
     */
    private int keyCode = -1;
    private boolean keyBeingHeld = false;
    /**
     * Bitwise OR of the modifiers of every press since the last release, so a right press while
     * the left is held gives BUTTON1_MASK | BUTTON3_MASK; any release clears it.
     */
    private int buttonStatus = 0;

    /**
     * Uses priority 0.
     */
    public ZoomTool() {
        this(0);
    }

    /**
     * Builds the menu-bar and popup items as two parallel sets with Ctrl+U, Ctrl+E and Ctrl+R
     * accelerators; undo and redo start disabled because there is nothing to undo yet, and
     * initialize may replace the accelerators via assignShortcut.
     */
    public ZoomTool(int priority) {
        super("ZoomTool");
        setPriority(priority);

        miUndoZoom = new JMenuItem("Undo Zoom");
        miUndoZoom.addActionListener(this);
        miUndoZoom.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK));
        miUndoZoom.setEnabled(false);

        miRedoZoom = new JMenuItem("Redo Zoom");;
        miRedoZoom.addActionListener(this);
        miRedoZoom.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
        miRedoZoom.setEnabled(false);

        miResetZoom = new JMenuItem("Reset Zoom");
        miResetZoom.addActionListener(this);
        miResetZoom.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));

        pmiUndoZoom = new JMenuItem("Undo Zoom");
        pmiUndoZoom.addActionListener(this);
        pmiUndoZoom.setEnabled(false);
        pmiUndoZoom.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK));

        pmiRedoZoom = new JMenuItem("Redo Zoom");;
        pmiRedoZoom.addActionListener(this);
        pmiRedoZoom.setEnabled(false);
        pmiRedoZoom.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));

        pmiResetZoom = new JMenuItem("Reset Zoom");
        pmiResetZoom.addActionListener(this);
        pmiResetZoom.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));

        this.menuArray = new JMenuItem[5];
        this.menuArray[0] = null;
        this.menuArray[1] = pmiUndoZoom;
        this.menuArray[2] = pmiRedoZoom;
        this.menuArray[3] = pmiResetZoom;
        this.menuArray[4] = null;
        outLine = new MouseOutline();
    }

    /**
     * Each priority property defaults to 0 and the menu name to "View"; the casts need the
     * properties stored as Integer, Float and String, the types evalConfigParam stores.
     */
    public void initialize(ToolProvider tp, ConfigParam cblk) {
        super.initialize(tp, cblk);
        // The map pane is given this tool and this popup listener here, and unload takes both
        // back.
        mapper.getMapPane().push(this);
        mapper.getMapPane().addMapPopupListener(this);
        int undo_priority = 0;
        Integer priority = (Integer)getProperty("undo.menuitem.priority");
        if (priority != null) {
            undo_priority = priority.intValue();
        }
        int redo_priority = 0;
        priority = (Integer)getProperty("redo.menuitem.priority");
        if (priority != null) {
            redo_priority = priority.intValue();
        }
        int reset_priority = 0;
        priority = (Integer)getProperty("reset.menuitem.priority");
        if (priority != null) {
            reset_priority = priority.intValue();
        }

        int topmenu_priority = 0;
        priority = (Integer)getProperty("top.level.menu.priority");
        if (priority != null) {
            topmenu_priority = priority.intValue();
        }
        String menu_name = (String)getProperty("top.level.menu.name");
        if (menu_name == null) {
            menu_name = "View";
        }

        MenuList menuList = new MenuList(menu_name, topmenu_priority);
        menuList.add(new MenuPart(new JSeparator()));
        menuList.add(new MenuPart(miUndoZoom, undo_priority));
        menuList.add(new MenuPart(miRedoZoom, redo_priority));
        menuList.add(new MenuPart(miResetZoom, reset_priority));

        assignShortcut(miUndoZoom, "undo.menuitem.shortcut");
        assignShortcut(pmiUndoZoom, "undo.menuitem.shortcut");
        assignShortcut(miRedoZoom, "redo.menuitem.shortcut");
        assignShortcut(pmiRedoZoom, "redo.menuitem.shortcut");
        assignShortcut(miResetZoom, "reset.menuitem.shortcut");
        assignShortcut(pmiResetZoom, "reset.menuitem.shortcut");

        String add = (String) getProperty("add.menus");
        // With "add.menus" absent, "true" or "on" the menu is integrated; any other value leaves
        // the menu bar unchanged, though the shortcuts above are still assigned.
        if (add == null || add.equalsIgnoreCase("true") || add.equalsIgnoreCase("on")) {
            mapper.integrateMenu(this, menuList);
        }

        Float zoomFactorProperty = (Float)getProperty("zoom.factor");
        if (zoomFactorProperty != null) { zoomFactor = zoomFactorProperty.floatValue(); }

        // Routes these command names to processCommand.
        tp.add("ZOOM_TO", this);
        tp.add("UNDO_ZOOM", this);
        tp.add("REDO_ZOOM", this);
        tp.add("RESET_ZOOM", this);
        tp.add("MOVE_CAMERA", this);

        // The History constructor records the current camera at once, so the view at
        // initialization becomes the first undo state.
        zoomHistory = new History();
    }

    /**
     * Reverses the registrations made in initialize before the superclass unloads.
     */
    public void unload(ToolProvider tp) {
        mapper.getMapPane().removeMapPopupListener(this);
        mapper.getMapPane().pop(this);
        super.unload(tp);
    }

    /**
     * Camera size and position are written as comma-joined numbers, the form setCameraSize and
     * setCameraPosition parse when evalConfigParam reads them back; for example a size of 400 by
     * 300 gives "400.0,300.0".
     */
    public ConfigParam getConfigParams() {
        ConfigParam param = super.getConfigParams();
        param.setSubParam("reset.coordinates",originY+","+originX);

        PointXY cs = mapper.getMapPane().getTransform().getCamera().getSize();
        param.setSubParam("camera.size",""+cs.x+","+cs.y);
        PointXYZ cp = mapper.getMapPane().getTransform().getCamera().getPosition();
        param.setSubParam("camera.position",""+cp.x+","+cp.y+","+cp.z);

        return param;
    }

    /**
     * Bad numbers in the size and coordinate entries are caught and logged, leaving the earlier
     * values; "property" entries have the form "name value", for example "undo.menuitem.priority
     * 3" stores Integer 3 under "undo.menuitem.priority".
     */
    protected void evalConfigParam(ConfigParam cp) {
        if (cp == null) {
            return;
        }

        String key = cp.getKey();
        String val = cp.getValue();

        if (key.equalsIgnoreCase("reset.coordinates")) {
            try {
                StringTokenizer tok = new StringTokenizer(cp.getValue(), ", ");
                originY = Float.parseFloat(tok.nextToken());
                originX = Float.parseFloat(tok.nextToken());
            } catch (Exception e) {
                Debug.printStackTrace(e);
            }
        } else if (key.equalsIgnoreCase("minimum.camera.size")) {
            try {
                StringTokenizer tok = new StringTokenizer(cp.getValue(), ", ");
                float min_width = Float.parseFloat(tok.nextToken());
                float min_height = Float.parseFloat(tok.nextToken());

                // Sanity check
                if (min_width >= Float.MIN_VALUE && min_width <= 100.0f &&
                    min_height >= Float.MIN_VALUE && min_height<= 100.0f) {
                    System.out.println(" setting Zoom's minimum camera size to "+min_width+", "+min_height+" nmi");
                    minCameraWidth = min_width;
                    minCameraHeight = min_height;
                } else {
                    System.err.println(" invalid Zoom minimum camera size:"+min_width+", "+min_height);
                }
            } catch (Exception e) {
                Debug.printStackTrace(e);
            }
        } else if (key.equalsIgnoreCase("maximum.camera.size")) {
            try {
                StringTokenizer tok = new StringTokenizer(cp.getValue(), ", ");
                float max_width = Float.parseFloat(tok.nextToken());
                float max_height = Float.parseFloat(tok.nextToken());

                // Sanity check
                if (max_width >= 100.0f && max_width <= 5000.0f &&
                    max_height >= 100.0f && max_height<= 5000.0f) {
                    System.out.println(" setting Zoom's maximum camera size to "+max_width+", "+max_height+" nmi");
                    maxCameraWidth = max_width;
                    maxCameraHeight = max_height;
                } else {
                    System.err.println(" invalid Zoom maximum camera size:"+max_width+", "+max_height);
                }
            } catch (Exception e) {
                Debug.printStackTrace(e);
            }
        } else if (key.equalsIgnoreCase("projection.follows.zoom")) {

            // A null value leaves the flag as it was.
            if(val == null) { return; }

            // Any value other than true, on or yes, in any case, turns the behaviour off.
            if (val.equalsIgnoreCase("TRUE") || val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("YES") ) {
              projectionFollowsZoom = true;
            } else {
              projectionFollowsZoom = false;
            }
        } else if (key.equalsIgnoreCase("camera.size")) {
            // setCameraSize checks against the limits in force at that moment, so a size limit
            // entry takes effect for camera.size only if it is evaluated first.
            setCameraSize(cp.getValue());
        } else if (key.equalsIgnoreCase("camera.position")) {
            setCameraPosition(cp.getValue());
        } else if (key.equalsIgnoreCase("property") && (val.startsWith("top.level.menu.priority") || val.startsWith("undo.menuitem.priority") || val.startsWith("redo.menuitem.priority") || val.startsWith("reset.menuitem.priority"))) {
          StringTokenizer tok = new StringTokenizer(val);
          key = tok.nextToken();
          Integer priorityValue = new Integer(tok.nextToken());
          putProperty(key, priorityValue);
        } else if (key.equalsIgnoreCase("property") && val.startsWith("zoom.factor")) {
          StringTokenizer tok = new StringTokenizer(val);
          key = tok.nextToken();
          Float zoom_factor = new Float(tok.nextToken());
          putProperty(key, zoom_factor);
        } else if (key.equalsIgnoreCase("property") && val.startsWith("zoom.use.quickkeys")) {
          StringTokenizer tok = new StringTokenizer(val);
          key = tok.nextToken();

          val = tok.nextToken();
          if (val.equalsIgnoreCase("TRUE") || val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("YES") ) {
            useQuickKeys = true;
          } else {
            useQuickKeys = false;
          }
        } else {
          // Keys not handled here go to the superclass.
          super.evalConfigParam(cp);
        }
    }

    /**
     * Stored as an Integer property, which getPriority reads back with 0 as the default.
     */
    public void setPriority(int priority) {
        putProperty("priority", new Integer(priority));
    }

    public int getPriority() {
        Integer priorityValue = (Integer)getProperty("priority");
        return priorityValue != null ? priorityValue.intValue() : 0;
    }

    /**
     * Command names match in any case, and any other name returns null. ZOOM_TO takes NW x, NW y,
     * SE x, SE y and ignores extra arguments. MOVE_CAMERA takes x y width height, or x y z width
     * height when more than four arguments are given; for example "10 20 600 50 40" gives position
     * "10, 20, 600" and size "50, 40". The position is applied before the size, and neither is
     * recorded in the history.
     */
    public CommandResult processCommand(Command cmd) {
        String cstr = cmd.getCommand().toUpperCase();
        if (cstr.equals("ZOOM_TO")) {
            try {
                if (cmd.getArgumentCount() < 4) {
                    return new CommandResultError("Invalid number of arguments in ZOOM_TO message");
                }
                float nwx = Float.parseFloat((String) cmd.getArgument(0));
                float nwy = Float.parseFloat((String) cmd.getArgument(1));
                float sex = Float.parseFloat((String) cmd.getArgument(2));
                float sey = Float.parseFloat((String) cmd.getArgument(3));

                this.zoomTo(nwx, nwy, sex, sey);
            } catch (Exception e) {
                System.err.println("Exception parsing the ZOOM_TO arguments: "+e);
                e.printStackTrace();
                return new CommandResultError("Exception parsing the ZOOM_TO arguments: "+e);
            }
        } else if (cstr.equals("MOVE_CAMERA")) {
            try {
                int cnt = cmd.getArgumentCount();
                if (cnt < 4)
                    return new CommandResultError("Invalid number of arguments in MOVE_CAMERA message");
                String position = (String) cmd.getArgument(0) + ", "+(String) cmd.getArgument(1);
                int index = 2;
                if (cnt > 4) { // three token position
                    position = position + ", "+(String) cmd.getArgument(2);
                    index++;
                }
                String size = (String) cmd.getArgument(index);
                index++;
                size = size + ", "+(String) cmd.getArgument(index);

                this.setCameraPosition(position);
                this.setCameraSize(size);
            } catch (Exception e) {
                System.err.println("Exception parsing the MOVE_CAMERA arguments: "+e);
                e.printStackTrace();
                return new CommandResultError("Exception parsing the MOVE_CAMERA arguments: "+e);
            }
        } else if (cstr.equals("UNDO_ZOOM")) {
            this.undoZoom();
        } else if (cstr.equals("REDO_ZOOM")) {
            this.redoZoom();
        } else if (cstr.equals("RESET_ZOOM")) {
            this.resetZoom();
        } else {
            return null;
        }

        return new CommandResult("OK - "+cstr);
    }

    /**
     * The event and transform are not consulted.
     */
    public JMenuItem [] getPopupMenus(MouseEvent e, Transform transform) {
        return menuArray;
    }

    /**
     * Matches on the source item or on the action command text, so any item labelled "Reset Zoom",
     * "Undo Zoom" or "Redo Zoom" triggers the same action; reset is tested first.
     */
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        String cmd = e.getActionCommand();

        if (src == pmiResetZoom || src == miResetZoom || cmd.equalsIgnoreCase("Reset Zoom")) {
           resetZoom();
        } else if (src == pmiUndoZoom || src == miUndoZoom || cmd.equalsIgnoreCase("Undo Zoom")) {
           undoZoom();
        } else if (src == pmiRedoZoom || src == miRedoZoom || cmd.equalsIgnoreCase("Redo Zoom")) {
           redoZoom();
        }
    }

    /**
     * Mouse Listener Interface...
     */
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {}

    /**
     * Shift or Ctrl modifier bits are ORed in too, so with either held the status matches none of
     * the cases and no rectangle or pan starts.
     */
    public void mousePressed(MouseEvent e) {
        int prev_button_status = buttonStatus;
        buttonStatus |= e.getModifiers();
        if (buttonStatus == InputEvent.BUTTON1_MASK) {
            // Begin zoom rectangle drawing.
            outLine.setMode(0);
            outLine.mousePressed(e);
        } else if (buttonStatus == InputEvent.BUTTON2_MASK ||
                          buttonStatus == (InputEvent.BUTTON1_MASK |InputEvent.BUTTON3_MASK)) {
            // Move the map. First draw a line from point of mouse press to
            // where mouse was released, to give the new plot origin.
            if (prev_button_status ==  InputEvent.BUTTON1_MASK &&
                            buttonStatus == (InputEvent.BUTTON1_MASK |InputEvent.BUTTON3_MASK)) {
                Graphics g = mapper.getMapPane().getGraphics();
                outLine.mouseReleased(e, g);
                // getGraphics creates a new context each call, so it is disposed here.
                if (g != null) { g.dispose(); }
            }
            outLine.setMode(2);
            outLine.mousePressed(e);
        }
    }

    /**
     * The graphics context is taken first and released in the finally block, which also runs on
     * the early return for small rectangles.
     */
    public void mouseReleased(MouseEvent e) {
        Graphics g = mapper.getMapPane().getGraphics();
        try {
        Transform transform = mapper.getMapPane().getTransform();

        int prev_button_status = buttonStatus;
        // One release ends the whole button combination.
        buttonStatus = 0;

        // A release without a recorded press is consumed; all buttons
        // are treated as released from here on.
        if (prev_button_status == 0) { e.consume(); }

        if (prev_button_status == InputEvent.BUTTON1_MASK) {
            // Left mouse button: define new zoom area.
            outLine.mouseReleased(e, g);
            Point p1 = outLine.getStartPoint();
            Point p2 = outLine.getStopPoint();
            int width = Math.abs(p1.x - p2.x);
            int height = Math.abs(p1.y - p2.y);
            // A rectangle with either side of 7 pixels or less is ignored; for example a 50 by 5
            // drag changes nothing.
            if (width <= 7 || height <= 7) {
                // It's probably just a spurious button click, ignore it.
                return;
            }

            Dimension td = transform.getSize();
            // Centre of the rectangle in screen pixels.
            PointXY mp = new PointXY((float)(p1.x + p2.x) * 0.5f, (float)(p1.y + p2.y) * 0.5f);

            float wsf;
            float hsf;

            // A drag that ends above and to the left of its start zooms out (window over
            // rectangle, above 1); any other direction zooms in (rectangle over window, below 1).
            // For an 800 by 600 window and a 200 by 100 rectangle dragged down-right, wsf 0.25 and
            // hsf about 0.167; dragged up-left, wsf 4 and hsf 6.
            if (p2.x<p1.x && p2.y<p1.y) {
                wsf = (float)(td.width)/width;
                hsf = (float)(td.height)/height;
            } else {
                wsf = (float)(width)/td.width;
                hsf = (float)(height)/td.height;
            }

            // Both axes take the larger factor, keeping the camera's aspect ratio; in the example
            // the camera shrinks to 0.25 on both axes, keeping the whole rectangle in view, or
            // grows sixfold when zooming out.
            if ( wsf < hsf) {
                wsf = hsf; }
            else {
                hsf = wsf; }

            // Converts the centre from screen pixels into the coordinates the projection works
            // from.
            mp = transform.untransform(mp);

            Camera c = transform.getCamera();

            PointXYZ cp = c.getPosition();

            if(projectionFollowsZoom) {
                transform.getProjection().setOrigin(mp);
                cp = transform.getProjection().getPreferredPosition();
            } else {
                // Keeps the projection origin and moves only the camera's x and y onto the
                // projected centre; z is left as it was.
                mp = transform.getProjection().transform((PointXYZ)mp);
                cp.x = mp.x;
                cp.y = mp.y;
            }

            PointXY cs = c.getSize();
            cs.x *= wsf;
            cs.y *= hsf;

            // zoomTo clamps the scaled size and records the new view in the history.
            zoomTo (cp, cs);
        } else if (prev_button_status == InputEvent.BUTTON2_MASK ||
                          prev_button_status == (InputEvent.BUTTON1_MASK |InputEvent.BUTTON3_MASK)) {
            // Move the map
            outLine.mouseReleased(e, g);
            // Moves the camera so that the point under the press ends up under the release.
            panMap(outLine.getStartPoint(), outLine.getStopPoint());
            // Releases that involved the right button are marked as consumed.
            if ((prev_button_status & InputEvent.BUTTON3_MASK) != 0) {
                e.consume();
            }
        }
        } finally {
            if (g != null) { g.dispose(); }
        }
    }

    /**
     * Each entry is a three-element array: camera position, camera size, and a new PointXY holding
     * the projection origin. currentPosition indexes the entry now shown, and entries after it are
     * the redo states.
     */
    private class History {
        private ArrayList zoomStack = new ArrayList();
        /**
         * -1 means empty; the constructor records an entry at once.
         */
        private int currentPosition = -1;

        private History() {
            this.addCurrent();
        }

        /**
         * Leaves the current view as the only entry, so undo and redo both become disabled.
         */
        private void reset() {
            zoomStack.clear();
            currentPosition = -1;
            this.addCurrent();
            this.updateMenuItems();
        }

        /**
         * Entries after currentPosition are dropped before appending, so a new zoom after an undo
         * discards the redo states. With 25 entries and the newest shown, an append gives 26, the
         * oldest is removed, and currentPosition stays 24.
         */
        private void addCurrent() {
            Transform transform = mapper.getMapPane().getTransform();
            PointXY [] zm;
            zm = new PointXY[3];
            zm[0] = transform.getCamera().getPosition();
            zm[1] = transform.getCamera().getSize();
            zm[2] = new PointXY(transform.getProjection().getOrigin());

            while (zoomStack.size() > currentPosition + 1) {
                zoomStack.remove(zoomStack.size() -1);
            }

            zoomStack.add(zm);
            if (zoomStack.size() > 25) {
                zoomStack.remove(0);
            }
            currentPosition = zoomStack.size() - 1;
            updateMenuItems();
        }

        /**
         * Does nothing at the oldest entry.
         */
        private void undo() {
            if (currentPosition > 0) {
                PointXY [] zm = (PointXY [])zoomStack.get(--currentPosition);
                doZoom(zm);
                updateMenuItems();
            }
        }

        /**
         * Does nothing at the newest entry.
         */
        private void redo() {
            if (currentPosition + 1 < zoomStack.size()) {
                PointXY [] zm = (PointXY [])zoomStack.get(++currentPosition);
                doZoom(zm);
                updateMenuItems();
            }
        }

        /**
         * Undo is enabled while an older entry exists and redo while a newer one exists; both sets
         * of items are kept in step.
         */
        private void updateMenuItems() {
            boolean undo_enabled = currentPosition > 0 ? true : false;
            boolean redo_enabled = currentPosition < zoomStack.size() - 1 ? true : false;
            miRedoZoom.setEnabled(redo_enabled);
            pmiRedoZoom.setEnabled(redo_enabled);
            miUndoZoom.setEnabled(undo_enabled);
            pmiUndoZoom.setEnabled(undo_enabled);
        }

        /**
         * Restores a snapshot without adding a new one, so undo and redo only move
         * currentPosition. The projection origin is restored too, undoing an origin change made by
         * a projection-following zoom.
         */
        private void doZoom (PointXY [] zm) {
            Transform transform = mapper.getMapPane().getTransform();
            transform.getCamera().setPosition((PointXYZ)zm[0]);
            transform.getCamera().setSize(zm[1]);
            transform.getProjection().setOrigin(zm[2]);
            mapper.getMapPane().repaint();
        }
    }

    /**
     * The saved point is used by the M quick key.
     */
    public void mouseMoved(MouseEvent e) {
      if(useQuickKeys) {
        mouseSX = e.getX();
        mouseSY = e.getY();
      }
    }

    // Special listener for left and middle buttons for handling map movement.
    public void mouseDragged(MouseEvent e) {
        // Passes drags to the outline whenever the left or middle button is down, which includes
        // the left-and-right pan combination.
        if (SwingUtilities.isLeftMouseButton(e) || SwingUtilities.isMiddleMouseButton(e) ||
            (SwingUtilities.isLeftMouseButton(e) && (!SwingUtilities.isRightMouseButton(e)))) {
            Graphics g = mapper.getMapPane().getGraphics();
            outLine.mouseDragged(e, g);
            if (g != null) { g.dispose(); }
        }
    }

    /**
     * The recorded key stays until the next release while quick keys are on.
     */
    public void keyPressed(KeyEvent e) {
      if(useQuickKeys) {
        this.keyBeingHeld = true;
        this.keyCode = e.getKeyCode();
      }
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Ctrl and Shift exclude a key, leaving Ctrl+U and the other accelerators to the menu items. M
     * pans so the spot under the last saved pointer moves to the canvas centre; for an 800 by 600
     * canvas the target is (400, 300). U zooms out and Z zooms in by zoomFactor. Any release
     * clears the recorded key.
     */
    public void keyReleased(KeyEvent e) {
      if(useQuickKeys) {
        int code = e.getKeyCode();
        if( code == KeyEvent.VK_M && ( !e.isControlDown() && !e.isShiftDown() )) {
            Point base = new Point(mouseSX, mouseSY);
            Dimension d = mapper.getMapPane().getCanvas().getSize();
            Point target = new Point(d.width >> 1, d.height >> 1);
            panMap(base, target);
        } else if( code == KeyEvent.VK_U && ( !e.isControlDown() && !e.isShiftDown() )) {
            zoomFromCenter(false);
        } else if( code == KeyEvent.VK_Z && ( !e.isControlDown() && !e.isShiftDown() )) {
            zoomFromCenter(true);
        }
        clearKeyCodes();
      }
    }

    /**
     * Returns the reset origin used by resetZoom, not the current projection origin.
     */
    public PointXY getOrigin() {
        return new PointXY(originX, originY);
    }

    public void setOrigin(PointXY p) {
        originX = p.x;
        originY = p.y;
    }

    /**
     * History is reset after zoomTo, so the reset view is the only entry left and undo is
     * disabled.
     */
    public void resetZoom() {
        Projection projection =  mapper.getMapPane().getTransform().getProjection();
        projection.setOrigin(new PointXY(originX, originY));
        zoomTo(projection.getPreferredPosition(), projection.getPreferredSize());
        resetHistory();
    }

    public void undoZoom() {
        zoomHistory.undo();
    }

    public void redoZoom() {
        zoomHistory.redo();
    }

    /**
     * Clamps the size in place on the object passed in; for example (1, 6000) becomes (2, 5000).
     * The position is not checked.
     */
    public void zoomTo(PointXYZ cp, PointXY cs) {
        Transform transform = mapper.getMapPane().getTransform();

        if (cs.x < minCameraWidth) { cs.x = minCameraWidth; }
        if (cs.y < minCameraHeight) { cs.y = minCameraHeight; }
        if (cs.x > maxCameraWidth) { cs.x = maxCameraWidth; }
        if (cs.y > maxCameraHeight) { cs.y = maxCameraHeight; }

        transform.getCamera().setPosition(cp);
        transform.getCamera().setSize(cs);
        zoomHistory.addCurrent();
        mapper.getMapPane().repaint();
    }

    /**
     * Corners must lie inside the min and max x and y bounds and be at least 0.01 apart on each
     * axis; otherwise an error is printed and the view is left as it was.
     */
    public void zoomTo(float nw_x, float nw_y, float se_x, float se_y) {
        // Check the arguments...
        if (nw_x < minX || nw_x > maxX
            || nw_y < minY || nw_y > maxY
            || se_x < minX || se_x > maxX
            || se_y < minY ||se_y > maxY
            || Math.abs(nw_x - se_x) < 0.01  ||
            Math.abs(nw_y - se_y) < 0.01 ) {

          System.err.println("Invalid Zoom_To values specified");
            return;
        }
        Transform transform = mapper.getMapPane().getTransform();
        Projection p = transform.getProjection();

        PointXYZ pt1 = new PointXYZ(nw_x, nw_y, 0);
        PointXYZ pt2 = new PointXYZ(se_x, se_y, 0);

        // Corners are projected so that the camera size comes from their projected distance.
        pt1 = p.transform(pt1);
        pt2 = p.transform(pt2);

        float width  = Math.abs(pt1.x - pt2.x);
        float height = Math.abs(pt1.y - pt2.y);

        if (height < minCameraHeight) { height = minCameraHeight; }
        if (width < minCameraWidth) { width  = minCameraWidth; }

        if (height > maxCameraHeight) { height = maxCameraHeight; }
        if (width > maxCameraWidth) { width  = maxCameraWidth; }

        // The square uses the larger side; for example a projected width of 300 and height of 120
        // gives 300 by 300.
        if (height > width) { width=height; }
        else if (width > height) { height=width; }
        else { height = width; }

        // The centre is the average of the corners in input coordinates, taken before projection.
        float origin_x = (nw_x + se_x) * 0.5f;
        float origin_y = (nw_y + se_y) * 0.5f;

        Camera c = transform.getCamera();
        PointXYZ cp = c.getPosition();

        PointXY cs = c.getSize();

        if(projectionFollowsZoom) {
            p.setOrigin(new PointXY(origin_x, origin_y));
            cp = p.getPreferredPosition();
        } else {
            PointXYZ mp = transform.getProjection().transform(new PointXYZ (origin_x, origin_y, 0));
            cp.x = mp.x;
            cp.y = mp.y;
        }

        cs.x = width;
        cs.y = height;

        // The final zoomTo clamps again and records the view in the history.
        zoomTo(cp, cs);
    }

    /**
     * Zoom around the center of the screen by a factor
     * @param zoom True to zoom in, otherwise zoom out
     */
    public void zoomFromCenter (boolean zoom) {
        if (zoomFactor <= 0) {
             throw new IllegalArgumentException("zoomFromCenter: zoom_factor <= 0");
        }

        if (zoomFactor == 1.0) {
            return;
        }

        Transform transform = mapper.getMapPane().getTransform();

        float zoom_ratio = -1.0f;

        if(!zoom)  {
            zoom_ratio = zoomFactor;
        } else {
            zoom_ratio = 1.0f / zoomFactor;
        }

        PointXY camera_size = transform.getCamera().getSize();
        camera_size.x *= zoom_ratio;
        camera_size.y *= zoom_ratio;
        transform.getCamera().setSize(camera_size);
        zoomHistory.addCurrent();
        mapper.getMapPane().repaint();
    }

    /**
     * Obtains the projection origin
     * @return A point containing x (longitude) and y (latitude) of the current
     * projection origin.
     */
    public PointXYZ getMapCenter() {
        Transform transform = mapper.getMapPane().getTransform();
        PointXY point = transform.getProjection().getOrigin();
        return new PointXYZ(point.x, point.y);
    }

    /** The NW corner of the screen
     *  @return An untransformed point representing the coordinates of the top left point/corner of the screen
     */
    public PointXYZ getNW () {
        // Untransforms pixel (0, 0) of the pane.
        Transform transform = mapper.getMapPane().getTransform();
        return transform.untransform(new PointXY(0,0));
    }

    /** The SE corner of the screen
     *  @return An untransformed point representing the coordinates of the bottom right point/corner of the screen
     */
    public PointXYZ getSE () {
        Transform transform = mapper.getMapPane().getTransform();
        // Untransforms the pixel at the transform's full width and height.
        Dimension d = transform.getSize();
        return transform.untransform(new PointXY(d.width, d.height));
    }

    public int getKeyCode() {
        return keyCode;
    }

    /**
     * Called after each quick-key release.
     */
    public void clearKeyCodes() {
        keyBeingHeld = false;
        keyCode = -1;
    }

    /**
     * True between a key press and its release while quick keys are on.
     */
    public boolean aKeyWasHeld() {
        return keyBeingHeld;
    }

    public void resetHistory() {
        zoomHistory.reset();
    }

    /**
     * Accepts "x,y" or "x,y,z" separated by commas, semicolons or spaces, with z defaulting to
     * 550; for example "10;20" becomes (10, 20, 550). A parse failure is logged and the camera is
     * left as it was.
     */
    protected void setCameraPosition(String position) {
        if (position == null) {
            return;
        }
        try {
            StringTokenizer tok = new StringTokenizer(position, ",; ");
            float x = Float.parseFloat(tok.nextToken());
            float y = Float.parseFloat(tok.nextToken());
            float z = 550.0f;
            if (tok.hasMoreTokens()) {
                z = Float.parseFloat(tok.nextToken());
            }
            setCameraPosition(new PointXYZ(x, y, z));
        } catch (Exception e) {
            System.err.println("Unable to set camera position from string - "+position);
            e.printStackTrace();
        }
    }

    /**
     * Needs two numbers separated by commas, semicolons or spaces; a parse failure is logged and
     * the camera size is left as it was.
     */
    protected void setCameraSize(String size) {
        if (size == null) {
            return;
        }
        try {
            StringTokenizer tok = new StringTokenizer(size, ",; ");
            float x = Float.parseFloat(tok.nextToken());
            float y = Float.parseFloat(tok.nextToken());
            setCameraSize(new PointXY(x, y));
        } catch (Exception e) {
            System.err.println("Unable to set camera size from string - "+size);
            e.printStackTrace();
        }
    }

    /**
     * A z of 0.1 or less, or above maxCoordinate, is replaced by 550 on the point passed in; a bad
     * x or y rejects the whole position. No history entry is recorded.
     */
    protected void setCameraPosition(PointXYZ cp) {

        // Sanity checks
        if(cp.z <= 0.1f || cp.z > maxCoordinate) {
            System.err.println(" invalid zoom camera.position z value: "+cp.z);
            cp.z = 550.0f;
        }

        if(cp.x >= -maxCoordinate && cp.x <= maxCoordinate && cp.y >= -maxCoordinate && cp.y <= maxCoordinate) {
            mapper.getMapPane().getTransform().getCamera().setPosition(cp);
            mapper.getMapPane().repaint();
        } else {
            System.err.println(" invalid zoom camera.position: "+cp.x+", "+cp.y);
        }
    }

    /**
     * Sizes outside the limits are rejected, not clamped as zoomTo does; for example 1 by 50 is
     * refused with the default minimum of 2.
     */
    protected void setCameraSize(PointXY cs) {

        // Sanity check
        if(cs.x >= minCameraWidth && cs.x <= maxCameraWidth && cs.y >= minCameraHeight && cs.y <= maxCameraHeight) {
            mapper.getMapPane().getTransform().getCamera().setSize(cs);
            mapper.getMapPane().repaint();
        } else {
            System.err.println(" invalid zoom camera.size: "+cs.x+", "+cs.y);
        }
    }

    /**
     * Both screen points are converted to projected coordinates, and the camera moves by base
     * minus target. For the M key, base is the pointer and target the centre; for a drag, base is
     * the press point and target the release point. zoomTo records the result in the history.
     */
    protected void panMap(Point base, Point target) {
        Transform transform = mapper.getMapPane().getTransform();
        PointXYZ p1 = transform.untransform(new PointXY(target));
        PointXYZ p2 = transform.untransform(new PointXY(base));
        p1 = transform.getProjection().transform(p1);
        p2 = transform.getProjection().transform(p2);
        p2.subtract(p1);
        p1 = transform.getCamera().getPosition();
        p1.add(p2);
        this.zoomTo(p1, transform.getCamera().getSize());
    }

    /**
     * "NONE" in any case removes the accelerator. Otherwise the first character is upper-cased
     * and, if it is a letter, becomes a Ctrl accelerator; for example "x" gives Ctrl+X. A
     * non-letter first character leaves the current accelerator.
     */
    private void assignShortcut(JMenuItem menu_item, String property_name) {
        String property = (String)getProperty(property_name);
        if (property != null) {
            if (property.equalsIgnoreCase("NONE")) {
                menu_item.setAccelerator(null);
            } else if (property.length() >= 1) {
                char c = property.toUpperCase().charAt(0);
                if (Character.isLetter(c)) {
                    // The VK_A terms cancel, so vk equals the character code, which for A to Z
                    // matches VK_A to VK_Z.
                    int vk = KeyEvent.VK_A + (int)c - KeyEvent.VK_A;
                    menu_item.setAccelerator(KeyStroke.getKeyStroke(vk, InputEvent.CTRL_MASK));
                }
            }
        }
    }
}
