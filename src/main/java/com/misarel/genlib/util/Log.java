package com.misarel.genlib.util;

import com.misarel.genlib.Debug;
import com.misarel.genlib.print.PrintFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Delegate logging for all standard logging requirements.  
 * This class is capable of
 * regenerating log file names based on time and index constraints,
 * and controlling outputting of log messages based on level.  In
 * addition, it provides the ability to quickly create a subLogger
 * with a supplied prefix (using the method <i>getEntry</i>) that
 * will log all entries with the supplied prefix.  This is useful 
 * for delegating classes that do not have their own log and also
 * for supplying specific prefixes to log messages.
 */
public class Log {
	
	/* ================================================================================ *
	 *                                   |Public Constants|                              *
	 * ================================================================================ */

	/** Debug message */
	public static final String LOG_DEBUG   = "DEBUG";
	
	/** Informational message */
	public static final String LOG_INFO    = "INFO";
	
	/** Warning message */
	public static final String LOG_WARNING = "WARNING";
	
	/** Error message */
	public static final String LOG_ERROR   = "ERROR";
	
	/** Fatal message */
	public static final String LOG_FATAL   = "FATAL";
	
	/** Constant used to indicate logging mode: append to existing file */
	public static final int MODE_APPEND    = 1;
	
	/** Constant used to indicate logging mode: create file with index */
	public static final int MODE_INDEX     = 2;
	
	/** Constant used to indicate logging mode: overwrite existing file */
	public static final int MODE_OVERWRITE = 3;

	/** Constant indicating that the log files should be regenerated daily */
	public static final int PERIOD_DAY     = 0;
	
	/** Constant indicating that the log files should be regenerated hourly */
	public static final int PERIOD_HOUR    = 1;
	
	
	/* ================================================================================ *
	 *                               |Private Static Vairables|                          *
	 * ================================================================================ */

	protected static SimpleDateFormat staticTimeFormat=new SimpleDateFormat("HH:mm:ss");

	/**
	 * Shared by every caller of getSystemLog until setSystemLog replaces it. With no stream, it
	 * writes DEBUG, INFO and WARNING to System.out and everything else to System.err.
	 */
	protected static Log staticSystemLog=new Log();

	/**
	 * Built like any other log, but write compares against this instance and returns at once, so
	 * nothing given to it is ever output.
	 */
	protected static Log staticNullLog=new Log();
	
	/**
	 * Eighty spaces used to indent continuation lines to the width of the timestamp and prefix.
	 * That width must stay within these 80 characters for the substring in write to succeed.
	 */
	private static String staticSpaceBuf="                                                                                ";
	
	
	
	/* ================================================================================ *
	 *                               |Private Variables|                                 *
	 * ================================================================================ */
    
    private String  logName;
    
    private String  logFileName=null;

    private String  logFileDirectory;
    
    private int     logMode;

    private boolean logFlushing=false;
    
    private boolean logRegenerating=false;
    
    private boolean supressOutput=false;
    
    /**
     * Creation time of the current file name in milliseconds, or -1 before any name has been
     * created. The -1 makes regenerateTimeExpired report true.
     */
    private long    lastDate;
    
    /**
     * Start of the next hour or day after lastDate. When regeneration is on, a write at or after
     * this time reopens the file.
     */
    private long    nextRegenTime;

    private int     regenPeriod=PERIOD_DAY;

	private PrintStream logStream=null;

    private ArrayList extraLogList=null;

	private boolean writeSingleLines=false;
	
	private SimpleDateFormat logNameDateFormat=null;
	
	private String  logFileNameFormat=null;
	
	/**
	 * Compared by reference in write and setLoggingLevel, so it always holds one of the LOG_
	 * constants themselves.
	 */
	private String  loggingLevel=LOG_INFO;



	
	/* ================================================================================ *
	 *                                  |Static Methods|                                 *
	 * ================================================================================ */

	/**
	 * Returns the static system logger.  This log always exists, is
	 * concurrency safe, and is made available to all applications for
	 * app-wide logging.
	 */
	public static Log getSystemLog() {
		return staticSystemLog;
	}
	
	/**
	 * Explicitly set the system log for all application logging.
	 */
	public static void setSystemLog(Log log) {
		staticSystemLog=log;
	}
	
