package com.misarel.genlib.message;

import com.misarel.genlib.io.conn.ConnectionEvent;
import com.misarel.genlib.io.conn.ConnectionListener;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.Log;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * DefaultMessageRouter
 *
 */

public class DefaultMessageRouter implements MessageRouter, ConnectionListener
{
    //--- thread pool threat policies
    public static final int POLICY_WAIT      = 0;
    public static final int POLICY_TEMP      = 1;
    public static final int POLICY_ADD       = 2;

    /**
     * These names are indexed by the policy constants, so their order must match the constant
     * values.
     */
    public static final String[] STRING_POLICY
       = { "POLICY_WAIT", "POLICY_TEMP", "POLICY_ADD" };

    //--- max queue size policies
    public static final int DROP_FIRST      = 0;
    public static final int DROP_LAST       = 1;
    public static final int NOTIFY_MM       = 2;

    /**
     * These names are indexed by the queue policy constants, so their order must match.
     */
    public static final String[] QUEUE_POLICY
       = { "DROP_FIRST", "DROP_LAST", "NOTIFY_MM" };

    //--- debug options
    public static boolean DEBUG_StackTrace  = false;
    public static boolean DEBUG_Methods     = false;
    public static boolean DEBUG_Threads     = false;
    public static boolean DEBUG_Routing     = false;

    //--- xmessage codes
    protected static final int CODE_NEW_ROUTERS      = 0;
    /**
     * These codes travel inside XMessages between routers and are switched on in processMessage,
     * so every router must use the same values.
     */
    protected static final int CODE_LOST_ROUTERS     = 1;

    //--- reserved router service
    protected static final MessageAddress RESERVED_ROUTER_ADDRESS
       = new MessageAddress("ReservedRouter", 0L, -1);

    /*---------------------------------------------------------------------------------
    ----------------------------------- Variables -------------------------------------
    ---------------------------------------------------------------------------------*/

    /** parent message manager */
    protected MessageManager messageManager;
    
    /** next service ID */
    protected int nextServiceID;

    /** local routerID */
    protected long routerID;

    /** local router address */
    protected MessageAddress routerAddress;
    
    /** local host address */
    protected InetAddress hostAddress;

    /** list of connected message connections */
    protected List connectionList;

    /** list of remote router addresses */
    protected HashMap routeMap;
    
    /** list of local message interface addresses */
    protected HashMap localMap;

    /** router log entry */
    protected Log.LogEntry rLog;
    
    /** number of threads in thread pool */
    protected int threadPoolNum;
    
    /** thread pool threads */
    protected ArrayList threadPoolList;
    
    /** what to do when out of thread pool thread */
    protected int threadPoolPolicy;

    /** running flag */
    protected boolean isRunning;

    /** local message queue */
    protected List messageQueue;
    
    /** maximum message queue size */
    protected int maxQueueSize;
    
    /** what to do when the maximum queue size is reached */
    protected int maxQueuePolicy;

    /** flag to have only 1 thread processing the message queue of a
     * single router source.  This turns on and off per single thread
     * reponse support for all instantiated RouterPoolThread's.
     */
    protected boolean singleThreadResponseFlag;

    /*---------------------------------------------------------------------------------
    ---------------------------------- Constructor ------------------------------------
    ---------------------------------------------------------------------------------*/

    /**
     * Constructs a DefaultMessageRouter object.
     *
     * @param mgr message manager for this route
     */
    public DefaultMessageRouter(MessageManager mgr)
    {
       if( DEBUG_Methods ) debugOut("DefaultMessageRouter()");

       messageManager = mgr;

       routerID = createRouterID();
       
       // The service ID seed is forced positive, so assigned IDs never collide with the reserved
       // IDs -1 and -2. For example, -5 masks to 2147483643. A seed of 0, or Integer.MIN_VALUE
       // which masks to 0, becomes 1.
       nextServiceID = (new Random()).nextInt();
       if( nextServiceID < 1 ) nextServiceID &= 0x7fffffff;
       if( nextServiceID < 1 ) nextServiceID = 1;

       connectionList = new ArrayList(3);
       routeMap = new HashMap(101);
       localMap = new HashMap(101);

       rLog = Log.getNullLog().getEntry();

       threadPoolNum = 1;
       threadPoolPolicy = POLICY_TEMP;
       threadPoolList = new ArrayList(1);

       maxQueueSize = 0;    //--- unlimited
       maxQueuePolicy = NOTIFY_MM;
       messageQueue = new ArrayList(11);

       isRunning = false;

       singleThreadResponseFlag = true;

       //--- assign configuration
       routerAddress = new MessageAddress("MessageRouter", routerID, -1);
       List list;
       
       //--- local router/default entry
       list = new ArrayList(1);
       // Each route map value is a list of route entries for one router ID, and index 0 is the
       // route used. The local ID routes to this router itself.
       list.add(new RouteEntry(routerID, this));
       routeMap.put(new Long(routerID), list);
       
       //--- reserved ID use for messages being routed to this router
       list = new ArrayList(1);
       // Key 0 is never returned by getRouteMapEntries or getRouteMapKeys, so it is never
       // advertised or removed.
       list.add(new RouteEntry(0L, this));
       routeMap.put(new Long(0L), list);
       
       //--- reserved ID use for messages being routed to this Message Manager
       localMap.put(new Integer(-2), messageManager);
    }

    /*---------------------------------------------------------------------------------
     ------------------------- ConnectionListener Interface ----------------------------
     ---------------------------------------------------------------------------------*/

    /**
     * Connection event notification.
     *
     * @param cevt connection event
     */
    public void connectionEvent(ConnectionEvent cevt)
    {
       // Only action 0 is handled. It drops every route through the connection that raised it.
       if( cevt.getAction() != 0 ) return;

       MessageConnection mcon = (MessageConnection) cevt.getSource();

       lostMessageConnection(mcon);
    }


