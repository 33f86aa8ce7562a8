package com.misarel.genlib.message;

import com.misarel.genlib.io.conn.Connection;
import com.misarel.genlib.io.conn.ConnectionAddress;
import com.misarel.genlib.io.conn.ConnectionCaller;
import com.misarel.genlib.io.conn.ConnectionEvent;
import com.misarel.genlib.io.conn.ConnectionFactory;
import com.misarel.genlib.io.conn.ConnectionListener;
import com.misarel.genlib.io.conn.ConnectionManager;
import com.misarel.genlib.io.conn.ConnectionReceiver;
import com.misarel.genlib.io.conn.nio.NIOConnectionReceiver;
import com.misarel.genlib.io.conn.nio.SelectorPool;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandListener;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Top level manager for starting and configuring
 * a {@link Message} based communication interface.
 */
public class MessageManager implements ConnectionFactory, ConnectionListener, CommandListener, MessageListener {

  /**
   * These flags are static, so SET_DEBUG_ commands on any manager change them for every instance.
   */
  public static boolean DEBUG_StackTrace = false;
  public static boolean DEBUG_Methods    = false;

  /**
   * Both ends of a connection compare these codes in processMessage, so their values must agree
   * with the peers.
   */
  protected static final int CODE_NEW_EXPORTS  = 0;
  protected static final int CODE_LOST_EXPORTS = 1;

  protected static final MessageAddress RESERVED_MANAGER_ADDRESS =
    new MessageAddress("ReservedManager", 0L, -2);

  protected String serviceName;

  protected MessageRouter messageRouter;

  protected List connectionManagerList;

  protected MessageAddress managerAddress;

  protected MessageConnectionFactory messageConnectionFactory;

  protected List connectionList;
  protected List interfaceList;
  protected List exportStubList;

  protected List exportListenerList;
  protected List routerListenerList;

  protected Log.LogEntry msgLog;

  protected boolean isRunning;

  protected boolean fullRouteMode;

  protected SelectorPool selectorPool = null;

  public MessageManager() {
    if (DEBUG_Methods)
      debugOut("MessageManager()");

    serviceName = "MessageService";

    managerAddress = null;

    connectionManagerList = new ArrayList(1);

    connectionList = new ArrayList(1);

    interfaceList = new ArrayList(5);
    exportStubList = new ArrayList(11);

    exportListenerList = new ArrayList(11);
    routerListenerList = new ArrayList(11);

    messageConnectionFactory = null;

    messageRouter = null;

    msgLog = Log.getNullLog().getEntry();

    isRunning = false;

    fullRouteMode = false;

  }

  // ConnectionFactory method
  public Connection createConnection(
    ConnectionManager base, Socket sock) {
    if (DEBUG_Methods)
      debugOut("createConnection("+base+", "+sock+")");

    MessageConnection mc = null;
    try {
      if (messageConnectionFactory != null)
        mc = messageConnectionFactory.createMessageConnection(this, base, sock);
      else
        mc = createDefaultMessageConnection(base, sock);
    }
    catch (Exception e) {
      if (DEBUG_StackTrace)
        debugException(e);
      msgLog.error("exception creating MessageConnection:\n  "+e);
      msgLog.error(e);
      return null;
    }
    if (mc == null) {
      msgLog.warn("no connection created for socket: "+sock);
      return null;
    }

    try {
      // The listener is attached before startup so a connection that closes during or right after
      // startup is still taken out of connectionList. Exports are sent only after the router knows
      // the connection, and every failure returns null with the error logged.
      mc.addConnectionListener(this);
      mc.startup();
      connectionList.add(mc);
      messageRouter.newMessageConnection(mc);
      sendExportsToConnection(mc);
      return mc;
    }
    catch (Exception e) {
      if (DEBUG_StackTrace)
        debugException(e);
      msgLog.error("exception creating MessageConnection:\n  "+e);
      msgLog.error(e);
      return null;
    }
  }

  // ConnectionListener method
  public void connectionEvent(ConnectionEvent cevt) {
    // only action code 0 removes the connection
    if (cevt.getAction() != 0)
      return;

    // The event source is the connection added in createConnection.
    Connection mcon = (Connection)cevt.getSource();
    connectionList.remove(mcon);
  }

