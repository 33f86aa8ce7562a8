package com.misarel.genlib.map;

import com.misarel.genlib.util.ConfigManager;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.DefaultConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Maps layer names to LayerLoaders read from a MAP_LAYERS config section. Names are config keys
 * with '_' replaced by ' '. orderedLayerList keeps names in load order, and llMap caches one
 * loader per name once it is built.
 */
public class DefaultLayerFactory implements LayerFactory {
	protected HashMap classMap;
	protected HashMap paramsMap;
	protected HashMap llMap;
	protected ArrayList orderedLayerList;
	/**
	 * checkValidLayerLoader compares interfaces by this name, so only this exact interface name
	 * matches.
	 */
	protected static final String llClassName = "com.misarel.genlib.map.LayerLoader";
	
	public DefaultLayerFactory() {
		// The cast selects the String constructor; a null name loads nothing.
		this((String)null);
	}
	
	public DefaultLayerFactory(String fname) {
		classMap = new HashMap();
		paramsMap = new HashMap();
		llMap = new HashMap();
		orderedLayerList = new ArrayList();
		loadConfigFile(fname);
	}
	
	public DefaultLayerFactory(ConfigManager cm) {
		classMap = new HashMap();
		paramsMap = new HashMap();
		llMap = new HashMap();
		orderedLayerList = new ArrayList();
		loadLayers(cm);
	}
	
	/**
	 * Returns a list containing one instance of each layer managed by this
	 * LayerFactory.  Each call to getLayer will return the same layers.
	 * @return a List of MapLayers representing the layers managed by this
	 *			LayerFactory
	 */
	public List getAllLayers() {
		// Never null, because the names array is always built; entries are null for layers that
		// cannot be built.
		String[] lyr_nms = getAllAvailableLayerNames();
		if (lyr_nms == null)
			return null;
		ArrayList lyrs = new ArrayList(lyr_nms.length);
		for (int i=0; i<lyr_nms.length; i++) {
			lyrs.add(getLayer(lyr_nms[i]));
		}
		return lyrs;
	}
	
	/**
	 * Returns the layer names for all the layers managed by this layer
	 * factory.
	 * @return an array containing all the layer names
	 */
	public String[] getAllAvailableLayerNames() {
		// A key loaded twice appears twice here, while the maps keep only the last entry.
		String[] nms = new String[orderedLayerList.size()];
		for (int i=0; i<nms.length; i++) {
			nms[i] = (String)orderedLayerList.get(i);
		}
		return nms;
	}
	
	/**
	 * Returns the requested layer.  The first time a layer is requested then
	 * it is created and added to an internal map maintained in this object.
	 * Each successive call will result in returning a reference to the
	 * originally created layer.
	 * @param name the name of the layer to return
	 * @return a reference to the requested layer
	 */
	public MapLayer getLayer(String name) {
		if (name == null || name.length() <= 0)
			return null;
		// The loader is cached, not the layer. Repeat calls return whatever the loader's getLayer
		// gives, which for InternalLayerLoader is always the same instance.
		LayerLoader loader = (LayerLoader)llMap.get(name);
		if (loader == null) {
			//layer must not be setup
			Class c = (Class)classMap.get(name);
			if (c == null) {
				//layer can't be setup
				System.err.println("Unable to find matching class for " +
										"layer " + name);
				//see if it's a fully qualified class name
				Object lyr = getNewObjectForClassName(name);
				return (lyr instanceof MapLayer) ? (MapLayer)lyr : null;
			}
			ConfigParam cp = (ConfigParam)paramsMap.get(name);
			Object obj = getNewObjectForClass(c);
			if (obj == null || !(obj instanceof LayerLoader)) {
				return null;
			}
			loader = (LayerLoader)obj;
			loader.setName(new String(name));
			// cp is the LOADER_CLASS section, with DEFAULT_LAYER_SETTINGS already filled in by
			// loadLayers.
			if (cp != null) {
				loader.setConfigParams(cp);
			}
			// Cached only after success, so a failed build is retried and reported again on every
			// call.
			llMap.put(name,loader);
		}
		return loader.getLayer();
	}
	
	/**
	 * Adds the given instance to the mapping to be returned with the next call
	 * to getLayer
	 * @param layer the layer to be added
	 */
	public void addLayer(MapLayer layer) {
		if (layer == null)
			return;
		// Keyed by the layer's own name with no '_' conversion. If the name is already present,
		// the first layer stays.
		LayerLoader lyr = (LayerLoader)llMap.get(layer.getName());
		if (lyr != null)
			return;
		InternalLayerLoader ill = new InternalLayerLoader(layer);
		llMap.put(layer.getName(), ill);
		// classMap records the wrapper class, not the layer's class.
		classMap.put(layer.getName(), ill.getClass());
		orderedLayerList.add(layer.getName());
	}
	
