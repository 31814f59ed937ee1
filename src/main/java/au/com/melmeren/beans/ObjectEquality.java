/*
 * Compares two objects with equals, guarded by its base class's recursion tracking.
 */
package au.com.melmeren.beans;

final class ObjectEquality extends RecursiveComparison<Object>
{
	ObjectEquality(Object x, Object y) {
		super(x, y);
	}

	@Override
	protected boolean compareValues(Object x, Object y) {
		return x.equals(y);
	}

}