    /*---------------------------------------------------------------------------------
     ----------------------------- ComponentInterface Interface ------------------------
     ---------------------------------------------------------------------------------*/

    /**
     * Process command object and return result.
     *
     * @param cmd the command to process
     *
     * @return command result
     */
    public CommandResult processCommand(Command cmd)
    {
       if( DEBUG_Methods ) debugOut("processCommand("+cmd+")");

       if( cmd == null ) return new CommandResultError("Null command");

       String key = cmd.getCommand();
       if( key == null ) return new CommandResultError("Null command command");
       
       // Command names are matched without regard to case. Policy arguments are uppercased the
       // same way.
       key = key.toUpperCase();
       if( key.equals("GET_STATUS") )
       {
          return new CommandResult(getStatus());
       }
       else if( key.equals("GET_POOLTHREADNUMBER") )
       {
          return new CommandResult("PoolThreadNumber="+getNumPoolThreads());
       }
       else if( key.equals("SET_THREADPOOLNUMBER") )
       {
          if( cmd.getArgumentCount() != 1 )
             return new CommandResultError("Missing argument for set_ThreadPoolNumber");

          // A null argument becomes "null", which parseInt rejects, so the caller gets an error
          // result.
          String str = cmd.getArgument(0)+"";
          try
          {
             int num = Integer.parseInt(str);
             setNumPoolThreads(num);
             return new CommandResult("NumPoolThreads="+threadPoolNum);
          }
          catch( Exception e )
          {
             return new CommandResultError("Error setting ThreadPoolNumber to "+str+": "+e);
          }
       }
       else if( key.equals("SET_THREADPOOLPOLICY") )
       {
          if( cmd.getArgumentCount() != 1 )
             return new CommandResultError("Missing argument for set_ThreadPoolPolicy");

          String str = cmd.getArgument(0)+"";
          str = str.toUpperCase();
          if( str.equals("POLICY_WAIT") )
             setPoolThreadPolicy(POLICY_WAIT);
          else if( str.equals("POLICY_TEMP") )
             setPoolThreadPolicy(POLICY_TEMP);
          else if( str.equals("POLICY_ADD") )
             setPoolThreadPolicy(POLICY_ADD);
          else
             return new CommandResultError("Unknown thread pool policy: "+str);

          return new CommandResult("setting ThreadPoolPolicy="+STRING_POLICY[threadPoolPolicy]);
       }
       else if( key.equals("SET_SINGLETHREADRESPONSE") )
       {
          if( cmd.getArgumentCount() != 1 )
             return new CommandResultError("Missing argument for set_SingleThreadResponse");

          // Any argument that isArgumentFalse does not count as false turns the flag on.
          boolean flg = !cmd.isArgumentFalse(0);
          setSingleThreadResponse(flg);
          return new CommandResult("setting SingleThreadResponse="+singleThreadResponseFlag);
       }
       else if( key.equals("SET_MAXQUEUESIZE") )
       {
          if( cmd.getArgumentCount() != 1 )
             return new CommandResultError("Missing argument for set_MaxQueueSize");

          String str = cmd.getArgument(0)+"";
          try
          {
             int num = Integer.parseInt(str);
             setMaxQueueSize(num);
             return new CommandResult("maxQueueSize="+maxQueueSize);
          }
          catch( Exception e )
          {
             return new CommandResultError("Error setting maxQueueSize to "+str+": "+e);
          }
       }
       else if( key.equals("SET_MAXQUEUEPOLICY") )
       {
          if( cmd.getArgumentCount() != 1 )
             return new CommandResultError("Missing argument for set_MaxQueuePolicy");

          String str = cmd.getArgument(0)+"";
          str = str.toUpperCase();
          if( str.equals("DROP_FIRST") )
             setMaxQueuePolicy(DROP_FIRST);
          else if( str.equals("DROP_LAST") )
             setMaxQueuePolicy(DROP_LAST);
          else if( str.equals("NOTIFY_MM") )
             setMaxQueuePolicy(NOTIFY_MM);
          else
             return new CommandResultError("Unknown max queue policy: "+str);
          
          return new CommandResult("setting MaxQueuePolicy="+QUEUE_POLICY[maxQueuePolicy]);
       }
       else if( key.startsWith("SET_DEBUG_") )
       {
          // Only "1", "YES" and "TRUE" enable a debug flag. A missing or other argument turns it
          // off.
          boolean bflg = false;
          if( cmd.getArgumentCount() == 1 )
          {
             String str = cmd.getArgument(0)+"";
             str = str.toUpperCase();
             if( str.equals("1") || str.equals("YES") || str.equals("TRUE") )
                bflg = true;
          }
          if( key.equals("SET_DEBUG_STACKTRACE") )
          {
             DEBUG_StackTrace = bflg;
             // RouterPoolThread keeps its own flags, so both are set to trace the router and its
             // threads together.
             RouterPoolThread.DEBUG_StackTrace = bflg;
          }
          else if( key.equals("SET_DEBUG_METHODS") )
          {
             DEBUG_Methods = bflg;
             RouterPoolThread.DEBUG_Methods = bflg;
          }
          else if( key.equals("SET_DEBUG_ROUTING") )
          {
             DEBUG_Routing = bflg;
             RouterPoolThread.DEBUG_Routing = bflg;
          }
          else if( key.equals("SET_DEBUG_THREADS") )
          {
             DEBUG_Threads = bflg;
             RouterPoolThread.DEBUG_Threads = bflg;
          }
          return new CommandResult(key+"="+bflg);
       }
       
       return new CommandResultError("Unsupported command: "+cmd);
    }


    /*---------------------------------------------------------------------------------
     -------------------------- MessageListener Interface ----------------------------
     ---------------------------------------------------------------------------------*/

