package au.com.melmeren.point.net.engine;

import android.util.Log;

import au.com.melmeren.application.model.Proximity;
import au.com.melmeren.application.model.action.EmptyAction;
import au.com.melmeren.application.model.action.MessageAction;
import au.com.melmeren.application.model.action.ParametersAction;
import au.com.melmeren.application.model.action.PlainAction;
import au.com.melmeren.application.model.action.SettingsAction;
import au.com.melmeren.application.model.action.UrlAction;
import au.com.melmeren.application.model.action.timed.CheckInAction;
import au.com.melmeren.application.model.action.timed.CheckOutAction;
import au.com.melmeren.application.model.action.timed.TimedAction;
import au.com.melmeren.application.model.beacon.Beacon;
import au.com.melmeren.application.model.beacon.DeviceType;
import au.com.melmeren.application.model.event.Event;
import au.com.melmeren.application.model.geo.Accuracy;
import au.com.melmeren.application.model.geo.Fence;
import au.com.melmeren.application.model.geo.PositionSample;
import au.com.melmeren.application.model.geometry.Vector3;
import au.com.melmeren.application.model.trigger.rule.BeaconTrigger;
import au.com.melmeren.application.model.trigger.rule.FenceTrigger;
import au.com.melmeren.schedule.time.unit.Day;
import au.com.melmeren.schedule.time.unit.TimeOfDay;
import au.com.melmeren.schedule.time.range.DailyTimeRange;
import au.com.melmeren.schedule.time.range.DayRange;
import au.com.melmeren.schedule.time.range.TimeRange;
import au.com.melmeren.trigger.Trigger;
import au.com.melmeren.trigger.TriggerRecord;
import au.com.melmeren.rule.Rule;
import au.com.melmeren.rule.impl.CompositeRule;
import au.com.melmeren.rule.impl.DateRangeRule;
import au.com.melmeren.rule.impl.DateSetRule;
import au.com.melmeren.rule.impl.Operator;
import au.com.melmeren.rule.impl.PercentageDwellRule;
import au.com.melmeren.rule.impl.TimeOfDayRule;
import au.com.melmeren.engine.model.region.Itinerary;
import au.com.melmeren.engine.model.region.Region;
import au.com.melmeren.model.geo.BoundingBox;
import au.com.melmeren.model.geo.Circle;
import au.com.melmeren.model.geo.Geometry;
import au.com.melmeren.model.geo.LineString;
import au.com.melmeren.model.geo.Location;
import au.com.melmeren.model.geo.Point;
import au.com.melmeren.model.geo.Polygon;
import au.com.melmeren.config.data.status.Status;
import au.com.melmeren.config.data.preference.Preference;
import au.com.melmeren.util.Version;
import au.com.melmeren.model.entity.ConcreteReferenceEntity;
import au.com.melmeren.model.entity.DefaultEntity;
import au.com.melmeren.model.entity.NamedEntity;
import au.com.melmeren.model.entity.key.CompositeKey;
import au.com.melmeren.model.text.TextRecord;
import au.com.melmeren.model.change.ChangeRecord;
import au.com.melmeren.model.change.ModelSet;
import au.com.melmeren.api.client.message.zone.ZoneSyncRequest;
import au.com.melmeren.api.client.message.zone.ZoneSyncResponse;
import au.com.melmeren.api.protocol.message.rules.ClientInfo;
import au.com.melmeren.api.protocol.message.rules.RulesRequestBody;
import au.com.melmeren.api.protocol.message.rules.RulesResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides conversion logic to convert Rules JSON Model to their respective Java Model object and back
 */
class JsonModelCodec {
    /**
     * Maps each "r" id seen while parsing to the object built for it. storeReference adds entries,
     * and hasReference and getReferencedObject read them. No method here removes an entry, so an
     * id stays resolvable for every later parse made with this instance, and the same id in a
     * later, unrelated payload resolves to the earlier object.
     */
    private Map<String, Object> objectReferences = new HashMap<>();
    /**
     * Holds every message passed to logError, in the order it was logged, next to what goes to the
     * Android log.
     */
    private ArrayList<String> errorLog = new ArrayList<>();

