/*
 * Provides a base for tools that run inside a Mapper. initialize accepts only a Mapper as provider
 * and keeps it in the mapper field for subclasses to use. Helpers read and write tool properties
 * through the inherited getProperty and putProperty, reading loosely typed values as booleans or
 * colors. Other helpers format signed decimal latitude and longitude as degree, minute and second
 * text with a hemisphere letter.
 */
package com.misarel.genlib.map;

import com.misarel.genlib.util.AbstractTool;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.ToolProvider;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.JComponent;

public abstract class MapTool extends AbstractTool
{
  public static final String PROPERTY_BACKGROUND_COLOR = "background.color";
  public static final String PROPERTY_FOREGROUND_COLOR = "foreground.color";

  public static final char DEGREE_CHAR  = (char)176;
  public static final char MINUTES_CHAR = (char)39;
  public static final char SECONDS_CHAR = (char)34;

  public static final DecimalFormat MIN_FORMAT = new DecimalFormat("##");
  public static final DecimalFormat SEC_FORMAT = new DecimalFormat("##.##");

  /**
   * Holds null until initialize succeeds, so subclasses should not use it before then.
   */
  protected Mapper mapper = null;

  public MapTool()
  {
    super();
  }

  public MapTool(String name)
  {
    super(name);
  }

  // Override the ABSTRACT TOOL functions

  @Override
  public void initialize(ToolProvider provider, ConfigParam config)
  {
    // The provider is checked and stored before super.initialize runs, so a wrong provider fails
    // early and the mapper is already set when the inherited setup runs.
    if( !(provider instanceof Mapper) )
      throw new IllegalArgumentException("The MapTool "+toString()+" needs to be loaded by the Mapper");

    this.mapper = (Mapper)provider;

    super.initialize(provider, config);
  }

  // Implement some generic support functions

  public JComponent getPropertyPanel(Object data)
  {
    return(null);
  }

  public boolean validatePropertyPanel(JComponent panel)
  {
    return(true);
  }

  public boolean isPropertyTrue(String prop)
  {
    Object value = getProperty(prop);

    // A missing or unrecognised value is neither true nor false, so isPropertyTrue and
    // isPropertyFalse are not simple negations of each other.
    if( value==null )
      return(false);

    if( value instanceof Boolean )
      return(((Boolean)value).booleanValue());
    else if( value instanceof String )
    {
      String text = (String)value;
      if( text.equalsIgnoreCase("TRUE")
        || text.equalsIgnoreCase("ON")
        || text.equals("1") )
        return(true);
    }

    return(false);
  }

  public boolean isPropertyFalse(String prop)
  {
    Object value = getProperty(prop);

    if( value==null )
      return(false);

    if( value instanceof Boolean )
      return(!((Boolean)value).booleanValue());
    else if( value instanceof String )
    {
      String text = (String)value;
      if( text.equalsIgnoreCase("FALSE")
        || text.equalsIgnoreCase("OFF")
        || text.equals("0") )
        return(true);
    }

    return(false);
  }

  public void setBooleanProperty(String prop, boolean value)
  {
    // Stores the text "true" or "false" rather than a Boolean, which the case-insensitive string
    // checks above still recognise.
    putProperty(prop, value?""+Boolean.TRUE:""+Boolean.FALSE);
  }

