package com.misarel.genlib.awt.display;

import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.awt.menu.MenuPart;
import com.misarel.genlib.util.ConfigParam;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * This class provides a centralized administrator for the default Frame Layout mechanism.
 * It assumes control of two functions:
 * <P>
 * <UL>
 * <LI>Maintaining a Map of Displays</LI>
 * <LI>Controlling their geometry</LI>
 * </UL>
 * The Frame Layout mechanism places a Display into its own JFrame.  The Frame Layout manages
 * both the control of the child frames and the display mechanism itself.  It will provide a
 * Window menu option on the main Application Frame to do this.
 */
public class FrameDisplayLayout extends DisplayLayout implements WindowListener, ActionListener {

    /** Defines the symbolic name for the Frame Display Layout.
     */
    protected String layoutName = "Frame Display Layout";

  /** The Map holding the Frames used for this layout. */
  private Map<Display, JFrame> displayMap = new HashMap<Display, JFrame>();
  
  /** The Map to hold the Displays for a given Frame. */
  private Map<JFrame, Display> frameMap = new HashMap<JFrame, Display>();
  
  /** The currently active Window. */
  private Display activeDisplay;
  
  /** The Component to use as a dummy for the Frame Layout, like a DummyHolder on the code pane */
  private JPanel dummyHolder;
  
  /** The default Window menu items of this layout. */
  private MenuList dMenus;

  /** ConfigParams used to hold the default parameters for the Frame Layouts. */
  private ConfigParam cfgParams;
  
  /** Whether this class has been initialized.*/
  private boolean initialized;
  
  /** Is the display layout disposing of itself */
  private boolean isDisposing;
  
  /** A flag to insure Menus are only added once */
  private boolean menusAdded = false;
  
  /** These variables will hold bounds/position of the parent frame, 
   *  before the frame is added.
   *  They provide a mechanism to restore previous location.
   */
  private int managerXLoc;
  /**
   * A value of -1 in any of these four means no stored bounds. All four must be set before the
   * manager frame is moved.
   */
  private int managerYLoc;
  private int managerXSize;
  private int managerYSize;
  private Rectangle managerOldBounds;
  
  /**
   * Constructor
   * @param dm the Display Manager that is managing this Display Layout
   */
  public FrameDisplayLayout( DisplayManager dm ) {
	  super( dm );
	  this.isDisposing = false;
	  this.initialized = false;
	  this.cfgParams = null;
	  this.managerXLoc = -1;
	  this.managerYLoc = -1;
	  this.managerXSize = -1;
	  this.managerYSize = -1;
	  this.managerOldBounds = null;
	  this.dMenus = null;
  }
  
	/** Return the name of this DisplayLayout */ 
	public String getName() {
		return new String( this.layoutName );
	}
  
	/** Adds the Window menu of this layout to the application menus.
	 *  The menu items use this class as the ActionListener.
	 */
	public void addDefaultMenus() {
		
		// Guard against adding the Window menu to the application twice.
		if( this.menusAdded ) return;
		
		if( this.dMenus == null ) {
			
			// Built only once. The same MenuList is reused on every later add and remove.
			this.dMenus = new MenuList( "Window" );
			this.dMenus.add( new MenuPart( new JSeparator() ));
			
			JMenuItem mi;
			this.dMenus.add( new MenuPart( mi = new JMenuItem("Cascade")));
			// The action command defaults to the label, which actionPerformed matches
			// case-insensitively.
			mi.addActionListener( this );
			
			this.dMenus.add( new MenuPart( mi = new JMenuItem("Tile Horizontally")));
			mi.addActionListener( this );
			
			this.dMenus.add( new MenuPart( mi = new JMenuItem("Tile Vertically")));
			mi.addActionListener( this );
			
			this.dMenus.add( new MenuPart( new JSeparator() ));
			
		}
		
		// Only added while this is the manager's current layout. Otherwise menusAdded stays false
		// and initialize adds them later.
		if( this.displayManager != null && this.displayManager.getDisplayLayout() == this ) {
			this.displayManager.addApplicationMenus( this.dMenus, this );
			this.menusAdded = true;
		}
	}

	public void removeDefaultMenus() {
		
		// Removal is keyed by this object, the same key passed to addApplicationMenus.
		if( this.dMenus == null || !this.menusAdded ) return;
		System.err.println("****** Removing default framelayout menus ******");
		
		if( this.displayManager != null ) {
			this.displayManager.removeApplicationMenus(this);
			this.menusAdded = false;
		}
	}

