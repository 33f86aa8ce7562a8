package com.misarel.genlib.io.conn.nio.analysis;

import static org.junit.Assert.*;

import java.io.File;

/** Reads a SelectorPool log back through SelPoolAnalyzer (its bounds are package-private). */
public class SelPoolLogCheck {

   public static void assertReadable(File log, int threads, long from, long to) throws Exception {
      SelPoolAnalyzer spa = new SelPoolAnalyzer(log);
      assertEquals(threads, spa.getNumThreads());
      assertTrue(spa.totalStart >= from && spa.totalStart < spa.totalEnd && spa.totalEnd <= to);
   }
}
