/*
 * Converts between latitude/longitude in degrees and flat X/Y offsets around a base point, with
 * command-line, parsing and formatting helpers around that core. constructMap (also run by the
 * two-argument constructor) fixes the base point and precomputes sin0, cos0, Rcos0, Rc and E, and
 * every conversion reads those values, so it must run first. The conversion methods return
 * nothing: they write rLat/rLon or rX/rY, and each call overwrites the previous result. ll_to_xy
 * and xy_to_ll are exact algebraic inverses, with the public wrappers adding degree/radian and
 * feet/nautical-mile scaling.
 */
package com.misarel.genlib.math;

/**
 * Converts between latitude/longitude and flat X/Y offsets around a base
 * point.
 */

public final class InmMap {

  /**
   * A is the larger (equatorial) semi-axis and B the smaller one, so the model is a flattened
   * ellipsoid.
   */
  public static final double EARTH_A = 3443.9174;	/* Nautical miles */
  public static final double EARTH_B = 3432.3707;	/* Nautical miles */

  public static final double RADIANS = Math.PI / 180.0;
  public static final double DEGREES = 180.0 / Math.PI;

  /**
   * The two factors are reciprocals: 1 / 6076.1154 ≈ 0.000164578836.
   */
  public static final double FEET2NMI = 0.000164578836;
  public static final double NMI2FEET = 6076.1154;

  public static final  double MAX_LAT		   = 1.2217304763960306;   // 70 degrees
  public static final  double MAX_DLAT		 = 0.17453292519943295;  // 10 degrees
  public static final  double MAX_DLON		 = 0.3490658503988659;   // 20 degrees

  protected double        lat0, lon0;					// base latitude/longitude
  protected double        sin0, cos0;
  /**
   * Rc is R³·B²/A⁴ and converts a latitude difference into northing; E equals tan(lat0)/(2·Rc) and
   * scales the x² term that bends the northing away from the tangent plane.
   */
  protected double        Rsin0, Rcos0, Rc, E;
  protected boolean				initFlag       			= false;
  protected boolean       ignoreBadRange        = false;

  /**
   * Outputs of the last conversion; an uninitialized map sets sentinel values here instead of
   * throwing.
   */
  public double           rLat, rLon;
  public double           rX, rY;

  public static void main (String arg[]) {

    if( arg.length != 5 ) {
      System.err.println("USAGE: InmMap <LL2XY | XY2LL | LL2XYNMI || XY2LLNMI>"+
                         "\n       <base_lat> <base_lon> <lat | Xdist> <"+
                         " lon | Ydist>");
      System.exit(-1);
      
    }
    
    boolean xy2ll = true;
    boolean nmiflag = false;
    
    // The mode is upper-cased, so "xy2llnmi" becomes XY2LLNMI and selects XY2LL with nautical-mile
    // units.
    String mode = arg[0].toUpperCase();
    if( mode.startsWith("LL2XY") ) {
      xy2ll = false;
    }
    else if( mode.startsWith("XY2LL") )
      xy2ll = true;
    else {
      System.err.println("First argument must be LL2XY or XY2LL");
      System.exit(-1);
    }

    // The NMI suffix is checked apart from the prefix, so it applies to either direction.
    if( mode.endsWith("NMI"))
		  nmiflag = true;
    
    double blat = 0, blon = 0;
    
    try {
      blat = Double.parseDouble(arg[1]);
      blon = Double.parseDouble(arg[2]);
    } catch( Exception ex ) {
      System.err.println("Unable to parse base lat/lon: "+ex);
      System.exit(-1);
    }
    
    double v1 = 0, v2 = 0;
    
    try {
      v1 = Double.parseDouble(arg[3]);
      v2 = Double.parseDouble(arg[4]);
    } catch( Exception ex ) {
      System.err.println("Unable to parse args 4/5: "+ex);
      System.exit(-1);
    }

    InmMap m = new InmMap(blat,blon);

    // Nautical-mile inputs are scaled to feet because xy2ll converts feet back to nautical miles;
    // 1 nmi becomes 6076.1154 ft and then about 1.0 nmi again.
    if( xy2ll ) {
      if( nmiflag ) {
		    v1 *= NMI2FEET;
  		  v2 *= NMI2FEET;
      }
      m.xy2ll(v1,v2);
      System.out.println("Lat="+m.rLat+", Lon="+m.rLon);
    }
    else {
      m.ll2xy(v1,v2);
      if( nmiflag ) {
		    m.rX *= FEET2NMI;
    	  m.rY *= FEET2NMI;
      }
      System.out.println("X="+m.rX+", Y="+m.rY);
    }
  }

