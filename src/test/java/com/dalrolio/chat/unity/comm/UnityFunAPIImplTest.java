/*
 * Checks that calls made through the UnityFunAPI from UnityManager reach the game's UnityFunCall
 * under the Java method's own name, and that a call returned by UnityFunManager.register is
 * delivered as UnityPlayer messages. GameCall records every call it receives in order, so the test
 * can compare the whole sequence at once, including the call that is missing from it.
 */
package com.dalrolio.chat.unity.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalrolio.chat.common.unity.UnityFunManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityFunAPIImplTest {

    /** The game's side: records each call; "fail" throws like a broken proxy. */
    static class GameCall implements UnityFunCall {
        /**
         * Entries are kept in arrival order, and the first test compares them as an ordered list.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void callVoidFun(String funName) {
            calls.add(funName);
        }

        @Override
        public void callVoidFun(String funName, String param) {
            // The throw comes before the add, so the failing call leaves no entry and the expected
            // list has four items for five calls.
            if ("fail".equals(param)) {
                throw new IllegalStateException("proxy gone");
            }
            calls.add(funName + " " + param);
        }

        @Override
        public String callStringFun(String funName, String param) {
            calls.add(funName + " " + param);
            // The returned text lets the test see that a string result comes back through the API
            // unchanged, for example "k1" gives "text of k1".
            return "text of " + param;
        }
    }

    @Test
    public void callsReachTheGameUnderTheJavaMethodsName() {
        GameCall game = new GameCall();
        // init registers this GameCall, so the API fetched on the next line sends its calls here.
        UnityManager.get().init(game);
        UnityFunAPI api = UnityManager.get().getAPI();
        api.notifyRoomJoin("c1", 2);
        api.notifyChatInitFinish();
        assertEquals("text of k1", api.getDialogFromGame("k1"));
        api.notifyChatTip("fail"); // the game's exception stays with the wrapper
        api.updateChannelTypeList("[1, 2]");
        // notifyRoomJoin's two arguments arrive as a single JSON parameter, while the other calls
        // pass their argument through as it was given.
        assertEquals(List.of("notifyRoomJoin {\"channelId\":\"c1\",\"channelType\":2}", "notifyChatInitFinish",
                "getDialogFromGame k1", "updateChannelTypeList [1, 2]"), game.calls);
    }

    @Test
    public void registeredGameObjectGetsUnitySendMessage() {
        UnityFunCall call = new UnityFunManager().register("MailObject");
        call.callVoidFun("notifyFinishMailSDKInit");
        // A string call made through UnityPlayer comes back as null, because only the message
        // itself is posted.
        assertNull(call.callStringFun("notifyMailUpdate", "[]"));
        // The message list is read from its end, so only the two newest entries are checked and
        // anything already in the list does not matter.
        int n = UnityPlayer.messages.size();
        // A void call without a parameter is posted with an empty string as its third element.
        assertArrayEquals(new String[]{"MailObject", "notifyFinishMailSDKInit", ""}, UnityPlayer.messages.get(n - 2));
        assertArrayEquals(new String[]{"MailObject", "notifyMailUpdate", "[]"}, UnityPlayer.messages.get(n - 1));
    }
}