  // MessageListener method
  public void processMessage(Message msg) {
    if (DEBUG_Methods)
      debugOut("processMessage("+msg+")");

    // Only XMessages carrying a listener and a List of export stubs are handled; anything else is
    // logged and dropped. The listener is passed on with the list when the exports are forwarded.
    if (!(msg instanceof XMessage)) {
      msgLog.warn("unknown message:\n"+msg);
      return;
    }
    XMessage xmsg = (XMessage)msg;
    int code = xmsg.getCode();
    MessageListener mlis = xmsg.getMessageListener();

    if (mlis == null) {
      msgLog.warn("null listener for XMessage: "+xmsg);
      return;
    }

    if (xmsg.getData() == null) {
      msgLog.warn("unexpected null XMessage data:\n"+xmsg);
      return;
    }
    List list = null;
    try {
      list = (List)xmsg.getData();
    }
    catch (ClassCastException e) {
      msgLog.warn("unexpected data XMessage: "+xmsg.getData().getClass().getName()+"\n"+xmsg);
      return;
    }

    if (code == CODE_NEW_EXPORTS) {
      // Keep only the stubs whose permission lists let this router, at the IP the sending
      // router sees, have them.
      if (mlis instanceof Connection && ((Connection)mlis).getSocket() != null) {
        String ip = ((Connection)mlis).getSocket().getLocalAddress().getHostAddress();
        for (int i = list.size() - 1; i >= 0; i--) {
          if (!((MessageExportStub)list.get(i)).canExportToIP(ip))
            list.remove(i);
        }
      }
      newExportStubList(list, mlis);
    }
    else if (code == CODE_LOST_EXPORTS) {
      lostExportStubList(list, mlis);
    }
    else {
      msgLog.warn("unexpected Xmessage code:\n"+msg);
      return;
    }
  }

  // CommandListener method
  public CommandResult processCommand(Command cmd) { 
    if (DEBUG_Methods)
      debugOut("processCommand("+cmd+")");

    if (cmd == null)
      return new CommandResultError("Null cmd");

    String scmd = cmd.getCommand();
    if (scmd == null)
      return new CommandResultError("Null cmd command");
    // Command names are matched case-insensitively.
    scmd = scmd.toUpperCase();

    if (scmd.equals("GET_STATUS")) {
      return new CommandResult(getStatus());
    }

    else if (scmd.equals("GET_NAME")) {
      return new CommandResult(getName());
    }

    else if (scmd.equals("SET_NAME")) {
      if (cmd.getArgumentCount() != 1)
        return new CommandResultError("set_Name requires one argument");
      String name = cmd.getArgument(0)+"";
      if (name == null)
        return new CommandResultError("Name argument cannot be null");
      serviceName = name;
      msgLog.info("setting NAME="+serviceName);
      return new CommandResult("NAME="+serviceName);
    }

    else if (scmd.equals("SET_FULLROUTE")) {
      if (cmd.getArgumentCount() != 1)
        return new CommandResultError("set_FullRoute requires one argument");
      String val = cmd.getArgument(0)+"";
      if (val == null)
        return new CommandResultError("set_FullRoute requires non-null argument");

      val = val.toUpperCase();
      // Any value other than 1, ON, TRUE or YES, compared case-insensitively, turns full route
      // mode off.
      if (val.equals("1") || val.equals("ON") ||
          val.equals("TRUE") || val.equals("YES"))
        setFullRouteMode(true);
      else
        setFullRouteMode(false);
      return new CommandResult("FULL_ROUTE="+fullRouteMode);
    }

    else if (scmd.startsWith("SET_DEBUG_")) {
      // A missing argument, more than one argument, or any value other than 1, YES or TRUE sets
      // the flag false. A SET_DEBUG_ suffix that names neither flag changes nothing but still
      // returns the parsed value.
      boolean bflg = false;
      if (cmd.getArgumentCount() == 1) {
        String str = cmd.getArgument(0)+"";
        str = str.toUpperCase();
        if (str.equals("1") || str.equals("YES") || str.equals("TRUE"))
          bflg = true;
      }
      if (scmd.equals("SET_DEBUG_STACKTRACE"))
        DEBUG_StackTrace = bflg;
      else if (scmd.equals("SET_DEBUG_METHODS"))
        DEBUG_Methods = bflg;
      return new CommandResult(scmd+"="+bflg);
    }

    return new CommandResultError("Unknown command: "+scmd);
  }

  /**
   * Returns the name of this MessageService.
   */
  public String getName() {
    return serviceName;
  }

  public void setName(String name) {
    serviceName = name;
  }

  /**
   * Starts up {@code MessageManager} service.
   * A {@code MessageInterface} may be acquired via the
   * {@link #getMessageInterface(String)} method once the
   * service has been started.
   *
   * @throws UnsupportedOperationException if the service is already started.
   */
  public void startup() {
    if (DEBUG_Methods)
      debugOut("startup()");

    if (isRunning)
      throw new UnsupportedOperationException(
        "The MessageManager is already running.");
    isRunning = true;
    msgLog.info("starting up MessageManager: "+serviceName);

    if (messageRouter == null)
      messageRouter = createDefaultMessageRouter();
    // The manager's address takes the router's ID, so the router has to exist first; this is also
    // why setMessageRouter refuses once running. Service id -2 matches RESERVED_MANAGER_ADDRESS.
    managerAddress = new MessageAddress(
       "MessageManager", messageRouter.getRouterID(), -2);
    if (!messageRouter.isRunning())
      messageRouter.startup();

    ConnectionManager cm;
    // Connection managers added before startup were only queued, since startConnectionManager does
    // nothing while stopped; they are started here.
    for (int i=0; i<connectionManagerList.size(); i++) {
      cm = (ConnectionManager)connectionManagerList.get(i);
      startConnectionManager(cm);
    }
  }

