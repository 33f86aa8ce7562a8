package com.misarel.genlib.awt.display;

import com.misarel.genlib.util.ConfigParam;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
*
* Concrete layout class that allows multiple Displays to be displayed
* either as tabs on a JTabbedPane or each in its own JFrame.<br>
* A Display that wants its own JFrame implements the FramePreference
* interface; one that wants a tab implements TabPreference.  The
* RuntimePreference interface lets a Display choose at run time.  Without
* any preference, the layout's default (useFramePreference() or
* useTabPreference()) is used.
*<p>
* The content pane of a display frame is set to a BorderLayout.  The Display
* component is placed in the center, a horizontal toolbar to the north, a
* vertical toolbar to the east and a status bar to the south.
*<p>
* Frame placement (location, size and iconified state) is stored in and
* restored from the layout's ConfigParam.
*
*/
public final class TabFrameDisplayLayout extends DisplayLayout 
        implements ActionListener,
                   ChangeListener,
                   WindowListener {

    /**
     * Only Displays on tabs are in displayList, index-parallel with the tabs. Displays in their
     * own frames are in displayMap and frameMap, which are always kept in step.
     */
    protected JTabbedPane tabPane;
    protected List<Display> displayList;
    protected Map<Display,JFrame> displayMap;
    protected Map<JFrame,Display> frameMap;
    /**
     * Non-null only while a separately framed Display's window is the active one. When it is null,
     * the tab selection decides.
     */
    protected Display activeDisplay;
    protected ConfigParam cfgParams;
    protected boolean framePreference;

    /**
     *
     * Create a TabFrameDisplayLayout object.
     *
     * @param dm  The DisplayManager that will manage the layout.
     */
    public TabFrameDisplayLayout(DisplayManager dm) {
        super(dm);
        createPanel();
        displayList=new ArrayList<Display>(1);
        displayMap=new HashMap<Display,JFrame>(11);
        frameMap=new HashMap<JFrame,Display>(11);
        cfgParams=null;
        framePreference=true; //By default, Displays should appear in their own frame.
    }

//Methods implementing abstract methods of DisplayLayout
    /**
     *
     * Returns the name of the layout.  Displays can check the layout type by
     * compareing the names using String.equals() and can instruct their preferences
     * by implementing the RuntimePreference interface.
     */
    public String getName() {
        return "TabFrame Display Layout";
    }

    /**
     *
     * Add this layout to its DisplayManager.  The panel will be added to the default,
     * BorderLayout.CENTER, and put in view.
     *
     */
    public void initialize() {
        // The listener is added to the main frame only once, even if initialize() is repeated; a
        // duplicate would make each window event run twice. A DisplayManager frame and layout
        // component must exist.
        JFrame frm=displayManager.getFrame();
        java.util.List wlist= Arrays.asList(frm.getWindowListeners());
        if (!wlist.contains(this)) {
            displayManager.getFrame().addWindowListener(this);
        }
        if (tabPane==null) createPanel();
        Container c=displayManager.getDisplayLayoutComponent();
        c.add(tabPane, BorderLayout.CENTER);
        // Frames hidden by HIDE_ON_CLOSE stay in frameMap and are shown again here.
        Iterator iter=frameMap.keySet().iterator();
        while(iter.hasNext()) {
            frm = (JFrame) iter.next();
            if(!frm.isShowing()) frm.setVisible(true);
        }
        setConfigParams(cfgParams);
    }


    /**
     *
     * Add a Display for this layout to manage.
     *
     * @param disp  The Display to add.
     */

    public void addDisplay(Display disp) {
        // A component that is itself a JFrame always keeps its own frame, whatever the preference
        // says.
        Component c=disp.getDisplay();
        //Add the display to the tabbed pane.
        if(!(c instanceof JFrame) && requestsTabPreference(disp)) {
            if (tabPane==null) createPanel();
            //Determine where to place the Display.
            //By default, a Display is appended to the end of the list.
            //However, newly added Displays can specify a priority level
            //using a property of PROPERTY_PRIORITY (by default = 0).
            //This can allow Displays to be added to the middle.
            Object dpobj=disp.getProperty(TabDisplayLayout.PROPERTY_PRIORITY);
            int dpri=(dpobj!=null) ? Integer.parseInt(dpobj.toString().trim()) : 0;
            int pos;
            //Find the correct spot and place it accordingly.
            for(pos=displayList.size(); pos>0; pos--) {
                Display d=(Display)displayList.get(pos-1);
                Object pobj=d.getProperty(TabDisplayLayout.PROPERTY_PRIORITY);
                int pri=(pobj!=null) ? Integer.parseInt(pobj.toString().trim()) : 0;
                if(pri>=dpri) break; //Place it here.
            }
            
            displayList.add(pos, disp);
            tabPane.add(disp.getDisplay(), pos);
            tabPane.setTitleAt(pos, disp.getName());
            // disp is now in displayList, so this brings the DisplayManager's main frame forward.
            getFrame(disp).toFront();
            return;
        }
        JFrame frm=null;
        if(c instanceof JFrame) {
            frm=(JFrame)c;
            frm.getContentPane().setLayout(new BorderLayout());
        } else {
            frm=new JFrame(disp.getName());
            Container c_=frm.getContentPane();
            c_.setLayout(new BorderLayout());
            c_.add(c, BorderLayout.CENTER);
        }
        
        frm.toFront();
        setGuiWidgets(frm, disp);
        // CLOSE_ACTION is compared ignoring case. An unknown or missing value keeps HIDE_ON_CLOSE,
        // which leaves the frame in the maps.
        int close_op=JFrame.HIDE_ON_CLOSE;
        String closeAction=(String)disp.getProperty("CLOSE_ACTION");
        if(closeAction!=null) {
            if(closeAction.equalsIgnoreCase("DISPOSE_ON_CLOSE")) close_op
                =JFrame.DISPOSE_ON_CLOSE;
            else if(closeAction.equalsIgnoreCase("DO_NOTHING_ON_CLOSE")) close_op
                =JFrame.DO_NOTHING_ON_CLOSE;
        }
        frm.setDefaultCloseOperation(close_op);
        frm.addWindowListener(this);
        
        //Add the Frame to the local Maps in both directions.
        displayMap.put(disp, frm);
        frameMap.put(frm, disp);
        frm.pack();
        //Apply any loaded placement parameters.
        setFrameConfigParams(frm);
        frm.setVisible(true);
    }

    /**
     *
     * Remove a Display from this layout manager.
     *
     * @param d  The Display to remove.
     */
    public void removeDisplay(Display d) {
        //Display is on default pane?
        int idx;
        // A tabbed Display is only removed from its tab and not disposed. A framed Display's
        // window is disposed.
        if((idx=displayList.indexOf(d))>-1) {
            displayList.remove(idx);
            if(tabPane!=null) tabPane.remove(idx);
        }
        //The Display must be on it's own frame.
        else {
            JFrame frm=displayMap.get(d);
            if(frm==null) return;
            // The map entries are removed before dispose(), so the windowClosed() that follows
            // finds no Display and does not call back into the DisplayManager.
            frameMap.remove(frm);
            displayMap.remove(d);
            frm.dispose();
        }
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
        if(displayMap.get(dis)!=null) return true;
        return false;
    }

    /**
     *
     * Returns the Frame assigned with the inputed Display.
     * If the inputed Display is on the tabbed pane, then the
     * DisplayManager's frame will be returned.
     *
     * @param d  The Display to get the Frame from.
     *
     * @returns Frame that contains the display.
     */
    public JFrame getFrame(Display d) {
        //is tabbed display?
        if(displayList.contains(d)) {
            // Returns null for a Display this layout does not manage.
            return displayManager.getFrame();
        } else return (JFrame)displayMap.get(d);
    }

    /**
     *
     * Remove this layout from its DisplayManager.  The Display frames are
     * disposed and the tabbed pane is removed.
     */
    public void dispose() {
        Iterator iter=this.frameMap.keySet().iterator();
        while(iter.hasNext()) {
            JFrame frm=(JFrame)iter.next();
            // Each listener is removed before its frame is disposed, so windowClosed() does not
            // call the DisplayManager while frameMap is being iterated and cleared.
            frm.removeWindowListener(this);
            frm.removeAll();
            frm.dispose();
        }
        displayMap.clear();
        frameMap.clear();
        displayList.clear();
        if (tabPane!=null) {
            tabPane.removeAll();
            tabPane.removeChangeListener(this);
            Container c=displayManager.getDisplayLayoutComponent();
            if(c!=null) c.remove(tabPane);
            tabPane=null;
        }
        displayManager.getFrame().removeWindowListener(this);
        removeDefaultMenus();
    }

    /**
     *
     * Returns the current (active) displayed Display.
     */
    public Display getActiveDisplay() {
        // An active framed Display takes precedence. Otherwise the selected tab is used, and the
        // first tab is selected if none is.
        if(activeDisplay!=null) return activeDisplay;
        if(displayList.size()>0) {
            if (tabPane==null) return null;
            int idx=tabPane.getSelectedIndex();
            if(idx==-1) {
                tabPane.setSelectedIndex(0);
                idx=0;
            }
            return (Display)displayList.get(idx);
        }
        return null;
    }

    /**
     *
     * Set the active Display for this layout manager.  The Display is brought
     * to the forefront and the DisplayManager is notified.
     *
     * @param d  The Display to activate.
     *
     * @returns True if the Display is managed by this layout, else false.
     */        
    public boolean setActive(Display d) {
        int idx;
        //Is it on the tabbed pane?
        if((idx=displayList.indexOf(d))!=-1) {
            if(tabPane==null) return false;
            // If the selection changes, stateChanged() also notifies the DisplayManager, so it may
            // be told twice.
            tabPane.setSelectedIndex(idx);
        }
        //Is the Display in its own frame?
        else if (displayMap.get(d)==null) return false;
        //Display is in the layout. Set it to front.
        displayManager.displayActivated(d);
        getFrame(d).toFront();
        return true;
    }


    /**
     *
     * Set the active Display for this layout manager according to its name
     * (tab title or frame title).
     *
     * @param name  The name of the Display to activate.
     *
     * @returns True if the Display is managed by this layout, else false.
     */        
    public boolean setActive(String name) {
        int idx;
        //Is the Display in the TabPanel?
        if(tabPane!=null && (idx=tabPane.indexOfTab(name))!=-1) {
            Display d=(Display)displayList.get(idx);
            return setActive(d);
        }
        //Is the Display on its own JFrame?
        else {
            Iterator iter=frameMap.keySet().iterator();
            JFrame frm;
            // A frame built here is titled with the Display name, but a Display that is itself a
            // JFrame keeps its own title. If titles repeat, the first match in HashMap order wins.
            while(iter.hasNext()) {
                frm=(JFrame)iter.next();
                if(frm.getTitle().equals(name)) {
                    return setActive(frameMap.get(frm));
                }
            }
        }
        return false;
    }

    /**
     *
     * Tell the manager if the Display should manage widget properties
     * such as menu and toolbar.
     *
     * @returns True if the Display is in its own frame, false if it is
     * on the tabbed pane.
     */
    public boolean managesGuiWidgets(Display d) {
        //Return true if the Display is not on the JTabbled pane.
        //Thus, only Displays associated with their own Frame are managed.
        if(d!=null && !displayList.contains(d)) return true;
        return false;
    }
    /**
     *
     * This layout adds no default menus.
     */
    public void addDefaultMenus() {
    }

    /**
     *
     * This layout has no default menus to remove.
     */
    public void removeDefaultMenus() {
    }

//Methods to set and get activity status of Displays and set Display order of display.
    public void setConfigParams(ConfigParam cp) {
        if(cp==null) return;
        cfgParams=cp;
        if(frameMap.size()>0) {
            for(int i=0; i<cfgParams.getSubParamCount(); i++) {
                ConfigParam p=cfgParams.getSubParam(i);
                String key=p.getKey();
                Iterator iter=frameMap.keySet().iterator();
                while(iter.hasNext()) {
                    JFrame frm=(JFrame)iter.next();
                    // Each sub-param key is compared with a frame title whose spaces are replaced
                    // by underscores. The first matching frame takes that placement.
                    if(frm.getTitle().replace(' ', '_').equals(key)) {
                        setFrameConfigParams(frm, p);
                        break;
                    }
                }
            }
        }
        //The config file stores the display name as "-NONE-" if none of the displays
        //were active.
        ConfigParam p=cfgParams.getSubParam("ACTIVE_DISPLAY");
        // The stored value has underscores where the name had spaces, so it is matched against
        // the Display names in the same form.
        if(p!=null && !"-NONE-".equals(p.getValue())) {
            Display d=findDisplayByKey(p.getValue());
            if(d!=null) setActive(d);
            else setActive(p.getValue());
        }
    }

    private Display findDisplayByKey(String key) {
        for(Display d : displayList) {
            if(d.getName().replace(' ', '_').equals(key)) return d;
        }
        for(Display d : displayMap.keySet()) {
            if(d.getName().replace(' ', '_').equals(key)) return d;
        }
        return null;
    }


    public ConfigParam getConfigParams() {
        if( cfgParams==null) cfgParams=new ConfigParam(getName().replace(' ', '_'));
        Display d = getActiveDisplay();
        String name = (d!=null) ? d.getName() : "-NONE-";
        // Entries are only set, never removed, so a frame that closed keeps its placement entry.
        // addDisplay() reuses it when a frame with the same title returns.
        cfgParams.setSubParam("ACTIVE_DISPLAY", name.replace(' ', '_'));
        if(frameMap.size()>0) {
            Iterator iter=frameMap.keySet().iterator();
            while(iter.hasNext()) {
                JFrame frm=(JFrame)iter.next();
                int x=frm.getX();
                int y=frm.getY();
                int width=frm.getWidth();
                int height=frm.getHeight();
                String key=(frm.getTitle()).replace(' ', '_');
                // Format is "x,y,width,height", with ",ICONIZED" appended when minimized, e.g.
                // "40,40,1280,720,ICONIZED".
                String value=x + "," + y + "," + width + "," + height;
                if(frm.getState()==JFrame.ICONIFIED) value += ",ICONIZED";
                cfgParams.setSubParam(key, value);
            }
        }
        return cfgParams;
        
    }

//Methods to handle events.
    public void actionPerformed(ActionEvent evt) {
        String cmd=evt.getActionCommand();
		// Matched ignoring case; any other command is ignored.
		if (cmd.equalsIgnoreCase("CLOSE ALL"))
		{
            removeAllDisplays();
        } 
    }

    public void stateChanged(ChangeEvent evt) {
        int sel=tabPane.getSelectedIndex();
        if(sel>=0 && sel<tabPane.getComponentCount()) {
            Display d=(Display)displayList.get(sel);
            d.setActive(true);
            displayManager.displayActivated(d);
        }
    }

    public void windowActivated(WindowEvent evt) {
        JFrame frm=(JFrame)evt.getWindow();
        // Activating the main frame hands control back to the tab selection. The manager is only
        // notified if a framed Display had been active.
        if(frm==displayManager.getFrame()) {
            if(activeDisplay!=null) {
                activeDisplay=null;
                Display d=getActiveDisplay();
                displayManager.displayActivated(d);
            }
        } else {
            Display d=frameMap.get(frm);
            if(activeDisplay!=d) {
                // The previous framed Display is deactivated before the new one is recorded and
                // notified.
                if(activeDisplay!=null) activeDisplay.setActive(false);
                activeDisplay=d;
                displayManager.displayActivated(d);
                d.setActive(true);
            }
        }
    }
    
    public void windowDeactivated(WindowEvent evt) {
    }
    public void windowClosed(WindowEvent evt) {
        //If the window that was closed was the base frame,
        //then do nothing.  If is was a managed window, then set
        //the activeDisplay to null and allow the getActiveDisplay()
        //method to find the active.
        JFrame f=(JFrame)evt.getWindow();
        // Closing the main frame is ignored here.
        if(f==displayManager.getFrame()) return;
        Display d=(Display)frameMap.get(f);
        if(d==null) return;
        d.setActive(false);
        // HIDE_ON_CLOSE frames stay in the maps so that initialize() can show them again. Only
        // DISPOSE_ON_CLOSE frames are removed from the DisplayManager.
        if(f.getDefaultCloseOperation()==JFrame.DISPOSE_ON_CLOSE) {
            displayManager.removeDisplay(d);
        }
        activeDisplay=null;
    }
    public void windowClosing(WindowEvent evt) {
    }
    public void windowIconified(WindowEvent evt) {
    }
    public void windowDeiconified(WindowEvent evt) {
    }
    public void windowOpened(WindowEvent evt) {
    }

//Methods to handle Display preference.
    /**
     *
     * Set the Display placement preference to be frame.
     * This is used when a Display has not provided an intrinsic default.
     */
    public void useFramePreference() {
        framePreference=true;
    }
    /**
     *
     * Set the Display placement preference to be tab.
     * This is used when a Display has not provided an intrinsic default.
     */
    public void useTabPreference() {
        framePreference=false;
    }

//Internal implementation methods
    protected boolean requestsTabPreference(Display d) {
        //First, check for runtime instructions.
        if(d instanceof RuntimePreference) {
            // TabPreference.class means tab and FramePreference.class means frame. Any other class
            // uses the layout default. null falls through to the marker interfaces.
            Class c=((RuntimePreference)d).getRuntimePreference(this);
            if(c!=null) {
                if(c==TabPreference.class) return true;
                else if(c==FramePreference.class) return false;
                else return !framePreference;
            }
        }
        if(d instanceof TabPreference) return true;
        if(d instanceof FramePreference) return false;
        //If there are no intrinsic preferences, then return the layout's default.
        return !framePreference;
    }

    protected void setFrameConfigParams(JFrame frm) {
        if(cfgParams!=null) {
            for(int i=0; i<cfgParams.getSubParamCount(); i++) {
                ConfigParam p=cfgParams.getSubParam(i);
                if(p.getKey().equals(frm.getTitle().replace(' ', '_'))) {
                    setFrameConfigParams(frm, p);
                    return;
                }
            }
        }
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int h=screen.height;
        int w=screen.width;
        // With no stored placement, the frame goes at (40,40) at two thirds of the screen, e.g.
        // 1280x720 on a 1920x1080 screen.
        frm.setBounds(
            40,
            40,
            (2*w)/3,
            (2*h)/3
        );
    }

    //locationString contains tokens for x y w h icon
    protected void setFrameConfigParams(JFrame frm, ConfigParam p) {
        try {
            int x, y;
            boolean icon;
            String value=p.getValue();
            StringTokenizer tok=new StringTokenizer(value, ",");
            //Should contain at least 4 tokens.
            if(tok.countTokens()<4) return;
            x=Integer.parseInt(tok.nextToken());
            y=Integer.parseInt(tok.nextToken());
            int width=Integer.parseInt(tok.nextToken());
            int height=Integer.parseInt(tok.nextToken());
            icon=(value.indexOf("ICONIZED")!=-1);
            //Keep the frame within the screen.
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            int h=screen.height;
            int w=screen.width;
            // On a 1920x1080 screen, "2000,50,400,300" moves x to 1520 so the frame ends at the
            // right edge. If width exceeds the screen, x goes negative, is raised to 0, and the
            // width is cut to the screen width.
            if(x>w) x=w-width;
            if(y>h) y=h-height;
            if(x<0) x=0;
            if(y<0) y=0;
            if((x+width)>w) width=w-x;
            if((y+height)>h) height=h-y;
            frm.setBounds(x, y, width, height);
            if(icon) frm.setState(JFrame.ICONIFIED);
            
        } catch (Exception e) {
            System.err.println("Exception setting placement parameters for " + p + "\n  " + e);
        }
    }

    /**
     *
     * Remove all Displays from the view.  This method is called internally
     * when the "CLOSE ALL" action is performed.
     */
    protected void removeAllDisplays() {
        // Tabs are removed first, then frames.
        removeTabDisplays();
        removeFrameDisplays();
    }
    protected void removeTabDisplays() {
        // Ends only if the DisplayManager's removeDisplay() takes the Display out of displayList.
        while(displayList.size()>0) {
            Display d=(Display)displayList.get(0);
            displayManager.removeDisplay(d);
        }
    }
    protected void removeFrameDisplays() {
        Iterator iter=new ArrayList<JFrame>(frameMap.keySet()).iterator();
        while(iter.hasNext()) {
            JFrame frm=(JFrame)iter.next();
            displayManager.removeDisplay(frameMap.get(frm));
        }
    }

    /**
     * The Display already fills CENTER; the toolbars take NORTH and EAST, and the status bar takes
     * SOUTH.
     */
    protected void setGuiWidgets(JFrame frm, Display d) {
        if(frm==null || d==null) return;
        JToolBar hbar, vbar;
        if(d instanceof DisplayableToolBar) {
            hbar=((DisplayableToolBar)d).getHorizontalToolBar();
            vbar=((DisplayableToolBar)d).getVerticalToolBar();
            //The horizontal toolbar goes north, the vertical one east.
            if(hbar!=null) frm.getContentPane().add(hbar, BorderLayout.NORTH);
            if(vbar!=null) frm.getContentPane().add(vbar, BorderLayout.EAST);
        }
        if(d instanceof DisplayableStatusBar) {
            JComponent sbar=((DisplayableStatusBar)d).getStatusBar();
            if(sbar!=null) frm.getContentPane().add(sbar, BorderLayout.SOUTH);
        }
    }



    protected void createPanel() {
        tabPane= new JTabbedPane(javax.swing.JTabbedPane.TOP);
        tabPane.addChangeListener(this);
        tabPane.setOpaque(true);
    }
}
