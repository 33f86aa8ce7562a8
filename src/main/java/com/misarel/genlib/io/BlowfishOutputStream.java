package com.misarel.genlib.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** A FilterOutputStream that encrypts data using a Blowfish algorithm. 
 * @see BlowfishInputStream
 **/
public final class BlowfishOutputStream extends FilterOutputStream implements BlowfishStream {

    /**
     * used for default value for overlap encryption of new BlowfishOutputStreams
     * */
    private static boolean defaultOverlapEncryption = false;
    /**
     * boolean value indicating whether encryption should overlap
     */
    private final boolean overlapEncryption;
    
    private int[] P = new int[NUM_ROUNDS + 2];    // hold the key schedule
    private int[] sKey = new int[1024]; // S-Key-Boxes have 4 * 256 elements

    private byte[]  encryptBuff;         // For block encryption, will hold (BUFFER_SIZE) byte = (BLOCK_SIZE) integer.
    private byte[]  outBuff;
    private int outBuffCount;     // Current counter of bytes in buffer.
    private int minSize;
    // Overlap mode: a chunk can only be decrypted whole, from its end, so its blocks are kept
    // until flush, which writes the chunk's plaintext length and then the blocks.
    private ByteArrayOutputStream chunk = new ByteArrayOutputStream();
    private int chunkPlainCount;


    /** Creates a new output stream, which encrypts all written data before passing it to the sub-stream.
     * @param s the underlying output stream.
     */
    public BlowfishOutputStream (OutputStream s) {
        this(s,null,defaultOverlapEncryption);
    }
    /** Creates a new output stream, which encrypts all written data before passing it to the sub-stream.
     * @param s the underlying output stream.
     * @param overlap flag specifying whether encryption and decryption 
     * of the stream needs to overlap.
     */
    public BlowfishOutputStream (OutputStream s, boolean overlap) {
    	this(s,null,overlap);
    }

    /** Creates a new output stream, which encrypts all written data before passing it to the sub-stream.
     * @param s the underlying output stream.
     * @param key - a null value indicates that the key will be created later with a call to makeKey(byte[])
     */
    public BlowfishOutputStream (OutputStream s, byte[] key) {
    	this(s,key,defaultOverlapEncryption);
    }
    
    /** Creates a new output stream, which encrypts all written data before passing it to the sub-stream.
     * @param s the underlying output stream.
     * @param key - a null value indicates that the key will be created later with a call to makeKey(byte[])
     */
    public BlowfishOutputStream (OutputStream s, byte[] key, boolean overlap) {
            
        super (s);
        this.overlapEncryption = overlap;

        minSize = BLOCK_SIZE;
        encryptBuff = new byte[BLOCK_SIZE];
        outBuff = new byte[BLOCK_SIZE];
        outBuffCount = (overlapEncryption) ? 0 : 1;

        if (key != null) {
            this.makeKey(key);
        }
    }

//====================================================================
//         Overlap Encryption
//====================================================================
    
/**
 * This function sets a default of use of overlapping encryption.<br>
 * The use of overlapping encryption per object instance is immutable 
 * for the life of the object and is set during construction of the 
 * object and thus this function is only used only to set the default value for 
 * new objects.  The default overlap encryption is initialized to false.
 * 
 * @param overlapEncryption - a boolean value representing "use overlapping encryption" flag
 * @see  getDefaultOverlapEncryption
 */
public static void setDefaultOverlapEncryption(boolean overlapEncryption) {
	BlowfishOutputStream.defaultOverlapEncryption = overlapEncryption; 
	return;
}
    
/**The default overlap encryption is initialized to false. 
 * This default value is used unless explicitly set in code 
 * with explicit use of the setDefaultOverlapEncryption(boolean) function.  
 * @returns the current default overlap encryption
 * @see setDefaultOverlapEncryption
 */
public static boolean getDefaultOverlapEncryption() {
	return defaultOverlapEncryption;
}

/**
 * Gets the use of overlapping encryption flag for the object instance as set
 *   in the constructor for the object.  This is only specified when calling the constructor.
 * @return true for using overlapping encryption
 * @see BlowfishOutputStream(OutputStream) 
 */
public boolean getOverlapEncryption() {
	return overlapEncryption;
}

//====================================================================
//         Make Key
//====================================================================

    /**
     * Make a key out of a byte array
     * @param key the key string to be transformed
     */
    public synchronized void makeKey (byte[] key) {

        BlowfishStreamKey.makeKey(key,P,sKey);
    }
    
    //====================================================================
    //         methods
    //====================================================================
        
