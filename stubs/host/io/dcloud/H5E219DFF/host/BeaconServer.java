/*
 * Stands in for the map SDK's location server, on loopback: GET /beacons?id=<map id>&appKey=...
 * answers the beacon list of that map (Beacons' data; an empty list for a map without beacons),
 * and POST /bluetooth/ takes the fixes that PostServerFilter posts. Its addresses go to the system
 * properties beacon.list.url and beacon.post.url. Used by Launch and the tests.
 */
package io.dcloud.H5E219DFF.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconServer {
    private static BeaconServer running;
    private final HttpServer server;
    private final List<JSONObject> posted = new CopyOnWriteArrayList<>();

    private BeaconServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/beacons", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                long id = 0;
                for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2 && kv[0].equals("id")) {
                        id = Long.parseLong(URLDecoder.decode(kv[1], "UTF-8"));
                    }
                }
                reply(exchange, 200, Beacons.list(id).toString());
            }
        });
        server.createContext("/bluetooth/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try (InputStream in = exchange.getRequestBody()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    posted.add(new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8)));
                    reply(exchange, 200, "{}");
                } catch (JSONException e) {
                    reply(exchange, 400, "{}");
                }
            }
        });
        server.start();
        System.setProperty("beacon.list.url", base() + "/beacons");
        System.setProperty("beacon.post.url", base() + "/bluetooth/");
    }

    /**
     * Starts the server on an ephemeral loopback port and points the settings at it, once: the
     * list address is read when RestWsTest loads, so later calls give the running server.
     */
    public static synchronized BeaconServer start() {
        try {
            return running != null ? running : (running = new BeaconServer());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String listUrl() {
        return base() + "/beacons";
    }

    /** The fixes posted so far. */
    public List<JSONObject> posted() {
        return posted;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
