package com.misarel.genlib.adept;

import com.misarel.genlib.Debug;
import com.misarel.genlib.awt.display.DisplayManager;
import com.misarel.genlib.util.BlockConfigManager;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandReader;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigManager;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.DefaultConfigManager;
import com.misarel.genlib.util.DefaultToolProvider;
import com.misarel.genlib.util.Log;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/** This is the entrypoint for ADEPT.
  */
public class AdeptMain extends DefaultToolProvider implements AdeptCore {
    private static final String ADEPT_VERSION = "2.8.0";
    private static final int ADEPT_BUILD_NUM = 462;
    private static final String ADEPT_BUILD_DATE = "2004-12-02";

    protected List<VetoableChangeListener> vetoListeners;

    protected Map<String, ConfigManager> configManagerMap;
    protected String configFileName;
    protected List<ConfigEntry> configBlockList;

    protected DisplayManager displayManager;

    protected Map<String, Log> logMap;
    protected String logDir;
    protected String logName;
    protected String logFormat;
    protected String logDateFormat;
    protected int logMode;
    protected String logLevel;

    protected String scriptFileName;
    protected boolean doCmdLine;
    protected CommandReader commandReader;

    /** This is the main entrypoint for ADEPT.
      * @param args the command line arguments.
      */
    public static void main(String[] args) {
        if( System.getProperty("adept.dir") == null ) {
            System.err.println("The 'adept.dir' system property has not been set.\n"+
                "Please set the property using the '-Dadept.dir=XXX' arg.");
            // usage() exits the JVM, so the constructor is never reached without adept.dir.
            usage();
        }

        new AdeptMain(args);
    }

    /** Prints the usage string to stderr. */
    protected static void usage() {
        System.err.println(
            "USAGE:\n"+
            "-Dadept.dir=<adept_dir> com.misarel.genlib.adept.AdeptMain [-config <cfg.ini>] [-script <script_file>] [-cmdline]");
        System.exit(-1);
    }

    /** Creates a new AdeptCore object based on the given command line arguments.
      * @param args the command line arguments used to initially configure Adept.
      */
    public AdeptMain(String[] args) {
        super(null);
        setProperties(System.getProperties());

        initializeAdept(args);
        // Only an exact AdeptMain instance runs the remaining config blocks, the -script file and
        // the interactive reader here. A subclass gets only initializeAdept and has to run these
        // steps itself once its own constructor has finished.
        if( getClass().getName().equals(
                "com.misarel.genlib.adept.AdeptMain") ) {
            processRemainingConfigBlocks();
            if( scriptFileName != null ) {
                // Passing true carries the script's environment into the stdin reader.
                CommandResult scr=processScript(new Command("SCRIPT",new Object[] {scriptFileName}),true);
                if( scr instanceof CommandResultError ) {
                    log.error(""+scr.getResult());
                }
            }

            if( doCmdLine ) {
                // false keeps an interactive session going after parse errors, which are only
                // warned about.
                processCommandReader(commandReader,false);
            }
        }
    }

    /** Returns the Adept title string associated with this AdeptMain's version.
      * @return the Adept title string associated with this AdeptMain's details.
      */
    public String getTitle() {
        return( "ADEPT"+
            " - Version:"+ADEPT_VERSION+
            ", Build:"+ADEPT_BUILD_NUM+
            ", Date: "+ADEPT_BUILD_DATE
        );
    }

    /** Returns the ADEPT copyright string.
      * @return the ADEPT copyright string.
      */
    public String getCopyright() {
        return( "ADEPT Tool Framework, Version: "+ADEPT_VERSION+"\n"+
            "Genlib, Version: genlib 3.0.0 1 2007-12-11\n"+
            "Copyright (c) 2001 by Example Software Corp.\n"+
            "100 Example Street, Suite 1, Exampletown\n"+
            "All rights reserved."
        );
    }

    /** Returns the ADEPT version number corresponding to this AdeptMain's details.
      * @return the ADEPT version number corresponding to this AdeptMain's details.
      */
    public String getVersion() {
        return( ADEPT_VERSION );
    }

    /** Returns the ADEPT build number corresponding to this AdeptMain's details.
      * @return the ADEPT build number corresponding to this AdeptMain's details.
      */
    public int getBuildNum() {
        return( ADEPT_BUILD_NUM );
    }

    /** Returns the ADEPT build date corresponding to this AdeptMain's details.
      * @return the ADEPT build date corresponding to this AdeptMain's details.
      */
    public String getBuildDate() {
        return( ADEPT_BUILD_DATE );
    }

