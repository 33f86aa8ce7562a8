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
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *  SimpleDBPointsLayer is a map layer designed to draw points of 
 *  arbitrary number from a database.<br><br>
 *
 * Configuration parameters<br>
 * <ul>
 * <li><b>table.name</b> - the name of the table to use for accessing the data for the layer</li>
 * <li><b>id.column.name</b> - the name of the column in the table to use as the object
 * names</li>
 * <li><b>latitude.column.name</b> - the name of the column where the latitude
 * information can be found</li>
 * <li><b>longitude.column.name</b> - the name of the column where the longitude
 * information can be found</li>
 * <li><b>point.type</b> - the point type to use (filled.square, unfilled.square,
 * filled.diamond, unfilled.diamond, filled.circle, unfilled.circle, filled.triangle,
 * unfilled.triangle, cross)</li>
 * </ul>
 *
 */
public class SimpleDBPointsLayer extends AbstractDBFilteredLayer implements ItemListener {
    

    /** Constant for filled square point style */
    public static final int FILLED_SQUARE = 0;

    /** Constant for unfilled square point style */
    public static final int UNFILLED_SQUARE = 1;

    /** Constant for filled diamond point style */
    public static final int FILLED_DIAMOND = 2;

    /** Constant for unfilled diamond point style */
    public static final int UNFILLED_DIAMOND = 3;

    /** Constant for filled circle point style */
    public static final int FILLED_CIRCLE= 4;

    /** Constant for unfilled circle point style */
    public static final int UNFILLED_CIRCLE = 5;

    /** Constant for filled triangle point style */
    public static final int FILLED_TRIANGLE = 6;

    /** Constant for outline triangle point style */
    public static final int UNFILLED_TRIANGLE = 7;

    /** Constant for cross point style */
    public static final int CROSS = 8;
    
    
    /** List of the possible point types */
    public static final String[] pointTypesString = { 
        "filled.square",
        "unfilled.square",
        "filled.diamond", 
        "unfilled.diamond", 
        "filled.circle",
        "unfilled.circle",
        "filled.triangle",
        "unfilled.triangle",
        "cross"
    };
    
    /**
     * The paint helpers draw through DG, which paint sets each time before calling them.
     */
    protected Graphics2D DG;
    
    protected ArrayXY pointArray;
    /**
     * This array runs parallel to filteredObjectNames, as pointArray does to objectNames.
     */
    protected ArrayXY filteredPointArray;

    protected JPanel propPanel;
    protected JComboBox cbPointTypes;


    /**
     * Constructor - builds a SimpleDBPointsLayer with default values (but
     * invalid)
     */
    public SimpleDBPointsLayer() {
        // Table and id column are null, so the layer cannot load until those properties are
        // supplied.
        this("Simple Points Map Layer", null, null);
    }

    /**
     * Builds a SimpleDBPointsLayer with specified name and default values
     * (but invalid)
     * @param layerName the name for the layer
     *
     */
    public SimpleDBPointsLayer(String layerName) {
        this(layerName, null, null);
    }

    /**
     * Builds a SimpleDBPointsLayer with specified name, database table name and database id column name.
     *
     * @param layerName the name for the layer
     * @param tableName the table name in the database to use to get the data for this layer, as a String
     * @param columnName the column name in the database for the layer's object names, as a String
     */
    public SimpleDBPointsLayer(String layerName, String tableName, 
                               String columnName)
    { 
        super(layerName, tableName, columnName);
        setDefaultPointProperties();
    }


    /**
     * Gets the current configuration - creates a new configuration block
     * if the superclass supplies none
     * @return the current configuration as a configuration block
     */
    public ConfigParam getConfigParams()
    {
        ConfigParam cblk = super.getConfigParams();
        
        // The superclass may return no block. A new one is made so point.type still has somewhere
        // to go.
        if (cblk == null) 
            cblk = new ConfigParam(getName());
        
        // point.type is written only when set explicitly. The default square is never saved to the
        // configuration.
        String val = (String) getProperty("point.type");
        if (val != null)
            cblk.setSubParam("point.type", val);

        return cblk;
    }


