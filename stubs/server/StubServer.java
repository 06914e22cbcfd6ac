/*
 * Stand-in for the servers that can't be had here: the LorviNix API server that the app calls and
 * the KitLocate SDK's server. A small HTTP server on this machine (the JDK's
 * com.sun.net.httpserver) that keeps its state in memory. Each part of the API registers its
 * paths in start(); the start command and the tests run it on 127.0.0.1.
 *
 * Paths: /api/... the app's API (AccountApi, ...), /web/... web pages and /img/... images
 * (WebPages). Accounts and their sessions (cookie "lorvinix_session") live here, so every part can
 * read the caller's account with account(exchange); each reply to a caller with a session carries
 * the account's points in the x-lorvinix-points header. The data the server starts with comes from
 * seed.json beside this file.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class StubServer {

    /** The port the server listens on; the app's and the SDK's server settings point at it. */
    public static final String PORT_PROPERTY = "lorvinix.port";

    public static final int DEFAULT_PORT = 8090;

    /** Folder of the server's data file and images, relative to the project. */
    public static final String FOLDER = "stubs/server/";

    private static final String SESSION_COOKIE = "lorvinix_session";

    private final HttpServer http;

    public final Gson gson = new Gson();

    /** The data the server starts with (seed.json): web pages, news, and the later parts' data. */
    public final JsonObject seed;

    public final List<Account> accounts = new CopyOnWriteArrayList<Account>();

    /** The push tokens and notification statuses that the app sent (NotificationApi). */
    public NotificationApi notifications;

    /** Open sessions by the id their cookie carries. */
    public final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    /** A signed-in account, the shared secret it was given and the geofence ids it reported. */
    public static final class Session {
        public final Account account;
        public final String secret = UUID.randomUUID().toString().replace("-", "");
        public final List<String> geofencesEntered = new CopyOnWriteArrayList<String>();
        public final List<String> geofencesLeft = new CopyOnWriteArrayList<String>();

        Session(Account account) {
            this.account = account;
        }
    }

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        seed = gson.fromJson(new String(Files.readAllBytes(Paths.get(FOLDER + "seed.json")), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static StubServer running;

    /** Starts the server on the port, or returns the one this JVM already runs there. */
    public static synchronized StubServer start(int port) throws IOException {
        if (running != null && running.port() == port) {
            return running;
        }
        StubServer server = new StubServer(port);
        KitLocateApi.register(server);
        new AccountApi(server);
        new WebPages(server);
        new RewardApi(server);
        new MessageApi(server);
        server.notifications = new NotificationApi(server);
        new PaymentApi(server);
        new SettingsApi(server);
        new PhoneApi(server);
        new CampaignApi(server);
        new GeoApi(server);
        server.http.start();
        running = server;
        return server;
    }

    /**
     * Registers the handler for the path and below, replacing an earlier one. The caller's session
     * is looked up first; a handler that throws gets a 500 reply.
     */
    public void handle(String path, HttpHandler handler) {
        try {
            http.removeContext(path);
        } catch (IllegalArgumentException e) {
            // not registered yet
        }
        http.createContext(path, exchange -> {
            String id = cookie(exchange, SESSION_COOKIE);
            exchange.setAttribute("session", new AtomicReference<Session>(id == null ? null : sessions.get(id)));
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                setSession(exchange, null);
                try {
                    reply(exchange, 500, "text/plain; charset=utf-8", "Internal server error".getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                    // the reply had already begun
                }
            }
        });
    }

    /** The caller's open session, or null. */
    @SuppressWarnings("unchecked")
    public static Session session(HttpExchange exchange) {
        AtomicReference<Session> session = (AtomicReference<Session>) exchange.getAttribute("session");
        return session == null ? null : session.get();
    }

    @SuppressWarnings("unchecked")
    private static void setSession(HttpExchange exchange, Session session) {
        ((AtomicReference<Session>) exchange.getAttribute("session")).set(session);
    }

    /** The caller's signed-in account, or null. */
    public static Account account(HttpExchange exchange) {
        Session session = session(exchange);
        return session == null ? null : session.account;
    }

    /** Opens a session for the account and sets its cookie on the reply (30 days). */
    public Session signIn(HttpExchange exchange, Account account) {
        Session session = new Session(account);
        String id = UUID.randomUUID().toString();
        sessions.put(id, session);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String expires = format.format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/; Expires=" + expires);
        setSession(exchange, session);
        return session;
    }

    /** Ends the caller's session, if any. */
    public void signOut(HttpExchange exchange) {
        if (session(exchange) != null) {
            sessions.values().remove(session(exchange));
        }
        setSession(exchange, null);
    }

    public static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
            for (String pair : header.split(";")) {
                String[] nameValue = pair.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals(name)) {
                    return nameValue[1];
                }
            }
        }
        return null;
    }

    /** The value of a query parameter, decoded, or null. */
    public static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue[0].equals(name)) {
                return java.net.URLDecoder.decode(nameValue.length == 2 ? nameValue[1] : "", StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The base URL the server answers on, e.g. http://127.0.0.1:8090/ */
    public String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (running == this) {
                running = null;
            }
        }
        http.stop(0);
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (account(exchange) != null) {
            exchange.getResponseHeaders().set("x-lorvinix-points", String.valueOf(account(exchange).profile.lorvinixPoints));
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** A refusal the app shows to the user: {"result":"error","message":...}. */
    public void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("result", "error");
        result.addProperty("message", message);
        reply(exchange, status, result.toString());
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        start(port);
        System.out.println("Stub server on http://127.0.0.1:" + port + "/");
    }
}
