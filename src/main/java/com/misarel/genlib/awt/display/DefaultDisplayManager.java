/*
 * Coordinates a main JFrame, a pluggable DisplayLayout and a set of Display objects, and keeps
 * menus, toolbars and a status bar in step with whichever Display is active. Callers register
 * displays and layouts, may apply configuration through setConfigParams, and then call initialize,
 * which picks a layout, sizes and shows the frame and activates the layout's current display. Each
 * activation rebuilds the JMenuBar from a shared system MenuList merged with the Display's own
 * menus, then swaps in that Display's status bar and toolbars. The Window menu holds one check
 * item per Display and, once two or more layouts exist, one plain item per layout. This object
 * listens to both kinds of item and turns clicks into display or layout switches.
 */
package com.misarel.genlib.awt.display;

import com.misarel.genlib.awt.VFlowLayout;
import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.awt.menu.MenuPart;
import com.misarel.genlib.util.ConfigParam;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

public class DefaultDisplayManager implements DisplayManager, ActionListener
{
	protected JFrame theFrame;
	/**
	 * The layout currently in charge of arranging displays; null until setDisplayLayout runs, and
	 * replaced wholesale on each switch.
	 */
	protected DisplayLayout displayLayout;
	/**
	 * Receives the layout's widgets and the active display's status bar (SOUTH). When it is the
	 * frame's content pane, the same BorderLayout also hosts the toolbar panels.
	 */
	protected Container layoutComponent;
	/**
	 * Rebuilt by setClientMenus on every activation. The window-listing methods also edit it
	 * directly, so the bar already on screen matches sysMenus without a rebuild.
	 */
	protected JMenuBar menuBar;
	protected JComponent statusBar;
	protected JPanel sysHToolPanel, sysVToolPanel;
	protected JToolBar sysHToolBar, sysVToolBar, clientHToolBar, clientVToolBar;
	protected String toolbarHLayoutPos, toolbarVLayoutPos;
	/**
	 * Every Display registered through addDisplay, in insertion order. Layouts are repopulated
	 * from this list when they are switched.
	 */
	protected List<Display> displayList;
	/**
	 * Holds the Program MenuList at index 0 and the Window MenuList at index 1, as built by
	 * makeSystemMenus; getWindowMenuName relies on that index.
	 */
	protected MenuList sysMenus;
	protected com.misarel.genlib.util.ConfigParam cfgParams;
	/**
	 * Holds at most one layout per concrete class, because addDisplayLayout ignores a second
	 * instance of a class already present.
	 */
	protected List<DisplayLayout> dLayouts;
	/**
	 * Defaults used for the first setBounds until configuration or the live frame bounds overwrite
	 * them.
	 */
	protected int windowXLoc = 30, windowYLoc = 30, windowXSize = 640, windowYSize = 480;
	/**
	 * Groups the Window-menu check items so that selecting one display's item clears the others.
	 */
	protected ButtonGroup bGrp;


	public DefaultDisplayManager()
	{
		this(new JFrame("Display Manager"));
	}

	public DefaultDisplayManager(JFrame frm)
	{
		this(frm, frm.getContentPane());
	}

	public DefaultDisplayManager(JFrame frm, Container comp)
	{
		// Both arguments are checked before any field is set, so a failed construction leaves
		// nothing half-initialised.
		if (frm == null)
			throw new IllegalArgumentException("Invalid or null JFrame in Display Manager");

		if (comp == null)
			throw new IllegalArgumentException("Invalid or null Layout Container in Display Manager");

		theFrame = frm;
		layoutComponent = comp;
		// Closing the frame disposes it rather than exiting the JVM.
		theFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		layoutComponent.setLayout(new BorderLayout());
		statusBar = null;
		bGrp = new ButtonGroup();
		toolbarHLayoutPos = BorderLayout.NORTH;
		toolbarVLayoutPos = BorderLayout.EAST;
		// The system menus must exist before any display is added, because addWindowListing and
		// getWindowMenuName read sysMenus.
		makeSystemMenus();
		makeSystemToolBars();
		dLayouts = null;

	}

	public JFrame getFrame()
	{
		return theFrame;
	}

	/**
	 * A layout may give a display its own window, so the frame is looked up through the layout.
	 * With no layout, or a null display, the main frame is returned.
	 */
	public JFrame getFrame(Display d)
	{
		if (d == null)
			return theFrame;
		else if (displayLayout != null)
			return displayLayout.getFrame(d);
		else
			return theFrame;
	}