  /**
   * Shuts down {@code MessageManager} service.
   * A {@code MessageInterface} may no longer be acquired once the
   * service has been shutdown.
   */
  public void shutdown() {
    if (DEBUG_Methods)
      debugOut("shutdown()");

    // A second shutdown, or one before startup, returns at once.
    if (!isRunning)
      return;
    isRunning = false;
    msgLog.info("shutting down MessageManager: "+serviceName);
    // The router is stopped first, then the selector pool, then the managers and connections. A
    // failure in one manager or connection is logged and the rest are still shut down.
    if (messageRouter.isRunning())
      messageRouter.shutdown();
    if ( selectorPool != null )
      selectorPool.shutdown();
    ConnectionManager cm;
    for (int i=0; i<connectionManagerList.size(); i++) {
      cm = (ConnectionManager)connectionManagerList.get(i);
      try {
        cm.shutdown();
      }
      catch (RuntimeException e) {
        if (DEBUG_StackTrace)
          debugException(e);
        msgLog.error(
          "Exception starting connection manager: "+cm+
          "\n  "+e);
      }
    }
    Connection cn;
    for (int i=0; i<connectionList.size(); i++) {
      cn = (Connection)connectionList.get(i);
      try {
        cn.shutdown();
      }
      catch (RuntimeException e) {
        if (DEBUG_StackTrace)
          debugException(e);
        msgLog.error(
          "Exception starting connection: "+cn+
          "\n  "+e);
      }
    }
  }

  /**
   * Returns if in fullRouteMode or not. When in full route mode,
   * all known exported addresses are exported to all connections.
   * Otherwise, only addresses local to this manager's router
   * are exported.
   * Default mode is false.
   */
  public boolean isFullRouteMode() {
    return fullRouteMode;
  }

  /**
   * Sets the routing mode to fullRouteMode, if true. When
   * in full route mode, all known exported addresses are
   * exported to all connections. Otherwise, only addresses
   * local to this manager's router are exported.
   * Default mode is false.
   * @param mode if {@code true}, fullRouteMode will be set.
   */
  public void setFullRouteMode(boolean mode) {
    fullRouteMode = mode;
    msgLog.info("setting FULL_ROUTE mode to "+fullRouteMode);
  }

  /**
   * Returns service status of MessageManager
   */
  public String getStatus() {
    String str =
      "MessageManager:"+
      "\n"+"  isRunning="+isRunning+
      "\n"+"  routeMode="+(fullRouteMode ? "FULL_ROUTE" : "LOCAL_ROUTE");
    str += "\n"+"  ConnectionManagers:";
    ConnectionManager cm;
    if (connectionManagerList.size() > 0) {
      for (int i=0; i<connectionManagerList.size(); i++) {
        cm = (ConnectionManager)connectionManagerList.get(i);
        str += "\n"+"    "+cm;
      }
    }
    else
      str += " no connection managers";

    str += "\n"+"  Connections:";
    MessageConnection mc;
    if (connectionList.size() > 0) {
      for (int i=0; i<connectionList.size(); i++) {
        mc = (MessageConnection)connectionList.get(i);
        str += "\n"+"    "+mc;
      }
    }
    else
      str += " no connections";

    str += "\n"+"  Interfaces:";
    MessageInterface mi;
    if (interfaceList.size() > 0) {
      for (int i=0; i<interfaceList.size(); i++) {
        mi = (MessageInterface)interfaceList.get(i);
        str += "\n"+"    name="+mi.getAddressName()+
            ", sid="+mi.getAddress().getServiceID();
      }
    }
    else
      str += " no interfaces";

    str += "\n"+"  ExportStubs:";
    MessageExportStub st;
    if (exportStubList.size() > 0) {
      for (int i=0; i<exportStubList.size(); i++) {
        st = (MessageExportStub)exportStubList.get(i);
        str += "\n"+"    "+st;
      }
    }
    else
      str += " no export stubs";

    return str;
  }

  /**
   * Returns {@code Log.LogEntry}.
   */
  public Log.LogEntry getLogEntry() {
    return msgLog;
  }

  /**
   * Sets the {@code Log.LogEntry} to be used by service.
   * Any previously set log entry will be replaced by the
   * new entry.
   * @param log {@code Log.LogEntry} to be used by service.
   */
  public void setLogEntry(Log.LogEntry log) {
    // A null log is replaced by the null log entry, so msgLog is never null.
    msgLog = (log != null) ? log : Log.getNullLog().getEntry();
  }