	/**
	 * Returns the static null logger.  This log will not perform
	 * any actions when called.  This class is useful when an application
	 * supports optional logging, and the main program does not want to
	 * use any logging.  If the application used either a null or log
	 * variable passed to a setXXX function, then an exception will
	 * probably be raised each time a message is written.  Instead,
	 * use this log in lieu of a null log.  This log also provides
	 * a central location for determining the existence of a supplied
	 * log (i.e. ==, ===, etc.).
	 */
	public static Log getNullLog() {
		return staticNullLog;
	}
	
	/**
	 * Returns the time string in a quickly generated format of 
	 * "HH:mm:ss".  This is useful for generating unformatted timestamps
	 * when writing to logs (i.e. when you are 100% certain
	 * of what is written).
	 */
	public static String getTime() {
		synchronized(staticTimeFormat) {
			return staticTimeFormat.format(new Date());
		}
	}
	
	
	
	
	/* ================================================================================ *
	 *                                  |Constructors|                                  *
	 * ================================================================================ */

    /**
     * Default constructor.  Creates an unnamed log writing to the
     * standard output and error streams.
     */
    public Log() {
	    // A null stream sends DEBUG, INFO and WARNING output to System.out and the rest to
	    // System.err.
	    this((PrintStream)null);
    }
    
	/**
	 * Constructs an unnamed log with output going to 
	 * the specified PrintStream.
	 */
	public Log(PrintStream ps) {
		// This constructor sets no directory, name format or date format. Output goes only to ps
		// or to the standard streams.
		loggingLevel=LOG_INFO;
		logStream=ps;
	}
	
	
	/**
	 * Constructs a log with the specified name in the current directory and a
	 * log file name equal to the following: <i>YYYY-MM-DD.name.log</i>.  
	 */
	public Log(String name) {
		this(null,name,MODE_APPEND);
	}
	
	/**
	 * Constructs a Log with the specified name and mode in the current directory.
	 */
	public Log(String name,int mode) {
		this(null,name,mode);
	}
	

	/**
	 * Constructs a Log with the specified name and a log file name equal to 
	 * the following: <i>YYYY-MM-DD.name.log</i>.  
	 */
	public Log(String dir,String name) {
		this(dir,name,MODE_APPEND);
	}
	
	
	/**
	 * Constructor to create a log with the specified name and mode in
	 * the specified directory.
	 * 
	 * @param dir The directory to place the log file.  If null, the
	 *        current working directory is used.
	 * @param name The name of the log
	 * @param mode One of MODE_APPEND, MODE_INDEX, or MODE_OVERWRITE
	 * 
	 */
	public Log(String dir,String name,int mode) {
		if( dir!=null ) {
			File fdir=new File(dir);
			if( !fdir.exists() )
				throw new IllegalArgumentException("The specified directory does not exist: "+dir);
			
			if( !fdir.isDirectory() )
				throw new IllegalArgumentException("The specified directory is not a valid directory: "+dir);
				
			// Resolved once here, so later changes to the working directory do not move the log.
			logFileDirectory=fdir.getAbsolutePath();
		} else
			logFileDirectory=System.getProperty("user.dir");
		
		// open builds the path by plain concatenation of directory and file name, so the trailing
		// slash is needed.
		if( !logFileDirectory.endsWith("/") )
			logFileDirectory=logFileDirectory+"/";

		if( name==null )
			throw new IllegalArgumentException("The log name cannot be null");
    	
		logName=name;

    	if( !(mode==MODE_APPEND||mode==MODE_INDEX||mode==MODE_OVERWRITE) )
    		throw new IllegalArgumentException("Illegal mode number: "+mode);

    	logMode=mode;

    	// Only index mode gets an $INDEX token by default. In the other modes createFileName never
    	// fills in an index.
    	if( logMode==MODE_INDEX )
    		logFileNameFormat="$DATE.$NAME.$INDEX.log";
    	else
    		logFileNameFormat="$DATE.$NAME.log";
    		

		logNameDateFormat=new SimpleDateFormat("yyyy-MM-dd");

    	regenPeriod=PERIOD_DAY;
   	    // -1 marks that no file name has been created yet. Regeneration times are only computed
   	    // from a real creation time.
   	    lastDate=-1;
   	    nextRegenTime=-1;
   	    logFlushing=false;
   	    logRegenerating=false;
   	    extraLogList=null;
   	    logFileName=null;
   	    writeSingleLines=false;
   	    supressOutput=false;
		loggingLevel=LOG_INFO;
		logStream=null;
	}
	

