package com.misarel.genlib.service;

import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.ConfigManager;
import com.misarel.genlib.util.Log;

import java.util.List;

/**
  * The interface for the kernel that is called by loadable services.
  */
public interface Kernel extends KernelInterface {

  /** Convenience permission level constants
    */
  public static final int PLEVEL_NONE     = 0;
  /**
   * Levels are compared with >=, so a higher value grants everything below it. The values must
   * stay in ascending order.
   */
  public static final int PLEVEL_MINIMAL  = 100;
  public static final int PLEVEL_NORMAL   = 200;
  public static final int PLEVEL_TRUSTED  = 300;
  public static final int PLEVEL_FULL     = 500;
  public static final int PLEVEL_KERNEL   = 900;

  /** Begin Kernel execution.
    */
  public void startup();

  /** End Kernel execution, freeing resources as appropriate.
    */
  public void shutdown();

  /** Get/Set LogEntry.
    */
  public Log.LogEntry getLogEntry();
  public void setLogEntry( Log.LogEntry le );

  /** Get/Set ConfigManager.
    */
  public ConfigManager getConfigManager();
  public void setConfigManager( ConfigManager cfgman );

  /** Return a list of running kernel modules.
    */
  public List getModuleList();

  /** Return a list of the KernelInterfaces of loaded services.
    */
  public List getServiceList();

  /** Add a kernel listener.
    */
  public void addKernelListener( KernelListener kl );
  /**
   * A removed listener gets no further kernelEvent calls from fireKernelEvent.
   */
  public void removeKernelListener( KernelListener kl );

  /** Fire a kernel event.
    */
  public void fireKernelEvent( KernelEvent kevt );

  /** Execute a command on behalf of the given KernelInterface.
    */
  public CommandResult kernelCommand( KernelInterface ki, Command cmd );

  /** Get a KernelInterface for this Kernel.
    */
  public KernelInterface getKernelInterface( Service srv, int plevel );

} /* Kernel.java */