	/** Initialization, setup before adding frames
	 */
	public void initialize() {
	  
	  // Cleared so that, once reused after dispose, closed windows are reported to the manager
	  // again.
	  this.isDisposing = false;
	  
	  // Add our own menus to the main Menu System of the DisplayManager
	  if( this.dMenus != null && !this.menusAdded && this.displayManager != null ) {
		  
		  System.err.println("***** Adding framelayout menus for SURE in initialize() *****");
		  
		  this.displayManager.addApplicationMenus( this.dMenus , this );
		  this.menusAdded = true;
	  }
	  
	  // Add our dummy holder component
	  Container c = this.displayManager.getDisplayLayoutComponent();
	  // A fresh holder is added on each initialize; dispose removes it again.
	  if( c != null ) c.add( this.dummyHolder = new JPanel() );

	  // Make every frame that is not already showing visible
	  Iterator keys = this.frameMap.keySet().iterator();
	  // addDisplay leaves frames hidden until the layout is initialized, so they are shown here.
	  while( keys.hasNext() ) {
		  JFrame frm = (JFrame)keys.next();
		  if( frm == null ) continue;
		  if( frm.isShowing() ) continue;
		  frm.setVisible(true);
	  }

	  if( this.displayManager != null ) {
		  // Saved before any change so dispose can put the manager frame back where it was.
		  this.managerOldBounds = this.displayManager.getFrame().getBounds();
		  
		  // Set the geometry of the manager frame from the cfg file
		  if( this.managerXLoc != -1 && this.managerYLoc != -1 && 
			  this.managerXSize != -1 && this.managerYSize != -1 ) {
			  this.displayManager.getFrame().setBounds( this.managerXLoc, this.managerYLoc, this.managerXSize, this.managerYSize );
		  } 
	  }
	  // Stored settings place the frames; without them the frames are cascaded. initialized is
	  // still false here, so setConfigParams does not move the manager frame again.
	  if( this.cfgParams != null ) {
		  this.setConfigParams( cfgParams );
	  } else {	  
		  this.cascade();
	  }
	  
	  // Make sure the Application Frame is active
	  if( this.displayManager != null ) this.displayManager.getFrame().toFront();
	  
	  this.initialized = true;
  }

  /** Cleanup any resources and remove references
   */
  public void dispose() {
	 
	  // windowClosed checks this so the manager is not told about frames the layout disposes
	  // itself.
	  this.isDisposing = true;
	  this.initialized = false;
	  
	  // Do this first so we don't notify the DisplayManager when the Window closes
	  Iterator keys = this.frameMap.keySet().iterator();
	  while( keys.hasNext() ) {
		JFrame frm = (JFrame)keys.next();
		if( frm == null ) continue;
		// The listener is removed before dispose, so the windowClosed events it posts never reach
		// this layout.
		frm.removeWindowListener(this);
		frm.removeAll();
		frm.dispose();
	  }
	  // The two maps are inverses of each other and are always cleared together.
	  this.displayMap.clear();
	  this.frameMap.clear();
	  
	  // Delete the "dummy" holder
	  if( this.displayManager != null ) {
		  Container c = this.displayManager.getDisplayLayoutComponent();
		  // A layout never initialized has no holder to remove.
		  if( c != null && this.dummyHolder != null ) c.remove( this.dummyHolder );

		  // Update the configuration parameters for our Frame
		  this.managerXLoc  = this.displayManager.getFrame().getX();
		  this.managerYLoc  = this.displayManager.getFrame().getY();
		  this.managerXSize = this.displayManager.getFrame().getWidth();
		  this.managerYSize = this.displayManager.getFrame().getHeight();
		  
		  // Remove our menus from the main Menu System
		  this.removeDefaultMenus();
		  
		  // Reset the Frame size and location to what it was before we
		  // started using the frame for this DisplayLayout
		  if( this.managerOldBounds != null ) this.displayManager.getFrame().setBounds( this.managerOldBounds );
	  }
  }
   
