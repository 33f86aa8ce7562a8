package com.misarel.genlib.util;

/**
 *  A tool is generic service object that is typically, but not necessarily, loaded at 
 *  runtime.  Its function is generic, high level, and typically not 
 *  specific to a particular implementation or domain. Actions are usually launched 
 *  from user interfaces to invoke the tool. Tools listen for commands, as well as 
 *  generating commands.  Tools can launch other tools and maintain links with the 
 *  host tool provider. 
 *
 */
public interface Tool
    extends PropertyContainer, ConfigParamUser, CommandListener {
   
    /**
     *  Used to perform initialization, typically enabling tool for use with 
     *  <i>provider</i>.
     *
     *@param  provider   ToolProvider object to be paired with Tool.
     *@param  param      Extra parameter sent beyond property and command, like ConfigParam.
     */
    public void initialize(ToolProvider provider, ConfigParam param);

    /**
     *  Used to perform final cleanup from Tool activitites, like closing 
     *  files and net connections. This can be used to simply dispose 
     *  spawned processes, also.
     *
     *@param  provider   ToolProvider object to unloaded from Tool.
     */
    public void unload(ToolProvider provider);
    
    /** 
     *  If subclasses of Tools override this method, then it should provide a 
     *  valuable identifying string or classname. Also good for debugging 
     *  purposes during development. 
     */
    public String toString();
}
