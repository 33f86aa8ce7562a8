/*
 * Contract for a kernel module: load and unload hooks, plus a lookup of command methods by name
 * and parameter types.
 */
package com.misarel.genlib.service;

import java.lang.reflect.Method;

public interface KernelModule {

  public String getModuleName();

  public void moduleLoaded();

  public void moduleUnloaded();

  /** Find a kernel command method.
    */
  public Method getMethod( String cmdName, Class cmdParams[] ) throws NoSuchMethodException;

} /* KernelModule.java */
