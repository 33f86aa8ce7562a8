package com.misarel.genlib.util;

/**
 * Interface for objects with configuration blocks.
 * 
 */
public interface ConfigParamUser
{
  // Configuration parameter management.
  public ConfigParam getConfigParams();
  /**
   * The block may be a read-only ConfigParam, whose mutators throw.
   */
  public void setConfigParams(ConfigParam params);
  
}