  /**
   * Returns a {@code ConfigParam} config param block.
   * @see ConfigParam
   */
  public ConfigParam getConfigParamBlock() {
    ConfigParam cp = new ConfigParam("MESSAGE_MANAGER");
    ConnectionManager cm;
    for (int i=0; i<connectionManagerList.size(); i++) {
      cm = (ConnectionManager)connectionManagerList.get(i);
      cp.addSubParam(cm.getConfigParams());
    }
    return cp;
  }

  /**
   * Sets the configuration param block to be used by the {@code MessageManager}.
   * Each sub param of the block is evaluated in turn; errors are logged
   * and evaluation continues with the next sub param.
   * @param cblk {@code ConfigParam} config param block
   * @see ConfigParam
   */
  public void setConfigParamBlock(ConfigParam cblk) {
    if (cblk == null)
      return;
    // Each sub param is handled alone, so one failing entry does not stop the ones after it.
    int size = cblk.getSubParamCount();
    if (size == 0)
      return;
    ConfigParam cp;
    for (int i=0; i<size; i++) {
      cp = cblk.getSubParam(i);
      try {
        evalConfigParam(cp);
      }
      catch (Exception e) {
        if (DEBUG_StackTrace)
          debugException(e);
        msgLog.error(
          "Exception processing config param: "+cp+
          "\n  "+e);
        msgLog.error(e);
      }
    }
  }

  /**
   * Creates or returns the {@link SelectorPool}.
   * The SelectorPool is created and started the first time this method
   * is called.
   */
  public SelectorPool getSelectorPool() {
    // Created and started lazily on first call. A failure is only logged, so the returned pool may
    // be null or not started.
    if( selectorPool == null ) {
      try {
        selectorPool = new SelectorPool();
        selectorPool.start();
      } catch ( IOException ioe ) {
        msgLog.error( "Unable to create the SelectorPool" );
        msgLog.error( ioe );
      }
    }
    return selectorPool;
  }

  /**
   * Returns the {@link MessageRouter} associated
   * with this {@code MessageManager}.
   */
  public MessageRouter getMessageRouter() {
    return messageRouter;
  }

  /**
   * Sets the {@link MessageRouter} for
   * this {@code MessageManager}.
   * @param router {@link MessageRouter}
   * @throws UnsupportedOperationException if MessageManager is running.
   */
  public void setMessageRouter(MessageRouter router) {
    if (DEBUG_Methods)
      debugOut("setMessageRouter("+router+")");

    // The manager's address is taken from the router's ID at startup, so the router is fixed once
    // running.
    if (isRunning)
      throw new UnsupportedOperationException(
        "Router cannot be set after system is running.");
    messageRouter = router;
  }

  /**
   * Returns the {@code MessageConnectionFactory} associated
   * with this {@code MessageManager}.
   */
  public MessageConnectionFactory getMessageConnectionFactory() {
    return messageConnectionFactory;
  }

  /**
   * Sets the {@code MessageConnectionFactory} for
   * this {@code MessageManager}.
   * Message connection factory may be set at anytime.
   * @param mcf {@code MessageConnectionFactory} set as {@code null}
   * to revert back to the {@code DefaultMessageConnection}.
   */
  public void setMessageConnectionFactory(MessageConnectionFactory mcf) {
    messageConnectionFactory = mcf;
  }

  /**
   * Creates a new {@code MessageInterface} for use by a {@code MessageClient}
   * with the given name.
   * @param name name of MessageInterface.
   * @return new {@code MessageInterface}.
   * @throws UnsupportedOperationException if MessageManager has not been started.
   */
  public MessageInterface getMessageInterface(String name) {
    if (DEBUG_Methods)
      debugOut("getMessageInterface("+name+")");

    // Interfaces can only be made once startup has created or checked the router.
    if (!isRunning)
      throw new UnsupportedOperationException(
        "MessageManager has not been started.");

    return createDefaultMessageInterface(name);
  }

  /**
   * Registers a new {@code MessageInterface} for use addressing
   * a {@link Message} object. This method may be used to register a
   * {@code MessageInterface} that was created by an external factory
   * method.
   * Calls to this method are propagated to the associated {@link MessageRouter}.
   * @param minf a new {@code MessageInterface}.
   * @return {@code MessageAddress} assigned to the {@code MessageInterface}.
   * @see #unregisterInterface(MessageInterface)
   */
  public MessageAddress registerInterface(MessageInterface minf) {
    if (DEBUG_Methods)
      debugOut("registerInterface("+minf+")");

    // The interface is kept locally for getStatus before the router assigns its address.
    interfaceList.add(minf);
    return messageRouter.registerInterface(minf);
  }

  /**
   * Unregisters a {@code MessageInterface}.
   * Calls to this method are propagated to the associated {@link MessageRouter}.
   * @param minf the {@code MessageInterface} to unregister.
   * @see #registerInterface(MessageInterface)
   */
  public void unregisterInterface(MessageInterface minf) {
    if (DEBUG_Methods)
      debugOut("unregisterInterface("+minf+")");

    interfaceList.remove(minf);
    messageRouter.unregisterInterface(minf);
  }

