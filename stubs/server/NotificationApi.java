/*
 * Part of the stand-in for the LorviNix API server (see StubServer): push notifications. An install
 * sends its push token (/api/notification/token; the install is named by its x-lorvinix-uid
 * header) and reports what became of each notification it was sent, by the notification's id
 * (/api/notification/status/{id}: received, opened, dismissed).
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationApi {

    private final StubServer server;

    /** The push token of each install, by install id. */
    public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    /** The statuses reported for each notification, by its id, in the order they came. */
    public final Map<String, List<String>> statuses = new ConcurrentHashMap<String, List<String>>();

    public NotificationApi(StubServer server) {
        this.server = server;
        server.handle("/api/notification/token", this::token);
        server.handle("/api/notification/status/", this::status);
    }

    private void token(HttpExchange exchange) throws IOException {
        JsonObject device = server.gson.fromJson(StubServer.body(exchange), JsonObject.class);
        String install = exchange.getRequestHeaders().getFirst("x-lorvinix-uid");
        if (install == null || device == null || !device.has("token")) {
            server.error(exchange, 400, "The device could not be registered.");
        } else {
            tokens.put(install, device.get("token").getAsString());
            StubServer.reply(exchange, 200, "{}");
        }
    }

    private void status(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/api/notification/status/".length());
        JsonObject report = server.gson.fromJson(StubServer.body(exchange), JsonObject.class);
        if (id.isEmpty() || report == null || !report.has("status")) {
            server.error(exchange, 400, "Unknown notification status.");
        } else {
            statuses.computeIfAbsent(id, key -> new CopyOnWriteArrayList<String>()).add(report.get("status").getAsString());
            StubServer.reply(exchange, 200, "{}");
        }
    }
}