    /** Returns the DisplayManager associated with this AdeptCore.
      * @return the DisplayManager associated with this AdeptCore.
      */
    public DisplayManager getDisplayManager() {
        return( displayManager );
    }

    /** Sets the DisplayManager associated with this AdeptCore.
      * @param dm the DisplayManager to be associated with this AdeptCore.
      */
    public void setDisplayManager(DisplayManager dm) {
        DisplayManager old=displayManager;
        displayManager=dm;
        firePropertyChangeEvent("display.manager",old,dm);
    }

    /** Returns the ConfigManager associated with this AdeptCore.
      * @return the ConfigManager associated with this AdeptCore.
      */
    public ConfigManager getConfigManager() {
        // This may return null when no system config file was found.
        return( getConfigManager(getSystemConfigMapping()) );
    }

    /** Returns the ConfigManager associated with the specified identifier.
      * @return the ConfigManager associated with the specified identifier.
      */
    public ConfigManager getConfigManager(String name) {
        return( configManagerMap.get(name) );
    }

    /** Sets the ConfigManager associated with this AdeptCore.
      * @param cm the ConfigManager to be associated with this AdeptCore.
      */
    public void setConfigManager(ConfigManager cm) {
        // Only the system mapping fires "config.manager". The two-argument setter fires no event.
        ConfigManager old=getConfigManager();
        setConfigManager(getSystemConfigMapping(),cm);
        firePropertyChangeEvent("config.manager",old,cm);
    }

    /** Sets the ConfigManager associated with the specified identifier.
      * @param name the identifier of the ConfigManager.
      * @param cm the ConfigManager to be associated with the given identifier.
      */
    public void setConfigManager(String name, ConfigManager cm) {
        configManagerMap.put(name,cm);
    }

    /** Returns the map of Logs associated with this AdeptCore.
      * @return the map of Logs associated with this AdeptCore.
      */
    public Map<String,Log> getLogMap() {
        return( logMap );
    }

    /** Returns the LogEntry associated with this AdeptCore for the specified Object.
      * @param prefix the prefix for the corresponding LogEntry.
      * @return the LogEntry associated with this AdeptCore for the specified Object.
      */
    public Log.LogEntry getLogEntry(String prefix) {
        return( log.getEntry(prefix) );
    }

    /** Returns the LogEntry associated with this AdeptCore for the specified Object.
      * @param lname the name of the Log which contains the LogEntry.
      * @param lprefix the prefix for the corresponding LogEntry.
      * @return the LogEntry associated with this AdeptCore for the specified Object.
      */
    public Log.LogEntry getLogEntry(String lname, String lprefix) {
        // Without a log directory no separate files are opened. The entry goes into the main log
        // with a combined prefix, e.g. lname "Net" and lprefix "Rx" give "Net_Rx".
        if( logDir == null ) {
            return( log.getEntry(lname+"_"+lprefix) );
        }

        Log mlog = logMap.get(lname);
        if( mlog == null ) {
            mlog = new Log(logDir,lname,logMode);
            mlog.setRegenerating(true);
            mlog.setLoggingLevel(logLevel);
            if( logFormat != null ) {
                mlog.setFileNameFormat(logFormat);
            }
            if( logDateFormat != null ) {
                mlog.setNameDateFormat(new SimpleDateFormat(logDateFormat));
            }
            try {
                mlog.open();
                // The Log is cached only after open() succeeds, so a failed name is tried again on
                // the next call.
                logMap.put(lname,mlog);
            }
            catch( IOException e ) {
                log.error("exception opening new log: "+lname+" for "+lprefix+"\n"+
                    "using main log...");
                return( log.getEntry(lname+"_"+lprefix) );
            }
        }

        return( mlog.getEntry(lprefix) );
    }

    /** Adds the given VetoableChangeListener to this AdeptCore's list of listeners.
      * @param lis the VetoableChangeListener to be added.
      */
    public void addVetoableChangeListener(VetoableChangeListener lis) {
        // Duplicates, as judged by equals(), are ignored, so each listener is called at most once
        // per event.
        if( !vetoListeners.contains(lis) ) {
            vetoListeners.add(lis);
        }
    }

    /** Removes the given VetoableChangeListener from this AdeptCore's list of listeners.
      * @param lis the VetoableChangeListener to be removed.
      */
    public void removeVetoableChangeListener(VetoableChangeListener lis) {
        vetoListeners.remove(lis);
    }