  /**
   * Method that gets a Display into the system.
   * @param d The GUI Display to manage
   */
  public void addDisplay(Display d) {
	
	if( d == null ) return;
	
	JFrame frm = null;
	
	Container c = d.getDisplay();
	String title = d.getName();
	
	// Set up the Frame
	if( c instanceof JFrame ) {
		
		// A Display that is already a JFrame is used as is. Its content pane is kept if it has a
		// BorderLayout, else wrapped in one, because setGuiWidgets places bars by BorderLayout position.
		frm = (JFrame)c;
		if( title == null ) title = frm.getTitle();
		Container pane = frm.getContentPane();
		if( !(pane.getLayout() instanceof BorderLayout) ) {
			JPanel holder = new JPanel( new BorderLayout() );
			holder.add( pane, BorderLayout.CENTER );
			frm.setContentPane( holder );
		}
		
	} else {
		
		// Create our own JFrame for this Display
		frm = new JFrame( title );
		frm.getContentPane().setLayout( new BorderLayout() );
		
		Container con = frm.getContentPane();
		if( con != null ) con.add( c, BorderLayout.CENTER );
	}
	
	if( frm == null ) return;
	
	frm.toFront();
    
    // Set any GUI Components (Toolbar and Status Bar) that this 
	// Display has for the Manager
	this.setGuiWidgets( frm, d );
	
	// The CLOSE_ACTION property picks the close behavior. Any other or missing value means
	// HIDE_ON_CLOSE, which fires no windowClosed, so a hidden Display stays registered.
	int close_op = JFrame.HIDE_ON_CLOSE;
	String closeAction = (String)d.getProperty("CLOSE_ACTION");
	if( closeAction != null ) {
		if( closeAction.equalsIgnoreCase("DISPOSE_ON_CLOSE") ) {
			close_op = JFrame.DISPOSE_ON_CLOSE;
		} else if( closeAction.equalsIgnoreCase("DO_NOTHING_ON_CLOSE") ) {
			close_op = JFrame.DO_NOTHING_ON_CLOSE;
		}
	}
	frm.setDefaultCloseOperation( close_op );

	// Pack the frame with current display mode size
	frm.pack();
    
    // Listen for the window events of the Frame
	frm.addWindowListener( this );
	
	// Both maps are updated together; frameMap is the inverse of displayMap.
	this.displayMap.put( d, frm );
	this.frameMap.put( frm, d );
	
	// Resize and relocate the window it it exists
	this.setFrameConfigParams(  frm );
	
    // Finally make the frame visible
    if( this.initialized ) frm.setVisible( true );
  }
  
  /** Remove a Display from this Frame Layout.  Called by the Display Manager when
   * a close action is taken on the window
   */
  public void removeDisplay( Display d ) {
	  
	  if( d == null ) return;
	  JFrame frm = (JFrame)this.displayMap.get(d);
	  if( frm == null ) return;
	  
	  // Both map entries and the listener go before dispose, so the windowClosed event it posts
	  // does not reach this layout.
	  this.frameMap.remove(frm);
      this.displayMap.remove(d);
      frm.removeWindowListener(this);
      if( frm != null ) frm.dispose();
  }
  
  /**
   * Determine if a Display is currently showing
   * @param dis the display you wich to know about
   * @return true if the Display is currently displayed
   */
  public boolean isDisplayed( Display dis ) {
	  
	  // This tests membership, not visibility. A hidden frame still counts as displayed.
	  if( this.displayMap.get( dis ) != null ) return true;
	  return false;
  }
  
  public JFrame getFrame( Display d ) {

	  if( d == null ) return null;
	  return (JFrame)this.displayMap.get( d );
  }
  
  /** Returns the Display that is currently active in the Layout, or null if there is
   * no Display active
   */
  public Display getActiveDisplay() { return this.activeDisplay; }
  
  /**
   * Set a Display active for the Manager
   * @param d the Display to set active
   * @return true if the display was found and changed to active
   */
  public boolean setActive( Display d ) {
	
	  if( d == null ) return false;
	  // An unknown Display gives a null frame, which activateFrame turns into false.
	  return this.activateFrame( (JFrame)this.displayMap.get( d ) );
  }
  
  /**
   *  Set a Display active for the manager by name
   * @param name The name to search for
   * @return TRUE if the Display name was found and became active
   */
  public boolean setActive( String name ) {
	  
	  // Matched against the frame title, not Display.getName(). With duplicate titles the first
	  // one in HashMap order wins.
	  if( name == null || name.length() <= 0 ) return false;
	  
	  JFrame frm = null;
	  Iterator keys = this.frameMap.keySet().iterator();
	  while( keys.hasNext() ) {
		frm = (JFrame)keys.next();
		if( frm.getTitle().equals(name) ) break;
		frm = null;
	  }
	  
	  return this.activateFrame( frm );
  }
  
