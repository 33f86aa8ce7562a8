/*
 * Exercises DefaultSqlDB against an in-memory H2 database. It also runs BasicSql's main twice,
 * once with statements fed on standard input and once with a query given on the command line.
 */
package com.misarel.genlib.db;

import static org.junit.Assert.*;

import com.misarel.genlib.MainRunner;
import com.misarel.genlib.util.BasicSql;

import java.sql.ResultSet;

import org.junit.Test;

public class DefaultSqlDBTest {

   @Test public void queriesUpdatesMetadataAndErrors() throws Exception {
      // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after disconnect, so the reconnecting
      // query still finds the inserted row.
      DefaultSqlDB db = new DefaultSqlDB("org.h2.Driver", "jdbc:h2:mem:sqldb;DB_CLOSE_DELAY=-1", "sa", "");
      assertTrue(db.connected());
      assertEquals(0, db.doUpdate("create table items(id int, label varchar(10))"));
      assertEquals(1, db.doUpdate("insert into items values(1, 'one')"));
      ResultSet rs = db.doQuery("select label from items where id = 1");
      assertTrue(rs.next());
      assertEquals("one", rs.getString(1));
      // H2 stores unquoted names in upper case, which is why ITEMS and LABEL are given that way.
      assertTrue(db.doesTableExist("ITEMS"));
      assertTrue(db.doesColumnExist("ITEMS", "LABEL"));
      assertFalse(db.doesColumnExist("ITEMS", "NOPE"));
      // A failing query returns null and keeps its SQLException for later reading.
      assertNull(db.doQuery("select * from missing_table"));
      assertNotNull(db.getLastSQLException());
      db.disconnect();
      assertFalse(db.connected());
      rs = db.doQuery("select count(*) from items");                 // reconnects
      assertTrue(rs.next());
      assertEquals(1, rs.getInt(1));
   }

   @Test public void basicSqlMainReadsStatementsFromStdin() throws Exception {
      // Lines starting with # are comments, and a trailing backslash joins the next line. The bad
      // line reports an error while the statements after it still run.
      String out = MainRunner.run("create table t(id int, name varchar(10))\n"
         + "insert into t values(1, 'one')\n# a comment\ninsert into t values(2, \\\n 'two')\n"
         + "not a statement\nselect * from t\n", BasicSql.class,
         "driver=org.h2.Driver", "url=jdbc:h2:mem:x;DB_CLOSE_DELAY=-1", "user=sa");
      assertTrue(out, out.contains("ID\tNAME\n1\tone\n2\ttwo"));
      assertTrue(out, out.contains("ERROR: Statement execution exception"));
      // The arguments after query= form select 6*7, and silent with noheader leaves only the value
      // on output.
      out = MainRunner.run(null, BasicSql.class, "silent", "driver=org.h2.Driver", "url=jdbc:h2:mem:y",
         "noheader", "query=select", "6*7");
      assertEquals("42", out.trim());
   }
}
