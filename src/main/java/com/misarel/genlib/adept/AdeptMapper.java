package com.misarel.genlib.adept;

import com.misarel.genlib.anim.Animatable;
import com.misarel.genlib.anim.AnimationManager;
import com.misarel.genlib.awt.display.Display;
import com.misarel.genlib.awt.display.DisplayLayout;
import com.misarel.genlib.awt.display.DisplayManager;
import com.misarel.genlib.awt.display.DisplayableMenus;
import com.misarel.genlib.awt.display.FramePreference;
import com.misarel.genlib.awt.display.MDIPreference;
import com.misarel.genlib.awt.display.RuntimePreference;
import com.misarel.genlib.awt.display.TabPreference;
import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.map.DefaultMapPane;
import com.misarel.genlib.map.DefaultMapper;
import com.misarel.genlib.map.Filterable;
import com.misarel.genlib.map.LayerModel;
import com.misarel.genlib.map.MapLayer;
import com.misarel.genlib.map.MapPane;
import com.misarel.genlib.map.PropertiesPreviewListener;
import com.misarel.genlib.map.layers.AbstractFilteredLayer;
import com.misarel.genlib.transform.Camera;
import com.misarel.genlib.transform.PointXY;
import com.misarel.genlib.transform.PointXYZ;
import com.misarel.genlib.transform.Projection;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandListener;
import com.misarel.genlib.util.CommandPrefixer;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigManager;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.TimeBound;
import com.misarel.genlib.util.Tool;
import com.misarel.genlib.util.ToolProvider;
import com.misarel.genlib.util.ToolProviderListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

/** AdeptCore utility interface with the com.misarel.genlib.map
  * package.
  *
  * Capable of command processing.
  */
