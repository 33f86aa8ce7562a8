package com.misarel.genlib.awt.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * MenuInsert is a class to be used as a marker in insertion
 * of links to changes to MenuList objects.
 * MenuInsert objects are intended for insert and storage in the MenuList graph.
 * The MenuList objects may hold MenuList or MenuInsert objects.
 */
public class MenuInsert extends MenuPart {

/**
 * MenuList name or key. May be null for graphs containing menus.
 */
	protected String insertName;
/**
 * Share count is the number of times this sublist is included.
 * It is used when removing JMenuItems that are from objects within a MenuInsert;
 * the sublist is removed when the count reaches zero.
 */
	protected int shareCount;
/**
 * The list of MenuParts held within this menu or sub-menu.
 */
	protected List menuList;
	
/**
 * MenuInsert constructor.
 */
	public MenuInsert () {
		this(null, 0);					// no item but can have elements
	}
	
/**
 * MenuInsert constructor with a name.
 */
	public MenuInsert (String name) {
		this(name, 0);					// no item but can have elements
	}
	
/**
 * MenuInsert constructor with a name and priority.
 */
	public MenuInsert (String name, int priority) {
		super(null, priority);			// no item but can have elements
			insertName = name;
			// The count starts at 1 for the inclusion that creates the insert. integrate raises it
			// and disintegrate lowers it, removing the insert at zero.
			shareCount = 1;
		// set list
			menuList = new ArrayList(2);
	}
	
/**
 * toString for printout of name and attributes.
 */
	public String toString () {
		return toString("");
	}
	
/**
 *  Make a copy. All MenuParts deep copied.
 */
	protected MenuPart copy () {
		MenuInsert m = new MenuInsert(insertName, itemPriority);
			// Menu items themselves are shared with the source; only the MenuPart tree is copied.
			m.shareCount = shareCount;
		int size = menuList.size();
		for (int i=0; i < size; i++)
			m.menuList.add(((MenuPart) menuList.get(i)).copy());
		return m;
	}
	  
/**
 *  Update the marker for just-made MenuInsert and MenuList starting at this point in the
 * MenuPart tree. All MenuParts marked even below MenuList level.
 */
	protected void updateMarker (int mark) {
		menuMarker = mark;
		int size = menuList.size();
		for (int i=0; i < size; i++)
			((MenuPart) menuList.get(i)).updateMarker(mark);
	}
	  
/**
 * Access to name for this insertion.
 */
	public String getName () 	{	return insertName;	}

/**
 * Setting name for this insertion.
 */
	public void setName (String name)	{
		insertName = name;
	}

/**
 * Access of the entire List.
 */
	public List getMenuList() {
	    return menuList;
	}

/**
 * Count of the entries in the List.
 */
	public int size() {
	    return menuList.size();
	}

/**
 * Access to an individual MenuPart object.
 */
	public MenuPart get(int idx) {
	    return (MenuPart) menuList.get(idx);
	}

/**
 * Add a MenuPart object to the List.
 */
	public void add(MenuPart me) {
	    menuList.add(me);
	}

/**
 * Remove a MenuPart object from the List.
 */
	public boolean remove(MenuPart me) {
	    return menuList.remove(me);
	}

/**
 * Remove a MenuPart object from the List.
 */
	public void remove(int idx) {
	    menuList.remove(idx);
	}

/**
 * Index of an object within the List.
 */
	public int indexOf(MenuPart me) {
	    return menuList.indexOf(me);
	}

/**
 * Query of whether an object is within the List.
 */
	public boolean contains (MenuPart me) {
	    return menuList.contains(me);
	}
	
/**
 * Remove all elements in the List.
 */
	public void clear() {
	    menuList.clear();
	}
	
/**
 *  Integrate a sub-menu into this this set. Sub-groups can be MenuLists or MenuInserts.
 * All MenuInserts with the same name are sorted together in the tree.
 * The integrated objects are copies and marked using the owner object hash code provided.
 *  @see #disintegrate(Object)
 */
	public synchronized void integrate (MenuPart elem, Object owner) {
		if (elem == null)
			return;
		// mark the copies as new
			elem = elem.copy();
			// Owners are told apart only by hashCode, so owners with equal hash codes share one
			// marker. owner must not be null. Copying leaves the caller's element unmarked.
			elem.updateMarker(owner.hashCode());
		// integrate the element
			integrate(elem, true);
	}
	
/**
 *  Disintegrate a sub-menu or sub-menu element in a menu structure.
 * All active menu items removed with this marker are removed from the menu.
 * @see #disintegrate(int)
 */
	public synchronized void disintegrate(Object owner) {
		// A null owner removes nothing.
		if (owner != null)
			disintegrate(owner.hashCode());
	}
	
/**
 *  Integrate a sub-menu into this this set. Sub-groups can be MenuLists or MenuInserts.
 * All MenuInserts with the same name are sorted together in the tree.
 */
	protected void integrate (MenuPart elem, boolean eflag) {
		if (elem instanceof MenuInsert) {
			MenuInsert mlist = (MenuInsert) elem;
			// Children are merged with eflag false. A child with the same class and name as this
			// insert is then looked up among the nested entries instead of being merged into this
			// one again.
			if (isEqualTo(mlist) && eflag) {
				shareCount++;
				// now add sub- or self- elements
					int sz = mlist.size();
					for (int i=0; i < sz; i++)
						integrate(mlist.get(i), false);
				return;
			}
			// search for already nested matching entity.
				int sz = size();
				// Only direct children are searched. Non-insert parts and unmatched inserts are
				// appended at the end.
				for (int i=0; i < sz; i++) {
					MenuPart me = get(i);
					if (me instanceof MenuInsert) {
						MenuInsert list = (MenuInsert) me;
						if (list.isEqualTo(mlist)) {
							list.integrate(mlist, true);
							return;
						}
					}
				}
		}
		// add the new element
		menuList.add(elem);
	}
	
/**
 *  Disintegrate a sub-menu or sub-menu element in a menu structure.
 * All active menu items removed with this marker are removed from the menu.
 * @see #disintegrate(Object)
 */
	protected boolean disintegrate (int mark) {
		boolean b = false;
		// size() is re-read on each pass because a removal shifts the next element into the
		// current index.
		for (int cnt=0; cnt < size(); ) {
			MenuPart me = get(cnt);
			if (me instanceof MenuInsert) {
				// A nested insert loses one share per call that removed something inside it. At
				// zero it is dropped with any parts it still holds. Its own menuMarker is never
				// checked.
				if (((MenuInsert) me).disintegrate(mark)) {
					b = true;
					if ((--((MenuInsert) me).shareCount) == 0) {
						menuList.remove(me);				// index stays on the next element
						continue;
					}
				}
			} else if (me.menuMarker == mark) {
				b = true;
				menuList.remove(cnt);						// index stays on the next element
				continue;
			}
			cnt++;
		}
		// The result is true if anything at any depth was removed.
		return b;
	}
	
/**
 *  Sort the list of MenuParts by number from lowest to highest.
 */
	protected void sort () {
		int  sz = size();
		// Lower priority comes first. The swaps can reorder entries of equal priority: [a:1, b:1,
		// c:0] becomes [c, b, a].
		for (int i=0; i < sz-1; i++) {
			MenuPart m1 = (MenuPart) menuList.get(i);
			for (int j=i+1; j < sz; j++) {
				MenuPart m2 = (MenuPart) menuList.get(j);
				if (m1.itemPriority > m2.itemPriority) {
					menuList.set(i, m2);
					menuList.set(j, m1);
					m1 = m2;
				}
			}
		}
	}

	
// ********************************* Implementation Methods *******************************

/**
 *  Test for equality of class (MenuList or not) and name.
 *  @param mi MenuInsert to compare to.
 *  @return <code>true</code> if similar entities; <code>false</code> if different.
 */
	protected boolean isEqualTo (MenuInsert mi) {
			// must be same class...
		if (this instanceof MenuList) {
			// A MenuList matches only a MenuList, and a plain MenuInsert only a plain MenuInsert.
			// Names compare case-sensitively, and two null names match.
			if (!(mi instanceof MenuList))
				return false;
		} else if (mi instanceof MenuList)
			return false;
			// then must just be same name...
    	return (insertName != null)? insertName.equals(mi.insertName) :
    								 mi.insertName == null;
	}
	
/**
 *  Printing helper.
 */
	protected String toString(String indent) {
		String str = indent + toStringName() + " (" + shareCount + "), " + itemPriority;
		int sz = size();
		for (int i=0; i < sz; i++)
			str += "\n" + toStringHelper(indent + "  ", get(i));
		return str;
	}
	   
/**
 *  Protected helper
 */
	protected String toStringName() {
		return "<" + insertName + ">";
	}
	   
/**
 *  Protected helper
 */
	protected String toStringHelper(String indent, MenuPart elm) {
		if (elm instanceof MenuInsert)
			return ((MenuInsert) elm).toString(indent);
		return indent + elm.toString();
	}
}
