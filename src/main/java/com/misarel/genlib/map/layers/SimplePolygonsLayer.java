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
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;

/**
 * This is simple implementation of a polygon-based map layer where maps are
 * construed of an List of polygons that can be painted on the screen as a
 * collection of graphical objects. This class adds the ability to fill the
 * layer's polygon objects using a brush color. The brush properties give the
 * object the ability to have the internal area of a polygon colored in or
 * made transparent.
 */

public class SimplePolygonsLayer extends SimpleLinesLayer {
	// List of brush types
	public static final int SOLID_BRUSH = 0;
	/**
	 * Each brush constant equals its index in brushTypesString, because getBrushType returns that
	 * index.
	 */
	public static final int TRANSPARENT_BRUSH = 1;

	/**
	 * Order must match SOLID_BRUSH and TRANSPARENT_BRUSH, since the combo index is taken from
	 * getBrushType.
	 */
	public static final String brushTypesString[] = { "solid", "transparent" };

	// GUI components used by the property panel
	protected JComboBox cbBrushType; // Combo box used to select brush types
	/**
	 * These stay null until getPropertyPanel builds them; the listener methods check for null
	 * first.
	 */
	protected JTextField tfBrushColor; // The brush color text field

	/**
	 * Creates an empty polygon map layer with a default name and null list of
	 * object data.
	 */
	public SimplePolygonsLayer() {
		this("Basic Polygons Map Layer", null, null);
	}

	/**
	 * Creates a basic map layer for polygons with an empty data set and given
	 * name.
	 */
	public SimplePolygonsLayer(String layerName) {
		this(layerName, null, null);
	}

	/**
	 * Creates a polygon map layer with the given data list.
	 * 
	 * @param layerName
	 *            The name of the layer
	 * @param objNames
	 *            A list of Strings denoting the name of each polygon object
	 *            that comprises this map layer instance. Can be null if there
	 *            is no data.
	 * @param polygons
	 *            A list of ArrayXY objects that are the objects in this map
	 *            layer. Can be null if there no object data.
	 */
	public SimplePolygonsLayer(String layerName, List objNames, List polygons) {
		super(layerName, objNames, polygons); // Creates and adds the data
		setDefaultPolygonProperties(); // Sets the properties
	}

	/******************** Painting Methods and Helper Methods *********************************/

	/**
	 * Returns an updated ConfigParam object for this class, which adds the
	 * brush type and brush color to the default layer parameters.
	 */
	public ConfigParam getConfigParams() {
		ConfigParam cblk = super.getConfigParams();

		if (cblk == null)
			cblk = new ConfigParam(getName());

		// This layer's paint centers labels on each polygon and never reads a label spacing.
		cblk.removeSubParam("labels.spacing"); // Remove unused param
		String val = (String) getProperty("brush.type");
		if (val != null)
			cblk.setSubParam("brush.type", val);

		// The brush color is held as a Color and turned back into its text form for the config.
		Color c = (Color) getProperty("brush.color");
		if (c != null)
			cblk.setSubParam("brush.color", convertColor(c));

		return cblk;
	}

	/**
	 * Evaluates any configuration string properties and adds them to the
	 * properties hash map table. This class overrides the evalStringProperty
	 * to add checking for the specific keywords associated with this layer
	 * (brush.type and brush.color). Any failed evaluations are passed through
	 * to the parent class.
	 */
	protected void evalStringProperty(String key, String value) {
		// Keys are stored lowercase. The brush color is converted to a Color here so paint and
		// getBrushColor can cast it directly.
		if (key.equalsIgnoreCase("brush.type"))
			putProperty(key.toLowerCase(), value);
		else if (key.equalsIgnoreCase("brush.color"))
			putProperty(key.toLowerCase(), convertColor(value));
		else
			super.evalStringProperty(key, value);
	}

