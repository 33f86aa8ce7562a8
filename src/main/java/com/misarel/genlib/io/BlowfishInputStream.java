package com.misarel.genlib.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A FilterInputStream that decrypts data using a Blowfish algorithm.
 **/
public class BlowfishInputStream extends FilterInputStream implements BlowfishStream{

//====================================================================
//=          Fields
//====================================================================
    
    /**
     * used for default value for overlap encryption of new BlowfishInputStreams
     * */
    private static boolean defaultOverlapEncryption = false;
    /**
     * boolean value indicating whether encryption should overlap
     */
    private final boolean overlapEncryption;

    private int[] P = new int[NUM_ROUNDS + 2];    // hold the key schedule
    private int[] sKey = new int[1024];           // S-Key-Boxes have 4 * 256 elements

    private byte[] inBuff;        // buffer to hold decrypted items
    private int inBuffSize = 0;   // size of decryption buffer
    private int inBuffPos  = 0;   // position in decrypt buffer relative to 0
    private int markPos = -1;

//====================================================================
//=         Constructors
//====================================================================
    /**
     * Constructs an input stream whose data needs to be decrypted with a Blowfish algorithm.
     * @param s the underlying byte input stream
     */
    public BlowfishInputStream (InputStream s) {
        this(s,null,defaultOverlapEncryption);
    }
    /**
     * Constructs an input stream whose data needs to be decrypted with a Blowfish algorithm.
     * @param s the underlying byte input stream.
     * @param overlap flag specifying whether encryption and decryption 
     * of the stream needs to overlap.
     */
    public BlowfishInputStream (InputStream s, boolean overlap) {
        this(s,null,overlap);
    }
    
    /**
     * Constructs an input stream whose data needs to be decrypted with a Blowfish algorithm.
     * @param s the underlying byte input stream
     * @param key - a null value indicates that the key will be created later with a call to makeKey(byte[])
     */
    public BlowfishInputStream (InputStream s, byte[] key, boolean overlap) {
            
        super (s);
        this.overlapEncryption = overlap;
        if (!overlap)
            setInBuffSize(8);//default for non overlapping

        if (key != null) {
            this.makeKey(key);
        }
    }
    
    /**
     * Constructs an input stream whose data needs to be decrypted with a Blowfish algorithm.
     * @param s the underlying byte input stream
     * @param key - a null value indicates that the key will be created later with a call to makeKey(byte[])
     */
    public BlowfishInputStream (InputStream s, byte[] key) {
    	this(s,key,defaultOverlapEncryption);
    }

//====================================================================
//=         Overlap Encryption
//====================================================================

    /**The default overlap encryption is initialized to false. This default value is used unless 
     * explicitly set in code with explicit use of the setDefaultOverlapEncryption(boolean) function.  
     * @see overlapEncryption
     * @return a boolean value representing "use overlapping encryption" flag
     */
    public static boolean getDefaultOverlapEncryption() {
    	return defaultOverlapEncryption;
    }

    /**
     * This function sets a default of use of overlapping encryption.
     * The use of overlapping encryption per object instance is immutable 
     * for the life of the object and is set during construction of the 
     * object and thus this function is only used to set the default value for 
     * new objects.  The default overlap encryption is initialized to false.
     * 
     * @param overlapEncryption - a boolean value representing "use overlapping encryption" flag
     * @see  getDefaultOverlapEncryption
     */
    public static void setDefaultOverlapEncryption(boolean overlapEncryption) {
    	BlowfishInputStream.defaultOverlapEncryption = overlapEncryption; 
    	return;
    }
    
    /**
     * Gets the use of overlapping encryption flag for the object instance as set in the constructor for the object.
     */
    public boolean getOverlapEncryption() {
    	return overlapEncryption;
    }

//====================================================================
//=         Make Key
//====================================================================

    /**
     * Make a key out of a byte array
     * @param key the key string to be transformed
     */
    public synchronized void makeKey (byte[] key) {
            
        BlowfishStreamKey.makeKey(key,P,sKey);
    }

//====================================================================
//=         Small internal functions
//====================================================================

