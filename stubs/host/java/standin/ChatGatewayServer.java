// Stand-in for the chat gateway (a game's server, not part of this app): a loopback WebSocket server.
// It answers cmd.login and every request by its requestId, keeps the chat messages it is sent and
// pushes each to the other members of its channel (those who sent to it or joined it, and the
// receiver of a private message), and answers each ping with the pong "clientMs,serverMs". A second
// login of a user closes the user's older connection with code 4001. start() sets chat.ws.url.
package standin;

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
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PongFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class ChatGatewayServer {

    private static Gateway sServer;

    public static synchronized void start() {
        if (sServer == null) {
            Gateway server = new Gateway();
            server.startServer();
            sServer = server;
        }
        System.setProperty("chat.ws.url", "ws://127.0.0.1:" + sServer.getPort());
    }

    private static class Gateway extends WebSocketServer {

        /** Every chat message received, in order, as pushed. */
        private final List<JsonObject> mMessages = new ArrayList<>();
        private final Map<String, WebSocket> mUsers = new ConcurrentHashMap<>();
        /** Channel ("type:id") to the ids of its members; guarded by this. */
        private final Map<String, Set<String>> mMembers = new HashMap<>();
        private final CountDownLatch mStarted = new CountDownLatch(1);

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
                if ("cmd.login".equals(cmd)) {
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
                } else if (params.has("channelId") && params.has("channelType")) {
                    String channel = channelKey(params);
                    if (cmd.endsWith(".quit")) {
                        members(channel).remove((String) conn.getAttachment());
                    } else if (cmd.endsWith(".join")) {
                        members(channel).add(conn.getAttachment());
                    }
                }
            }
            JsonObject reply = frame(conn, request, cmd, now);
            reply.add("sendTime", request.get("sendTime"));
            reply.add("result", result);
            conn.send(reply.toString());
        }

        private void onChat(WebSocket conn, JsonObject request, JsonObject params, long now, JsonObject result) {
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
                if (member != null && member != conn) {
                    JsonObject push = frame(member, request, "push.chat.send", now);
                    push.add("data", data);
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
