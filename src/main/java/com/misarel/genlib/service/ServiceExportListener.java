/*
 * Callbacks a service receives when another service's export is offered to it or withdrawn.
 */
package com.misarel.genlib.service;

public interface ServiceExportListener {

  public void newExportService( ServiceInfo sinfo );
  public void lostExportService( ServiceInfo sinfo );

} /* ServiceExportListener.java */
