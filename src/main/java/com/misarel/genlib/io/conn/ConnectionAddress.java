package com.misarel.genlib.io.conn;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * <code>ConnectionAddress</code> holds an IP address, host name and
 * TCP port of a connection endpoint.
 *
 */
public final class ConnectionAddress {

	/**
	 * All fields are final and set once in a constructor, so an address never changes after
	 * construction.
	 */
	private final InetAddress connAddress;
	private final String connIP;
	private final String connName;
	private final int connPort;

	/**
	 * Creates a connection address from the given name and port.
	 *
	 * @param name the hostname or IP address
	 * @param port the TCP port
	 * @throws UnknownHostException when the name or IP address is invalid
	 */
	public ConnectionAddress(String name, int port) throws UnknownHostException {
		// The name and port are joined with a space so the string constructor can parse them. For
		// example, ("host", 80) becomes "host 80".
		this(name + " " + port);
	}

	/**
	 * Creates a connection address from the given
	 * <code>java.net.InetAddress</code> and TCP port.  Note that it
	 * is currently assumed that the input address/port are valid.
	 *
	 * @param inet a fully qualified <code>java.net.InetAddress</code>
	 * @param port the TCP port for this connection address
	 */
	public ConnectionAddress(InetAddress inet, int port) {
		String name;

		// inet must not be null, because getHostAddress is called on it right away.
		connAddress = inet;
		connIP = inet.getHostAddress();
		try {
			// getHostName may do a reverse lookup. If it is denied by a SecurityException, the IP
			// text is used, so the name is never null.
			name = inet.getHostName();
		} catch (SecurityException e) {
			name = connIP;
		}
		connName = name;
		connPort = port;
	}

	/**
	 * Creates a connection address from the given string.  The
	 * string consists of an IP address or hostname and an optional
	 * TCP port.
	 *
	 * @param name_port a string of the format "name/IP [port]"
	 * @throws UnknownHostException when the name or IP address in
	 * the string is invalid
	 */
	public ConnectionAddress(String name_port) throws UnknownHostException {
		if (name_port == null)
			throw new NullPointerException("null ip/hostname argument");

		// Tokens are split on whitespace, and tokens after the port are ignored. A blank string
		// throws NoSuchElementException, and a non-numeric port throws NumberFormatException.
		StringTokenizer tok = new StringTokenizer(name_port);
		String name = tok.nextToken();
		// The port is -1 when the string gives none.
		int port = -1;
		if (tok.hasMoreTokens())
			port = Integer.parseInt(tok.nextToken());

		InetAddress inet;
		// "HOSTNAME", in any case, stands for the local host.
		if (name.equalsIgnoreCase("HOSTNAME"))
			inet = InetAddress.getLocalHost();
		else
			inet = InetAddress.getByName(name);
		connAddress = inet;
		connIP = inet.getHostAddress();
		try {
			name = inet.getHostName();
		} catch (SecurityException e) {
			name = connIP;
		}
		connName = name;
		connPort = port;
	}

	/**
	 * Returns the address as an <code>InetAddress</code> object.
	 *
	 * @return an <code>InetAddress</code> object with the address
	 */
	public final InetAddress getAddress() {
		return connAddress;
	}

	/**
	 * Retrieves the IP address as a dotted-quad string.
	 *
	 * @return a dotted-quad string with the address's IP
	 */
	public final String getIP() {
		return connIP;
	}

	/**
	 * Returns the address name or hostname.
	 *
	 * @return a string with the name or hostname
	 */
	public final String getName() {
		return connName;
	}

	/**
	 * Returns the address port.
	 *
	 * @return the TCP IP port
	 */
	public final int getPort() {
		return connPort;
	}

	/**
	 * Compares the connection address with another object.  The
	 * object returns true if the other object is an instance of the
	 * <code>ConnectionAddress</code> class and if the two object's
	 * parameters are identical.
	 *
	 * @param obj another object to compare with
	 * @return true if the argument is an identical connection
	 * address, false otherwise
	 */
	public boolean equals(Object obj) {
		// Equality compares only the InetAddress and the port. The host name is not compared.
		if (!(obj instanceof ConnectionAddress)) return false;
		ConnectionAddress addr = (ConnectionAddress) obj;
		if (connAddress.equals(addr.connAddress)
				&& connPort == addr.connPort)
			return true;
		return false;
	}

	/**
	 * Returns a hash code built from the address and port, matching
	 * <code>equals</code>.
	 *
	 * @return a hash code for this connection address
	 */
	public int hashCode() {
		return connAddress.hashCode() * 31 + connPort;
	}

	/**
	 * Converts the connection address to a string representation.
	 * The string is guaranteed not be <code>null</code>.
	 *
	 * @return a string representation of the conneciton address
	 */
	public String toString() {
		// The result is "<ip>:<port>" when the name equals the IP, and "<ip>:<name>:<port>"
		// otherwise.
		String str = "" + connIP + ":";
		if (!connIP.equals(connName)) str += "" + connName + ":";
		return str + connPort;
	}
}
