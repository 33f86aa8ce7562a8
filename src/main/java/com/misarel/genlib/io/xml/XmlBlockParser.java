package com.misarel.genlib.io.xml;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Streams an XML document as nested blocks, one per element, and hands each block to the current
 * BlockHandler. The getters describe the block being started or ended, so read them inside
 * blockStart or blockEnd. Handlers form a stack, so a handler may pass a subtree to another
 * handler or skip it.
 */
public interface XmlBlockParser {
	/**
	 * Parses an InputSource building data blocks and calling the given
	 * handler for each block found in the XML file.
	 * @param is InputSource to be parsed
	 * @param bp BlockHandler to be notified of the blocks
	 */
	public void parse(InputSource is, BlockHandler bp) 
										throws ParserConfigurationException, 
												SAXException, IOException;
	
	/**
	 * Creates a new block handler linked to this parser.  The old block
	 * handler waits until the new block handler is removed before processing
	 * any more blocks.  Triggers an blockStart call to the new handler
	 * @param hand the new block handler
	 */
	public void newHandler(BlockHandler hand);
	
	
	/**
	 * Tells parser to skip the current block and any embedded blocks.  This
	 * causes the parser to hand over the block handler only when current 
	 * block ends.
	 */
	public void skipBlock();
	
	/**
	 * returns name space
	 * @return the name space
	 */
	public String getNameSpace();
	
	/**
	 * returns local name
	 * @return the local name
	 */
	public String getLocalName();
	
	/**
	 * returns qualified name
	 * @return the qualified name
	 */
	public String getQualifiedName();
	
	/**
	 * returns attributes
	 * @return rthe attributes
	 */
	public Attributes getAttributes();
	
	/**
	 * returs the data in between start and end of block without leading or
	 * trailing whitespace. NOTE: may contain embedded white space
	 * @return the data found in the block
	 */
	public String getData();
	
}
