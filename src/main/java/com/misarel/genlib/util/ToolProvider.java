package com.misarel.genlib.util;

import java.util.List;

/**
 *  Provides a single point of interface to a "bundle" of tools.  Tools are usually 
 *  contained by a tool provider; and tool providers can hold other sub-tool 
 *  providers.  Users can access tools through one interface.
 * 
 */
public interface ToolProvider 
  extends Tool, CommandRouter {
  /**
   * A provider is itself a Tool, so providers nest inside other providers. That also gives it two
   * unload overloads: unload(x) with x declared as ToolProvider binds to the inherited
   * unload(ToolProvider), the Tool cleanup call, not to unload(Tool), which unloads x; cast x to
   * Tool to reach the latter. TOOL_ADDED and TOOL_REMOVED are distinct codes that match the int
   * eventType of ToolProviderListener.toolProviderEvent.
   */
  public static final int TOOL_ADDED = 1;
  public static final int TOOL_REMOVED = 2;
   
  
   /**
     *  A hierarchy can be indicated by a name that separates different tool 
     * providers using "!" characters.
     *
     *@param  providerClassName  Search for classname like this within hierachy.
     *@return                    Found Tool objects.
     */
    public List getByClass(String providerClassName);

    /**
     *  Allows users to find tools with a property without having to know 
     * which class can perform it.
     *
     *@param  property  String with expected property.
     *@return           List of Tool objects with the property indicated.
     */
    public List getByProperty(String property);

    /**
     *  <i>compareValue</i> can be used to check against returned property values.
     *
     *@param  property       String with expected property.
     *@param  compareValue   Object to compare value returned for property.
     *@return                List of Tool objects with the property and value indicated.
     */
    public List getByProperty(String property, Object compareValue);
    
    /**
     *  Finds tools that implement the given interface/class provided.
     *
     *@param  iFace  Subclass or interface.
     *@return        List of Tools that implement the given interaface/class.
     */
    public List getByInstance(Class iFace);

    /**
     *  Returns the full list of providers associated with this provider.
     *
     *@return    List of Tool objects.
     */
    public List getList();

    /**
     *  Adds tool to provider list.
     *
     *@param  tool  Tool to add to provider.
     */
    public void add(Tool tool);

    /**
     *  Removes tool from provider list.
     *
     *@param  tool  Tool to remove.
     *@return       true, if able to remove tool.
     */
    public boolean remove(Tool tool);

    /**
     *  Instantiate the indicated classname with available construction.
     *
     *@param  className  String name with Tool classname.
     *@return            Tool created and after initialization.
     */
    public Tool load(String className) 
        throws ClassNotFoundException, InstantiationException, IllegalAccessException;

    /**
     *  Unloads the indicated Tool.
     *
     *@param  tool  Tool to be unloaded.
     *@return       true, if able to unload tool.
     */
    public boolean unload(Tool tool);

    /**
     *  Unloads all Tools.
     */
    public void unloadAll();
    
    /**
     *@param  tpl  ToolProviderListener to add to ToolProvider listener list.
     */
    public void addToolProviderListener(ToolProviderListener tpl);

    /**
     *@param  tpl  ToolProviderListener to remove from ToolProvider listener list.
     */
    public void removeToolProviderListener(ToolProviderListener tpl);
}
