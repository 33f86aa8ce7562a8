package com.misarel.genlib.util;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class reads the scripting syntax from the input reader and parses it
 * into Command objects which can be used to issue commands to the Mesni system.
 */
public class CommandReader extends LineNumberReader {

	/*-----------------------------------------------------------------------
	 * Protected Attribute Constants
	 *-----------------------------------------------------------------------*/

	/** The zero or unknown state of the lexical attribute machine. */
	protected static final int LEX_STATE_START = 0;

	/** The state of the lexical attribute machine processing a word. */
	protected static final int LEX_STATE_WORD1 = 1;

	/**
	 * The state of the lexical attribute machine processing a word, but past
	 * the first character of the word.
	 */
	protected static final int LEX_STATE_WORD2 = 2;

	/** The state of the lexical attribute machine processing a string. */
	protected static final int LEX_STATE_STRING1 = 3;

	/**
	 * The state of the lexical attribute machine processing a string but in an
	 * escape sequence.
	 */
	protected static final int LEX_STATE_STRING2 = 4;

	/**
	 * The state of the lexical attribute machine processing a quoted string in
	 * the exterior region.
	 */
	protected static final int LEX_STATE_QUOTE1 = 5;

	/**
	 * The state of the lexical attribute machine processing a quoted string in
	 * the interior region.
	 */
	protected static final int LEX_STATE_QUOTE2 = 6;

	/** The state of the lexical attribute machine processing a backslash. */
	protected static final int LEX_STATE_BSLASH1 = 7;

	/**
	 * The state of the lexical attribute machine processing a slash in the
	 * start state.
	 */
	protected static final int LEX_STATE_SLASH1 = 8;

	/**
	 * The state of the lexical attribute machine processing a slash that might
	 * be a comment.
	 */
	protected static final int LEX_STATE_SLASH2 = 9;

	/** The state of the lexical attribute machine processing comments. */
	protected static final int LEX_STATE_STAR1 = 10;

	/**
	 * The state of the lexical attribute machine processing a possible comment
	 * termination.
	 */
	protected static final int LEX_STATE_STAR2 = 11;

	/** The state of the lexical attribute machine processing three slashes. */
	protected static final int LEX_STATE_SLASH3 = 12;

	/**
	 * The state of the lexical attribute machine processing an equals sign.
	 */
	protected static final int LEX_STATE_EQUALS = 13;

	/**
	 * The state of the lexical attribute machine processing whitespace (ignored
	 * except in strings).
	 */
	protected static final int LEX_STATE_WS = 14;

	/** The state of the lexical attribute machine processing EOL. */
	protected static final int LEX_STATE_EOL = 15;

	/** Text representations of the lexical states. */
	protected static final String[] LEX_STATES = { "Start", "Word1", "Word2",
			"String1", "String2", "Quote1", "Quote2", "BSlash1", "Slash1",
			"Slash2", "Star1", "Star2", "Slash3", "Equals", "WS", "EOL" };

	/*-----------------------------------------------------------------------
	 * Protected Variables
	 *-----------------------------------------------------------------------*/

	/** The variable map. */
	protected Map variableMap = new HashMap(51);

	/** The log entry. */
	protected Log.LogEntry log = Log.getNullLog().getEntry();

	/*-----------------------------------------------------------------------
	 * Protected Constants
	 *-----------------------------------------------------------------------*/

	/**
	 * This token type indicates an unknown error or exception which should
	 * terminate all processing.
	 */
	protected static final int LEX_TOKEN_ERROR = -1;

	/**
	 * This token type indicates that no, or only a partial, token has been
	 * scanned in.
	 */
	protected static final int LEX_TOKEN_NULL = 0;

	/** This token type indicates a word in the expression. */
	protected static final int LEX_TOKEN_WORD = 1;

	/** This token type indicates a string in the expression. */
	protected static final int LEX_TOKEN_STRING = 2;

	/**
	 * This token type indicates an equals sign separating the left and right
	 * hand sides of an expression for setting a variable.
	 */
	protected static final int LEX_TOKEN_EQUALS = 3;