  /** Get the configuration parameter name of this layout.*/
  public String getConfigParamName() { return "FRAME_DISPLAY_LAYOUT"; } 

  /** Method to set all of the default configuration parameters
   * for the Frame Display Layout.  Generally, this will be a set of Frame sizes/locations
   * to use for the Frames.
   * @param cp the configuration parameters to use
   */
  public void setConfigParams( ConfigParam cp ) {

	  if( cp == null ) return;
	  this.cfgParams = cp;
	  // The value is "x,y,width,height", split on commas and spaces, e.g. "10, 20, 800, 600". A
	  // different token count is ignored. A non-numeric token throws NumberFormatException.
	  ConfigParam mp = cfgParams.getSubParam("MANAGER_BOUNDS");
	  
	  String value = null;
	  if( mp != null && ((value = mp.getValue()) != null) ) {
		  StringTokenizer tok = new StringTokenizer( value, ", " );
		  if( tok.countTokens() == 4 ) {
			  this.managerXLoc = Integer.parseInt( tok.nextToken() );
			  this.managerYLoc = Integer.parseInt( tok.nextToken() );
			  this.managerXSize = Integer.parseInt( tok.nextToken() );
			  this.managerYSize = Integer.parseInt( tok.nextToken() );

			  // Apply the bounds right away if already initialized
	  		  if( this.initialized && this.displayManager != null && this.managerXLoc != -1 && this.managerYLoc != -1 && this.managerXSize != -1 && this.managerYSize != -1 ) {
	  			  this.displayManager.getFrame().setBounds( this.managerXLoc, this.managerYLoc, this.managerXSize, this.managerYSize );
	  		  }
		  }
	  }
	  
	  mp = cfgParams.getSubParam("MANAGER_OLD_BOUNDS");
	  value = null;
	  if( mp != null && (( value = mp.getValue()) != null) ) {
		  StringTokenizer tok = new StringTokenizer( value, ", ");
		  if( tok.countTokens() == 4 ) {
			  this.managerOldBounds = new Rectangle();
			  this.managerOldBounds.x = Integer.parseInt( tok.nextToken() );
			  this.managerOldBounds.y = Integer.parseInt( tok.nextToken() );
			  this.managerOldBounds.width = Integer.parseInt( tok.nextToken() );
			  this.managerOldBounds.height = Integer.parseInt( tok.nextToken() );
		  }
	  }

	  // Frame entries apply only to frames already present. Frames added later pick up their entry
	  // in addDisplay.
	  if( this.frameMap == null || this.frameMap.size() <= 0 ) return;
		  
	  // Now, set the params for the contained frames (if there are any)
	  List sparams = cfgParams.getSubParams();
	  // The sub-params include MANAGER_BOUNDS and MANAGER_OLD_BOUNDS. They apply only if a frame
	  // title maps to that key.
	  for( int i=0; i < sparams.size(); i++ ) {
		  ConfigParam p = (ConfigParam)sparams.get(i);
		  String key = p.getKey();
		  Iterator frms = this.frameMap.keySet().iterator();
		  while( frms.hasNext() ) {
			  JFrame frm = (JFrame)frms.next();
			  if( frm.getTitle().replace(' ','_').equals(key) ) {
				  this.setFrameConfigParams(frm, p);
				  break;
			  }
		  }
	  }
  }

