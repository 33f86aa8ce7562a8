/*
 * Checks the geometry helpers in the math, coord and transform packages against worked cases. The
 * cases cover great-circle distance, heading, interpolation and closest point of approach, track
 * compression and filtering, polygon containment, union, intersection and area, and round trips
 * through map projections. Command-line mains are run through MainRunner, and numbers() scrapes
 * the decimals they print. Tracks are built with track() from flat x,y pairs. Every helper is
 * static and each test builds its own inputs, so no state passes between tests.
 */
package com.misarel.genlib.math;

import static org.junit.Assert.*;

import com.misarel.genlib.MainRunner;
import com.misarel.genlib.coord.Coord2DImpl;
import com.misarel.genlib.coord.Polygon;
import com.misarel.genlib.coord.PolygonImpl;
import com.misarel.genlib.coord.Coord2D;
import com.misarel.genlib.coord.CoordUtil;
import com.misarel.genlib.transform.AbstractProjection;
import com.misarel.genlib.transform.ArrayXY;
import com.misarel.genlib.transform.ArrayXYZ;
import com.misarel.genlib.transform.NormalizedCuller;
import com.misarel.genlib.transform.PointXY;
import com.misarel.genlib.transform.PointXYZ;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class GeometryJobsTest {

   /**
    * Returns every number printed with a decimal point, plus an optional exponent, in the order
    * found. Plain integers do not match, so indexes into the result count only such decimals: "1
    * 60.0 2.5E-3" gives [60.0, 0.0025].
    */
   static double[] numbers(String text) {
      Matcher m = Pattern.compile("-?\\d+\\.\\d+(E-?\\d+)?").matcher(text);
      return m.results().mapToDouble(r -> Double.parseDouble(r.group())).toArray();
   }

   @Test public void geoUtilMain() throws Exception {
      // Coordinates go in as lat, lon, lat, lon, as the error text below suggests, so this is one
      // degree east along the equator.
      double[] d = numbers(MainRunner.run(null, GeoUtil.class, "0", "0", "0", "1"));
      assertEquals(60.0, d[0], 0.2);                                   // one degree of arc, in nmi
      // A count of 2 splits the 120-degree arc into thirds, so the two intermediate points fall at
      // 40 and 80 degrees of longitude, read at scraped positions 3 and 5.
      d = numbers(MainRunner.run(null, GeoUtil.class, "0", "0", "0", "120", "2"));
      assertEquals(40.0, d[3], 1e-6);                                  // past 90 degrees
      assertEquals(80.0, d[5], 1e-6);
      d = numbers(MainRunner.run(null, GeoUtil.class, "0", "-10", "0", "10", "1", "0"));
      assertEquals(60.0, d[0], 0.2);
      // The test expects a non-numeric coordinate to show up as this error text in the returned
      // output.
      assertTrue(MainRunner.run(null, GeoUtil.class, "0", "x", "0", "1").contains("Bad lat/lon value"));
   }

   @Test public void inmMapMainRoundTrip() throws Exception {
      // Each pair is a forward and an inverse mode, plain and NMI. The x,y printed for 40.5,-73.5
      // about the origin 40,-74 are fed back to the inverse, which must give the same degrees
      // within 1e-4.
      for (String[] modes : new String[][] {{"LL2XY", "XY2LL"}, {"LL2XYNMI", "XY2LLNMI"}}) {
         double[] xy = numbers(MainRunner.run(null, InmMap.class, modes[0], "40", "-74", "40.5", "-73.5"));
         double[] ll = numbers(MainRunner.run(null, InmMap.class, modes[1], "40", "-74", "" + xy[0], "" + xy[1]));
         assertEquals(40.5, ll[0], 1e-4);
         assertEquals(-73.5, ll[1], 1e-4);
      }
      assertEquals("40-06-00.000N", InmMap.latDMS(40.1));                     // seconds of 5e-12
      // Parsing the formatted string must give the decimal degrees back.
      assertEquals(40.1, InmMap.latString(InmMap.latDMS(40.1)), 1e-6);
   }

   /**
    * Arguments are lat then lon and headings are compass degrees clockwise from north: going to
    * (1,1) is northeast, 45, and going to (-1,1) is southeast, 135.
    */
   @Test public void headingsInAllQuadrants() {
      assertEquals(45.0, GeoUtil.getHeading(0, 0, 1, 1), 0.1);
      assertEquals(135.0, GeoUtil.getHeading(0, 0, -1, 1), 0.1);
      assertEquals(225.0, GeoUtil.getHeading(0, 0, -1, -1), 0.1);
      assertEquals(315.0, GeoUtil.getHeading(0, 0, 1, -1), 0.1);
      // Due west along 40N is not 270: the great circle to the same latitude bends toward the
      // pole, so it starts at 271.9.
      assertEquals(271.9, GeoUtil.getHeading(40, -74, 40, -80), 0.1);
      assertEquals(50.2, GeoUtil.getHeading(60, 0, 59, 90), 0.1);
      // A quarter of 120 degrees along the equator is longitude 30, which is index 1 of the
      // returned pair.
      assertEquals(30.0, GeoUtil.findInterpolatedPoint(0, 0, 0, 120, 0.25)[1], 1e-6);
      // Coord2DImpl takes lat then lon. With 2 interior points the arc splits into thirds, which
      // matches the main above.
      List<?> sub = com.misarel.genlib.coord.CoordUtil.subDivide(new Coord2DImpl(0, 0), new Coord2DImpl(0, 120), 2);
      assertEquals(40.0, ((Coord2DImpl)sub.get(0)).getLongitude(), 1e-6);
   }

   /**
    * Halves the flat list into x and y arrays. With an odd count the last value is dropped by the
    * integer division.
    */
   static ArrayXY track(float... xy) {
      float[] x = new float[xy.length / 2], y = new float[xy.length / 2];
      for (int i = 0; i < x.length; i++) { x[i] = xy[2 * i]; y[i] = xy[2 * i + 1]; }
      return new ArrayXY(x, y);
   }

   @Test public void cpaLeavesItsTracksAsGiven() {
      // t2 runs opposite to t1, which is the case reversal acts on. The caller's t2 must still
      // start at (0,3) after computeCPA.
      ArrayXY t1 = track(0, 0, 1, 1, 2, 2, 3, 3);
      ArrayXY t2 = track(0, 3, 1, 2, 2, 1, 3, 0);
      CPA cpa = new CPA(t1, t2);
      cpa.setDoReverse(true);
      cpa.computeCPA();
      assertEquals(0f, t2.getPoint(0).x, 0f);                          // not left reversed
      assertEquals(3f, t2.getPoint(0).y, 0f);
      assertTrue(cpa.size() > 0);
   }

   @Test public void compressKeepsCornersAndDropsStraightRuns() {
      // The zigzag turns at every interior point, so all four points stay. The straight diagonal
      // keeps only its ends, and the second of those is the last input point, x = 3.
      ArrayXY zig = new Compress(0.01).compress(track(0, 0, 1, 1, 2, 0, 3, 1));
      assertEquals(4, zig.size());
      ArrayXY line = new Compress(0.01).compress(track(0, 0, 1, 1, 2, 2, 3, 3));
      assertEquals(2, line.size());
      assertEquals(3f, line.getPoint(1).x, 0f);
   }

   @Test public void filterOnASliceLeavesEarlierSamples() {
      float[] x = {5, 5, 5, 1, 1, 1, 1, 1};
      // Only indexes 3 up to 8, the array length, are filtered. The leading 5s must not feed into
      // or be changed by the run of 1s.
      new Filter(3, 0.5).filter(x, 3, 8, null);
      assertEquals(5f, x[0], 0f);
      assertEquals(5f, x[2], 0f);
      assertTrue(x[7] > 0.5f && x[7] <= 1.01f);
   }

   @Test public void polygonsOfTwoOverlappingSquares() {
      // Square a spans 0..2 and square b spans 1..3, so they overlap on the unit square from 1 to
      // 2.
      Polygon a = new PolygonImpl(new double[] {0, 0, 2, 2}, new double[] {0, 2, 2, 0});
      Polygon b = new PolygonImpl(new double[] {1, 1, 3, 3}, new double[] {1, 3, 3, 1});
      assertTrue(com.misarel.genlib.coord.PolygonUtil.contains(a, new Coord2DImpl(1.5, 1.5)));
      Polygon u = com.misarel.genlib.coord.PolygonUtil.union(a, b);
      Polygon i = com.misarel.genlib.coord.PolygonUtil.intersection(a, b);
      // The union outline has six square corners plus the two edge crossings (1,2) and (2,1),
      // making 8 points. The intersection is the 4-corner overlap.
      assertEquals(8, u.size());
      assertEquals(4, i.size());
      assertTrue(com.misarel.genlib.coord.PolygonUtil.contains(i, new Coord2DImpl(1.5, 1.5)));
      assertFalse(com.misarel.genlib.coord.PolygonUtil.contains(i, new Coord2DImpl(0.5, 0.5)));

      ArrayXY sa = track(0, 0, 2, 0, 2, 2, 0, 2), sb = track(1, 1, 3, 1, 3, 3, 1, 3);
      assertTrue(PolygonUtil.isInside(sa, new PointXY(1.5f, 1.5f)));
      ArrayXY outer = PolygonUtil.findOuterBoundary(sa, sb);
      assertEquals(8, outer.size());
      // The union area is 4 + 4 - 1 = 7 and square a has area 4, so the ratio is 7/4.
      assertEquals(7.0 / 4.0, PolygonUtil.findPolygonArea(outer) / PolygonUtil.findPolygonArea(sa), 1e-6);
   }

   @Test public void projectionsRoundTripTheOriginIncluded() throws Exception {
      PointXY origin = new PointXY(-74, 40);
      for (String name : new String[] {"GnomonicProjection", "LambertAzimuthalProjection",
            "AlbersProjection", "FlatEarthProjection", "SphericalProjection"}) {
         // Each projection is loaded by name through its no-argument constructor. x is longitude
         // and y is latitude.
         AbstractProjection p = (AbstractProjection)Class.forName("com.misarel.genlib.transform." + name)
            .getConstructor().newInstance();
         p.setOrigin(origin);
         for (PointXY ll : new PointXY[] {origin, new PointXY(-70, 42)}) {
            PointXYZ pt = new PointXYZ(ll.x, ll.y, 0);
            pt = p.transform(pt);
            // untransform works on pt in place. The origin is included because it projects to zero
            // distance.
            p.untransform(pt);
            assertEquals(name, ll.x, pt.x, 1e-3);
            assertEquals(name, ll.y, pt.y, 1e-3);
         }
      }
   }

   @Test public void cpaStopsAtTheTrackEndPolesLongArcsAndSharedPoints() {
      ArrayXY trk = track(0, 0, 10, 0, 20, 0, 30, 0);
      // The track lies along the equator at x 0..30 and the search is limited to index 0..1.5. The
      // free nearest point would be x = 18 at index 1.8, so the result clamps to x = 15. The
      // distance is about sqrt(3*3 + 1*1) degrees at 60 each, near 190.
      GeoUtil.GCPA g = GeoUtil.getCPAToTrack(trk, new PointXY(18, 1), 0f, 1.5f);
      assertEquals(15f, g.point.x, 1e-3);
      assertEquals(1.5f, g.index, 1e-6);
      assertEquals(190.0, g.dist, 1.0);
      List<Coord2D> ct = new ArrayList<>();
      for (int i = 0; i < 4; i++) ct.add(new Coord2DImpl(0, 10 * i));
      // This is the same case in Coord2D order, lat then lon, so the point is (lat 1, lon 18).
      CoordUtil.GCPA c = CoordUtil.getCPAToTrack(ct, new Coord2DImpl(1, 18), 0f, 1.5f);
      assertEquals(15.0, c.point.getLongitude(), 1e-3);
      assertEquals(1.5f, c.index, 1e-6);

      // Every point of an equator segment is a quarter circle, 90 degrees, from the pole, which
      // comes to 5400.6 in these units.
      assertEquals(5400.6, GeoUtil.getCPAToSegment(new PointXY(0, 0), new PointXY(10, 0), new PointXY(0, 90)).dist, 0.1);
      assertEquals(5400.6, CoordUtil.getCPAToSegment(new Coord2DImpl(0, 0), new Coord2DImpl(0, 10), new Coord2DImpl(90, 0)).dist, 0.1);
      // The arc is longer than 90 degrees. The nearest point sits at longitude 100, which is
      // 100/120 = 0.8333 of the way along.
      assertEquals(0.8333f, GeoUtil.getCPAToSegment(new PointXY(0, 0), new PointXY(120, 0), new PointXY(100, 10)).index, 1e-4);
      assertEquals(0.8333f, CoordUtil.getCPAToSegment(new Coord2DImpl(0, 0), new Coord2DImpl(0, 120), new Coord2DImpl(10, 100)).index, 1e-4);

      // Each node of the first track faces a node of the second exactly one unit away, a tie for
      // the nearest segment. firstTrack is expected to hold 0 for all three.
      CPA cpa = new CPA(track(0, 0, 1, 0, 2, 0), track(0, 1, 1, 1, 2, 1));   // facing nodes
      cpa.setSmoothOrder(true);
      cpa.computeCPA();
      assertArrayEquals(new int[] {0, 0, 0}, cpa.firstTrack);
   }

   @Test public void projectionInversesFarFromTheOriginAndTheCuller() throws Exception {
      for (String name : new String[] {"GnomonicProjection", "LambertAzimuthalProjection"}) {
         AbstractProjection p = (AbstractProjection)Class.forName("com.misarel.genlib.transform." + name)
            .getConstructor().newInstance();
         p.setOrigin(new PointXY(-95, 35));
         // These points lie far from the origin -95,35, toward and past the far side, and the
         // inverse must still recover them.
         for (PointXY ll : new PointXY[] {new PointXY(25, 70), new PointXY(150, 80)}) {
            PointXYZ pt = p.transform(new PointXYZ(ll.x, ll.y, 0));
            p.untransform(pt);
            assertEquals(name, ll.x, pt.x, 1e-3);
            assertEquals(name, ll.y, pt.y, 1e-3);
         }
      }
      // Each end has one coordinate at -1.5 and lies outside, while the midpoint (-0.3,-0.3) is
      // central. The culler must return a result for this segment, not null.
      ArrayXYZ crossing = new ArrayXYZ(new float[] {-1.5f, 0.9f}, new float[] {0.9f, -1.5f}, new float[] {5, 5});
      assertNotNull(new NormalizedCuller().transform(crossing));
   }

   @Test public void polygonClosedRingsCollinearRunsAreasAndSharedEdges() {
      ArrayXY closed = PolygonUtil.findOuterBoundary(track(0, 0, 2, 0, 2, 2, 0, 2, 0, 0), track(1, 1, 3, 1, 3, 3, 1, 3, 1, 1));
      assertEquals(9, closed.size());                                  // 8 corners, closed again
      // The bar from y 2 to 2.5 runs across both arms of the U and past its sides. The outline
      // must follow the U's inner edges rather than jump across the gap.
      ArrayXY u = PolygonUtil.findOuterBoundary(track(0, 0, 3, 0, 3, 3, 2, 3, 2, 1, 1, 1, 1, 3, 0, 3),
         track(-1, 2, 4, 2, 4, 2.5f, -1, 2.5f));
      assertEquals(16, u.size());                                      // no spike across the U's arm
      // The squares share the whole edge x = 2, so the outline is the 4 by 2 rectangle with area
      // 8.
      ArrayXY joined = PolygonUtil.findOuterBoundary(track(0, 0, 2, 0, 2, 2, 0, 2), track(2, 0, 4, 0, 4, 2, 2, 2));
      assertEquals(4, joined.size());
      assertEquals(8.0, PolygonUtil.findPolygonArea(joined), 1e-6);
      assertEquals(1.0, PolygonUtil.findPolygonArea(track(0, 0, 1, 0, 1, 1, 0, 1)), 1e-6);
      assertEquals(2.0, PolygonUtil.findTwoIntersectingLineArea(track(0, 0, 2, 2), track(0, 2, 2, 0)), 1e-6);
      // These squares touch only along one edge, with no area in common, so intersection returns
      // null.
      assertNull(com.misarel.genlib.coord.PolygonUtil.intersection(
         new PolygonImpl(new double[] {0, 0, 2, 2}, new double[] {0, 2, 2, 0}),
         new PolygonImpl(new double[] {0, 0, 2, 2}, new double[] {2, 4, 4, 2})));
   }
}
