package com.misarel.genlib.map.layers;

import com.misarel.genlib.transform.Graphics3D;
import com.misarel.genlib.transform.PointXY;
import com.misarel.genlib.util.ConfigParam;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is a simple implementation of a "point based" map Layer. A point based
 * map is a list of points or objects on a map that each have a single position
 * (latitude, longitude) along with a label. The points make up a List of
 * PointXY objects along with a list of labels as Strings.
 * <p>
 * This class filters objects based on the filters set for the layer and will
 * paint only the marked/filtered objects instead of all objects defined in
 * this layer.
 */
public class SimplePointsLayer extends AbstractFilteredLayer implements
		ItemListener {
	/**
	 * Each constant equals its name's index in pointTypesString, because getPointType returns that
	 * index and getPropertyPanel uses it as the combo index. Reordering either one breaks the
	 * mapping.
	 */
	public static final int FILLED_SQUARE = 0;
	public static final int UNFILLED_SQUARE = 1;
	public static final int FILLED_DIAMOND = 2;
	public static final int UNFILLED_DIAMOND = 3;
	public static final int FILLED_CIRCLE = 4;
	public static final int UNFILLED_CIRCLE = 5;
	public static final int FILLED_TRIANGLE = 6;
	public static final int UNFILLED_TRIANGLE = 7;
	public static final int CROSS = 8;

	/**
	 * These names are what the "point.type" property holds. They are matched case-insensitively,
	 * and their order must follow the type constants above.
	 */
	public static final String pointTypesString[] = { "filled.square",
			"unfilled.square", "filled.diamond", "unfilled.diamond",
			"filled.circle", "unfilled.circle", "filled.triangle",
			"unfilled.triangle", "cross" };

	/**
	 * Set on every paint call and drawn on by the paint helpers, so those helpers only work once
	 * paint has run.
	 */
	protected Graphics2D DG;
	/**
	 * Parallel to objectNames: entry i in both lists describes the same point.
	 */
	protected List pointObjects;

	protected JPanel propPanel; // The property panel
	protected JComboBox cbPointTypes; // Combo box used to select point types

	/**
	 * Creates a default Point map layer with null list of point data.
	 */
	public SimplePointsLayer() {
		this("Basic Points Map Layer", null, null);
	}

	/**
	 * Creates a basic map layer for points with an empty data set and given
	 * name.
	 */
	public SimplePointsLayer(String layerName) {
		this(layerName, null, null);
	}

	/**
	 * The points are checked by setPointData, but nothing checks that the names and points lists
	 * have the same length.
	 */
	public SimplePointsLayer(String layerName, List objNames, List points) {
		super(layerName, objNames);
		setPointData(points);
		setDefaultPointProperties();
	}

	/**
	 * Returns an updated ConfigParam object for this class, which adds the
	 * point type along with the default map layer parameters.
	 */
	public ConfigParam getConfigParams() {
		// If the parent returns null, a fresh block named after the layer is used so the point
		// type is still saved.
		ConfigParam cblk = super.getConfigParams();

		if (cblk == null)
			cblk = new ConfigParam(getName());

		// Only written when set, so a layer still on the default filled square saves no point
		// type.
		String val = (String) getProperty("point.type");
		if (val != null)
			cblk.setSubParam("point.type", val);

		return cblk;
	}

	/**
	 * Evaluates any configuration string properties and adds them to the
	 * properties hash map table. This class overrides the evalStringProperty
	 * to add checking for the specific keywords associated with this layer
	 * (point.type). Any failed evaluations are passed through to the parent
	 * class.
	 */
	protected void evalStringProperty(String key, String value) {
		// The key is matched in any case but stored lowercase, because every lookup uses
		// "point.type".
		if (key.equalsIgnoreCase("point.type"))
			putProperty(key.toLowerCase(), value);
		else
			super.evalStringProperty(key, value);
	}

	/**
	 * Gets a panel that is displayed within the "Layer Properties" panel. This
	 * panel contains user interface components for setting the properties of
	 * this map layer object. This panel will have a combo box to set the point
	 * type (filled square, unfilled square, etc).
	 */
	public JComponent getPropertyPanel(Object obj) {
		// The panel, the combo and its listener are built once and reused, so repeated calls do
		// not add more listeners.
		if (propPanel == null) // Crate it if we don't have one
		{
			// Create the point types object
			cbPointTypes = new JComboBox(pointTypesString);
			cbPointTypes.addItemListener(this);

			propPanel = new JPanel(new BorderLayout());

			propPanel.add(new JLabel("Point Type: "), "West");
			propPanel.add(cbPointTypes, "Center");
		}

		// The index from getPointType matches the combo order. A selection change here fires
		// itemStateChanged, which stores the canonical type name.
		cbPointTypes.setSelectedIndex(getPointType());
		return propPanel;
	}

	/**
	 * This method paints the layer on the existing frame and Graphics2D object
	 * of the Graphics3D object using the color, name (if visible) and the type
	 * of the point as defined. This method override the parent classes to add
	 * special handling for points objects and the point type property.
	 */
	public void paint(Graphics3D g) {
		if (g == null)
			return;

		if (!getVisible()) // If we're not visible, return
			return;

		DG = g.getGraphics(); // Grab the 2D graphics object

		// Get all of the properties in the local variables for speed
		Color clr = getColor();
		float thickness = getThickness();
		int type = getPointType();
		Font tfont = getTextFont();
		Color tclr = getTextColor();
		boolean show_text = getTextVisible();

		// set the color for the layer

		g.setColor(clr);
		// Markers always use a one-pixel stroke; thickness sets the marker size, not the line
		// width.
		g.setStroke(new BasicStroke(1.0f));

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

		// Filtered indices point into both objectNames and pointObjects.
		fi = getFilteredIndices(); // Get the filtered indices array
		// Array is null if no filtering is selected
		if (getUseFilters() && fi != null) {
			arr_len = fi.length;
			use_filters = true;
		} else // No filter - use the full object list size
		{
			// The count comes from objectNames, so pointObjects must hold at least as many
			// entries.
			if (objectNames != null)
				arr_len = objectNames.size();
		}

		// Now we paint all of the points - use filtered data if selected

		String nm;
		PointXY pt = new PointXY();

		for (int i = 0; i < arr_len; i++) {
			if (use_filters) // Get the filtered data
			{
				nm = (String) objectNames.get(fi[i]);
				pt = (PointXY) pointObjects.get(fi[i]);
			} else {
				nm = (String) objectNames.get(i);
				pt = (PointXY) pointObjects.get(i);
			}

			// A null result means the point is not drawn, and its label is skipped too.
			Point p = g.transform(pt); // translate to screen coords
			if (p != null) {
				// At thickness 1 or less every point is a single pixel and the point type is
				// ignored.
				if (thickness <= 1.0f)
					DG.drawLine(p.x, p.y, p.x, p.y);
				else // Check the point types
				{
					// Thickness is truncated to whole pixels, so 2.7 draws as 2. FILLED_SQUARE and
					// any unknown type fall through to the filled square.
					if (type == FILLED_DIAMOND)
						paintDiamond(p.x, p.y, (int) thickness, true);
					else if (type == UNFILLED_DIAMOND)
						paintDiamond(p.x, p.y, (int) thickness, false);
					else if (type == FILLED_CIRCLE)
						paintCircle(p.x, p.y, (int) thickness, true);
					else if (type == UNFILLED_CIRCLE)
						paintCircle(p.x, p.y, (int) thickness, false);
					else if (type == FILLED_TRIANGLE)
						paintTriangle(p.x, p.y, (int) thickness, true);
					else if (type == UNFILLED_TRIANGLE)
						paintTriangle(p.x, p.y, (int) thickness, false);
					else if (type == UNFILLED_SQUARE)
						paintSquare(p.x, p.y, (int) thickness, false);
					else if (type == CROSS)
						paintCross(p.x, p.y, (int) thickness);
					else
						// Default is filled square
						paintSquare(p.x, p.y, (int) thickness, true);
				}

				// Put the point name on the screen
				if (tfont != null && tclr != null && show_text) {
					// The label sits thickness + 8 pixels below the point; thickness 6 puts it 14
					// pixels down. The layer color is restored for the next marker.
					g.setColor(tclr);
					paintStringCentered(p.x, p.y + (int) thickness + 8, nm, fm,
							DG);
					g.setColor(clr); // restore the color
				}
			} // Point was on screen
		} // for loop
	}

	/********* ItemListener Methods & Listeners ************************************/

	/**
	 * Detects whenever someone changes the point type using the combo box for
	 * the JPanel returned by the getPropertyPanel() method.
	 */
	public void itemStateChanged(ItemEvent evt) {
		// A combo change fires DESELECTED for the old item and SELECTED for the new one; only the
		// new choice is stored.
		if (evt.getStateChange() != ItemEvent.SELECTED) {
			return;
		}

		// The item is one of pointTypesString, so getPointType will match it.
		String t = (String) evt.getItem();
		putProperty("point.type", t);
	}

	/******************* Basic Set and Get Methods for Points and Labels ********/

	/**
	 * Sets the points to the array passed in, which must contain all instances
	 * of the PointXY class otherwise a IllegalArgumentException is thrown. The
	 * List can be set to null to create an empty map layer.
	 * 
	 * @param points
	 *            A List object holding all of the points for this instance.
	 * @throws IllegalArgumentException
	 *             Thrown this class finds a non-PointXY type of object as the
	 *             objects are checked for data consistency.
	 */
	public void setPointData(List points) {
		// Check the data for non-null and consistancy and then assign
		if (points != null) {
			// The whole list is checked before anything is assigned, so a bad element leaves the
			// previous data in place. The list is then kept as given, so later changes by the
			// caller show up in this layer.
			for (int i = 0; i < points.size(); i++) {
				Object obj = points.get(i);
				if (obj instanceof PointXY) {
					continue;
				} else
					throw new IllegalArgumentException(
							" the points data passed in for " + getName()
									+ "contains one or more non-PointXY object");
			}
		}

		pointObjects = points;
	}

	/**
	 * Gets a copy of the of the points for this instance. The List returned
	 * will be wrapped to ensure that it can't be modified.
	 * 
	 * @return A List instance object or null if no points have set for this
	 *         object.
	 */
	public List getPointData() {
		// This is a read-only view, so points added later through addPoint still appear in it.
		if (pointObjects == null)
			return null;
		else
			return Collections.unmodifiableList(pointObjects);
	}

	/**
	 * Sets the name and point data for this instance. This method simply adds
	 * all of the points, one at a time, to the object name and point data
	 * lists. If either the names or points arrays are null, then the present
	 * data sets are cleared. Each of the lists has to be the same length to
	 * have any data.
	 * 
	 * @throws IllegalArgumentException
	 *             Thrown if the List size of the object names argument and the
	 *             points argument do not match.
	 */
	public void setData(List objNames, List points) {
		// If either list is null, both lists are cleared.
		if ((objNames == null) || (points == null)) {
			objectNames = null;
			pointObjects = null;
		} else {
			// Otherwise points are appended to the existing data rather than replacing it.
			// addPoint skips null names or points, so fewer entries than given may be added.
			if (objNames.size() != points.size())
				throw new IllegalArgumentException("the List size of the "
						+ "object names argument  and the points "
						+ "argument do not match for " + getName());

			// Add the names one at a time
			for (int i = 0; i < objNames.size(); i++) {
				String name = (String) objNames.get(i);
				PointXY pt = (PointXY) points.get(i);

				addPoint(name, pt);
			}
		}
	}

	/**
	 * Adds a single point to the data elements of this map layer. The method
	 * will not check for duplicate point names for efficiency. If the name
	 * String or the point are null, then the point will not be added to this
	 * objects data.
	 * 
	 * @param name
	 *            The name of the object
	 * @param pt
	 *            The data point to add to the this objects data set.
	 */
	public void addPoint(String name, PointXY pt) {
		// Check for the data and add it to the list
		if (name != null && pt != null) {
			// The lists are created on demand and always grow together, which keeps names and
			// points aligned.
			if (objectNames == null)
				objectNames = new ArrayList();
			if (pointObjects == null)
				pointObjects = new ArrayList();

			objectNames.add(name);
			pointObjects.add(pt);
		}
	}

	/**
	 * Removes all entries for the given point object name in this map layer. If
	 * the object name cannot be found, then no points will be removed.
	 */
	public void removePoint(String name) {
		// Each match is removed from both lists at the same index. Stepping i back rechecks the
		// element that shifted into that slot, so consecutive duplicates are all removed.
		if (objectNames != null && objectNames.size() > 0) {
			// Look for matching names and remove them.
			for (int i = 0; i < objectNames.size(); i++) {
				String nm = (String) objectNames.get(i);
				if (nm.equals(name)) {
					objectNames.remove(i);
					pointObjects.remove(i);
					i--; // Keep the index count in sync

				}
			}
		}
	}

	/* Clears all of the point data for this object */
	public void clearPoints() {
		// Both lists are left null, not empty; paint treats null names as zero points.
		objectNames = null;
		pointObjects = null;
	}

	/**
	 * Gets the coordinates for the given point name. This is done by looking
	 * through all of the objects for the given point name. If the point name
	 * cannot be found, a null value is returned, otherwise the Object returned
	 * must be cast to a subclass object based on the type of native
	 * coordinates. For points, this method returns the PointXY object.
	 * 
	 * @param object_name
	 *            The name of the object.
	 * @return Returns the object containing the point(s) that make up the
	 *         object. For the SimplePointsLayer class, this object returned is
	 *         the PointXY object.
	 */
	public Object getObjectCoordinates(String object_name) {
		if (objectNames == null)
			return null; // No data

		// Look for the first point with the given name.
		for (int i = 0; i < objectNames.size(); i++) {
			String nm = (String) objectNames.get(i);
			// Only the first point with this name is returned, even if the name appears more than
			// once.
			if (nm.equals(object_name)) {
				return pointObjects.get(i);
			}
		}

		return null; // If not found
	}

	/**************** Painting Helper Functions *******************************/

	/**
	 * Utility method to paint a square point on the screen. The "fill" parm
	 * fills the square with the current color.
	 */
	protected void paintSquare(int x, int y, int thickness, boolean fill) {
		// Half the thickness centers the square; thickness 5 gives offset 2, so the square starts
		// 2 pixels left of and above the point.
		int offset = thickness / 2;

		if (fill)
			DG.fillRect(x - offset, y - offset, thickness, thickness);
		else
			DG.drawRect(x - offset, y - offset, thickness, thickness);
	}

	/**
	 * Utility method to paint a circle point on the screen. The "fill" parm
	 * fills the circle with the current color.
	 */
	protected void paintCircle(int x, int y, int thickness, boolean fill) {
		int offset = thickness / 2;

		if (fill)
			DG.fillOval(x - offset, y - offset, thickness, thickness);
		else
			DG.drawOval(x - offset, y - offset, thickness, thickness);
	}

	/**
	 * Utility method to paint a triangle point on the screen. The "fill" parm
	 * fills the triangle with the current color.
	 */
	protected void paintTriangle(int x, int y, int thickness, boolean fill) {
		// Thickness 6 gives offset 3: the base runs from x-3 to x+3 and the apex is 3 pixels above
		// the center.
		int offset = (int) ((thickness) / 2); // Get the offset of the point
		// This code draws a basic triangle shape with small point at top

		if (offset <= 0)
			offset = 1; // Always create triangles at least 2 pixels wide
		int[] xPoints = new int[3];
		int[] yPoints = new int[3];

		xPoints[0] = x - offset; // left bottom
		yPoints[0] = y + offset;

		xPoints[1] = x; // top middle
		yPoints[1] = y - offset;

		xPoints[2] = x + offset; // right bottom
		yPoints[2] = y + offset;

		if (fill)
			DG.fillPolygon(xPoints, yPoints, 3);
		else
			DG.drawPolygon(xPoints, yPoints, 3);
	}

	/**
	 * Utility method to paint a diamond point on the screen. The "fill" parm
	 * fills the diamond with the current color.
	 */
	protected void paintDiamond(int x, int y, int thickness, boolean fill) {
		// Define the diamond ORDER left, top, right and bottom corners.

		int[] xpts = new int[4];
		int[] ypts = new int[4];
		// A factor of 1/√2 of the thickness sets the half-diagonal, so each diamond edge is about
		// the thickness long. Thickness 10 gives offset 7.
		int offset = (int) (0.70710677f * (float) thickness); // Get the offset of
		// the point

		xpts[0] = x - offset;
		ypts[0] = y;
		xpts[1] = x;
		ypts[1] = y - offset;
		xpts[2] = x + offset;
		ypts[2] = y;
		xpts[3] = x;
		ypts[3] = y + offset;

		if (fill)
			DG.fillPolygon(xpts, ypts, 4);
		else
			DG.drawPolygon(xpts, ypts, 4);
	}

	/**
	 * Utility method to paint a cross point on the screen. The thickness
	 * determines the length of the two lines that make up the point.
	 */
	protected void paintCross(int x, int y, int thickness) {
		// Each arm reaches half the thickness from the center, so thickness 8 draws two crossing
		// lines 8 pixels long.
		int offset = thickness / 2;

		DG.drawLine(x - offset, y, x + offset, y);
		DG.drawLine(x, y - offset, x, y + offset);
	}

	/**
	 * @return The current point type as defined by the "point.type" key in the
	 *         properties table.
	 */
	protected int getPointType() {
		// A missing or unrecognized type falls back to FILLED_SQUARE. Any match returns its array
		// index, which equals the matching constant.
		String t = (String) getProperty("point.type");
		if (t == null)
			return FILLED_SQUARE;

		for (int i = 0; i < pointTypesString.length; i++) {
			if (t.equalsIgnoreCase(pointTypesString[i]))
				return i;
		}
		return FILLED_SQUARE;
	}
}