  /**
   * Process notification of a new {@link MessageExportStub} and propagate
   * to all registered {@link MessageExportListener} listeners.
   * @param stub MessageExportedStub received
   * @throws NullPointerException if MessageExportStub is null.
   */
  public void newExportStub(MessageExportStub stub) {
    if (DEBUG_Methods)
      debugOut("newExportStub("+stub+")");

    if (stub == null)
      throw new NullPointerException(
        "MessageExportStub cannot be null.");
    // Wrapped in a new list because newExportStubList edits its argument in place.
    List list = new ArrayList(1);
    list.add(stub);
    newExportStubList(list, null);
  }

  /**
   * Process notification of a lost {@link MessageExportStub} and propagate
   * to all registered {@link MessageExportListener} listeners.
   * @param stub MessageExportedStub received
   */
  public void lostExportStub(MessageExportStub stub) {
    if (DEBUG_Methods)
      debugOut("lostExportStub("+stub+")");

    // Wrapped in a new list because lostExportStubList edits its argument in place.
    List list = new ArrayList(1);
    list.add(stub);
    lostExportStubList(list, null);
  }


  /**
   * Adds a {@code MessageExportListener} to the MessageManager.
   * MessageExportListener is added to local list of MessageExportListeners
   * and subsequently notified of all new and lost MessageAddresses.
   * It is immediately sent any export addresses already known to
   * the service.
   * @param mlis {@code MessageExportListener} to be notified of changes.
   * @throws NullPointerException if adding a {@code null} MessageExportListener.
   */
  public void addExportListener(MessageExportListener mlis) {
    if (DEBUG_Methods)
      debugOut("addExportListener(-)");

    if (mlis == null)
      throw new NullPointerException(
        "MessageExportListener argument cannot be null.");
    // Adding the same listener twice has no effect. A new listener is first sent every address
    // already exported, so it sees the same set as earlier listeners.
    if (exportListenerList.contains(mlis))
      return;
    exportListenerList.add(mlis);
    MessageExportStub stub;
    for (int i=0; i<exportStubList.size(); i++) {
      stub = (MessageExportStub)exportStubList.get(i);
      mlis.newMessageAddress(stub.getAddress());
    }
  }

  /**
   * Removes a {@code MessageExportListener} from the MessageManager.
   * @param mlis {@code MessageExportListener} to be removed.
   * @throws NullPointerException if removing a {@code null} MessageExportListener.
   */
  public void removeExportListener(MessageExportListener mlis) {
    if (DEBUG_Methods)
      debugOut("removeExportListener(-)");

    if (mlis == null)
      throw new NullPointerException(
        "MessageExportListener argument cannot be null.");
    exportListenerList.remove(mlis);
  }

  /**
   * Adds a {@code RouterListener} to the MessageManager.
   * RouterListener is added to local list and subsequently notified
   * of all lost routers.
   * @param rlis {@code RouterListener} to be notified of changes.
   * @throws NullPointerException if adding a {@code null} RouterListener.
   */
  public void addRouterListener(RouterListener rlis) {
    if (DEBUG_Methods)
      debugOut("addRouterListener(-)");

    if (rlis == null)
      throw new NullPointerException(
        "RouterListener argument cannot be null.");
    // No duplicate check here, so a listener added twice is notified twice.
    routerListenerList.add(rlis);
  }

  /**
   * Removes a {@code RouterListener} from the MessageManager.
   * RouterListener is removed
   * from local list and no longer notified of lost routers.
   * @param rlis {@code RouterListener} to no longer be notified of changes.
   * @throws NullPointerException if removing a {@code null} RouterListener.
   */
  public void removeRouterListener(RouterListener rlis) {
    if (DEBUG_Methods)
      debugOut("removeRouterListener(-)");

    if (rlis == null)
      throw new NullPointerException(
        "RouterListener argument cannot be null.");
    routerListenerList.remove(rlis);
  }

  /**
   * Creates a connection caller for the {@code MessageManager}
   * using provided IP name and port number.
   * @param ipname IP name of server
   * @param port port number of server
   * @throws UnknownHostException if the host cannot be resolved.
   */
  public void makeConnectionCaller(String ipname, int port) throws UnknownHostException {
    if (DEBUG_Methods)
      debugOut("makeConenctionCaller("+ipname+", "+port+")");

    ConnectionAddress ca = new ConnectionAddress(ipname, port);
    ConnectionManager cm = new ConnectionCaller(this);
    cm.setAddress(ca);
    initConnectionManager(cm, "MSG_CONN_CALLER");
    startConnectionManager(cm);
  }

