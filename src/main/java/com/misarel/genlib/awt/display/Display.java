package com.misarel.genlib.awt.display;

import javax.swing.JComponent;

/**
 * Interface that says an AWT component can be managed by the GUI Manager
 * Components of this type will always be wrapped in a JFrame when being 
 * displayed
 */
public interface Display {

	/**
	 * Set the manager for this Display.  Only notifications will be sent to the Display Manager
	 * from this Display.
	 *   
	 * @param m The Display Manager that controls this component's behaviors
	 */
	public void setDisplayManager(DisplayManager m);
	
	/**
	 * Return the AWT component for this Display
	 * 
	 * @return The JComponent to display
	 */
	public JComponent getDisplay();
	
	/**
	 *  Return the name of this Component
	 *  
	 * @return The display name
	 */
	public String getName();
	
	/**
	 * Inform the component that it is now active
	 * @param active true if this component's main window (if there is one) should become the active windows     
	 */
	public void setActive(boolean active);
	
	/**
	 * Get a property about this display
	 * @param key the Key value you would like to get a property for
	 * @return an object denoting the value of the property key
	 */
	public Object getProperty( String key );
	
    /**
     * In case the GUI Manager gets disposed, this method gets called before
     * the child windows are removed.  You should dispose of any references you know about
     */
    public void isClosing();
	
}
