package com.misarel.genlib.map.layers;

import com.misarel.genlib.map.MapLayer;
import com.misarel.genlib.transform.ArrayXY;
import com.misarel.genlib.transform.PointXY;
import com.misarel.genlib.util.ConfigParam;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * This class can read one or more lines data from a text file.
 * <p>
 *
 * <pre>
 *
 * A line data file can specify multiple line objects, where a line is basically
 * an array or list of points.  Here is a simple line data file example:
 *
 *        .TSTLINE
 *           28.12   -80.18
 *           28.16   -80.13
 *           28.19   -80.20
 *
 *   The example above creates one line data element named TSTLINE.  Each line
 *   element starts with a line beginning with the new object prefix, followed
 *   by the element name.  Every following text line holds one point as decimal
 *   lat and lon (in that order), separated by any number of white spaces
 *   (spaces and tabs).  Blank lines are skipped.  You can have any number of
 *   points in a line or different number of points for each line, but line
 *   elements must have at least two valid lat/lon points to be saved.
 *   The default object prefix is the period (".").
 *
 * </pre>
 *
 *
 * The following are the file parameters that can be set for this <tt>SimpleLinesFile</tt>.
 * <p>
 * <b>IS_POLYGONAL</b>: String true, false, to build polygonal layers
 * <br><b>NEW_OBJECT_PREFIX</b>: String new object name prefix used
 *
 * @see SimpleLayerFile
 *
 *
 */

public class SimpleLinesFile extends SimpleLayerFile
{
    /**
     * Parallel to objectNames: entry i here is the ArrayXY for name i. It stays null until a read
     * fills it.
     */
    protected  List  lineObjects      = null;

    private String  nPrefix           = ".";          // new object name prefix
    private boolean isPolygonal       = false;        // build a polygonal layer


/**
 * Default Constructor.
 */

  public SimpleLinesFile()
  {
    super();
  }


/**
 * Create a lines file with the given name.
 */

  public SimpleLinesFile(String nm)
  {
    super(nm);
  }


/**
 * Return the current <tt>MapLayer</tt> for this layer file
 */

  public MapLayer getLayer()
  {
    // A read is tried only when either list is missing. If the lists are still missing afterwards,
    // no layer is built.
    if ( lineObjects == null || objectNames == null )
      read();
    if ( lineObjects == null || objectNames == null )
      return null;

    SimpleLinesLayer lyr;
    // SimplePolygonsLayer is assigned to a SimpleLinesLayer variable, so it must stay a subtype of
    // it.
    if ( isPolygonal )
      lyr = new SimplePolygonsLayer(new String(name), objectNames, lineObjects);
    else
      lyr = new SimpleLinesLayer(new String(name), objectNames, lineObjects);
    // Parameters are applied after construction, so they override the defaults the layer
    // constructor sets.
    lyr.setConfigParams(layerParams);
    return lyr;
  }


/**
 * This method reads the line data for this file, building the objectNames and lineObjects List.
 *
 * @param ins the <tt>LineNumberReader</tt> for the file input
 *
 * @return true on success, false otherwise.
 *
 */

