/*
 * Builds hash codes by folding values into an accumulator: each step multiplies by 37 and adds the
 * next hash, and hash starts from 23. Arrays are walked element by element, recursing into nested
 * arrays. Other objects go through ObjectHashCode. Both comparators are exposed as shared
 * instances.
 */
package au.com.melmeren.util;

import java.lang.reflect.Array;
import java.util.Comparator;

public final class HashCodes {

    public static final Comparator<Object> identityComparator = new IdentityComparator();
    public static final Comparator<Object> hashCodeComparator = new HashCodeComparator();

    private static int scale(int v) {
        return 37 * v;
    }

    public static int accumulate(final int a, final int b) {
        return scale(a) + b;
    }

    public static int accumulate(final int a, final Object b) {
        int ret;
        // Null counts as 0, so hash(null) is 37 * 23 = 851. An empty array returns a unchanged,
        // giving 23. Two null elements give 851, then 31487.
        if (b == null) {
            ret = accumulate(a, 0);
        } else if (isArray(b)) {
            ret = a;
            final int m = Array.getLength(b);
            for (int i = 0; i < m; i++) {
                final Object value = Array.get(b, i);
                ret = accumulate(ret, value);
            }
        } else {
            final int objectHash = objectHash(b);
            ret = accumulate(a, objectHash);
        }
        return ret;
    }

    public static int hash(final Object a) {
        return accumulate(23, a);
    }

    private static int objectHash(final Object b) {
        return new ObjectHashCode(b).recursionSafeHash();
    }

    private static boolean isArray(final Object pValue) {
        final Class<?> c = pValue.getClass();
        return c.isArray();
    }
}
