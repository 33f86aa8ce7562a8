package com.misarel.genlib.io.conn.nio;

import com.misarel.genlib.io.conn.Connection;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * A Connection driven by SelectorPool threads: operate() runs when its attached key is selected,
 * and any nonzero result is ORed back into that key's interest ops.
 */
public
interface
NIOConnection
	extends Connection
{
	/**
	* Perform I/O with the channel
	* of this Connection. In particular,
	* perform I/O relative to the 
	* SelectionKey's operation.
	* @return	If the Connection has work to do
	*			then it returns the logical OR of
	*			constants found in java.nio.channels.SelectionKey
	*			corresponding to the interest operations for
	*			this Connection.
	* 
	* 			If the Connection has no work, then
	*			0 is returned.
	*/
	public int
	operate()
		throws IOException;

	/**
	* Get SocketChannel associated with
	* this Connection.
	*/
	public SocketChannel
	getChannel();
	
	/**
	* Associate a SelectionKey with this Connection
	*/
	public void
	setSelectionKey
		(	
			SelectionKey	key
		);
		
	/**
	* Get the SelectionKey associated with
	* this Connection.
	*/
	public SelectionKey
	getSelectionKey();
		
}
