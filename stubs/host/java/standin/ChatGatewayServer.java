// Stand-in for the chat gateway (a game's server, not part of this app): a loopback WebSocket server.
// It answers cmd.login and every request by its requestId, keeps the chat messages it is sent and
// pushes each to the other members of its channel (those who sent to it or joined it, and the
// receiver of a private message), and answers each ping with the pong "clientMs,serverMs". A second
// login of a user closes the user's older connection with code 4001. It keeps the groups made
// through group_v2.* and pushes each change (push.group_v2.*, the group as it now is) to the group's
// members; a message of a user in bans is refused with the ban's end (banEndUnixTime); a
// recall (chat.sdkRecallMessage, by the sender) pushes the message again with extra.recall
// 1. The profiles sent by user.sdkSetUserInfo fill the groups' member maps. It keeps each channel's
// pin (chat.topMsg, chat.cancelTopMsg; pushed to the members as push.chat.topMsg / cancelTopMsg) and
// each user's read and delete points (chat.sdkSetHasReadTimePoint, chat.sdkSetLastTimePoint), which
// the history stand-in answers from. A request before the connection's login, or a command it does
// not carry out, is answered with an error. down(true) plays an outage. start() sets chat.ws.url.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PongFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

public class ChatGatewayServer {

    private static Gateway sServer;
    /** The operator's bans: user id to the ban's end, with which a banned sender's message is refused. */
    public static final Map<String, Long> bans = new ConcurrentHashMap<>();

    public static synchronized void start() {
        if (sServer == null) {
            Gateway server = new Gateway();
            server.startServer();
            sServer = server;
        }
        System.setProperty("chat.ws.url", "ws://127.0.0.1:" + sServer.getPort());
    }

    /** The chat messages received so far, in order (the chat REST stand-in answers from them). */
    static List<JsonObject> messages() {
        Gateway server = sServer;
        if (server == null) {
            return new ArrayList<>();
        }
        synchronized (server) {
            return new ArrayList<>(server.mMessages);
        }
    }

    /** The profiles the users sent (user.sdkSetUserInfo), by user id. */
    static Map<String, JsonObject> profiles() {
        Gateway server = sServer;
        if (server == null) {
            return new HashMap<>();
        }
        synchronized (server) {
            return new HashMap<>(server.mProfiles);
        }
    }

    /** A copy of the group kept under the id, or null. */
    static JsonObject group(String channelId) {
        Gateway server = sServer;
        if (server == null) {
            return null;
        }
        synchronized (server) {
            JsonObject group = server.mGroups.get(channelId);
            return group == null ? null : group.deepCopy();
        }
    }

    /** The pin of the channel ("type:id" of the pinned message) as pushed, or null. */
    static JsonObject pin(String channel) {
        Gateway server = sServer;
        if (server == null) {
            return null;
        }
        synchronized (server) {
            return server.mPins.get(channel);
        }
    }

    /** The user's point (readTimePoint or lastTimePoint) in the channel ("type:id" as the client names it), or 0. */
    static long point(String userId, String channel, String name) {
        Gateway server = sServer;
        Long point = server == null ? null : server.mPoints.get(userId + "/" + channel + "/" + name);
        return point == null ? 0 : point;
    }

    /** Pushes a server-initiated frame {cmd, data} to the user when connected (MailServer's mail pushes). */
    public static void push(String userId, String cmd, JsonObject data) {
        WebSocket conn = sServer == null ? null : sServer.mUsers.get(userId);
        if (conn != null && conn.isOpen()) {
            JsonObject push = Gateway.frame(conn, new JsonObject(), cmd, System.currentTimeMillis());
            push.add("data", data);
            conn.send(push.toString());
        }
    }

