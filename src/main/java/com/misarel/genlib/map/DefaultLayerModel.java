package com.misarel.genlib.map;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of MapLayers, kept in ascending stacking priority while useStackingPriority is on.
 * The model subscribes to each added layer, so a priority change re-sorts it and every property
 * event is forwarded.
 */
public class DefaultLayerModel implements LayerModel, PropertyChangeListener {
	protected List		list;
	protected List		modelListeners;
	protected List		propertyListeners;
	private boolean		useStackingPriority;

	public DefaultLayerModel() {
		list = new ArrayList(5);
		modelListeners = new ArrayList(4);
		propertyListeners = new ArrayList(4);
		useStackingPriority = true;
	}
	
	/**
	 * Adds the given MapLayer to this model, ordered by its stacking priority
	 * if stacking priority is used, otherwise at the end
	 * @param lyr the MapLayer to be added
	 */
	public void add(MapLayer lyr) {
		int idx = list.size();
		if (!useStackingPriority) {
			add(lyr,idx);
			return;
		}
		// Assumes the list is already sorted. Equal priorities go after the existing ones: with
		// [1,3,3,5], adding 3 gives index 3, so [1,3,3,3,5].
		int npriority = lyr.getStackingPriority();
		if (list.size() == 0)
			idx = 0;
		else if (npriority >= get(list.size() - 1).getStackingPriority()) {
			//just add at the end of the array
			idx = list.size();
		} else if (npriority >= get(0).getStackingPriority()) {
			//ok at least we have to be someplace in the middle
			for (int i=list.size() - 1; i>=0; i--) {
				int opriority = get(i).getStackingPriority();
				if (opriority <= npriority) {
					idx = i+1;
					break;
				}
			}
		} else {
			//we are way at the beginning so set idx=0
			idx = 0;
		}
		add(lyr, idx);
	}
	
	/**
	 * Adds the given layer at the given index of the layers managed by this
	 * model
	 * @param lyr MapLayer to be added
	 * @param idx index in which the given map layer should be placed
	 */
	public void add(MapLayer lyr, int idx) {
		// The index is checked before the null test, so a null layer is ignored only at a valid
		// index.
		if (idx < 0 || idx > list.size())
			throw new IndexOutOfBoundsException("The provided index - " + idx +
										" is out of bounds");
		if (lyr == null)
			return;
		if (idx == list.size())
			list.add(lyr);
		else
			list.add(idx,lyr);
		// Listeners receive the index the layer was placed at.
		fireLayerAdded(lyr,idx);
	}
	
	/**
	 * Removes the given layer
	 * @param idx index of the layer to be removed
	 */
	public void remove(int idx) {
		if (idx < 0 || idx >= list.size())
			return;
		MapLayer lyr = (MapLayer)list.remove(idx);
		fireLayerRemoved(lyr,idx);
	}
	
	/**
	 * Removes the first occurence of the instance of the MapLayer
	 * @param lyr the layer to be removed
	 */
	public void remove(MapLayer lyr) {
		// indexOf matches by equals, and only the first match is removed.
		int idx = list.indexOf(lyr);
		if (idx > -1) {
			list.remove(idx);
			fireLayerRemoved(lyr,idx);
		}
	}
	
	/**
	 * Returns the number of Maplayer's managed by this model
	 * @return the number of MapLayer's managed by this model
	 */
	public int size() {
		return list.size();
	}
	
	/**
	 * Returns the MapLayer at the given index, or null if the index is out
	 * of range
	 */
	public MapLayer get(int idx) {
		// Returns null for a bad index rather than throwing, unlike add(lyr, idx).
		if (idx < 0 || idx >= list.size())
			return null;
		return (MapLayer)list.get(idx);
	}
	
	/**
	 * Adds the LayerModelListener
	 * @param listener the listener to be added
	 */
	public void addLayerModelListener(LayerModelListener listener) {
		if (listener == null)
			return;
		// Duplicates are kept, so a listener added twice is notified twice.
		modelListeners.add(listener);
	}
	
	/**
	 * Removes the LayerModelListener
	 * @param listener the listener to be removed
	 */
	public void removeLayerModelListener(LayerModelListener listener) {
		if (listener == null)
			return;
		modelListeners.remove(listener);
	}
	
