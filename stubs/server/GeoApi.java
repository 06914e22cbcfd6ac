/*
 * Part of the stand-in for the LorviNix API server (see StubServer): the geofences the app's
 * KitLocate callbacks report entering and leaving, under /api/geo/. The ids are kept with the
 * caller's session.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;

import ro.lorvinix.app.storage.request.ViewedIdsRequest;

public class GeoApi {

    private final StubServer server;

    public GeoApi(StubServer server) {
        this.server = server;
        server.handle("/api/geo/enter", exchange -> record(exchange, true));
        server.handle("/api/geo/exit", exchange -> record(exchange, false));
    }

    private void record(HttpExchange exchange, boolean enter) throws IOException {
        StubServer.Session session = StubServer.session(exchange);
        ViewedIdsRequest request = server.gson.fromJson(StubServer.body(exchange), ViewedIdsRequest.class);
        if (session == null) {
            server.error(exchange, 401, "Your session has expired.");
            return;
        }
        List<String> ids = enter ? session.geofencesEntered : session.geofencesLeft;
        if (request != null && request.ids != null) {
            ids.addAll(request.ids);
        }
        StubServer.reply(exchange, 200, "{}");
    }
}
