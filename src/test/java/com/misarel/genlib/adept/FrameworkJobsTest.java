/*
 * Tests ADEPT's framework on AdeptMain instances built from generated ADEPT blocks: switching
 * display layouts and the menus each shows, where TAB_FRAME and FRAME_TAB put a display, which tab
 * is activated after a removal, an animation tool driven by typed ANIM commands, log files,
 * conditional config sections, CMD, a vetoed exit and the output of Version's main. The four tests
 * that build windows are skipped on a headless system. start wraps its text in an ADEPT block,
 * writes it to a uniquely named file and builds an AdeptMain from that file; typed commands go
 * through AdeptStartTest.type.
 */
package com.misarel.genlib.adept;

import static org.junit.Assert.*;

import com.misarel.genlib.Version;
import com.misarel.genlib.anim.DefaultAnimationTool;
import com.misarel.genlib.awt.display.DefaultDisplayManager;
import com.misarel.genlib.awt.display.Display;
import com.misarel.genlib.awt.display.DisplayManager;
import com.misarel.genlib.awt.display.TabDisplayLayout;
import com.misarel.genlib.util.ConfigParam;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ADEPT's framework: display layouts, animation, logging, CMD, exit and the version. */
public class FrameworkJobsTest {

   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   AdeptMain start(String adeptBlock) throws Exception {
      // Set here on each start, since this class sets adept.dir nowhere else.
      System.setProperty("adept.dir", "adept");
      // The nanoTime suffix gives each call its own file name, so one test can call start several
      // times without newFile failing on an existing name.
      File f = tmp.newFile("cfg" + System.nanoTime() + ".ini");
      Files.writeString(f.toPath(), "ADEPT\n{\n" + adeptBlock + "}\n");
      return new AdeptMain(new String[] {"-config", f.getPath()});
   }

   /**
    * Collects the item texts of every top-level menu labelled menu, merging menus that share a
    * label and skipping null items such as separators; no matching menu gives an empty list.
    */
   static List<String> menuItems(JMenuBar bar, String menu) {
      List<String> items = new ArrayList<>();
      for (int i = 0; i < bar.getMenuCount(); i++) {
         JMenu m = bar.getMenu(i);
         if (m != null && m.getText().equals(menu))
            for (int j = 0; j < m.getItemCount(); j++)
               if (m.getItem(j) != null) items.add(m.getItem(j).getText());
      }
      return items;
   }

   @Test public void displayLayoutsMenusAndWindowKeys() throws Exception {
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      // The display manager gets all five layouts, a windows menu named "Windows" and fixed frame
      // bounds; the mapper gets a tab layout priority.
      AdeptMain m = start("LOAD_TOOL com.misarel.genlib.adept.AdeptDisplayManager\n{\n"
         + "DISPLAY_LAYOUT TAB MDI FRAME TAB_FRAME FRAME_TAB\nPROPERTY Window.menu.name Windows\n"
         + "WINDOW_X_LOC 10\nWINDOW_Y_LOC 20\nWINDOW_X_SIZE 700\nWINDOW_Y_SIZE 500\n}\n"
         + "LOAD_TOOL com.misarel.genlib.adept.AdeptMapper\n{\nPROPERTY tab.layout.priority 5\n}\n");
      DefaultDisplayManager dm = (DefaultDisplayManager)m.getDisplayManager();
      AdeptMapper mapper = (AdeptMapper)m.getByClass(AdeptMapper.class.getName()).get(0);
      // WINDOW_X_LOC 10, WINDOW_Y_LOC 20, WINDOW_X_SIZE 700 and WINDOW_Y_SIZE 500 must give the
      // frame the bounds (10, 20, 700, 500).
      assertEquals(new Rectangle(10, 20, 700, 500), dm.getFrame().getBounds());

      for (String key : new String[] {"TAB", "MDI", "FRAME", "TAB_FRAME", "FRAME_TAB"}) {
         // An instance initializer adds DISPLAY_LAYOUT key to a param named X; the outer
         // ConfigParam built from it is handed to the running manager to switch layouts.
         dm.setConfigParams(new ConfigParam(new ConfigParam("X"){{ addSubParam("DISPLAY_LAYOUT", key); }}));
         Component c = mapper.getMapContainer();
         JMenuBar bar = null;
         // Polls at most 50 times, each time draining the event queue and sleeping 20 ms, until
         // the map container is showing and its window has a menu bar; the window is looked up
         // again each round because a layout can move the container into another frame.
         for (int i = 0; i < 50 && (bar == null || !c.isShowing()); i++) {   // the frames settle on the event thread
            SwingUtilities.invokeAndWait(() -> { });
            Thread.sleep(20);
            bar = ((JFrame)SwingUtilities.getWindowAncestor(c)).getJMenuBar();
         }
         assertTrue(key, c.isShowing());
         // the layouts' own menus keep the name "Window"

         List<String> items = menuItems(bar, "Window");
         // Only the MDI and FRAME layouts add Cascade and Tile Vertically to the Window menu; the
         // three tab-based layouts must not add Cascade.
         if (key.equals("MDI") || key.equals("FRAME"))
            assertTrue(key + " " + items, items.contains("Cascade") && items.contains("Tile Vertically"));
         else
            assertFalse(key + " " + items, items.contains("Cascade"));
         // The menu named by Window.menu.name must list the mapper and the MDI layout entry under
         // every one of the five layouts.
         items = menuItems(bar, "Windows");
         assertTrue(key + " " + items, items.contains("AdeptMapper") && items.contains("MDI Display Layout"));
      }
   }