    /** The same with the data as JSON text (a script's call): another user's chat message or a pin passes the gateway, which keeps it. */
    public static void push(String userId, String cmd, String data) {
        JsonObject json = JsonParser.parseString(data).getAsJsonObject();
        Gateway server = sServer;
        if (server != null && "push.chat.send".equals(cmd)) {
            synchronized (server) {
                server.mMessages.add(json);
            }
        } else if (server != null && "push.chat.topMsg".equals(cmd)) {
            synchronized (server) {
                server.mPins.put(Gateway.channelKey(json.getAsJsonObject("msg")), json);
            }
        }
        push(userId, cmd, json);
    }

    /** Whether the user is logged in on an open connection (pushes reach only such users). */
    public static boolean online(String userId) {
        WebSocket conn = sServer == null ? null : sServer.mUsers.get(userId);
        return conn != null && conn.isOpen();
    }

    /** Drops the user's connection as a network loss would (the client then reconnects). */
    public static void drop(String userId) {
        WebSocket conn = sServer == null ? null : sServer.mUsers.get(userId);
        if (conn != null) {
            conn.closeConnection(1006, "dropped");
        }
    }

    /** While down (an outage) the gateway drops every connection and refuses new ones. */
    public static void down(boolean down) {
        sServer.mDown = down;
        for (WebSocket conn : down ? sServer.getConnections() : new ArrayList<WebSocket>()) {
            conn.closeConnection(1006, "down");
        }
    }

    private static class Gateway extends WebSocketServer {

        /** Every chat message received, in order, as pushed. */
        private final List<JsonObject> mMessages = new ArrayList<>();
        private final Map<String, WebSocket> mUsers = new ConcurrentHashMap<>();
        /** Channel ("type:id") to the ids of its members; guarded by this. */
        private final Map<String, Set<String>> mMembers = new HashMap<>();
        /** Group id to the group (GroupInfo's JSON); guarded by this. */
        private final Map<String, JsonObject> mGroups = new HashMap<>();
        /** User id to the profile the user sent; guarded by this. */
        private final Map<String, JsonObject> mProfiles = new HashMap<>();
        /** Channel ("type:id" of the message) to its pin {msg, topBy, topTime}; guarded by this. */
        private final Map<String, JsonObject> mPins = new HashMap<>();
        /** "user/type:id/point" to the time the user set. */
        private final Map<String, Long> mPoints = new ConcurrentHashMap<>();
        private final CountDownLatch mStarted = new CountDownLatch(1);
        private volatile boolean mDown;