    /**
     * Called to process a message this listener is registered as a listener for.
     *
     * @param msg the message to process
     */
    public void processMessage(Message msg)
    {
       if( DEBUG_Methods ) debugOut("processMessage("+msg+")");

       // Only messages addressed to router 0, service -1 get past this call, and they must be
       // route XMessages.
       if( routeLocalMessage(msg) ) return;

       if( !(msg instanceof XMessage) )
       {
          rLog.warn("unknown message: "+msg);
          return;
       }
       XMessage xmsg = (XMessage) msg;
       int code = xmsg.getCode();

       // The listener becomes the message listener of every learned route, and it is excluded when
       // the list is passed on.
       MessageListener mlis = xmsg.getMessageListener();
       if( mlis == null )
       {
          rLog.warn("null listener for XMessage: "+xmsg);
          return;
       }
       if( xmsg.getData() == null )
       {
          rLog.warn("null data for XMessage: "+xmsg);
          return;
       }
       List list = null;
       try
       {
          // The list is edited in place by the handlers and then forwarded.
          list = (List) xmsg.getData();
       }
       catch( ClassCastException e )
       {
          rLog.warn("unexpected data XMessage: "
             +xmsg.getData().getClass().getName()+"\n"+xmsg);
          return;
       }

       switch( code )
       {
          case CODE_NEW_ROUTERS:
             xmsgNewRouters(list, mlis);
             break;

          case CODE_LOST_ROUTERS:
             xmsgLostRouters(list, mlis);
             break;

          default:
             rLog.warn("unexpected message code: "+xmsg.getCode()+"\n"+xmsg);
             break;
       }
    }


    /*---------------------------------------------------------------------------------
    ------------------------------- MessageRouter Interface ---------------------------
    ---------------------------------------------------------------------------------*/

    /**
     * Returns the routerID.
     *
     * @return router ID
     */
    public long getRouterID()
    {
       return routerID;
    }

    
    /**
     * Get Logging Entry
     *
     * @return log entry
     */
    public Log.LogEntry getLogEntry()
    {
       return rLog;
    }

    /**
     * Set Logging Entry
     *
     * @param log logging entry
     */
    public void setLogEntry(Log.LogEntry log)
    {
       rLog = (log != null) ? log : Log.getNullLog().getEntry();
    }
    
    /**
     * Returns the router status.
     *
     * @return router status
     */
    public String getStatus()
    {
       String str = "DefaultMessageRouter:";
       
       str += "\n  RouterID="+routerID;
       // The policy fields index the name arrays, so the setters must keep them in the range 0 to
       // 2.
       str += "\n  ThreadPoolPolicy="+STRING_POLICY[threadPoolPolicy];
       str += "\n  NumPoolThreads="+threadPoolNum;
       str += "\n  CurrentNumPoolThreads="+threadPoolList.size();
       str += "\n  MaxQueueSize="+maxQueueSize;
       str += "\n  MaxQueuePolicy="+QUEUE_POLICY[maxQueuePolicy];
       str += "\n  SingleThreadResponse="+getSingleThreadResponse();
       str += "\n  RouteMap:";
       synchronized(routeMap)
       {
       if( routeMap.size() > 0 )
       {
          for( Iterator iter = routeMap.keySet().iterator(); iter.hasNext(); )
          {
             Long key = (Long) iter.next();
             List list =  (List) routeMap.get(key);
             if( list != null )
             {
                for( int i = 0; i < list.size(); i++ )
                {
                   RouteEntry re = (RouteEntry) list.get(i);
                   str += "\n    "+re;
                }
             }
             else
             {
                str += "\n    ERROR-null list object for key="+key;
             }
          }
       }
       else
       {
          str += " no addresses";
       }
       }
       str += "\n  LocalMap:";
       if( localMap.size() > 0 )
       {
          for( Iterator iter = localMap.keySet().iterator(); iter.hasNext(); )
             str += "\n    sid="+iter.next();
       }
       else
       {
          str += " no addresses";
       }
       return str;
    }

    //-------------------------------------------------------------------------
    // Control Methods
    //-------------------------------------------------------------------------

    /**
     * Start router services.
     */
    public void startup()
    {
       if( DEBUG_Methods ) debugOut("startup()");

       if( isRunning ) return;
       isRunning = true;
       
       rLog.info("starting up router");

       threadPoolList.ensureCapacity(threadPoolNum);
       // Only one thread starts here. The rest are created on demand in wakeupPoolThread.
       threadPoolList.add(createRouterPoolThread(
          "PoolThread_0", false));
    }
    
    /**
     * Returns true if router services are running.
     *
     * @return true if running
     */
    public boolean isRunning()
    {
       return isRunning;
    }

    /**
     * Stop router services.
     */
    public void shutdown()
    {
       if( DEBUG_Methods ) debugOut("shutdown()");

       if( !isRunning ) return;
       isRunning = false;
       
       rLog.info("shutting down router");
       
       // Only listed threads are stopped here. Temporary threads are never added to this list.
       for( ;threadPoolList.size() > 0; )
       {
          RouterPoolThread t = (RouterPoolThread) threadPoolList.remove(0);
          // die() is called holding the thread's monitor, the same monitor that wakeupPoolThread
          // notifies on.
          synchronized(t) { t.die(); }
       }
    }


    //-------------------------------------------------------------------------
    // Configuration Methods
    //-------------------------------------------------------------------------

    /**
     * Returns a Configuration Parameter Block describing the configuration
     * for this object.
     *
     * @return configuration parameter block
     */
    public ConfigParam getConfigParamBlock()
    {
       if( DEBUG_Methods ) debugOut("getConfigParamBlock()");

       ConfigParam cp = new ConfigParam("ROUTER");

       return cp;
    }

