package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the chat HTTP servers (the game's, not rebuilt here), on a loopback port:
 * the config service (POST /api/config), the dot endpoint (POST /public/dot) and the destroyed-user
 * list (POST /chat_v2/destroyed_user_list, signed). It keeps in memory what clients send and
 * answers from what it holds: the config document (sections other stand-ins and tests add to),
 * a per-run api secret served in the config and checked on signed requests, and the destroyed ids.
 * Answers use the SDK's wrapper {"code":1,"message":..,"data":..}.
 */
public class ChatHttpServer {

    private static HttpServer server;
    private static String base;

    /** The api secret of this run: served in the config, checked on signed requests. */
    public static final String SECRET = new BigInteger(64, new SecureRandom()).toString(16);
    /** The config document served; each key a section ("common", "chat", ...). */
    public static final JsonObject config = new JsonObject();
    /** Bodies of the config requests, the dots, and the query of each signed request. */
    public static final List<JsonObject> configRequests = Collections.synchronizedList(new ArrayList<JsonObject>());
    public static final List<JsonObject> dots = Collections.synchronizedList(new ArrayList<JsonObject>());
    public static final List<Map<String, String>> signedRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Ids of destroyed accounts. */
    public static final Set<String> destroyedUsers = Collections.synchronizedSet(new LinkedHashSet<String>());
    /** While above 0, each config request is refused (503) and this counts down. */
    public static volatile int refuseConfigRequests;

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        JsonObject common = section("common");
        common.add("switch", new JsonObject());
        JsonObject global = new JsonObject();
        global.addProperty("translate", 15);
        global.addProperty("fetchHistoryData", 60);
        global.addProperty("serverApiSecret", SECRET);
        common.add("globalConfig", global);
        common.add("uiConfig", new JsonObject());
        JsonObject chat = section("chat");
        chat.add("switch", new JsonObject());
        JsonObject chatGlobal = new JsonObject();
        chatGlobal.addProperty("serverApiSecret", SECRET);
        chat.add("globalConfig", chatGlobal);
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", ChatHttpServer::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("chat.config.url", base);
        System.setProperty("chat.http.url", base);
        System.setProperty("chat.upload.url", base + "/assets/upload_head_picture_v1");
        System.out.println("ChatHttpServer on " + base);
    }

    /** The named section of the served config, created empty when absent. */
    public static JsonObject section(String name) {
        synchronized (config) {
            if (!config.has(name)) {
                config.add(name, new JsonObject());
            }
            return config.getAsJsonObject(name);
        }
    }

    /** The signature the server expects: lower-case hex MD5 of appId + time + secret. */
    public static String sign(String appId, String time, String secret) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((appId + time + secret).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The query of a request as a map; null when its signature (a, t, s) does not check out. */
    public static Map<String, String> signedQuery(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        signedRequests.add(q);
        return q.containsKey("s") && q.get("s").equals(sign(q.get("a"), q.get("t"), SECRET)) ? q : null;
    }

    public static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static String result(int code, String message, Object data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        if (data instanceof JsonObject || data instanceof JsonArray) {
            r.add("data", (com.google.gson.JsonElement) data);
        }
        return r.toString();
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/api/config")) {
                configRequests.add(body(ex));
                if (refuseConfigRequests > 0) {
                    refuseConfigRequests--;
                    reply(ex, 503, "");
                    return;
                }
                synchronized (config) {
                    reply(ex, 200, result(1, "ok", config.deepCopy()));
                }
            } else if (path.equals("/public/dot")) {
                dots.add(body(ex));
                reply(ex, 200, result(1, "ok", null));
            } else if (path.equals("/chat_v2/destroyed_user_list")) {
                if (signedQuery(ex) == null) {
                    reply(ex, 200, result(0, "sign error", null));
                    return;
                }
                JsonArray ids = new JsonArray();
                synchronized (destroyedUsers) {
                    destroyedUsers.forEach(ids::add);
                }
                reply(ex, 200, result(1, "ok", ids));
            } else {
                reply(ex, 404, result(0, "no such service: " + path, null));
            }
        } catch (RuntimeException e) {
            reply(ex, 500, result(0, String.valueOf(e), null));
        }
    }
}