  /**
   * Creates a connection caller for the {@code MessageManager}
   * using provided a {@link ConfigParam} block.
   * Connection caller is initialized with ConfigParam
   * block and started.
   * @param cblk {@link ConfigParam} config param block for caller.
   * @see ConfigParam
   * @see ConnectionCaller
   * @see ConnectionManager#setConfigParams(ConfigParam)
   */
  public void makeConnectionCaller(ConfigParam cblk) {
    if (DEBUG_Methods)
      debugOut("makeConenctionCaller("+cblk+")");

    ConnectionManager cm = new ConnectionCaller(this);
    initConnectionManager(cm, "MSG_CONN_CALLER");
    cm.setConfigParams(cblk);
    startConnectionManager(cm);
  }

  /**
   * Creates a connection receiver for the {@code MessageManager}
   * using provided IP name and port number.
   * @param ipname IP name of server
   * @param port port number of server
   * @throws UnknownHostException if the host cannot be resolved.
   */
  public void makeConnectionReceiver(String ipname, int port) throws UnknownHostException {
    if (DEBUG_Methods)
      debugOut("makeConenctionReceiver("+ipname+", "+port+")");

    ConnectionAddress ca = new ConnectionAddress(ipname, port);
    ConnectionManager cm = new ConnectionReceiver(this);
    cm.setAddress(ca);
    initConnectionManager(cm, "MSG_CONN_RECEIVER");
    startConnectionManager(cm);
  }

  /**
   * Creates a connection receiver for the {@code MessageManager}
   * using a {@link ConfigParam} block.
   * Connection receiver is initialized with ConfigParam
   * block and started.
   * @param cblk {@link ConfigParam} config param block for receiver.
   * @see ConfigParam
   * @see ConnectionReceiver
   * @see ConnectionManager#setConfigParams(ConfigParam)
   */
  public void makeConnectionReceiver(ConfigParam cblk) {
    if (DEBUG_Methods)
      debugOut("makeConenctionReceiver("+cblk+")");

    // The param key picks the receiver type: NIO_RECEIVER gives the NIO receiver, any other key
    // the plain one. cblk and its key must be non-null.
    ConnectionManager cm =
      cblk.getKey().equalsIgnoreCase("NIO_RECEIVER") ?
        new NIOConnectionReceiver(this) :
        new ConnectionReceiver(this);
    initConnectionManager(cm, "MSG_CONN_RECEIVER");
    cm.setConfigParams(cblk);
    startConnectionManager(cm);
  }

  /**
   * Returns the list of ConnectionManagers
   * serve by the MessageManager.
   */
  public List getConnectionManagerList() {
    // The live list is returned, so callers see later additions and any change they make affects
    // this manager.
    return connectionManagerList;
  }

  // Handles notification of lost routers
  public void lostRouters(List rlist) {
    List slist = new ArrayList(1);

    if (DEBUG_Methods)
      debugOut("lostRouters(-)");

    for (int i=0; i<rlist.size(); i++) {
      // Router IDs arrive boxed as Long; every current export on a lost router is collected and
      // removed before router listeners are told.
      Long nrid = (Long)rlist.get(i);
      long rid = nrid;
      for (int j=0; j<exportStubList.size(); j++) {
        MessageExportStub mexp = (MessageExportStub)exportStubList.get(j);
        MessageAddress ma = mexp.getAddress();
        if (ma.getRouterID() == rid) {
          slist.add(mexp);
        }
      }
    }
    if (slist.size() > 0)
      lostExportStubList(slist, null);

    // Listeners get a read-only view, so none of them can change the list the others see, and one
    // listener's exception does not stop the rest.
    List unlist = Collections.unmodifiableList(rlist);
    RouterListener r;
    for (int i=0; i<routerListenerList.size(); i++) {
      r = (RouterListener)routerListenerList.get(i);
      try {
        r.lostRouters(unlist);
      }
      catch (Exception e) {
        msgLog.warn("exception notifying routerListener of lostRouters: "+e);
      }
    }
  }

  /**
   * Always reports true, whatever the entry.
   */
  public boolean maxQueueSizeExceeded(RouteEntry re) {
    return true;
  }

  protected synchronized void newExportStubList(List slist, MessageListener mlis) {

    if (DEBUG_Methods)
      debugOut("newExportStubList("+slist.size()+",-)");

    MessageExportStub stub, tstub;

    // Traverse entire current exports addresses.
    // Remove incoming address if we already have it.
    int size = exportStubList.size();
    for (int i=0; i<size; i++) {
      tstub = (MessageExportStub)exportStubList.get(i);
      int sz = slist.size();
      for (int j=0; j<sz; j++) {
        stub = (MessageExportStub)slist.get(j);
        if (stub.getAddress().equals(tstub.getAddress())) {
          // The incoming list is edited in place: each current export removes the first incoming
          // stub with an equal address, so only addresses not yet known stay in slist and are
          // stored, announced to listeners and forwarded. The caller's list, including the data
          // list of a received XMessage, is changed by this call.
          slist.remove(j);
          break;
        }
      }
    }

    if (slist.size() == 0)
      return;

    size = slist.size();
    for (int i=0; i<size; i++) {
      stub = (MessageExportStub)slist.get(i);
      exportStubList.add(stub);
      msgLog.info("adding exported address: "+stub.getAddress());
      for (int j=0; j<exportListenerList.size(); j++) {
        MessageExportListener ml = (MessageExportListener)exportListenerList.get(j);
        ml.newMessageAddress(stub.getAddress());
      }
    }

    if (slist.size() > 0)
      sendExportList(CODE_NEW_EXPORTS, slist, mlis);
  }