    /** Causes this AdeptCore to exit.
      * @exception PropertyVetoException thrown when one of the listeners on this AdeptCore
      * vetoes this exit request.
      */
    public void exit() throws PropertyVetoException {
        PropertyChangeEvent evt=new PropertyChangeEvent(this,"exit",
            Boolean.FALSE,Boolean.TRUE);
        // Veto listeners run first. A veto throws here, before the property change event and
        // before unloadAll, and the process keeps running.
        fireVetoChangeEvent(evt);
        firePropertyChangeEvent(evt);

        try {
            unloadAll();
        }
        catch( Exception e ) {
            // ignore
        }

        // The status is -1 on every exit path, which the operating system usually reports as 255.
        System.exit(-1);
    }

    /** Processes the command in the given Command object.
      * @param cmd the Command object containing the command to execute.
      * @return the Object result which indicates success/failure and salient data
      * from the result of processing the Command.
      */
    @Override
    public CommandResult processCommand(Command cmd) {
        // Command names are matched case-insensitively.
        String cstr=cmd.getCommand().toUpperCase();

        if( cstr.equals("SCRIPT") ) {
            return( processScript(cmd,false) );
        }
        else
        if( cstr.equals("HELP") ) {
            // HELP is answered by the router's command list.
            return( super.processCommand(new Command("LIST_ROUTER_COMMANDS")) );
        }
        else
        if( cstr.equals("EXEC") ) {
            return( execCommand(cmd) );
        }
        else
        if( cstr.equals("EXIT") || cstr.equals("QUIT") ) {
            // A vetoed exit is only logged. It then falls through to super.processCommand with the
            // same EXIT or QUIT command.
            try {
                exit();
            }
            catch( PropertyVetoException e ) {
                log.warn("Exit vetoed: "+e);
            }
        }

        return( super.processCommand(cmd) );
    }

    // property value setters

    /** Sets the value for the 'log.mode' property.
      * @param mode the log mode setting.
      */
    public void setLogMode(String mode) {
        if( mode.equalsIgnoreCase("APPEND") ) {
            // These numbers are handed to the Log constructor. The initial value 3 corresponds to
            // OVERWRITE.
            logMode=1;
        }
        else
        if( mode.equalsIgnoreCase("INDEX") ) {
            logMode=2;
        }
        else
        if( mode.equalsIgnoreCase("OVERWRITE") ) {
            logMode=3;
        }
        else {
            // An unknown mode leaves logMode unchanged, unlike setLogLevel, which keeps unknown
            // values.
            log.warn("invalid log mode "+mode+"\n"+
                "keeping current setting");
            return;
        }

        log.debug("setting log mode to "+mode);
    }

    /** Sets the value for the 'log.level' property.
     * @param level the log level setting.
     */
    public void setLogLevel(String level) {
        if (level.equalsIgnoreCase("DEBUG")) {
            logLevel = "DEBUG";
        }
        else
        if (level.equalsIgnoreCase("INFO")) {
            logLevel = "INFO";
        }
        else
        if (level.equalsIgnoreCase("WARNING")) {
            logLevel = "WARNING";
        }
        else
        if (level.equalsIgnoreCase("ERROR")) {
            logLevel = "ERROR";
        }
        else
        if (level.equalsIgnoreCase("FATAL")) {
            logLevel = "FATAL";
        }
        else {
            // An unrecognized level is stored exactly as given, without case folding.
            logLevel = level;
        }

        log.debug("setting log level to " + logLevel);

        // Only the system log is updated here. Logs already in logMap keep their level, and new
        // ones take logLevel when they are created.
        if( log.isSystemLog() ) {
            Log.getSystemLog().setLoggingLevel(logLevel);
        }
    }

    /** Sets the value for the 'log.format' property.
      * @param format the log format.
      */
    public void setLogFormat(String format) {
        logFormat=format;
        log.debug("setting log file name format to "+logFormat);
    }

    /** Sets the value for the 'log.date.format' property.
      * @param format the log date format.
      */
    public void setLogDateFormat(String format) {
        logDateFormat=format;
        log.debug("setting log date format to "+logDateFormat);
    }

    /** Sets the value for the 'log.name' property.
      * @param name the log name.
      */
    public void setLogName(String name) {
        logName=name;

        log.debug("setting log name to "+logName);
        // This drops any cached Log under the new name, so a later getLogEntry for that name opens
        // a new file when logDir is set. The current log entry is not changed.
        logMap.remove(logName);
    }

