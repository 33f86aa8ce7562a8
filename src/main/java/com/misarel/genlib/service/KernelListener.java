/*
 * Callback for kernel events; the service-commands module registers one to see lost services.
 */
package com.misarel.genlib.service;

public interface KernelListener {

  public void kernelEvent( KernelEvent kevt );

} /* KernelListener.java */
