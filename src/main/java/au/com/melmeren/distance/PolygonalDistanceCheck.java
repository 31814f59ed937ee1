/*
 * Lowers a shared distance holder, segment by segment, to the smallest calculator distance from
 * any polygonal vertex to the visited segment, with PolygonalDistanceVertexHandler doing the
 * per-vertex work. Done follows once the minimum reaches 1.0e-13 or less.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.core.geometry.segment.SegmentVisitor;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygonal;

class PolygonalDistanceCheck implements SegmentVisitor {

	final ShapeDistance owner;
	
	final Polygonal polygonal;
	
	final MutableHolder<Double> distance;
	
	
	PolygonalDistanceCheck(final ShapeDistance owner, 
						   final Polygonal polygonal,
						   final MutableHolder<Double> distance) {
		
		this.owner = owner;
		this.polygonal = polygonal;
		this.distance = distance;
	}
	
	
	@Override
	public void visit(final Point start, final Point end, final MutableHolder<Boolean> done) {
		
		// Each segment gets its own handler, but all handlers share this check's holder, so the
		// minimum spans every segment visited.
		polygonal.enumerateVertices(new PolygonalDistanceVertexHandler(this, start, end));
		
		done.setValue(distance.getValue() <= 1.0e-13);		
	}
}