	/**
	 * Adds a PropertyChangeListener to the list of listeners
	 * @param listener the PropertyChangeListener to be added
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		propertyListeners.add(listener);
	}

	/**
	 * Removes the PropertyChangeListener from the list of listeners
	 * @param listener the PropertyChangeListener to be removed
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		propertyListeners.remove(listener);
	}
	
	/**
	 * This method gets called when a bound property of a MapLayer is changed
	 * @param e A PropertyChangeEvent object describing the event source
	 *			and the property that has changed.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		// Forwarded before any re-sort, so listeners still see the layer at its old position.
		for (int i=0; i< propertyListeners.size(); i++) {
			PropertyChangeListener listener = (PropertyChangeListener)propertyListeners.get(i);
			if (listener != null)
				listener.propertyChange(e);
		}
		String pname = e.getPropertyName();
		Object obj = e.getSource();
		// The property name is compared ignoring case.
		if ("stacking.priority".equalsIgnoreCase(pname) &&
								obj instanceof MapLayer &&
								useStackingPriority)
			stackingPriorityChanged((MapLayer)obj);
	}
	
	// Begin: Methods to make a ListModel
	
	/*
	 * Returns the length of mapLayers
	 */
	public int getSize() {
		return list.size();
	}
	
	/*
	 * Returns the element of mapLayer at the index
	 */
	public Object getElementAt(int index) {
		if (index<0 || index>=list.size()) {
			return null;
		}
		return list.get(index);
	}
	
	// End: Methods to make a ListModel

	public void setUseStackingPriority(boolean use) {
		// Turning this on does not re-sort layers already in the list.
		useStackingPriority = use;
	}

	public boolean getUseStackingPriority() {
		return useStackingPriority;
	}

	protected void stackingPriorityChanged(MapLayer lyr) {
		if (!useStackingPriority)
			//user doesn't care about the notion of 'stacking'
			return;
		// Moves the layer without firing a model event; listeners learn of the change only through
		// the forwarded property event.
		int idx = list.indexOf(lyr);
		// After the removal below at least one layer remains, so get(size-1) and get(0) are never
		// null.
		if (idx == -1 || list.size() <= 1)
			return;

		//we should have found it
		list.remove(idx);

		//now need to figure out where to put it
		idx = list.size();
		int npriority = lyr.getStackingPriority();
		if (npriority >= get(list.size() - 1).getStackingPriority()) {
			//just add at the end of the array
			idx = list.size();
		} else if (npriority >= get(0).getStackingPriority()) {
			//ok at least we have to be someplace in the middle
			for (int i=list.size() - 1; i>=0; i--) {
				int opriority = get(i).getStackingPriority();
				if (opriority <= npriority) {
					idx = i+1;
					break;
				}
			}
		} else {
			//we are way at the beginning so set idx=0
			idx = 0;
		}
		//add in the new position
		if (idx == list.size()) {
			list.add(lyr);
		} else {
			list.add(idx,lyr);
		}
	}
	
	protected void fireLayerAdded(MapLayer lyr, int idx) {
		//1: layer added
		LayerModelEvent e = 
				new LayerModelEvent(this,1,idx,lyr);
		LayerModelListener listener = null;
		for (int i=0; i< modelListeners.size(); i++) {
			listener = (LayerModelListener)modelListeners.get(i);
			listener.modelChanged(e);
		}
		// This subscription is what lets propertyChange re-sort the layer later.
		if (lyr != null)
			lyr.addPropertyChangeListener(this);
	}
	
	protected void fireLayerRemoved(MapLayer lyr, int idx) {
		//2: layer removed
		LayerModelEvent e = 
					new LayerModelEvent(this,2,
										idx,lyr);
		LayerModelListener listener = null;
		for (int i=0; i< modelListeners.size(); i++) {
			listener = (LayerModelListener)modelListeners.get(i);
			listener.modelChanged(e);
		}
		// Unsubscribed so a removed layer's changes are no longer forwarded or re-sorted.
		if (lyr != null)
			lyr.removePropertyChangeListener(this);
	}

}
