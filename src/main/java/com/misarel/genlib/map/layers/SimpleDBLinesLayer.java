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
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**  SimpleDBLinesLayer provides a very simple example of using a
 *database to display lines.  This provides basic database access to
 *a table for all lines using a specified set of properties. 
 *Additional
 *properties are:
 *<ul>
 *  <li> line.type (String)
 *  <li> dash.pattern (String)
 *  <li> show.nodes (String)
 *  <li> labels.spacing (String)
 *  <li> subid.column.name (String)
 *</ul>
 */

public class SimpleDBLinesLayer extends AbstractDBFilteredLayer
	implements ItemListener,ActionListener,DocumentListener
{
  public final static int SOLID_LINE = 0;
  public final static int DASHED_LINE = 1;
  public final static String[] lineTypesString = { "solid", "dashed" };

  protected List linesList;
  protected List filteredLinesList;	// filters applied


  // GUI properties panel components
  //
  protected JPanel propPanel;
  protected JComboBox cbLineType;
  protected JTextField tfDash;
  protected JTextField tfLSpacing;
  protected JCheckBox cbShowNodes;


  // Attributes
  //
  protected boolean containsSubLines;	// true if using a SubId column


  public SimpleDBLinesLayer()
  { this("Basic Lines Map Layer",null,null);
  }


  /** constructor that sets the layer name */

  public SimpleDBLinesLayer(String layerName)
  { this(layerName,null,null);
  }


  /** constructor that sets the layer name, table name, id column name */

  public SimpleDBLinesLayer(String layerName, String tableName, String columnName)
  { super(layerName,tableName,columnName);
    setDefaultLineProperties();

    containsSubLines = false;
  }


  /** get the current properties as ConfigParam object */

  @Override
  public ConfigParam getConfigParams()
  {
    ConfigParam cblk = super.getConfigParams();
    if ( cblk == null ) {
      cblk = new ConfigParam(getName());
    }
    String val = (String)getProperty("line.type");
    if ( val != null ) {
      cblk.setSubParam("line.type",val);
    }
    float[] f = (float[])getProperty("dash.pattern");
    if ( f != null ) {
      cblk.setSubParam("dash.pattern",convertFloatA(f));
    }
    Boolean b = (Boolean)getProperty("show.nodes");
    if ( b != null ) {
      cblk.setSubParam("show.nodes",convertBoolean(b));
    }
    Integer i = (Integer)getProperty("labels.spacing");
    if ( i != null ) {
      cblk.setSubParam("labels.spacing",convertInteger(i));
    }
    String cname = (String)getProperty("subid.column.name");
    if ( cname != null ) {
      cblk.setSubParam("subid.column.name",cname);
    }
    return cblk;
  }


  /** evaluate the props for a String value;first look for specialized
    *properties then fall back to super class */

  @Override
  protected void evalStringProperty(String key, String value)
  {
    if ( key.equalsIgnoreCase("line.type") ) {
      putProperty(key.toLowerCase(),value);
    } else if ( key.equalsIgnoreCase("dash.pattern") ) {
      putProperty(key.toLowerCase(),convertFloatA(value));
    } else if ( key.equalsIgnoreCase("show.nodes") ) {
      putProperty(key.toLowerCase(),convertBoolean(value));
    } else if ( key.equalsIgnoreCase("labels.spacing") ) {
      putProperty(key.toLowerCase(),convertInteger(value));
    } else if ( key.equalsIgnoreCase("subid.column.name") ) {
      putProperty(key.toLowerCase(),value);
    } else {
      super.evalStringProperty(key,value);
    }
  }


  /** return the properties panel */

  @Override
  public JComponent getPropertyPanel(Object obj)
  {
    if ( propPanel == null ) {
      JPanel wP = new JPanel(new GridLayout(4,1));
      JPanel cP = new JPanel(new GridLayout(4,1));
      JPanel p;

      // line type items

      wP.add(new JLabel("Line Type: "));
      cbLineType = new JComboBox(lineTypesString);
      cbLineType.addItemListener(this);

      p = new JPanel(new BorderLayout());
      p.add(cbLineType,BorderLayout.CENTER);
      cP.add(p);

      // dash pattern items

      wP.add(new JLabel("Dash Pattern:"));
      tfDash = new JTextField(6);
      tfDash.getDocument().addDocumentListener(this);

      p = new JPanel(new BorderLayout());
      p.add(tfDash,BorderLayout.CENTER);
      p.add(new JLabel(" (dash,space,...)"),BorderLayout.EAST);
      cP.add(p);

      // labels spacing items

      wP.add(new JLabel("Labels Spacing: "));
      tfLSpacing = new JTextField(6);
      tfLSpacing.getDocument().addDocumentListener(this);

      p = new JPanel(new BorderLayout());
      p.add(tfLSpacing,BorderLayout.CENTER);
      p.add(new JLabel(" (every nth node)"),BorderLayout.EAST);
      cP.add(p);

      // show nodes items

      cbShowNodes = new JCheckBox("Show Nodes");
      cbShowNodes.addActionListener(this);
      wP.add(cbShowNodes);
      cP.add(new JPanel());

      propPanel = new JPanel(new BorderLayout());
      propPanel.add(wP,BorderLayout.WEST);
      propPanel.add(cP,BorderLayout.CENTER);
    }

    int idx = getLineType();
    cbLineType.setSelectedIndex(idx);
    tfDash.setEnabled(idx == DASHED_LINE);
    tfDash.setText(convertFloatA(getDashPattern()));

    Integer sp = (Integer)getProperty("labels.spacing");
    tfLSpacing.setText(""+sp.intValue());

    Boolean b = (Boolean)getProperty("show.nodes");
    cbShowNodes.setSelected(b.booleanValue());

    return propPanel;
  }


  /** draws the lines of the layer using the current line properties,
    *optionally with nodes and labels at every nth node */

  @Override
  public void paint(Graphics3D g)
  {
    if ( g == null ) return;

    if ( !getVisible() ) return;

    Color clr = getColor();
    float thickness = getThickness();
    int type = getLineType();
    Font tfont = getTextFont();
    Color tclr = getTextColor();
    boolean show_text = getTextVisible();
    float[] dash = getDashPattern();
    int spacing = getLabelsSpacing();
    boolean show_nodes = getShowNodes();
    BasicStroke stroke;

    if ( type == DASHED_LINE && dash != null ) {
	stroke = new BasicStroke(thickness,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10f,dash,0f);
    } else {
	stroke = new BasicStroke(thickness);
    }

    g.setColor(clr);
    g.setStroke(stroke);

    FontMetrics fm = null;
    if ( show_text && tfont != null ) {
      g.setFont(tfont);
      fm = g.getFontMetrics();
    }

    List obj_names = objectNames;
    List obj_locs = linesList;

    if ( getUseFilters() && filterList != null && filterList.size() > 0 ) {
       obj_names = filteredObjectNames;
       obj_locs = filteredLinesList;
    }

    if ( obj_names == null || obj_locs == null ) return;

    // calculate widths for nodes - minimum is 4 pixels

    int offset = (int)(thickness/2.0f+2.0f);
    int nwidth = (int)(thickness+4.0f);
    if ( offset < 2 ) offset = 2;
    if ( nwidth < 4 ) nwidth = 4;

    PointXY pt = new PointXY();

    for ( int i=0; i<obj_names.size(); i++ ) {
	String nm = (String)obj_names.get(i);
	Object obj = obj_locs.get(i);
	
	// make it simple by turning everything into a List

	List slines;
	if ( obj instanceof List ) {
	    slines = (List)obj;
	} else if ( obj instanceof ArrayXY ) {
	    slines = new ArrayList(1);
	    slines.add(obj);
	} else {
	   slines = null;
	}

	for ( int j=0; slines != null && j<slines.size(); j++ ) {
	   ArrayXY line = (ArrayXY)slines.get(j);
	   if ( line == null || line.size() < 2 ) continue;

	   g.drawLine(line);

	   // draw any labels and/or nodes

	   if ( show_text || show_nodes ) {
	     for ( int k=0; k<line.size(); k++ ) {
		pt.x = line.x[k]; pt.y = line.y[k];
		Point p = g.transform(pt);
		if ( p == null ) continue;
		if ( show_nodes ) {
		   g.getGraphics().fillRect(p.x-offset,p.y-offset,nwidth,nwidth);
		}
		if ( show_text && tfont != null && tclr != null ) { 
		  if ( k % spacing == 0 ) {
		    g.setColor(tclr);
		    paintStringCentered(p.x,p.y,nm,fm,g.getGraphics());
		    g.setColor(clr);
		  }
		}
	      }
	   }
	}
    }
  }


  /** return a List of ArrayXY objects containing the given object's x and y 
    *coordinates, one per sub line. x is longitude and y is latitude. */

  @Override
  public Object getObjectCoordinates(String object_name)
  {
    if ( database != null && database.connected() ) {	
      // continue...
    } else {
      System.err.println(" invalid database connection for "+getName());
      return null;
    }

    String tbl = (String)getProperty("table.name");
    String name = (String)getProperty("id.column.name");
    String subid = (String)getProperty("subid.column.name");
    String latn = (String)getProperty("latitude.column.name");
    String lonn = (String)getProperty("longitude.column.name");

    if (tbl == null || 
	name == null || 
	latn == null || 
	lonn == null) {
       System.err.println("One or more required database properties have not been specified for "+getName());
       return null;
    }

    // escape quotes so the name can't break out of the SQL literal
    String safeName = object_name == null ? null : object_name.replace("'","''");

    String query = "select "+name+","+latn+","+lonn;
    if ( subid != null ) { query += ","+subid; }

    query += " from "+tbl
	  +" where "+name+" = '"+safeName+"'";

    try {
	ResultSet result = database.doQuery(query);
	if ( result == null ) {
	  System.err.println("Null or invalid results for table "+tbl
		+" for layer "+getName());
	  return null;
	}

	List<List<PointXY>> lines = new ArrayList<List<PointXY>>();

	List<PointXY> pts = null;
	HashMap<String,List<PointXY>> smap = new HashMap<String,List<PointXY>>();
	String sid = null;

	while ( result.next() ) {
	  if ( subid != null ) {
	     sid = result.getString(4);
	     pts = smap.get(sid);
	     if ( pts == null ) {
		pts = new ArrayList<PointXY>(20);
		smap.put(sid,pts);
		lines.add(pts);
	     }
  	  } else if ( pts == null ) {
	     pts = new ArrayList<PointXY>(20);
	     lines.add(pts);
	  }
	  PointXY pt = new PointXY();
	  pt.y = Float.parseFloat(result.getString(2));
	  pt.x = Float.parseFloat(result.getString(3));
	  pts.add(pt);
	}
	result.close();
	if ( lines.size() < 1 ) return null;

	List<ArrayXY> alines = new ArrayList<ArrayXY>(lines.size());
	for ( int i=0; i<lines.size(); i++ ) {
	   pts = lines.get(i);
	   alines.add(new ArrayXY(pts));
	}
	return alines;

    } catch ( Exception e ) {
	System.err.println("Exception executing query >>"+query
		+"<< for layer"+getName());
	e.printStackTrace();
	return null;
    }
  }


 ///////////////////////////////////////////
 //
 //  item/action/document listener methods
 //
 ///////////////////////////////////////////


 /** this is called whenever an item changes - specific for
    *the combo boxes */

  public void itemStateChanged(ItemEvent e)
  {
    if ( e.getStateChange() != ItemEvent.SELECTED ) return;

    Object src = e.getSource();
    if ( src != cbLineType ) { return; }

    String t = (String)e.getItem();
    putProperty("line.type",t);

    if ( tfDash != null ) {
      if ( t.equals("dashed") ) {
	tfDash.setEnabled(true);
      } else {
	tfDash.setEnabled(false);
      }
    }
  }


  /** run when we get an action event - specific to check boxes */

  public void actionPerformed(ActionEvent e)
  {
    Object obj = e.getSource();
    if ( obj instanceof JCheckBox ) {
       JCheckBox cb = (JCheckBox)obj;

       // all we are dealing with here, show nodes
    
       if ( cb.getText().equals("Show Nodes") ) {
          Boolean b = new Boolean(cb.isSelected());
          putProperty("show.nodes",b);
       }
    }
  }


  /** run when we get an document change event */

  public void changedUpdate (DocumentEvent event)
  {
    Document doc = event.getDocument();
    if ( tfDash != null && doc == tfDash.getDocument() ) {
       try {
	 putProperty("dash.pattern",convertFloatA(tfDash.getText()));
       } catch ( Exception e ) { }
    }
    if ( tfLSpacing != null && doc == tfLSpacing.getDocument() ) {
       try {
	 putProperty("labels.spacing",convertInteger(tfLSpacing.getText()));
       } catch ( Exception e ) { }
    }
  }

  public void insertUpdate (DocumentEvent e)
  {
    changedUpdate(e);
  }

  public void removeUpdate (DocumentEvent e)
  {
    changedUpdate(e);
  }


 ///////////////////////////////////////////////////////
 //
 // local methods
 //
 ///////////////////////////////////////////////////////


  /** This implements the database load methods for filters. */

  @Override
  protected void loadFilteredObjects()
  {
    if ( loadObjects(true) ) {
       if ( filteredObjectNames.size() <= 0 ) {
	  Frame f = null;
	  if ( mapper != null ) { f = mapper.getFrame(); }
	  if ( f != null && !f.isVisible() ) return;
          JOptionPane.showMessageDialog(f,
		"The specified filters - "
			+convertFilter(filterList)
			+" - for "+getName()
			+" did not generate any elements",
		"Load for Filters",
		JOptionPane.ERROR_MESSAGE);
       }
    }
  }


  /** This implements the database load methods for ALL elements. 
    *Nothing is loaded if the elements are already loaded */

  @Override
  protected void loadAllObjects()
  {
    if ( objectNames != null && objectNames.size() > 0 ) return;
    loadObjects(false);
  }


  /** This implements the database load method. */

  protected boolean loadObjects(boolean filtered)
  {
    if ( database != null && database.connected() ) {	
      // continue...
    } else {
      System.err.println(" invalid database connection for "+getName());
      return false;
    }

    String tbl = (String)getProperty("table.name");
    String name = (String)getProperty("id.column.name");
    String subid = (String)getProperty("subid.column.name");
    String latn = (String)getProperty("latitude.column.name");
    String lonn = (String)getProperty("longitude.column.name");

    if (tbl == null || 
	name == null || 
	latn == null || 
	lonn == null) {
       System.err.println("One or more required database properties have not been specified for "+getName());
       return false;
    }

    String query = "select "+name+","+latn+","+lonn;
    if ( subid != null ) { query += ","+subid; }

    query += " from "+tbl;

    if ( filtered ) { query += getWhereClauseForFilters(); }

    ResultSet result = null;
    try {
	// cycle through each row, grouping the points into lines per element

	List names,lines;
	if ( filtered ) {
	  filteredObjectNames = new ArrayList(200);
	  filteredLinesList = new ArrayList(200);
	  names = filteredObjectNames;
	  lines = filteredLinesList;
	} else {
	  objectNames = new ArrayList(200);
	  linesList = new ArrayList(200);
	  names = objectNames;
	  lines = linesList;
	}
	HashMap lmap = new HashMap(200);

	result = database.doQuery(query);
	if ( result == null ) {
	  System.err.println("Null or invalid results for table "+tbl
		+" for layer "+getName());
	  return false;
	}

	// Points are grouped by name and sub id, in the order the groups first appear.
	LinkedHashMap pmap = new LinkedHashMap(200);
	List pts = null;
	String nm = null;
	String sid = null;
	while ( result.next() ) {

	  nm = result.getString(1);
	  if ( subid != null ) {
	     sid = result.getString(4);
	  }
	  List key = Arrays.asList(nm,sid);
	  pts = (List)pmap.get(key);
	  if ( pts == null ) {
	     pts = new ArrayList(20);
	     pmap.put(key,pts);
	  }
	  PointXY pt = new PointXY();
	  pt.y = Float.parseFloat(result.getString(2));
	  pt.x = Float.parseFloat(result.getString(3));
	  pts.add(pt);
	}

	Iterator groups = pmap.entrySet().iterator();
	while ( groups.hasNext() ) {
	 Map.Entry group = (Map.Entry)groups.next();
	 pts = (List)group.getValue();
	 nm = (String)((List)group.getKey()).get(0);
	 if ( pts.size() > 1 ) {
	  if ( subid != null ) {
	     List l = (List)lmap.get(nm);
	     if ( l == null ) {
		l = new ArrayList();
		lmap.put(nm,l);
		names.add(nm);
		lines.add(l);
	     }
	     l.add(new ArrayXY(pts));
	  } else {
	    names.add(nm);
	    lines.add(new ArrayXY(pts));
	  }
	 }
	}
	result.close();
	if ( subid != null ) { containsSubLines = true; }

    } catch ( Exception e ) {
	System.err.println("Exception executing query >>"+query
		+"<< for layer"+getName());
	e.printStackTrace();
	if ( result != null ) {
	  try { result.close(); } catch ( Exception ce ) { }
	}
	return false;
    }
    return true;
  }


  /** get the line type - default is SOLID_LINE */

  protected int getLineType()
  {
    String t = (String)getProperty("line.type");
    if ( t == null ) { return SOLID_LINE; }

    for ( int i=0; i<lineTypesString.length; i++ ) {
	if ( t.equalsIgnoreCase(lineTypesString[i]) ) {
		return i;
	}
    }
    return SOLID_LINE;
  }


  /** get the dash pattern - can be null */

  protected float[] getDashPattern()
  {
    return (float[])getProperty("dash.pattern");
  }


  /** get the labels spacing - default is 4 */

  protected int getLabelsSpacing()
  {
    Integer i = (Integer)getProperty("labels.spacing");
    if ( i != null && i.intValue() > 0 ) { return i.intValue(); }
    return 4;
  }


  /** get the show nodes flag */

  protected boolean getShowNodes()
  {
    Boolean b = (Boolean)getProperty("show.nodes");
    if ( b != null ) { return b.booleanValue(); }
    return false;
  }


  /** convert a String of comma or space-separated values into a 
    *float array.  Must have at least one value pair; returns null 
    *if not valid */

  protected float[] convertFloatA(String s)
  {
    StringTokenizer tok = new StringTokenizer(s,", ");
    int cnt = tok.countTokens();
    if ( cnt < 2 || cnt%2 != 0 ) return null;
    float[] dash = new float[cnt];
    for ( int i=0; i<cnt; i++ ) {
	dash[i] = Float.parseFloat(tok.nextToken());
    }
    return dash;
  }


  /** convert a dash pattern float array into a comma
    *separated String */

  protected String convertFloatA(float[] f)
  {
    if ( f == null || f.length == 0 ) return "";
    String val = "";
    float[] dash = f;
    for ( int i=0; i<dash.length; i++ ) {
	val +=""+dash[i]+",";
    }
    return val.substring(0,val.length()-1);
  }

}
