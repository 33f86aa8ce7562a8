package com.misarel.genlib.map.layers;

import com.misarel.genlib.map.LayerLoader;
import com.misarel.genlib.map.MapLayer;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.StringUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
*Abstract base class for reading data and creating map layers.
*This abstract class implements the LayerLoader interface.
*/
public abstract class SimpleLayerFile implements LayerLoader {
    /**
     * Sentinels returned by getIntValue and getFloatValue for text that does not parse. A real
     * value of -123456789 cannot be told apart from a failure.
     */
    protected static final float FLOAT_EXCEPTION = -123456789f;
    protected static final int INT_EXCEPTION = -123456789;
    /**
     * Static, so one map is shared by every loader instance in the process, keyed by getCacheName.
     */
    protected static final Map CACHED_DATA = new HashMap();
    protected List objectNames = null;
    protected String name = "SimpleLayer";
    protected String dataFileName = null;
    protected String dataResourceName = null;
    /**
     * A multiplier of 1 keeps the sign from the file and -1 flips it. In the stored convention,
     * west longitudes are negative and north latitudes are positive.
     */
    protected float latMultiplier = 1.0f;
    protected float lonMultiplier = 1.0f;
    protected ConfigParam layerParams = null;
    protected boolean cacheDataFlag = false;

    /**
    *Null Constructor
    */
    public SimpleLayerFile() {
    }

    /**
    *Create a named layer loader
    */
    public SimpleLayerFile(String nm) {
        setName(nm);
    }

    /**
    *Get the map layer that is the output of the layer loader
    */
    public abstract MapLayer getLayer();

    /**
    *Read the file
    */
    public abstract boolean read(LineNumberReader ins);

    /**
    *Set the layer name
    */
    public void setName(String nm) {
        if (nm != null) {
            // A null name leaves the current name in place.
            name = new String(nm);
        }
    }

    /**
    *Get the layer name
    */
    public String getName() {
        return new String(name);
    }

    /**
    *Set the config parameters prior to loading the file.
    */
    public void setConfigParams(ConfigParam c) {
        if (c == null) {
            return;
        }

        ConfigParam p = c.getSubParam("DATA_FILE");

        if (p != null) {
            setDataFile(p.getValue());
        }

        p = c.getSubParam("DATA_RESOURCE");

        if (p != null) {
            setDataResource(p.getValue());
        }

        p = c.getSubParam("CACHE_DATA");

        // This can only switch caching on. An absent or false value leaves the current setting
        // unchanged.
        if (p != null && p.isValueTrue()) {
            cacheDataFlag = true;
        }

        p = c.getSubParam("NORTHERN_HEMISPHERE_LATITUDES");

        if (p != null) {
            String val = p.getValue();

            if (val != null) {
                if (val.equalsIgnoreCase("POSITIVE")) {
                    northernHemisphereGivenPositive();
                } else if (val.equalsIgnoreCase("NEGATIVE")) {
                    northernHemisphereGivenNegative();
                }
            }
        }

        p = c.getSubParam("WESTERN_HEMISPHERE_LONGITUDES");

        if (p != null) {
            String val = p.getValue();

            if (val != null) {
                if (val.equalsIgnoreCase("POSITIVE")) {
                    westernHemisphereGivenPositive();
                } else if (val.equalsIgnoreCase("NEGATIVE")) {
                    westernHemisphereGivenNegative();
                }
            }
        }

        //======================================
        // default layer setting configuration
        //======================================
        p = c.getSubParam("DEFAULT_LAYER_SETTINGS");

        // layerParams is replaced only when DEFAULT_LAYER_SETTINGS is present.
        if (p != null) {
            layerParams = p;
        }
    }

    /**
    *Set the data file name. Expands properties within the file name if the format is <property-name>
    */
    public void setDataFile(String s) {
        if (s == null) {
            return;
        }

        dataFileName = s;

        // Only the first <name> placeholder is expanded, from the system property of that name.
        // Example: "<user.home>/maps/a.dat" takes the user's home directory; an unset property is
        // replaced with ".".
        int idx = s.indexOf("<");

        if (idx != -1) {
            int idx2 = s.indexOf(">");

            if (idx2 != -1) {
                String prop = s.substring(idx + 1, idx2);

                String val = System.getProperty(prop);

                if (val != null) {
                    dataFileName = StringUtility.replaceSubstring(s,
                            "<" + prop + ">", val);
                } else {
                    dataFileName = StringUtility.replaceSubstring(s,
                            "<" + prop + ">", ".");
                }
            }
        }
    }

    /**
    *Set the resource name
    */
    public void setDataResource(String s) {
        if (s == null) {
            return;
        }

        dataResourceName = s;
    }

    /**
    *Called by layer loader if western hemisphere longitudes are positive values.
    */
    public void westernHemisphereGivenPositive() {
        lonMultiplier = -1.0f;
    }

