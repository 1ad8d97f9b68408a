// Stand-in for the mail server (a game's server, not part of this app), on a loopback port: the
// gateway (POST /gateway/, form bodies routed by their "cmd" field, signed with the config's api
// secret) and the mail content CDN (GET /cdn/<contentId>_mail_<appId>). It keeps the mails it is
// sent (send-user-mail) with their read, lock, delete and userdata changes, answers every query
// from them, and pushes each new mail's id to its receiver over the chat gateway. start() puts
// its urls into the "mail" section of the config that ChatHttpServer serves.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

public class MailServer {

    private static HttpServer server;
    /** Mails by id (without content), in the order they were sent; guarded by itself. */
    public static final Map<String, JsonObject> mails = new LinkedHashMap<>();
    /** Mail contents by content id. */
    public static final Map<String, String> contents = Collections.synchronizedMap(new HashMap<String, String>());
    /** The fields of each gateway request, in order. */
    public static final List<Map<String, List<String>>> requests = Collections.synchronizedList(new ArrayList<Map<String, List<String>>>());
    private static final AtomicLong ids = new AtomicLong();

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        ChatHttpServer.start();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/gateway/", MailServer::gateway);
        server.createContext("/cdn/", MailServer::cdn);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        synchronized (ChatHttpServer.config) {
            JsonObject mail = ChatHttpServer.section("mail");
            mail.addProperty("serverUrl", base);
            mail.addProperty("serverApiSecret", ChatHttpServer.SECRET);
            mail.addProperty("configCDNUrlEnable", true);
            mail.addProperty("mailContentCDNUrl", base + "/cdn/");
            mail.addProperty("mailContentUrl", base + "/cdn/");
            mail.addProperty("requestInitMailListContentEnable", true);
            mail.addProperty("unreadOrUnrewardMailCountEnable", true);
            mail.addProperty("optUnreadOrUnrewardMailCountEnable", true);
        }
        System.out.println("MailServer on " + base);
    }

    private static void cdn(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/cdn/".length());
        int i = name.lastIndexOf("_mail_");
        String content = i < 0 ? null : contents.get(name.substring(0, i));
        if (content == null) {
            ChatHttpServer.reply(ex, 404, "");
        } else {
            ChatHttpServer.reply(ex, 200, content);
        }
    }

    private static void gateway(HttpExchange ex) throws IOException {
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.computeIfAbsent(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        requests.add(form);
        JsonObject result = new JsonObject();
        String retCode;
        if (!ChatHttpServer.sign(one(form, "appId"), one(form, "timestamp"), ChatHttpServer.SECRET).equals(one(form, "sign"))) {
            retCode = "sign_error";
        } else {
            synchronized (mails) {
                retCode = command(one(form, "cmd"), form, result);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", retCode);
        reply.add("data", result);
        ChatHttpServer.reply(ex, 200, reply.toString());
    }

    private static String command(String cmd, Map<String, List<String>> form, JsonObject result) {
        long now = System.currentTimeMillis();
        long roleId = Long.parseLong(one(form, "roleId"));
        List<String> idList = form.containsKey("mailIdList") ? form.get("mailIdList") : new ArrayList<String>();
        switch (cmd) {
            case "get-mail-time": {
                long window = Long.parseLong(one(form, "timeBeforeNow"));
                JsonObject map = new JsonObject();
                for (JsonObject mail : mails.values()) {
                    if (mail.get("toRoleId").getAsLong() == roleId
                            && (window == 0 || mail.get("updateTime").getAsLong() >= now - window)) {
                        JsonObject times = new JsonObject();
                        times.add("createTime", mail.get("createTime"));
                        times.add("updateTime", mail.get("updateTime"));
                        map.add(mail.get("mailId").getAsString(), times);
                    }
                }
                result.add("mailIdTimeMap", map);
                return "succ";
            }
            case "get-updated-mail-list": {
                JsonArray list = new JsonArray();
                for (String id : form.getOrDefault("mailIdArray", new ArrayList<String>())) {
                    JsonObject mail = mails.get(id);
                    if (mail != null && mail.get("toRoleId").getAsLong() == roleId) {
                        list.add(mail);
                    }
                }
                result.add("mailList", list);
                return "succ";
            }
            case "get-mail-content": {
                JsonObject map = new JsonObject();
                for (String contentId : form.getOrDefault("mailContentIdList", new ArrayList<String>())) {
                    if (contents.containsKey(contentId)) {
                        map.addProperty(contentId, contents.get(contentId));
                    }
                }
                result.add("mailContentMap", map);
                return "succ";
            }
            case "get-mail": {
                JsonObject mail = mails.get(one(form, "mailId"));
                if (mail == null || mail.get("toRoleId").getAsLong() != roleId) {
                    return "mail_not_found";
                }
                JsonObject data = mail.deepCopy();
                if ("true".equals(one(form, "needMailContent"))) {
                    data.addProperty("content", contents.get(mail.get("contentId").getAsString()));
                }
                result.add("mailData", data);
                return "succ";
            }
            case "send-user-mail": {
                JsonObject sent = JsonParser.parseString(one(form, "mailData")).getAsJsonObject();
                String contentId = "c" + ids.incrementAndGet();
                String content = sent.get("content").getAsString();
                // long contents are kept and served gzipped (Base64 text), the mail flagged serverGzip
                boolean gzip = content.length() > 1024;
                contents.put(contentId, gzip ? gzip(content) : content);
                for (JsonElement to : sent.getAsJsonArray("toRoleIds")) {
                    JsonObject mail = new JsonObject();
                    String mailId = "m" + ids.incrementAndGet();
                    mail.addProperty("mailId", mailId);
                    mail.addProperty("contentId", contentId);
                    mail.add("fromRoleId", sent.get("fromRoleId"));
                    mail.add("toRoleId", to);
                    mail.add("title", sent.get("title"));
                    mail.add("mailType", sent.get("mailType"));
                    mail.add("userdata", sent.get("userdata"));
                    mail.addProperty("createTime", now);
                    mail.addProperty("updateTime", now);
                    mail.addProperty("readStatus", false);
                    mail.addProperty("rewardStatus", sent.has("rewardStatus") ? sent.get("rewardStatus").getAsInt() : 0);
                    mail.addProperty("isLock", false);
                    mail.addProperty("serverGzip", gzip);
                    mails.put(mailId, mail);
                    JsonObject push = new JsonObject();
                    JsonArray pushed = new JsonArray();
                    pushed.add(mailId);
                    push.add("mailIdList", pushed);
                    ChatGatewayServer.push(to.getAsString(), "push.mail.update", push);
                }
                return "succ";
            }
            case "update-read-status":
            case "update-lock-status":
            case "update-del-status":
            case "update-userdata": {
                if (form.containsKey("mailId")) {
                    idList = form.get("mailId");
                }
                for (String id : idList) {
                    JsonObject mail = mails.get(id);
                    if (mail == null || mail.get("toRoleId").getAsLong() != roleId) {
                        continue;
                    }
                    if (cmd.equals("update-del-status")) {
                        mails.remove(id);
                    } else if (cmd.equals("update-userdata")) {
                        JsonObject data = mail.has("userdata") && mail.get("userdata").isJsonPrimitive()
                                ? JsonParser.parseString(mail.get("userdata").getAsString()).getAsJsonObject() : new JsonObject();
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(one(form, "userdata")).getAsJsonObject().entrySet()) {
                            data.add(e.getKey(), e.getValue());
                        }
                        mail.addProperty("userdata", data.toString());
                    } else {
                        mail.addProperty(cmd.equals("update-read-status") ? "readStatus" : "isLock", "1".equals(one(form, "status")));
                    }
                    mail.addProperty("updateTime", now);
                }
                return "succ";
            }
            default:
                return "unknown_cmd";
        }
    }

    private static String gzip(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static String one(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null ? null : values.get(0);
    }
}
