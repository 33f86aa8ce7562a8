package com.misarel.genlib.awt.display;

import javax.swing.JToolBar;

/**
 * Interface that says that this <code>Display</code> component can return a 
 * JToolBar object to include in the default layout
 */
public interface DisplayableToolBar {

	/** Return a horizontal ToolBar to include in the default layout */
	public JToolBar getHorizontalToolBar();
	
	/** Return a vertical ToolBar to include in the default layout */
	public JToolBar getVerticalToolBar();
}
