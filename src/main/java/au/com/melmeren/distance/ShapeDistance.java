/*
 * Computes distance, intersection, containment and coverage between points, bounding boxes,
 * circles and polygonal shapes, leaving box-to-box distance, point-to-box distance and
 * point-in-polygon tests to subclasses. Each Geometry-typed entry point routes a pair of shapes by
 * runtime type to a typed overload, and most reversed-order overloads just swap their arguments.
 * Work on polygonal shapes walks their segments through calculator.forEachSegment with a visitor
 * that writes into a MutableHolder the caller then reads. Circle results subtract radii from
 * centre distances and clamp at 0.
 */
package au.com.melmeren.distance;

import au.com.melmeren.beans.MutableHolder;
import au.com.melmeren.beans.error.NotImplementedException;
import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;
import au.com.melmeren.model.geo.Polygonal;
import au.com.melmeren.spatial.geometry.bounds.BoundingBoxFactory;
import au.com.melmeren.spatial.geometry.metric.DistanceCalculator;

import java.util.HashMap;
import java.util.Map;

public abstract class ShapeDistance<TF extends DistanceCalculator>
{
	public static Map<Class<? extends ShapeDistance<?>>, ShapeDistance<?>> instances = 
		new HashMap<Class<? extends ShapeDistance<?>>, ShapeDistance<?>>();

	/**
	 * Measures point and segment distances and drives the segment walks for every shape operation
	 * here.
	 */
	protected final TF calculator;
	
	/**
	 * Computes bounding boxes with the same calculator; they serve as cheap prefilters before
	 * segment walks.
	 */
	protected final BoundingBoxFactory helper;

	
	protected ShapeDistance(TF calculator)
	{
		super();
		this.calculator = calculator;
		this.helper = BoundingBoxFactory.of(calculator);
	}
	

	public abstract double distance (BoundingBox p1, BoundingBox p2);

	public double distance (BoundingBox p, Circle c)
	{
		// Distance to the circle's centre less its radius, clamped at 0, so a box reaching into
		// the circle gives 0.
		return java.lang.Math.max(0.0, distance(p, c.getCenter()) - c.getRadius());
	}

	/**
	 * Distance between the given BoundingBox p and the given Point b.
	 */
	public double distance (BoundingBox p, Point b)
	{
		return distance(b, p);
	}

	public double distance (BoundingBox p, Polygonal b)
	{
		MutableHolder<Double> distanceHolder = new MutableHolder<Double>(Double.NaN);
		
		// Both walks share one holder that starts as NaN: first the shape's segments are checked
		// against the box, then the box's edges against the shape. The last argument is true only
		// when b is a Polygon, and always true for the box corners.
		calculator.forEachSegment(b.getVertices(), new BoundingBoxDistanceCheck(this, p, distanceHolder) , (b instanceof au.com.melmeren.model.geo.Polygon));
		calculator.forEachSegment((p.getVertices()), new PolygonDistanceCheck(this, b, distanceHolder), true);

		return distanceHolder.getValue();
	}

	public double distance (Circle c, BoundingBox p)
	{
		return distance(p, c);
	}

	public double distance (Circle c1,  Circle c2)
	{
		// Centre distance less both radii: centres 10 apart with radii 2 and 3 give 5, while
		// overlapping circles clamp to 0.
		return java.lang.Math.max(0.0, distance(c1.getCenter(), c2.getCenter()) - (c1.getRadius() + c2.getRadius()));
	}

	public double distance (Circle c, Point p)
	{
		return distance(p, c);
	}

	public double distance (Circle c, Polygonal b)
	{
		return distance(b, c);
	}

