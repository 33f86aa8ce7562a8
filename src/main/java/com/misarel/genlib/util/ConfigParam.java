package com.misarel.genlib.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Parameter class for general/generic configuration file entries.
 * 
 */
public class ConfigParam
{
  // Instance fields.
  
  protected String       cfgKey;
  protected String       cfgValue;
  protected List<ConfigParam>   subList;  // null until a sub-param is added
  protected boolean      singleValued;
  
  //
  // Constructors.
  //
  
  public ConfigParam(String key)
  {
    this(key,null);
  }
  
  public ConfigParam(String key, String value)
  {
    // A null key is rejected because lookups, removal, merging and equals all call cfgKey.equals.
    if(key == null) throw new NullPointerException();
    cfgKey = key;
    cfgValue = value;
    singleValued = false;
  }
  
  /**
   * This is a deep copy: every sub-param is copied recursively, so changes to the copy never reach
   * the source tree. Copying a read-only param gives a writable tree, because the children are
   * built as plain ConfigParam.
   */
  public ConfigParam(ConfigParam param)
  {
    if(param == null) throw new NullPointerException();
    cfgKey = param.cfgKey;
    cfgValue = param.cfgValue;
    singleValued = param.singleValued;
    if(param.subList != null)
    {
      int size = param.subList.size();
      subList = new ArrayList<ConfigParam>(size);
      for(int i=0; i<size; ++i) subList.add(new ConfigParam(param.subList.get(i)));
    }
  }
  
  //
  // Accessors/mutators.
  //
  
  public String getKey()
  {
    return cfgKey;
  }
  
  public void setKey(String key)
  {
    cfgKey = key;
  }
  
  public String getValue()
  {
    return cfgValue;
  }
  
  public void setValue(String val)
  {
    cfgValue = val;
  }
  
  public boolean isSingleValued()
  {
    return singleValued;
  }
  
  public void setSingleValued(boolean flg)
  {
    singleValued = flg;
  }
  
  public boolean isReadOnly()
  {
    return (this instanceof ROConfigParam);
  }
  
  public ConfigParam makeReadOnly()
  {
    // Returns a read-only deep snapshot; later changes to this param are not seen through it.
    return new ROConfigParam(this);
  }
  
  public boolean isValueTrue()
  {
    if(cfgValue == null) return false;
    // Trimmed and case-insensitive, so " yes " is true. A value such as "maybe" makes both
    // isValueTrue and isValueFalse return false.
    String str = cfgValue.trim().toUpperCase();
    if(str.equals("TRUE") || str.equals("ON") ||
       str.equals("YES") || str.equals("1")) return true;
    return false;
  }
  
  public boolean isValueFalse()
  {
    if(cfgValue == null) return false;
    String str = cfgValue.trim().toUpperCase();
    if(str.equals("FALSE") || str.equals("OFF") ||
       str.equals("NO") || str.equals("0")) return true;
    return false;
  }
  
  public boolean hasSubParams()
  {
    if(subList == null || subList.size() == 0) return false;
    return true;
  }
  
  public List<ConfigParam> getSubParams()
  {
    // This is the live list, so changes to it change this param. With no list, a new empty list is
    // returned, and anything added to it is not attached.
    if(subList != null) return subList;
    return new ArrayList<ConfigParam>(0);
  }
  
  public int getSubParamCount()
  {
    if(subList == null) return 0;
    return subList.size();
  }
  
  public ConfigParam getSubParam(int idx)
  {
    // There is no null guard; call this only when getSubParamCount is greater than zero.
    return subList.get(idx);
  }
  
  public ConfigParam getSubParam(String key)
  {
    if(subList == null) return null;
    for(ConfigParam p : subList)
    {
      // Keys may repeat because addSubParam does not check them; this returns the first match,
      // compared case-sensitively.
      if(p.cfgKey.equals(key)) return p;
    }
    return null;
  }
  
