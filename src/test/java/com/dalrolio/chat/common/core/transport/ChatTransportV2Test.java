/*
 * Tests ChatTransportV2 against the servers started once for the class. It covers replies matched
 * by request id, pushes to other channel members, server time sync, and resending after a drop
 * with re-login. It also covers timeouts, one login in flight, and requests failing after close.
 * Replies and loginCounter turn replies, errors and login successes into things the test can wait
 * on with a limit, so most checks block on events rather than sleep. Some tests use the shared
 * ChatCommonManager transport, others a new ChatTransportV2 with its own LoginManager.
 */
package com.dalrolio.chat.common.core.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bean.AreaType;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.login.LoginListener;
import com.dalrolio.chat.common.core.login.LoginManager;
import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.lanvetor.util.SyncServerTimeWebSocketListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ChatTransportV2Test {

    @BeforeClass
    public static void startGateway() throws Exception {
        // all of them: ConstUrl reads every URL setting once, when it is first used
        StandIns.startAll();
    }

    /** Replies (or "error:<code>") of the requests sent with it. */
    private static class Replies implements Transport.Callback {
        /**
         * Replies arrive on the transport's threads, so a blocking queue hands them to the test
         * thread.
         */
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();
        /**
         * Returned from handle(); false leaves the reply to the registered message handler as
         * well, as the third test checks.
         */
        boolean handle = true;

        @Override
        public void onReceive(Map<String, Object> data) {
            queue.add(data);
        }

        @Override
        public void onError(int code, String msg) {
            queue.add("error:" + code);
        }

        @Override
        public boolean handle() {
            return handle;
        }

        /**
         * Returns null if nothing came within the limit, which tests use to show that nothing was
         * sent.
         */
        Object next(int seconds) throws InterruptedException {
            return queue.poll(seconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Every request goes to channel type 0 with id 7 and gets a fresh request id from ChatCmd, so
     * its reply can be matched.
     */
    private static String request(String cmd, String sender, String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("channelType", 0);
        params.put("channelId", "7");
        params.put("senderUserId", sender);
        params.put("content", content);
        String id = ChatCmd.generateRequestId();
        return JSONHelper.toJsonRequireExpose(new ChatCmd<Object>(id, cmd, 1L, params));
    }

    private static Semaphore loginCounter(LoginManager loginManager) {
        // Starts with no permits and gains one per login success, so tryAcquire counts successes
        // and a failing second tryAcquire shows a login did not repeat.
        final Semaphore logins = new Semaphore(0);
        loginManager.registerListener(new LoginListener() {
            @Override
            public void onLoginSuccess() {
                logins.release();
            }

            @Override
            public void onLoginFailed() {
            }
        });
        return logins;
    }

    @Test
    public void logsInAnswersByRequestIdPushesAndResendsAfterDrop() throws Exception {
        ChatCommonManager common = ChatCommonManager.getInstance();
        Transport transport = common.getTransport();
        // start from a fresh connection, whatever ran before in this process
        transport.closeClient();
        final BlockingQueue<WebSocketClient> opened = new LinkedBlockingQueue<>();
        transport.addWebSocketListener(new WebSocketListener() {
            @Override
            public void onOpen(WebSocketClient client) {
                opened.add(client);
            }
        });
        // The server base time is reset to 0 so the poll below can tell when the pong has set it.
        TimeManager.getInstance().setServerBaseTime(0, 0);
        transport.addWebSocketListener(new SyncServerTimeWebSocketListener());
        Semaphore logins = loginCounter(common.getLoginManager());
        transport.connect();
        common.getLoginManager().login("app", "alice", 7);
        assertTrue(logins.tryAcquire(10, TimeUnit.SECONDS));
        assertTrue(common.getLoginManager().isLogin());

        // a second user on its own connection, member of channel 0:7 once it has sent there
        Transport other = new ChatTransportV2();
        final BlockingQueue<Map<String, Object>> pushes = new LinkedBlockingQueue<>();
        other.registerMessageHandler(new WebSocketMessageHandler() {
            @Override
            public boolean onMessage(String cmd, Map<String, Object> data) {
                return "push.chat.send".equals(cmd) && pushes.add(data);
            }
        });
        LoginManager otherLogin = new LoginManager(other);
        Semaphore otherLogins = loginCounter(otherLogin);
        other.connect();
        otherLogin.login("app", "bob", 7);
        assertTrue(otherLogins.tryAcquire(10, TimeUnit.SECONDS));
        Replies otherReplies = new Replies();
        other.sendMessage(request("chat.send", "bob", "hi"), otherReplies);
        // Waiting for bob's reply makes sure he is a member before alice sends.
        assertNotNull(otherReplies.next(10));

        Replies replies = new Replies();
        String json = request("chat.send", "alice", "hello");
        transport.sendMessage(json, replies);
        Map<?, ?> reply = (Map<?, ?>) replies.next(10);
        // The reply carries the requestId parsed back out of the JSON that was sent.
        assertEquals(JSONHelper.getGson().fromJson(json, Map.class).get("requestId"), reply.get("requestId"));
        String serverUUid = (String) ((Map<?, ?>) reply.get("result")).get("serverUUid");
        assertFalse(serverUUid.isEmpty());
        Map<?, ?> push = pushes.poll(10, TimeUnit.SECONDS);
        assertEquals("hello", ((Map<?, ?>) push.get("data")).get("content"));
        // The push to bob carries the same serverUUid as alice's reply.
        assertEquals(serverUUid, ((Map<?, ?>) push.get("data")).get("serverUUid"));

        // the pong of the ping sent on open set the server time
        long now = System.currentTimeMillis();
        for (int i = 0; i < 50 && TimeManager.getInstance().getCurrentServerTimeMS() == 0; i++) {
            Thread.sleep(100);
        }
        // The server time must be within 3000 ms of the local clock.
        assertEquals(now, TimeManager.getInstance().getCurrentServerTimeMS(), 3000);

        // the connection drops: a request made meanwhile is sent after the reconnect and re-login
        opened.poll(1, TimeUnit.SECONDS).getConnection().closeConnection(1006, "dropped");
        transport.sendMessage(request("chat.send", "alice", "again"), replies);
        // A new permit means alice logged in again on the new connection; the request made during
        // the drop is answered only after that.
        assertTrue(logins.tryAcquire(15, TimeUnit.SECONDS));
        reply = (Map<?, ?>) replies.next(15);
        assertEquals("chat.send", reply.get("cmd"));
        assertEquals("again", ((Map<?, ?>) pushes.poll(10, TimeUnit.SECONDS).get("data")).get("content"));
        other.closeClient();
    }

    @Test
    public void requestWithoutReplyFailsWhenItsTimeIsUp() throws Exception {
        Transport transport = new ChatTransportV2();
        Replies replies = new Replies();
        // connected, never logged in: the request waits
        transport.sendMessage(request("chat.send", "carol", "lost"), replies);
        // The wait of up to 20 seconds covers the request's time limit; running out shows up as
        // error code 2.
        assertEquals("error:2", replies.next(20));
        transport.closeClient();
    }

    @Test
    public void oneLoginInFlightRequestsWaitForItAReplyLeftByItsCallbackReachesTheHandlerAndCloseFailsTheRest() throws Exception {
        Transport transport = new ChatTransportV2();
        final BlockingQueue<String> handled = new LinkedBlockingQueue<>();
        transport.registerMessageHandler(new WebSocketMessageHandler() {
            @Override
            public boolean onMessage(String cmd, Map<String, Object> data) {
                return handled.add((String) data.get("requestId"));
            }
        });
        transport.connect();
        Replies kept = new Replies();
        transport.sendMessage(request("chat.send", "dave", "mine"), kept);
        // nothing goes out before the login is answered (the gateway would refuse it)
        assertNull(kept.next(1));
        LoginManager login = new LoginManager(transport);
        Semaphore logins = loginCounter(login);
        // a second login of the user while the first waits is not sent
        login.login("app", "dave", 7);
        login.login("app", "dave", 7);
        // The request queued before the login goes out once the login is answered, and its reply
        // has an empty errorMessage.
        assertEquals("", ((Map<?, ?>) ((Map<?, ?>) kept.next(10)).get("result")).get("errorMessage"));
        assertTrue(logins.tryAcquire(10, TimeUnit.SECONDS));
        // No second permit within a second: the repeated login brought no second success.
        assertFalse(logins.tryAcquire(1, TimeUnit.SECONDS));
        Replies shared = new Replies();
        // This callback gives its reply up, so the handler registered above should receive it too.
        shared.handle = false;
        String json = request("chat.send", "dave", "shared");
        transport.sendMessage(json, shared);
        Map<?, ?> reply = (Map<?, ?>) shared.next(10);
        // only the reply whose callback left it reached the handler
        assertEquals(reply.get("requestId"), handled.poll(10, TimeUnit.SECONDS));
        // Nothing else reached the handler, so replies whose callbacks keep them are not passed
        // on.
        assertTrue(handled.isEmpty());

        // closed (a logout): a request made before the next connect fails at once
        transport.closeClient();
        transport.sendMessage(request("chat.send", "dave", "late"), kept);
        // Error code 3 arrives within a second, without waiting for the request's time limit.
        assertEquals("error:3", kept.next(1));
    }

    @Test
    public void aLoginTriedBeforeTheConnectionOpensGoesOutOnceItOpens() throws Exception {
        ChatCommonManager common = ChatCommonManager.getInstance();
        Semaphore logins = loginCounter(common.getLoginManager());
        common.init(RuntimeEnvironment.getApplication(), "app1", "dev1", new UserInfo("erin"), AreaType.Oversea.value());
        assertTrue(logins.tryAcquire(15, TimeUnit.SECONDS));
        common.getTransport().closeClient();
        // Polled for up to 5 seconds until the closed connection shows as logged out.
        for (int i = 0; i < 100 && common.getLoginManager().isLogin(); i++) {
            Thread.sleep(50);
        }
        // no login of its own to restore: only the tried one can go out on the next open
        common.getLoginManager().destroy();
        common.tryLogin();
        assertTrue(logins.tryAcquire(10, TimeUnit.SECONDS));
        // Destroyed so later tests in the process start from a fresh shared manager.
        common.destroy();
    }
}