    /** Sets the value for the 'log.dir' property.
      * @param dir the log directory.
      */
    public void setLogDirectory(String dir) {
        File f=new File(dir);

        if( !f.exists() ) {
            // From the ADEPT_INIT block this exception propagates out of the constructor.
            throw new IllegalArgumentException("LOG_DIR value "+dir+" "+
                "does not exist.");
        }

        if( !f.isDirectory() ) {
            throw new IllegalArgumentException("LOG_DIR value "+dir+" "+
                "is not a directory.");
        }

        logDir=f.getAbsolutePath();
        log.info("switching to log file under "+logDir);

        logMap.remove(logName);
        // The old mapping was removed first, so this opens a new Log named logName inside logDir.
        // If the open fails, log becomes the main-log entry "AdeptCore_AdeptCore" under the
        // default name.
        log=getLogEntry(logName,logName);
    }

    // protected methods

    /** Initializes the Adept properties and configures ConfigManagers and Logs.
      * @param args the command line arguments used to initially configure Adept.
      */
    protected void initializeAdept(String[] args) {
        initializeFields();
        setupLog();
        setupLogMap();
        printCopyright();
        setInitialProperties();
        parseArgs(args);
        // This must follow parseArgs, which sets configFileName, and setInitialProperties, which
        // provides the user.home and adept.dir values searched below.
        loadConfigManager(getSystemConfigMapping(),configFileName);
        // This runs ADEPT_INIT before the command reader exists and before the default commands
        // are registered. CONFIG_INIT entries it queues change what processRemainingConfigBlocks
        // does.
        processInitialConfigBlock();
        commandReader=getCommandReader();
        addDefaultCommands();
    }

    /** Initializes the config manager map, config block list and veto listener list. */
    protected void initializeFields() {
        configManagerMap=new HashMap<String,ConfigManager>(11);
        configBlockList=new ArrayList<ConfigEntry>(3);
        vetoListeners=new ArrayList<VetoableChangeListener>(3);
    }

    /** Returns the name of the mapping for the system properties in the configManagerMap.
      * @return the name of the mapping for the system properties in the configManagerMap.
      */
    protected String getSystemConfigMapping() {
        return( "SYSTEM" );
    }

    /** Returns the name of the config file from which to pull the system properties.
      * @return the name of the config file from which to pull the system properties.
      */
    protected String getSystemConfigFileName() {
        return( "adept_cfg.ini" );
    }

    /** Returns the name of the config file block within the
      * system config file to read before the command line.
      * @return the name of the config file block within the
      * system config file to read before the command line.
      */
    protected String getSystemInitConfigBlockName() {
        return( "ADEPT_INIT" );
    }

    /** Returns the name of the config file block within the
      * system config file to read after the command line.
      * @return the name of the config file block within the
      * system config file to read after the command line.
      */
    protected String getSystemConfigBlockName() {
        return( "ADEPT" );
    }

    /** Sets up the system log file.
      */
    protected void setupLog() {
        logName=getInitialLogPrefix();
        logFormat=getInitialLogFormat();
        logDateFormat=getInitialLogDateFormat();
        logMode=getInitialLogMode();
        logLevel=getInitialLogLevel();
        // The level is set before the first entry is taken from the system log.
        Log.getSystemLog().setLoggingLevel(logLevel);
        log=Log.getSystemLog().getEntry(logName);
    }

    /** Returns the initial log prefix used for the system log entry.
      * @return the initial log prefix used for the system log entry.
      */
    protected String getInitialLogPrefix() {
        return( "AdeptCore" );
    }

    /** Returns the initial log file format.
      * @return the initial log file format.
      */
    protected String getInitialLogFormat() {
        return( null );
    }

    /** Returns the initial log date format.
      * @return the initial log date format.
      */
    protected String getInitialLogDateFormat() {
        return( null );
    }

    /** Returns the initial log mode.
      * @return the initial log mode.
      */
    protected int getInitialLogMode() {
        return( 3 );
    }

    /** Returns the initial log level.
     * @return the initial log level.
     */
    protected String getInitialLogLevel() {
        return( "INFO" );
    }
    /** Sets up the log map.
      */
    protected void setupLogMap() {
        logMap=new HashMap<String,Log>(11);
        // "System" and "Null" are reserved names. getLogEntry with them returns entries of these
        // logs without opening a file.
        logMap.put("System",Log.getSystemLog());
        logMap.put("Null",Log.getNullLog());
        // The default name "AdeptCore" points at the system log until LOG_DIR replaces it.
        logMap.put(logName,Log.getSystemLog());
    }

    /** Writes the copyright string to the log.
      */
    protected void printCopyright() {
        log.info(getCopyright());
    }

    /** Sets up the initial properties.
      */
    protected void setInitialProperties() {
        // setup any adept-related properties
        putProperty("adept.title",getTitle());
        putProperty("adept.version",getVersion());
        putProperty("adept.dir",System.getProperty("adept.dir"));
        putProperty("user.dir", System.getProperty("user.dir"));
        putProperty("user.home", System.getProperty("user.home"));
    }

