package com.misarel.genlib.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DefaultSqlDB implements SqlDB {
	/*==========================================================
	 * package data
	 *========================================================*/
	protected String driver		= null; // driver name
	protected String url		= ""; // URL to database
	protected String username	= ""; // database user (login)
	protected String password	= ""; // database password
	protected String catalog	= null; // database name
	protected String productName= "Unknown";
	protected Connection con;
	protected Statement select;

	/*==========================================================
	 * private & protected data
	 *========================================================*/

	private boolean loadedLocalDriver = false;
	private boolean connected = false;
	private String lk="%";
	private String dq="'";
	private SQLException lastException = null;

	/*==========================================================
	 * public methods
	 *========================================================*/

	/**
	 * create a default DefaultSqlDB object
	 */
	public DefaultSqlDB() {
	}

	/**
	 * create a DefaultSqlDB and load the given driver
	 * @param loadLocalDriver - driver class name to load
	 */
	public DefaultSqlDB(String loadLocalDriver) {
		this(loadLocalDriver, null, null, null);
	}


	/**
	 * create a DefaultSqlDB and attempt to open a database connection
	 * @param driverName - driver class name
	 * @param URL - URL of the database
	 * @param user - database userid
	 * @param pass - database password
	 */
	public DefaultSqlDB(String driverName, String URL, String user, String pass) {
		if (loadDriver(driverName)) {
			if (URL != null) {
				connectDatabase(URL, user, pass);
			}
		}
	}

	/**
	 * load a jdbc driver locally
	 * @param driverName - the driver class name
	 * @return true if the driver is loaded
	 */
	public boolean loadDriver(String driverName) {
		if (driverName==null || driverName.length()<=0) {
			return false;
		}
		if (driverName.equalsIgnoreCase(this.driver) && this.loadedLocalDriver) {
			return true;
		}
		try {
			Class.forName(driverName);
			loadedLocalDriver = true;
			driver = new String(driverName);
			System.out.println("Loaded JDBC driver "+driver);
			return true;
		} catch (Exception e) {
			System.err.println("Failed to load jdbc driver "+driverName);
			e.printStackTrace();
		}
	    return false;
	}

	/**
	 * connect to a database
	 * @param URL - database URL
	 * @param user - user login id
	 * @param password - user password
	 * @return true on success
	 */
	public boolean connectDatabase(String URL, String user, String password) {
		if (!loadDriver(driver)) {
			return false;
		}
	  
		if (user== null) {
			user = "";
		}
		if (password == null) {
			password="";
		}
		
		lastException = null;
		
		try {
			if (con!=null && !con.isClosed()) {
				disconnect();
			}
			connected = false;
			con = DriverManager.getConnection(URL,user,password);              
			select = con.createStatement();
			catalog=con.getCatalog();
			connected=true;
			System.out.println("Database catalog is: "+catalog);
			setDatabaseSpecificQualifiers();
	    } catch (SQLException e) {
	    	System.err.println("Error connecting to database: "+URL);
	    	e.printStackTrace();
	    	if (con!=null)
	    		try { con.close(); } catch (SQLException ce) { }
	    	con=null;
	    	select=null;
			lastException = e;
	    	return false;
	    }
	    this.url = URL;
	    this.username = user;
	    this.password = password;
	    return true;
	}

	/**
	 * get the current connection
	 * @return the current connection or null
	 */
	public Connection getConnection() {
		return con;
	}

	/**
	 * create a new connection
	 * @return a new connection or null on error
	 */
	public Connection getNewConnection() {
		lastException = null;
		try {
			if (!connected()) {
				return null;
			}
			return DriverManager.getConnection(this.url,this.username,this.password);
		} catch (SQLException e) {
			System.err.println("Exception creating a new connection");
			e.printStackTrace();
			lastException = e;
		}
		return null;
	}

	/**
	 * connect using the original database variables
	 * @return true on success
	 */
	public boolean connect() {
		return connectDatabase(url, username, password);
	}

	/**
	 * return a new statement from the internal connection, caller is responsible for statement
	 * @return a statement or null on error
	 */
	public Statement createStatement() {
		return createStatement(this.con);
	}
	
	/**
	 * create a new sql statement for the specified connection
	 * @param conn
	 * @return a statement or null on error
	 */
	public Statement createStatement(Connection conn) {
		if (!connected()) {
			return null;
		}
		lastException = null;
		try {
			return conn.createStatement();
		} catch (SQLException e) {
			System.err.println("Unable to create statement: "+e);
			e.printStackTrace();
			lastException = e;
		}
		return null;
	}
	
	/**
	 * execute a select statement, caller is responsible for releasing resources
	 * @param statement - the sql statement or query
	 * @return - a ResultSet of rows on success, otherwise null
	 */
	public ResultSet doQuery(String statement) {
		return doQuery(statement, select);
	}

	
	/**
	 * execute a select statement, caller is responsible for releasing resources
	 * @param statement - the sql statement or query
	 * @param sel the statement to use (connection). The createStatement() function may be used to get a dedicated select statement
	 * @return - a ResultSet of rows on success, otherwise null 
	 */
	public ResultSet doQuery(String statement, Statement sel) {
		if (!connected()) {
			// try to reconnect before giving up
			if (!connectDatabase(url,username,password)) {
				System.err.println("Invalid connection state");
				return null;
			}
			sel = select;
		}
		lastException = null;
		try {
			return sel.executeQuery(statement);
		} catch (SQLException e) {
			lastException = e;
			String err = e.toString().toUpperCase();
			if (err.indexOf("FAILURE")!=-1 || err.indexOf("CONNECTION")!=-1 || 
					err.indexOf("TCP/IP")!=-1 || err.indexOf("SOCKET")!=-1) {
				//try a connectDatabase and a reexecute
				System.err.println("Connection error detected with Database, trying to reconnect... ");
				try {
					if (connectDatabase(url,username,password)){
						sel = select;
						System.err.println("Database reconnection successful.");
						return sel.executeQuery(statement);
					} else {
						System.err.println("Database reconnection unsuccessful.");
						return null;
					}
				} catch (SQLException te){
					lastException = te;
					System.err.println("Unable to reconnect and execute query:"+statement);
					te.printStackTrace();
				} 

			} else {
				System.err.println("Unable to execute query:"+statement);
				e.printStackTrace();
			}
	    }
	    return null;
	}

	/**
	 * execute an update statement
	 * @param update - the update sql statement
	 * @return - the number of rows affected on success, -1 on error
	 */
	public int doUpdate(String update) {
		return doUpdate(update,select);
	}

	/**
     * execute an update statement
 	 * @param update - the update sql statement
 	 * @param sel the statement to use (connection). The createStatement() function may be used to get a dedicated select statement
 	 * @return - the number of rows affected on success, -1 on error
	 */
	public int doUpdate(String update,Statement sel){
		if (!connected()){
			System.err.println("Invalid connection state");
			return -1;
		}
		lastException = null;
		try {
			return sel.executeUpdate(update);
		} catch (SQLException e) {
			System.err.println("Unable to execute update:"+update);
			e.printStackTrace();
			lastException = e;
	    }
	    return -1;
	}

	/**
	 * check whether connected
	 * @return true if connected
	 */
	public boolean connected() {
		this.lastException = null;
		try {
			if (con==null || con.isClosed() || !connected) {
				return false;
			}
		} catch (SQLException e) {
			System.err.println("Database connection error");
			e.printStackTrace();
			this.lastException = e;
			return false;
		}
		return connected;
	}

	/**
	 * get the last SQLException that was detected
	 * @return the most recent SQLException 
	 */
	public SQLException getLastSQLException() {
		return lastException;
	}

	/**
	 * get the name of the database
	 * @return a string naming the database
	 */
	public String getDatabaseName() {
		return catalog == null ? null : new String(catalog);
	}
	
	/**
	 * get the name of the driver
	 * @return a string naming the driver
	 */
	public String getDriverName() {
		return new String(driver);
	}

	/**
	 * get the URL of the database
	 * @return a copy of the database URL
	 */
	public String getUrl() {
		return new String(url);
	}

		
	/**
	 * get the username used to connect
	 * @return a copy of the username
	 */
	public String getUsername() {
		return new String(username);
	}
	
	/**
	 * get the current password
	 * @return a copy of the current password
	 */
	public String getPassword() {
		return new String(password);
	}
	
	/**
	 * get the database product name
	 * @return a copy of the product name
	 */
	public String getProductName() {
		return new String(productName);
	}

	/**
	 * get a SQL date quote string
	 * @return the date quote string
	 */
	public String dq() {
		return this.dq;
	}

	/**
	 * return a SQL wild card string
	 * @return the wild card string
	 */
	public String lk() {
		return this.lk;
	}
	
	/**
	 * disconnect from database
	 */
	public void disconnect() {
		// close disconnect select and con
		this.lastException = null;
		try {
			if (select!=null) 
				select.close();
			if (con!=null)
				con.close();
		} catch (SQLException e) {
			System.err.println("Unable to close database");
			e.printStackTrace();
			this.lastException = e;
	    }
	}

	/**
	 * function to check if a table already exists
	 * @param passedTableName - name of table to check for
	 * @return true if found, otherwise false
	 */
	public boolean doesTableExist(String passedTableName) {
		java.sql.ResultSet tableInfoRs = null;
		DatabaseMetaData dbmd = null;
		boolean found = false;
		if (!this.connected())
			return false;
		this.lastException = null;
		try {
			dbmd = this.con.getMetaData();
			tableInfoRs = dbmd.getTables(catalog,null,passedTableName, null);
			while(tableInfoRs.next() && !found) {
				if(tableInfoRs.getString(3).equalsIgnoreCase(passedTableName))	{
					found = true;
				}
			}
		} catch (SQLException e) {
			System.err.println("Error occurred in querying table existence");
			e.printStackTrace();
			this.lastException = e;
			return false;
		} finally {
			if (tableInfoRs != null)
				try { tableInfoRs.close(); } catch (SQLException ce) { }
		}
		return found;
	}

	/**
	 * function to check if a column is a member of a table
	 * @param passedTableName - name of table to check for that column
	 * @param passedColumnName - name of column to look for membership of the table
	 * @return true if found, otherwise false
	 */
	public boolean doesColumnExist(String passedTableName, String passedColumnName){
		java.sql.ResultSet columnInfoRs = null;
		DatabaseMetaData dbmd = null;
		boolean found = false;
		if (!this.connected())
			return false;
		this.lastException = null;
		try{
			dbmd = this.con.getMetaData();
			columnInfoRs = dbmd.getColumns(catalog, null, passedTableName, passedColumnName);
			while(columnInfoRs.next() && !found) {
				if(columnInfoRs.getString(4).equalsIgnoreCase(passedColumnName))	{
					found = true;
				}
			}
		} catch (SQLException e) {
			System.err.println("Error occurred in querying column existence:");
			e.printStackTrace();
			this.lastException = e;
			return false;
		} finally {
			if (columnInfoRs != null)
				try { columnInfoRs.close(); } catch (SQLException ce) { }
		}
		return found;
	}

	/**
	 * set the products unique SQL convention qualifiers
	 */
	private void setDatabaseSpecificQualifiers() {
		try {
			DatabaseMetaData dbmd = this.con.getMetaData();
			productName = dbmd.getDatabaseProductName();
			if (productName==null) {
				productName = "Unknown";
				return;
			}
			System.out.println("Database Product Name is "+productName);
			String pn = productName.toUpperCase();
			if (pn.indexOf("ACCESS")!=-1) {
				lk="*";
				dq="#";
			}
		} catch (Exception e) {
			System.err.println("Exception retrieving database meta data");
			e.printStackTrace();
		}
	}
}
