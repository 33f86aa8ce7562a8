package com.misarel.genlib.awt.display;

/**
 * <HTML>
 * An interface used to identify an MDI-compatible
 * Display or DisplayManager object.
 */
public interface MDIPreference {
}
