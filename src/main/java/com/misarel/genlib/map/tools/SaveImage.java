/*
 * Saves the map canvas as a GIF or JPEG image, either from menu items or through the SAVE_GIF and
 * SAVE_JPG script commands. initialize builds a top-level menu, "Image" by default, with the two
 * items either in a "SaveAs" submenu or directly in the menu. It integrates the menu and registers
 * both commands; unload removes the menu. Menu actions pass the canvas to ImageFile without a file
 * name. Commands write to the named file on the Swing event thread and report the outcome as a
 * CommandResult.
 */
package com.misarel.genlib.map.tools;

import com.misarel.genlib.Debug;
import com.misarel.genlib.awt.ImageFile;
import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.awt.menu.MenuPart;
import com.misarel.genlib.map.MapTool;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandListener;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.ToolProvider;

import java.awt.AWTException;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class SaveImage extends MapTool implements ActionListener, CommandListener {

    protected JMenuItem miGIF;
    protected JMenuItem miJPG;
    protected MenuList menuList;

    /**
     * Set by evalConfigParam from saveas.menuitem.use and read only in initialize, so it must be
     * configured before initialization.
     */
    protected boolean useSubmenu = true;

    public SaveImage() {
        super("SaveImage Tool");
        menuList = null;
    } 

    public void initialize(ToolProvider tp, ConfigParam cblk) {
        super.initialize(tp, cblk);

        int gif_priority = 0;
        Integer priority = (Integer) getProperty("gif.menuitem.priority");
        if (priority != null)
            gif_priority = priority.intValue();

        int jpg_priority = 0;
        priority = (Integer) getProperty("jpg.menuitem.priority");
        if (priority != null)
            jpg_priority = priority.intValue();

        int topmenu_priority = 0;
        priority = (Integer) getProperty("top.level.menu.priority");
        if (priority != null)
            topmenu_priority = priority.intValue();

        String menuname = (String) getProperty("top.level.menu.name");
        if (menuname != null)
            menuList = new MenuList(menuname, topmenu_priority);
        else
            menuList = new MenuList("Image", topmenu_priority);

        String gif_name = (String) getProperty("gif.menuitem.name");
        if (gif_name == null)
            miGIF = new JMenuItem("GIF");
        else
            miGIF = new JMenuItem(gif_name);
        miGIF.addActionListener(this);
        miGIF.setAccelerator(KeyStroke.getKeyStroke('G', Event.CTRL_MASK));

        String jpg_name = (String) getProperty("jpg.menuitem.name");
        if (jpg_name == null)
            miJPG = new JMenuItem("JPG");
        else
            miJPG = new JMenuItem(jpg_name);
        miJPG.addActionListener(this);
        miJPG.setAccelerator(KeyStroke.getKeyStroke('J', Event.CTRL_MASK));

        // With the submenu, both items are always added. Without it, only items whose name
        // property is set are added, so with neither name set the menu gets no items.
        if (useSubmenu) {
            int saveas_priority = 0;
            priority = (Integer) getProperty("saveas.menuitem.priority");
            if (priority != null)
                saveas_priority = priority.intValue();
            String saveas_name = (String) getProperty("saveas.menuitem.name");
            MenuList mlist = null;
            if (saveas_name == null)
                mlist = new MenuList("SaveAs", saveas_priority);
            else
                mlist = new MenuList(saveas_name, saveas_priority);
            mlist.add(new MenuPart(miGIF, gif_priority));
            mlist.add(new MenuPart(miJPG, jpg_priority));
            menuList.add(mlist);
        } else {
            if (gif_name != null)
                menuList.add(new MenuPart(miGIF, gif_priority));
            if (jpg_name != null)
                menuList.add(new MenuPart(miJPG, jpg_priority));
        }

        mapper.integrateMenu(this, menuList);

        // Register commands for scripting
        mapper.add("SAVE_GIF", this);
        // Both commands go to this listener; processCommand tells them apart.
        mapper.add("SAVE_JPG", this);
    }

    /**
     * Unhook an initialized BaseComponent from its registries
     */
    public void unload(ToolProvider tp)
    {
        if (mapper != null && menuList != null)
            mapper.disintegrateMenu(this);
        super.unload(tp);
    }

    protected void evalConfigParam(ConfigParam cp)
    {
        if ( cp == null )
            return;
        String key = cp.getKey().toLowerCase();
        // Lowercasing means priority keys are stored in lowercase and the saveas.menuitem.use
        // value compares without regard to case.
        String val = cp.getValue().toLowerCase();
        // Special property setting
        if ( key.equalsIgnoreCase("property")  
             && (val.startsWith("top.level.menu.priority")
                 || val.startsWith("saveas.menuitem.priority")
                 || val.startsWith("gif.menuitem.priority")
                 || val.startsWith("jpg.menuitem.priority"))) {
            StringTokenizer tok = new StringTokenizer(val);
            key = tok.nextToken();
            Integer i = new Integer(tok.nextToken());
            putProperty(key, i);
        } else if (key.equalsIgnoreCase("property") && val.startsWith("saveas.menuitem.use")) {
            StringTokenizer tok = new StringTokenizer(val);
            key = tok.nextToken();
            val = tok.nextToken();
            // Only "true", "on" or "yes" enable the submenu; for example "saveas.menuitem.use
            // off", or any other word, disables it.
            if (val.equalsIgnoreCase("TRUE") || val.equalsIgnoreCase("ON") || val.equalsIgnoreCase("YES"))
                useSubmenu = true;
            else
                useSubmenu = false;
        } else
            super.evalConfigParam(cp);
    }

    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        JComponent comp = mapper.getMapPane().getCanvas();
        if (src == miGIF) {
            // The null first argument leaves the file choice to ImageFile; the canvas component is
            // what gets saved.
            ImageFile.saveGIF(null, comp);
        } else if (src == miJPG) {
            ImageFile.saveJPEG(null, comp);
        }
    }

    public CommandResult processCommand(Command cmd) {
        // Uppercasing lets "save_gif" match as well.
        String cstr = cmd.getCommand().toUpperCase();
        CommandResult result = null;
        if (! cstr.equals("SAVE_GIF") && ! cstr.equals("SAVE_JPG"))
            result = new CommandResultError("Unknown SaveImage command: " + cmd.toFullString());
        else if (cmd.getArgumentCount() < 1)
            result = new CommandResultError("Missing <filename> argument for SAVE command");
        else {
            // Removes the five-character "SAVE_" prefix, so "SAVE_JPG" gives "JPG" and selects the
            // writer.
            String mode = cstr.substring(5);
            // The cast assumes the first argument is a String.
            String fname = (String) cmd.getArgument(0);
            try {
                // The canvas is painted on the Swing thread, where the map paints its layers too.
                Exception[] failed = {null};
                Runnable save = () -> {
                    try {
                        if (mode.equals("GIF"))
                            saveGIFImage(fname);
                        else
                            saveJPGImage(fname);
                    } catch (Exception e) { failed[0] = e; }
                };
                // invokeAndWait throws an Error when called from the event dispatch thread, so in
                // that case the save runs directly.
                if (SwingUtilities.isEventDispatchThread()) save.run();
                else SwingUtilities.invokeAndWait(save);
                // Rethrowing sends a failure inside the lambda to the same catch that handles
                // InterruptedException or InvocationTargetException from invokeAndWait.
                if (failed[0] != null) throw failed[0];
                result = new CommandResult("OK - saved " +mode+" to "+fname);
            } catch (Exception e) {
                Debug.printStackTrace(e);
                // Failures are printed and returned as a CommandResultError instead of propagating
                // to the caller.
                result = new CommandResultError("exception saving " +mode+" image to " +fname+ ": "+e);
            }
        }

        return result;
    }

    protected void saveGIFImage(String fname) 
        throws AWTException,
               IOException {
        // Writes whatever the canvas currently shows to fname.
        ImageFile.writeGIF(mapper.getMapPane().getCanvas(), fname);
    }

    protected void saveJPGImage(String fname)
        throws IOException {
        ImageFile.writeJPEG(mapper.getMapPane().getCanvas(), fname);
    }

}
