/*
 * Reverses the byte order of primitive values and reads big-endian primitives out of byte arrays.
 * The swap overloads only reorder bits. The get methods read bytes in stream order, so a
 * little-endian value stored in an array is recovered by passing the get result through the
 * matching swap.
 */
package com.misarel.genlib.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 *  Utility class static methods for swapping bytes to
 *  reverse order of byte arrays and numbers.  This is 
 *  typically used to reverse between Big Endian 
 *  and Little Endian coding schemes.  Java uses Big Endian; 
 *  most i86/Intel platforms use Little Endian.
 */
public final class SwapEndian {

    /**
     * Each byte is masked and shifted to its mirror position, so 0x12345678 becomes 0x78563412;
     * the top byte uses >>> because its masked value is negative and >> would fill with sign bits.
     */
    public static int swap(int x) {
        return  (x & 0xff) << 24  | (x & 0xff00) << 8  |
                (x & 0xff0000) >> 8 | (x & 0xff000000) >>> 24;
    }

    /**
     * The short is widened to int before masking, so the masks discard the sign-extended bits and
     * the cast drops anything above 16 bits; 0x1234 becomes 0x3412.
     */
    public static short swap(short x) {
        return (short) ((x & 0xff) << 8 | (x & 0xff00) >>> 8);
    }

    public static long swap(long x) {
            return (x & 0xffL) << 56  | (x & 0xff00L) << 40  | (x & 0xff0000L) << 24
            | (x & 0xff000000L) << 8  | (x & 0xff00000000L) >> 8 
            | (x & 0xff0000000000L) >> 24| (x & 0xff000000000000L) >> 40 | (x & 0xff00000000000000L) >>> 56 ;
    }

    /**
     * Raw bits are taken so NaN bit patterns are not collapsed into the canonical NaN before the
     * bytes are reversed.
     */
    public static float swap(float x) {     
        int i = Float.floatToRawIntBits(x);
        return  Float.intBitsToFloat( (i & 0xff) << 24 | (i & 0xff00) << 8 | (i &0xff0000) >> 8 | (i &0xff000000) >>> 24 ) ;
    }

    public static double swap(double x) {
        long l = Double.doubleToRawLongBits(x);
        return  Double.longBitsToDouble( (l & 0xffL) << 56 | (l & 0xff00L) << 40 | (l &0xff0000L) << 24 | (l &0xff000000L) << 8 |
            (l & 0xff00000000L) >> 8 | (l &0xff0000000000L) >> 24 | (l & 0xff000000000000L) >> 40 | (l &0xff00000000000000L) >>> 56) ;
    }
    
    /**
     * Reads four bytes starting at pos in big-endian order; if fewer remain or ba is null, the
     * exception is printed and 0 is returned, so this 0 cannot be told apart from a stored zero.
     */
    public static int getInt(byte[] ba, int pos) {
        try {
        ByteArrayInputStream newbi = new ByteArrayInputStream(ba, pos, 4);
        DataInputStream di = new DataInputStream(newbi);
        return di.readInt();
        } catch (Exception e) {
            System.err.println(e);
        }
        return 0;
    }
    
    public static short getShort(byte[] ba, int pos) {
        try {
        ByteArrayInputStream newbi = new ByteArrayInputStream(ba, pos, 2);
        DataInputStream di = new DataInputStream(newbi);
        return  di.readShort();
        } catch (Exception e) {
            System.err.println(e);
        }
        return 0;
    }
        
    public static long getLong(byte[] ba, int pos) {
        try {
            ByteArrayInputStream newbi = new ByteArrayInputStream(ba, pos, 8);
            DataInputStream di = new DataInputStream(newbi);
            return  di.readLong();
        } catch (Exception e) { 
            System.err.println(e); 
        }
        return 0;
    } 
    
    public static float getFloat(byte[] ba, int pos) {  
        try {
            ByteArrayInputStream newbi = new ByteArrayInputStream(ba, pos, 4);
            DataInputStream di = new DataInputStream(newbi);
            return  di.readFloat();
        } catch (Exception e) { 
            System.err.println(e); 
        }
        return 0;
    }
    
    public static double getDouble(byte[] ba, int pos) {
        try {
            ByteArrayInputStream newbi = new ByteArrayInputStream(ba, pos, 8);
            DataInputStream di = new DataInputStream(newbi);
            return  di.readDouble();
            
        } catch (Exception e) { 
            System.err.println(e);
        }
        return 0.0;
    }  
        
    private SwapEndian() {
        /* do nothing; disable instance creation */
    }
}
