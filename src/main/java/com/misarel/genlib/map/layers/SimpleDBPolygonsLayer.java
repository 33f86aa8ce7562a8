/*
 * Renders polygon features loaded by the line-layer superclass: each ring is filled with the brush
 * color unless the brush is transparent, outlined with the line stroke, optionally marked at its
 * vertices, and labeled at its bounding-box center. The load methods post-process the superclass's
 * lists (linesList and filteredLinesList), replacing each ArrayXY with a closed, counter-clockwise
 * result of finishPolygon, so paint receives closed rings. Brush type and color live as layer
 * properties, a "brush.type" string and a "brush.color" Color. These properties are read and
 * written by the config, property-panel and listener methods. paint draws from the filtered lists
 * only when filters are enabled and the filter list is non-empty.
 */
package com.misarel.genlib.map.layers;

import com.misarel.genlib.transform.ArrayXY;
import com.misarel.genlib.transform.ArrayXYZ;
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
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;

/**
*Layer used to render polygon data from a SQL database.
*/

public class SimpleDBPolygonsLayer extends SimpleDBLinesLayer {
    /**
     * These constants are indices into brushTypesString, and getBrushType returns the matching
     * array index, so the array order must stay in step with them.
     */
    public static final int SOLID_BRUSH = 0;
    public static final int TRANSPARENT_BRUSH = 1;
    public static final String brushTypesString[] = {"solid", "transparent"};
    /** Brush combobox for property panel. */
    protected JComboBox cbBrushType;
    /** Brush Color text field in property panel. */
    protected JTextField tfBrushColor;

    public SimpleDBPolygonsLayer() {
        this("Basic Polygons Map Layer", null, null);
    }

    public SimpleDBPolygonsLayer(String layerName) {
        this(layerName, null, null);
    }

    public SimpleDBPolygonsLayer(String layerName, String tableName, String columnName) {
        super(layerName, tableName, columnName);
        setDefaultPolygonProperties();
    }


    /**
    * Get ConfigParam object representing layer properties.
    */
    public ConfigParam getConfigParams() {
        ConfigParam cblk = super.getConfigParams();

        if (cblk == null)
            cblk = new ConfigParam(getName());

        // paint places a single label per polygon at its center, so the inherited label spacing
        // setting is removed from the saved config.
        cblk.removeSubParam("labels.spacing");

        String val = (String) getProperty("brush.type");

        if (val != null)
            cblk.setSubParam("brush.type", val);

        java.awt.Color c = (java.awt.Color) getProperty("brush.color");

        // The brush color is held as a Color and written back in text form through convertColor.
        if (c != null)
            cblk.setSubParam("brush.color", convertColor(c));

        return cblk;
    }

    /**
     * Keys match case-insensitively but are stored lower-case, so later getProperty("brush.type")
     * lookups find them; a color string is converted to a Color here, at load time.
     */
    protected void evalStringProperty(String key, String value) {
        if (key.equalsIgnoreCase("brush.type"))
            putProperty(key.toLowerCase(), value);
        else if (key.equalsIgnoreCase("brush.color"))
            putProperty(key.toLowerCase(), convertColor(value));
        else {
            super.evalStringProperty(key, value);
        }
    }