  /**
   * Leaves initFlag false, so conversions report an error until constructMap is called.
   */
  public InmMap () {
  }

  public InmMap (double lat, double lon) {
    constructMap(lat,lon);
  }

  public boolean isInitialized () {
    return initFlag;
  }

  public boolean isIgnoringBadRange () {
    return ignoreBadRange;
  }

  public void setIgnoreBadRange(boolean b) {
    ignoreBadRange = b;
  }

  /**
   * Rejects |lat| above 70° or |lon| above 180°; 75° is 1.309 rad, above MAX_LAT, so it throws.
   * ignoreBadRange skips this check only if set before the call, which the two-argument
   * constructor gives no chance to do.
   */
  public void constructMap (double latin, double lonin) {
    final double rlat = latin*RADIANS;
    final double rlon = lonin*RADIANS;

		if( !(-MAX_LAT <= rlat && rlat <= MAX_LAT
	        &&
			 -Math.PI <= rlon && rlon <= Math.PI) && !ignoreBadRange ) {
      initFlag = false;
      throw new IllegalArgumentException

        ("ERROR: InmMap contruction: Coordinates outside of conversion"+
         " range: lat="+latin+", lon="+lonin);
    }
    else {
			double AA = EARTH_A*EARTH_A;
			double BB = EARTH_B*EARTH_B;
			sin0 = Math.sin (lat0 = rlat);	/* Radians */
			cos0 = Math.cos (lat0);	// This value must be greater than 0
			/* Create "ellipsoid equivalent R value */
			double R = AA / Math.sqrt (AA*cos0*cos0 + BB*sin0*sin0);
			Rcos0 = R*cos0;
			lon0 = rlon;
			Rc = (R*R*R*(BB)/(AA*AA));
			E = sin0/cos0/(2*Rc);
			initFlag = true;
		}
  }

  /**
   * Takes feet and yields degrees. When uninitialized it sets both outputs to -1, which is a valid
   * coordinate, so callers should check isInitialized.
   */
  public void xy2ll (double x, double y) {
    if( !initFlag ) {
      System.err.println("InmMap is not initialized!");
      rLon = rLat = -1;
    }
    else {
			x *= FEET2NMI;
			y *= FEET2NMI;
	    xy_to_ll (x, y);
	    rLat *= DEGREES;
	    rLon *= DEGREES;
    }
  }

  /**
   * Same as xy2ll but the inputs are already nautical miles.
   */
  public void nmi2ll (double x, double y)
  	{
    if (!initFlag)
    	{
      System.err.println("InmMap is not initialized!");
      rLon = rLat = -1;
    	}
    else
    	{
	    xy_to_ll (x, y);
	    rLat *= DEGREES;
	    rLon *= DEGREES;
    	}
  	}

  /**
   * Degrees in, feet out; uninitialized maps yield (0, 0).
   */
  public void ll2xy (double lat, double lon)
  	{
    if (!initFlag)
    	{
      System.err.println("InmMap is not initialized!");
      rX = rY = 0.0;
      return;
    	}

    lat *= RADIANS;
    lon *= RADIANS;
  	ll_to_xy(lat,lon);
		rX *= NMI2FEET;
		rY *= NMI2FEET;
  	}

	/**
	 * Like ll2xy but leaves rX and rY in nautical miles.
	 */
	public void ll2nmi (double lat, double lon)
		{
	  if (!initFlag)
	  	{
	    System.err.println("InmMap is not initialized!");
	    rX = rY = 0.0;
	    return;
	  	}

	  lat *= RADIANS;
	  lon *= RADIANS;
		ll_to_xy(lat,lon);
		}

	/**
	 * Reads fixed columns: degrees 0–1, minutes 3–4, seconds 6–11, hemisphere 12. "34-05-30.000N"
	 * gives 34 + 5/60 + 30/3600 ≈ 34.0917; any letter other than "S" is treated as north, and
	 * strings shorter than 13 characters throw.
	 */
	public static double latString (String lat)
  	{
    final double h = Double.parseDouble(lat.substring(0,2));
    final double m = Double.parseDouble(lat.substring(3,5));
    final double s = Double.parseDouble(lat.substring(6,12));

    double r = h + m/60.0 + s/3600.0;

    if( lat.substring(12,13).equals("S") )
      r = -r;
    return r;
  	}

  /**
   * Same scheme one column wider: "118-24-00.000W" gives -(118 + 24/60) = -118.4.
   */
  public static double lonString (String lon)
  	{
    double h = Double.parseDouble(lon.substring(0,3));
    double m = Double.parseDouble(lon.substring(4,6));
    double s = Double.parseDouble(lon.substring(7,13));

    double r = h + m/60.0 + s/3600.0;

    if( lon.substring(13,14).equals("W") )
      r = -r;
    return r;
  	}