    /** this will change the decryption buffer size.  Sizes below 8 are raised to 8 and other sizes 
     * are rounded up to a multiple of 4; only 8 is allowed unless overlapping encryption is used.  
     * @param sz size for input buffer in bytes
     *         */
    public synchronized void setInBuffSize (int sz) {

        int len;
        if (!overlapEncryption && sz!=BLOCK_SIZE)
            throw new IllegalArgumentException("decryption buffer size may only be set to 8 bytes unless using overlapping encryption.");
        
        if (sz < BLOCK_SIZE)
        {
            len = BLOCK_SIZE;
        }
        else if (sz % HALF_BLOCK != 0) // sz is not an even multiple of (BUFFER_SIZE / 2)
        {
            len = ((sz+HALF_BLOCK-1)/HALF_BLOCK)*HALF_BLOCK; // multiply up to next integer
        } else {
            len = sz;
        }

        inBuff = new byte[len];
        inBuffSize = len;
        inBuffPos  = len;
        markPos = -1;
    }

    /** this will deactivate the decryption buffer. Must be called before
     *       switching back to decryption using read(), otherwise decryption
     *       errors occur and the stream will end prematurely. */
    public synchronized void unsetInBuffSize () {
        inBuffSize = 0;
        inBuffPos  = 0;
        inBuff = null;
        markPos = -1;
    }

//    ---------------------------------------------
//     Overriding methods

    /** get approximate number bytes available in the stream */
    public synchronized int available() throws IOException
    {
        return in.available () + (inBuffSize - inBuffPos);
    }
    
    /** 
     * @param readlimit    not used
     */
    public synchronized void mark(int readlimit)
    {
    	// fill buffer if needed
        if (inBuffSize > 0) {
            if (inBuffSize == inBuffPos) {
                try {
                	if (read() != -1) inBuffPos--;
                } catch (IOException e) {}
            }
            markPos = inBuffPos;
        }
    }
    
    public synchronized void reset() throws IOException
    {
        if (markPos == -1) throw new IOException("mark is not valid for reset.");
        inBuffPos = markPos;
    }
    

    public synchronized boolean markSupported()
    {
        if (inBuffSize > 0) return true;
        return false;
    }

    public synchronized  long skip(long n) throws IOException 
    {
        if (inBuffSize > 0)
        {
            // if skip is greater than buffer capacity
            if (n >= (inBuffSize - inBuffPos)) {
                long remaining = n - inBuffSize + inBuffPos;
                inBuffPos = inBuffSize;
                while (remaining-- > 0) {
                    if (read() == -1) return n - remaining - 1;
                }
                return n;
            }
            // if skip is within buffer capacity
            inBuffPos += n;
            return n;
        }
        else			// unbuffered input
        {
        	if (overlapEncryption) {
        		long k = 0;
        		while (k < n && read() != -1) k++;
        		return k;
        	}
        	if (n < BUFFER_SIZE || (n % HALF_BLOCK != 0)) 
        	{
        		return 0;
        	}
        	
            // skips by 4 bytes less as read is on 8 byte blocks and
            // the buffer does not need to take up the next block
            super.skip (n-4);
            n = n-4;
            return n;
            
        }    
     }

/**     ---------------------------------------------
     * Read single decrypted byte from stream
     * @return int value of byte read, or -1 if end of stream reached
     *         */
    public synchronized int read () throws IOException {

        if (overlapEncryption) {
            if (inBuffPos >= inBuffSize && !readChunk())
                return -1;
            return ((int)inBuff[inBuffPos++])&0x00FF;
        }
        int sz;
        boolean size_unset = (inBuffSize <= 0);

        if (inBuffPos >= inBuffSize) {
            if (size_unset)
                setInBuffSize(BUFFER_SIZE); // temporarily
            else
                inBuffSize = inBuff.length; // reset to full size of buffer.
            sz = readBuff(inBuff,0,inBuffSize);
            if (overlapEncryption) {
                inBuffSize = sz;
                inBuffPos = 0;
                markPos = -1;
            } else {
                //  read the buffer size from block
                inBuffSize = inBuff[0] + 1;
                if (inBuffSize > sz) inBuffSize = sz;
                inBuffPos = 1;
                markPos = -1;
            }
            
        }
        if (inBuffPos < inBuffSize)
            return ((int)inBuff[inBuffPos++])&0x00FF;
        else
            return -1;
    }
        
    /** Reads up to <code>b.length</code> decrypted bytes of data from this input stream into an array of bytes.
     * This method blocks until some input is available.
     * @param b the decrypted bytes
     * @return the total number of bytes read into the buffer, or -1 if there is no more data because the end of the stream has been reached.
     */
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }
            
    /** same as the read() method above.     @param len the maximum number of bytes to read
     */
    public synchronized int read (byte[] b, int off, int len) throws IOException {
        if (overlapEncryption) {
            if (len == 0)
                return 0;
            if (inBuffPos >= inBuffSize && !readChunk())
                return -1;
            int n = Math.min(len, inBuffSize - inBuffPos);
            System.arraycopy(inBuff, inBuffPos, b, off, n);
            inBuffPos += n;
            return n;
        }
        int i;

        // read() sets the block-sized buffer when none is set, and keeps it between calls
        for (i=0; i<len; i++) {
            int c = read ();
            if (c == -1) break;
            b[off + i] = (byte) c;
        }
        return (i == 0 && len > 0) ? -1 : i;
    }


