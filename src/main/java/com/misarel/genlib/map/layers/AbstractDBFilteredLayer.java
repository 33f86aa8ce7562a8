package com.misarel.genlib.map.layers;

import com.misarel.genlib.map.FilterHelper;
import com.misarel.genlib.map.Filterable;
import com.misarel.genlib.util.ConfigParam;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * AbstractDBFilteredLayer is a class that provides database-access and
 * name-based filtering implementations for the Filterable interface.
 */
public abstract class AbstractDBFilteredLayer extends AbstractDBLayer
	implements Filterable, PropertyChangeListener
{
	protected List objectNames;
	protected List filteredObjectNames;
	protected List filterList;

	protected boolean needFilterLoading;

	/**
	 * Requires that a layer name be provided. The id column name defaults
	 * to 'name'.
	 */
	public AbstractDBFilteredLayer(String layerName)
	{
		this(layerName,null,null);
	}

	/**
	 * The constructor requires a layer name. The table name is optional and
	 * the id column name defaults to 'name' when not given.
	 */
	public AbstractDBFilteredLayer(String layerName, String tableName, String columnName)
	{
		super(layerName);
		database=null;
		needFilterLoading=false;

		if(tableName != null)
			putProperty("table.name",tableName);

		if(columnName == null)
			columnName="name";
		putProperty("id.column.name",columnName);

		putProperty("use.filters",Boolean.FALSE);
		putProperty("filters","");

		// The layer listens to its own property changes, so changes to visible and use.filters
		// trigger the reloads in propertyChange.
		addPropertyChangeListener(this);
	}

	public ConfigParam getConfigParams()
	{
		ConfigParam cblk = super.getConfigParams();
		Boolean b;
		String f,tname,cname;

		b=(Boolean)getProperty("use.filters");
		if(b != null)
			cblk.setSubParam("use.filters",convertBoolean(b));

		f = convertFilter(filterList);
		if(f.length() > 0)
			cblk.setSubParam("filters",f);

		tname = (String)getProperty("table.name");
		if(tname != null)
			cblk.setSubParam("table.name",tname);

		cname = (String)getProperty("id.column.name");
		if(cname != null)
			cblk.setSubParam("id.column.name",cname);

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
		else if(key.equalsIgnoreCase("table.name")
			|| key.equalsIgnoreCase("id.column.name")
			|| key.equalsIgnoreCase("latitude.column.name")
			|| key.equalsIgnoreCase("longitude.column.name"))
		{
			putProperty(key.toLowerCase(),value);
		}
		else
		{
			super.evalStringProperty(key,value);
		}
	}

	public void setFilters(List f_list)
	{
		// When FilterHelper reports the lists identical, only the reference is replaced.
		// Duplicates are not removed and nothing reloads, so resending the same filter set costs
		// no database work.
		if(FilterHelper.filtersIdentical(filterList,f_list))
		{
			filterList=f_list;
			return;
		}

		// copy and check for any duplicate filters while copying to
		// filterList
		filterList = new ArrayList();
		if(f_list != null && f_list.size() > 0)
		{
			for(int i=0;i<f_list.size();i++)
			{
				Object obj = f_list.get(i);
				if(!filterList.contains(obj))
					filterList.add(obj);
			}
		}

		// needFilterLoading marks a filtered load that is still owed. It is only cleared after
		// loadFilteredObjects runs or after use.filters is turned on with no filters set.
		if(filtersValid())
			needFilterLoading=true;
		else
			needFilterLoading=false;

		// While the layer is hidden nothing loads, and the pending flag defers the work to the
		// next visible or use.filters change.
		if(isVisible())
		{
			if(getUseFilters())
			{
				if(filtersValid())
				{
					loadFilteredObjects();
					needFilterLoading=false;
				}
				else
				{
					// use.filters is on but the list is empty, so every object is shown.
					loadAllObjects();
				}
			}
			else
			{
				loadAllObjects();
			}
		}
	}

	public void clearFilters()
	{
		setFilters(new ArrayList());
	}

	public List getFilters()
	{
		return filterList;
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		if(e == null)
			return;
		String pname = e.getPropertyName();
		if(pname == null)
			return;

		if(pname.equalsIgnoreCase("visible"))
		{
			Boolean v = (Boolean)e.getNewValue();
			if(v != null && v.booleanValue())
			{
				// A pending filtered load wins when the layer becomes visible. If filters are in
				// use and none is pending, the objects already loaded are kept.
				if(needFilterLoading && getUseFilters())
				{
					loadFilteredObjects();
					needFilterLoading=false;
				}
				else
				{
					if(!getUseFilters()
						|| !filtersValid())
					{
						loadAllObjects();
					}
				}
			}
		}
		else if(pname.equalsIgnoreCase("use.filters"))
		{
			boolean get_use=getUseFilters();
			// Turning use.filters on reloads only when a filtered load is pending. If none is
			// pending and filters are set, the current objects are left as they are.
			if(get_use && needFilterLoading)
			{
				if(isVisible())
				{
					if(filtersValid())
					{
						loadFilteredObjects();
						needFilterLoading=false;
					}
					else
					{
						loadAllObjects();
						// The flag is cleared because an empty list leaves nothing to filter by.
						needFilterLoading=false;
					}
				}
			}
			else
			{
				if(!get_use || !filtersValid())
				{
					if(!get_use)
						needFilterLoading=filtersValid();
					if(isVisible())
						loadAllObjects();
				}
			}
		}
	}

	public boolean hasObjectMaps()
	{
		return false;
	}

	public void setTableName(String name)
	{
		if(name != null)
			putProperty("table.name",name);
	}

	public void setIDColumnName(String name)
	{
		if(name != null)
			putProperty("id.column.name",name);
	}

//-----------------------------------------------------------------------------
//
// Methods to provide default implementations for Filterable methods
//
//-----------------------------------------------------------------------------

	public Object getObjectCoordinates(String name)
	{
		return null;
	}

//-----------------------------------------------------------------------------
//
// Translation method for filter list
//
//-----------------------------------------------------------------------------

	/**
	 * Subclasses will implement this to show only the objects in the layer
	 * that pass the current filters. It is called when filter loading is
	 * pending and the layer becomes visible, or when useFilters is turned on.
	 */
	abstract protected void loadFilteredObjects();

	/**
	 * Subclasses will implement this to show all objects in the layer. It is
	 * called while the layer is visible when filters are not in use or no
	 * filters are set.
	 */
	abstract protected void loadAllObjects();

	protected boolean getUseFilters()
	{
		Boolean b = (Boolean)getProperty("use.filters");
		if(b == null)
			return false;
		return b.booleanValue();
	}

	protected boolean filtersValid()
	{
		if(filterList != null && filterList.size() > 0)
			return true;
		else
			return false;
	}

	protected String getWhereClauseForFilters()
	{
		if(filterList != null && filterList.size() > 0)
		{
			String col_name = (String)getProperty("id.column.name");
			if(col_name == null)
			{
				System.err.println("unable to find the "
							+ "id.column.name property for "+getName());
				// null reports a missing id column, unlike the empty string returned when there
				// are no filters.
				return null;
			}

			String lfilter;
			// The leading space lets the clause be appended directly after the table name in a
			// query.
			String where_clause=" where ";
			for(int i=0;i<filterList.size();i++)
			{
				if(i > 0)
					where_clause += " or ";
				// escape single quotes so the filter stays a string literal
				String filter = ((String)filterList.get(i)).replace("'","''");
				// '*' is mapped to the SQL wildcard '%'. For example, filters [AB*, XYZ] on column
				// name give " where name like 'AB%' or name = 'XYZ'". A name containing O'K
				// becomes 'O''K'.
				if(filter.indexOf("*") >= 0)
				{
					lfilter = filter.replace('*','%');
					where_clause += col_name+" like "+"'"+lfilter+"'";
				}
				else if(filter.indexOf("%") >= 0)
				{
					where_clause += col_name+" like "+"'"+filter+"'";
				}
				else
				{
					where_clause += col_name+" = "+"'"+filter+"'";
				}
			}
			return where_clause;
		}
		else
		{
			return "";
		}
	}

	protected List convertFilter(String f)
	{
		// Commas and spaces both delimit, so "A, B" and "A B" both give [A, B]. An empty string
		// gives an empty list.
		StringTokenizer tok = new StringTokenizer(f,", ");

		List list = new ArrayList(tok.countTokens());
		while(tok.hasMoreTokens())
			list.add(tok.nextToken());
		return list;
	}

	protected String convertFilter(List flist)
	{
		String result="";
		if(flist == null)
			return result;
		String f;
		for(int i=0;i<flist.size();i++)
		{
			f = (String)flist.get(i);
			// The names are joined with ", " so the result parses back through
			// convertFilter(String).
			result += (i>0?", "+f:f);
		}
		return result;
	}
}