	/* ================================================================================ *
	 *                                  |Public Methods|                                *
	 * ================================================================================ */
	/**
	 * Returns the period for regenerating the log file, either PERIOD_DAY
	 * or PERIOD_HOUR.  The file name format is controlled by the
	 * method <i>setFileNameFormat</i>.
	 */
	public int getRegeneratePeriod() {
		return regenPeriod;
	}
	
	/**
	 * Sets the period for regenerating log files.  The regeneration will be at the
	 * beginning of the period.  If a log is to be regenerated every hour, then the
	 * time the regeneration occurs will be at the start of the hour (IE. when the minutes=0).
	 */
	public void setRegeneratePeriod(int period) {
		if( !(period==PERIOD_DAY||period==PERIOD_HOUR) )
			throw new IllegalArgumentException("Bad regenerateTime="+period);
			
		regenPeriod=period;

		// Before the first name is created there is no time to count from. createFileName computes
		// the regen time then.
		if( lastDate>-1 )
			setNextRegenTime();
	}
	
	
	/**
	 * Returns the format to be used when generating the log file name when
	 * <i>open</i> is called.  The characters representation characters are:
	 * <p>
	 * <blockquote>
	 * <ul>
	 *       <li><i>$$ - Put the $ character into log file name</i></li>
	 *		 <li><i>$DATE - Put the date into the log file name</i></li>
	 *		 <li><i>$NAME - Put the name into the log file name</i></li>
	 *		 <li><i>$INDEX - Put the sequence index into log file name</i></li>
	 *		 <li><i>$nINDEX - Put the sequence index into log file name, zero padded to n digits</i></li>
	 * </ul>
	 * </blockquote>
	 * </p>
	 */
	public String getFileNameFormat() {
		return logFileNameFormat;
	}
	

	/**
	 * Set's the format to be used when generating the log file name when
	 * <i>open</i> is called.  See <i>getFileNameFormat</i> for valid values.
	 * @see #getFileNameFormat
	 */
	public void setFileNameFormat(String fmt) {
		if( fmt==null )
			throw new NullPointerException("Null name format");
			
		logFileNameFormat=fmt;
	}
	

	/**
	 * Returns the current date format used to generate the log file name
	 */
	public SimpleDateFormat getNameDateFormat() {
		return logNameDateFormat;
	}
	

	/**
	 * Sets the date format used to generate the log file name for
	 * log names generated by this log
	 */
	public void setNameDateFormat(SimpleDateFormat sdf) {
		if( sdf==null )
			throw new NullPointerException("Null date format");
			
		logNameDateFormat=sdf;
	}
	
	/** 
	 * Returns the logging level for this log
	 */
	public String getLoggingLevel() {
		return loggingLevel;
	}
	
	/**
	 * Sets the logging level for this log.  Messages
	 * will only be logged if they are as much or more
	 * important as the supplied level.
	 */
	public void setLoggingLevel(String level) {
		// Reference comparison: a string equal in content to a constant, but not the same
		// instance, is rejected.
		if( level!=LOG_DEBUG
			 &&level!=LOG_INFO
			 &&level!=LOG_WARNING
			 &&level!=LOG_ERROR
			 &&level!=LOG_FATAL )
			 throw new IllegalArgumentException("logging level must be set to one of the standard logging constants.");
			 
		loggingLevel=level;
	}
	

	/**
	 * Adds a log to the list of logs that will have the message written
	 * after this log performs the write.
	 */
	public void addOutputLog(Log log) {
		// Adding this log to itself is refused, because write would then call itself for every
		// message. The same log may still be added more than once, and then receives each message
		// once per entry.
		if( log!=null && log!=this ) {
			if( this.extraLogList==null )
				extraLogList=new ArrayList(1);
			
			this.extraLogList.add(log);
		}
	}
	
	
	/**
	 * Removes a reference to the supplied log from the list sequence
	 * of logs to be written to after this log writes a message.
	 */
	public void removeOutputLog(Log log) {
		if( log!=null && this.extraLogList!=null ) {		
			this.extraLogList.remove(log);
		}
	}
	
