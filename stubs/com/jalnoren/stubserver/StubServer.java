package com.jalnoren.stubserver;

import com.jalnoren.utils.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's API and resource servers: one small HTTP server on this machine.
 * /api/&lt;path&gt; answers stubs/server/api/&lt;path&gt;.json, /res/&lt;path&gt; answers stubs/server/res/&lt;path&gt;;
 * calls with state have their own handlers. Every answer carries ETag = md5 of its body, and a
 * request whose If-None-Match equals it gets 304. The port is the one of the app's api_url setting.
 */
public class StubServer {
    public static final File DATA_DIR = new File("stubs/server");
    private static HttpServer server;

    /**
     * Starts the server on the given port once; later calls do nothing.
     */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", new FileHandler("api", ".json"));
        server.createContext("/res/", new FileHandler("res", ""));
        // ROUTES: campaign
        server.createContext("/api/campaign/", new CampaignHandler());
        // ROUTES: sound
        server.createContext("/api/sound/getDownloadUrl", new SoundHandler());
        server.start();
    }

    /**
     * Starts the server on the port of the app's api_url setting, read from the manifest.
     */
    public static void start() throws IOException {
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), StandardCharsets.UTF_8);
        int at = manifest.indexOf("\"api_url\"");
        String value = manifest.substring(manifest.indexOf("android:value=\"", at) + 15);
        start(URI.create(value.substring(0, value.indexOf('"'))).getPort());
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Sends body with its md5 as ETag, or 304 when the request already holds that md5.
     */
    public static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        String etag = MD5.MD5Encode(new String(body, StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("ETag", etag);
        if (code == 200 && etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Query and url-encoded form parameters of the request.
     */
    public static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) > 0) {
            body.write(buf, 0, len);
        }
        parse(body.toString("UTF-8"), params);
        return params;
    }

    private static void parse(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Serves the data file under the given folder for the request's path.
     */
    private static class FileHandler implements HttpHandler {
        private final File root;
        private final String suffix;

        FileHandler(String folder, String suffix) {
            this.root = new File(DATA_DIR, folder);
            this.suffix = suffix;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            path = path.substring(path.indexOf('/', 1) + 1);
            File file = new File(root, path + suffix);
            if (path.contains("..") || !file.isFile()) {
                send(exchange, 404, new byte[0]);
                return;
            }
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }
}