    /**
    *Called by layer loader if western hemisphere longitudes are negative values.
    */
    public void westernHemisphereGivenNegative() {
        lonMultiplier = 1.0f;
    }

    /**
    *Called by layer loader if northern hemisphere latitudes are positive values.
    */
    public void northernHemisphereGivenPositive() {
        latMultiplier = 1.0f;
    }

    /**
    *Called by layer loader if northern hemisphere latitudes are negative values.
    */
    public void northernHemisphereGivenNegative() {
        latMultiplier = -1.0f;
    }

    /**
    *Read the data into memory. The layer loader must know the input data source.
    */
    public boolean read() {
        boolean success = false;

        // A data file takes precedence over a resource. With neither set, the method returns false
        // without reading.
        if (dataFileName != null) {
            success = read(dataFileName);
        } else if (dataResourceName != null) {
            success = readResource(dataResourceName);
        }

        return success;
    }

    /**
    *Read the data in the embedded resource.
    */
    public boolean readResource(String resourceName) {
        boolean success = false;

        // The resource is looked up through the system class loader.
        URL url = ClassLoader.getSystemClassLoader().
                getResource(resourceName);

        if (url == null) {
            JOptionPane.showMessageDialog(null,
                    "Specified layer data resource - " + resourceName +
                    " does not exist ", "Read Layers Data File",
                    JOptionPane.ERROR_MESSAGE);
            System.err.println("Specified layer resource - " + resourceName +
                    " does not exist");
            success = false;
        } else {
            try {
                LineNumberReader ins = new LineNumberReader(new InputStreamReader(
                        url.openStream()));
                System.out.println("Reading map layer resource " + resourceName);
                success = readAndClose(ins);
            } catch (IOException e1) {
                JOptionPane.showMessageDialog(null,
                        "Could not open reader to " + resourceName,
                        "Read Layers Data File", JOptionPane.ERROR_MESSAGE);
                System.err.println("Could not open reader to " +
                        resourceName);
                success = false;
            }
        }

        return success;
    }

    /** Reads the data and then closes the reader. */
    private boolean readAndClose(LineNumberReader ins) {
        try {
            return read(ins);
        } finally {
            try {
                ins.close();
            } catch (IOException e) {
            }
        }
    }

    /**
    *Read the data from input file
    */
    public boolean read(String fname) {
        boolean success = false;

        if (fname == null) {
            return false;
        }

        try {
            LineNumberReader ins = new LineNumberReader(new FileReader(fname));
            System.out.println("Reading map layer file " + fname);
            success = readAndClose(ins);

            // The stored name changes only after a successful read, so the cache key and later
            // read() calls keep the last file that loaded.
            if (success) {
                dataFileName = fname;
            }
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(null,
                    "Specified layer data file - " + fname +
                    " does not exist ", "Read Layers Data File",
                    JOptionPane.ERROR_MESSAGE);
            System.err.println("Specified layer file - " + fname +
                    " does not exist");
            success = false;
        }

        return success;
    }

    /**
    *Test if in-memory caching of the layer data is enabled.
    *The cache is shared over all layer instances.
    */
    public boolean isCachingData() {
        return cacheDataFlag;
    }

    /**
     * The key is the class name plus the absolute file path or resource file. The same data read
     * by different loader classes gets separate entries. With no source set, the key is null.
     */
    protected String getCacheName() {
        String cname = getClass().getName() + "_";

        if (dataFileName != null) {
            cname = cname + (new File(dataFileName)).getAbsolutePath();
        } else if (dataResourceName != null) {
            URL url = ClassLoader.getSystemClassLoader().
                    getResource(dataResourceName);
            cname = cname + ((url != null) ? url.getFile() : dataResourceName);
        } else {
            cname = null;
        }

        return cname;
    }

    /**
    *Check if a cached object exist for this layer. If so it can be extracted using getCacheData()
    *@see SimpleLayerFile#getCacheData
    */
    protected boolean hasCacheData() {
        // A cached entry counts only while caching is enabled for this loader.
        return cacheDataFlag & CACHED_DATA.containsKey(getCacheName());
    }

    /**
    *Extract the layers cached data object.
    *@see SimpleLayerFile#hasCacheData
    */
    protected Object getCacheData() {
        return CACHED_DATA.get(getCacheName());
    }

    /**
    *Add a data object to the cached map.
    *@see SimpleLayerFile#hasCacheData
    *@see SimpleLayerFile#getCacheData
    */
    protected void putCacheData(Object cdata) {
        CACHED_DATA.put(getCacheName(), cdata);
    }

    protected int getIntValue(String str) {
        try {
            // The text is parsed as a float and truncated toward zero: "12.9" gives 12 and "-3.7"
            // gives -3.
            return (int) Float.parseFloat(str);
        } catch (NumberFormatException number) {
            return INT_EXCEPTION;
        }
    }

    protected float getFloatValue(String str) {
        try {
            return Float.parseFloat(str);
        } catch (NumberFormatException number) {
            return FLOAT_EXCEPTION;
        }
    }
}
