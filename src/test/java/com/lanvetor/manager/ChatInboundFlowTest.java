/*
 * End-to-end tests of the chat SDK handling incoming traffic. ChatTestHelper logs in user ua, and
 * Peer objects act as other users, such as ub, that send requests to the server. Each test checks
 * the result in ChannelManager's channel cache, in the database through ECKDBManager, in
 * conversation and group events and in the calls made to the game. These effects arrive
 * asynchronously, so tests poll with await over the lists that the subscriptions in setUp fill.
 * tearDown drops the cache and closes the database without deleting it, so a test that needs an
 * empty device deletes ua.db itself.
 */
package com.lanvetor.manager;

import static com.lanvetor.ChatTestHelper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.GroupManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RecallMessage;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.service.model.HistoryParam;
import com.lanvetor.ChatTestHelper;
import com.lanvetor.ChatTestHelper.Peer;
import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.functions.Consumer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ChatGatewayServer;

/**
 * The chat SDK's inbound side against the gateway stand-in: user "ua" runs the SDK, other users talk
 * to it through plain WebSocket clients.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInboundFlowTest {

    /**
     * Calls the game received, each a string that starts with the call name, e.g.
     * notifyLastMessage followed by its JSON. CopyOnWriteArrayList lets await iterate while
     * callbacks may append from other threads.
     */
    private final List<String> unityCalls = new CopyOnWriteArrayList<>();
    /**
     * Everything the conversation subject emits; the first test expects the channel id ub to be
     * among it once a message for that channel arrives.
     */
    private final List<Object> conversationEvents = new CopyOnWriteArrayList<>();
    /**
     * Group events as maps; awaitGroupEvent finds one by its ACTION_NAME entry and removes it.
     */
    private final List<Map<String, String>> groupEvents = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        ChatTestHelper.logIn(ChatTestHelper.game(unityCalls));
        ChatApiManager.getInstance().getConversationManager().getConversationSubject().subscribe(new Consumer<Object>() {
            public void accept(Object o) {
                conversationEvents.add(o);
            }
        });
        ChatApiManager.getInstance().getGroupManager().getGroupSubject().subscribe(new Consumer<Map<String, String>>() {
            public void accept(Map<String, String> event) {
                groupEvents.add(event);
            }
        });
    }

    @After
    public void tearDown() {
        // Clears the channel cache and closes the database but leaves ua.db on disk;
        // readPointComesBackWithTheHistoryOfANewLogin deletes it when it needs a device with
        // nothing stored.
        ChannelManager.destroy();
        DBManager.getInstance().closeDB();
    }

    /** The next test class starts from a chat not yet initialised. */
    @AfterClass
    public static void destroyChat() {
        ChatCommonManager.getInstance().destroy();
    }

    @Test
    public void pushedMessageReachesCacheDatabaseConversationsAndGame() throws Exception {
        Peer bob = new Peer("ub");
        // Peer ub sends a message addressed to ua; on ua's side the channel is named after the
        // sender, ub, and is looked up as ChannelType.SINGLE.
        bob.request("chat.user", "{\"channelType\":2,\"channelId\":\"ub\",\"senderUserId\":\"ub\",\"receiverUserId\":\"ua\","
                + "\"localUUid\":\"l1\",\"sendLocalTime\":5,\"content\":\"hi Alice\"}");

        // The wrapper is fetched once and the await below reads that same ChannelInfo, so the
        // cache is expected to update it in place.
        final ChannelInfo channel = ChannelManager.getInstance().getChannelInfoWrapper("ub", ChannelType.SINGLE).channelInfo;
        await(new Callable<Boolean>() {
            public Boolean call() {
                // (the login's history load may bring an older message of the channel first)
                return channel.getLastMessage() != null && "hi Alice".equals(channel.getLastMessage().getContent())
                        && conversationEvents.contains("ub");
            }
        });
        // The database lists the newest message first, so the pushed message is expected at index
        // 0.
        List<MessageInfo> stored = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(channel, -1L, 10);
        assertEquals("hi Alice", stored.get(0).getContent());
        assertEquals(1, channel.getUnreadMessageCount());
        // blockingGet waits for the asynchronously emitted list, and ub's conversation is expected
        // first in it.
        IConversation conversation = ChatApiManager.getInstance().getConversationManager()
                .querySingleConversationList().blockingGet().getConversions().get(0);
        assertEquals("ub", conversation.getChannelId());
        assertEquals("hi Alice", conversation.getLastMessage().getContent());
        // find takes the latest matching call, since an earlier message from the login's history
        // may have produced one too.
        String game = find(unityCalls, "notifyLastMessage {\"channelType\":2,\"channelId\":\"ub\"");
        assertTrue(game, game.contains("hi Alice"));
        bob.close();
    }

    @Test
    public void loginAgainAfterADropTellsTheGameTheChatIsReady() throws Exception {
        // The login handler is registered so that the re-login after the server drops ua reaches
        // ChatApiManager; the test then polls until notifyChatInitFinish appears.
        ChatCommonManager.getInstance().getLoginManager().registerListener(ChatApiManager.getInstance().getLoginHandler());
        ChatGatewayServer.drop("ua");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return unityCalls.contains("notifyChatInitFinish");
            }
        });
    }

    @Test
    public void ownerMayRenameUntilTheGroupPassesToAnotherMemberAndAnInviteAddsAMember() throws Exception {
        GroupManager groups = ChatApiManager.getInstance().getGroupManager();
        groups.createGroup("team", new ArrayList<>(Arrays.asList("ub")), new ChatTransportObserverImpl());
        // The new group's id is known only from the ACTION_GROUP_CREATE event, through its
        // GROUP_ARG_ID entry.
        final String id = awaitGroupEvent(GroupManager.ACTION_GROUP_CREATE).get(GroupManager.GROUP_ARG_ID);
        ChannelInfo channel = ChannelManager.getInstance().getChannelInfoWrapper(id, ChannelType.GROUP).channelInfo;
        // The creator ua owns the group, so renaming is allowed.
        assertEquals("ua", channel.getGroupOwner());
        IGroup group = groups.querySingleGroup(id, ChannelType.GROUP).blockingGet();
        assertTrue(group.renameEnable());

        groups.addMembers(id, "team", new ArrayList<>(Arrays.asList("uc")), new ChatTransportObserverImpl());
        awaitGroupEvent(GroupManager.ACTION_GROUP_INVITE);
        // After the invite is confirmed, the cached channel is expected to list uc among its
        // members.
        assertTrue(channel.getMembers().contains("uc"));

        groups.modifyFounder(id, "ub", new ChatTransportObserverImpl());
        awaitGroupEvent(GroupManager.ACTION_GROUP_MODIFY_FOUNDER);
        // After ownership passes to ub, the IGroup fetched before the change is expected to answer
        // false, so it reads the current state.
        assertTrue(!group.renameEnable());
    }

    @Test
    public void refusedInviteReachesTheGroupScreens() throws Exception {
        ChatApiManager.getInstance().getGroupManager().addMembers("no-such-group", "x",
                new ArrayList<>(Arrays.asList("uc")), new ChatTransportObserverImpl());
        // An invite to a group the server does not know comes back as ACTION_GROUP_INVITE_FAIL,
        // with the server's text under ERROR_MESSAGE.
        Map<String, String> event = awaitGroupEvent(GroupManager.ACTION_GROUP_INVITE_FAIL);
        assertEquals("no such group", event.get(GroupManager.ERROR_MESSAGE));
    }

    @Test
    public void recallMarksTheMessageRecalled() throws Exception {
        Peer bob = new Peer("ub");
        final ChannelInfo channel = ChannelManager.getInstance().getChannelInfoWrapper("ub", ChannelType.SINGLE).channelInfo;
        IConversation conversation = ChatApiManager.getInstance().getConversationManager()
                .querySingleConversation("ub", ChannelType.SINGLE).blockingGet();
        conversation.sendMessage("to be taken back", null);
        // sendMessage puts the message into the channel at once, so this is the very object being
        // sent; the awaits below watch its fields change in place.
        final MessageInfo sent = channel.getLastMessage();
        assertEquals("to be taken back", sent.getContent());
        // The recall is sent only after the sent message's status becomes 3.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return sent.getStatus() == 3;
            }
        });
        conversation.recallMessage(new RecallMessage(sent));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return sent.isRecalled();
            }
        });
        // The stored copy, looked up by server and local UUID, is expected to carry recalled 1.
        assertEquals(1, ECKDBManager.getInstance().getMessageDB()
                .getMessage(channel, sent.getServerUUID(), sent.getLocalUUID(), 3).getRecalled());
        bob.close();
    }

    @Test
    public void pinOfAMemberReachesTheChannelAndUnpinTakesItOff() throws Exception {
        Peer bob = new Peer("ub");
        final ChannelInfo channel = ChannelManager.getInstance().getChannelInfoWrapper("ub", ChannelType.SINGLE).channelInfo;
        ChatApiManager.getInstance().getConversationManager().querySingleConversation("ub", ChannelType.SINGLE)
                .blockingGet().sendMessage("pin me", null);
        final MessageInfo sent = channel.getLastMessage();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return sent.getStatus() == 3;
            }
        });
        // The peer pins ua's message: from ub's side the channel id is ua, and the message is
        // named by the server UUID its send produced.
        bob.request("chat.topMsg", "{\"channelType\":2,\"channelId\":\"ua\",\"serverUUid\":\"" + sent.getServerUUID() + "\"}");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return channel.getTopMsg() != null && "pin me".equals(channel.getTopMsg().getMsg().getContent());
            }
        });
        // the banner's close (TopMsgView)
        ChatApiManager.getInstance().getChannelOp().cannelTopMsg(sent.getServerUUID(), "ub", ChannelType.SINGLE);
        // After ua takes the pin off, the channel's top message is expected to become null.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return channel.getTopMsg() == null;
            }
        });
        bob.close();
    }

    @Test
    public void readPointComesBackWithTheHistoryOfANewLogin() throws Exception {
        Peer bob = new Peer("ub");
        bob.request("chat.user", "{\"channelType\":2,\"channelId\":\"ub\",\"senderUserId\":\"ub\",\"receiverUserId\":\"ua\","
                + "\"localUUid\":\"l2\",\"sendLocalTime\":5,\"content\":\"read me\"}");
        final ChannelInfo channel = ChannelManager.getInstance().getChannelInfoWrapper("ub", ChannelType.SINGLE).channelInfo;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return channel.getUnreadMessageCount() > 0;
            }
        });
        ChatApiManager.getInstance().getConversationManager().querySingleConversation("ub", ChannelType.SINGLE)
                .blockingGet().markAsRead();
        // Nothing local shows when the read point has reached the server, so the test sleeps a
        // fixed 500 ms before resetting.
        Thread.sleep(500);

        // a new login on a device that holds nothing yet: the history from the start
        ChannelManager.destroy();
        DBManager.getInstance().closeDB();
        // With ua.db deleted after closing, nothing is stored, so everything checked below must
        // come from the server's history.
        RuntimeEnvironment.getApplication().deleteDatabase("ua.db");
        DBManager.getInstance().initDB(RuntimeEnvironment.getApplication());
        // blockingFirst waits until the config has loaded once before the history is queried.
        ChatApiManager.getInstance().getConfigManager().initConfig().blockingFirst();
        assertTrue(ChatApiManager.getInstance().getChatHistoryApi().queryHistoryMessage(new HistoryParam("app1", "ua", 0)).blockingGet());
        ChannelInfo again = ChannelManager.getInstance().getChannelInfoWrapper("ub", ChannelType.SINGLE).channelInfo;
        assertEquals("read me", again.getLastMessage().getContent());
        // An unread count of 0 shows that the read point set before the reset came back with the
        // history.
        assertEquals(0, again.getUnreadMessageCount());
        bob.close();
    }

    @Test
    public void translationHeldForAMessageStaysWhenTheHistoryOfANewLoginReadsItAgain() throws Exception {
        ChatApiManager.getInstance().getConfigManager().getSwitch().put("message_auto_translate", true);
        Peer bob = new Peer("ub");
        bob.request("chat.user", "{\"channelType\":2,\"channelId\":\"ub\",\"senderUserId\":\"ub\",\"receiverUserId\":\"ua\","
                + "\"localUUid\":\"l3\",\"sendLocalTime\":5,\"content\":\"hola\"}");
        // The server's reply to the first message is awaited before the second is sent, so the two
        // arrive in order.
        bob.awaitReplies(1);
        Thread.sleep(5); // the next message takes a later server time
        bob.request("chat.user", "{\"channelType\":2,\"channelId\":\"ub\",\"senderUserId\":\"ub\",\"receiverUserId\":\"ua\","
                + "\"localUUid\":\"l4\",\"sendLocalTime\":6,\"content\":\"adios\"}");
        final ChannelInfo channel = ChannelManager.getInstance().getChannelInfoWrapper("ub", ChannelType.SINGLE).channelInfo;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return channel.getLastMessage() != null && "adios".equals(channel.getLastMessage().getContent());
            }
        });
        List<IMessage> messages = ChatApiManager.getInstance().getConversationManager()
                .querySingleConversation("ub", ChannelType.SINGLE).blockingGet().getMessages();
        // The last two entries are the two messages just received; both translate calls are
        // expected to report true.
        assertTrue(messages.get(messages.size() - 2).translate().blockingGet());
        assertTrue(messages.get(messages.size() - 1).translate().blockingGet());

        // a new login on this device: the newest stored copy is held first, then the history reads both again
        ChannelManager.destroy();
        DBManager.getInstance().closeDB();
        // The same file is reopened without being deleted, so the stored messages survive.
        DBManager.getInstance().initDB(RuntimeEnvironment.getApplication());
        ChatApiManager.getInstance().getConfigManager().initConfig().blockingFirst();
        final ChannelInfo again = ChannelManager.getInstance().getChannelInfoWrapper("ub", ChannelType.SINGLE).channelInfo;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return again.getLastMessage() != null && "adios".equals(again.getLastMessage().getContent());
            }
        });
        assertEquals(1, again.getMessages().size());
        // The history reads both messages again; the translations held for them are expected to
        // survive instead of being replaced by untranslated copies.
        assertTrue(ChatApiManager.getInstance().getChatHistoryApi().queryHistoryMessage(new HistoryParam("app1", "ua", 0)).blockingGet());
        List<MessageInfo> read = again.getMessages().getList();
        // The list ends with the newest message, so hola is second to last and adios last, each
        // keeping its translation.
        assertEquals("[en] hola", read.get(read.size() - 2).getTranslatedMessage());
        assertEquals("[en] adios", read.get(read.size() - 1).getTranslatedMessage());
        bob.close();
    }

    private Map<String, String> awaitGroupEvent(final String action) throws Exception {
        // A one-element array lets the anonymous Callable hand the found event out, since it can
        // capture only final locals.
        final Map<String, String>[] found = new Map[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Scans in arrival order and removes the first match, so a later wait for the same
                // action needs a new event; removing inside the loop is allowed because
                // CopyOnWriteArrayList iterates over a snapshot.
                for (Map<String, String> event : groupEvents) {
                    if (action.equals(event.get(GroupManager.ACTION_NAME))) {
                        found[0] = event;
                        groupEvents.remove(event);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The last call that starts with the prefix. */
    private static String find(List<String> calls, String prefix) {
        String found = null;
        for (String call : calls) {
            if (call.startsWith(prefix)) {
                found = call;
            }
        }
        // The failure message lists every call the game received.
        assertTrue("no " + prefix + " in " + calls, found != null);
        return found;
    }
}
