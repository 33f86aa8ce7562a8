package com.misarel.genlib.awt.menu;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * MenuList is a class to allow insertion and deletion of
 * JMenuItem objects to change the content of a JMenuBar.
 * Maintains internal list of MenuParts for rapid access to the tree.
 * The MenuList objects may hold MenuList or MenuInsert objects.
 */
public class MenuList extends MenuInsert {

/**
 * Pre-defined <code>itemPriority</code> values.
 */
	public static final int DEBUG_PRIORITY  = -10000;
	/**
	 * Lower values sort first. Several constants share a value, and entries of equal priority keep
	 * no fixed order.
	 */
	public static final int FILE_PRIORITY   = -5000;
	public static final int EDIT_PRIORITY   = -1000;
	public static final int WINDOW_PRIORITY =  1000;
	public static final int HELP_PRIORITY   =  5000;
	public static final int EXIT_PRIORITY   =  5000;
	public static final int TOP_PRIORITY    = -5000;
	public static final int BOTTOM_PRIORITY =  5000;
/**
 *  The key value for a JMenu menu mnemonic key.
 *  Assigned when parsing the given menu name.
 */
	protected int mnemonicKey;
/**
 *  The position index within the insertName for the '&'. Set to -1 if none found.
 *  Assigned when parsing the given menu name.
 */
	protected int mnemonicIndex;
	
/**
 * MenuList constructor.
 */
	public MenuList() {
		this(null, 0);					// no item but can have elements
	}
	
/**
 * MenuList constructor with a name.
 */
	public MenuList (String mname) {
		this(mname, 0);
	}
	
/**
 * MenuList constructor with a name and priority.
 */
	public MenuList (String mname, int priority) {
		super(mname, priority);
		// -1 means no mnemonic; createMenus applies one only when the index is set.
		mnemonicKey   = -1;
		mnemonicIndex = -1;
		// if name != null, then set it now to initialize mnemonics
		if (mname != null)
			this.setName(mname);
	}
	
/**
 *  Set the name. Newly parse given string to find '&'
 *  key mnemonic. Adopt the 1st one found. Assumes that
 *  the mnemonic char is upper-cased or can be converted to upper case.
 *  Make mnenomic only a digit or letter character.
 */
	public void setName (String name) {
		if (name != null) {
			// Only the first '&' counts. "Save &as" becomes "Save as" with key 'A' and index 5. A
			// trailing '&', or one before a character that is neither letter nor digit, leaves the
			// name unchanged.
			int idx = name.indexOf("&");
			if (idx >= 0) {
				if ((idx < (name.length() - 1))) {
					String prefix = (idx > 0)? name.substring(0, idx) : "";
					String suffix = name.substring(idx + 1);
					char mchar = suffix.toUpperCase().charAt(0);
					int mkey = -1;
					if (Character.isDigit(mchar)) {
						// For ASCII input this arithmetic leaves the upper-cased character code
						// unchanged, so the key is '0'..'9' or 'A'..'Z'.
						mkey = (byte) mchar - (byte) '0' + (byte) '0';
					} else if (Character.isLetter(mchar)) {
						mkey = (byte) mchar - (byte) 'A' + (byte) 'A';
					}
					if (mkey != -1) {
						super.setName(prefix + suffix);
						mnemonicKey   = mkey;
						mnemonicIndex = idx;
						return;						// embedded '&' match found
					}
				}
			}
		}
		// assign the name regardless
		mnemonicKey   = -1;
		mnemonicIndex = -1;
		super.setName(name);
	}

	
/**
 *  Make a copy. All MenuParts deep copied. Mnenonic names copied for own use but count as same name.
 */
	public MenuPart copy () {
		// The constructor re-parses the already stripped name, so the parsed mnemonic fields are
		// copied over afterwards.
		MenuList m = new MenuList(insertName, itemPriority);
			m.mnemonicKey   = mnemonicKey;
			m.mnemonicIndex = mnemonicIndex;
			m.shareCount = shareCount;
		int size = menuList.size();
		for (int i=0; i < size; i++)
			m.menuList.add(((MenuPart) menuList.get(i)).copy());
		return m;
	}
	
/**
 * toString for printout of name and attributes.
 */
    protected String toStringName() {
    	return "[" + insertName + "]";
    }
	
/**
 *  Create a JMenuBar from the MenuList graph. The returned JMenuBar
 * is distinct from the MenuList and can be used and changed as desired.
 * Orders by lowest priority from left to right.
 *  @return new JMenuBar object.
 */
	public JMenuBar createJMenuBar() {
		JMenuBar bar = new JMenuBar();
		// A null name marks a root that holds menus. Only its MenuList children become menus;
		// other children are skipped.
		if (insertName == null) {
			// sort this list and create each menu
				sort();
				int sz = size();
				for (int i=0; i < sz; i++) {
					MenuPart me = (MenuPart) menuList.get(i);
					if (me instanceof MenuList)
						createMenus(bar, (MenuInsert) me);
				}
		} else {										// MenuList is a single menu
			createMenus(bar, this);
		}
		return bar;
	}
	
/**
 *  Regenerate the JMenuBar tree structure.
 */
	protected void createMenus (JComponent comp, MenuInsert mlist) {
		// sort this list and create each menu
			mlist.sort();
		if (mlist instanceof MenuList) {
			JMenu m = new JMenu(mlist.insertName);
			comp.add(m);
			comp = m;	
			// apply the parsed mnemonic
    			if (((MenuList) mlist).mnemonicIndex > -1) {
	    				m.setMnemonic(((MenuList) mlist).mnemonicKey);
	    				m.setDisplayedMnemonicIndex(((MenuList) mlist).mnemonicIndex);
	    		}
		}
		int sz = mlist.size();
		for (int i=0; i < sz; i++) {
			MenuPart me = (MenuPart) mlist.menuList.get(i);
			// MenuInsert contents are flattened into the current component; only a MenuList
			// creates a JMenu.
			if (me instanceof MenuInsert) {
				createMenus(comp, (MenuInsert) me);
			} else {
				Object item = me.menuItem;
				// The item object itself is added. A Swing component has one parent, so it leaves
				// any menu built from it earlier.
				if (!(item instanceof JSeparator))
					comp.add((JMenuItem) item);
				else
					comp.add((JSeparator) item);
			}
		}
		// delete leading, trailing and doubled separators
			if (comp instanceof JMenu) {
				JMenu m = (JMenu) comp;
				// The index is not advanced after a removal. Example: [sep, A, sep, sep, B, sep]
				// becomes [A, sep, B]. A JMenuBar gets no such cleanup.
				for (int cnt=0; cnt < m.getItemCount(); ) {
					if (m.getMenuComponent(cnt) instanceof JSeparator) 
						if ((cnt == 0) || (cnt == (m.getItemCount()-1)) || (m.getMenuComponent(cnt-1) instanceof JSeparator)) {
							m.remove(cnt);
							if ((cnt > 0) && (cnt == m.getItemCount()))
								cnt--;
							continue;
						}
					cnt++;
				}
			}
	}
}
