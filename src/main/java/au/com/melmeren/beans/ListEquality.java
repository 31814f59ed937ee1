/*
 * Compares two lists in order, checking each pair of elements with the deep value comparison so
 * nested collections and numbers compare by content.
 */
package au.com.melmeren.beans;

import java.util.List;

/**
 * Recursive check of two lists for equality.
 */
final class ListEquality extends RecursiveComparison<List<?>>
{
	ListEquality(List<?> left, List<?> right)
	{
		super(left, right);
	}

	@Override
	protected boolean compareValues(List<?> x, List<?> y) {
		return compareLists(x, y);
	}

	protected boolean compareLists(List<?> left, List<?> right)
	{
		boolean result = false;
		// Lists of different sizes are unequal without any element being checked.
		if (left.size() == right.size())
		{
			result = true;
	        for (int i = 0; i < left.size(); ++i)
	        {
	        	if (!Equalities.deepEqualsValue(left.get(i), right.get(i)))
	        	{
	        		result = false;
	        		break;
	        	}
	        }
		}
		return result;
	}
}
