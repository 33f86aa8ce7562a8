package com.misarel.genlib.anim;

import com.misarel.genlib.util.ConfigParam;

import javax.swing.JComponent;

/**
 * The interface for the animation displays, i.e. skins.
 *
 *
 */
public interface AnimationSkin {
    /**
     * cp may be null, in which case no properties are copied.
     */
    void setAnimationManager(AnimationManager amgr, ConfigParam cp);
    JComponent getDisplay();
}