    /**
     * The panel is built only on the first call and cached in propPanel; later calls only refresh
     * the widgets from the current properties. Both grids have five rows, and the fifth row pairs
     * the Show Nodes checkbox with an empty panel so the labels and editors stay aligned.
     */
    public JComponent getPropertyPanel(Object obj) {
        if (propPanel == null) {
            JPanel wP = new JPanel(new GridLayout(5, 1));
            JPanel cP = new JPanel(new GridLayout(5, 1));

            wP.add(new JLabel("Brush Type: "));
            cbBrushType = new JComboBox(brushTypesString);
            cbBrushType.addItemListener(this);

            JPanel p1 = new JPanel(new BorderLayout());
            p1.add(cbBrushType, BorderLayout.CENTER);

            wP.add(new JLabel("Brush Color: "));
            tfBrushColor = new JTextField(8);
            tfBrushColor.getDocument().addDocumentListener(this);

            JPanel p2 = new JPanel(new BorderLayout());
            p2.add(tfBrushColor, BorderLayout.CENTER);
            p2.add(new JLabel(" (r,g,b)"), BorderLayout.EAST);

            wP.add(new JLabel("Line Type: "));
            cbLineType = new JComboBox(lineTypesString);
            cbLineType.addItemListener(this);

            JPanel p3 = new JPanel(new BorderLayout());
            p3.add(cbLineType, BorderLayout.CENTER);

            wP.add(new JLabel("Dash Pattern: "));
            tfDash = new JTextField(8);
            tfDash.getDocument().addDocumentListener(this);

            JPanel p4 = new JPanel(new BorderLayout());
            p4.add(tfDash, BorderLayout.CENTER);
            p4.add(new JLabel(" (dash,space,...)"), BorderLayout.EAST);

            cbShowNodes = new JCheckBox("Show Nodes");
            cbShowNodes.addActionListener(this);
            wP.add(cbShowNodes);

            cP.add(p1);
            cP.add(p2);
            cP.add(p3);
            cP.add(p4);
            cP.add(new JPanel()); // empty panel

            propPanel = new JPanel(new BorderLayout());
            propPanel.add(wP, BorderLayout.WEST);
            propPanel.add(cP, BorderLayout.CENTER);
        }

        // Selecting an index can fire itemStateChanged, which stores the brush type string for
        // that index back into the property.
        int idx = getBrushType();
        cbBrushType.setSelectedIndex(idx);
        tfBrushColor.setText(convertColor(getBrushColor()));
        // A transparent brush paints no fill, so its color field is disabled.
        tfBrushColor.setEnabled(idx != TRANSPARENT_BRUSH);
        idx = getLineType();
        cbLineType.setSelectedIndex(idx);
        // line type 1 uses the dash pattern
        tfDash.setEnabled(idx == 1);
        tfDash.setText(convertFloatA(getDashPattern()));

        Boolean b = (Boolean) getProperty("show.nodes");
        // Expects "show.nodes" to hold a Boolean.
        cbShowNodes.setSelected(b.booleanValue());

        return propPanel;
    }

    /**
     * A combo box change fires a DESELECTED event for the old item and a SELECTED event for the
     * new one; only the SELECTED event is acted on, so each change is stored once.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;

        java.lang.Object src = e.getSource();

        if (src == cbBrushType) {
            String t = (String) e.getItem();
            putProperty("brush.type", t);

            if (tfBrushColor != null) {
                // The comparison is case-sensitive, which matches because the items come from
                // brushTypesString.
                if (t.equals("transparent"))
                    tfBrushColor.setEnabled(false);
                else
                    tfBrushColor.setEnabled(true);
            }
        } else
            super.itemStateChanged(e);
    }


    /**
     * Any exception from convertColor is swallowed, so while the text is incomplete or invalid the
     * previous brush color stays in effect.
     */
    public void changedUpdate(DocumentEvent event) {
        Document doc = event.getDocument();

        if (tfBrushColor != null && doc == tfBrushColor.getDocument()) {
            String val = tfBrushColor.getText();

            try {
                putProperty("brush.color", convertColor(val));
            } catch (Exception e) {
            }
        } else
            super.changedUpdate(event);
    }


