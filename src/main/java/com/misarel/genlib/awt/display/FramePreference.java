package com.misarel.genlib.awt.display;

/**
 * Interface that says a Display needs a JFrame which will be handled by the
 * corresponding DisplayLayout.
 * <p>
 * For example, a Component with the FramePreference interface will be wrapped
 * in a JFrame when the FrameLayout manager is used.
 */
public interface FramePreference {

}
