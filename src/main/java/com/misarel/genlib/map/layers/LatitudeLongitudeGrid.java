/*
 * A map layer that draws a latitude/longitude grid over a bounded region through a Graphics3D,
 * with optional degree labels along the left and bottom screen edges. The grid bounds and spacings
 * live in the inherited property store under six lowercase keys. The constructor seeds defaults,
 * evalStringProperty parses the keys from config text, getConfigParams writes them back out, and
 * the getters fall back to the constructor's defaults when a key is missing. A "Grid Settings"
 * button in the property panel opens a dialog that checks the edits before storing them, and paint
 * rereads every value each time it runs.
 */
package com.misarel.genlib.map.layers;

import com.misarel.genlib.transform.ArrayXY;
import com.misarel.genlib.transform.Graphics3D;
import com.misarel.genlib.transform.PointXY;
import com.misarel.genlib.util.ConfigParam;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class LatitudeLongitudeGrid 
	extends AbstractLayer 
	implements ActionListener
{
	/**
	 * Built lazily by getPropertyPanel and reused on later calls.
	 */
	private JPanel propPanel;
	/**
	 * Held so actionPerformed can tell this button's events apart from any others.
	 */
	private JButton bProperties;

	public LatitudeLongitudeGrid()
	{
		this("LatitudeLongitude Grid");
	}
	public LatitudeLongitudeGrid(String name)
	{
		super(name);
		// Numeric settings are stored as Float objects because the getters and getConfigParams
		// cast them back to Float.
		putProperty("color", new Color(160,160,160));
		putProperty("labels.visible", new Boolean(true));
		putProperty("labels.color", new Color(100,100,100));
		putProperty("longitude.spacing", new Float(4f));
		putProperty("latitude.spacing", new Float(4f));
		putProperty("longitude.start", new Float(-180f));
		putProperty("latitude.start", new Float(0f));
		putProperty("longitude.end", new Float(-50f));
		putProperty("latitude.end", new Float(80f));
	}
	
	public ConfigParam getConfigParams()
	{
		// The superclass may return null, in which case a fresh block named after the layer
		// collects only the grid keys.
		ConfigParam cblk = super.getConfigParams();
		if (cblk == null)
			cblk = new ConfigParam(getName());

		// Each key is written only when present; these are the same six keys evalStringProperty
		// accepts on the way back in.
		Float f = (Float) getProperty("longitude.spacing");
		if (f != null)
			cblk.setSubParam("longitude.spacing", convertFloat(f));
		f = (Float) getProperty("latitude.spacing");
		if (f != null)
			cblk.setSubParam("latitude.spacing", convertFloat(f));
		f = (Float) getProperty("longitude.start");
		if (f != null)
			cblk.setSubParam("longitude.start", convertFloat(f));
		f = (Float) getProperty("latitude.start");
		if (f != null)
			cblk.setSubParam("latitude.start", convertFloat(f));
		f = (Float) getProperty("longitude.end");
		if (f != null)
			cblk.setSubParam("longitude.end", convertFloat(f));
		f = (Float) getProperty("latitude.end");
		if (f != null)
			cblk.setSubParam("latitude.end", convertFloat(f));
		return cblk;
	}
	/**
	 * This method handles the selective parsing of attributes from a lat/lon 
	 * grid config file or config element.  Any unhandled attributes are passed 
	 * to the superclass for evaluation.
	 * @param key The key or name of the attribute
	 * @param value The value of the attribute
	 *  
	 */
	protected void evalStringProperty(String key, String value)
	{
		// Keys match in any case but are stored lowercased, so the getters, which look up
		// lowercase keys, find them.
		if (key.equalsIgnoreCase("longitude.spacing") ||
				key.equalsIgnoreCase("latitude.spacing") ||
				key.equalsIgnoreCase("longitude.start") ||
				key.equalsIgnoreCase("latitude.start") ||
				key.equalsIgnoreCase("longitude.end") ||
				key.equalsIgnoreCase("latitude.end"))
			putProperty(key.toLowerCase(), convertFloat(value));
		else
			super.evalStringProperty(key, value);
	}

	public void paint(Graphics3D g)
	{
		// A null graphics context or a hidden layer draws nothing.
		if (g == null)
			return;
		if (!getVisible())
			return;

		Color clr = getColor();
		float thickness = getThickness();
		Font tfont = getTextFont();
		Color tclr = getTextColor();
		boolean show_text = getTextVisible();
		float lon_spacing = getLongitudeSpacing();
		float lat_spacing = getLatitudeSpacing();
		float lon_start = getLongitudeStart();
		float lat_start = getLatitudeStart();
		float lon_end = getLongitudeEnd();
		float lat_end = getLatitudeEnd();
		
		g.setColor(clr);
		g.setStroke(new BasicStroke(thickness));
		FontMetrics fm = null;
		if (show_text && tfont != null)
		{
			g.setFont(tfont);
			fm = g.getFontMetrics();
		}
		int ht = g.getHeight();
		int wt = g.getWidth();

		// draw longitude spaced latitude lines
		ArrayXY line = new ArrayXY(2);
		PointXY pt = new PointXY();
		Point p;
		// Each latitude row is drawn as segments from lon to lon + spacing, so the last one runs
		// past lon_end. With the defaults (-180 to -50, step 4), lon takes 33 values from -180 to
		// -52, and the final segment ends at -48.
		for (float lat = lat_start; lat <= lat_end; lat += lat_spacing)
		{
			// Tracks the leftmost on-screen x among this row's grid points. 99999 acts as "none
			// yet", and close_y of -1 means no point was found, which suppresses the label.
			int close_x = 99999;
			int close_y = -1;
			for (float lon = lon_start; lon <= lon_end; lon += lon_spacing)
			{
				line.y[0] = lat;
				line.x[0] = lon + lon_spacing;
				line.y[1] = lat;
				line.x[1] = lon;
				g.drawLine(line);
				if (show_text)
				{
					pt.x = lon;
					pt.y = lat;
					p = g.transform(pt);
					if (p != null && p.x < close_x && p.x >= 0)
					{
						close_x = p.x;
						close_y = p.y;
					}
				}
			}
			// The row label is pinned at x = 12 and uses the y of the row's leftmost visible
			// point, but only when that y lies within the component height.
			if (show_text && close_y >= 0 && close_y <= ht)
			{
				// Switches to the text colour, then restores the line colour so the following
				// segments keep the grid colour.
				g.setColor(tclr);
				paintStringCentered(12, close_y, lat+"", fm, g.getGraphics());
				g.setColor(clr);
			}
		}
		// draw latitude spaced longitude line
		for (float lon = lon_start; lon <= lon_end; lon += lon_spacing)
		{
			// For each column, keeps the grid point with the largest screen y that is still within
			// the height, meaning the lowest visible point. close_x of -1 means none was found.
			int close_x = -1;
			int close_y = 0;
			for (float lat = lat_start; lat <= lat_end; lat += lat_spacing)
			{
				line.y[0] = lat + lat_spacing;
				line.x[0] = lon;
				line.y[1] = lat;
				line.x[1] = lon;
				g.drawLine(line);
				if (show_text)
				{
					pt.x = lon;
					pt.y = lat;
					p = g.transform(pt);
					if (p != null && p.y > close_y && p.y <= ht)
					{
						close_x = p.x;
						close_y = p.y;
					}
				}
			}
			// The column label sits 5 pixels above the bottom edge, centred on that point's x.
			if (show_text && close_x >= 0 && close_x <= wt)
			{
				g.setColor(tclr);
				paintStringCentered(close_x, ht - 5, lon+"", fm,
					g.getGraphics());
				g.setColor(clr);
			}
		}
	}

	/**
	 * The same panel is returned whatever obj is passed. This layer listens to its button.
	 */
	public JComponent getPropertyPanel(Object obj)
	{
		if (propPanel == null)
		{
			propPanel = new JPanel();
			propPanel.add(bProperties = new JButton("Grid Settings"));
			bProperties.addActionListener(this);
		}
		return propPanel;
	}

	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == bProperties)
			showPropertiesDialog();
	}
	
	/**
	 * The getter defaults (4, 4, -180, 0, -50, 80) match the constructor's initial properties, so
	 * a removed key behaves like the default.
	 */
	protected float getLongitudeSpacing()
	{
		Float f = (Float) getProperty("longitude.spacing");
		if (f != null)
			return f.floatValue();
		return 4f;
	}

	protected float getLatitudeSpacing()
	{
		Float f = (Float) getProperty("latitude.spacing");
		if (f != null)
			return f.floatValue();
		return 4f;
	}

	protected float getLongitudeStart()
	{
		Float f = (Float) getProperty("longitude.start");
		if (f != null)
			return f.floatValue();
		return -180f;
	}

	protected float getLatitudeStart()
	{
		Float f = (Float) getProperty("latitude.start");
		if (f != null)
			return f.floatValue();
		return 0f;
	}

	protected float getLongitudeEnd()
	{
		Float f = (Float) getProperty("longitude.end");
		if (f != null)
			return f.floatValue();
		return -50f;
	}

	protected float getLatitudeEnd()
	{
		Float f = (Float) getProperty("latitude.end");
		if (f != null)
			return f.floatValue();
		return 80f;
	}

	protected void showPropertiesDialog()
	{
		// Fields start with the current values, so pressing OK without edits stores the same
		// settings again.
		JTextField tfLonSpacing = new JTextField(getLongitudeSpacing()+"", 5);
		JTextField tfLatSpacing = new JTextField(getLatitudeSpacing()+"", 5);
		JTextField tfLonStart = new JTextField(getLongitudeStart()+"", 6);
		JTextField tfLatStart = new JTextField(getLatitudeStart()+"", 6);
		JTextField tfLonEnd = new JTextField(getLongitudeEnd()+"", 6);
		JTextField tfLatEnd = new JTextField(getLatitudeEnd()+"", 6);
		
		// A 2 by 4 grid: Start and End on the first row, Spacing on the second, with two empty
		// labels filling the remaining cells.
		JPanel lat_cov = new JPanel(new GridLayout(2, 4));
		lat_cov.setBorder(new TitledBorder("Latitude Coverage (dec degrees)"));
		lat_cov.add(new JLabel("Start"));
		lat_cov.add(tfLatStart);
		lat_cov.add(new JLabel(" End"));
		lat_cov.add(tfLatEnd);
		lat_cov.add(new JLabel("Spacing"));
		lat_cov.add(tfLatSpacing);
		lat_cov.add(new JLabel()); // gap
		lat_cov.add(new JLabel()); // gap

		JPanel lon_cov = new JPanel(new GridLayout(2, 4));
		lon_cov.setBorder(new TitledBorder("Longitude Coverage (dec degrees)"));
		lon_cov.add(new JLabel("Start"));
		lon_cov.add(tfLonStart);
		lon_cov.add(new JLabel(" End"));
		lon_cov.add(tfLonEnd);
		lon_cov.add(new JLabel("Spacing"));
		lon_cov.add(tfLonSpacing);
		lon_cov.add(new JLabel()); // gap
		lon_cov.add(new JLabel()); // gap
		
		JPanel p = new JPanel(new GridLayout(2, 1));
		p.add(lat_cov);
		p.add(lon_cov);
		
		// With no mapper the dialog has no owner frame, and JOptionPane then uses its default
		// frame.
		Frame f = null;
		if (mapper != null)
			f = mapper.getFrame();
		int resp = JOptionPane.showConfirmDialog(f, p, 
			"Latitude/Longitude Grid Settings",
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE);
		// Cancel or closing the dialog leaves every property unchanged.
		if (resp != JOptionPane.OK_OPTION)
			return;
		
		try
		{
			// Unparseable text throws NumberFormatException, which is caught below, before any
			// property is stored.
			float lat_st = Float.parseFloat(tfLatStart.getText());
			float lat_en = Float.parseFloat(tfLatEnd.getText());
			float lat_sp = Float.parseFloat(tfLatSpacing.getText());
			float lon_st = Float.parseFloat(tfLonStart.getText());
			float lon_en = Float.parseFloat(tfLonEnd.getText());
			float lon_sp = Float.parseFloat(tfLonSpacing.getText());

			// Rejects the whole entry if any value is out of range. For example, latitude 90 fails
			// against the 89 limit, and a spacing of 0.05 fails against the 0.1 minimum.
			if (lat_st < -89f || lat_st > 89f ||
					lat_en < -89f || lat_en > 89f ||
					lon_st < -180f || lon_st > 180f ||
					lon_en < -180f || lon_en > 180f ||
					lat_sp < 0.1f || lat_sp > 80f ||
					lon_sp < 0.1f || lon_sp > 180f)
			{
				JOptionPane.showMessageDialog(f, 
					"Some inputs were out of bounds.\n" +
					" latitude valid range: -89.0 to 89.0\n" +
					" longitude valid range: -180 to 180.0\n" +
					" latitude spacing valid range: 0.1 to 80.0\n" +
					" longitude spacing valid range: 0.1 to 180.0\n" +
					"The settings not saved.",
					"Latitude/Longitude Grid Settings",
					JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Equal start and end values pass this check and give a single row at that latitude.
			if (lat_st > lat_en)
			{
				JOptionPane.showMessageDialog(f, 
					"Latitude start value cannot be greater than the end value\nThe settings were not saved",
					"Latitude/Longitude Grid Settings",
					JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (lon_st > lon_en)
			{
				JOptionPane.showMessageDialog(f, 
					"Longitude start value cannot be greater than the end value.\nThe settings were not saved",
					"Latitude/Longitude Grid Settings",
					JOptionPane.ERROR_MESSAGE);
				return;
			}

			// The six values are stored only after every check has passed, so the grid is never
			// left with a partial update. The next paint picks them up.
			putProperty("longitude.spacing", new Float(lon_sp));
			putProperty("latitude.spacing", new Float(lat_sp));
			putProperty("longitude.start", new Float(lon_st));
			putProperty("latitude.start", new Float(lat_st));
			putProperty("longitude.end", new Float(lon_en));
			putProperty("latitude.end", new Float(lat_en));
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(f, 
				"Invalid entry: " + e.toString(),
				"Latitude/Longitude Grid Settings",
				JOptionPane.ERROR_MESSAGE);
		}
	}
}