	/**
	 * Returns the log file regeneration flag value.  If this value
	 * is set to true, then output log files will be regenerated at
	 * the time period dictated by the regeneration period.
	 * @see #getRegeneratePeriod
	 * @see #setRegeneratePeriod
	 */
	public boolean isRegenerating() {
		return logRegenerating;
	}
	
	
	/**
	 * Sets the log file regeneration flag value.  If this value
	 * is set to true, then output log files will be regenerated at
	 * the time period dictated by the regeneration period.
	 * @see #getRegeneratePeriod
	 * @see #setRegeneratePeriod
	 */
	public void setRegenerating(boolean b) {
		logRegenerating=b;
	}
	
	
	/**
	 * Returns the log file flushing flag.  If set to true, then all
	 * messages written to a log stream will also be output to STDOUT
	 * (debug, info and warning) or STDERR (error and fatal).
	 */
	public boolean isFlushing() {
		return logFlushing;
	}

	
	/**
	 * Sets the log file flushing flag.  If set to true, then all
	 * messages written to a log stream will also be output to STDOUT
	 * (debug, info and warning) or STDERR (error and fatal).
	 */
	public void setFlushing(boolean b) {
		logFlushing=b;
	}
	

	/**
	 * Returns the flag determining whether to write multi-line messages 
	 * as a single line or as multiple line entries.  If any entries
	 * are written as multiple-line entries, then the entries
	 * are flagged with a '+' character.
	 */
	public boolean isWritingSingleLines() {
		return writeSingleLines;
	}
	
	
	/**
	 * Sets the flag determining whether to write multi-line messages 
	 * as a single line or as multiple line entries.  If any entries
	 * are written as multiple-line entries, then the entries
	 * are flagged with a '+' character.
	 */
	public void setWritingSingleLines(boolean flg) {
		writeSingleLines=flg;
	}
	
	
	/**
	 * Returns whether to supress all output from this log.  If set to true, the 
	 * result will be the same a supplying the null log, as no output will occur.
	 */
	public boolean isSupressingOutput() {
		return supressOutput;
	}
	
	
	/**
	 * Sets whether to supress all output from this log.  If set to true, the 
	 * result will be the same a supplying the null log, as no output will occur.
	 */
	public void setSupressingOutput(boolean flg) {
		supressOutput=flg;
	}
	
	
	/** 
	 * Returns the log name.
	 */
	public String getName() {
		return logName;
	}
	
	
	/** 
	 * Sets the log name.  The log name cannot be changed
	 * when the log is open.
	 */
	public void setName(String name) {
		if( isOpen() )
			throw new UnsupportedOperationException("Cannot change name when log file is opened.");
			
		logName=name;
	}
	

	/** 
	 * Returns the log directory.
	 */	
	public String getDirectory() {
		return logFileDirectory;
	}

	
	/**
	 * Returns the current log file name -- null is returned if the
	 * log has never been opened.   
	 */
	public String getFileName() {
		return logFileName;
	}
	

	/**
	 * Use this method to request an entry from this log.  Entries
	 * created from this method will always assume "no" prefix.  Use
	 * <i>getEntry(String)</i> to define a prefix for this entry.
	 */
	public LogEntry getEntry() {
		return getEntry(null);
	}
	
	/**
	 * Use this method to request an entry from this log.  The specified
	 * prefix will be assumed for all messages from this log entry. 
	 */
	public LogEntry getEntry(String prefix) {
		return new LogEntry(this,prefix);
	}
	

	/**
	 * Opens the log file.  If an exception
	 * is raised during the opening of the log, then the exception
	 * is rethrown after setting the log output stream to null.
	 * This function will always set the log file name field with
	 * a valid file name, so the programmer may print out the name
	 * of the log file on open, if desired.
	 */
	public void open()
	 throws IOException
	{	
		// The name is computed, and lastDate and nextRegenTime are reset, before the file is
		// opened. So they are updated even when opening fails.
		this.logFileName=createFileName();
		String fname=logFileDirectory+logFileName;

		try {
			// Append mode seeks to the end of an existing file, creating it if missing. The other
			// modes truncate; in index mode the name was chosen so that no file exists yet.
			if( logMode==Log.MODE_APPEND ) {
				RandomAccessFile rf=new RandomAccessFile(fname,"rw");
				rf.seek(rf.length());

				// No autoflush here, unlike the other modes; write flushes after each message
				// instead.
				logStream=new PrintStream(new FileOutputStream(rf.getFD()));
			} else
				logStream=new PrintStream(new FileOutputStream(fname),true);			
		} catch(IOException e) {
			// A null stream makes write fall back to System.out or System.err.
			logStream=null;
			throw e;
		}
	}
	
	
	/**
	 * Closes the log file.  Any exceptions
	 * thrown as a result of this action are trapped and discarded.
	 * Once called, the log name and log filename will remain set.
	 */
	public void close() {
		if( logStream!=null ) {
			try {
				logStream.close();
			} catch(Exception e) {
				// Ignore this error.
			}
		}
		
		logStream=null;
	}
	
	
	/**
	 * Returns the current state of the log (open or closed).
	 */
	public boolean isOpen() {
		if( logStream!=null )
			return true;

		return false;
	}
	
	
	/* ================================================================================ *
	 *                                  |Protected Methods|                             *
	 * ================================================================================ */