	/** The format is DD-MM-SS.SSSN (or S), where DD is the degree component
	 * padded with a leading zero to two digits. */
  public static String latDMS (double lat)
  	{
  	String ns;
  	double r;
  	if (lat < 0.0) 
  		{
    	ns = new String("S");
    	r = -lat;
  		} 
   else 
  		{
    	ns = new String("N");
    	r = lat;
  		}

  	// Components are truncated, not rounded: 34.5 gives h = 34, then 0.5·60 = 30.0 so m = 30 and s
  	// = 0.
  	int h = (int) r;
  	r = (r-h)*60.0;
  	int m = (int) r;
  	r = (r-m)*60.0;
  	double s = r;

  	String hs = new Integer(h).toString();
  	if( hs.length() == 1 )
    	hs = new String("0"+hs);
  	String ms = new Integer(m).toString();
  	if( ms.length() == 1 )
    	ms = new String("0"+ms);
  	String ss;
  	// For s = 0, toPlainString gives "0.0"; the dot at index 1 pads it to "00.0000", which the cut
  	// below trims to "00.000", giving "34-30-00.000N".
  	ss = java.math.BigDecimal.valueOf(s).toPlainString();
  	int idx =ss.indexOf(".");
  	if( idx == -1 ) 
  		{
    	if( ss.length()==1 )
      	ss = new String("0"+ss+".000");
  		} 
  	else if( idx == 1 )
    	ss = new String("0"+ss+"000");
  	else if( idx == 2 )
    	ss = new String(ss+"000");
  
  	// Single-digit seconds get a leading zero and trailing zeros, then are cut to six characters.
  	// Two-digit seconds get trailing zeros and are cut, so 15.5 becomes "15.500".
  	if( ss.length() > 6 )
    	ss = ss.substring(0,6);

  	return new String(hs+"-"+ms+"-"+ss+ns);
  	}

	/** The format is DDD-MM-SS.SSSE (or W), where DDD is the degree component
	 * padded with leading zeros to three digits. */
	@SuppressWarnings("boxing")
  public static String lonDMS (double lon)
  	{
  	String ew;
  	double r;
  	
  	if (lon < 0.0) 
  		{
    	ew = new String("W");
    	r = -lon;
  		} 
  	else 
  		{
    	ew = new String("E");
    	r = lon;
  		}
  	
  	int h = (int)(r);
  	r = (r-h)*60.0;
  	int m = (int)(r);
  	r = (r-m)*60.0;
  	double s = r;
  	
  	// Pads degrees to three digits, so 5 becomes "005" and 75 becomes "075".
  	String hs = new Integer(h).toString();
  	if( hs.length() == 1 )
    	hs = new String("00"+hs);
  	else if( hs.length() == 2 )
    	hs = new String("0"+hs);
  	String ms = new Integer(m).toString();
  	if( ms.length() == 1 )
    	ms = new String("0"+ms);
  	String ss;
  	ss = java.math.BigDecimal.valueOf(s).toPlainString();
  	int idx = ss.indexOf(".");
  	if( idx == -1 ) 
  		{
    	if( ss.length()==1 )
      	ss = new String("0"+ss+".000");
  		} 
  	else if( idx == 1 )
    	ss = new String("0"+ss+"000");
  	else if( idx == 2 )
    	ss = new String(ss+"000");
  
  	if( ss.length() > 6 )
    	ss = ss.substring(0,6);
  
  	return new String(hs+"-"+ms+"-"+ss+ew);
 }

  // Converts nautical-mile offsets (x, y) from the base point to lat/lon in
  // radians.

  private void xy_to_ll (double x, double y) {
    // Removes the E·x² curvature term to recover Rc·dlat, then divides x by the parallel radius at
    // that northing, undoing each step of ll_to_xy in reverse order.
    double y0 = y - E*x*x;
    
    double dlon = x / (Rcos0 - y0*sin0);
    double dlat = y0 / Rc;
    
    rLat = dlat + lat0;
    rLon = dlon + lon0;
  }

  // Converts lat/lon in radians to nautical-mile offsets (x, y) from the base
  // point.
  private void ll_to_xy (double ilat,double ilon) {
    double dlat = ilat - lat0;
    double dlon = ilon - lon0;
    // The northing is computed first because the east-west scale (Rcos0 − y·sin0) shrinks as the
    // point moves toward the pole.
    double y = Rc*dlat;
    double x = (Rcos0 - y*sin0)*dlon;

    rX = x;
    rY = y + E*x*x;
  }
}
