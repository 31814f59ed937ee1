/*
 * Runs the same inclusive centre-to-segment test as CircleDistanceCheck, writing true into the
 * shared holder when the segment comes within the radius.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.core.geometry.segment.SegmentVisitor;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Point;

class CircleIntersectionCheck implements SegmentVisitor {

	final ShapeDistance owner;
	
	final Circle circle;
	
	final MutableHolder<Boolean> result;
	
	
	/**
	 * Takes the circle before the result holder, the reverse of CircleDistanceCheck's constructor
	 * order.
	 */
	CircleIntersectionCheck(final ShapeDistance owner, 
							final Circle circle,
							final MutableHolder<Boolean> result) {
		this.owner = owner;
		this.circle = circle;
		this.result = result;
	}
	
	
	@Override
	public void visit(final Point segmentStart, final Point segmentEnd, final MutableHolder<Boolean> done) {
		
		double distance = owner.calculator.distance(circle.getCenter(), segmentStart, segmentEnd);
		
		// A distance of 0, as for a segment through the centre, gives true for any radius of 0 or
		// more.
		result.setValue(distance <= circle.getRadius());
		done.setValue(result.getValue());
	}
}
