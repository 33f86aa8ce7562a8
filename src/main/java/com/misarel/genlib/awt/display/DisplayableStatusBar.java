package com.misarel.genlib.awt.display;

import javax.swing.JComponent;

/**
 * Interface that says a <code>Display</code> component can have a StatusBar component
 * that should be included in the layout.  This is mainly useful for the Frame Layout
 *
 */
public interface DisplayableStatusBar {

	/**
	 * FrameDisplayLayout places a non-null status bar at the SOUTH of the frame.
	 */
	public JComponent getStatusBar();
}
