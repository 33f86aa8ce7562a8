package com.misarel.genlib.awt.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.Serializable;

/**
 *  <b>IntArrayTransferable</b>.
 *  Implements a simple <code>Transferable</code>
 * object that consists of a single int array.
 */
public
class IntArrayTransferable implements Transferable, java.io.Serializable {

	/**
	 * This shared flavor is used when no presentable name is given.
	 */
	public static final DataFlavor DATA_FLAVOR 
								= new DataFlavor(int[].class, "integer array");
	
	protected DataFlavor data;
	protected int[] array;

/**
 * Class constructor.
 * @param list the int array to transfer
 */
	public IntArrayTransferable(int[] list) {
		this(list, null);
	}

/**
 * Class constructor.
 * @param list the int array to transfer
 * @param type human presentable name of the flavor, or null for the default flavor
 */
	public IntArrayTransferable(int[] list, String type) {
		array = list;
		data  = (type != null)? new DataFlavor(int[].class, type) :
								DATA_FLAVOR;
	}

/** 
 * Returns the Transferable's data in the requested flavor.
 *
 * @param    flavor the requested flavor for the data
 * @return  the data in the requested flavor, as outlined above
 */
	public Object getTransferData(DataFlavor flavor) {
		// Any flavor whose representation class is int[] matches, whatever its name or MIME type.
		// The held array itself is returned, not a copy. Other flavors get null rather than an
		// exception.
		return flavor.getRepresentationClass() == int[].class ?
			   array : null;
	}

/**
 * Returns a list of DataFlavors for this Transferable.
 * @return a list of supported DataFlavors
 */
	public DataFlavor[] getTransferDataFlavors() {
		// A fresh array is built on each call, so callers cannot alter the stored flavor.
		return new DataFlavor[] { data };
	}

/**
 * Returns whether this Transferable supports the requested DataFlavor. 
 * This always returns either true or false.
 * @param    flavor the requested DataFlavor
 * @return   either true or false
 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.getRepresentationClass() == int[].class;
	}
}
