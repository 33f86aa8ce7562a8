package com.misarel.genlib.message;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 *  MessageExportStub is a serializable class that contains all the
 *  information about a MessageExport, without the actual MessageListener pointer.
 *  This class is used to carry the important non-MessageListener information from
 *  RouterA to RouterB when RouterA exports one of its message interfaces to
 *  RouterB.  It gives RouterB the MessageAddress, and a list of "permissions"
 *  of which RouterB's are allowed to send messages to this MessageAddress with
 *  RouterB as the destinationRouter.  This allow security controls on what
 *  remote routers can access.  The "permission list" may be specified as null
 *  or as an empty list (no checking performed, all routers may send), or a list
 *  of 4-part phrases, with each part representing
 *  one byte in the Router's Internet Address.  The octets are separated by periods.
 *  The octet values may only range from 0 to 255, or an asterisk.  An asterisk is
 *  a wildcard which matches all values in that position.  For example: 1.1.1.1,
 *  1.1.1.2, ..., 1.1.1.255 could be represented as: 1.1.1.*
 *  A ! in front of the entire permission phrase indicates a permission to
 *  block all incoming messages from matching Routers.  Routers that match no
 *  entry of a non-empty permission list are blocked.
 *  Note that permissions lists are ordered, and the first matching permission
 *  decides.  So a permission list with
 *  ['!1.2.3.4', '1.2.*.*'] would allow 1.2.2.1 to send, while blocking 1.2.3.4
 */
public class MessageExportStub implements Serializable {

	/**
	 * The exported address; never null, the constructor rejects null before assigning it.
	 */
	protected final MessageAddress theAddress;
	/**
	 * Null and an empty list both mean "no checking", but they are kept apart so toString can show
	 * <null> or <empty>. A non-null list is held read-only.
	 */
	protected final List permissionList;

	/**
	 *  Construct a new MessageExportStub with the specified MessageAddress
	 *  object and permission list
	 *
	 * @param addr the MessageAddress this MessageExportStub represents, non-null
	 * @param perm the permission list specifying what remote routers can access addr.
	 *             See the description of this class for the permission list format.
	 */
	public MessageExportStub(MessageAddress addr, List perm) {
		if (addr == null)
			throw new NullPointerException("Export address cannot be null");

		// Every entry is validated before any field is set, so a bad list throws and no stub is
		// created.
		assertPermissionListCheck(perm);
		theAddress = addr;
		permissionList = (perm != null ? Collections.unmodifiableList(perm) : null);
	}

	/**
	 *  Get the message MessageAddress that this MessageExportStub
	 *  represents.  The returned MessageAddress proxy is only
	 *  usable for one hop.
	 *
	 * @return the source MessageAddress that all messages actually
	 *          arrive from.  This MessageAddress is always a one-hop
	 *          "embedded" router destination
	 */
	public MessageAddress getAddress() {
		return theAddress;
	}