	/**
	 * Gets a panel that is displayed within the "Layer Properties" panel. This
	 * panel contains user interface components for setting the properties of
	 * this map layer object. This panel will have combo boxes for brush and
	 * line types, fields for the brush color and dash pattern and a check box
	 * for showing the nodes.
	 */
	public JComponent getPropertyPanel(Object obj) {
		// Built once. It also creates the line type combo, dash field and node checkbox that the
		// parent uses, since this panel takes the place of the parent's.
		if (propPanel == null) // Crate it if we don't have one
		{
			// Both grids have five rows so each label lines up with its control. The empty panel
			// added to cP fills the row beside the Show Nodes checkbox.
			JPanel wP = new JPanel(new GridLayout(5, 1));
			JPanel cP = new JPanel(new GridLayout(5, 1));

			wP.add(new JLabel("Brush Type: "));
			cbBrushType = new JComboBox(brushTypesString);
			cbBrushType.addItemListener(this);

			JPanel p1 = new JPanel(new BorderLayout());
			p1.add(cbBrushType, "Center");

			wP.add(new JLabel("Brush Color: "));
			tfBrushColor = new JTextField(8);
			tfBrushColor.getDocument().addDocumentListener(this);

			JPanel p2 = new JPanel(new BorderLayout());
			p2.add(tfBrushColor, "Center");
			p2.add(new JLabel(" (r,g,b)"), "East");

			// Add for the line types (derived class) so the layout works
			wP.add(new JLabel("Line Type: "));

			cbLineType = new JComboBox(lineTypesString);
			cbLineType.addItemListener(this);

			JPanel p3 = new JPanel(new BorderLayout());
			p3.add(cbLineType, "Center");

			wP.add(new JLabel("Dash Pattern: "));
			tfDash = new JTextField(8);
			tfDash.getDocument().addDocumentListener(this);

			JPanel p4 = new JPanel(new BorderLayout());
			p4.add(tfDash, "Center");
			p4.add(new JLabel(" (dash,space,...)"), "East");

			cbShowNodes = new JCheckBox("Show Nodes");
			cbShowNodes.addActionListener(this);
			wP.add(cbShowNodes);

			cP.add(p1); // Put in grid for layout control
			cP.add(p2);
			cP.add(p3);
			cP.add(p4);
			cP.add(new JPanel());

			propPanel = new JPanel(new BorderLayout());
			propPanel.add(wP, "West");
			propPanel.add(cP, "Center");
		}

		// Update all of the values in the components
		int idx = getBrushType();
		cbBrushType.setSelectedIndex(idx);
		tfBrushColor.setText(convertColor(getBrushColor()));
		// A transparent brush fills nothing, so its color cannot be edited.
		tfBrushColor.setEnabled(idx != TRANSPARENT_BRUSH);

		idx = getLineType();
		cbLineType.setSelectedIndex(idx);
		// Line type 1 is the dashed type, matching the check in paint.
		tfDash.setEnabled(idx == 1); // Dash pattern only for dashed lines
		tfDash.setText(convertFloatA(getDashPattern()));

		Boolean b = (Boolean) getProperty("show.nodes");
		cbShowNodes.setSelected(b);

		return propPanel;
	}

