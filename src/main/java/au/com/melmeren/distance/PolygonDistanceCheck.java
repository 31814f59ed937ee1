/*
 * Visits each segment and, through a per-segment vertex handler, lowers the shared distance holder
 * to the smallest calculator distance from any vertex of the polygonal to that segment. Done is
 * reported once the minimum is at or below 1.0e-13.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.core.geometry.segment.SegmentVisitor;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygonal;

class PolygonDistanceCheck implements SegmentVisitor {

	final ShapeDistance owner;
	
	final Polygonal polygonal;
	
	final MutableHolder<Double> distance;
	
	
	PolygonDistanceCheck(final ShapeDistance owner, 
						 final Polygonal polygonal,
						 final MutableHolder<Double> distance) {
		
		this.owner = owner;
		this.polygonal = polygonal;
		this.distance = distance;
	}
	
	
	@Override
	public void visit(final Point start, final Point end, final MutableHolder<Boolean> done) {
		
		polygonal.enumerateVertices(new PolygonDistanceVertexHandler(this, start, end));
		
		// A NaN still in the holder, as when no vertex was handled, compares false here.
		done.setValue(distance.getValue() <= 1.0e-13);		
	}
}