        Gateway() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        private void startServer() {
            start();
            try {
                mStarted.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onStart() {
            mStarted.countDown();
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                                                                          ClientHandshake request) throws InvalidDataException {
            if (mDown) {
                throw new InvalidDataException(CloseFrame.REFUSE, "down");
            }
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            String userId = conn.getAttachment();
            if (userId != null) {
                mUsers.remove(userId, conn);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            System.out.println("ChatGatewayServer: " + ex);
        }

        @Override
        public void onWebsocketPing(WebSocket conn, Framedata f) {
            PongFrame pong = new PongFrame();
            String clientMs = StandardCharsets.UTF_8.decode(f.getPayloadData()).toString();
            pong.setPayload(ByteBuffer.wrap((clientMs + "," + System.currentTimeMillis())
                    .getBytes(StandardCharsets.UTF_8)));
            conn.sendFrame(pong);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            System.out.println("ChatGatewayServer <- " + message);
            JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            String cmd = request.get("cmd").getAsString();
            JsonObject params = request.has("params") && request.get("params").isJsonObject()
                    ? request.getAsJsonObject("params") : new JsonObject();
            long now = System.currentTimeMillis();
            JsonObject result = new JsonObject();
            result.addProperty("errorCode", 0);
            result.addProperty("errorMessage", "");
            result.addProperty("serverTime", now);
            synchronized (this) {
                if (!"cmd.login".equals(cmd) && conn.getAttachment() == null) {
                    result.addProperty("errorCode", 1);
                    result.addProperty("errorMessage", "not logged in");
                } else if ("cmd.login".equals(cmd)) {
                    String userId = params.get("userId").getAsString();
                    WebSocket older = mUsers.put(userId, conn);
                    if (older != null && older != conn) {
                        older.setAttachment(null);
                        older.close(4001, "another login");
                    }
                    conn.setAttachment(userId);
                    result.addProperty("userId", userId);
                } else if ("chat.send".equals(cmd) || "chat.user".equals(cmd)) {
                    onChat(conn, request, params, now, result);
                } else if ("user.sdkSetUserInfo".equals(cmd) && params.has("userId")) {
                    mProfiles.put(string(params, "userId"), params);
                } else if (cmd.startsWith("group_v2.")) {
                    onGroup(conn, request, cmd, params, now, result);
                } else if ("chat.sdkRecallMessage".equals(cmd)) {
                    onRecall(conn, request, params, now, result);
                } else if ("chat.topMsg".equals(cmd) || "chat.cancelTopMsg".equals(cmd)) {
                    onTop(conn, request, cmd, params, now, result);
                } else if ("chat.sdkSetHasReadTimePoint".equals(cmd) || "chat.sdkSetLastTimePoint".equals(cmd)) {
                    String point = cmd.contains("HasRead") ? "readTimePoint" : "lastTimePoint";
                    mPoints.put(conn.getAttachment() + "/" + channelKey(params) + "/" + point, params.get(point).getAsLong());
                } else if (params.has("channelId") && params.has("channelType") && cmd.endsWith(".quit")) {
                    members(channelKey(params)).remove((String) conn.getAttachment());
                } else if (params.has("channelId") && params.has("channelType") && cmd.endsWith(".join")) {
                    members(channelKey(params)).add(conn.getAttachment());
                } else {
                    result.addProperty("errorCode", 2);
                    result.addProperty("errorMessage", "unknown command");
                }
            }
            JsonObject reply = frame(conn, request, cmd, now);
            reply.add("sendTime", request.get("sendTime"));
            reply.add("result", result);
            conn.send(reply.toString());
        }

        private void onChat(WebSocket conn, JsonObject request, JsonObject params, long now, JsonObject result) {
            Long banEnd = bans.get(String.valueOf(string(params, "senderUserId")));
            if (banEnd != null) {
                result.addProperty("errorCode", 1);
                result.addProperty("errorMessage", "banned");
                result.addProperty("banEndUnixTime", banEnd);
                return;
            }
            JsonObject data = params.deepCopy();
            String serverUUid = UUID.randomUUID().toString();
            data.addProperty("serverUUid", serverUUid);
            data.addProperty("serverTime", now);
            if (!data.has("localUUid") && data.has("localUUID")) {
                data.add("localUUid", data.get("localUUID"));
            }
            mMessages.add(data);
            result.addProperty("chat.user".equals(request.get("cmd").getAsString()) ? "time" : "serverTime", now);
            result.addProperty("serverUUid", serverUUid);
            result.add("content", data.get("content"));

            String sender = string(data, "senderUserId");
            Set<String> members = members(channelKey(data));
            members.add(sender);
            Set<String> receivers = new HashSet<>(members);
            receivers.add(string(data, "receiverUserId"));
            receivers.remove(sender);
            for (String userId : receivers) {
                WebSocket member = userId == null ? null : mUsers.get(userId);
                if (member != null && member != conn && member.isOpen()) {
                    JsonObject push = frame(member, request, "push.chat.send", now);
                    push.add("data", data);
                    member.send(push.toString());
                }
            }
        }

        private void onGroup(WebSocket conn, JsonObject request, String cmd, JsonObject params, long now,
                             JsonObject result) {
            String user = conn.getAttachment();
            String action = cmd.substring("group_v2.".length());
            JsonObject group = "create".equals(action) ? new JsonObject() : mGroups.get(string(params, "channelId"));
            if (group == null || user == null) {
                result.addProperty("errorCode", 1);
                result.addProperty("errorMessage", "no such group");
                return;
            }
            Set<String> notified = new HashSet<>(group.has("members") ? group.getAsJsonObject("members").keySet()
                    : new HashSet<String>());
            JsonArray userIds = new JsonArray();
            switch (action) {
                case "create":
                    String id = UUID.randomUUID().toString();
                    group.addProperty("channelId", id);
                    group.addProperty("channelType", 3);
                    group.add("name", params.get("name"));
                    group.addProperty("founder", user);
                    group.addProperty("createTime", now);
                    group.add("members", new JsonObject());
                    group.add("managers", new JsonArray());
                    group.add("selectedUsersCanSendMessage", new JsonArray());
                    mGroups.put(id, group);
                    userIds = list(params, "members");
                    addMembers(group, userIds);
                    break;
                case "invite":
                    userIds = list(params, "members");
                    addMembers(group, userIds);
                    break;
                case "kick":
                    userIds = list(params, "members");
                    removeMembers(group, userIds);
                    break;
                case "quit":
                    userIds.add(user);
                    removeMembers(group, userIds);
                    break;
                case "disband":
                    group.add("members", new JsonObject());
                    mMembers.remove("3:" + string(group, "channelId"));
                    mGroups.remove(string(group, "channelId"));
                    break;
                case "modifyname":
                    group.add("name", params.get("name"));
                    break;
                case "modifyFounder":
                    group.add("founder", params.get("founder"));
                    break;
                case "managersAdd":
                case "managersDel":
                    userIds = list(params, "managers");
                    edit(group.getAsJsonArray("managers"), userIds, action.endsWith("Add"));
                    break;
                case "selectedUsersCanSendMessageAdd":
                case "selectedUsersCanSendMessageDel":
                    userIds = list(params, "selectedUsersCanSendMessage");
                    edit(group.getAsJsonArray("selectedUsersCanSendMessage"), userIds, action.endsWith("Add"));
                    break;
                case "updateRules":
                    group.add("rules", params.get("rules"));
                    break;
                default:
                    result.addProperty("errorCode", 2);
                    result.addProperty("errorMessage", "unknown group command");
                    return;
            }
            result.add("channelId", group.get("channelId"));
            JsonObject data = group.deepCopy();
            data.add("userIds", userIds);
            notified.addAll(group.getAsJsonObject("members").keySet());
            for (String userId : notified) {
                WebSocket member = mUsers.get(userId);
                if (member != null && member.isOpen()) {
                    JsonObject push = frame(member, request, "push." + cmd, now);
                    push.add("data", data);
                    member.send(push.toString());
                }
            }
        }

        private void addMembers(JsonObject group, JsonArray userIds) {
            Set<String> channel = members("3:" + string(group, "channelId"));
            for (JsonElement userId : userIds) {
                JsonObject profile = mProfiles.get(userId.getAsString());
                JsonObject member = profile != null ? profile.deepCopy() : new JsonObject();
                member.add("userId", userId);
                group.getAsJsonObject("members").add(userId.getAsString(), member);
                channel.add(userId.getAsString());
            }
        }

        private void removeMembers(JsonObject group, JsonArray userIds) {
            Set<String> channel = members("3:" + string(group, "channelId"));
            for (JsonElement userId : userIds) {
                group.getAsJsonObject("members").remove(userId.getAsString());
                channel.remove(userId.getAsString());
            }
        }

        private static void edit(JsonArray list, JsonArray userIds, boolean add) {
            for (JsonElement userId : userIds) {
                list.remove(userId);
                if (add) {
                    list.add(userId);
                }
            }
        }

        private static JsonArray list(JsonObject params, String key) {
            return params.has(key) && params.get(key).isJsonArray() ? params.getAsJsonArray(key) : new JsonArray();
        }

        /**
         * Only the sender recalls a message; it goes again to the channel's members, the sender too.
         */
        private void onRecall(WebSocket conn, JsonObject request, JsonObject params, long now, JsonObject result) {
            String serverUUid = string(params, "serverUUid");
            for (JsonObject data : mMessages) {
                if (serverUUid != null && serverUUid.equals(string(data, "serverUUid"))
                        && string(data, "senderUserId").equals(conn.getAttachment())) {
                    JsonObject extra = data.has("extra") && data.get("extra").isJsonObject()
                            ? data.getAsJsonObject("extra") : new JsonObject();
                    extra.addProperty("recall", 1);
                    data.add("extra", extra);
                    Set<String> receivers = new HashSet<>(members(channelKey(data)));
                    receivers.add(string(data, "senderUserId"));
                    receivers.add(string(data, "receiverUserId"));
                    for (String userId : receivers) {
                        WebSocket member = userId == null ? null : mUsers.get(userId);
                        if (member != null && member.isOpen()) {
                            JsonObject push = frame(member, request, "push.chat.send", now);
                            push.add("data", data);
                            member.send(push.toString());
                        }
                    }
                    return;
                }
            }
            result.addProperty("errorCode", 1);
            result.addProperty("errorMessage", "no such message of the user");
        }

        /**
         * Pins a message it holds (by serverUUid) in the message's channel, or takes that pin off; the
         * change goes to the channel's members, the message's sender and receiver, and the requester.
         */
        private void onTop(WebSocket conn, JsonObject request, String cmd, JsonObject params, long now, JsonObject result) {
            String serverUUid = string(params, "serverUUid");
            JsonObject pin = null;
            if ("chat.topMsg".equals(cmd)) {
                for (JsonObject data : mMessages) {
                    if (serverUUid != null && serverUUid.equals(string(data, "serverUUid"))) {
                        pin = new JsonObject();
                        pin.add("msg", data);
                        pin.addProperty("topBy", (String) conn.getAttachment());
                        pin.addProperty("topTime", now);
                        mPins.put(channelKey(data), pin);
                    }
                }
            } else {
                for (Map.Entry<String, JsonObject> entry : mPins.entrySet()) {
                    if (serverUUid != null && serverUUid.equals(string(entry.getValue().getAsJsonObject("msg"), "serverUUid"))) {
                        pin = mPins.remove(entry.getKey());
                        break;
                    }
                }
            }
            if (pin == null) {
                result.addProperty("errorCode", 1);
                result.addProperty("errorMessage", "no such message pinned");
                return;
            }
            JsonObject data = pin.getAsJsonObject("msg");
            Set<String> receivers = new HashSet<>(members(channelKey(data)));
            receivers.add(string(data, "senderUserId"));
            receivers.add(string(data, "receiverUserId"));
            receivers.add(conn.getAttachment());
            for (String userId : receivers) {
                WebSocket member = userId == null ? null : mUsers.get(userId);
                if (member != null && member.isOpen()) {
                    JsonObject push = frame(member, request, "push." + cmd, now);
                    push.add("data", pin);
                    member.send(push.toString());
                }
            }
        }

        private static JsonObject frame(WebSocket conn, JsonObject request, String cmd, long now) {
            JsonObject frame = new JsonObject();
            frame.add("requestId", request.get("requestId"));
            frame.addProperty("cmd", cmd);
            frame.addProperty("uid", (String) conn.getAttachment());
            frame.addProperty("serverTime", now);
            frame.addProperty("pushtime", now);
            frame.addProperty("server", "standin");
            frame.addProperty("clientid", Integer.toHexString(System.identityHashCode(conn)));
            return frame;
        }

        private Set<String> members(String channel) {
            Set<String> set = mMembers.get(channel);
            if (set == null) {
                set = new HashSet<>();
                mMembers.put(channel, set);
            }
            return set;
        }

        private static String channelKey(JsonObject o) {
            return string(o, "channelType") + ":" + string(o, "channelId");
        }

        private static String string(JsonObject o, String key) {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }
}
