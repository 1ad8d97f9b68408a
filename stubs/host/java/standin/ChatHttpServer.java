// Stand-in for the chat HTTP servers (the game's, not rebuilt here), on a loopback port:
// the config service (POST /api/config), the dot endpoint (POST /public/dot) and the destroyed-user
// list (POST /chat_v2/destroyed_user_list, signed), and the chat REST services, all signed: history
// (/history/get, /history/v1/get: the messages the gateway stand-in was sent, with the user's read
// point and the channel's pin, none from before the point where the user deleted the conversation)
// and under /chat_v2/ users, offline messages, relations, shields, bans and mutes (into the gateway's
// bans), reports, settings and channel members.
// It keeps in memory what clients send and answers from what it holds: the config document
// (sections other stand-ins and tests add to), a per-run api secret served in the config and
// checked on signed requests, the destroyed ids, and the REST store below.
// Answers use the SDK's wrapper {"code":1,"message":..,"data":..}.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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
import java.util.concurrent.ConcurrentHashMap;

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
    /** REST store (profiles and messages are the gateway stand-in's). Relation lists: user id to relation id to the ids in it. */
    public static final Map<String, Map<String, JsonArray>> relations = new ConcurrentHashMap<>();
    /** Settings by user id: "settings", "pushSwitch" and "configurations" as last sent. */
    public static final Map<String, JsonObject> settings = new ConcurrentHashMap<>();
    /** The bodies of the reports and mutes, each with its "service" name. */
    public static final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** The files posted to the upload service (multipart part "file"), by the path they are served at. */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** While above 0, each config request is refused (503) and this counts down. */
    public static volatile int refuseConfigRequests;

    public static synchronized void start() {
        if (server != null) {
            // Each Robolectric sandbox has its own server: the settings point at this one.
            setUrls();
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
        chatGlobal.add("tabTypeArray", JsonParser.parseString("[0,1,2]"));
        chat.add("globalConfig", chatGlobal);
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", ChatHttpServer::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        setUrls();
        System.out.println("ChatHttpServer on " + base);
    }

    private static void setUrls() {
        System.setProperty("chat.config.url", base);
        System.setProperty("chat.http.url", base);
        System.setProperty("chat.upload.url", base + "/assets/upload_head_picture_v1");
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

    /** Sets keys of a part of a section (the operator's config, e.g. "chat", "switch", {"twd_red_envelope":true}). */
    public static void configure(String section, String part, JsonObject values) {
        synchronized (config) {
            JsonObject target = section(section).getAsJsonObject(part);
            values.entrySet().forEach(e -> target.add(e.getKey(), e.getValue()));
        }
    }

    /** Sets a user's relation list as the server holds it (the operator's data, e.g. "ua", "shield", ["ub"]). */
    public static void relation(String userId, String relationId, String... userIds) {
        JsonArray ids = new JsonArray();
        for (String id : userIds) {
            ids.add(id);
        }
        relations.computeIfAbsent(userId, k -> new ConcurrentHashMap<>()).put(relationId, ids);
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

    /** The bytes of a multipart body's "file" part. */
    private static byte[] filePart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        int part = text.indexOf("name=\"file\"");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        return java.util.Arrays.copyOfRange(body, start, text.indexOf("\r\n" + boundary, start));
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
            } else if (path.startsWith("/history/") || path.startsWith("/chat_v2/")) {
                Map<String, String> q = signedQuery(ex);
                JsonObject body = body(ex);
                JsonElement data = q == null ? null : rest(path.substring(path.indexOf('/', 1) + 1), q, body);
                reply(ex, 200, q == null ? result(0, "sign error", null)
                        : data == null ? result(0, "no such service: " + path, null) : result(1, "ok", data));
            } else if (path.startsWith("/assets/") && "POST".equals(ex.getRequestMethod())) {
                String name = "/assets/files/" + files.size();
                files.put(name, filePart(ex));
                JsonObject data = new JsonObject();
                data.addProperty("url", base + name);
                reply(ex, 200, result(1, "ok", data));
            } else if (files.containsKey(path)) {
                byte[] file = files.get(path);
                ex.sendResponseHeaders(200, file.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(file);
                }
            } else {
                reply(ex, 404, result(0, "no such service: " + path, null));
            }
        } catch (RuntimeException e) {
            reply(ex, 500, result(0, String.valueOf(e), null));
        }
    }

    /** Answers a signed REST call from the store: its data, JsonNull for none, null if unknown. */
    private static JsonElement rest(String service, Map<String, String> q, JsonObject body) {
        String userId = str(body, "userId");
        switch (service) {
            case "get":
            case "v1/get":
                return history(q.get("u"), Long.parseLong(q.getOrDefault("last_time", "0")), service.equals("v1/get"));
            case "users_info": {
                JsonArray found = new JsonArray();
                for (JsonElement id : body.getAsJsonArray("userIds")) {
                    JsonObject user = knownUsers().get(id.getAsString());
                    if (user != null) {
                        JsonObject data = new JsonObject();
                        data.add("userInfo", user);
                        found.add(data);
                    }
                }
                return found;
            }
            case "user_offline_messages_get":
                return offline(userId, body.get("order").getAsString(), body.get("size").getAsInt(), body.get("lastTime").getAsLong());
            case "user_relation_get": {
                JsonObject lists = new JsonObject();
                relations.getOrDefault(userId, Collections.emptyMap()).forEach((id, ids) -> {
                    JsonObject info = new JsonObject();
                    info.addProperty("appId", str(body, "appId"));
                    info.addProperty("userId", userId);
                    info.add("userIds", ids);
                    lists.add(id, info);
                });
                return lists;
            }
            case "user_relation_set":
                relations.computeIfAbsent(userId, k -> new ConcurrentHashMap<>())
                        .put(str(body, "userRelationId"), body.getAsJsonArray("userIds"));
                return JsonNull.INSTANCE;
            case "shield_user":
            case "unshield_user": {
                JsonArray ids = relations.computeIfAbsent(userId, k -> new ConcurrentHashMap<>())
                        .computeIfAbsent("shield", k -> new JsonArray());
                ids.remove(body.get("shieldUserId"));
                if (service.equals("shield_user")) {
                    ids.add(body.get("shieldUserId"));
                }
                return JsonNull.INSTANCE;
            }
            case "shield_list": {
                JsonArray list = new JsonArray();
                for (JsonElement id : relations.getOrDefault(userId, Collections.emptyMap()).getOrDefault("shield", new JsonArray())) {
                    list.add(user(id.getAsString()));
                }
                return list;
            }
            case "ban_user":
                // the gateway's bans (end in unix seconds); a length of 0 lifts the ban
                if (body.get("time").getAsLong() > 0) {
                    ChatGatewayServer.bans.put(userId, System.currentTimeMillis() / 1000 + body.get("time").getAsLong());
                    return JsonNull.INSTANCE;
                }
                // fall through
            case "unban_user":
                ChatGatewayServer.bans.remove(userId);
                return JsonNull.INSTANCE;
            case "report_user_message":
            case "report_user_head_portrait":
            case "ban_by_mod": {
                JsonObject report = body.deepCopy();
                report.addProperty("service", service);
                reports.add(report);
                if (!service.equals("ban_by_mod")) {
                    return JsonNull.INSTANCE;
                }
                JsonObject mute = new JsonObject();
                mute.add("muteUserId", body.get("muteUserId"));
                // a moderator's mute: an hour in the gateway's bans
                mute.addProperty("endTime", System.currentTimeMillis() / 1000 + 3600);
                ChatGatewayServer.bans.put(str(body, "muteUserId"), mute.get("endTime").getAsLong());
                return mute;
            }
            case "user_setting_set":
            case "user_notification_setting":
            case "user_configuration_set": {
                String key = service.equals("user_setting_set") ? "settings"
                        : service.equals("user_notification_setting") ? "pushSwitch" : "configurations";
                settings.computeIfAbsent(userId, k -> new JsonObject()).add(key, body.get(key));
                return JsonNull.INSTANCE;
            }
            case "user_configuration_get": {
                JsonElement configurations = settings.getOrDefault(userId, new JsonObject()).get("configurations");
                return configurations == null ? new JsonObject() : configurations;
            }
            case "channel_members": {
                JsonArray members = new JsonArray();
                Set<String> ids = new LinkedHashSet<>();
                String channelId = str(body, "channelId");
                String channelType = str(body, "channelType");
                knownUsers().forEach((id, user) -> {
                    if ("1".equals(channelType) && channelId.equals(str(user, "allianceId"))) {
                        ids.add(id);
                    }
                });
                for (JsonObject message : ChatGatewayServer.messages()) {
                    if (channelId.equals(str(message, "channelId")) && channelType.equals(str(message, "channelType"))) {
                        ids.add(str(message, "senderUserId"));
                    }
                }
                ids.forEach(id -> members.add(user(id)));
                return members;
            }
            default:
                return null;
        }
    }

    /** The messages since lastTime that the user sees, by channel; a private channel is "sender_receiver". */
    private static JsonElement history(String userId, long lastTime, boolean v1) {
        Map<String, JsonObject> channels = new java.util.LinkedHashMap<>();
        JsonObject senders = new JsonObject();
        for (JsonObject message : ChatGatewayServer.messages()) {
            long time = message.get("serverTime").getAsLong();
            String channelId = channelIdFor(userId, message);
            if (time <= lastTime || channelId == null) {
                continue;
            }
            // the user's points are kept by the channel as the client names it (a private one by the other user)
            String points = str(message, "channelType") + ":" + (!"2".equals(str(message, "channelType")) ? channelId
                    : userId.equals(str(message, "senderUserId")) ? str(message, "receiverUserId") : str(message, "senderUserId"));
            if (time <= ChatGatewayServer.point(userId, points, "lastTimePoint")) {
                continue;
            }
            JsonObject channel = channels.computeIfAbsent(str(message, "channelType") + ":" + channelId, k -> {
                JsonObject c = new JsonObject();
                c.addProperty("channelId", channelId);
                c.add("channelType", message.get("channelType"));
                c.add("messages", new JsonArray());
                c.addProperty("readTimePoint", ChatGatewayServer.point(userId, points, "readTimePoint"));
                c.add("topMessage", ChatGatewayServer.pin(str(message, "channelType") + ":" + str(message, "channelId")));
                if ("3".equals(str(message, "channelType"))) {
                    c.add("groupInfo", ChatGatewayServer.group(channelId));
                }
                return c;
            });
            channel.getAsJsonArray("messages").add(message);
            channel.addProperty("lastMsgTime", time);
            if (str(message, "senderUserId") != null) {
                senders.add(str(message, "senderUserId"), user(str(message, "senderUserId")));
            }
        }
        JsonArray list = new JsonArray();
        channels.values().forEach(list::add);
        if (!v1) {
            return list;
        }
        JsonObject response = new JsonObject();
        response.add("channelMessageList", list);
        response.add("userInfoList", senders);
        return response;
    }

    /** A page of the messages others sent that the user sees, each as the gateway's push frame. */
    private static JsonElement offline(String userId, String order, int size, long lastTime) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : ChatGatewayServer.messages()) {
            if (message.get("serverTime").getAsLong() > lastTime && channelIdFor(userId, message) != null
                    && !userId.equals(str(message, "senderUserId"))) {
                found.add(message);
            }
        }
        if ("desc".equals(order)) {
            Collections.reverse(found);
        }
        JsonArray page = new JsonArray();
        long lastTimePoint = lastTime;
        for (JsonObject message : found.subList(0, Math.min(size, found.size()))) {
            JsonObject frame = new JsonObject();
            frame.addProperty("cmd", "push.chat.send");
            frame.addProperty("uid", userId);
            frame.add("serverTime", message.get("serverTime"));
            frame.add("data", message);
            page.add(frame);
            lastTimePoint = "desc".equals(order) ? Math.max(lastTimePoint, message.get("serverTime").getAsLong())
                    : message.get("serverTime").getAsLong();
        }
        JsonObject response = new JsonObject();
        response.add("messages", page);
        response.addProperty("lastTimePoint", lastTimePoint);
        return response;
    }

    /** The channel id under which the user sees the message; null for others' private messages and groups. */
    private static String channelIdFor(String userId, JsonObject message) {
        if ("3".equals(str(message, "channelType"))) {
            JsonObject group = ChatGatewayServer.group(str(message, "channelId"));
            return group != null && userId != null && group.getAsJsonObject("members").has(userId) ? str(message, "channelId") : null;
        }
        if (!"2".equals(str(message, "channelType"))) {
            return str(message, "channelId");
        }
        String sender = str(message, "senderUserId");
        String receiver = str(message, "receiverUserId");
        return userId != null && (userId.equals(sender) || userId.equals(receiver)) ? sender + "_" + receiver : null;
    }

    /** The profiles the users gave the gateway, and those on the messages it holds. */
    private static Map<String, JsonObject> knownUsers() {
        Map<String, JsonObject> known = new HashMap<>();
        for (JsonObject message : ChatGatewayServer.messages()) {
            if (message.has("senderInfo") && message.get("senderInfo").isJsonObject()) {
                known.put(str(message, "senderUserId"), message.getAsJsonObject("senderInfo"));
            }
        }
        known.putAll(ChatGatewayServer.profiles());
        return known;
    }

    private static JsonObject user(String userId) {
        JsonObject user = knownUsers().get(userId);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("userId", userId);
        }
        return user;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