    /** Parses the command line arguments.
      * @param args the command line arguments to parse.
      */
    protected void parseArgs(String[] args) {
        scriptFileName=null;
        configFileName=getSystemConfigFileName();
        doCmdLine=false;

        if( args == null || args.length == 0 ) {
            return;
        }

        String str;
        int cnt=0;

        while( cnt < args.length ) {
            str=args[cnt++];

            if( !str.startsWith("-") ) {
                log.warn("unknown command line argument: "+str);
                // usage() calls System.exit, so any unknown argument ends the process and the
                // continue is never reached.
                usage();
                continue;
            }

            str=str.substring(1);
            if( str.equalsIgnoreCase("SCRIPT") ) {
                scriptFileName=args[cnt++];
                // -script also turns on the interactive reader, so stdin is read once the script
                // finishes.
                doCmdLine=true;
                log.debug("setting scriptFileName: "+scriptFileName);
            }
            else
            if( str.equalsIgnoreCase("CONFIG") ) {
                configFileName=args[cnt++];
                log.debug("setting configFileName: "+configFileName);
            }
            else
            if( str.equalsIgnoreCase("CMDLINE") ) {
                doCmdLine=true;
                log.debug("setting cmdline: "+doCmdLine);
            }
            else {
                log.warn("unknown command line option: "+str);
                usage();
            }
        }
    }

    /** Loads a ConfigManager with the given name.
      * @param mapname the local name of the loaded ConfigManager.
      * @param cfgname the (relative or full) pathname of the file containing the ConfigManager.
      */
    protected void loadConfigManager(String mapname, String cfgname) {
        loadConfigManager(mapname,cfgname,null);
    }

    /** Loads a ConfigManager with the given name.
      * @param mapname the local name of the loaded ConfigManager.
      * @param cfgname the (relative or full) pathname of the file containing the ConfigManager.
      * @param opt_create the optional file location string which, if non-null, means that the file
              should be created if not found (one of CWD, HOME, SYS, or null)
      */
    protected void loadConfigManager(String mapname, String cfgname, String opt_create) {
        Object ref=null;

        log.debug("loading ConfigManager for "+mapname+"/"+cfgname);

        // check current directory
        File f=new File(cfgname);
        // The search order is: the name as given (relative to the working directory), then
        // user.home, then adept.dir, then the system classpath. The first match wins.
        if( f.exists() ) {
            log.debug("getting config file from current working dir.");
            ref=f;
        }

        // check user home directory
        String udir;
        if( ref == null ) {
            udir=(String)getProperty("user.home");
            if( udir != null ) {
                f=new File(udir+System.getProperty("file.separator")+cfgname);
                if( f.exists() ) {
                    log.debug("getting config file from user's home dir.");
                    ref=f;
                }
            }
        }

        // check the adept directory
        if( ref == null ) {
            udir=(String)getProperty("adept.dir");
            f=new File(udir+System.getProperty("file.separator")+cfgname);
            if( f.exists() ) {
                log.debug("getting config file from adept dir.");
                ref=f;
            }
        }

        // check the system class path
        if( ref == null ) {
            URL url=ClassLoader.getSystemResource(cfgname);
            if( url != null ) {
                log.debug("getting config file from resource.");
                ref=url;
            }
        }

        // With no file found and no create option, the mapping is left as it was, usually unset.
        // processConfigEntry then silently skips its blocks.
        if( ref == null && opt_create == null ) {
            log.warn("config file not found: "+cfgname+" for mapping "+mapname);
            return;
        }

        // Whenever opt_create is given, this branch runs even if a file was found above. A new
        // manager opened with "w" under CWD, HOME or SYS then replaces the found one.
        if( opt_create != null ) {
            // determine the right parent...
            File parent;
            if( opt_create.equalsIgnoreCase("CWD")) {
                parent = new File(".");
            }
            else if( opt_create.equalsIgnoreCase("HOME")) {
                parent = new File(System.getProperty("user.home"));
            }
            else if( opt_create.equalsIgnoreCase("SYS")) {
                parent = new File(System.getProperty("adept.dir"));
            }
            else {
                // This is not caught in this method. From the ADEPT_INIT block it propagates out
                // of the constructor; from later blocks it is logged by
                // processRemainingConfigBlocks.
                throw new IllegalArgumentException("The CREATE_FILE command's third argument '"+opt_create+"' is not CWD, HOME, SYS, or blank.");
            }
            File file = new File(parent, cfgname);
            try {
                log.info("creating absent config file: "+file);
                ConfigManager mgr = new DefaultConfigManager(file.getAbsolutePath(), "w");
                setConfigManager(mapname,mgr);
            }
            catch( IOException e ) {
                Debug.printStackTrace(e);
                log.error("error creating confg file "+file+"\n"+e);

            }
            return;
        }

        String rname=null;
        try {
            ConfigManager mgr;
            // A classpath resource is read from a stream and never opened for writing.
            if( ref instanceof URL ) {
                rname=((URL)ref).toString();
                InputStream ins=((URL)ref).openStream();
                try {
                    mgr=new DefaultConfigManager(new InputStreamReader(ins));
                }
                finally {
                    ins.close();
                }
                log.debug("loading config file "+ref);
            }
            else {
                rname=((File)ref).getAbsolutePath();
                log.debug("loading config file "+ref);
                // This is an identity comparison, not equals(). Only the exact String object
                // returned by getSystemConfigMapping, as passed in from initializeAdept, opens
                // read-only. A mapping named "SYSTEM" that was tokenized from a CONFIG_FILE value
                // is a different object and opens with "w".
                if( mapname == getSystemConfigMapping() ) {
                    mgr=new DefaultConfigManager(rname,"r");
                }
                else
                {
                    mgr=new DefaultConfigManager(rname,"w");
                }
            }

            setConfigManager(mapname,mgr);
        }
        catch( IOException e ) {
            Debug.printStackTrace(e);
            log.error("error reading confg file "+rname+"\n"+e);
        }
        catch( Exception e ) {
            Debug.printStackTrace(e);
            log.error("error parsing the ConfigFile: "+rname+"\n"+e);
        }
    }

