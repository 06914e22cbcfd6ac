/*
 * Part of the stand-in for the LorviNix API server (see StubServer): the signed-in user's messages
 * (/api/account/messages, a page at a time) from seed.json's "messages". Each message's action is
 * the link the app opens when the user taps it.
 */
package server;

public class MessageApi {

    public MessageApi(StubServer server) {
        server.handle("/api/account/messages", exchange -> {
            if (StubServer.account(exchange) == null) {
                server.error(exchange, 401, "Your session has expired.");
            } else {
                StubServer.reply(exchange, 200, RewardApi.reply(server, "messagesList",
                        RewardApi.page(exchange, "messages", server.seed.getAsJsonArray("messages"))));
            }
        });
    }
}
