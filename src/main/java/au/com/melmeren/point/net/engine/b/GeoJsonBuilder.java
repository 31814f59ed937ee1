/*
 * Turns circle, bounding box, polygon and line string geometries into GeoJSON Feature strings
 * built by concatenation, with coordinates written longitude first as GeoJSON requires. Circles,
 * boxes and polygons become closed MultiLineString outlines rather than filled areas; line strings
 * stay LineString. toGeoJson picks the builder by type and then swaps the empty properties object
 * for one holding the rule name. Each builder must therefore end with exactly that empty
 * properties text.
 */
package au.com.melmeren.point.net.engine.b;

import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.LineString;
import au.com.melmeren.model.geo.Polygon;

import org.json.JSONObject;

public class GeoJsonBuilder {

    private static String boundingBoxToJson(BoundingBox boundingBox) {
        String json;
        json = "{ \"type\": \"Feature\", \"geometry\" : {\"type\" : \"MultiLineString\",\"coordinates\" : [[ ";
        // Points run southeast, southwest, northwest, northeast and back to southeast to close the
        // outline.
        json = json + "["+ boundingBox.getNorthEast().getLongitude() + ", " + boundingBox.getSouthWest().getLatitude() + "], ";
        json = json + "["+ boundingBox.getSouthWest().getLongitude() + ", " + boundingBox.getSouthWest().getLatitude() + "], ";
        json = json + "["+ boundingBox.getSouthWest().getLongitude() + ", " + boundingBox.getNorthEast().getLatitude() + "], ";
        json = json + "["+ boundingBox.getNorthEast().getLongitude() + ", " + boundingBox.getNorthEast().getLatitude() + "], ";
        json = json + "["+ boundingBox.getNorthEast().getLongitude() + ", " + boundingBox.getSouthWest().getLatitude() + "] ";
        json = json + "]]},\"properties\" : {}}";

        return json;
    }

    private static String circleToJson(Circle circle) {
        // Approximates the circle with 16 points, 22 degrees apart, closed with the first point.

        double centerLat = circle.getCenter().getLatitude();
        double centerLng = circle.getCenter().getLongitude();

        double latFirstPoint = 0.0d;
        double lngFirstPoint = 0.0d;

        String json;
        json = "{ \"type\": \"Feature\", \"geometry\" : {\"type\" : \"MultiLineString\",\"coordinates\" : [[ ";
        // Bearings run from 22 to 352 degrees, so the closing segment back to the first point
        // spans 30 degrees; destinationPoint returns radians, converted to degrees here.
        for (int angle = 1; angle <= 16; angle++){
            double latLngRadians[]=destinationPoint(centerLat, centerLng, circle.getRadius(), 22 * angle);
            if(angle == 1){
                latFirstPoint = Math.toDegrees(latLngRadians[0]);
                lngFirstPoint = Math.toDegrees(latLngRadians[1]);
            }
            json = json + "["+ Math.toDegrees(latLngRadians[1]) + ", " + Math.toDegrees(latLngRadians[0]) + "],";

        }
        json = json + "["+ lngFirstPoint + ", " + latFirstPoint + "]";
        // The center and radius are also written into a %metadata member inside the geometry.
        json = json + "]],\"%metadata\" : {\"center\" : [ ";
        json = json+centerLng+", "+centerLat +"],"+"\"radius\" : " + circle.getRadius() + "}},\"properties\" : {}}";

        return json;
    }


    /**
     * This method returns a json string corresponding
     * to the type of geometry we had as an argument
     * @param geometry geometry that we need to convert to json string
     * @param ruleName the rule name written to the feature's properties
     * @return the json object stringified, or null for a geometry it cannot draw (Point, null)
     */
    public static String toGeoJson(Geometry geometry, String ruleName) {

        String json = null;
        if (geometry instanceof Circle) {
            json = circleToJson((Circle) geometry);

        } else if (geometry instanceof BoundingBox) {
            json = boundingBoxToJson((BoundingBox) geometry);

        } else if (geometry instanceof Polygon) {
            json = polygonToJson((Polygon) geometry);

        } else if (geometry instanceof LineString) {
            json = lineStringToJson((LineString) geometry);
        } else {
            // A geometry with no drawing here (a Point, or null) gives null rather than failing the caller.
            return null;
        }

        // JSONObject.quote escapes and quotes the rule name so it forms a valid JSON string.
        json = json.replace("\"properties\" : {}}","\"properties\" : {\""+"ruleName"+"\":" + JSONObject.quote(ruleName) + "}}");

        return json;
    }

    /**
     * Great-circle destination on a sphere of radius 6371e3 meters, with radius as the distance in
     * meters and bearing in degrees; returns latitude and longitude in radians. Example: bearing 0
     * and distance 6371 give an angular distance of 0.001 radians, so latitude grows by about
     * 0.0573 degrees and longitude is unchanged.
     */
    private static double[] destinationPoint(double latitude, double longitude, double radius, double bearing) {

        double lat2 = Math.asin( Math.sin(Math.toRadians(latitude))* Math.cos(radius /6371e3) +
                Math.cos(Math.toRadians(latitude)) * Math.sin(radius /6371e3) * Math.cos(Math.toRadians(bearing)));

        double lon2 = Math.toRadians(longitude) + Math.atan2(Math.sin(Math.toRadians(bearing)) * Math.sin(radius /6371e3) * Math.cos(Math.toRadians(latitude)),
                Math.cos(radius /6371e3) - Math.sin(Math.toRadians(latitude)) * Math.sin(lat2));

        return (new double[]{lat2, lon2});
    }

    private static String lineStringToJson(LineString lineString){
        String json="{ \"type\": \"Feature\", \"geometry\" : {\"type\" : \"LineString\",\"coordinates\" : [";
        // Commas go between vertices only; an empty vertex list gives empty coordinates.
        for(int index=0;index<lineString.getVertices().size();index++){
            json = json + "["+ lineString.getVertices().get(index).getLongitude() + ", " + lineString.getVertices().get(index).getLatitude() + "]";
            if(index!= lineString.getVertices().size()-1)
                json = json + ",";
        }

        json = json + "]},\"properties\" : {}}";

        return json;

    }

    private static String polygonToJson(Polygon polygon){
        String json="{ \"type\": \"Feature\", \"geometry\" : {\"type\" : \"MultiLineString\",\"coordinates\" : [[ ";
        String firstLatLongPair="";

        // The first vertex is written again after the loop to close the ring; with no vertices the
        // coordinates stay empty.
        for(int index=0;index<polygon.getVertices().size();index++){
            if(index==0) {
                firstLatLongPair = "["+ polygon.getVertices().get(index).getLongitude() + ", " + polygon.getVertices().get(index).getLatitude() + "]";
            }
            json = json + "["+ polygon.getVertices().get(index).getLongitude() + ", " + polygon.getVertices().get(index).getLatitude() + "],";
        }

        json = json+firstLatLongPair;
        json = json+"]]},\"properties\" : {}}";

        return json;
    }

}
