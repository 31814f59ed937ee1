/*
 * Drives JsonModelCodec with hand-built wire JSON. Every object is an envelope with a class name
 * under "c" and its data under "d". A plain object's data is a pair of parallel "k" and "v"
 * arrays, while a set's data is a JSON array. The obj, set, point and version helpers build that
 * shape, and rulesResponse nests fences, a beacon, time filters and actions into one rule set. The
 * decoding tests check which model types each wire class becomes: a rule set becomes a Region, and
 * a rule becomes an Itinerary with a CompositeRule schedule and action steps. The encoding test
 * builds each request kind and reads its envelope back through values.
 */
package au.com.melmeren.point.net.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.melmeren.api.client.message.zone.ZoneSyncRequest;
import au.com.melmeren.api.client.message.zone.ZoneSyncResponse;
import au.com.melmeren.api.protocol.message.rules.ClientInfo;
import au.com.melmeren.api.protocol.message.rules.RulesRequestBody;
import au.com.melmeren.api.protocol.message.rules.RulesResponse;
import au.com.melmeren.application.model.action.MessageAction;
import au.com.melmeren.application.model.action.ParametersAction;
import au.com.melmeren.application.model.action.SettingsAction;
import au.com.melmeren.application.model.action.timed.CheckInAction;
import au.com.melmeren.application.model.action.timed.CheckOutAction;
import au.com.melmeren.application.model.action.timed.TimedAction;
import au.com.melmeren.application.model.event.Event;
import au.com.melmeren.application.model.geo.Fence;
import au.com.melmeren.application.model.trigger.rule.BeaconTrigger;
import au.com.melmeren.application.model.trigger.rule.FenceTrigger;
import au.com.melmeren.engine.model.region.Itinerary;
import au.com.melmeren.engine.model.region.Region;
import au.com.melmeren.model.change.ChangeRecord;
import au.com.melmeren.model.change.ModelSet;
import au.com.melmeren.model.entity.ConcreteReferenceEntity;
import au.com.melmeren.model.entity.DefaultEntity;
import au.com.melmeren.model.entity.NamedEntity;
import au.com.melmeren.model.entity.key.CompositeKey;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;
import au.com.melmeren.model.text.TextRecord;
import au.com.melmeren.rule.Rule;
import au.com.melmeren.rule.impl.CompositeRule;
import au.com.melmeren.rule.impl.DateRangeRule;
import au.com.melmeren.rule.impl.DateSetRule;
import au.com.melmeren.rule.impl.TimeOfDayRule;
import au.com.melmeren.util.Version;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wire codec as the engine uses it: requests out, responses in (org.json needs Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class JsonModelCodecTest {

    /** {"c":c,"d":{"k":[keys],"v":[values]}} from alternating key, value. */
    private static JSONObject obj(String c, Object... kv) throws Exception {
        // The two arrays are filled in step, so index i of each holds one pair; an odd-length kv
        // makes kv[i + 1] throw ArrayIndexOutOfBoundsException.
        JSONArray k = new JSONArray();
        JSONArray v = new JSONArray();
        for (int i = 0; i < kv.length; i += 2) {
            k.put(kv[i]);
            // A Java null is stored as JSONObject.NULL, so the key stays present with an explicit
            // JSON null, as validArea needs.
            v.put(kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        }
        return new JSONObject().put("c", c).put("d", new JSONObject().put("k", k).put("v", v));
    }

    private static JSONObject set(Object... items) throws Exception {
        // A set's "d" is a bare array of its items, not a k/v object.
        return new JSONObject().put("c", "java.util.HashSet").put("d", new JSONArray(java.util.Arrays.asList(items)));
    }

    private static JSONObject point(double lat, double lon) throws Exception {
        return obj("X.Point", "latitude", lat, "longitude", lon);
    }

    private static JSONObject version() throws Exception {
        // Version 1.8.0, which the decoding tests expect back as new Version(1, 8, 0).
        return obj("au.com.melmeren.util.Version", "major", 1, "minor", 8, "revision", 0);
    }

    /**
     * Pairs k[i] with v[i] to rebuild the object's fields; a repeated key keeps its last value,
     * and opt gives null for a missing index instead of throwing.
     */
    private static Map<String, Object> values(JSONObject o) throws Exception {
        JSONObject d = o.getJSONObject("d");
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < d.getJSONArray("k").length(); i++) {
            m.put(d.getJSONArray("k").getString(i), d.getJSONArray("v").opt(i));
        }
        return m;
    }

    /**
     * One rule set, rs-1, holding a single rule R. R's filter is composite c-1, made of two fence
     * filters, a beacon filter and an inner composite c-2 of three time filters. R also has three
     * actions.
     */
    static JSONObject rulesResponse() throws Exception {
        JSONObject circleFence = obj("X.Fence", "ID", "f-1", "name", "Shop", "description", "Front door",
                "accuracy", 0, "geometry", obj("X.Circle", "center", point(-37.8, 144.9), "radius", 50.0));
        // The polygon's three vertices travel as a set, so the decoded polygon must have exactly 3
        // vertices.
        JSONObject polygonFence = obj("X.Fence", "ID", "f-2", "name", "Car park", "geometry",
                obj("X.Polygon", "vertices", set(point(-37.80, 144.90), point(-37.81, 144.90), point(-37.81, 144.91))));
        JSONObject beacon = obj("X.Beacon", "ID", "b-1", "name", "Counter", "major", 7, "minor", 9,
                "proximityUuid", "f7826da6-4fa2-4e98-8024-bc5b71e0893e",
                "location", obj("X.Location", "point", point(-37.8, 144.9), "accuracy", 5.0));
        // The decoding test tells c-1's four children apart by trigger type and fence ID, so each
        // filter here needs a distinct fence or kind.
        JSONObject filter = obj("X.CompositeFilter", "id", "c-1", "operator", 1, "filters", set(
                obj("X.FenceFilter", "id", "ff-1", "fence", circleFence),
                obj("X.FenceFilter", "id", "ff-2", "fence", polygonFence),
                obj("X.BeaconFilter", "id", "bf-1", "proximity", 2, "beacon", beacon),
                obj("X.CompositeFilter", "id", "c-2", "operator", 0, "filters", set(
                        obj("X.TimeOfDayRangeFilter", "timeOfDayRange", obj("X.TimeOfDayRange",
                                "start", obj("X.TimeOfDay", "hour", 9, "minute", 0, "seconds", 0), "interval", 3600.0)),
                        obj("X.CalendarDateRangeFilter", "calendarDateRange", obj("X.CalendarDateRange",
                                "start", obj("X.CalendarDate", "day", 1, "month", 3, "year", 2026), "interval", 3)),
                        obj("X.DateRangeFilter", "dateRange", obj("X.DateRange", "start", 1000L, "interval", 60.0))))));
        // The decoder is expected to turn each of these into one itinerary step, in this array
        // order: a SettingsAction, a MessageAction, then a ParametersAction.
        JSONObject actions = set(
                obj("X.ZoneCheckInOutAction", "zoneId", "z-1", "zoneName", "Zone", "checkOut", true,
                        "suppressionSeconds", 300.0),
                obj("X.MessageAction", "ID", "m-1", "actionName", "Hello", "title", "Hi", "message", "Welcome",
                        "iconUrl", "icon"),
                obj("X.ApplicationNotificationAction", "ID", "a-1", "customData",
                        new JSONObject().put("d", new JSONObject().put("k", new JSONArray().put("table"))
                                .put("v", new JSONArray().put("12")))));
        JSONObject rule = obj("X.Rule", "name", "R", "description", "Zone", "filter", filter, "actions", actions);
        // The top-level class name selects the response type; validDateRange's interval of 3600.0
        // becomes the region's period interval.
        return obj("au.com.melmeren.web.api.model.rules.RulesResponse", "rulesSet", obj("X.RuleSet", "ID", "rs-1",
                "validDateRange", obj("X.DateRange", "start", 0, "interval", 3600.0), "validArea", null,
                "rules", set(rule)), "version", version());
    }

    @Test
    public void decodesRulesResponseIntoRegionRulesAndActions() throws Exception {
        RulesResponse response = (RulesResponse) new JsonModelCodec().parseResponse(rulesResponse());
        assertEquals(new Version(1, 8, 0), response.getVersion());
        Region region = response.getRegion();
        assertEquals("rs-1", region.getID());
        assertEquals(3600.0, region.getPeriod().getInterval(), 0);
        // The rule set has one rule, so the first itinerary is rule R.
        Itinerary itinerary = region.getItineraries().iterator().next();
        assertEquals("R", itinerary.getName());

        // Filter c-1 becomes the schedule, which is iterable over its decoded children.
        CompositeRule top = (CompositeRule) itinerary.getSchedule();
        Map<String, Rule> byKey = new HashMap<>();
        for (Rule r : top) {
            // Fence triggers are keyed by fence ID, the beacon trigger as "beacon", and anything
            // else (the inner composite) as "inner"; a second unknown child would overwrite
            // "inner".
            byKey.put(r instanceof FenceTrigger ? ((FenceTrigger) r).getFence().getID()
                    : r instanceof BeaconTrigger ? "beacon" : "inner", r);
        }
        Fence circle = ((FenceTrigger) byKey.get("f-1")).getFence();
        assertTrue(circle.getGeometry() instanceof Circle);
        assertEquals("Front door", circle.getDescription());
        assertEquals(3, ((Polygon) ((FenceTrigger) byKey.get("f-2")).getFence().getGeometry()).getVertices().size());
        assertEquals("b-1", ((BeaconTrigger) byKey.get("beacon")).getBeacon().getID());
        Set<Class<?>> inner = new HashSet<>();
        for (Rule r : (CompositeRule) byKey.get("inner")) {
            inner.add(r.getClass());
        }
        // Compared by class as a set, so the decoded children may come in any order.
        assertEquals(new HashSet<>(java.util.Arrays.asList(TimeOfDayRule.class, DateRangeRule.class, DateSetRule.class)), inner);

        SettingsAction zone = (SettingsAction) itinerary.getSteps().get(0);
        assertEquals("z-1", zone.getZoneId());
        // checkOut true is read as isActive, and suppressionSeconds 300 as the distance.
        assertTrue(zone.isActive());
        assertEquals(300.0, zone.getDistance(), 0);
        MessageAction message = (MessageAction) itinerary.getSteps().get(1);
        assertEquals("Hello", message.getLabel());
        // actionName becomes the label and iconUrl the tag.
        assertEquals("icon", message.getTag());
        assertEquals("12", ((ParametersAction) itinerary.getSteps().get(2)).getParameters().get("table"));
    }

    /**
     * Request helper expects first to be sent as the credentials' apiKey.
     */
    private static CompositeKey key() {
        CompositeKey key = new CompositeKey();
        key.setFirst("api-key");
        key.setSecond("com.example");
        key.setThird("Android");
        key.setValue("me@example.com");
        return key;
    }

    /** Checks the envelope and header and returns the request's values by key. */
    private static Map<String, Object> request(JSONObject json, String c) throws Exception {
        // The envelope names the class in "c", the platform "Java" in "p", and options in "o" with
        // ShortKeys set.
        assertEquals(c, json.getString("c"));
        assertEquals("Java", json.getString("p"));
        assertTrue(json.getJSONObject("o").getBoolean("ShortKeys"));
        Map<String, Object> values = values(json);
        assertEquals("api-key", values(((JSONObject) values.get("credentials"))).get("apiKey"));
        // Minor 2 comes from the Version(1, 2, 0) that every request here is given.
        assertEquals(2, values(((JSONObject) values.get("version"))).get("minor"));
        return values;
    }

    @Test
    public void encodesEachRequestKindInTheWireEnvelope() throws Exception {
        JsonModelCodec codec = new JsonModelCodec();
        Version version = new Version(1, 2, 0);

        ConcreteReferenceEntity auth = new ConcreteReferenceEntity();
        auth.setReference(key());
        auth.setVersion(version);
        // A bare reference entity with credentials and version is encoded as an
        // AuthenticationRequest.
        request(codec.requestToJson(auth), "au.com.melmeren.web.api.model.authentication.AuthenticationRequest");

        RulesRequestBody rules = new RulesRequestBody();
        rules.setReference(key());
        rules.setVersion(version);
        rules.setPoint(new Point(-37.8, 144.9));
        rules.setMaxFences(256);
        ClientInfo info = new ClientInfo();
        info.setInstallRef("install-1");
        info.setSpeed(3.5f);
        rules.setClientInfo(info);
        Map<String, Object> r = request(codec.requestToJson(rules), "au.com.melmeren.web.api.model.rules.RulesRequest");
        // setMaxFences is written as maxNumberOfFencesToReturn, and the point is nested under
        // currentDevicePosition.point.
        assertEquals(256, r.get("maxNumberOfFencesToReturn"));
        JSONObject position = (JSONObject) values((JSONObject) r.get("currentDevicePosition")).get("point");
        assertEquals(-37.8, (Double) values(position).get("latitude"), 0);
        Map<String, Object> client = values((JSONObject) r.get("clientData"));
        assertEquals("install-1", client.get("installationRef"));
        // Read through Number because the float speed may be stored as a Float or a Double.
        assertEquals(3.5, ((Number) client.get("speed")).doubleValue(), 0);

        CheckInAction in = new CheckInAction();
        in.setAddress("z-1");
        in.setTimestamp(new Date(5000));
        CheckOutAction out = new CheckOutAction();
        out.setReason("check-in-1");
        out.setTimestamp(new Date(6000));
        out.setDepartedAt(new Date(7000));
        ZoneSyncRequest sync = new ZoneSyncRequest();
        sync.setReference(key());
        sync.setVersion(version);
        // The set's iteration order is not fixed, so the loop below picks each expectation by the
        // notification's class.
        sync.setNotifications(new HashSet<TimedAction>(java.util.Arrays.asList(in, out)));
        Map<String, Object> s = request(codec.requestToJson(sync),
                "au.com.melmeren.web.api.model.notification.DispatchNotificationRequest");
        JSONArray notes = ((JSONObject) s.get("notifications")).getJSONArray("d");
        Set<String> kinds = new HashSet<>();
        for (int i = 0; i < notes.length(); i++) {
            String c = notes.getJSONObject(i).getString("c");
            // Only the simple class name after the last dot is compared.
            kinds.add(c.substring(c.lastIndexOf('.') + 1));
            Map<String, Object> n = values(notes.getJSONObject(i));
            // A check-in's address is sent as zoneId; a check-out's reason is sent as
            // checkInNotificationId.
            assertEquals(c.endsWith(".CheckInNotification") ? "z-1" : "check-in-1",
                    n.get(c.endsWith(".CheckInNotification") ? "zoneId" : "checkInNotificationId"));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("CheckInNotification", "CheckOutNotification")), kinds);

        Event event = new Event();
        event.setTitle("Android");
        event.setTimestamp(new Date(8000));
        ChangeRecord log = new ChangeRecord();
        log.setReference(key());
        log.setVersion(version);
        log.setModel(event);
        // A ChangeRecord whose model is an Event is encoded as a DataLogRequest whose entry is
        // remoteDeviceDataLogEntry.
        Map<String, Object> l = request(codec.requestToJson(log), "au.com.melmeren.web.api.model.log.DataLogRequest");
        Map<String, Object> entry = values((JSONObject) l.get("remoteDeviceDataLogEntry"));
        assertEquals("Android", entry.get("platform"));
        // The event's title is sent as platform, and its Date as epoch milliseconds (8000); Number
        // covers an Integer or Long value.
        assertEquals(8000L, ((Number) entry.get("timeStamp")).longValue());
    }

    @Test
    public void decodesEachResponseKind() throws Exception {
        JsonModelCodec codec = new JsonModelCodec();
        String p = "au.com.melmeren.web.api.model.";

        // Each response is decoded by its class name under the shared prefix p.
        assertTrue(codec.parseResponse(obj(p + "authentication.AuthenticationSuccessResponse",
                "message", "ok", "version", version())) instanceof NamedEntity);

        DefaultEntity error = (DefaultEntity) codec.parseResponse(obj(p + "authentication.AuthenticationErrorResponse",
                "name", "Unauthorised", "description", "Bad api key", "version", version()));
        // The error's description, not its name, becomes the code.
        assertEquals("Bad api key", error.getCode());
        assertEquals(new Version(1, 8, 0), error.getVersion());

        TextRecord failure = (TextRecord) codec.parseResponse(obj(p + "GenericFailureResponse",
                "name", "Failure", "description", "Server", "reason", "Out of order"));
        // A generic failure's reason becomes the record's text.
        assertEquals("Out of order", failure.getText());

        assertTrue(codec.parseResponse(rulesResponse()) instanceof RulesResponse);

        ZoneSyncResponse sync = (ZoneSyncResponse) codec.parseResponse(obj(p + "notification.DispatchNotificationResponse",
                "responseMessage", "stored", "success", true, "version", version()));
        assertTrue(sync.isSuccess());

        Object log = codec.parseResponse(obj(p + "log.DataLogSuccessResponse",
                "remoteDeviceDataLogEntries", set(), "version", version()));
        // Even an empty set of log entries still decodes to a ModelSet.
        assertTrue(log instanceof ModelSet);

        // An unknown class name gives null rather than an exception.
        assertNull(codec.parseResponse(obj(p + "Unknown")));
        // A failed dispatch response without a version must not be mistaken for a rules response.
        assertFalse(codec.parseResponse(obj(p + "notification.DispatchNotificationResponse",
                "success", false)) instanceof RulesResponse);
    }
}