	/** This token type indicates an end of line. */
	protected static final int LEX_TOKEN_EOL = 4;

	/** This token type indicate an end of file/stream in the input. */
	protected static final int LEX_TOKEN_EOF = 5;

	/** This token type indicates a quoted string in the expression. */
	protected static final int LEX_TOKEN_QUOTE = 6;

	/** This token type indicates a comment in the expression. */
	protected static final int LEX_TOKEN_COMMENT = 7;

	/** This token type indicates whitespace (ignored except in strings). */
	protected static final int LEX_TOKEN_WS = 8;

	/** Text representations of the lexical token types. */
	protected static final String[] LEX_TOKENS = { "ERROR", "NULL", "Word",
			"String", "Equals", "EOL", "EOF", "Quote", "Comment", "WS" };

	/** Mapping from Lexical states to Lexical tokens. */
	protected static final int[] LEX_STATE_TO_TOKEN = { LEX_TOKEN_ERROR,
			LEX_TOKEN_WORD, LEX_TOKEN_WORD, LEX_TOKEN_STRING,
			LEX_TOKEN_STRING, LEX_TOKEN_ERROR, LEX_TOKEN_QUOTE,
			LEX_TOKEN_EOF, LEX_TOKEN_STRING, LEX_TOKEN_COMMENT,
			LEX_TOKEN_ERROR, LEX_TOKEN_ERROR, LEX_TOKEN_COMMENT,
			LEX_TOKEN_EQUALS, LEX_TOKEN_WS, LEX_TOKEN_EOL };

	/*-----------------------------------------------------------------------
	 * Constructor
	 *-----------------------------------------------------------------------*/

	/**
	 * Creates a new CommandReader to read from the given reader.
	 * 
	 * @param ins
	 *            the reader to read Mesni commands from.
	 */
	public CommandReader(Reader ins) {
		// reset() in nextToken depends on the mark support this buffered reader provides.
		super(ins, 8192);
	}

	/**
	 * Clears the environment, removing all variables.
	 */
	public void clearEnvironment() {
		variableMap.clear();
	}