	/**
	 * The layout is chosen in this order: one already set, the ACTIVE_LAYOUT named in the
	 * configuration, the first layout added, and finally a new tabbed layout.
	 */
	public void initialize()
	{
		if (theFrame == null)
			return;

		// Check to see if the configuration has been set and, if it has,
		// try to restore to the last know object. Otherwise, if a
		// valid DisplayLayout has already been set, don't do anything
		// in this section. If none set, then set to a default.
		if (displayLayout == null && !setLastActiveLayout() && !setFirstKnownLayout())
			setDisplayLayout(new TabDisplayLayout(this)); // Default

		// Update the menus just in case
		setClientMenus(null, null);

		// Now we can set the main window location and size.
		java.awt.Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Keeps the window smaller than the screen. For example, a 640-pixel width on a
		// 600-pixel-wide screen becomes 550.
		if (windowXSize >= screen.width) windowXSize = screen.width - 50;
		if (windowYSize >= screen.height) windowYSize = screen.height - 50;
		theFrame.setBounds(windowXLoc, windowYLoc, windowXSize, windowYSize);
		// The frame is shown before the layout's initialize, because setDisplayLayout only
		// initializes a layout itself when isVisible is true.
		theFrame.setVisible(true);

		if (displayLayout != null)
		{
			displayLayout.initialize();
			displayActivated(displayLayout.getActiveDisplay());
		}
		else
		{ // No DisplayLayout set?
			displayActivated(null);
			JOptionPane.showMessageDialog(theFrame,
				"WARNING: A valid DisplayLayout has not been specified for the DisplayManager",
				"DisplayManager Initialization", JOptionPane.WARNING_MESSAGE);
		}
	}

	public boolean isVisible()
	{
		if (theFrame != null)
			return theFrame.isVisible();
		else
			return false;
	}

	public Container getDisplayLayoutComponent()
	{
		return layoutComponent;
	}

	/**
	 * Add a new DisplayLayout.
	 * @param layout A DisplayLayout object
	 */
	public void addDisplayLayout(DisplayLayout layout)
	{
		if (layout == null)
			return;
		if (dLayouts == null)
			dLayouts = new java.util.ArrayList<DisplayLayout>(1);

		// Check if the layout list already contains an
		// item of the same class of the one being added.
		for (int i = 0; i < dLayouts.size(); i++)
		{
			DisplayLayout dlay = dLayouts.get(i);
			if (dlay.getClass().equals(layout.getClass()))
				return;
		}

		// Not already in the list. So add it.
		dLayouts.add(layout);
		// With a single layout there is nothing to switch to, so no menu entries are made.
		if (dLayouts.size() == 1) return; // First item? If so, then we are done

		// Update the menu.
		JMenuItem mi1 = null;
		if (dLayouts.size() == 2)
		{
			DisplayLayout dlay = dLayouts.get(0);
			mi1 = new JMenuItem(dlay.getName());
			mi1.addActionListener(this);
		}
		JMenuItem mi = new JMenuItem(layout.getName());
		mi.addActionListener(this);
		// pos is the new list size. The new item goes to index pos-1 of the live Window menu, for
		// example index 1 for the second layout and index 2 for the third, ahead of the separator
		// placed at index 2 when pos is 2.
		int pos = dLayouts.size();
		for (int i = 0; i < sysMenus.size(); i++)
		{
			MenuPart me = sysMenus.get(i);
			if (me instanceof MenuList)
			{
				MenuList mlst = (MenuList)me;
				if (mlst.getName().equals(getWindowMenuName()))
				{
					mlst.add(new MenuPart(mi, -5000));
					if (mi1 != null)
						mlst.add(new MenuPart(mi1, -5000));
					break;
				}
			}
		}
		// Update the menu bar if already initialized.
		if (isVisible())
		{
			JMenuBar bar = menuBar;
			if (bar == null) return;
			for (int i = 0; i < bar.getMenuCount(); i++)
			{
				JMenu menu = bar.getMenu(i);
				if (menu.getText().equals(getWindowMenuName()))
				{
					if (mi1 != null) menu.insert(mi1, 0);
					menu.insert(mi, pos-1);
					if (pos == 2) menu.insertSeparator(2);
					break;
				}
			}
		}
	}

	public DisplayLayout getDisplayLayout()
	{
		return displayLayout;
	}

