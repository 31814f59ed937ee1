/*
 * Builds GeoJSON positions in lists taken from a Metadata builder, which defaults to an
 * EmptyMetadata.
 */
package au.com.melmeren.geojson;

import au.com.melmeren.defaults.EmptyMetadata;
import au.com.melmeren.defaults.Metadata;

import java.util.EnumSet;
import java.util.List;

/**
 * Builder for writing GeoJSON geometry objects.
 */
public final class GeoJsonGeometryWriter 
{
	private final Metadata builder;
	
	/**
	 * The seven geometry kinds, leaving out Feature and FeatureCollection.
	 */
	private static EnumSet<GeoJsonType> GEOMETRY_TYPES = EnumSet.of(
 		GeoJsonType.Point,
 		GeoJsonType.MultiPoint,
 		GeoJsonType.LineString,
 		GeoJsonType.MultiLineString,
 		GeoJsonType.Polygon,
 		GeoJsonType.MultiPolygon,
 		GeoJsonType.GeometryCollection
	);


	
	public GeoJsonGeometryWriter ()
	{
		this(new EmptyMetadata());
	}
	
	public GeoJsonGeometryWriter (Metadata builder)
	{
		this.builder = builder;
	}

	public Metadata getBuilder ()
	{
		return builder;
	}	
	
	/**
	 * GeoJSON positions are written longitude first.
	 */
	public List<Object> toPosition (double latitude, double longitude)
	{
		// Appends longitude then latitude to the list from getEntries, so latitude 10 and
		// longitude 20 are added as 20 then 10.
		List<Object> list = builder.getEntries();
		list.add(longitude);
		list.add(latitude);
		
		return list;
	}

}
