/*
 * Accepts incoming sockets through a non-blocking listening channel and a selector that are both
 * created lazily on the first select. acceptClientSocket hands out one ready accept key per call
 * and runs another select only once the current batch of ready keys is used up. shutdown closes
 * every channel registered with that selector, then the selector itself.
 */
package com.misarel.genlib.io.conn.nio;

import com.misarel.genlib.io.conn.ConnectionFactory;
import com.misarel.genlib.io.conn.ConnectionReceiver;
import com.misarel.genlib.util.ConfigParam;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class
NIOConnectionReceiver
	extends ConnectionReceiver
{
	/**
	 * Created by doSelect on first use and guarded by null checks, so the bind happens only when
	 * accepting starts.
	 */
	protected Selector	acceptSelector = null;
	/**
	 * Remaining keys from the last select that reported ready channels; null before any such
	 * select.
	 */
	protected Iterator	readyKeys = null;

	public
	NIOConnectionReceiver
		(	ConnectionFactory	cf
		)
	{
		super(cf);
	}

	/** Shuts down, then closes the listening channel and its selector so the port is free again. */
	public void
	shutdown()
	{
		super.shutdown();
		// The fields are cleared before closing, so later calls see null and do not use the
		// closing selector.
		Selector sel = acceptSelector;
		acceptSelector = null;
		readyKeys = null;
		if (sel != null)
		{
			Object[] keys = sel.keys().toArray();
			for (int i = 0; i < keys.length; i++)
			{
				try { ((SelectionKey)keys[i]).channel().close(); } catch (IOException e) { }
			}
			try { sel.close(); } catch (IOException e) { }
		}
	}

	/** Saved blocks load back as an NIO_RECEIVER. */
	protected ConfigParam
	createConfigParamBlock()
	{
		return new ConfigParam("NIO_RECEIVER", getName());
	}

	protected Socket
	acceptClientSocket()
		throws	ServerSocketCreationException,
				IOException
	{
		// A new select is needed only when no keys are left, so one select's batch is served
		// across several calls.
		if (	readyKeys == null
			||	readyKeys.hasNext() == false	)
		{
			doSelect();
		}

		Socket sock = null;

		if (	readyKeys != null
			&&	readyKeys.hasNext()	)
		{
			SelectionKey key = (SelectionKey) readyKeys.next();

			ServerSocketChannel ssc = (ServerSocketChannel) key.channel();
			// A non-blocking accept can still return null if the pending connection is gone, in
			// which case this call returns null.
			SocketChannel sc = ssc.accept();
			if (sc != null)
				sock = sc.socket();
			// Removing the key from the selected set lets the selector report it again on a later
			// select.
			readyKeys.remove();
		}

		return sock;
	}

	protected void
	doSelect()
		throws	ServerSocketCreationException,
				IOException
	{
		if (acceptSelector == null)
		{
			ServerSocketChannel ssc = null;
			try
			{
				acceptSelector = Selector.open();
				ssc = ServerSocketChannel.open();
				ssc.configureBlocking(false);
				ssc.socket().bind(new InetSocketAddress(
					connAddress.getAddress(), 
					connAddress.getPort()) );
				ssc.register(acceptSelector,SelectionKey.OP_ACCEPT);
				baseLog.info("listening " + connAddress);
			}
			catch (IOException e)
			{
				if (ssc != null)
				{
					// The half-opened channel is closed before rethrowing so the failed setup does
					// not keep the port.
					try { ssc.close(); } catch (IOException ce) { }
				}
				if (DEBUG_StackTrace)
					debugException(e);
				baseLog.error("exception opening acceptSelector\n  " + e);
				throw new ServerSocketCreationException(e);
			}
		}

		int nkeys = 0;

		// Blocks until a channel is ready; a zero count leaves readyKeys exhausted or null, so
		// acceptClientSocket returns null.
		nkeys = acceptSelector.select();
		if (nkeys > 0)
			readyKeys = acceptSelector.selectedKeys().iterator();
	}
}
