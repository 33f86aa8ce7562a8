package com.misarel.genlib.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public interface SqlDB {

	/**
	 * get the current connection
	 * @return the current open connection to the database or null
	 */
	public Connection getConnection();

 	/**
	 * get a new copy of the current connection 
	 * @return an open jdbc connection or null on error
	 */
	public Connection getNewConnection();

	/**
	 * check whether connected
	 * @return true if connected
	 */
	public boolean connected();

	/**
	 * return a new statement from the internal connection, caller is responsible for statement
	 * @return a statement for the internal connection
	 */
	public Statement createStatement();

	/**
	 * execute a select statement (query), the caller is responsible for releasing resources.  The statement
	 * is single shot and should not be used concurrently.  If you need this capability, you need to use
	 * an overloaded version of this function that allows you to specify the statement.  The 
	 * createStatement() routine may be used to create a connection specific statement.
	 * 
	 * @param statement - the sql statement or query
	 * @return - a ResultSet of rows on success, otherwise null
	 */
	public ResultSet doQuery(String statement);
	
	/**
	 * Execute a select statement or query with the specified statement, the caller is responsible 
	 * for releasing resources.
	 * 
	 * @param statement - the sql statement or query
	 * @param con the statement to use
	 * @return - a ResultSet of rows on success, otherwise null 
	 */
	public ResultSet doQuery(String statement, Statement con);

	/**
	 * execute an update statement
	 * @param update - the update sql statement
	 * @return - the number of rows affected on success, -1 on error
	 */
	public int doUpdate(String update);

	
	/**
     * execute an update statement
 	 * @param update - the update sql statement
 	 * @param sel the statement to use (connection). The createStatement() function may be used to get a dedicated select statement
 	 * @return - the number of rows affected on success, -1 on error
	 */
	public int doUpdate(String update, Statement sel);

	/**
	 * get the last SQLException that was detected
	 * @return the most recent SQLException 
	 */
	public SQLException getLastSQLException();
}