  public boolean read(LineNumberReader ins)
  {
    String  lname = null;
    ArrayList vline = null;

    /* get data from cache and return */
    if ( hasCacheData() )
    {
      // The cache entry is the two-element array stored below, names first and lines second. The
      // lists themselves are shared, not copied.
      Object[] cdata = (Object[])getCacheData();
      objectNames = (List)cdata[0];
      lineObjects = (List)cdata[1];
      return true;
    }

    // Fresh lists on every uncached read, so data from an earlier read never mixes in.
    objectNames = new ArrayList();
    lineObjects = new ArrayList();
    try
    {
      String  line = ins.readLine();
      // Counts the valid points of the current element, not text lines.
      int     cnt  = 0;

      while ( line != null )
      {
        StringTokenizer tok = new StringTokenizer(line);
        // Lines holding only whitespace count as empty.
        if ( tok.countTokens() < 1 )                 // empty line
          line = ins.readLine();
        else
        {

          // The prefix is tested on the raw line, so leading whitespace before it makes this a
          // point line.
          if ( line.startsWith(nPrefix) )             // new line Object
          {
            // An element with fewer than two valid points is dropped along with its name. A
            // repeated name adds a second entry rather than merging.
            if ( lname != null && cnt > 1 )           // add previous line
            {
              objectNames.add(lname);
              lineObjects.add(new ArrayXY(vline));
            }
            // The prefix is skipped, and the name is the first token that follows. With the
            // default prefix, ".TSTLINE x" gives TSTLINE.
            StringTokenizer tok2 = new StringTokenizer(line.substring(nPrefix.length()));
            lname = tok2.nextToken();                 // next token is name
            vline = new ArrayList();
            cnt   = 0;
            line = ins.readLine();
            // The next line has already been read, so skip the point parsing below.
            continue;
          }

          PointXY pt = new PointXY();
          // The file gives lat before lon, so lat goes to y and lon to x.
          pt.y = getFloatValue( tok.nextToken() );
          pt.x = getFloatValue( tok.nextToken() );

          if ( pt.y == -1.2345679E08F ||
               pt.x == -1.2345679E08F )               // skip invalid values
          {
          }
          else
          {
             // Multipliers are applied only to points that passed the check above. Skipped points
             // do not count toward the two-point minimum.
             pt.y   *= latMultiplier;
             pt.x   *= lonMultiplier;
             vline.add( pt );                         // add the point
             cnt++;
          }

          line = ins.readLine();
        }
      }

      // The last element has no following prefix line to store it, so it is stored here.
      if ( lname != null && cnt > 1 )                 // add last line
      {
        objectNames.add(lname);
        lineObjects.add(new ArrayXY(vline));
      }
    }
    catch ( Exception e )
    {
      // Any exception, including a parse error, fails the whole read. The fields keep whatever was
      // added before the failure, and nothing is cached.
      JOptionPane.showMessageDialog(null, "Unable to read data file - "+e,
              "Read Layers Data File", JOptionPane.ERROR_MESSAGE);
      System.out.println("Exception reading file:  - "+e);
      e.printStackTrace();
      return false;
    }
    finally
    {
      // Errors from closing are ignored, so they cannot turn a finished read into a failure.
      try { ins.close(); } catch (IOException ie){}
    }

    /* set the data in cache */
    if ( isCachingData() )
    {
      // The cache holds the same list objects as the fields, so later changes to them show in the
      // cache too.
      putCacheData(new Object[] {objectNames,lineObjects});
    }

    return true;
  }


/**
 * Set this map layer file's parameters from the <tt>ConfigParam</tt>
 * object. This is in addition to the SimpleLayerFile's set configuration.
 * <p>
 * <b>IS_POLYGONAL</b>: String true, false, to build polygonal layers
 * <br><b>NEW_OBJECT_PREFIX</b>: String new object name prefix used
 *
 */

  public void setConfigParams(ConfigParam c)
  {
    // A null config changes nothing, including the superclass settings.
    if ( c == null ) return;

    super.setConfigParams(c);

    // setNewObjectPrefix ignores a null value, keeping the current prefix.
    ConfigParam p = c.getSubParam("NEW_OBJECT_PREFIX");
    if ( p != null )
      setNewObjectPrefix( p.getValue() );

    p = c.getSubParam("IS_POLYGONAL");
    if ( p != null )
    {
      String val = p.getValue();
      if ( val != null )
      {
        // Anything other than true or false, in any case, leaves the current setting unchanged.
        if ( val.equalsIgnoreCase("FALSE") )
          setReturnPolygonalLayer(false);
        else if ( val.equalsIgnoreCase("TRUE") )
          setReturnPolygonalLayer(true);
      }
    }

  }


// *************************************************************************
// ********                   PUBLIC METHODS                       *********
// *************************************************************************


/**
 * This method returns the List of lines objects names in this data file.
 *
 * @return the <tt>List</tt> of lines object names that were read, or <tt>null</tt>.
 *
 */

  public List getLinesNames()
  {
    // Returns the live list, not a copy.
    return objectNames;
  }


/**
 * This method returns the List of lines objects in this data file.
 *
 * @return the <tt>List</tt> of line objects that were read, or <tt>null</tt>.
 *
 */

  public List getLineObjects()
  {
    return lineObjects;
  }


/**
 * This method sets the new object name prefix string to look for, default is ".".
 *
 * @param prefix the new object name prefix string to set.
 *
 */

  public void setNewObjectPrefix(String prefix)
  {
    // A null prefix keeps the previous one.
    if ( prefix == null ) return;
    nPrefix = prefix;
  }


/**
 * Set whether to return a polygonal layer object.  This builds a
 * <tt>SimplePolygonsLayer</tt> as opposed to a <tt>SimpleLinesLayer</tt>.
 * Default is false.
 *
 * @param polygonal set true to build a <tt>SimplePolygonsLayer</tt> instead
 * of a <tt>SimpleLinesLayer</tt>.
 *
 */

  public void setReturnPolygonalLayer(boolean polygonal)
  {
    isPolygonal = polygonal;
  }

}
