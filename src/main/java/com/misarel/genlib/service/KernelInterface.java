package com.misarel.genlib.service;

import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;

/**
 * One per loaded service. It carries that service's permission level and keys its export registry
 * entry.
 */
public interface KernelInterface {

  /** Execute a command on the Kernel.
    */
  public CommandResult kernelCommand( Command cmd );

  /** Return the corresponding service.
    */
  public Service getService();

  /** the permission level
    */
  public int getPermissionLevel();

} /* KernelInterface.java */
