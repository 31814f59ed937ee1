/*
 * Runs a subclass's value comparison at most once per pair of objects at a time. Pairs under
 * comparison are tracked in a per-thread set, so a cyclic structure that reaches the same pair
 * again stops instead of recursing forever. Pairs match by identity in either order. Subclasses
 * supply compareValues, and callers use areEqual.
 */
package au.com.melmeren.beans;

import java.util.HashSet;
import java.util.Set;

/**
 * Class to manage safe recursive comparisons.
 */
public abstract class RecursiveComparison<T>
{
	public RecursiveComparison(T x, T y) {
		this.first = x;
		this.second = y;
	}

	public final T first;
	public final T second;

	private boolean matchesPair(RecursiveComparison<?> other) {
		return (first == other.first && second == other.second) || (second == other.first && first == other.second);
	}

	private static ThreadLocal<Set<RecursiveComparison<?>>> activeComparisons = new ThreadLocal<>();

	private static Set<RecursiveComparison<?>> activeSet() {
		Set<RecursiveComparison<?>> set = activeComparisons.get();
		if (set == null) {
			set = new HashSet<RecursiveComparison<?>>();
			activeComparisons.set(set);
		}
		return set;
	}

	private static boolean isInProgress(RecursiveComparison<?> comp) {
		for (RecursiveComparison<?> c : activeSet())
		{
			if (c.matchesPair(comp)) return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		else if (obj != null && obj.getClass().equals(getClass())) {
			return matchesPair((RecursiveComparison<?>)obj);
		}
		else {
			return false;
		}
	}

	public boolean areEqual() {
		boolean result = true;
		if (first != second) {
			if (first == null ^ second == null) {
				result = false;
			}
			else if (first != null && second != null) {
				// A pair already in progress counts as equal, which ends the cycle; the outer
				// comparison of that pair gives the real answer.
				if (!isInProgress(this)) {
					Set<RecursiveComparison<?>> set = activeSet();
					set.add(this);
					result = compareValues(first, second);
					set.remove(this);
					// Dropping the empty set clears the thread-local once the outermost comparison
					// ends.
					if (set.size() == 0) {
						activeComparisons.remove();
					}
				}
			}
		}
		return result;
	}
	
	protected abstract boolean compareValues(T x, T y);
}