	/**
	 * A switch disposes the old layout, clears the layout container, repopulates the new layout
	 * with every registered display, applies its saved parameters and reactivates the display that
	 * was active before.
	 */
	public void setDisplayLayout(DisplayLayout d)
	{
		if (d == null)
			throw new IllegalArgumentException("Invalid or null DisplayLayout");

		// Re-setting the same instance is a no-op, so the layout is not disposed and rebuilt for
		// nothing.
		if (displayLayout != null && d == displayLayout) return;
		Display disp = null;
		if (displayLayout != null)
		{
			disp = displayLayout.getActiveDisplay();
			// When no configuration exists yet, getConfigParams builds one before disposal. That
			// snapshot captures the window geometry and every layout's parameters, including the
			// outgoing layout's.
			if (cfgParams == null) getConfigParams(); // Make sure cfgParams is defined
			displayLayout.dispose();
			layoutComponent.removeAll();
		}
		// Resets menus and removes the status bar. Because the display argument is null, it also
		// calls setClientToolBars(null), which re-places the system toolbar panels that removeAll
		// may have cleared from a shared content pane.
		displayActivated(null);
		displayLayout = d;
		displayLayout.addDefaultMenus();
		if (displayList != null && displayList.size() > 0)
		{
			for (int i = 0; i < displayList.size(); i++)
				displayLayout.addDisplay(displayList.get(i));
		}

		// Set the configuration for the DisplayLayout
		// if one exists, and replace spaces in name with
		// underscores.
		String layout_key = displayLayout.getName().replace(' ', '_');
		if (cfgParams != null && layout_key != null)
		{
			ConfigParam sparam = cfgParams.getSubParam(layout_key);
			if (sparam != null)
				displayLayout.setConfigParams(sparam);
		}

		if (isVisible())
			displayLayout.initialize();

		if (disp != null)
			displayLayout.setActive(disp);
	}

	/**
	 * Returns a fresh array, so callers can remove displays while iterating it. An empty or
	 * missing list yields null, not an empty array.
	 */
	public Display[] getDisplays()
	{
		if (displayList != null && displayList.size() > 0)
		{
			Display[] d = new Display[displayList.size()];
			for (int i = 0; i < displayList.size(); i++)
				d[i] = displayList.get(i);
			return d;
		}
		else
			return null;
	}

	/**
	 * The display is told its manager before the layout adds it, then gets a Window-menu check
	 * item.
	 */
	public void addDisplay(Display d)
	{
		if (d == null)
			throw new IllegalArgumentException("Cannot add a null Display");

		if (displayList == null)
			displayList = new ArrayList<Display>();

		displayList.add(d);
		d.setDisplayManager(this);
		if (displayLayout != null)
			displayLayout.addDisplay(d);
		addWindowListing(d);
	}

	/**
	 * isClosing is called only if the display was actually in the list. The layout and menu
	 * cleanup still run either way, and then the layout's new active display is reactivated to
	 * refresh menus and toolbars.
	 */
	public void removeDisplay(Display d)
	{
		if (d == null)
			throw new IllegalArgumentException("Cannot remove a null Display from DisplayManager");

		if (displayList != null && displayList.size() > 0)
		{
			if (displayList.remove(d))
				d.isClosing();
			if (displayLayout != null)
				displayLayout.removeDisplay(d);
			removeWindowListing(d);
			if (displayLayout != null)
				displayActivated(displayLayout.getActiveDisplay());
		}
		else
			throw new IllegalStateException("There are no Displays held by the DisplayManager to be removed");
	}

	/**
	 * Returns the first display whose name matches exactly; a null or empty name, or no match,
	 * gives null.
	 */
	public Display getDisplay(String name)
	{
		if (name == null || name.length() <= 0)
			return null;

		if (displayList == null)
			return null;

		Display d = null;
		for (int i = 0; i < displayList.size(); i++)
		{
			d = displayList.get(i);
			if (d.getName().equals(name))
				break;
			else
				d = null;
		}
		return d;
	}

	/**
	 * Brings the display's frame up and un-iconifies it, marks its Window-menu entry, then
	 * rebuilds the menu bar. Unless the layout manages that display's widgets itself, it also
	 * swaps the status bar into SOUTH and replaces the client toolbars.
	 */
	public synchronized void displayActivated(Display d)
	{
		if (d != null)
		{
			JFrame frm = getFrame(d);
			if (frm == null) return;
			if (!frm.isVisible()) frm.setVisible(true);
			if (frm.getState() == java.awt.Frame.ICONIFIED)
				frm.setState(java.awt.Frame.NORMAL);
			highlightDisplayListing(d.getName());
		}

		// Set the menus per the new Display
		if (d != null && d instanceof DisplayableMenus)
		{
			MenuList dml = ((DisplayableMenus)d).getMenus();
			setClientMenus(dml, d);
		}
		else
			setClientMenus(null, d);

		// A layout that manages the display's widgets owns its status bar and toolbars, so the
		// previous ones are left in place.
		if (d != null && displayLayout != null && displayLayout.managesGuiWidgets(d))
			return;

		// Remove the old display's status bar, if it had one.
		if (statusBar != null)
		{
			layoutComponent.remove(statusBar);
			statusBar = null;
		}

		// Add the new Display's status bar, if it has one.
		if (d instanceof DisplayableStatusBar)
		{
			statusBar = ((DisplayableStatusBar)d).getStatusBar();
			if (statusBar != null)
				layoutComponent.add(statusBar, BorderLayout.SOUTH);
		}

		if (d != null && d instanceof DisplayableToolBar)
			setClientToolBars((DisplayableToolBar)d);
		else
			setClientToolBars(null);
	}

