package com.misarel.genlib.awt.table.models.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Holds the {@link Comparator} instances used to sort objects.
 * Given a {@link Class}, returns the correct comparator to use for
 * objects of that type.
 */
public final class Comparators {

    /**
     * Each thread's formatter is built from this pattern when that thread first parses a String
     * date, so changing it later has no effect on threads that already built one.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final Comparator NUMERICAL_COMPARATOR = new Comparator() {
        /**
         * Compare two <code>Object</code> objects numerically.
         * (Internally, this uses the <code>doubleValue</code>
         * method of <code>Number</code>.)  These must be
         * <code>Number</code> objects.
         */
        public int compare(Object o1, Object o2) {
            double dval1 = ((Number) o1).doubleValue();
            double dval2 = ((Number) o2).doubleValue();
            // Mixed Number types compare by value, so Integer 5 and Double 5.0 give 0. NaN gives 0
            // against anything, since both tests are false.
            return dval1 < dval2 ? -1 : (dval1 > dval2 ? 1 : 0);
        }
    };

    /**
     * Holds one SimpleDateFormat per thread, because a SimpleDateFormat instance is not
     * thread-safe. It is created on the first String comparison.
     */
    static ThreadLocal DATE_MAP;

    public static final Comparator DATE_COMPARATOR = new Comparator() {
        /**
         * Compare two <code>Object</code> objects, assuming the first is a
         * <code>Date</code> and the second is a <code>Date</code> or a
         * <code>String</code> in <code>DATE_FORMAT</code>.
         */
        public int compare(Object o1, Object o2) {
            Date dt1 = (Date) o1;
            Date dt2;
            if (o2 instanceof Date) {
                dt2 = (Date) o2;
            } else if (o2 instanceof String) {
                if (DATE_MAP == null) {
                    DATE_MAP = new ThreadLocal() {
                        protected synchronized Object initialValue() {
                            return new SimpleDateFormat(DATE_FORMAT);
                        }
                    };
                }
                SimpleDateFormat sdf = (SimpleDateFormat) DATE_MAP.get();
                // Parsing starts at index 0, and any text after the matched date is ignored.
                dt2 = sdf.parse((String) o2, new ParsePosition(0));
                if (dt2 == null) {
                    // Text that does not match DATE_FORMAT is compared as text against the formatted date.
                    return sdf.format(dt1).compareTo((String) o2);
                }
            } else {
                throw new ClassCastException("Object " + o2 + " is not a Date or String for DATE_COMPARATOR");
            }

            return dt1.before(dt2) ? -1 : dt1.after(dt2) ? 1 : 0;
        }
    };

    public static final Comparator COMPARABLE_COMPARATOR = new Comparator() {
        /**
         * Compare two <code>Object</code> objects, assuming they are both
         * <code>Comparable</code> objects.
         */
        public int compare(Object o1, Object o2) {
            return ((Comparable) o1).compareTo(o2);
        }
    };

    public static final Comparator LEXICAL_COMPARATOR = new Comparator() {
        /**
         * Compare two <code>Object</code> objects lexically
         * (using toString()).
         */
        public int compare(Object o1, Object o2) {
            return o1.toString().compareTo(o2.toString());
        }
    };

    /**
     * Order matters: Integer and Date also implement Comparable, so those tests must come before
     * the Comparable test. For example, Integer gives NUMERICAL, String gives COMPARABLE, and
     * Object falls back to toString order.
     */
    public static final Comparator getComparator(Class cls) {
        Comparator result = null;
        // We need to check from extremely specific to extremely general:
        if (Number.class.isAssignableFrom(cls)) {
            result = NUMERICAL_COMPARATOR;
        } else if (Date.class.isAssignableFrom(cls)) {
            result = DATE_COMPARATOR;
        } else if (Comparable.class.isAssignableFrom(cls)) {
            result = COMPARABLE_COMPARATOR;
        } else {
            result = LEXICAL_COMPARATOR;
        }

        return result;
    }

    private Comparators() {
    }

}