  public void addSubParam(String key, String value)
  {
    addSubParam(new ConfigParam(key,value));
  }
  
  public void addSubParam(ConfigParam param)
  {
    // Do not allow adding ourself as a sub-parameter.
    if(param == this) return;
    
    if(subList == null) subList = new ArrayList<ConfigParam>(10);
    subList.add(param);
  }
  
  public ConfigParam setSubParam(String key, String value)
  {
    return setSubParam(new ConfigParam(key,value));
  }
  
  public ConfigParam setSubParam(ConfigParam sparm)
  {
    // Do not allow adding ourself as a sub-parameter.
    if(sparm == this) return sparm;
    
    if(subList != null)
    {
      for(ConfigParam p : subList)
      {
        // If the same object is already a child, nothing changes.
        if (p == sparm) return sparm;
        if(p.cfgKey.equals(sparm.cfgKey))
        {
          // The copy is taken before the overwrite so the caller gets the previous value and
          // sub-params. The entry is updated in place and keeps its position. Its singleValued
          // flag is kept, and it now shares sparm's sub-list rather than a copy.
          ConfigParam rp = new ConfigParam(p);
          p.cfgValue = sparm.cfgValue;
          p.subList = sparm.subList;
          return rp;
        }
      }
      // No key matched, so sparm itself is appended, and null tells the caller nothing was
      // replaced.
      this.addSubParam(sparm);
      return null;
    }
    else
    {
      this.addSubParam(sparm);
      return null;
    }
  }
  
  public List<ConfigParam> setSubParams(List<ConfigParam> cfgs)
  {
    List<ConfigParam> rlist = subList;
    if(cfgs == null)
    {
      subList = null;
    }
    else
    {
      // The list container is copied but the elements are shared with cfgs. The old list, possibly
      // null, is returned.
      subList = new ArrayList<ConfigParam>(cfgs.size());
      for(ConfigParam p : cfgs) subList.add(p);
    }
    return rlist;
  }
  
  public ConfigParam removeSubParam(String key)
  {
    if(subList != null)
    {
      for(int i=0;i<subList.size();++i)
      {
        ConfigParam p = subList.get(i);
        if(p.cfgKey.equals(key))
        {
          subList.remove(i);
          return p;
        }
      }
      return null;
    }
    else
    {
      return null;
    }
  }
  
  public void removeSubParam(ConfigParam pin)
  {
    if(subList != null) subList.remove(pin);
  }
  
  public void clearSubParams()
  {
    subList = null;
  }
  
  //
  // Block merge operations.
  //
  
  public void mergeSubParamsShallow(ConfigParam cblk)
  {
    // Do not allow adding ourself as a sub-parameter.
    if(cblk == this) return;
    
    int size = cblk.getSubParamCount();
    for(int i=0; i<size; ++i)
    {
      ConfigParam cp = cblk.getSubParam(i);
      // The cblk objects are used directly, so after a shallow merge both trees share the same
      // children and sub-lists.
      setSubParam(cp);
    }
  }
  