	/**
	 * Set the configuration parameters for the DisplayManager.
	 * @param cparam A ConfigParam object which contains the configurable
	 * parameters.
	 */
	public void setConfigParams(ConfigParam cparam)
	{
		if (cparam == null)
			return;

		// Cycle through the list of parameters evaluating them
		for (int i = 0; i < cparam.getSubParamCount(); i++)
		{
			ConfigParam cp = cparam.getSubParam(i);
			evalConfigParam(cp);
		}
		cfgParams = cparam;
	}

	/**
	 * Writes the live frame bounds, when showing, back into the four window keys before storing
	 * them. Each layout's own parameters are merged in as sub-parameters.
	 */
	public ConfigParam getConfigParams()
	{
		if (cfgParams == null)
			cfgParams = new ConfigParam("DISPLAY_MANAGER");

		if (theFrame != null && theFrame.isShowing())
		{
			Rectangle r = theFrame.getBounds();
			windowXLoc = r.x;
			windowYLoc = r.y;
			windowXSize = r.width;
			windowYSize = r.height;
		}

		cfgParams.setSubParam("WINDOW_X_LOC", ""+windowXLoc);
		cfgParams.setSubParam("WINDOW_Y_LOC", ""+windowYLoc);
		cfgParams.setSubParam("WINDOW_X_SIZE", ""+windowXSize);
		cfgParams.setSubParam("WINDOW_Y_SIZE", ""+windowYSize);

		// Builds a space-separated type list with a leading space, for example " TAB MDI".
		// addDisplayLayoutName tokenises on whitespace, so the leading space is harmless.
		String layout_names = "";
		for (int i = 0; dLayouts != null && i < dLayouts.size(); i++)
		{
			DisplayLayout layout = dLayouts.get(i);
			String type = null;
			if (layout instanceof TabDisplayLayout)
				type = "TAB";
			else if (layout instanceof MDIDisplayLayout)
				type = "MDI";
			else if (layout instanceof FrameDisplayLayout)
				type = "FRAME";
			else if (layout instanceof TabFrameDisplayLayout)
				type = "TAB_FRAME";
			if (type != null)
				layout_names += (" " + type);

			// Get the parameters for the specific DisplayLayout
			ConfigParam cp = layout.getConfigParams();
			String name = null;
			if (cp != null)
			{
				cfgParams.setSubParam(cp);
				name = cp.getKey(); // Key for future ref
			}
			else	// If no ConfigParam, then use the DisplayLayout name (with spaces replaced)
			{
				name = layout.getName();
				if (name != null)
					name = name.replace(' ', '_');
			}

			// Set current layout
			if (displayLayout != null && name != null && layout.getClass().equals(displayLayout.getClass()))
				cfgParams.setSubParam("ACTIVE_LAYOUT", name);
		}

		if (layout_names.length() > 0)
			cfgParams.setSubParam("DISPLAY_LAYOUT", layout_names);
		return cfgParams;
	}

	public synchronized void addApplicationMenus(MenuList menus, Object owner)
	{
		sysMenus.integrate(menus, owner);
	}

	public synchronized void removeApplicationMenus(Object owner)
	{
		sysMenus.disintegrate(owner);
	}

	/**
	 * List elements are cast to Component, so anything else throws ClassCastException. Added items
	 * join the shared system toolbars, which placeToolBars puts ahead of any client toolbar.
	 */
	public synchronized void addApplicationToolBars(List hlist, List vlist)
	{
		if (hlist != null)
		{
			for (int i = 0; i < hlist.size(); i++)
			{
				Component c = (Component)hlist.get(i);
				sysHToolBar.add(c);
			}
		}

		if (vlist != null)
		{
			for (int i = 0; i < vlist.size(); i++)
			{
				Component c = (Component)vlist.get(i);
				sysVToolBar.add(c);
			}
		}
		placeToolBars();
	}

	public synchronized void removeApplicationToolBars(List hlist, List vlist)
	{
		// flag is set as soon as either list has an element, so the panels are re-placed only when
		// something may have been removed.
		boolean flag = false;
		if (hlist != null)
		{
			for (int i = 0; i < hlist.size(); i++)
			{
				Component c = (Component)hlist.get(i);
				sysHToolBar.remove(c);
				flag = true;
			}
		}

		if (vlist != null)
		{
			for (int i = 0; i < vlist.size(); i++)
			{
				Component c = (Component)vlist.get(i);
				sysVToolBar.remove(c);
				flag = true;
			}
		}
		if (flag)
			placeToolBars();
	}