	/**
	 * Distance between geometry1 and geometry2, or -1 if the pair of types is not handled.
	 */
	public double distance (Geometry geometry1, Geometry geometry2)
	{
		// -1 means no pair of types below matched. The checks are not exclusive, so if several
		// match, the last one decides.
		double distance = -1;

		if (geometry1 instanceof Point && geometry2 instanceof Point) distance = distance((Point) geometry1, (Point) geometry2);
		if (geometry1 instanceof Point && geometry2 instanceof BoundingBox) distance = distance((Point) geometry1, (BoundingBox) geometry2);
		if (geometry1 instanceof Point && geometry2 instanceof Circle) distance = distance((Point) geometry1, (Circle) geometry2);
		// Polygonal shapes go through distanceToShape, which measures to their edges.
		if (geometry1 instanceof Point && geometry2 instanceof Polygonal) distance = distanceToShape((Point) geometry1, (Polygonal) geometry2);

		if (geometry1 instanceof BoundingBox && geometry2 instanceof Point) distance = distance((BoundingBox) geometry1, (Point) geometry2);
		if (geometry1 instanceof BoundingBox && geometry2 instanceof BoundingBox) distance = distance((BoundingBox) geometry1, (BoundingBox) geometry2);
		if (geometry1 instanceof BoundingBox && geometry2 instanceof Circle) distance = distance((BoundingBox) geometry1, (Circle) geometry2);
		if (geometry1 instanceof BoundingBox && geometry2 instanceof Polygonal) distance = distance((BoundingBox) geometry1, (Polygonal) geometry2);

		if (geometry1 instanceof Circle && geometry2 instanceof Point) distance = distance((Circle) geometry1, (Point) geometry2);
		if (geometry1 instanceof Circle && geometry2 instanceof BoundingBox) distance = distance((Circle) geometry1, (BoundingBox) geometry2);
		if (geometry1 instanceof Circle && geometry2 instanceof Circle) distance = distance((Circle) geometry1, (Circle) geometry2);
		if (geometry1 instanceof Circle && geometry2 instanceof Polygonal) distance = distance((Circle) geometry1, (Polygonal) geometry2);

		if (geometry1 instanceof Polygonal && geometry2 instanceof Point) distance = distance((Polygonal) geometry1, (Point) geometry2);
		if (geometry1 instanceof Polygonal && geometry2 instanceof BoundingBox) distance = distance((Polygonal) geometry1, (BoundingBox) geometry2);
		if (geometry1 instanceof Polygonal && geometry2 instanceof Circle) distance = distance((Polygonal) geometry1, (Circle) geometry2);
		if (geometry1 instanceof Polygonal && geometry2 instanceof Polygonal) distance = distance((Polygonal) geometry1, (Polygonal) geometry2);

		return distance;
	}

	public abstract double distance (Point p, BoundingBox b);

	public double distance (Point p, Circle c)
	{
		// Centre distance less the radius, so any point inside the circle gives 0.
		return Math.max(distance(c.getCenter(), p) - c.getRadius(), 0);
	}

	public double distance (Point a, Point b)
	{
		return calculator.distance(a, b);
	}

	public double distance (Polygonal p, BoundingBox b)
	{
		return distance(b, p);
	}

	public double distance (Polygonal p, Circle c)
	{
		// The centre is measured to the shape's edges, so a centre inside a polygon still gets its
		// edge distance before the radius is taken off.
		return Math.max(0.0, distanceToShape(c.getCenter(), p) - c.getRadius());
	}

	public double distance (Polygonal p, Point b)
	{
		return distanceToShape(b, p);
	}

	public double distance (Polygonal p1, Polygonal p2)
	{
		MutableHolder<Double> distanceHolder = new MutableHolder<Double>(Double.NaN);
		// As in the box case, each shape's segments are walked against the other with one shared
		// holder, which stays NaN if neither visitor sets it.
		calculator.forEachSegment(p1.getVertices(), new PolygonalDistanceCheck(this, p2, distanceHolder), (p1 instanceof Polygon));
		calculator.forEachSegment(p2.getVertices(), new PolygonalSegmentCheck(this, p1, distanceHolder), (p2 instanceof Polygon));
		return distanceHolder.getValue();
	}


	public abstract boolean contains (Point p, Polygonal b);

	public boolean contains (Polygon p, BoundingBox b)
	{
		throw new NotImplementedException();
	}

