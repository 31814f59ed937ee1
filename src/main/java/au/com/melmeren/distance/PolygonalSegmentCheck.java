/*
 * Walks the visited segments and runs PolygonalSegmentVertexHandler over every polygonal vertex,
 * so the shared holder ends at the least vertex-to-segment distance seen. Done is reported when
 * that value drops to 1.0e-13 or below.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.core.geometry.segment.SegmentVisitor;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygonal;

class PolygonalSegmentCheck implements SegmentVisitor {

	final ShapeDistance owner;
	
	final Polygonal polygonal;
	
	final MutableHolder<Double> distance;
	
	
	PolygonalSegmentCheck(final ShapeDistance owner, 
						  final Polygonal polygonal,
						  final MutableHolder<Double> distance) {
		
		this.owner = owner;
		this.polygonal = polygonal;
		this.distance = distance;
	}
	
	
	@Override
	public void visit(final Point start, final Point end, final MutableHolder<Boolean> done) {
		
		polygonal.enumerateVertices(new PolygonalSegmentVertexHandler(this, start, end));
		
		// The holder must hold a non-null Double here, since it is unboxed for the comparison.
		done.setValue(distance.getValue() <= 1.0e-13);		
	}
}
