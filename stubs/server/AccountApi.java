/*
 * Part of the stand-in for the LorviNix API server (see StubServer): register, log in with email
 * or a Facebook token, log out and account info, under /api/account/.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import ro.lorvinix.app.storage.request.RegistrationRequest;

public class AccountApi {

    private final StubServer server;

    public AccountApi(StubServer server) {
        this.server = server;
        server.handle("/api/account/register", this::register);
        server.handle("/api/account/login", this::login);
        server.handle("/api/account/login/facebook", this::loginWithFacebook);
        server.handle("/api/account/logout", this::logout);
        server.handle("/api/account/info", this::info);
    }

    private void register(HttpExchange exchange) throws IOException {
        RegistrationRequest form = server.gson.fromJson(StubServer.body(exchange), RegistrationRequest.class);
        if (form.email == null || !form.email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            server.error(exchange, 400, "Please enter a valid email address.");
        } else if (form.password == null || form.password.length() < 6) {
            server.error(exchange, 400, "The password must have at least 6 characters.");
        } else if (isBlank(form.firstName) || isBlank(form.lastName)) {
            server.error(exchange, 400, "Please enter your first and last name.");
        } else if (find(form.email) != null) {
            server.error(exchange, 409, "An account with this email address already exists.");
        } else {
            Account account = create();
            account.email = form.email.trim();
            account.password = form.password;
            account.profile.firstName = form.firstName.trim();
            account.profile.lastName = form.lastName.trim();
            signIn(exchange, account);
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        JsonObject form = server.gson.fromJson(StubServer.body(exchange), JsonObject.class);
        Account account = find(form.has("email") ? form.get("email").getAsString() : null);
        if (account == null || !form.has("password") || !account.password.equals(form.get("password").getAsString())) {
            server.error(exchange, 403, "Wrong email address or password.");
        } else {
            signIn(exchange, account);
        }
    }

    /** A token seen for the first time signs up a new account linked with Facebook. */
    private void loginWithFacebook(HttpExchange exchange) throws IOException {
        JsonObject form = server.gson.fromJson(StubServer.body(exchange), JsonObject.class);
        String token = form.has("token") ? form.get("token").getAsString() : "";
        if (token.isEmpty()) {
            server.error(exchange, 400, "Facebook sign-in failed.");
            return;
        }
        Account account = null;
        for (Account each : server.accounts) {
            if (token.equals(each.facebookToken)) {
                account = each;
            }
        }
        if (account == null) {
            account = create();
            account.facebookToken = token;
            account.profile.fbMerged = 1;
        }
        signIn(exchange, account);
    }

    private void logout(HttpExchange exchange) throws IOException {
        server.signOut(exchange);
        StubServer.reply(exchange, 200, "{}");
    }

    private void info(HttpExchange exchange) throws IOException {
        Account account = StubServer.account(exchange);
        if (account == null) {
            server.error(exchange, 401, "Your session has expired.");
        } else {
            StubServer.reply(exchange, 200, server.gson.toJson(account.profile));
        }
    }

    /** Replies the session config: the shared secret and how many news items are unseen. */
    private void signIn(HttpExchange exchange, Account account) throws IOException {
        JsonObject config = new JsonObject();
        config.addProperty("shared_secret", server.signIn(exchange, account).secret);
        config.addProperty("news", server.seed.getAsJsonArray("news").size() - account.newsSeen);
        StubServer.reply(exchange, 200, config.toString());
    }

    /** A new account with the placeholder photo. */
    private Account create() {
        Account account = new Account();
        account.profile.photo = server.base() + "img/avatar.png";
        account.profile.ppd = 1;
        server.accounts.add(account);
        return account;
    }

    private Account find(String email) {
        for (Account account : server.accounts) {
            if (email != null && email.trim().equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