    /**
     * Generates the log file name from the file name format and
     * records the creation time used for regeneration.
     */
    protected String createFileName() {
		String str=logFileNameFormat, fname="";
		PrintFormat ipf=null;		
		int cnt=0;
		
		Date date=new Date();
		lastDate=date.getTime();

		// Scans the format left to right. Text outside $ tokens is copied as is, and $$ yields one
		// $. In index mode, name "app" with "$NAME.$3INDEX.log" becomes "app._%InDeX%_.log" before
		// the index is filled in.
		while( str.length()>0 ) {
        	int idx=str.indexOf("$");
        	int idx2;
        	
        	if( idx==-1 ) {
        		fname=fname+str;
        		break;
        	}
        	
        	fname=fname+str.substring(0,idx);
        	str=str.substring(idx+1);
        	
        	if( str.length()==0 ) {
        		fname=fname+"$";
        		break;
        	}
        	
        	if( str.charAt(0)=='$' ) {
        		fname=fname+"$";
        		str=str.substring(1);
        		continue;
        	}
        	
            if( str.startsWith("NAME") ) {
            	fname=fname+logName;
        		str=str.substring(4);
        		continue;
            }
            
            if( str.startsWith("DATE") ) {
                fname=fname+logNameDateFormat.format(date);
        		str=str.substring(4);
        		continue;
            }
            
            if( logMode==Log.MODE_INDEX ) {
            	// INDEX is searched for anywhere in the remaining text. The characters before it
            	// must parse as an integer giving the digit count, e.g. "3" in "$3INDEX".
            	idx2=str.indexOf("INDEX");
            	
            	if( idx2==-1 ) {
            		fname=fname+"$"+str.charAt(0);
            		str=str.substring(1);
            		continue;
            	}
            	
            	// Zero, whether absent or given as "0", means no padding.
            	cnt=0;
            	if( idx2>0 ) {
            		try {
            			cnt=(new Integer(str.substring(0,idx2))).intValue();
            		} catch(Exception e) {
                		fname=fname+"$"+str.charAt(0);
                		str=str.substring(1);
                		continue;
            		}
            	}

       			// Placeholder that is replaced by the index once the whole name is known. Its 9
       			// characters match the idx+9 used below.
       			fname=fname+"_%InDeX%_";
            	str=str.substring(idx2+5);
            	
            	// For $3INDEX this builds the pattern "%03%".
            	if( cnt!=0 ) {
            		ipf=new PrintFormat("%0"+cnt+"%");
            	}
            	
           		continue;
            }
            
    		fname=fname+"$"+str.charAt(0);
    		str=str.substring(1);            
        }


        if( logMode==Log.MODE_INDEX ) {
        	int idx=fname.indexOf("_%InDeX%_");
	        if( idx!=-1 ) {
		        File f=null;
		        // Counting restarts at 1 on every call and takes the first number with no existing
		        // file in the directory. If "app.1.log" and "app.3.log" exist, the new name is
		        // "app.2.log".
		        cnt=1;
		        String pre=fname.substring(0,idx), post=fname.substring(idx+9);

		        do {
		        	if( ipf!=null )
		        		fname=pre+ipf.format(cnt)+post;
		        	else
		        		fname=pre+cnt+post;
		        				
		        	f=new File(logFileDirectory,fname);
		        	cnt++;
		        } while(f!=null&&f.exists());
	        }
        }
    	
	    // Counts from the lastDate just set above.
	    setNextRegenTime();
        
        return fname;
    }
	
    
    /* 
     * Sets the next calculated regen point based on the last file name creation time.
     */
    protected void setNextRegenTime() {
	    Calendar cal;
	    
	    cal=Calendar.getInstance();
	    
	    cal.setTime(new Date(lastDate));
	    // Truncates to the hour, then moves forward. A name created at 14:37:12 gives 15:00:00
	    // with PERIOD_HOUR, and 00:00:00 of the next day with PERIOD_DAY.
	    cal.set(Calendar.SECOND,0);
	    cal.set(Calendar.MINUTE,0);
	    cal.set(Calendar.MILLISECOND,0);

	    if( regenPeriod==Log.PERIOD_HOUR ) {
		    
		    cal.add(Calendar.HOUR_OF_DAY,1);
	    } else {
	    	cal.set(Calendar.HOUR_OF_DAY,0);
	    	cal.add(Calendar.DAY_OF_YEAR,1);
	    }
	    
	    nextRegenTime=cal.getTime().getTime();
    }
    
    
    /*
     * Returns true if the regenPeriod time has expired, false
     * if not.
     */
    protected boolean regenerateTimeExpired() {
    	// A regenerating log with no file yet opens one on its first write.
    	if( lastDate==-1 ) // In case the expired time is checked prior to the first open.
    		return true;

	    if( (new Date()).getTime()>=nextRegenTime )
	    	return true;
	    	
	    return false;
    }
    
    
    /* 
     * Closes and then opens (regenerates) the log file.  
     */
    protected void regenerate() {
    	// If open fails, lastDate and nextRegenTime have already moved forward, so there is no
    	// retry until the next period. Messages go to the standard streams meanwhile.
    	close();
    	
    	try {
    		open();
    	} catch(IOException e) {
    		System.err.println("ERROR: Exception opening log file during regeneration:\n  "+e);
    		logStream=null;
    	}
    }