	public boolean contains (Polygon p, Circle c)
	{
		final MutableHolder<Boolean> nonmatchFound = new MutableHolder<Boolean>(false);

		// The polygon must hold the circle's centre first; true is then returned only if the
		// segment walk with CircleDistanceCheck leaves nonmatchFound false.
		if (contains(p, c.getCenter())) 
		{
			calculator.forEachSegment(p.getVertices(), new CircleDistanceCheck(this, nonmatchFound, c), true);
			if (!nonmatchFound.getValue())
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Whether the given polygon p contains the Point b.
	 */
	public boolean contains (Polygon p, Point b)
	{
		// Swaps to the subclass's contains(Point, Polygonal).
		return contains(b, p);
	}

	public boolean contains (Polygon p, Polygonal b)
	{
		throw new NotImplementedException();
	}

	public double distanceToShape (Point target, Polygonal shape)
	{
		final MutableHolder<Double> bufferHolder = new MutableHolder<Double>();
		// The minimum starts as NaN, which MinDistanceCallback reads as no segment seen; it stays
		// NaN if the visitor is never called. bufferHolder is scratch space for each segment's
		// distance.
		final MutableHolder<Double> minimum = new MutableHolder<Double>(Double.NaN);

		calculator.forEachSegment(shape.getVertices(), new MinDistanceCallback(this, bufferHolder, target, minimum), (shape instanceof Polygon));

		return minimum.getValue();
	}


	public boolean intersects (BoundingBox p1, BoundingBox other)
	{
		// Strict comparisons: boxes that only share an edge or corner do not intersect, e.g. west
		// 0 east 1 against west 1 east 2 gives false.
		if (p1.getWest() < other.getEast() && p1.getEast() > other.getWest() &&
				p1.getSouth() < other.getNorth() && p1.getNorth() > other.getSouth()) {

			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean intersects (BoundingBox q, Circle c)
	{
		// nw and se are built from the edges while the other corners come from the box getters;
		// the four edges run NW, NE, SE, SW and back to NW.
		Point nw = new Point(q.getNorth(), q.getWest());
		Point se = new Point(q.getSouth(), q.getEast());
		Point center = c.getCenter();
		double radius = c.getRadius();

		boolean result = false;

		// Box and circle meet if the centre is inside the box or any edge lies within the radius,
		// the bound itself counting as meeting.
		if (containsPoint(q, center) ||
				calculator.distanceToSegment(center, nw, q.getNorthEast()) <= radius ||
				calculator.distanceToSegment(center, q.getNorthEast(), se) <= radius ||
				calculator.distanceToSegment(center, se, q.getSouthWest()) <= radius ||
				calculator.distanceToSegment(center, q.getSouthWest(), nw) <= radius)
		{
			result = true;
		}

		return result;
	}

	public boolean containsPoint (BoundingBox q, Point b)
	{
		// South and west edges are inside, north and east edges are not: a box from latitude 0 to
		// 10 holds latitude 0 but not 10.
		return (b.getLatitude() >= q.getSouth() && b.getLatitude() < q.getNorth() &&
				b.getLongitude() >= q.getWest() && b.getLongitude() < q.getEast());
	}

	public boolean intersects (BoundingBox p, Polygonal other)
	{
		boolean result;

		// No vertices means nothing to meet; a single vertex is just a point test.
		if (other.getVerticesSize() == 0)
		{
			result = false;
		}
		else if (other.getVerticesSize() == 1)
		{
			result = containsPoint(p, other.getVertices().get(0));
		}
		else
		{
			// With two or more vertices, three tests run in turn: any vertex in the box, any
			// segment meeting the box, and, for polygons, any box corner inside the polygon.
			boolean pointInBounds = false;
			
			outerloop:
			for (Point point : other.getVertices())
			{
				if (containsPoint(p, point))
				{
					pointInBounds = true;
					break outerloop;
				}
			}

			// A vertex inside the box settles it; the loop above stops at the first one.
			if (pointInBounds)
			{
				result = true;
			}
			else if (intersects(p, helper.boundsOf(other)))
			{
				final MutableHolder<Point> pointHolder = new MutableHolder<Point>();
				calculator.forEachSegment(other.getVertices(),
						new BoundingBoxIntersectionCheck(this, p, pointHolder),
						other instanceof Polygon);
				
				result = pointHolder.getValue() != null;
				
				// If nothing was found and the other object is a polygon, they still intersect
				// when a corner of the box lies inside the polygon
				if (! result && (other instanceof au.com.melmeren.model.geo.Polygon))
				{
					outerloop:
					for (Point point : p.getVertices())
					{
						if (contains(point, (Polygon)other))
						{
							result = true;
							break outerloop;
						}
					}
				}
			}
			else
			{
				result = false;
			}
		}

		return result;
	}

	public boolean intersects (Circle c, BoundingBox a)
	{
		return intersects(a, c);
	}

	public boolean intersects (Circle c1, Circle c2)
	{
		// Strict, so circles that only touch do not intersect: radii 2 and 3 with centres 5 apart
		// give false.
		return distance(c1.getCenter(), c2.getCenter()) < (c1.getRadius() + c2.getRadius());
	}

	public boolean containsPoint (Circle c, Point p)
	{
		// Unlike intersects, the bound is inclusive: a point exactly one radius away is inside.
		return distance(c.getCenter(), p) <= c.getRadius();
	}

	public boolean intersects (Circle c, Polygonal q)
	{
		final MutableHolder<Boolean> found = new MutableHolder<Boolean>(false);

		// A centre inside a polygon settles it without a segment walk; otherwise the result is
		// whatever the walk with CircleIntersectionCheck leaves in found.
		if (q instanceof Polygon && (containsPoint((Polygon) q, c.getCenter())))
		{
			found.setValue(true);
		}
		else
		{
			calculator.forEachSegment(q.getVertices(), 
			             new CircleIntersectionCheck(this, c, found),
			             q instanceof Polygon);
		}

		return found.getValue();
	}

	/**
	 * Whether geometry1 intersects geometry2.
	 */
	public boolean intersects (Geometry geometry1, Geometry geometry2)
	{
		// Unmatched pairs give false; as with distance, the last matching check decides.
		boolean result = false;
		
		if (geometry1 instanceof Point && geometry2 instanceof Point) result = intersects((Point) geometry1, (Point) geometry2);
		if (geometry1 instanceof Point && geometry2 instanceof BoundingBox) result = containsPoint((Point) geometry1, (BoundingBox) geometry2);
		if (geometry1 instanceof Point && geometry2 instanceof Circle) result = containsPoint((Point) geometry1, (Circle) geometry2);
		if (geometry1 instanceof Point && geometry2 instanceof Polygonal) result = contains((Point) geometry1, (Polygonal) geometry2);

		if (geometry1 instanceof BoundingBox && geometry2 instanceof Point) result = containsPoint((BoundingBox) geometry1, (Point) geometry2);
		if (geometry1 instanceof BoundingBox && geometry2 instanceof BoundingBox) result = intersects((BoundingBox) geometry1, (BoundingBox) geometry2);
		if (geometry1 instanceof BoundingBox && geometry2 instanceof Circle) result = intersects((BoundingBox) geometry1, (Circle) geometry2);
		if (geometry1 instanceof BoundingBox && geometry2 instanceof Polygonal) result = intersects((BoundingBox) geometry1, (Polygonal) geometry2);

		if (geometry1 instanceof Circle && geometry2 instanceof Point) result = containsPoint((Circle) geometry1, (Point) geometry2);
		if (geometry1 instanceof Circle && geometry2 instanceof BoundingBox) result = intersects((Circle) geometry1, (BoundingBox) geometry2);
		if (geometry1 instanceof Circle && geometry2 instanceof Circle) result = intersects((Circle) geometry1, (Circle) geometry2);
		if (geometry1 instanceof Circle && geometry2 instanceof Polygonal) result = intersects((Circle) geometry1, (Polygonal) geometry2);

		if (geometry1 instanceof Polygonal && geometry2 instanceof Point) result = containsPoint((Polygonal) geometry1, (Point) geometry2);
		if (geometry1 instanceof Polygonal && geometry2 instanceof BoundingBox) result = intersects((Polygonal) geometry1, (BoundingBox) geometry2);
		if (geometry1 instanceof Polygonal && geometry2 instanceof Circle) result = intersects((Polygonal) geometry1, (Circle) geometry2);
		if (geometry1 instanceof Polygonal && geometry2 instanceof Polygonal) result = intersects((Polygonal) geometry1, (Polygonal) geometry2);

		return result;
	}

	public boolean containsPoint (Point p, BoundingBox q)
	{
		return containsPoint(q, p);
	}

	public boolean containsPoint (Point p, Circle q)
	{
		return containsPoint(q, p);
	}

	public boolean intersects (Point p1, Point p2)
	{
		// Two points intersect only if Point.equals holds for them.
		return p1.equals(p2);
	}

	public boolean intersects (Polygonal p, BoundingBox q)
	{
		return intersects(q, p);
	}

	public boolean intersects (Polygonal a, Circle q)
	{
		return intersects(q, a);
	}

	public boolean containsPoint (Polygonal p, Point q)
	{
		return contains(q, p);
	}

	public boolean intersects (Polygonal p1, Polygonal p2)
	{
		boolean result = false;

		// Disjoint bounds rule out any meeting, so segments are walked only when the bounds
		// overlap.
		if (intersects(helper.boundsOf(p1), helper.boundsOf(p2)))
		{
			final MutableHolder<Point> pointHolder = new MutableHolder<Point>();
			calculator.forEachSegment(p1.getVertices(), 
						new PolygonIntersectionCheck(this, p2, pointHolder),
						p1 instanceof Polygon);

			result = pointHolder.getValue() != null;
			
			// If nothing was found, one shape may still lie inside a polygon,
			// so test the vertices of each against the other.
			if (! result && (p1 instanceof Polygon))
			{
				outerloop:
				for (Point q : p2.getVertices())
				{
					if (contains(q, p1))
					{
						result = true;
						break outerloop;
					}
				}
			}
			
			// The reverse test is needed as p1 may lie wholly inside p2 with no vertex of p2
			// inside p1.
			if (! result && (p2 instanceof Polygon))
			{
				outerloop:
				for (Point p : p1.getVertices())
				{
					if (contains(p, p2))
					{
						result = true;
						break outerloop;
					}
				}
			}
		}

		return result;
	}


	
	
	
	
	
	public boolean covers (BoundingBox q, BoundingBox p1)
	{
		// Inclusive on all sides, so a box covers itself.
		return q.getSouth() <= p1.getSouth() &&
				q.getNorth() >= p1.getNorth() &&
				q.getEast() >= p1.getEast() &&
				q.getWest() <= p1.getWest();
	}

	public boolean covers (BoundingBox q, Circle c)
	{
		boolean result = false;

		// The centre must be inside the box and at least the radius from every edge; a circle
		// touching an edge from inside is still covered.
		if (covers(q, c.getCenter())) {

			Point nw = new Point(q.getNorth(), q.getWest());
			Point se = new Point(q.getSouth(), q.getEast());

			Point center = c.getCenter();
			double radius = c.getRadius();

			if (calculator.distanceToSegment(center, nw, q.getNorthEast()) >= radius &&
					calculator.distanceToSegment(center, q.getNorthEast(), se) >= radius &&
					calculator.distanceToSegment(center, se, q.getSouthWest()) >= radius &&
					calculator.distanceToSegment(center, q.getSouthWest(), nw) >= radius) {

				result = true;
			}
		}

		return result;
	}

	public boolean covers (BoundingBox q, Point b)
	{
		return containsPoint(q, b);
	}

	public boolean covers (BoundingBox q, Polygonal b)
	{
		throw new NotImplementedException();
	}

	public boolean covers (Circle c, BoundingBox a)
	{
		Point nw = new Point(a.getNorth(), a.getWest());
		Point se = new Point(a.getSouth(), a.getEast());
		Point ne = new Point(a.getNorth(), a.getEast());
		Point sw = new Point(a.getSouth(), a.getWest());

		Point center = c.getCenter();
		double radius = c.getRadius();

		// A box is covered when all four of its corners lie within the radius.
		return calculator.distance(center, nw) <= radius &&
				calculator.distance(center, se) <= radius &&
				calculator.distance(center, ne) <= radius &&
				calculator.distance(center, sw) <= radius;
	}

	public boolean covers (Circle c1,  Circle c2)
	{
		// c1 covers c2 when c2's far side stays within c1: radius 5 covers radius 2 at distance 3,
		// since 3 plus 2 is 5.
		return calculator.distance(c1.getCenter(), c2.getCenter()) + c2.getRadius() <= c1.getRadius();
	}

	public boolean covers (Circle c, Point p)
	{
		return containsPoint(c, p);
	}

	public boolean covers (Circle c, Polygonal b)
	{
		throw new NotImplementedException();
	}

	/**
	 * Whether geometry1 covers geometry2.
	 */
	public boolean covers (Geometry geometry1, Geometry geometry2)
	{
		// Unmatched pairs give false; a Polygon first uses contains, and as above the last
		// matching check decides.
		boolean result = false;
		
		if (geometry1 instanceof BoundingBox && geometry2 instanceof Point) result = covers((BoundingBox) geometry1, (Point) geometry2);
		if (geometry1 instanceof BoundingBox && geometry2 instanceof BoundingBox) result = covers((BoundingBox) geometry1, (BoundingBox) geometry2);
		if (geometry1 instanceof BoundingBox && geometry2 instanceof Circle) result = covers((BoundingBox) geometry1, (Circle) geometry2);
		if (geometry1 instanceof BoundingBox && geometry2 instanceof Polygonal) result = covers((BoundingBox) geometry1, (Polygonal) geometry2);

		if (geometry1 instanceof Circle && geometry2 instanceof Point) result = covers((Circle) geometry1, (Point) geometry2);
		if (geometry1 instanceof Circle && geometry2 instanceof BoundingBox) result = covers((Circle) geometry1, (BoundingBox) geometry2);
		if (geometry1 instanceof Circle && geometry2 instanceof Circle) result = covers((Circle) geometry1, (Circle) geometry2);
		if (geometry1 instanceof Circle && geometry2 instanceof Polygonal) result = covers((Circle) geometry1, (Polygonal) geometry2);

		if (geometry1 instanceof Polygon && geometry2 instanceof Point) result = contains((Polygon) geometry1, (Point) geometry2);
		if (geometry1 instanceof Polygon && geometry2 instanceof BoundingBox) result = contains((Polygon) geometry1, (BoundingBox) geometry2);
		if (geometry1 instanceof Polygon && geometry2 instanceof Circle) result = contains((Polygon) geometry1, (Circle) geometry2);
		if (geometry1 instanceof Polygon && geometry2 instanceof Polygonal) result = contains((Polygon) geometry1, (Polygonal) geometry2);

		return result;
	}
}
