package com.misarel.genlib.map.layers;

import com.misarel.genlib.map.MapLayer;
import com.misarel.genlib.transform.PointXY;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * This layer file can read one or more point data from a text file. Each
 * point in the file has its own point name.
 * <p>
 *
 * <pre>
 *
 * A point data file can specify multiple point objects, where a point is
 * basically an x and y pair.  Here is a simple point data file example:
 *
 *        #Name    Lat       Lon
 *        PT1      28.12   -80.18
 *        PT2      28.16   -80.13
 *        PT3      28.19   -80.20
 *
 *   The example above creates three point data elements named PT1, PT2, and
 *   PT3.  Point elements must have a leading name, then two numbers
 *   of decimal y and x (in that order) on each line. Note that any number
 *   of white spaces (spaces and tabs) can separate the columns.  Lines
 *   starting with "#" or having fewer than three columns are skipped, and
 *   additional columns behind are ignored.
 *
 * </pre>
 *
 * @see SimpleLayerFile
 */

public class SimplePointsFile extends SimpleLayerFile
{


// *************************************************************************
// ***************                    VARIABLES                    *********
// *************************************************************************

  protected  List  pointObjects     = null;


// *************************************************************************
// Constructors:
// *************************************************************************


/**
 * Default Constructor.
 */

  public SimplePointsFile()
  {
     super();
  }


/**
 * Create a points file with the given name.
 */

  public SimplePointsFile(String nm)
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
    if ( pointObjects == null || objectNames == null )
      read();
    if ( pointObjects == null || objectNames == null )
      return null;

    // Names and points are parallel lists: entry i of each belongs to the same point.
    SimplePointsLayer lyr = new SimplePointsLayer(new String(name), objectNames, pointObjects);
    lyr.setConfigParams(layerParams);
    return lyr;
  }



/**
 * This method reads the point data for this file, building both
 * the objectNames and pointObjects List.
 *
 * @param ins the <tt>LineNumberReader</tt> for the file input
 *
 * @return true on success, false otherwise.
 *
 */

  public boolean read(LineNumberReader ins)
  {
    // A null reader fails before the lists are touched.
    if ( ins == null )
      return false;                 // no file to read from

    /* get data from cache and return */
    if ( hasCacheData() )
    {
      Object[] cdata = (Object[])getCacheData();
      // A null cache entry falls through to a normal read.
      if ( cdata != null )
      {
        objectNames  = (List)cdata[0];
        pointObjects = (List)cdata[1];
        return true;
      }
    }

    /* read and set in cache */
    objectNames = new ArrayList();
    pointObjects = new ArrayList();
    try                                   // read the input message
    {
      String line = ins.readLine();
      while(line != null)              // loop and read all data from the file
      {
        StringTokenizer tok = new StringTokenizer(line);
        // A name plus two numbers is needed. "#" marks a comment only in the first column.
        if( tok.countTokens() < 3 || line.startsWith("#"))
        {
          line = ins.readLine();          // skip short or commented line
          continue;
        }

        String  nm = tok.nextToken();            // read the name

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
           pt.y   *= latMultiplier;
           pt.x   *= lonMultiplier;
           // The name is added only together with a valid point, keeping both lists the same
           // length. Duplicate names are kept as separate entries.
           objectNames.add(nm);
           pointObjects.add( pt );
        }

        line = ins.readLine();          // read next line

      } // while loop
    }
    catch ( Exception e )
    {
      // Any exception fails the whole read. The fields keep whatever was added before the failure,
      // and nothing is cached.
      JOptionPane.showMessageDialog(null, "Unable to read data file - "+e,
                             "Read Layers Data File", JOptionPane.ERROR_MESSAGE);
      System.err.println("Error reading file: "+e);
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
      // The cache holds the same list objects as the fields.
      putCacheData(new Object[] {objectNames,pointObjects});
    }

    return true;
  }




// *************************************************************************
// **************     PUBLIC METHODS, getters and setters        ***********
// *************************************************************************


/**
 * This method returns the List of point objects names in this data file.
 * @return the <tt>List</tt> of point names that were read, or <tt>null</tt>.
 *
 */

  public List getPointsNames()
  {
    // Returns the live list, not a copy.
    return objectNames;
  }


/**
 * This method returns the List of point objects in this data file.
 * @return the <tt>List</tt> of point objects that were read, or <tt>null</tt>.
 *
 */

  public List getPointObjects()
  {
    return pointObjects;
  }


} // end of SimplePointsFile
