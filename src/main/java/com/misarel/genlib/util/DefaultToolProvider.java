/*
 * Keeps a list of tools, a property map and two listener lists, and answers the load, unload and
 * list commands routed to it through its command-router base. A tool can arrive through
 * load(String), the LOAD_TOOL command, or a LOAD_TOOL entry in a block given to setConfigParams.
 * Each of these creates the named class by reflection, initializes it with this provider, then
 * adds it, which sends tool listeners event type 1; removal sends type 2. getConfigParams writes
 * properties and tools out in the same entry form that evalConfigParam reads. Each listener list
 * has its own lock, but the tool list and property map are not locked.
 */
package com.misarel.genlib.util;

import com.misarel.genlib.Debug;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * A default tool provider. Other classes can extend this class to add specific
 * functionality. This class also implements the CommandRouter interface, so
 * it can be used as a link in a command chain.
 */
public class DefaultToolProvider
	extends DefaultCommandRouter
	implements ToolProvider
{

    /**
     * Tools in the order they were added; unloadAll takes them from the end, so tools go out in
     * the reverse of loading order.
     */
    protected List toolList;
    protected List toolListeners;
    protected List propertyListeners;
    protected Map propertyMap;
    
    public DefaultToolProvider() {
        this(null);
    }
    /**
     * The name property is set before any listener can register, so that first change reaches no
     * one; the three command names are then handed to the base router's add together with this
     * object.
     */
    public DefaultToolProvider(Log.LogEntry lg) {
        super(lg);
        this.toolList = new ArrayList(10);
        this.toolListeners = new ArrayList(10);
        this.propertyListeners = new ArrayList(3);
        this.propertyMap = new HashMap(11);
        
        putProperty("name", "DEFAULT_TOOL_PROVIDER");
        add(getLoadCommand(), this);
        add(getUnloadCommand(), this);
        add(getListCommand(), this);
    }

    public void addPropertyChangeListener(PropertyChangeListener lis) {
        synchronized (propertyListeners) {
            // The contains check keeps a listener from being registered twice, so it gets one
            // event per change.
            if (!propertyListeners.contains(lis))
                propertyListeners.add(lis);
        }
    }
    public void removePropertyChangeListener(PropertyChangeListener lis) {
        synchronized (propertyListeners) {
            propertyListeners.remove(lis);
        }
    }
    public boolean hasProperty(String pkey) {
        return propertyMap.containsKey(pkey);
    }
    public Object getProperty(String pkey) {
        return propertyMap.get(pkey);
    }
    public Object putProperty(String pkey, Object pvalue) {
        Object oldval = propertyMap.put(pkey, pvalue);
        // Compares references, not equals: storing the same object again is silent, but an equal
        // yet distinct object still fires an event.
        if (pvalue != oldval)
            firePropertyChangeEvent(pkey, oldval, pvalue);
        return oldval;
    }
    public Object removeProperty(String pkey) {
        Object oldval = propertyMap.remove(pkey);
        // Fires an event even when the key was absent, and always reports null for both the old
        // and the new value.
        firePropertyChangeEvent(pkey, null, null);
        return oldval;
    }
    public Map getProperties() {
        // The view is read-only but not a snapshot, so later puts show through it.
        return Collections.unmodifiableMap(propertyMap);
    }
    public void setProperties(Map map) {
        // Takes the caller's map itself, so later putProperty calls write into that map; the
        // event's null property name tells listeners that any property may have changed.
        propertyMap = map;
        firePropertyChangeEvent(null, null, null);
    }

    public ConfigParam getConfigParams() {
        ConfigParam cblock = createConfigParamBlock();
        addPropertyConfigParams(cblock);
        // A tool whose own block has sub-entries is relabelled in place as LOAD_TOOL <class name>;
        // otherwise that block is wrapped as the single child of a new LOAD_TOOL entry, so every
        // tool appears in the same shape.
        for (int i = 0; i < toolList.size(); ++i) {
            Tool t = (Tool)toolList.get(i);
            ConfigParam cp = t.getConfigParams();
            if (cp.hasSubParams()) {
                cp.setKey(getLoadCommand());
                cp.setValue(t.getClass().getName());
            } else {
                ConfigParam ctmp = new ConfigParam(getLoadCommand(),
                                                   t.getClass().getName());
                ctmp.addSubParam(cp);
                cp = ctmp;
            }
            cblock.addSubParam(cp);
        }
        addExtraConfigParams(cblock);
        return cblock;
    }
    public void setConfigParams(ConfigParam cblock) {
        if (cblock == null)
            return;
        // Entries are applied in order, so a PROPERTY entry takes effect before any LOAD_TOOL
        // entry that follows it.
        for (int i = 0; i < cblock.getSubParamCount(); ++i) {
            ConfigParam cp = cblock.getSubParam(i);
            evalConfigParam(cp);
        }
    }

    public List getByClass(String cname) {
        List list = new ArrayList(2);
        for (int i = 0, size = toolList.size(); i < size; ++i) {
            Tool t = (Tool)toolList.get(i);
            // Matches the exact runtime class name only; subclasses are not returned here, unlike
            // getByInstance.
            if (t.getClass().getName().equals(cname))
                list.add(t);
        }
        return list;
    }
    public List getByProperty(String key) {
        List list = new ArrayList(2);
        for (int i = 0, size = toolList.size(); i < size; ++i) {
            Tool t = (Tool)toolList.get(i);
            if (t.hasProperty(key))
                list.add(t);
        }
        return list;
    }
    public List getByProperty(String key, Object value) {
        List list = new ArrayList(2);
        for (int i = 0, size = toolList.size(); i < size; ++i) {
            Tool t = (Tool)toolList.get(i);
            // Matching uses the stored value's equals; a null stored value matches only null.
            if (t.hasProperty(key) && Objects.equals(t.getProperty(key), value))
                list.add(t);
        }
        return list;
    }
    public List getByInstance(Class clazz) {
        List list = new ArrayList(2);
        for (int i = 0, size = toolList.size(); i < size; ++i) {
            Tool t = (Tool)toolList.get(i);
            if (clazz.isInstance(t))
                list.add(t);
        }
        return list;
    }
    public List getList() {
        return Collections.unmodifiableList(toolList);
    }
    public void add(Tool tool) {
        // No duplicate check: adding the same tool twice lists it twice and fires two events.
        toolList.add(tool);
        fireToolEvent(1, tool);
    }
    public boolean remove(Tool tool) {
        // Removes only the first entry equal to the tool.
        int idx = toolList.indexOf(tool);
        if (idx == -1) return false;
        toolList.remove(idx);
        fireToolEvent(2, tool);
        return true;
    }
    public Tool load(String cname) 
	throws ClassNotFoundException, InstantiationException, 
	IllegalAccessException
    {
        Class cls = Class.forName(cname);
        Tool t = (Tool)cls.newInstance();
        // The tool is initialized with no config before it is added, so listeners see it already
        // initialized; reflection errors reach the caller, unlike loadByClass.
        initialize(t);
        add(t);
        return t;
    }
    public boolean unload(Tool tool) {
        // The tool is told to unload even when it is not in the list, and in that case false is
        // returned.
        tool.unload(this);
        return remove(tool);
    }
    public void unloadAll() {
        while (toolList.size() > 0) {
            Tool tool = (Tool)toolList.get(toolList.size() - 1);
            // Removal comes before tool.unload here, the reverse of unload(Tool); the loop runs
            // until the list is empty.
            remove(tool);
            tool.unload(this);
        }
    }

    public void addToolProviderListener(ToolProviderListener tlis) {
        synchronized (toolListeners) {
            if (!toolListeners.contains(tlis))
                toolListeners.add(tlis);
        }
    }
    public void removeToolProviderListener(ToolProviderListener tlis) {
        synchronized (toolListeners) {
            toolListeners.remove(tlis);
        }
    }

    /** 
     * Initializes a tool provider. Used when another tool provider 
     * is used as a dependent.
     */
    public void initialize(ToolProvider tprov, ConfigParam cblk) {
        // Used when this provider is itself loaded as a tool: it chains itself into the parent,
        // then applies its own block.
        tprov.chain(this);
        setConfigParams(cblk);
    }

    public void unload(ToolProvider tprov) {
        tprov.unchain(this);
        unloadAll();
    }

    public String toString() {
        String name = (String)getProperty("name");
        return (name != null) ? name : getClass().getName();
    }

    /**
     * Routes a command locally, return result.
     * Subclasses should override to add extra functionality.
     * This implementation will handle these commands:
     * LOAD_TOOL <classname> - loads a tool.
     * UNLOAD_TOOL <classname> - unloads a tool.
     * LIST_TOOLS - lists the tools.
     */
    protected CommandResult processLocalCommand(Command cmd) {
        // The base router gets the first chance, and any non-null result it returns wins.
        CommandResult cr = super.processLocalCommand(cmd);
        if (cr != null) return cr;
        // Case and surrounding spaces do not matter, so " list_tools " is handled as LIST_TOOLS.
        String cstr = cmd.getCommand().trim().toUpperCase();
        String cname = null;
        if (cstr.equalsIgnoreCase(getLoadCommand())) {
            cname = (String)cmd.getArgument(0);
            // A tool loaded by command gets no config block.
            return loadByClass(cname, null);
        } else if (cstr.equalsIgnoreCase(getUnloadCommand())) {
            cname = (String)cmd.getArgument(0);
            // The argument may be a class name or the value of a tool's name property, as
            // unloadByClass tries both.
            return unloadByClass(cname);
        } else if (cstr.equalsIgnoreCase(getListCommand())) {
            return cmdListTools();
        }
        return null;
    }

    /**
     * Subclasses may override these names; they serve both as command words and as config entry
     * keys.
     */
    public String getLoadCommand() { return "LOAD_TOOL"; }
    public String getUnloadCommand() { return "UNLOAD_TOOL"; }
    public String getListCommand() { return "LIST_TOOLS"; }

    protected void initialize(Tool tool) {
        tool.initialize(this, null);
    }
    protected ConfigParam createConfigParamBlock() {
        // For this class the block key is "DEFAULT_TOOL_PROVIDER" unless the name property has
        // been changed.
        return new ConfigParam(toString().toUpperCase());
    }
    protected void addPropertyConfigParams(ConfigParam cblk) {
        Iterator iter = getProperties().keySet().iterator();
        while (iter.hasNext()) {
            ConfigParam cp = convertKeyToConfig((String)iter.next());
            if (cp != null) cblk.addSubParam(cp);
        }
    }
    protected ConfigParam convertKeyToConfig(String key) {
        if (key == null) return null;
        String value = "" + getProperty(key);
        // For example, name=DEFAULT_TOOL_PROVIDER gives ("property", "name
        // DEFAULT_TOOL_PROVIDER"); a null value is written as the text "null" and comes back as
        // that string.
        return new ConfigParam("property", key + " " + value);
    }
    /**
     * Hook for subclasses to append entries after the tool entries.
     */
    protected void addExtraConfigParams(ConfigParam cblk) { }
    protected void evalConfigParam(ConfigParam cp) {
        // Entries with no key are skipped without a log message; unknown keys only log a warning;
        // load and unload results are logged, failures at error level.
        if (cp == null || cp.getKey() == null) return;
        String key = cp.getKey();
        CommandResult r = null;
        if (key.equalsIgnoreCase(getLoadCommand())) {
            r = loadByClass(cp.getValue(), cp);
        } else if (key.equalsIgnoreCase(getUnloadCommand())) {
            r = unloadByClass(cp.getValue());
        } else if (key.equalsIgnoreCase("PROPERTY")) {
            convertStringToProperty(cp.getValue());
        } else {
            log.warn("unknown config param " + cp);
        }
        if (r != null) {
            if (r instanceof CommandResultError)
                log.error("" + r.getResult()); 
            else 
                log.info("" + r.getResult());
        }
    }
    protected void convertStringToProperty(String val) {
        if (val == null || (val = val.trim()).length() == 0) return;
        StringTokenizer tok = new StringTokenizer(val);
        String key = tok.nextToken();
        // Because val was trimmed, the key starts at index 0, so the rest is what follows it: "
        // name My Tool " gives key "name" and value "My Tool", and a lone key stores null.
        val = (tok.hasMoreTokens()) ? val.substring(key.length()).trim() : null;
        putProperty(key, val);
    }
    protected CommandResult loadByClass(String cname, ConfigParam cp) {
        try {
            Class cls = Class.forName(cname);
            Tool t = (Tool)cls.newInstance();
            // The tool receives its own entry, so it can read its sub-entries; it is added only
            // after initialize returns normally.
            t.initialize(this, cp);
            add(t);
            return new CommandResult("OK - loaded tool: " + cname);
        } catch (Exception e) {
            Debug.printStackTrace(e);
            return new CommandResultError("exception loading tool: " + cname
                                          + "\n" + e);
        }
    }
    protected CommandResult unloadByClass(String cname) {
        // Looks first by class name, then by name property; only the first match is unloaded, even
        // when several tools match.
        List list = getByClass(cname);
        if (list.size() == 0) {
            list = getByProperty("name", cname);
            if (list.size() == 0)
                return new CommandResultError("unknown tool " + cname);
        }
        Tool t = (Tool)list.get(0);
        if (unload(t))
            return new CommandResult("OK - unloaded tool " + cname);
        else
            return new CommandResultError("tool " + cname + " not found");
    }
    protected CommandResult cmdListTools() {
        // Tools named A and B give "Tools: A B"; a tool with no name property is shown through its
        // toString.
        String str = "Tools:";
        for (int i = 0; i < toolList.size(); ++i) {
            Tool t = (Tool)toolList.get(i);
            str += (t.hasProperty("name")) ? " " + (String)t.getProperty("name")
                : " " + t;
        }
        return new CommandResult(str);
    }

    protected void firePropertyChangeEvent(String pname, Object oval, Object nval){
        PropertyChangeEvent pevt = new PropertyChangeEvent(this, pname, oval, nval);
        firePropertyChangeEvent(pevt);
    }
    protected void firePropertyChangeEvent(PropertyChangeEvent pevt) {
        int size;
        List list;
        // copy the listeners under the lock, notify outside of it
        synchronized(propertyListeners) {
            size = propertyListeners.size();
            list = new ArrayList(size);
            list.addAll(propertyListeners);
        }
        PropertyChangeListener plis = null;
        // The event has no try/catch, so a listener that throws stops delivery to later listeners
        // and reaches the caller after the map has already changed.
        for (int i = 0; i < size; ++i) {
            plis = (PropertyChangeListener)list.get(i);
            plis.propertyChange(pevt);
        }
    }
    protected void fireToolEvent(int type, Tool t) {
        int size;
        List list;
        // copy the listeners under the lock, notify outside of it
        synchronized (toolListeners) {
            size = toolListeners.size();
            list = new ArrayList(size);
            list.addAll(toolListeners);
        }
        ToolProviderListener tlis = null;
        // Type 1 means added and type 2 means removed; as with property events, an exception from
        // a listener ends delivery.
        for (int i = 0; i < size; ++i) {
            tlis = (ToolProviderListener)list.get(i);
            tlis.toolProviderEvent(type, t);
        }
    }
}
