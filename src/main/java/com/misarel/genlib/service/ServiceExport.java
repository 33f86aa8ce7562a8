package com.misarel.genlib.service;

/**
 * obj is the requesting Service for TRUSTED or higher requesters, otherwise its name String.
 */
public interface ServiceExport {

  /** Get a ServiceInfo based on requester-requestee.
    * Returns null if the requester is not acceptable.
    */
  public ServiceInfo getServiceInfo( Object obj );

} /* ServiceExport.java */