    /**
     * Set the configuration from the Configuration Parameter Block describing
     * the configuration.
     *
     * @param cblk configuration parameter block
     */
    public void setConfigParamBlock(ConfigParam cblk)
    {
       if( DEBUG_Methods ) debugOut("setConfigParamBlock("+cblk+")");

       if( cblk == null ) return;

       // Each sub-parameter is applied on its own. One that fails is logged, and the rest still
       // apply.
       int size = cblk.getSubParamCount();
       for( int i = 0; i < size; i++ )
       {
          ConfigParam cp = cblk.getSubParam(i);
          try
          {
             evalConfigParam(cp);
          }
          catch( Exception e )
          {
             if( DEBUG_StackTrace ) debugException(e);
             rLog.warn("exception evaluating ConfigParam: "
                +cp+"\n  "+e);
          }
       }
    }

    
    //-------------------------------------------------------------------------
    // Message Router Methods
    //-------------------------------------------------------------------------

    /**
     * Called when a new connection is created and established for this router.
     *
     * @param mcon new message connection
     */
    public synchronized void newMessageConnection(MessageConnection mcon)
    {
       if( DEBUG_Methods ) debugOut("newMessageConnection("+mcon+")");

       // The router listens on the connection before it is listed, so losing the connection clears
       // its routes.
       mcon.addConnectionListener(this);
       connectionList.add(mcon);
       
       List list = getRouteMapEntries();
       // Outside full route mode, the peer learns only this router's own entry. The list is a
       // fresh copy, so removing entries here leaves the route map alone.
       if( !messageManager.isFullRouteMode() )
       {
          //--- only send routes reachable by this router
          for( Iterator i = list.iterator(); i.hasNext(); )
          {
             RouteEntry entry = (RouteEntry) i.next();
             if( entry.routerID != routerID ) i.remove();
          }
       }

       // The XMessage is addressed to the reserved router address, so the receiving router handles
       // it in processMessage.
       XMessage xmsg = new XMessage(
          RESERVED_ROUTER_ADDRESS,
          routerAddress,
          CODE_NEW_ROUTERS,
          list);
       try
       {
          mcon.processMessage(xmsg);
       }
       catch( Exception e )
       {
          if( DEBUG_StackTrace ) debugException(e);
          rLog.warn("exception sending routerID message through connection: "
             +mcon+"\n  "+e);
       }
    }

    
    /**
     * Register a message interface with this router.
     *
     * @param minf message interface to register
     *
     * @return assigned address for this interface
     */
    public MessageAddress registerInterface(MessageInterface minf)
    {
       if( DEBUG_Methods || DEBUG_Routing )
          debugOut("registerInterface("+minf+")");
       
       MessageAddress ma = createMessageAddress(minf.getAddressName());
       MessageListener mlis = minf.getMessageListener();
       // A second interface with the same service ID replaces the first listener.
       localMap.put(new Integer(ma.getServiceID()), mlis);
       return ma;
    }

    /**
     * Unregister a message interface with this router.
     *
     * @param minf message interface to unregister
     */
    public void unregisterInterface(MessageInterface minf)
    {
       if( DEBUG_Methods || DEBUG_Routing )
          debugOut("unregisterInterface("+minf+")");
       
       MessageAddress ma = minf.getAddress();
       localMap.remove(new Integer(ma.getServiceID()));
    }

    
    /**
     * Routes the message to the intended destination.
     *
     * @param msg message to route
     */
    public void routeMessage(Message msg)
    {
       if( DEBUG_Methods || DEBUG_Routing )
          debugOut("routeMessage("+msg+")");
       
       MessageAddress da = msg.getDestAddress();
       RouteEntry re = null;
       
       synchronized(routeMap)
       {
       //--- get first route entry
       List rlist = (List) routeMap.get(new Long(da.getRouterID()));
       // Only the first entry of the sorted list is used. The lock covers the lookup, not the
       // queueing.
       if( rlist != null && rlist.size() > 0 )
          re = (RouteEntry) rlist.get(0);
       }
       
       if( re != null )
       {
          //--- route the message
          if( DEBUG_Routing ) debugOut("... routing");
          addMessage(msg, re);
          wakeupPoolThread();
       }
       else if( !(msg instanceof NoRouteToHostMessage) )
       {
          //--- send no-router-to-host message
          if( DEBUG_Routing ) debugOut("... no_route_to_host");
          // An unroutable message is replaced by a NoRouteToHostMessage and routed once more. If
          // that also has no route, it is logged and dropped, which ends the recursion.
          routeMessage(new NoRouteToHostMessage(msg));
       }
       else
       {
          //--- report no-router-for-no_route_to_host
          if( DEBUG_Routing ) debugOut("... dumping");
          rLog.warn("dumping nowhere NoRouteToHost: "+msg);
       }
    }

    /**
     * Routes the message to the intended destination and sets the
     * message listener for notification.
     *
     * @param msg message to route
     * @param mlis message listener for reply message notification
     */
    public void routeMessage(Message msg, MessageListener mlis)
    {
       if( DEBUG_Methods ) debugOut("routeMessage("+msg+",-)");

       // The listener is only attached to an XMessage. Other messages ignore mlis.
       if( msg instanceof XMessage ) ((XMessage) msg).setMessageListener(mlis);

       routeMessage(msg);
    }

    /**
     * Route a message to all the connected routers but one.  The message
     * is routed to all the connected routers except for the one with the
     * ConnectionListener interface that matches the same as the
     * MessageListener parameter.
     *
     * @param xmsg XMessage to route to all routers
     * @param mlis message listener that should not receive the message
     */
    public void routeAllXMessage(XMessage xmsg, MessageListener mlis)
    {
       if( DEBUG_Methods ) debugOut("routeAllXMessage("+xmsg+",-)");

       for( int i = 0; i < connectionList.size(); i++ )
       {
          MessageConnection mcon = (MessageConnection) connectionList.get(i);
          // Identity comparison skips the connection the data came from.
          if( mcon == mlis ) continue;

          //--- get router entry associated with this message connection
          RouteEntry re = null;
          synchronized(routeMap)
          {
          for( Iterator iter = routeMap.values().iterator(); iter.hasNext(); )
          {
             List rl = (List) iter.next();
             // Only the first entry of each list is examined. Lists are removed from the map once
             // empty, so get(0) has an entry.
             RouteEntry r = (RouteEntry) rl.get(0);
             if( r.getMessageListener() == mcon )
             {
                re = r;
                break;
             }
          }
          }
          
          if( re != null ) addMessage(xmsg, re);
       }
       wakeupPoolThread();
    }