   @Test public void tabFrameDefaultsAndAnActiveLayoutBeforeFrame() throws Exception {
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      for (String key : new String[] {"TAB_FRAME", "FRAME_TAB"}) {
         // MDI_PREFERENCE on the mapper decides where it is placed under the combined layouts.
         AdeptMain m = start("LOAD_TOOL com.misarel.genlib.adept.AdeptDisplayManager\n{\nDISPLAY_LAYOUT " + key + "\n}\n"
            + "LOAD_TOOL com.misarel.genlib.adept.AdeptMapper\n{\nMDI_PREFERENCE\n}\n");
         AdeptMapper mapper = (AdeptMapper)m.getByClass(AdeptMapper.class.getName()).get(0);
         // Draining the event queue lets the placement finish before the window is checked.
         SwingUtilities.invokeAndWait(() -> { });
         boolean ownFrame = SwingUtilities.getWindowAncestor(mapper.getMapContainer()) != m.getDisplayManager().getFrame();
         // Under TAB_FRAME the mapper must sit in a window of its own, under FRAME_TAB in the
         // manager's main frame.
         assertEquals(key, key.equals("TAB_FRAME"), ownFrame);
      }
      // ACTIVE_LAYOUT picks the tab layout from three that are listed; the main frame must still
      // be shown.
      AdeptMain m = start("LOAD_TOOL com.misarel.genlib.adept.AdeptDisplayManager\n{\n"
         + "DISPLAY_LAYOUT TAB MDI FRAME\nACTIVE_LAYOUT Tab_Display_Layout\n}\n");
      assertTrue(m.getDisplayManager().getFrame().isShowing());
   }

   /**
    * A minimal Display: a fixed JPanel and the given name, with every other method doing nothing
    * or returning null.
    */
   static Display panel(String name) {
      JPanel p = new JPanel();
      return new Display() {
         public void setDisplayManager(DisplayManager m) { }
         public JComponent getDisplay() { return p; }
         public String getName() { return name; }
         public void setActive(boolean active) { }
         public Object getProperty(String key) { return null; }
         public void isClosing() { }
      };
   }

   @Test public void removingTheSelectedTabActivatesOnlyTheTabInItsPlace() throws Exception {
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      List<String> seen = new ArrayList<>();
      // All Swing work runs on the event thread; invokeAndWait makes the assertions run only after
      // it is done.
      SwingUtilities.invokeAndWait(() -> {
         DefaultDisplayManager dm = new DefaultDisplayManager() {
            // Records the name of each activated display and ignores null activations.
            public synchronized void displayActivated(Display d) { if (d != null) seen.add(d.getName()); }
         };
         TabDisplayLayout tabs = new TabDisplayLayout(dm);
         dm.addDisplayLayout(tabs);
         dm.setDisplayLayout(tabs);
         Display a = panel("A"), b = panel("B"), c = panel("C");
         dm.addDisplay(a);
         dm.addDisplay(b);
         dm.addDisplay(c);
         // B is made the selected tab and the log is cleared, so only activations caused by
         // removing B are counted.
         tabs.setActive(b);
         seen.clear();
         dm.removeDisplay(b);
         // Disposing the frame keeps its window from outliving the test.
         dm.getFrame().dispose();
      });
      // Removing the selected B must activate C, which takes its place, and must not activate B
      // again.
      assertFalse(seen.toString(), seen.contains("B"));
      assertTrue(seen.toString(), seen.contains("C"));
   }

