/*
 * Dispatches commands by name, looking up the upper-cased name in its own map first and then
 * asking each chained router in the order added. The router registers itself for two built-in
 * commands, which processLocalCommand handles: one lists all known commands and the other turns
 * logging of each command and its result on or off. A null result from a local listener becomes an
 * OK result, and a name that no router knows produces an error from unknownCommand.
 */
package com.misarel.genlib.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of the CommandRouter interface.
 * 
 */
public class DefaultCommandRouter implements CommandRouter
{
  // Instance fields.
  
  protected Map commandMap;
  protected Log.LogEntry log;
  protected List routerChain;
  protected boolean logCmdFlag = false;
  
  //
  // Constructors.
  //
  
  public DefaultCommandRouter() { this(null); }
  
  public DefaultCommandRouter(Log.LogEntry loge)
  {
    // A null entry is replaced by the null log's entry, so later log calls need no null check.
    log = (loge != null ? loge : Log.getNullLog().getEntry());
    commandMap = new java.util.HashMap(51);
    routerChain = new java.util.ArrayList(2);
    // Registering the router itself sends these names to processLocalCommand instead of to a
    // listener's processCommand.
    add("LIST_ROUTER_COMMANDS",this);
    add("ROUTER_LOG_COMMANDS",this);
  }
  
  //
  // CommandRouter interface methods.
  //
  
  public void add(String cmd, CommandListener clis)
  {
    if(cmd == null || cmd.length() == 0)
      throw new NullPointerException("NULL command argument.");
    if(clis == null)
      throw new NullPointerException("NULL CommandListener arg.");
    // Names are case-insensitive, so "list" and "LIST" collide, and a second registration throws
    // instead of replacing the first listener.
    if(commandMap.get(cmd.toUpperCase()) != null)
      throw new IllegalArgumentException(
        "Command " + cmd + " is already registered.");
    commandMap.put(cmd.toUpperCase(),clis);
  }
  
  public void remove(String cmd, CommandListener clis)
  {
    // Commands are stored upper-cased.
    String key = (cmd != null ? cmd.toUpperCase() : null);
    CommandListener c = (CommandListener)commandMap.get(key);
    // The mapping is removed only when it belongs to the given listener, compared by identity.
    if(c != null && c == clis) commandMap.remove(key);
  }
  
  public void remove(CommandListener clis)
  {
    Iterator iter = commandMap.keySet().iterator();
    while(iter.hasNext())
    {
      String key = (String)iter.next();
      CommandListener c = (CommandListener)commandMap.get(key);
      // Removal goes through the iterator, because removing through the map during iteration would
      // fail.
      if(c == clis) iter.remove();
    }
  }
  
  public boolean hasCommand(Command cmd)
  {
    String str = cmd.getCommand().toUpperCase();
    if(commandMap.get(str) != null) return true;
    
    for(int i=0;i<routerChain.size();++i)
    {
      CommandRouter rtr = (CommandRouter)routerChain.get(i);
      if(rtr.hasCommand(cmd)) return true;
    }
    return false;
  }
  
  public List getCommandList()
  {
    List list = new java.util.ArrayList(commandMap.size());
    Iterator iter = commandMap.keySet().iterator();
    while(iter.hasNext()) list.add(iter.next());
    for(int i=0;i<routerChain.size();++i)
    {
      CommandRouter rtr = (CommandRouter)routerChain.get(i);
      // Names from chained routers are appended with duplicates kept; LIST_ROUTER_COMMANDS removes
      // the duplicates after sorting.
      list.addAll(rtr.getCommandList());
    }
    return list;
  }
  
  public void chain(CommandRouter router)
  {
    // Chaining the same router twice has no effect.
    if(! routerChain.contains(router)) routerChain.add(router);
  }
  
  public void unchain(CommandRouter router)
  {
    routerChain.remove(router);
  }
  
  public CommandResult processCommand(Command cmd)
  {
    String str = cmd.getCommand().toUpperCase();
    CommandListener clis = (CommandListener)commandMap.get(str);
    if(logCmdFlag) log.info("<<< " + cmd.toFullString());
    if(clis != null)
    {
      CommandResult cr;
      if(clis != this)
        cr = clis.processCommand(cmd);
      else
        cr = processLocalCommand(cmd);
      // A null result from a listener or from processLocalCommand becomes an OK result, so this
      // path never returns null.
      if(cr == null) cr = new CommandResult("OK - " + cmd.toFullString());
      if(cr instanceof CommandResultError)
      {
        if(logCmdFlag) log.error(">>> " + ((CommandResultError)cr).getError());
      }
      else if(logCmdFlag)
      {
        log.info(">>> " + ((CommandResult)cr).getResult().toString());
      }
      return cr;
    }
    else
    {
      for(int i=0;i<routerChain.size();++i)
      {
        CommandRouter rtr = (CommandRouter)routerChain.get(i);
        if(rtr.hasCommand(cmd))
        {
          // A null result from a chained router is returned as it is, without the OK substitution.
          CommandResult cr = rtr.processCommand(cmd);
          if(cr != null)
          {
            if(cr instanceof CommandResultError)
            {
              if(logCmdFlag)
                log.error(">>> " + ((CommandResultError)cr).getError());
            }
            else if(logCmdFlag)
            {
              log.info(">>> " + ((CommandResult)cr).getResult().toString());
            }
          }
          return cr;
        }
      }
    }
    
    return unknownCommand(cmd);
  }
  
  //
  // Other public methods.
  //
  
  public Log.LogEntry getLogEntry()
  {
    return log;
  }
  
  public void setLogEntry(Log.LogEntry le)
  {
    log = (le != null ? le : Log.getNullLog().getEntry());
  }
  
  public boolean getLogCmdFlag()
  {
    return logCmdFlag;
  }
  
  public void setLogCmdFlag(boolean b)
  {
    logCmdFlag = b;
  }

  protected CommandResult processLocalCommand(Command cmd)
  {
    String cstr = cmd.getCommand().toUpperCase();
    
    if(cstr.equals("LIST_ROUTER_COMMANDS"))
    {
      List list = getCommandList();
      java.util.Collections.sort(list);
      // Remove duplicate names from list.
      for(int pos=1; pos < list.size(); )
      {
        Object obj = list.get(pos - 1);
        if(obj.equals(list.get(pos)))
          list.remove(pos);
        else
          pos ++;
      }
      String str = "Commands:";
      for(int i=0;i<list.size();++i)
        str = str + "\n  " + list.get(i);
      return new CommandResult(str);
    }
    else if(cstr.equals("ROUTER_LOG_COMMANDS"))
    {
      // Any argument count other than one returns an error and leaves the flag unchanged.
      if(cmd.getArgumentCount() != 1)
        return new CommandResultError(
          "Command " + cmd + " requires TRUE | FALSE argument");
      else
        logCmdFlag = cmd.isArgumentTrue(0);
      
      return new CommandResult("OK logging commands = " + logCmdFlag);
    }
    
    return null;
  }
  
  protected CommandResult unknownCommand(Command cmd)
  {
    String str = "router: unknown command: " + cmd.toFullString();
    if(logCmdFlag) log.warn(str);
    return new CommandResultError(str);
  }
  
} // end class DefaultCommandRouter
