package com.misarel.genlib.awt.display;

import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.util.ConfigParamUser;

import java.awt.Container;
import java.util.List;

import javax.swing.JFrame;

/**
 * Interface for GUI Managers
 */
public interface DisplayManager extends ConfigParamUser {

	/** Return the top-level frame for an Application */
	public JFrame getFrame();
	
	/** Return the top level frame for a component */
	public JFrame getFrame( Display d );
	
	/** Main initialization method */
	public void initialize();
	
	/** Return whether this application is visible */
	public boolean isVisible();
	
	/** 
	 * Get the Container that a DisplayLayout should use to add and remove its default components to, like the main
	 * DummyHolder JPanel.  This will typically be the content pane of the master Frame.
	 * 
	 * @return The Component to use for the Display Layout
	 */
	public Container getDisplayLayoutComponent();
	
	/** Return the DisplayLayout associated with this DisplayManager */
	public DisplayLayout getDisplayLayout();

	/** Set the default DisplayLayout */
	public void setDisplayLayout( DisplayLayout fl );
	
	/** Get all displays in this display Manager */
	public Display[] getDisplays();
		
	/** Add a Display component to the GUI Manager */
	public void addDisplay( Display c );
	/**
	 * FrameDisplayLayout calls this when one of its frames is closed or disposed, except while the
	 * layout itself is disposing.
	 */
	public void removeDisplay( Display c );
	
	/** Get a Display by name */
	public Display getDisplay( String name );
	
	/** Notify the DisplayManager that a Display has been activated */
	public void displayActivated( Display d );
	
	/** Add a menu object to the Application */
	public void addApplicationMenus( MenuList mItems, Object obj );
	/**
	 * obj identifies which menus to take out, so it must be the same object given to
	 * addApplicationMenus. FrameDisplayLayout passes itself to both.
	 */
	public void removeApplicationMenus( Object obj );
	
	/** Add the tool bar components (tool bars and status bars) */
	public void addApplicationToolBars( List toolbars, List toolbarManaged );
	public void removeApplicationToolBars( List toolbars, List toolbarManaged );
	
	/** A convenience method for when ToolBars are set by the Display Layout */
	public void setToolbarLayoutPositions(String horiz, String vert );

}
