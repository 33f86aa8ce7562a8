/*
 * Adds a menu item, by default in a top-level "Settings" menu, that opens a modal layer-properties
 * dialog for the map pane and repaints the map afterwards. initialize builds the item and menu
 * from tool properties and integrates them; unload removes the menu. evalConfigParam stores the
 * priority properties as Integers so the casts in initialize succeed. The dialog's owner is the
 * nearest Frame that encloses the map container.
 */
package com.misarel.genlib.map.tools;

import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.awt.menu.MenuPart;
import com.misarel.genlib.map.MapTool;
import com.misarel.genlib.map.PropertiesDialog;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.ToolProvider;

import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class PropertiesDialogTool extends MapTool 
    implements ActionListener {

    protected MenuList menuList = null;
    protected JMenuItem miShowDlg;
    protected String title = "Layer Properties";

    /**
     * Default item label; a menuitem.name property replaces it.
     */
    protected String actionCommand = "Layer Properties...";

    public PropertiesDialogTool() {
        super("Layer_Properties_Dialog_Tool");
    }

    public void initialize(ToolProvider tp, ConfigParam cblk) {
        super.initialize(tp, cblk);

        String miname = (String) getProperty("menuitem.name");
        if (miname == null)
            miname = actionCommand;
        else
            actionCommand = miname;

        miShowDlg = new JMenuItem(miname);
        miShowDlg.addActionListener(this);
        // Ctrl+D opens the dialog.
        miShowDlg.setAccelerator(KeyStroke.getKeyStroke('D', Event.CTRL_MASK));

        int menuitem_priority = 0;
        // The cast relies on evalConfigParam having stored the priority as an Integer.
        Integer priority = (Integer) getProperty("menuitem.priority");
        if (priority != null)
            menuitem_priority = priority.intValue();

        int topmenu_priority = 0;
        priority = (Integer) getProperty("top.level.menu.priority");
        if (priority != null)
            topmenu_priority = priority.intValue();

        String menuname = (String) getProperty("top.level.menu.name");
        if (menuname == null)
            menuname = "Settings";

        menuList = new MenuList(menuname, topmenu_priority);
        menuList.add(new MenuPart(miShowDlg, menuitem_priority));

        // The dialog title falls back to the item label.
        title = (String) getProperty("dialog.title");
        if (title == null)
            title = miname;
        
        mapper.integrateMenu(this, menuList);

    }

    /**
     * Unhook an initialized BaseComponent from its registries
     */
    public void unload(ToolProvider tp)
    {
        if (mapper != null && menuList != null)
            mapper.disintegrateMenu(this);
    }

    protected void evalConfigParam(ConfigParam cp)
    {
        if ( cp == null )
            return;
        String key = cp.getKey().toLowerCase();
        // Both strings are lowercased. Example: "top.level.menu.priority 3" stores Integer 3 under
        // "top.level.menu.priority". A non-numeric value throws.
        String val = cp.getValue().toLowerCase();
        // Special property setting
        if ( key.equalsIgnoreCase("property") 
             && (val.startsWith("top.level.menu.priority")
                 || val.startsWith("menuitem.priority"))) {
            StringTokenizer tok = new StringTokenizer(val);
            key = tok.nextToken();
            Integer i = new Integer(tok.nextToken());
            putProperty(key, i);
        } else
            super.evalConfigParam(cp);
    }

    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        // Only this tool's own menu item opens the dialog; the action command is not checked.
        if (src == miShowDlg) {
            Component cont = mapper.getMapContainer();
            // Walks up the parent chain to the first Frame. For example, a map container in a
            // panel inside a JFrame yields that JFrame. If no Frame is found, the dialog gets a
            // null owner.
            while (cont != null && !(cont instanceof Frame))
                cont = cont.getParent();
            if (cont == null  ||  !(cont instanceof Frame))
                cont = null;
            PropertiesDialog dlg = new PropertiesDialog((Frame)cont, title, true, 
                                                        mapper.getMapPane());
            // The dialog is modal, so the repaint runs only after it closes.
            dlg.show();
            mapper.getMapPane().repaint();
        }
    }
}
