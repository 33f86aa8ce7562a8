package com.misarel.genlib.io;

import java.math.BigInteger;

/**
 * The Blowfish key schedule used by BlowfishInputStream and BlowfishOutputStream.
 * The initial P array and S-boxes are the hexadecimal digits of pi's fractional
 * part, computed once here; the key is then mixed in as Blowfish prescribes.
 */
public final class BlowfishStreamKey implements BlowfishStream {

   private static final int NUM_P = NUM_ROUNDS + 2;
   private static final int NUM_S = 1024;

   /** pi's fractional part as 32-bit words: P first, then the four S-boxes. */
   private static int[] piWords;

   private BlowfishStreamKey() {
   }

   /**
    * Fills P (18 words) and S (four boxes of 256 words, box i at 256*i) from the key.
    * @param key the key, 1 to MAX_KEY_LENGTH bytes
    */
   public static void makeKey(byte[] key, int[] P, int[] S) {
      if (key == null || key.length < 1 || key.length > MAX_KEY_LENGTH) {
         throw new IllegalArgumentException("Blowfish key length must be 1 to " + MAX_KEY_LENGTH + " bytes");
      }
      int[] pi = getPiWords();
      System.arraycopy(pi, 0, P, 0, NUM_P);
      System.arraycopy(pi, NUM_P, S, 0, NUM_S);

      // mix the key bytes in cyclically, as big-endian words
      int k = 0;
      for (int i = 0; i < NUM_P; i++) {
         int w = 0;
         for (int j = 0; j < 4; j++) {
            w = (w << 8) | (key[k] & 0xff);
            k = (k + 1) % key.length;
         }
         P[i] ^= w;
      }

      // encrypt a zero block again and again, replacing P and then S
      int[] lr = new int[2];
      for (int i = 0; i < NUM_P; i += 2) {
         encrypt(lr, P, S);
         P[i] = lr[0];
         P[i + 1] = lr[1];
      }
      for (int i = 0; i < NUM_S; i += 2) {
         encrypt(lr, P, S);
         S[i] = lr[0];
         S[i + 1] = lr[1];
      }
   }

   /** Encrypts the block lr in place (the streams' round function). */
   private static void encrypt(int[] lr, int[] P, int[] S) {
      int L = lr[0] ^ P[0];
      int R = lr[1];
      for (int i = 0; i < NUM_ROUNDS; ) {
         R ^= f(L, S) ^ P[++i];
         L ^= f(R, S) ^ P[++i];
      }
      lr[0] = R ^ P[NUM_ROUNDS + 1];
      lr[1] = L;
   }

   private static int f(int x, int[] S) {
      return ((S[x >>> 24] + S[0x100 | ((x >>> 16) & 0xff)]) ^ S[0x200 | ((x >>> 8) & 0xff)])
         + S[0x300 | (x & 0xff)];
   }

   private static synchronized int[] getPiWords() {
      if (piWords == null) {
         int n = NUM_P + NUM_S;
         int bits = n * 32 + 64;                  // 64 guard bits
         // pi = 16 atan(1/5) - 4 atan(1/239), in fixed point with 'bits' fraction bits
         BigInteger pi = atanInv(5, bits).shiftLeft(4).subtract(atanInv(239, bits).shiftLeft(2));
         BigInteger frac = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits)).shiftRight(64);
         int[] w = new int[n];
         for (int i = 0; i < n; i++) {
            w[i] = frac.shiftRight((n - 1 - i) * 32).intValue();
         }
         piWords = w;
      }
      return piWords;
   }

   /** atan(1/x) scaled by 2^bits, by its Taylor series. */
   private static BigInteger atanInv(int x, int bits) {
      BigInteger x2 = BigInteger.valueOf((long)x * x);
      BigInteger term = BigInteger.ONE.shiftLeft(bits).divide(BigInteger.valueOf(x));
      BigInteger sum = term;
      for (int k = 1; term.signum() != 0; k++) {
         term = term.divide(x2);
         BigInteger t = term.divide(BigInteger.valueOf(2L * k + 1));
         sum = (k % 2 == 1) ? sum.subtract(t) : sum.add(t);
      }
      return sum;
   }
}
