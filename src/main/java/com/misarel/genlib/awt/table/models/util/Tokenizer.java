/*
 * Splits a filter expression into Tokens, always reading one token ahead. The constructor reads
 * the first token; each nextToken returns the held token and reads the following one, so peekToken
 * and hasMoreTokens see what comes next. Words end at whitespace or a parenthesis, and each
 * parenthesis is its own token. Single-quoted text keeps its spaces and parentheses, and a
 * backslash takes the next character literally.
 */
package com.misarel.genlib.awt.table.models.util;

import java.util.NoSuchElementException;

public class Tokenizer {

    private final String parseString;
    private int parseIndex;
    private Token nextToken;

    public Tokenizer(String expression) {
        parseString = expression;
        parseIndex = 0;
        nextToken = null;

        nextToken();
    }

    public boolean hasMoreTokens() {
        return nextToken != null;
    }

    public Token peekToken() {
        return nextToken;
    }

    public Token nextToken() {
        // The parseIndex test lets the constructor's first call through; once reading has started,
        // a call with no held token throws.
        if (nextToken == null && parseIndex > 0) {
            throw new NoSuchElementException("no more tokens");
        }

        Token curr_token = nextToken;

        boolean escaped = false;
        boolean quoted = false;
        StringBuffer buf = new StringBuffer(16);
        char c;
        while (parseIndex < parseString.length()) {
            c = parseString.charAt(parseIndex++);

            if (c == '\\' && !escaped) {
                escaped = true;
                continue;
            } else if (escaped) {
                buf.append(c);
                escaped = false;
                continue;
            }

            // The quote characters stay in the buffer so Token can recognise the string, and 'a
            // (b)' stays a single token.
            if (c == '\'' || quoted) {
                if (c == '\'') {
                    quoted = !quoted;
                }
                buf.append(c);
                continue;
            }

            if (Character.isWhitespace(c)) {
                if (buf.length() > 0) {
                    break;
                } else {
                    continue;
                }
            } else if (c == '(' || c == ')') {
                if (buf.length() > 0) {
                    // Effectively, a pushback
                    --parseIndex;
                    break;
                } else {
                    // Consume the paren character
                    buf.append(c);
                    break;
                }
            } else {
                buf.append(c);
            }
        }
        // An empty buffer means the input ran out, which turns hasMoreTokens false.
        nextToken = buf.length() > 0 ? new Token(buf.toString()) : null;

        return curr_token;
    }

}
