package com.misarel.genlib.map.layers;

import com.misarel.genlib.map.MapLayer;
import com.misarel.genlib.map.MapPane;
import com.misarel.genlib.map.Mapper;
import com.misarel.genlib.transform.Graphics3D;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.DefaultPropertyContainer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

import javax.swing.JComponent;

/**
 * This is the base class for map layers.
 *
 */
public abstract class AbstractLayer
    extends DefaultPropertyContainer
    implements MapLayer
{
    /**
     * The default font object.
     */
    public static Font DEFAULT_FONT = new Font("Times Roman", Font.PLAIN, 10);

    /**
     * The default font (used as a backup).
     */
    public static Font defaultFont = DEFAULT_FONT;

    /**
     * Paints a (horizontally) centered string.
     *
     * @param x the center x coordinate
     * @param y the y coordinate
     * @param s the string text
     * @param fm the font metrics used to determine the width
     * @param g the graphics handler
     */
    public static void paintStringCentered(
        int x, int y, String s, FontMetrics fm, Graphics g)
    {
        // A null string, metrics or graphics draws nothing rather than throwing.
        if (s == null || g == null || fm == null) {
            return;
        }
        // Integer division rounds the half-width down; a 41-pixel string is shifted 20 pixels left
        // of x.
        int offset = fm.stringWidth(s) / 2;
        g.drawString(s, x - offset, y);
    }

    /**
     * Converts a string into a boolean object.
     * A string of "TRUE", "ON", "1", or "YES" gives the value TRUE.
     * All other strings give FALSE.
     *
     * @param text the string
     * @return the corresponding Boolean object
     */
    public static Boolean convertBoolean(String text) {
        // Matching ignores case, so "yes" and "On" give TRUE; null and any other text, including
        // "0" or "", give FALSE.
        if (text == null ||
            (!text.equalsIgnoreCase("TRUE") &&
             !text.equalsIgnoreCase("ON") &&
             !text.equalsIgnoreCase("1") &&
             !text.equalsIgnoreCase("YES"))) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Converts a Boolean object into a string.
     * TRUE values give the string "TRUE"; FALSE gives "FALSE".
     *
     * @param b the Boolean value
     * @return A string representation of the Boolean object
     */
    public static String convertBoolean(Boolean b) {
        if (b != null && b.equals(Boolean.TRUE)) {
            return "TRUE";
        }
        return "FALSE";
    }

    /**
     * Converts a boolean primitive into a string.
     * TRUE values give the string "TRUE"; FALSE gives "FALSE".
     *
     * @param b the boolean value
     * @return A string representation of the Boolean object
     */
    public static String convertBoolean(boolean b) {
        if (b) {
            return "TRUE";
        }
        return "FALSE";
    }

    /**
     * Converts a string into an integer object.
     *
     * @param text the string
     * @return an integer object
     */
    public static Integer convertInteger(String text) {
        // Throws NumberFormatException for text that is not a whole number.
        return new Integer(text);
    }

    /**
     * Converts an Integer object into a string.
     *
     * @param i the integer value
     * @return A string representation of the integer object.
     */
    public static String convertInteger(Integer i) {
        // Null is written as "0", so null and zero read back the same.
        if (i == null) {
            return "0";
        }
        return "" + i.intValue();
    }

    /**
     * Converts an integer primitive into a string.
     *
     * @param i the integer value
     * @return A string representation of the integer object.
     */
    public static String convertInteger(int i) {
        return "" + i;
    }

    /**
     * Converts a string into an long object.
     *
     * @param text the string
     * @return an long object
     */
    public static Long convertLong(String text) {
        return new Long(text);
    }

    /**
     * Converts a Long object into a string.
     *
     * @param v the long value.
     * @return a string representation of the value
     */
    public static String convertLong(Long v) {
        if (v == null) {
            return "0";
        }
        return "" + v.longValue();
    }

    /**
     * Converts a long value into a string.
     *
     * @param v the long value.
     * @return a string representation of the value
     */
    public static String convertLong(long v) {
        return "" + v;
    }

    /**
     * Converts a string into a Float object.
     *
     * @param text the string
     * @return a Float object
     */
    public static Float convertFloat(String text) {
        // Throws NumberFormatException for text that is not a number.
        return new Float(text);
    }

    /**
     * Converts a Float object into a string.
     *
     * @param f the float
     * @return a string representation of the float value
     */
    public static String convertFloat(Float f) {
        if (f == null) {
            return "0";
        }
        return "" + f.floatValue();
    }

    /**
     * Converts a float value into a string.
     *
     * @param f the float
     * @return a string representation of the float value
     */
    public static String convertFloat(float f) {
        return "" + f;
    }

    /**
     * Converts a string into a Double object.
     *
     * @param text the string
     * @return a Double object
     */
    public static Double convertDouble(String text) {
        return new Double(text);
    }

    /**
     * Converts a Double object into a string.
     *
     * @param d the double
     * @return a string representation of the double value
     */
    public static String convertDouble(Double d) {
        if (d == null) {
            return "0";
        }
        return "" + d.doubleValue();
    }

    /**
     * Converts a double primitive into a string.
     *
     * @param d the double
     * @return a string representation of the double value
     */
    public static String convertDouble(double d) {
        return "" + d;
    }

    /**
     * Converts a string into a Color object.
     *
     * @param text the string
     * @return a Color object
     */
    public static Color convertColor(String text) {
        // Check for common named colors
        if (text.equalsIgnoreCase("black")) {
            return Color.black;
        }
        if (text.equalsIgnoreCase("blue")) {
            return Color.blue;
        }
        if (text.equalsIgnoreCase("cyan")) {
            return Color.cyan;
        }
        if (text.equalsIgnoreCase("darkgray")) {
            return Color.darkGray;
        }
        if (text.equalsIgnoreCase("gray")) {
            return Color.gray;
        }
        if (text.equalsIgnoreCase("green")) {
            return Color.green;
        }
        if (text.equalsIgnoreCase("lightgray")) {
            return Color.lightGray;
        }
        if (text.equalsIgnoreCase("magenta")) {
            return Color.magenta;
        }
        if (text.equalsIgnoreCase("orange")) {
            return Color.orange;
        }
        if (text.equalsIgnoreCase("pink")) {
            return Color.pink;
        }
        if (text.equalsIgnoreCase("red")) {
            return Color.red;
        }
        if (text.equalsIgnoreCase("white")) {
            return Color.white;
        }
        if (text.equalsIgnoreCase("yellow")) {
            return Color.yellow;
        }
        // Check for a java reference such as "java.awt.Color[...]"
        if (text.startsWith("java")) {
            text = removeJavaReference(text);
        }

        // The numbers are separated by commas or whitespace
        StringTokenizer tok = new StringTokenizer(text, " \t,");
        // The count is taken before any token is consumed. Fewer than three tokens makes nextToken
        // throw NoSuchElementException.
        int num = tok.countTokens();

        // Each component must be 0 to 255, or the Color constructor throws
        // IllegalArgumentException.
        int r = Integer.parseInt(nonEqualsToken(tok.nextToken()));
        int g = Integer.parseInt(nonEqualsToken(tok.nextToken()));
        int b = Integer.parseInt(nonEqualsToken(tok.nextToken()));
        // Exactly three numbers give an opaque colour. Otherwise the fourth is alpha and any
        // tokens after it are ignored.
        if (num == 3) {
            return new Color(r, g, b);
        }
        // Unlike r, g and b, the alpha token is parsed as it stands, without removing a "name="
        // prefix.
        int a = Integer.parseInt(tok.nextToken());
        return new Color(r, g, b, a);
    }

    /**
     * Removes the java reference part from a string.
     * <br>
     * The input string format is like "java.awt.Color[r=0,g=0,b=0]" where
     * "java.awt.Color" is the java reference for the color class.
     * The string above is converted to "r=0,g=0,b=0".
     *
     * @param text the complete string
     * @return the part after "["; the last "]" character is removed if found
     */
    public static String removeJavaReference(String text) {
        // If there is no "[", start is -1 and the substring begins at 0. If there is no "]", it
        // runs to the end: "a[b" gives "b".
        int start = text.indexOf("[");
        int stop = text.lastIndexOf("]");
        if (stop == -1) {
            stop = text.length();
        }
        return text.substring(start + 1, stop);

    }

    /**
     * Returns the part of the token after the first equals sign,
     * or the whole token if it contains none.
     *
     * @param text the input string
     * @return the corresponding substring.
     */
    public static String nonEqualsToken(String text) {
        // Only the first "=" counts: "k=a=b" gives "a=b".
        int idx = text.indexOf("=");
        if (idx > -1) {
            text = text.substring(idx + 1);
        }
        return text;
    }

    /**
     * Converts a Color object into a string.
     *
     * @param c the Color object
     * @return a string representation of the color
     */
    public static String convertColor(Color c) {
        // Null is written as black.
        if (c == null) {
            c = Color.BLACK;
        }
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        String result = r + "," + g + "," + b;
        int a = c.getAlpha();
        // Alpha is written only when above zero, so an opaque colour gives four numbers, e.g.
        // "150,200,255,255". A fully transparent one gives three, which convertColor(String) reads
        // back as opaque.
        if (a > 0) {
            result += "," + a;
        }
        return result;
    }

    /**
     * Returns a font object based on the string.
     *
     * @param text the string
     * @return a font object
     */
    public static Font convertFont(String text) {
        String name;
        String styleText;
        int style;
        int size;

        StringTokenizer tok;
        // Font.toString() output begins with a family entry before the name, style and size, so
        // that first token is skipped. Plain text is read as "name,style,size", e.g.
        // "Serif,BOLD,12".
        if (text.startsWith("java.")) {
            text = removeJavaReference(text);
            tok = new StringTokenizer(text, ",");
            tok.nextToken();  // skips font class
        } else {
            tok = new StringTokenizer(text, ",");
        }
        // Fewer than three fields makes nextToken throw NoSuchElementException; a non-numeric size
        // throws NumberFormatException.
        name = nonEqualsToken(tok.nextToken());
        styleText = nonEqualsToken(tok.nextToken());
        size = Integer.parseInt(nonEqualsToken(tok.nextToken()));

        // Get style
        style = Font.PLAIN;
        // Style text is matched ignoring case; anything unrecognised gives PLAIN.
        if (styleText.equalsIgnoreCase("ITALIC")) {
            style = Font.ITALIC;
        } else if (styleText.equalsIgnoreCase("BOLD")) {
            style = Font.BOLD;
        } else if (styleText.equalsIgnoreCase("BOLD-ITALIC")) {
            style = Font.BOLD | Font.ITALIC;
        }
        // Sizes outside 1 to 400 fall back to 10.
        if (size < 1 || size > 400) {
            size = 10;
        }
        return new Font(name, style, size);
    }

    /**
     * Returns a font string.
     *
     * @param f the Font object
     * @return a string representation of the font
     */
    public static String convertFont(Font f) {
        // Null is written as the default font.
        if (f == null) {
            f = DEFAULT_FONT;
        }
        int style = f.getStyle();
        String styleName = "PLAIN";
        if (style == Font.BOLD) {
            styleName = "BOLD";
        } else if (style == Font.ITALIC) {
            styleName = "ITALIC";
        } else if (style == (Font.BOLD | Font.ITALIC)) {
            styleName = "BOLD-ITALIC";
        }
        // The output has the "name,STYLE,size" form that convertFont(String) reads back.
        return f.getName() + "," + styleName + "," + f.getSize();
    }

    /**
     * The parent mapper.
     */
    protected transient Mapper mapper;

    /**
     * The current map pane the mapper is writing to.
     */
    protected transient MapPane mapPane;

    /**
     * Creates a new layer object.
     *
     * @param name the name of the layer
     */
    public AbstractLayer(String name) {
        // The name is stored before the defaults, and setDefaultProperties does not touch "name".
        // setDefaultProperties is overridable and runs from this constructor, so an override sees
        // subclass fields not yet initialised.
        putProperty("name", name);
        setDefaultProperties();
    }

    /**
     * Initializes the layer with a mapper.
     *
     * @param mp the mapper
     */
    public void initialize(Mapper mp) {
        // mp must not be null. The pane is read once here, and both fields are transient, so they
        // must be set again through this method after deserialisation.
        mapper = mp;
        mapPane = mp.getMapPane();
    }

    /**
     * Sets the name of the layer.
     *
     * @param name the name string
     */
    public void setName(String name) {
        putProperty("name", name);
    }

    /**
     * Gets the name of the layer.
     *
     * @return the layer name
     */
    public String getName() {
        return (String) getProperty("name");
    }

    /**
     * Sets whether the layer is visible
     *
     * @param visible whether the layer is visible
     */
    public void setVisible(boolean visible) {
        putProperty("visible", new Boolean(visible));
    }

    /**
     * Gets whether the layer is visible.
     *
     * @return whether layer is visible
     */
    public boolean isVisible() {
        return getVisible();
    }

    /**
     * Returns a custom property panel for editing the layer properties.
     * The default GUI is used is the layer returns null.
     *
     * @return the properties panel
     */
    public JComponent getPropertyPanel(Object obj) {
        return null;
    }

    /**
     * Validates the property panel; always accepts it.
     */
    public boolean validatePropertyPanel(JComponent panel) {
        return true;
    }

    /**
     * Returns the current stacking order.
     * The stacking order is a priority for painting the layer.
     * High priority layers are painted on top of low priority layers.
     *
     * @return the stacking priority value
     */
    public int getStackingPriority() {
        // Defaults to 0 when the property is absent. A String value is parsed on each call.
        return intPropertyValue("stacking.priority", 0);
    }

    /**
     * Sets the current stacking order.
     * The stacking order is a priority for painting the layer.
     * High priority layers are painted on top of low priority layers.
     *
     * @param priority the priority
     */
    public void setStackingPriority(int priority) {
        putProperty("stacking.priority", new Integer(priority));
    }

    /**
     * Gets the memento object for performing duplication
     * Returns a parameters block containing the set or relevant
     * configuration parameters for the object.
     *
     * @return the memento parameters
     */
    public ConfigParam getConfigParams() {
        // Spaces in the name become underscores; a null name throws NullPointerException. Only
        // properties present on the layer are written, so a subclass that removed one leaves it
        // out. Each value goes through its typed getter, which turns stored strings into a
        // canonical form, e.g. black becomes "0,0,0,255".
        ConfigParam cblk = new ConfigParam(getName().replace(' ', '_'));

        // Set defaults unless they have been set by the sublayer.
        if (hasProperty("visible")) {
            cblk.setSubParam(
                "visible", convertBoolean(booleanPropertyValue("visible", false)));
        }
        if (hasProperty("color")) {
            cblk.setSubParam(
                "color", convertColor(colorPropertyValue("color", Color.BLACK)));
        }
        if (hasProperty("thickness")) {
            cblk.setSubParam(
                "thickness", convertFloat(floatPropertyValue("thickness", 1.0f)));
        }
        if (hasProperty("labels.visible")) {
            cblk.setSubParam("labels.visible",
                             convertBoolean(booleanPropertyValue("labels.visible", false)));
        }
        if (hasProperty("labels.color")) {
            cblk.setSubParam("labels.color",
                             convertColor(colorPropertyValue("labels.color", Color.BLACK)));
        }
        if (hasProperty("labels.font")) {
            cblk.setSubParam("labels.font",
                             convertFont(fontPropertyValue("labels.font", DEFAULT_FONT)));
        }
        if (hasProperty("stacking.priority")) {
            cblk.setSubParam("stacking.priority",
                convertInteger(intPropertyValue("stacking.priority", 0)));
        }
        return cblk;
    }

    /**
     * Sets the configuration parameters of the object.
     * The value of each sub-param is evaluated if the key matches one
     * of the keywords of the object.
     *
     * @param cblk the Memento parameter block
     */
    public void setConfigParams(ConfigParam cblk) {
        if (cblk == null) {
            return;
        }
        // Sub-params are applied in order, so a later duplicate key overwrites an earlier one.
        // Null entries are skipped.
        for (int i = 0; i < cblk.getSubParamCount(); i++) {
            ConfigParam p = cblk.getSubParam(i);
            if (p != null) {
                evalConfigParam(p);
            }
        }
    }

    /**
     * Evaluates a parameter.
     * Given a key-value pair, sets the appropriate properties.
     *
     * @param cp the mapping to evaulate.
     */
    protected void evalConfigParam(ConfigParam cp) {
        if (cp == null) {
            return;
        }
        String key = cp.getKey();
        String val = cp.getValue();
        // Entries without a key or value are ignored.
        if (key == null || val == null) {
            return;
        }
        evalStringProperty(key, val);
    }

    /**
     * Sets a string property with the given key and value.
     * The value is converted to its value type based on the key.
     * This is used when processing configuration files.
     *
     * @param key the key
     * @param value a string representing the value of the key
     */
    protected void evalStringProperty(String key, String value) {
        // Check common resources
        if (key.equalsIgnoreCase("visible")) {
            // Keys match ignoring case and are stored in lower case. A value that cannot be
            // converted throws from its convert method. Unknown keys are ignored.
            putProperty(key.toLowerCase(), convertBoolean(value));
        } else if (key.equalsIgnoreCase("color")) {
            putProperty(key.toLowerCase(), convertColor(value));
        } else if (key.equalsIgnoreCase("thickness")) {
            putProperty(key.toLowerCase(), convertFloat(value));
        } else if (key.equalsIgnoreCase("labels.visible")) {
            putProperty(key.toLowerCase(), convertBoolean(value));
        } else if (key.equalsIgnoreCase("labels.color")) {
            putProperty(key.toLowerCase(), convertColor(value));
        } else if (key.equalsIgnoreCase("labels.font")) {
            putProperty(key.toLowerCase(), convertFont(value));
        } else if (key.equalsIgnoreCase("stacking.priority")) {
            putProperty(key.toLowerCase(), convertInteger(value));
        } else if (key.equalsIgnoreCase("property")) {
            // Special property case
            value = value.trim();
            if (value.length() == 0) {
                return;   // no property name
            }
            // A space is looked for before a tab, so a space wins even when a tab comes first.
            int idx = value.indexOf(' ');
            if (idx == -1) {
                idx = value.indexOf('\t');
            }
            if (idx > -1) {
                key = value.substring(0, idx);
                value = value.substring(idx + 1);
            } else {
                // A bare name is stored with a null value.
                key = value;
                value = null;
            }
            putProperty(key, value);
        }
    }

    /**
     * Sets the default properties of the layer.
     */
    protected void setDefaultProperties() {
        putProperty("color", Color.black);
        putProperty("visible", Boolean.FALSE);
        putProperty("thickness", new Float(1.0f));
        putProperty("labels.visible", Boolean.TRUE);
        putProperty("labels.color", Color.black);
        putProperty("labels.font", DEFAULT_FONT);
        putProperty("stacking.priority", new Integer(0));
    }

    /**
     * Sets the default properties of a point layer.
     */
    protected void setDefaultPointProperties() {
        // Each level builds on the one before it: point adds to base, line to point, polygon to
        // line. Calling any level resets the base defaults too.
        setDefaultProperties();
        putProperty("point.type", "Filled Square");
    }

    /**
     * Sets the default properties of a line layer.
     */
    protected void setDefaultLineProperties() {
        setDefaultPointProperties();
        putProperty("labels.spacing", new Integer(4));
        putProperty("line.type", "solid");
        putProperty("dash.pattern", new float[] {10.0f, 5.0f});
        putProperty("show.nodes", Boolean.FALSE);
    }

    /**
     * Sets the default properties of a polygon layer.
     */
    protected void setDefaultPolygonProperties() {
        setDefaultLineProperties();
        putProperty("brush.type", "solid");
        putProperty("brush.color", Color.white);
        // The removal must follow setDefaultLineProperties, which adds "labels.spacing".
        removeProperty("labels.spacing");
    }

    /**
     * Gets the visible flag.
     *
     * @return true if the layer is visible
     */
    protected boolean getVisible() {
        // An absent "visible" property, as on a layer that removed it, reads as not visible.
        return booleanPropertyValue("visible", false);
    }

    /**
     * Gets the line color.
     *
     * @return the line color
     */
    protected Color getColor() {
        return colorPropertyValue("color", Color.BLACK);
    }

    /**
     * Gets the line thickness.
     *
     * @return the line thickness
     */
    protected float getThickness() {
        return floatPropertyValue("thickness", 1.0f);
    }

    /**
     * Gets the text visibility.
     *
     * @return true if label text is enabled
     */
    protected boolean isTextVisible() {
        return getTextVisible();
    }

    /**
     * Gets the text visibility.
     *
     * @return true if label text is enabled
     */
    protected boolean getTextVisible() {
        return booleanPropertyValue("labels.visible", false);
    }

    /**
     * Gets the text font.
     *
     * @return the label font
     */
    protected Font getTextFont() {
        return fontPropertyValue("labels.font", DEFAULT_FONT);
    }

    /**
     * Gets the text color.
     */
    protected Color getTextColor() {
        return colorPropertyValue("labels.color", Color.BLACK);
    }

    /**
     * Gets a Boolean property.
     *
     * @param key the property name
     * @param dflt the default value
     * @return the value
     */
    protected boolean booleanPropertyValue(String key, boolean dflt) {
        // Get the value of the property
        Object obj = getProperty(key);
        // Boolean and String values are accepted; a value of any other type returns dflt.
        if (obj != null) {
            if (obj instanceof Boolean) {
                return ((Boolean) obj).booleanValue();
            } else if (obj instanceof String) {
                return convertBoolean((String) obj).booleanValue();
            }
        }
        return dflt;
    }

    /**
     * Gets a Color property.
     *
     * @param key the property name
     * @param dflt the default value
     * @return the value
     */
    protected Color colorPropertyValue(String key, Color dflt) {
        Object obj = getProperty(key);
        if (obj != null) {
            if (obj instanceof Color) {
                return (Color) obj;
            } else if (obj instanceof String) {
                // String values are parsed on every call and may throw, as in
                // convertColor(String).
                return convertColor((String) obj);
            }
        }
        return dflt;
    }

    /**
     * Gets a Float property.
     *
     * @param key the property name
     * @param dflt the default value
     * @return the value
     */
    protected float floatPropertyValue(String key, float dflt) {
        Object obj = getProperty(key);
        if (obj != null) {
            if (obj instanceof Float) {
                return ((Float) obj).floatValue();
            } else if (obj instanceof String) {
                return convertFloat((String) obj).floatValue();
            }
        }
        return dflt;
    }

    /**
     * Gets a Integer property.
     *
     * @param key the property name
     * @param dflt the default value
     * @return the value
     */
    protected int intPropertyValue(String key, int dflt) {
        Object obj = getProperty(key);
        if (obj != null) {
            if (obj instanceof Integer) {
                return ((Integer) obj).intValue();
            } else if (obj instanceof String) {
                // A non-numeric String throws NumberFormatException instead of returning dflt.
                return convertInteger((String) obj).intValue();
            }
        }
        return dflt;
    }

    /**
     * Gets a Font property.
     *
     * @param key the property name
     * @param dflt the default value
     * @return the value
     */
    protected Font fontPropertyValue(String key, Font dflt) {
        Object obj = getProperty(key);
        if (obj != null) {
            if (obj instanceof Font) {
                return (Font) obj;
            } else if (obj instanceof String) {
                return convertFont((String) obj);
            }
        }
        return dflt;
    }

    /**
     * Abstract paint method needed by subclasses
     *
     * @param g the graphics object
     */
    public abstract void paint(Graphics3D g);

}