public class AdeptMapper extends DefaultMapper implements Display,
   DisplayableMenus, RuntimePreference, PropertiesPreviewListener, ActionListener,
   Animatable, ToolProviderListener
{

protected AdeptCore    adeptCore;

protected DisplayManager dispManager;

protected JMenuItem    miClose;

protected CommandPrefixer cmdPrefixer;

protected Class        animClass;

protected AnimationManager animManager;

/** "block name" hint for config param name in the core system config mgr */
protected String       configBlockName;

/** Preference for hosting within a display, default is TabPreference. */
protected Class        displayPreference = TabPreference.class;

public AdeptMapper()
{
   super();
   putProperty("name", "AdeptMapper");
   putProperty("CLOSE_ACTION", "DISPOSE_ON_CLOSE");

   Projection pr = mapPane.getTransform().getProjection();
   // This is only the starting Z scaling; CAMERA ZSCALE can change it at runtime.
   pr.setZScaling(6076.115f);    // default Z scaling

   mapPane.setDefaultView();

   mapContainer.setPreferredSize(new Dimension(640, 480));

   // add command tokens for processCommand()
   add( "MAP_CENTER", this );
   add( "MAP_SCALE", this );
   add( "MAP_SIZE", this );
   add( "REPAINT", this );
   add( "CAMERA", this );
   add( "LAYERCMD", this );
   add( "TOOLCMD", this );

   // Left null so configBlockInitialize falls back to toString() unless INIT_CONFIG_BLOCK sets a
   // name.
   configBlockName = null;
}

/** Sets up this tool within the AdeptCore: command prefix, config params,
  * display registration and animation manager lookup.
  */
public void initialize(ToolProvider tprov, ConfigParam cblk)
{
   if (!(tprov instanceof AdeptCore)) throw
      new IllegalArgumentException("The AdeptMapper tool needs to be " +
                                   "loaded by the AdeptCore");

   adeptCore = (AdeptCore)tprov;
   log = adeptCore.getLogEntry("AdeptMapper");

   // first up, set the command prefix
   setCommandPrefix("MAP");

   setConfigParams(cblk);

   // The tool's own block is read first because only that pass can set configBlockName through
   // INIT_CONFIG_BLOCK. A COMMAND_PREFIX in either block replaces the "MAP" prefix set above.
   configBlockInitialize();    // this must occur after 'setConfigParams'

   DisplayManager dm = adeptCore.getDisplayManager();
   // Without a DisplayManager the tool unloads and returns before display registration and
   // animation lookup.
   if (dm == null)
   {
      log.error("No DisplayManager found in AdeptCore.  unloading...");
      unload(tprov);
      return;
   }

   dm.addDisplay(this);

   // look for animMgr
   if (animClass != null)
   {
      // The first tool matching animClass is used. If none is loaded yet, toolProviderEvent picks
      // one up later.
      List list = tprov.getByInstance(animClass);
      if (list.size() > 0)
      {
         setAnimationManager((AnimationManager)list.get(0));
      }
      else
      {
         tprov.addToolProviderListener(this);
      }
   }
}

/* override super: the south panel is handled differently here. */
protected void addSidePanelComponent(JComponent panel, Component comp)
{
   // BorderLayout holds one component per region, so each later component added to EAST replaces
   // the previous one.
   if (panel != southPanel)
   {
      super.addSidePanelComponent(panel, comp);
   }
   else
   {
      // first component goes in the center, later ones to the east
      if (panel.getComponentCount() == 0)
         panel.add(comp, BorderLayout.CENTER);
      else
         panel.add(comp, BorderLayout.EAST);
   }
}

/// anim work
public void add(Tool tool)
{
   super.add(tool);
   // A matching tool is adopted only when no manager is set yet; later ones are ignored, and the
   // adopted manager has this mapper registered with it.
   if (animClass != null && animManager == null && animClass.isInstance(tool))
   {
      setAnimationManager((AnimationManager)tool);
   }
}

//--------------------------------------------
//-- from Display interface
//--------------------------------------------
public void setDisplayManager(DisplayManager dm)
{
   dispManager = dm;
}

public JComponent getDisplay()
{
   return mapContainer;
}

/** adds a tool's menus, and has the display manager rebuild the menu bar.
  */
public void integrateMenu(Object src, MenuList mlist)
{
   super.integrateMenu(src, mlist);
   menusChanged();
}

/** removes a tool's menus, and has the display manager rebuild the menu bar.
  */
public void disintegrateMenu(Object src)
{
   super.disintegrateMenu(src);
   menusChanged();
}

/** the menu bar is built when a display is activated, so the active map is activated again.
  */
protected void menusChanged()
{
   if (dispManager != null && dispManager.getDisplayLayout() != null
       && dispManager.getDisplayLayout().getActiveDisplay() == this)
      dispManager.displayActivated(this);
}

public String getName()
{
   // Gives the text "null" when no name property is set.
   return ""+getProperty("name");
}

public void setActive(boolean active)
{
}

public void isClosing()
{
   // Removing the prefixer stops prefixed commands from reaching this mapper after close.
   adeptCore.remove(cmdPrefixer);
}

public MenuList getMenus()
{
   return menuList;
}

/** return the class that provides the runtime preferences for this
  * Displayable.
  */
public Class getRuntimePreference(DisplayLayout dlay)
{
   // Always returns the configured preference, whatever the layout passed in.
   return displayPreference;
}

public void previewNewProperties()
{
   mapPane.repaint();
}

//----------------------------------------------
// -- the other stuff:
//----------------------------------------------
public void actionPerformed(ActionEvent e)
{
   Object src = e.getSource();
   if (src == miClose)
   {
      dispManager.removeDisplay(this);
   }
}

/** passes the current time on to every Animatable layer, then repaints.
  * @param d the current time
  */
public void setCurrentTime(Date d)
{
   int sz = mapPane.getModel().size();
   for (int i=0; i < sz; i++)
   {
      MapLayer lyr = mapPane.getModel().get(i);
      if (lyr instanceof Animatable)
      {
         ((Animatable)lyr).setCurrentTime(d);
      }
   }

   mapPane.repaint();
}

/** use this method to tell the Animatable its valid time bounds.
  * This is used by the AnimManager to warn the program when the
  * animation is over.
  */
public void setTimeBounds(TimeBound tbound)
{
   int sz = mapPane.getModel().size();
   for (int i=0; i < sz; i++)
   {
      MapLayer lyr = mapPane.getModel().get(i);
      if (lyr instanceof Animatable)
      {
         ((Animatable)lyr).setTimeBounds(tbound);
      }
   }
}

/** This should return NULL if this Animatable is indifferent to
  * playback.  If it is not able to satisfy a previous time bounds
  * request, the return value should be the TimeBound object passed
  * to the last setTimeBounds() call.  If it is able to fulfill the
  * request, then it should return it's own preferred time bounds.
  * These may be the same as its actual time bounds if the tool
  * does not support incremental animation retrievals, else it
  * should indicate the opportunities for incremental retrieve,
  * if any.
  */
public TimeBound getPreferredTimeBounds()
{
   // Stays null when no Animatable layer offers bounds. Otherwise the first non-null bound is the
   // object returned, and later bounds are enclosed into that same object.
   TimeBound pref = null;

   int sz = mapPane.getModel().size();
   for (int i=0; i < sz; i++)
   {
      MapLayer lyr = mapPane.getModel().get(i);
      if (lyr instanceof Animatable)
      {
         TimeBound p = ((Animatable)lyr).getPreferredTimeBounds();
         if (p != null)
         {
            if (pref != null)
            {
               pref.enclose(p);
            }
            else
            {
               pref = p;
            }
         }
      }
   }

   return pref;
}

/**
 * This listener is added only from initialize when animClass is set. Once a manager is in place,
 * later tools are ignored here.
 */
public void toolProviderEvent(int tflag, Tool tool)
{
   // flag 1: a tool was added
   if (animManager == null &&
       tflag == 1 &&
       animClass.isInstance(tool))
   {
      setAnimationManager((AnimationManager)tool);
   }
}

/** Return the CommandResult from the command processing
  */
protected CommandResult processLocalCommand(Command cmd)
{
   // The superclass gets first try; only commands it leaves unhandled (null) reach the branches
   // below.
   CommandResult cr = super.processLocalCommand(cmd);
   if (cr != null) return cr;

   // Upper-casing makes command names case-insensitive.
   String cstr = cmd.getCommand().toUpperCase();

   if (cstr.equals("LAYERCMD"))        // passed in to set the layer command
   {
      if (cmd.getArgumentCount() == 0)
         return new CommandResultError("Missing Layer command arguments.");

      // After each shift, getCommand() returns the next token. For "LAYERCMD Flight_Tracks SHOW
      // ..." the first shift yields the layer name and the second leaves "SHOW" plus its arguments
      // for the layer.
      cmd.shiftArguments();
      String lname = cmd.getCommand();
      // NAME hack: translate _ to <sp>
      lname = lname.replace('_', ' ');

      MapLayer layer = getLayer(lname);
      if (layer == null)
         return new CommandResultError("Unknown layer: " + lname);

      if (!(layer instanceof CommandListener))
         return new CommandResultError("Layer " + lname +
                                       " does not accept commands.");

      cmd.shiftArguments();      // remove the layer name
      if (cmd.getCommand() == null)
         return new CommandResultError("Missing layer command.");

      return ((CommandListener)layer).processCommand(cmd);
   }
   // -- TOOLCMD: pass a command to a tool
   else if (cstr.equals("TOOLCMD"))
   {
      if (cmd.getArgumentCount() == 0)
         return new CommandResultError("Missing Tool command arguments.");

      cmd.shiftArguments();
      String tname = cmd.getCommand();
      // NAME hack: translate _ to <sp>
      tname = tname.replace('_', ' ');

      Tool tool = getTool(tname);
      if (tool == null)
         return new CommandResultError("Unknown Tool: " + tname);

      cmd.shiftArguments();      // remove the tool name
      if (cmd.getCommand() == null)
         return new CommandResultError("Missing tool command.");

      return tool.processCommand(cmd);
   }
   // -- REMOVE LAYER, remove one or more named layer
   else if (cstr.equals("REMOVE_LAYER"))
   {
      if (cmd.getArgumentCount() == 0)
         return new CommandResultError("Missing layer name(s)");

      return cmdRemoveLayers(cmd.getArgumentList());
   }
   // -- CAMERA: issue a camera update
   else if (cstr.equals("CAMERA"))
   {
      if (cmd.getArgumentCount() == 0)
         return new CommandResultError("missing CAMERA arguments");

      Camera c = mapPane.getTransform().getCamera();
      String type = cmd.getArgument(0).toString().toUpperCase();

      if (type.equals("INFO"))
      {
         System.err.println("Camera Position: " + c.getPosition());
         System.err.println("       Focus: " + c.getFocusPosition());
         System.err.println("       Size: " + c.getSize());
         System.err.println("       ZScale: " + mapPane.getTransform().
                            getProjection().getZScaling());
         PointXYZ[] d = c.getDirection();
         System.err.println("       X-Dir: " + d[0]);
         System.err.println("       Y-Dir: " + d[1]);
         System.err.println("       Z-Dir: " + d[2]);
      }
      else
      {
         if (cmd.getArgumentCount() < 2)
            return new CommandResultError("missing CAMERA arguments");

         // The meaning of the value depends on the type: distance for moves, angle for turns,
         // azimuth and elevation, Z scaling, or width for SIZE.
         float val = Float.parseFloat(cmd.getArgument(1).toString());

         if (type.equals("FORWARD"))
         {
            c.moveForward(val);
         }
         else if (type.equals("RIGHT"))
         {
            c.moveRight(val);
         }
         else if (type.equals("UP"))
         {
            c.moveUp(val);
         }
         else if (type.equals("TRIGHT"))
         {
            c.turnRight(val);
         }
         else if (type.equals("TUP"))
         {
            c.turnUp(val);
         }
         else if (type.equals("SPIN"))
         {
            c.spin(val);
         }
         else if (type.equals("AZ"))
         {
            c.setAzimuth(val);
         }
         else if (type.equals("EL"))
         {
            c.setElevation(val);
         }
         else if (type.equals("ZSCALE"))
         {
            mapPane.getTransform().getProjection().setZScaling(val);
         }
         else if (type.equals("SIZE"))
         {
            if (cmd.getArgumentCount() < 3)
               return new CommandResultError("missing CAMERA arguments");

            // For SIZE, argument 1 is the width and argument 2 is the height.
            float y = Float.parseFloat(cmd.getArgument(2).toString());

            c.setSize(new PointXY(val,y));
         }
         else
            return new CommandResultError("Unknown CAMERA command: " + type);

         // Repaints only after a recognised camera change. INFO just prints the camera state to
         // stderr.
         mapPane.repaint();
      }
   }
   else if (cstr.equals("MAP_CENTER"))
   {
      if (cmd.getArgumentCount() != 2)
         return new CommandResultError("Missing lat and/or lon");

      try
      {
         // Arguments arrive as lat then lon, but the point is built as (x=lon, y=lat). For
         // example, "MAP_CENTER 40.5 -73.8" projects (-73.8, 40.5, 0).
         double lat = Double.parseDouble(cmd.getArgument(0).toString());
         double lon = Double.parseDouble(cmd.getArgument(1).toString());

         PointXYZ pos = new PointXYZ((float)lon, (float)lat, 0.0f);
         pos = mapPane.getTransform().getProjection().transform(pos);

         // don't change height (Z)
         PointXYZ cp = mapPane.getTransform().getCamera().getPosition();
         // Only X and Y move; the camera keeps its current height.
         pos.z = cp.z;

         mapPane.getTransform().getCamera().setPosition(pos);
         mapPane.repaint();
      }
      catch (Exception e)
      {
         return new CommandResultError("exception parsing lat/lon");
      }
   }
   else if (cstr.equals("MAP_SCALE"))
   {
      if (cmd.getArgumentCount() != 1)
         return new CommandResultError("Missing scale factor");

      try
      {
         float sf = Float.parseFloat(cmd.getArgument(0).toString());

         // Scales both extents by the same factor. For example, a size of 100x80 with factor 0.5
         // becomes 50x40.
         PointXY cs = mapPane.getTransform().getCamera().getSize();

         cs.x *= sf; cs.y *= sf;

         mapPane.getTransform().getCamera().setSize(cs);
         mapPane.repaint();
      }
      catch (Exception e)
      {
         return new CommandResultError("exception parsing scale factor");
      }
   }
   else if (cstr.equals("MAP_SIZE"))
   {
      if (cmd.getArgumentCount() != 2)
         return new CommandResultError("Missing width and/or height");

      try
      {
         int width = Integer.parseInt(cmd.getArgument(0).toString());
         int height = Integer.parseInt(cmd.getArgument(1).toString());

         // Under a DisplayManager the hosting frame is resized. Otherwise the map container itself
         // is resized.
         if (dispManager != null)
         {
            JFrame f = dispManager.getFrame(this);
            f.setSize(width, height);
            mapContainer.invalidate();
            f.validate();
         }
         else
         {
            mapContainer.setSize(width, height);
            mapPane.getCanvas().invalidate();
            mapContainer.validate();
         }
      }
      catch (Exception e)
      {
         return new CommandResultError("exception parsing width/height");
      }
   }
   else if (cstr.equals("REPAINT"))
   {
      mapContainer.repaint();
   }
   else
   {
      return new CommandResultError("Unknown AdeptMapper command: "+
                                    cmd.toFullString());
   }

   // Every branch that does not return earlier answers "OK-" followed by the full command text.
   return new CommandResult("OK-" + cmd.toFullString());
}

public AdeptCore getAdeptCore() { return adeptCore; }

/** attempts to process the passed ConfigParam.
  */
protected void evalConfigParam(ConfigParam cp)
{
   // Keys are case-insensitive, and unknown keys go to the superclass. When several *_PREFERENCE
   // keys are present, the last one read wins.
   if (cp == null) return;

   String key = cp.getKey();

   if (key.equalsIgnoreCase("COMMAND_PREFIX"))
   {
      setCommandPrefix(cp.getValue());
   }
   else if (key.equalsIgnoreCase("INIT_CONFIG_BLOCK"))
   {
      // just stashes away for later use, but doesn't process the block.
      configBlockName = cp.getValue();
   }
   else if (key.equalsIgnoreCase("ANIMATION_MANAGER"))
   {
      try
      {
         // A missing or non-AnimationManager class leaves animClass null, which turns off the
         // animation manager lookup.
         animClass = Class.forName(cp.getValue());

         if (!AnimationManager.class.isAssignableFrom(animClass))
         {
            log.error("ANIMATION_MANAGER class '" +
                      animClass + "' is not an instance of " +
                      "com.misarel.genlib.anim.AnimationManager.");
            animClass = null;
         }
      }
      catch (Exception e)
      {
         animClass = null;
         log.error("exception finding ANIMATION_MANAGER class " +
                   cp.getValue() + "\n" + e);
      }
   }
   else if (key.equalsIgnoreCase("TAB_PREFERENCE"))
   {
      displayPreference = TabPreference.class;
   }
   else if (key.equalsIgnoreCase("FRAME_PREFERENCE"))
   {
      displayPreference = FramePreference.class;
   }
   else if (key.equalsIgnoreCase("MDI_PREFERENCE"))
   {
      displayPreference = MDIPreference.class;
   }
   else
      super.evalConfigParam(cp);
}

/** performs the setConfigParams() on the 'blockname' object; if no
  * block name was configured, this.toString() is used.
  */
protected void configBlockInitialize()
{
   // Without INIT_CONFIG_BLOCK, this object's toString() names the block.
   if (configBlockName == null)
      configBlockName = this.toString();

   ConfigManager cp = adeptCore.getConfigManager();
   setConfigParams(cp.getConfigParam(configBlockName));
}

protected void setCommandPrefix(String prefix)
{
   // The old prefixer is dropped first so only the newest prefix routes commands here. adeptCore
   // must already be set before this is called.
   if (cmdPrefixer != null) adeptCore.remove(cmdPrefixer);

   cmdPrefixer = new CommandPrefixer(adeptCore, prefix, this);
}

protected void setAnimationManager(AnimationManager amgr)
{
   // Registers with the new manager. Nothing here unregisters from a previous one.
   animManager = amgr;
   animManager.addAnimatable(this);
}

/** remove the requested layers - returns report info
  */
protected CommandResult cmdRemoveLayers(List list)
{
   // For "REMOVE_LAYER A B" with only A present, this returns "Removed layer(s): A, Unknown
   // layer(s): B". Names are not underscore-translated here.
   String found = "";
   String unfound = "";
   for (int i=0; i < list.size(); i++)
   {
      String name = list.get(i) + "";

      if (removeLayer(name))
         found += " " + name;
      else
         unfound += " " + name;
   }

   String ret = "";
   if (found.length() > 0) ret += ("Removed layer(s):" + found);

   if (unfound.length() > 0)
   {
      if (found.length() > 0) ret += ", ";
      ret += ("Unknown layer(s):" + unfound);
   }
   return new CommandResult(ret);
}

/** removes the named layer from the LayerModel (if found).
  * Returns TRUE if found and removed.
  */
protected boolean removeLayer(String name)
{
   // Names match exactly and case-sensitively, and only the first matching layer is removed.
   LayerModel model = mapPane.getModel();
   for (int i=0; i < model.size(); i++)
   {
      MapLayer layer = model.get(i);
      if (layer.getName().equals(name))
      {
         model.remove(i);
         return true;
      }
   }

   return false;
}

/** returns the named layer (or null if not found)
  */
protected MapLayer getLayer(String name)
{
   // Returns the first layer whose name matches exactly.
   LayerModel model = mapPane.getModel();
   for (int i=0; i < model.size(); i++)
   {
      MapLayer layer = model.get(i);
      if (layer.getName().equals(name))
         return layer;
   }

   return null;
}

/** returns the named tool (or null if not found)
  */
protected Tool getTool(String name)
{
   // Tools are matched by toString(), and each tool's text is printed to stdout during the search.
   for (int i=0; i < toolList.size(); i++)
   {
      Tool tool = (Tool)toolList.get(i);
      System.out.println(tool.toString());
      if (tool.toString().equals(name))
         return tool;
   }

   return null;
}

protected MapPane createMapPane(LayerModel lm)
{
   return new DefaultMapPane(lm);
}

/** This method attempts to parse the filter command, which is just a series of
  * tokens separated by white space, forming an OR list.  The all-uppercase
  * 'NULL' is reserved to turn the filter off.  An empty string has the same
  * effect.
  * @param layer is the target Filterable layer
  * @param ftext is the filter text, in a form 'filter1 filter2 filter3'
  * @return a CommandResult describing the action.
  */
protected CommandResult setFilterCommand(Filterable layer, String ftext)
{
   // Only an all-uppercase "NULL" clears the filters. Otherwise tokens split on whitespace, so "A
   // B C" gives [A, B, C].
   if (ftext == null || ftext.length() == 0 || ftext.equals("NULL"))
   {
      layer.setFilters(null);
      return new CommandResult("OK - cleared filters");
   }
   else
   {
      // parse filters into a list of Strings
      StringTokenizer tok = new StringTokenizer(ftext);
      List list = new ArrayList(tok.countTokens());
      while (tok.hasMoreTokens())
      {
         list.add(tok.nextToken());
      }
      layer.setFilters(list);
      return new CommandResult("OK - filter: " + ftext);
   }
}

/** Attempts to set a property on the named Layer from the command
  * arguments.
  * @param cmd is the command
  * returns the CommandResult
  */
protected CommandResult setPropertyCommand(Command cmd)
{
   // This count covers only the layer name and the key. The type and value are checked inside
   // parsePropertyValue. Layout: <cmd> <layer> <key> <type> <value...>, for example "...
   // Flight_Tracks Label_Font FONT BOLD".
   if (cmd.getArgumentCount() < 2)
      return new CommandResultError("Missing Layer or Property.");

   cmd.shiftArguments();
   String lname = cmd.getCommand();
   // NAME hack: translate _ to <sp>
   lname = lname.replace('_', ' ');

   MapLayer layer = getLayer(lname);
   if (layer == null)
      return new CommandResultError("Unknown layer: " + lname);

   String prop;
   try {
      prop = parsePropertyKey(cmd);
   } catch (RuntimeException e) {
      return new CommandResultError("Property key parse exception: " +
                                    e.toString());
   }

   Object value;
   try {
      value = parsePropertyValue(cmd, prop, layer);
   } catch (RuntimeException e) {
      return new CommandResultError("Property " + prop + " value parse exception: " +
                                    e.toString());
   }

   layer.putProperty(prop, value);

   return new CommandResult("OK - " + prop);
}

/** Attempts to set the property on the object the Layer, which is assumed to
  * be a AbstractFilteredLayer
  * @param cmd is the command
  * returns the CommandResult
  */
protected CommandResult setObjectPropertyCommand(Command cmd)
{
   // Layout: <cmd> <layer> <object> <key> <type> <value...>. The object name is used as given,
   // without underscore translation.
   if (cmd.getArgumentCount() < 3)
      return new CommandResultError("Missing Layer, ObjectName or Property.");

   cmd.shiftArguments();
   String lname = cmd.getCommand();
   // NAME hack: translate _ to <sp>
   lname = lname.replace('_', ' ');

   MapLayer layer = getLayer(lname);
   if (layer == null)
      return new CommandResultError("Unknown layer: " + lname);

   if (!(layer instanceof AbstractFilteredLayer))
      return new CommandResultError("Object properties not supported by layer: " + lname);

   AbstractFilteredLayer alayer = (AbstractFilteredLayer)layer;

   cmd.shiftArguments();
   String oname = cmd.getCommand();

   String prop;
   try {
      prop = parsePropertyKey(cmd);
   } catch (RuntimeException e) {
      return new CommandResultError("Property key parse exception: " +
                                    e.toString());
   }

   Object value;
   try {
      value = parsePropertyValue(cmd, prop, layer);
   } catch (RuntimeException e) {
      return new CommandResultError("Property " + prop + " value parse exception: " +
                                    e.toString());
   }

   // Object maps are created lazily on the first object property.
   if (!alayer.hasObjectMaps())
      alayer.createObjectMaps();

   alayer.setObjectProperty(oname, prop, value);

   return new CommandResult("OK: " + oname + ", " + prop);
}

/** shifts to the next command argument and returns it as the property key,
  * with '_' translated to spaces.
  */
protected String parsePropertyKey(Command cmd)
{
   cmd.shiftArguments();
   String prop = cmd.getCommand();
   return prop.replace('_', ' ');
}

/** parse the command into the various allowable formats...
  * Returns a value, which could be null.
  * throws on unsupported types and on missing or unparsable values.
  */
protected Object parsePropertyValue(Command cmd, String prop, MapLayer layer)
{
   if (cmd.getArgumentCount() == 0)
      throw new RuntimeException("Missing value");

   cmd.shiftArguments();
   String val = cmd.getCommand();
   String uval = val.toUpperCase();

   Object ovalue = null;

   // RGB is not parsed here and yields null
   if (!uval.equals("RGB"))
   {
      if (uval.equals("FONT"))
      {
         if (cmd.getArgumentCount() == 0)
            throw new RuntimeException("Missing Font property");

         cmd.shiftArguments();
         val = cmd.getCommand();
         uval = val.toUpperCase();

         // Starts from the layer's current font, or Times Roman plain 10 when the property is
         // unset. Exactly one attribute is changed per command.
         Font f = null;
         {
            Object of = layer.getProperty(prop);
            if (of instanceof Font)
               f = (Font)of;
            else if (of == null)
               f = new Font("Times Roman", Font.PLAIN, 10);
            else
               throw new RuntimeException("Property " + prop +
                                          " is not a font.");
         }

         // ok, starting with copy of existing font, set style
         String name = f.getName();
         int style = f.getStyle();
         int size = f.getSize();
         // A style word replaces the whole style, so BOLD after ITALIC gives BOLD, not
         // bold-italic.
         if (uval.equals("PLAIN"))
         {
            style = Font.PLAIN;
         }
         else if (uval.equals("BOLD"))
         {
            style = Font.BOLD;
         }
         else if (uval.equals("ITALIC"))
         {
            style = Font.ITALIC;
         }
         else
         {
            // else look for size
            try {
               size = Integer.parseInt(uval);
            } catch (Exception e) {
               // must be a font name
               System.err.println("EX: " + uval + "\n  " + e);
               // name NAME hack: translate _ to <sp>
               val = val.replace('_', ' ');
               name = val;
            }
         }

         f = new Font(name, style, size);
         if (f == null)
            throw new RuntimeException("Invalid font: " + name +
                                       ", " + style + ", " + size);
         ovalue = f;
      }
      // THICKNESS (integer)
      else if (uval.equals("THICKNESS"))
      {
         if (cmd.getArgumentCount() == 0)
            throw new RuntimeException("Missing Thickness value");

         cmd.shiftArguments();
         val = cmd.getCommand();
         try {
            ovalue = new Integer(val);
         } catch (Exception e) {
            throw new RuntimeException("Error parsing thickness " + val);
         }
      }
      // INTEGER (integer)
      else if (uval.equals("INTEGER"))
      {
         if (cmd.getArgumentCount() == 0)
            throw new RuntimeException("Missing Integer value");

         cmd.shiftArguments();
         val = cmd.getCommand();
         try {
            ovalue = new Integer(val);
         } catch (Exception e) {
            throw new RuntimeException("Error parsing integer " + val);
         }
      }
      // BOOLEAN (true || false || 1 || 0, case-insensitive)
      else if (uval.equals("BOOLEAN"))
      {
         if (cmd.getArgumentCount() == 0)
            throw new RuntimeException("Missing Boolean value");

         cmd.shiftArguments();
         // Upper-casing makes true/false case-insensitive; "1" and "0" are also accepted.
         val = cmd.getCommand().toUpperCase();
         if (val.equals("TRUE") || val.equals("1"))
            ovalue = Boolean.TRUE;
         else if (val.equals("FALSE") || val.equals("0"))
            ovalue = Boolean.FALSE;
         else
            throw new RuntimeException("Bad boolean value: " + val);
      }
      // DIMENSION (Dimension)
      else if (uval.equals("DIMENSION"))
      {
         // After the type token has been shifted off, the width and height are arguments 0 and 1.
         // For example, "DIMENSION 20 30" gives Dimension(20, 30).
         if (cmd.getArgumentCount() != 2)
            throw new RuntimeException("Missing Dimension values");

         try
         {
            int w = Integer.parseInt(cmd.getArgument(0).toString());
            int h = Integer.parseInt(cmd.getArgument(1).toString());
            ovalue = new Dimension(w, h);;
         }
         catch (Exception e)
         {
            throw(new RuntimeException("Error parsing dimension "+e));
         }
      }
      // NULL (as a string)
      else if (uval.equals("NULL"))
      {
         // An explicit NULL type stores null in the property.
         ovalue = null;
      }
      // STRING (string)
      else if (uval.equals("STRING"))
      {
         if (cmd.getArgumentCount() == 0)
            throw new RuntimeException("Missing Integer value");

         cmd.shiftArguments();
         ovalue = cmd.getCommand();
      }
      else
         throw new RuntimeException("unsupported command prop: " + prop);
   }

   return ovalue;
}

}
