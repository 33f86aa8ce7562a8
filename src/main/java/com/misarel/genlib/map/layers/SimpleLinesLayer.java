package com.misarel.genlib.map.layers;

import com.misarel.genlib.transform.ArrayXY;
import com.misarel.genlib.transform.Graphics3D;
import com.misarel.genlib.transform.PointXY;
import com.misarel.genlib.util.ConfigParam;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * This class contains list of lines.
 *
 */

public class SimpleLinesLayer extends AbstractFilteredLayer
    implements ItemListener, ActionListener, DocumentListener
{


  /**
   * These values are indices into lineTypesString and into the line type combo box, so all three
   * must keep the same order.
   */
  public static final  int SOLID_LINE       = 0;           // these are the line types
  public static final  int DASHED_LINE      = 1;

  public static final String[] lineTypesString = { "solid", "dashed" };


  // *************************************************************************
  // ****                         VARIABLES                              *****
  // *************************************************************************

  // List containing the ArrayXY line objects
  protected List           lineObjects;

  /**
   * The components are created on the first getPropertyPanel call and are null until then. The
   * listeners test for null for this reason.
   */
  protected JPanel         propPanel;                       // the property panel
  protected JComboBox      cbLineType;                      // the line type combo box
  protected JTextField     tfDash;                          // the dash pattern text field
  protected JTextField     tfLSpacing;                      // the labels spacing text field
  protected JCheckBox      cbShowNodes;                     // the show nodes checkbox


  // *************************************************************************
  // ****                      CONSTRUCTORS                              *****
  // *************************************************************************


/** Default constructor with name "Basic Lines Map Layer".*/

  public SimpleLinesLayer()
  {
    this("Basic Lines Map Layer", null, null);
  }


/**
 * Create empty line layer, set name. Associate the given name to label layer.
 *
 * @param layerName the map layer name to set.
 *
 */

  public SimpleLinesLayer(String layerName)
  {
    this(layerName, null, null);
  }


/**
 * This method sets data object names and lines belonging to this layer, and
 * sets default properties for this layer. The lines are copied into a new
 * List, the line objects themselves are not copied.
 *
 * @param layerName the map layer name to set.
 * @param objNames  the List of String object names in this layer, or
 *                  <tt>null</tt> to remove all points from the layer.
 * @param lines     the List of <tt>ArrayXY</tt> line objects in this layer, or
 *                  <tt>null</tt> to remove all points from the layer.
 *
 * @throws IllegalArgumentException if one or more of the lines are not <tt>ArrayXY</tt> objects.
 *
 */

  public SimpleLinesLayer(String layerName, List objNames, List lines)
  {
    // Names and lines are stored as given. Their sizes are not compared here, and short lines are
    // kept; paint skips them.
    super(layerName,objNames);
    setLineData(lines);
    setDefaultLineProperties();
  }



// *************************************************************************
// **************       ABSTRACT/OVERRIDE METHODS BELOW.      **************
// *************************************************************************


/**
 * Get the configuration parameters for this <tt>MapLayer</tt>.
 *
 * <p><b>line.type</b>:  Line plotting mode as a String, either <tt>solid</tt> or
 * <tt>dashed</tt>.  The default is solid.
 *
 * <br><b>dash.pattern</b> : Dash pattern array as String containing dash space lengths for a
 * line plotted in dash mode, for example <tt>5,8</tt>, means a 5 unit dash, then an 8 unit space.
 *
 * <br><b>show.nodes</b> : Line nodes show-flag as String (true or false) Default is dont show nodes.
 *
 * <br><b>labels.spacing</b> : Line label text spacing, as String, every nth line node will be labeled,
 * default is 4. Note that text must be visible for labels to be drawn.
 *
 *
 * @return the ConfigParam containing the layer configuration parameters, or null.
 *
 * @see com.misarel.genlib.map.MapLayer#setConfigParams(ConfigParam)
 *
 */

  public ConfigParam getConfigParams()
  {
    // Starts from the superclass parameters, or from an empty block named after the layer.
    ConfigParam cblk = super.getConfigParams();
    if ( cblk == null ) cblk = new ConfigParam(getName());

    String val = (String)getProperty("line.type");
    if ( val != null ) cblk.setSubParam("line.type", val);

    float[] f = (float[])getProperty("dash.pattern");
    if ( f != null ) cblk.setSubParam("dash.pattern", convertFloatA(f));

    Boolean b = (Boolean)getProperty("show.nodes");
    if ( b != null ) cblk.setSubParam("show.nodes", convertBoolean(b));

    Integer i = (Integer)getProperty("labels.spacing");
    if ( i != null ) cblk.setSubParam("labels.spacing", convertInteger(i));

    return cblk;
  }


/**
 * Accept a String value for a property key, and translate it to the parameter internal object
 * type stored in the properties map.  The String values are those resulting from calls to
 * <tt>getConfigParams()</tt>.
 *
 * @param key the parameter key for the value to read from the String.
 * @param value the String representation of the parameter to evaluate.
 *
 */

  protected void evalStringProperty(String key, String value)
  {
    // The superclass evaluates every key first. The keys below are handled in addition.
    super.evalStringProperty(key,value);

    if ( key.equalsIgnoreCase("line.type") )           // line.type
    {
       putProperty(key, value);
    }
    else if ( key.equalsIgnoreCase("dash.pattern") )   // dash.pattern
    {
       // An odd token count or fewer than two tokens stores null, which paints solid. A bad number
       // throws to the caller.
       putProperty(key, convertFloatA(value));
    }
    else if ( key.equalsIgnoreCase("show.nodes") )     // show.nodes
    {
       putProperty(key, convertBoolean(value));
    }
    else if ( key.equalsIgnoreCase("labels.spacing") ) // labels.spacing
    {
       putProperty(key, convertInteger(value));
    }

  }


/**
 * Return a component panel that can be used to set properties for this layer.
 * <p>
 * Lines layers can set line type, dash pattern, labels spacing, and whether nodes are displayed.
 * This method places these fields on a panel and returns the panel for use in a GUI dialog.
 *
 * @param obj  a Object to associate with this preferences panel.
 *
 */

  public JComponent getPropertyPanel(Object obj)
  {
    // The panel is built once. Later calls only refresh the component values below.
    if ( propPanel == null )
    {
      // Each column has four rows. The empty panel in the center column faces the Show Nodes
      // checkbox in the west column.
      JPanel wP = new JPanel (new GridLayout(4,1));
      JPanel cP = new JPanel (new GridLayout(4,1));

      wP.add( new JLabel("Line Type: ") );
      cbLineType = new JComboBox(lineTypesString);
      cbLineType.addItemListener(this);
      JPanel p1 = new JPanel(new BorderLayout());
      p1.add(cbLineType, BorderLayout.CENTER);

      wP.add(new JLabel("Dash Pattern:"));
      tfDash = new JTextField(6);
      tfDash.getDocument().addDocumentListener(this);
      JPanel p2 = new JPanel(new BorderLayout());
      p2.add(tfDash, BorderLayout.CENTER);
      p2.add( new JLabel(" (dash,space,...)"), BorderLayout.EAST);

      wP.add(new JLabel("Labels Spacing: "));
      tfLSpacing = new JTextField(6);
      tfLSpacing.getDocument().addDocumentListener(this);
      JPanel p3 = new JPanel(new BorderLayout());
      p3.add(tfLSpacing, BorderLayout.CENTER);
      p3.add( new JLabel(" (every nth node)"), BorderLayout.EAST);

      cbShowNodes = new JCheckBox("Show Nodes");
      cbShowNodes.addActionListener(this);
      wP.add( cbShowNodes );

      cP.add(p1);
      cP.add(p2);
      cP.add(p3);
      cP.add(new JPanel());

      propPanel = new JPanel(new BorderLayout());
      propPanel.add( wP, BorderLayout.WEST);
      propPanel.add( cP, BorderLayout.CENTER);
    }

    // set the components content
    int idx = getLineType();
    // When the selection changes, this fires itemStateChanged, which writes line.type back into
    // the properties.
    cbLineType.setSelectedIndex(idx);

    tfDash.setEnabled( idx == DASHED_LINE );
    // setText fires the document listener, which parses the text again and stores it as
    // dash.pattern.
    tfDash.setText( convertFloatA(getDashPattern()));

    Integer sp = (Integer)getProperty("labels.spacing");
    tfLSpacing.setText( ""+sp.intValue());

    Boolean b = (Boolean)getProperty("show.nodes");
    // setSelected fires no ActionEvent, so show.nodes is not written back here.
    cbShowNodes.setSelected(b.booleanValue());

    return propPanel;             // return the property panel
  }


/**
 * This method paints the layer onto the map g
 *
 * @param g the <tt>Graphics3D</tt> object on which to paint the map
 */

  public void paint(Graphics3D g)
  {
    if ( g == null ) return;
    if ( ! getVisible() ) return;

    Color   clr  = getColor();
    float   f    = getThickness();
    int   type   = getLineType();       // solid, dashed

    Font  tfont  = getTextFont();
    Color tclr   = getTextColor();
    boolean show_text = getTextVisible();

    float[]dash  = getDashPattern();
    int spacing  = getLabelsSpacing();
    boolean show_nodes = getShowNodes();
    // Only the presence of this property matters, not its value. It switches to one label per
    // line.
    boolean single_label = hasProperty("single.centered.label");

    // Define the line stroke, dashed only if a dash pattern is set
    BasicStroke stroke;
    // A dashed type without a pattern falls back to a solid stroke. The dashed stroke uses a miter
    // limit of 10 and a phase of 0.
    if (type == DASHED_LINE && dash != null)
      stroke = new BasicStroke(f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, dash, 0.0F);
    else
      stroke = new BasicStroke(f);

    g.setColor(clr);
    g.setStroke(stroke);

    FontMetrics  fm = null;
    // The text font is set only when text will be drawn.
    if ( show_text && tfont != null )
    {
      g.setFont(tfont);
      fm = g.getFontMetrics();
    }

    boolean use_filters = false;
    int arr_len = 0;
    // Filter indices are used only when filtering is on and the array exists. Each index must be
    // valid in objectNames; indices with no line are skipped.
    int[] fi = getFilteredIndices();
    if ( getUseFilters() && fi != null )
    {
      arr_len = fi.length;
      use_filters = true;
    }
    else
    {
      // With no names, nothing is drawn even if lines exist.
      if (objectNames != null)
        arr_len = objectNames.size();
    }

    // Define width and offset for plotting nodes
    int offset = (int)(f/2.0f + 2.0f);
    int nwidth = (int)(f + 4.0f);
    if ( offset < 2 ) offset = 2;
    if ( nwidth < 4 ) nwidth = 4;

    int idx=0;
    // A single PointXY is reused for every transform in this loop.
    PointXY pt = new PointXY();
    for (int i=0; i < arr_len; i++)
    {
      String nm;
      ArrayXY line;
      if ( use_filters )
      {
        // idx is the data index. It selects the name, the line and the objectMaps entry.
        idx  = fi[i];
        nm   = (String)objectNames.get(idx);
        line = (lineObjects != null && idx < lineObjects.size()) ? (ArrayXY)lineObjects.get(idx) : null;
      }
      else
      {
        idx   = i;
        nm    = (String)objectNames.get(i);
        line  = (lineObjects != null && i < lineObjects.size()) ? (ArrayXY)lineObjects.get(i) : null;
      }

      if ( line == null || line.size() < 2 )
         continue;

      // When objectMaps is set, it needs a Map at every drawn index. The layer color is restored
      // so the next line does not inherit this one.
      if ( objectMaps != null )             // use the per-object color, if any
      {
        Map map = (Map)objectMaps.get(idx);
        Color oclr = (Color)map.get("color");
        if ( oclr != null ) g.setColor(oclr);
        g.drawLine(line);
        if ( oclr != null ) g.setColor(clr);
      }
      else
        g.drawLine(line);

      // Neither nodes nor labels are wanted, so no per-node transforms are needed.
      if ( !show_text && !show_nodes )
         continue;

      for(int j=0; j < line.size(); j++)
      {
          pt.x = line.x[j];
          pt.y = line.y[j];
          Point p = g.transform(pt);    // convert geographic to screen point, null if off screen
          if ( p == null ) continue;

          // Nodes are drawn in the layer color, straight onto the underlying Graphics.
          if ( show_nodes )
            g.getGraphics().fillRect(p.x - offset, p.y - offset, nwidth, nwidth);

          // If plotting labels is on, label every nth node centered on the node
          if ( show_text && tfont != null && tclr != null && spacing != 0 && j%spacing == 0 && !single_label)
          {
              // Reached for nodes 0, spacing, 2*spacing and so on. With spacing 4 and 10 nodes,
              // nodes 0, 4 and 8 get the name.
              g.setColor(tclr);
              paintStringCentered(p.x, p.y, nm, fm, g.getGraphics());
              g.setColor(clr);              // reset the color back
          }
      }

      // single label centered on the mean of the line nodes
      if ( show_text && tfont != null && tclr != null && single_label )
      {
        // The mean is taken in data coordinates, before transforming. Nodes (0,0), (2,0) and (4,6)
        // give (2,2). Off-screen nodes still count, and the label is drawn only if the mean is on
        // screen.
        float x_tot=0f, y_tot=0f;
        for(int j=0; j < line.size(); j++)
        {
          x_tot += line.x[j];
          y_tot += line.y[j];
        }
        pt.x = x_tot/line.size();
        pt.y = y_tot/line.size();
        Point p = g.transform(pt);    // convert geographic to screen point, null if off screen
        if ( p != null )
        {
          g.setColor(tclr);
          paintStringCentered(p.x, p.y, nm, fm, g.getGraphics());
          g.setColor(clr);              // reset the color back
        }
      }

    } // for i

  } // paint method



// *************************************************************************
// *******                   PUBLIC METHODS                        *********
// *************************************************************************


  /**
   * itemListener interface method - called by combobox when an item is selected
   */

  public void itemStateChanged(ItemEvent e)
  {
    // The combo box also fires DESELECTED for the old item. Handling only SELECTED stores each
    // change once.
    if( e.getStateChange() != ItemEvent.SELECTED ) return;

    Object src = e.getSource();
    String t;

    // check line type combobox
    if(src == cbLineType)
    {
      t = (String)e.getItem();               // GetItem returns Selected Object.
      putProperty("line.type", t);

      if(tfDash != null)
        if(t.equals("dashed"))
          tfDash.setEnabled(true);
        else
          tfDash.setEnabled(false);
    }
    else return;                            // another component gen'd change event

  }


/**
 * ActionListener interface method, called by checkboxes
 *
 * @param e ActionEvent object
 */

  public void actionPerformed(ActionEvent e)
  {
    Object obj = e.getSource();

    // check for checkboxes
    if(obj instanceof JCheckBox)
    {
      JCheckBox cb = (JCheckBox)obj;
      // The checkbox is found by its label, which must match the text given when it was created.
      if (cb.getText().equals("Show Nodes") )
      {
        Boolean b = new Boolean(cb.isSelected());
        putProperty("show.nodes", b);
      }
    }

  }


  /**
   * DocumentListener interface method.
   */

  public void changedUpdate(DocumentEvent event)
  {
    // insertUpdate and removeUpdate delegate here, so every edit parses the whole field text
    // again.
    Document doc = event.getDocument();               // get the event document

    // check for line dash pattern text field
    if(tfDash != null && doc == tfDash.getDocument() )
    {
      try
      {
         // Partial input such as "5," has one token and stores null. A bad number throws and
         // leaves the previous pattern.
         putProperty("dash.pattern", convertFloatA(tfDash.getText()));
      }
      catch (Exception e){ }                  // invalid numeric value
    }

    // check for label spacing
    if(tfLSpacing != null && doc == tfLSpacing.getDocument() )
    {
      try
      {
         // Any exception leaves the stored spacing unchanged.
         putProperty("labels.spacing", convertInteger(tfLSpacing.getText()));
      }
      catch (Exception e){ }                  // invalid numeric value
    }

  }

  /**
   * DocumentListener interface method.
   */

  public void insertUpdate(DocumentEvent e)
  {
     changedUpdate(e);
  }


  /**
   * DocumentListener interface method.
   */
  public void removeUpdate(DocumentEvent e)
  {
     changedUpdate(e);
  }


/**
 * This method adds the given object names and lines to this layer, each pair
 * going through <tt>addLine()</tt>.  The passed Lists themselves are not
 * referenced.  If either argument is <tt>null</tt>, all lines are removed
 * from the layer.
 *
 * @param objNames  the List of String object names in this layer, or
 *                  <tt>null</tt> to remove all points from the layer.
 * @param lines     the List of <tt>ArrayXY</tt> line objects in this layer, or
 *                  <tt>null</tt> to remove all points from the layer.
 *
 * @throws IllegalArgumentException if the List sizes do not match.
 *
 */

  public void setData(List objNames, List lines)
  {
    // Either argument being null clears both lists, keeping them the same length.
    if(objNames == null || lines == null)
    {
      objectNames = null;
      lineObjects = null;
      return;
    }

    // Sizes are checked before anything is added, so a mismatch adds nothing.
    if(objNames.size() != lines.size())
      throw new IllegalArgumentException("the List size of the object names " +
           "argument  and the lines argument do not match for "+getName());

    // Entries are appended to the existing data, not replacing it. Pairs rejected by addLine are
    // dropped silently, so fewer entries than given may be added.
    for(int i=0; i < objNames.size(); i++)
    {
      String name     = (String)objNames.get(i);
      ArrayXY arr     = (ArrayXY)lines.get(i);
      addLine(name, arr);                   // call the line adder for error checking
    }

  }


/**
 * Add a new line to the existing lines associated with this <tt>SimpleLinesLayer</tt>.
 * Lines with fewer than two points are not added.
 *
 * @param name    the String name of the line array, or <tt>null</tt> to not add a point
 *                array.
 * @param line    the <tt>ArrayXY</tt> line object to add to the data, or <tt>null</tt> to
 *                not add a point array.
 *
 */

  public void addLine(String name, ArrayXY line)
  {
    // Name and line are always added together, so the two lists keep matching lengths.
    if(name == null || line == null)
       return;

    if(line.size() < 2) return;

    // initialize our lists
    if(objectNames == null) objectNames = new ArrayList();
    if(lineObjects == null) lineObjects = new ArrayList();

    objectNames.add(name);
    lineObjects.add(line);
  }


/**
 * Remove any lines with the given name from this <tt>SimpleLinesLayer</tt>.
 *
 * @param name    the String name of the line array to remove, or <tt>null</tt> to not remove a point
 *                array.
 *
 */

  public void removeLine(String name)
  {
    if( objectNames == null || objectNames.size() <= 0) return;

    // After a removal, later entries shift down by one. i-- checks the same index again so that
    // adjacent matches are all removed. [A,B,B] minus B leaves [A].
    for(int i=0; i < objectNames.size(); i++)
    {
       String nm = (String)objectNames.get(i);
       if( nm.equals(name) )
       {
         objectNames.remove(i);
         lineObjects.remove(i);
         i--;
       }
     }
  }


/**
 * This method sets the lines belonging to this layer.
 * The lines are copied into a new List, the line objects themselves are not copied.
 *
 * @param lines  the List of ArrayXY objects in this layer, or
 *               <tt>null</tt> to remove all points from the layer.
 *
 * @see #getLineData
 *
 * @throws IllegalArgumentException if one or more of the objects are not
 *                                  <tt>ArrayXY</tt> objects.
 *
 */

  public void setLineData(List lines)
  {
    // The list is copied, so later changes to the caller's list do not reach the layer. The
    // ArrayXY objects are shared. Names are not touched here.
    if(lines != null)
    {
      lineObjects = new ArrayList(lines.size());

      for(int i=0; i < lines.size(); i++)
      {
        Object obj = lines.get(i);

        // The old list has already been replaced, so an exception leaves the new list partly
        // filled.
        if(!(obj instanceof ArrayXY ))
          throw new IllegalArgumentException(" the line data passed in for "+getName()+
                                             "contains one or more non-ArrayXY object");

        lineObjects.add(obj);
      }
    }
    else
      lineObjects = lines;
  }


/**
 * This method returns the line lists in this layer.
 *
 * @see #setData(List, List)
 *
 */

  public List getLineData()
  {
    // The view is backed by the live list, so lines added later show through it.
    if(lineObjects == null) return null;

    // return an unmodifiable version of the list
    return Collections.unmodifiableList(lineObjects);
  }


/**
 * This method gets the coordinates of the objects
 * with the given object_name argument.
 *
 * @param object_name name of the object to get the coordinates for.
 *
 * @return a List of the <tt>ArrayXY</tt> lines with the given name, or
 * <tt>null</tt> if none match.
 *
 */

  public Object getObjectCoordinates(String object_name)
  {
    // Collects every line with this name, in stored order.
    ArrayList lines= null;
    if(objectNames == null) return null;

    for(int i=0; i < objectNames.size(); i++)
    {
       String nm = (String)objectNames.get(i);
       if( nm.equals(object_name) )
       {
         ArrayXY arr = (ArrayXY)lineObjects.get(i);
         if(lines == null) lines = new ArrayList();
         lines.add(arr);                  // found a match, add to return lines
       }
     }

     return lines;
  }


// *************************************************************************
// *******              PROTECTED METHODS BELOW.                   ********
// *************************************************************************

  /**
   * Get the line type defined in this MapLayer properties.  If no
   * line type was set in this layers properties, then return SOLID_LINE.
   *
   * @return the line type defined in this MapLayer properties
   */
  protected int getLineType()
  {
    // Matching ignores case. The index found equals SOLID_LINE or DASHED_LINE.
    String t = (String)getProperty("line.type");
    if (t == null) return SOLID_LINE;

    // find the index of the line type name
    for(int i=0; i < lineTypesString.length; i++)
    {
      if(t.equalsIgnoreCase(lineTypesString[i]))
        return i;
    }

    return SOLID_LINE;           // unknown name, return default solid
  }

  /**
   * Returns the current dash pattern being used in this layer's properties
   *
   * @return the current dash pattern being used in this layer's properties.
   */

  protected float[] getDashPattern()
  {
    return (float[])getProperty("dash.pattern");
  }


/**
 * Returns the labels spacing (every nth node is labeled) in this layer's
 * properties, default is 4 if not specified.
 *
 * @return the labels spacing in this layer's properties
 */

  protected int getLabelsSpacing()
  {
    Integer i = (Integer)getProperty("labels.spacing");
    if (i != null) return i.intValue();
    // Default: label every fourth node.
    return 4;
  }


/**
 * Returns a flag whether to show line nodes in this layer's properties, default
 * is false if not specified in the properties hashtable.
 *
 * @return a flag whether to show line nodes in this layer's properties
 */

  protected boolean getShowNodes()
  {
    Boolean b = (Boolean)getProperty("show.nodes");
    if (b != null) return b.booleanValue();
    return false;
  }


/**
 * @param s a space or comma delimited string of floats characters
 * to convert to a float[] object
 *
 * @return the float array, or <tt>null</tt> if the count is not an even number of at least two
 */

  protected float[] convertFloatA(String s)
  {
    // Commas and spaces both separate values, and empty tokens are dropped. "5,8", "5 8" and "5,
    // 8" all give {5, 8}.
    StringTokenizer tok = new StringTokenizer(s, ", ");

    int cnt = tok.countTokens();
    // Values form dash and space pairs, so an odd count is rejected. "5,8,2" gives null.
    if (cnt < 2 || cnt%2 != 0)
      return null;

    float[] dash = new float[cnt];
    for (int i=0; i < cnt; i++)
      dash[i] = Float.parseFloat(tok.nextToken());

    return dash;
  }


/**
 * Converts the given dash pattern to a comma delimited String.
 *
 * @param f the float array to convert, or <tt>null</tt> for an empty String
 */

  protected String convertFloatA(float[] f)
  {
    String val = "";
    float[] dash = f;
    if (dash == null) return val;
    for (int i=0; i < dash.length; i++)
      val = val + dash[i]+",";

    // Drops the trailing comma. {5, 8} gives "5.0,8.0".
    val = val.substring(0,val.length()-1);
    return val;
  }



}  // end of SimpleLinesLayer class
