package com.misarel.genlib.io.conn;

import java.util.EventObject;

/**
 * <code>ConnectionEvent</code> is an event notification class used by
 * <code>Connection</code>, and <code>ConnectionManager</code>
 * classes.  The basic event for connections is to perform an action.
 * An object can be associated to the event to provide additional
 * details.
 *
 */
public class ConnectionEvent extends EventObject {

	/**
	 * The action holds Connection.CONN_* values (0 to 9 are reserved) or manager actions such as
	 * CONNMGR_RETRY.
	 */
	private int action;
	private Object data;

	/**
	 * Creates an <code>ConnectionEvent</code> with
	 * <code>NULL</code> data.
	 *
	 * @param src the source of the event
	 * @param actn the action
	 */
	public ConnectionEvent(Object src, int actn) {
		super(src);
		action = actn;
		// The two-argument form leaves data null, so callers of getData must handle null.
		data = null;
	}

	/**
	 * Creates an <code>ConnectionEvent</code> with the given action
	 * and data.
	 *
	 * @param src the source of the event
	 * @param actn the action
	 * @param data data for the action
	 */
	public ConnectionEvent(Object src, int actn, Object data) {
		super(src);
		action = actn;
		this.data = data;
	}

	/**
	 * Returns the connection event's action.
	 *
	 * @return the action
	 */
	public int getAction() {
		return action;
	}

	/**
	 * Return the connection event's data (which may be
	 * <code>NULL</code>).
	 *
	 * @return the data (or <code>NULL</code>)
	 */
	public Object getData() {
		return data;
	}

	/**
	 * Converts this object to a string.
	 */
	public String toString() {
		// source is the field inherited from EventObject. A null data is printed as "null".
		return new StringBuilder()
		.append("ConnectionEvent[source=").append(source)
		.append(", action=").append(action)
		.append(", data=").append(data)
		.append("]")
		.toString();
	}

}
