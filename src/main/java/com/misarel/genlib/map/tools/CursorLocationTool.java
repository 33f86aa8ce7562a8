/*
 * Shows where the mouse cursor is on the map, in a read-only text field docked at the bottom of
 * the map view. The text can hold pixel coordinates, coordinates converted through a Transform, or
 * both. initialize reads the colours and display flags from tool properties, adds the field and
 * registers the tool as a map background listener; unload undoes both. Each mouse event rebuilds
 * the text through displayMouseLocation, which needs a Transform set through initialize(Transform)
 * before any conversion is shown.
 */
package com.misarel.genlib.map.tools;

import com.misarel.genlib.map.MapBackgroundEventListener;
import com.misarel.genlib.map.MapTool;
import com.misarel.genlib.transform.PointXY;
import com.misarel.genlib.transform.Transform;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.ToolProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class CursorLocationTool extends MapTool 
    implements MapBackgroundEventListener, MouseListener, MouseMotionListener {

    public static final String PROPERTY_INCLUDE_SCREEN_COORDINATES = "include.screen.coordinates";
    public static final String PROPERTY_INCLUDE_WORLD_COORDINATES = "include.world.coordinates";
    public static final String PROPERTY_DISPLAY_DMS = "display.dms";

    protected JTextField tfDisplay;
    /**
     * Set only by initialize(Transform). displayMouseLocation dereferences it whenever showConvert
     * is on, so it must be set before mouse events arrive in that mode.
     */
    protected Transform transform;
    /**
     * Both flags are overwritten in initialize by retrieveTypeDisplayProperties, so these defaults
     * apply only before that call or through the setters afterwards.
     */
    protected boolean showPixel = true;
    protected boolean showConvert = true;

    protected Color backgroundColor = Color.white;
    protected Color foregroundColor = Color.black;

    protected boolean showDMS = false;

    public CursorLocationTool() {
        super("Cursor Location Tool");
        tfDisplay = new JTextField(20);
        tfDisplay.setBorder(new BevelBorder(BevelBorder.LOWERED));
        tfDisplay.setEditable(false);
        // The default colours are applied here so the field looks right before configuration;
        // retrieveColorProperties applies them again once properties are known.
        tfDisplay.setBackground(backgroundColor);
        tfDisplay.setForeground(foregroundColor);
    }

    public void initialize(ToolProvider tprov, ConfigParam cblk) {
        super.initialize(tprov, cblk); 

        // Property reads follow super.initialize, which receives the config block these lookups
        // depend on.
        retrieveColorProperties();
        retrieveTypeDisplayProperties();

	// Unlike the other flags, DMS is read inline here and can be changed later with setShowingDMS.
	showDMS = isPropertyTrue(PROPERTY_DISPLAY_DMS);

        mapper.addComponent(tfDisplay, BorderLayout.SOUTH);

        mapper.getMapPane().addMapBackgroundEventListener(this);
    }

    /**
     * Unhook an initialized BaseComponent from its registries
     */
    public void unload(ToolProvider tp) {
        // Undoes the two registrations from initialize, in reverse order.
        mapper.getMapPane().removeMapBackgroundEventListener(this);
        mapper.removeComponent(tfDisplay);
        super.unload(tp);
    }

    /**
     * Supplies the transform that turns pixel positions back into map coordinates.
     */
    public void initialize(Transform xform) {
        this.transform = xform;
    }

    /**
     * Entering and leaving the component do not touch the text, so the last position stays
     * displayed.
     */
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }
    public void mouseClicked(MouseEvent e) {
        displayMouseLocation(e);
    }
    public void mousePressed(MouseEvent e) { 
        displayMouseLocation(e);
    }
    public void mouseReleased(MouseEvent e) {
        displayMouseLocation(e);
    }
    public void mouseMoved(MouseEvent e) {
        displayMouseLocation(e);
    }
    public void mouseDragged(MouseEvent e) { 
        displayMouseLocation(e);
    }

    /**
     * Returns true if the cursor's pixel location is shown in the display.
     */
    public boolean isShowingPixelLocation()            { return showPixel; }
    /**
     * Sets the flag to include the cursor's pixel location in the display.
     */
    public void setShowingPixelLocation(boolean b)    { showPixel = b; }

    public boolean isShowingConvertedLocation()        { return showConvert; }
    public void setShowingConvertedLocation(boolean b) { showConvert = b; }

    /** Returns true if the cursor locations (latitude and longitude) are shown in degree-minute-second
	format, false if shown in decimal format. */
    public boolean isShowingDMS() { return showDMS; }

    /** Sets the flag that determines whether cursor locations (latitude and longitude) are shown in degree-minute-second
	format (true) or in decimal format (false). */
    public void setShowingDMS(boolean b) { showDMS = b; }


    /**
     * Example: both flags on, DMS off, pixel (120,45) untransforming to x=10.5, y=40.2 gives
     * "120,45--> 40.2, 10.5". With both flags off the field is cleared to an empty string.
     */
    private void displayMouseLocation(MouseEvent e) {
        String str = "";
        if ( showPixel )
            str += e.getX() + "," + e.getY();
        if ( showConvert ) {
            if ( showPixel )
                str += "--> ";
            // convert to non-pixel coords
            PointXY pt = transform.untransform(new PointXY(e.getX(), e.getY()));
	    if (!showDMS) {
	    	// y is written before x, so the order is latitude then longitude.
	    	str += pt.y + ", " + pt.x;
	    } else {
	    	str += latToDMS(pt.y) + ", " + lonToDMS(pt.x);
	    }
        }
        tfDisplay.setText(str);
    }

	protected void retrieveTypeDisplayProperties() {
		showPixel = isPropertyTrue(PROPERTY_INCLUDE_SCREEN_COORDINATES);
		// The negated isPropertyFalse keeps world coordinates on unless the property is explicitly
		// false, while pixel coordinates need an explicit true.
		showConvert = ! isPropertyFalse(PROPERTY_INCLUDE_WORLD_COORDINATES);
	}

	protected void retrieveColorProperties() {
        Color c = getColorProperty("background.color");
        // A null colour means the property is absent, so the current default is kept.
        if ( c != null ) backgroundColor = c;

        c = getColorProperty("foreground.color");
        if ( c != null ) foregroundColor = c;

        // The colours are applied again because the constructor already set the defaults on the
        // field.
        tfDisplay.setBackground(backgroundColor);
        tfDisplay.setForeground(foregroundColor);
	}
}
