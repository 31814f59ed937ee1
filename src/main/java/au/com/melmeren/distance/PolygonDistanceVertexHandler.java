/*
 * Scores one polygonal vertex against the segment fixed at construction, keeping the smaller of
 * that distance and the owner's current minimum.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.model.geo.IPolygonal;
import au.com.melmeren.model.geo.Point;

class PolygonDistanceVertexHandler implements IPolygonal.IVertexHandler {

	final PolygonDistanceCheck owner;
	
	final Point start;
	
	final Point end;
	
	
	PolygonDistanceVertexHandler(final PolygonDistanceCheck owner, 
								 final Point start, 
								 final Point end) {
		
		this.owner = owner;
		this.start = start;
		this.end = end;
	}
	
	@Override
	public void handleVertex(final Point vertex, final MutableHolder<Boolean> done) {

		double distance = owner.owner.calculator.distance(vertex, start, end);
		
		// NaN in the holder counts as unset; e.g. current 1.2 and new 0.7 store 0.7, while new 1.5
		// leaves 1.2.
		if (Double.isNaN(owner.distance.getValue()) || distance < owner.distance.getValue()) {
			
			owner.distance.setValue(distance);
		}
		
		// A value such as 1.0e-14 counts as touching and sets done.
		done.setValue(owner.distance.getValue() <= 1.0e-13);
	}
}