	/**
	 * Set the BorderLayout position of the horizontal and vertical toolbars
	 * for the JFrame.
	 * @param hpos horizontal position (can be {BorderLayout.NORTH} or {BorderLayout.SOUTH}).
	 * @param vpos vertical position (can be {BorderLayout.EAST} or {BorderLayout.WEST}).
	 */
	public void setToolbarLayoutPositions(String hpos, String vpos)
	{
		toolbarHLayoutPos = (hpos != null) ? hpos : BorderLayout.NORTH;
		toolbarVLayoutPos = (vpos != null) ? vpos : BorderLayout.EAST;
	}

	/**
	 * Plain menu items come from addDisplayLayout and switch layouts by name. Check items come
	 * from addWindowListing and activate the display of that name.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (!(e.getSource() instanceof JCheckBoxMenuItem))
		{
			// Try to set a new display layout
			if (dLayouts == null || dLayouts.size() <= 0)
				return;

			for (int i = 0; i < dLayouts.size(); i++)
			{
				DisplayLayout dl = dLayouts.get(i);
				if (dl.getName().equals(cmd))
				{
					setDisplayLayout(dl);
					return;
				}
			}
		}
		else
		{
			// Try to active a new display
			if (!((JCheckBoxMenuItem)e.getSource()).getState())
				return;
			if (displayLayout != null)
				displayLayout.setActive(cmd);
			highlightDisplayListing(cmd);
		}
	}

	public void removeAllDisplays()
	{
		// Iterates over a snapshot array because removeDisplay shrinks displayList as it goes.
		Display[] d = getDisplays();
		if (d == null) return;
		for (int i = 0; i < d.length; i++)
			removeDisplay(d[i]);
	}


	/**
	 * Keys are upper-cased before matching. Window values go through Integer.parseInt, so a
	 * non-numeric value throws NumberFormatException, and a frame already showing is moved or
	 * resized at once. Unrecognised keys are treated as layout names.
	 */
	protected void evalConfigParam(ConfigParam cp)
	{
		String key = cp.getKey().toUpperCase();
		String value = cp.getValue();

		if (key.equals("DISPLAY_LAYOUT"))
			addDisplayLayoutName(value);
		else if (key.equals("WINDOW_X_LOC"))
		{
			windowXLoc = Integer.parseInt(value);
			if (theFrame != null && theFrame.isShowing())
			{
				Rectangle r = theFrame.getBounds();
				r.x = windowXLoc;
				theFrame.setBounds(r);
			}
		}
		else if (key.equals("WINDOW_Y_LOC"))
		{
			windowYLoc = Integer.parseInt(value);
			if (theFrame != null && theFrame.isShowing())
			{
				Rectangle r = theFrame.getBounds();
				r.y = windowYLoc;
				theFrame.setBounds(r);
			}
		}
		else if (key.equals("WINDOW_X_SIZE"))
		{
			windowXSize = Integer.parseInt(value);
			if (theFrame != null && theFrame.isShowing())
			{
				Rectangle r = theFrame.getBounds();
				r.width = windowXSize;
				theFrame.setBounds(r);
			}
		}
		else if (key.equals("WINDOW_Y_SIZE"))
		{
			windowYSize = Integer.parseInt(value);
			if (theFrame != null && theFrame.isShowing())
			{
				Rectangle r = theFrame.getBounds();
				r.height = windowYSize;
				theFrame.setBounds(r);
			}
		}
		else if (key.equals("ACTIVE_LAYOUT"))
		{
			// Stored names use underscores in place of spaces, so they are turned back before the
			// case-sensitive name match.
			value = value.replace('_', ' ');
			for (int i = 0; dLayouts != null && i < dLayouts.size(); i++)
			{
				DisplayLayout dl = dLayouts.get(i);
				String dl_name = dl.getName();
				if (dl_name != null && dl_name.equals(value))
				{
					setDisplayLayout(dl);
					return;
				}
			}
		}
		else
		{
			// Check the parameters of an appropriate named DisplayLayout
			key = key.replace('_', ' ');
			if (displayLayout != null && key.equalsIgnoreCase(displayLayout.getName()))
				displayLayout.setConfigParams(cp);
			else if (dLayouts != null && dLayouts.size() > 0)
			{
				for (int i = 0; i < dLayouts.size(); i++)
				{
					DisplayLayout dl = dLayouts.get(i);
					if (dl.getName().equalsIgnoreCase(key))
					{
						dl.setConfigParams(cp);
						return;
					}
				}
			}
		}
	}

