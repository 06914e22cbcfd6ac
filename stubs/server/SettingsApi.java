/*
 * Part of the stand-in for the LorviNix API server (see StubServer): the account settings under
 * /api/account/: photo upload (the JPEG is kept on the account and served back below
 * /img/photos/ as the account's photo URL), linking the account with a Facebook token, and the
 * notification settings.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import ro.lorvinix.app.storage.request.NotificationSettings;

public class SettingsApi {

    private final StubServer server;

    public SettingsApi(StubServer server) {
        this.server = server;
        server.handle("/api/account/photo", this::uploadPhoto);
        server.handle("/img/photos/", this::photo);
        server.handle("/api/account/facebook", this::linkFacebook);
        server.handle("/api/account/notifications", this::notifications);
    }

    /** The body is the raw JPEG; the reply names the URL it is served at. */
    private void uploadPhoto(HttpExchange exchange) throws IOException {
        Account account = StubServer.account(exchange);
        byte[] jpeg = exchange.getRequestBody().readAllBytes();
        if (account == null) {
            server.error(exchange, 401, "Your session has expired.");
        } else if (jpeg.length < 2 || jpeg[0] != (byte) 0xFF || jpeg[1] != (byte) 0xD8) {
            server.error(exchange, 400, "The photo must be a JPEG picture.");
        } else {
            account.photoJpeg = jpeg;
            account.photoId = UUID.randomUUID().toString();
            account.profile.photo = server.base() + "img/photos/" + account.photoId + ".jpg";
            JsonObject reply = new JsonObject();
            reply.addProperty("photo", account.profile.photo);
            StubServer.reply(exchange, 200, reply.toString());
        }
    }

    private void photo(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/img/photos/".length()).replace(".jpg", "");
        for (Account account : server.accounts) {
            if (id.equals(account.photoId)) {
                StubServer.reply(exchange, 200, "image/jpeg", account.photoJpeg);
                return;
            }
        }
        StubServer.reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /** Links the signed-in account with the Facebook token, unless another account has it. */
    private void linkFacebook(HttpExchange exchange) throws IOException {
        Account account = StubServer.account(exchange);
        JsonObject form = server.gson.fromJson(StubServer.body(exchange), JsonObject.class);
        String token = form != null && form.has("token") ? form.get("token").getAsString() : "";
        if (account == null) {
            server.error(exchange, 401, "Your session has expired.");
            return;
        }
        for (Account each : server.accounts) {
            if (each != account && token.equals(each.facebookToken)) {
                server.error(exchange, 409, "This Facebook account is linked with another account.");
                return;
            }
        }
        if (token.isEmpty()) {
            server.error(exchange, 400, "Facebook sign-in failed.");
        } else {
            account.facebookToken = token;
            account.profile.fbMerged = 1;
            StubServer.reply(exchange, 200, "{}");
        }
    }

    private void notifications(HttpExchange exchange) throws IOException {
        Account account = StubServer.account(exchange);
        NotificationSettings settings = server.gson.fromJson(StubServer.body(exchange), NotificationSettings.class);
        if (account == null) {
            server.error(exchange, 401, "Your session has expired.");
        } else {
            account.profile.ppd = settings.notificationsPerDay;
            account.profile.quietHours = settings.quietHours;
            StubServer.reply(exchange, 200, "{}");
        }
    }
}
