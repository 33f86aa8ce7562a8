/*
 * Inserts separators into named menus at given priorities, all described by one menuitem.separator
 * property. evalConfigParam stores that property's text unchanged, and initialize parses it and
 * integrates one MenuList per menu named in it.
 */
package com.misarel.genlib.map.tools;

import com.misarel.genlib.awt.menu.MenuList;
import com.misarel.genlib.awt.menu.MenuPart;
import com.misarel.genlib.map.MapTool;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.ToolProvider;

import java.util.StringTokenizer;

import javax.swing.JSeparator;

public class MenuItemSeparatorTool extends MapTool {

    public MenuItemSeparatorTool() {
        super("Menu Item Separator");
    }

    public void initialize(ToolProvider tp, ConfigParam cblk) {
        super.initialize(tp, cblk);

        String temp = (String) getProperty("menuitem.separator");
        if (temp == null)
            return;
        // Format is "Menu:p1,p2;Menu2:p3". For example "File:10,20;Edit:5" adds separators to File
        // at 10 and 20 and one to Edit at 5. A segment without a colon part, or a non-integer
        // priority, throws.
        StringTokenizer tok = new StringTokenizer(temp, ";");
        while (tok.hasMoreTokens()) {
            StringTokenizer tok2 = new StringTokenizer(tok.nextToken(), ":");
            String menuName = tok2.nextToken();
            MenuList menuList = new MenuList(menuName);
            StringTokenizer tok3 = new StringTokenizer(tok2.nextToken(), ",");
            while (tok3.hasMoreTokens()) {
                int menuitem_priority = Integer.parseInt(tok3.nextToken());
                menuList.add(new MenuPart(new JSeparator(), menuitem_priority));
            }
            // integrateMenu runs once for each semicolon-separated segment.
            if (menuList != null)   mapper.integrateMenu(this, menuList);
        }
    }

    public void unload(ToolProvider tp) {
        super.unload(tp);
    }

    protected void evalConfigParam(ConfigParam cp) {
        if ( cp == null )
            return;
        String key = cp.getKey().toLowerCase();
        // The value is not lowercased, so menu names keep their case. Only the second whitespace
        // token is kept, so the spec may not contain spaces.
        String val = cp.getValue();
        // Special property setting
        if ( key.equalsIgnoreCase("property") 
             && val.startsWith("menuitem.separator")) {
            StringTokenizer tok = new StringTokenizer(val);
            key = tok.nextToken();
            String value = tok.nextToken();
            putProperty(key, value);
        } else
            super.evalConfigParam(cp);
    }
}
