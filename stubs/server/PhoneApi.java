/*
 * Part of the stand-in for the LorviNix API server (see StubServer): the two phone numbers an
 * account verifies with a code the server issues, the one that pays by phone bill (CTB, /api/ctb,
 * kept in the profile's payment.ctb) and the account's own phone (/api/phone, the profile's phone).
 * POST {phoneNumber} takes a number and issues its code, PUT {validationCode} validates the number
 * when the code is the issued one, DELETE removes the number. Nothing is sent to the phone: the
 * issued code stays on the account (Account.ctbCode, Account.phoneCode).
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;

import ro.lorvinix.app.model.PaymentOption;
import ro.lorvinix.app.model.PhoneState;

public class PhoneApi {

    private static final SecureRandom random = new SecureRandom();

    private final StubServer server;

    public PhoneApi(StubServer server) {
        this.server = server;
        server.handle("/api/ctb", this::ctb);
        server.handle("/api/phone", this::phone);
    }

    private void ctb(HttpExchange exchange) throws IOException {
        Account account = StubServer.account(exchange);
        if (account == null) {
            server.error(exchange, 401, "Your session has expired.");
            return;
        }
        PaymentOption ctb = account.profile.payment.ctb;
        String refusal = null;
        if (exchange.getRequestMethod().equals("POST")) {
            String number = number(exchange);
            refusal = number == null ? "Please enter a valid phone number." : null;
            if (number != null) {
                account.ctbCode = code();
                show(ctb, number, "pending", "Enter the code sent to " + number, "#e08a00");
            }
        } else if (exchange.getRequestMethod().equals("PUT")) {
            refusal = refusal(exchange, account.ctbCode);
            if (refusal == null) {
                account.ctbCode = null;
                show(ctb, ctb.phoneNumber, "validated", "Pays by phone bill: " + ctb.phoneNumber, "#2e8b57");
            }
        } else {
            account.ctbCode = null;
            show(ctb, "", "inactive", new PaymentOption().message, new PaymentOption().color);
        }
        if (refusal != null) {
            server.error(exchange, 403, refusal);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("payment", server.gson.toJsonTree(account.profile.payment));
        StubServer.reply(exchange, 200, reply.toString());
    }

    private void phone(HttpExchange exchange) throws IOException {
        Account account = StubServer.account(exchange);
        if (account == null) {
            server.error(exchange, 401, "Your session has expired.");
            return;
        }
        PhoneState phone = account.profile.phone;
        String refusal = null;
        if (exchange.getRequestMethod().equals("POST")) {
            String number = number(exchange);
            refusal = number == null ? "Please enter a valid phone number." : null;
            if (number != null) {
                account.phoneCode = code();
                phone.number = number;
                phone.state = "pending";
            }
        } else if (exchange.getRequestMethod().equals("PUT")) {
            refusal = refusal(exchange, account.phoneCode);
            if (refusal == null) {
                account.phoneCode = null;
                phone.state = "validated";
            }
        } else {
            account.phoneCode = null;
            account.profile.phone = new PhoneState();
        }
        if (refusal != null) {
            server.error(exchange, 403, refusal);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("phone", server.gson.toJsonTree(account.profile.phone));
        StubServer.reply(exchange, 200, reply.toString());
    }

    /** The body's phoneNumber without spaces, or null when it is no phone number. */
    private String number(HttpExchange exchange) throws IOException {
        JsonObject form = server.gson.fromJson(StubServer.body(exchange), JsonObject.class);
        String number = form != null && form.has("phoneNumber") ? form.get("phoneNumber").getAsString().replace(" ", "") : "";
        return number.matches("\\+?[0-9]{6,15}") ? number : null;
    }

    /** Null when the body's validationCode is the issued code, else why it is refused. */
    private String refusal(HttpExchange exchange, String issued) throws IOException {
        JsonObject form = server.gson.fromJson(StubServer.body(exchange), JsonObject.class);
        if (issued == null) {
            return "No phone number is waiting for a code.";
        }
        return form != null && form.has("validationCode") && issued.equals(form.get("validationCode").getAsString().trim())
                ? null : "The code is wrong. Please enter the code sent to your phone.";
    }

    /** A new six-digit code. */
    private static String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static void show(PaymentOption ctb, String number, String state, String message, String color) {
        ctb.phoneNumber = number;
        ctb.state = state;
        ctb.message = message;
        ctb.color = color;
    }
}