	/**
	 * This method paints the layer on the existing frame and Graphics2D object
	 * of the Graphics3D object. This method override the parent class to add
	 * handling for polygon objects and the brush type and brush color
	 * properties.
	 */
	public void paint(Graphics3D g) {
		if (g == null)
			return;

		if (!getVisible()) // If we're not visible, return
			return;

		// Get all of the properties in the local variables for speed
		Color clr = getColor();
		float thickness = getThickness();
		Font tfont = getTextFont();
		Color tclr = getTextColor();
		boolean show_text = getTextVisible();
		int ltype = getLineType();
		float dash[] = getDashPattern();
		boolean show_nodes = getShowNodes();

		int btype = getBrushType(); // The brush fill type
		Color bclr = getBrushColor(); // The brush color

		// Set up the stroker information for speed
		BasicStroke stroke;
		// The dash pattern applies only to line type 1 with a pattern set; otherwise a solid
		// stroke of the layer thickness is used.
		if (ltype == 1 && dash != null)
			stroke = new BasicStroke(thickness, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL, 10.0f, dash, 0.0f);
		else
			stroke = new BasicStroke(thickness);

		g.setColor(clr);
		g.setStroke(stroke);

		// Set the font if text is visible. Get fontmetrics for centering
		FontMetrics fm = null;
		if (show_text && tfont != null) {
			fm = g.getFontMetrics();
			g.setFont(tfont);
		}

		// Get the filtered indices set for this map layer
		boolean use_filters = false; // If TRUE, use the filtered indices array
		int[] fi; // The filtered indices array
		int arr_len = 0; // The array length of filtered or unfiltered data

		// Get the filtering set too. This is null if no filtering is chosen
		fi = getFilteredIndices(); // Get the filtered indices array

		// Our filters are on now
		if (getUseFilters() && fi != null) {
			arr_len = fi.length;
			use_filters = true;
		} else // No filter - use the full object list size
		{
			if (objectNames != null)
				arr_len = objectNames.size();
		}

		// Set the node size and offset values
		int offset = (int) ((thickness) / 2.0f + 2.0f); // Center offset
		int nwidth = (int) (thickness + 4.0f); // Regular node width
		if (offset < 2)
			offset = 2; // Min line size
		if (nwidth < 4)
			nwidth = 4; // Min node size

		// Now we paint all of the polygons
		int idx = 0;
		String nm;
		ArrayXY polygon;
		PointXY pt = new PointXY();

		for (int i = 0; i < arr_len; i++) {
			if (use_filters) // Get the filtered data
			{
				idx = fi[i];
				nm = (String) objectNames.get(idx);
				polygon = (ArrayXY) lineObjects.get(idx);
			} else {
				idx = i;
				nm = (String) objectNames.get(i);
				polygon = (ArrayXY) lineObjects.get(i);
			}

			// Make sure we have the right number of entries
			if (polygon != null && polygon.size() >= 3) {
				// Determine the brush type property before we paint
				int xbtype = btype;
				// A per-object "opaque" entry overrides the layer brush type. objectMaps is
				// indexed like objectNames.
				if (objectMaps != null) {
					Map map = (Map) objectMaps.get(idx);
					Boolean b = (Boolean) map.get("opaque");
					if (b != null) {
						xbtype = (b.booleanValue()) ? SOLID_BRUSH
								: TRANSPARENT_BRUSH;
					}
				}

				// Now paint the polygon
				if (xbtype == TRANSPARENT_BRUSH) {
					// If we have a property set, paint the object using the
					// property
					if (objectMaps != null) {
						// Get the Color property for the property map key
						Map map = (Map) objectMaps.get(idx);
						// A per-object "color" overrides the outline color for this polygon only,
						// and the layer color is restored afterwards.
						Color xclr = (Color) map.get("color");
						if (xclr == null)
							xclr = clr;

						g.setColor(xclr);
						g.drawPolygon(polygon);
						g.setColor(clr);
					} else
						g.drawPolygon(polygon); // Draw the border
				} else {
					// If we have a property defined set, draw the polygon using
					// the property
					if (objectMaps != null) {
						// Get the Color property for the property map key
						Map map = (Map) objectMaps.get(idx);
						Color xbclr = (Color) map.get("brush.color");
						if (xbclr == null)
							xbclr = bclr;

						Color xclr = (Color) map.get("color");
						if (xclr == null)
							xclr = clr;

						// Filling first keeps the outline from being covered by the fill.
						g.setColor(xbclr);
						g.fillPolygon(polygon); // Fill the brush area
						g.setColor(xclr);
						g.drawPolygon(polygon); // Draw the perimeter
						g.setColor(clr);
					} else {
						g.setColor(bclr);
						g.fillPolygon(polygon); // Fill the brush area
						g.setColor(clr);
						g.drawPolygon(polygon); // Draw the perimeter

					}
				}

				// Now paint the nodes if needed using the current color
				if (show_nodes) {
					// Nodes use the layer color, which each branch above has restored.
					for (int j = 0; j < polygon.size(); j++) {
						pt.x = polygon.x[j];
						pt.y = polygon.y[j];
						Point p = g.transform(pt); // translate
						if (p != null) {
							g.getGraphics().fillRect(p.x - offset,
									p.y - offset, nwidth, nwidth);
						}
					} // endfor
				} // End painting the nodes
			} // End make sure have three or more elements (not null)
		} // end filtered loop

		// Now we paint the name of each polygon. This is done after the
		// polygons to make sure we can read the labels easily.
		if (show_text && tfont != null && tclr != null) {
			// Labels are drawn in a second pass so a later polygon's fill cannot cover an earlier
			// polygon's label.
			for (int i = 0; i < arr_len; i++) {
				// Get the filtered indes
				if (use_filters) {
					nm = (String) objectNames.get(fi[i]);
					polygon = (ArrayXY) lineObjects.get(fi[i]);

				} else {
					nm = (String) objectNames.get(i);
					polygon = (ArrayXY) lineObjects.get(i);
				}

				if (polygon != null && polygon.size() >= 3) {
					// Center of the bounding box, which may lie outside a concave polygon.
					pt = getCenterLatLon(polygon);
					Point p = g.transform(pt); // translate

					// Make sure the point is visible
					if (p != null) {
						g.setColor(tclr);
						// Unlike point labels, polygon labels are centered on the anchor point
						// itself.
						paintStringCentered(p.x, p.y, nm, fm, g.getGraphics());
						g.setColor(clr); // restore the color
					}
				} // End make sure have three or more elements (not null)
			} // end filtered loop
		} // End printing the names
	}

