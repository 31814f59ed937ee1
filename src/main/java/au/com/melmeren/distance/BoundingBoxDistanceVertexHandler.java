/*
 * Handles one box vertex for the segment fixed at construction, reaching the calculator through
 * its owner's owner and keeping the shared minimum in the owner's holder.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.model.geo.IPolygonal;
import au.com.melmeren.model.geo.Point;

class BoundingBoxDistanceVertexHandler implements IPolygonal.IVertexHandler {

	final BoundingBoxDistanceCheck owner;
	
	final Point start;
	
	final Point end;
	
	
	BoundingBoxDistanceVertexHandler(final BoundingBoxDistanceCheck owner, 
									 final Point start, 
									 final Point end) {
		
		this.owner = owner;
		this.start = start;
		this.end = end;
	}
	
	@Override
	public void handleVertex(final Point vertex, final MutableHolder<Boolean> done) {
		
		double distance = owner.owner.calculator.distance(vertex, start, end);
		
		// NaN counts as no distance yet, so when the holder starts as NaN the first vertex always
		// sets it; e.g. holder 3.0 and new 2.5 store 2.5, while new 4.0 leaves 3.0.
		if (Double.isNaN(owner.distance.getValue()) || distance < owner.distance.getValue()) {

			owner.distance.setValue(distance);
		}
		
		// The holder must hold a non-null Double, since it is unboxed here and in the test above.
		done.setValue(owner.distance.getValue() <= 1.0e-13);
	}
}
