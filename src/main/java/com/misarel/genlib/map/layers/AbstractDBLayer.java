package com.misarel.genlib.map.layers;

import com.misarel.genlib.db.DefaultSqlDB;
import com.misarel.genlib.db.SqlDB;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandListener;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.CommandRouter;
import com.misarel.genlib.util.ConfigParam;
import com.misarel.genlib.util.StringUtility;

import java.util.StringTokenizer;

/**
 * An AbstractLayer sub-class that simply has the ability to connect to
 * a database via the CONNECT_DATABASE command.  Expected arguments for
 * this command are 'driver class','url','username','password'.  All arguments
 * should be strings.  If the connection fails, an error result is returned.
 * The username and password are optional; arguments beyond the fourth are
 * ignored.  If the username and password are not specified or are both empty
 * strings, that means that the URL should include them, if necessary.
 * <br><br>
 * If several layers each need a database connection, they must each
 * establish their own connection.
 */
public abstract class AbstractDBLayer extends AbstractLayer implements CommandListener
{
	protected SqlDB database=null;
	/**
	 * When true, every db.connection entry reconnects, and CONNECT_DATABASE is ignored while a
	 * connection is open.
	 */
	protected boolean configConnectionSupercedes=true;

	/**
	 * A name must be provided for this layer.
	 */
	public AbstractDBLayer(String layerName)
	{
		super(layerName);
	}

	public ConfigParam getConfigParams()
	{
		ConfigParam cblk = super.getConfigParams();
		return cblk;
	}

	/**
	 * Commands it will respond to are:
	 * CONNECT_DATABASE
	 * DISCONNECT_DATABASE
	 * CONNECT_DATABASE is handled when there is no connected database or the
	 * configConnectionSupercedes property has been set to false.
	 * DISCONNECT_DATABASE is handled only when configConnectionSupercedes
	 * has been set to false.
	 */
	public CommandResult processCommand(Command cmd)
	{
		String cstr = cmd.getCommand().toUpperCase();
		int ccnt = cmd.getArgumentCount();
		String driver,url,username,pwd;

		if(cstr.equals("CONNECT_DATABASE"))
		{
			// When configConnectionSupercedes is true, a live connection makes the command fall
			// through to the null result.
			if(database == null || !database.connected()
				|| !getConfigConnectionSupercedes())
			{
				// Accepted counts are 2 (driver, url) or 4 and more (plus username and password).
				// With 3 arguments the username would have no password.
				if(ccnt < 2 || ccnt == 3)
				{
					System.err.println("Missing essential arguments for "
						+"database connection for "+getName());
					return new CommandResultError("Missing "
						+"arguments for database connection "+getName());
				}
				driver = (String)cmd.getArgument(0);
				url = (String)cmd.getArgument(1);
				username="";
				pwd="";
				if(ccnt > 3)
				{
					username = (String)cmd.getArgument(2);
					pwd = (String)cmd.getArgument(3);
				}
				if(!connectToDatabase(driver,url,username,pwd))
				{
					System.err.println("Unable to connect to database: "
						+url+" for "+getName());
					return new CommandResultError("Unable to connect to "
						+"database "+url+" for "+getName());
				}
				return new CommandResult("OK - "+cstr);
			}
		}
		else if(cstr.equals("DISCONNECT_DATABASE"))
		{
			if(!getConfigConnectionSupercedes())
			{
				// Only DefaultSqlDB is disconnected here, yet OK is returned for any database,
				// including null.
				if(database != null && database instanceof DefaultSqlDB)
					((DefaultSqlDB)database).disconnect();
				return new CommandResult("OK - "+cstr);
			}
		}
		// null means the command was not handled by this layer.
		return null;
	}

	public SqlDB getDatabase()
	{
		return database;
	}

	public void setDatabase(SqlDB db)
	{
		// null is ignored, so this cannot clear the database.
		if(db != null)
			database = db;
	}

