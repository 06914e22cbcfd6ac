/*
 * Part of the stand-in for the LorviNix API server (see StubServer): paying with a scanned code and
 * the payment PIN, under /api/pay, /api/qr and /api/pin/. The app sends a scanned code's bytes as
 * hex; the code is one of the seed's payCodes (shop, amount, points won). /api/qr redeems the reward
 * that the post names (id) at the scanned shop, taking its points from the account, and refuses one
 * that the account can't afford; /api/pay pays the code. The account's PIN settings
 * decide whether a payment is made at once or waits for the PIN (action askPin): askPin "always",
 * "over" (the amount is over the seed's pinOverAmount) or "never". A payment that waits stays open
 * until the right PIN, a cancel, or the third wrong PIN.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ro.lorvinix.app.storage.request.DataRequest;
import ro.lorvinix.app.storage.request.PaymentRequest;

public class PaymentApi {

    private static final int PIN_TRIES = 3;

    private final StubServer server;

    /** A payment waiting for its PIN, by transaction id. */
    private final Map<String, Payment> open = new ConcurrentHashMap<String, Payment>();

    private static final class Payment {
        final Account account;
        final JsonObject code;
        int wrongPins;

        Payment(Account account, JsonObject code) {
            this.account = account;
            this.code = code;
        }
    }

    public PaymentApi(StubServer server) {
        this.server = server;
        server.handle("/api/qr", this::scanned);
        server.handle("/api/pay", this::scanned);
        server.handle("/api/pin/submit", this::submitPin);
        server.handle("/api/pin/change", this::change);
    }

    private void scanned(HttpExchange exchange) throws IOException {
        Account account = StubServer.account(exchange);
        DataRequest form = server.gson.fromJson(StubServer.body(exchange), DataRequest.class);
        JsonObject code = find(form.data);
        boolean redeem = exchange.getHttpContext().getPath().equals("/api/qr");
        JsonObject reward = form.id == null ? null : RewardApi.find(server, form.id);
        int missing = reward == null || account == null ? 0 : RewardApi.cost(reward) - account.profile.lorvinixPoints;
        if (account == null) {
            server.error(exchange, 401, "Your session has expired.");
        } else if (code == null) {
            server.error(exchange, 404, "This code is not known.");
        } else if (redeem && form.id == null) {
            server.error(exchange, 400, "Choose a reward to redeem first.");
        } else if (redeem && reward == null) {
            server.error(exchange, 404, "This reward is no longer available.");
        } else if (redeem && missing > 0) {
            server.error(exchange, 403, "You need " + missing + " more points to redeem this reward.");
        } else if (redeem) {
            account.profile.lorvinixPoints -= RewardApi.cost(reward);
            StubServer.reply(exchange, 200, result("success", "Your reward was redeemed at " + text(code, "shop") + ".").toString());
        } else if (!asksPin(account, code)) {
            pay(exchange, account, code);
        } else if (!account.profile.pinSet) {
            server.error(exchange, 400, "Set a payment PIN in the PIN settings first.");
        } else {
            String txID = UUID.randomUUID().toString();
            open.put(txID, new Payment(account, code));
            JsonObject reply = result("success", "Enter your PIN to pay " + text(code, "amount") + " lei at " + text(code, "shop") + ".");
            reply.addProperty("action", "askPin");
            reply.add("actionParams", new JsonObject());
            reply.getAsJsonObject("actionParams").addProperty("txID", txID);
            reply.getAsJsonObject("actionParams").addProperty("amount", text(code, "amount"));
            reply.getAsJsonObject("actionParams").addProperty("cFirstName", account.profile.firstName);
            StubServer.reply(exchange, 200, reply.toString());
        }
    }

    private void submitPin(HttpExchange exchange) throws IOException {
        Account account = StubServer.account(exchange);
        PaymentRequest form = server.gson.fromJson(StubServer.body(exchange), PaymentRequest.class);
        Payment payment = form.txID == null ? null : open.get(form.txID);
        if (account == null) {
            server.error(exchange, 401, "Your session has expired.");
        } else if (payment == null || payment.account != account) {
            refusePin(exchange, 404, "This payment is no longer open.", true);
        } else if (form.cancel) {
            open.remove(form.txID);
            StubServer.reply(exchange, 200, result("success", "The payment was cancelled.").toString());
        } else if (form.pin != null && form.pin.equals(account.pin)) {
            open.remove(form.txID);
            pay(exchange, account, payment.code);
        } else if (++payment.wrongPins >= PIN_TRIES) {
            open.remove(form.txID);
            refusePin(exchange, 403, "Wrong PIN. The payment was cancelled.", true);
        } else {
            refusePin(exchange, 403, "Wrong PIN. Please try again.", false);
        }
    }

    /** PIN change ("changePin": oldPin, newPin) and how often the PIN is asked ("changeFreq": pin, freq). */
    private void change(HttpExchange exchange) throws IOException {
        Account account = StubServer.account(exchange);
        JsonObject form = server.gson.fromJson(StubServer.body(exchange), JsonObject.class);
        if (account == null) {
            server.error(exchange, 401, "Your session has expired.");
        } else if ("changeFreq".equals(text(form, "action"))) {
            String freq = text(form, "freq");
            JsonObject reply;
            int status = 200;
            if (!account.profile.pinSet || !text(form, "pin").equals(account.pin)) {
                reply = result("error", "Wrong PIN.");
                status = 403;
            } else if (!freq.matches("always|over|never")) {
                reply = result("error", "Choose always, over a limit or never.");
                status = 400;
            } else {
                account.profile.askPin = freq;
                reply = result("success", "Your PIN settings were saved.");
            }
            reply.addProperty("freq", account.profile.askPin);
            StubServer.reply(exchange, status, reply.toString());
        } else {
            JsonObject reply;
            int status = 200;
            if (account.profile.pinSet && !text(form, "oldPin").equals(account.pin)) {
                reply = result("error", "Wrong PIN.");
                status = 403;
            } else if (!text(form, "newPin").matches("[0-9]{4}")) {
                reply = result("error", "The PIN must have 4 digits.");
                status = 400;
            } else {
                account.pin = text(form, "newPin");
                account.profile.pinSet = true;
                reply = result("success", "Your PIN was saved.");
            }
            reply.addProperty("pinSet", account.profile.pinSet);
            StubServer.reply(exchange, status, reply.toString());
        }
    }

    /** Pays the code: the account wins its points. */
    private void pay(HttpExchange exchange, Account account, JsonObject code) throws IOException {
        int points = code.get("points").getAsInt();
        account.profile.lorvinixPoints += points;
        JsonObject reply = result("success", "You paid " + text(code, "amount") + " lei at " + text(code, "shop") + ".");
        reply.addProperty("hasPoints", points > 0);
        reply.addProperty("points", points);
        StubServer.reply(exchange, 200, reply.toString());
    }

    private boolean asksPin(Account account, JsonObject code) {
        String ask = account.profile.askPin;
        double amount = Double.parseDouble(text(code, "amount"));
        return ask.equals("always") || ask.equals("over") && amount > server.seed.get("pinOverAmount").getAsDouble();
    }

    private static void refusePin(HttpExchange exchange, int status, String message, boolean failed) throws IOException {
        JsonObject reply = result("error", message);
        reply.add("actionParams", new JsonObject());
        reply.getAsJsonObject("actionParams").addProperty("failed", String.valueOf(failed));
        StubServer.reply(exchange, status, reply.toString());
    }

    /** The seed's pay code whose text the hex stands for, or null. */
    private JsonObject find(String hex) {
        String scanned;
        try {
            scanned = new String(HexFormat.of().parseHex(hex == null ? "" : hex), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (JsonElement code : server.seed.getAsJsonArray("payCodes")) {
            if (text(code.getAsJsonObject(), "code").equals(scanned)) {
                return code.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject result(String result, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.addProperty("message", message);
        return reply;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : "";
    }
}
