/*
 * Loads ADEPT from a config file that names four database map layers over two H2 tables. It then
 * checks the points, lines and polygons each layer read, the name filter, and the layer commands
 * that drop and restore a database connection. The tables are filled once for the class in an
 * in-memory database kept alive by DB_CLOSE_DELAY=-1, so each layer's own connection sees the same
 * rows.
 */
package com.misarel.genlib.map.layers;

import static org.junit.Assert.*;

import com.misarel.genlib.adept.AdeptMain;
import com.misarel.genlib.adept.AdeptMapper;
import com.misarel.genlib.map.LayerModel;
import com.misarel.genlib.map.MapLayer;
import com.misarel.genlib.transform.ArrayXY;
import com.misarel.genlib.transform.PointXY;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The DB map layers loaded from ADEPT's config, against an H2 database. */
public class DatabaseLayersTest {

   static final String URL = "jdbc:h2:mem:maplayers;DB_CLOSE_DELAY=-1";

   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   @BeforeClass public static void fillDatabase() throws Exception {
      try (Connection c = DriverManager.getConnection(URL, "sa", "pw"); Statement s = c.createStatement()) {
         s.execute("create table pts(name varchar(10), lat double, lon double)");
         s.execute("create table lns(name varchar(10), sub int, lat double, lon double)");
         try (PreparedStatement p = c.prepareStatement("insert into pts values(?, ?, ?)")) {
            Object[][] rows = {{"JFK", 40.6, -73.8}, {"BOS", 42.4, -71.0}, {"LAX", 33.9, -118.4}};
            for (Object[] r : rows) {
               for (int i = 0; i < 3; i++) p.setObject(i + 1, r[i]);
               p.execute();
            }
         }
         try (PreparedStatement p = c.prepareStatement("insert into lns values(?, ?, ?, ?)")) {
            // Line A has sub-ids 1 and 2 with two points each. Line B has three points in sub-id
            // 1, and its first and last points have different longitudes.
            Object[][] rows = {{"A", 1, 30, -80}, {"A", 1, 31, -81}, {"A", 2, 32, -82}, {"A", 2, 33, -83},
               {"B", 1, 40, -90}, {"B", 1, 41, -91}, {"B", 1, 40, -92}};
            for (Object[] r : rows) {
               for (int i = 0; i < 4; i++) p.setObject(i + 1, r[i]);
               p.execute();
            }
         }
      }
   }

   /**
    * Builds one layer block: the layer name, then the layer class and its settings inside nested
    * braces. Every block points at the given table and at the name, lat and lon columns, and extra
    * settings are inserted before visible TRUE.
    */
   static String layer(String name, String cls, String table, String extra) {
      return name + "\n{\nLAYER_CLASS com.misarel.genlib.map.layers." + cls + "\n{\n"
         + "db.connection org.h2.Driver " + URL + " sa pw\ntable.name " + table + "\nid.column.name name\n"
         + "latitude.column.name lat\nlongitude.column.name lon\n" + extra + "visible TRUE\n}\n}\n";
   }

   /**
    * Returns the first layer with that name, or null if there is none.
    */
   MapLayer find(LayerModel m, String name) {
      for (int i = 0; i < m.size(); i++) if (m.get(i).getName().equals(name)) return m.get(i);
      return null;
   }

   @Test public void pointsLinesAndPolygonsFromTablesWithFilters() throws Exception {
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      System.setProperty("adept.dir", "adept");
      File cfg = tmp.newFile("db.ini");
      Files.writeString(cfg.toPath(), "ADEPT\n{\nLOAD_TOOL com.misarel.genlib.adept.AdeptDisplayManager\n"
         + "LOAD_TOOL com.misarel.genlib.adept.AdeptMapper\n{\nMAP_LAYERS\n{\n"
         + layer("Airports", "SimpleDBPointsLayer", "pts", "config.connection.supercedes false\n")
         + layer("Routes", "SimpleDBLinesLayer", "lns", "SUBID.COLUMN.NAME sub\nLINE.TYPE dashed\n")
         + layer("Areas", "SimpleDBPolygonsLayer", "lns", "")
         + layer("East", "SimpleDBPointsLayer", "pts", "filters JFK, B*\nuse.filters TRUE\n")
         + "}\n}\n}\n");
      AdeptMain main = new AdeptMain(new String[] {"-config", cfg.getPath()});
      // The mapper is the first loaded tool of the AdeptMapper class, and its map pane holds the
      // layers.
      AdeptMapper mapper = (AdeptMapper)main.getByClass(AdeptMapper.class.getName()).get(0);
      LayerModel m = mapper.getMapPane().getModel();

      SimpleDBPointsLayer airports = (SimpleDBPointsLayer)find(m, "Airports");
      assertEquals(3, airports.pointArray.size());
      PointXY jfk = airports.pointArray.getPoint(0);
      // x holds the longitude and y the latitude, stored as float, hence the float literals and
      // the tolerance.
      assertEquals(-73.8f, jfk.x, 1e-4);
      assertEquals(40.6f, jfk.y, 1e-4);

      SimpleDBLinesLayer routes = (SimpleDBLinesLayer)find(m, "Routes");
      assertEquals(2, routes.linesList.size());                      // A and B
      assertEquals(2, ((List<?>)routes.linesList.get(0)).size());   // A in two sub-lines
      // The key is written as LINE.TYPE in the config and read back as line.type.
      assertEquals("dashed", routes.getProperty("line.type"));

      List<?> area = (List<?>)((SimpleDBPolygonsLayer)find(m, "Areas")).getObjectCoordinates("B");
      ArrayXY poly = (ArrayXY)area.get(0);
      // B's rows start at longitude -90 and end at -92, so an equal first and last x means the
      // layer closed the ring with an added point.
      assertEquals(poly.getPoint(0).x, poly.getPoint(poly.size() - 1).x, 0f);   // closed

      SimpleDBPointsLayer east = (SimpleDBPointsLayer)find(m, "East");
      // JFK matches by name and B* matches BOS, so LAX is left out.
      assertEquals(List.of("JFK", "BOS"), east.filteredObjectNames);

      String r = com.misarel.genlib.adept.AdeptStartTest.type(main, "MAP LAYERCMD Airports DISCONNECT_DATABASE");
      assertTrue(r, r.startsWith("OK"));
      assertFalse(airports.getDatabase().connected());
      // The URL is quoted so that it passes as a single argument.
      r = com.misarel.genlib.adept.AdeptStartTest.type(main, "MAP LAYERCMD Airports CONNECT_DATABASE org.h2.Driver \"" + URL + "\" sa pw");
      assertTrue(r, r.startsWith("OK"));
      assertTrue(airports.getDatabase().connected());
   }
}