	/******************** ItemListener and DocumentListener Methods and Listeners *******************/

	/**
	 * Detects whenever someone changes the line or brush type using the combo
	 * box for the JPanel returned by the getPropertyPanel() method. This method
	 * overrides the parent class's version to add handling for the brush
	 * type.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() != ItemEvent.SELECTED) {
			return;
		}

		// Events from the line type combo go to the parent.
		Object src = e.getSource();
		if (src == cbBrushType) {
			String t = (String) e.getItem();
			putProperty("brush.type", t);

			// Turn the color field on or off depending on what they picked
			if (tfBrushColor != null) {
				// The color field is disabled for a transparent brush, matching getPropertyPanel.
				if (t.equals("transparent"))
					tfBrushColor.setEnabled(false);
				else
					tfBrushColor.setEnabled(true);
			}
		} else
			super.itemStateChanged(e);
	}

	/**
	 * Detects changes to the JTextField objects defined for this property panel
	 * and stores a new color if the brush color changes. Other changes are
	 * passed through to the parent method.
	 */
	public void changedUpdate(DocumentEvent event) {
		Document doc = event.getDocument();
		if (tfBrushColor != null && doc == tfBrushColor.getDocument()) {
			String val = tfBrushColor.getText();
			// If the conversion throws, nothing is stored and the previous brush color stays.
			try {
				putProperty("brush.color", convertColor(val));
			} catch (Exception e) {
			}
		} else
			super.changedUpdate(event);
	}

	/******************** Data Methods and Helper Methods *********************************/

	/**
	 * Sets the lines data in this map layer to the array list passed in,
	 * replacing whatever was there before. This method overrides the parent
	 * method to close the polygon before it can paint and to allow the data to
	 * be null to empty out the data fields. If a polygon has fewer than three
	 * points, a null entry is kept in its position in the list.
	 * 
	 * @param lines
	 *            The List of ArrayXY objects that make up this instance. The
	 *            objects in the List must be only of the ArrayXY type or an
	 *            IllegalArgumentException is thrown.
	 */
	public void setLineData(List lines) {
		if (lines != null) {
			// A new list replaces the old one. Polygons with fewer than three points become null
			// entries in place, so indices still line up with objectNames.
			lineObjects = new ArrayList(lines.size()); // Allocate space

			// Check the data for non-null and consistency and then assign
			for (int i = 0; i < lines.size(); i++) {
				Object obj = lines.get(i);
				if (obj instanceof ArrayXY) {
					ArrayXY arr = (ArrayXY) obj;
					lineObjects.add(closePolygon(arr)); // Close it
				} else
					throw new IllegalArgumentException(
							" the polygon data passed in for " + getName()
									+ "contains one or more non-ArrayXY object");
			}
		} else
			lineObjects = lines; // Set it to null
	}

	/**
	 * Adds a single polygon to the line data of this map object after closing
	 * the polygon.
	 * 
	 * @param name
	 *            The name of the polygon
	 * @param polygon
	 *            The ArrayXY points to add to the polygon object instance. If
	 *            the start and ending points are not the same, the polygon will
	 *            automatically be closed. If the polygon is null or contains
	 *            less than three ArrayXY elements, it is not be added.
	 */
	public void addPolygon(String name, ArrayXY polygon) {
		// The name and polygon are only appended together once the polygon is valid, so the two
		// lists stay aligned.
		if (name != null && polygon != null) {
			ArrayXY arr = closePolygon(polygon); // Close it!
			if (arr != null) // The polygon was valid
			{
				if (objectNames == null)
					objectNames = new ArrayList();
				if (lineObjects == null)
					lineObjects = new ArrayList();

				// The layer keeps its own String instance for the name.
				objectNames.add(new String(name));
				lineObjects.add(arr);
			}
		}
	}