    /**
     * Method that evaluates various properties that can be set via options and
     * configuration blocks.  This method should be used by derived classes,
     * and calls the superclass method after its processing unless it processes 
     * the property key+value combination. 
     *
     * @param key the keyword for the property
     * @param value the value for the keyword
     */
    protected void evalStringProperty(String key, String value) 
    {
        // The key is stored in lower case, so getProperty("point.type") finds it whatever case the
        // configuration used. The value is kept as given and is matched without regard to case.
        if (key.equalsIgnoreCase("point.type"))
            putProperty(key.toLowerCase(), value);
        else
            super.evalStringProperty(key, value);
    }
    
    
    /**
     * Returns the property panel to use for this map layer, with the point
     * type selection set to the current point type.
     * @param model the properties model for the component for which
     * properties are being set
     * @return the properties panel to use for this layer
     */
    public JComponent getPropertyPanel(Object model)
    {
        // The panel is built once and reused. Later calls only resync the selection.
        if (propPanel == null) {
            cbPointTypes = new JComboBox(pointTypesString);
            // The layer listens to its own combo box, so a selection writes point.type straight
            // into the layer properties.
            cbPointTypes.addItemListener(this);
            propPanel = new JPanel(new BorderLayout());
            propPanel.add(new JLabel("Point Type: "), BorderLayout.WEST);
            propPanel.add(cbPointTypes, BorderLayout.CENTER);
        }

        // The combo box index equals the point type constant, because pointTypesString lists the
        // names in constant order.
        cbPointTypes.setSelectedIndex(getPointType());
        return propPanel;
    }
    

    /**
     * Paints the layer on the supplied 3-D graphics object
     *
     * @param g 3-D graphics object to use to paint the layer
     */
    public void paint(Graphics3D g)
    {

        if (g == null) return;
        if (!getVisible()) return;
        
        DG = (Graphics2D) g.getGraphics();
        
        Color clr = getColor();
        float thickness = getThickness();
        int type = getPointType();
        Font tfont = getTextFont();
        Color tclr = getTextColor();
        boolean show_text = getTextVisible();
        
        g.setColor(clr);
        
        // The stroke stays at 1 pixel because thickness sets the symbol size here, not the line
        // width.
        g.setStroke(new BasicStroke(1.0f));
        
        FontMetrics fm = null;
        if (show_text && tfont != null) {
            g.setFont(tfont);
            fm = g.getFontMetrics();
        }
        
        // The full, unfiltered set is the default.
        java.util.List obj_names = objectNames;
        ArrayXY obj_locs = pointArray;
        
        // The filtered set is used only when filters are enabled and at least one filter exists.
        // Otherwise the full set is drawn.
        if (getUseFilters() && 
            filterList != null &&
            filterList.size() > 0) {
            obj_names = filteredObjectNames;
            obj_locs = filteredPointArray;
        }
        
        // Before the first load there are no lists, so nothing is drawn.
        if (obj_names == null || obj_locs == null) {
            return;
        }
            
        Point p;
        PointXY pt = new PointXY();
        String nm;
        
        // Names and locations are read by the same index, so both lists must be the same length
        // and in the same order. The load methods keep this by filling both from the same rows.
        for (int i = 0; i < obj_names.size(); i++) {
            nm = (String) obj_names.get(i);
            // Latitude is stored as y and longitude as x, here and in every loader.
            pt.y = obj_locs.y[i];
            pt.x = obj_locs.x[i];
            
            p = g.transform(pt);

            // A null from transform skips both the symbol and the label for that point.
            if (p == null) continue;
            
            // At a thickness of 1 or less the point type is ignored and a single pixel is drawn,
            // since drawLine goes from the point to itself.
            if (thickness <= 1.0f) {
                DG.drawLine(p.x, p.y, p.x, p.y);
            } else {
                // The chain ends with a filled square, so FILLED_SQUARE and any value not listed
                // both come out as filled squares.
                if (type == FILLED_DIAMOND) paintDiamond(p.x, p.y, (int) thickness, true);
                else if (type == UNFILLED_DIAMOND) paintDiamond(p.x, p.y, (int) thickness, false);
                else if (type == FILLED_CIRCLE) paintCircle(p.x, p.y, (int) thickness, true);
                else if (type == UNFILLED_CIRCLE) paintCircle(p.x, p.y, (int) thickness, false);
                else if (type == FILLED_TRIANGLE) paintTriangle(p.x, p.y, (int) thickness, true);
                else if (type == UNFILLED_TRIANGLE) paintTriangle(p.x, p.y, (int) thickness, false);
                else if (type == UNFILLED_SQUARE) paintSquare(p.x, p.y, (int) thickness, false);
                else if (type == CROSS) paintCross(p.x, p.y, (int) thickness);
                else paintSquare(p.x, p.y, (int) thickness, true);
            }

            if (tfont != null && tclr != null && show_text) {
                // The text color is set only for the label, and the point color is restored for
                // the next symbol.
                g.setColor(tclr);
                // The label sits thickness + 8 pixels below the point. For example, thickness 4
                // puts it 12 pixels down, so it clears the symbol.
                paintStringCentered(p.x, p.y + (int) thickness + 8, nm, fm, DG);
                g.setColor(clr);
            }
            
        }
    }


