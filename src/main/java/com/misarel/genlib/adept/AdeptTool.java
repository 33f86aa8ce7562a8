package com.misarel.genlib.adept;

import com.misarel.genlib.util.AbstractTool;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.ToolProvider;

/**
 * The parent for all core-loaded ADEPT tools.
 *
 *
 */
public abstract class AdeptTool extends AbstractTool {
    protected AdeptCore adeptCore;

    /**
     * Create a Adept tool with an unknown name.
     */
    public AdeptTool() {
        this("Unknown_AdeptTool");
    }

    /**
     * Create a Adept tool with the specified name.
     * @param name the assigned name
     */
    public AdeptTool(String name) {
        super(name);
    }
    
    /**
     * Initialize the tool.
     * @param tprov the ToolProvider, in this case the core
     * @param cblk the configuration block
     */
    public void initialize(ToolProvider tprov, ConfigParam cblk) {
        // The provider is checked before super.initialize runs, so a tool loaded by anything but
        // the AdeptCore fails before any configuration is applied.
        if (!(tprov instanceof AdeptCore))
            throw new IllegalArgumentException("The AdeptTool " + toString() +
                                               " needs to be loaded by the AdeptCore");
        // adeptCore is set before super.initialize, so code reached from there can already use it.
        adeptCore = (AdeptCore)tprov;
        super.initialize(tprov, cblk);
    }
}
