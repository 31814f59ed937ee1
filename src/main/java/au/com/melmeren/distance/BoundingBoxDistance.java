/*
 * Fills in ShapeDistance's box operations with a SimpleDistanceCalculator. Box-to-box distance
 * reduces to corner-to-box distance, which reduces to the least distance to the box's four edges.
 * Polygon containment first rejects points outside the polygon's bounding box, then counts the
 * edges crossed by a ray from the point.
 */
package au.com.melmeren.distance;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.LineString;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;
import au.com.melmeren.model.geo.Polygonal;
import au.com.melmeren.spatial.geometry.bounds.BoundingBoxFactory;
import au.com.melmeren.spatial.geometry.metric.SimpleDistanceCalculator;

import java.util.List;

public final class BoundingBoxDistance extends ShapeDistance<SimpleDistanceCalculator>
{
	public BoundingBoxDistance()
	{
		super(new SimpleDistanceCalculator());
	}
	


	@Override
	public double distance (BoundingBox b1, BoundingBox b2)
	{	
		// Overlapping boxes are 0 apart, even when no corner of one lies inside the other.
		if (intersects(b1, b2))
		{
			return 0.0;
		}
		// NaN marks that no corner has been measured yet; the first flag takes the first distance,
		// since any comparison with NaN is false.
		double minDistance = Double.NaN;
		boolean first = true;
		
		// Apart, the boxes are nearest at a corner of one of them, so the corners of both are
		// measured against the other box.
		for (Point p : b2.getVertices())
		{
			double distance = distance(b1, p);
			if (first || (distance < minDistance))
			{
				first = false;
				minDistance = distance;
			}
		}
		for (Point p : b1.getVertices())
		{
			minDistance = Math.min(minDistance, distance(b2, p));
		}
		
		assert (!Double.isNaN(minDistance));
		return minDistance;
	}

	
	@Override
	public double distance (BoundingBox p, Point b)
	{
		// Here p is the box and b the point; only the argument order changes.
		return distance(b, p);
	}


	@Override
	public double distance (Point p, BoundingBox b)
	{
		// containsPoint leaves out the north and east edges, so a point on them takes the edge
		// checks instead.
		if (containsPoint(b, p))
		{
			return 0.0;
		}
		else
		{
			Point p1 = b.getNorthWest();
			Point p2 = b.getNorthEast();
			Point p3 = b.getSouthEast();
			Point p4 = b.getSouthWest();
			
			double min = calculator.distanceToSegment(p, p1, p2);
	
			double dist = calculator.distanceToSegment(p, p2, p3);
			if (dist < min)
			{
				min = dist;
			}
			
			dist = calculator.distanceToSegment(p, p3, p4);
			if (dist < min)
			{
				min = dist;
			}
			
			dist = calculator.distanceToSegment(p, p4, p1);
			if (dist < min)
			{
				min = dist;
			}
	
			return min;
		}
	}


	@Override
	public boolean contains (Point p, Polygonal polygonal)
	{
		boolean inside = false;
		
		// Line strings enclose no area; any other non-Polygon shape also ends false.
		if (polygonal instanceof LineString)
		{
			return false;
		}
		else if (polygonal instanceof Polygon)
		{
			Polygon poly = (Polygon) polygonal;
			BoundingBox bb = BoundingBoxFactory.of(calculator).boundsOf(poly);
			
			if (containsPoint(bb, p))
			{
				// Ray casting: count the edges crossed by a ray from the point
				List<Point> vertices = poly.getVertices();
				int nvert = vertices.size();
				double testx = p.getLongitude();
				double testy = p.getLatitude();
				int i = 0;
				// j trails i, so the first edge tested runs from the last vertex back to the
				// first.
				int j = nvert - 1;
				
				while (i < nvert)
				{
					Point pi = SimpleDistanceCalculator.normalize(vertices.get(i));
					Point pj = SimpleDistanceCalculator.normalize(vertices.get(j));
					// An edge counts if it straddles the point's latitude and crosses that
					// latitude at or east of the point; the straddle test keeps the divisor
					// non-zero. A point at latitude 5, longitude 5 inside a square spanning 0 to
					// 10 crosses only the east edge, so inside ends true.
					if ( ((pi.getLatitude() >= testy) != (pj.getLatitude() >= testy))
						 && (testx <= 
						       (pi.getLongitude() + 
						        ((testy - pi.getLatitude()) * 
						          (pj.getLongitude() - pi.getLongitude())
						        / (pj.getLatitude() - pi.getLatitude())
						       )
						     )
						   ))
					{
						inside = !inside;
					}
					j = i++;
				}
			}

		}
		
		return inside;
	}
}
