package com.misarel.genlib.awt.menu;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * MenuPart is a class to allow insertion and deletion of
 * JMenuItem objects to change the content of a JMenuBar.
 * A MenuPart holds a single JMenuItem or JSeparator with a priority.
 * Subclasses MenuInsert and MenuList hold lists of MenuParts.
 */
public class MenuPart {

/** 
 * The JComponent part that goes on a menu.
 * May be null for just containing MenuInsert or MenuList entries.
 */
    protected Object menuItem;
/**
 * MenuList ordering number for search tree.
 */
	protected int itemPriority;
/**
 *  Hash code value to indicate ownership when it is loaded and removed.
 */
	protected int menuMarker;

/**
 * MenuPart constructor with default priority.
 */
	public MenuPart(Object item) {
		this(item, 0);
	}
	
/**
 * MenuPart constructor. Allows creation of an item, or insertion list.
 */
	public MenuPart(Object item, int priority) {
		// debugging checks
			if ((item instanceof JMenuItem) || (item instanceof JSeparator) || (item == null)) {
			} else {
				// null is allowed so that MenuInsert and MenuList can exist without an item.
				throw new IllegalArgumentException("MenuPart only accepts JMenuItem or JSeparator");
			}
		// assign type and priority
			menuItem     = item;					// can be null for just containing insert or list entries
			// Lower values sort earlier; any int is accepted.
			itemPriority = priority;
	}
	
/**
 * Get the contained JComponent for the JMenuBar.
 */
	public Object getItem() 	{	return menuItem;	}


/**
 * Set the contained JComponent to another value for this MenuPart.
 * Allows only JMenuItem or JSeparator; not supported for MenuList or MenuInsert objects.
 */
	public void setItem (Object item) {
		// A null item is rejected here, although the constructor accepts one.
		if ((this instanceof MenuInsert) || (this instanceof MenuList)) {
			// MenuList and MenuInsert objects hold no item
				throw new UnsupportedOperationException("Only MenuParts can contains non-null objects.");
		} else if ((item instanceof JMenuItem) || (item instanceof JSeparator)) {
			menuItem = item;
		} else {
			// unsupported JComponent
				throw new IllegalArgumentException("MenuPart only accepts JMenuItem or JSeparator");
		}
	}
	
/**
 * Get the integer priority number for this MenuPart. Ranges from -max to max.
 */
	public int getPriority() 	{	return itemPriority;	}

/**
 * Set the integer priority number. Negative number is for placing the entry above
 * 0. Positive number is below 0.
 */
	public void setPriority(int priority) 	{
		itemPriority = priority;
	}
	
/**
 * toString for printout of name and attributes.
 */
	public String toString () {
		String str;
		if (menuItem == null)
			str = "null";
		else if (menuItem instanceof JSeparator)
			str = "JSeparator";
		else
			str = menuItem.getClass() + ", \"" + ((JMenuItem) menuItem).getText() + "\"";
		str += ", " + itemPriority;
		return str;
	}
	
/**
 *  Make a copy. Subclasses must handle deep copies of contained MenuParts.
 */
	protected MenuPart copy () {
		// The item is shared with the copy, not cloned. menuMarker stays 0 until updateMarker sets
		// it.
		return new MenuPart(menuItem, itemPriority);
	}
	  
/**
 *  Update the marker for just-made MenuInsert and MenuList starting at this point in the
 * MenuPart tree. All MenuParts marked even below MenuList level.
 */
	protected void updateMarker (int marker) {
		// This marks only this part; MenuInsert overrides it to mark its whole subtree.
		menuMarker = marker;
	}
	  
}
