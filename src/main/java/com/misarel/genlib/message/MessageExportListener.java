package com.misarel.genlib.message;

public interface MessageExportListener
{
	/**
	 * Called when a new remote exported MessageAddress becomes known.
	 * @param addr MessageAddress
	 */
	public void newMessageAddress(MessageAddress addr);

	/**
	 * Called when a remote exported MessageAddress is lost.
	 * @param addr MessageAddress
	 */
	public void lostMessageAddress(MessageAddress addr);
}