   @Test public void animationPlaysToTheStopTimeAndFeedsTheMapper() throws Exception {
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      // The mapper's ANIMATION_MANAGER names the animation tool class, and the tool's
      // COMMAND_PREFIX ANIM sends typed lines starting with ANIM to it.
      AdeptMain m = start("LOAD_TOOL com.misarel.genlib.adept.AdeptDisplayManager\n"
         + "LOAD_TOOL com.misarel.genlib.adept.AdeptMapper\n{\n"
         + "ANIMATION_MANAGER com.misarel.genlib.anim.DefaultAnimationTool\n}\n"
         + "LOAD_TOOL com.misarel.genlib.anim.DefaultAnimationTool\n{\nCOMMAND_PREFIX ANIM\n}\n");
      DefaultAnimationTool anim = (DefaultAnimationTool)m.getByClass(DefaultAnimationTool.class.getName()).get(0);
      AdeptMapper mapper = (AdeptMapper)m.getByClass(AdeptMapper.class.getName()).get(0);
      // The mapper must hold the very tool instance that was loaded.
      assertSame(anim, mapper.animManager);

      // A ten-minute window stepped by 60000 ms takes ten steps from 00:00:00 to 00:10:00; WAIT
      // returns once play has finished.
      String r = AdeptStartTest.type(m, "ANIM START_TIME 2020-01-01 00:00:00\nANIM STOP_TIME 2020-01-01 00:10:00\n"
         + "ANIM INC 60000\nANIM RESET\nANIM PLAY\nANIM WAIT");
      assertTrue(r, r.startsWith("OK WAIT"));
      SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      // After play the time rests on the stop time and playing has stopped.
      assertEquals("2020-01-01 00:10:00", f.format(anim.getTime()));
      assertFalse(anim.isPlaying());
      assertTrue(AdeptStartTest.type(m, "ANIM RESET").startsWith("OK"));

      List<String> seen = new ArrayList<>();
      // The observer records every time the tool pushes to its animatables.
      anim.addAnimatable(new com.misarel.genlib.anim.Animatable() {
         public String getName() { return "observer"; }
         public void setCurrentTime(java.util.Date d) { seen.add(f.format(d)); }
         public void setTimeBounds(com.misarel.genlib.util.TimeBound b) { }
         public com.misarel.genlib.util.TimeBound getPreferredTimeBounds() { return null; }
         public void setActive(boolean active) { }
      });
      AdeptStartTest.type(m, "ANIM STEP\nANIM RESET\nANIM END");
      // STEP moves one increment to 00:01:00, RESET goes back to the start and END jumps to the
      // stop time, giving exactly these three times in order.
      assertEquals(List.of("2020-01-01 00:01:00", "2020-01-01 00:00:00", "2020-01-01 00:10:00"), seen);
      AdeptStartTest.type(m, "UNLOAD_TOOL com.misarel.genlib.anim.DefaultAnimationTool");
      r = AdeptStartTest.type(m, "ANIM INC 5");
      // Once the tool is unloaded its ANIM prefix is no longer routed, so the router reports an
      // unknown command.
      assertTrue(r, r.contains("router: unknown command"));
   }

   @Test public void logDirNameModeAndLevel() throws Exception {
      File dir = tmp.newFolder("logs");
      // LOG_MODE INDEX and LOG_LEVEL INFO decide the file name form and which entries are written.
      AdeptMain m = start("LOG_NAME testlog\nLOG_MODE INDEX\nLOG_LEVEL INFO\nLOG_DIR " + dir + "\n");
      m.getLogEntry("testlog").debug("a debug line");
      m.getLogEntry("testlog").info("an info line");
      File[] files = dir.listFiles();
      assertEquals(1, files.length);
      // The name must be a four-digit year, month and day, the log name, a number and .log,
      // separated by dots.
      assertTrue(files[0].getName(), files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d\\.testlog\\.\\d+\\.log"));
      String text = Files.readString(files[0].toPath());
      assertTrue(text, text.contains("an info line"));
      // At level INFO the info line is written and the debug line is dropped.
      assertFalse(text, text.contains("a debug line"));
   }

   @Test public void configIfCommandsAndExitVeto() throws Exception {
      // The system property read by the two <<if>> conditions below.
      System.setProperty("fw.test.mode", "on");
      // With fw.test.mode set to on only the == section applies, so a is set and b is not.
      AdeptMain m = start("<<if fw.test.mode == on>>\nPROPERTY a yes\nendif>>\n"
         + "<<if fw.test.mode != on>>\nPROPERTY b yes\nendif>>\n");
      assertEquals("yes", m.getProperty("a"));
      assertNull(m.getProperty("b"));

      // Neither CMD call may throw; their results are not checked.
      m.evalConfigParam(new ConfigParam("CMD", "EXEC"));                 // answers its own error
      m.evalConfigParam(new ConfigParam("CMD", "ROUTER_LOG_COMMANDS"));

      // The listener vetoes every change, so exit must throw a PropertyVetoException carrying its
      // message "no".
      m.addVetoableChangeListener(e -> { throw new PropertyVetoException("no", e); });
      try {
         m.exit();
         fail("exit was not vetoed");
      } catch (PropertyVetoException e) {
         assertEquals("no", e.getMessage());
      }
   }

   @Test public void versionMain() throws Exception {
      PrintStream old = System.out;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Captures what Version.main prints; the finally block restores System.out.
      System.setOut(new PrintStream(out, true));
      try {
         // Each argument set prints one line.
         for (String[] args : new String[][] {{"-num"}, {"-num1"}, {"-num2"}, {"-build"}, {"-cvs", "-num"}})
            Version.main(args);
      } finally {
         System.setOut(old);
      }
      // Expected lines: -num gives 3.0.0, -num1 3, -num2 3.0, -build the build constant, and -cvs
      // -num 3_0_0 with underscores; carriage returns are removed so Windows line endings also
      // match.
      assertEquals("3.0.0\n3\n3.0\n" + Version.VERSION_BUILD + "\n3_0_0\n", out.toString().replace("\r", ""));
   }
}