    //-------------------------------------------------------------------------
    // Thread Methods
    //-------------------------------------------------------------------------

    /**
     * Returns the configured number of pool threads.
     *
     * @return configured number of pool threads
     */
    public int getNumPoolThreads()
    {
       return threadPoolNum;
    }
    
    /**
     * Returns the actual number of pool threads by counting the number
     * of instantited pool thread objects.
     *
     * @return actual number of pool threads
     */
    public int getActualNumPoolThreads()
    {
       return threadPoolList.size();
    }

    /**
     * Sets the number of pool threads.  This method will only increase
     * the number of pool threads but will not stop and deallocate a
     * running thread.
     *
     * @param num configured number of pool threads
     */
    public void setNumPoolThreads(int num)
    {
       if( DEBUG_Methods ) debugOut("setNumPoolThreads("+num+")");

       // The count only grows. A smaller or equal value is ignored, yet SET_THREADPOOLNUMBER still
       // reports success with the unchanged count.
       if( num > threadPoolNum ) threadPoolNum = num;
    }


    /**
     * Get the policy for when no pool thread is available.
     *
     * @return pool thread policy
     */
    public int getPoolThreadPolicy()
    {
       return threadPoolPolicy;
    }

    /**
     * Set the policy for when no pool thread is available.
     *
     * @param policy pool thread policy
     */
    public void setPoolThreadPolicy(int policy)
    {
       if( policy != POLICY_WAIT && 
           policy != POLICY_TEMP &&
           policy != POLICY_ADD )
          throw new IllegalArgumentException("Invalid policy number: "+policy);

       threadPoolPolicy = policy;
    }


    /**
     * Gets the single thead response flag.  When active it causes this
     * router to only have a 1 thread processing the message queue of a
     * single source.
     *
     * @return true if artive
     */
    public boolean getSingleThreadResponse()
    {
       // The flag is read under the messageQueue lock, the same lock addMessage holds when it
       // checks the flag.
       synchronized(messageQueue)
       {
          return singleThreadResponseFlag;
       }
    }

    /**
     * Sets the single thead response to the state parameter.
     *
     * @param sflag false if inactive
     */
    public void setSingleThreadResponse(boolean sflag)
    {
       if( DEBUG_Methods ) debugOut("setSingleThreadResponse("+sflag+")");

       synchronized(threadPoolList)
       {
       synchronized(messageQueue)
       {
          // The router flag and every pool thread's flag change under both locks, so no thread
          // sees the two disagree.
          singleThreadResponseFlag = sflag;
          int size = threadPoolList.size();
          for( int i = 0; i < size; i++ )
          {
             RouterPoolThread pt = (RouterPoolThread) threadPoolList.get(i);
             pt.setSingleThreadResponse(sflag);
          }
       }
       }
    }


    //-------------------------------------------------------------------------
    // Queue Methods
    //-------------------------------------------------------------------------

    /**
     * Returns the maximum queue size in messages.
     *
     * @return number of messages queued at one time
     */
    public int getMaxQueueSize()
    {
       return maxQueueSize;
    }

    /**
     * Sets the maximum queue size in messages.
     *
     * @param size number of messages queued at one time
     * @throws IllegalArgumentException if value is negative
     */
    public void setMaxQueueSize(int size)
    {
       // Zero means no limit on the number of messages per route entry.
       if( size < 0 )
          throw new IllegalArgumentException("MaxQueueSize must be 0 or a posative number.");

       maxQueueSize = size;
    }


    /**
     * Get the policy for when the maximum queue size is exceeded.
     *
     * @return max queue policy
     */
    public int getMaxQueuePolicy()
    {
       return maxQueuePolicy;
    }

    /**
     * Set the policy for when the maximum queue size is exceeded.
     *
     * @param policy max queue policy
     */
    public void setMaxQueuePolicy(int policy)
    {
       if( policy != DROP_FIRST && 
           policy != DROP_LAST &&
           policy != NOTIFY_MM )
          throw new IllegalArgumentException("Invalid policy number: "+policy);

       maxQueuePolicy = policy;
    }


    /*---------------------------------------------------------------------------------
    --------------------------------- Protected Methods -------------------------------
    ---------------------------------------------------------------------------------*/
    
    /**
     * Adds a message to the message queue.
     *
     * @param msg message to add queue
     * @param re route entry list associated with this message
     */
    protected void addMessage(Message msg, RouteEntry re)
    {
       if( DEBUG_Methods ) debugOut("addMessage("+msg+", "+re+")");

       synchronized(messageQueue)
       {
          // The message goes into the route entry first, and the limit is then checked against
          // that one entry's count, not the whole queue. With a maximum of 10, the 11th message
          // pushes the count to 11. DROP_FIRST then removes the oldest message and DROP_LAST
          // removes the one just added.
          re.addMessage(msg);
          
          //--- check max queue size
          if( maxQueueSize > 0 &&
              re.getMessageCount() > maxQueueSize )
          {
             if( maxQueuePolicy == DROP_FIRST )
             {
                re.getMessage();
             }
             else if( maxQueuePolicy == DROP_LAST )
             {
                re.getLastMessage();
             }
             else
             {
                // When the manager returns false, the entry is not put on the processing queue in
                // this call, but the message stays in the entry.
                if( !messageManager.maxQueueSizeExceeded(re) ) return;
             }
          }
          
          //--- put on queue for processing
          if( messageQueue.contains(re) ||
              (re.isBeingUsed() && singleThreadResponseFlag ) )
          {
             //--- already on queue
          }
          else
          {
             messageQueue.add(re);
          }
       }
    }
    