  /**
   * Return the config params for this frame layout
   * @return configparams that correspond to the current locations of the frame layout
   */
  public ConfigParam getConfigParams() {
	  
	  // When nothing was loaded, the key is the layout name with underscores,
	  // "Frame_Display_Layout".
	  if( this.cfgParams == null ) this.cfgParams = new ConfigParam( this.layoutName.replace(' ','_') );
	  if( this.displayManager != null ) {
		  this.managerXLoc  = this.displayManager.getFrame().getX();
		  this.managerYLoc  = this.displayManager.getFrame().getY();
		  this.managerXSize = this.displayManager.getFrame().getWidth();
		  this.managerYSize = this.displayManager.getFrame().getHeight();
	  }
	  // e.g. "0,0,1024,768". This stays "-1,-1,-1,-1" only if bounds were never stored or read.
	  String mvalue = this.managerXLoc + "," + this.managerYLoc + "," + this.managerXSize + "," + this.managerYSize;
	  this.cfgParams.setSubParam( "MANAGER_BOUNDS", mvalue );
	  
	  if( this.managerOldBounds != null ) {
		  mvalue = this.managerOldBounds.x + "," + this.managerOldBounds.y + "," + this.managerOldBounds.width + "," + this.managerOldBounds.height;
		  this.cfgParams.setSubParam( "MANAGER_OLD_BOUNDS", mvalue );
	  }
	  
	  if( this.frameMap == null || this.frameMap.size() <= 0 ) return this.cfgParams;  
	  
	  Iterator frms = this.frameMap.keySet().iterator();
	  while( frms.hasNext() ) {
		  JFrame frm = (JFrame)frms.next();
		  
		  int x = frm.getX();
		  int y = frm.getY();
		  int width = frm.getWidth();
		  int height = frm.getHeight();
		  String key = frm.getTitle().replace(' ','_');
		  String value = x + "," + y + "," + width + "," + height;
		  // Flags follow the four numbers, e.g. "30,40,800,600,ICONIZED". setFrameConfigParams
		  // looks for them by substring.
		  if( frm.getState() == JFrame.ICONIFIED ) value += ",ICONIZED";
		  if( frm.isActive() ) value += ",ACTIVE";
		  
		  // Put this value into the subparams 
		  this.cfgParams.setSubParam( key, value);
	  }
	  
	  return this.cfgParams;
  }
  
  /** Set the Frame configuration parameters for a given frame
   * @param frm The frame to determine the cfg params for 
   */  
  private void setFrameConfigParams( JFrame frm ) {
	  
	  ConfigParam p = null;
	  if( this.cfgParams != null ) {
		  
		  List sparams = this.cfgParams.getSubParams();
		  for( int i=0; i < sparams.size(); i++ ) {
			  p = (ConfigParam)sparams.get(i);
			  if( p.getKey().equals( frm.getTitle().replace(' ','_') )) break;
			  p = null;
		  }
	  }
	  if( p != null ) this.setFrameConfigParams(frm, p);
  }
  
  /**
   * Set the configuration parameters for a given Frame
   * @param frm The frame to set the configuration parameters for
   * @param p The ConfigParam to set
   * @return true if the frame was moved successfully
   * @see #setFrameConfigParams( JFrame )
   */
  private boolean setFrameConfigParams( JFrame frm, ConfigParam p ) {
	  
	  if( frm == null || p == null ) return false;
	  
	  String key = p.getKey();
	  String value = p.getValue();
	  StringTokenizer tok = new StringTokenizer( value, ", " ); 
	  // At least x, y, width and height are needed. Extra tokens are the ICONIZED or ACTIVE flags.
	  if( tok.countTokens() < 4 ) return false;

	  int x = Integer.parseInt( tok.nextToken() );
	  int y = Integer.parseInt( tok.nextToken() );
	  int width = Integer.parseInt( tok.nextToken() );
	  int height = Integer.parseInt( tok.nextToken() );
	  // The flags may appear anywhere in the value. ICONIZED wins over ACTIVE.
	  boolean icon = (value.indexOf("ICONIZED") != -1);
	  boolean active = (value.indexOf("ACTIVE") != -1);
	  
	  // Only placement errors are caught here. Number parsing above throws before this point.
	  try {
		  
		  frm.setBounds( x, y, width, height );
		  if( icon ) frm.setState(JFrame.ICONIFIED);
		  else if( active ) frm.toFront();

	  } catch( Exception e ) {
		  System.err.println("Unable to set placement parameters for " + key + ": " + e );
		  return false;
	  }
	  return true;
  }
  
  /** Inform the DisplaManager that this DisplayLayout manages the GUI
   *  of any Displays.  In this case, both the Frame and the GUI are managed
   *  by this DisplayLayout.
   */
  public boolean managesGuiWidgets( Display d ) { return true; }
  