	/*
	 * Writes the specified error class and message string to the
	 * log file.  If the specified message is multiple lines, then
	 * multiple entries are made, with a "+" mark added to the beginning
	 * of each offset message line.
	 */
	protected synchronized void write(String cond,String prefix,Object inmsg) {
		// Synchronized on this log only. Extra output logs are written while this lock is held.
		StringBuffer outstr=null;
		String LF=System.getProperty("line.separator");

		boolean throwflag=inmsg instanceof Throwable;
		
		// Checked before any other flag, so the null log stays silent whatever its settings.
		if( this==staticNullLog )
			return;
		
		if( supressOutput )
			return;
			
		// An uncategorised message, as from LogEntry.out, is treated as INFO.
		if( cond==null )
			cond=LOG_INFO;
			
		// A DEBUG level matches no branch and passes everything. A condition that is not one of
		// the constants passes at INFO and WARNING but is dropped at ERROR and FATAL.
		if( loggingLevel==LOG_INFO ) {
			if( cond==LOG_DEBUG )
				return;
		} else if( loggingLevel==LOG_WARNING ) {
			if( cond==LOG_DEBUG || cond==LOG_INFO )
				return;
		} else if( loggingLevel==LOG_ERROR ) {
			if( cond!=LOG_ERROR && cond!=LOG_FATAL )
				return;
		} else if( loggingLevel==LOG_FATAL ) {
			if( cond!=LOG_FATAL )
				return;
		}
			
		// Regeneration happens on the first accepted message after the boundary, not at the
		// boundary itself.
		if( logRegenerating&&regenerateTimeExpired() )
			regenerate();
		
		PrintStream ps=logStream;
			
		if( ps==null ) {
			if( cond==LOG_DEBUG || cond==LOG_INFO || cond==LOG_WARNING )
				ps=System.out;
			else
				ps=System.err;
		}
		
		// Without a prefix there is no timestamp either. With prefix "db" a line reads "10:15:02
		// db:  INFO: text".
		String spref=(prefix!=null)?(getTime()+" "+prefix+": "):" ";
		String scond=cond+": ";
		// Continuation lines replace the spref text with spaces and the extra space with "+". This
		// lines "+INFO: " up under " INFO: " on the first line.
		String filler=staticSpaceBuf.substring(0,spref.length())+"+"+scond;
		// Any message that is not a Throwable is cast to String. LogEntry only passes Strings or
		// Throwables.
		String objmsg=(!throwflag)?String.valueOf((String)inmsg):("StackTrace follows for throwable: "+inmsg);

		if( !writeSingleLines ) {
			int idx;
			
			do {
				if( outstr==null ) {
					outstr=new StringBuffer(objmsg.length());
					outstr.append(spref+" "+scond);
				} else 
					outstr.append(filler);
					
				// Splits on "\n" only. With a "\r\n" separator, the "\r" stays at the end of each
				// piece.
				idx=objmsg.indexOf("\n");
				if( idx!=-1 ) {
					outstr.append(objmsg.substring(0,idx)+"\n");
					objmsg=objmsg.substring(idx+1);
				} else {
					outstr.append(objmsg);
				}
			} while(idx!=-1);
		} else {
			// The platform separator is replaced before the bare "\n". The reverse order would
			// leave the "\r" of "\r\n" behind.
			objmsg=StringUtility.replaceSubstring(objmsg,LF,"\\ ");
			objmsg=StringUtility.replaceSubstring(objmsg,"\n","\\ ");

			outstr=new StringBuffer(spref+" "+scond+objmsg);
		}
		

		try {
			ps.println(outstr.toString());

			// Stack trace lines follow the formatted line, without the prefix or "+" marks.
			if( throwflag ) 
				((Throwable)inmsg).printStackTrace(ps);

			ps.flush();

			// Extra logs get the original condition and message and apply their own level,
			// suppression and stream. They run only if the writes above did not throw.
			if( this.extraLogList!=null ) {
				for( int i=0;i<extraLogList.size();i++ ) {
					Log log=(Log)extraLogList.get(i);
					
					log.write(cond,prefix,inmsg);	
				}
			}
			
			// Copies to the console only when the main output is a file, so a log without a stream
			// does not print twice.
			if( logFlushing && ps!=System.out && ps!=System.err ) {
				if( cond==LOG_DEBUG || cond==LOG_INFO || cond==LOG_WARNING ) {
					System.out.println(outstr.toString());

					if( throwflag )
						((Throwable)inmsg).printStackTrace(System.out);

					System.out.flush();	// Make sure debug messages always make it.
				} else {
					System.err.println(outstr.toString());

					if( throwflag )
						((Throwable)inmsg).printStackTrace(System.err);
				}
			}
		} catch( Exception e ) {
			// outstr is always built before the try, so the fallback can repeat the text.
			System.err.println("XXX-LOG_ERROR-XXX: "+outstr.toString());
			Debug.printStackTrace(e);
		}
	}


