/*
 * Combines Connection and MessageListener into one type, adding no members of its own.
 */
package com.misarel.genlib.message;

import com.misarel.genlib.io.conn.Connection;

public interface MessageConnection
	extends Connection, MessageListener
{
}
