package com.misarel.genlib.map;

/**
 * Generic interface for use with selectable map objects.
 */
public interface Selectable {
    public void setActive (boolean active);
    public boolean isActive ();
}
