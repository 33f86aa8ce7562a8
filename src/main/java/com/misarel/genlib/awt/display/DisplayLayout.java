package com.misarel.genlib.awt.display;

import com.misarel.genlib.util.ConfigParamUser;

import javax.swing.JFrame;

/**
 * Defines an abstract class responsible for controlling how a group of <code>Display</code>
 * objects are manipulated.
 */
public abstract class DisplayLayout implements ConfigParamUser { 

  /** The display manager associated with this display layout */
  protected DisplayManager displayManager;
  
	/**
	 * Constructor taking the DisplayManager
	 * @param dm The Display Manager for the application
	 */
	public DisplayLayout( DisplayManager dm ) {
		// Every layout needs a manager. Subclasses use displayManager without checking it for
		// null, so the check is made here once.
		if( dm == null ) throw new IllegalArgumentException("Invalid or null Display Manager");
		this.displayManager = dm;
	}
	
	/** Return the name of this DisplayLayout */ 
	public abstract String getName();
	
	/** Initialization, happens when the layout is set as the layout manager.
	 */
	public abstract void initialize();
	
	/** Override this method to dispose of any resources you hold.
	 */
	public abstract void dispose();

	/** Methods for managing the Displays of this layout, normally called by the
	 * 	DisplayManager objects
	 */
	public abstract void addDisplay( Display d );
	public abstract void removeDisplay( Display d );
	public abstract boolean isDisplayed( Display d );
	/**
	 * In FrameDisplayLayout this returns the window holding the Display, or null when the Display
	 * is not managed there.
	 */
	public abstract JFrame getFrame( Display d );
	public abstract Display getActiveDisplay();
	public abstract boolean setActive( Display d );
    /**
     * Looks the Display up by name. Returns false when nothing matches or nothing could be
     * activated.
     */
    public abstract boolean setActive( String name );
	
	/** This method must return TRUE if the DisplayLayout is managing the GUI for each Display   
	 */
	public boolean managesGuiWidgets( Display d ) { return false; }
	
	/** If the DisplayLayout controls the Menu/MenuBar, this method adds any default menus to
	 *  the Application menu.
	 */
	public void addDefaultMenus() { return; }
	/**
	 * The default does nothing. A layout that adds menus in addDefaultMenus should take them out
	 * again here.
	 */
	public void removeDefaultMenus() { return; }
}
