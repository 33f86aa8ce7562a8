package com.misarel.genlib.service;

/**
 * Every Service is also a ServiceInfo.
 */
public interface ServiceInfo {

  /** Returns the (short) name of this service.
    */
  public String getName();

} /* ServiceInfo.java */
