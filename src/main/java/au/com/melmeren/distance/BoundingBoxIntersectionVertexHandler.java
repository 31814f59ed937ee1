/*
 * Tests one box edge against the segment captured at construction and writes the calculator's
 * intersection into the owner's result.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.core.geometry.segment.SegmentVisitor;
import au.com.melmeren.model.geo.Point;

class BoundingBoxIntersectionVertexHandler implements SegmentVisitor {
	
	final BoundingBoxIntersectionCheck owner;
	
	final Point start;
	
	final Point end;
	
	
	BoundingBoxIntersectionVertexHandler(final BoundingBoxIntersectionCheck owner, 
										 final Point start, 
										 final Point end) {
		this.owner = owner;
		this.start = start;
		this.end = end;
	}
	
	
	@Override
	public void visit(final Point vertexStart, final Point vertexEnd, final MutableHolder<Boolean> done) {
	
		// Each call overwrites the result, with null when this edge and the segment give no
		// intersection.
		owner.result.setValue(owner.owner.calculator.intersection(start, end, vertexStart, vertexEnd));
		
		// A non-null point means this edge crosses the segment.
		done.setValue(owner.result.getValue() != null);
	}
}
