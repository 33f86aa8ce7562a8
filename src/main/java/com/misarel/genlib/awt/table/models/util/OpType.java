/*
 * Defines the operators of the filter expression language as singleton subclasses, each known by
 * several spellings matched without regard to case. Token turns an unquoted, non-numeric word into
 * one of these singletons through getOpType. Filter.Criteria stores the operator and later calls
 * evaluate with its two operands and a row index. The logical operators (and, or) expect both
 * operands to be sub-criteria. The comparison operators expect a ColumnValue on the left and a
 * literal or another ColumnValue on the right.
 */
package com.misarel.genlib.awt.table.models.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class OpType {

    public static final OpType OP_AND = new OpTypeAnd();
    public static final OpType OP_OR = new OpTypeOr();
    public static final OpType OP_EQUALS = new OpTypeEquals();
    public static final OpType OP_NOT_EQUALS = new OpTypeNotEquals();
    public static final OpType OP_GREATER_THAN = new OpTypeGreater();
    public static final OpType OP_LESS_THAN = new OpTypeLess();
    public static final OpType OP_LIKE = new OpTypeLike();
    public static final OpType OP_GREATER_EQUALS = new OpTypeGreaterEquals();
    public static final OpType OP_LESS_EQUALS = new OpTypeLessEquals();
    /**
     * No two operators share a name, even ignoring case, so this order changes only how long
     * getOpType searches, never which operator it finds.
     */
    protected static final OpType[] OP_TYPES = {OP_AND, OP_OR, OP_EQUALS, OP_NOT_EQUALS, OP_GREATER_THAN,
            OP_LESS_THAN, OP_GREATER_EQUALS, OP_LESS_EQUALS, OP_LIKE};

    /**
     * Relies on the String branch of equals, so "and", "&&" or ".AND." all return OP_AND; Token
     * catches the IllegalArgumentException to rule the word out as an operator.
     */
    public static OpType getOpType(String sop) {
        for (int i = 0; i < OP_TYPES.length; ++i) {
            if (OP_TYPES[i].equals(sop)) {
                return OP_TYPES[i];
            }
        }
        throw new IllegalArgumentException("Unknown op_type name: " + sop);
    }

    /**
     * Holds the names in constructor order; hashCode and toString read the first one, so each
     * subclass must pass at least one name.
     */
    protected final List opNames = new ArrayList(2);

    /**
     * Splits on whitespace, so "= == EQUALS .eq." yields four names, and a name can never contain
     * a space.
     */
    public OpType(String names) {
        StringTokenizer tok = new StringTokenizer(names);
        while (tok.hasMoreTokens()) {
            opNames.add(tok.nextToken());
        }
    }

    public abstract boolean evaluate(Object lhs, Object rhs, int row);

    public abstract boolean isLogical();

    public int hashCode() {
        return opNames.get(0).hashCode();
    }

    /**
     * True for a String equal to any name ignoring case, or for this same instance; getOpType
     * calls it in this direction, operator first and text second.
     */
    public boolean equals(Object obj) {
        if (obj instanceof String) {
            for (int i = 0; i < opNames.size(); ++i) {
                String name = (String) opNames.get(i);
                if (name.equalsIgnoreCase((String) obj)) {
                    return true;
                }
            }
        }
        if (obj == this) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        return (String) opNames.get(0);
    }

    protected static final class OpTypeAnd extends OpType {
        public OpTypeAnd() {
            super("& && AND .and.");
        }

        public boolean isLogical() {
            return true;
        }

        /**
         * Both sides are always evaluated, since & does not short-circuit, and each operand must
         * be a Filter.Criteria, or the cast throws ClassCastException.
         */
        public boolean evaluate(Object lhs, Object rhs, int row) {
            boolean lval = ((Filter.Criteria) lhs).evaluate(row);
            boolean rval = ((Filter.Criteria) rhs).evaluate(row);
            return (lval & rval);
        }

    }

    protected static final class OpTypeOr extends OpType {
        public OpTypeOr() {
            super("| || OR .or.");
        }

        public boolean isLogical() {
            return true;
        }

        /**
         * As with AND, both sub-criteria are evaluated for every row before the results are
         * combined.
         */
        public boolean evaluate(Object lhs, Object rhs, int row) {
            boolean lval = ((Filter.Criteria) lhs).evaluate(row);
            boolean rval = ((Filter.Criteria) rhs).evaluate(row);
            return (lval | rval);
        }

    }

    protected static final class OpTypeEquals extends OpType {
        public OpTypeEquals() {
            super("= == EQUALS .eq.");
        }

        public boolean isLogical() {
            return false;
        }

        /**
         * ColumnValue.equals compares two numbers by their double values, so an Integer cell
         * holding 31 equals the parsed literal 31.0.
         */
        public boolean evaluate(Object lhs, Object rhs, int row) {
            return ((Filter.ColumnValue) lhs).equals(rhs, row);
        }

    }

    protected static final class OpTypeNotEquals extends OpType {
        public OpTypeNotEquals() {
            super("!= <> ~= NOT_EQUALS .ne.");
        }

        public boolean isLogical() {
            return false;
        }

        public boolean evaluate(Object lhs, Object rhs, int row) {
            return !((Filter.ColumnValue) lhs).equals(rhs, row);
        }

    }

    protected static final class OpTypeGreater extends OpType {
        public OpTypeGreater() {
            super("> >> GREATER .gt.");
        }

        public boolean isLogical() {
            return false;
        }

        /**
         * The comparator is picked from the left cell's class: Number compares by double value,
         * Date also accepts a date string on the right, Comparable uses compareTo, and anything
         * else compares toString text.
         */
        public boolean evaluate(Object lhs, Object rhs, int row) {
            if (((Filter.ColumnValue) lhs).compareTo(rhs, row) > 0) {
                return true;
            }
            return false;
        }

    }

    protected static final class OpTypeLess extends OpType {
        public OpTypeLess() {
            super("< << LESS .lt.");
        }

        public boolean isLogical() {
            return false;
        }

        public boolean evaluate(Object lhs, Object rhs, int row) {
            if (((Filter.ColumnValue) lhs).compareTo(rhs, row) < 0) {
                return true;
            }
            return false;
        }

    }

    protected static final class OpTypeLike extends OpType {
        public OpTypeLike() {
            super("LIKE");
        }

        public boolean isLogical() {
            return false;
        }

        /**
         * The right operand is compiled as a Java regex on every call and must match the whole
         * cell text: 'ab.*' matches "abc", but 'b' does not. The cell value must be a String.
         */
        public boolean evaluate(Object lhs, Object rhs, int row) {
            String lstr = (String) ((Filter.ColumnValue) lhs).getValue(row);
            Pattern p = Pattern.compile((String) rhs);
            Matcher m = p.matcher(lstr);
            return m.matches();
        }

    }

    protected static final class OpTypeGreaterEquals extends OpType {
        public OpTypeGreaterEquals() {
            super(">= .ge.");
        }

        public boolean isLogical() {
            return false;
        }

        public boolean evaluate(Object lhs, Object rhs, int row) {
            // Both checks always run; for a cell holding 5 and the literal 5.0, EQUALS alone makes
            // the result true.
            return (OP_EQUALS.evaluate(lhs, rhs, row) | OP_GREATER_THAN.evaluate(lhs, rhs, row));
        }

    }

    protected static final class OpTypeLessEquals extends OpType {
        public OpTypeLessEquals() {
            super("<= .le.");
        }

        public boolean isLogical() {
            return false;
        }

        /**
         * Same scheme as >=, with LESS in place of GREATER.
         */
        public boolean evaluate(Object lhs, Object rhs, int row) {
            return (OP_EQUALS.evaluate(lhs, rhs, row) | OP_LESS_THAN.evaluate(lhs, rhs, row));
        }

    }

}
