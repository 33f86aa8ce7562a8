/*
 * Builds a fresh AdeptMain before each test from a generated config whose mapper reads three small
 * data files written to the temporary folder, names one file that does not exist, takes an extra
 * Rings layer from a second block through INIT_CONFIG_BLOCK and loads eight map tools. Tests check
 * the resulting layers, typed MAP commands and their effect on the camera, zoom history, layer
 * order and names, saved images, tool unload and reload, what reaches the screen, and
 * SimpleLayerTool's objects with their save and restore. Every test is skipped on a headless
 * system. map prefixes a command with MAP and runs it through AdeptStartTest.type; layer finds a
 * layer by its shown name.
 */
package com.misarel.genlib.adept;

import static org.junit.Assert.*;

import com.misarel.genlib.map.DefaultMapPane;
import com.misarel.genlib.map.DefaultMapper;
import com.misarel.genlib.map.LayerModel;
import com.misarel.genlib.map.MapLayer;
import com.misarel.genlib.map.PropertiesDialog;
import com.misarel.genlib.map.layers.AbstractFilteredLayer;
import com.misarel.genlib.map.layers.RangeRingsLayer;
import com.misarel.genlib.map.layers.SimpleLinesLayer;
import com.misarel.genlib.map.layers.SimplePointsLayer;
import com.misarel.genlib.map.layers.SimplePolygonsLayer;
import com.misarel.genlib.map.tools.SimpleLayerTool;
import com.misarel.genlib.transform.Camera;
import com.misarel.genlib.transform.PointXY;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The map window, its layers and its tools, loaded from a config as ADEPT loads them. */
public class MapJobsTest {

   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Both fields are set afresh by start before every test.
    */
   AdeptMain main;
   DefaultMapper mapper;

   /**
    * Simple class names under com.misarel.genlib.map.tools, separated by spaces; used both to
    * build the config and to unload and reload each tool.
    */
   static final String TOOLS = "ZoomTool StatusBarTool LayerPanel PropertiesDialogTool FilterDialogTool "
      + "MenuSeparatorTool SaveImage SimpleLayerTool";

