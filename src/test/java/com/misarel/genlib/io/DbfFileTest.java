/*
 * Checks DbfFile in three ways: its main prints a hand-built dBase file, files it writes read back
 * and keep the standard header layout, and date and logical fields added through addField
 * round-trip. The hand-built file is assembled byte by byte as a 32-byte header, one 32-byte
 * descriptor per field and a terminator, followed by fixed-width records.
 */
package com.misarel.genlib.io;

import static org.junit.Assert.*;

import com.misarel.genlib.MainRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DbfFileTest {

   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Writes a 32-byte field descriptor with the name from offset 0 and NUL bytes after it, the
    * type at 11, the length at 16 and the decimals at 17.
    */
   static void field(ByteArrayOutputStream out, String name, char type, int len, int dec) {
      byte[] f = new byte[32];
      System.arraycopy(name.getBytes(), 0, f, 0, name.length());
      f[11] = (byte)type;
      f[16] = (byte)len;
      f[17] = (byte)dec;
      out.write(f, 0, 32);
   }

   /**
    * Left-aligns s in n characters padded with spaces; s must be no longer than n.
    */
   static String pad(String s, int n) {
      char[] c = new char[n];
      Arrays.fill(c, ' ');
      s.getChars(0, s.length(), c, 0);
      return new String(c);
   }

   @Test public void mainPrintsAStandardDbaseFile() throws Exception {
      // Each record is a one-byte flag, written below as a leading space, plus the field widths
      // 10, 5 and 200, which gives 216.
      int recSize = 1 + 10 + 5 + 200;
      // The header, three descriptors and the 0x0D terminator add up to 32 + 96 + 1 = 129.
      int headSize = 32 + 3 * 32 + 1;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] h = new byte[32];
      h[0] = 3; h[1] = 120; h[2] = 5; h[3] = 17;
      h[4] = 2;                                           // two records, little-endian
      // Sizes are stored low byte first, so 129 is written as 129, 0 and 216 as 216, 0.
      h[8] = (byte)headSize; h[9] = (byte)(headSize >> 8);
      h[10] = (byte)recSize; h[11] = (byte)(recSize >> 8);
      out.write(h, 0, 32);
      field(out, "NAME", 'C', 10, 0);
      field(out, "VALUE", 'N', 5, 1);
      field(out, "NOTE", 'C', 200, 0);
      out.write(0x0D);
      out.writeBytes((" " + pad("alpha", 10) + "  1.5" + pad("first note", 200)).getBytes());
      out.writeBytes((" " + pad("beta", 10) + " 22.0" + pad("second note", 200)).getBytes());
      File f = tmp.newFile("t.dbf");
      Files.write(f.toPath(), out.toByteArray());

      String printed = MainRunner.run(null, DbfFile.class, f.getPath());
      // "216 bytes/record" is recSize read back. The numeric VALUE field prints its length and
      // decimals as 5.1.
      assertTrue(printed, printed.contains("2 records, 216 bytes/record"));
      assertTrue(printed, printed.contains("NOTE   C   200"));
      assertTrue(printed, printed.contains("VALUE   N   5.1"));
      assertTrue(printed, printed.contains("alpha       1.5first note"));
      assertTrue(printed, printed.contains("beta       22.0second note"));
   }

   @Test public void writesFilesThatReadBackAndAreStandard() throws Exception {
      String name = tmp.newFile("w.dbf").getPath();
      DbfFile w = new DbfFile(name, "w");
      w.addStringField("NAME", 10);
      w.addNumberField("VALUE", 6, 2);
      w.addStringField("NOTE", 150);
      w.setFieldString(0, "one");
      w.setFieldDouble(1, 3.25);
      w.setFieldString(2, "long text");
      w.writeRecord();
      w.setFieldString(0, "two");
      w.setFieldDouble(1, -1.5);
      w.writeRecord();
      w.close();

      byte[] raw = Files.readAllBytes(new File(name).toPath());
      // The third descriptor starts at 32 + 2 * 32 = 96, and its length byte sits 16 bytes into
      // it.
      assertEquals(150, raw[32 + 2 * 32 + 16] & 0xFF);    // the NOTE field's length byte
      assertEquals(0x0D, raw[32 + 3 * 32]);                  // the header's terminator

      DbfFile r = new DbfFile(name, "r");
      assertEquals(2, r.numRecords);
      assertEquals(150, r.field[2].length);
      r.readRecord(1);
      assertEquals("two", r.getFieldString(0).trim());
      assertEquals(-1.5, r.getFieldDouble(1), 1e-9);
      r.close();

      // rw mode rewrites record 0 in place; the NOTE field, left unset here, must keep its long
      // text.
      DbfFile rw = new DbfFile(name, "rw");
      rw.readRecord(0);
      rw.setFieldDouble(1, 7.75);
      rw.writeRecord(0);
      rw.close();
      r = new DbfFile(name, "r");
      r.readRecord(0);
      assertEquals(7.75, r.getFieldDouble(1), 1e-9);
      assertEquals("long text", r.getFieldString(2).trim());
      r.close();
   }

   @Test public void dateAndLogicalFieldsThroughAddField() throws Exception {
      String name = tmp.newFile("d.dbf").getPath();
      DbfFile w = new DbfFile(name, "w");
      w.addStringField("CITY", 10);
      w.addField(w.new DbfField("FOUNDED", (byte)'D', 8));
      w.addField(w.new DbfField("CAPITAL", (byte)'L', 1));
      w.setFieldString(0, "Albany");
      w.setFieldString(1, "16140101");
      w.setFieldString(2, "T");
      w.writeRecord();
      w.close();

      byte[] raw = Files.readAllBytes(new File(name).toPath());
      // Byte 4 of the first descriptor comes right after the four letters of CITY.
      assertEquals(0, raw[32 + 4]);                                   // names padded with NUL
      DbfFile r = new DbfFile(name, "r");
      assertEquals("CITY", r.field[0].name);
      r.readRecord(0);
      assertEquals("Albany", r.getFieldString(0).trim());
      assertEquals("16140101", r.getFieldString(1));
      assertEquals("T", r.getFieldString(2));
      r.close();
   }
}
