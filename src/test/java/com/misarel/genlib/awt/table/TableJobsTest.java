/*
 * Checks the table demo started by Test_GroupMirrorComponent, then the sorted, filtered, grouped
 * and column-select models over a small four-row base model. The demo is opened once for the class
 * and shared through the static demo and field, so the tests that filter it set the filter back to
 * empty. Model tests build their own models from base() and check row mapping, row counts and the
 * events sent to listeners.
 */
package com.misarel.genlib.awt.table;

import static org.junit.Assert.*;

import com.misarel.genlib.awt.table.models.ColumnSelectTableModel;
import com.misarel.genlib.awt.table.models.FilteredTableModel;
import com.misarel.genlib.awt.table.models.GroupedTableModel;
import com.misarel.genlib.awt.table.models.SortedTableModel;
import com.misarel.genlib.awt.table.models.util.Filter;
import com.misarel.genlib.awt.table.models.util.GroupDirective;
import com.misarel.genlib.awt.table.models.util.SortDirective;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** The table demo and its models, over the demo's own data. */
public class TableJobsTest {

   static GroupMirrorComponent demo;
   static JTextField field;

   /**
    * Searches depth first and returns the first component of the given type, so the demo's first
    * JTextField is taken as the filter field.
    */
   static <T> T find(Container c, Class<T> type) {
      for (Component k : c.getComponents()) {
         if (type.isInstance(k)) return type.cast(k);
         if (k instanceof Container) {
            T t = find((Container)k, type);
            if (t != null) return t;
         }
      }
      return null;
   }

   /**
    * Opens the demo on the event thread and picks its parts out of the frame titled Test Frame.
    * The whole class is skipped when no display exists.
    */
   @BeforeClass public static void startDemo() throws Exception {
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      SwingUtilities.invokeAndWait(() -> Test_GroupMirrorComponent.main(new String[0]));
      for (Frame f : Frame.getFrames())
         if ("Test Frame".equals(f.getTitle())) {
            demo = find(f, GroupMirrorComponent.class);
            field = find(f, JTextField.class);
         }
   }

   /**
    * invokeAndWait returns only after the action event has run on the event thread, so the row
    * count read next reflects the new filter.
    */
   static int filtered(String expr) throws Exception {
      SwingUtilities.invokeAndWait(() -> { field.setText(expr); field.postActionEvent(); });
      return demo.getLastModel().getRowCount();
   }

   @Test public void demoFiltersItsRowsWithTheFilterLanguage() throws Exception {
      assertTrue(demo.isShowing());
      // The demo shows 12 rows unfiltered. Age = 31 matches 1 row, >= 31 matches 7 and <= 31
      // matches 6, and 7 + 6 - 1 = 12, so the three results agree.
      assertEquals(12, demo.getLastModel().getRowCount());
      assertEquals(5, filtered("%Last% = 'Mouse' AND %Age% > 30"));
      assertEquals(1, filtered("%Age% = 31"));
      assertEquals(7, filtered("%Age% >= 31"));
      assertEquals(6, filtered("%Age% <= 31"));
      assertEquals(3, filtered("(%Last% = 'Duck' OR %Age% < 5) AND %Sex% = 'Male'"));
      // LIKE takes a regular-expression pattern.
      assertEquals(4, filtered("%First% LIKE 'M.*y'"));
      assertEquals(8, filtered("%Birthdate% < '1960-01-01 00:00:00'"));
      assertEquals(12, filtered(""));
      assertEquals(7, filtered("((%Age% >= 31))"));                     // doubled parentheses
      assertEquals(3, filtered("((%Age% >= 31)) AND %Sex% = 'Male'"));
      assertEquals(12, filtered(""));
   }

   @Test public void groupPanelOpensAfterAFilter() throws Exception {
      // Grouping is applied over a model that is already filtered.
      assertEquals(7, filtered("%Age% >= 31"));
      List<Object> dirs = new ArrayList<>();
      dirs.add(new GroupDirective(3, SortDirective.ASCENDING, 0));     // Sex
      SwingUtilities.invokeAndWait(() -> demo.getGroupedTableModel().setDirectives(dirs));
      // This empty task waits for the events that setDirectives queued, such as layout, before the
      // divider position is read.
      SwingUtilities.invokeAndWait(() -> { });
      int width = demo.getGroupedTable().getDividerLocation();
      // Grouping and filter are undone before the width is asserted, so a failed check does not
      // leave the shared demo grouped or filtered.
      SwingUtilities.invokeAndWait(() -> demo.getGroupedTableModel().setDirectives(new ArrayList<>()));
      assertEquals(12, filtered(""));
      assertEquals(160, width);
   }

   /**
    * The rows are b2, a2, c1 and a1, at base rows 0 to 3.
    */
   static DefaultTableModel base() {
      return new DefaultTableModel(new Object[][] {
         {"b", 2}, {"a", 2}, {"c", 1}, {"a", 1}}, new Object[] {"Name", "N"});
   }

