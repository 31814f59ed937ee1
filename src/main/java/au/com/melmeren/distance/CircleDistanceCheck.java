/*
 * Marks a circle as reached by a segment when the calculator's distance from the circle centre to
 * that segment is at most the radius, storing the answer in a shared holder.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.core.geometry.segment.SegmentVisitor;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Point;

class CircleDistanceCheck implements SegmentVisitor {

	final ShapeDistance owner;
	
	final MutableHolder<Boolean> result;
	
	final Circle circle;
	
	CircleDistanceCheck(final ShapeDistance owner,
						final MutableHolder<Boolean> result,
						final Circle circle) {

		this.owner = owner;
		this.result = result;
		this.circle = circle;
	}
	
	@Override
	public void visit(final Point start, final Point end, final MutableHolder<Boolean> done) {
		
		// The comparison is inclusive: radius 5 and distance 5.0 give true, while 5.01 gives
		// false. Each visit overwrites the earlier answer.
		result.setValue(owner.calculator.distance(circle.getCenter(), start, end) <= circle.getRadius());
		// Done mirrors the result, so a hit is reported as done.
		done.setValue(result.getValue());
	}
}
