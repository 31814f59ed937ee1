/*
 * Converts between Point objects and GeoJSON positions, which are lists of two numbers with
 * longitude first. Reading is static and swaps the order into latitude-longitude Points; writing
 * goes through a GeoJsonGeometryWriter, whose Metadata builder supplies the lists that positions
 * are added to. A static map links the Polygon and Point GeoJSON types to their model classes.
 */
package au.com.melmeren.geojson;

import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;
import au.com.melmeren.model.geo.json.IGeoJSONGeometry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GeoJsonConverter
{
	private final GeoJsonGeometryWriter writer;

	private static String METADATA_KEY = "%metadata";

	private static String GEOMETRY_CLASS_KEY = "geometryClass";
	
	
	private static Map<GeoJsonType, Class<? extends IGeoJSONGeometry>> geometryClasses = 
		new HashMap<GeoJsonType, Class<? extends IGeoJSONGeometry>>();
	
	static
	{
		geometryClasses.put(GeoJsonType.Polygon, au.com.melmeren.model.geo.Polygon.class);
		geometryClasses.put(GeoJsonType.Point, au.com.melmeren.model.geo.Point.class);
	}
	
	
	public GeoJsonConverter ()
	{
		this(new GeoJsonGeometryWriter());
	}

	public GeoJsonConverter (GeoJsonGeometryWriter writer)
	{
		this.writer = writer;
	}

	/**
	 * Reads a GeoJSON position, which holds the longitude first and the latitude second.
	 */
	public static Point toPoint(List<Object> coordinates)
	{
		assert(coordinates.size() == 2);
		// Each coordinate is parsed from its toString form, so numbers and numeric strings both
		// work; [150.0, -30.0] gives latitude -30.0 and longitude 150.0.
		return new Point(new Double(coordinates.get(1).toString()), 
		                  new Double(coordinates.get(0).toString()));
	}


	public static List<Point> toPoints (List<Object> positions)
	{
		List<Point> points = new ArrayList<Point>();

		for (Object position : positions)
		{
			assert(position instanceof List);
			List<Object> list = (List<Object>) position;
			assert(list.size() == 2);

			points.add(toPoint(list));
		}

		return points;
	}
	
	public GeoJsonGeometryWriter getWriter ()
	{
		return writer;
	}

	public List<Object> toPosition (Point point)
	{
		// The writer puts longitude first, so the latitude-longitude argument order here is undone
		// in the output.
		return writer.toPosition(point.getLatitude(), point.getLongitude());
	}
	
	public List<Object> toPositions (List<Point> points)
	{
		// The outer list comes from the same builder that supplies each position list.
		List<Object> positions = this.writer.getBuilder().getEntries();
		for (Point point : points)
		{
			positions.add(toPosition(point));
		}
		
		return positions;
	}
}