  protected synchronized void lostExportStubList(List slist, MessageListener mlis) {

    if (DEBUG_Methods)
      debugOut("lostExportStubList(-,-)");

    MessageExportStub stub, tstub;

    // With no exports there is nothing to remove, so slist is left as given and nothing is
    // forwarded.
    if (exportStubList.size() == 0)
      return;

    // Traverse entire current exports addresses.
    // Remove lost address if we have it.
    for (int i=0; i<slist.size(); i++) {
      stub = (MessageExportStub)slist.get(i);
      int sz = exportStubList.size();
      int j;
      for (j=0; j<sz; j++) {
        tstub = (MessageExportStub)exportStubList.get(j);
        if (stub.getAddress().equals(tstub.getAddress())) {
          exportStubList.remove(j);
          msgLog.info("removing exported address: "+tstub.getAddress());
          for (int k=0; k<exportListenerList.size(); k++) {
            MessageExportListener ml = (MessageExportListener)exportListenerList.get(k);
            try {
              ml.lostMessageAddress(tstub.getAddress());
            }
            catch (Exception e) {
              msgLog.warn("exception notifying export listener "+
                          " of lostMessageAddress: "+tstub.getAddress()+
                          "\n  "+e);
            }
          }
          break;
        }
      }
      // If stub was not among the exports, remove it from list of lost stubs.
      if (j == sz)
        slist.remove(i--);
    }

    if (slist.size() > 0)
      sendExportList(CODE_LOST_EXPORTS, slist, mlis);
  }

  protected void sendExportList(int code, List list, MessageListener mlis) {
    if (DEBUG_Methods)
      debugOut("sendExportList("+code+","+list.size()+",-)");

    // Nothing is sent when the list is empty or when filtering leaves no stub, for example in
    // local mode with only remote stubs.
    if (list.size() == 0)
      return;
    List elist = filterExportStubList(list);
    if (elist.size() == 0)
      return;
    XMessage xmsg = new XMessage(RESERVED_MANAGER_ADDRESS, managerAddress, code, elist);
    messageRouter.routeAllXMessage(xmsg, mlis);
  }

  protected void sendExportsToConnection(MessageConnection mc) {
    if (DEBUG_Methods)
      debugOut("sendExportsToConnection("+mc+")");

    // A newly made connection gets all current exports that pass the route-mode filter in one
    // message. A send failure is logged and does not stop the connection.
    List elist = filterExportStubList(exportStubList);
    if (elist.size() == 0)
      return;
    XMessage xmsg = new XMessage(RESERVED_MANAGER_ADDRESS, managerAddress, CODE_NEW_EXPORTS, elist);
    try {
      mc.processMessage(xmsg);
    }
    catch (Exception e) {
      if (DEBUG_StackTrace)
        debugException(e);
      msgLog.warn("exception sending export stubs to message connection "+
                  mc+"\n  "+e);
    }
  }

  /**
   * This implementation respects the {@link #isFullRouteMode()} flag. If in full route
   * mode, then all {@link MessageExportStub}s are exported to all connection. Otherwise, only
   * {@link MessageExportStub}s local to the associated {@link MessageRouter} are exported.
   */
  protected List filterExportStubList(List inlist) {
    int size = inlist.size();
    List outlist = new ArrayList(size);
    // In local mode only stubs whose router ID equals this router's ID pass. With this router at 7
    // and stubs on routers 7 and 9, only the router 7 stub is kept; in full route mode both are.
    // The result is always a new list.
    long rid = messageRouter.getRouterID();
    MessageExportStub stub;
    for (int i=0; i<size; i++) {
      stub = (MessageExportStub)inlist.get(i);
      MessageAddress addr = stub.getAddress();
      if (fullRouteMode || addr.getRouterID() == rid)
        outlist.add(stub);
    }
    return outlist;
  }