    /**
     * Wakes up a router pool thread.
     */
    protected void wakeupPoolThread()
    {
       // The first sleeping thread is woken. If none is sleeping, a listed thread is added while
       // the count is below threadPoolNum. Beyond that, POLICY_TEMP starts an unlisted temporary
       // thread, POLICY_ADD grows the list past threadPoolNum, and POLICY_WAIT leaves the entry
       // queued. With threadPoolNum 3 and three busy threads, POLICY_ADD creates PoolThread_3.
       synchronized(threadPoolList)
       {
       //--- find sleeping thread in stack
       int size = threadPoolList.size();
       RouterPoolThread pt;
       int i;
       for( i = 0; i < size; i++ )
       {
          pt = (RouterPoolThread) threadPoolList.get(i);
          if( pt.isSleeping() )
          {
             if( DEBUG_Threads ) debugOut("notifying thread "+pt);
             synchronized(pt) { pt.notify(); }
             break;
          }
          if( DEBUG_Threads ) debugOut("thread "+pt+" working");
       }
       if( i == size )
       {
          if( size < threadPoolNum ) 
          {
             //--- create new thread
             if( DEBUG_Threads ) debugOut("creating pool thread");
             threadPoolList.add(createRouterPoolThread("PoolThread_"+size, false));
          }
          else
          {
             if( threadPoolPolicy == POLICY_TEMP )
             {
                //--- create temporary thread
                if( DEBUG_Threads ) debugOut("creating temporary thread");
                createRouterPoolThread("PoolThread_TEMP", true);
             }
             else if( threadPoolPolicy == POLICY_ADD )
             {
                //--- add new thread
                if( DEBUG_Threads ) debugOut("creating additional thread");
                threadPoolList.add(createRouterPoolThread("PoolThread_"+size, false));
             }
          }
       }
       }
    }

    /**
     * Creates and returns the local routerID.
     *
     * @return local routerID
     */
    protected long createRouterID()
    {
       // The random part is masked to 31 bits before the shift, so it fills bits 32 to 62 and bit
       // 63 stays clear, which keeps the ID positive.
       long rid = (new Random().nextLong() & 0x7fffffffL); // positive long
       rid <<= 32;

       if( rid < 0 ) rid = -rid;

       try
       {
          //--- use IP address as lower 32 bit value
          byte[] ip = InetAddress.getLocalHost().getAddress();
          rid |= ((long) ip[0] & 0xff) << 24;
          rid |= ((long) ip[1] & 0xff) << 16;
          rid |= ((long) ip[2] & 0xff) << 8;
          rid |= ((long) ip[3] & 0xff) << 0;
       }
       catch( Exception e )
       {
          //--- use random number for lower 24 bits
          rid |= (long) ((new Random().nextInt() & 0x00ffffff));
       }

       return rid;
    }

    /**
     * Routes local messages to the router or a local message interface.
     *
     * @param msg message to route
     *
     * @return true if was routed locally or should have been, false
     *   if router should receive message.
     */
    protected boolean routeLocalMessage(Message msg)
    {
       if( DEBUG_Methods ) debugOut("routeLocalMessage("+msg+")");
       
       MessageAddress daddr = msg.getDestAddress();
       
       //--- check local addresses
       Integer sid = new Integer(daddr.getServiceID());
       // Local interfaces are looked up by service ID alone, whatever router ID the destination
       // carries. An exception from the listener is logged and the message still counts as
       // delivered.
       MessageListener mlis = (MessageListener) localMap.get(sid);
       if( mlis != null )
       {
          try
          {
             if( DEBUG_Routing ) debugOut("... routing");
             mlis.processMessage(msg);
          }
          catch( Exception e )
          {
             if( DEBUG_StackTrace ) debugException(e);
             rLog.warn("exception routing local message: "
                +msg+"\n  "+e);
          }
          return true;
       }

       //--- check reserved ID
       if( daddr.getRouterID() == 0L )
       {
          if( daddr.getServiceID() == -1 )
          {
             if( DEBUG_Routing ) debugOut("... routing to router");
             return false;     //route to router
          }
          if( daddr.getServiceID() == -2 )
          {
             if( DEBUG_Routing ) debugOut("... routing to manager");
             messageManager.processMessage(msg);
             return true;
          }
          rLog.warn("Unknown RESERVED_ROUTER_ID service: "+msg);
          return true;
       }
       
       //--- not reserved or local service
       if( msg instanceof NoRouteToHostMessage )
       {
          NoRouteToHostMessage noRoute = (NoRouteToHostMessage) msg;
          Message innerMsg = noRoute.getMessage();
          if( innerMsg.getDestAddress().equals(noRoute.getOrigAddress())
             && innerMsg.getOrigAddress().equals(noRoute.getDestAddress()) )
          {
             if( DEBUG_Routing ) debugOut("... dumping");
             rLog.warn("dumping retrace NoRouteToHost: "+msg);
          }
       }
       else
       {
          Message m = new NoRouteToHostMessage(msg);
          routeMessage(m);
       }
       return true;
    }
    
