/*
 * GeoJSON object types: two feature kinds and seven geometry kinds.
 */
package au.com.melmeren.geojson;

public enum GeoJsonType
{
	Feature, FeatureCollection,
	Point,
	MultiPoint,
	LineString,
	MultiLineString,
	Polygon,
	MultiPolygon,
	GeometryCollection
}
