/*
 * Adds a menu item, by default in a top-level "Settings" menu, and a map popup entry that both
 * open a modal layer-filter dialog over the map pane and then repaint the map. initialize builds
 * the item and menu from tool properties, integrates them and registers for popups; unload removes
 * both. evalConfigParam stores the priority properties as Integers, which the casts in initialize
 * rely on.
 */
package com.misarel.genlib.map.tools;

import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.awt.menu.MenuPart;
import com.misarel.genlib.map.FilterDialog;
import com.misarel.genlib.map.MapPopupListener;
import com.misarel.genlib.map.MapTool;
import com.misarel.genlib.transform.Transform;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.ToolProvider;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class FilterDialogTool extends MapTool 
    implements ActionListener, MapPopupListener {

    protected MenuList menuList = null;
    protected JMenuItem miShowFilter;
    protected String title = "Layer Filters";

    /**
     * Serves both as the item label and as the command text actionPerformed matches; a
     * menuitem.name property replaces it.
     */
    protected String actionCommand = "Layer Filters...";

    public FilterDialogTool() {
        super("Layer_Filter_Dialog_Tool");
    }

    public void initialize(ToolProvider tp, ConfigParam cblk) {
        super.initialize(tp, cblk);

        // Overwriting actionCommand gives popup items created later the same text, so
        // actionPerformed still recognises them.
        String miname = (String) getProperty("menuitem.name");
        if (miname == null)
            miname = actionCommand;
        else
            actionCommand = miname;

        miShowFilter = new JMenuItem(miname);
        miShowFilter.addActionListener(this);
        miShowFilter.setAccelerator(KeyStroke.getKeyStroke('O', Event.CTRL_MASK));

        int menuitem_priority = 0;
        // The Integer cast works because evalConfigParam stores these priority properties as
        // Integer objects.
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
        menuList.add(new MenuPart(miShowFilter, menuitem_priority));

        // The dialog title defaults to the menu item label.
        title = (String) getProperty("dialog.title");
        if (title == null)
            title = miname;
        
        mapper.integrateMenu(this, menuList);

        mapper.getMapPane().addMapPopupListener(this);
    }

    /**
     * Unhook an initialized BaseComponent from its registries
     */
    public void unload(ToolProvider tp)
    {
        if (mapper != null && menuList != null)
            mapper.disintegrateMenu(this);
        if (mapper != null)
            mapper.getMapPane().removeMapPopupListener(this);
    }

    protected void evalConfigParam(ConfigParam cp)
    {
        if ( cp == null )
            return;
        // Key and value are lowercased, so priority property names match in lowercase. Example: a
        // "property" parameter "menuitem.priority 5" stores key "menuitem.priority" with Integer
        // 5. A missing second token or a non-numeric one throws.
        String key = cp.getKey().toLowerCase();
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
        // Popup items are new JMenuItem objects, not miShowFilter, so they are matched by their
        // action command, which Swing takes from the item text; the match ignores case.
        if (src == miShowFilter
            || evt.getActionCommand().equalsIgnoreCase(actionCommand)) {
            // The dialog is modal, so show() blocks until it closes, and the repaint afterwards
            // reflects any filter changes.
            FilterDialog dlg = new FilterDialog(mapper.getFrame(), title, true, 
                                                mapper.getMapPane());
            dlg.show();
            mapper.getMapPane().repaint();
        }
    }

    /**
     * A fresh item is built on each popup request; the event and transform are not used.
     */
    public JMenuItem[] getPopupMenus(MouseEvent e, Transform t)
    {
        JMenuItem mi = new JMenuItem(actionCommand);
        mi.addActionListener(this);
        mi.setAccelerator(KeyStroke.getKeyStroke('O', Event.CTRL_MASK));
        JMenuItem[] arr = new JMenuItem[1];
        arr[0] = mi;
        return arr;
    }
}
