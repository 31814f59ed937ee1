/*
 * Compares one vertex's calculator distance to the captured segment with the owner's stored
 * minimum, keeps the smaller, and reports done near zero.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.model.geo.IPolygonal;
import au.com.melmeren.model.geo.Point;

class PolygonalSegmentVertexHandler implements IPolygonal.IVertexHandler {

	final PolygonalSegmentCheck owner;
	
	final Point start;
	
	final Point end;
	
	
	PolygonalSegmentVertexHandler(final PolygonalSegmentCheck owner, 
										 final Point start, 
										 final Point end) {
		
		this.owner = owner;
		this.start = start;
		this.end = end;
	}
	
	@Override
	public void handleVertex(final Point vertex, final MutableHolder<Boolean> done) {

		double distance = owner.owner.calculator.distance(vertex, start, end);
		
		// With 2.0 stored, a new 2.0 is not stored because the test is strict; only smaller values
		// replace it.
		if (Double.isNaN(owner.distance.getValue()) || distance < owner.distance.getValue()) {
			
			owner.distance.setValue(distance);
		}
		
		// 1.0e-13 itself counts as touching, since the comparison is inclusive.
		done.setValue(owner.distance.getValue() <= 1.0e-13);
	}
}
