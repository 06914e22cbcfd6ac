/*
 * Stand-in for the KitLocate SDK's server, which can't be had here: the part of its JSON API that
 * the SDK's RestClient calls (RestClient.getServerUrl, system property kitlocate.server, points at
 * this machine's stub server). Registration checks the developer key like a licence server: it
 * always refuses, so no key passes it. The update call of a device's user answers with the
 * geofences the server keeps, as the GEO section ServerSync reads.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KitLocateApi {

    public static final String BASE = "/kitlocate/";

    /**
     * The server geofences, one row each as the SDK stores them: server id, user id, latitude,
     * longitude, type, push radius, near radius, in count, in seconds, out count, out seconds,
     * trigger, default trigger, disposal, expiry, group, additional info.
     */
    public static final List<JsonArray> GEOFENCES = new CopyOnWriteArrayList<JsonArray>();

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
                // GEO status 1: the table is the whole list, so the device drops the server
                // geofences it had before storing it.
                JsonArray table = new JsonArray();
                for (JsonArray row : GEOFENCES) {
                    table.add(row);
                }
                JsonObject geo = new JsonObject();
                geo.addProperty("Version", String.valueOf(table.hashCode()));
                geo.add("Table", table);
                JsonObject section = new JsonObject();
                section.addProperty("Status", 1);
                section.add("Data", geo);
                JsonObject data = new JsonObject();
                data.add("GEO", section);
                JsonObject reply = new JsonObject();
                reply.addProperty("Status", 0);
                reply.add("Data", data);
                StubServer.reply(exchange, 200, reply.toString());
            }
        });
    }

    private static JsonObject request(HttpExchange exchange) throws IOException {
        try {
            return JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