    public void paint(Graphics3D g) {
        if (g == null)
            return;

        if (!getVisible())
            return;

        java.awt.Color clr = getColor();
        float thickness = getThickness();
        java.awt.Font tfont = getTextFont();
        java.awt.Color tclr = getTextColor();
        boolean show_text = getTextVisible();
        int ltype = getLineType();
        float[] dash = getDashPattern();
        boolean show_nodes = getShowNodes();
        int btype = getBrushType();
        java.awt.Color bclr = getBrushColor();

        java.awt.BasicStroke stroke;

        // line type 1 uses the dash pattern
        if (ltype == 1 && dash != null)
            stroke = new java.awt.BasicStroke(thickness,
                    java.awt.BasicStroke.CAP_BUTT,
                    java.awt.BasicStroke.JOIN_BEVEL, 10.0f,
                    dash, 0.0f);
        else
            stroke = new java.awt.BasicStroke(thickness);

        g.setColor(clr);
        g.setStroke(stroke);

        java.awt.FontMetrics fm = null;

        if (show_text && tfont != null) {
            fm = g.getFontMetrics();
            g.setFont(tfont);
        }

        List obj_names = objectNames;
        List obj_locs = linesList;

        // Filtered lists are used only when filters are enabled and at least one filter exists;
        // either chosen list being null ends painting.
        if (getUseFilters() == true && filterList != null && filterList.size() > 0) {
            obj_names = filteredObjectNames;
            obj_locs = filteredLinesList;
        }

        if (obj_names == null || obj_locs == null) {
            return;
        }

        // Worked example of the vertex marker size: thickness 3 gives offset (int)3.5 = 3 and
        // width 7, a square spanning p.x-3 to p.x+3. Thickness 0 gives offset 2 and width 4, which
        // equal the minimums enforced below.
        int offset = (int) (thickness / 2.0f + 2.0f);
        int nwidth = (int) (thickness + 4.0f);

        if (offset < 2)
            offset = 2;

        if (nwidth < 4)
            nwidth = 4;

        // A single point is reused for every vertex transform, and the label pass later reassigns
        // it.
        PointXY pt = new PointXY();

        for (int i = 0; i < obj_names.size(); i++) {
            String nm = (String) obj_names.get(i);
            Object obj = obj_locs.get(i);

            List slines;

            // An entry is either a list of rings or a single ArrayXY, which is wrapped in a
            // one-element list; any other type is skipped.
            if (obj instanceof List)
                slines = (List) obj;
            else if (obj instanceof ArrayXY) {
                slines = new ArrayList(1);
                slines.add(obj);
            } else
                slines = null;

            for (int j = 0; slines != null && j < slines.size(); j++) {
                ArrayXY polygon = (ArrayXY) slines.get(j);

                // Fewer than three points cannot form an area, so such rings are neither filled
                // nor outlined.
                if (polygon == null || polygon.size() < 3)
                    continue;

                int xbtype = btype;

                // The fill comes first so that the outline is drawn on top of the fill's edge; the
                // line color is restored afterwards for the following drawing.
                if (xbtype != TRANSPARENT_BRUSH) {
                    java.awt.Color xbclr = bclr;
                    java.awt.Color xclr = clr;
                    g.setColor(xbclr);
                    g.fillPolygon(polygon);
                    g.setColor(xclr);
                    g.drawPolygon(polygon);
                    g.setColor(clr);
                } else
                    g.drawPolygon(polygon);


                if (show_nodes) {
                    for (int k = 0; k < polygon.size(); k++) {
                        pt.x = polygon.x[k];
                        pt.y = polygon.y[k];
                        // Vertices for which transform returns null are skipped.
                        java.awt.Point p = g.transform(pt);

                        if (p == null)
                            continue;

                        // Markers are drawn on the underlying Graphics in screen pixels, using the
                        // current line color.
                        g.getGraphics().fillRect(p.x - offset, p.y - offset,
                                nwidth, nwidth);
                    }
                }
            }
        }

        // Labels are drawn in a separate pass after all polygons, so no fill covers them; every
        // qualifying ring of an object gets that object's name.
        if (show_text && tfont != null && tclr != null) {
            for (int i = 0; i < obj_names.size(); i++) {
                String nm = (String) obj_names.get(i);
                Object obj = obj_locs.get(i);

                List slines;

                if (obj instanceof List)
                    slines = (List) obj;
                else if (obj instanceof ArrayXY) {
                    slines = new ArrayList(1);
                    slines.add(obj);
                } else
                    slines = null;

                for (int j = 0; slines != null && j < slines.size(); j++) {
                    ArrayXY polygon = (ArrayXY) slines.get(j);

                    if (polygon == null || polygon.size() < 3)
                        continue;

                    if (polygon == null || polygon.size() < 3)
                        continue;

                    // The label anchor is the midpoint of the ring's bounding box, not its area
                    // centroid.
                    pt = getCenterLatLon(polygon);
                    Point p = g.transform(pt);

                    if (p == null)
                        continue;

                    g.setColor(tclr);
                    paintStringCentered(p.x, p.y, nm, fm, g.getGraphics());
                    g.setColor(clr);
                }
            }
        }
    }

    /** Returns the object's polygons, each one finished by finishPolygon.
    */
    public Object getObjectCoordinates(String object_name) {
        // Expects the superclass to return a List of ArrayXY; each entry is replaced in place
        // within that same list.
        List polygons = (List) super.getObjectCoordinates(object_name);

        if (polygons == null)
            return null;

        for (int i = 0; i < polygons.size(); i++) {
            ArrayXY poly1 = (ArrayXY) polygons.get(i);
            ArrayXY poly2 = finishPolygon(poly1);
            polygons.set(i, poly2);
        }

        return polygons;
    }

    /** Closes an open polygon by repeating its first point and orders it counter-clockwise.
    */
    public ArrayXY finishPolygon(ArrayXY arr) {
        // Null is passed through, and rings with fewer than three points are returned unchanged
        // and are not reoriented.
        if (arr == null)
            return null;

        if (arr.size() < 3)
            return arr;

        ArrayXY arr2 = arr;

        // The ring counts as open when the first and last entries of the coordinate arrays differ.
        // For example, a square A,B,C,D becomes the five points A,B,C,D,A.
        if (arr.x[0] != arr.x[arr.x.length - 1]
                || arr.y[0] != arr.y[arr.y.length - 1]) {
            // The copy keeps the ArrayXYZ subtype and copies z values as well, including the z of
            // the repeated closing point.
            if (arr instanceof ArrayXYZ)
                arr2 = new ArrayXYZ(arr.size() + 1);
            else
                arr2 = new ArrayXY(arr.size() + 1);

            for (int j = 0; j < arr.size(); j++) {
                arr2.x[j] = arr.x[j];
                arr2.y[j] = arr.y[j];

                if (arr instanceof ArrayXYZ)
                    ((ArrayXYZ) arr2).z[j] = ((ArrayXYZ) arr).z[j];
            }

            arr2.x[arr.size()] = arr.x[0];
            arr2.y[arr.size()] = arr.y[0];

            if (arr instanceof ArrayXYZ)
                ((ArrayXYZ) arr2).z[arr.size()] = ((ArrayXYZ) arr).z[0];
        }

        // When the input was already closed, arr2 is the input itself, so makeCCW acts on the
        // caller's array.
        arr2.makeCCW(true);

        return arr2;
    }

