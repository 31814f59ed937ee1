/*
 * Orders bean properties by ascending integer positions from a shared map, which discovery fills
 * from each property's order annotation.
 */
package au.com.melmeren.beans;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders bean properties based on relative positions.
 */
final class PropertyPositionComparator implements Comparator
{
	final Map positions;

	PropertyPositionComparator(Map positions)
	{
		this.positions = positions;
	}

	public int comparePositions(BeanProperty p1, BeanProperty p2) {
		Integer p1o = (Integer) positions.get(p1);
		Integer p2o = (Integer) positions.get(p2);
		// A property missing from the map sorts as position 0, the same as an unannotated one.
		p1o = p1o == null ? 0 : p1o;
		p2o = p2o == null ? 0 : p2o;
		return Integer.compare(p1o, p2o);
	}
	
	@Override
	public int compare(Object o1, Object o2)
	{
		return comparePositions((BeanProperty)o1, (BeanProperty)o2);
	}
}
