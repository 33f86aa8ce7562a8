/*
 * Runs a small interactive SQL shell over JDBC. The constructor first treats each program argument
 * as a command, then reads further commands from standard input. This continues until input ends
 * or a quit, exit or query= command calls System.exit. Keyword commands change shared settings:
 * driver, url, user, password, and the header and message flags. Any other text is run as SQL on a
 * fresh connection built from the current url, user and password. Result rows go to standard
 * output separated by tabs, while the prompt, status and error messages go to standard error.
 */
package com.misarel.genlib.util;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/** The class for a simple stand-alone sql-statement execution.
 */
public class BasicSql
{
    //---------------------------------------------------------------------
    // CONSTANTS
    //---------------------------------------------------------------------
    
    /** Current version number */
    public static final String VERSION = "1.0";

    protected String driverName;
    protected String urlString;
    protected String userName;
    /**
     * Starts as an empty string, so a connection can be tried before any password command. The url
     * and user start as null.
     */
    protected String passWord = "";
    /**
     * Created on the first read in getInputCommand and reused for every later command.
     */
    protected LineNumberReader ins = null;
    protected boolean showHeader = true;
    /**
     * Controls the prompt, banner and status messages; most error messages print regardless of it.
     */
    protected boolean showOutput = true;

    //---------------------------------------------------------------------
    // CONSTRUCTORS
    //---------------------------------------------------------------------

    /** Creates the object, processes the given arguments and then reads commands. */
    public BasicSql(String args[])
    {
        // Arguments run before the banner, so a "silent" argument also hides the version line.
        parseArgs(args);
        if (showOutput) System.err.println("BasicSql version: " + VERSION);
        // Blocks until input ends. A quit, exit or query= command ends the process from inside
        // this call.
        getCommands();
    }

    //---------------------------------------------------------------------
    // PROTECTED UTILITY routines
    //---------------------------------------------------------------------

    //----------------------------------------------------------------
    /** Gets the passed in input commands. */
    private void getCommands()
    {
        while (true)
        {
            if (showOutput) System.err.print("sql> ");
            String cmd = getInputCommand();
            // null means end of input or a read error, which ends the loop and lets the
            // constructor return.
            if (cmd == null) return;

            cmd = cmd.trim();
            if (cmd.length() > 0) processCommand(cmd);
        }
    }
    
    //----------------------------------------------------------------
    /** Processes one command. */
    private void processCommand(String cmd)
    {
        // Keywords are matched on an upper-cased copy, but values are cut from the original cmd so
        // their case is kept.
        String ucmd = cmd.toUpperCase();

        if (ucmd.equals("QUIT") || ucmd.equals("EXIT"))
        {
            System.exit(0);
        }
        else if (ucmd.equals("HELP") || cmd.equals("?"))
        {
            usage();
        }
        else if (ucmd.startsWith("DRIVER="))
        {
            // 7 is the length of "DRIVER=", so "driver=x.Y" passes "x.Y".
            changeDriver(cmd.substring(7));
        }
        else if (ucmd.startsWith("URL="))
        {
            urlString = cmd.substring(4);
            if (showOutput) System.err.println("Changing to url: " + urlString);
        }
        else if (ucmd.startsWith("USER="))
        {
            userName = cmd.substring(5);
            if (showOutput) System.err.println("Changing to user: " + userName);
        }
        else if (ucmd.startsWith("USERNAME="))
        {
            // "USERNAME=" cannot match the earlier "USER=" test because its fifth character is
            // 'N', so both spellings reach their own branch. The same holds for PASS= and
            // PASSWORD=.
            userName = cmd.substring(9);
            if (showOutput) System.err.println("Changing to user: " + userName);
        }
        else if (ucmd.startsWith("PASS="))
        {
            passWord = cmd.substring(5);
            if (showOutput) System.err.println("Changing to pass: ****");
        }
        else if (ucmd.startsWith("PASSWORD="))
        {
            passWord = cmd.substring(9);
            if (showOutput) System.err.println("Changing to pass: ****");
        }
        else if (ucmd.equals("NOHEADER"))
        {
            showHeader = false;
            if (showOutput) System.err.println("Headers turned off");
        }
        else if (ucmd.equals("HEADER"))
        {
            showHeader = true;
            if (showOutput) System.err.println("Headers turned on");
        }
        else if (ucmd.equals("SILENT"))
        {
            showOutput = false;
        }
        else if (ucmd.equals("VERBOSE"))
        {
            showOutput = true;
            if (showOutput) System.err.println("Verbose mode on");
        }
        else
        {
            // Any text that is not a keyword is sent to the database unchanged.
            boolean queryflag = false;
            if (ucmd.startsWith("QUERY="))
            {
                queryflag = true;
                // 6 is the length of "QUERY=". After this one statement the program exits with
                // status 0 whether or not the statement succeeded.
                cmd = cmd.substring(6);
            }

            executeSQL(cmd);
            if (queryflag) System.exit(0);
        }
        
        // Flushing makes results appear before the next prompt is written to standard error.
        System.out.flush();
    }
    
