/*
 * Keeps a registry that brokers exports between loaded services, and serves the service-management
 * kernel commands. Each KC_ method checks the caller's permission level, then hands off to
 * loadService, unloadService or the new/lost export and listener helpers. serviceMap holds one
 * SEntry per KernelInterface that has an export, a listener or delivery records. Each SEntry
 * remembers which listeners were given which ServiceInfo, so withdrawing an export reaches exactly
 * those listeners. kernelEvent only sees events after moduleLoaded registers it, and
 * moduleUnloaded drops every entry without notifying anyone.
 */
package com.misarel.genlib.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DefaultKernelModule_ServiceCmds extends AbstractKernelModule implements KernelListener {

  /*****************************************************************************/
  /** Inner class for managing service export related reg.
    */
  protected class SEntry {
    /**
     * The export this service offers to others; null when it has none.
     */
    public ServiceExport serviceExport = null;
    /**
     * The single listener this service registered to learn of other services' exports; null when
     * none.
     */
    public ServiceExportListener exportListener = null;
    /**
     * Delivery records for this entry's export. store fills them when a listener is handed a
     * ServiceInfo, and lostServiceExport reads them to send the matching loss notices.
     */
    public HashMap exportMap = null; // maps ServiceInfo -> List of ServiceExportListener
    public SEntry() { }

    /** Store a service export listener.
      */
    public void store( ServiceInfo sinfo, ServiceExportListener sel ) {
      // Created lazily; one ServiceInfo key can collect several listeners.
      if( exportMap == null ) exportMap = new HashMap(11);
      List xlist = (List)exportMap.get( sinfo );
      if( xlist == null ) {
        xlist = new ArrayList(3);
        exportMap.put( sinfo, xlist );
      }
      xlist.add( sel );
    }

    /** Remove stuff about a particular export listener.
      */
    public void unstore( ServiceExportListener slis ) {
      // Removes one occurrence of the listener from every ServiceInfo list, so the caller must
      // make sure exportMap is not null. Lists emptied here stay as keys, so below the map is
      // dropped only if it had no keys at all.
      for( Iterator iter = exportMap.keySet().iterator(); iter.hasNext(); ) {
        ServiceInfo sinfo = (ServiceInfo)iter.next();
        List xlist = (List)exportMap.get( sinfo );
        if( xlist == null ) continue;
        xlist.remove( slis );
      }
      if( exportMap.size() == 0 ) exportMap = null;
    }

  } /* SEntry */

  /*****************************************************************************/

  protected HashMap serviceMap = new HashMap(101); // KernelInterface -> SEntry

  /*****************************************************************************/
  /** Constructor.
    */
  public DefaultKernelModule_ServiceCmds( Kernel kernel ) {
    super( kernel );
  }

  /*****************************************************************************/

  public void kernelEvent( KernelEvent kevt ) {
    // Look for service unloading
    if( kevt.getID() != KernelEvent.KEVENT_LOST_SERVICE ) return;
    // The event object is taken to be the lost service's KernelInterface. When unloadService fired
    // the event, it has already removed the entry, so se is null here and nothing is repeated.
    KernelInterface ki = (KernelInterface)kevt.getObject();
    SEntry se = (SEntry)serviceMap.get( ki );
    if( se != null ) {
      if( se.serviceExport != null ) lostServiceExport( ki, se );
      if( se.exportListener != null ) lostServiceExportListener( ki, se );
    }
  }

  /*****************************************************************************/

  public String getModuleName() { return( "DefaultKernelModule_ServiceCmds" ); }

  public void moduleLoaded() {
    // Registering lets kernelEvent receive KEVENT_LOST_SERVICE and clean up entries of services
    // removed elsewhere.
    theKernel.addKernelListener( this );
    super.moduleLoaded();
  }

  public void moduleUnloaded() {
    if( serviceMap.size() > 0 ) {
      theKernel.getLogEntry().warn( "Unloading DefaultKernelModule_ServiceCmds.\nNot all service export/listener have been removed." );
    }
    // Entries are discarded without lostExportService notices, so listeners still holding
    // ServiceInfo objects are not told.
    serviceMap.clear();
    theKernel.removeKernelListener( this );
    super.moduleUnloaded();
  }

  /*****************************************************************************/
  /* Service commands
   */

  public void KC_unloadService( KernelInterface ki ) { // for itself
    // PLEVEL_NONE lets any service unload itself, whatever its own level.
    assertPermissionCheck( Kernel.PLEVEL_NONE, ki );
    unloadService( ki.getService() );
  }

  public void KC_setServiceExport( KernelInterface ki, ServiceExport sexp ) {
    assertPermissionCheck( Kernel.PLEVEL_NORMAL, ki );
    if( sexp == null ) throw( new KernelCommandException( "Service export argument cannot be null." ) );
    SEntry se = (SEntry)serviceMap.get( ki );
    // Only one export is allowed per service; the existing one must first be removed with
    // KC_removeServiceExport.
    if( se != null && se.serviceExport != null ) throw( new KernelCommandException( "A ServiceExport already exists for this service." ) );
    newServiceExport( ki, sexp );
  }

  public void KC_removeServiceExport( KernelInterface ki ) {
    assertPermissionCheck( Kernel.PLEVEL_NORMAL, ki );
    SEntry se = (SEntry)serviceMap.get( ki );
    if( se != null && se.serviceExport != null ) {
      lostServiceExport( ki, se );
    }
  }

  public void KC_setServiceExportListener( KernelInterface ki, ServiceExportListener slis ) {
    assertPermissionCheck( Kernel.PLEVEL_NORMAL, ki );
    if( slis == null ) throw( new KernelCommandException( "ServiceExportListener argument cannot be null." ) );
    SEntry se = (SEntry)serviceMap.get( ki );
    if( se != null && se.exportListener != null ) throw( new KernelCommandException( "A ServiceExportListener already exists for this service." ) );
    newServiceExportListener( ki, slis );
  }

  public void KC_removeServiceExportListener( KernelInterface ki ) {
    assertPermissionCheck( Kernel.PLEVEL_NORMAL, ki );
    SEntry se = (SEntry)serviceMap.get( ki );
    if( se != null && se.exportListener != null ) {
      lostServiceExportListener( ki, se );
    }
  }

  public List KC_getServiceList( KernelInterface ki ) {
    assertPermissionCheck( Kernel.PLEVEL_TRUSTED, ki );
    return( theKernel.getServiceList() );
  }

  public void KC_loadService( KernelInterface ki, String name ) {
    assertPermissionCheck( Kernel.PLEVEL_FULL, ki );
    loadService( "NORMAL", name, null );
  }

  public void KC_loadService( KernelInterface ki, String levelOrName, String nameOrBlock ) {
    assertPermissionCheck( Kernel.PLEVEL_FULL, ki );
    // The first argument is tried as a level name, ignoring case. Example: ("trusted", "a.B")
    // loads a.B at TRUSTED with no config block. ("a.B", "cfg") matches no level, so it loads a.B
    // at NORMAL with "cfg" as the block, keeping the class name's original casing.
    String level = levelOrName.toUpperCase();
    // Loading at KERNEL level requires the caller itself to be at KERNEL, above the FULL already
    // checked.
    if( level.equals("KERNEL") ) assertPermissionCheck( Kernel.PLEVEL_KERNEL, ki );
    if( level.equals("NONE")
        || level.equals("MINIMAL")
        || level.equals("NORMAL")
        || level.equals("TRUSTED")
        || level.equals("FULL")
        || level.equals("KERNEL") ) {
      loadService( level, nameOrBlock, null );
    }
    else { // 1st param is not a permission level.
      loadService( "NORMAL", levelOrName, nameOrBlock );
    }
  }

  public void KC_loadService( KernelInterface ki, String level, String name, String cblock ) {
    assertPermissionCheck( Kernel.PLEVEL_FULL, ki );
    // The level is not validated here; loadService rejects unknown names with a
    // KernelCommandException.
    if( level.toUpperCase().equals("KERNEL") ) assertPermissionCheck( Kernel.PLEVEL_KERNEL, ki );
    loadService( level.toUpperCase(), name, cblock );
  }

  public void KC_unloadService( KernelInterface ki, Service srv ) {
    assertPermissionCheck( Kernel.PLEVEL_FULL, ki );
    unloadService( srv );
  }

  public void KC_unloadService( KernelInterface ki, KernelInterface srv ) {
    // Unloading by interface needs KERNEL level, unlike the FULL needed to unload by Service or by
    // name.
    assertPermissionCheck( Kernel.PLEVEL_KERNEL, ki );
    unloadService( srv );
  }

  public void KC_unloadService( KernelInterface ki, String sname ) {
    assertPermissionCheck( Kernel.PLEVEL_FULL, ki );
    List slist = theKernel.getServiceList();
    for( int i=0; i<slist.size(); i++ ) {
      KernelInterface ski = (KernelInterface)slist.get( i );
      // Only the first service whose name matches exactly is unloaded; no match is silently
      // ignored.
      if( ski.getService().getName().equals( sname ) ) {
        unloadService( ski );
        return;
      }
    }
  }

  /*****************************************************************************/
  /*****************************************************************************/

  protected void loadService( String level, String name, String cblock ) {
    // Maps the level name to its numeric constant. This check sits outside the try below, so an
    // invalid level is reported with its own message rather than wrapped as a class-loading error.
    int plevel = 0;
    if( level.equals("NONE") ) plevel = Kernel.PLEVEL_NONE;
    else if( level.equals("MINIMAL") ) plevel = Kernel.PLEVEL_MINIMAL;
    else if( level.equals("NORMAL") ) plevel = Kernel.PLEVEL_NORMAL;
    else if( level.equals("TRUSTED") ) plevel = Kernel.PLEVEL_TRUSTED;
    else if( level.equals("FULL") ) plevel = Kernel.PLEVEL_FULL;
    else if( level.equals("KERNEL") ) plevel = Kernel.PLEVEL_KERNEL;
    else throw new KernelCommandException( "invalid service permission level for load service: "+level );

    try {
      Service s = (Service)getClassInstance( name );
      KernelInterface ki = theKernel.getKernelInterface( s, plevel );
      // The interface joins the service list before startup. If startup throws, unloadService
      // removes it again, shuts the service down and fires KEVENT_LOST_SERVICE; the exception then
      // goes on to the outer handler.
      theKernel.getServiceList().add( ki );
      try {
        s.startup( ki, cblock );
      }
      catch( Exception e ) {
        unloadService( ki );
        throw( e );
      }
      // KEVENT_NEW_SERVICE is fired only after startup returns normally.
      theKernel.fireKernelEvent( new KernelEvent( KernelEvent.KEVENT_NEW_SERVICE, ki ) );
    }
    catch( Exception e ) {
      // Every failure here is rethrown as KernelCommandException with the class name and the cause
      // text. That includes startup exceptions and a failed cast when the class is not a Service.
      throw( new KernelCommandException( "exception loading class: "+name+"\n  "+e ) );
    }
  }


  protected void unloadService( Service srv ) {
    List slist = theKernel.getServiceList();
    int size = slist.size();
    for( int i=0; i<size; i++ ) {
      KernelInterface ki = (KernelInterface)slist.get( i );
      // Matches by object identity and unloads only the first match; an unknown service is a
      // no-op.
      if( ki.getService() == srv ) {
        unloadService( ki );
        return;
      }
    }
  }

  protected void unloadService( KernelInterface ki ) {

    // Removed from the list first, so the service-list walks in the cleanup helpers below skip
    // this service.
    theKernel.getServiceList().remove( ki );
    try {
      // Shutdown exceptions are logged as warnings and do not stop the cleanup or the event.
      ki.getService().shutdown();
    }
    catch( Exception e ) {
      theKernel.getLogEntry().warn( "exception unloading service "+e );
    }

    // clean up export listener and service export, if present
    SEntry se = (SEntry)serviceMap.remove( ki );
    // The entry is already out of serviceMap, so the helpers' own removal does nothing more. The
    // listener is detached from other exports' records, and this service's export is withdrawn
    // from every listener that received it.
    if( se != null ) {
      if( se.exportListener != null ) lostServiceExportListener( ki, se );
      if( se.serviceExport != null ) lostServiceExport( ki, se );
    }

    theKernel.fireKernelEvent( new KernelEvent( KernelEvent.KEVENT_LOST_SERVICE, ki ) );
  }

  protected void newServiceExport( KernelInterface ki, ServiceExport sexp ) {
    // Get or add serviceMap entry.
    SEntry se = (SEntry)serviceMap.get( ki );
    if( se == null ) {
      se = new SEntry();
      serviceMap.put( ki, se );
    }
    // Replaces any earlier export; KC_setServiceExport refuses when one exists.
    se.serviceExport = sexp;

    // Provide new service export to all registered service export listeners.
    List slist = theKernel.getServiceList();
    int size = slist.size();
    for( int i=0; i<size; i++ ) {
      KernelInterface tki = (KernelInterface)slist.get( i );
      SEntry tse = (SEntry)serviceMap.get( tki );

      if( tse != null && tse.exportListener != null ) {
        Object obj;
        // A listener at TRUSTED or above lets the export see its Service object; lower levels
        // expose only the name. From that, the export decides what ServiceInfo, if any, to give.
        // Example: a NORMAL listener named "log" is passed just "log".
        if( tki.getPermissionLevel() >= Kernel.PLEVEL_TRUSTED )
          obj = tki.getService();
        else
          obj = tki.getService().getName();
        try {
          // A null ServiceInfo means the export refuses this listener. Exceptions from the export
          // or the listener are swallowed so the loop reaches the remaining services. A record is
          // stored only after newExportService returns.
          ServiceInfo sinfo = sexp.getServiceInfo( obj );
          if( sinfo != null ) {
            tse.exportListener.newExportService( sinfo );
            se.store( sinfo, tse.exportListener );  // store record
          }
        }
        catch( Exception e ) { ; }
      }
    }
  }


  protected void lostServiceExport( KernelInterface ki, SEntry se ) {
    // Saves the records and clears the export state before notifying. The whole entry is removed
    // only when this service has no listener of its own.
    HashMap map = se.exportMap;
    se.serviceExport = null;
    se.exportMap = null;
    if( se.exportListener == null ) serviceMap.remove( ki );  //delete SEntry if last service export or listener
    if( map == null ) return; // no listener has received this export

    for( Iterator iter = map.keySet().iterator(); iter.hasNext(); ) {
      ServiceInfo sinfo = (ServiceInfo)iter.next();
      List xlist = (List)map.get( sinfo );
      int size = xlist.size();
      for( int i=0; i<size; i++ ) {
        ServiceExportListener slis = (ServiceExportListener)xlist.get( i );
        // Each listener gets back the same ServiceInfo it was given; its exceptions are ignored.
        try {
          slis.lostExportService( sinfo );
        }
        catch( Exception e ) { ; }
      }
    }
  }


  protected void newServiceExportListener( KernelInterface ki, ServiceExportListener slis ) {
    // Get or add the serviceMap entry.
    SEntry se = (SEntry)serviceMap.get( ki );
    if( se == null ) {
      se = new SEntry();
      serviceMap.put( ki, se );
    }
    // Replaces any earlier listener; KC_setServiceExportListener refuses when one exists.
    se.exportListener = slis;

    // Notify new service export listener of existing service exports.
    List slist = theKernel.getServiceList();
    int size = slist.size();
    for( int i=0; i<size; i++ ) {
      KernelInterface tki = (KernelInterface)slist.get( i );
      SEntry tse = (SEntry)serviceMap.get( tki );
      if( tse != null && tse.serviceExport != null ) {
        Object obj;
        // Here the requester is the new listener's own service, so its level decides whether the
        // export sees the Service object or just its name.
        if( ki.getPermissionLevel() >= Kernel.PLEVEL_TRUSTED )
          obj = ki.getService();
        else
          obj = ki.getService().getName();
        try {
          ServiceInfo sinfo = tse.serviceExport.getServiceInfo( obj );
          if( sinfo != null ) {
            slis.newExportService( sinfo );
            // The record goes into the exporting service's entry, so a later lostServiceExport for
            // that service reaches this listener.
            tse.store( sinfo, slis );  // store record
          }
        }
        catch( Exception e ) { ; }
      }
    }
  }

  protected void lostServiceExportListener( KernelInterface ki, SEntry se ) {
    ServiceExportListener slis = se.exportListener;
    se.exportListener = null;
    // The entry stays while it still has an export or delivery records, since other listeners
    // depend on those.
    if( se.serviceExport == null && se.exportMap == null ) serviceMap.remove( ki ); // SEntry no longer needed

    // Remove the listener from the records of all service exports.
    List slist = theKernel.getServiceList();
    int size = slist.size();
    for( int i=0; i<size; i++ ) {
      KernelInterface tki = (KernelInterface)slist.get( i );
      SEntry tse = (SEntry)serviceMap.get( tki );
      // Detaches the old listener from every export's records, so withdrawing an export later does
      // not notify it; only services still in the service list are visited.
      if( tse != null && tse.serviceExport != null && tse.exportMap != null ) {
        tse.unstore( slis );
      }
    }
  }

} /* end of DefaultKernelModule_ServiceCmds */
