/*
 * Part of the stand-in for the LorviNix API server (see StubServer): the offers (campaigns) from
 * seed.json and what an account does with them, under /api/: the list of offers near the caller's
 * location or of its clipped offers (campaign), one offer (campaign/{id}), the points for viewing
 * it (PUT campaign/{id}), comments (campaign/{id}/comments), clip/{id}, account/favorites/{id},
 * flag, the three share actions (social/facebook, social/twitter, social/gplus) and the viewed
 * offers the app uploads (account/viewed).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CampaignApi {

    /** How far from the caller an offer's nearest shop may be to be listed. */
    static final double NEAR_KM = 25;

    /** Points for sharing an offer, once per offer and network. */
    static final int SHARE_POINTS = 10;

    private final StubServer server;

    /** Comments written through the app, by any account. */
    private final Map<String, List<JsonObject>> comments = new HashMap<String, List<JsonObject>>();
    /** Shares through the app by offer: Facebook, Twitter, Google+. */
    private final Map<String, int[]> shares = new HashMap<String, int[]>();

    public CampaignApi(StubServer server) {
        this.server = server;
        server.handle("/api/campaign", this::campaign);
        server.handle("/api/clip/", this::clip);
        server.handle("/api/account/favorites/", this::favorite);
        server.handle("/api/flag", this::flag);
        server.handle("/api/social/", this::share);
        server.handle("/api/account/viewed", this::viewed);
    }

    /** GET campaign lists, GET campaign/{id} reads, PUT campaign/{id} gives view points, POST .../comments comments. */
    private synchronized void campaign(HttpExchange exchange) throws IOException {
        Account account = signedIn(exchange);
        if (account == null) {
            return;
        }
        String[] path = exchange.getRequestURI().getPath().substring("/api/campaign".length()).split("/");
        if (path.length < 2) {
            list(exchange, account);
            return;
        }
        JsonObject offer = offer(path[1]);
        if (offer == null) {
            server.error(exchange, 404, "This offer is no longer available.");
        } else if (path.length > 2 && path[2].equals("comments")) {
            comment(exchange, account, offer);
        } else if (exchange.getRequestMethod().equals("PUT")) {
            viewPoints(exchange, account, offer);
        } else {
            JsonObject reply = new JsonObject();
            reply.add("campaign", campaign(offer, account));
            StubServer.reply(exchange, 200, reply.toString());
        }
    }

    /** The offers near the caller's latlong, nearest first, or its clipped offers; skip and limit page them. */
    private void list(HttpExchange exchange, Account account) throws IOException {
        boolean clipped = "true".equals(StubServer.query(exchange, "showClipped")) || "clipped".equals(StubServer.query(exchange, "type"));
        String[] latlong = String.valueOf(StubServer.query(exchange, "latlong")).split(",");
        List<JsonObject> found = new ArrayList<JsonObject>();
        final Map<JsonObject, Double> distance = new HashMap<JsonObject, Double>();
        for (JsonElement each : server.seed.getAsJsonArray("offers")) {
            JsonObject offer = each.getAsJsonObject();
            if (clipped) {
                if (account.clipped.contains(offer.get("_id").getAsString())) {
                    found.add(offer);
                }
            } else if (latlong.length == 2) {
                double km = nearestShopKm(offer, Double.parseDouble(latlong[0]), Double.parseDouble(latlong[1]));
                if (km <= NEAR_KM) {
                    distance.put(offer, km);
                    found.add(offer);
                }
            }
        }
        if (!clipped) {
            found.sort((a, b) -> Double.compare(distance.get(a), distance.get(b)));
        }
        int skip = Integer.parseInt(StubServer.query(exchange, "skip"));
        int limit = Integer.parseInt(StubServer.query(exchange, "limit"));
        JsonArray page = new JsonArray();
        for (int i = skip; i < found.size() && i < skip + limit; i++) {
            page.add(campaign(found.get(i), account));
        }
        JsonObject list = new JsonObject();
        list.addProperty("skip", skip);
        list.addProperty("limit", limit);
        list.addProperty("total", found.size());
        list.add("campaigns", page);
        JsonObject reply = new JsonObject();
        reply.add("campaignList", list);
        StubServer.reply(exchange, 200, reply.toString());
    }

    private void viewPoints(HttpExchange exchange, Account account, JsonObject offer) throws IOException {
        int points = offer.get("viewPoints").getAsInt();
        JsonObject reply = new JsonObject();
        if (offer.get("hasViewPoints").getAsInt() != 0 && account.pointsGiven.add("view:" + offer.get("_id").getAsString())) {
            account.profile.lorvinixPoints += points;
            reply.addProperty("won", 1);
            reply.addProperty("points", points);
            reply.addProperty("message", "You won " + points + " points for viewing this offer!");
            reply.addProperty("pLogo", server.base() + "img/points.png");
        } else {
            reply.addProperty("won", 0);
        }
        StubServer.reply(exchange, 200, reply.toString());
    }

    /** Adds the account's comment ({"message"}) and replies all the offer's comments. */
    private void comment(HttpExchange exchange, Account account, JsonObject offer) throws IOException {
        JsonObject form = server.gson.fromJson(StubServer.body(exchange), JsonObject.class);
        String text = form.has("message") ? form.get("message").getAsString().trim() : "";
        if (text.isEmpty() || text.length() > 140) {
            server.error(exchange, 400, "A comment has 1 to 140 characters.");
            return;
        }
        JsonObject author = new JsonObject();
        author.addProperty("id", account.email == null ? account.facebookToken : account.email);
        author.addProperty("name", (account.profile.firstName == null ? "" : account.profile.firstName + " ")
                + (account.profile.lastName == null ? "" : account.profile.lastName));
        author.addProperty("photo", account.profile.photo);
        JsonObject comment = new JsonObject();
        comment.add("author", author);
        comment.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        comment.addProperty("text", text);
        comments.computeIfAbsent(offer.get("_id").getAsString(), id -> new ArrayList<JsonObject>()).add(comment);
        JsonObject reply = new JsonObject();
        reply.add("comments", campaign(offer, account).get("comments"));
        StubServer.reply(exchange, 200, reply.toString());
    }

    /** POST clip/{id}: the offer goes to the account's clipped offers; replies the offer's new button. */
    private synchronized void clip(HttpExchange exchange) throws IOException {
        Account account = signedIn(exchange);
        JsonObject offer = offer(exchange.getRequestURI().getPath().substring("/api/clip/".length()));
        if (account != null && offer == null) {
            server.error(exchange, 404, "This offer is no longer available.");
        } else if (account != null) {
            account.clipped.add(offer.get("_id").getAsString());
            JsonObject reply = new JsonObject();
            reply.add("button", button(true));
            StubServer.reply(exchange, 200, reply.toString());
        }
    }

    /** POST loves the offer, DELETE no longer. */
    private synchronized void favorite(HttpExchange exchange) throws IOException {
        Account account = signedIn(exchange);
        JsonObject offer = offer(exchange.getRequestURI().getPath().substring("/api/account/favorites/".length()));
        if (account != null && offer == null) {
            server.error(exchange, 404, "This offer is no longer available.");
        } else if (account != null) {
            if (exchange.getRequestMethod().equals("DELETE")) {
                account.loved.remove(offer.get("_id").getAsString());
            } else {
                account.loved.add(offer.get("_id").getAsString());
            }
            StubServer.reply(exchange, 200, "{}");
        }
    }

    /** Reports a comment: {"offerId", "commentIndex"}. */
    private synchronized void flag(HttpExchange exchange) throws IOException {
        Account account = signedIn(exchange);
        JsonObject form = server.gson.fromJson(StubServer.body(exchange), JsonObject.class);
        JsonObject offer = form.has("offerId") ? offer(form.get("offerId").getAsString()) : null;
        int index = form.has("commentIndex") ? Integer.parseInt(form.get("commentIndex").getAsString()) : -1;
        if (account != null && (offer == null || index < 0 || index >= campaign(offer, account).getAsJsonArray("comments").size())) {
            server.error(exchange, 404, "This comment no longer exists.");
        } else if (account != null) {
            account.reported.add(offer.get("_id").getAsString() + "#" + index);
            JsonObject reply = new JsonObject();
            reply.addProperty("result", "ok");
            reply.addProperty("message", "Thank you. The comment was reported.");
            StubServer.reply(exchange, 200, reply.toString());
        }
    }

    /** social/facebook ({"id", "type", "token"}), social/twitter and social/gplus ({"id", "action"}): points once per offer and network. */
    private synchronized void share(HttpExchange exchange) throws IOException {
        Account account = signedIn(exchange);
        String network = exchange.getRequestURI().getPath().substring("/api/social/".length());
        int kind = network.equals("facebook") ? 0 : network.equals("twitter") ? 1 : network.equals("gplus") ? 2 : -1;
        JsonObject form = server.gson.fromJson(StubServer.body(exchange), JsonObject.class);
        JsonObject offer = form.has("id") ? offer(form.get("id").getAsString()) : null;
        if (account != null && (offer == null || kind < 0 || (kind == 0 && !form.has("token")))) {
            server.error(exchange, 404, "This offer can't be shared.");
        } else if (account != null) {
            shares.computeIfAbsent(offer.get("_id").getAsString(), id -> new int[3])[kind]++;
            boolean first = account.pointsGiven.add(network + ":" + offer.get("_id").getAsString());
            if (first) {
                account.profile.lorvinixPoints += SHARE_POINTS;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("hasPoints", first);
            reply.addProperty("points", first ? SHARE_POINTS : 0);
            reply.addProperty("message", first ? "You won " + SHARE_POINTS + " points for sharing this offer!" : "Thank you for sharing this offer.");
            reply.addProperty("pLogo", server.base() + "img/points.png");
            StubServer.reply(exchange, 200, reply.toString());
        }
    }

    /** The viewed offers: [{"_id", "timestamp", "type"}]. */
    private synchronized void viewed(HttpExchange exchange) throws IOException {
        Account account = signedIn(exchange);
        if (account != null) {
            for (JsonElement each : server.gson.fromJson(StubServer.body(exchange), JsonArray.class)) {
                account.viewed.add(each.getAsJsonObject());
            }
            StubServer.reply(exchange, 200, "{}");
        }
    }

    /** The caller's account; without one, replies 401 and gives null. */
    private Account signedIn(HttpExchange exchange) throws IOException {
        Account account = StubServer.account(exchange);
        if (account == null) {
            server.error(exchange, 401, "Your session has expired.");
        }
        return account;
    }

    private JsonObject offer(String id) {
        for (JsonElement each : server.seed.getAsJsonArray("offers")) {
            if (each.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> shops(JsonObject offer) {
        List<JsonObject> shops = new ArrayList<JsonObject>();
        for (JsonElement id : offer.getAsJsonArray("shops")) {
            for (JsonElement shop : server.seed.getAsJsonArray("shops")) {
                if (shop.getAsJsonObject().get("_id").equals(id)) {
                    shops.add(shop.getAsJsonObject());
                }
            }
        }
        return shops;
    }

    /** Great-circle distance to the offer's nearest shop; a shop's loc is [longitude, latitude]. */
    private double nearestShopKm(JsonObject offer, double latitude, double longitude) {
        double nearest = Double.MAX_VALUE;
        for (JsonObject shop : shops(offer)) {
            double lat = Math.toRadians(shop.getAsJsonArray("loc").get(1).getAsDouble());
            double lon = Math.toRadians(shop.getAsJsonArray("loc").get(0).getAsDouble());
            double a = Math.pow(Math.sin((lat - Math.toRadians(latitude)) / 2), 2) + Math.cos(lat) * Math.cos(Math.toRadians(latitude))
                    * Math.pow(Math.sin((lon - Math.toRadians(longitude)) / 2), 2);
            nearest = Math.min(nearest, 6371 * 2 * Math.asin(Math.sqrt(a)));
        }
        return nearest;
    }

    /** The offer as the app reads it (model/Campaign), with the account's and everyone's doings. */
    private JsonObject campaign(JsonObject offer, Account account) {
        String id = offer.get("_id").getAsString();
        JsonObject campaign = offer.deepCopy();
        campaign.addProperty("listImage", server.base() + offer.get("listImage").getAsString());
        JsonArray images = new JsonArray();
        for (JsonElement image : offer.getAsJsonArray("detailImages")) {
            images.add(server.base() + image.getAsString());
        }
        campaign.add("detailImages", images);
        campaign.getAsJsonObject("merchant").addProperty("logo", server.base() + offer.getAsJsonObject("merchant").get("logo").getAsString());
        JsonArray shops = new JsonArray();
        for (JsonObject shop : shops(offer)) {
            shops.add(shop);
        }
        campaign.add("shops", shops);
        for (JsonObject comment : comments.getOrDefault(id, new ArrayList<JsonObject>())) {
            campaign.getAsJsonArray("comments").add(comment);
        }
        int lovers = 0;
        for (Account each : server.accounts) {
            lovers += each.loved.contains(id) ? 1 : 0;
        }
        campaign.addProperty("fav", offer.get("fav").getAsInt() + lovers);
        campaign.addProperty("isFavorite", account.loved.contains(id));
        campaign.addProperty("clipped", account.clipped.contains(id));
        int[] shared = shares.getOrDefault(id, new int[3]);
        campaign.addProperty("fb", offer.get("fb").getAsInt() + shared[0]);
        campaign.addProperty("tw", offer.get("tw").getAsInt() + shared[1]);
        campaign.addProperty("gPlusCount", offer.get("gPlusCount").getAsInt() + shared[2]);
        campaign.add("button", button(account.clipped.contains(id)));
        return campaign;
    }

    /** The offer screen's footer: clips the offer, or tells that it is clipped. */
    private static JsonObject button(boolean clipped) {
        JsonObject button = new JsonObject();
        button.addProperty("text", clipped ? "Clipped" : "Clip this offer");
        button.addProperty("active", !clipped);
        button.addProperty("inactiveMessage", clipped ? "This offer is in your clipped offers." : null);
        button.addProperty("color", clipped ? "#7A7A7A" : "#D52700");
        button.addProperty("textColor", "#FFFFFF");
        return button;
    }
}
