/*
 * Keeps a list of object names, an optional parallel list of per-object property maps and a
 * duplicate-free filter list, and derives from them the indices of the names that pass the
 * filters. Both setObjectNames and setFilters recompute those indices, so subclasses reading
 * getFilteredIndices see the current result, where null means no filtering applies. The "filters"
 * and "use.filters" properties arrive through evalStringProperty and are written back by
 * getConfigParams as a comma-separated string and a boolean. Per-object properties are found by
 * matching a name, so objectMaps holds one map per name in the same order.
 */
package com.misarel.genlib.map.layers;

import com.misarel.genlib.map.FilterHelper;
import com.misarel.genlib.map.Filterable;
import com.misarel.genlib.util.ConfigParam;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * AbstractFilteredLayer is a class that provides name-based filtering
 * implementations for the Filterable interface.
 */
public abstract class AbstractFilteredLayer extends AbstractLayer implements Filterable
{
	protected List objectNames;
	protected List objectMaps;
	protected List filterList;

	/**
	 * Ascending indices into objectNames of names passing filterList; null when there are no names
	 * or no filters, and an empty array when filters match nothing.
	 */
	private int[] filteredIndices;

	public AbstractFilteredLayer(String layerName, List objNames)
	{
		super(layerName);
		// setObjectNames recomputes filteredIndices from whatever filterList holds at this point.
		setObjectNames(objNames);
		objectMaps=null;
	}

	/**
	 * Overrides and calls the superclass' implementation to add additional
	 * property entries for "use.filters" and "filters".
	 */
	protected void setDefaultProperties()
	{
		super.setDefaultProperties();

		putProperty("use.filters",Boolean.FALSE);
		putProperty("filters","");
	}

	public ConfigParam getConfigParams()
	{
		ConfigParam cblk = super.getConfigParams();
		String f;

		if(hasProperty("use.filters"))
		{
			cblk.setSubParam("use.filters",convertBoolean(
							booleanPropertyValue("use.filters",false)));
		}

		f = convertFilter(filterList);
		if(f.length() > 0)
			cblk.setSubParam("filters",f);

		return cblk;
	}

	protected void evalStringProperty(String key, String value)
	{
		if(key.equalsIgnoreCase("use.filters"))
		{
			putProperty(key.toLowerCase(),convertBoolean(value));
		}
		else if(key.equalsIgnoreCase("filters"))
		{
			setFilters(convertFilter(value));
		}
		else
		{
			super.evalStringProperty(key,value);
		}
	}

	public void setFilters(List f_list)
	{
		// Duplicates are dropped while copying, so [a, b, a] becomes [a, b]; the caller's list
		// itself is not kept.
		if(f_list != null)
		{
			filterList = new ArrayList(f_list.size());
			for(int i=0;i<f_list.size();i++)
			{
				Object obj = f_list.get(i);
				if(!filterList.contains(obj))
					filterList.add(obj);
			}
		}
		else
		{
			filterList = null;
		}

		// With no names there is nothing to index, so the array is cleared even when filters are
		// set.
		if(objectNames == null || objectNames.size()<=0)
		{
			filteredIndices=null;
			return;
		}

		// The emptiness test reads the caller's list, while matching uses the duplicate-free copy.
		if(f_list != null && f_list.size()>0)
		{
			ArrayList fi = new ArrayList();
			for(int i=0;i<objectNames.size();i++)
			{
				if(FilterHelper.passesFilters((String)objectNames.get(i),filterList))
				{
					fi.add(new Integer(i));
				}
			}
			// When nothing matches, a dialog is shown if the mapper's frame is visible or there is
			// no frame, and filteredIndices becomes an empty array rather than null.
			if(fi.size() <= 0)
			{
				Frame f=null;
				if(mapper != null)
					f = mapper.getFrame();
				if((f != null && f.isVisible()) || (f == null))
				{
					JOptionPane.showMessageDialog(f,
						getName()+" - there are no objects"
						+" matching the current filter set",
						"Apply Filters to "+getName(),
						JOptionPane.INFORMATION_MESSAGE);
				}
			}
			filteredIndices = new int[fi.size()];
			for(int i=0;i<fi.size();i++)
				filteredIndices[i] = ((Integer)fi.get(i)).intValue();
		}
		else
		{
			filteredIndices = null;
		}
	}

