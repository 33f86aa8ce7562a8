package com.misarel.genlib.awt.display;

import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandListener;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.Tool;
import com.misarel.genlib.util.ToolProvider;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JFrame;

/**
 *  <b>ToolDisplayManager</b>.
 *  DisplayManager extended to work with Tool architecture of ToolProvider. 
 *
 * @see ToolProvider
 */
public class ToolDisplayManager extends DefaultDisplayManager
								implements Tool
{
	/**
	 * Listeners are notified from a snapshot taken under this list's lock, so a listener may add
	 * or remove listeners while it is being notified.
	 */
	protected List propertyListeners = new ArrayList(3);		// List(PropertyChangeListener)
	/**
	 * Keys are case-sensitive here, while putProperty matches its menu and name keys ignoring
	 * case.
	 */
	protected Map  propertyMap       = new HashMap(11);			// Map(String>Object)

/**
 *  ToolDisplayManager constructor.
 */ 
    public ToolDisplayManager () {
    	// set default properties
			putProperty("name", "ToolDisplayManager");
		// set defaults in different position
			setToolbarLayoutPositions(BorderLayout.NORTH, BorderLayout.WEST);
		// special toolbar modifications
			sysHToolBar.setFloatable(false);																		// PERSONALIZATION
				sysHToolBar.setMargin(new Insets(0,0,0,0));
				sysHToolBar.setBorder(null);
			sysVToolBar.setFloatable(false);																		// PERSONALIZATION
				sysVToolBar.setMargin(new Insets(0,0,0,0));
				sysVToolBar.setBorder(null);
	}

/**
 *  Set the client application menus bar: menu entries and actions.
 *  <p> Subclass should override this method and 
 *      access the menu bar entries (MenuList objects) in the system menu bar: <code>sysMenus</code>
 *      for each desired available menu.
 *  @param  alist list of associated client application menu list insert objects
 *                as MenuInsert objects. Menus may be nameless (nested), nested menus may be included.
 *                May be null.
 *  @param  owner owner of the given application menu element list, for disposal purposes.
 */
    public void addApplicationMenus (MenuList alist, Object owner) {
    	super.addApplicationMenus(alist, owner);
		setClientMenus(null, null);
	}


/**
 *  Allows the application toolbars to be set up.
 *  May be overridden if desired. For example, to include other toolbars.
 *  @param hlist List (of potential Strings or JComponents) of internal tools for the horizontal toolbar.
 *  @param vlist List (of potential Strings or JComponents) of internal tools for the vertical toolbar.
 */
	public void addApplicationToolBars (java.util.List hlist, java.util.List vlist) {
		super.addApplicationToolBars(hlist, vlist);					// DisplayManager.addApplicationToolBars
	}
	
/**
 *  Called from <code>ToolProvider.addTool</code> to initialize Tool components.
 *  A tool contains a <code>ConfigParam<code> config block which contains <code>Parameter<code> key/value arguments "script".
 *  This method typically should set its configuration fields by calling a sublcass
 *  implementaion of <code>setConfigParams</code> and other necessary setup operations.
 *  @param tprov provider of service/tools.
 *  @param  cblk config param block object built using the config file specification "parm" descriptor.
 */
	public void initialize (ToolProvider tprov, ConfigParam cblk) {
		setConfigParams(cblk);					// may be null if unspecified

		JFrame f = getFrame();
		// Without a frame nothing else is set up: neither the title nor initialize() runs.
		if (f == null)
			return;
    		// The "" prefix turns a missing name into the text "null" instead of failing.
    		f.setTitle("" + getProperty("name"));

        // initialize the display parameters
			initialize();
	}

/**
 *  Called from <code>ToolProvider.removeTool</code> to dispose Tool components.
 *  Disposes the frame and releases this Tool from the ToolProvider.
 */
	public void unload (ToolProvider tprov) {
		/* destroy the GUI */
			JFrame f = getFrame();
			if (f != null)
				f.dispose();
		// release from tool provider
			tprov.remove((CommandListener) this);
	}
	
/**
 *  Return a WatchDog name String identifying the Tool.
 *  Use for a tool as a CommandListener to ToolProvider.
 *  @return Object WatchDog name.
 */
	public String toString () {
		// A non-String "name" value fails this cast. The text returned here also names the block
		// built by createConfigParamBlock.
		String str = (String) getProperty("name");
		return (str == null)? this.getClass().getName() : str;
	}

/**
 * Adds a <code>PropertyChangeListener</code> to the listener list.
 * @param lis  the PropertyChangeListener to be added
 * @see java.beans.PropertyChangeListener
 */
	public void addPropertyChangeListener (PropertyChangeListener lis) {
		// Adding the same listener twice keeps one entry, so it is notified once per change.
		if (!propertyListeners.contains(lis))
			propertyListeners.add(lis);
	}

/**
 * Removes a <code>PropertyChangeListener</code> from the listener list.
 * @param lis  the PropertyChangeListener to be removed
 * @see java.beans.PropertyChangeListener
 */
	public void removePropertyChangeListener (PropertyChangeListener lis) {
		propertyListeners.remove(lis);
	}

/**
 *  Query if a property exists in the property Map.
 *  @param pkey property key String
 *  @return <code>true</code> if the property is in the Map; <code>false</code> if not.
 */
	public boolean hasProperty (String pkey) {
		return propertyMap.containsKey(pkey);
	}
	
/**
 *  Get an object property by its key name.
 *  @param pkey property key String
 *  @return Object property associated with the key, or null if no property with that key exists.
 */
	public Object getProperty (String pkey) {
		return propertyMap.get(pkey);
	}
	
/**
 *  Put a property into the properies Map. A duplicate key replaces any previous key/value.
 *  <p> Putting <code>"Program.menu.name"</code> or <code>"Window.menu.name"</code> with
 *      a <code>String</code> value also changes the given system menu name.
 *  @param pkey   property key String
 *  @param pvalue property value Object
 *  @return Object property previously associated with the key, or null if no such property existed.
 */
	public Object putProperty (String pkey, Object pvalue) {
		// The map is updated before the side effects and the event, so the frame title and
		// listeners already see the new value.
		Object oldval = propertyMap.put(pkey, pvalue);

		// pkey must not be null. The menu keys need a String value and MenuList entries at
		// sysMenus indexes 0 and 1.
		if (pkey.equalsIgnoreCase("Program.menu.name")) {
			((MenuList) sysMenus.get(0)).setName((String) pvalue);
		} else if (pkey.equalsIgnoreCase("Window.menu.name")) {
			((MenuList) sysMenus.get(1)).setName((String) pvalue);
		} else if (pkey.equalsIgnoreCase("name")) {
			JFrame f = getFrame();
			if (f != null)
    			f.setTitle("" + getProperty("name"));
		}
		// This compares identity, so an equal but distinct value still fires an event. Putting the
		// same object again fires none.
		if (pvalue != oldval)
			firePropertyChangeEvent(pkey, oldval, pvalue);
		return oldval;					// can be null
	}
	
/**
 *  Remove a property from the properies Map.
 *  A property change event is fired with null old and new values.
 *  @param pkey  property key String
 *  @return Object property previously associated with the key, or null if no such property existed.
 */
	public Object removeProperty (String pkey) {
		Object oldval = propertyMap.remove(pkey);
		// The event fires even when the key was absent. It carries null values rather than the
		// removed one.
		firePropertyChangeEvent(pkey, null, null);
		return oldval;
	}
	
/**
 *  Get all properties in the properies Map. The properties are marked unmodifiable.
 *  To modify, use <code>setProperies</code> to modify the entire Map at once.
 *  @return UnmodifiableMap properties Map.
 */
	public Map getProperties () {
		// This is a read-only view over the live map. It reflects later puts and goes stale after
		// setProperties swaps the map.
		return java.util.Collections.unmodifiableMap(propertyMap);
	}
	
/**
 *  Set a new properties Map containing ALL properties the listeners wait for.
 *  This bulk call does change the Map object in use and generates just a single
 *  <code>PropertyChangeEvent</code> package.
 *  @param map the properties Map object.
 */
	public void setProperties (Map map) {
		// The given map is used as is, not copied, so the caller's later changes to it fire no
		// events. A null map makes later property calls fail.
		propertyMap = map;
		// A null property name means several properties may have changed. Menu names and the frame
		// title are not updated from the new map.
		firePropertyChangeEvent(null, null, null);
	}
	
/**
 *  Return a ConfigParam block representing all important parameters of the control.
 *  This can be used by super classes to embed in their ConfigParam block results.
 *  The block is included as a class declaration containing parameters.
 *  The current properties are appended to the block.
 *  @return ConfigParam block containing all parameters of the object in a hierarchy.
 */
	public ConfigParam getConfigParams () {
		// cfgParams is replaced before the superclass call, so each call starts from a fresh block
		// named by toString. The superclass result is ignored and cfgParams is re-read afterwards,
		// since it may be null.
		cfgParams = createConfigParamBlock();
		super.getConfigParams();
		if (cfgParams != null)
			addPropertyConfigParams(cfgParams);
		return cfgParams;
	}

/**
 *  Process a Command if possible. Subclass must support this related to the
 *  tools available for {@link com.misarel.genlib.util.ToolProvider ToolProvider} support.
 *  This implementation returns an error. Best to process commands using
 *  {@link com.misarel.genlib.util.ToolProvider ToolProvider} protocol.
 *  If the Command cannot be processed on account of being invalid or ill-formed, must return appropriate
 *  error.
 *  @param cmd Command input to process.
 *  @return CommandResult result to return to caller, or null if Command accepted
 *          and processed asynchronously.
 */
	public CommandResult processCommand (Command cmd) {
		// This always returns an error result and never null, so no command is ever taken as
		// accepted.
		return new CommandResultError("Unsupported command: " + cmd);
	}
	
	// *************************************************** Implementation Methods *******************************************************
	
/**
 *  Fire a property change event.
 */
	protected void firePropertyChangeEvent (String pname, Object oval, Object nval) {
		java.beans.PropertyChangeEvent pevt = new java.beans.PropertyChangeEvent(this, pname, oval, nval);
		firePropertyChangeEvent(pevt);
	}

/**
 *  Fire a property change event.
 */
	protected void firePropertyChangeEvent (PropertyChangeEvent pevt) 	{
		int size;
		List list;
		// notify a snapshot so listeners may change the list meanwhile
		synchronized (propertyListeners) {
			size = propertyListeners.size();
			list = new ArrayList(size);
			list.addAll(propertyListeners);
		}
		// The snapshot size is used, so a listener added during this loop is first notified on the
		// next event.
		for (int i=0; i < size; i++) {
			PropertyChangeListener plis = (PropertyChangeListener) list.get(i);
			plis.propertyChange(pevt);
		}
	}
	
/**
 *  Create an initial ConfigParam block representing parameters of the control.
 *  The block is named by <code>toString</code>.
 *  A subclass can override this method to perhaps provide more and different attributes to store.
 *  @return ConfigParam block containing name.
 */
	protected ConfigParam createConfigParamBlock () {
		return new ConfigParam(toString());
	}
	
/**
 *  Add current property parameters as ConfigParams.
 */
	protected void addPropertyConfigParams (ConfigParam cblock) {
		Iterator iter = getProperties().keySet().iterator();
		while (iter.hasNext()) {
			ConfigParam cp = convertKeyToConfig((String) iter.next());
			if (cp != null)
				cblock.addSubParam(cp);
		}
	}
	
/**
 *  Make a single configuration record from a property key/value.
 *  @param key property key string naming the property to save.
 *  @return ConfigParam a <code>ConfigParam</code> record, or <code>null</code> on error.
 */
	protected ConfigParam convertKeyToConfig (String key) {
		if (key == null)
			return null;
		// A null value is written as the text "null", which reads back as that string, not as
		// null. Example: key "name" with value "Main" gives a "property" record with value "name
		// Main".
		String value = "" + getProperty(key);
		return new ConfigParam("property", key + " " + value);
	}
	
/**
 *  Handle a ConfigParam that may have come from the <code>configParams</code> config file.
 *  Interpret the parameter by setting an associated GUI parameter.
 *  If not interpreted by this code, should call the superclass definition which will
 *  allow superclass definitions to try to interpret the parameter.
 */
	protected void evalConfigParam (ConfigParam cp) {
		if (cp == null)
			return;
	    // This matches, ignoring case, the "property" records written by convertKeyToConfig.
	    if (cp.getKey().equalsIgnoreCase("PROPERTY"))
	    	convertStringToProperty(cp.getValue());
	    else
			super.evalConfigParam(cp);
	}
	
/**
 *  Interpret a ConfigParam string for making a property entry.
 *  @param val a value string.
 */
	protected void convertStringToProperty (String val) {
		if (val == null || val.length() == 0)
			return;
		StringTokenizer tok = new StringTokenizer(val);
		// The first whitespace-separated token is the key, so keys cannot hold spaces. For text
		// starting with the key, the trimmed rest is the value: "name  My Tool" gives key "name"
		// and value "My Tool". A lone "name" puts a null value.
		String key = tok.nextToken();
		val = tok.hasMoreTokens()? val.substring(key.length()).trim()
							       : null;
		putProperty(key, val);
	}
	
}