	/**
	 * Collects the new item plus every existing check item, reading the Window MenuList backwards
	 * so removal by index stays valid. It sorts them by priority and appends them again to both
	 * the MenuList and the live bar, so display items always follow the non-check entries.
	 */
	protected synchronized void addWindowListing(Display d)
	{
		List<JCheckBoxMenuItem> check_list = new ArrayList<JCheckBoxMenuItem>();
		JCheckBoxMenuItem mi = null;
		for (int i = 0; sysMenus != null && i < sysMenus.size(); i++)
		{
			MenuPart me = sysMenus.get(i);
			if (me instanceof MenuList)
			{
				MenuList mlst = (MenuList)me;
				if (mlst.getName().equals(getWindowMenuName()))
				{
					mi = new JCheckBoxMenuItem(d.getName());
					mi.addActionListener(this);
					check_list.add(mi);
					Object o;
					int size = mlst.size();
					for (int jj = size; jj > 0; jj--)
					{
						o = mlst.get(jj-1).getItem();
						if (o instanceof JCheckBoxMenuItem)
						{
							mlst.remove(jj-1);
							check_list.add((JCheckBoxMenuItem)o);
						}
					}

					check_list = orderCheckBoxItems(check_list);

					for (int ii = 0; ii < check_list.size(); ii++)
						mlst.add(new MenuPart(check_list.get(ii)));
					break;
				}
			}
		}
		if (mi == null) return;
		// Only the newly created item joins the button group; items already present are in the
		// group from their own earlier calls.
		bGrp.add(mi);
		JMenuBar bar = menuBar;
		if (bar == null) return;
		for (int i = 0; i < bar.getMenuCount(); i++)
		{
			JMenu menu = bar.getMenu(i);
			if (menu.getText().equals(getWindowMenuName()))
			{
				JMenuItem item;
				for (int jj = menu.getItemCount(); jj > 0; jj--)
				{
					item = menu.getItem(jj-1);
					if (item != null && item instanceof JCheckBoxMenuItem)
						menu.remove(jj-1);
				}
				for (int ii = 0; ii < check_list.size(); ii++)
					menu.add(check_list.get(ii));
				break;
			}
		}
	}

	/**
	 * Builds a list in descending priority. Each item goes before the first entry whose priority
	 * is not higher, so among equal priorities later items come first. Example with A=0, B=2, C=1:
	 * [A], then [B, A], then [B, C, A]. The input list is cleared.
	 */
	protected List<JCheckBoxMenuItem> orderCheckBoxItems(List<JCheckBoxMenuItem> list)
	{
		List<JCheckBoxMenuItem> ordered_list = new ArrayList<JCheckBoxMenuItem>();
		if (list == null) {
			return ordered_list;
		}

		for (int ii=0; ii < list.size(); ++ii)
		{
			JCheckBoxMenuItem mi = list.get(ii);
			int pri = getDisplayPriority(mi.getText());
			boolean added = false;

			for (int jj=0; jj < ordered_list.size(); ++jj)
			{
				JCheckBoxMenuItem mi2 = ordered_list.get(jj);
				int pri2 = getDisplayPriority(mi2.getText());
				if (pri >= pri2)
				{
					ordered_list.add(jj, mi);
					added = true;
					break;
				}
			}

			if (!added) {
				ordered_list.add(mi);
			}
		}

		list.clear();
		return ordered_list;
	}

	/**
	 * Reads the tab.layout.priority property through its string form, so both Integer and numeric
	 * String values work, while non-numeric text throws NumberFormatException. Unknown names rank
	 * 0.
	 */
	protected int getDisplayPriority(String display_name)
	{
		int val = 0;
		Display disp = getDisplay(display_name);
		if (disp != null)
		{
			Object prop = disp.getProperty("tab.layout.priority");
			// The property is an Integer, or a String from a config file. Displays without
			// it rank 0.
			val = (prop != null) ? Integer.parseInt(prop.toString().trim()) : 0;
		}

		return val;
	}

	/**
	 * Removes the first matching item from the Window MenuList, with the scan starting at index 1,
	 * and then the first matching item from the live bar. The item is taken out of the button
	 * group in each place.
	 */
	protected synchronized void removeWindowListing(Display d)
	{
		if (d == null || d.getName() == null) return;
		JMenuItem smi = null;
		for (int j = 0; sysMenus != null && j < sysMenus.size(); j++)
		{
			MenuPart me = sysMenus.get(j);
			if (me instanceof MenuList)
			{
				MenuList mlst = (MenuList)me;
				if (mlst.getName().equals(getWindowMenuName()))
				{
					Object item;
					JMenuItem jitem;
					for (int k = 1; k < mlst.size(); k++)
					{
						item = mlst.get(k).getItem();
						if (item != null && item instanceof JMenuItem)
						{
							jitem = (JMenuItem)item;
							if (jitem.getText().equals(d.getName()))
							{
								smi = jitem;
								mlst.remove(k);
								break;
							}
						}
					}
					break;
				}
			}
		}
		if (smi != null)
			bGrp.remove(smi);

		JMenuBar bar = menuBar;
		if (bar == null) return;
		for (int i = 0; i < bar.getMenuCount(); i++)
		{
			JMenu menu = bar.getMenu(i);
			if (menu.getText().equals(getWindowMenuName()))
			{
				JMenuItem mi;
				for (int j = 0; j < menu.getItemCount(); j++)
				{
					mi = menu.getItem(j);
					if (mi != null && mi.getText().equals(d.getName()))
					{
						bGrp.remove(mi);
						menu.remove(j);
						break;
					}
				}
				break;
			}
		}
	}

