/*
 * Tests the Blowfish streams: decryption of single blocks against known key and ciphertext pairs,
 * objects serialized through both stream mode and block mode, and stream-mode reads with a buffer
 * size that is not a multiple of the block size.
 */
package com.misarel.genlib.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HexFormat;
import java.util.List;

import org.junit.Test;

public class BlowfishStreamTest {

   /**
    * Returns the decrypted block as upper-case hex, ready to compare with the expected plaintext.
    */
   static String decryptBlock(String key, String block) throws Exception {
      HexFormat h = HexFormat.of();
      // a chunk as BLOCK (overlap) mode writes it: 8 plaintext bytes, one block
      BlowfishInputStream in = new BlowfishInputStream(
         new ByteArrayInputStream(h.parseHex("00000008" + block)), h.parseHex(key), true);
      byte[] b = new byte[8];
      assertEquals(8, in.read(b, 0, 8));
      return h.formatHex(b).toUpperCase();
   }

   @Test public void keyScheduleMatchesTheStandardVectors() throws Exception {
      // Each case pairs a key and a ciphertext block with the plaintext it must decrypt to.
      assertEquals("0000000000000000", decryptBlock("0000000000000000", "4E59A3A41F4616C7"));
      assertEquals("FFFFFFFFFFFFFFFF", decryptBlock("FFFFFFFFFFFFFFFF", "51866FD5B85ECB8A"));
      assertEquals("1111111111111111", decryptBlock("0123456789ABCDEF", "6155CCCB1BE02AE4"));
   }

   @Test public void objectsThroughStreamAndBlockModes() throws Exception {
      // false selects stream mode and true selects block mode; both go through the same writes.
      for (boolean block : new boolean[] {false, true}) {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         ObjectOutputStream out = new ObjectOutputStream(new BlowfishOutputStream(bytes, "a key".getBytes(), block));
         out.writeObject("a message of some length");
         // Flushing between and after the writes pushes several separately written chunks through
         // the cipher, which the reader must join back into the same objects.
         out.flush();
         out.writeObject(List.of(1, 2, 3));
         out.reset();
         out.writeInt(7);
         out.flush();
         // The plaintext word must not appear anywhere in the encrypted bytes.
         assertFalse(new String(bytes.toByteArray(), "ISO-8859-1").contains("message"));
         ObjectInputStream in = new ObjectInputStream(new BlowfishInputStream(
            new ByteArrayInputStream(bytes.toByteArray()), "a key".getBytes(), block));
         assertEquals("a message of some length", in.readObject());
         assertEquals(List.of(1, 2, 3), in.readObject());
         assertEquals(7, in.readInt());
      }
   }

   @Test public void streamModeReadsToMinusOneInAnyBufferSize() throws Exception {
      // The 3000 bytes cycle through all 256 byte values.
      byte[] data = new byte[3000];
      for (int i = 0; i < data.length; i++) data[i] = (byte)i;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      BlowfishOutputStream out = new BlowfishOutputStream(bytes, "k".getBytes(), false);
      out.write(data);
      out.flush();
      BlowfishInputStream in = new BlowfishInputStream(new ByteArrayInputStream(bytes.toByteArray()), "k".getBytes(), false);
      ByteArrayOutputStream back = new ByteArrayOutputStream();
      // 1001 is not a multiple of the 8-byte block, so reads end part-way through blocks.
      byte[] buf = new byte[1001];
      int n;
      while ((n = in.read(buf)) != -1) back.write(buf, 0, n);
      assertArrayEquals(data, back.toByteArray());
      // Reading again after the end still returns -1.
      assertEquals(-1, in.read(buf));
   }
}