	/**
	 * Loads the MAP_LAYERS section of the configuration file with the given
	 * name.  This method may be called to load multiple configuration files.
	 * @param fname the name of the configuration file to be loaded.  
	 *              If the value is null then nothing is loaded.
	 */
	public void loadConfigFile(String fname) {
		if (fname == null)
			return;
		System.out.println(" reading config file " + fname);
		try {
			// Errors are printed, not thrown; layers read before a failure stay registered.
			loadLayers(new DefaultConfigManager(fname,"r"));
		} catch (Exception ex) {
			//couldn't open the file
			System.err.println("Unable to load layers from ConfigManager: " +
							   fname);
			System.err.println(ex);
		}
	}
	
	/**
	 * Loads the MAP_LAYERS configuration section from the given ConfigManager
	 * instance
	 * @param cm ConfigManager from which to load the map layers
	 */
	public void loadLayers(ConfigManager cm) {
		try {
			ConfigParam tp = cm.getConfigParam("MAP_LAYERS");
			// The dialog needs a display. When headless, JOptionPane throws HeadlessException,
			// which the catch below prints.
			if (tp == null) {
				//unable to find the MAP_LAYERS section
				JOptionPane.showMessageDialog(null,
											  "Unable to find MAP_LAYERS " +
											  "section in config manager",
											  "Load Configuration Parameters",
											  JOptionPane.ERROR_MESSAGE);
				return;
			}
			loadLayers(tp);
		} catch (Exception ex) {
			//unable to read the layers
			System.err.println("Unable to load layers from ConfigManager");
			System.err.println(ex);
		}
	}
	
