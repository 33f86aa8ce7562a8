package com.misarel.genlib.io;

/** Common interface contract / fields for BlowfishInput/OutputStream
 * @see BlowfishInputStream
 * @see BlowfishOutputStream
 **/
public interface BlowfishStream {
	public static final int BLOCK_SIZE    = 8;      // = 2 32-bit integers  # byte in a data block
	public static final int HALF_BLOCK    = 4;      // block overlap used for encryption
	public static final int BUFFER_SIZE   = 8;      // number of (internal) bytes in a buffer, quantum for block encryption
	public static final int MAX_KEY_LENGTH= 56;     // Max key length
	public static final int NUM_ROUNDS    = 16;     // number of cipher rounds
}