    /** Processes the initial config block(s) from the configFileName file.
      */
    protected void processInitialConfigBlock() {
        ConfigEntry cent=new ConfigEntry(getSystemConfigMapping(),getSystemInitConfigBlockName());
        processConfigEntry(cent);
    }

    /** Returns a Command reader to use in processing ADEPT commands.
      * @return a CommandReader to use in processing ADEPT commands.
      */
    protected CommandReader getCommandReader() {
        return( new CommandReader(new InputStreamReader(System.in)) );
    }

    /** Configures this Adept CommandRouter with the standard ADEPT commands.
     */
    protected void addDefaultCommands() {
        add("SCRIPT",this);
        add("HELP",this);
        add("EXEC",this);
        add("EXIT",this);
        add("QUIT",this);
    }

    /** Processes any remaining config block(s) from the configFileName file.
      */
    protected void processRemainingConfigBlocks() {
        // The default ADEPT block runs only when no CONFIG_INIT entry was queued. A single
        // CONFIG_INIT line in ADEPT_INIT therefore replaces the ADEPT block instead of adding to
        // it.
        if( configBlockList.size() == 0 ) {
            configBlockList.add(new ConfigEntry(getSystemConfigMapping(),getSystemConfigBlockName()));
        }

        ConfigEntry ce;
        // The size is read on every pass, so a CONFIG_INIT met while processing a block appends an
        // entry that this same loop later processes, in order.
        for( int i=0; i < configBlockList.size(); i++ ) {
            ce=configBlockList.get(i);
            try {
                log.info("processing config block "+ce);
                processConfigEntry(ce);
            }
            catch( RuntimeException e ) {
                Debug.printStackTrace(e);
                log.error("error processing config block "+ce+"\n"+e);
            }
        }
    }

    /** Merges together the two config managers and adds in the results under the given name.
      * @param map1 the name of the first ConfigManager
      * @param map2 the name of the second ConfigManager
      * @param map3 the name of the merged ConfigManager
      */
    protected void mergeConfigManagers(String map1, String map2, String map3) {
        ConfigManager cm1=getConfigManager(map1);
        ConfigManager cm2=getConfigManager(map2);
        ConfigManager cm3;

        if( cm1 == null ) {
            if( cm2 != null ) {
                log.warn("no config params for mapping: "+map1+"\n"+
                    "config mapping "+map3+" will be the same as "+map2);
                cm3=new BlockConfigManager(cm2.getRootConfigParam());
            }
            else {
                log.warn("no config params for mappings: "+map1+" or "+map2+"\n"+
                    "config mapping "+map3+" will be empty");
                cm3=new BlockConfigManager();
            }
        }
        else
        if( cm2 == null ) {
            log.warn("no config params for mapping: "+map2+"\n"+
                "config mapping "+map3+" will be the same as "+map1);
            cm3=new BlockConfigManager(cm1.getRootConfigParam());
        }
        else {
            // merge the configs into cm3
            log.debug("CM1="+cm1.getRootConfigParam().toFullString());
            log.debug("CM2="+cm2.getRootConfigParam().toFullString());
            // The merge is applied to a new ConfigParam built from cm1's root rather than to cm1's
            // root itself.
            ConfigParam blk=new ConfigParam(cm1.getRootConfigParam());
            blk.mergeSubParamsDeep(cm2.getRootConfigParam());
            cm3=new BlockConfigManager(blk);
            log.debug("CM3="+cm3.getRootConfigParam().toFullString());
        }

        configManagerMap.put(map3,cm3);
    }

