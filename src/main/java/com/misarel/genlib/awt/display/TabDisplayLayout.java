package com.misarel.genlib.awt.display;

import com.misarel.genlib.util.ConfigParam;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
*
* Concrete layout class that allows multiple Displays to be displayed as
* tabs on a JTabbedPane.  The JTabbedPane is added to the DisplayManager's
* displayLayoutComponent (Container) when initialize() is called and removed
* when dispose() is called.
*
*/
public class TabDisplayLayout extends DisplayLayout 
        implements ChangeListener {

    /**
     *
     * A Property name for Display classes to specify that certain Displays
     * should be positioned at certain tabs within the panel.
     *<p>
     * Displays added to the panel via addDisplay() will be searched for this
     * property and, if found, the Display will take precedence over preexisting
     * Displays with a lesser priority.  The property value must be an Integer,
     * or a String holding one,
     * to map to the priority level of the Display.
     *<p>
     * The default priority is zero (0).
     */
    public static final String PROPERTY_PRIORITY = "tab.layout.priority";


    /**
     * With spaces replaced by underscores this name becomes the ConfigParam key, e.g.
     * "Tab_Display_Layout".
     */
    protected String layoutName="Tab Display Layout";
	private JTabbedPane tabPane;
    /**
     * Index i of this list is always the Display on tab i; every add and remove changes both at
     * the same index.
     */
    private List displayList;
    private ConfigParam cfgParams;

    /**
     *
     * Create a TabDisplayLayout object.
     *
     * @param dm  The DisplayManager that will manage the layout.
     */
    public TabDisplayLayout(DisplayManager dm) {
        super(dm);
		tabPane= new JTabbedPane(javax.swing.JTabbedPane.TOP);
		// Selection changes reach stateChanged(), which activates the selected Display and
		// notifies the DisplayManager.
		tabPane.addChangeListener(this);
		tabPane.setOpaque(true);
        displayList=new ArrayList<Display>();
    }

    /**
     * A null argument is ignored and the earlier params are kept. With no tabs yet, the params are
     * only stored; initialize() applies them later. ACTIVE_DISPLAY holds the name with spaces
     * replaced by underscores, so "Flight List" matches "Flight_List". If no name matches, the
     * selection is left as it is.
     */
    public void setConfigParams(ConfigParam cp) {
        if(cp==null) return;
        cfgParams=cp;
        if(tabPane!=null && tabPane.getTabCount()>0) {
            ConfigParam p=cfgParams.getSubParam("ACTIVE_DISPLAY");
            if(p==null) return;
            String value=p.getValue();
            for(int i=0; i<displayList.size(); i++) {
                Display d=(Display)displayList.get(i);
                if ((d.getName().replace(' ', '_')).equals(value)) {
                    tabPane.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    /**
     * ACTIVE_DISPLAY is rewritten on every call. It is "-NONE-" when there are no tabs or no tab
     * is selected.
     */
    public ConfigParam getConfigParams() {
        if(cfgParams==null) {
            cfgParams=new ConfigParam(layoutName.replace(' ', '_'));
        }
        if(tabPane!=null && tabPane.getTabCount()>0) {
            int sel=tabPane.getSelectedIndex();
            if(sel!=-1) {
                Display d=(Display)displayList.get(sel);
                cfgParams.setSubParam("ACTIVE_DISPLAY", (d.getName()).replace(' ', '_'));
            } else {
                cfgParams.setSubParam("ACTIVE_DISPLAY", "-NONE-");
            }
            return cfgParams;
        } else {
            cfgParams.setSubParam("ACTIVE_DISPLAY", "-NONE-");
            return cfgParams;
        }
    }

    public void stateChanged(ChangeEvent e) {
        int sel=tabPane.getSelectedIndex();
        // The bounds check keeps events fired during dispose(), after displayList is cleared, from
        // reaching the DisplayManager.
        if(sel>=0 && displayManager!=null && displayList.size()>sel) {
            Display d=(Display)displayList.get(sel);
            if(d!=null) d.setActive(true);
            displayManager.displayActivated(d);
        }
    }
//Methods implementing abstract methods of DisplayLayout
    /**
     *
     * Returns the name of the layout.  Displays can check the layout type by
     * compareing the names using String.equals() and can instruct their preferences
     * by implementing the RuntimePreference interface.
     */
    public String getName() {
        return layoutName;
    }

    /**
     *
     * Add this layout to its DisplayManager.  The panel will be added to the default,
     * BorderLayout.CENTER, and put in view.
     *
     */
	public void initialize() {
		// dispose() sets tabPane to null, so a later initialize() builds a new pane with the same
		// setup as the constructor.
		if (tabPane==null) {
			tabPane=new JTabbedPane(javax.swing.JTabbedPane.TOP);
			tabPane.addChangeListener(this);
			tabPane.setOpaque(true);
		}
        Container c=displayManager.getDisplayLayoutComponent();
        if (c!=null) c.add(tabPane, BorderLayout.CENTER);
        // Reapplies any stored ACTIVE_DISPLAY now that the pane may hold tabs. A null value is a
        // no-op.
        setConfigParams(cfgParams);

        JFrame f=getFrame(null); //Get the containing frame..
        if (f!=null) {
			f.invalidate();
			f.validate();
		}
	}

    /**
     *
     * Remove this layout from its DisplayManager.  The Display objects are
     * removed from the tabbed pane, but not disposed.
     */
    public void dispose() {
        // The list is cleared before the tabs are removed, so selection events fired by
        // removeAll() fail the size check in stateChanged().
        displayList.clear();
		if (tabPane!=null) {
			tabPane.removeAll();
			tabPane.removeChangeListener(this);
		}
        if (displayManager!=null) {
            Container c=displayManager.getDisplayLayoutComponent();
            if(c!=null) c.remove(tabPane);
        }
		tabPane=null;
    }


    /**
     *
     * Add a Display for this layout to manage.
     *
     * @param disp  The Display to add.
     */
	public void addDisplay(Display disp) {

		if (disp==null) return;
		if (disp.getDisplay()==null) return;
		if (tabPane==null) {
			tabPane=new JTabbedPane(javax.swing.JTabbedPane.TOP);
			tabPane.addChangeListener(this);
			tabPane.setOpaque(true);
		}
        //Determine where to place the Display.
        //By default, a Display is appended to the end of the list.
        //However, newly added Displays can specify a priority level
        //using a property of PROPERTY_PRIORITY (by default = 0).
        //This can allow Displays to be added to the middle.
        Object dpobj=disp.getProperty(PROPERTY_PRIORITY);
        // The property is an Integer, or a String from a config file. A missing property
        // counts as 0.
        int dpri=(dpobj!=null) ? Integer.parseInt(dpobj.toString().trim()) : 0;
        int pos;
        //Find the correct spot and place it accordingly.
        for(pos=displayList.size(); pos>0; pos--) {
            Display d=(Display)displayList.get(pos-1);
            Object pobj=d.getProperty(PROPERTY_PRIORITY);
            int pri=(pobj!=null) ? Integer.parseInt(pobj.toString().trim()) : 0;
            if(pri>=dpri) break; //Place it here.
        }

        // The list entry is inserted before the tab, because adding the first tab fires a
        // selection event and stateChanged() reads displayList at that index.
        displayList.add(pos, disp);
		tabPane.add(disp.getDisplay(), pos);
        tabPane.setTitleAt(pos, disp.getName());
    }

    /**
     *
     * Remove a Display from this layout manager.
     *
     * @param d  The Display to remove.
     */
    public void removeDisplay(Display d) {
        if (d==null) return;
        int idx=-1;
        for (int i=0; i<displayList.size(); i++) {
            // Matching is by identity, not equals().
            if (d==(Display)displayList.get(i)) {
                idx=i;
                break;
            }
        }
        if(idx==-1) return;
        // The list entry is removed before the tab, because removing the selected tab fires a
        // selection event and stateChanged() reads displayList at the new index.
        displayList.remove(idx);
		if(tabPane!=null) tabPane.removeTabAt(idx);
    }

    /**
     *
     * Check whether a Display is managed by this layout.
     *
     * @param dis  The Display to check.
     *
     * @returns true if the Display is managed by this layout, else false.
     */
    public boolean isDisplayed(Display dis) {
        if(displayList.indexOf(dis)>-1) return true;
        else return false;
    }

    /**
     *
     * Returns the Frame of this layout.  Since all Displays are on tabs within
     * one view, all tabs share the same Frame.
     *
     * @returns Frame that contains the display layout.
     */
    public JFrame getFrame(Display d) {
        if(displayManager==null) return null;
        return displayManager.getFrame();
    }
    /**
     *
     * Returns the current (active) displayed Display.
     */
	public Display getActiveDisplay() {
		// When tabs exist but none is selected, the first tab is selected as a side effect, which
		// fires stateChanged().
		if (tabPane==null || tabPane.getTabCount()<=0) return null;
		int sel=tabPane.getSelectedIndex();
		if (sel==-1) {
			tabPane.setSelectedIndex(0);
			sel=0;
		}
        return (Display)displayList.get(sel);
    }

    /**
     *
     * Set the active Display for this layout manager.  The JTabbedPane will
     * bring the Display to the forefront and notify the DisplayManager.
     *
     * @param d  The Display to activate.
     *
     * @returns True if the Display is in the tabbed pane, else false.
     */        
	public boolean setActive(Display d) {
        if (d==null) return false;
        int idx=-1;
        for (int i=0; i<displayList.size(); i++) {
            if (d==(Display)displayList.get(i)) {
                idx=i;
                break;
            }
        }
		if (tabPane==null) return false;
        if(idx!=-1 && tabPane.getTabCount()>idx) {
			// setSelectedIndex() fires no event if the tab is already selected, so the
			// DisplayManager is notified here explicitly. When the selection does change, it may
			// be notified twice.
			tabPane.setSelectedIndex(idx);
            if (displayManager!=null) displayManager.displayActivated(
            (Display)displayList.get(idx));
			return true;
        } else return false;
	}

    /**
     *
     * Set the active Display for this layout manager according to its name.
     * The JTabbedPane will bring the Display associated with the Display name
     * to the forefront and notify the DisplayManager.
     *
     * @param name  The name of the Display to activate.
     *
     * @returns True if the Display is in the tabbed pane, else false.
     */        
	public boolean setActive(String name) {
        if (name==null || name.length()<=0) {
            return false;
        }
        int idx=-1;
        for (int i=0; i<displayList.size(); i++) {
            Display d=(Display)displayList.get(i);
            // The name is compared exactly; spaces are not converted to underscores.
            if ((d.getName()).equals(name)) {
                idx=i;
                break;
            }
        }
		if (tabPane==null) return false;
        if(idx!=-1 && tabPane.getTabCount()>idx) {
			tabPane.setSelectedIndex(idx);
            if (displayManager!=null) displayManager.displayActivated(
            (Display)displayList.get(idx));
			return true;
        } else return false;
	}

    /**
     *
     * Removes the tab displays whose CLOSE_ACTION property is DISPOSE_ON_CLOSE.
     */        
	public void closeAllTabs() {
        if(displayList==null) return;
        for(int i=0; i<displayList.size(); i++) {
            Display d=(Display)displayList.get(i);
            String close_action=(String)d.getProperty("CLOSE_ACTION");
            if(close_action!=null && close_action.equalsIgnoreCase("DISPOSE_ON_CLOSE")) {
                if(displayManager!=null) displayManager.removeDisplay(d);
                else removeDisplay(d);
                // Steps back because removal shifts later entries down one. This assumes the
                // Display really left displayList, or the same index is checked again.
                i--;
            }
        }
	}

}