   @Before public void start() throws Exception {
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      System.setProperty("adept.dir", "adept");
      File dir = tmp.getRoot();
      // A header line starting with #, then one point per line as name, latitude and longitude.
      Files.writeString(new File(dir, "pts.txt").toPath(), "#Name Lat Lon\nA 40 -74\nB 41 -75\n");
      // Each object starts with a line ## plus its name, the prefix set by NEW_OBJECT_PREFIX
      // below.
      Files.writeString(new File(dir, "lines.txt").toPath(), "##L1\n 40 -74\n 41 -75\n##L2\n 30 -80\n 31 -81\n 32 -80\n");
      // A single object P1 whose three points are read as a polygon because the block sets
      // IS_POLYGONAL TRUE.
      Files.writeString(new File(dir, "polys.txt").toPath(), ".P1\n 30 -80\n 31 -81\n 32 -80\n");
      // Points has visible in its DEFAULT_LAYER_SETTINGS and color red in LAYER_SETTINGS; the
      // block name Coast_Lines shows up as the layer name "Coast Lines".
      StringBuilder cfg = new StringBuilder("ADEPT\n{\n"
         + "LOAD_TOOL com.misarel.genlib.adept.AdeptDisplayManager\n{\nDISPLAY_LAYOUT TAB\n}\n"
         + "LOAD_TOOL com.misarel.genlib.adept.AdeptMapper\n{\nINIT_CONFIG_BLOCK MAPPER_MORE\nMAP_LAYERS\n{\n"
         + "Points\n{\nLOADER_CLASS com.misarel.genlib.map.layers.SimplePointsFile\n{\nDATA_FILE " + dir + "/pts.txt\n"
         + "DEFAULT_LAYER_SETTINGS\n{\nvisible TRUE\n}\n}\nLAYER_SETTINGS\n{\ncolor red\n}\n}\n"
         + "Coast_Lines\n{\nLOADER_CLASS com.misarel.genlib.map.layers.SimpleLinesFile\n{\nDATA_FILE " + dir + "/lines.txt\n"
         + "NEW_OBJECT_PREFIX ##\n}\n}\n"
         + "Polys\n{\nLOADER_CLASS com.misarel.genlib.map.layers.SimpleLinesFile\n{\nDATA_FILE " + dir + "/polys.txt\n"
         + "IS_POLYGONAL TRUE\n}\n}\n"
         + "Missing\n{\nLOADER_CLASS com.misarel.genlib.map.layers.SimplePointsFile\n{\nDATA_FILE " + dir + "/none.txt\n}\n}\n}\n");
      // Adds one LOAD_MAP_TOOL line for each of the eight tools.
      for (String t : TOOLS.split(" ")) cfg.append("LOAD_MAP_TOOL com.misarel.genlib.map.tools.").append(t).append("\n");
      // MAPPER_MORE is the block named by INIT_CONFIG_BLOCK; it adds the Rings layer by
      // LAYER_CLASS instead of a loader.
      cfg.append("}\n}\nMAPPER_MORE\n{\nMAP_LAYERS\n{\nRings\n{\nLAYER_CLASS com.misarel.genlib.map.layers.RangeRingsLayer\n"
         + "LAYER_SETTINGS\n{\nvisible TRUE\n}\n}\n}\n}\n");
      File f = tmp.newFile("cfg.ini");
      Files.writeString(f.toPath(), cfg.toString());
      // The missing none.txt makes the loader open dialogs titled "Read Layers Data File" that
      // nobody closes in a test; this thread checks every 50 ms for up to 400 rounds, about 20
      // seconds, and disposes each one on the event thread.
      Thread closer = new Thread(() -> {                            // the loader's messages on none.txt
         for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows())
               if (w instanceof JDialog && w.isShowing() && "Read Layers Data File".equals(((JDialog)w).getTitle()))
                  SwingUtilities.invokeLater(w::dispose);
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
         }
      });
      closer.start();
      main = new AdeptMain(new String[] {"-config", f.getPath()});
      // Stops the watcher once the constructor returns; its next sleep throws
      // InterruptedException, which ends the thread.
      closer.interrupt();
      mapper = (DefaultMapper)main.getByClass(AdeptMapper.class.getName()).get(0);
   }

   String map(String cmd) throws Exception {
      return AdeptStartTest.type(main, "MAP " + cmd);
   }

   /**
    * Linear search by getName; returns null when no layer matches, which the removal tests rely
    * on.
    */
   MapLayer layer(String name) {
      LayerModel m = mapper.getMapPane().getModel();
      for (int i = 0; i < m.size(); i++) if (m.get(i).getName().equals(name)) return m.get(i);
      return null;
   }

   @Test public void layersFromTheMapLayersBlocks() throws Exception {
      LayerModel m = mapper.getMapPane().getModel();
      // Four layers: Points, Coast Lines, Polys and Rings.
      assertEquals(4, m.size());                                  // no layer twice, none for none.txt
      SimplePointsLayer pts = (SimplePointsLayer)layer("Points");
      assertTrue(pts.isVisible());
      // The red from LAYER_SETTINGS must win, while visible still comes from the defaults block.
      assertEquals(Color.red, pts.getProperty("color"));                    // LAYER_SETTINGS over the defaults
      assertEquals(2, pts.getObjectNames().size());
      SimpleLinesLayer lines = (SimpleLinesLayer)layer("Coast Lines");
      // With ## as the prefix the lines file splits into L1 and L2.
      assertEquals("[L1, L2]", "" + lines.getObjectNames());     // a two-character prefix
      // IS_POLYGONAL gives a polygons layer instead of a lines layer.
      assertTrue(layer("Polys") instanceof SimplePolygonsLayer);

      RangeRingsLayer rings = (RangeRingsLayer)layer("Rings");
      assertTrue(rings.isVisible());
      // The message argument is evaluated first, so rings at 40/-74 with spacing 100 and count 3
      // are added before the ones at 30/-80, whose result must start with OK.
      assertTrue(map("ADD_RANGE_RINGS 40 -74 100 3"), map("ADD_RANGE_RINGS 30 -80").startsWith("OK"));
      // A ring set is stored under the key Ring_ plus latitude/longitude written as doubles.
      assertTrue(rings.hasProperty("Ring_40.0/-74.0"));
      map("REMOVE_RANGE_RINGS 40 -74");
      assertFalse(rings.hasProperty("Ring_40.0/-74.0"));
      // CLEAR_RANGE_RINGS must remove every ring set still there, here the one at 30/-80.
      map("CLEAR_RANGE_RINGS");
      assertFalse(rings.hasProperty("Ring_30.0/-80.0"));
   }

   @Test public void mapperCommands() throws Exception {
      Camera cam = mapper.getMapPane().getTransform().getCamera();
      assertTrue(map("MAP_CENTER 40 -74").startsWith("OK"));
      assertTrue(map("CAMERA SIZE 200 100").startsWith("OK"));
      assertEquals(200, cam.getSize().x, 1e-3);
      // CAMERA without arguments answers with an error text instead of throwing.
      assertTrue(map("CAMERA").contains("missing CAMERA arguments"));
      assertTrue(map("MAP_SIZE 300 200").startsWith("OK"));
      // LAYERCMD passes the rest of the line to the named layer.
      assertTrue(map("LAYERCMD Rings ADD_RANGE_RINGS 40 -74").startsWith("OK"));
      assertTrue(layer("Rings").hasProperty("Ring_40.0/-74.0"));
      map("LAYERCMD Rings ADD_RANGE_RINGS 41 -74 50");                          // spacing without a count
      // A spacing of 50 with no count is stored as latitude, longitude, spacing and a count of 3.
      assertEquals("41.0,-74.0,50,3", layer("Rings").getProperty("Ring_41.0/-74.0"));
      // TOOLCMD passes the rest of the line to the named tool.
      assertTrue(map("TOOLCMD Status_Bar_Tool SET_STATUS hi").startsWith("OK"));
      assertTrue(map("LAYERCMD Nothing X").contains("Unknown layer"));
   }

   @Test public void mapTools() throws Exception {
      Camera cam = mapper.getMapPane().getTransform().getCamera();
      PointXY start = new PointXY(cam.getSize());
      // ZOOM_TO takes four numbers and must change the camera size.
      map("ZOOM_TO -80 45 -70 35");
      PointXY zoomed = new PointXY(cam.getSize());
      assertNotEquals(start.x, zoomed.x, 1e-3);
      // UNDO_ZOOM must restore the earlier width and REDO_ZOOM the zoomed one, each within 0.001.
      map("UNDO_ZOOM");
      assertEquals(start.x, cam.getSize().x, 1e-3);
      map("REDO_ZOOM");
      assertEquals(zoomed.x, cam.getSize().x, 1e-3);
      map("RESET_ZOOM");

      assertTrue(map("SET_STATUS ready").startsWith("OK"));
      // TOP moves the layer to index 0 of the model.
      assertTrue(map("MOVE_LAYER Coast_Lines TOP").startsWith("OK"));
      assertEquals("Coast Lines", mapper.getMapPane().getModel().get(0).getName());
      assertTrue(map("RENAME_LAYER Polys Shapes").startsWith("OK"));
      assertTrue(map("REMOVE_LAYER Coast_Lines").startsWith("OK"));
      assertNull(layer("Coast Lines"));

      // the dialogs open with no Frame owner
      new PropertiesDialog(null, "Properties", false, mapper.getMapPane()).dispose();

      File gif = new File(tmp.getRoot(), "m.gif"), jpg = new File(tmp.getRoot(), "m.jpg");
      // The paths are quoted because a temporary path may contain spaces.
      assertTrue(map("SAVE_GIF \"" + gif + "\"").startsWith("OK"));
      assertTrue(map("SAVE_JPG \"" + jpg + "\"").startsWith("OK"));
      BufferedImage g = ImageIO.read(gif), j = ImageIO.read(jpg);
      // Both saved images must have the canvas's width and height.
      assertEquals(mapper.getMapPane().getCanvas().getWidth(), j.getWidth());
      assertEquals(g.getWidth(), j.getWidth());
      assertEquals(mapper.getMapPane().getCanvas().getHeight(), g.getHeight());
      // a pane with no layers clears what was drawn before and draws its border
      DefaultMapPane bare = new DefaultMapPane();
      bare.setSize(60, 40);
      // The image is filled red first, so any pixel the pane paints can be told apart.
      BufferedImage old = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
      java.awt.Graphics2D og = old.createGraphics();
      og.setColor(Color.RED);
      og.fillRect(0, 0, 60, 40);
      bare.paint(og);
      // (30, 20) is the centre of the 60 by 40 image and (0, 0) its corner.
      assertEquals(bare.getBackground().getRGB(), old.getRGB(30, 20));
      assertNotEquals(old.getRGB(30, 20), old.getRGB(0, 0));

      // Each tool is unloaded and loaded again by its full class name, and both commands must
      // answer OK.
      for (String t : TOOLS.split(" ")) {
         String c = "com.misarel.genlib.map.tools." + t;
         assertTrue(t, map("UNLOAD_MAP_TOOL " + c).startsWith("OK"));
         assertTrue(t, map("LOAD_MAP_TOOL " + c).startsWith("OK"));
      }
      // The status bar must work again after its tool was reloaded.
      assertTrue(map("SET_STATUS again").startsWith("OK"));
   }

   /**
    * Two empty event-thread runs, a toolkit sync and a 300 ms pause give pending painting time to
    * reach the screen before the Robot grabs the component's on-screen rectangle.
    */
   BufferedImage screen(Component c) throws Exception {
      SwingUtilities.invokeAndWait(() -> { });
      SwingUtilities.invokeAndWait(() -> { });
      Toolkit.getDefaultToolkit().sync();
      Thread.sleep(300);
      return new Robot().createScreenCapture(new Rectangle(c.getLocationOnScreen(), c.getSize()));
   }

   /**
    * Compares all pixels row by row; images of different sizes give arrays of different lengths
    * and so compare unequal.
    */
   static boolean same(BufferedImage a, BufferedImage b) {
      return Arrays.equals(a.getRGB(0, 0, a.getWidth(), a.getHeight(), null, 0, a.getWidth()),
         b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth()));
   }

   /**
    * Looks only at the labels of the frame's top-level menus.
    */
   static boolean hasMenu(JFrame f, String name) {
      for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++)
         if (name.equals(f.getJMenuBar().getMenu(i).getText())) return true;
      return false;
   }

   @Test public void typedChangesShowOnScreen() throws Exception {
      Component canvas = mapper.getMapPane().getCanvas();
      BufferedImage before = screen(canvas);
      assertTrue(map("MAP_CENTER 25 -100").startsWith("OK"));
      // Centering the map must change what is on screen without a REPAINT command.
      assertFalse(same(before, screen(canvas)));                       // without a REPAINT

      assertTrue(map("SET_STATUS \"all clear\"").startsWith("OK"));
      JTextField status = null;
      // Finds the status field anywhere in the main frame by the text just set.
      for (JTextField t : all(main.getDisplayManager().getFrame(), JTextField.class))
         if ("all clear".equals(t.getText())) status = t;
      JTextField shown = status;
      SwingUtilities.invokeAndWait(() -> { });
      // A width over 20 pixels shows the field has been laid out to display its text.
      assertTrue(shown.getWidth() > 20);

      JFrame f = main.getDisplayManager().getFrame();
      map("UNLOAD_MAP_TOOL com.misarel.genlib.map.tools.SaveImage");
      SwingUtilities.invokeAndWait(() -> { });
      // Unloading SaveImage must remove its Image menu from the frame's menu bar, and loading it
      // again must bring the menu back.
      assertFalse(hasMenu(f, "Image"));
      map("LOAD_MAP_TOOL com.misarel.genlib.map.tools.SaveImage");
      SwingUtilities.invokeAndWait(() -> { });
      assertTrue(hasMenu(f, "Image"));
   }

   /**
    * Depth-first search that collects every component of the given type, nested containers
    * included.
    */
   static <T> List<T> all(Container c, Class<T> type) {
      List<T> found = new ArrayList<>();
      for (Component k : c.getComponents()) {
         if (type.isInstance(k)) found.add(type.cast(k));
         if (k instanceof Container) found.addAll(all((Container)k, type));
      }
      return found;
   }

   @Test public void simpleLayerToolObjectsAndPersistence() throws Exception {
      // Creates the layer Extra of type point holding object P1.
      assertTrue(map("ADD_MAP_LAYER_OBJECT Extra point P1 -100 30").startsWith("OK"));
      SimplePointsLayer extra = (SimplePointsLayer)layer("Extra");
      assertEquals(-100, ((PointXY)extra.getPointData().get(0)).x, 1e-3);   // lon before lat
      assertEquals(30, ((PointXY)extra.getPointData().get(0)).y, 1e-3);
      assertTrue(map("SET_MAP_LAYER_PROPERTY Extra point color blue").startsWith("OK"));
      assertEquals(Color.blue, extra.getProperty("color"));

      // The first SimpleLayerTool that the mapper holds.
      SimpleLayerTool tool = (SimpleLayerTool)mapper.getByClass(SimpleLayerTool.class.getName()).get(0);
      Map saved = new HashMap();
      // Fills the raw map with the tool's state, which is restored after the layer is removed.
      tool.getSerializableData(saved);
      map("REMOVE_MAP_LAYER Extra point");
      assertNull(layer("Extra"));
      // Restoring must rebuild Extra with its object P1 and its blue color.
      tool.setUnserializedData(saved);
      AbstractFilteredLayer back = (AbstractFilteredLayer)layer("Extra");
      assertEquals("[P1]", "" + back.getObjectNames());
      assertEquals(Color.blue, back.getProperty("color"));
   }
}
