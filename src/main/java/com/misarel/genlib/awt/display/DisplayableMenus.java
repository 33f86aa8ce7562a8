package com.misarel.genlib.awt.display;

import com.misarel.genlib.awt.menu.MenuList;

/** 
 * Interface that says a <code>Display</code> class can return a MenuBar that should be
 * merged with the Main Menu for the Application (which is considered to be the outer-most
 * Frame when using the Frame Layout). 
 * <p>When using the FrameLayout, the menus of the current Display will be added to the
 * default MenuBars for the Application by calling the addApplicationMenus() method of the
 * DisplayManager.
 * <p>When the current Display is changed, all submenus will first be removed via the
 * removeApplicationMenus() method of the DisplayManager, and the new showing Display will
 * be added.
 */
public interface DisplayableMenus {

	/** Return the MenuBar for a Display that should be merged 
	 * with the Menu of the Main Frame
	 * @return the menus of this Display
	 */
	public MenuList getMenus();
}