  public void mergeSubParamsDeep(ConfigParam cblk)
  {
    // Do not allow adding ourself as a sub-parameter.
    if(cblk == this) return;
    
    int size = cblk.getSubParamCount();
    for(int i=0; i<size; ++i)
    {
      ConfigParam ncp = cblk.getSubParam(i);
      
      // Try to find old param to be updated or overwritten.
      ConfigParam match = null;
      String nkey = ncp.getKey();
      String nval = ncp.getValue();
      boolean has_subs = ncp.hasSubParams();
      int sz = this.getSubParamCount();
      for(int j=0; j<sz; ++j)
      {
        ConfigParam ocp = this.getSubParam(j);
        boolean osubs = ocp.hasSubParams();
        String oval = null;
        
        // There can be multiple tokens in the value.
        // Currently only check the first token.
        // But do not do this if flagged as a single-valued parameter.
        if(nkey.equals(ocp.getKey()))
        {
          oval = ocp.getValue();
          // If either value is null, the key alone is enough to match.
          if(nval == null || oval == null)
          {
            match = ocp;
            break;
          }
          if(ncp.isSingleValued() || ocp.isSingleValued())
          {
            // Single-valued entries match on an equal value, or on the key alone when both are
            // single-valued and have no sub-params.
            if(nval.equals(oval) ||
               (ncp.isSingleValued() && !has_subs &&
                ocp.isSingleValued() && !osubs))
            {
              match = ocp;
              break;
            }
          }
          else
          {
            // Only the first token is compared, so "A x" matches "A y". countTokens after
            // nextToken counts the remaining tokens, so 0 means a one-token value. A blank value
            // has the empty first token.
            StringTokenizer tok = new StringTokenizer(nval);
            String ntok = tok.hasMoreTokens() ? tok.nextToken() : "";
            int ntoks = tok.countTokens();
            tok = new StringTokenizer(oval);
            String otok = tok.hasMoreTokens() ? tok.nextToken() : "";
            int otoks = tok.countTokens();
            // If both have a single token and neither has subparams, match them.
            // This case allows for resetting flag-type config params.
            boolean flg = (ntoks == 0 && otoks == 0 && !has_subs && !osubs);
            if(otok.equals(ntok) || flg)
            {
              match = ocp;
              break;
            }
          }
        }
      }
      
      // Deep-merge: if the new parameter is already present,
      // set/merge its value and any sub-params for that parameter.
      // Otherwise, just add a copy of the new parameter to our list.
      if(match != null)
      {
        // Set the parameter's value,...
        match.setValue(nval);
        // and its single-valued flag if the new parameter has it.
        if(ncp.isSingleValued()) match.setSingleValued(true);
        
        // If we have subparams, we should deep-merge our
        // subparams with the new ones. Otherwise,
        // just set copies of the new sub-params.
        if(match.hasSubParams())
          match.mergeSubParamsDeep(ncp);
        else if(ncp.hasSubParams())
          for(int j=0; j<ncp.getSubParamCount(); ++j)
            match.setSubParam(new ConfigParam(ncp.getSubParam(j)));
      }
      else
      {
        // Unmatched params are added as deep copies so later edits to cblk do not change this
        // tree.
        this.addSubParam(new ConfigParam(ncp));
      }
    }
  }
  
  //
  // Utility methods.
  //
  
  public boolean equals(Object obj)
  {
    if(obj instanceof ConfigParam)
    {
      ConfigParam p = (ConfigParam)obj;
      
      // Keys and values are compared case-sensitively. singleValued is not compared.
      if(! cfgKey.equals(p.cfgKey)) return false;
      
      if((cfgValue == null && p.cfgValue != null) ||
         (cfgValue != null &&
	 (p.cfgValue == null || ! cfgValue.equals(p.cfgValue))) ) return false;
      
      // A null sub-list and an empty one are not equal; that case falls through to false.
      if(subList == null && p.subList == null) return true;
      
      if(subList != null && p.subList != null)
      {
        if(subList.size() != p.subList.size()) return false;
        for(int i=0; i<subList.size(); ++i)
        {
          ConfigParam p1 = subList.get(i);
          ConfigParam p2 = p.subList.get(i);
          if(! p1.equals(p2)) return false;
        }
        
        return true;
      }
    }
    
    return false;
  }
  
  public String toString()
  {
    if(cfgValue != null)
    {
      return cfgKey + " " + cfgValue;
    }
    else
    {
      return cfgKey;
    }
  }
  
  public String toFullString()
  {
    return toStringHelper(this,"");
  }
  
  // Dump just the subparams. 
  public String toSubParamString()
  {
    int cnt = getSubParamCount();
    String str = "";
    for(int i=0;i<cnt;++i)
    {
      ConfigParam p = getSubParam(i);
      str = str + toStringHelper(p,"") + "\n";
    }
    return str;
  }
  
