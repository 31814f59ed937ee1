/*
 * Checks the GeoJSON conversions. Positions are [longitude, latitude] lists that GeoJsonConverter
 * turns into Points and back. GeoJsonBuilder draws circles, boxes and polygons as one closed ring
 * inside a MultiLineString feature that carries the rule name. Fence and beacon properties must
 * survive a round trip through their property maps. The ring and at helpers parse the builder's
 * text with Gson and read positions back as Points, so the tests compare geometry rather than raw
 * text.
 */
package au.com.melmeren.geojson;

import au.com.melmeren.application.model.beacon.Beacon;
import au.com.melmeren.application.model.beacon.DeviceType;
import au.com.melmeren.application.model.geo.Accuracy;
import au.com.melmeren.application.model.geo.Fence;
import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Location;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;
import au.com.melmeren.point.net.engine.b.GeoJsonBuilder;
import au.com.melmeren.spatial.geometry.metric.SimpleDistanceCalculator;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class GeoJsonTest {

    @Test
    public void positionsToPointsAndBackAreLongitudeFirst() {
        // The list is longitude first, so 151.2 becomes the longitude and -33.9 the latitude.
        Point p = GeoJsonConverter.toPoint(Arrays.<Object>asList(151.2, -33.9));
        assertEquals(-33.9, p.getLatitude(), 0);
        assertEquals(151.2, p.getLongitude(), 0);

        // String entries such as "151.2" are parsed as numbers too; the second position [0.5, 1.5]
        // becomes Point(1.5, 0.5), since Point takes latitude first.
        List<Point> points = GeoJsonConverter.toPoints(Arrays.<Object>asList(Arrays.asList("151.2", "-33.9"), Arrays.asList(0.5, 1.5)));
        assertEquals(new Point(1.5, 0.5), points.get(1));

        GeoJsonConverter converter = new GeoJsonConverter();
        // Going back always yields doubles, even for a point first read from strings.
        assertEquals(Arrays.<Object>asList(151.2, -33.9), converter.toPosition(p));
        assertEquals(Arrays.<Object>asList(Arrays.asList(151.2, -33.9), Arrays.asList(0.5, 1.5)), converter.toPositions(points));
    }

    /**
     * Parses one feature, checks its rule name and MultiLineString type, and returns the first
     * line of its coordinates after asserting that the line is closed.
     */
    private static JsonArray ring(String json, String ruleName) {
        JsonObject feature = JsonParser.parseString(json).getAsJsonObject();
        assertEquals(ruleName, feature.getAsJsonObject("properties").get("ruleName").getAsString());
        JsonObject geometry = feature.getAsJsonObject("geometry");
        assertEquals("MultiLineString", geometry.get("type").getAsString());
        JsonArray ring = geometry.getAsJsonArray("coordinates").get(0).getAsJsonArray();
        // Closure repeats the first vertex at the end, so n vertices give n+1 entries: 16 for the
        // circle give 17, 4 for the box give 5, and 3 for the triangle give 4.
        assertEquals(ring.get(0), ring.get(ring.size() - 1));
        return ring;
    }

    private static Point at(JsonArray ring, int i) {
        JsonArray position = ring.get(i).getAsJsonArray();
        // Swaps [lon, lat] back into Point's (latitude, longitude) order.
        return new Point(position.get(1).getAsDouble(), position.get(0).getAsDouble());
    }

    @Test
    public void debugTextOfCircleBoxAndPolygonFences() {
        Circle circle = new Circle(-33.9, 151.2, 250);
        String json = GeoJsonBuilder.toGeoJson(circle, "pickup");
        JsonArray ring = ring(json, "pickup");
        assertEquals(17, ring.size());
        // Any vertex, here index 5, should lie on the circle to within half a unit of the distance
        // calculator.
        assertEquals(250, new SimpleDistanceCalculator().distance(circle.getCenter(), at(ring, 5)), 0.5);
        // The geometry also carries a "%metadata" object whose center is stored longitude first,
        // so element 0 is 151.2.
        JsonObject metadata = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("geometry").getAsJsonObject("%metadata");
        assertEquals(151.2, metadata.getAsJsonArray("center").get(0).getAsDouble(), 0);
        assertEquals(250, metadata.get("radius").getAsDouble(), 0);

        // South-west (-34, 151) and north-east (-33, 152) span the box.
        BoundingBox box = new BoundingBox();
        box.setSouthWest(new Point(-34, 151));
        box.setNorthEast(new Point(-33, 152));
        ring = ring(GeoJsonBuilder.toGeoJson(box, "b"), "b");
        assertEquals(5, ring.size());
        // The ring starts at the south-east corner (-34, 152), so index 2 is the opposite
        // north-west corner (-33, 151).
        assertEquals(new Point(-34, 152), at(ring, 0));
        assertEquals(new Point(-33, 151), at(ring, 2));

        Polygon polygon = new Polygon();
        polygon.setVertices(Arrays.asList(new Point(0, 0), new Point(1, 0), new Point(1, 1)));
        ring = ring(GeoJsonBuilder.toGeoJson(polygon, "p"), "p");
        assertEquals(4, ring.size());
        // Polygon vertices keep their given order, so index 1 is (1, 0).
        assertEquals(new Point(1, 0), at(ring, 1));
    }

    @Test
    public void aGeometryItCannotDrawGivesNoTextInsteadOfFailing() {
        // ZoneEngine logs every fence this way while loading a rule set.
        assertNull(GeoJsonBuilder.toGeoJson(new Point(1, 2), "r"));
        // A null geometry also yields null rather than an exception.
        assertNull(GeoJsonBuilder.toGeoJson(null, "r"));
    }

    @Test
    public void featurePropertiesReadBackAndABeaconFollowsItsLocation() {
        Fence fence = new Fence();
        fence.setAccuracy(Accuracy.High);
        Fence fenceCopy = new Fence();
        // The copy is built only from the property map, so accuracy must be written into and read
        // back from it.
        fenceCopy.setGeoJSONProperties(fence.getGeoJSONProperties());
        assertEquals(Accuracy.High, fenceCopy.getAccuracy());

        Beacon beacon = new Beacon();
        // A beacon with no location has no geometry to draw.
        assertNull(beacon.getGeoJSONGeometry());
        beacon.setProximityUUID(UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e"));
        beacon.setType(DeviceType.Android);
        Map<String, Object> properties = beacon.getGeoJSONProperties();
        // The copy is built without the isPrivate entry and given the same ID, yet must still
        // equal the original.
        properties.remove("isPrivate");
        Beacon beaconCopy = new Beacon();
        beaconCopy.setID(beacon.getID());
        beaconCopy.setGeoJSONProperties(properties);
        assertEquals(beacon, beaconCopy);

        Location location = new Location();
        location.setPoint(new Point(1, 2));
        beacon.setLocation(location);
        beacon.getGeometry();
        beacon.setRange(10);
        assertEquals(new Circle(new Point(1, 2), 10), beacon.getGeometry());
        Location moved = new Location();
        moved.setPoint(new Point(3, 4));
        beacon.setLocation(moved);
        // Replacing the location moves the circle's centre with it.
        assertEquals(new Point(3, 4), ((Circle) beacon.getGeometry()).getCenter());
    }
}