    //----------------------------------------------------------------
    /** Gets/concatenates one or more input lines for a command. */
    private String getInputCommand()
    {
        if (ins == null)
        {
            try
            {
                ins = new LineNumberReader(new InputStreamReader(System.in));
            }
            catch (RuntimeException e)
            {
                System.err.println("ERROR: opening input stream: " + e);
                return null;
            }
        }

        String line;
        String cmd = "";

        while (true)
        {
            try
            {
                line = ins.readLine();
            }
            catch (Exception e)
            {
                System.err.println("ERROR: Input error: " + e);
                return null;
            }

            // End of input returns null, even in the middle of a continued command.
            if (line == null) return null;
            line = line.trim();

            // Checked after trimming, so an indented "#" line is skipped too, including one
            // between continued lines.
            if (line.startsWith("#")) continue; // Skip comment lines

            // A trailing backslash continues the command on the next line
            boolean cflag = false;
            if (line.endsWith("\\"))
            {
                cflag = true;
                // Only the backslash is removed and no space is added, so "SELECT *\" followed by
                // "FROM t" joins to "SELECT *FROM t".
                line = line.substring(0, line.length() - 1);
            }

            cmd += line;
            if (!cflag) break;
        }

        return cmd;
    }
    
    //----------------------------------------------------------------
    /** Print the usage/help statement. */
    private void usage()
    {
        System.err.println("\nUSAGE: BasicSql [commands] [query=<query>]\n" +
            "\n" +
            "  Typical drivers:\n" +
            "    mysql = org.gjt.mm.mysql.Driver\n" +
            "    ms_sql = com.inet.tds.TdsDriver\n" +
            "\n" +
            "  Typical urls:\n" +
            "    mysql = jdbc:mysql://localhost:3306/codedswap\n" +
            "    poet = jdbc:inetdae:dbhost.example:1433?database=poet\n" +
            "\n" +
            "Commands:\n" +
            "  <any valid sql string>    executes the sql string\n" +
            "  driver=<driver>           changes the driver\n" +
            "  url=<url>                 changes the url\n" +
            "  user=<username>           changes the username\n" +
            "  username=<username>       changes the username\n" +
            "  pass=<password>           changes the password\n" +
            "  password=<password>       changes the password\n" +
            "  noheader                  turns off printing result column headers\n" + 
            "  header                    turns on printing result column headers\n" + 
            "  silent                    turns off all messages\n" + 
            "  verbose                   turns on all messages\n" + 
            "  help or ?                 prints this help message\n" +
            "  quit or exit              quits the program\n");
    }
    
    //----------------------------------------------------------------
    /** Parses the startup commands.
        A "query=" argument takes all following arguments as part of the query.
     */
    private void parseArgs(String args[])
    {
        if (args == null || args.length == 0) return;

        int cnt = 0;
        while (cnt < args.length)
        {
            String arg = args[cnt];
            // A query= argument takes all later arguments, joined by single spaces. The inner loop
            // leaves cnt at args.length, so this is the last command. For example, {"url=u",
            // "query=select", "1"} runs "query=select 1".
            if (arg.toUpperCase().startsWith("QUERY="))
            {
                while (++cnt < args.length)
                {
                    arg += " " + args[cnt];
                }
            }
            
            processCommand(arg);
            cnt++;
        }
    }
    
