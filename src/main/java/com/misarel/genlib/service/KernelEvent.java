/*
 * Pairs a kernel event ID with an optional subject object. For the service events fired here, the
 * subject is the service's KernelInterface.
 */
package com.misarel.genlib.service;

public class KernelEvent {

  public static final int KEVENT_STARTUP      = 100;
  public static final int KEVENT_SHUTDOWN     = 101;
  public static final int KEVENT_NEW_MODULE   = 200;
  public static final int KEVENT_LOST_MODULE  = 201;
  public static final int KEVENT_NEW_SERVICE  = 301;
  public static final int KEVENT_LOST_SERVICE = 302;

  protected int eventID;
  protected Object eventObject;

  /**
   * Creates an event without a subject; getObject then returns null.
   */
  public KernelEvent( int id ) { this( id, null ); }

  public KernelEvent( int id, Object obj ) {
    eventID = id;
    eventObject = obj;
  }

  public int getID() { return( eventID ); }
  public Object getObject() { return( eventObject ); }

  public String toString() {
    return( "KernelEvent( " + eventID + ", " + eventObject + " )" );
  }

} /* KernelEvent.java */
