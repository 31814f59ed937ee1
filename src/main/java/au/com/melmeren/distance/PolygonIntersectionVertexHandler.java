/*
 * Intersects one polygonal edge with the segment held from construction, placing the calculator's
 * answer in the owner's result.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.core.geometry.segment.SegmentVisitor;
import au.com.melmeren.model.geo.Point;

class PolygonIntersectionVertexHandler implements SegmentVisitor {
	
	final PolygonIntersectionCheck owner;
	
	final Point start;
	
	final Point end;
	
	
	PolygonIntersectionVertexHandler(final PolygonIntersectionCheck owner, 
									 final Point start, 
									 final Point end) {
		this.owner = owner;
		this.start = start;
		this.end = end;
	}
	
	
	@Override
	public void visit(final Point vertexStart, final Point vertexEnd, final MutableHolder<Boolean> done) {
	
		// Overwrites any earlier value, including with null when these two segments give no point.
		owner.result.setValue(owner.owner.calculator.intersection(start, end, vertexStart, vertexEnd));
		
		// Done follows directly from whether a point was stored.
		done.setValue(owner.result.getValue() != null);
	}
}
