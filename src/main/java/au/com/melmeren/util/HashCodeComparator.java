/*
 * Orders objects by their hashCode; the same reference gives 0, and distinct objects sharing a
 * hash also compare as 0.
 */
package au.com.melmeren.util;

import java.util.Comparator;

final class HashCodeComparator implements Comparator<Object> {

    @Override
    public int compare(final Object a, final Object b) {
        final int ret;
        if (a == b) {
            ret = 0;
        } else {
            final int ah = a.hashCode();
            final int bh = b.hashCode();
            ret = Integer.valueOf(ah).compareTo(Integer.valueOf(bh));
        }

        return ret;
    }
}