  //
  // Protected methods.
  //
  
  protected ConfigParam copy()
  {
    return new ConfigParam(this);
  }
  
  protected String toStringHelper(ConfigParam param, String indent)
  {
    String str = indent + param.cfgKey;
    if(param.cfgValue != null) str = str + " " + param.cfgValue;
    
    if(param.hasSubParams())
    {
      // Each nesting level indents by two spaces, e.g. "a 1\n{\n  b 2\n}".
      str = str + "\n" + indent + "{" + "\n";
      
      int cnt = param.getSubParamCount();
      for(int i=0;i<cnt;++i)
      {
        ConfigParam p = param.getSubParam(i);
        str = str + toStringHelper(p,indent + "  ");
        if(i < param.getSubParamCount() - 1) str = str + "\n";
      }
      
      str = str + "\n" + indent + "}";
    }
    
    return str;
  }
  
  //
  // Inner classes.
  //
  
  // Read-only version of ConfigParam.
  protected static class ROConfigParam extends ConfigParam
  {
    // Read-only constructor.
    protected ROConfigParam(String key, String val)
    {
      super(key,val);
    }
    
    // Read-only constructor. Make a deep copy of the read/write param.
    protected ROConfigParam(ConfigParam p)
    {
      super(p.cfgKey,p.cfgValue);
      singleValued = p.singleValued; 
      
      if(p.subList != null)
      {
        int size = p.subList.size();
        subList = new ArrayList<ConfigParam>(size);
        for(int i=0; i<size; ++i)
        {
          ConfigParam rw = p.getSubParam(i);
          ConfigParam ro = new ROConfigParam(rw);
          subList.add(ro);
        }
        // The children are read-only copies and the list itself cannot be modified. The
        // two-argument add and set methods route to the overridden ones below and throw too.
        subList = java.util.Collections.unmodifiableList(subList);
      }
    }
    
    public List<ConfigParam> getSubParams()
    {
      List<ConfigParam> list = (subList != null ? subList :
                                                  new ArrayList<ConfigParam>(0));
 
      return java.util.Collections.unmodifiableList(list);
    }
    
    // The following methods don't make sense for read-only.
      
    @Override
    public void setKey(String key)
    {
      throw new UnsupportedOperationException();
    }
      
    @Override
    public void setValue(String value)
    {
      throw new UnsupportedOperationException();
    }
      
    @Override
    public void addSubParam(ConfigParam p)
    {
      throw new UnsupportedOperationException();
    }
      
    @Override
    public ConfigParam setSubParam(ConfigParam p)
    {
      throw new UnsupportedOperationException();
    }
      
    @Override
    public List<ConfigParam> setSubParams(List<ConfigParam> cfgs)
    {
      throw new UnsupportedOperationException();
    }
      
    @Override
    public ConfigParam removeSubParam(String key)
    {
      throw new UnsupportedOperationException();
    }
      
    @Override
    public void removeSubParam(ConfigParam p)
    {
      throw new UnsupportedOperationException();
    }
      
    @Override
    public void clearSubParams()
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public void mergeSubParamsShallow(ConfigParam cblk)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public void mergeSubParamsDeep(ConfigParam cblk)
    {
      throw new UnsupportedOperationException();
    }
    
    @Override
    public ConfigParam makeReadOnly()
    {
      // Already read-only; return the same param.
      return this;
    }

    @Override
    protected ConfigParam copy()
    {
      ConfigParam cp = new ROConfigParam(cfgKey,cfgValue);
      if(subList != null)
      {
        int size = getSubParamCount();
        cp.subList = new ArrayList<ConfigParam>(size);
        // copy() is called on each child so the copied children stay read-only.
        for(int i=0;i<size;++i) cp.subList.add(getSubParam(i).copy());
        return cp;
      }
      else
      {
        return cp;
      }
    }
    
  } // end inner class ROConfigParam
  
} // end class ConfigParam
