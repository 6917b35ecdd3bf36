package com.jalnoren.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the campaign API of the maker's server (/api/campaign/...).
 * getCampaignList: the file stubs/server/api/campaign/getCampaignList.json (award switch + campaigns).
 * getEncourageInfo?code=: the unclaimed awards of that campaign from encourage.json ([] when none left);
 * icon paths there are relative to the resource server and answered as full URLs built from the Host header.
 * receiveEncourage (code, awardId): marks the award claimed. Claims live in memory, reset when the server starts.
 * The placeholder icons under stubs/server/res/campaign are PNG bytes whatever their suffix.
 */
public class CampaignHandler implements HttpHandler {

    private static final File DIR = new File(StubServer.DATA_DIR, "api/campaign");

    private final Set<String> claimed = new HashSet<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = StubServer.query(exchange);
        String code = params.get("code");
        JsonObject answer = new JsonObject();
        if ("getCampaignList".equals(action)) {
            StubServer.send(exchange, 200, Files.readAllBytes(new File(DIR, "getCampaignList.json").toPath()));
            return;
        } else if ("getEncourageInfo".equals(action)) {
            JsonArray awards = awardsOf(code);
            if (awards == null) {
                answer.addProperty("status", "0");
            } else {
                JsonArray left = new JsonArray();
                String res = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/res/";
                for (JsonElement e : awards) {
                    JsonObject award = e.getAsJsonObject().deepCopy();
                    if (claimed.contains(code + "/" + award.get("awardId").getAsString())) {
                        continue;
                    }
                    award.addProperty("awardIconUrl", res + award.get("awardIconUrl").getAsString());
                    left.add(award);
                }
                answer.addProperty("status", "1");
                answer.add("data", left);
            }
        } else if ("receiveEncourage".equals(action)) {
            boolean ok = false;
            JsonArray awards = awardsOf(code);
            String awardId = params.get("awardId");
            if (awards != null && awardId != null) {
                for (JsonElement e : awards) {
                    if (awardId.equals(e.getAsJsonObject().get("awardId").getAsString())) {
                        ok = claimed.add(code + "/" + awardId);
                    }
                }
            }
            answer.addProperty("status", ok ? "1" : "0");
        } else {
            StubServer.send(exchange, 404, new byte[0]);
            return;
        }
        StubServer.send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    //encourage.json 中该活动的全部激励，未知活动为 null
    private JsonArray awardsOf(String code) throws IOException {
        String json = new String(Files.readAllBytes(new File(DIR, "encourage.json").toPath()), StandardCharsets.UTF_8);
        JsonObject all = JsonParser.parseString(json).getAsJsonObject();
        return code != null && all.has(code) ? all.getAsJsonArray(code) : null;
    }
}