//    ---------------------------------------------
//      Decryption methods

    /**
     * Overlap mode: reads one chunk that BlowfishOutputStream flushed (its plaintext length, then
     * its blocks: 8 bytes, and 4 more for each further 4 plaintext bytes) and decrypts it whole.
     * Returns false at the end of the stream.
     */
    private boolean readChunk() throws IOException
    {
        int n = 0;
        for (int i = 0; i < 4; i++) {
            int c = in.read();
            if (c == -1)
                return false;
            n = (n << 8) | c;
        }
        int len = (n <= BLOCK_SIZE) ? BLOCK_SIZE
            : BLOCK_SIZE + ((n - BLOCK_SIZE + HALF_BLOCK - 1) / HALF_BLOCK) * HALF_BLOCK;
        byte[] buf = new byte[len];
        if (readBuff(buf, 0, len) == -1)
            return false;
        inBuff = buf;
        inBuffSize = n;
        inBuffPos = 0;
        markPos = -1;
        return true;
    }

    /** Reads raw data from the stream
     * note: if this method is called the flush()
     * method on the BlowfishOutputStream opposite to
     * this stream must also have been called or problems
     * will occur.
     */
    private int readBuff(byte[] b, int off, int len) throws IOException
    {
        int cnt = 0;
        int sz  = 0;
        
        while (cnt < len)
        {
            sz = in.read (b, off + cnt, len - cnt);
            if (sz == -1)
            {
                if (len-cnt < BLOCK_SIZE)
                {
                    while (cnt < len)
                    {
                        b[off + cnt++] = 0;
                    }
                }
                else
                {
                    return -1;
                }
            }
            else
            {
                cnt += sz; // EOF may occur after partial block was read		
            }
        }        
        
        //decrypt anything aligned with block boundary
        // or decrypt entire buffer is not using overlap
        if (len < BUFFER_SIZE || (len % HALF_BLOCK != 0)) 
        {
        	len = b.length;
        }
        for (int i = len - BLOCK_SIZE; i >= 0; i -= HALF_BLOCK) {            
        	blowfishDecrypt(b,off + i,b,off + i);
        }
        
        return cnt;
    }    
    
    /*
     * The <code>blowfishDecrypt</code> method is the main function of the Blowfish algorithm
     * @param in input data buffer to be decrypted - 64 bit element size
     * @param inoff offset into input data buffer
     * @param out output data buffer for decrypted values
     * @param outoff offset into output data buffer
     */
    /** Blowfish algorithm */
    private void blowfishDecrypt (byte[] in, int inoff,
                                  byte[] out, int outoff) {
        int
            L = ((in[inoff]&0xff) << 24) | ((in[inoff+1]&0xff) << 16) | ((in[inoff+2]&0xff) <<  8) | (in[inoff+3]&0xff),  // be careful to convert byte to int
            R = ((in[inoff+4]&0xff) << 24) | ((in[inoff+5]&0xff) << 16) | ((in[inoff+6]&0xff) <<  8) | (in[inoff+7]&0xff),
                a, b, c, d;

        L ^= P[NUM_ROUNDS + 1];
        for (int i = NUM_ROUNDS; i > 0; ) {

            // Feistel substution on RIGHT element
            // (complicated due to the fact that Java does not officially support unsigned datatypes)
            a = (L>>>24) & 0xff;
            b = 0x100 | ((L>>>16) & 0xff);
            c = 0x200 | ((L>>>8) & 0xff);
            d = 0x300 | (L & 0xff);
            R ^= ((sKey[a] + sKey[b]) ^ sKey[c]) + sKey[d] ^ P[i--];
                
            // Feistel substution on LEFT element
            a = (R>>>24) & 0xff;
            b = 0x100 | ((R>>>16) & 0xff);
            c = 0x200 | ((R>>>8) & 0xff);
            d = 0x300 | (R & 0xff);
            L ^= ((sKey[a] + sKey[b]) ^ sKey[c]) + sKey[d] ^ P[i--];
        }
        R ^= P[0];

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
