/*
 * Visits each segment of a shape and lowers a shared distance holder to the smallest calculator
 * distance from any bounding-box vertex to that segment. A new vertex handler does the per-vertex
 * work for each segment. Done is reported once that distance falls to 1.0e-13 or below, which is
 * treated as touching.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.core.geometry.segment.SegmentVisitor;
import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Point;

class BoundingBoxDistanceCheck implements SegmentVisitor {

	final ShapeDistance owner;
	
	final BoundingBox box;
	
	final MutableHolder<Double> distance;
	
	
	BoundingBoxDistanceCheck(final ShapeDistance owner, 
							 final BoundingBox box,
							 final MutableHolder<Double> distance) {
		
		this.owner = owner;
		this.box = box;
		this.distance = distance;
	}
	
	
	@Override
	public void visit(final Point start, final Point end, final MutableHolder<Boolean> done) {
		
		box.enumerateVertices(new BoundingBoxDistanceVertexHandler(this, start, end));
		
		// Read after the vertex enumeration returns; a NaN still in the holder compares false, so
		// done stays false.
		done.setValue(distance.getValue() <= 1.0e-13);
	}
}
