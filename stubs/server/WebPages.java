/*
 * Part of the stand-in for the LorviNix API server (see StubServer): the web pages the app opens
 * (/web/tos, privacy, tos-ctb, tos-phone, news, browse?url=) as plain placeholder pages made from
 * seed.json, and the placeholder images under /img/.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Registers two handlers on the server when constructed. The page handler lists the seed's news,
 * setting any caller account's newsSeen to their count, links the browse url, or shows the named
 * seed page, else replies 404; images are served only for existing lowercase .png names.
 */
public class WebPages {

    private final StubServer server;

    public WebPages(StubServer server) {
        this.server = server;
        server.handle("/web/", this::page);
        server.handle("/img/", this::image);
    }

    private void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/web/".length());
        JsonObject page = server.seed.getAsJsonObject("pages").getAsJsonObject(name);
        StringBuilder text = new StringBuilder();
        if (name.equals("news")) {
            for (JsonElement item : server.seed.getAsJsonArray("news")) {
                text.append("<h2>").append(escape(item.getAsJsonObject().get("title").getAsString())).append("</h2><p>")
                        .append(escape(item.getAsJsonObject().get("text").getAsString())).append("</p>");
            }
            if (StubServer.account(exchange) != null) {
                StubServer.account(exchange).newsSeen = server.seed.getAsJsonArray("news").size();
            }
        } else if (name.equals("browse")) {
            String url = StubServer.query(exchange, "url");
            text.append("<p><a href=\"").append(escape(url)).append("\">").append(escape(url)).append("</a></p>");
        } else if (page != null) {
            text.append("<p>").append(escape(page.get("text").getAsString())).append("</p>");
        } else {
            StubServer.reply(exchange, 404, "text/html; charset=utf-8", html("Not found", "").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = page != null ? page.get("title").getAsString() : name;
        StubServer.reply(exchange, 200, "text/html; charset=utf-8", html(title, text.toString()).getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        Path file = Paths.get(StubServer.FOLDER, "img", name);
        if (name.matches("[a-z0-9_-]+\\.png") && Files.isRegularFile(file)) {
            StubServer.reply(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            StubServer.reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
