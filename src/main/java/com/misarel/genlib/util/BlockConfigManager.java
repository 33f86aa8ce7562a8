package com.misarel.genlib.util;

/**
 * An implementation of ConfigManager that uses a ConfigParam block.
 */
public class BlockConfigManager implements ConfigManager
{
    //--------------------------------------------------------------------
    // PROTECTED DATA
    //--------------------------------------------------------------------

    protected ConfigParam configParam;

    //--------------------------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------------------------

    /**
     *  The constructor for an empty manager that creates a default ConfigParam block.
     */
    public BlockConfigManager()
    {
        // The default root block is keyed "ROOT".
        this(new ConfigParam("ROOT"));
    }

    //----------------------------------------------------------------
    /**
     *  The constructor with a ConfigParam block.
     */
    public BlockConfigManager(ConfigParam cparam)
    {
        if (cparam == null)
        {
            // Rejecting null here lets the other methods use configParam without checks.
            throw new IllegalArgumentException("BlockConfigManager cannot take a null argument.");
        }
        configParam = cparam;
    }

    //--------------------------------------------------------------------
    // ACCESSOR METHODS
    //--------------------------------------------------------------------
    
    //----------------------------------------------------------------
    /**
     * Returns true if the ConfigManager is read-only.
     */
    public boolean isReadOnly()
    {
        // Read-only status depends only on the runtime class of the root block.
        return (configParam instanceof ConfigParam.ROConfigParam);
    }
    
    //----------------------------------------------------------------
    /**
     *  Returns the root ConfigParam.
     */
    public ConfigParam getRootConfigParam()
    {
        return configParam;
    }

    //----------------------------------------------------------------
    /**
     * Returns the sub-ConfigParam of the root block with the specified key.
     */
    public ConfigParam getConfigParam(String key)
    {
        return configParam.getSubParam(key);
    }

    //----------------------------------------------------------------
    /**
     * Sets the given ConfigParam as a sub-ConfigParam of the root block.
     * It does not set/change any value in a tool.
     */
    public void setConfigParam(ConfigParam cpb)
    {
        configParam.setSubParam(cpb);
    }

    //----------------------------------------------------------------
    /**
     * Returns the string representation of the ConfigParam block.
     */
    @Override
    public String toString()
    {
        // Uses the full string form of the block, not its toString().
        return configParam.toFullString();
    }
}