  public Color getColorProperty(String prop)
  {
    Object value = getProperty(prop);

    // A Color object is returned as is; any other non-String value, including null, gives null.
    if( value instanceof Color )
      return((Color)value);
    else if( !(value instanceof String) )
      return(null);

    String cname = (String)value;

    try
    {
      cname = cname.trim().toUpperCase();
      if( cname.equals("BLACK") )
        return(Color.black);
      if( cname.equals("BLUE") )
        return(Color.blue);
      if( cname.equals("CYAN") )
        return(Color.cyan);
      if( cname.equals("DARKGRAY") )
        return(Color.darkGray);
      if( cname.equals("DARK_GRAY") )
        return(Color.darkGray);
      if( cname.equals("GRAY") )
        return(Color.gray);
      if( cname.equals("GREEN") )
        return(Color.green);
      if( cname.equals("LIGHTGRAY") )
        return(Color.lightGray);
      if( cname.equals("LIGHT_GRAY") )
        return(Color.lightGray);
      if( cname.equals("MAGENTA") )
        return(Color.magenta);
      if( cname.equals("ORANGE") )
        return(Color.orange);
      if( cname.equals("PINK") )
        return(Color.pink);
      if( cname.equals("RED") )
        return(Color.red);
      if( cname.equals("WHITE") )
        return(Color.white);
      if( cname.equals("YELLOW") )
        return(Color.yellow);

      // Hex form 0xRRGGBB or 0xRRGGBBAA (name is already upper case)
      if( cname.startsWith("0X") )
      {
        cname = cname.substring(2);
        if( cname.length()!=6 && cname.length()!=8 )
          return(null);
        int r = Integer.parseInt(cname.substring(0, 2), 16);
        int g = Integer.parseInt(cname.substring(2, 4), 16);
        int b = Integer.parseInt(cname.substring(4, 6), 16);
        if( cname.length()==6 )
          return(new Color(r, g, b));

        int a = Integer.parseInt(cname.substring(6, 8), 16);
        return(new Color(r, g, b, a));
      }

      StringTokenizer tok = new StringTokenizer(cname, " \t,");
      int num = tok.countTokens();

      // A single token is read as one decimal packed integer; the alpha bits are used only when
      // its top byte is non-zero, so a value of 0 gives opaque black.
      if( num==1 )
      {
        int i = Integer.parseInt( tok.nextToken() );
        if( (i&0xFF000000)==0 )
          return(new Color(i));
        else
          return(new Color(i, true));
      }

      if( num<3 || num>4 )
        return(null);

      // A dot anywhere in the text switches every component to float parsing in the 0 to 1 range,
      // so "1.0 0.5 0" is read as floats while "255,128,0" is read as integers.
      if( cname.indexOf(".")==-1 )
      {
        int r = Integer.parseInt( tok.nextToken() );
        int g = Integer.parseInt( tok.nextToken() );
        int b = Integer.parseInt( tok.nextToken() );
        if( num==3 )
          return(new Color(r, g, b));

        int a = Integer.parseInt( tok.nextToken() );
        return(new Color(r, g, b, a));
      }
      else
      {
        float r = Float.parseFloat( tok.nextToken() );
        float g = Float.parseFloat( tok.nextToken() );
        float b = Float.parseFloat( tok.nextToken() );
        if( num==3 )
          return(new Color(r, g, b));

        float a = Float.parseFloat( tok.nextToken() );
        return(new Color(r, g, b, a));
      }
    }
    catch(Exception e) {}

    return(null);
  }

  public void setColorProperty(String prop, Color color)
  {
    // Writes space-separated integers that getColorProperty reads back, for example opaque red as
    // "255 0 0"; alpha is appended only when below 255.
    String rgb = ""+color.getRed()+" "+color.getGreen()+" "+color.getBlue();

    int alpha = color.getAlpha();
    if( alpha<255 )
      rgb += " "+alpha;

    putProperty(prop, rgb);
  }

  public String latToDMS( double lat )
  {
    // The sign only picks the hemisphere letter; the magnitude is split after Math.abs. For
    // example -12.5 gives 12 degrees, 0.5 times 60 = 30 minutes and 0 seconds, with S.
    char Dir = (lat<0.0) ? 'S' : 'N';

    lat = Math.abs(lat);
    int deg = (int)lat;
    lat = (lat - (double)deg)*60.0;

    int min = (int)lat;
    lat = (lat - (double)min)*60.0;
    float sec = (float)lat;

    return(deg+""+DEGREE_CHAR+MIN_FORMAT.format(min)+""+MINUTES_CHAR+SEC_FORMAT.format(sec)+""+SECONDS_CHAR+Dir);
  }

  public String lonToDMS( double lon )
  {
    // Same split as latToDMS, with W for negative and E otherwise.
    char Dir = (lon<0.0) ? 'W' : 'E';

    lon = Math.abs(lon);
    int deg = (int)lon;
    lon = (lon - (double)deg)*60.0;

    int min = (int)lon;
    lon = (lon - (double)min)*60.0;
    float sec = (float)lon;

    return(deg+""+DEGREE_CHAR+MIN_FORMAT.format(min)+""+MINUTES_CHAR+SEC_FORMAT.format(sec)+""+SECONDS_CHAR+Dir);
  }
}