        /**
         * Finish writing and flush buffer
         * @throws IOException if error occurs from write
         */
        public synchronized void flush () throws IOException
        {
            int start = 0;
            int len   = BLOCK_SIZE;
            if (outBuffCount > ((overlapEncryption) ? 0 : 1)) {                        
                if (outBuffCount != minSize) { // partially filled block: pad and encrypt it
                    if (!overlapEncryption)
                        outBuff[0] = (byte) (outBuffCount-1);
        
                    while (outBuffCount < BLOCK_SIZE) {
                        outBuff[outBuffCount++] = 0;
                    }
                    blowfishEncrypt(outBuff,0,encryptBuff,0);                    
                }
                else {// write the not yet written half of the last encrypted block
                    start = BLOCK_SIZE-minSize;
                    len = minSize;
                }
                (overlapEncryption ? chunk : out).write(encryptBuff,start,len);
                outBuffCount = (overlapEncryption) ? 0 : 1;
                minSize = BLOCK_SIZE;
            }
            if (overlapEncryption && chunkPlainCount > 0) {
                for (int i = 24; i >= 0; i -= 8)
                    out.write(chunkPlainCount >>> i);
                chunk.writeTo(out);
                chunk.reset();
                chunkPlainCount = 0;
            }
            out.flush ();
        }
        
        /** Writes a single byte to the stream.     @param b the byte to be encrypted */
        public synchronized void write(int b) throws IOException {
            
            int sz = BLOCK_SIZE;
            chunkPlainCount++;
            outBuff [outBuffCount++] = (byte) (b & 0xff);            
            if (outBuffCount== BLOCK_SIZE) {
                if (overlapEncryption) {
                    sz = HALF_BLOCK;
                    outBuffCount = HALF_BLOCK;
                    minSize = HALF_BLOCK;
                } else {
                    outBuff[0] = 7;
                    // output size is first byte of each block.
                    // 8 bytes of information
                    outBuffCount = 1;
                }
                blowfishEncrypt(outBuff,0,encryptBuff,0);
                (overlapEncryption ? chunk : out).write(encryptBuff,0,sz);                
                if (overlapEncryption)
                    for( int i = 0; i < HALF_BLOCK; i++) //this should be an arraycopy
                        outBuff[i] = encryptBuff[i+HALF_BLOCK];
            }
        }

        /**     Writes all bytes in given array.     @param b the bytes to be encrypted     
         * @throws IOException if error occurs from write */
        public void write(byte[] b) throws IOException {
            this.write(b, 0, b.length);
        }
        /**
         * calls write(int) for each of some number of bytes in given array, starting from the given offset in array
         */
        public synchronized void write(byte[] b, int off, int len) throws IOException {
            int i;
            for (i=off; i<len+off;i++)
                write(b[i]);
        }

//        ---------------------------------------------
//        encryption function

        /*
         * The <code>blowfishEncrypt</code> method is the main function of the Blowfish algorithm
         * @param in input data buffer to be encrypted - 64 bit element size
         * @param inoff offset into input data buffer
         * @param out output data buffer for encrypted values
         * @param outoff offset into output data buffer
         */
    private void blowfishEncrypt (byte[] in, int inoff,
                                    byte[] out, int outoff) {
        int
            L = ((in[inoff]&0xff) << 24) | ((in[inoff+1]&0xff) << 16) | ((in[inoff+2]&0xff) <<  8) | (in[inoff+3]&0xff),  // be careful to convert byte to int
            R = ((in[inoff+4]&0xff) << 24) | ((in[inoff+5]&0xff) << 16) | ((in[inoff+6]&0xff) <<  8) | (in[inoff+7]&0xff),
                a, b, c, d;

        L ^= P[0];
        for (int i=0; i < NUM_ROUNDS; ) {

            // Feistel substution on LEFT element
            // (complicated due to the fact that Java does not officially support unsigned datatypes)
            a = (L>>>24) & 0xff;
            b = 0x100 | ((L>>>16) & 0xff);
            c = 0x200 | ((L>>>8) & 0xff);
            d = 0x300 | (L & 0xff);
            R ^= ((sKey[a] + sKey[b]) ^ sKey[c]) + sKey[d] ^ P[++i];
                
            // Feistel substution on RIGHT element
            a = (R>>>24) & 0xff;
            b = 0x100 | ((R>>>16) & 0xff);
            c = 0x200 | ((R>>>8) & 0xff);
            d = 0x300 | (R & 0xff);
            L ^= ((sKey[a] + sKey[b]) ^ sKey[c]) + sKey[d] ^ P[++i];
        }
        R ^= P[NUM_ROUNDS + 1];

        // write result to output array (an input array can be used)
        out[outoff]   = (byte) ((R>>>24) & 0xff);
        out[outoff+1] = (byte) ((R>>>16) & 0xff);
        out[outoff+2] = (byte) ((R>>>8) & 0xff);
        out[outoff+3] = (byte) ( R      & 0xff);
        out[outoff+4] = (byte) ((L>>>24) & 0xff);
        out[outoff+5] = (byte) ((L>>>16) & 0xff);
        out[outoff+6] = (byte) ((L>>>8) & 0xff);
        out[outoff+7] = (byte) ( L      & 0xff);
    }
}