    /**
    *Loads all the objects from the database table, unless they are already loaded,
    *and finishes each loaded polygon.
    */
    protected void loadAllObjects() {

        // A non-empty objectNames counts as already loaded, so this returns without reloading or
        // re-finishing.
        if (objectNames != null && objectNames.size() > 0)
            return;

        // The connection is checked before delegating, and a failure is reported only on stderr.
        if (database == null || !database.connected()) {
            System.err.println(" invalid database connection for " + getName());

            return;
        }

        super.loadAllObjects();

        if (linesList == null)
            return;

        // Entries are replaced in place: rings inside a nested list are replaced in that list, and
        // a bare ArrayXY is replaced in linesList.
        for (int i = 0; i < linesList.size(); i++) {
            Object obj = linesList.get(i);

            if (obj instanceof List) {
                List slines = (List) obj;

                for (int j = 0; j < slines.size(); j++) {
                    ArrayXY poly1 = (ArrayXY) slines.get(j);
                    ArrayXY poly2 = finishPolygon(poly1);
                    slines.set(j, poly2);
                }
            } else if (obj instanceof ArrayXY) {
                ArrayXY poly1 = (ArrayXY) obj;
                ArrayXY poly2 = finishPolygon(poly1);
                linesList.set(i, poly2);
            }
        }
    }

    /**
    *Load filtered objects.
    */
    protected void loadFilteredObjects() {
        // Unlike loadAllObjects, there is no already-loaded check, so each call reloads and then
        // finishes the new filtered lists.
        if (database == null || !database.connected()) {
            System.err.println(" invalid database connection for " + getName());

            return;
        }

        super.loadFilteredObjects();

        if (filteredLinesList == null)
            return;

        for (int i = 0; i < filteredLinesList.size(); i++) {
            Object obj = filteredLinesList.get(i);

            if (obj instanceof List) {
                List slines = (List) obj;

                for (int j = 0; j < slines.size(); j++) {
                    ArrayXY poly1 = (ArrayXY) slines.get(j);
                    ArrayXY poly2 = finishPolygon(poly1);
                    slines.set(j, poly2);
                }
            } else if (obj instanceof ArrayXY) {
                ArrayXY poly1 = (ArrayXY) obj;
                ArrayXY poly2 = finishPolygon(poly1);
                filteredLinesList.set(i, poly2);
            }
        }
    }

    /**
     * A missing or unrecognized type maps to 0 (solid), and matching ignores case.
     */
    protected int getBrushType() {
        String t = (String) getProperty("brush.type");

        if (t == null)
            return 0;

        for (int i = 0; i < brushTypesString.length; i++)
            if (t.equalsIgnoreCase(brushTypesString[i]))
                return i;

        return 0;
    }

    /**
     * White is used when no brush color has been set.
     */
    protected java.awt.Color getBrushColor() {
        java.awt.Color c = (java.awt.Color) getProperty("brush.color");

        if (c == null)
            return java.awt.Color.white;

        return c;
    }

    /**
     * Finds the bounding box of x (longitude) and y (latitude). The seed values expect coordinates
     * within ±180 and ±90. Example: x 10..20 and y 40..50 give (15, 45).
     */
    private PointXY getCenterLatLon(ArrayXY poly) {
        float max_lat = -90;
        float min_lat = 90;
        float max_lon = -180;
        float min_lon = 180;

        for (int i = 0; i < poly.size(); i++) {
            if (poly.x[i] > max_lon)
                max_lon = poly.x[i];

            if (poly.x[i] < min_lon)
                min_lon = poly.x[i];

            if (poly.y[i] > max_lat)
                max_lat = poly.y[i];

            if (poly.y[i] < min_lat)
                min_lat = poly.y[i];
        }

        float mid_lon = (max_lon + min_lon) / 2.0f;
        float mid_lat = (max_lat + min_lat) / 2.0f;

        return new PointXY(mid_lon, mid_lat);
    }

}
