package com.jalnoren.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the maker's sound API, /api/sound/getDownloadUrl: for the audioVersion and language sent,
 * status "1" with data.downloadUrl = "sound/&lt;version&gt;/&lt;language&gt;.zip" (relative to res_url) when
 * stubs/server/res holds that zip, else status "0". Counts the requests it answers.
 */
public class SoundHandler implements HttpHandler {
    public static final AtomicInteger REQUESTS = new AtomicInteger();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        REQUESTS.incrementAndGet();
        Map<String, String> params = StubServer.query(exchange);
        String version = params.get("audioVersion");
        String language = params.get("language");
        String path = "sound/" + version + "/" + language + ".zip";
        boolean found = version != null && version.matches("\\d+") && language != null
                && language.matches("[A-Za-z_-]+") && new File(StubServer.DATA_DIR, "res/" + path).isFile();
        String body = found ? "{\"status\":\"1\",\"data\":{\"downloadUrl\":\"" + path + "\"}}"
                : "{\"status\":\"0\",\"data\":null}";
        StubServer.send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }
}