	/**
	 * Overrides the parent class to have a polygon closed for painting
	 * properly and the use of a polygon for the brush type. The add line method
	 * here simply calls addPolygon() to do the work.
	 */
	public void addLine(String name, ArrayXY line) {
		// Lines added through the line API are closed and validated like polygons.
		addPolygon(name, line);
	}

	/**
	 * Removes all points for a single polygon from the line data for this
	 * object.
	 */
	public void removePolygon(String name) {
		removeLine(name);
	}

	/**
	 * Utility method to close the polygon if the starting and ending points are
	 * not the same. The polygon must have three or more points or a null is
	 * returned. If the data doesn't need closing, the incoming array instance
	 * is returned. If the polygon has to be closed, then a new ArrayXY is made
	 * with the extra point added at the end. If there is a zdata component to
	 * the polygon, the z value of the closing point is set to that of the first
	 * point.
	 * 
	 * @param arr
	 *            The ArrayXY polygon to close if the start and ending points
	 *            are not the same. If the polygon contains less than three
	 *            points, null is returned.
	 */
	protected ArrayXY closePolygon(ArrayXY arr) {
		// Make sure we have a three pointer, no less
		if (arr == null || arr.size() < 3)
			return null;

		// Make a new instance and close it if needed
		ArrayXY arr2 = arr;
		// A square given as four corners becomes five points, with the first corner repeated at
		// the end.
		if (arr.x[0] != arr.x[arr.x.length - 1]
				|| arr.y[0] != arr.y[arr.y.length - 1]) {
			// The ArrayXYZ subtype is kept so the z values survive the copy.
			if (arr instanceof ArrayXYZ)
				arr2 = new ArrayXYZ(arr.size() + 1);
			else
				arr2 = new ArrayXY(arr.size() + 1);

			for (int j = 0; j < arr.size(); j++) // Copy points
			{
				arr2.x[j] = arr.x[j];
				arr2.y[j] = arr.y[j];
				if (arr instanceof ArrayXYZ)
					((ArrayXYZ) arr2).z[j] = ((ArrayXYZ) arr).z[j];
			}

			// Close the polygon now
			arr2.x[arr.size()] = arr.x[0];
			arr2.y[arr.size()] = arr.y[0];
			if (arr instanceof ArrayXYZ)
				((ArrayXYZ) arr2).z[arr.size()] = ((ArrayXYZ) arr).z[0];
		}

		// Make the polygon counterclockwise before returning
		arr2.makeCCW(true);
		return arr2;
	}

	/**
	 * Gets the brush type property from the properties list.
	 */
	protected int getBrushType() {
		// A missing or unrecognized brush type means a solid fill.
		String t = (String) getProperty("brush.type");
		if (t == null)
			return SOLID_BRUSH;

		for (int i = 0; i < brushTypesString.length; i++) {
			if (t.equalsIgnoreCase(brushTypesString[i]))
				return i;
		}
		return SOLID_BRUSH;
	}

	/**
	 * Gets the brush color from the properties list. If the property is not in
	 * the properties table, it defaults to white.
	 */
	protected Color getBrushColor() {
		// Falls back to white when no brush color is set.
		Color c = (Color) getProperty("brush.color");
		if (c == null)
			return Color.white;
		else
			return c;
	}

	/**
	 * This method returns the center point of the polygon passed in by finding
	 * the bounding box of the polygon and the center point of the bounding box.
	 * This method could give a point that is not actually within the area of
	 * the polygon, but for simple display purposes the results are acceptable.
	 */
	private PointXY getCenterLatLon(ArrayXY poly) {
		// loop through the pgon and find the four corners
		float max_lat = -90.0f;
		float min_lat = 90.0f;
		float max_lon = -180.0f;
		float min_lon = 180.0f;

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

		// find middle
		float mid_lon = (max_lon + min_lon) / 2.0f;
		float mid_lat = (max_lat + min_lat) / 2.0f;

		return new PointXY(mid_lon, mid_lat);
	}
}