    /**
     * Removes routes associated with the message connection.
     *
     * @param mcon lost message connection
     */
    protected synchronized void lostMessageConnection(MessageConnection mcon)
    {
       if( DEBUG_Methods ) debugOut("lostMessageConnection("+mcon+")");

       connectionList.remove(mcon);
       List mlist = new ArrayList(5);
       
       //--- remove routes associated with this message connection (note: could
       //--- be multiple paths through the connection with numbers 2 and up).
       List list = getRouteMapEntries();
       // This first pass keeps only the routes that went through the lost connection and deletes
       // each of them from the route map. A router ID whose list becomes empty is collected in
       // mlist as no longer reachable.
       for( int cnt = 0; cnt < list.size(); )
       {
          RouteEntry re = (RouteEntry) list.get(cnt);
          if( re.getMessageListener() != mcon )
          {
             list.remove(cnt);
             continue;
          }
          
          Long nrid = new Long(re.getRouterID());
          synchronized(routeMap)
          {
          List rlst = (List) routeMap.get(nrid);
          // The entry is removed before the call below, so list.get(0) there is a surviving route
          // that can take over its pending messages.
          rlst.remove(re);
          modifiedRouteEntryList(re, rlst);
          if( rlst.size() == 0 )
          {
             routeMap.remove(nrid);
             mlist.add(nrid);
          }
          cnt++;
          }
       }
       // After sorting, an entry whose route path is contained in another is dropped. Slot i keeps
       // whichever of the two has fewer hops.
       Collections.sort(list);
       
       //--- remove entries whose route path is contained in another entry
       for( int i = 0; i < list.size()-1; i++ )
       {
          RouteEntry re1 = (RouteEntry) list.get(i);
          for( int cnt = i+1; cnt < list.size(); )
          {
             RouteEntry re2 = (RouteEntry) list.get(cnt);
             if( re1.containsRoutePath(re2) )
             {
                if( re1.getNumHops() > re2.getNumHops() )
                {
                   list.set(i, re2);
                   re1 = re2;
                }
                list.remove(cnt);
             }
             else
             {
                cnt++;
             }
          }
       }
       
       // Only in full route mode are the lost routes passed on to the remaining connections, with
       // the lost connection excluded.
       if( list.size() > 0 && messageManager.isFullRouteMode() )
          sendRouterList(CODE_LOST_ROUTERS, list, mcon);
       
       if( mlist.size() > 0 ) messageManager.lostRouters(mlist);
    }

    /**
     * Returns list of route entries.
     *
     * @return route entry list
     */
    protected List getRouteMapEntries()
    {
       synchronized(routeMap)
       {
       List list = new ArrayList(routeMap.size()+1);
       for( Iterator iter = routeMap.keySet().iterator(); iter.hasNext(); )
       {
          Long key = (Long) iter.next();
          if( key.longValue() == 0L ) continue;
          List rlst = (List) routeMap.get(key);
          if( rlst != null ) list.addAll(rlst);
       }
       return list;
       }
    }

    /**
     * Returns list of router ID keys for the route map.
     *
     * @return router ID list
     */
    protected List getRouteMapKeys()
    {
       synchronized(routeMap)
       {
       List list = new ArrayList(routeMap.size());
       for( Iterator iter = routeMap.keySet().iterator(); iter.hasNext(); )
       {
          Long key = (Long) iter.next();
          if( key.longValue() == 0L ) continue;
          list.add(key);
       }
       return list;
       }
    }

    /**
     * Called for CODE_NEW_ROUTERS xmessage.
     *
     * @param list list of new routers
     * @param mlis xmessage listener
     */
    protected void xmsgNewRouters(List list, MessageListener mlis)
    {
       if( DEBUG_Methods ) debugOut("xmsgNewRouters(-,-)");

       for( int cnt = 0; cnt < list.size(); )
       {
          RouteEntry nre = (RouteEntry) list.get(cnt);
          // Entries for this router, or whose path already passes through it, are dropped so that
          // route lists cannot loop back.
          if( nre.getRouterID() == routerID )
          {
             list.remove(cnt);
             continue;
          }
          if( nre.containsRouter(routerID) )
          {
             list.remove(cnt);
             continue;
          }
          
          // The hop and the listener are set before the duplicate check, so equality is judged on
          // the entry as it would be stored.
          nre.addHop(routerID);
          nre.setMessageListener(mlis);

          Long nrid = new Long(nre.getRouterID());
          synchronized(routeMap)
          {
             List xlist = (List) routeMap.get(nrid);
             if( xlist == null )
             {
                xlist = new ArrayList(2);
                xlist.add(nre);
                routeMap.put(nrid, xlist);
             }
             else if( xlist.contains(nre) )
             {
                list.remove(cnt);
                continue;
             }
             else
             {
                xlist.add(nre);
                // The list is re-sorted so that index 0 stays the preferred route. Pending
                // messages then follow the new first entry.
                Collections.sort(xlist);
                modifiedRouteEntryList(xlist);
             }
             cnt++;
          }
       }
       
       // What remains in the list are the routes learned for the first time. In full route mode
       // they go to every other connection, never back to the sender.
       if( list.size() > 0 && messageManager.isFullRouteMode() )
          sendRouterList(CODE_NEW_ROUTERS, list, mlis);
    }

    /**
     * Called for CODE_LOST_ROUTERS xmessage.
     *
     * @param list list of lost routers
     * @param mlis xmessage listener
     */
    protected void xmsgLostRouters(List list, MessageListener mlis)
    {
       if( DEBUG_Methods ) debugOut("xmsgLostRouters(-,-)");

       List mlist = new ArrayList(3);
       for( int cnt = 0; cnt < list.size(); )
       {
          RouteEntry re = (RouteEntry) list.get(cnt);
          
          boolean flg = true;
          synchronized(routeMap)
          {
          List klist = getRouteMapKeys();
          for( int i = 0; i < klist.size(); i++ )
          {
             Long nrid = (Long) klist.get(i);
             List rlist = (List) routeMap.get(nrid);
             for( int cnt2 = 0; cnt2 < rlist.size(); )
             {
                RouteEntry re2 = (RouteEntry) rlist.get(cnt2);
                // Entries with zero hops are never removed here. Any stored route whose path
                // contains the lost route is dropped, and its pending messages move to the next
                // route.
                if( re2.getNumHops() > 0 && re.containsRoutePath(re2) )
                {
                   flg = false;
                   rlist.remove(cnt2);
                   modifiedRouteEntryList(re2, rlist);
                }
                else
                {
                   cnt2++;
                }
             }
             if( rlist.size() == 0 )
             {
                routeMap.remove(nrid);
                mlist.add(nrid);
             }
          }
          }
          
          // If nothing was removed, the lost entry is taken out of the list so it stops
          // propagating. Only routes that actually changed something are forwarded.
          if( flg )
          {
             list.remove(cnt);
          }
          else
          {
             cnt++;
          }
       }
       
       if( list.size() > 0 && messageManager.isFullRouteMode() )
          sendRouterList(CODE_LOST_ROUTERS, list, mlis);
       
       if( mlist.size() > 0 ) messageManager.lostRouters(mlist);
    }

