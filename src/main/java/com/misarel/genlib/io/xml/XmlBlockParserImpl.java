/*
 * Runs a namespace-aware SAX parse and turns each element into blockStart and blockEnd calls on
 * the handler at the top of handlerStack. The parser registers itself as both content handler and
 * error handler. For each start tag, text chunk and end tag it records the element's names,
 * attributes and text, so the handler can read them through the getters during its callbacks. A
 * handler can pass an element and its contents to another handler with newHandler, or ignore them
 * with skipBlock, and it takes over again once that element ends.
 */
package com.misarel.genlib.io.xml;

import java.io.IOException;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class XmlBlockParserImpl 
						implements XmlBlockParser, ContentHandler,ErrorHandler {
	protected String blockNameSpace;
	protected String blockLocalName;
	protected String blockQualifiedName;
	protected Attributes blockAttributes;
	protected StringBuilder blockData;
	protected XMLReader xmlReader;
	protected ErrorHandler errorHandler;
	/**
	 * Each entry counts the elements open under its handler plus one, and is popped when that
	 * count falls to zero so the handler below resumes. A null handler marks a skipped block.
	 */
	protected Stack<HandlerEntry> handlerStack = new Stack<HandlerEntry>();

	public XmlBlockParserImpl() {
		xmlReader = null;
		errorHandler = null;
	}
	
	public synchronized void parse(InputSource is, BlockHandler bp ) 
								throws ParserConfigurationException, 
										SAXException, IOException {
		// The reader is built once and reused by later parse calls, and a reader given through
		// setXMLReader skips this setup.
		if (xmlReader == null) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace-aware, so that getLocalName() has the element's local name.
			spf.setNamespaceAware(true);
			//don't resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = spf.newSAXParser();
			xmlReader = parser.getXMLReader();
		}
		// Set on every call because a reader supplied through setXMLReader may carry other
		// handlers.
		xmlReader.setContentHandler(this);
		xmlReader.setErrorHandler(this);
		push(bp);
		xmlReader.parse(is);
		handlerStack.pop();
	}
	
	public void newHandler(BlockHandler handler) {
		// startElement already counted the triggering element on the old entry, so the decrement
		// moves it to the new entry, which starts at 1. Example: inside root, [A/2] becomes [A/1,
		// B/1]; root's end tag calls B.blockEnd, drops B to 0 and pops it, leaving A/1.
		HandlerEntry he = (HandlerEntry)handlerStack.peek();
		if (he != null)
			--he.blockCount;
		push(handler);
		handler.blockStart(this);
	}

	public void skipBlock() {
		HandlerEntry he = (HandlerEntry)handlerStack.peek();
		// As in newHandler, the current element moves to the new entry, and its null handler makes
		// every callback skip work until that element closes.
		--he.blockCount;
		push(null);
	}
	
	public void startPrefixMapping(String prefix, String uri) {
	}
	
	public void endPrefixMapping(String prefix) {
	}
	
	public void ignorableWhitespace(char[] ch, int start, int length) {
	}
	
	public void processingInstruction (String target, String data) {
	}
	
	public void setDocumentLocator(Locator locator) {
	}
	
	public void skippedEntity (String name) {
	}
	
	public void startDocument() {
	}
	
	public void endDocument() {
	}
	
    public void startElement (String nspace, String lname, String qname,
								Attributes attr) {
		HandlerEntry he = (HandlerEntry)handlerStack.peek();
		// The count goes up even while skipping, so nested tags keep a skipped entry alive until
		// the skipped element's own end tag.
		++he.blockCount;
		if (he.blockHandler == null) {
			return;
		}
		//set the global vars for the companion functions e.g.,
		//getLocalName and getAttributes
		blockNameSpace = nspace;
		blockLocalName = lname;
		blockQualifiedName = qname;
		blockAttributes = attr;
		// The buffer is created on the first handled start tag and emptied on each one. At a
		// parent's blockEnd it therefore holds the last handled child's text plus any text after
		// that child.
		if (blockData == null)
			blockData = new StringBuilder(65536);
		else if (blockData.length() > 0)
			blockData.delete(0,blockData.length());
		he.blockHandler.blockStart(this);
	}
	
	public void characters(char ch[], int start, int length) {
		HandlerEntry he = (HandlerEntry)handlerStack.peek();
		if (he.blockHandler != null) {
			// Chunks are joined as they come; the whole text is trimmed when it is read.
			blockData.append(ch,start,length);
		}
	}
	
	
	public void endElement(String nspace, String lname, String qname) {
		//set the global vars for the companion functions e.g.,
		//getLocalName and getQualifiedName
		blockNameSpace = nspace;
		blockLocalName = lname;
		blockQualifiedName = qname;
		HandlerEntry he = (HandlerEntry)handlerStack.peek();
		if (he.blockHandler != null)
			he.blockHandler.blockEnd(this);
		// The decrement comes after blockEnd so the closing handler still receives its own end
		// event before its entry is popped.
		if (--he.blockCount == 0)
			handlerStack.pop();
	}
	
	//####################### error handling methods 
	public void error(SAXParseException exception) throws SAXException {
		// With no error handler set, these callbacks return without doing anything.
		if (errorHandler != null)
			errorHandler.error(exception);
	}
	
	public void fatalError(SAXParseException exception) throws SAXException {
		if (errorHandler != null)
			errorHandler.fatalError(exception);
	}
	
	public void warning(SAXParseException exception) throws SAXException {
		if (errorHandler != null)
			errorHandler.warning(exception);
	}
	//################# end of error handling methods
	
	/**
	 * allows the setting of a SAX XMLReader that is already open
	 * @param newReader the newReader to be used
	 */
	public void setXMLReader(XMLReader newReader) {
		xmlReader = newReader;
	}
	
	public void setErrorHandler(ErrorHandler newEH) {
		errorHandler = newEH;
	}
	
	public String getNameSpace() {
		return blockNameSpace;
	}
	
	public String getLocalName() {
		return blockLocalName;
	}
	
	public String getQualifiedName() {
		return blockQualifiedName;
	}
	
	public Attributes getAttributes() {
		return blockAttributes;
	}
	
	/**
	 * The text is trimmed on each call, while the buffer itself keeps growing until the next
	 * handled start tag.
	 */
	public String getData() {
		return blockData.toString().trim();
	}
	
	protected void push(BlockHandler bpp) {
		HandlerEntry he = new HandlerEntry(bpp);
		handlerStack.push(he);
	}
	
	protected class HandlerEntry {
		public BlockHandler blockHandler;
		public int blockCount;
		
		public HandlerEntry(BlockHandler handler) {
			blockHandler = handler;
			// Starting at 1 counts the element open when the entry is pushed; for the parse entry
			// it keeps the count above zero through the document's last end tag.
			blockCount = 1;
		}
		
		@Override
		public String toString() {
			return (blockHandler  + "/" + blockCount);
		}
	}
}
