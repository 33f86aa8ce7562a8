package com.misarel.genlib.adept;

import com.misarel.genlib.awt.display.ToolDisplayManager;
import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.awt.menu.MenuPart;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.ToolProvider;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Run a main display with a menu-bar and a dynamic list of loaded tools. This
 * display uses the standard ToolDisplayManager with the addition of a shortcut
 * Control+Q or File&rarr;Quit to exit the program
 *
 */

public class AdeptDisplayManager extends ToolDisplayManager
{
	/*---------------------------------------------------------------------------
	 *                                CONSTRUCTOR
	 *-------------------------------------------------------------------------*/

	public AdeptDisplayManager()
	{
		/*
		 * Add a quit command...
		 */

		JMenuItem mi = new JMenuItem("Quit");
		// The item's action command defaults to its label "Quit", which actionPerformed matches to
		// exit the program.
		mi.addActionListener(this);
		mi.setAccelerator(KeyStroke.getKeyStroke("ctrl Q"));
		((MenuList) sysMenus.get(0)).add(new MenuPart(new JSeparator(),Integer.MAX_VALUE));
		((MenuList) sysMenus.get(0)).add(new MenuPart(mi,Integer.MAX_VALUE));
	}

	/*---------------------------------------------------------------------------
	 *                                   EVENTS
	 *-------------------------------------------------------------------------*/

	/**
	 * Resolve local commands and pass all others on to the super class.
	 */

	public void actionPerformed(ActionEvent evt)
	{
		// This must stay equal to the Quit item's label, or the item falls through to the super
		// class.
		if (evt.getActionCommand().equals("Quit"))
		{
			exitProgram();
		}
		else
		{
			super.actionPerformed(evt);
		}
	}

	/*---------------------------------------------------------------------------
	 *                               TOOL INTERFACE
	 *-------------------------------------------------------------------------*/

	/**
	 * Initialize the display manager, and add a window handler to exit the
	 * program if there is a window close.
	 * @param tprov is the primary <code>ToolProvider</code>. This method
	 *              checks that the tprov is an <code>AdeptCore</code>
	 * @param cblk is the configuration parameters to be used by the display
	 *             manager
	 */

	public void initialize(ToolProvider tprov, ConfigParam cblk)
	{
		/*
		 * Make sure we actually have the right kind of super
		 */

		if (tprov instanceof AdeptCore)
		{
			// Stored before super.initialize so that exitProgram always has a core to call once
			// initialization has started.
			adeptCore = (AdeptCore) tprov;
			// The display manager registers itself with the core here, as setDisplayManager
			// expects.
			adeptCore.setDisplayManager(this);

		}
		else
		{
			// Any other provider is rejected before the super initialize runs, so nothing is set
			// up.
			throw new IllegalArgumentException(
					"The AdeptDisplayManager  needs to be loaded by the AdeptCore");
		}

		/*
		 * That done, we can continue with the super method
		 */

		super.initialize(tprov, cblk);

		/*
		 * Add a windows listener to the display manager to get notification of
		 * exit
		 */

		JFrame f = getFrame();
		// Without a frame, no close handler is installed and closing cannot request an exit.
		if (f != null)
		{
			f.addWindowListener(new WindowAdapter()
			{
				public void windowClosed(WindowEvent e)
				{
					super.windowClosed(e);

					/*
					 * Only exit the program if the display is not already
					 * being unloaded.
					 */

					if (!unloadedFlag)
					{
						// The flag set in unload stops a close during unloading from asking the
						// core to exit.
						exitProgram();
					}
				}
			});
		}
	}

	/**
	 * Unload the display manager from the main control. Overload this method
	 * to support the loaded/unloading tools.
	 *
	 * @param tprov is the primary tool provider from which this display manager
	 *              is loaded.
	 */

	public void unload(ToolProvider tprov)
	{
		// Set before super.unload, because a window closed during the unload would otherwise
		// request program exit.
		unloadedFlag = true;
		super.unload(tprov);
	}

	/**
	 * Exit the program, handle possible veto exceptions
	 */

	protected void exitProgram()
	{
		try {
			// The core may refuse the exit. A veto is only logged as a warning, and the program
			// keeps running.
			adeptCore.exit();
		} catch (PropertyVetoException e) {
			adeptCore.getLogEntry("AdeptDisplayManager").warn(
					"Exit program vetoed: " + e);
		}
	}

	/*---------------------------------------------------------------------------
	 *                                  MEMBERS
	 *-------------------------------------------------------------------------*/

	/**
	 * The program core
	 */

	protected AdeptCore adeptCore;

	/**
	 * Are we in the process of unloading the display?
	 */

	protected boolean unloadedFlag = false;
}
