/*
 * Part of the stand-in for the LorviNix API server (see StubServer): the rewards a signed-in user
 * browses (/api/reward a page at a time, /api/reward/{id}), from seed.json's "rewards", and the
 * points for viewing one. The reward screen's points timer PUTs CAMPAIGN/{rewardId}, so each
 * reward registers its own path below /api/campaign/ (the longest registered path takes a
 * request); the first view of a reward adds its viewPoints to the account. A reward's button is
 * active only when the account's points reach the reward's value.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class RewardApi {

    private final StubServer server;

    public RewardApi(StubServer server) {
        this.server = server;
        server.handle("/api/reward", this::rewards);
        for (JsonElement reward : server.seed.getAsJsonArray("rewards")) {
            server.handle("/api/campaign/" + reward.getAsJsonObject().get("_id").getAsString(), this::view);
        }
    }

    private void rewards(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/api/reward".length()).replaceFirst("^/", "");
        if (StubServer.account(exchange) == null) {
            server.error(exchange, 401, "Please log in to see your rewards.");
        } else if (id.isEmpty()) {
            JsonArray rewards = new JsonArray();
            for (JsonElement reward : server.seed.getAsJsonArray("rewards")) {
                rewards.add(forAccount(reward.getAsJsonObject(), StubServer.account(exchange)));
            }
            StubServer.reply(exchange, 200, reply(server, "rewardList", page(exchange, "rewards", rewards)));
        } else if (find(server, id) == null) {
            server.error(exchange, 404, "This reward is no longer available.");
        } else {
            StubServer.reply(exchange, 200, reply(server, "reward", forAccount(find(server, id), StubServer.account(exchange))));
        }
    }

    /** The points the reward costs. */
    static int cost(JsonObject reward) {
        return Integer.parseInt(reward.getAsJsonObject("value").get("value").getAsString());
    }

    /** The reward with its button active when the account has the points, else grey, naming the points missing. */
    private static JsonObject forAccount(JsonObject reward, Account account) {
        JsonObject copy = reward.deepCopy();
        JsonObject button = copy.getAsJsonObject("button");
        int missing = cost(reward) - account.profile.lorvinixPoints;
        button.addProperty("active", missing <= 0);
        if (missing > 0) {
            button.addProperty("inactiveMessage", "Collect " + missing + " more points to redeem this reward.");
            button.addProperty("color", "#9E9E9E");
        }
        return copy;
    }

    private void view(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/api/campaign/".length());
        Account account = StubServer.account(exchange);
        if (find(server, id) == null || !exchange.getRequestMethod().equals("PUT")) {
            server.error(exchange, 404, "This offer is no longer available.");
        } else if (account == null) {
            server.error(exchange, 401, "Please log in to collect points.");
        } else {
            int won = account.rewardsViewed.add(id) ? find(server, id).get("viewPoints").getAsInt() : 0;
            account.profile.lorvinixPoints += won;
            JsonObject result = new JsonObject();
            result.addProperty("won", won);
            result.addProperty("points", account.profile.lorvinixPoints);
            result.addProperty("message", "You won " + won + " points.");
            StubServer.reply(exchange, 200, result.toString());
        }
    }

    static JsonObject find(StubServer server, String id) {
        for (JsonElement reward : server.seed.getAsJsonArray("rewards")) {
            if (reward.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return reward.getAsJsonObject();
            }
        }
        return null;
    }

    /** The page of items that the skip and limit query parameters ask for, with the total. */
    static JsonObject page(HttpExchange exchange, String name, JsonArray items) {
        int skip = StubServer.query(exchange, "skip") == null ? 0 : Integer.parseInt(StubServer.query(exchange, "skip"));
        int limit = StubServer.query(exchange, "limit") == null ? items.size() : Integer.parseInt(StubServer.query(exchange, "limit"));
        JsonArray page = new JsonArray();
        for (int i = skip; i < items.size() && i < skip + limit; i++) {
            page.add(items.get(i));
        }
        JsonObject list = new JsonObject();
        list.addProperty("skip", skip);
        list.addProperty("limit", limit);
        list.addProperty("total", items.size());
        list.add(name, page);
        return list;
    }

    /** {name: value} as JSON, with the seed's image paths (img/...) made into this server's URLs. */
    static String reply(StubServer server, String name, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.add(name, value);
        return reply.toString().replace("\"img/", "\"" + server.base() + "img/");
    }
}
