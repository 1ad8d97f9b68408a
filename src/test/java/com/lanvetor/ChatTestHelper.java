/*
 * Shared setup for the chat tests: a UnityFunCall that records each call, a login flow for user
 * "ua", a wait loop that keeps the main looper running, and Peer, a second gateway user over a raw
 * WebSocket. logIn runs its steps in a fixed order: the current user is set before
 * ChatCommonManager is initialised with it, Bob is stored after the database is opened, and the
 * game and the message handler are wired in before the login wait. Every wait, including
 * Peer.next, idles the main looper so callbacks posted to it run.
 */
package com.lanvetor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvetor.db.DBManager;

import java.net.URI;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the chat tests share: the game's UnityFunCall that records each call, a chat logged in to the
 * stand-ins, another user on the gateway, and waiting with the main looper run.
 */
public class ChatTestHelper {

    /** The game: each call made on it is added to calls (the function's name and its argument). */
    public static UnityFunCall game(final List<String> calls) {
        // Records into the caller's list: the bare name when there is no argument, otherwise the
        // name, a space and the argument; callStringFun always answers "".
        return new UnityFunCall() {
            public void callVoidFun(String funName) {
                calls.add(funName);
            }

            public void callVoidFun(String funName, String param) {
                calls.add(funName + " " + param);
            }

            public String callStringFun(String funName, String param) {
                calls.add(funName + " " + param);
                return "";
            }
        };
    }

    /**
     * User "ua" (Alice, server 7) in a new activity, logged in to the gateway stand-in as ChatSDKManager's
     * init joins the chat; Bob ("ub") is known.
     */
    public static Activity logIn(UnityFunCall game) throws Exception {
        UserInfo user = new UserInfo("ua");
        user.setServerId(7);
        user.setUserName("Alice");
        // Made the current user before the chat core is initialised with it.
        UserManager.getInstance().setCurrentUser(user);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatCommonManager.getInstance().init(activity, "app1", "dev1", user, 1);
        DBManager.getInstance().initDB(RuntimeEnvironment.getApplication());
        knowBob();
        UnityManager.get().init(game);
        ChatCommonManager.getInstance().getTransport().registerMessageHandler(ChatTransportManager.getInstance().getHandler());
        // Each round retries the login until it has taken; if it never does, the 15 s deadline
        // fails the test.
        await(new Callable<Boolean>() {
            public Boolean call() {
                if (!ChatCommonManager.getInstance().getLoginManager().isLogin()) {
                    ChatCommonManager.getInstance().tryLogin();
                }
                return ChatCommonManager.getInstance().getLoginManager().isLogin();
            }
        });
        return activity;
    }

    /** Bob's profile, as the user service answers it (newer than what the client holds). */
    public static void knowBob() {
        UserInfo bob = new UserInfo("ub");
        bob.setUserName("Bob");
        bob.setLastUpdateTime(System.currentTimeMillis());
        UserManager.getInstance().updateOrInsertUserInfo(bob);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        await("", condition);
    }

    /** Runs the main looper until the condition holds; past 15 s it fails, telling what was seen. */
    public static void await(Object seen, Callable<Boolean> condition) throws Exception {
        // The deadline is 15 000 ms from the first call; the looper is idled before every check,
        // and an exception from the condition propagates unchanged.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // seen enters the failure message through its string form.
                throw new AssertionError("timed out " + seen);
            }
            Thread.sleep(20);
        }
    }

    /** Another user on the gateway, over a plain WebSocket: it sends requests and keeps what is pushed to it. */
    public static class Peer extends WebSocketClient {
        /**
         * Holds the data of each push frame; the socket's thread fills it and next reads it.
         */
        public final BlockingQueue<JsonObject> pushes = new LinkedBlockingQueue<>();
        /**
         * Counts replies, that is, non-push frames, released as they arrive.
         */
        private final Semaphore mReplies = new Semaphore(0);

        public Peer(String userId) throws Exception {
            // The gateway address comes from the chat.ws.url system property; connecting waits up
            // to 10 s.
            super(URI.create(System.getProperty("chat.ws.url")));
            assertTrue(connectBlocking(10, TimeUnit.SECONDS));
            // The constructor waits for the login's reply, so any request made afterwards follows
            // the login.
            request("cmd.login", "{\"appId\":\"app1\",\"userId\":\"" + userId + "\",\"serverId\":7}");
            awaitReplies(1);
        }

        /** Sends the request, its params as JSON text. */
        public void request(String cmd, String params) {
            // Each request gets a fresh random requestId and a fixed sendTime of 1; params are
            // inserted as raw text, so they must already be JSON.
            send("{\"requestId\":\"" + UUID.randomUUID() + "\",\"cmd\":\"" + cmd + "\",\"sendTime\":1,\"params\":" + params + "}");
        }

        /** Waits for the gateway's answers to the next n requests. */
        public void awaitReplies(int n) throws InterruptedException {
            // Replies are counted, not matched to request ids, so any n replies satisfy the wait;
            // fewer than n within 20 s fails.
            assertTrue(mReplies.tryAcquire(n, 20, TimeUnit.SECONDS));
        }

        /** The data of the next push. */
        public JsonObject next() throws Exception {
            // The wait also idles the main looper and gives up after 15 s.
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return !pushes.isEmpty();
                }
            });
            return pushes.poll();
        }

        @Override
        public void onMessage(String message) {
            JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
            // A frame whose cmd starts with "push." counts as a push and only its data is kept;
            // every other frame counts as a reply.
            if (frame.get("cmd").getAsString().startsWith("push.")) {
                pushes.add(frame.getAsJsonObject("data"));
            } else {
                mReplies.release();
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
