/*
 * Stand-in for the KitLocate SDK's server, which can't be had here: the part of its JSON API that
 * the SDK's RestClient calls (RestClient.getServerUrl, system property kitlocate.server, points at
 * this machine's stub server). Registration checks the developer key like a licence server: it
 * always refuses, so no key passes it.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class KitLocateApi {

    public static final String BASE = "/kitlocate/";

    public static void register(StubServer server) {
        server.handle(BASE + "ComConnection/Register", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request;
                try {
                    request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
                } catch (JsonParseException | IllegalStateException e) {
                    StubServer.reply(exchange, 400, "{\"Status\":1}");
                    return;
                }
                // A negative status refuses the key; the SDK reads it as NO_PERMISSION.
                StubServer.reply(exchange, 200, request.has("AppKey") ? "{\"Status\":-1}" : "{\"Status\":1}");
            }
        });
    }
}
