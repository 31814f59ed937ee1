/*
 * For each visited segment, walks the box's edges with the calculator and records an intersection
 * point in the shared result holder. Done is reported once that holder is non-null.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.core.geometry.segment.SegmentVisitor;
import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Point;

class BoundingBoxIntersectionCheck implements SegmentVisitor {
	
	final ShapeDistance owner;
	
	final BoundingBox box;
	
	final MutableHolder<Point> result;
	
	
	BoundingBoxIntersectionCheck(final ShapeDistance owner, 
								 final BoundingBox box,
								 final MutableHolder<Point> result) { 
		
		this.owner = owner;
		this.box = box;
		this.result = result;
	}
	
	
	@Override
	public void visit(final Point start, final Point end, final MutableHolder<Boolean> done) {
		
		// The final flag is true for the box, whereas the polygon check passes true only for a
		// Polygon.
		owner.calculator.walkSegments(box.getVertices(), new BoundingBoxIntersectionVertexHandler(this, start, end), true);
		
		done.setValue(result.getValue() != null);
	}
}
