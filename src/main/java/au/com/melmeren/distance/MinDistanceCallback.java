/*
 * Segment visitor that keeps a running minimum of one target point's distance to each visited
 * segment. The minimum lives in a holder shared with the caller and starts as NaN, which counts as
 * no segment seen. Once it falls to 1e-13 or less it is snapped to 0 and the visitor's flag is set
 * to report the nearest point found.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.core.geometry.segment.SegmentVisitor;

class MinDistanceCallback implements SegmentVisitor
{
	
	final ShapeDistance outer;
	final MutableHolder distanceHolder;
	final Point target;
	final MutableHolder minimum;
	
	MinDistanceCallback (ShapeDistance outer, MutableHolder distanceHolder, Point target, MutableHolder minimum)
	{
		this.outer = outer;
		this.distanceHolder = distanceHolder;
		this.target = target;
		this.minimum = minimum;
	}
	

    @Override
    public void visit (Point p0, Point p1, MutableHolder<Boolean> foundNearestPoint)
    {	    	
		// distanceHolder is only scratch space for the current segment's distance.
		distanceHolder.setValue(outer.calculator.distanceToSegment(target, p0, p1));
		
		Double distance = (Double) distanceHolder.getValue();
		Double min = (Double) minimum.getValue();
		
		if (Double.isNaN(min) || (distance < min))
		{
			minimum.setValue(distance);
		}
		
		// Stop checking once the minimum found is 0 (the Point lies on the shape's edge)
		if ((Double) minimum.getValue() <= 1e-13)
		{
			minimum.setValue(0.0);
			foundNearestPoint.setValue(true);
		}
    }
}
