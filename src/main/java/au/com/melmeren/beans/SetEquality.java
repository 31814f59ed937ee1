/*
 * Checks that each element of the right set deeply equals some element of the left set, by
 * removing every matched right element from a copy.
 */
package au.com.melmeren.beans;

import java.util.HashSet;
import java.util.Set;

final class SetEquality extends RecursiveComparison<Set<?>>
{
	SetEquality(Set<?> s1, Set<?> s2) {
		super(s1, s2);
	}

	@Override
	protected boolean compareValues(Set<?> x, Set<?> y) {
		return compareSets(x, y);
	}

	protected boolean compareSets(Set<?> left, Set<?> right) {
		Set<Object> thisCopy = new HashSet<Object>(right);
		for (Object ox : left)
		{
			for (Object oy : right)
			{
				if (Equalities.deepEqualsValue(ox, oy))
				{
					thisCopy.remove(oy);
				}
			}
		}
		return thisCopy.isEmpty();
	}

}