    /**
     * Returns the coordinates of the object given by object_name
     * for this layer.  Coordinates can be of any type, but should
     * be suitable on their own to use for drawing the object
     * @param object_name name of the object to get coordinates for
     * @return the coordinates for the object
     */
    public Object getObjectCoordinates(String object_name)
    {
        if (database == null || !database.connected()) {
            System.err.println(" invalid database connection for " + getName());
            return null;
        }

        String tbl = (String) getProperty("table.name");
        String name = (String) getProperty("id.column.name");
        String latn = (String) getProperty("latitude.column.name");
        String lonn = (String) getProperty("longitude.column.name");
        
        if (tbl == null || name == null || latn == null || lonn == null) {
            System.err.println("One or more required database properties have not been specified for " + 
                               getName());
            return null;
        }
        
        // escape quotes so the name stays a single SQL string literal
        String safeName = object_name == null ? null : object_name.replace("'", "''");
        // Latitude is selected first and longitude second, and the reads below rely on this order.
        String query = "select " + latn + "," + lonn + 
            " from " + tbl + " where " + name + " = '" + safeName + "'";
 
        // getting data from database
        try {
            ResultSet result = database.doQuery(query);

            // A null result set means the query could not run, and the method returns null.
            if (result == null) {
                System.err.println("Unable to find requested object " + object_name + " from " + 
                                   tbl + " for layer " + getName());
                return null;
            }

            PointXY pt = null;
            
            // Only the first matching row is used. When there is no match, null is returned.
            try {
                if (result.next()) {
                    pt = new PointXY();
                    // A null or non-numeric column value throws here, and the catch below turns that
                    // into a null return.
                    pt.y = Float.parseFloat(result.getString(1));
                    pt.x = Float.parseFloat(result.getString(2));
                }
                    
            } finally {
                result.close();
            }
            return pt;
        } catch (Exception e) {
            System.err.println("Exception finding requested object " + object_name + " from " + 
                               tbl + " for layer " + getName());
            e.printStackTrace();
        }


        return null;
    }


    /**
     * Method that handles an item state change to get point style
     * 
     * @param e the associated ItemEvent
     */
    public void itemStateChanged(ItemEvent e)
    {
        // A change of selection fires a DESELECTED event for the old item and a SELECTED event for
        // the new one. Only the new item is stored.
        if (e.getStateChange() != ItemEvent.SELECTED) return;
        String t = (String) e.getItem();
        putProperty("point.type", t);
    }




