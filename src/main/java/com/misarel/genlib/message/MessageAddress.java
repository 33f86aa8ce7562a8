/*
 * An immutable, serializable address made of a router ID, a service ID and a display name.
 * Equality and the hash use only the two IDs, so addresses that differ only in name are equal.
 */
package com.misarel.genlib.message;

import java.io.Serializable;

public class MessageAddress
	implements Serializable
{
	protected final String			addressName;
	protected final long			routerID;
	protected final int				serviceID;







	public MessageAddress(String name, long rid, int sid)
	{
		routerID	= rid;
		serviceID	= sid;

		if (name != null) {
			addressName	= name;
		}
		else {
			addressName = new StringBuilder(
				String.valueOf(getRouterIPString()))
				.append(":").append(sid).toString();
		}
	}


	public final String getName()
	{
		return addressName;
	}

	public final long getRouterID()
	{
		return routerID;
	}

	public final int getServiceID()
	{
		return serviceID;
	}







	public final String getRouterIPString()
	{
		return (new StringBuilder(String.valueOf((routerID >> 24) & 0xFF))).append(
			".").append((routerID >> 16) & 0xFF).append(
			".").append((routerID >> 8) & 0xFF).append(
			".").append((routerID >> 0) & 0xFF).toString();
	}

	public boolean sameRouter(MessageAddress addr)
	{
		if (routerID == addr.routerID) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean sameService(MessageAddress addr)
	{
		if (serviceID == addr.serviceID) {
			return true;
		}
		else {
			return false;
		}
	}




	// ///////////////////////////////////////////////////////////////////////
	// Object methods.
	// ///////////////////////////////////////////////////////////////////////
	public String toString()
	{
		return getName();
	}


	/**
	 * Adds the upper 32 bits of routerID, its lower 32 bits and serviceID, which fits equals since
	 * both ignore the name.
	 */
	public int hashCode()
	{
		// First get the upper and then the lower 32 bits.
		return (int)((routerID & ~0xFFFFFFFFL) >> 32) + (int)((routerID & 0xFFFFFFFF) >> 0) + serviceID;
	}


	public boolean equals(Object obj)
	{
		if (obj instanceof MessageAddress) {
			if (((MessageAddress)obj).routerID != routerID) 	return false;
			if (((MessageAddress)obj).serviceID != serviceID)	return false;
			return true;
		}
		else {
			return false;
		}
	}
}