  /** Arrange the frames in a cascade pattern
   */
  public void cascade() {
	  
	  // e.g. a 1920x1080 screen gives 1280x720 frames at (30,40), (50,70), (70,100)... in HashMap
	  // order, not insertion order.
	  Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	  int h = (int)screen.height;
	  int w = (int)screen.width;
	  int locX = 30;
	  int locY = 40;
	  
	  JFrame frm = null;
	  Iterator frms = this.frameMap.keySet().iterator();
	  while( frms.hasNext() ) {
		  frm = (JFrame)frms.next();
		  if( frm == null ) continue;
		  
		  // Change the state if necessary
		  if( frm.getState() == JFrame.ICONIFIED ) frm.setState(JFrame.NORMAL);
		  frm.setBounds( locX, locY, 2*w/3, 2*h/3 );
		  frm.toFront();
		  
		  locX += 20;
		  locY += 30;
	  }	  
  }
  
  public void tileHorizontally() {
	  
	  Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	  int h = (int)screen.height;
	  int w = (int)screen.width;

	  JFrame frm = null;
	  Iterator frms = this.frameMap.keySet().iterator();
	  
	  int numfrms = this.frameMap.size();
	  if( numfrms <= 0 ) return;
	  
	  // Rows of full width stacked from y=30. e.g. height 1080 and 3 frames give 350-pixel rows at
	  // y=30, 380, 730.
	  int mHt = (h - 30) / numfrms;
	  int mWt = w - 2;
	  int locX = 1;
	  int locY = 30;

	  while( frms.hasNext() ) {
		  frm = (JFrame)frms.next();
		  if( frm == null ) continue;; 
		  
		  // Change the state if necessary
		  if( frm.getState() == JFrame.ICONIFIED ) frm.setState(JFrame.NORMAL);
		  frm.setBounds( locX, locY, mWt, mHt );
		  locY += mHt;
	  }
  }
  
  public void tileVertically() {
	  
	  Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
	  int h = (int)screen.height;
	  int w = (int)screen.width;
	  
	  JFrame frm = null;
	  Iterator frms = this.frameMap.keySet().iterator();
	  
	  int numfrms = this.frameMap.size();
	  if( numfrms <= 0 ) return;
	  
	  // Columns of full height from x=30. e.g. width 1920 and 3 frames give 630-pixel columns at
	  // x=30, 660, 1290.
	  int mHt = (h - 32);
	  int mWt = (w - 30) / numfrms;
	  int locX = 30;
	  int locY = 30;

	  while( frms.hasNext() ) {
		  frm = (JFrame)frms.next();
		  if( frm == null ) continue;
		  
		  // Change the state if necessary
		  if( frm.getState() == JFrame.ICONIFIED ) frm.setState(JFrame.NORMAL);
		  frm.setBounds( locX, locY, mWt, mHt );
		  locX += mWt;
	  }
  }
  
  /** Close all of the windows in the Frame
   */
  public void closeAllFrames() {
	  
	  // Iterate over a copy, removing a Display changes the frame map
	  for( JFrame frm : new ArrayList<JFrame>( this.frameMap.keySet() ) ) {
		  
		  if( frm == null ) continue;
		  
		  // If disposing, remove the display from the DisplayManager
		  if( frm.getDefaultCloseOperation() == JFrame.DISPOSE_ON_CLOSE ) {
			  Display d = (Display)this.frameMap.get(frm);
			  if( d != null ) {
				  if( this.displayManager != null ) {
					  // The manager is told first; only without a manager does the layout remove
					  // the Display itself.
					  this.displayManager.removeDisplay(d);
				  } else {
					  this.removeDisplay(d);
				  }
			  } else {
				  // A frame with no Display is not in displayMap, so it is disposed directly.
				  frm.dispose();
			  }
		  } else if( frm.getDefaultCloseOperation() == JFrame.HIDE_ON_CLOSE ) {
			  frm.setVisible(false);
		  }
	  }
  }
  
  /** Set the GUI Toolbar and Status Bar for the Application
   * @param frm the Frame associated with the Display
   * @param d the Display to set the GUI for
   */
  private void setGuiWidgets(  JFrame frm, Display d ) {
    
	if( frm == null || d == null ) return;
	if( d instanceof DisplayableToolBar ) {
	
		JToolBar hToolBar = ((DisplayableToolBar)d).getHorizontalToolBar();
		JToolBar vToolBar = ((DisplayableToolBar)d).getVerticalToolBar();
		if( hToolBar != null ) {
			// The Display itself is at CENTER, so toolbars take NORTH and EAST and the status bar
			// SOUTH.
			frm.getContentPane().add( hToolBar, BorderLayout.NORTH );
		}
		if( vToolBar != null ) {
			frm.getContentPane().add( vToolBar, BorderLayout.EAST );
		}
	}
	if( d instanceof DisplayableStatusBar ) {
		
		JComponent statusBar = ((DisplayableStatusBar)d).getStatusBar();
		if( statusBar != null ) {
			frm.getContentPane().add( statusBar, BorderLayout.SOUTH );
		}
	}
  }
  
