/*
 * Orders objects by System.identityHashCode, ignoring equals and hashCode; identical references
 * give 0, and distinct objects whose identity hashes collide also give 0.
 */
package au.com.melmeren.util;

import java.util.Comparator;

final class IdentityComparator implements Comparator<Object> {

    @Override
    public int compare(final Object a, final Object b) {
        final int ret;
        if (a == b) {
            ret = 0;
        } else {
            final int ah = System.identityHashCode(a);
            final int bh = System.identityHashCode(b);
            ret = Integer.valueOf(ah).compareTo(Integer.valueOf(bh));
        }

        return ret;
    }
}
