package com.misarel.genlib.awt.display;

/**
*
* Interface to indicate a preference to be displayed on a JTabbedPane.
*
* @see RuntimePreference
* @see Display
*
*/

public interface TabPreference {
}
