/*
 * Feeds configuration text through a StringReader into DefaultConfigManager and checks the parsed
 * ConfigParam tree. It covers named values, nested blocks in braces, block and inline comments,
 * quoted values, property definition and substitution, and including a file from the temporary
 * folder. The second test merges one parsed root into a copy of another.
 */
package com.misarel.genlib.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefaultConfigManagerTest {

   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   @Test public void readsBlocksCommentsQuotesIncludesAndProperties() throws Exception {
      File inc = tmp.newFile("inc.ini");
      Files.writeString(inc.toPath(), "INCLUDED yes\n");
      // DEEP's value contains //, and the full value is expected back, so // inside a value does
      // not start a comment.
      String cfg = "\n<<property cfgtest.where=here>>\n"
         + "/* a comment\n   over lines */ TOP 1 /* and one inline */\n\n"
         + "BLOCK\n{\n   INNER\n   {\n      DEEP jdbc:h2://host/db\n   }\n"
         + "   QUOTED \"a b c\"\n   TWO a\"\"\"\"b\n   PLACE <cfgtest.where>\n}\n"
         + "<<include " + inc.getPath() + ">>\n";
      DefaultConfigManager cm = new DefaultConfigManager(new StringReader(cfg));

      assertEquals("1", cm.getConfigParam("TOP").getValue());
      ConfigParam blk = cm.getConfigParam("BLOCK");
      assertEquals("jdbc:h2://host/db", blk.getSubParam("INNER").getSubParam("DEEP").getValue());
      assertEquals("a b c", blk.getSubParam("QUOTED").getValue());
      assertTrue(blk.getSubParam("QUOTED").isSingleValued());
      assertEquals("a\"\"b", blk.getSubParam("TWO").getValue());             // each doubled quote gives one
      assertEquals("here", blk.getSubParam("PLACE").getValue());
      assertEquals("yes", cm.getConfigParam("INCLUDED").getValue());
   }

   @Test public void deepMergeTakesABlankValueAndGoesOn() throws Exception {
      // Merging sets A to the blank property value, replacing x with an empty string, and still
      // goes on to set B to 2.
      ConfigParam into = new ConfigParam(new DefaultConfigManager(new StringReader("A x\nB 1\n")).getRootConfigParam());
      into.mergeSubParamsDeep(new DefaultConfigManager(
         new StringReader("<<property cfgtest.blank=>>\nA <cfgtest.blank>\nB 2\n")).getRootConfigParam());
      assertEquals("", into.getSubParam("A").getValue());
      assertEquals("2", into.getSubParam("B").getValue());
   }
}