	/*
	 * Internal class used to manage an entry log.  A small context is defined,
	 * but nothing else.  Mostly what is done is to delegate the logging methods
	 * back to the owning log.
	 */
	public final class LogEntry {

		private String logPrefix=null;

		private Log parentLog=null;

		private ArrayList logList=null;
		

		/**
		 * Creates a LogEntry with the supplied log and associates the given
		 * string prefix with the entry.  A null prefix is considered valid,
		 * but does not perform any prefix substitution.  A null log is not valid.
		 */
		public LogEntry(Log log,String prefix) {
			if( log==null )
				throw new IllegalArgumentException("Log argument cannot be null");
				
			// Sub-entries from getEntry share this parent but not logList, so output logs added to
			// an entry are not inherited.
			parentLog=log;
			logPrefix=prefix;
			
			logList=null;
		}


		/**
		 * Use this method to request a sub-entry from this entry.  Entries
		 * created from this method will always assume "no" prefix.  Use
		 * <i>getEntry(String)</i> to define a prefix for this entry.
		 */
		public LogEntry getEntry() {
			return getEntry(null);
		}
		
		/**
		 * Use this method to request a sub-entry from this entry.  The specified
		 * prefix will be assumed for all messages from this log entry. 
		 */
		public LogEntry getEntry(String prefix) {
			return new LogEntry(parentLog,prefix);
		}

		
		/**
		 * Returns the prefix currently assumed by this entry.
		 */		
		public String getPrefix() {
			return logPrefix;
		}


		/**
		 * Changes the assumed prefix.  A value of null is acceptable.
		 */		
		public void setPrefix(String prefix) {
			logPrefix=prefix;
		}

		
		/**
		 * Returns the directory of the owning log.
		 */		
		public String getDirectory() {
			return parentLog.getDirectory();
		}


