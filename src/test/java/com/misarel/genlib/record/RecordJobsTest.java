/*
 * Exercises the record tables through two small fixtures: rec builds a Record from positional
 * values, and people builds a two-field ObjectTable of three rows. Tests call people again
 * whenever they need another table, so no test sees another's changes. The tests cover field
 * insertion and removal with values shifting between columns, multi-key sorting, lookup and
 * conditional update, fixed-width saving and loading through a temporary file, and a file-backed
 * table across reopening and cache overflow. They also cover the Swing table model over a sorted
 * view and event-driven XML block parsing.
 */
package com.misarel.genlib.record;

import static org.junit.Assert.*;

import com.misarel.genlib.io.xml.BlockHandler;
import com.misarel.genlib.io.xml.XmlBlockParser;
import com.misarel.genlib.io.xml.XmlBlockParserImpl;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class RecordJobsTest {

   /**
    * JUnit creates this folder before each test and deletes it afterwards, so the file names used
    * below cannot clash between tests or runs.
    */
   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * The record's size equals the argument count, and slot i gets the i-th argument; a null
    * argument is stored as a null value, as the update call below passes for the Name slot.
    */
   static Record rec(Object... values) {
      Record r = new Record(values.length);
      for (int i = 0; i < values.length; i++) r.set(i, values[i]);
      return r;
   }

   /**
    * Rows in insertion order are b/30, a/30, c/20, so two ages tie and sorting must fall back to
    * the second key.
    */
   static ObjectTable people() {
      ObjectTable t = new ObjectTable();
      t.addField(new Field("Name", String.class));
      t.addField(new Field("Age", Integer.class));
      t.add(rec("b", 30));
      t.add(rec("a", 30));
      t.add(rec("c", 20));
      return t;
   }

   @Test public void objectTableFieldsSortFindAndUpdate() {
      ObjectTable t = people();
      // Inserting City at 1 widens every row to three values and pushes Age to index 2; the value
      // then written at column 1 goes away with removeField, leaving Name and Age where they
      // started.
      t.addField(1, new Field("City", String.class));
      assertEquals(3, t.get(0).size());
      assertEquals(30, t.get(0, 2));
      t.set(0, 1, "X");
      t.removeField(1);
      assertEquals("b", t.get(0, 0));
      assertEquals(30, t.get(0, 1));

      // With -2 for Age descending and 1 for Name, the two 30s come before 20 and a before b,
      // giving row indexes 1, 0, 2; sort keys here count from 1 and carry a sign, while the column
      // in findIndexes counts from 0.
      int[] order = t.getSortedIndexes(new int[] {-2, 1});       // age descending, then name
      assertArrayEquals(new int[] {1, 0, 2}, order);
      // Column 1 is Age here, and rows 0 and 1 both hold 30.
      assertArrayEquals(new int[] {0, 1}, t.findIndexes(Integer.valueOf(30), 1));
      // Rows whose column 1 equals the first record's value (30) get column 1 from the second
      // record (31); both rows match, and row 1, which is a, now holds 31.
      int[] rows = t.updateValuesWhere(rec(null, 30), new int[] {1}, rec(null, 31), new int[] {1});
      assertEquals(2, rows.length);
      assertEquals(31, t.get(1, 1));

      ObjectTable into = people();                                 // copied rows are inserted
      // Five rows afterwards means two rows go in, and because the original a and c are now at 3
      // and 4, the copies are inserted ahead of them rather than written over them.
      into.copyRecords(1, people(), 0, 1);
      assertEquals(5, into.getRowCount());
      assertEquals("a", into.get(3, 0));
      assertEquals("c", into.get(4, 0));
   }

   @Test public void fixedStringTableSavesLoadsAndChangesFields() throws Exception {
      FixedStringTable t = new FixedStringTable();
      // The fields are 4 and 8 characters wide, and every read below is trimmed, so a value may
      // come back filled out to its width.
      t.addField(new StringField("Code", 4));
      t.addField(new StringField("Name", 8));
      t.add(rec("AB", "alpha"));
      t.add(rec("CD", "beta"));
      File f = tmp.newFile("t.txt");
      t.saveToAsciiFile(f.getPath());
      // The reading table declares the same two widths before loading, so the saved text splits
      // into the same columns.
      FixedStringTable back = new FixedStringTable();
      back.addField(new StringField("Code", 4));
      back.addField(new StringField("Name", 8));
      back.readFromAsciiFile(f.getPath());
      assertEquals(2, back.getRowCount());
      assertEquals("beta", ("" + back.get(1, 1)).trim());

      // Inserting a 3-wide field at 1 moves Name to column 2 with its value kept; removing Code
      // then shifts Mid and Name down one column.
      t.addField(1, new StringField("Mid", 3));
      t.set(0, 1, "mm");
      assertEquals("alpha", ("" + t.get(0, 2)).trim());
      t.removeField(0);
      assertEquals("mm", ("" + t.get(0, 0)).trim());
      assertEquals("alpha", ("" + t.get(0, 1)).trim());

      // A 3-wide field's comparator finds abcd and abc equal in both orders, so only the first
      // three characters decide.
      java.util.Comparator c = new StringField("S", 3).getComparator();
      assertEquals(0, c.compare("abcd", "abc"));
      assertEquals(0, c.compare("abc", "abcd"));
   }

   @Test public void fileObjectTableReopensInsertsAndOverflowsItsCache() throws Exception {
      String name = new File(tmp.getRoot(), "ft").getPath();
      // This table is built with false and closed, then reopened below with only the path, and the
      // field name and all four rows are still there.
      FileObjectTable t = new FileObjectTable(name, false);
      t.addField(new Field("Name", String.class));
      t.add(rec("a"));
      t.add(rec("b"));
      t.add(rec("c"));
      // Inserting at 0 shifts the three appended rows down one, so c moves from index 2 to 3.
      t.add(0, rec("z"));
      assertEquals(4, t.getRowCount());
      assertEquals("z", t.get(0, 0));
      assertEquals("c", t.get(3, 0));
      t.close();

      FileObjectTable again = new FileObjectTable(name);
      assertEquals(4, again.getRowCount());
      assertEquals("Name", again.getField(0).getName());
      assertEquals("b", again.get(2, 0));
      again.close();

      FileObjectTable temp = new FileObjectTable(1, 4, null, false);
      for (int i = 0; i < 3; i++) temp.add(rec("r" + i));
      // Removing r1 leaves r0 and r2, so the appended r3 lands at index 2.
      temp.remove(1);
      temp.add(rec("r3"));
      assertEquals(3, temp.getRowCount());
      assertEquals("r3", temp.get(2, 0));
      for (int i = 4; i < 8; i++) temp.add(rec("r" + i));          // past the cache of 4
      // The 3 rows plus 4 more make 7, and r7 is still read back at index 6 once the table holds
      // more rows than the cache.
      assertEquals(7, temp.getRowCount());
      assertEquals("r7", temp.get(6, 0));
      temp.close();
   }

   @Test public void fileObjectTableRemovesThroughItsCache() throws Exception {
      String name = new File(tmp.getRoot(), "rm").getPath();
      FileObjectTable t = new FileObjectTable(name, false);
      t.addField(new Field("Name", String.class));
      t.add(rec("a"));
      t.add(rec("b"));
      t.close();
      // Reopening makes the removal run against rows loaded from the file rather than rows just
      // added.
      t = new FileObjectTable(name);
      t.remove(0);
      assertEquals("b", t.get(0, 0));
      t.close();

      // With 150 rows, reading rows 100 and 101 caches them at the point the note below calls the
      // wrap; removing row 5 must then shift those cached rows, so indexes 99 and 100 give r100
      // and r101.
      FileObjectTable big = new FileObjectTable(1);
      for (int i = 0; i < 150; i++) big.add(rec("r" + i));
      big.get(100);
      big.get(101);                                                 // cached where the cache wraps
      big.remove(5);
      assertEquals("r100", big.get(99, 0));
      assertEquals("r101", big.get(100, 0));
      big.close();
   }

   @Test public void recordTableModelSortsAndSetsShownRows() {
      ObjectTable t = people();
      RecordTableModel m = new RecordTableModel(t);
      JTable table = new JTable(m);
      m.sortTable(new int[] {1});                                    // by name: a, b, c
      assertEquals("a", table.getValueAt(0, 0));
      List<TableModelEvent> events = new ArrayList<>();
      m.addTableModelListener(events::add);
      // View row 0 shows a, which is table row 1, so editing view row 0 writes table row 1.
      m.setValueAt("aa", 0, 0);
      assertEquals("aa", t.get(1, 0));
      // The change event names the view row, 0, not the table row, 1.
      assertEquals(0, events.get(0).getFirstRow());

      ObjectTable wider = people();
      wider.addField(new Field("City", String.class));
      // After a table with a third City column is swapped in, that column is expected not to be
      // editable through the model.
      m.setTable(wider);
      assertFalse(m.isCellEditable(0, 2));
   }

   @Test public void xmlBlocksNamesAttributesAndText() throws Exception {
      List<String> seen = new ArrayList<>();
      // The handler gets a start and an end call for each element and casts to the implementation
      // to read attributes and collected text.
      new XmlBlockParserImpl().parse(new InputSource(new StringReader("<a x='1'><b>a &amp; b</b></a>")),
         new BlockHandler() {
            public void blockStart(XmlBlockParser p) {
               XmlBlockParserImpl x = (XmlBlockParserImpl)p;
               seen.add("start " + p.getLocalName() + " " + x.getAttributes().getValue("x"));
            }
            public void blockEnd(XmlBlockParser p) {
               seen.add("end " + p.getLocalName() + " [" + ((XmlBlockParserImpl)p).getData() + "]");
            }
         });
      // Outer a ends with the same text as b, so an element's text includes that of nested
      // elements, and &amp; arrives decoded as &; b has no x attribute, so its value is null.
      assertEquals(List.of("start a 1", "start b null", "end b [a & b]", "end a [a & b]"), seen);
   }
}
