/*
 * Computes a subclass's hash of a value while tracking, per thread, which values are being hashed,
 * so a value reached again during its own hashing adds 0 instead of recursing. Values match by
 * identity. Subclasses supply hashOf, and callers use recursionSafeHash.
 */
package au.com.melmeren.beans;

import java.util.HashSet;
import java.util.Set;

/**
 * Class to manage safe recursive hash code calculation.
 */
public abstract class RecursiveHashCode
{
	public RecursiveHashCode(Object value) {
		this.value = value;
	}

	public final Object value;

	private boolean hasSameValue(RecursiveHashCode other) {
		return value == other.value;
	}

	private static ThreadLocal<Set<RecursiveHashCode>> activeHashes = new ThreadLocal<>();

	private static Set<RecursiveHashCode> activeSet() {
		Set<RecursiveHashCode> set = activeHashes.get();
		if (set == null) {
			set = new HashSet<RecursiveHashCode>();
			activeHashes.set(set);
		}
		return set;
	}

	private static boolean isInProgress(RecursiveHashCode rhc) {
		for (RecursiveHashCode c : activeSet())
		{
			if (c.hasSameValue(rhc)) return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		else if (obj != null && obj.getClass().equals(getClass())) {
			return hasSameValue((RecursiveHashCode)obj);
		}
		else {
			return false;
		}
	}

	public int recursionSafeHash() {
		int result;
		// Reaching the same value again yields 0, so a cyclic structure still gets a finite hash.
		if (isInProgress(this)) {
			result = 0;
		}
		else {
			Set<RecursiveHashCode> set = activeSet();
			set.add(this);
			result = hashOf(value);
			set.remove(this);
			// Removing the empty set clears the thread-local after the outermost call.
			if (set.size() == 0) {
				activeHashes.remove();
			}
		}
		return result;
	}
	
	protected abstract int hashOf(Object x);
}