		/** 
		 * Returns the log name.
		 */
		public String getName() {
			return parentLog.getName();
		}

		
		/**
		 * Determines whether the owning log for this entry
		 * is the static system log.  True is returned if this
		 * is the case, false if not.
		 */
		public boolean isSystemLog() {
			// Compared with the current system log at call time. After setSystemLog, an entry of
			// the former system log reports false.
			if( parentLog==Log.staticSystemLog )
				return true;
			
			return false;
		}
		
		
		/**
		 * Determines whether the owning log for this entry
		 * is the static Null log.  True is returned if this
		 * is the case, false if not.
		 */
		public boolean isNullLog() {
			if( parentLog==Log.staticNullLog )
				return true;
			
			return false;
		}


		/**
		 * Adds a log to the list of logs that will have the message written
		 * after this log performs the write.
		 */
		public void addOutputLog(Log log) {
			// There is no check against the parent or duplicates. A log listed here that is also
			// the parent, or also in the parent's output list, receives each message twice.
			if( log!=null ) {
				if( this.logList==null )
					logList=new ArrayList(1);
				
				this.logList.add(log);
			}
		}
		
		
		/**
		 * Removes a reference to the supplied log from the list sequence
		 * of logs to be written to after this log writes a message.
		 */
		public void removeOutputLog(Log log) {
			if( log!=null && this.logList!=null ) {		
				this.logList.remove(log);
			}
		}
	

		/**
		 * Method used to write the message with the specified prefix as a
		 * debug statement.
		 */
		public void debug(String msg) {
			write(Log.LOG_DEBUG,logPrefix,msg);
		}
		

		/**
		 * Method used to write the message with the specified prefix as a
		 * information statement.
		 */
		public void info(String msg) {
			write(Log.LOG_INFO,logPrefix,msg);
		}
		

		/**
		 * Method used to write the message with the specified prefix as a
		 * warning statement.
		 */
		public void warn(String msg) {
			write(Log.LOG_WARNING,logPrefix,msg);
		}
		

		/**
		 * Method used to write the message with the specified prefix as a
		 * error statement.
		 */
		public void error(String msg) {
			write(Log.LOG_ERROR,logPrefix,msg);
		}

		
		/**
		 * Method used to write the message with the specified prefix as a
		 * fatal error statement.
		 */
		public void fatal(String msg) {
			write(Log.LOG_FATAL,logPrefix,msg);
		}
		

		/**
		 * Method used to write the message with the specified prefix as an
		 * un-cataqorized statement.
		 */
		public void out(String msg) {
			write(null,logPrefix,msg);
		}
		

		/**
		 * Method used to write the message with the specified prefix as a
		 * warning statement.
		 */
		public void wrn(String msg) {
			write(Log.LOG_WARNING,logPrefix,msg);
		}
		

		/**
		 * Method used to write the message with the specified prefix as a
		 * error statement.
		 */
		public void err(String msg) {
			write(Log.LOG_ERROR,logPrefix,msg);
		}
		

		/**
		 * Method used to write the message with the specified prefix as a
		 * debug statement.
		 */
		public void debug(Throwable e) {
			write(Log.LOG_DEBUG,logPrefix,e);
		}

		
		/**
		 * Method used to write the message with the specified prefix as a
		 * information statement.
		 */
		public void info(Throwable e) {
			write(Log.LOG_INFO,logPrefix,e);
		}
		
		
		/**
		 * Method used to write the message with the specified prefix as a
		 * warning statement.
		 */
		public void warn(Throwable e) {
			write(Log.LOG_WARNING,logPrefix,e);
		}
		
		
		/**
		 * Method used to write the message with the specified prefix as a
		 * error statement.
		 */
		public void error(Throwable e) {
			write(Log.LOG_ERROR,logPrefix,e);
		}

		
		/**
		 * Method used to write the message with the specified prefix as a
		 * fatal error statement.
		 */
		public void fatal(Throwable e) {
			write(Log.LOG_FATAL,logPrefix,e);
		}
		
		
		/**
		 * Writes the message to the owning log and then to any
		 * output logs added to this entry.
		 */
		protected void write(String cond,String prefix,Object msg) {
			// The parent writes first, with its own filtering. The entry's extra logs then apply
			// their own filtering.
			parentLog.write(cond,prefix,msg);

	        if( this.logList!=null ) {
		        for( int i=0;i<logList.size();i++ ) {
				
		   	        Log log=(Log)logList.get(i);
		   	        log.write(cond,prefix,msg);
		        }
		        
				return;
			}

		}

	}
	
	

}