    /**
     * Method for filtered loading of objects from the database for the layer based
     * on the current filter list
     */
    protected void loadFilteredObjects() {
        
        if (database == null || !database.connected()) {
            System.err.println(" invalid database connection for " + getName());
            return;
        }
        
        String tbl = (String) getProperty("table.name");
        String name = (String) getProperty("id.column.name");
        String latn = (String) getProperty("latitude.column.name");
        String lonn = (String) getProperty("longitude.column.name");
        
        if (tbl == null || name == null || latn == null || lonn == null) {
            System.err.println("One or more required database properties have not been specified for " + 
                               getName());
            return;
        }
       
        String query = "select " + name + "," + latn + "," + lonn + 
            " from " + tbl + getWhereClauseForFilters(); 
        ResultSet result = null;
        
        // getting data from database
        try {
            result = database.doQuery(query);

            if (result == null) {
                System.err.println("Null or invalid results for table " + tbl + 
                                   " for layer " + getName());
                return;
            }

            // Each filtered load replaces the previous filtered results entirely.
            ArrayList names = new ArrayList(200);
            java.util.List pts = new ArrayList(200);
            
            PointXY pt;
            while (result.next()) {
                names.add(result.getString(1));
                pt = new PointXY();
                pt.y = Float.parseFloat(result.getString(2));
                pt.x = Float.parseFloat(result.getString(3));
                pts.add(pt);
            }

            result.close();

            filteredPointArray = new ArrayXY(pts);
            filteredObjectNames = names;
            
            // An empty result brings up an error dialog. The dialog is skipped when the map frame
            // exists but is hidden. With no frame, it is shown without a parent.
            if (filteredObjectNames.size() <= 0) {
                Frame f = null;
                if (mapper != null) f = mapper.getFrame();
                if (f != null && !f.isVisible()) return;
                
                JOptionPane.showMessageDialog(f, 
                                              "The specified filters - " +
                                              convertFilter(filterList) + " - for " + getName() + 
                                              " did not generate any elements", 
                                              "Load for Filters", 
                                              JOptionPane.ERROR_MESSAGE);
                
            }
           

        } catch (Exception e) {
            System.err.println("Exception executing query >>" + query + 
                               "<< for layer" + getName());
            e.printStackTrace();
        } finally {
            closeResult(result);
        }

    }


    protected void loadAllObjects() {

        // Loaded rows are kept and the query runs only once. When the query returned no rows the
        // list stays empty, so the next call queries again.
        if (objectNames != null && objectNames.size() > 0) return;

        if (database == null || !database.connected()) {
            System.err.println(" invalid database connection for " + getName());
            return;
        }

        String tbl = (String) getProperty("table.name");
        String name = (String) getProperty("id.column.name");
        String latn = (String) getProperty("latitude.column.name");
        String lonn = (String) getProperty("longitude.column.name");
        
        if (tbl == null || name == null || latn == null || lonn == null) {
            System.err.println("One or more required database properties have not been specified for " + 
                               getName());
            return;
        }
       
        String query = "select " + name + "," + latn + "," + lonn + 
            " from " + tbl; 
        ResultSet result = null;
        
        // getting data from database
        try {
            result = database.doQuery(query);

            if (result == null) {
                System.err.println("Null or invalid results for table " + tbl + 
                                   " for layer " + getName());
                return;
            }

            // Fresh lists replace any earlier ones, so rows from a previous load are not mixed in.
            ArrayList names = new ArrayList(200);
            java.util.List pts = new ArrayList(200);
            
            PointXY pt;
            while (result.next()) {
                names.add(result.getString(1));
                pt = new PointXY();
                pt.y = Float.parseFloat(result.getString(2));
                pt.x = Float.parseFloat(result.getString(3));
                pts.add(pt);
            }

            // The point array is built only after every row is read, so its index i matches
            // objectNames index i.
            pointArray = new ArrayXY(pts);
            objectNames = names;
            
            result.close();
           
            
        } catch (Exception e) {
            System.err.println("Exception executing query >>" + query + 
                               "<< for layer" + getName());
            e.printStackTrace();
        } finally {
            closeResult(result);
        }

    }


