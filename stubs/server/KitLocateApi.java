/*
 * Stand-in for the KitLocate SDK's server, which can't be had here: the part of its API that the
 * SDK's RestClient calls (RestClient.getServerUrl, system property kitlocate.server, points at
 * this machine's stub server). Registration checks the developer key like a licence server: it
 * always refuses, so no key passes it. The calls a device makes under its user id are served from
 * what the server keeps of that device (DEVICES): the update stores the device's fields, location
 * and events and answers with the server's configuration table (CONFIG) and the geofences it keeps;
 * the statistics are stored; the text protocol answers push requests for the server geofences,
 * sending each geofence's message to the device's push token, and takes debug requests; place
 * recognition groups the locations the device sent into the places it stayed at.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class KitLocateApi {

    public static final String BASE = "/kitlocate/";

    /**
     * The server geofences, one row each as the SDK stores them: server id, user id, latitude,
     * longitude, type, push radius, near radius, in count, in seconds, out count, out seconds,
     * trigger, default trigger, disposal, expiry, group, additional info (the message a push for
     * the geofence carries).
     */
    public static final List<JsonArray> GEOFENCES = new CopyOnWriteArrayList<JsonArray>();

    /**
     * The configuration the devices take from the server, one [id, value] row each: the path of the
     * text protocol (43) and its version (44).
     */
    public static final String[][] CONFIG = {{"43", "ComConnection/Text"}, {"44", "1"}};
    static final String CONFIG_VERSION = "1";

    /** Seconds a device waits before its next push request. */
    static final int PUSH_WAIT = 60;

    /** What the server keeps of each device, by its user id. */
    public static final Map<String, Device> DEVICES = new ConcurrentHashMap<String, Device>();

    public static final class Device {
        /** The fields of the device and app as last sent (AppName, PushToken, ...). */
        public final Map<String, String> fields = new ConcurrentHashMap<String, String>();
        public final List<JsonObject> locations = new CopyOnWriteArrayList<JsonObject>();
        /** The events sent with the updates (EventType, EventTime, EventParams). */
        public final List<JsonObject> events = new CopyOnWriteArrayList<JsonObject>();
        /** The statistics records (Type, Date, Content). */
        public final List<JsonObject> statistics = new CopyOnWriteArrayList<JsonObject>();
        /** The text protocol requests, split into their fields. */
        public final List<String[]> requests = new CopyOnWriteArrayList<String[]>();
        /** The pushes sent to the device's token, each the data the push carries. */
        public final List<Map<String, String>> pushes = new CopyOnWriteArrayList<Map<String, String>>();
    }

    public static Device device(String userId) {
        Device device = DEVICES.get(userId);
        if (device == null) {
            DEVICES.putIfAbsent(userId, new Device());
            device = DEVICES.get(userId);
        }
        return device;
    }

    public static void register(StubServer server) {
        server.handle(BASE + "ComConnection/Register", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request = request(exchange);
                // A negative status refuses the key; the SDK reads it as NO_PERMISSION.
                StubServer.reply(exchange, request != null ? 200 : 400, request != null && request.has("AppKey") ? "{\"Status\":-1}" : "{\"Status\":1}");
            }
        });
        server.handle(BASE + "ComConnection/Update", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request = request(exchange);
                if (request == null || !request.has("UserID")) {
                    StubServer.reply(exchange, request != null ? 200 : 400, "{\"Status\":1}");
                    return;
                }
                Device device = device(request.get("UserID").getAsString());
                for (Map.Entry<String, JsonElement> field : request.entrySet()) {
                    if (field.getValue().isJsonPrimitive()) {
                        device.fields.put(field.getKey(), field.getValue().getAsString());
                    }
                }
                if (request.has("Location")) {
                    device.locations.add(request.getAsJsonObject("Location"));
                }
                if (request.has("ImportantUpdates")) {
                    for (JsonElement event : request.getAsJsonArray("ImportantUpdates")) {
                        device.events.add(event.getAsJsonObject());
                    }
                }
                JsonObject data = new JsonObject();
                // Status 0 adds the rows to the device's configuration; it is sent only to a device
                // that holds another version.
                if (!request.has("GLBVersion") || !CONFIG_VERSION.equals(request.get("GLBVersion").getAsString())) {
                    JsonArray config = new JsonArray();
                    for (String[] row : CONFIG) {
                        JsonArray cells = new JsonArray();
                        cells.add(row[0]);
                        cells.add(row[1]);
                        config.add(cells);
                    }
                    data.add("GLB", section(0, CONFIG_VERSION, config));
                }
                // GEO status 1: the table is the whole list, so the device drops the server
                // geofences it had before storing it.
                JsonArray table = new JsonArray();
                for (JsonArray row : GEOFENCES) {
                    table.add(row);
                }
                data.add("GEO", section(1, String.valueOf(table.hashCode()), table));
                JsonObject reply = new JsonObject();
                reply.addProperty("Status", 0);
                reply.add("Data", data);
                StubServer.reply(exchange, 200, reply.toString());
            }
        });
        server.handle(BASE + "ComConnection/Statistics", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request = request(exchange);
                if (request == null || !request.has("userid") || !request.has("statistics")) {
                    StubServer.reply(exchange, 400, "{\"Status\":1}");
                    return;
                }
                Device device = device(request.get("userid").getAsString());
                for (JsonElement record : request.getAsJsonArray("statistics")) {
                    device.statistics.add(record.getAsJsonObject());
                }
                StubServer.reply(exchange, 200, "{\"Status\":0}");
            }
        });
        server.handle(BASE + "ComConnection/Text", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StubServer.reply(exchange, 200, "text/plain; charset=utf-8", text(StubServer.body(exchange)).getBytes("UTF-8"));
            }
        });
        server.handle(BASE + "Connection/KLPlaceRecognition", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request = request(exchange);
                if (request == null || !request.has("UserID") || !request.has("startTime") || !request.has("endTime")) {
                    StubServer.reply(exchange, 400, "{\"Status\":-1}");
                    return;
                }
                JsonObject data = new JsonObject();
                data.add("Result", places(device(request.get("UserID").getAsString()), request));
                JsonObject reply = new JsonObject();
                reply.addProperty("Status", 0);
                reply.add("Data", data);
                StubServer.reply(exchange, 200, reply.toString());
            }
        });
    }

    private static JsonObject section(int status, String version, JsonArray table) {
        JsonObject body = new JsonObject();
        body.addProperty("Version", version);
        body.add("Table", table);
        JsonObject section = new JsonObject();
        section.addProperty("Status", status);
        section.add("Data", body);
        return section;
    }

    /**
     * The text protocol: fields joined by "!=!=!=" (request type, user id, protocol version, then
     * the request's own fields); the reply repeats the type, then records joined by "!!@@!!" whose
     * cells are joined by "=-=-=-". A push request (latitude, longitude, accuracy, date, geofence
     * ids) is granted for the known geofences of a device with a push token: ACKACK, the seconds
     * to wait before the next one, then one record per geofence pushed (id, message).
     */
    static String text(String body) {
        String[] fields = body.split("!=!=!=", -1);
        if (fields.length < 3) {
            return "";
        }
        Device device = device(fields[1]);
        device.requests.add(fields);
        if (!"PUSHREQUEST".equals(fields[0])) {
            return fields[0] + "!=!=!=ACKACK=-=-=-0";
        }
        String token = device.fields.get("PushToken");
        StringBuilder pushed = new StringBuilder();
        for (String id : fields.length > 7 ? fields[7].split("=-=-=-") : new String[0]) {
            for (JsonArray row : GEOFENCES) {
                if (token != null && !token.isEmpty() && row.get(0).getAsString().equals(id)) {
                    Map<String, String> push = new LinkedHashMap<String, String>();
                    push.put("geofence", id);
                    push.put("message", row.get(16).getAsString());
                    device.pushes.add(push);
                    pushed.append("!!@@!!").append(id).append("=-=-=-").append(push.get("message"));
                }
            }
        }
        return fields[0] + "!=!=!=" + (pushed.length() > 0 ? "ACKACK" : "NACK") + "=-=-=-" + PUSH_WAIT + pushed;
    }

    /**
     * The places the device stayed at between startTime and endTime (seconds): runs of locations
     * within placeRadius meters (default 100) of the run's first one, with at least
     * minVerifications locations (default 1) over at least minTimeInPlace seconds (default 0).
     */
    static JsonArray places(Device device, JsonObject request) {
        long start = request.get("startTime").getAsLong() * 1000;
        long end = request.get("endTime").getAsLong() * 1000;
        double radius = request.has("placeRadius") ? request.get("placeRadius").getAsDouble() : 100;
        int minChecks = request.has("minVerifications") ? request.get("minVerifications").getAsInt() : 1;
        long minMillis = request.has("minTimeInPlace") ? request.get("minTimeInPlace").getAsLong() * 1000 : 0;
        List<JsonObject> visit = new ArrayList<JsonObject>();
        JsonArray places = new JsonArray();
        for (JsonObject location : device.locations) {
            long time = time(location);
            if (time < start || time > end) {
                continue;
            }
            if (!visit.isEmpty() && distance(visit.get(0), location) > radius) {
                addPlace(places, visit, minChecks, minMillis);
                visit.clear();
            }
            visit.add(location);
        }
        addPlace(places, visit, minChecks, minMillis);
        return places;
    }

    private static void addPlace(JsonArray places, List<JsonObject> visit, int minChecks, long minMillis) {
        if (visit.isEmpty() || visit.size() < minChecks || time(visit.get(visit.size() - 1)) - time(visit.get(0)) < minMillis) {
            return;
        }
        JsonObject place = new JsonObject();
        place.addProperty("Latitude", visit.get(0).get("Latitude").getAsDouble());
        place.addProperty("Longitude", visit.get(0).get("Longitude").getAsDouble());
        place.addProperty("TimeVisitedStart", visit.get(0).get("Time").getAsString());
        place.addProperty("TimeVisitedEnd", visit.get(visit.size() - 1).get("Time").getAsString());
        places.add(place);
    }

    private static long time(JsonObject location) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(location.get("Time").getAsString()).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** Great-circle distance in meters. */
    private static double distance(JsonObject from, JsonObject to) {
        double lat1 = Math.toRadians(from.get("Latitude").getAsDouble());
        double lat2 = Math.toRadians(to.get("Latitude").getAsDouble());
        double dLon = Math.toRadians(to.get("Longitude").getAsDouble() - from.get("Longitude").getAsDouble());
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject request(HttpExchange exchange) throws IOException {
        try {
            return JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
