package com.misarel.genlib.service;

/**
  * The root interface for all services loaded by the kernel.
  */
public interface Service extends ServiceInfo {

  /** Start this Service.
    * @param ki <code>KernelInterface</code> for communicating with <code>Kernel</code>
    * @param cblock configuration block associated with this <code>Service</code>.
    */
  public void startup( KernelInterface ki, String cblock );

  /** Shutdown this Service.
    */
  public void shutdown();

} /* Service.java */
