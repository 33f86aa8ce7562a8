/*
 * Adds separators to named menus at configured priorities, then integrates them all at once.
 * evalConfigParam treats every "property" parameter as "menuname priority" and builds up one
 * MenuList per menu in separatorMenus. initialize nests those lists under a single unnamed
 * MenuList. separatorMenus must therefore be filled before initialize reads it.
 */
package com.misarel.genlib.map.tools;

import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.awt.menu.MenuPart;
import com.misarel.genlib.map.MapTool;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.ToolProvider;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JSeparator;

/**
 * allows to insert one or more separators into the menu list
 */
public class MenuSeparatorTool extends MapTool 
{

    /**
     * Maps a menu name to the MenuList that collects its separators.
     */
    protected Hashtable separatorMenus = new Hashtable(); // name=(MenuList)
    protected MenuList menuList;

    public MenuSeparatorTool() {
        super("Menu Separator Tool");
    }

    public void initialize(ToolProvider tp, ConfigParam cblk) {
        super.initialize(tp, cblk);

        // The unnamed root list holds the per-menu lists as children. Keeping it in menuList lets
        // unload tell that a menu was integrated.
        MenuList main_mlist = menuList = new MenuList(null);
        // Hashtable enumeration order is unspecified, so the menus are added in no fixed order.
        Enumeration e = separatorMenus.keys();
        while (e.hasMoreElements()) {
            String menuname = (String) e.nextElement();
            MenuList mlist = (MenuList) separatorMenus.get(menuname);
            main_mlist.add(mlist);
        }
        mapper.integrateMenu(this, main_mlist);
    }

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
        String val = cp.getValue();
        // Every "property" parameter is taken as a separator spec, not only those with a given
        // prefix. For example "Edit 30" followed by "Edit 40" puts two separators in the same Edit
        // list.
        if ( key.equalsIgnoreCase("property")) {
            StringTokenizer tok = new StringTokenizer(val);
            String menuname = tok.nextToken();
            int priority = 0;
            // A non-numeric priority throws NumberFormatException, and a missing token throws
            // NoSuchElementException.
            Integer priority_obj = new Integer(tok.nextToken());
            if (priority_obj == null)
                return;
            priority = priority_obj.intValue();

            MenuList mlist = (MenuList) separatorMenus.get(menuname);
            if (mlist == null)
                mlist = new MenuList(menuname);
            mlist.add(new MenuPart(new JSeparator(), priority));
            separatorMenus.put(menuname, mlist);
        } else
            super.evalConfigParam(cp);
    }
}