    private static void closeResult(ResultSet r) {
        if (r == null) return;
        try {
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Paints square at depicted point using specified thickness
     *
     * @param x the x coordinate of the point, in display coordinates
     * @param y the y coordinate of the point, in display coordinates
     * @param thickness the thickness of the square to draw
     * @param fill flag indicating if square should be filled or not
     */
    protected void paintSquare(int x, int y, int thickness, boolean fill)
    {
        // Integer halving keeps odd sizes centred. For example, thickness 5 gives offset 2, and
        // the filled square covers x-2 through x+2.
        int offset = thickness / 2;
        if (fill) DG.fillRect(x - offset, y - offset, thickness, thickness);
        else DG.drawRect(x - offset, y - offset, thickness, thickness);
    }



    /**
     * Paints circle at depicted point using specified thickness
     *
     * @param x the x coordinate of the point, in display coordinates
     * @param y the y coordinate of the point, in display coordinates
     * @param thickness the thickness of the circle to draw
     * @param fill flag indicating if circle should be filled or not
     */
    protected void paintCircle(int x, int y, int thickness, boolean fill)
    {
        int offset = thickness / 2;
        if (fill) DG.fillOval(x - offset, y - offset, thickness, thickness);
        else DG.drawOval(x - offset, y - offset, thickness, thickness);
    }



    /**
     * Paints triangle at depicted point using specified thickness
     *
     * @param x the x coordinate of the point, in display coordinates
     * @param y the y coordinate of the point, in display coordinates
     * @param thickness the thickness of the triangle to draw
     * @param fill flag indicating if triangle should be filled or not
     */
    protected void paintTriangle(int x, int y, int thickness, boolean fill)
    {
        int offset = thickness / 2;
        // Thickness 2 or 3 gives offset 1 before this check. After the cast in paint, thickness
        // 1.5 arrives as 1 and gives offset 0, which would collapse the triangle to a single
        // point, so the offset is at least 1.
        if (offset <= 0) offset = 1;

        int[] xPoints = new int[3];
        int[] yPoints = new int[3];
        xPoints[0] = x - offset;
        yPoints[0] = y + offset;
        xPoints[1] = x;
        yPoints[1] = y - offset;
        xPoints[2] = x + offset;
        yPoints[2] = y + offset;
        if (fill) DG.fillPolygon(xPoints, yPoints, 3);
        else DG.drawPolygon(xPoints, yPoints, 3);
    }



    /**
     * Paints diamond at depicted point using specified thickness
     * @param x the x coordinate of the point
     * @param y the y coordinate of the point
     * @param thickness the thickness of the diamond to draw
     * @param fill flag indicating if diamond should be filled or not
     */
    protected void paintDiamond(int x, int y, int thickness, boolean fill)
    {
        int[] xpts = new int[4];
        int[] ypts = new int[4];

        // 0.707106781 is 1/√2, so the diamond is a square of side about thickness turned 45°. For
        // example, thickness 10 gives offset 7, a diamond 14 pixels tip to tip with sides of about
        // 9.9.
        int offset = (int) ((float) thickness * 0.707106781f);

        xpts[0] = x - offset; 
        ypts[0] = y;
        xpts[1] = x; 
        ypts[1] = y - offset;
        xpts[2] = x + offset; 
        ypts[2] = y;
        xpts[3] = x; 
        ypts[3] = y + offset;
        if (fill) DG.fillPolygon(xpts, ypts, 4);
        else DG.drawPolygon(xpts, ypts, 4);
    } 



    /**
     * Paints cross at depicted point using specified size
     * @param x the x coordinate of the point
     * @param y the y coordinate of the point
     * @param thickness the size of the cross to draw
     */
    protected void paintCross(int x, int y, int thickness)
    {
        // Each arm reaches offset pixels from the centre. For example, thickness 6 gives a cross 7
        // pixels wide.
        int offset = thickness / 2;
        DG.drawLine(x - offset, y, x + offset, y);
        DG.drawLine(x, y - offset, x, y + offset);
    }


    /**
     * Returns the point type (as an int) for this object
     */
    protected int getPointType()
    {
        // A missing or unrecognised point type falls back to FILLED_SQUARE.
        String t = (String) getProperty("point.type");
        if (t == null) return FILLED_SQUARE;

        for (int i = 0; i < pointTypesString.length; i++) {
            // The array position is returned, so it lines up with the FILLED_SQUARE..CROSS
            // constants.
            if (t.equalsIgnoreCase(pointTypesString[i])) return i;
        }
        
        return FILLED_SQUARE;
    }


}