  protected void evalConfigParam(ConfigParam p) {
    if (DEBUG_Methods)
      debugOut("evalConfigParam("+p+")");

    if (p == null || p.getKey() == null)
      return;

    String key = p.getKey().toUpperCase();
    String val = p.getValue();

    if (key.equals("CALLER")) {
      makeConnectionCaller(p);
    }
    else if ( key.equals( "SELECTOR_POOL" ) ) {
      try {
        // Each SELECTOR_POOL param builds and starts a new pool in place of any earlier one.
        selectorPool = new SelectorPool();
        selectorPool.setConfigParams(p);
        selectorPool.start();
      } catch ( IOException ioe ) {
        msgLog.error( "IOException creating SelectorPool:\n" +
            ioe);
        msgLog.error(ioe);
      }
    }
    else if (key.equals("RECEIVER") || key.equals("NIO_RECEIVER")) {
      makeConnectionReceiver(p);
    }
    else if (key.equals("ROUTER")) {
      // The router is created on demand so ROUTER config can be applied before startup; startup
      // then reuses this instance.
      if (messageRouter == null)
        messageRouter = createDefaultMessageRouter();
      messageRouter.setConfigParamBlock(p);
    }
    else if (key.equals("SERVICE_NAME")) {
      if (val != null) {
        serviceName = val;
        msgLog.info("setting SERVICE_NAME="+serviceName);
      }
      else
        msgLog.warn("Ignoring NULL service name.");
    }
    else if (key.equals("USE_LOG")) {
      if (val != null) {
        Log.LogEntry loge = null;
        val = val.toUpperCase();
        if (val.equals("SYSTEM"))
          loge = Log.getSystemLog().getEntry();
        else if (val.equals("NULL"))
          loge = Log.getNullLog().getEntry();
        else
          msgLog.warn("Unknown log entry name: "+val);
        if (loge != null) {
          msgLog.info("changing to log: "+val);
          // The prefix of the current entry is copied to the new one so output keeps its prefix
          // after the switch; the change is logged on both the old and the new entry.
          loge.setPrefix(msgLog.getPrefix());
          msgLog = loge;
          msgLog.info("using new log: "+val);
        }
      }
      else
        msgLog.warn("Ignoring NULL for log entry.");
    }
    else if (key.equals("LOG_PREFIX")) {
      if (val != null) {
        msgLog.info("changing log prefix to: "+val);
        msgLog.setPrefix(val);
        msgLog.info("changed log prefix to: "+val);
      }
      else
        msgLog.warn("Ignoring NULL log prefix.");
    }
    else {
      // Keys not handled above are retried as commands, so SET_NAME, SET_FULLROUTE and SET_DEBUG_
      // keys also work in a config block. Only an error result is reported as an unknown param.
      CommandResult cr = processCommand(new Command(p));
      if (cr instanceof CommandResultError) {
        msgLog.warn("Unknown config param: "+p+
                    "\n  "+cr);
      }
    }
  }

  protected void initConnectionManager(ConnectionManager cm, String name) {
    if (DEBUG_Methods)
      debugOut("initConnectionManager("+cm+", "+name+")");

    cm.setName(name);
    // Each connection manager gets a child of the log entry current at this moment, so a USE_LOG
    // or LOG_PREFIX param placed after a CALLER or RECEIVER param in the same block does not reach
    // that manager.
    cm.setLogEntry(msgLog.getEntry(name));
    connectionManagerList.add(cm);
  }

  protected void startConnectionManager(ConnectionManager cm) {
    if (DEBUG_Methods)
      debugOut("startConnectionManager("+cm+")");

    // Managers made before startup stay stopped here and are started by startup.
    if (!isRunning)
      return;
    try {
      cm.startup();
    }
    catch (RuntimeException e) {
      if (DEBUG_StackTrace)
        debugException(e);
      msgLog.error(
        "exception starting connection manager: "+cm.toString()+
        "\n  "+e);
    }
  }

  /**
   * Returns a new {@code DefaultMessageInterface} with the given name.
   */
  protected MessageInterface createDefaultMessageInterface(String name) {
    if (DEBUG_Methods)
      debugOut("createDefaultMessageInterface("+name+")");

    return new DefaultMessageInterface(this, name);
  }

  /**
   * Returns a default {@link MessageRouter}.
   * This implementation returns a new
   * instance of DefaultMessageRouter().
   * May be overridden to create a
   * different or extended implementation.
   */
  protected MessageRouter createDefaultMessageRouter() {
    if (DEBUG_Methods)
      debugOut("createDefaultMessageRouter()");

    // The router gets a child of the log entry current at creation time.
    MessageRouter router = new DefaultMessageRouter(this);
    router.setLogEntry(msgLog.getEntry("MSG_ROUTER"));
    return router;
  }

  /**
   * Returns a default {@link MessageConnection} connection
   * for use by any connection manager assigned to this
   * MessageManager.
   */
  protected MessageConnection createDefaultMessageConnection(
    ConnectionManager cmgr, Socket sock) throws IOException {
    if (DEBUG_Methods)
      debugOut("createDefaultMessageConnection("+sock+")");

    return new DefaultMessageConnection(this, cmgr, sock);
  }

  protected void debugOut(String str) {
    System.err.println("MessageManager: "+str);
  }

  protected void debugException(Exception e) {
    debugOut("EXCEPTION");
    e.printStackTrace();
  }

}