   @Test public void sortedOnTwoKeysAndMappedBackToTheBaseRow() {
      SortedTableModel s = new SortedTableModel(base());
      // N sorts ascending first, then Name descending: the N=1 rows give c1 then a1, and the N=2
      // rows give b2 then a2.
      s.addDirective(new SortDirective(1, SortDirective.ASCENDING));
      s.addDirective(new SortDirective(0, SortDirective.DESCENDING));
      List<String> order = new ArrayList<>();
      for (int r = 0; r < 4; r++) order.add(s.getValueAt(r, 0) + "" + s.getValueAt(r, 1));
      assertEquals(List.of("c1", "a1", "b2", "a2"), order);

      GroupMirrorComponent gm = new GroupMirrorComponent(base());
      gm.getSortedTableModel().addDirective(new SortDirective(0, SortDirective.ASCENDING));
      // Sorted by Name ascending, the view is a, a, b, c, so base row 2 (c) maps to view row 3 and
      // back again.
      assertEquals(2, gm.getModelRow(gm.getMappedRow(2)));
      assertEquals("c", base().getValueAt(gm.getModelRow(3), 0));
   }

   @Test public void filteredModelAfterABaseRowIsDeletedOrUpdated() {
      DefaultTableModel b = base();
      FilteredTableModel f = new FilteredTableModel(b);
      // N = 2 keeps base rows 0 (b) and 1 (a).
      f.setFilter(new Filter(b, "%N% = 2"));
      assertEquals(2, f.getRowCount());
      // After the removal the base is a2, c1, a1, so only a2 passes the filter.
      b.removeRow(0);
      assertEquals(1, f.getRowCount());
      assertEquals("a", f.getValueAt(0, 0));

      b.addRow(new Object[] {"d", 2});                                   // base row 3, view row 1
      List<TableModelEvent> events = new ArrayList<>();
      f.addTableModelListener(events::add);
      b.setValueAt("e", 3, 0);
      TableModelEvent e = events.get(0);
      // The update event is in view rows and must cover view row 1, where base row 3 appears.
      assertTrue(e.getFirstRow() <= 1 && e.getLastRow() >= 1);
      assertEquals("e", f.getValueAt(1, 0));
   }

   @Test public void groupedRowsMapThroughTheSortAndHiddenRowsToMinusOne() {
      GroupedTableModel g = new GroupedTableModel(base());
      List<Object> dirs = new ArrayList<>();
      dirs.add(new GroupDirective(0, SortDirective.ASCENDING, 0));
      g.setDirectives(dirs);
      // When grouped by Name, every base row maps to a view row and back to itself.
      for (int r = 0; r < 4; r++) assertEquals(r, g.getModelRow(g.getMappedRow(r)));

      GroupMirrorComponent gm = new GroupMirrorComponent(base());
      gm.getFilteredTableModel().setFilter(new Filter(gm.getTableModel(), "%N% = 2"));
      // Base row 2 is c1, which the N = 2 filter hides, so it has no view row.
      assertEquals(-1, gm.getMappedRow(2));
      assertEquals(0, gm.getModelRow(gm.getMappedRow(0)));
   }

   @Test public void groupedModelBuildsItsTreeAndTellsTheTable() {
      GroupedTableModel g = new GroupedTableModel(base());
      List<TableModelEvent> events = new ArrayList<>();
      g.addTableModelListener(events::add);
      List<Object> dirs = new ArrayList<>();
      dirs.add(new GroupDirective(0, SortDirective.ASCENDING, 0));
      g.setDirectives(dirs);
      // setDirectives sends exactly one event. The two a rows share a group, which leaves three
      // children.
      assertEquals(1, events.size());
      assertEquals(3, g.getCurrentGroup().getChildCount());        // a, b, c
   }

   @Test public void columnSelectionAndItsDialog() throws Exception {
      ColumnSelectTableModel c = new ColumnSelectTableModel(base());
      List<TableModelEvent> events = new ArrayList<>();
      c.addTableModelListener(events::add);
      c.setColumns(List.of("N"));
      assertEquals(1, c.getColumnCount());
      assertEquals("N", c.getColumnName(0));
      c.setColumns(null);
      // Each of the two setColumns calls sent one event.
      assertEquals(2, events.size());

      // the COLUMN action opens the column dialog on the component's column model
      new Thread(() -> {
         try {
            for (int i = 0; i < 100; i++) {
               Thread.sleep(50);
               for (Window w : Window.getWindows())
                  if (w instanceof JDialog && w.isShowing() && "Show/Hide Columns".equals(((JDialog)w).getTitle())) {
                     SwingUtilities.invokeLater(() -> ((JDialog)w).dispose());
                     return;
                  }
            }
         } catch (InterruptedException e) { }
      }).start();
      SwingUtilities.invokeAndWait(() -> demo.createButton("Columns", "COLUMN").doClick());
   }
}
