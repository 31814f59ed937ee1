/*
 * Stand-in for the location SDK's backend, the one POST URL (https://api.example/v1/ by default) that
 * ApiRequestThread sends authentication, rules, check-in/out and data-log requests to; the real one
 * cannot be had here. It serves HTTPS on 127.0.0.1 with a certificate made at start with the JDK's
 * keytool, which the JVM trusts through the javax.net.ssl.trustStore setting (trustCertificate()).
 * Each request is read with the project's JsonModelCodec; the credentials are checked against the
 * data file (stubs/sdk-backend.json), rules are the data file's zones (fences and beacons) near the device, and the
 * check-ins, check-outs and data logs received are recorded.
 */
package au.com.melmeren.point.net.engine;

import au.com.melmeren.application.model.action.timed.CheckInAction;
import au.com.melmeren.application.model.action.timed.CheckOutAction;
import au.com.melmeren.application.model.action.timed.TimedAction;
import au.com.melmeren.model.geo.Location;
import au.com.melmeren.util.Version;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStandIn {

    private static final String PASSWORD = "standin";
    private static File keyStore, trustStore;

    private final JSONObject data;
    private HttpsServer server;

    /** Short class names of the requests received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<CheckInAction> checkIns = new CopyOnWriteArrayList<>();
    public final List<CheckOutAction> checkOuts = new CopyOnWriteArrayList<>();
    public final List<JSONObject> dataLogs = new CopyOnWriteArrayList<>();

    public BackendStandIn(JSONObject data) {
        this.data = data;
    }

    public static JSONObject load(File dataFile) throws IOException, JSONException {
        return new JSONObject(new String(readAll(new FileInputStream(dataFile)), "UTF-8"));
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the URL to give the SDK. */
    public String start(int port) throws Exception {
        makeCertificate();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(keyStore), PASSWORD.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Makes this JVM's TLS clients trust the stand-in's certificate (and only it). */
    public static void trustCertificate() throws Exception {
        makeCertificate();
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** A self-signed key for 127.0.0.1 by keytool, and a trust store holding its certificate. */
    private static synchronized void makeCertificate() throws Exception {
        if (keyStore != null) {
            return;
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "sdk-backend-" + System.nanoTime());
        dir.mkdirs();
        File key = new File(dir, "key.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", key.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(key), PASSWORD.toCharArray());
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, null);
        ts.setCertificateEntry("standin", ks.getCertificate("standin"));
        File trust = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trust)) {
            ts.store(out, PASSWORD.toCharArray());
        }
        trustStore = trust;
        keyStore = key;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            body = answer(new JSONObject(new String(readAll(exchange.getRequestBody()), "UTF-8"))).toString().getBytes("UTF-8");
        } catch (Exception e) {
            body = failure("Bad request: " + e).toString().getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to one request, by its class ("c"). */
    JSONObject answer(JSONObject request) throws JSONException {
        JsonModelCodec codec = new JsonModelCodec();
        String kind = request.getString("c");
        requests.add(kind.substring(kind.lastIndexOf('.') + 1));
        JSONObject fields = fields(request);
        boolean auth = kind.endsWith(".AuthenticationRequest");

        if (!isKnown(fields(fields.getJSONObject("credentials")))) {
            return auth ? response("AuthenticationErrorResponse", "name", "AuthenticationError",
                    "description", "Unknown API key, package or user") : failure("Not authenticated");
        }
        Version version = codec.parseVersion(fields.getJSONObject("version"));
        String[] minimum = data.optString("minimumSdkVersion", "0.0.0").split("\\.");
        if (compare(version, minimum) < 0) {
            return failure("SDK version " + version.getMajor() + "." + version.getMinor() + " is no longer supported");
        }

        if (auth) {
            return response("AuthenticationSuccessResponse", "message", "Authenticated");
        } else if (kind.endsWith(".RulesRequest")) {
            Location position = codec.parseLocation(fields.getJSONObject("currentDevicePosition"));
            return rules(position.getPoint().getLatitude(), position.getPoint().getLongitude());
        } else if (kind.endsWith(".DispatchNotificationRequest")) {
            JSONArray items = fields.getJSONObject("notifications").getJSONArray("d");
            for (int i = 0; i < items.length(); i++) {
                TimedAction action = codec.parseNotification(items.getJSONObject(i));
                if (action instanceof CheckInAction) {
                    checkIns.add((CheckInAction) action);
                } else if (action instanceof CheckOutAction) {
                    checkOuts.add((CheckOutAction) action);
                }
            }
            return response("DispatchNotificationResponse", "responseMessage", "Received", "success", true);
        } else if (kind.endsWith(".DataLogRequest")) {
            dataLogs.add(fields.getJSONObject("remoteDeviceDataLogEntry"));
            return response("DataLogSuccessResponse");
        }
        return failure("Unknown request " + kind);
    }

    private boolean isKnown(JSONObject credentials) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("apiKey").equals(credentials.optString("apiKey"))
                    && account.getString("packageName").equals(credentials.optString("packageName"))
                    && account.getString("userName").equals(credentials.optString("userName"))) {
                return true;
            }
        }
        return false;
    }

    /** The rule set of the zones with a fence within the data file's radius of the device. */
    private JSONObject rules(double latitude, double longitude) throws JSONException {
        double radius = data.getDouble("radius");
        JSONArray zones = data.getJSONArray("zones");
        JSONArray rules = new JSONArray();
        for (int i = 0; i < zones.length(); i++) {
            JSONObject zone = zones.getJSONObject(i);
            JSONArray fences = zone.optJSONArray("fences") == null ? new JSONArray() : zone.getJSONArray("fences");
            JSONArray beacons = zone.optJSONArray("beacons") == null ? new JSONArray() : zone.getJSONArray("beacons");
            JSONArray filters = new JSONArray();
            boolean near = false;
            for (int j = 0; j < beacons.length(); j++) {
                JSONObject beacon = beacons.getJSONObject(j);
                near |= distance(latitude, longitude, beacon.getDouble("latitude"), beacon.getDouble("longitude")) <= radius;
                JSONObject location = object("model.geo.Location", "point", point(beacon.getDouble("latitude"), beacon.getDouble("longitude")),
                        "altitude", 0, "accuracy", 0, "altitudeAccuracy", 0);
                // the farthest proximity that counts: 1 Immediate, 2 Near, 3 Far (default)
                filters.put(object("rule.BeaconFilter", "id", beacon.getString("id"), "name", beacon.getString("name"), "proximity", beacon.optInt("proximity", 3),
                        "beacon", object("model.beacon.Beacon", "ID", beacon.getString("id"), "name", beacon.getString("name"),
                                "macAddress", beacon.getString("macAddress"), "txPower", beacon.getInt("txPower"),
                                "range", beacon.getInt("range"), "location", location)));
            }
            for (int j = 0; j < fences.length(); j++) {
                JSONObject fence = fences.getJSONObject(j);
                JSONArray points = fence.has("circle") ? new JSONArray().put(fence.getJSONObject("circle"))
                        : fence.getJSONArray("polygon");
                JSONArray vertices = new JSONArray();
                for (int p = 0; p < points.length(); p++) {
                    JSONObject point = points.getJSONObject(p);
                    near |= distance(latitude, longitude, point.getDouble("latitude"), point.getDouble("longitude"))
                            - point.optDouble("radius", 0) <= radius;
                    vertices.put(point(point.getDouble("latitude"), point.getDouble("longitude")));
                }
                JSONObject geometry = fence.has("circle")
                        ? object("model.geo.Circle", "center", vertices.get(0), "radius", fence.getJSONObject("circle").getDouble("radius"))
                        : object("model.geo.Polygon", "vertices", collection("java.util.ArrayList", vertices));
                filters.put(object("rule.FenceFilter", "id", fence.getString("id"), "fence",
                        object("model.geo.Fence", "ID", fence.getString("id"), "name", fence.getString("name"),
                                "geometry", geometry, "accuracy", 1)));
            }
            if (near) {
                rules.put(rule(zone, filters));
            }
        }
        JSONObject ruleSet = object("rule.RuleSet", "ID", "rules-" + System.currentTimeMillis(),
                "validDateRange", object("schedule.DateRange", "start", System.currentTimeMillis(), "interval", data.getDouble("refreshSeconds")),
                "validArea", object("model.geo.Circle", "center", point(latitude, longitude), "radius", radius),
                "rules", collection("java.util.HashSet", rules));
        return response("RulesResponse", "rulesSet", ruleSet);
    }

    private JSONObject rule(JSONObject zone, JSONArray filters) throws JSONException {
        JSONArray actions = new JSONArray();
        // "zoneAction": false gives a rule of actions only (such as an offer's message), with no zone to check into
        if (zone.optBoolean("zoneAction", true)) actions.put(object("action.ZoneCheckInOutAction", "zoneId", zone.getString("id"), "zoneName", zone.getString("name"),
                "zoneDescription", zone.optString("description", ""), "checkOut", zone.optBoolean("checkOut", false),
                "notifyApplication", zone.has("customData"), "suppressionSeconds", zone.optDouble("suppressionSeconds", 0)));
        if (zone.has("customData")) {
            JSONObject customData = zone.getJSONObject("customData");
            JSONArray k = new JSONArray(), v = new JSONArray();
            for (Iterator<String> keys = customData.keys(); keys.hasNext(); ) {
                String key = keys.next();
                k.put(key);
                v.put(customData.getString(key));
            }
            actions.put(object("action.ApplicationNotificationAction", "ID", zone.getString("id") + "-app",
                    "customData", new JSONObject().put("c", "java.util.HashMap").put("d", new JSONObject().put("k", k).put("v", v))));
        }
        if (zone.has("message")) {
            actions.put(object("action.MessageAction", "ID", zone.getString("id") + "-message",
                    "title", zone.getJSONObject("message").getString("title"), "message", zone.getJSONObject("message").getString("message")));
        }
        if (zone.has("url")) {
            actions.put(object("action.URLAction", "ID", zone.getString("id") + "-url", "url", zone.getString("url")));
        }
        JSONObject filter = filters.length() == 1 ? filters.getJSONObject(0)
                : object("rule.CompositeFilter", "id", zone.getString("id"), "operator", 1, "filters", collection("java.util.HashSet", filters));
        return object("rule.Rule", "name", zone.getString("name"), "description", zone.optString("description", ""),
                "filter", filter, "actions", collection("java.util.ArrayList", actions));
    }

    private static int compare(Version version, String[] minimum) {
        int[] have = {version.getMajor(), version.getMinor(), version.getPatch()};
        for (int i = 0; i < 3; i++) {
            int want = Integer.parseInt(minimum[i]);
            if (have[i] != want) {
                return have[i] < want ? -1 : 1;
            }
        }
        return 0;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The k/v fields of an object in the codec's wire form, as one object. */
    private static JSONObject fields(JSONObject object) throws JSONException {
        JSONObject d = object.getJSONObject("d");
        JSONArray k = d.getJSONArray("k"), v = d.getJSONArray("v");
        JSONObject fields = new JSONObject();
        for (int i = 0; i < k.length(); i++) {
            fields.put(k.getString(i), v.get(i));
        }
        return fields;
    }

    private static JSONObject object(String type, Object... keysAndValues) throws JSONException {
        JSONArray k = new JSONArray(), v = new JSONArray();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            k.put(keysAndValues[i]);
            v.put(keysAndValues[i + 1]);
        }
        return new JSONObject().put("c", "au.com.melmeren." + type).put("d", new JSONObject().put("k", k).put("v", v));
    }

    private static JSONObject collection(String type, JSONArray items) throws JSONException {
        return new JSONObject().put("c", type).put("d", items);
    }

    private static JSONObject point(double latitude, double longitude) throws JSONException {
        return object("model.geo.Point", "latitude", latitude, "longitude", longitude);
    }

    private static JSONObject version(int major, int minor, int revision) throws JSONException {
        return object("util.Version", "major", major, "minor", minor, "revision", revision);
    }

    private static JSONObject response(String type, Object... keysAndValues) throws JSONException {
        Object[] all = new Object[keysAndValues.length + 2];
        System.arraycopy(keysAndValues, 0, all, 0, keysAndValues.length);
        all[keysAndValues.length] = "version";
        all[keysAndValues.length + 1] = version(1, 8, 0);
        return object("web.api.model." + type, all);
    }

    private static JSONObject failure(String reason) {
        try {
            return response("GenericFailureResponse", "name", "GenericFailure", "description", reason, "reason", reason);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Arguments: the data file, and the port (default 8443). */
    public static void main(String[] args) throws Exception {
        BackendStandIn backend = new BackendStandIn(load(new File(args.length > 0 ? args[0] : "stubs/sdk-backend.json")));
        String url = backend.start(args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("SDK backend stand-in at " + url + "; trust store " + trustStore + " (password " + PASSWORD + ")");
    }
}
