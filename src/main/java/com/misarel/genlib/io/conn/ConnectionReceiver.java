/*
 * Runs a listening thread that accepts TCP clients on the manager's connAddress, screens each one
 * by host and port against an accept or a refuse list, and passes the clients it admits to
 * createConnection. run loops while connThread is non-null. acceptClientSocket opens the
 * ServerSocket lazily and enforces the connection limit, and run checks each client against copies
 * of the two lists taken under the object lock. The synchronized add, remove and clear methods
 * change those lists under that same lock. processCommand exposes the limit and the lists as text
 * commands, getConfigParams writes them back out as set and add entries, and shutdown or the end
 * of run closes the listening socket.
 */
package com.misarel.genlib.io.conn;

import com.misarel.genlib.util.Command;
import com.misarel.genlib.util.CommandResult;
import com.misarel.genlib.util.CommandResultError;
import com.misarel.genlib.util.ConfigParam;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class ConnectionReceiver
extends ConnectionManager
{
	/**
	 * Cap on open connections, 500 by default. Once connList holds this many, acceptClientSocket
	 * closes each new socket, and the listen backlog is set to this value plus one.
	 */
	protected int maxConnections;
	/**
	 * ConnectionAddress entries. While this list is non-empty, only matching clients are admitted
	 * and the refuse list is not consulted.
	 */
	protected List acceptList;
	/**
	 * ConnectionAddress entries checked only while the accept list is empty; a matching client is
	 * closed.
	 */
	protected List refuseList;
	/**
	 * Null until the first accept. Reset to null when closed, so a later acceptClientSocket call
	 * would open it again.
	 */
	protected ServerSocket listenSock;


	public ConnectionReceiver(ConnectionFactory cf)
	{
		super(cf);
		if(DEBUG_Methods) { debugOut("ConnectionReceiver()"); }

		setName("ConnectionReceiver");
		maxConnections = 500;
		acceptList = new ArrayList(1);
		// Both lists start empty, so by default every client under the limit is accepted.
		refuseList = new ArrayList(1);
	}

	public CommandResult processCommand(Command cmd)
	{
		if(DEBUG_Methods) { debugOut("processCommand("+cmd+")"); }

		// A null command, a null key and any key not matched below all go to ConnectionManager.
		if(cmd == null) { return super.processCommand(cmd); }

		String key = cmd.getCommand();
		if(key == null) { return super.processCommand(cmd); }
		// Upper-casing makes keys case-insensitive, so "set_MaxConnections" from getConfigParams
		// matches "SET_MAXCONNECTIONS".
		key = key.toUpperCase();

		if(key.equals("GET_MAXCONNECTIONS"))
		{
			return new CommandResult("max connections="+maxConnections);
		}
		else if(key.equals("SET_MAXCONNECTIONS"))
		{
			if(cmd.getArgumentCount() != 1)
			{
				return new CommandResultError(
					"invalid number of arguments for max connections");
			}

			try
			{
				// Prefixing "" turns any argument object into its text, so an Integer 20 and the
				// string "20" both give 20. Non-numeric text throws NumberFormatException and ends
				// in the catch below; negative numbers are not rejected.
				int max = Integer.parseInt(""+cmd.getArgument(0));
				setMaxConnections(max);

				return new CommandResult("maxConnections="+maxConnections);
			}
			catch(Exception e)
			{
				if(DEBUG_StackTrace) { debugException(e); }
				return new CommandResultError(
					"unable to set maxConnections to : "+
					cmd.getArgument(0)+"\n  "+e);
			}
		}
		else if(key.equals("GET_ACCEPTLIST"))
		{
			String str = "AcceptList:";
			for(int i=0; i < acceptList.size(); i++)
			{
				ConnectionAddress ca = (ConnectionAddress)acceptList.get(i);
				str += "\n  "+ca;
			}
			return new CommandResult(str);
		}
		else if(key.equals("CLEAR_ACCEPTLIST"))
		{
			// Clears under the monitor that run copies the lists under, so a copy never sees a
			// half-cleared list.
			synchronized(this) { acceptList.clear(); }

			return new CommandResult("accept list cleared");
		}
		else if(key.equals("ADD_ACCEPTADDRESS"))
		{
			if(cmd.getArgumentCount() != 1)
			{
				return new CommandResultError(
					"invalid number of arguments for accept address");
			}

			try
			{
				// The host is resolved here, so a bad host or a non-String argument reaches this
				// catch.
				String addr = (String)cmd.getArgument(0);
				addAcceptAddress(new ConnectionAddress(addr));
				return new CommandResult("accepting address: "+addr);
			}
			catch(Exception e)
			{
				if(DEBUG_StackTrace) { debugException(e); }
				return new CommandResultError(
					"unable to accept address: "+cmd.getArgument(0)+
					"\n  "+e);
			}
		}
		else if(key.equals("REMOVE_ACCEPTADDRESS"))
		{
			if(cmd.getArgumentCount() != 1)
			{
				return new CommandResultError(
					"invalid number of arguments for accept address");
			}

			try
			{
				String addr = (String)cmd.getArgument(0);
				// The String overload handles its own exceptions by logging them, so this branch
				// reports removal even if the address could not be built.
				removeAcceptAddress(addr);

				return new CommandResult(
					"removing accept address: "+addr);
			}
			catch(Exception e)
			{
				if(DEBUG_StackTrace) { debugException(e); }
				return new CommandResultError(
					"unable to remove accept address: "+
					cmd.getArgument(0)+"\n  "+e);
			}
		}
		else if(key.equals("GET_REFUSELIST"))
		{
			String str = "RefuseList:";
			for(int i=0; i < refuseList.size(); i++)
			{
				ConnectionAddress ca =
					(ConnectionAddress)refuseList.get(i);
				str += "\n  "+ca;
			}
			return new CommandResult(str);
		}
		else if(key.equals("CLEAR_REFUSELIST"))
		{
			synchronized(this) { refuseList.clear(); }

			return new CommandResult("refuse list cleared");
		}
		else if(key.equals("ADD_REFUSEADDRESS"))
		{
			if(cmd.getArgumentCount() != 1)
			{
				return new CommandResultError(
					"invalid number of arguments for refuse address");
			}

			try
			{
				String addr = (String)cmd.getArgument(0);
				// The address is built here, so resolution failures come back as a
				// CommandResultError instead of only being logged.
				addRefuseAddress(new ConnectionAddress(addr));

				return new CommandResult(
					"refusing address: "+addr);
			}
			catch(Exception e)
			{
				if(DEBUG_StackTrace) { debugException(e); }
				return new CommandResultError(
					"unable to refuse address: "+
					cmd.getArgument(0)+"\n  "+e);
			}
		}
		else if(key.equals("REMOVE_REFUSEADDRESS"))
		{
			if(cmd.getArgumentCount() != 1)
			{
				return new CommandResultError(
					"invalid number of arguments for refuse address");
			}

			try
			{
				String addr = (String)cmd.getArgument(0);
				removeRefuseAddress(addr);

				return new CommandResult(
					"removing refuse address: "+addr);
			}
			catch(Exception e)
			{
				if(DEBUG_StackTrace) { debugException(e); }
				return new CommandResultError(
					"unable to remove refuse address: "+
					cmd.getArgument(0)+"\n  "+e);
			}
		}
		else { return super.processCommand(cmd); }
	}

	public ConfigParam getConfigParams()
	{
		ConfigParam cp = super.getConfigParams();
		// Each list entry is written as its host name under the key of the matching add command.
		cp.addSubParam("set_MaxConnections", ""+maxConnections);
		for(int i=0; i < acceptList.size(); i++)
		{
			ConnectionAddress addr =
				(ConnectionAddress)acceptList.get(i);
			cp.addSubParam("add_AcceptAddress", addr.getName());
		}
		for(int i=0; i < refuseList.size(); i++)
		{
			ConnectionAddress addr =
				(ConnectionAddress)refuseList.get(i);
			cp.addSubParam("add_RefuseAddress", addr.getName());
		}
		return cp;
	}

	protected ConfigParam createConfigParamBlock()
	{
		// Block keyed RECEIVER and labelled with this receiver's name.
		return new ConfigParam("RECEIVER", getName());
	}

	public String getStatus()
	{
		String str = super.getStatus();
		str += "\n  MaxConnections="+maxConnections;
		if(acceptList.size() > 0)
		{
			str += "\n  AcceptAddresses:";
			for(int i=0; i < acceptList.size(); i++)
			{
				ConnectionAddress addr =
					(ConnectionAddress)acceptList.get(i);
				// A port of -1 is printed for entries that run treats as matching any port.
				str += "\n    "+addr.getName() + " " +
					addr.getPort();
			}
		}
		if(refuseList.size() > 0)
		{
			str += "\n  RefuseAddresses:";
			for(int i=0; i < refuseList.size(); i++)
			{
				ConnectionAddress addr =
					(ConnectionAddress)refuseList.get(i);
				str += "\n    "+addr.getName() + " " +
					addr.getPort();
			}
		}
		return str;
	}

	public void shutdown()
	{
		super.shutdown();
		if(listenSock != null)
		{
			// Closing makes an accept blocked in run throw a SocketException; run then leaves its
			// loop if connThread is null.
			try { listenSock.close(); } catch(IOException ioe) { }
			listenSock = null;
		}
	}

	public void run()
	{
		if(DEBUG_Methods) { debugOut("run()"); }

		while(connThread != null)
		{
			Socket sock = null;
			try
			{
				// Returns null when the limit is reached; that socket is already closed, so the
				// loop just waits for the next client.
				sock = acceptClientSocket();

				if(sock == null) { continue; }
				if(connThread != null)
				{
					InetAddress inet =
						sock.getInetAddress();
					int port = sock.getPort();
					baseLog.info("received connection from "+
						inet.getHostAddress()+":"+port);
					int i;
					List accepts, refuses;
					synchronized(this)
					{
						// Copies are taken so the lock is held only briefly and list changes
						// during matching can't disturb the loops.
						accepts = new ArrayList(acceptList);
						refuses = new ArrayList(refuseList);
					}
					if(accepts.size() > 0)
					{
						for(i=0; i < accepts.size(); i++)
						{
							ConnectionAddress ca =
							(ConnectionAddress)
								accepts.get(i);
							// A client matches when the host equals the entry's address and the
							// entry's port is -1 or equal to the client port. For example, entry A
							// with port -1 admits A:5000 and A:6000, while entry A with port 5000
							// admits only A:5000.
							if(ca.getAddress().equals(
								sock.getInetAddress())
								&&
							   (ca.getPort() == -1 ||
							    ca.getPort() == port))
							{
								acceptConnection(sock);
								break;
							}
						}

						// i equals the size only when the loop ended without a match, so the
						// client is refused.
						if(i == accepts.size())
						{ refuseConnection(sock); }
					}
					else if(refuses.size() > 0)
					{
						for(i=0; i < refuses.size(); i++)
						{
							ConnectionAddress ca =
							(ConnectionAddress)
								refuses.get(i);
							if(ca.getAddress().equals(
								sock.getInetAddress())
								&&
							   (ca.getPort() == -1 ||
							    ca.getPort() == port))
							{
								refuseConnection(sock);
								break;
							}
						}

						// No refuse entry matched, so the client is admitted.
						if(i == refuses.size())
						{ acceptConnection(sock); }
					}
					else { acceptConnection(sock); }
				}
				else
				{
					// The thread was stopped while accept was blocked, so the new socket is closed
					// and the loop ends.
					try { sock.close(); } catch(Exception e) { }
					break;
				}
			}
			catch(SocketException e)
			{
				// A closed listenSock also raises SocketException. With connThread null this is a
				// shutdown, so the loop exits; otherwise the error is logged and accepting
				// resumes.
				if(connThread != null)
				{
					baseLog.error(
					"socket exception accepting connection: "+e);
					baseLog.error(e);
				}
				else { break; }
			}
			catch(ServerSocketCreationException ssce)
			{
				// This catch must precede the IOException catch because it catches a subclass.
				// listenSock stays null, so after 60 seconds the next pass tries to open it again;
				// an interrupt ends the loop.
				try { Thread.sleep(60000); }
				catch(InterruptedException ie)
				{
					if(DEBUG_StackTrace) { debugException(ie); }
					break;
				}
			}
			catch(IOException e)
			{
				if(DEBUG_StackTrace) { debugException(e); }

				if(sock != null) { try { sock.close(); } catch(Exception ee) { } }

				if(connThread != null)
				{
					baseLog.error(
					"unable to accept connection: "+e);
					baseLog.error(e);
				}
				else { break; }
			}
		}

		// Reached on any exit from the loop, so the listening port is released even when the loop
		// ended by break.
		if(listenSock != null)
		{
			try { listenSock.close(); } catch(IOException ioe) { }
			listenSock = null;
		}

		baseLog.info(
			"connection receiver "+connAddress+" died");

		shutdown();
	}


	public int getMaxConnections() { return(maxConnections); }

	/**
	 * The new value applies to the next limit check in acceptClientSocket; the backlog keeps the
	 * value in force when the socket was opened.
	 */
	public void setMaxConnections(int num)
	{
		if(DEBUG_Methods) { debugOut("setMaxConnections("+num+")"); }

		maxConnections = num;
		baseLog.info("setting MAX_CONNECTION to "+maxConnections);
	}

	public synchronized void addAcceptAddress(ConnectionAddress ca)
	{
		if(DEBUG_Methods) { debugOut("addAcceptAddress("+ca+")"); }

		if(ca == null)
		{
			throw new NullPointerException(
				"Cannot add null accept address.");
		}
		// Duplicates are decided by ConnectionAddress.equals, so adding an equal entry twice keeps
		// one copy.
		if(!acceptList.contains(ca))
		{
			acceptList.add(ca);
			baseLog.info("adding "+ca.getName()+" to ACCEPT list");
		}
	}

	/**
	 * Failures to build the address are logged and absorbed, not thrown to the caller.
	 */
	public void addAcceptAddress(String host)
	{
		if(DEBUG_Methods) { debugOut("addAcceptAddress("+host+")"); }

		try
		{
			ConnectionAddress addr = new ConnectionAddress(host);
			addAcceptAddress(addr);
		}
		catch(Exception e)
		{
			if(DEBUG_StackTrace) { debugException(e); }
			baseLog.error("exception adding accept address: "+host+
				"\n  "+e);
		}
	}

	public synchronized void removeAcceptAddress(ConnectionAddress ca)
	{
		if(DEBUG_Methods) { debugOut("removeAcceptAddress("+ca+")"); }

		// List.remove uses equals, and the log line is written only if an entry was actually
		// removed.
		if(acceptList.remove(ca))
		{
			baseLog.info("removing "+ca.getName()+" from ACCEPT list");
		}
	}

	public void removeAcceptAddress(String iphost)
	{
		if(DEBUG_Methods) { debugOut("removeAcceptAddress("+iphost+")"); }

		try
		{
			ConnectionAddress addr = new ConnectionAddress(iphost);
			removeAcceptAddress(addr);
		}
		catch(Exception e)
		{
			if(DEBUG_StackTrace) { debugException(e); }
			baseLog.error(
				"exception removing accept address: "+iphost+
				"\n  "+e);
		}
	}

	/**
	 * Returns the live list rather than a copy, so callers who change it do so without the lock.
	 */
	public List getAcceptList() { return(acceptList); }
	public synchronized void clearAcceptList() { acceptList.clear(); }
	/**
	 * Checks every element before replacing the list, so a mixed list throws and leaves the old
	 * one in place. Null becomes an empty list, and the caller's list object itself is stored.
	 */
	public void setAcceptList(List list)
	{
		if(DEBUG_Methods) { debugOut("setAcceptList(-)"); }

		if(list == null) { list = new ArrayList(0); }
		for(int i=0; i < list.size(); i++)
		{
			if(!(list.get(i) instanceof ConnectionAddress))
			{
				throw new ClassCastException(
					"Accept list has non-ConnectionAddress objects.");
			}
		}
		acceptList = list;
	}

	public synchronized void addRefuseAddress(ConnectionAddress ca)
	{
		if(DEBUG_Methods) { debugOut("addRefuseAddress("+ca+")"); }

		if(ca == null)
		{
			throw new NullPointerException(
				"Cannot add null refuse address.");
		}
		if(!refuseList.contains(ca))
		{
			refuseList.add(ca);
			baseLog.info("adding "+ca.getName()+" to REFUSE list");
		}
	}

	public void addRefuseAddress(String host)
	{
		if(DEBUG_Methods) { debugOut("addRefuseAddress("+host+")"); }

		try
		{
			ConnectionAddress addr = new ConnectionAddress(host);
			addRefuseAddress(addr);
		}
		catch(Exception e)
		{
			if(DEBUG_StackTrace) { debugException(e); }
			baseLog.error("exception adding refuse address: "+host+
				"\n  "+e);
		}
	}

	public synchronized void removeRefuseAddress(ConnectionAddress ca)
	{
		if(DEBUG_Methods) { debugOut("removeRefuseAddress("+ca+")"); }

		if(refuseList.remove(ca))
		{
			baseLog.info("removing "+ca.getName()+" from REFUSE list");
		}
	}

	public void removeRefuseAddress(String iphost)
	{
		if(DEBUG_Methods) { debugOut("removeRefuseAddress("+iphost+")"); }

		try
		{
			ConnectionAddress addr = new ConnectionAddress(iphost);
			removeRefuseAddress(addr);
		}
		catch(Exception e)
		{
			if(DEBUG_StackTrace) { debugException(e); }
			baseLog.error(
				"exception removing refuse address: "+iphost+
				"\n  "+e);
		}
	}

	public List getRefuseList() { return(refuseList); }
	public synchronized void clearRefuseList() { refuseList.clear(); }
	/**
	 * Same rules as setAcceptList: null becomes empty, and a non-ConnectionAddress element throws
	 * before the list is replaced.
	 */
	public void setRefuseList(List list)
	{
		if(DEBUG_Methods) { debugOut("setRefuseList(-)"); }

		if(list == null) { list = new ArrayList(0); }
		for(int i=0; i < list.size(); i++)
		{
			if(!(list.get(i) instanceof ConnectionAddress))
			{
				throw new ClassCastException(
					"Refuse list has non-ConnectionAddress objects.");
			}
		}
		refuseList = list;
	}

	/**
	 * Binds to the port and address of connAddress. A failure to open is wrapped in
	 * ServerSocketCreationException so run can tell it apart from accept errors and back off.
	 */
	protected Socket acceptClientSocket()
	throws ServerSocketCreationException, IOException
	{
		if(listenSock == null)
		{
			try
			{
				listenSock = new ServerSocket(
					connAddress.getPort(),
					maxConnections+1, //listen backlog
					connAddress.getAddress());

				baseLog.info("listening "+connAddress);
			}
			catch(IOException e)
			{
				if(DEBUG_StackTrace) { debugException(e); }
				baseLog.error("exception opening listenSocket\n  "+e);

				throw(new ServerSocketCreationException(e));
			}
		}

		Socket sock = listenSock.accept();
		// The limit is checked after the TCP accept, so an over-limit client is connected and then
		// closed. With maxConnections 500 and 500 entries in connList, the new socket is closed
		// and null is returned.
		if(connList.size() >= maxConnections)
		{
			try { sock.close(); } catch(Exception e) { }
			baseLog.warn("exceeded max connections");
			return(null);
		}
		return(sock);
	}

	protected void acceptConnection(Socket sock)
	{
		if(DEBUG_Methods) { debugOut("acceptConnection("+sock+")"); }

		baseLog.info(
			"accepting connection: "+sock.getInetAddress());
		createConnection(sock);
	}

	protected void refuseConnection(Socket sock)
	{
		if(DEBUG_Methods) { debugOut("refuseConnection("+sock+")"); }

		baseLog.warn(
			"refusing connection: "+sock.getInetAddress());
		// Refusing only closes the socket; no connection object is created.
		try { sock.close(); } catch(Exception e) { }
	}

	protected void debugOut(String str)
	{
		System.err.println("ConnectionReceiver:"+getName()+": "+str);
	}


	/**
	 * An inner, non-static class, so instances belong to a ConnectionReceiver; it carries the
	 * IOException that caused it as its cause.
	 */
	public class ServerSocketCreationException
	extends IOException
	{
		public ServerSocketCreationException(IOException cause)
		{
			initCause(cause);
		}
	}
}