  /**
   * Bring a frame to the front and make it Active
   * @param frm the frame to set the active status
   * @return true if the frame was found and set to Active
   */
  private boolean activateFrame( JFrame frm ) {
	  
	  if( frm == null ) return false;
	  try {
		  // Shown, then restored from an icon, then raised, so a hidden or iconified frame still
		  // comes to the front.
		  if( !frm.isVisible() ) frm.setVisible(true);
		  if( frm.getState() == JFrame.ICONIFIED ) frm.setState(JFrame.NORMAL);
		  frm.toFront();
		  
	  } catch( Exception e ) {
		  System.err.println( "Unable to set Display " + frm.getTitle() + " active: " + e );
		  return false;
	  }  
	  return true;
  }
  
  /**
   * Main Action Processing for the Window menu commands
   */
  public void actionPerformed(ActionEvent e) {

	String cmd = e.getActionCommand();
	
	// Commands come from the Window menu labels. "CLOSE ALL" and the short "TILE ..." forms are
	// accepted too.
	if( cmd.equalsIgnoreCase("CASCADE") ) {
		
		this.cascade();
		
	} else if( cmd.equalsIgnoreCase("TILE HORIZONTALLY") || cmd.equalsIgnoreCase("TILE HORIZONTAL") ) {
		
		this.tileHorizontally();

	} else if( cmd.equalsIgnoreCase("TILE VERTICALLY") || cmd.equalsIgnoreCase("TILE VERTICAL") ) {
		
		this.tileVertically();
		
	} else if( cmd.equalsIgnoreCase("CLOSE ALL") ) {
		
		this.closeAllFrames();
	}
  }

  /**
   * Catch the message that a Window has been focused
   */
  public void windowActivated(WindowEvent e) {
	  
	  JFrame frm = (JFrame)e.getWindow();
	  Display d = (Display)this.frameMap.get(frm);
	  // Nothing happens when the same Display is activated again. Otherwise the old one is made
	  // inactive before the new one is recorded and the manager is told.
	  if( this.activeDisplay != d ) {
		  
		  if( this.activeDisplay != null ) this.activeDisplay.setActive(false);
		  this.activeDisplay = d;
		  if( this.displayManager != null ) this.displayManager.displayActivated( d );
		  d.setActive(true);
	  }
  }
  
  /**
   * Catch the event letting us know the window is no longer focused, and mark
   * its Display as inactive.
   */
  public void windowDeactivated( WindowEvent e ) {
  	  
      JFrame frm = (JFrame)e.getWindow();
      Display d = (Display)this.frameMap.get(frm);
      if( d != null ) d.setActive(false);
      // Cleared on every deactivation, so getActiveDisplay is null while focus is outside these
      // frames.
      this.activeDisplay = null;
  }

  /**
   * When a window is closed, this method gets called
   * @param e the Window Event that initiated the call
   */
  public void windowClosed(WindowEvent e) { 
	  
	  // Empty maps, such as after dispose cleared them, mean a late event has nothing to remove.
	  if( this.frameMap.size() <= 0 || this.displayMap.size() <= 0 ) return;
	  JFrame f = (JFrame)e.getWindow();
	  Display d = (Display)this.frameMap.get(f);
	  if( d == null ) return;

	  // Remove the Display from our list
	  d.setActive(false);
	  if( this.displayManager != null ) {
		  // While disposing, the manager is not told; dispose clears the maps itself.
		  if( !this.isDisposing ) this.displayManager.removeDisplay(d);
	  } else {
		  this.removeDisplay(d);
	  }
	  this.activeDisplay = null;
  }
  
  /**
   * Not used.
   */
  public void windowClosing(WindowEvent e) { return; }

  /**
   * Not used.
   */
  public void windowDeiconified(WindowEvent e) { return; }

  /**
   * Not used.
   */
  public void windowIconified(WindowEvent e) { return; }


/**
   * Not used.
   */
  public void windowOpened(WindowEvent e) { return; }
}
