package standin.ordering;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ordering server (the app's OIS_URL) and the promotion server
 * (StoreConstants.PromotionalUrl), which cannot be had here. Plain HTTP on 127.0.0.1, answering from a
 * JSON data file (customers, stores, promotions) and recording the receipts it is sent:
 * <pre>
 *   GET  /api/customers?ph=PHONE                      the customer, or 404
 *   GET  /api/customers/ID                            the customer, or 404
 *   POST /api/customers/ID/receipts/surveys           recorded
 *   POST /api/customers/PHONE/receipts/MSGID?dt=2     recorded
 *   GET  /api/locations?ll=LAT,LNG                    the stores, nearest first, distance in miles
 *   GET  /api/promotions/status/ID                    {"isEnabled":..., "message":...}, or 404
 * </pre>
 * Start: {@code java -cp <classpath> standin.ordering.OrderingServer PORT [DATA_FILE]}.
 */
public class OrderingServer {

    public static final String DEFAULT_DATA = "stubs/standin/ordering/ordering-data.json";

    private static final double EARTH_RADIUS_MILES = 3958.8;

    private final JsonObject data;
    private final HttpServer server;
    private final List<String> receipts = Collections.synchronizedList(new ArrayList<String>());

    public OrderingServer(int port, File dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(new java.io.FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/customers", this::customers);
        server.createContext("/api/locations", this::locations);
        server.createContext("/api/promotions/status/", this::promotion);
    }

    public OrderingServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to put into the OIS_URL setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The receipts posted so far, each as "METHOD path?query". */
    public List<String> receipts() {
        return new ArrayList<>(receipts);
    }

    private void customers(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String[] parts = path.split("/");   // "", api, customers, ID, receipts, ...
        if ("POST".equals(exchange.getRequestMethod()) && parts.length >= 5 && "receipts".equals(parts[4])) {
            receipts.add("POST " + path + (query == null ? "" : "?" + query));
            System.out.println("OrderingServer: receipt " + path);
            send(exchange, 200, "{}");
            return;
        }
        JsonObject customer = null;
        if (parts.length == 3 && query != null && query.startsWith("ph=")) {
            customer = find("phoneNumber", query.substring(3));
        } else if (parts.length == 4) {
            customer = find("id", parts[3]);
        }
        if (customer == null) {
            send(exchange, 404, "{\"message\":\"Customer not found\"}");
        } else {
            send(exchange, 200, customer.toString());
        }
    }

    private JsonObject find(String key, String value) {
        for (JsonElement element : data.getAsJsonArray("customers")) {
            JsonObject customer = element.getAsJsonObject();
            if (customer.has(key) && customer.get(key).getAsString().equals(value)) {
                return customer;
            }
        }
        return null;
    }

    private void locations(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        if (query == null || !query.startsWith("ll=") || query.substring(3).split(",").length != 2) {
            send(exchange, 400, "{\"message\":\"ll=lat,lng is required\"}");
            return;
        }
        String[] ll = query.substring(3).split(",");
        double lat = Double.parseDouble(ll[0]);
        double lng = Double.parseDouble(ll[1]);
        List<JsonObject> stores = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("stores")) {
            JsonObject store = element.getAsJsonObject().deepCopy();
            double miles = miles(lat, lng, store.get("latitude").getAsDouble(), store.get("longitude").getAsDouble());
            store.addProperty("locationId", store.get("id").getAsString());
            store.addProperty("label", store.get("name").getAsString());
            store.addProperty("address", store.get("line1").getAsString() + ", " + store.get("line2").getAsString());
            store.addProperty("distance", miles);
            stores.add(store);
        }
        stores.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        JsonArray nearestFirst = new JsonArray();
        for (JsonObject store : stores) {
            nearestFirst.add(store);
        }
        send(exchange, 200, nearestFirst.toString());
    }

    private void promotion(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/api/promotions/status/".length());
        JsonObject promotions = data.getAsJsonObject("promotions");
        if (promotions.has(id)) {
            send(exchange, 200, promotions.get(id).toString());
        } else {
            send(exchange, 404, "{\"message\":\"Promotion not found\"}");
        }
    }

    /** Great-circle distance in miles. */
    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        OrderingServer server = new OrderingServer(port, new File(args.length > 1 ? args[1] : DEFAULT_DATA)).start();
        System.out.println("OrderingServer on " + server.url());
    }
}
