/*
 * Classifies one piece of text from Tokenizer into a type and a value. The checks run in order:
 * %name% is a column, 'text' is a string, then parentheses, then a number, then an operator name.
 * Anything else throws IllegalArgumentException.
 */
package com.misarel.genlib.awt.table.models.util;

public class Token {

    public static final int ERROR = -666;
    public static final int COLUMN = 0;
    public static final int STRING = 1;
    public static final int NUMBER = 2;
    public static final int OPERATOR = 3;
    public static final int LEFT_PAREN = 4;
    public static final int RIGHT_PAREN = 5;

    private final int tokenType;
    private final Object tokenValue;

    public Token(String text) {
        Object value = null;
        int type = ERROR;

        // The delimiters are stripped, so %Age% gives "Age", which ColumnValue looks up among the
        // table's column names; 'abc' gives "abc".
        if (text.startsWith("%") && text.endsWith("%")) {
            type = COLUMN;
            value = text.substring(1, text.length() - 1);
        } else if (text.startsWith("'") && text.endsWith("'")) {
            type = STRING;
            value = text.substring(1, text.length() - 1);
        } else if (text.equals("(")) {
            type = LEFT_PAREN;
            value = text;
        } else if (text.equals(")")) {
            type = RIGHT_PAREN;
            value = text;
        } else {
            // Numbers are tried before operators and stored as Double, which is why Filter
            // compares numeric cells by doubleValue.
            try {
                value = new Double(text);
                type = NUMBER;
            } catch (NumberFormatException ex) {
                // Nothing happens here, type is still ERROR
            }

            if (type == ERROR) {
                try {
                    value = OpType.getOpType(text);
                    type = OPERATOR;
                } catch (IllegalArgumentException ex) {
                    // Again, nothing happens, type is still ERROR
                }
            }
        }

        if (type == ERROR) {
            throw new IllegalArgumentException("Invalid TOKEN: unknown token type: " + text);
        }

        tokenType = type;
        tokenValue = value;
    }

    public int getType() {
        return tokenType;
    }

    public Object getValue() {
        return tokenValue;
    }

}