    //----------------------------------------------------------------
    /** Loads and changes to a new driver. */
    private void changeDriver(String driver)
    {
        try
        {
            // Loading the class runs its static initializer, which is where JDBC drivers register
            // with DriverManager. Any failure here skips the updates below.
            Class.forName(driver).newInstance();

            // driverName changes only after a successful load, so the failure message can report
            // the previous driver.
            driverName = driver;

            Properties prop = System.getProperties();
            prop.put("jdbc.drivers", driverName);
            System.setProperties(prop);
            
            if (showOutput) System.err.println("Changing to driver: " + driverName);
        }
        catch (Exception e)
        {
            System.err.println("ERROR: Unable to load driver: " + driver +
                "\n" + e);
            if (showOutput) System.err.println("       Keeping old driver: " +
                driverName);
        }
    }
    
    //----------------------------------------------------------------
    /** Executes the passed in sql string against the database.
     */
    private boolean executeSQL(String sql)
    {
        ResultSet rs = null;
        ResultSetMetaData metaData = null;
        int cnt = 0;

        Connection con = null;
        Statement dbStmt = null;

        boolean result = false;

        // Create connection object.
        try
        {
            // A new connection and statement are opened for each command and closed on every path
            // out of this method.
            con = DriverManager.getConnection(urlString, userName, passWord);
            dbStmt = con.createStatement();
        }
        catch (SQLException e)
        {
            closeConnection(con, dbStmt);
            System.err.println("SQLException: Connection to database failed.\n" +
                    "  url=" + urlString + "\n" +
                    ", user=" + userName + "\n" +
                    e);
            return false;
        }

        // Check to make sure everything is working.
        if (dbStmt == null)
        {
            closeConnection(con, null);
            System.err.println("ERROR: Unable to get connection statement.");
            return false;
        }

        try
        {
            // execute returns true only when the first result is a ResultSet. An update count or
            // no result takes the "OK UPDATE" branch.
            result = dbStmt.execute(sql);
        }
        catch (Exception e)
        {
            closeConnection(con, dbStmt);
            System.err.println("ERROR: Statement execution exception:\n" + e);
            return false;
        }

        // Parse the result.
        if (result)
        {
            try
            {
                rs = dbStmt.getResultSet();
                metaData = rs.getMetaData();
                // JDBC columns are numbered from 1, hence the i+1 below.
                cnt = metaData.getColumnCount();

                // Print out the column headers
                if (showHeader)
                {
                    for (int i = 0; i < cnt; i++)
                    {
                        System.out.print(metaData.getColumnLabel(i+1));
                        // Tabs go between columns only, not after the last one.
                        if (i < cnt - 1) System.out.print("\t");
                    }

                    if (cnt > 0) System.out.println("");
                }

                // Print out the result rows.
                while (rs.next())
                {
                    for (int i = 0; i < cnt; i++)
                    {
                        // getString gives null for an SQL NULL, which print writes as "null".
                        System.out.print(rs.getString(i+1));
                        if (i < cnt - 1) System.out.print("\t");
                    }

                    if (cnt > 0) System.out.println("");
                }
            }
            catch (SQLException e)
            {
                closeConnection(con, dbStmt);
                System.err.println("SQLException: getting query results.\n" + e);
                return false;
            }
        }
        else
        {
            System.out.println("OK UPDATE");
        }

        closeConnection(con, dbStmt);

        return true;
    }

    //----------------------------------------------------------------
    /** Closes any open connections or statements. */
    private void closeConnection(Connection con, Statement stmt)
    {
        // Close up the statement and connection.
        try
        {
            // The statement is closed before its connection. Each close has its own try, so a
            // failure in the first does not skip the second, and any errors are ignored.
            if (stmt != null) stmt.close();
        }
        catch (Exception e)
        {
        }

        try
        {
            if (con != null) con.close();
        }
        catch (Exception e)
        {
        }
    }
    
    //---------------------------------------------------------------------
    // MAIN and TEST routines
    //---------------------------------------------------------------------
    
    public static void main(String args[])
    {
        // All work happens in the constructor, so main returns once standard input is exhausted.
        new BasicSql(args);
    }
    
}
