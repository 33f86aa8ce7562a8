/*
 * Tests start an AdeptMain from a config file written into a temporary folder, then drive it with
 * text that a CommandReader splits into commands, checking the result string of the last command.
 * They cover properties set in an ADEPT block, CONFIG_INIT sending the SYSTEM block to another
 * block, variables, SCRIPT, tool loading and unloading, the -script option and a display manager
 * built from the shipped config. The adept.dir system property is set once, before any test runs.
 */
package com.misarel.genlib.adept;

import static org.junit.Assert.*;

import com.misarel.genlib.awt.display.DefaultDisplayManager;
import com.misarel.genlib.map.DefaultMapper;
import com.misarel.genlib.transform.PointXY;
import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandReader;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdeptStartTest {

   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Runs once before every test in the class, so each AdeptMain built here sees adept.dir as the
    * relative folder adept.
    */
   @BeforeClass public static void adeptDir() {
      System.setProperty("adept.dir", "adept");
   }

   /**
    * Always writes cfg.ini in the temporary folder; TemporaryFolder.newFile refuses a name that
    * already exists, so a second call in one test needs the folder cleared first.
    */
   AdeptMain start(String cfg) throws Exception {
      File f = tmp.newFile("cfg.ini");
      Files.writeString(f.toPath(), cfg);
      return new AdeptMain(new String[] {"-config", f.getPath()});
   }

   /** Runs typed lines through a CommandReader into the program; returns the last result. */
   public static String type(AdeptMain m, String lines) throws Exception {
      // A newline is appended so the last typed line is ended like the others, even when the
      // caller's text has none.
      CommandReader in = new CommandReader(new StringReader(lines + "\n"));
      Object last = null;
      Command cmd;
      while ((cmd = in.readCommand()) != null) last = m.processCommand(cmd).getResult();
      // String concatenation turns a null, as when no command was read, into the text "null"
      // instead of throwing.
      return "" + last;
   }

   static void has(String result, String part) {
      // The whole result is the failure message, so a failed check shows what the program
      // answered.
      assertTrue(result, result.contains(part));
   }

   @Test public void configFileSetsPropertiesAndConfigInitReplacesAdeptBlock() throws Exception {
      AdeptMain m = start("ADEPT\n{\n   PROPERTY color blue\n}\n");
      assertEquals("blue", m.getProperty("color"));

      // Clears the folder so start can create cfg.ini a second time.
      tmp.delete(); tmp.create();
      // CONFIG_INIT SYSTEM OTHER in ADEPT_INIT makes OTHER the block that is read, so its green
      // must win over the blue in ADEPT.
      m = start("ADEPT_INIT\n{\n   CONFIG_INIT SYSTEM OTHER\n}\nADEPT\n{\n   PROPERTY color blue\n}\n"
                + "OTHER\n{\n   PROPERTY color green\n}\n");
      assertEquals("green", m.getProperty("color"));
   }

   @Test public void typedCommandsVariablesScriptsAndTools() throws Exception {
      AdeptMain m = start("ADEPT\n{\n}\n");
      // x is set on the first line and expanded in ${x}; an error naming nowhere.txt shows the
      // substitution happened before SCRIPT looked for the file.
      has(type(m, "x = nowhere.txt\nSCRIPT ${x}\n"), "nowhere.txt does not exist");

      File script = tmp.newFile("s.txt");
      Files.writeString(script.toPath(), "LOAD_TOOL com.misarel.genlib.anim.DefaultAnimationTool\n");
      has(type(m, "SCRIPT \"" + script.getPath() + "\""), "OK");
      has(type(m, "LIST_TOOLS"), "DefaultAnimationTool");
      has(type(m, "UNLOAD_TOOL com.misarel.genlib.anim.DefaultAnimationTool"), "OK");
      assertFalse(type(m, "LIST_TOOLS").contains("DefaultAnimationTool"));
      // An unknown command is answered by the router with an error result rather than by an
      // exception.
      has(type(m, "NO_SUCH_COMMAND"), "router: unknown command");
      // The script's last line now has no newline, to check that it is still read and run.
      Files.writeString(script.toPath(), "LOAD_TOOL com.misarel.genlib.anim.DefaultAnimationTool");   // no newline
      has(type(m, "SCRIPT " + script.getAbsolutePath()), "OK");                  // an unquoted path
      has(type(m, "LIST_TOOLS"), "DefaultAnimationTool");

      File spaced = new File(tmp.newFolder("a folder"), "s.txt");               // -script with a space
      Files.writeString(spaced.toPath(), "LOAD_TOOL com.misarel.genlib.anim.DefaultAnimationTool\n");
      File cfg = tmp.newFile("plain.ini");
      Files.writeString(cfg.toPath(), "ADEPT\n{\n}\n");
      // Replacing stdin with an empty stream lets the constructor finish once the script has run;
      // the finally block restores it even if the constructor throws.
      java.io.InputStream stdin = System.in;                                     // then reads stdin
      System.setIn(new java.io.ByteArrayInputStream(new byte[0]));
      try {
         m = new AdeptMain(new String[] {"-config", cfg.getPath(), "-script", spaced.getPath()});
      } finally {
         System.setIn(stdin);
      }
      // Exactly one instance of the tool shows that the script in a folder with a space in its
      // name was found and run once.
      assertEquals(1, m.getByClass("com.misarel.genlib.anim.DefaultAnimationTool").size());
   }

   @Test public void displayManagerAndMapperFromShippedConfig() throws Exception {
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      // The shipped config is found relative to the working directory.
      AdeptMain m = new AdeptMain(new String[] {"-config", "adept/adept_cfg.ini"});
      DefaultDisplayManager dm = (DefaultDisplayManager)m.getDisplayManager();
      assertTrue(dm.getFrame().isShowing());
      DefaultMapper mapper = (DefaultMapper)m.getByClass(AdeptMapper.class.getName()).get(0);
      assertEquals(5, mapper.getMapPane().getModel().size());

      // The size is copied into its own PointXY before the command, to compare with the size read
      // afterwards.
      PointXY before = new PointXY(mapper.getMapPane().getTransform().getCamera().getSize());
      has(type(m, "MAP MAP_SCALE 0.5"), "OK");
      PointXY after = mapper.getMapPane().getTransform().getCamera().getSize();
      // MAP_SCALE 0.5 halves each camera dimension: a width of 200 must become 100, within 0.001.
      assertEquals(before.x / 2, after.x, 1e-3);
      assertEquals(before.y / 2, after.y, 1e-3);
   }
}