	public boolean connectToDatabase(String driver, String url, String username,
					String password)
	{
		if(driver != null && url != null)
		{
			// This replaces any earlier database object; an earlier DefaultSqlDB is disconnected first.
			if(database != null && database instanceof DefaultSqlDB)
				((DefaultSqlDB)database).disconnect();
			database = new DefaultSqlDB(driver,url,username,password);
			return database.connected();
		}
		return false;
	}

	public void setConfigConnectionSupercedes(boolean supercedes)
	{
		configConnectionSupercedes = supercedes;
	}

	public boolean getConfigConnectionSupercedes()
	{
		return configConnectionSupercedes;
	}

//-----------------------------------------------------------------------------
//
// Implementation of CommandListener interface and supporting methods.
//
//-----------------------------------------------------------------------------

	/**
	 * The database commands can be requested for any subclass that needs
	 * them.  Most layers that rely on a database will need to make this
	 * request to the mapper and will therefore need a CommandRouter object.
	 */
	protected void requestDatabaseCommands(CommandRouter cr)
	{
		if(cr != null)
		{
			cr.add("CONNECT_DATABASE",this);
			cr.add("DISCONNECT_DATABASE",this);
		}
	}


//-----------------------------------------------------------------------------
//
// Evaluate properties
//     db.connection=[driverclass], [url], [username], [password]
//     where username and password are optional
//     These do not need to be a comma delimited list. Any whitespace or commas
//     will be delimiters.
//
//     config.connection.supercedes=true|false
//     The default for this is 'true'.  If this property exists with a value
//     that can be evaluated as true (on, yes, true), then any db.connection
//     entry will cause opening a database connection.  If false
//     (off, no, false) is entered, the db.connection entry will be ignored
//     when a database is already set, and the connection can then be
//     established by a CONNECT_DATABASE command.
//
//-----------------------------------------------------------------------------

	protected void evalStringProperty(String key, String value)
	{
		if(key.equalsIgnoreCase("db.connection"))
		{
			StringTokenizer tok = new StringTokenizer(value,", ");
			// At least a driver and a url are needed. With exactly 3 tokens the third is dropped,
			// and tokens past the fourth are ignored.
			if(tok.countTokens() > 1)
			{
				String driver = tok.nextToken();
				String url = replaceEnvironmentVariable(tok.nextToken());
				String user="";
				String pwd="";
				if(tok.countTokens() > 1)
				{
					user = tok.nextToken();
					pwd = tok.nextToken();
				}
				// The supercedes value in effect when this entry is evaluated decides whether an
				// existing database is replaced.
				if(database == null || configConnectionSupercedes)
					connectToDatabase(driver,url,user,pwd);
			}
			else
			{
				System.err.println("Invalid number of arguments for "
					+"db.connection entry for layer "+getName());
				System.err.println(" >> "+value);
			}
		}
		else if(key.equalsIgnoreCase("config.connection.supercedes"))
		{
			// Any other value leaves the current setting unchanged.
			if(value.equalsIgnoreCase("true")
				|| value.equalsIgnoreCase("on")
				|| value.equalsIgnoreCase("yes"))
			{
				configConnectionSupercedes=true;
			}
			else if(value.equalsIgnoreCase("false")
				|| value.equalsIgnoreCase("off")
				|| value.equalsIgnoreCase("no"))
			{
				configConnectionSupercedes=false;
			}
		}
		else
		{
			super.evalStringProperty(key,value);
		}
	}

	protected String replaceEnvironmentVariable(String s)
	{
		// Only the first <name> is replaced, using the Java system property of that name, or "."
		// when it is unset. For example, "jdbc:x:<data.dir>/db" with data.dir=/opt gives
		// "jdbc:x:/opt/db".
		int idx = s.indexOf("<");
		if(idx == -1)
			return s;
		int idx2 = s.indexOf(">");
		if(idx2 == -1)
			return s;
		String prop = s.substring(idx+1,idx2);
		String val = System.getProperty(prop);
		if(val != null)
			return StringUtility.replaceSubstring(s,"<"+prop+">",val);
		else
			return StringUtility.replaceSubstring(s,"<"+prop+">",".");
	}
}