	/**
	 *  Checks the permission list to see if the specified Router
	 *  IP string can send messages to the MessageAddress represented
	 *  by this MessageExportStub.  The permission list scheme is described
	 *  in the class comment for this MessageExportStub.  Note that a
	 *  remote Router's IP string can be gotten by getting the zero'th
	 *  hop MessageAddress of the remote Router (i.e. hop 0 of address rid=12345)
	 *  and calling it's getName() method.  This returns the IP string
	 *  of the remote Router, which can be passed to this method to find out
	 *  if it is an allowed connection.
	 *
	 * @param rcheck_ip the IP string of a remote Router to check permissions
	 *             to find out if it can send messages to this MessageAddress.
	 * @throw IllegalArgumentException if the format of the ip string is illegal
	 * @return true if the given IP string is can send to this one-hop MessageAddress
	 */
	public boolean canExportToIP(String rcheck_ip) {
		// The caller's IP must be a plain address. The '!' check comes first because
		// assertPermissionFormatCheck accepts a leading '!' on the first octet for permission
		// entries.
		if (rcheck_ip == null) {
			throw new NullPointerException("IP String cannot be null");
		} else if (rcheck_ip.startsWith("!")) {
			throw new IllegalArgumentException("Bad ip string format.  Cannot start with '!'");
		}
		assertPermissionFormatCheck(rcheck_ip);

		// With no permissions, every router may send.
		if (permissionList == null || permissionList.size() == 0) {
			return true;
		}

		for (int i = 0; i < permissionList.size(); ++i) {
			String ip = (String)permissionList.get(i);
			// notflag is the result returned on a match: true for a plain entry, false for a '!'
			// entry.
			boolean notflag = true;
			if (ip.startsWith("!")) {
				ip = ip.substring(1);
				notflag = false;
			}

			// The tokenizers are rebuilt for each entry because tokens are consumed. Both strings
			// passed the format check, so each yields exactly four tokens and nextToken cannot run
			// out.
			StringTokenizer tok1 = new StringTokenizer(rcheck_ip, ".");
			StringTokenizer tok2 = new StringTokenizer(ip, ".");
			int j;
			for (j = 0; j < 4; ++j) {
				String snum1 = tok1.nextToken();
				String snum2 = tok2.nextToken();
				// A '*' octet matches anything. Other octets are compared as text, so "04" does
				// not match "4" even though both pass the format check.
				if (!snum2.equals("*"))
					if (!snum2.equals(snum1))
						break;
			}
			// j reaches 4 only when all four octets matched.
			if (j == 4)
				return notflag;

		} // for (i)

		// A non-empty list with no matching entry blocks the router.
		return false;
	}

	/**
	 *  Return a string representation of this MessageExportStub.
	 *  This will contain the String representation of the MessageAddress
	 *  and the String representation of the permission list.
	 *
	 * @return a String representation of this MessageExportStub
	 */
	public String toString() {
		String result = "MessageExportStub(Address=" + this.theAddress +
		       ", Permissions=";
		if (this.permissionList == null) {
			result += "<null>";
		} else if (this.permissionList.size() != 0) {
			for (int i = 0; i < this.permissionList.size(); ++i) {
				if (i > 0)
					result += ",";
				result += ((String)this.permissionList.get(i));
			}
		} else {
			result += "<empty>";
		}
		result += ")";
		return result;
	}

	/**
	 * Each entry must be a non-null String in the dotted four-part form. The error message reports
	 * the index of the first bad entry.
	 */
	protected void assertPermissionListCheck(List perm) {
		if (perm != null && perm.size() != 0)
			for (int i = 0; i < perm.size(); ++i) {
				Object obj = perm.get(i);
				if (obj == null) {
					throw new IllegalArgumentException("Null pointer in permission list: entry=" + i);
				} else if (!(obj instanceof String)) {
					throw new IllegalArgumentException("Non-String entry in permission list: entry=" + i);
				}
				String perm1 = (String)obj;
				assertPermissionFormatCheck(perm1);
			} // for (i)
	}

	/**
	 * Requires exactly four '.'-separated tokens. Each is '*' or an integer from 0 to 255, and a
	 * '!' is allowed only in front of the first token.
	 */
	protected void assertPermissionFormatCheck(String perm1) {
		StringTokenizer tok = new StringTokenizer(perm1, ".");
		if (tok.countTokens() != 4)
			throw new IllegalArgumentException("Bad permission format: " + perm1);

		for (int j = 0; j < 4; ++j) {
			String snum = tok.nextToken();
			if (snum.startsWith("!") && j == 0)
				snum = snum.substring(1);
			if (!snum.equals("*")) {
				try {
					int num = Integer.parseInt(snum);
					if (num < 0 || num > 255) {
						throw new IllegalArgumentException("Bad permission number: " + perm1 + ", pos=" + j);
					}
				} catch(Exception e) {
					throw new IllegalArgumentException("Bad permission value: " + perm1 + ", pos=" + j);
				}
			}
		} // for (j)
	}

} // class
