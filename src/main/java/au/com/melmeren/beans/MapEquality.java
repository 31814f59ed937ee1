/*
 * Compares two maps by content: sizes must match, and each left entry needs a right entry whose
 * key and value both compare deeply equal.
 */
package au.com.melmeren.beans;

import java.util.Map;

final class MapEquality extends RecursiveComparison<Map<?, ?>>
{
	MapEquality(Map<?, ?> x, Map<?, ?> y) {
		super(x, y);
	}

	@Override
	protected boolean compareValues(Map<?, ?> x, Map<?, ?> y) {
		return compareMaps(x, y);
	}

	protected boolean compareMaps(Map<?, ?> left, Map<?, ?> right) {
		if (left.size() == right.size())
		{
			for (Map.Entry<?, ?> entry : left.entrySet())
			{
				Object oleftKey = entry.getKey();
				Object oleftValue = entry.getValue();
				boolean matched = false;
				for (Map.Entry<?, ?> entry2 : right.entrySet())
				{
					Object orightKey = entry2.getKey();
					Object orightValue = entry2.getValue();
					// Keys match by deep value rather than hashing, so each left entry scans the
					// right entries; the first matching key alone decides whether that entry
					// matches.
					if (Equalities.deepEqualsValue(oleftKey, orightKey))
					{
						if (Equalities.deepEqualsValue(oleftValue, orightValue))
						{
							matched = true;
							break;
						}
						else
						{
							return false;
						}
					}
				}
				if (!matched)
				{
					return false;
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}
}
