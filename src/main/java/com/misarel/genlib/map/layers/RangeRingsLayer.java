package com.misarel.genlib.map.layers;

import com.misarel.genlib.map.MapPopupListener;
import com.misarel.genlib.map.Mapper;
import com.misarel.genlib.math.GeoUtil;
import com.misarel.genlib.transform.ArrayXY;
import com.misarel.genlib.transform.Graphics3D;
import com.misarel.genlib.transform.PickLine;
import com.misarel.genlib.transform.PointXY;
import com.misarel.genlib.transform.Transform;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandListener;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * A Layer to draw range rings based on a specifed value of spacing between the range rings
 *<P>
 * Range rings are user specified circles drawn around a user specified center point (lat/lon). To
 * add range rings to a map display the user can either call the <B>addRangeRings()</B> method
 * directly, or the application can send the broadcast message for <B>ADD_RANGE_RINGS</B>. An
 * example broadcast message is,<BR>
 * <CODE>ADD_RANGE_RINGS 42.0 -72.0 100 3</CODE><BR>
 * Arguments to the message are first latitude, then longitude, the spacing between range rings,
 * and the number of rings.
 * <p>
 * Built-in keywords for the RangeRingsLayer class are:
 * <ul>
 *   <li>Ring_&lt;lat&gt;/&lt;lon&gt;, string value as "lat,lon,spacing,numrings" </li>
 * </ul>
 * <P>
 * Or send the broadcast message ...<BR>
 * <CODE>REMOVE_RANGE_RINGS 42.0 -72.0</CODE><BR>
 * Arguments to the message are the latitude/longitude of the range rings center point.<BR>
 * <p>
 * Or send the broadcast message ...<BR>
 * <CODE>CLEAR_RANGE_RINGS</CODE><BR>
 * <B>Note:</B>Since the Range Rings are attached to a specified latitude,longitude on the map
 * they are considered map properties. So besides just adding a RangeRings layer to your map
 * for proper operation, you of course need to insure you have a mapper that provides map
 * properties
 */
