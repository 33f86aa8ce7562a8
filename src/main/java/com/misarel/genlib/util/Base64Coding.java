/*
 * Converts bytes to and from base64 text using the alphabet A-Z, a-z, 0-9, '+', '/' with '='
 * padding. Strings are mapped through ISO-8859-1, so each char from 0 to 255 becomes exactly one
 * byte and back. encodeArray packs every three input bytes into four 6-bit values and then maps
 * those values to characters. uncodeArray reverses that and stops at the first '='. On a value or
 * character outside the alphabet, both methods print to System.err and return null.
 */
package com.misarel.genlib.util;

import java.io.UnsupportedEncodingException;

/** The class for base 64 encoding/decoding.
 *
 */
public final class Base64Coding
{
    //---------------------------------------------------------------------
    // CONSTANTS
    //---------------------------------------------------------------------
    
    /** The private constructor. This is a static class. */
    private Base64Coding()
    {
    }

    /** The encoding string */
    public static final String ENCODING = "ISO-8859-1";

    //---------------------------------------------------------------------
    // PUBLIC METHODS
    //---------------------------------------------------------------------
    
    //----------------------------------------------------------------
    /** Returns the base64 encoded string from the input string. */
    public static String encodeString(String instr)
        throws UnsupportedEncodingException
    {
        // ISO-8859-1 gives one byte per char, so "M" becomes the single byte 77 before encoding.
        return encodeArray(instr.getBytes("ISO-8859-1"));
    }
    
    //----------------------------------------------------------------
    /** Returns the base64 encoded string from the input array. */
    public static String encodeArray(byte data[])
        throws UnsupportedEncodingException
    {
        int pos = 0;
        int cnt = 0;

        // Reserves four output characters for each started group of three bytes; for example, 4
        // bytes need (4+2)/3*4 = 8. Padding is appended later as text and is not stored here.
        byte encoded[] = new byte[(data.length + 2) / 3 * 4];
        for (int i = 0; i < data.length; i++)
        {
            // The byte is sign-extended, but every use below masks it, so only its low eight bits
            // matter.
            int val = data[i];

            // cnt is the byte's position in its group of three. At cnt 0 the byte fills one full
            // sextet and starts the next sextet with its low two bits.
            if (cnt == 0)
            {
                encoded[pos++] = (byte)((val & 0xfc) >> 2);
                encoded[pos] = (byte)((val & 0x03) << 4);
            }
            else if (cnt == 1)
            {
                // Adds the high nibble to the sextet started by the previous byte, then starts
                // another sextet with the low nibble.
                encoded[pos++] += (byte)((val & 0xf0) >> 4);
                encoded[pos] = (byte)((val & 0x0f) << 2);
            }
            else if (cnt == 2)
            {
                // The third byte completes the pending sextet and writes its own low six bits as a
                // whole sextet, so pos advances twice.
                encoded[pos++] += (byte)((val & 0xc0) >> 6);
                encoded[pos++] = (byte)(val & 0x3f);
            }
            
            cnt++;
            if (cnt == 3) cnt = 0;
        }
       
        // A leftover group leaves one partly filled sextet at pos that must still be mapped. For
        // "M" (77) the sextets are 19 and 16, and pos goes from 1 to 2.
        if (cnt != 0) pos++;
        for (int i = 0; i < pos; i++)
        {
            if ((encoded[i] >= 0) && (encoded[i] <= 25))
            {
                encoded[i] += 'A';
            }
            else if ((encoded[i] >= 26) && (encoded[i] <= 51))
            {
                encoded[i] += 'a' - 26;
            }
            else if ((encoded[i] >= 52) && (encoded[i] <= 61))
            {
                // Subtracting 52 - '0' (that is, 4) moves the values 52..61 onto '0'..'9'.
                encoded[i] -= 52 - '0';
            }
            else if (encoded[i] == 62)
            {
                encoded[i] = '+';
            }
            else if (encoded[i] == 63)
            {
                encoded[i] = '/';
            }
            else
            {
                System.err.println("ERROR encoding: " + encoded[i]);
                return null;
            }
        }

        String result = new String(encoded, 0, pos, "ISO-8859-1");
        // One leftover byte yields two characters plus "==", and two leftover bytes yield three
        // characters plus "=", so "M" encodes to "TQ==".
        if ((data.length % 3) == 1)
        {
            result += "==";
        }
        else if ((data.length % 3) == 2)
        {
            result += "=";
        }
        return result;
    }

    //----------------------------------------------------------------
    /** Returns the decoded string from base64 encoded input string. */
    public static String uncodeString(String instr)
        throws UnsupportedEncodingException
    {
        byte decoded[] = uncodeArray(instr);
        // A null from uncodeArray means an unknown character was found.
        if (decoded == null) return null;
        return new String(decoded, "ISO-8859-1");
    }
    
    //----------------------------------------------------------------
    /** Returns the decoded bytes from base64 encoded input string. */
    public static byte[] uncodeArray(String instr)
        throws UnsupportedEncodingException
    {
        int pos = 0;
        int cnt = 0;
        
        byte data[] = instr.getBytes("ISO-8859-1");
        // The output never exceeds the input length, since four characters give at most three
        // bytes.
        byte decoded[] = new byte[data.length];

        for (int i = 0; i < data.length; i++)
        {
            // Padding ends decoding, and anything after the first '=' is ignored.
            if (data[i] == '=') break;
            
            int val;
            if ((data[i] >= 'A') && (data[i] <= 'Z'))
            {
                val = data[i] - 'A';
            }
            else if ((data[i] >= 'a') && (data[i] <= 'z'))
            {
                val = data[i] - 'a' + 26;
            }
            else if ((data[i] >= '0') && (data[i] <= '9'))
            {
                val = data[i] - '0' + 52;
            }
            else if (data[i] == '+')
            {
                val = 62;
            }
            else if (data[i] == '/')
            {
                val = 63;
            }
            else
            {
                System.err.println("Unknown character: " + data[i]);
                return null;
            }

            // cnt is the character's position in its group of four. Each step completes the
            // current byte and starts the next one with the remaining bits.
            if (cnt == 0)
            {
                decoded[pos] = (byte)(val << 2);
            }
            else if (cnt == 1)
            {
                decoded[pos++] += (byte)((val & 0x30) >> 4);
                decoded[pos] = (byte)((val & 0x0f) << 4);
            }
            else if (cnt == 2)
            {
                decoded[pos++] += (byte)((val & 0x3c) >> 2);
                decoded[pos] = (byte)((val & 0x3) << 6);
            }
            else
            {
                decoded[pos++] += (byte)val;
            }

            cnt++;
            if (cnt == 4) cnt = 0;
        }

        // Only completed bytes are kept, so a byte started by a trailing character but not
        // finished is dropped. For "TQ==": T (19) sets decoded[0] to 76, then Q (16) adds 1 to
        // give 77 and starts decoded[1] at 0. The '=' stops the loop, so the result is the single
        // byte 77.
        byte result[] = new byte[pos];
        System.arraycopy(decoded, 0, result, 0, pos);
        return result;
    }
    
}