	/**
	 * Imports the environment variables from the given command reader into this
	 * reader.
	 * 
	 * @param crdr
	 *            the command reader to import from.
	 */
	public void importEnvironment(CommandReader crdr) {
		// Every variable is copied, replacing any of the same name here and keeping the rest. The
		// values are shared, not copied.
		Iterator iter = crdr.variableMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			variableMap.put(key, crdr.variableMap.get(key));
		}
	}

	/**
	 * Returns the current log entry.
	 * 
	 * @returns the current log entry.
	 */
	public Log.LogEntry getLogEntry() {
		return log;
	}

	/**
	 * Sets the current log entry.
	 * 
	 * @param logent
	 *            the new log entry.
	 */
	public void setLogEntry(Log.LogEntry logent) {
		log = logent;
		// A null entry is replaced by the null log so the log.info calls never meet null.
		if (log == null)
			log = Log.getNullLog().getEntry();
	}

	/*-----------------------------------------------------------------------
	 * Public Methods
	 *-----------------------------------------------------------------------*/

	/**
	 * Reads through the input until a complete line is found with a valid mesni
	 * expression. Then it converts the line into a Command object and returns
	 * it.
	 * 
	 * @returns a Command object representing the line in the input, or null on
	 *          EOF.
	 */
	public synchronized Command readCommand() throws IOException,
			ParseException {
		/* local vars */
		int type;
		Token tok1, tok2;
		// Clearing is deferred to the next pass because an assignment line does not return, and
		// the loop goes on to the next line.
		boolean clearlist = false;
		// strt_line stays true through whitespace after a newline, so '#' starts a comment only as
		// the first token of a line.
		boolean strt_line = true;

		/* allocate lists */
		StringBuffer sbuf = new StringBuffer(64);
		List elist = new ArrayList(5);

		/* loop forever */
		for (;;) {
			/* check clear list */
			if (clearlist) {
				clearlist = false;
				elist.clear();
			}

			/* get next token */
			type = nextToken(sbuf, strt_line);
			// At end of input, any tokens gathered since the last newline end the line as a
			// newline would. A final line without a trailing newline therefore still counts.
			if (type == LEX_TOKEN_EOF && elist.size() == 0)
				break;
			else if (type == LEX_TOKEN_EOF)
				type = LEX_TOKEN_EOL;
			else if (type == LEX_TOKEN_NULL)
				continue;
			else if (type == LEX_TOKEN_EOL)
				strt_line = true;
			else if (type != LEX_TOKEN_WS)
				strt_line = false;

			/* process token (checking for scripting keywords */
			type = processToken(type, sbuf);

			/* skip nulls and blank lines */
			if (type == LEX_TOKEN_NULL
					|| (type == LEX_TOKEN_EOL && elist.size() == 0))
				continue;

			/* middle of expression : add token to list */
			else if (type != LEX_TOKEN_EOL) {
				// The buffer is reused for every token, so its text is copied here.
				elist.add(new Token(type, sbuf.toString()));

				/* end of expression : build command */
			} else {
				clearlist = true;
				tok1 = (Token) elist.get(0);

				/* create simple command */
				if (elist.size() == 1)
					return new Command(tok1.value);

				/* create normal command */
				tok2 = (Token) elist.get(1);
				// When the second token is not "=", the line is a command. The first token is the
				// name and the rest are arguments, so "load a b" gives "load" with ["a", "b"].
				if (tok2.type != LEX_TOKEN_EQUALS) {
					List lst = new ArrayList(elist.size() - 1);
					for (int i = 1; i < elist.size(); i++) {
						tok2 = (Token) elist.get(i);
						lst.add(tok2.value);
					}
					return new Command(tok1.value, lst);

					/* create variable string or clear variable */
				} else {
					// "x =" removes x and "x = v" sets it. Neither returns a command, so reading
					// continues. The left side must be a word, and at most one value may follow.
					if (tok1.type != LEX_TOKEN_WORD)
						throw new ParseException("Invalid expression: "
								+ makeExprString(elist) + "\n  Value: ["
								+ tok1.value + "] is not a word");
					else if (elist.size() > 3)
						throw new ParseException(
								"Inavlid Expression: "
										+ makeExprString(elist)
										+ "\n  To many arguments after equals (=) sign.");

					/* clear variable */
					else if (elist.size() == 2) {
						variableMap.remove(tok1.value);
						log.info("cleared variable: " + tok1.value);
					} else {
						/* set variable */
						tok2 = (Token) elist.get(2);
						variableMap.put(tok1.value, tok2.value);
						log.info("set variable: " + tok1.value + " to "
								+ tok2.value);
					}
				}
			}
		}

		/* no command read : return null */
		return null;
	}

	/*-----------------------------------------------------------------------
	 * Protected Methods
	 *-----------------------------------------------------------------------*/

	/**
	 * Reads the next lexical token out of the input into the StringBuffer. This
	 * method uses a finite state machine to read out the lexical token until
	 * the end of line is reached at which point it returns with the string
	 * buffer containing the token value.
	 * 
	 * @param sline
	 *            if true a comment character (#) will indicate a comment until
	 *            the end of the line. If false, comments are not treat specially
	 *            and will be part of a string token.
	 * @param sbuf
	 *            the StringBuffer to read the token into.
	 * @return the token type read.
	 */
	protected int nextToken(StringBuffer sbuf, boolean sline) throws IOException {
		/* local vars */
		char c;
		// An empty buffer is reported as EOF whatever the state. A token cut off by end of input
		// is returned first, and EOF follows on the next call.
		int state;
		boolean breakout = false;

		/* initialize */
		state = LEX_STATE_START;
		sbuf.delete(0, sbuf.length());

		/* loop through input */
		for (;;) {
			/* skip carriage feeds */
			mark(1);
			// mark(1) before every read lets reset() push back the one character that ended a
			// token, so the next call starts with it. This is how a terminating newline still
			// becomes its own EOL token.
			int ic = read();
			// Carriage returns are dropped entirely, so CR LF line endings read as a single
			// newline. The mark is moved past each one so reset() never lands on a carriage
			// return.
			while (ic == '\r') {
				mark(1);
				ic = read();
			}

			/* check end of file */
			if (ic == -1)
				break;
			c = (char) ic;

			/* process character */
			switch (state) {
			case LEX_STATE_START:
				// The buffer is cleared again here because a backslash before a newline returns to
				// this state. The backslash and newline are discarded, which joins the line to the
				// next.
				sbuf.delete(0, sbuf.length());
				// A '#' starts a line comment only when sline is true. Anywhere else it begins an
				// ordinary string.
				if (isWordPrefix(c))
					state = LEX_STATE_WORD1;
				else if (c == '\\')
					state = LEX_STATE_BSLASH1;
				else if (c == '/')
					state = LEX_STATE_SLASH1;
				else if (c == '\"')
					state = LEX_STATE_QUOTE1;
				else if (c == '#')
					state = (sline ? LEX_STATE_SLASH2 : LEX_STATE_STRING1);
				else if (c == '=') {
					// "=" is recognised only at the start of a token. In "x=5" it is absorbed into
					// one string token, so an assignment needs whitespace before the sign.
					state = LEX_STATE_EQUALS;
					breakout = true;
				} else if (isWhitespace(c))
					state = LEX_STATE_WS;
				else if (isEOL(c)) {
					state = LEX_STATE_EOL;
					breakout = true;
				} else
					state = LEX_STATE_STRING1;
				sbuf.append(c);
				break;

			case LEX_STATE_WORD1:
				if (isWordSuffix(c))
					state = LEX_STATE_WORD2;
				else if (c == '\\')
					state = LEX_STATE_STRING2;
				else if (isEOL(c) || isWhitespace(c)) {
					// The whitespace or newline that ends a word is pushed back so it comes out as
					// its own token. Swallowing a newline here would merge two lines into one
					// command.
					reset();
					breakout = true;
					break;
				} else
					state = LEX_STATE_STRING1;
				sbuf.append(c);
				break;

			case LEX_STATE_WORD2:
				if (c == '\\')
					state = LEX_STATE_STRING2;
				else if (isEOL(c) || isWhitespace(c)) {
					reset();
					breakout = true;
					break;
				} else if (!isWordSuffix(c))
					state = LEX_STATE_STRING1;
				sbuf.append(c);
				break;

			case LEX_STATE_STRING1:
				if (c == '\\')
					state = LEX_STATE_STRING2;
				else if (isEOL(c) || isWhitespace(c)) {
					reset();
					breakout = true;
					break;
				}

				sbuf.append(c);
				break;

			case LEX_STATE_STRING2:
				state = LEX_STATE_STRING1;
				sbuf.append(c);
				break;

			// Quoted text has no escapes and may span lines. The next double quote ends it.
			case LEX_STATE_QUOTE1:
				if (c == '\"')
					state = LEX_STATE_QUOTE2;
				sbuf.append(c);
				break;

			// The character after the closing quote is pushed back, so text directly after a quote
			// begins a new token.
			case LEX_STATE_QUOTE2:
				reset();
				breakout = true;
				break;

			case LEX_STATE_BSLASH1:
				if (isEOL(c))
					state = LEX_STATE_START;
				else if (!isWhitespace(c))
					state = LEX_STATE_STRING1;
				sbuf.append(c);
				break;

			case LEX_STATE_SLASH1:
				if (c == '/')
					state = LEX_STATE_SLASH2;
				else if (c == '*')
					state = LEX_STATE_STAR1;
				else if (c == '\\')
					state = LEX_STATE_STRING2;
				else if (isWhitespace(c) || isEOL(c)) {
					reset();
					breakout = true;
					break;
				} else
					state = LEX_STATE_STRING1;
				sbuf.append(c);
				break;

			// Everything up to the newline is comment text. The newline is pushed back so the line
			// still ends.
			case LEX_STATE_SLASH2:
				if (isEOL(c)) {
					reset();
					breakout = true;
					break;
				}
				sbuf.append(c);
				break;

			case LEX_STATE_STAR1:
				if (c == '*')
					state = LEX_STATE_STAR2;
				sbuf.append(c);
				break;

			case LEX_STATE_STAR2:
				sbuf.append(c);
				if (c == '/')
					state = LEX_STATE_SLASH3;
				else
					state = LEX_STATE_STAR1;
				break;

			case LEX_STATE_SLASH3:
				reset();
				breakout = true;
				break;

			case LEX_STATE_WS:
				if (!isWhitespace(c)) {
					reset();
					breakout = true;
					break;
				}
				sbuf.append(c);
				break;
			}

			/* end processing? */
			if (breakout)
				break;
		}

		/* return token */
		if (sbuf.length() > 0)
			return LEX_STATE_TO_TOKEN[state];
		else
			return LEX_TOKEN_EOF;
	}

	/**
	 * Processes the token found by the last call to nextToken. If this is a
	 * scripting keyword, then it will be processed and the return type will be
	 * null, otherwise it will be a valid type and the sbuf will be the word or
	 * string.
	 * 
	 * @param type
	 *            the type of token returned by nextToken.
	 * @param sbuf
	 *            the StringBuffer continaing the token.
	 * @result the type of token after being processed (might be null).
	 */
	protected int processToken(int type, StringBuffer sbuf) {
		/* check comment/whitespace */
		if (type == LEX_TOKEN_WS || type == LEX_TOKEN_COMMENT)
			return LEX_TOKEN_NULL;

		boolean quoted = (type == LEX_TOKEN_QUOTE);

		/* strip the quotes from a quoted string */
		if (type == LEX_TOKEN_QUOTE) {
			// A quote token always begins and ends with the quote character, so both are stripped.
			// An empty "" leaves nothing and is dropped as null, so an empty quoted argument
			// cannot be passed.
			sbuf.delete(0, 1);
			sbuf.delete(sbuf.length() - 1, sbuf.length());
			type = (sbuf.length() > 0 ? LEX_TOKEN_STRING : LEX_TOKEN_NULL);
		}

		/* check for possible substeps */
		if (type == LEX_TOKEN_STRING) {
			int idx2;
			int i, cnt;
			// Substitutions are found by searching backwards from the end, so an inner reference
			// is replaced before the one around it. With x=1 and v1=ok, "${v${x}}" becomes "${v1}"
			// and then "ok". A reference to an unset name is removed and replaced by nothing.
			int idx = sbuf.length();

			/* loop parsing substeps */
			while ((idx = sbuf.lastIndexOf("${", idx - 1)) != -1) {
				/* check for escaped substep */
				if (idx > 0 && sbuf.charAt(idx - 1) == '\\') {
					// A "${" preceded by an odd number of backslashes is escaped and left in
					// place. An even number means the backslashes escape each other.
					cnt = 1;
					for (i = idx - 2; i >= 0 && sbuf.charAt(i) == '\\'; i--)
						cnt++;
					if ((cnt % 2) == 1)
						continue;
				}

				/* find end of substep */
				idx2 = sbuf.indexOf("}", idx);
				// An unclosed "${" stops all substitution for this token, including any references
				// further to the left.
				if (idx2 == -1)
					break;

				/* empty substep (ignore) */
				else if (idx2 == idx + 2)
					continue;

				/* find substep value */
				String key = sbuf.substring(idx + 2, idx2);
				sbuf.delete(idx, idx2 + 1);
				// The value is inserted at idx and the next search starts before it. It is
				// therefore not expanded again unless an enclosing reference includes it.
				if (variableMap.containsKey(key))
					sbuf.insert(idx, variableMap.get(key));
			}

			/* remove escape characters */
			if (!quoted)
			for (idx = 0; idx < sbuf.length(); idx++)
				if (sbuf.charAt(idx) == '\\')
					sbuf.delete(idx, idx + 1);

			/* trim leading/trailing new lines */
			if (sbuf.length() > 0 && sbuf.charAt(0) == '\n')
				sbuf.delete(0, 1);
			// Only one newline is trimmed from each end. These come from quoted strings that start
			// or end on a line break.
			if (sbuf.length() > 0 && sbuf.charAt(sbuf.length() - 1) == '\n')
				sbuf.delete(sbuf.length() - 1, sbuf.length());

			/* check value for word */
			if (sbuf.length() > 0) {
				if (isWordPrefix(sbuf.charAt(0))) {
					// Any string made only of word characters, including a quoted or substituted
					// one, is reclassified as a word. It can then name a variable on the left of
					// "=".
					type = LEX_TOKEN_WORD;
					for (i = 1; i < sbuf.length(); i++)
						if (!isWordSuffix(sbuf.charAt(i)))
							return LEX_TOKEN_STRING;
				}
			} else
				type = LEX_TOKEN_NULL;
		}

		/* return string */
		return type;
	}

	/**
	 * This method returns true if the given character can be any of the
	 * non-numeric first characters of a word. The standard word letters should
	 * be 'a' to 'z', 'A' to 'Z' and '_'.
	 * 
	 * @param c
	 *            the character to test.
	 * @returns true if it is a character that can begin a word.
	 */
	protected boolean isWordPrefix(char c) {
		if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_')
			return true;
		return false;
	}

	/**
	 * This method returns true if the given character can be any numeric or
	 * non-numeric alphabetic character after the first character of a word. The
	 * standard word letters should be 'a' to 'z', 'A' to 'Z', '0' to '9' and
	 * '_'.
	 * 
	 * @param c
	 *            the character to test.
	 * @returns true if it is a character that can be a word letter.
	 */
	protected boolean isWordSuffix(char c) {
		if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
				|| (c >= '0' && c <= '9') || c == '_')
			return true;
		return false;
	}

	/**
	 * This method returns true if the given character is a whitespace character
	 * excluding EOL.
	 * 
	 * @param c
	 *            the character to test.
	 * @returns true if it is a whitespace character excluding EOL.
	 */
	protected boolean isWhitespace(char c) {
		// '\n' is excluded so newlines always reach the EOL handling. '\r' never arrives here
		// because nextToken drops it.
		if (Character.isWhitespace(c) && !isEOL(c))
			return true;
		return false;
	}

	/**
	 * This method returns true if the given character is a end of line character.
	 * 
	 * @param c
	 *            the character to test.
	 * @returns true if it is a end of line character.
	 */
	protected boolean isEOL(char c) {
		if (c == '\n')
			return true;
		return false;
	}

	/**
	 * This method returns a single string representation of the given command
	 * token list used for printing error messages.
	 * 
	 * @param elist
	 *            the expression list for the command.
	 * @returns a string representation of the command.
	 */
	protected String makeExprString(List elist) {
		/* local vars */
		String str = "";
		Token tok;

		/* loop through elements */
		for (int i = 0; i < elist.size(); i++) {
			tok = (Token) elist.get(i);
			// Tokens are joined with single spaces, so the original spacing and quotes are not
			// reproduced.
			if (i > 0)
				str += " " + tok.value;
			else
				str += tok.value;
		}

		/* return string */
		return str;
	}

	/*-----------------------------------------------------------------------
	 * Protected Classes
	 *-----------------------------------------------------------------------*/

	/**
	 * This class represents a token read in from the reader in processed form.
	 */
	protected class Token {
		/** The token type. */
		public int type;

		/** The token value. */
		public String value;

		/**
		 * Creates a new Token of the given type with the given value.
		 * 
		 * @param type
		 *            the token (expression) type.
		 * @param value
		 *            the token (expression) value.
		 */
		public Token(int type, String value) {
			this.type = type;
			this.value = value;
		}
	}

	/**
	 * This exception is thrown when there is an error parsing the input stream.
	 * The processing of the stream expressions can continue with the next
	 * expression even though the current one had an error.
	 */
	public class ParseException extends Exception {
		/**
		 * As an inner class, this exception can only be created with an enclosing CommandReader
		 * instance.
		 */
		public ParseException(String desc) {
			super(desc);
		}
	}
}
