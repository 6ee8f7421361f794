/*
 * Stands in for the indoor-map platform's REST host that the app's map page talks to (system
 * property platform.url): the shops of the signed-in user, and the vector maps of each shop. They
 * are kept in platform.json beside this file, with the one user and the session cookie the
 * platform gave it at sign-in. A request without that cookie is refused with 401. One HttpServer
 * on loopback.
 */
package io.dcloud.H5E219DFF.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformServer {

    static final String DATA = "stubs/host/io/dcloud/H5E219DFF/host/platform.json";

    private final HttpServer server;
    private final JsonObject data;

    private PlatformServer() throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(DATA), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v3/ace/oasis/oasis-rest-shop/restshop/shopModel/shops", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (signedIn(exchange)) {
                    shops(exchange);
                }
            }
        });
        server.createContext("/v3/ace/oasis/oasis-rest-map/restapp/midaZa/queryvectormaps", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (signedIn(exchange)) {
                    vectorMaps(exchange);
                }
            }
        });
        server.start();
    }

    public static PlatformServer start() {
        try {
            return new PlatformServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The value for the system property platform.url. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The signed-in user's name, as the sign-in hands it to the app. */
    public String userName() {
        return data.getAsJsonObject("user").get("userName").getAsString();
    }

    /** The session cookie the sign-in hands to the app. */
    public String cookie() {
        return data.getAsJsonObject("user").get("cookie").getAsString();
    }

    public void stop() {
        server.stop(0);
    }

    private boolean signedIn(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String cookie : header.split(";")) {
                if (cookie.trim().equals(cookie())) {
                    return true;
                }
            }
        }
        reply(exchange, 401, "{\"code\":401,\"message\":\"not signed in\"}");
        return false;
    }

    /** ?start=&size=&orderby=<field>&order=asc|desc: one page of the shops, ordered by that field. */
    private void shops(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        List<JsonObject> shops = new ArrayList<>();
        for (JsonElement shop : data.getAsJsonArray("shops")) {
            JsonObject row = new JsonObject();
            row.add("id", shop.getAsJsonObject().get("id"));
            row.add("shopName", shop.getAsJsonObject().get("shopName"));
            shops.add(row);
        }
        final String field = query.get("orderby");
        if (field != null && !field.isEmpty()) {
            Comparator<JsonObject> order = new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    if (a.get(field).getAsJsonPrimitive().isNumber()) {
                        return Double.compare(a.get(field).getAsDouble(), b.get(field).getAsDouble());
                    }
                    return a.get(field).getAsString().compareTo(b.get(field).getAsString());
                }
            };
            shops.sort("desc".equalsIgnoreCase(query.get("order")) ? order.reversed() : order);
        }
        int start = Math.min(number(query.get("start"), 0), shops.size());
        int end = Math.min(start + number(query.get("size"), shops.size()), shops.size());
        JsonArray page = new JsonArray();
        for (JsonObject shop : shops.subList(start, end)) {
            page.add(shop);
        }
        JsonObject list = new JsonObject();
        list.add("data", page);
        JsonObject body = new JsonObject();
        body.add("data", list);
        reply(exchange, 200, body.toString());
    }

    /** Body {"shopId":..,"userName":..}: the vector maps of that shop, for the signed-in user only. */
    private void vectorMaps(HttpExchange exchange) throws IOException {
        JsonObject request;
        try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = new JsonParser().parse(in).getAsJsonObject();
        }
        if (!userName().equals(request.get("userName").getAsString())) {
            reply(exchange, 403, "{\"code\":403,\"message\":\"not this user's shop\"}");
            return;
        }
        JsonArray maps = new JsonArray();
        for (JsonElement shop : data.getAsJsonArray("shops")) {
            if (shop.getAsJsonObject().get("id").getAsLong() == request.get("shopId").getAsLong()) {
                maps = shop.getAsJsonObject().getAsJsonArray("maps");
            }
        }
        JsonObject body = new JsonObject();
        body.add("vectorMaps", maps);
        reply(exchange, 200, body.toString());
    }

    private static int number(String value, int fallback) {
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