    /**
     * Builds a ModelSet from a DataLogSuccessResponse; parseResponse reaches it through the
     * ".DataLogSuccessResponse" suffix. Like the public parsers, it returns the cached instance
     * when the "r" id is already known. Otherwise it registers a fresh ModelSet and fills it, so a
     * failure part way through still returns the registered, partly filled object rather than
     * null.
     */
    private Preference parseDataLogSuccessResponse(JSONObject inputJSON) {
        Preference returnedResponse;
        if (hasReference(inputJSON)) {
            // The cast sits outside the try, so an "r" id that points at an object of another type
            // throws ClassCastException to the caller instead of being logged; the same holds in
            // every parser below.
            returnedResponse = (ModelSet) getReferencedObject(inputJSON);
        } else {
            ModelSet response = new ModelSet();
            // Storing before the fields are read means a nested object that refers back to this id
            // gets this same, still-filling instance instead of starting a second copy.
            storeReference(response, inputJSON);
            returnedResponse = response;
            try {
                // An object whose "c" names another class is rejected here; the catch below logs
                // it and the caller still gets the empty, already registered ModelSet.
                if (!(inputJSON.getString("c").endsWith(".DataLogSuccessResponse"))) {
                    throw new JSONException("wrong class; expected .DataLogSuccessResponse");
                }
                // A missing "d", "v" or "k" throws at this point, so none of the fields get set.
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                // k[i] names v[i]. The loop runs over v, so a k array shorter than v makes
                // getString throw and stops the loop with the earlier keys already applied; keys
                // not matched below are skipped.
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("remoteDeviceDataLogEntries")) {
                        // The entry list is not decoded: whatever the payload holds under this
                        // key, the models are set to null.
                        response.setModels(null);
                    } else if (currentKey.equals("version")) {
                        response.setVersion(parseVersion(v.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                // The message carries the whole input JSON, so the failing payload can be read
                // from the log.
                logError("getDataLogSuccessResponseFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResponse;
    }

    /**
     * Adds the header fields "p" and "o" to an outgoing top-level request. Each request serialiser
     * calls it after "d" is set and before "c", and only on the outer object, never on the nested
     * credentials or version. A failure is only logged, which can leave the object with part of
     * the header.
     */
    private void appendTelegraphHeader(JSONObject inputJSON) {
        try {
            inputJSON.put("p", "Java");
            JSONObject rawOptionsJSON = new JSONObject();
            // These option values are fixed and sent the same way in every request; nothing in
            // this class reads them back.
            rawOptionsJSON.put("StringLookup", false);
            rawOptionsJSON.put("ShortKeys", true);
            rawOptionsJSON.put("MapOrdering", 1);
            rawOptionsJSON.put("Profile", "Mobile");
            inputJSON.put("o", rawOptionsJSON);
        } catch (Exception e) {
            logError("appendTelegraphHeaderToJSON(): " + e.toString());
        }
    }

    /**
     * Tells whether the object is a back-reference to an object that has already been decoded. It
     * is true only when an "r" id is present and already stored. A first occurrence with an "r" id
     * gives false, so the caller decodes it and then registers it. An "r" id without a "c" cannot
     * be decoded at all, so that case is logged. Any exception, including one from a null input,
     * is swallowed and reads as false.
     */
    private boolean hasReference(JSONObject inputJSON) {
        boolean returnedResult = false;
        try {
            if (inputJSON.has("r")) {
                String reference = inputJSON.getString("r");
                returnedResult = objectReferences.containsKey(reference);
                if (!returnedResult && (!inputJSON.has("c"))) {
                    logError("hasReference(): must have reference but not found for object: " + inputJSON.toString());
                }
            }
        } catch (Exception e) {
        }
        return returnedResult;
    }

    /**
     * Returns the object stored under the object's "r" id, or null when there is no "r" key, the
     * id is unknown or an exception occurs. The parsers call it only after hasReference returned
     * true, so at that point the id is known.
     */
    private Object getReferencedObject(JSONObject inputJSON) {
        Object returnedResult = null;
        try {
            if (inputJSON.has("r")) {
                String reference = inputJSON.getString("r");
                returnedResult = objectReferences.get(reference);
            }
        } catch (Exception e) {
        }
        return returnedResult;
    }

    /**
     * Gives the wire number of a Proximity: Unknown 0, Immediate 1, Near 2, Far 3, the inverse of
     * intToProximity. A switch on a null enum throws NullPointerException, which is why
     * checkInNotificationToJson tests for null before it calls this.
     */
    private int proximityToInt(Proximity inputProximity) {
        int returnedProximity = 0;
        switch (inputProximity) {
            case Immediate:
                returnedProximity = 1;
                break;
            case Near:
                returnedProximity = 2;
                break;
            case Far:
                returnedProximity = 3;
                break;
            case Unknown:
                returnedProximity = 0;
                break;
        }
        return returnedProximity;
    }

    /**
     * Decodes the number that proximityToInt writes. Any number outside 0 to 3, such as 7 or -1,
     * matches no case and keeps the starting value Unknown.
     */
    private Proximity intToProximity(int input) {
        Proximity returnedProximity = Proximity.Unknown;
        switch (input) {
            case 0:
                returnedProximity = Proximity.Unknown;
                break;
            case 1:
                returnedProximity = Proximity.Immediate;
                break;
            case 2:
                returnedProximity = Proximity.Near;
                break;
            case 3:
                returnedProximity = Proximity.Far;
                break;
        }
        return returnedProximity;
    }

    /**
     * Returns the value only when it is a Java String. Numbers, booleans, nested objects and JSON
     * null (JSONObject.NULL) all give null, so a field sent as 42 is stored as null, not as "42".
     */
    private String asString(Object inputObject) {
        return inputObject instanceof String
                ? (String) inputObject
                : null;
    }

    /**
     * Serialises an Event for a DataLogRequest. Each getter result is appended to v in the same
     * step as the wire key it goes under in k, so index i of both arrays belongs together. The
     * keys are those of the log entry class named in "c" and differ from the getter names. The
     * order is free because the receiving side looks keys up by name.
     */
    private JSONObject remoteDeviceDataLogEntryToJson(Event inputRemoteDeviceDataLogEntry) {
        JSONObject returnedJSON = new JSONObject();
        JSONObject dJSON = new JSONObject();
        JSONArray v = new JSONArray();
        JSONArray k = new JSONArray();
        try {
            v.put(inputRemoteDeviceDataLogEntry.getDeviceId());
            k.put("apiKey");

            v.put(inputRemoteDeviceDataLogEntry.getSource());
            k.put("installationRef");

            v.put(inputRemoteDeviceDataLogEntry.getSubtitle());
            k.put("locationMethod");

            v.put(inputRemoteDeviceDataLogEntry.getDetail());
            k.put("batteryStatus");

            v.put(inputRemoteDeviceDataLogEntry.getCategory());
            k.put("userName");

            v.put(inputRemoteDeviceDataLogEntry.getNote());
            k.put("backLightStatus");

            v.put(inputRemoteDeviceDataLogEntry.getTitle());
            k.put("platform");

            v.put(inputRemoteDeviceDataLogEntry.getCode());
            k.put("speed");

            v.put(inputRemoteDeviceDataLogEntry.getLabel());
            k.put("deviceType");
            v.put(inputRemoteDeviceDataLogEntry.getKind());
            k.put("osVersion");

            v.put(inputRemoteDeviceDataLogEntry.getReference());
            k.put("sdkVersion");

            v.put(inputRemoteDeviceDataLogEntry.getSummary());
            k.put("exceptionTraceLog");

            v.put(inputRemoteDeviceDataLogEntry.getExtra());
            k.put("debugLog");

            v.put(inputRemoteDeviceDataLogEntry.getSessionId());
            k.put("packageName");

            // getTime gives milliseconds since the epoch, the form the parsers here turn back into
            // a Date. A null timestamp throws here, and the catch returns an object with neither
            // "d" nor "c", because both are put only after every field has been written.
            v.put(inputRemoteDeviceDataLogEntry.getTimestamp().getTime());
            k.put("timeStamp");

            // locationToJson catches its own failures, so a null location becomes an empty JSON
            // object here and does not end this entry.
            v.put(locationToJson(inputRemoteDeviceDataLogEntry.getLocation()));
            k.put("geoLocation");

            dJSON.put("v", v);
            dJSON.put("k", k);
            returnedJSON.put("d", dJSON);
            returnedJSON.put("c", "au.com.melmeren.application.model.log.RemoteDeviceDataLogEntry");
        } catch (Exception e) {
            logError("getJSONForRemoteDeviceDataLogEntry(): " + e.toString());
        }
        return returnedJSON;
    }

    /**
     * Builds the outgoing DataLogRequest for a ChangeRecord: credentials, version and the single
     * log entry, then the header, then the class name. The record's reference has to be a
     * CompositeKey; any other type makes the cast throw inside the try, and the request comes back
     * with no "d", no header and no "c".
     */
    private JSONObject dataLogRequestToJson(ChangeRecord inputChangeRecord) {
        JSONObject returnedJSON = new JSONObject();
        JSONObject d = new JSONObject();
        JSONArray v = new JSONArray();
        JSONArray k = new JSONArray();
        try {
            v.put(deviceCredentialsToJson((CompositeKey) inputChangeRecord.getReference()));
            k.put("credentials");

            v.put(versionToJson(inputChangeRecord.getVersion()));
            k.put("version");

            v.put(remoteDeviceDataLogEntryToJson(inputChangeRecord.getModel()));
            k.put("remoteDeviceDataLogEntry");


            d.put("v", v);
            d.put("k", k);
            returnedJSON.put("d", d);

            // The header goes on after "d", so a failure in any field above leaves the request
            // without it as well.
            appendTelegraphHeader(returnedJSON);

            returnedJSON.put("c", "au.com.melmeren.web.api.model.log.DataLogRequest");
        } catch (Exception e) {
            logError("getJSONForDataLogRequest(): " + e.toString());
        }
        return returnedJSON;
    }

    /**
     * Stores an object under its "r" id so that later back-references resolve to it. An object
     * without "r" is not stored, and a second store under the same id replaces the first.
     * Exceptions are swallowed.
     */
    private void storeReference(Object inputObject, JSONObject inputJSON) {
        try {
            if (inputJSON.has("r")) {
                String reference = inputJSON.getString("r");
                objectReferences.put(reference, inputObject);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds the message to errorLog and writes it to the Android error log under a fixed tag. Most
     * catch blocks in this class report through here; the three reference helpers swallow their
     * exceptions instead.
     */
    private void logError(String message) {
        errorLog.add(message);
        Log.e("TelegraphSimplifiedEngine", message);
    }

    /**
     * Decodes a fence accuracy number: 0 gives Low and 1 gives High. Any other number, such as 2,
     * also gives High, because that is the starting value. parseFence calls it only for values
     * that are not JSON null.
     */
    private Accuracy intToFenceAccuracy(int input) {
        Accuracy returnedGeofenceAccuracy = Accuracy.High;
        switch (input) {
            case 0:
                returnedGeofenceAccuracy = Accuracy.Low;
                break;
            case 1:
                returnedGeofenceAccuracy = Accuracy.High;
                break;
        }
        return returnedGeofenceAccuracy;
    }

    /**
     * Decodes a device type number: 0 IOS, 1 Android, 2 Both. Any other number gives null, so a
     * beacon sent with type 5 ends up with a null type.
     */
    private DeviceType intToPlatform(int input) {
        DeviceType returnedPlatform = null;
        switch (input) {
            case 0:
                returnedPlatform = DeviceType.IOS;
                break;
            case 1:
                returnedPlatform = DeviceType.Android;
                break;
            case 2:
                returnedPlatform = DeviceType.Both;
                break;
        }
        return returnedPlatform;
    }

    /**
     * Decodes a composite filter operator: 0 AND, 1 OR, 2 XOR, 3 NAND, 4 NOR. Any other number
     * gives null, which parseCompositeFilter stores as the operator.
     */
    private Operator intToLogicalOperator(int input) {
        Operator returnedLogicalOperator = null;
        switch (input) {
            case 0:
                returnedLogicalOperator = Operator.AND;
                break;
            case 1:
                returnedLogicalOperator = Operator.OR;
                break;
            case 2:
                returnedLogicalOperator = Operator.XOR;
                break;
            case 3:
                returnedLogicalOperator = Operator.NAND;
                break;
            case 4:
                returnedLogicalOperator = Operator.NOR;
                break;
        }
        return returnedLogicalOperator;
    }

    /**
     * Decodes a Circle from its "center" point and numeric "radius". Like every typed parser here,
     * it either returns the instance cached for its "r" id or registers a new one before reading
     * fields, so its result is never null, only possibly empty.
     */
    public Circle parseCircle(JSONObject inputJSON) {
        Circle returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (Circle) getReferencedObject(inputJSON);
        } else {
            Circle outputCircle = new Circle();
            storeReference(outputCircle, inputJSON);
            returnedResult = outputCircle;
            try {
                if (!(inputJSON.getString("c").endsWith(".Circle"))) {
                    throw new JSONException("wrong class; expected .Circle");
                }
                // A missing "d", "v" or "k" throws here, and the registered Circle comes back with
                // no fields set.
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("center")) {
                        outputCircle.setCenter(parsePoint(v.getJSONObject(i)));
                    } else if (currentKey.equals("radius")) {
                        // getDouble also accepts a number sent as a string such as "12.5", because
                        // the org.json getters convert numeric strings.
                        outputCircle.setRadius(v.getDouble(i));
                    }
                }
            } catch (Exception e) {
                logError("getCircleFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a Polygon from its "vertices" collection; other keys are ignored.
     */
    public Polygon parsePolygon(JSONObject inputJSON) {
        Polygon returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (Polygon) getReferencedObject(inputJSON);
        } else {
            Polygon temp = new Polygon();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".Polygon"))) {
                    throw new JSONException("wrong class; expected .Polygon");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("vertices")) {
                        ArrayList<Point> vertices = new ArrayList<>();
                        // Collections arrive wrapped: the value is an object whose "d" is the
                        // element array, and its own "c" is not checked. Each element goes through
                        // parsePoint, so a vertex that is a back-reference gives the shared Point
                        // instance.
                        JSONArray elementArray = v.getJSONObject(i).getJSONArray("d");
                        for (int j = 0; j < elementArray.length(); j++) {
                            vertices.add(parsePoint(elementArray.getJSONObject(j)));
                        }
                        // An element that is not a JSON object throws before this call, so the
                        // polygon is left without any vertices instead of with a partial list.
                        temp.setVertices(vertices);
                    }
                }
            } catch (Exception e) {
                logError("getPolygonFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a beacon filter into a BeaconTrigger: id, name and description as strings, proximity
     * as a number decoded by intToProximity, and the nested Beacon.
     */
    public BeaconTrigger parseBeaconFilter(JSONObject inputJSON) {
        BeaconTrigger returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (BeaconTrigger) getReferencedObject(inputJSON);
        } else {
            BeaconTrigger temp = new BeaconTrigger();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".BeaconFilter"))) {
                    throw new JSONException("wrong class; expected .BeaconFilter");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("id")) {
                        // The filter's "id" is stored as its cache key; the other filter parsers
                        // map "id" the same way.
                        temp.setCacheKey(asString(v.get(i)));
                    } else if (currentKey.equals("proximity")) {
                        // getInt throws on JSON null, so a null proximity here ends the loop with
                        // the later keys unset; parseCheckInNotification checks this key with
                        // isNull first.
                        temp.setProximity(intToProximity(v.getInt(i)));
                    } else if (currentKey.equals("description")) {
                        temp.setDescription(asString(v.get(i)));
                    } else if (currentKey.equals("name")) {
                        temp.setName(asString(v.get(i)));
                    } else if (currentKey.equals("beacon")) {
                        temp.setBeacon(parseBeacon(v.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                logError("getBeaconFilterFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a daily time range from its numeric "interval" and its "start" time of day.
     */
    public DailyTimeRange parseTimeOfDayRange(JSONObject inputJSON) {
        DailyTimeRange returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (DailyTimeRange) getReferencedObject(inputJSON);
        } else {
            DailyTimeRange temp = new DailyTimeRange();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".TimeOfDayRange"))) {
                    throw new JSONException("wrong class; expected .TimeOfDayRange");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("interval")) {
                        temp.setInterval(v.getDouble(i));
                    } else if (currentKey.equals("start")) {
                        temp.setStart(parseTimeOfDay(v.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                logError("getTimeOfDayRangeFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a calendar day from the integer fields "day", "month" and "year"; a key that is
     * absent leaves that field as the new Day had it.
     */
    public Day parseCalendarDate(JSONObject inputJSON) {
        Day returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (Day) getReferencedObject(inputJSON);
        } else {
            Day temp = new Day();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".CalendarDate"))) {
                    throw new JSONException("wrong class; expected .TimeOfDayRange");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("day")) {
                        // getInt cuts off a fractional part, so 3.9 is stored as 3.
                        temp.setDay(v.getInt(i));
                    } else if (currentKey.equals("year")) {
                        temp.setYear(v.getInt(i));
                    } else if (currentKey.equals("month")) {
                        temp.setMonth(v.getInt(i));
                    }
                }
            } catch (Exception e) {
                logError("getCalendarDateFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a calendar date range: "start" is a nested calendar day, and "interval" is read as
     * an integer and passed to setEnd.
     */
    public DayRange parseCalendarDateRange(JSONObject inputJSON) {
        DayRange returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (DayRange) getReferencedObject(inputJSON);
        } else {
            DayRange temp = new DayRange();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".CalendarDateRange"))) {
                    throw new JSONException("wrong class; expected .TimeOfDayRange");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("interval")) {
                        temp.setEnd(v.getInt(i));
                    } else if (currentKey.equals("start")) {
                        // The start goes through parseCalendarDate, so a back-reference resolves
                        // to a Day shared with whatever else refers to it.
                        temp.setStart(parseCalendarDate(v.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                logError("getCalendarDateRangeFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a calendar date range filter into a DateRangeRule: id, name, description and the
     * nested range under "calendarDateRange".
     */
    public DateRangeRule parseCalendarDateRangeFilter(JSONObject inputJSON) {
        DateRangeRule returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (DateRangeRule) getReferencedObject(inputJSON);
        } else {
            DateRangeRule temp = new DateRangeRule();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".CalendarDateRangeFilter"))) {
                    throw new JSONException("wrong class; expected .TimeOfDayRange");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("id")) {
                        temp.setCacheKey(asString(v.get(i)));
                    } else if (currentKey.equals("description")) {
                        temp.setDescription(asString(v.get(i)));
                    } else if (currentKey.equals("name")) {
                        temp.setName(asString(v.get(i)));
                    } else if (currentKey.equals("calendarDateRange")) {
                        temp.setRange(parseCalendarDateRange(v.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                logError("getCalendarDateRangeFilterFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a Beacon: numeric range, minor, major and txPower; string name, description, ID, MAC
     * address and "status"; a boolean "private"; a nested Location; and a type number decoded by
     * intToPlatform.
     */
    public Beacon parseBeacon(JSONObject inputJSON) {
        Beacon returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (Beacon) getReferencedObject(inputJSON);
        } else {
            Beacon temp = new Beacon();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".Beacon"))) {
                    throw new JSONException("wrong class; expected .Beacon");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("range")) {
                        temp.setRange(v.getInt(i));
                    } else if (currentKey.equals("status")) {
                        // The "status" string is stored as the beacon's label.
                        temp.setLabel(asString(v.get(i)));
                    } else if (currentKey.equals("location")) {
                        // parseLocation decodes the nested point too, and a shared location comes
                        // back as the cached instance.
                        temp.setLocation(parseLocation(v.getJSONObject(i)));
                    } else if (currentKey.equals("minor")) {
                        temp.setMinor(v.getInt(i));
                    } else if (currentKey.equals("txPower")) {
                        temp.setTxPower(v.getInt(i));
                    } else if (currentKey.equals("macAddress")) {
                        temp.setMacAddress(asString(v.get(i)));
                    } else if (currentKey.equals("type")) {
                        temp.setType(intToPlatform(v.getInt(i)));
                    } else if (currentKey.equals("private")) {
                        temp.setPrivate(v.getBoolean(i));
                    } else if (currentKey.equals("description")) {
                        temp.setDescription(asString(v.get(i)));
                    } else if (currentKey.equals("name")) {
                        temp.setName(asString(v.get(i)));
                    } else if (currentKey.equals("ID")) {
                        temp.setID(asString(v.get(i)));
                    } else if (currentKey.equals("proximityUuid")) {
                        // An empty or absent UUID string leaves the proximity UUID unset. A
                        // non-empty string that UUID.fromString cannot parse throws
                        // IllegalArgumentException, which the outer catch logs, so any keys after
                        // it in the arrays are not applied.
                        String strUUID = asString(v.get(i));
                        if (strUUID != null && strUUID.length() > 0) {
                            temp.setProximityUUID(UUID.fromString(strUUID));
                        }
                    } else if (currentKey.equals("major")) {
                        temp.setMajor(v.getInt(i));
                    }
                }
            } catch (Exception e) {
                logError("getBeaconFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a Location: a nested Point plus altitude, accuracy and altitude accuracy as numbers.
     */
    public Location parseLocation(JSONObject inputJSON) {
        Location returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (Location) getReferencedObject(inputJSON);
        } else {
            Location temp = new Location();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".Location"))) {
                    throw new JSONException("wrong class; expected .Location");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("point")) {
                        temp.setPoint(parsePoint(v.getJSONObject(i)));
                    } else if (currentKey.equals("altitude")) {
                        // Altitude is narrowed to float, so a value such as 123.456789 keeps only
                        // about seven significant digits.
                        temp.setAltitude((float) v.getDouble(i));
                    } else if (currentKey.equals("accuracy")) {
                        temp.setAccuracy(v.getDouble(i));
                    } else if (currentKey.equals("altitudeAccuracy")) {
                        temp.setAltitudeAccuracy(v.getDouble(i));
                    }
                }
            } catch (Exception e) {
                logError("getLocationFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a time of day from the integer keys "hour", "minute" and "seconds".
     */
    public TimeOfDay parseTimeOfDay(JSONObject inputJSON) {
        TimeOfDay returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (TimeOfDay) getReferencedObject(inputJSON);
        } else {
            TimeOfDay temp = new TimeOfDay();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".TimeOfDay"))) {
                    throw new JSONException("wrong class; expected .TimeOfDay");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("hour")) {
                        temp.setHours(v.getInt(i));
                    } else if (currentKey.equals("minute")) {
                        temp.setMinutes(v.getInt(i));
                    } else if (currentKey.equals("seconds")) {
                        temp.setSeconds(v.getInt(i));
                    }
                }
            } catch (Exception e) {
                logError("getTimeOfDayFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a Point from "latitude" and "longitude". Points are reached from circles, polygons,
     * line strings, locations and bounding boxes, so a repeated "r" id gives each of those owners
     * the same Point object.
     */
    public Point parsePoint(JSONObject inputJSON) {
        Point returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (Point) getReferencedObject(inputJSON);
        } else {
            Point temp = new Point();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".Point"))) {
                    throw new JSONException("wrong class; expected .Point");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("latitude")) {
                        temp.setLatitude(v.getDouble(i));
                    } else if (currentKey.equals("longitude")) {
                        temp.setLongitude(v.getDouble(i));
                    }
                }
            } catch (Exception e) {
                logError("getPointFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a check-in into a CheckInAction. The key-to-setter pairs here are the mirror of
     * checkInNotificationToJson, which writes each getter under the same key, so a check-in sent
     * and read back keeps its values; changing a pair on one side only breaks that round trip. The
     * wire key names do not match the setter names.
     */
    public CheckInAction parseCheckInNotification(JSONObject inputJSON) {
        CheckInAction returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (CheckInAction) getReferencedObject(inputJSON);
        } else {
            CheckInAction temp = new CheckInAction();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".CheckInNotification"))) {
                    throw new JSONException("wrong class; expected .CheckInNotification");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("deviceInterfaceOrientation")) {
                        // Each branch copies one wire key into the setter paired with it; strings
                        // pass through asString, so a value that is not a string is stored as
                        // null.
                        temp.setPlaceName(asString(v.get(i)));
                    } else if (currentKey.equals("ruleId")) {
                        temp.setCity(asString(v.get(i)));
                    } else if (currentKey.equals("deviceType")) {
                        temp.setNote(asString(v.get(i)));
                    } else if (currentKey.equals("beaconId")) {
                        temp.setRegion(asString(v.get(i)));
                    } else if (currentKey.equals("beaconName")) {
                        temp.setReference(asString(v.get(i)));
                    } else if (currentKey.equals("devicePhysicalOrientation")) {
                        // The serialiser writes JSON null when there is no orientation; without
                        // this check getJSONObject would throw and the loop would stop, dropping
                        // every key after it.
                        if (!(v.isNull(i))) {
                            temp.setLocation(parseOrientation(v.getJSONObject(i)));
                        }
                    } else if (currentKey.equals("os")) {
                        temp.setVenue(asString(v.get(i)));
                    } else if (currentKey.equals("positionSample")) {
                        // This key has no null check, so a JSON null position sample throws and
                        // ends the loop with the later keys unset.
                        temp.setPosition(parsePositionSample(v.getJSONObject(i)));
                    } else if (currentKey.equals("applicationBundleId")) {
                        temp.setZoneId(asString(v.get(i)));
                    } else if (currentKey.equals("fenceId")) {
                        temp.setCountry(asString(v.get(i)));
                    } else if (currentKey.equals("fenceName")) {
                        temp.setSource(asString(v.get(i)));
                    } else if (currentKey.equals("speed")) {
                        // "speed" is narrowed to float and stored as the accuracy.
                        temp.setAccuracy((float) v.getDouble(i));
                    } else if (currentKey.equals("zoneName")) {
                        temp.setExtra(asString(v.get(i)));
                    } else if (currentKey.equals("zoneId")) {
                        temp.setAddress(asString(v.get(i)));
                    } else if (currentKey.equals("bluedotId")) {
                        temp.setLegacyId(asString(v.get(i)));
                    } else if (currentKey.equals("osVersion")) {
                        temp.setSessionId(asString(v.get(i)));
                    } else if (currentKey.equals("creationDate")) {
                        // The value is milliseconds since the epoch, as the serialiser writes it
                        // with getTime.
                        temp.setTimestamp(new Date(v.getLong(i)));
                    } else if (currentKey.equals("proximity")) {
                        // Proximity may be JSON null on the wire; then the action's proximity
                        // stays as it was instead of being set to Unknown.
                        if (!(v.isNull(i))) {
                            temp.setProximity(intToProximity(v.getInt(i)));
                        }
                    } else if (currentKey.equals("applicationId")) {
                        temp.setZoneName(asString(v.get(i)));
                    } else if (currentKey.equals("checkInNotificationId")) {
                        temp.setPlaceId(asString(v.get(i)));
                    } else if (currentKey.equals("appBuildVersion")) {
                        temp.setLocale(asString(v.get(i)));
                    }
                }
            } catch (Exception e) {
                logError("getCheckInNotificationFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a check-out into a CheckOutAction: "checkInNotificationId" becomes the reason, and
     * "checkOutTime", in epoch milliseconds, becomes the departure time. This mirrors
     * checkOutNotificationToJson.
     */
    public CheckOutAction parseCheckOutNotification(JSONObject inputJSON) {
        CheckOutAction returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (CheckOutAction) getReferencedObject(inputJSON);
        } else {
            CheckOutAction temp = new CheckOutAction();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".CheckOutNotification"))) {
                    throw new JSONException("wrong class; expected .CheckOutNotification");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("checkInNotificationId")) {
                        // The value is passed through asString, so an id sent as a number is
                        // stored as null.
                        temp.setReason(asString(v.get(i)));
                    } else if (currentKey.equals("checkOutTime")) {
                        temp.setDepartedAt(new Date(v.getLong(i)));
                    }
                }
            } catch (Exception e) {
                logError("getCheckOutNotificationFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Chooses the check-in or check-out parser by the class suffix in "c". It stores nothing
     * itself; the chosen parser does. Any other class is logged and gives null, so callers must
     * accept a null result.
     */
    public TimedAction parseNotification(JSONObject inputJSON) {
        TimedAction returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (TimedAction) getReferencedObject(inputJSON);
        } else {
            returnedResult = null;
            try {
                // A missing "c" throws JSONException here, which is logged the same way as an
                // unknown class.
                String className = inputJSON.getString("c");
                if (className.endsWith(".CheckInNotification")) {
                    returnedResult = parseCheckInNotification(inputJSON);
                } else if (className.endsWith(".CheckOutNotification")) {
                    returnedResult = parseCheckOutNotification(inputJSON);
                } else {
                    throw new JSONException("unknown action " + className);
                }
            } catch (Exception e) {
                logError("getNotificationFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a PositionSample: bearing and position accuracy as floats, a nested Location, and
     * "time" in epoch milliseconds.
     */
    public PositionSample parsePositionSample(JSONObject inputJSON) {
        PositionSample returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (PositionSample) getReferencedObject(inputJSON);
        } else {
            PositionSample temp = new PositionSample();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".PositionSample"))) {
                    throw new JSONException("wrong class; expected .PositionSample");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("bearing")) {
                        temp.setBearing((float) v.getDouble(i));
                    } else if (currentKey.equals("location")) {
                        temp.setLocation(parseLocation(v.getJSONObject(i)));
                    } else if (currentKey.equals("positionAccuracy")) {
                        temp.setPositionAccuracy((float) v.getDouble(i));
                    } else if (currentKey.equals("time")) {
                        temp.setTime(new Date(v.getLong(i)));
                    }
                }
            } catch (Exception e) {
                logError("getPositionSampleFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes an orientation into a Vector3 with azimuth as x, pitch as y and roll as z, the same
     * axes orientationToJson reads from.
     */
    public Vector3 parseOrientation(JSONObject inputJSON) {
        Vector3 returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (Vector3) getReferencedObject(inputJSON);
        } else {
            Vector3 outputOrientation = new Vector3();
            storeReference(outputOrientation, inputJSON);
            returnedResult = outputOrientation;
            try {
                if (!(inputJSON.getString("c").endsWith(".Orientation"))) {
                    throw new JSONException("wrong class; expected .PositionSample");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("azimuth")) {
                        outputOrientation.setX((float) v.getDouble(i));
                    } else if (currentKey.equals("pitch")) {
                        outputOrientation.setY((float) v.getDouble(i));
                    } else if (currentKey.equals("roll")) {
                        outputOrientation.setZ((float) v.getDouble(i));
                    }
                }
            } catch (Exception e) {
                logError("getOrientationFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a Version; the wire key "revision" holds the patch number, as versionToJson writes
     * it. It checks the full class name in "c" rather than only a short suffix.
     */
    public Version parseVersion(JSONObject inputJSON) {
        Version returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (Version) getReferencedObject(inputJSON);
        } else {
            Version temp = new Version();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith("au.com.melmeren.util.Version"))) {
                    throw new JSONException("wrong class; expected au.com.melmeren.util.Version");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("revision")) {
                        temp.setPatch(v.getInt(i));
                    } else if (currentKey.equals("major")) {
                        temp.setMajor(v.getInt(i));
                    } else if (currentKey.equals("minor")) {
                        temp.setMinor(v.getInt(i));
                    }
                }
            } catch (Exception e) {
                logError("getVersionFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a date range filter into a DateSetRule whose range is the TimeRange built by
     * parseDateRange.
     */
    public DateSetRule parseDateRangeFilter(JSONObject inputJSON) {
        DateSetRule returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (DateSetRule) getReferencedObject(inputJSON);
        } else {
            DateSetRule temp = new DateSetRule();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                // The leading dot keeps this test from matching a calendar filter:
                // "x.CalendarDateRangeFilter" ends with "DateRangeFilter" but not with
                // ".DateRangeFilter".
                if (!(inputJSON.getString("c").endsWith(".DateRangeFilter"))) {
                    throw new JSONException("wrong class; expected .DateRangeFilter");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("id")) {
                        temp.setCacheKey(asString(v.get(i)));
                    } else if (currentKey.equals("description")) {
                        temp.setDescription(asString(v.get(i)));
                    } else if (currentKey.equals("name")) {
                        temp.setName(asString(v.get(i)));
                    } else if (currentKey.equals("dateRange")) {
                        temp.setRange(parseDateRange(v.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                logError("getDateRangeFilterFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Serialises a CheckInAction under the CheckInNotification class name, using the key pairs
     * parseCheckInNotification reads. Any failure, such as a null timestamp, is caught, and the
     * partly built object is returned without "d" and "c".
     */
    public JSONObject checkInNotificationToJson(CheckInAction inputCheckInNotification) {
        JSONObject returnedJSON = new JSONObject();
        JSONObject dJSON = new JSONObject();
        JSONArray v = new JSONArray();
        JSONArray k = new JSONArray();
        try {
            v.put(inputCheckInNotification.getPlaceName());
            k.put("deviceInterfaceOrientation");

            v.put(inputCheckInNotification.getCity());
            k.put("ruleId");

            v.put(inputCheckInNotification.getNote());
            k.put("deviceType");

            v.put(inputCheckInNotification.getRegion());
            k.put("beaconId");

            v.put(inputCheckInNotification.getReference());
            k.put("beaconName");

            Vector3 temp = inputCheckInNotification.getLocation();
            // A missing orientation is written as JSON null so the key still sits at its index,
            // and the parser's isNull check skips it.
            v.put(temp != null ? orientationToJson(temp) : null);
            k.put("devicePhysicalOrientation");

            v.put(inputCheckInNotification.getVenue());
            k.put("os");

            // positionSampleToJson catches its own failures, so a null sample becomes an empty
            // object here rather than a null entry.
            v.put(positionSampleToJson(inputCheckInNotification.getPosition()));
            k.put("positionSample");

            v.put(inputCheckInNotification.getZoneId());
            k.put("applicationBundleId");

            v.put(inputCheckInNotification.getCountry());
            k.put("fenceId");

            v.put(inputCheckInNotification.getSource());
            k.put("fenceName");

            v.put(inputCheckInNotification.getAccuracy());
            k.put("speed");

            v.put(inputCheckInNotification.getExtra());
            k.put("zoneName");

            v.put(inputCheckInNotification.getAddress());
            k.put("zoneId");

            v.put(inputCheckInNotification.getLegacyId());
            k.put("bluedotId");

            v.put(inputCheckInNotification.getSessionId());
            k.put("osVersion");

            v.put(inputCheckInNotification.getTimestamp().getTime());
            k.put("creationDate");

            // This key is not among those parseCheckInNotification reads, so its value is skipped
            // when the object is read back.
            v.put(inputCheckInNotification.getPostcode());
            k.put("sdkVersion");

            v.put(inputCheckInNotification.getLocale());
            k.put("appBuildVersion");

            Proximity proximity = inputCheckInNotification.getProximity();
            // The conditional has type Integer, so a present proximity is boxed to its number and
            // a missing one is written as JSON null.
            v.put(proximity != null ? proximityToInt(proximity) : null);
            k.put("proximity");

            // An entry with no value keeps this key paired with its own slot in v; on reading, the
            // parser passes it through asString, which gives null.
            v.put(null);
            k.put("applicationId");

            v.put(inputCheckInNotification.getPlaceId());
            k.put("checkInNotificationId");

            dJSON.put("v", v);
            dJSON.put("k", k);
            returnedJSON.put("d", dJSON);
            returnedJSON.put("c", "au.com.melmeren.application.model.action.notification.CheckInNotification");
        } catch (Exception e) {
            logError("getJSONForCheckInNotification(): " + e.toString());
        }
        return returnedJSON;
    }

    /**
     * Serialises a CheckOutAction as its reason and departure time in epoch milliseconds. A null
     * departure time throws inside the try, and the object comes back without "d" and "c".
     */
    public JSONObject checkOutNotificationToJson(CheckOutAction inputCheckOutNotification) {
        JSONObject returnedJSON = new JSONObject();
        JSONObject dJSON = new JSONObject();
        JSONArray v = new JSONArray();
        JSONArray k = new JSONArray();
        try {
            v.put(inputCheckOutNotification.getReason());
            k.put("checkInNotificationId");

            v.put(inputCheckOutNotification.getDepartedAt().getTime());
            k.put("checkOutTime");

            dJSON.put("v", v);
            dJSON.put("k", k);
            returnedJSON.put("d", dJSON);
            returnedJSON.put("c", "au.com.melmeren.application.model.action.notification.CheckOutNotification");
        } catch (Exception e) {
            logError("getJSONForCheckOutNotification(): " + e.toString());
        }
        return returnedJSON;
    }

    /**
     * Picks the serialiser by runtime type. Any other TimedAction, or a null one, gives null,
     * which dispatchNotificationRequestToJson leaves out of its array.
     */
    public JSONObject notificationToJson(TimedAction inputNotification) {
        JSONObject returnedJSON = null;
        if (inputNotification instanceof CheckInAction) {
            returnedJSON = checkInNotificationToJson((CheckInAction) inputNotification);
        } else if (inputNotification instanceof CheckOutAction) {
            returnedJSON = checkOutNotificationToJson((CheckOutAction) inputNotification);
        }
        return returnedJSON;
    }

    /**
     * Serialises a Vector3 as an orientation: z as roll, y as pitch, x as azimuth, the same
     * pairing parseOrientation reads back.
     */
    public JSONObject orientationToJson(Vector3 inputOrientation) {
        JSONObject returnedJSON = new JSONObject();
        JSONObject dJSON = new JSONObject();
        JSONArray v = new JSONArray();
        JSONArray k = new JSONArray();
        try {
            v.put(inputOrientation.getZ());
            k.put("roll");

            v.put(inputOrientation.getY());
            k.put("pitch");

            v.put(inputOrientation.getX());
            k.put("azimuth");

            dJSON.put("v", v);
            dJSON.put("k", k);
            returnedJSON.put("d", dJSON);
            returnedJSON.put("c", "au.com.melmeren.application.model.device.Orientation");
        } catch (Exception e) {
            logError("getJSONForOrientation(): " + e.toString());
        }
        return returnedJSON;
    }

    /**
     * Serialises a PositionSample with its time in epoch milliseconds and a nested location. A
     * null time throws first, and the object comes back without "d" and "c".
     */
    public JSONObject positionSampleToJson(PositionSample inputPositionSample) {
        JSONObject returnedJSON = new JSONObject();
        JSONObject dJSON = new JSONObject();
        JSONArray v = new JSONArray();
        JSONArray k = new JSONArray();
        try {
            v.put(inputPositionSample.getTime().getTime());
            k.put("time");

            v.put(locationToJson(inputPositionSample.getLocation()));
            k.put("location");

            // Android's JSONArray rejects NaN and infinite numbers, so a NaN bearing or accuracy
            // also ends the serialisation here.
            v.put(inputPositionSample.getBearing());
            k.put("bearing");

            v.put(inputPositionSample.getPositionAccuracy());
            k.put("positionAccuracy");

            dJSON.put("v", v);
            dJSON.put("k", k);
            returnedJSON.put("d", dJSON);
            returnedJSON.put("c", "au.com.melmeren.application.model.geo.PositionSample");
        } catch (Exception e) {
            logError("getJSONForPositionSample(): " + e.toString());
        }
        return returnedJSON;
    }


    /**
     * Chooses the request serialiser from the request's runtime type; the first instanceof test
     * that matches wins. An unknown type is logged and gives null, and a null request gives null
     * too, because getClass throws inside the try.
     */
    public JSONObject requestToJson(Status inputRequest) {
        JSONObject returnedJSON;
        try {
            if (inputRequest instanceof ConcreteReferenceEntity)
                returnedJSON = authenticationRequestToJson((ConcreteReferenceEntity) inputRequest);
            else if (inputRequest instanceof RulesRequestBody)
                returnedJSON = rulesRequestToJson((RulesRequestBody) inputRequest);
            else if (inputRequest instanceof ZoneSyncRequest)
                returnedJSON = dispatchNotificationRequestToJson((ZoneSyncRequest) inputRequest);
            else if (inputRequest instanceof ChangeRecord)
                returnedJSON = dataLogRequestToJson((ChangeRecord) inputRequest);
            else
                throw new JSONException("unknown request " + inputRequest.getClass().getName());
        } catch (Exception e) {
            logError("getJSONForRequest(): " + e.toString());
            returnedJSON = null;
        }
        return returnedJSON;
    }

    /**
     * Serialises a Version as "major", "minor" and "revision", the last holding the patch number,
     * in the form parseVersion reads.
     */
    public JSONObject versionToJson(Version inputVersion) {
        JSONObject returnedJSON = new JSONObject();
        JSONObject dJSON = new JSONObject();
        JSONArray v = new JSONArray();
        JSONArray k = new JSONArray();
        try {
            v.put(inputVersion.getMajor());
            k.put("major");

            v.put(inputVersion.getMinor());
            k.put("minor");

            v.put(inputVersion.getPatch());
            k.put("revision");

            dJSON.put("v", v);
            dJSON.put("k", k);
            returnedJSON.put("d", dJSON);
            returnedJSON.put("c", "au.com.melmeren.util.Version");
        } catch (Exception e) {
            logError("getJSONForVersion(): " + e.toString());
        }
        return returnedJSON;
    }

    /**
     * Serialises a CompositeKey as device credentials: getFirst goes under "apiKey", getSecond
     * under "packageName", getThird under "platformName" and getValue under "userName". A null key
     * throws at the first getter and gives an empty object.
     */
    public JSONObject deviceCredentialsToJson(CompositeKey inputDeviceCredentials) {
        JSONObject returnedJSON = new JSONObject();
        JSONObject dJSON = new JSONObject();
        JSONArray v = new JSONArray();
        JSONArray k = new JSONArray();
        try {
            v.put(inputDeviceCredentials.getValue());
            k.put("userName");

            v.put(inputDeviceCredentials.getThird());
            k.put("platformName");

            v.put(inputDeviceCredentials.getSecond());
            k.put("packageName");

            v.put(inputDeviceCredentials.getFirst());
            k.put("apiKey");

            dJSON.put("v", v);
            dJSON.put("k", k);
            returnedJSON.put("d", dJSON);
            returnedJSON.put("c", "au.com.melmeren.web.api.model.authentication.credentials.DeviceCredentials");
        } catch (Exception e) {
            logError("getJSONForDeviceCredentials(): " + e.toString());
        }
        return returnedJSON;
    }

    /**
     * Builds an AuthenticationRequest from the credentials held in the entity's reference and from
     * its version, then adds the header and the class name.
     */
    public JSONObject authenticationRequestToJson(ConcreteReferenceEntity inputAuthenticationRequest) {
        JSONObject returnedJSON = new JSONObject();
        JSONObject dJSON = new JSONObject();
        JSONArray v = new JSONArray();
        JSONArray k = new JSONArray();
        try {
            // The cast throws if the reference is not a CompositeKey; the catch then returns the
            // object with no "d", no header and no "c".
            v.put(deviceCredentialsToJson((CompositeKey) inputAuthenticationRequest.getReference()));
            k.put("credentials");

            v.put(versionToJson(inputAuthenticationRequest.getVersion()));
            k.put("version");

            dJSON.put("v", v);
            dJSON.put("k", k);
            returnedJSON.put("d", dJSON);

            appendTelegraphHeader(returnedJSON);
            returnedJSON.put("c", "au.com.melmeren.web.api.model.authentication.AuthenticationRequest");
        } catch (Exception e) {
            logError("getJSONForAuthenticationRequest(): " + e.toString());
        }
        return returnedJSON;
    }

    /**
     * Builds a DispatchNotificationRequest: the notifications in a collection wrapper, then
     * credentials and version, then the header and the class name. A null notification collection
     * throws in the loop and leaves the object empty.
     */
    public JSONObject dispatchNotificationRequestToJson(ZoneSyncRequest inputDispatchNotificationRequest) {
        JSONObject returnedJSON = new JSONObject();
        JSONObject dJSON = new JSONObject();
        JSONArray v = new JSONArray();
        JSONArray k = new JSONArray();
        JSONObject dispatchNotificationRequestJSONObject = new JSONObject();
        JSONArray dispatchNotificationRequestJSONArray = new JSONArray();
        try {
            // Notifications are written in the order getNotifications yields them; a null from
            // notificationToJson is dropped instead of being sent as a null element.
            for (TimedAction currentNotification : inputDispatchNotificationRequest
                    .getNotifications()) {
                JSONObject notificationJSONObject = notificationToJson(currentNotification);
                if (notificationJSONObject != null) {
                    dispatchNotificationRequestJSONArray.put(notificationJSONObject);
                }
            }
            // The wrapper uses the same {"d": array, "c": collection class} shape that the parsers
            // read for "vertices", "rules", "actions" and "filters".
            dispatchNotificationRequestJSONObject.put("d",
                    dispatchNotificationRequestJSONArray);
            dispatchNotificationRequestJSONObject
                    .put("c", "java.util.HashSet");
            v.put(dispatchNotificationRequestJSONObject);
            k.put("notifications");
            v.put(deviceCredentialsToJson((CompositeKey) inputDispatchNotificationRequest.getReference()));
            k.put("credentials");
            v.put(versionToJson(inputDispatchNotificationRequest.getVersion()));
            k.put("version");
            dJSON.put("v", v);
            dJSON.put("k", k);
            returnedJSON.put("d", dJSON);
            appendTelegraphHeader(returnedJSON);
            returnedJSON.put("c",
                    "au.com.melmeren.web.api.model.notification.DispatchNotificationRequest");
        } catch (Exception e) {
            logError("getJSONForDispatchNotificationRequest(): " + e.toString());
        }
        return returnedJSON;
    }

    /**
     * Serialises ClientInfo as ClientData, with each getter written under the key of the same
     * name.
     */
    public JSONObject clientDataToJson(ClientInfo inputClientData) {
        JSONObject returnedJSON = new JSONObject();
        JSONObject dJSON = new JSONObject();
        JSONArray v = new JSONArray();
        JSONArray k = new JSONArray();
        try {
            v.put(inputClientData.getBackLightStatus());
            k.put("backLightStatus");

            v.put(inputClientData.getInstallationRef());
            k.put("installationRef");

            v.put(inputClientData.getLocationMethod());
            k.put("locationMethod");

            v.put(inputClientData.getBatteryStatus());
            k.put("batteryStatus");

            v.put(inputClientData.getDeviceType());
            k.put("deviceType");

            v.put(inputClientData.getOsVersion());
            k.put("osVersion");

            v.put(inputClientData.getSpeed());
            k.put("speed");

            dJSON.put("v", v);
            dJSON.put("k", k);
            returnedJSON.put("d", dJSON);
            returnedJSON.put("c", "au.com.melmeren.web.api.model.rules.ClientData");
        } catch (Exception e) {
            logError("getJSONForClientData(): " + e.toString());
        }
        return returnedJSON;
    }

    /**
     * Builds a RulesRequest: the fence limit, the device's current location, credentials, search
     * radius, version and nested client data, then the header and the class name. Nested
     * serialisers catch their own failures, so a bad location or client data becomes an empty
     * object and the request is still completed.
     */
    public JSONObject rulesRequestToJson(RulesRequestBody inputRulesRequest) {
        JSONObject returnedJSON = new JSONObject();
        JSONObject dJSON = new JSONObject();
        JSONArray v = new JSONArray();
        JSONArray k = new JSONArray();
        try {
            v.put(inputRulesRequest.getMaxFences());
            k.put("maxNumberOfFencesToReturn");

            v.put(locationToJson(inputRulesRequest.getCurrentDevicePosition()));
            k.put("currentDevicePosition");

            v.put(deviceCredentialsToJson((CompositeKey) inputRulesRequest.getReference()));
            k.put("credentials");

            v.put(inputRulesRequest.getRadius());
            k.put("radius");

            v.put(versionToJson(inputRulesRequest.getVersion()));
            k.put("version");

            v.put(clientDataToJson(inputRulesRequest.getClientData()));
            k.put("clientData");

            dJSON.put("v", v);
            dJSON.put("k", k);
            returnedJSON.put("d", dJSON);
            appendTelegraphHeader(returnedJSON);
            returnedJSON.put("c", "au.com.melmeren.web.api.model.rules.RulesRequest");
        } catch (Exception e) {
            logError("getJSONForRulesRequest(): " + e.toString());
        }
        return returnedJSON;
    }

    /**
     * Serialises a Location with its Point nested as a full object, mirroring parseLocation. A
     * null location throws at getPoint, and the catch returns the empty object built so far.
     */
    public JSONObject locationToJson(Location inputLocation) {
        JSONObject returnedJSON = new JSONObject();
        JSONObject dJSON = new JSONObject();
        JSONArray v = new JSONArray();
        JSONArray k = new JSONArray();
        try {
            v.put(pointToJson(inputLocation.getPoint()));
            k.put("point");

            v.put(inputLocation.getAltitude());
            k.put("altitude");

            v.put(inputLocation.getAccuracy());
            k.put("accuracy");

            v.put(inputLocation.getAltitudeAccuracy());
            k.put("altitudeAccuracy");

            dJSON.put("v", v);
            dJSON.put("k", k);
            returnedJSON.put("d", dJSON);
            returnedJSON.put("c", "au.com.melmeren.model.geo.Location");
        } catch (Exception e) {
            logError("getJSONForLocation(): " + e.toString());
        }
        return returnedJSON;
    }

    /**
     * Serialises a Point as latitude then longitude; a null point throws at once and gives an
     * empty object.
     */
    public JSONObject pointToJson(Point inputPoint) {
        JSONObject returnedJSON = new JSONObject();
        JSONObject dJSON = new JSONObject();
        JSONArray v = new JSONArray();
        JSONArray k = new JSONArray();
        try {
            v.put(inputPoint.getLatitude());
            k.put("latitude");
            v.put(inputPoint.getLongitude());
            k.put("longitude");
            dJSON.put("v", v);
            dJSON.put("k", k);
            returnedJSON.put("d", dJSON);
            returnedJSON.put("c", "au.com.melmeren.model.geo.Point");
        } catch (Exception e) {
            logError("getJSONForPoint(): " + e.toString());
        }
        return returnedJSON;
    }

    /**
     * Decodes a time of day range filter into a TimeOfDayRule: id, name, description and the
     * nested daily range under "timeOfDayRange".
     */
    public TimeOfDayRule parseTimeOfDayRangeFilter(JSONObject inputJSON) {
        TimeOfDayRule returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (TimeOfDayRule) getReferencedObject(inputJSON);
        } else {
            TimeOfDayRule temp = new TimeOfDayRule();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".TimeOfDayRangeFilter"))) {
                    throw new JSONException("wrong class; expected .TimeOfDayRangeFilter");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("id")) {
                        temp.setCacheKey(asString(v.get(i)));
                    } else if (currentKey.equals("description")) {
                        temp.setDescription(asString(v.get(i)));
                    } else if (currentKey.equals("name")) {
                        temp.setName(asString(v.get(i)));
                    } else if (currentKey.equals("timeOfDayRange")) {
                        temp.setRange(parseTimeOfDayRange(v.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                logError("getTimeOfDayRangeFilterFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a LineString from its "vertices" collection of points. "start" and "end" are read
     * but not set on the LineString, and other keys are skipped.
     */
    public LineString parseLineString(JSONObject inputJSON) {
        LineString returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (LineString) getReferencedObject(inputJSON);
        } else {
            LineString temp = new LineString();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".LineString"))) {
                    throw new JSONException("wrong class; expected .LineString");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("vertices")) {
                        ArrayList<Point> vertices = new ArrayList<>();
                        JSONArray elementArray = v.getJSONObject(i).getJSONArray("d");
                        for (int j = 0; j < elementArray.length(); j++) {
                            vertices.add(parsePoint(elementArray.getJSONObject(j)));
                        }
                        // As in parsePolygon, an element that is not a JSON object throws before
                        // this call and leaves the line without vertices.
                        temp.setVertices(vertices);
                    } else if (currentKey.equals("start")) {
                        // parsed only so that its reference gets registered
                        parsePoint(v.getJSONObject(i));
                    } else if (currentKey.equals("end")) {
                        parsePoint(v.getJSONObject(i));
                    }
                }
            } catch (Exception e) {
                logError("getLineStringFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Entry point for server responses: it picks one of six response parsers by the class suffix
     * in "c" and returns the result typed as Preference. An unknown class or a missing "c" is
     * logged and gives null.
     */
    public Preference parseResponse(JSONObject inputJSON) {
        Preference returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (Preference) getReferencedObject(inputJSON);
        } else {
            returnedResult = null;
            try {
                String className = inputJSON.getString("c");
                if (className.endsWith(".AuthenticationSuccessResponse")) {
                    returnedResult = parseAuthenticationSuccessResponse(inputJSON);
                } else if (className.endsWith(".RulesResponse")) {
                    returnedResult = parseRulesResponse(inputJSON);
                } else if (className.endsWith(".DispatchNotificationResponse")) {
                    returnedResult = parseDispatchNotificationResponse(inputJSON);
                } else if (className.endsWith(".AuthenticationErrorResponse")) {
                    returnedResult = parseAuthenticationErrorResponse(inputJSON);
                } else if (className.endsWith(".DataLogSuccessResponse")) {
                    returnedResult = parseDataLogSuccessResponse(inputJSON);
                } else if (className.endsWith(".GenericFailureResponse")) {
                    returnedResult = parseGenericFailureResponse(inputJSON);
                } else {
                    throw new JSONException("unknown response " + className);
                }
            } catch (Exception e) {
                logError("getResponseFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a GenericFailureResponse into a TextRecord: "description" becomes the code, "name"
     * the title and "reason" the text, plus the nested version.
     */
    public TextRecord parseGenericFailureResponse(JSONObject inputJSON) {
        TextRecord returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (TextRecord) getReferencedObject(inputJSON);
        } else {
            TextRecord temp = new TextRecord();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".GenericFailureResponse"))) {
                    throw new JSONException("wrong class; expected .GenericFailureResponse");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("description")) {
                        temp.setCode(asString(v.get(i)));
                    } else if (currentKey.equals("name")) {
                        temp.setTitle(asString(v.get(i)));
                    } else if (currentKey.equals("reason")) {
                        temp.setText(asString(v.get(i)));
                    } else if (currentKey.equals("version")) {
                        temp.setVersion(parseVersion(v.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                logError("getGenericFailureResponseFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes an AuthenticationErrorResponse into a DefaultEntity with the same
     * description-to-code and name-to-title pairing as the generic failure, plus the version.
     */
    public DefaultEntity parseAuthenticationErrorResponse(JSONObject inputJSON) {
        DefaultEntity returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (DefaultEntity) getReferencedObject(inputJSON);
        } else {
            DefaultEntity temp = new DefaultEntity();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".AuthenticationErrorResponse"))) {
                    throw new JSONException("wrong class; expected .AuthenticationErrorResponse");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("description")) {
                        temp.setCode(asString(v.get(i)));
                    } else if (currentKey.equals("name")) {
                        temp.setTitle(asString(v.get(i)));
                    } else if (currentKey.equals("version")) {
                        temp.setVersion(parseVersion(v.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                logError("getAuthenticationErrorResponseFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a DispatchNotificationResponse into a ZoneSyncResponse: the response message, the
     * "success" flag and the version.
     */
    public ZoneSyncResponse parseDispatchNotificationResponse(JSONObject inputJSON) {
        ZoneSyncResponse returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (ZoneSyncResponse) getReferencedObject(inputJSON);
        } else {
            ZoneSyncResponse temp = new ZoneSyncResponse();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".DispatchNotificationResponse"))) {
                    throw new JSONException("wrong class; expected .DispatchNotificationResponse");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("responseMessage")) {
                        temp.setResponseMessage(asString(v.get(i)));
                    } else if (currentKey.equals("success")) {
                        // getBoolean also accepts the strings "true" and "false" in any case; any
                        // other value throws and ends the loop with the later keys unset.
                        temp.setSuccess(v.getBoolean(i));
                    } else if (currentKey.equals("version")) {
                        temp.setVersion(parseVersion(v.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                logError("getDispatchNotificationResponseFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes an AuthenticationSuccessResponse into a NamedEntity whose name is the "message"
     * value, plus the version.
     */
    public NamedEntity parseAuthenticationSuccessResponse(JSONObject inputJSON) {
        NamedEntity returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (NamedEntity) getReferencedObject(inputJSON);
        } else {
            NamedEntity temp = new NamedEntity();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".AuthenticationSuccessResponse"))) {
                    throw new JSONException("wrong class; expected .AuthenticationSuccessResponse");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("message")) {
                        temp.setName(asString(v.get(i)));
                    } else if (currentKey.equals("version")) {
                        temp.setVersion(parseVersion(v.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                logError("getAuthenticationSuccessResponseFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a RulesResponse: the rule set under "rulesSet", decoded into a Region, and the
     * version. From here the decode descends through the rule set into rules, filters, fences,
     * geometries and actions, all sharing one reference map.
     */
    public RulesResponse parseRulesResponse(JSONObject inputJSON) {
        RulesResponse returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (RulesResponse) getReferencedObject(inputJSON);
        } else {
            RulesResponse temp = new RulesResponse();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".RulesResponse"))) {
                    throw new JSONException("wrong class; expected .RulesResponse");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("rulesSet")) {
                        temp.setRuleSet(parseRuleSet(v.getJSONObject(i)));
                    } else if (currentKey.equals("version")) {
                        temp.setVersion(parseVersion(v.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                logError("getRulesResponseFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a date range into a TimeRange: "start" is epoch milliseconds turned into a Date, and
     * "interval" is a double passed to setEnd.
     */
    public TimeRange parseDateRange(JSONObject inputJSON) {
        TimeRange returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (TimeRange) getReferencedObject(inputJSON);
        } else {
            TimeRange temp = new TimeRange();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".DateRange"))) {
                    throw new JSONException("wrong class; expected .DateRange");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("interval")) {
                        temp.setEnd(v.getDouble(i));
                    } else if (currentKey.equals("start")) {
                        // Here "start" is a plain number, not a nested object as in the calendar
                        // and daily ranges, so a nested object under this key makes getLong throw.
                        temp.setStart(new Date(v.getLong(i)));
                    }
                }
            } catch (Exception e) {
                logError("getDateRangeFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a rule set into a Region: its ID, its validity period, an optional area geometry,
     * and the set of rules, each decoded into an Itinerary.
     */
    public Region parseRuleSet(JSONObject inputJSON) {
        Region returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (Region) getReferencedObject(inputJSON);
        } else {
            Region temp = new Region();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".RuleSet"))) {
                    throw new JSONException("wrong class; expected .RuleSet");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("teardownActions")) {
                        // not parsed
                    } else if (currentKey.equals("ID")) {
                        temp.setID(asString(v.get(i)));
                    } else if (currentKey.equals("setupActions")) {
                        // not parsed
                    } else if (currentKey.equals("validDateRange")) {
                        temp.setPeriod(parseDateRange(v.getJSONObject(i)));
                    } else if (currentKey.equals("validArea")) {
                        // The area may be JSON null; the check keeps getJSONObject from throwing
                        // and cutting off the keys after it.
                        if (!(v.isNull(i))) {
                            temp.setShape(parseGeometry(v.getJSONObject(i)));
                        }
                    } else if (currentKey.equals("rules")) {
                        // A HashSet keeps one entry per equal element, so two rule entries that
                        // are back-references to the same "r" id become a single Itinerary; the
                        // order of the rules is not kept.
                        HashSet<Itinerary> rules = new HashSet<>();
                        JSONArray elementArray = v.getJSONObject(i).getJSONArray("d");
                        for (int j = 0; j < elementArray.length(); j++) {
                            rules.add(parseRule(elementArray.getJSONObject(j)));
                        }
                        temp.setItineraries(rules);
                    }
                }
            } catch (Exception e) {
                logError("getRuleSetFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a rule into an Itinerary: its name, its description as the label, the filter tree as
     * the schedule, and the list of actions as its steps.
     */
    public Itinerary parseRule(JSONObject inputJSON) {
        Itinerary returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (Itinerary) getReferencedObject(inputJSON);
        } else {
            Itinerary temp = new Itinerary();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".Rule"))) {
                    throw new JSONException("wrong class; expected .Rule");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("name")) {
                        temp.setName(asString(v.get(i)));
                    } else if (currentKey.equals("description")) {
                        temp.setLabel(asString(v.get(i)));
                    } else if (currentKey.equals("filter")) {
                        // parseFilter returns null for an unknown filter class, so the schedule
                        // can end up null.
                        temp.setSchedule(parseFilter(v.getJSONObject(i)));
                    } else if (currentKey.equals("actions")) {
                        ArrayList<Trigger> actions = new ArrayList<>();
                        JSONArray elementArray = v.getJSONObject(i).getJSONArray("d");
                        for (int j = 0; j < elementArray.length(); j++) {
                            // This list keeps order and repeats, and an action whose class
                            // parseAction does not know adds a null entry.
                            actions.add(parseAction(elementArray.getJSONObject(j)));
                        }
                        temp.setSteps(actions);
                    }
                }
            } catch (Exception e) {
                logError("getRuleFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a ZoneCheckInOutAction into a SettingsAction: "checkOut" sets active,
     * "notifyApplication" sets visible, "suppressionSeconds" is passed to setDistance, plus the
     * zone id, name and description.
     */
    public SettingsAction parseZoneCheckInOutAction(JSONObject inputJSON) {
        SettingsAction returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (SettingsAction) getReferencedObject(inputJSON);
        } else {
            SettingsAction temp = new SettingsAction();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".ZoneCheckInOutAction"))) {
                    throw new JSONException("wrong class; expected .ZoneCheckInOutAction");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("checkOut")) {
                        temp.setActive(v.getBoolean(i));
                    } else if (currentKey.equals("notifyApplication")) {
                        temp.setVisible(v.getBoolean(i));
                    } else if (currentKey.equals("suppressRules")) {
                        // The inner try lets a bad suppressRules value be logged while the loop
                        // goes on to the remaining keys, instead of ending the whole action.
                        try {
                            JSONArray elementArray = v.getJSONObject(i).getJSONArray("d");
                            for (int j = 0; j < elementArray.length(); j++) {
                                // parsed for reference registration only; the result is not kept
                                parseRule(elementArray.getJSONObject(j));
                            }
                        } catch (Exception e) {
                            logError("getZoneCheckInOutActionFromJSON(): " + e.toString() + "> " + inputJSON.toString());
                        }
                    } else if (currentKey.equals("suppressionSeconds")) {
                        temp.setDistance(v.getDouble(i));
                    } else if (currentKey.equals("zoneId")) {
                        temp.setZoneId(asString(v.get(i)));
                    } else if (currentKey.equals("zoneName")) {
                        temp.setZoneName(asString(v.get(i)));
                    } else if (currentKey.equals("zoneDescription")) {
                        temp.setZoneDescription(asString(v.get(i)));
                    }
                }
            } catch (Exception e) {
                logError("getZoneCheckInOutActionFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Picks one of six action parsers by the class suffix in "c". An unknown class is logged and
     * gives null, and parseRule keeps that null in its list.
     */
    public TriggerRecord parseAction(JSONObject inputJSON) {
        TriggerRecord returnedResult = null;
        if (hasReference(inputJSON)) {
            returnedResult = (TriggerRecord) getReferencedObject(inputJSON);
        } else {
            try {
                String className = inputJSON.getString("c");
                if (className.endsWith(".MessageAction")) {
                    returnedResult = parseMessageAction(inputJSON);
                } else if (className.endsWith(".SoundAction")) {
                    returnedResult = parseSoundAction(inputJSON);
                } else if (className.endsWith(".VibrationAction")) {
                    returnedResult = parseVibrationAction(inputJSON);
                } else if (className.endsWith(".URLAction")) {
                    returnedResult = parseUrlAction(inputJSON);
                } else if (className.endsWith(".ZoneCheckInOutAction")) {
                    returnedResult = parseZoneCheckInOutAction(inputJSON);
                } else if (className.endsWith(".ApplicationNotificationAction")) {
                    returnedResult = parseApplicationNotificationAction(inputJSON);
                } else {
                    throw new JSONException("unknown action " + className);
                }
            } catch (Exception e) {
                logError("getActionFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a VibrationAction into an EmptyAction with its ID, description and "actionName" as
     * label; sound, URL and message actions read the same three keys.
     */
    public EmptyAction parseVibrationAction(JSONObject inputJSON) {
        EmptyAction returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (EmptyAction) getReferencedObject(inputJSON);
        } else {
            EmptyAction temp = new EmptyAction();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".VibrationAction"))) {
                    throw new JSONException("wrong class; expected .VibrationAction");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("ID")) {
                        temp.setID(asString(v.get(i)));
                    } else if (currentKey.equals("description")) {
                        temp.setDescription(asString(v.get(i)));
                    } else if (currentKey.equals("actionName")) {
                        temp.setLabel(asString(v.get(i)));
                    }
                }
            } catch (Exception e) {
                logError("getVibrationActionFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes an ApplicationNotificationAction into a ParametersAction: the shared ID, description
     * and label keys plus a string-to-string parameter map taken from "customData".
     */
    public ParametersAction parseApplicationNotificationAction(JSONObject inputJSON) {
        ParametersAction returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (ParametersAction) getReferencedObject(inputJSON);
        } else {
            ParametersAction temp = new ParametersAction();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".ApplicationNotificationAction"))) {
                    throw new JSONException("wrong class; expected .ApplicationNotificationAction");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("ID")) {
                        temp.setID(asString(v.get(i)));
                    } else if (currentKey.equals("description")) {
                        temp.setDescription(asString(v.get(i)));
                    } else if (currentKey.equals("actionName")) {
                        temp.setLabel(asString(v.get(i)));
                    } else if (currentKey.equals("customData")) {
                        // A JSON null customData leaves the parameters as they were; a present one
                        // replaces them entirely.
                        if (!(v.isNull(i))) {
                            try {
                                Map<String, String> customData = new HashMap<>();
                                // customData has its own "d" with parallel "k" and "v" arrays. The
                                // loop runs over k, and getString turns numbers and booleans into
                                // text, so a value 5 becomes "5"; a key that appears twice keeps
                                // its last value.
                                JSONObject customDData = v.getJSONObject(i).getJSONObject("d");
                                JSONArray customDVArray = customDData
                                        .getJSONArray("v");
                                JSONArray customDKArray = customDData
                                        .getJSONArray("k");
                                for (int arrayCounter = 0; arrayCounter < customDKArray
                                        .length(); arrayCounter++) {
                                    customData.put(customDKArray.getString(arrayCounter),
                                            customDVArray.getString(arrayCounter));
                                }
                                temp.setParameters(customData);
                            } catch (Exception e) {
                                logError("getApplicationNotificationActionFromJSON():" + "Customdata "
                                        + e.toString() + "> " + inputJSON.toString());
                                // Any failure inside the map, such as v being shorter than k,
                                // discards the partial map and sets the parameters to null; the
                                // outer loop then carries on with the next key.
                                temp.setParameters(null);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                logError("getApplicationNotificationActionFromJSON(): " + e.toString() + "> "
                        + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a URLAction into a UrlAction: the shared action keys plus the "url" string.
     */
    public UrlAction parseUrlAction(JSONObject inputJSON) {
        UrlAction returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (UrlAction) getReferencedObject(inputJSON);
        } else {
            UrlAction temp = new UrlAction();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".URLAction"))) {
                    throw new JSONException("wrong class; expected .URLAction");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("ID")) {
                        temp.setID(asString(v.get(i)));
                    } else if (currentKey.equals("description")) {
                        temp.setDescription(asString(v.get(i)));
                    } else if (currentKey.equals("actionName")) {
                        temp.setLabel(asString(v.get(i)));
                    } else if (currentKey.equals("url")) {
                        temp.setUrl(asString(v.get(i)));
                    }
                }
            } catch (Exception e) {
                logError("getURLActionFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a SoundAction into a PlainAction using only the shared ID, description and label
     * keys.
     */
    public PlainAction parseSoundAction(JSONObject inputJSON) {
        PlainAction returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (PlainAction) getReferencedObject(inputJSON);
        } else {
            PlainAction temp = new PlainAction();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".SoundAction"))) {
                    throw new JSONException("wrong class; expected .SoundAction");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("ID")) {
                        temp.setID(asString(v.get(i)));
                    } else if (currentKey.equals("description")) {
                        temp.setDescription(asString(v.get(i)));
                    } else if (currentKey.equals("actionName")) {
                        temp.setLabel(asString(v.get(i)));
                    }
                }
            } catch (Exception e) {
                logError("getSoundActionFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a MessageAction: the shared action keys plus title and message, with "iconUrl"
     * stored as the tag.
     */
    public MessageAction parseMessageAction(JSONObject inputJSON) {
        MessageAction returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (MessageAction) getReferencedObject(inputJSON);
        } else {
            MessageAction temp = new MessageAction();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".MessageAction"))) {
                    throw new JSONException("wrong class; expected .MessageAction");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("ID")) {
                        temp.setID(asString(v.get(i)));
                    } else if (currentKey.equals("description")) {
                        temp.setDescription(asString(v.get(i)));
                    } else if (currentKey.equals("actionName")) {
                        temp.setLabel(asString(v.get(i)));
                    } else if (currentKey.equals("title")) {
                        temp.setTitle(asString(v.get(i)));
                    } else if (currentKey.equals("iconUrl")) {
                        temp.setTag(asString(v.get(i)));
                    } else if (currentKey.equals("message")) {
                        temp.setMessage(asString(v.get(i)));
                    }
                }
            } catch (Exception e) {
                logError("getMessageActionFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a CompositeFilter into a CompositeRule: the filter's id, name and description, an
     * operator number decoded by intToLogicalOperator, and the child filters. Children go back
     * through parseFilter, so composites nest to any depth. Because this rule is stored before its
     * children are read, a child that is a back-reference to this rule's "r" id resolves to this
     * rule instead of recursing without end.
     */
    public CompositeRule parseCompositeFilter(JSONObject inputJSON) {
        CompositeRule returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (CompositeRule) getReferencedObject(inputJSON);
        } else {
            CompositeRule temp = new CompositeRule();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".CompositeFilter"))) {
                    throw new JSONException("wrong class; expected .CompositeFilter");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("id")) {
                        temp.setCacheKey(asString(v.get(i)));
                    } else if (currentKey.equals("description")) {
                        temp.setDescription(asString(v.get(i)));
                    } else if (currentKey.equals("name")) {
                        temp.setName(asString(v.get(i)));
                    } else if (currentKey.equals("operator")) {
                        temp.setOperator(intToLogicalOperator(v.getInt(i)));
                    } else if (currentKey.equals("filters")) {
                        // Child order is not kept, equal children collapse to one, and any number
                        // of unknown child filters, each decoded as null, count as a single null
                        // element.
                        HashSet<Rule> filters = new HashSet<>();
                        JSONArray elementArray = v.getJSONObject(i).getJSONArray("d");
                        for (int j = 0; j < elementArray.length(); j++) {
                            filters.add(parseFilter(elementArray.getJSONObject(j)));
                        }
                        temp.setRules(filters);
                    }
                }
            } catch (Exception e) {
                logError("getCompositeFilterFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a PercentageCrossedFilter into a PercentageDwellRule: "timeOutSeconds" as a long
     * passed to setDuration, "percentage" as a double, the usual id, name and description, and a
     * set of child filters handled as in parseCompositeFilter.
     */
    public PercentageDwellRule parsePercentageCrossedFilter(JSONObject inputJSON) {
        PercentageDwellRule returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (PercentageDwellRule) getReferencedObject(inputJSON);
        } else {
            PercentageDwellRule temp = new PercentageDwellRule();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".PercentageCrossedFilter"))) {
                    throw new JSONException("wrong class; expected .PercentageCrossedFilter");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("id")) {
                        temp.setCacheKey(asString(v.get(i)));
                    } else if (currentKey.equals("timeOutSeconds")) {
                        // getLong cuts off a fractional part, so 90.5 is stored as 90.
                        temp.setDuration(v.getLong(i));
                    } else if (currentKey.equals("percentage")) {
                        temp.setPercentage(v.getDouble(i));
                    } else if (currentKey.equals("description")) {
                        temp.setDescription(asString(v.get(i)));
                    } else if (currentKey.equals("name")) {
                        temp.setName(asString(v.get(i)));
                    } else if (currentKey.equals("filters")) {
                        HashSet<Rule> filters = new HashSet<>();
                        JSONArray elementArray = v.getJSONObject(i).getJSONArray("d");
                        for (int j = 0; j < elementArray.length(); j++) {
                            filters.add(parseFilter(elementArray.getJSONObject(j)));
                        }
                        temp.setRules(filters);
                    }
                }
            } catch (Exception e) {
                logError("getPercentageCrossedFilterFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Dispatches on the class suffix in "c" to one of seven filter parsers. Each suffix starts
     * with a dot, so ".DateRangeFilter" does not catch "CalendarDateRangeFilter" and the order of
     * the tests does not matter. An unknown class is logged and gives null.
     */
    public Rule parseFilter(JSONObject inputJSON) {
        Rule returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (Rule) getReferencedObject(inputJSON);
        } else {
            returnedResult = null;
            try {
                String className = inputJSON.getString("c");
                if (className.endsWith(".FenceFilter")) {
                    returnedResult = parseFenceFilter(inputJSON);
                } else if (className.endsWith(".BeaconFilter")) {
                    returnedResult = parseBeaconFilter(inputJSON);
                } else if (className.endsWith(".PercentageCrossedFilter")) {
                    returnedResult = parsePercentageCrossedFilter(inputJSON);
                } else if (className.endsWith(".CompositeFilter")) {
                    returnedResult = parseCompositeFilter(inputJSON);
                } else if (className.endsWith(".TimeOfDayRangeFilter")) {
                    returnedResult = parseTimeOfDayRangeFilter(inputJSON);
                } else if (className.endsWith(".DateRangeFilter")) {
                    returnedResult = parseDateRangeFilter(inputJSON);
                } else if (className.endsWith(".CalendarDateRangeFilter")) {
                    returnedResult = parseCalendarDateRangeFilter(inputJSON);
                } else {
                    throw new JSONException("unknown filter " + className);
                }
            } catch (Exception e) {
                logError("getFilterFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a FenceFilter into a FenceTrigger: its id as cache key, name, description and the
     * nested Fence.
     */
    public FenceTrigger parseFenceFilter(JSONObject inputJSON) {
        FenceTrigger returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (FenceTrigger) getReferencedObject(inputJSON);
        } else {
            FenceTrigger temp = new FenceTrigger();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".FenceFilter"))) {
                    throw new JSONException("wrong class; expected .FenceFilter");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("id")) {
                        temp.setCacheKey(asString(v.get(i)));
                    } else if (currentKey.equals("fence")) {
                        // A fence shared by several filters arrives as a back-reference and
                        // resolves to one Fence object.
                        temp.setFence(parseFence(v.getJSONObject(i)));
                    } else if (currentKey.equals("description")) {
                        temp.setDescription(asString(v.get(i)));
                    } else if (currentKey.equals("name")) {
                        temp.setName(asString(v.get(i)));
                    }
                }
            } catch (Exception e) {
                logError("getFenceFilterFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a Fence: string colour, name, description, ID and application id, the nested
     * geometry, and an optional accuracy number.
     */
    public Fence parseFence(JSONObject inputJSON) {
        Fence returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (Fence) getReferencedObject(inputJSON);
        } else {
            Fence temp = new Fence();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".Fence"))) {
                    throw new JSONException("wrong class; expected .Fence");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("color")) {
                        temp.setColor(asString(v.get(i)));
                    } else if (currentKey.equals("description")) {
                        temp.setDescription(asString(v.get(i)));
                    } else if (currentKey.equals("name")) {
                        temp.setName(asString(v.get(i)));
                    } else if (currentKey.equals("ID")) {
                        temp.setID(asString(v.get(i)));
                    } else if (currentKey.equals("applicationId")) {
                        temp.setApplicationId(asString(v.get(i)));
                    } else if (currentKey.equals("geometry")) {
                        // parseGeometry returns null for an unknown shape class, which leaves the
                        // fence with a null geometry.
                        temp.setGeometry(parseGeometry(v.getJSONObject(i)));
                    } else if (currentKey.equals("accuracy")) {
                        // A JSON null accuracy leaves the fence's accuracy as it was; a number
                        // goes through intToFenceAccuracy, where anything but 0 means High.
                        if (!(v.isNull(i))) {
                            temp.setAccuracy(intToFenceAccuracy(v.getInt(i)));
                        }
                    }
                }
            } catch (Exception e) {
                logError("getFenceFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Picks the polygon, circle, bounding box or line string parser by the class suffix in "c";
     * any other class is logged and gives null. A shape already seen under the same "r" id comes
     * back as the cached instance.
     */
    public Geometry parseGeometry(JSONObject inputJSON) {
        Geometry returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (Geometry) getReferencedObject(inputJSON);
        } else {
            returnedResult = null;
            try {
                String className = inputJSON.getString("c");
                if (className.endsWith(".Polygon")) {
                    returnedResult = parsePolygon(inputJSON);
                } else if (className.endsWith(".Circle")) {
                    returnedResult = parseCircle(inputJSON);
                } else if (className.endsWith(".BoundingBox")) {
                    returnedResult = parseBoundingBox(inputJSON);
                } else if (className.endsWith(".LineString")) {
                    returnedResult = parseLineString(inputJSON);
                } else {
                    throw new JSONException("unknown geometry " + className);
                }
            } catch (Exception e) {
                logError("getGeometryFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }

    /**
     * Decodes a BoundingBox from its "northEast" and "southWest" corner points.
     */
    public BoundingBox parseBoundingBox(JSONObject inputJSON) {
        BoundingBox returnedResult;
        if (hasReference(inputJSON)) {
            returnedResult = (BoundingBox) getReferencedObject(inputJSON);
        } else {
            BoundingBox temp = new BoundingBox();
            storeReference(temp, inputJSON);
            returnedResult = temp;
            try {
                if (!(inputJSON.getString("c").endsWith(".BoundingBox"))) {
                    throw new JSONException("wrong class; expected .BoundingBox");
                }
                JSONObject jsonObject = inputJSON.getJSONObject("d");
                JSONArray v = jsonObject.getJSONArray("v");
                JSONArray k = jsonObject.getJSONArray("k");
                for (int i = 0; i < v.length(); i++) {
                    String currentKey = k.getString(i);
                    if (currentKey.equals("northEast")) {
                        // Each corner is a full point object or a back-reference to one; a corner
                        // that is absent leaves that side unset.
                        temp.setNorthEast(parsePoint(v.getJSONObject(i)));
                    } else if (currentKey.equals("southWest")) {
                        temp.setSouthWest(parsePoint(v.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                logError("getBoundingBoxFromJSON(): " + e.toString() + "> " + inputJSON.toString());
            }
        }
        return returnedResult;
    }
}
