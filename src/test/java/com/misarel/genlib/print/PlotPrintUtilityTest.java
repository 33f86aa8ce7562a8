/*
 * Checks plotting, printing and some small utilities, most by drawing into images and reading
 * pixels back. It covers line plots over a PlotModel built by series(), PrintFormat patterns,
 * PrintString and PrintComponent pages, an XPM image, and a run of utility classes in one test.
 * paint() draws a SimplePlot into a 400 by 300 RGB image. blank() gives a white canvas for print
 * output, and textRows() counts bands of inked rows as text lines.
 */
package com.misarel.genlib.print;

import static org.junit.Assert.*;

import com.misarel.genlib.awt.Xpm;
import com.misarel.genlib.awt.splot.LinePlotView;
import com.misarel.genlib.awt.splot.PlotModel;
import com.misarel.genlib.awt.splot.SimplePlot;
import com.misarel.genlib.io.SerializableFile;
import com.misarel.genlib.io.SwapDataOutputStream;
import com.misarel.genlib.transform.ArrayXY;
import com.misarel.genlib.transform.PointXY;
import com.misarel.genlib.util.Base64Coding;
import com.misarel.genlib.util.DataCache;
import com.misarel.genlib.util.EventPost;
import com.misarel.genlib.util.LongHashtable;
import com.misarel.genlib.util.StringUtility;
import com.misarel.genlib.util.SwapEndian;
import com.misarel.genlib.util.TimeBound;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlotPrintUtilityTest {

   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Builds a one-series model whose bounds are the min and max of x and of y. It drops listeners,
    * so it never reports a change.
    */
   static PlotModel series(float... xy) {
      float[] x = new float[xy.length / 2], y = new float[xy.length / 2];
      for (int i = 0; i < x.length; i++) { x[i] = xy[2 * i]; y[i] = xy[2 * i + 1]; }
      ArrayXY data = new ArrayXY(x, y);
      ArrayXY bounds = new ArrayXY(new float[] {min(x), max(x)}, new float[] {min(y), max(y)});
      return new PlotModel() {
         public void addListDataListener(ListDataListener l) { }
         public void removeListDataListener(ListDataListener l) { }
         public ArrayXY getPlotBounds() { return bounds; }
         public int getElementCount() { return 1; }
         public ArrayXY getElement(int idx) { return data; }
      };
   }

   static float min(float[] a) { float m = a[0]; for (float v : a) m = Math.min(m, v); return m; }
   static float max(float[] a) { float m = a[0]; for (float v : a) m = Math.max(m, v); return m; }

   static BufferedImage paint(SimplePlot plot) {
      // The plot is sized to the image first so that its model-to-screen mapping matches the
      // pixels read back.
      plot.setSize(400, 300);
      BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();
      plot.paint(g);
      g.dispose();
      return img;
   }

   @Test public void linePlotDrawsWhereTheDataLie() {
      LinePlotView view = new LinePlotView();
      view.setPlotColor(Color.red);
      SimplePlot plot = new SimplePlot(series(12, 12, 18, 18), view);
      BufferedImage img = paint(plot);
      int red = 0;
      // Each pure red pixel is mapped back to model coordinates. It must lie on y = x within 0.3
      // and inside the data range 12..18, with half a unit of slack.
      for (int x = 0; x < 400; x++)
         for (int y = 0; y < 300; y++)
            if (img.getRGB(x, y) == Color.red.getRGB()) {
               red++;
               PointXY m = plot.screenToModel(new Point(x, y));
               assertEquals(m.x, m.y, 0.3);                   // on the line y = x
               assertTrue(m.x > 11.5 && m.x < 18.5);
            }
      // Requires a drawn line, not just a few stray pixels.
      assertTrue(red > 50);
      // The y bounds are both 5, giving a zero-height range.
      paint(new SimplePlot(series(0, 5, 10, 5), new LinePlotView()));   // a flat series returns
   }

   @Test public void plotAxesFollowAPointAddedThroughTheModel() {
      PlotModel first = series(0, 0, 10, 100), grown = series(0, 0, 10, 100, 20, 250);
      // The one-slot array lets the anonymous model see the swap to the grown data below.
      PlotModel[] now = {first};
      List<ListDataListener> listeners = new ArrayList<>();
      PlotModel model = new PlotModel() {
         public void addListDataListener(ListDataListener l) { listeners.add(l); }
         public void removeListDataListener(ListDataListener l) { listeners.remove(l); }
         public ArrayXY getPlotBounds() { return now[0].getPlotBounds(); }
         public int getElementCount() { return 1; }
         public ArrayXY getElement(int idx) { return now[0].getElement(idx); }
      };
      SimplePlot plot = new SimplePlot(model, new LinePlotView());
      paint(plot);
      now[0] = grown;
      // After the swap the plot must rescale from 0..100 to 0..250 on the event alone. Its pixels
      // are then compared one for one with a plot built fresh on the grown data.
      listeners.forEach(l -> l.intervalAdded(new ListDataEvent(model, ListDataEvent.INTERVAL_ADDED, 0, 0)));
      BufferedImage after = paint(plot), fresh = paint(new SimplePlot(grown, new LinePlotView()));
      assertArrayEquals(fresh.getRGB(0, 0, 400, 300, null, 0, 400), after.getRGB(0, 0, 400, 300, null, 0, 400));
   }

   @Test public void printFormatWidthsDecimalsPaddingAndSigns() {
      // Width 8 pads on the left, and no precision gives one decimal. "%05%" pads with zeros and
      // shows 42 with no decimals. "-" left-justifies within the brackets, and "+" forces the
      // sign.
      assertEquals("    37.0", new PrintFormat("%8%").format(37.0));
      assertEquals("    3.14", new PrintFormat("%8.2%").format(3.14159));
      assertEquals("00042", new PrintFormat("%05%").format(42));
      assertEquals("[-2.50  ]", new PrintFormat("[%-7.2%]").format(-2.5));
      assertEquals("  +1.0", new PrintFormat("%+6.1%").format(1.0));
   }

   static PageFormat page() {
      Paper paper = new Paper();
      paper.setSize(200, 200);
      paper.setImageableArea(20, 20, 160, 160);
      PageFormat pf = new PageFormat();
      pf.setPaper(paper);
      return pf;
   }

   /**
    * A band starts at each inked row that follows a blank row, so two lines of text separated by
    * white give 2.
    */
   static int textRows(BufferedImage img) {
      int bands = 0;
      boolean in = false;
      for (int y = 0; y < img.getHeight(); y++) {
         boolean ink = false;
         for (int x = 0; x < img.getWidth() && !ink; x++) ink = img.getRGB(x, y) != Color.white.getRGB();
         if (ink && !in) bands++;
         in = ink;
      }
      return bands;
   }

   static BufferedImage blank(int w, int h) {
      BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, w, h);
      g.dispose();
      return img;
   }

   @Test public void printStringKeepsALastLineWithoutNewline() throws Exception {
      // One text has no final newline and must still print its last line. The CRLF text must also
      // give exactly two inked lines.
      for (String text : new String[] {"one\ntwo", "one\r\ntwo\r\n"}) {
         // The default PageFormat is a US letter page, 612 by 792 points, which is the size of the
         // canvas below.
         PageFormat letter = new PageFormat();
         PrintString ps = new PrintString(text, letter, false);
         assertEquals(1, ps.calculatePageCount());                      // splits the text, as run() does
         BufferedImage img = blank(612, 792);
         Graphics2D g = img.createGraphics();
         ps.print(g, letter, 0);
         g.dispose();
         assertEquals(text, 2, textRows(img));
      }
   }

   /**
    * The panel is larger than the 160-point printable square, so page 1 is a later tile. Its red
    * must stop at the 20-point margins.
    */
   @Test public void printComponentPagesStayInsideTheImageableArea() throws Exception {
      JPanel big = new JPanel();
      big.setBackground(Color.red);
      big.setSize(500, 500);
      PrintComponent pc = new PrintComponent(null, big, false, page());
      BufferedImage img = blank(200, 200);
      Graphics2D g = img.createGraphics();
      pc.print(g, page(), 1);
      g.dispose();
      assertEquals(Color.red.getRGB(), img.getRGB(100, 100));
      assertEquals(Color.white.getRGB(), img.getRGB(190, 100));      // right margin
      assertEquals(Color.white.getRGB(), img.getRGB(100, 190));      // bottom margin
   }

   @Test public void xpmWithAHashKeyAndNone() {
      // The header gives width 2, height 1, two colours and one character per pixel. '#' is used
      // as a key even though it also starts a hex colour, and '.' is None.
      Image img = Xpm.XpmToImage(new String[] {"2 1 2 1", "# c #FF0000", ". c None", "#."});
      BufferedImage b = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
      b.createGraphics().drawImage(img, 0, 0, null);
      assertEquals(0xFFFF0000, b.getRGB(0, 0));
      // The None pixel must be fully transparent.
      assertEquals(0, b.getRGB(1, 0) >>> 24);
   }

   @Test public void smallUtilities() throws Exception {
      List<EventObject> posted = new ArrayList<>();
      // The listener is registered for EventObject, so posting one must reach it exactly once.
      EventPost.addEventPostListener(posted::add, EventObject.class);
      EventPost.postEvent(new EventObject("x"));
      assertEquals(1, posted.size());

      // The key stays while any user remains and goes when the last user is removed.
      DataCache.put("k", "u1", "data");
      DataCache.addUser("k", "u2");
      DataCache.removeUser("k", "u1");
      assertTrue(DataCache.containsKey("k"));
      DataCache.removeUser("k", "u2");
      assertFalse(DataCache.containsKey("k"));

      LongHashtable h = new LongHashtable(2);
      // An initial size of 2 must grow to hold 50 keys spaced 1000000007 apart. The largest key,
      // 49 times that, fits easily in a long.
      for (long i = 0; i < 50; i++) h.put(i * 1000000007L, "v" + i);
      assertEquals(50, h.size());
      assertEquals("v49", h.get(49 * 1000000007L));

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      SwapDataOutputStream out = new SwapDataOutputStream(bytes);
      out.writeSwapInt(0x11223344);
      assertEquals(0x44, bytes.toByteArray()[0]);                    // low byte first
      assertEquals(0x44332211, SwapEndian.swap(0x11223344));

      assertEquals("a-b-c", StringUtility.replaceSubstring("a+b+c", "+", "-"));
      assertEquals("hello", Base64Coding.uncodeString(Base64Coding.encodeString("hello")));
      assertEquals("aGVsbG8=", Base64Coding.encodeString("hello"));
      // Of two bounds with the same end, the one that starts earlier sorts first.
      assertTrue(new TimeBound(0, 10).compareTo(new TimeBound(5, 10)) < 0);

      File in = tmp.newFile("in.txt"), copy = new File(tmp.getRoot(), "copy.txt");
      Files.writeString(in.toPath(), "file contents");
      ByteArrayOutputStream ser = new ByteArrayOutputStream();
      // After a write and read through object streams, the copy path must hold the source file's
      // text.
      new ObjectOutputStream(ser).writeObject(new SerializableFile(in.getPath(), copy.getPath()));
      new ObjectInputStream(new ByteArrayInputStream(ser.toByteArray())).readObject();
      assertEquals("file contents", Files.readString(copy.toPath()));

      ByteArrayOutputStream seen = new ByteArrayOutputStream();
      com.misarel.genlib.io.InputStreamMonitor mon = new com.misarel.genlib.io.InputStreamMonitor(
         new ByteArrayInputStream("a\nb\n".getBytes()), new PrintStream(seen, true), "> ");
      // join bounds the wait to 5 seconds. Carriage returns are stripped so the check holds with
      // either line ending.
      mon.join(5000);
      assertEquals("> a\n> b\n", seen.toString().replace("\r", ""));

      ByteArrayOutputStream through = new ByteArrayOutputStream();
      new com.misarel.genlib.io.DebugOutputStream(through, "t").write(new byte[] {1, 2});
      PrintStream err = System.err;
      ByteArrayOutputStream trace = new ByteArrayOutputStream();
      // System.err is swapped so the input stream's trace can be captured, and it is restored in
      // finally.
      System.setErr(new PrintStream(trace, true));
      try {
         com.misarel.genlib.io.DebugInputStream din = new com.misarel.genlib.io.DebugInputStream(
            new ByteArrayInputStream(through.toByteArray()));
         assertEquals(2, din.read(new byte[5]));
         assertEquals(-1, din.read(new byte[5]));
      } finally {
         System.setErr(err);
      }
      // Expects two indented trace lines, one for each byte read.
      assertEquals(2, trace.toString().lines().filter(l -> l.startsWith("  ")).count());   // the bytes read
   }
}