	public void clearFilters()
	{
		// Leaves an empty list rather than null and clears the indices directly instead of going
		// through setFilters.
		filterList = new ArrayList();
		filteredIndices = null;
	}

	public List getFilters()
	{
		return filterList;
	}

	public void setObjectNames(List objNames)
	{
		objectNames = objNames;
		// Reapplying the current filters keeps filteredIndices in step with the new names; null
		// names clear it.
		setFilters(filterList);	// call this to set the filteredIndices field
	}

	public List getObjectNames()
	{
		if(objectNames == null)
			return null;
		return Collections.unmodifiableList(objectNames);
	}

	public void createObjectMaps()
	{
		// objectNames must be non-null; any existing maps are replaced by one empty map per name,
		// aligned by index.
		objectMaps = new ArrayList(objectNames.size());
		for(int i=0;i<objectNames.size();i++)
			objectMaps.add(new HashMap(11));
	}

	public List getObjectMaps()
	{
		if(objectMaps == null)
			return null;
		// A fresh list of read-only views, so callers cannot change per-object properties except
		// through setObjectProperty.
		ArrayList list = new ArrayList(objectMaps.size());
		for(int i=0;i<objectMaps.size();i++)
		{
			Map map = (Map)objectMaps.get(i);
			list.add(Collections.unmodifiableMap(map));
		}
		return list;
	}

	public boolean hasObjectMaps()
	{
		if(objectMaps != null)
			return true;
		else
			return false;
	}

	public boolean hasObjectProperty(String oname, String key)
	{
		if(objectMaps == null)
			return false;
		// The first name equal to oname wins, so with duplicate names the later entries are
		// unreachable; the search is linear.
		int size = objectNames.size();
		for(int i=0;i<size;i++)
			if(oname.equals(objectNames.get(i)))
			{
				Map map = (Map)objectMaps.get(i);
				return map.containsKey(key);
			}
		return false;
	}

	public Object getObjectProperty(String oname, String key)
	{
		if(objectMaps == null)
			return null;
		int size = objectNames.size();
		for(int i=0;i<size;i++)
			if(oname.equals(objectNames.get(i)))
			{
				Map map = (Map)objectMaps.get(i);
				return map.get(key);
			}
		return null;
	}

	public void setObjectProperty(String oname, String key, Object value)
	{
		// Before createObjectMaps is called, and for unknown names, the value is silently dropped.
		if(objectMaps == null)
			return;
		int size = objectNames.size();
		for(int i=0;i<size;i++)
			if(oname.equals(objectNames.get(i)))
			{
				Map map = (Map)objectMaps.get(i);
				map.put(key,value);
				return;
			}
	}

//-----------------------------------------------------------------------------
//
// Methods to provide default implementations for Filterable methods
//
//-----------------------------------------------------------------------------

	/**
	 * Returns null by default.
	 */
	public Object getObjectCoordinates(String name)
	{
		return null;
	}

//-----------------------------------------------------------------------------
//
// Translation method for filter list
//
//-----------------------------------------------------------------------------

	protected int[] getFilteredIndices()
	{
		return filteredIndices;
	}

	protected boolean getUseFilters()
	{
		return booleanPropertyValue("use.filters",false);
	}

	protected List convertFilter(String f)
	{
		// Commas and spaces both separate tokens and empty tokens are skipped, so "a, b,,c" gives
		// [a, b, c].
		StringTokenizer tok = new StringTokenizer(f,", ");

		List list = new ArrayList(tok.countTokens());
		while(tok.hasMoreTokens())
			list.add(tok.nextToken());
		return list;
	}

	protected String convertFilter(List flist)
	{
		// Joins with ", " so the result parses back through convertFilter(String); null gives "".
		String result="";
		if(flist == null)
			return result;
		String f;
		for(int i=0;i<flist.size();i++)
		{
			f = (String)flist.get(i);
			result += (i>0?", "+f:f);
		}
		return result;
	}
}