    /** Evaluates each config param in the given config block.
      * @param cent the config block to process.
      */
    protected void processConfigEntry(ConfigEntry cent) {
        ConfigManager smgr=getConfigManager(cent.mappingName);
        // A missing mapping or block is skipped without a warning, e.g. when no adept_cfg.ini was
        // found at all.
        if( smgr == null ) {
            return;
        }

        ConfigParam cblk=smgr.getConfigParam(cent.blockName);
        if( cblk == null ) {
            return;
        }

        log.debug("processing system configs: "+cent);
        // Params are evaluated in file order. LOG_NAME, LOG_FORMAT, LOG_DATE_FORMAT, LOG_MODE and
        // LOG_LEVEL only shape the file that LOG_DIR opens if they come before LOG_DIR.
        for( int i=0; i < cblk.getSubParamCount(); i++ ) {
            ConfigParam cp=cblk.getSubParam(i);
            evalConfigParam(cp);
        }
    }

    @Override
    protected void evalConfigParam(ConfigParam cp) {
        String key=cp.getKey().toUpperCase();
        String val=cp.getValue();

        if( key.equals("CMD") ) {
            if( val == null ) {
                return;
            }

            StringTokenizer tok=new StringTokenizer(val);
            // The command name is the first token, and the arguments are the rest of the value,
            // trimmed. For "SCRIPT a.txt" this gives Command("SCRIPT","a.txt"). The substring
            // assumes the value starts with the name itself, and a blank value makes nextToken
            // throw NoSuchElementException.
            key=tok.nextToken();
            val=tok.hasMoreTokens() ?
                val.substring(key.length()).trim() :
                null;
            Command cmd=(val == null) ? new Command(key) : new Command(key,val);
            CommandResult cr=processCommand(cmd);
            log.debug("CMD: "+cr);
        }
        else
        if( key.equals("CONFIG_INIT") ) {
            StringTokenizer tok=new StringTokenizer(val);
            // The value needs "<mapping> <block>". Fewer tokens throw NoSuchElementException, and
            // extra tokens are ignored.
            configBlockList.add(new ConfigEntry(tok.nextToken(),tok.nextToken()));
        }
        else
        if (key.equals("CONFIG_MERGE")) {
            // val=<config_map1> <config_map2> <config_map3>
            StringTokenizer tok=new StringTokenizer(val);
            // The value needs three mapping names. The third is overwritten without any property
            // change event.
            mergeConfigManagers(tok.nextToken(),tok.nextToken(),tok.nextToken());
        }
        else
        if( key.equals("CONFIG_FILE") ) {
            // val=<config_mapping_name> <config_file_name> <opt_create>
            StringTokenizer tok=new StringTokenizer(val);
            String mapping_name = tok.nextToken();
            String file_name = tok.nextToken();
            // The third token is optional. When it is absent, a missing file is only warned about
            // and no file is created.
            String opt_create = tok.hasMoreTokens() ? tok.nextToken() : null;
            loadConfigManager(mapping_name,file_name,opt_create);
        }
        else
        if( key.equals("LOG_DIR") ) {
            setLogDirectory(val);
        }
        else
        if( key.equals("LOG_NAME") ) {
            setLogName(val);
        }
        else
        if( key.equals("LOG_FORMAT") ) {
            setLogFormat(val);
        }
        else
        if( key.equals("LOG_DATE_FORMAT") ) {
            setLogDateFormat(val);
        }
        else
        if( key.equals("LOG_MODE") ) {
            setLogMode(val);
        }
        else
        if (key.equals("LOG_LEVEL")) {
            setLogLevel(val);
        }
        else {
            super.evalConfigParam(cp);
        }
    }