	/**
	 * Loads the contents of the given ConfigParam.  Each sub-section of the
	 * ConfigParam describes one map layer.
	 * @param tp the MAP_LAYERS section--e.g., cm.getConfigParam("MAP_LAYERS")
	 */
	public void loadLayers(ConfigParam tp) {
		if (tp == null)
			return;
		try {
			for (int i=0; i< tp.getSubParamCount(); i++) {
				//loop through our layers
				ConfigParam p = tp.getSubParam(i);
				String key = p.getKey();
				// E.g. key MY_LAYER becomes layer name "MY LAYER".
				key = key.replace('_',' ');

				boolean ldc = false;
				boolean lyc = false;
				boolean lsettings = false;

				//see if there's a LOADER_CLASS section
				ConfigParam lp = p.getSubParam("LOADER_CLASS");

				// LOADER_CLASS takes precedence over LAYER_CLASS when both are present.
				if (lp == null) {
					//no LOADER_CLASS so check for a LAYER_CLASS
					lp = p.getSubParam("LAYER_CLASS");
					if (lp != null) {
						//we've got a LAYER_CLASS
						lyc = true;
					}
				} else {
					//we've got a LOADER_CLASS
					ldc = true;
				}

				if (!ldc && !lyc) {
					//no LAYER_CLASS sections running through layers looking
					//for a LAYER_SETTINGS
					lp = p.getSubParam("LAYER_SETTINGS");
				}

				// Also true whenever ldc or lyc is set; it only matters in the final else branch.
				if (lp != null)
					lsettings = true;

				if (ldc || lyc) {
					//we've found something that we can manage
					//let's create the class and get it to expand
					//the config params
					// Work on a copy: the settings merged below must not change the caller's
					// (possibly read-only) config tree.
					lp = new ConfigParam(lp);
					Class c = getClassForName(lp.getValue());
					if (c == null) {
						//problem loading class
						continue;
					}

					if (ldc) {
						//we're dealing with a LOADER_CLASS
						if (!checkValidLayerLoader(c)) {
							//class is not a valid LayerLoader
							System.err.println(c.getName() + " does not " +
									   "implement the LayerLoader " +
									   "interface");
						} else {
							//it's a valid LayerLoader and can continue
							//put our class/params into the class/params
							//maps
							classMap.put(key,c);
							if (lp != null) {
								ConfigParam cp_ls = p.getSubParam("LAYER_SETTINGS");
								if (cp_ls != null) {
									//a LAYER_SETTINGS was found
									//set up the configs to pick up the
									//default of the LayerLoader
									ConfigParam cp_dls = lp.getSubParam("DEFAULT_LAYER_SETTINGS");
									if (cp_dls != null) {
										//we've got something to use as a
										//default
										//lets just merge the provided params
										cp_dls.mergeSubParamsDeep(cp_ls);
									} else {
										//creating default off the config
										//provided
										cp_dls = new ConfigParam(cp_ls);
										// Renamed so the loader finds it under
										// DEFAULT_LAYER_SETTINGS.
										cp_dls.setKey("DEFAULT_LAYER_SETTINGS");
										lp.setSubParam(cp_dls);
									}
								}
								paramsMap.put(key,lp);
							}
							orderedLayerList.add(key);
						}
					} else if (lyc) {
						//we're dealing with a LAYER_CLASS and need to create
						//an instance of that class as our layer
						Object obj = getNewObjectForClass(c);
						if (c == null) {
							//problem loading class
							continue;
						}
						// Also false when instantiation failed and obj is null.
						if (!(obj instanceof MapLayer)) {
							System.err.println("The defined class for " +
											   key + " is not an " +
											   "instance of MapLayer");
						} else {
							((MapLayer)obj).setName(key);
							if (lp != null) {
								//merge in any LAYER_SETTINGS and attach the
								//params to our Layer
								ConfigParam cp_ls = p.getSubParam("LAYER_SETTINGS");
								if (cp_ls != null) {
									lp.mergeSubParamsDeep(cp_ls);
								}
								((MapLayer)obj).setConfigParams(lp);
							}
							//just add the class
							classMap.put(key,c);
							//add an instance of our internal LayerLoader
							//that doesn't do anything
							llMap.put(key,new InternalLayerLoader((MapLayer)obj));
							orderedLayerList.add(key);
						}
					}

				} else {
					//no laoder class of params
					if (!lsettings) {
						// An entry holding only LAYER_SETTINGS is skipped without this message.
						System.err.println("Unable to find a LOADER_CLASS or " +
										   "a LAYER_CLASS entry or " +
										   "LAYER_SETTINGS " + " for " + key);
					}
				}
			}
		} catch (Exception ex) {
			//something happened
			JOptionPane.showMessageDialog(null,
										  "Error Loading Map Layers",
										  "Load Layers",
										  JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
	}
	
	/**
	 * returns true if the given class is a valid LayerLoader class
	 * @param c the class to check
	 * @return true if the given class is a valid LayerLoader class
	 */
	protected boolean checkValidLayerLoader(Class c) {
		// Walks the superclass chain, comparing each class's directly declared interfaces by name.
		// Interfaces that extend LayerLoader are checked through their own super-interfaces, and
		// a null class gives false.
		Class c1 = c;
		boolean found = false;
		while (!found && c1 != null) {
			Class[] ints = c1.getInterfaces();
			if (ints == null || ints.length <= 0) {
				//no interfaces
				c1 = c1.getSuperclass();
				continue;
			}
			for (int j=0; !found && j<ints.length; j++) {
				if (ints[j].getName().equals(llClassName) || checkValidLayerLoader(ints[j]))
					found = true;
			}
			if (!found)
				c1 = c1.getSuperclass();
		}
		return found;
	}
	
	/**
	 * returns a new instance of the given class
	 * @param c class for which to return a new instance
	 * @return a new instance of the given class
	 */
	protected Object getNewObjectForClass(Class c) {
		if (c == null)
			return null;
		//we've got a class
		Object obj = null;
		
		try {
			// Needs an accessible no-argument constructor; any failure is printed and gives null.
			obj = c.newInstance();
		} catch (Exception ex) {
			System.err.println("Unable to instantiate " + c.getName() + " - " +
							   ex);
			return null;
		}
		return obj;
		
	}
	
	protected Class getClassForName(String cname) {
		if (cname == null)
			return null;
		try {
			// Class.forName also runs the class's static initializers.
			return Class.forName(cname);
		} catch (ClassNotFoundException cnfe) {
			System.err.println("Unable to find class " + cname);
			cnfe.printStackTrace();
		}
		return null;
	}
	
	protected Object getNewObjectForClassName(String cname) {
		if (cname == null)
			return null;
		Class c = getClassForName(cname);
		if (c != null) {
			return getNewObjectForClass(c);
		}
		return null;
	}
	
	
	/**
	 * Wraps a layer that is already built. setConfigParams does nothing because the layer was
	 * configured when it was loaded.
	 */
	protected class InternalLayerLoader implements LayerLoader {
		
		protected MapLayer layer;
		
		protected InternalLayerLoader(MapLayer lyr) {
			layer = lyr;
		}
		
		public MapLayer getLayer() {
			return layer;
		}
		
		public void setName(String name) {
			if (layer != null)
				layer.setName(name);
		}
		
		public String getName() {
			if (layer == null)
				return null;
			return layer.getName();
		}
		
		public void setConfigParams(ConfigParam c) {
		}
	}

}
