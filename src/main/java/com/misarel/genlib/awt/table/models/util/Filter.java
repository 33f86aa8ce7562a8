package com.misarel.genlib.awt.table.models.util;

import java.util.Comparator;

import javax.swing.table.TableModel;

/**
 * Parses a criteria expression once against a table model, then tests single rows with it. Column
 * names are resolved to indices during parsing.
 */
public class Filter {

    protected final TableModel tableModel;
    protected final Criteria filterCriteria;

    /**
     * On a parse error the partly built tree is printed to stderr, and the same exception is
     * rethrown.
     */
    public Filter(TableModel tm, String criteria_expression) {
        tableModel = tm;

        Criteria crit = new Criteria();
        try {
            crit.parse(criteria_expression);
        } catch (RuntimeException ex) {
            System.err.println("CRITERIA ERROR:\n" + crit.getRoot() + "\n");
            throw ex;
        }
        // Parsing can re-parent the starting node under new nodes, so the root must be fetched
        // after parsing.
        filterCriteria = crit.getRoot();
    }

    public Criteria getCriteria() {
        return filterCriteria;
    }

    public boolean evaluate(int row) {
        return filterCriteria.evaluate(row);
    }

    /**
     * Returns the first column whose name matches exactly (case-sensitive), or -1 if none does.
     */
    protected int getColumnIndex(String cname) {
        int len = tableModel.getColumnCount();
        for (int i = 0; i < len; ++i) {
            if (cname.equals(tableModel.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One binary node: cLHS opType cRHS. For comparisons cLHS is a ColumnValue, and cRHS is a
     * ColumnValue, a literal (String or Double) or a Criteria. For AND/OR both sides are Criteria.
     */
    protected class Criteria {

        private Criteria parent;

        private Object cLHS;
        private OpType opType;
        private Object cRHS;

        public Criteria() {
            this(null);
        }

        public Criteria(Criteria parent) {
            this.parent = parent;
        }

        /**
         * Re-runs compress on the top node on every call.
         */
        public Criteria getRoot() {
            Criteria c = (parent == null) ? this : parent.getRoot();
            c.compress();
            return c;
        }

        /**
         * A node with only a left Criteria takes over that inner node's fields, so grouping
         * parentheses leave no empty layers. A Criteria left side with only one of operator or
         * right side is rejected.
         */
        protected void compress() {
            if (cLHS instanceof Criteria) {
                Criteria c = (Criteria) cLHS;
                c.compress();
                if (opType == null && cRHS == null) {
                    // Everything reduces to the inner criteria
                    opType = c.opType;
                    cRHS = c.cRHS;
                    cLHS = c.cLHS;

                    // Make sure we update the parents properly
                    if (cLHS instanceof Criteria) {
                        ((Criteria) cLHS).parent = this;
                    }
                    if (cRHS instanceof Criteria) {
                        ((Criteria) cRHS).parent = this;
                    }
                } else if (opType == null || cRHS == null) {
                    throw new IllegalStateException("Criteria in unknown state: op=" + opType + ", rhs=" + cRHS);
                }
            }
        }

        protected void parse(String expression) {
            try {
                Tokenizer tok = new Tokenizer(expression);
                parse(tok);
            } catch (RuntimeException ex) {
                System.err.println("Error parsing expression: " + expression);
                throw ex;
            }
        }

        /**
         * Fills the left side, operator and right side in that order, skipping any that are
         * already set. This lets a node resume after a child returns. Input with no tokens leaves
         * the node empty.
         */
        protected void parse(Tokenizer tok) {
            if (!tok.hasMoreTokens()) {
                // Well, you can parse *something*
                return;
            }

            if (cLHS == null) {
                Token t = null;
                // Leading '(' tokens are skipped. The first other token must be a column token,
                // because ColumnValue reads its value as a name.
                do {
                    t = tok.nextToken();
                }
                while (t.getType() == Token.LEFT_PAREN);

                cLHS = new ColumnValue(t);
            }

            if (opType == null) {
                // Nothing more to parse!
                if (!tok.hasMoreTokens()) {
                    return;
                }

                Token t = tok.nextToken();
                // A ')' right after the left side closes this group, and the enclosing node
                // continues parsing; with none yet, this node reads the next operator itself.
                if (t.getType() == Token.RIGHT_PAREN) {
                    (parent != null ? parent : this).parse(tok);
                    return;
                }

                // The token must be an operator here; any other type fails this cast.
                opType = (OpType) t.getValue();
            }

            if (cRHS == null) {
                // If we have a logical operation (and/or), parse to a sub-criteria
                if (opType.isLogical()) {
                    // The right side of AND/OR takes the rest of the stream, so operators group to
                    // the right with no precedence: "A AND B OR C" parses as A AND (B OR C).
                    cRHS = new Criteria(this);
                    ((Criteria) cRHS).parse(tok);
                } else {
                    // Okay, get the next item on the RHS, might be a value or a sub-expression
                    Token t = tok.nextToken();
                    int type = t.getType();

                    if (type == Token.LEFT_PAREN) {
                        cRHS = new Criteria(this);
                        ((Criteria) cRHS).parse(tok);
                    } else if (type == Token.RIGHT_PAREN) {
                        if (parent == null) {
                            parent = new Criteria(null);
                            parent.cLHS = this;
                            parent.parse(tok);
                        }
                    } else if (type == Token.COLUMN) {
                        cRHS = new ColumnValue(t);
                    } else {
                        // A quoted literal is stored as a String and a numeric literal as a
                        // Double.
                        cRHS = t.getValue();
                    }
                }
            }

            // If we have more stuff, then we might need to *start* a sub-criteria
            // (Or possibly return if it's a closing paren)
            if (tok.hasMoreTokens()) {
                // Peeks rather than reads, so the next operator stays in the stream for the new
                // enclosing node.
                Token t = tok.peekToken();
                int type = t.getType();

                // We might need to discard a close paren
                if (type == Token.RIGHT_PAREN) {
                    tok.nextToken();
                }

                // If we have a paren-close, we really don't want a new sub-expression
                // Since we will have closed the one we previously started...
                if (type == Token.RIGHT_PAREN && parent != null) {
                    // We close our criteria by parsing the outer criteria
                    parent.parse(tok);
                } else {
                    // Okay, we have a sub-expression...  build it and parse the sub-expression
                    Criteria c = new Criteria();
                    // The new node takes this node's slot, left or right, in the old parent,
                    // keeping the chain linked.
                    if (parent != null) {
                        if (parent.cLHS == this) {
                            parent.cLHS = c;
                        } else if (parent.cRHS == this) {
                            parent.cRHS = c;
                        } else {
                            throw new IllegalArgumentException("Here");
                        }
                        c.parent = parent;
                    }
                    // This node becomes the left side of the new node, which then reads the next
                    // operator.
                    parent = c;
                    parent.cLHS = this;
                    parent.parse(tok);
                }
            }
        }

        public boolean evaluate(int row) {
            return opType.evaluate(cLHS, cRHS, row);
        }

        public String toString() {
            return "(" + cLHS + " _" + opType + "_ " + cRHS + ")";
        }

    }

    /**
     * The column index is resolved once, so an unknown name fails when parsing, not when
     * evaluating.
     */
    protected final class ColumnValue {
        private String columnName;
        private int columnIndex;

        public ColumnValue(Token t) {
            String cname = (String) t.getValue();
            columnName = cname;
            columnIndex = getColumnIndex(cname);
            if (columnIndex == -1) {
                throw new IllegalArgumentException("Unknown column name: " + cname);
            }
        }

        public Object getValue(int row) {
            return tableModel.getValueAt(row, columnIndex);
        }

        /**
         * The right side is another column of the same row or a literal. The cell value must not
         * be null.
         */
        public boolean equals(Object obj, int row) {
            Object lhs = getValue(row);
            Object rhs = obj instanceof ColumnValue ? ((ColumnValue) obj).getValue(row) : obj;
            // Numbers compare by value, so an Integer cell equals the Tokenizer's Double 31.0.
            if (lhs instanceof Number && rhs instanceof Number)
                return ((Number) lhs).doubleValue() == ((Number) rhs).doubleValue();
            return lhs.equals(rhs);
        }

        public int compareTo(Object obj, int row) {
            Object lhs = getValue(row);
            Object rhs = obj instanceof ColumnValue ? ((ColumnValue) obj).getValue(row) : obj;
            // The comparator is picked from the cell's class, not the literal's. An Integer cell
            // against the literal 5 compares 5 with 5.0 numerically and gives 0.
            Comparator comp = Comparators.getComparator(lhs.getClass());
            return comp.compare(lhs, rhs);
        }

        public String toString() {
            return "%" + columnName + "%";
        }

    }

}