    /** Processes command from a CommandReader (stops when there are no more commands).
      * @param cin the CommandReader to process.
      * @param stopflag if true, then stop processing on a parse error.
      */
    protected void processCommandReader(CommandReader cin, boolean stopflag) {
        Command cmd;
        CommandResult cr;

        // A ParseException is handled per command. Any other exception ends the whole loop.
        try {
            while( true ) {
                try {
                    cmd=cin.readCommand();
                    if( cmd == null ) {
                        break;
                    }
                    cr=processCommand(cmd);
                    System.out.println(cr.getResult());
                }
                catch( CommandReader.ParseException e ) {
                    if( stopflag ) {
                        log.error(""+e);
                        break;
                    }
                    else {
                        log.warn(""+e);
                    }
                }
            }
        }
        catch( Exception e ) {
            Debug.printStackTrace(e);
            log.error("Exception processing commands:\n"+e);
        }
    }

    /** Processes script command files.
      * @param cmd the Command after processing to interpret.
      * @param cflag if true, the script's environment is imported into the main command reader.
      * @return the Object result which indicates success/failure and salient data
      * from the result of processing the Command.
      */
    protected CommandResult processScript(Command cmd, boolean cflag) {
        if( cmd.getArgumentCount() < 1 ) {
            return( new CommandResultError("SCRIPT command requires a <file_name> argument.") );
        }

        // Concatenation turns any argument type into a String, and a null argument becomes "null".
        String fname=""+cmd.getArgument(0);
        File f=new File(fname);
        if( !f.exists() ) {
            return( new CommandResultError("SCRIPT file "+fname+" does not exist.") );
        }

        CommandReader cin=null;
        FileReader fr=null;
        try {
            fr=new FileReader(fname);
            cin=new CommandReader(fr);
            // processCommandReader catches its own exceptions, so reaching the OK result means the
            // file was opened, not that every command in it succeeded.
            processCommandReader(cin,true);

            // reset the environment settings from the script into the current command reader
            if( cflag ) {
                 // Only the -script path from the constructor passes true, so variables set by
                 // that script carry over into the stdin reader.
                 commandReader.importEnvironment(cin);
            }

            return( new CommandResult("OK - processed file "+fname) );
        }
        catch( Exception e ) {
            if( cin != null ) {
                return( new CommandResultError(
                    "Exception processing file "+fname+
                    " on line "+cin.getLineNumber()+"\n"+
                    e
                ));
            }
            else {
                return( new CommandResultError("Exception processing file "+fname+"\n"+e) );
            }
        }
        finally {
            if( fr != null ) {
                try {
                    fr.close();
                }
                catch( IOException e ) {
                    // ignore
                }
            }
        }
    }

    /** Executes an OS command.
      * @param cmd the Command after processing to interpret.
      * @return the Object result which indicates success/failure and salient data
      * from the result of processing the Command.
      */
    protected CommandResult execCommand(Command cmd) {
        if( cmd.getArgumentCount() < 1 ) {
            // The count is checked before shifting, so at least one argument remains to form the
            // OS command.
            return( new CommandResultError("EXEC requires at least one argument.") );
        }

        cmd.shiftArguments();
        String ecmd=cmd.toFullString();
        try {
            // The line is split on whitespace, as Runtime.exec(String) splits it, so an argument
            // containing spaces is not kept together. The output is discarded, so the process never
            // blocks on it. waitFor blocks until the process ends, and only exit status 0 counts as
            // success.
            Process p=new ProcessBuilder(ecmd.trim().split("\\s+")).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            int val=p.waitFor();
            if( val != 0 ) {
                return( new CommandResultError("error processing EXEC "+ecmd) );
            }
            else {
                return( new CommandResult("OK - EXEC "+ecmd) );
            }
        }
        catch( Exception e ) {
            return( new CommandResultError("exception executing command: "+ecmd+"\n  "+e) );
        }
    }

    /** Helper method to fire an event to all registered VetoableChangeListeners.
      * @param evt the event to fire.
      */
    protected void fireVetoChangeEvent(PropertyChangeEvent evt) throws PropertyVetoException {
        VetoableChangeListener lis;
        // Listeners are called in registration order. The first one to veto stops the loop, so
        // later listeners never see the event.
        for( int i=0; i < vetoListeners.size(); i++ ) {
            lis=vetoListeners.get(i);
            lis.vetoableChange(evt);
        }
    }

    // internal classes

    /** This class represents a specific config block within a ConfigManager.
      */
    protected final class ConfigEntry {
        public String mappingName;
        public String blockName;

        public ConfigEntry(String map, String block) {
            mappingName=map;
            blockName=block;
        }

        @Override
        public String toString() {
            // The result has the form "mapping/block", e.g. "SYSTEM/ADEPT_INIT".
            return( mappingName+"/"+blockName );
        }
    }
}
