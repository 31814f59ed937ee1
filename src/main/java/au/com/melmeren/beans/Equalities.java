package au.com.melmeren.beans;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides convenience methods for common object equality comparisons
 */
public final class Equalities
{
	/**
	 * Delegates to x.equals(y) but returns true for nested re-entry of the same pair.
	 */
	public static<T> boolean deepEquals(T x, T y)
	{
		return new ObjectEquality(x, y).areEqual();
	}

	/**
	 * Compares element by element in iteration order; both arguments must be non-null.
	 */
	public static boolean collectionsEqualInOrder(Collection<?> first, Collection<?>second) {
		boolean result = false;
		Object[] s1 = first.toArray();
		Object[] s2 = second.toArray();
		if (s1.length == s2.length) {
			result = true;
			for (int i = 0; i < s1.length; i++) {
				if (!Equalities.equalsNullSafe(s1[i], s2[i])) {
					result = false;
					break;
				}
			}
		}
		return result;
	}
	
	public static <T> boolean listsEqual(List<T> left, List<T> right) {
		return new ListEquality(left, right).areEqual();
	}

	/**
	 * Null maps compare equal to each other; one null side gives false.
	 */
	public static <TK,TV> boolean mapsEqual(Map<TK, TV> left, Map<TK, TV> right) {
		return new MapEquality(left, right).areEqual();
	}
	
	public static <T> boolean setsEqual(Set<T> left, Set<T> right) {
		boolean result = true;
		if (left == null && right == null) {
		    // Both null is the same
		}
		else
		{
	        boolean leftNull = left == null;
	        boolean rightNull = right == null;
	
	        if (leftNull ^ rightNull) {
	    	    result = false;
	        }
	        else if (left.size() != right.size())
	        {
	            result = false;
	        }
			else {
				result = new SetEquality(left, right).areEqual();
			}
		}
        return result;
	}

	@SuppressWarnings("unchecked")
	public static boolean deepEqualsValue(Object left, Object right) {
		boolean result = true;
		if (left instanceof Set<?> && right instanceof Set<?>) {
			result = setsEqual((Set<Object>)left, (Set<Object>)right);
		} else if (left instanceof List<?> && right instanceof List<?>) {
			result = listsEqual((List<Object>)left, (List<Object>)right);
		} else if (left instanceof Map && right instanceof Map) {
			result = mapsEqual((Map<Object,Object>)left, (Map<Object, Object>)right);
		}
		else if (left instanceof Number && right instanceof Number) {
			// NaN never equals itself here, and large longs may collide after conversion to
			// double.
			if (((Number)left).doubleValue() != ((Number)right).doubleValue()) {
				result = false;
			}
		}
		else if (left != null || right != null) {
			if (left == null || !left.equals(right)) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns true if x equals y or if x and y are both null, or x.equals(y) if they aren't both null.
	 * This is the same as {@link java.util.Objects#equals(Object, Object)}
	 *
	 * @param x
	 * @param y
	 * @return true if these objects are equal
	 */
	public static boolean equalsNullSafe(Object x, Object y) {
		return x == y || (x != null && y != null && x.equals(y));
	}
}
