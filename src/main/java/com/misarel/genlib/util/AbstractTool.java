package com.misarel.genlib.util;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * An implementation of Tool that does nothing, but serves
 * as a helpful base class for extending.
 */
public abstract class AbstractTool extends DefaultPropertyContainer
        implements Tool
{
    //--------------------------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------------------------

    /**
     * Constructor that takes no arguments.
     */
    public AbstractTool()
    {
        // Passing null lets the other constructor fall back to the class name.
        this(null);
    }

    /**
     * Constructor that sets the "name" property.
     */
    public AbstractTool(String name)
    {
        // A null name becomes the runtime class name, so the "name" property is always put at
        // construction.
        if (name == null) name = getClass().getName();
        putProperty("name", name);
    }

    //--------------------------------------------------------------------
    // COMMAND PROCESSING METHODS
    //--------------------------------------------------------------------

    //----------------------------------------------------------------
    /**
     * Process a Command by the tool.
     * The default implementation reports the command as unsupported.
     *
     * @param cmd the Command to be processed.  It may be modified.
     * @return a CommandResult describing the result of the command.
     */
    public CommandResult processCommand(Command cmd)
    {
        // The message uses cmd's toString(), which for a Command is the command word without its
        // arguments.
        return new CommandResultError("Unsupported command: " + cmd);
    }

    //----------------------------------------------------------------
    /**
     * Initializes a tool.
     * A tool may get its parameters as arguments and it may get
     * resources from the ToolProvider.
     *
     * @param tprov the provider of tool resources that are needed.
     * @param cblock the argument ConfigParam block of the tool.
     *        There is no type specification.
     *        The ConfigParam's value determine the syntax/type.
     */
    public void initialize(ToolProvider tprov, ConfigParam cblock)
    {
        // The provider is not used here; only the argument block is applied.
        setConfigParams(cblock);
    }

    //----------------------------------------------------------------
    /**
     * Returns the argument configparams for a tool.
     * This routine creates a ConfigParam object which represents
     * the argument configparams for the tool that can be used to
     * reconstitute an equivalent tool to this one.
     * The configparams can be set using the setConfigParams() routine.
     * If there are no configparams it is okay to return null.
     * 
     * @see ConfigParam
     */
    public ConfigParam getConfigParams()
    {
        // A subclass may return null here, and then no property entries are added and null is
        // returned.
        ConfigParam cblock = createConfigParamBlock();
        if (cblock != null) {
            addPropertyConfigParams(cblock);
        }
        return cblock;
    }

    //----------------------------------------------------------------
    /**
     * Sets the argument configparams for a tool.
     * This routine is called after tool construction to set the
     * arguments of the tool.
     * Each sub-ConfigParam of the block is passed to evalConfigParam().
     * If there are no configparams the method just returns.
     * 
     * @param cblock the argument ConfigParam block of the tool.
     *        There is no type specification.
     *        The ConfigParam's value determine the syntax/type.
     */
    public void setConfigParams(ConfigParam cblock)
    {
        if (cblock == null || cblock.getSubParamCount() == 0) return;

        // Sub-params are evaluated one at a time, in block order.
        for (int i = 0; i < cblock.getSubParamCount(); i++) {
            ConfigParam cp = cblock.getSubParam(i);
            evalConfigParam(cp);
        }
    }

    //----------------------------------------------------------------
    /**
     * Unloads a tool.
     * This routine is called before the tool is removed from the system
     * and removes the tool from the given ToolProvider.
     */
    public void unload(ToolProvider tprov)
    {
        // The cast selects the remove overload that takes a CommandListener; tprov must not be
        // null.
        tprov.remove((CommandListener) this);
    }

    //----------------------------------------------------------------
    /**
     * The toString() method returns a simple String representation
     * for debugging, error, and print functions.
     */
    @Override
    public String toString()
    {
        // The fallback covers a "name" property that was removed or set to null, for example by a
        // "property name" entry with no value.
        String name = (String) getProperty("name");
        if (name == null) name = getClass().getName();
        return name;
    }


    //--------------------------------------------------------------------
    // PROTECTED aka UTILITY METHODS
    //--------------------------------------------------------------------

    //----------------------------------------------------------------
    /**
     * Creates and returns a ConfigParam block that can be used
     * to store the tool argument's ConfigParam objects.
     * This routine should be overridden by sub-classes that have special
     * requirements.
     */
    protected ConfigParam createConfigParamBlock()
    {
        // The block's key is the tool name.
        return new ConfigParam(toString());
    }

    //----------------------------------------------------------------
    /**
     * Adds the properties to the ConfigParam block.
     * As each property is added to the config block, the
     * convertKeyToConfig() method is called.
     */
    protected void addPropertyConfigParams(ConfigParam cblock)
    {
        // Every key must be a String or the cast fails; entries follow the key set's iteration
        // order.
        Iterator iter = getProperties().keySet().iterator();
        while (iter.hasNext()) {
            ConfigParam cp = convertKeyToConfig((String) iter.next());
            if (cp != null) cblock.addSubParam(cp);
        }
    }

    //----------------------------------------------------------------
    /**
     * Converts a property key to a ConfigParam object.
     * By default it converts the key to a "property" ConfigParam
     * holding the key and its value.
     */
    protected ConfigParam convertKeyToConfig(String key)
    {
        if (key == null) return null;
        // Concatenation turns a null value into the text "null"; key "color" with value "dark
        // blue" gives the value "color dark blue".
        String value = "" + getProperty(key);
        return new ConfigParam("property", key + " " + value);
    }

    //----------------------------------------------------------------
    /**
     * Evaluates/interprets the ConfigParam as part of the setConfigParams() process.
     * This routine may be overridden by sub-classes to perform some action.
     * The default implementation processes "PROPERTY" ConfigParam keys
     * by calling convertStringToProperty().
     *
     * @see #convertStringToProperty
     */
    protected void evalConfigParam(ConfigParam cp)
    {
        if (cp == null) return;

        // The key match ignores case; any other key is ignored by this default.
        if (cp.getKey().equalsIgnoreCase("PROPERTY")) {
            convertStringToProperty(cp.getValue());
        }
    }

    //----------------------------------------------------------------
    /**
     * Converts a String to a property key and optional value.
     * It takes the first space-delimeted token as a key word.
     * Then it takes everything else as a value.
     */
    protected void convertStringToProperty(String val)
    {
        // Null, empty or blank text puts no property.
        if (val == null || (val = val.trim()).length() == 0) return;

        StringTokenizer tok = new StringTokenizer(val);
        String key = tok.nextToken();
        // The value is the rest after the key, trimmed at both ends with inner spaces kept: "color
        // dark blue" gives key "color" and value "dark blue"; "flag" alone gives value null.
        val = (tok.hasMoreTokens() ? val.substring(key.length()).trim() : null);
        putProperty(key, val);
    }

}
