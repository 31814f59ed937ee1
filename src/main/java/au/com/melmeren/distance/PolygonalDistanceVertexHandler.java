/*
 * Measures one vertex against the captured segment and keeps the owner's holder at the running
 * minimum, treating NaN as no value yet.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.model.geo.IPolygonal;
import au.com.melmeren.model.geo.Point;

class PolygonalDistanceVertexHandler implements IPolygonal.IVertexHandler {

	final PolygonalDistanceCheck owner;
	
	final Point start;
	
	final Point end;
	
	
	PolygonalDistanceVertexHandler(final PolygonalDistanceCheck owner, 
								   final Point start, 
								   final Point end) {
		
		this.owner = owner;
		this.start = start;
		this.end = end;
	}
	
	@Override
	public void handleVertex(final Point vertex, final MutableHolder<Boolean> done) {

		double distance = owner.owner.calculator.distance(vertex, start, end);
		
		// The NaN test is needed because any comparison with NaN is false; without it a NaN start
		// would never be replaced.
		if (Double.isNaN(owner.distance.getValue()) || distance < owner.distance.getValue()) {
			
			owner.distance.setValue(distance);
		}
		
		// E.g. 0.0 for a vertex lying on the segment sets done.
		done.setValue(owner.distance.getValue() <= 1.0e-13);
	}
}