public class RangeRingsLayer extends AbstractLayer implements ActionListener,
                                                              MapPopupListener,
                                                              CommandListener {
  /** JPanel for range rings property settings */
  private JPanel propPanel;

  /** JList for the current range ring center points */
  private JList lRings;

  /** JButton to add a new range ring center point & settings */
  private JButton bAdd;
  /** JButton to remove a range ring center point & settings */
  private JButton bRemove;

  /**
   * This is pi/180, which converts degrees to radians.
   */
  public static final double DEG_TO_RAD = 0.017453292519943295;

  /**
   * Constructor that creates Range Rings layer with default label
   */
  public RangeRingsLayer() {
    this("Range Rings");
  }
  /**
   * Constructor that creates Range Rings layer with specified label
   */
  public RangeRingsLayer(String layerName) {
    super(layerName);
    // The ring lines and their labels share the same default color.
    putProperty("color", new Color(150,0,255));
    putProperty("labels.visible", new Boolean(true));
    putProperty("labels.color", new Color(150,0,255));
  }
  /**
   * Initialize the layer for operation and register its commands
   */
  public void initialize(Mapper mp) {
    super.initialize(mp);
    mp.add("ADD_RANGE_RINGS", this);
    mp.add("REMOVE_RANGE_RINGS", this);
    mp.add("CLEAR_RANGE_RINGS", this);
  }

  /** Get the configuration of this layer for saving session */
  public ConfigParam getConfigParams() {
    ConfigParam cblk = super.getConfigParams();
    // If the parent layer supplies no block, a new one named after this layer is used.
    if (cblk == null) cblk = new ConfigParam(getName());

    List list = getRangeRingsKeys();

    for (int i = 0; i < list.size(); i++) {
      String key = (String)list.get(i);
      String value = (String)getProperty(key);
      
      // Only string-valued ring properties are written to the saved session.
      if (value != null) cblk.setSubParam(key, value);
    } // end FOR

    return cblk;
  }

  /**
   * Rings loaded from configuration are checked with the same latitude and longitude bounds as
   * addRangeRings, but have no spacing-times-rings limit. A string that fails the check is
   * dropped without any message.
   */
  protected void evalStringProperty(String key, String value) {
    if (key.startsWith("Ring_")) {
      float vals[] = parseRingValues(value);

      // Check range of Ring values
      if ( vals != null &&
           (vals[0] >= -90.0f && vals[0] <= 90.0f ) &&   // Center Latitude
           (vals[1] >= -180.0f && vals[1] <= 180.0f) &&   // Center Longitude
           (vals[2] > 0.0f && vals[2] < 3001.0f) &&   // Ring Spacing
           (vals[3] > 0.0f && vals[3] < 501.0f)  ) // Num Rings
        putProperty(key, value);
    }
    else
      super.evalStringProperty(key,value);
  }
  /**
   * Paint range rings on the Mapper.
   * @param g Graphics context to use for painting. The Transform has
   * already been set up for transforming coordinate pairs to the viewport.
   */
  public void paint(Graphics3D g) {
    if (g == null) return;
    if (!getVisible()) return;

    Color clr = getColor();
    float thickness = getThickness();
    Font tfont = getTextFont();
    Color tclr = getTextColor();
    boolean show_text = getTextVisible();

    g.setColor(clr);
    g.setStroke(new BasicStroke((float) thickness));

    FontMetrics fm = null;

    if (show_text && tfont != null) {
      g.setFont(tfont);
      fm = g.getFontMetrics();
    }
    PointXY pt = new PointXY();
    PointXY pt1 = new PointXY();
    Point   p;

    List list = getRangeRingsKeys();

    for (int i = 0; i < list.size(); i++) {
      float center_lat;
      float center_lon;
      int r_spacing, num_rings;
      String key = (String)list.get(i);
      float values[] = parseRingValues( (String)getProperty(key));

      if (values == null) continue;

      center_lat = values[0];
      center_lon = values[1];
      // Spacing and count are truncated to int, so a stored 2.9 draws as 2.
      r_spacing = (int)values[2];
      num_rings = (int)values[3];

      pt.x = center_lon;
      pt.y = center_lat;
      p = g.transform(pt);

      // If the center does not project into the view, the whole ring set is skipped, even if its
      // outer rings would reach into the view.
      if (p == null) continue;

      g.setColor(clr);
      // This draws a 9-pixel cross at the ring center.
      g.getGraphics().drawLine(p.x,p.y-4,p.x,p.y+4);
      g.getGraphics().drawLine(p.x-4,p.y,p.x+4,p.y);

      // spacing is the radius of the current ring. With 100 nmi and 3 rings, the radii are 100,
      // 200 and 300 nmi.
      int spacing = r_spacing;

      for (int loop = 0; loop < num_rings; loop++) {
        ArrayXY ring = GeoUtil.buildRing(center_lat, center_lon, spacing, 72);

        if (ring != null) {
          g.drawPolygon(ring);

          // Each ring gets two labels, at the vertices one quarter and three quarters of the way
          // through its vertex list. Rings with 10 or fewer vertices get no label.
          if (show_text && ring.size() > 10) {
            g.setColor(tclr);

            pt1.x = ring.x[ring.size()/4];
            pt1.y = ring.y[ring.size()/4];

            p = g.transform(pt1);

            if (p != null) paintStringCentered(p.x,p.y,(spacing + "nmi"),fm,g.getGraphics());

            pt1.x = ring.x[ring.size()*3/4];
            pt1.y = ring.y[ring.size()*3/4];

            p = g.transform(pt1);

            if (p != null) paintStringCentered(p.x,p.y,(spacing + "nmi"),fm,g.getGraphics());

            g.setColor(clr);
          }
        }

        spacing += r_spacing;
      } // end FOR

    } // end FOR
  }

  /**
   * Get a JPanel to edit this layers properties.
   */
  public JComponent getPropertyPanel(Object obj) {
    // The panel is built once. The ring list is refilled from the current properties on every
    // call.
    if (propPanel == null) {
      lRings = new JList( new DefaultListModel() );
      lRings.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      JScrollPane s_pane = new JScrollPane(lRings);
      s_pane.setBorder(BorderFactory.createTitledBorder("Range Rings"));
      
      JPanel c_panel = new JPanel();
      c_panel.add(s_pane);

      bAdd = new JButton("Add...");
      bAdd.addActionListener(this);

      bRemove = new JButton("Remove");
      bRemove.addActionListener(this);

      JPanel b_panel = new JPanel(new GridLayout(2,1));
      b_panel.add(bAdd);
      b_panel.add(bRemove);

      JPanel e_panel = new JPanel();
      e_panel.add(b_panel);

      propPanel = new JPanel(new BorderLayout());     
      propPanel.add(c_panel, BorderLayout.CENTER);
      propPanel.add(e_panel, BorderLayout.EAST);
    }

    DefaultListModel lm = (DefaultListModel)lRings.getModel();
    lm.clear();

    List list = getRangeRingsKeys();

    for (int i = 0; i < list.size(); i++) {
      lm.addElement( (String)list.get(i));
    } // end FOR

    return propPanel;
  }

  /**
   * Get popup menu items to display for current location on map
   */
  public JMenuItem[] getPopupMenus(MouseEvent e, Transform t) {
    // There is always exactly one item: "Remove" when a ring center is near the cursor, otherwise
    // "Add" at the picked ground point.
    JMenuItem mi[] = new JMenuItem[1];

    float ll[] = getClosestRangeRing(e, t);

    if (ll == null) {

      PickLine pick = new PickLine(t);
      pick.pickCoordinate(new Point(e.getX(), e.getY()));

      PointXY pt = pick.getPointForZ(0.0f);
  
      // Latitude (pt.y) comes before longitude here. actionPerformed relies on that order when it
      // parses the label back.
      mi[0] = new JMenuItem("Add Range Rings (" + pt.y + "," + pt.x + ")");
      mi[0].addActionListener(this);    
    }
    else {
      mi[0] = new JMenuItem("Remove Range Rings (" + ll[0] + "," + ll[1] + ")");
      mi[0].addActionListener(this);
    }

    return mi;
  }
  /**
   * Process an ActionEvent::
   * BUTTON ADD - Add a new range ring center point
   *        REMOVE - Remove a range ring center point from display
   */
  public void actionPerformed(ActionEvent e) {
    Object obj = e.getSource();
    String cmd = e.getActionCommand();

    if (obj == bAdd)
      showPropertiesDialog();
    else if (obj == bRemove) {
      String key = (String)lRings.getSelectedValue();

      if (key != null) removeRangeRings(key);
    }
    else if (cmd.startsWith("Remove Range Rings ") || cmd.startsWith("Add Range Rings")) {
      // Splitting on space, comma and parentheses turns "Add Range Rings (42.0,-72.0)" into Add,
      // Range, Rings, 42.0, -72.0. The text must therefore match the menu labels built in
      // getPopupMenus.
      StringTokenizer tok = new StringTokenizer(cmd," ,()");

      for (int i = 0; i < 3; i++) tok.nextToken(); // skip over the "Add/Remove Range Rings" words

      float lat = Float.parseFloat( tok.nextToken() );
      float lon = Float.parseFloat( tok.nextToken() );

      if (cmd.startsWith("Add"))
        showPropertiesDialog(lat,lon);
      else
        removeRangeRings(lat, lon);
    }
  }
  /**
   * Process a Command for this layer.
   * Commands:<BR>
   * ADD_RANGE_RINGS <lat> <lon> [<spacing>] [<num rings>]<BR>
   * REMOVE_RANGE_RINGS <lat> <lon><BR>
   * CLEAR_RANGE_RINGS<BR>
   */
  public CommandResult processCommand(Command cmd) {
    // Command names are matched case-insensitively.
    String cstr = cmd.getCommand().toUpperCase();

    if (cstr.equals("ADD_RANGE_RINGS")) {
      // ADD_RANGE_RINGS <lat> <lon> [<spacing>] [<num rings>]
      if (cmd.getArgumentCount() < 2)
        return new CommandResultError("Missing arguments in ADD_RANGE_RINGS message");

      float lat, lon;
      int spacing = 100;
      int nrings = 3;

      try {
        lat = Float.parseFloat( (String)cmd.getArgument(0) );
        lon = Float.parseFloat( (String)cmd.getArgument(1) );

        // Spacing and ring count are each read when given. Missing values keep the defaults of
        // 100 nmi and 3 rings.
        if (cmd.getArgumentCount() > 2)
          spacing = Integer.parseInt( (String)cmd.getArgument(2));
        if (cmd.getArgumentCount() > 3)
          nrings = Integer.parseInt( (String)cmd.getArgument(3));

        // addRangeRings may open a modal error dialog even when called from a broadcast command,
        // and it returns false after that dialog is closed.
        if (addRangeRings(lat,lon,spacing,nrings))
          return new CommandResult("OK");
        else
          return new CommandResult("ADD_RANGE_RINGS: Some parameters were out of bounds");

      }
      catch (Exception e) {
        System.err.println("Exception parsing arguments for ADD_RANGE_RINGS message:" + e );
        return new CommandResultError("Exception parsing arguments for ADD_RANGE_RINGS message:" + e );
      }
    }
    else if (cstr.equals("REMOVE_RANGE_RINGS")) {
      // REMOVE_RANGE_RINGS <lat> <lon>
      if (cmd.getArgumentCount() < 2)
        return new CommandResultError("Missing arguments in REMOVE_RANGE_RINGS message");

      float lat, lon;

      try {
        lat = Float.parseFloat( (String)cmd.getArgument(0) );
        lon = Float.parseFloat( (String)cmd.getArgument(1) );

        removeRangeRings(lat,lon);

        return new CommandResult("OK");

      }
      catch (Exception e) {
        System.err.println("Exception parsing arguments for REMOVE_RANGE_RINGS message:" + e );
        return new CommandResultError("Exception parsing arguments for REMOVE_RANGE_RINGS message:" + e );
      }
    }
    else if (cstr.equals("CLEAR_RANGE_RINGS")) {
      clear();
      return new CommandResult("OK");
    }

    // null tells the caller that this layer does not handle the command.
    return null; // Unknown command
  }

  /**
   * Clear all range rings from the display
   */
  public void clear() {
    // The keys are copied into a separate list before any removal, so removeProperty never changes
    // the map while its key set is being iterated.
    List list = getRangeRingsKeys();
    
    for (int i = 0; i < list.size(); i++) {
      removeProperty( (String)list.get(i));
    } // end FOR

    mapPane.repaint();
  }
  /**
   * Add range rings at the specified latitude/longitude to the display.
   * @param lat latitude
   * @param lon longitude
   * @param spacing spacing between range rings, in nautical miles
   * @param num_rings number of range rings to display
   */
  public boolean addRangeRings(float lat, float lon, int spacing, int num_rings) {
    Frame f = null;

    if (mapper != null) f = mapper.getFrame();

    if (lat < -90.0f || lat > 90.0f) {
      JOptionPane.showMessageDialog(f, "Invalid value for latitude: " + lat,
                                    "Add Range Rings", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (lon < -180.0f || lon > 180.0f) {
      JOptionPane.showMessageDialog(f, "Invalid value for longitude: " + lon,
                                    "Add Range Rings", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (spacing < 1 || spacing > 3000) {
      JOptionPane.showMessageDialog(f, "Invalid value for spacing: " + spacing,
                                    "Add Range Rings", JOptionPane.ERROR_MESSAGE);
      return false;
    }

    if (num_rings < 1 || num_rings > 500) {
      JOptionPane.showMessageDialog(f, "Invalid value for Number of Rings: " + num_rings,
                                    "Add Range Rings", JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // This limits the outermost ring to 3000 nmi: 100 nmi x 30 rings is accepted, 100 x 31 is
    // rejected. The earlier bounds keep the product at or below 1,500,000, so it cannot overflow
    // an int.
    if (spacing * num_rings > 3000) {
      JOptionPane.showMessageDialog(f, "The specified span of " + (spacing*num_rings)
                                    + " (nmi) exceeds the 3000 nmi allowed extent",
                                    "Add Range Rings", JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // The key is built from Float.toString of each coordinate, so 42 and 42.0 both become
    // "Ring_42.0/-72.0". A second add at the same center overwrites that ring's settings instead
    // of adding another set.
    String key = "Ring_" + lat + "/" + lon;

    putProperty(key, "" + lat + "," + lon + "," + spacing + "," + num_rings);

    if (lRings != null) {
      DefaultListModel lm = (DefaultListModel)lRings.getModel();
      if (!lm.contains(key)) lm.addElement(key);
    }

    // Adding rings makes the layer visible even if it was hidden.
    setVisible(true);
    mapPane.repaint();

    return true;
  }
  /**
   * Remove range rings at the specified latitude/longitude from the display.
   */
  public void removeRangeRings(float lat, float lon) {
    // This must build the key exactly as addRangeRings does, because removal only matches a key
    // whose float text is identical.
    removeRangeRings("Ring_" + lat + "/" + lon);
  }
  /**
   * Get list of property names for current range rings
   */
  protected List getRangeRingsKeys() {
    // A fresh list is built on each call, in the iteration order of the property map's key set.
    ArrayList list = new ArrayList();
    Iterator keys = getProperties().keySet().iterator();

    while (keys.hasNext()) {
      String key = (String)keys.next();
      if (key != null && key.startsWith("Ring_")) list.add(key);
    }

    return list;
  }
  /**
   * Extract latitude, longitude, spacing and num rings from properties block for a range ring
   */
  protected float[] parseRingValues(String val) {
    if (val == null) return null;

    StringTokenizer tok = new StringTokenizer(val,", ");

    // A value needs exactly four tokens (lat, lon, spacing, ring count), otherwise it is treated
    // as absent.
    if (tok.countTokens() != 4) return null;

    try {
      float vals[] = new float[4];
      for (int i = 0; i < 4; i++) vals[i] = Float.parseFloat( tok.nextToken() );

      return vals;
    }
    catch (Exception e) {
      System.err.println("Error parsing range rings values: " + val);
      System.err.println(e);
      return null;
    }
  }

  /**
   * Remove a range ring from the display with key string
   */
  protected void removeRangeRings(String key) {
    removeProperty(key);

    if (lRings != null) {
      DefaultListModel lm = (DefaultListModel)lRings.getModel();
      lm.removeElement(key);
    }

    mapPane.repaint();
  }
  /**
   * Determine the closest range ring to mouse x,y
   */
  protected float[] getClosestRangeRing(MouseEvent e, Transform transform) {
    double ht = transform.getHeight();
    double x = e.getX();
    // The mouse y and the projected y are both flipped against the same height, so the distance
    // equals the unflipped screen distance.
    double y = ht - e.getY();
    double dist = 1e30; // pixels
    double val = 1e30;  // pixels
    float lat = 0.0f;
    float lon = 0.0f;
    float clat = 0.0f;
    float clon = 0.0f;
    PointXY pt = new PointXY();
  
    try {
      boolean found = false;
      List list = getRangeRingsKeys();

      for (int i = 0; i < list.size(); i++) {
        String key = (String)list.get(i);
        String value = (String)getProperty(key);

        // Any malformed or missing ring value throws here, which ends the whole search and returns
        // null, even if other rings are valid.
        StringTokenizer tok = new StringTokenizer(value, ", ");

        lat = Float.parseFloat(tok.nextToken());
        lon = Float.parseFloat(tok.nextToken());

        pt.y = lat;
        pt.x = lon;

        PointXY p = transform.transform(pt);

        if (p != null) {
          double x1 = p.x;
          double y1 = ht - p.y;
    
          // determine distance (in pixels) from range rings center
          val = Point2D.distance(x,y, x1,y1);

          // Only centers within 50 pixels count, and the nearest one wins. With no such center,
          // the caller offers "Add" instead of "Remove".
          if (val < dist && val < 50.0) // 50 pixels
          {
            found = true;
            dist = val;
            clat = lat;
            clon = lon;
          }
        } 
      } // end FOR

      if (found) {
        float ll[] = new float[2];
        ll[0] = clat;
        ll[1]  = clon;
        return ll;
      }
    } catch (Exception exp) {
      System.err.println(exp.toString());
    }

    // no range rings center within tolerance of mouse cursor

    return null;
  }
  /**
   * Show range rings properties dialog
   */
  protected void showPropertiesDialog() {
    // The default dialog values are a center of 40, -90, spacing of 100 nmi and 3 rings.
    showPropertiesDialog(40.0f, -90.0f, 100, 3);
  }
  /**
   * Show range rings properties dialog with center lat/lon specified
   */
  protected void showPropertiesDialog(float lat, float lon) {
    showPropertiesDialog(lat,lon,100,3);
  }
  /**
   * Show range rings properties dialog
   */
  protected void showPropertiesDialog(float lat, float lon, int spacing, int num_rings) {
    JTextField tfSpacing = new JTextField("" + spacing, 6);
    JTextField tfCenterLat = new JTextField("" + lat, 6);
    JTextField tfCenterLon = new JTextField("" + lon, 6);
    JTextField tfNumRings = new JTextField("" + num_rings, 6);
      
    JPanel ctrP = new JPanel(new GridLayout(4,1));
    ctrP.add(tfCenterLat);
    ctrP.add(tfCenterLon);
    ctrP.add(tfSpacing);
    ctrP.add(tfNumRings);
    
    JPanel wP = new JPanel(new GridLayout(4,1));
    wP.add(new JLabel("  Latitude: "));
    wP.add(new JLabel("  Longitude:  "));
    wP.add(new JLabel("  Spacing: "));
    wP.add(new JLabel("  # of Rings: "));
    
    JPanel eP = new JPanel(new GridLayout(4,1));
    eP.add(new JLabel(" dec deg.  "));
    eP.add(new JLabel(" dec deg.  "));
    eP.add(new JLabel(" nmi "));
    eP.add(new JLabel(" (from center)"));
    
    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.setBorder(new TitledBorder("Range Ring Settings"));
    centerPanel.add(ctrP, BorderLayout.CENTER);
    centerPanel.add(wP, BorderLayout.WEST);
    centerPanel.add(eP, BorderLayout.EAST);
    centerPanel.add(new JPanel(), BorderLayout.NORTH);
    centerPanel.add(new JPanel(), BorderLayout.SOUTH);
    
    Frame f = null;

    if (mapper != null) f = mapper.getFrame();

    int resp = JOptionPane.showConfirmDialog(f, centerPanel, "Add Range Rings", 
                                             JOptionPane.OK_CANCEL_OPTION, 
                                             JOptionPane.PLAIN_MESSAGE);
    
    // Cancel or closing the dialog adds nothing.
    if (resp != JOptionPane.OK_OPTION) return;
     
    try {
      spacing = Integer.parseInt(tfSpacing.getText() );
      lat = Float.parseFloat(tfCenterLat.getText() );
      lon = Float.parseFloat(tfCenterLon.getText() );
      num_rings = Integer.parseInt(tfNumRings.getText() );
    
      // The result is ignored because addRangeRings reports its own range errors in a dialog.
      addRangeRings(lat,lon,spacing,num_rings);
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(f, 
                                    "Invalid values for latitude, longitude or spacing:\n" + e.toString(),
                                    "Add Range Rings", 
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
  }
}
