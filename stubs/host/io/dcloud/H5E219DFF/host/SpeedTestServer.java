/*
 * Stands in for the speed-test servers the app talks to: the server list behind
 * SpeedTestManager.SERVICE_URL (system property speedtest.service.url) and, for each listed
 * server, its download file http://<host>/speedtest/random2000x2000.jpg and its multipart upload
 * URL. One HttpServer on loopback serves all three; the list names it twice (ids 1 and 2) so a
 * second server can be chosen. Downloads are paced to RATE bytes/s per connection and each upload
 * is answered after LATENCY ms, like a link with a finite speed and a round trip.
 */
package io.dcloud.H5E219DFF.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class SpeedTestServer {

    /** Size of the download body. */
    static final int DOWNLOAD_BYTES = 20 << 20;
    /** Download pace per connection, bytes per second. */
    static final int RATE = 1 << 20;
    /** Delay before an upload is answered, ms. */
    static final long LATENCY = 100;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final AtomicLong served = new AtomicLong();
    private final AtomicLong received = new AtomicLong();

    private SpeedTestServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/servers", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, serversJson());
            }
        });
        server.createContext("/speedtest/random2000x2000.jpg", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                download(exchange);
            }
        });
        server.createContext("/speedtest/upload.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                upload(exchange);
            }
        });
        server.start();
    }

    /** Starts a server on an ephemeral loopback port. */
    public static SpeedTestServer start() {
        return start(0);
    }

    /**
     * Starts a server on the given loopback port (0: ephemeral). The app pings the host with only
     * ":8080" cut off, so port 8080 gives a real ping time; any other port shows the timeout.
     */
    public static SpeedTestServer start(int port) {
        try {
            return new SpeedTestServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** host[:port] as the list gives it, e.g. 127.0.0.1:40123. */
    private String host() {
        return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The value for the system property speedtest.service.url. */
    public String listUrl() {
        return "http://" + host() + "/servers";
    }

    /** Download body bytes written so far. */
    public long bytesServed() {
        return served.get();
    }

    /** Upload request body bytes read so far. */
    public long bytesReceived() {
        return received.get();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private String serversJson() {
        String upload = "http://" + host() + "/speedtest/upload.php";
        return "[" + entry(1, "Loopback", "0", upload) + "," + entry(2, "Loopback 2", "1", upload) + "]";
    }

    private String entry(int id, String name, String distance, String upload) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"sponsor\":\"Stand-in\",\"host\":\"" + host()
                + "\",\"url\":\"" + upload + "\",\"distance\":" + distance + "}";
    }

    private void download(HttpExchange exchange) {
        byte[] chunk = new byte[16 * 1024];
        for (int i = 0; i < chunk.length; i++) {
            chunk[i] = (byte) (i * 31 + 7);
        }
        long start = System.nanoTime();
        try {
            exchange.sendResponseHeaders(200, DOWNLOAD_BYTES);
            OutputStream out = exchange.getResponseBody();
            for (long sent = 0; sent < DOWNLOAD_BYTES; sent += chunk.length) {
                out.write(chunk);
                served.addAndGet(chunk.length);
                long due = start + (sent + chunk.length) * 1000000000L / RATE;
                long wait = due - System.nanoTime();
                if (wait > 0) {
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client stopped reading: the phase is over
        } finally {
            exchange.close();
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] buffer = new byte[8192];
        try (InputStream in = exchange.getRequestBody()) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                received.addAndGet(n);
            }
            Thread.sleep(LATENCY);
            reply(exchange, 200, "ok");
        } catch (IOException | InterruptedException e) {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
