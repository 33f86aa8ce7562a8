package com.misarel.genlib.io.xml;

/**
 * Callbacks from XmlBlockParser for each element the handler owns.
 */
public interface BlockHandler {
	/**
	 * called when BlockParser finds a block
	 * @param p parser calling blockStart
	 */
	public void blockStart(XmlBlockParser p);

	/**
	 * called when BlockParser finds end of current block
	 * @param p parser calling blockEnd
	 */
	public void blockEnd(XmlBlockParser p);
}