    /**
     * Creates an XMessage and sends it to all connected routers except
     * for the router matching the message listener parameter.
     *
     * @param code xmessage code
     * @param list xmessage route entry data
     * @param mlis message listener that should not receive the message
     */
    protected void sendRouterList(int code, List list, MessageListener mlis)
    {
       if( DEBUG_Methods )
          debugOut("sendRouterList("+code+"-,-)");
       // An empty list is never sent.
       if( list.size() == 0 ) return;
       
       XMessage xmsg = new XMessage(
          RESERVED_ROUTER_ADDRESS,
          routerAddress,
          code,
          list);
       routeAllXMessage(xmsg, mlis);
    }

    /**
     * Follows the message queue of a route entry removal or addition.
     * Switches the message queue of the first route entry if the
     * first is has no messages and the later one is being processed.
     *
     * @param list route entry list
     */
    protected void modifiedRouteEntryList(List list)
    {
       boolean wake = false;
       synchronized(messageQueue)
       {
       // The list must be non-empty. If the first entry is idle and empty, the pending messages of
       // the first busy or non-empty later entry move onto it. Its slot in the processing queue is
       // also reused, so its place in line is kept. For example, a new empty entry sorted to index
       // 0 takes over the 4 messages waiting on the old entry at index 1.
       RouteEntry fre = (RouteEntry) list.get(0);
       if( fre.isBeingUsed() || fre.getMessageCount() > 0 ) return;
       RouteEntry re;
       for( int i = 1; i < list.size(); i++ )
       {
          re = (RouteEntry) list.get(i);
          if( re.isBeingUsed() || re.getMessageCount() > 0 )
          {
             fre.transferMessageQueues(re);
             int idx = messageQueue.indexOf(re);
             if( idx != -1 ) messageQueue.set(idx, fre);

             wake = true;
             break;
          }
       }
       }

       //--- wake up thread to start outputing from new one at
       //--- first position in queue
       if( wake ) wakeupPoolThread();
    }

    /**
     * Follows the message queue of a removed route entry.
     *
     * @param re original route entry
     * @param list new route entry list
     */
    protected void modifiedRouteEntryList(RouteEntry re, List list)
    {
       synchronized(messageQueue)
       {
       // The entry is already out of the list. With nothing pending on it, or no route left to
       // take over, nothing is transferred.
       if( !re.isBeingUsed() && re.getMessageCount() == 0 ) return;
       
       //--- transfer old message queue to an existing one
       if( list.size() == 0 ) return;
       RouteEntry fre = (RouteEntry) list.get(0);
       fre.transferMessageQueues(re);
       int idx = messageQueue.indexOf(re);
       if( idx != -1 ) messageQueue.set(idx, fre);
       }

       //--- wake up thread to start outputing from new one at
       //--- first position in queue
       wakeupPoolThread();
    }

    /**
     * Creates and returns a new RouterPoolThread object.
     *
     * @param name name of thread
     * @param tflg true for temporary thread
     *
     * @return new router pool thread
     */
    protected RouterPoolThread createRouterPoolThread(String name, boolean tflg)
    {
       if( DEBUG_Methods ) debugOut("createRouterPoolThread("+name+")");

       // All pool threads share this queue object, which is also the lock that addMessage and the
       // transfer methods use.
       RouterPoolThread t = new RouterPoolThread(name, messageQueue, tflg);
       // A new thread takes the current flag. Later changes reach it through
       // setSingleThreadResponse.
       t.setSingleThreadResponse(getSingleThreadResponse());
       t.setLogEntry(rLog.getEntry(name));
       return t;
    }
    
    /**
     * Create a new message address with the routerID and new serviceID.
     *
     * @param sname service name
     *
     * @return new message address
     */
    protected MessageAddress createMessageAddress(String sname)
    {
       if( DEBUG_Methods ) debugOut("createMessageAddress("+sname+")");
       
       MessageAddress ma = new MessageAddress(sname, routerID, nextServiceID++);
       // The post-increment wraps from Integer.MAX_VALUE to a negative number, so the counter
       // restarts at 1.
       if( nextServiceID < 1 ) nextServiceID = 1;
       return ma;
    }
    
    /**
     * Evaluate the Configuration Parameter.
     *
     * @param cp configuration parameter to evaluate
     */
    protected void evalConfigParam(ConfigParam cp)
    {
       if( DEBUG_Methods ) debugOut("evalConfigParam("+cp+")");

       if( cp == null || cp.getKey() == null ) return;

       // A configuration key is run as a command, so keys use command names such as
       // SET_MAXQUEUESIZE.
       Command cmd = new Command(cp);
       CommandResult cr = processCommand(cmd);
       if( cr instanceof CommandResultError )
          rLog.warn("Unknown ConfigParam: "+cp+"\n  "
             +((CommandResultError) cr).getError());
       else
          rLog.info("processed configParam: "+cp+"="+cr.getResult());
    }


    /*---------------------------------------------------------------------------------
     ----------------------------------- Diagnostics -----------------------------------
     ---------------------------------------------------------------------------------*/

    /**
     * Displays the string to standard error.
     *
     * @param str string to display
     */
    protected void debugOut(String str)
    {
       // Debug text goes to standard error as well as the log entry.
       System.err.println("DefaultMessageRouter: "+str);
       rLog.debug(str);
    }

    /**
     * Display exception trace to standard error.
     *
     * @param e exception
     */
    protected void debugException(Exception e)
    {
       debugOut("EXCEPTION");
       e.printStackTrace();
    }
}