	/** Returns the Window menu's name, which the Window.menu.name property may change. */
	protected String getWindowMenuName()
	{
		return (sysMenus != null && sysMenus.size() > 1) ? ((MenuList)sysMenus.get(1)).getName() : "Window";
	}

	/**
	 * The Window MenuList starts with a separator, so the check items added later sit below it.
	 */
	protected void makeSystemMenus()
	{
		sysMenus = new MenuList();

		MenuList m = new MenuList("Program", -5000);
		sysMenus.add(m);

		m = new MenuList("Window", 1000);
		m.add(new MenuPart(new JSeparator()));
		sysMenus.add(m);
	}

	/**
	 * Horizontal toolbars sit in a left-aligned FlowLayout panel and vertical ones in a
	 * VFlowLayout panel. Client toolbars stay null until a display supplies them.
	 */
	protected void makeSystemToolBars()
	{
		sysHToolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sysVToolPanel = new JPanel(new VFlowLayout(FlowLayout.LEFT));
		sysHToolBar = new JToolBar(JToolBar.HORIZONTAL);
		sysVToolBar = new JToolBar(JToolBar.VERTICAL);
		clientHToolBar = null;
		clientVToolBar = null;
	}

	/**
	 * The system list is copied before merging, so a display's menus never leak into sysMenus or
	 * into the next display's bar. owner is cast to Display, so it must be a Display or null.
	 */
	protected synchronized void setClientMenus(MenuList dmlist, Object owner)
	{
		if (dmlist != null)
		{
			MenuList mlist = (MenuList)sysMenus.copy();
			mlist.integrate(dmlist, owner);
			menuBar = mlist.createJMenuBar();
		}
		else
			menuBar = sysMenus.createJMenuBar();

		JFrame frm = getFrame((Display)owner);
		if (frm != null)
		{
			frm.setJMenuBar(menuBar);
			frm.invalidate();
			frm.validate();
		}
	}

	/**
	 * Drops the previous display's toolbars. A new toolbar is kept only if it has at least one
	 * component, so empty toolbars never take panel space.
	 */
	protected synchronized void setClientToolBars(DisplayableToolBar dtb)
	{
		if (clientHToolBar != null)
		{
			sysHToolPanel.remove(clientHToolBar);
			clientHToolBar = null;
		}
		if (clientVToolBar != null)
		{
			sysVToolPanel.remove(clientVToolBar);
			clientVToolBar = null;
		}
		if (dtb != null)
		{
			JToolBar bar = dtb.getHorizontalToolBar();
			if (bar != null && bar.getComponentCount() > 0)
				clientHToolBar = bar;
			bar = dtb.getVerticalToolBar();
			if (bar != null && bar.getComponentCount() > 0)
				clientVToolBar = bar;
		}
		placeToolBars();
	}

	/**
	 * Rebuilds both panels from scratch on each call, so repeated calls never stack duplicates.
	 * System toolbars go first, then client toolbars, and a panel is added at its BorderLayout
	 * position only when it holds something.
	 */
	protected void placeToolBars()
	{
		// The panels go into the frame's content pane, which need not be the layout container
		// passed to the constructor.
		Container pane = getFrame().getContentPane();
		sysHToolPanel.removeAll();
		sysVToolPanel.removeAll();
		sysHToolPanel.setVisible(false);
		sysVToolPanel.setVisible(false);

		if (sysHToolBar.getComponentCount() > 0)
			sysHToolPanel.add(sysHToolBar);
		if (sysVToolBar.getComponentCount() > 0)
			sysVToolPanel.add(sysVToolBar);
		if (clientHToolBar != null && clientHToolBar.getComponentCount() > 0)
			sysHToolPanel.add(clientHToolBar);
		if (clientVToolBar != null && clientVToolBar.getComponentCount() > 0)
			sysVToolPanel.add(clientVToolBar);

		if (sysHToolPanel.getComponentCount() > 0)
		{
			pane.add(sysHToolPanel, toolbarHLayoutPos);
			sysHToolPanel.setVisible(true);
		}
		else
			pane.remove(sysHToolPanel);

		if (sysVToolPanel.getComponentCount() > 0)
		{
			pane.add(sysVToolPanel, toolbarVLayoutPos);
			sysVToolPanel.setVisible(true);
		}
		else
			pane.remove(sysVToolPanel);

		getFrame().getContentPane().invalidate();
		getFrame().getContentPane().validate();
	}

