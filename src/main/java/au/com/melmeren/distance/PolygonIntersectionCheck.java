/*
 * For each visited segment, walks the polygonal's edges through the calculator and stores any
 * intersection point in the shared result holder. Done is reported once a point is stored. The
 * final walk flag is true only when the polygonal is a Polygon.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.core.geometry.segment.SegmentVisitor;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;
import au.com.melmeren.model.geo.Polygonal;

class PolygonIntersectionCheck implements SegmentVisitor {

	final ShapeDistance owner;
	
	final Polygonal polygonal;
	
	final MutableHolder<Point> result;
	
	
	PolygonIntersectionCheck(final ShapeDistance owner, 
						     final Polygonal polygonal,
						     final MutableHolder<Point> result) {
		this.owner = owner;
		this.polygonal = polygonal;
		this.result = result;
	}
	
	
	@Override
	public void visit(final Point segmentStart, final Point segmentEnd, final MutableHolder<Boolean> done) {

		// A new handler per segment carries that segment's endpoints; the instanceof test gives
		// false for any Polygonal that is not a Polygon.
		owner.calculator.walkSegments(polygonal.getVertices(), new PolygonIntersectionVertexHandler(this, segmentStart, segmentEnd), polygonal instanceof Polygon);
		
		done.setValue(result.getValue() != null);
	}
}