	/**
	 * Finds the first check item in the Window menu and walks at most one item per registered
	 * display from there. The matching name turns blue and selected; the others turn black. Any
	 * exception is swallowed, so highlighting never interrupts activation.
	 */
	protected void highlightDisplayListing(String nm)
	{
		try
		{
			if (displayList == null || displayList.size() <= 0 || nm == null)
				return;
			String nm1 = displayList.get(0).getName();
			JMenuBar bar = menuBar;
			if (bar == null) return;
			for (int i = 0; i < bar.getMenuCount(); i++)
			{
				JMenu menu = bar.getMenu(i);
				if (menu.getText().equals(getWindowMenuName()))
				{
					JMenuItem mi;
					int cnt = 0, spos = -1;
					for (int j = 0; j < menu.getItemCount(); j++)
					{
						mi = menu.getItem(j);
						if (mi instanceof JCheckBoxMenuItem)
						{
							spos = j;
							break;
						}
					}
					if (spos == -1) return;
					for (int j = spos; cnt < displayList.size()
							&& j < menu.getItemCount(); j++, cnt++)
					{
						mi = menu.getItem(j);
						if (mi.getText().equals(nm))
						{
							mi.setForeground(Color.blue);
							mi.setSelected(true);
						}
						else
							mi.setForeground(Color.black);
					}
					break;
				}
			}
		}
		catch(Exception e) {}
	}

	/**
	 * Tokens are whitespace-separated and case-insensitive, and an unknown token throws
	 * IllegalArgumentException. TAB_FRAME and FRAME_TAB create the same class, so only the first
	 * of the two is kept. For "TAB MDI" both layouts are added and the MDI instance is made
	 * active.
	 */
	protected void addDisplayLayoutName(String cname)
	{
		if (cname == null)	return;
		DisplayLayout dlast = null;
		java.util.StringTokenizer tok = new java.util.StringTokenizer(cname.toUpperCase());
		while (tok.hasMoreTokens())
		{
			String dname = tok.nextToken();
			if (dname.equals("TAB"))
				dlast = new TabDisplayLayout(this); // Add a Tabbed Display Layout
			else if (dname.equals("MDI"))
				dlast = new MDIDisplayLayout(this); // Add a MDI Layout
			else if (dname.equals("FRAME"))
				dlast = new FrameDisplayLayout(this);	// Add FrameLayout
			else if (dname.equals("TAB_FRAME"))
			{
				dlast = new TabFrameDisplayLayout(this);
				((TabFrameDisplayLayout)dlast).useFramePreference();
			}
			else if (dname.equals("FRAME_TAB"))
			{
				dlast = new TabFrameDisplayLayout(this);
				((TabFrameDisplayLayout)dlast).useTabPreference();
			}
			else
				throw new IllegalArgumentException("Unknown DisplayLayout name: " + dname);
			addDisplayLayout(dlast);
		}
		// The last token's instance is activated even when an earlier layout of the same class
		// kept it out of dLayouts.
		if (dlast != null)
			setDisplayLayout(dlast);
	}

	private boolean setFirstKnownLayout()
	{
		if (dLayouts != null && dLayouts.size() > 0)
		{
			setDisplayLayout(dLayouts.get(0));
			return true;
		}
		else
			return false;
	}

	/**
	 * Unlike evalConfigParam, this matches the ACTIVE_LAYOUT key case-sensitively. It returns
	 * false when no configuration is set or no registered layout has the stored name, letting
	 * initialize fall back to the first layout.
	 */
	private boolean setLastActiveLayout()
	{
		if (cfgParams == null)
			return false;
		java.util.List sparams = cfgParams.getSubParams();
		for (int i = 0; i < sparams.size(); i++)
		{
			ConfigParam p = (ConfigParam)sparams.get(i);
			String key = p.getKey();
			String value = p.getValue();
			if (key.equals("ACTIVE_LAYOUT"))
			{
				value = value.replace('_', ' ');
				for (int j = 0; dLayouts != null && j < dLayouts.size(); j++)
				{
					DisplayLayout dl = dLayouts.get(j);
					String dl_name = dl.getName();
					if (dl_name != null && dl_name.equals(value))
					{
						setDisplayLayout(dl);
						return true;
					}
				}
			}
		}
		return false;
	}
}
