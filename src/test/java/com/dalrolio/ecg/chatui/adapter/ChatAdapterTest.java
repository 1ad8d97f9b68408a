/*
 * Renders messages through ChatAdapter in a RecyclerView inside a Robolectric activity and checks
 * what each row shows for text, image, system, recalled and red packet messages. setUp turns red
 * packets on in both the served switch map and the GameContext, loads the config and initialises
 * ChatUIManager with the activity, and tearDown undoes each of these so that later tests see
 * neither. The message helper stores the sender in UserManager and wraps a MessageInfo as an
 * IMessageView with its avatar and name shown. A second test checks select mode on its own, with
 * no layout involved.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bean.AreaType;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.view.MessageImageItemView;
import com.dalrolio.ecg.chatui.view.MessageTextItemView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;
import com.lanvetor.chatui.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.subjects.PublishSubject;

import standin.ChatHttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {
    private Activity activity;

    /** Red packets on: in the game's config and in the chat's switches. */
    @Before
    public void setUp() {
        // Added before initConfig below, so the loaded switches include it.
        ChatHttpServer.section("chat").getAsJsonObject("switch").addProperty("twd_red_envelope", true);
        // The game context supplies both the red packet flag and the texts that the game returns
        // for string calls.
        ChatSDKManager.getInstance().setGameContext(new GameContext("{\"redPackageEnable\":true}", new UnityFunCall() {
            @Override
            public void callVoidFun(String funName) {
            }

            @Override
            public void callVoidFun(String funName, String param) {
            }

            /** The game's texts: only the recall notice is known. */
            @Override
            public String callStringFun(String funName, String param) {
                // Every other key returns an empty string, so only the recall row can be checked
                // against a known text.
                return "message_recall".equals(param) ? "recalled a message" : "";
            }
        }));
        UserInfo me = new UserInfo("me", "Me", "", 0, 7, 1, "en", 1, "", "", 0, "{}");
        ChatCommonManager.getInstance().init(RuntimeEnvironment.getApplication(), "app1", "dev1", me, AreaType.Oversea.value());
        ChatApiManager.getInstance().getConfigManager().initConfig().timeout(20, TimeUnit.SECONDS).blockingFirst();
        // A real activity is needed to inflate the rows and to initialise ChatUIManager.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatUIManager.get().init(activity);
    }

    @After
    public void tearDown() {
        // Removes the switch and the game context so that later test classes do not get red
        // packets.
        ChatHttpServer.section("chat").getAsJsonObject("switch").remove("twd_red_envelope");
        ChatSDKManager.getInstance().setGameContext(null);
        ChatCommonManager.getInstance().destroy();
    }

    private static IMessageView message(String sender, String content, int showType, String extraJson, boolean recalled) {
        UserInfo user = new UserInfo(sender, "Ann", "", 0, 7, 1, "en", 1, "", "", 0, "{}");
        user.setLastUpdateTime(1L);
        // Stores the sender so a row can look up the name "Ann" for the name and recall text
        // views.
        UserManager.getInstance().updateOrInsertUserInfo(user);
        // The extra is parsed from JSON only when one is given, and a message without one gets
        // null.
        MessageInfoExtra extra = extraJson == null ? null : JSONHelper.fromJsonRequireExpose(extraJson, MessageInfoExtra.class);
        // The local and server ids are built from the content, so each message in a test is
        // distinct.
        MessageInfo info = new MessageInfo(1, "l-" + content, ChannelType.COUNTRY.value(), "7", sender, "", content, showType,
                1000L, 1000L, "s-" + content, 0, 7, 3, 0, extra, null, user, null, null);
        if (recalled) {
            info.setRecalled(1);
        }
        IMessage message = new BaseMessage(info);
        // wrap chooses the row's item type from the message; for example, a redEnvelopeId extra
        // gives RED_PACKAGE_RECEIVE_TYPE, as checked below.
        IMessageView view = MessageItem.wrap(message);
        // Both flags are set so that the avatar and name views are filled in and can be read.
        view.setShowAvatar(true);
        view.setShowName(true);
        return view;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowWhatTheUserReads() {
        List<IMessageView> messages = new ArrayList<>();
        messages.add(message("u2", "hello there", 1, null, false));
        // showType 5 with photo info, which is rendered by MessageImageItemView.
        messages.add(message("u2", "", 5, "{\"photoInfo\":{\"photoThumbUrl\":\"http://127.0.0.1:9/p.png\",\"photoWidth\":10,\"photoHeight\":20}}", false));
        // showType 1000 from "system", whose content still appears in the content view.
        messages.add(message("system", "Welcome to the kingdom", 1000, null, false));
        messages.add(message("u2", "gone", 1, null, true));
        messages.add(message("u2", "Happy new year", 1, "{\"redEnvelopeId\":\"r1\"}", false));

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The second argument is the most messages that can be chosen, as
        // choosingStopsAtTheMaximum shows with 2.
        ChatAdapter adapter = new ChatAdapter(PublishSubject.<IMessage>create(), 10);
        adapter.setNewData(messages);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // A height of 20000 px leaves room for all five rows, so findViewByPosition returns a view
        // for every position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Runs the work posted to the main thread, so the rows are bound before they are read.
        ShadowLooper.idleMainLooper();

        View textRow = list.getLayoutManager().findViewByPosition(0);
        assertTrue(textRow instanceof MessageTextItemView);
        assertEquals("hello there", text(textRow, R.id.ecg_chatui_chat_message_content));
        assertEquals(View.GONE, textRow.findViewById(R.id.ecg_tv_withdraw).getVisibility());

        View imageRow = list.getLayoutManager().findViewByPosition(1);
        assertTrue(imageRow instanceof MessageImageItemView);
        assertEquals(View.VISIBLE, imageRow.findViewById(R.id.ecg_chatui_chat_message_content).getVisibility());

        assertEquals("Welcome to the kingdom", text(list.getLayoutManager().findViewByPosition(2), R.id.ecg_chatui_chat_message_content));

        View recalledRow = list.getLayoutManager().findViewByPosition(3);
        assertEquals(View.VISIBLE, recalledRow.findViewById(R.id.ecg_tv_withdraw).getVisibility());
        // The sender's stored name is joined by a space to the game's text for "message_recall".
        assertEquals("Ann recalled a message", text(recalledRow, R.id.ecg_tv_withdraw));
        // A recalled message shows only the notice, and its message view is hidden.
        assertEquals(View.GONE, recalledRow.findViewById(R.id.ecg_rl_message_view).getVisibility());

        View redPacketRow = list.getLayoutManager().findViewByPosition(4);
        // The item type is read from the data item rather than from the view.
        assertEquals(MessageItem.RED_PACKAGE_RECEIVE_TYPE, messages.get(4).getItemType());
        assertEquals("Happy new year", text(redPacketRow, R.id.ecg_chatui_chat_message_content));
        assertEquals("Ann", text(redPacketRow, R.id.ecg_chatui_chat_message_name));
    }

    /** In select mode a tap chooses or lets go of a message; no more than the maximum are chosen. */
    @Test
    public void choosingStopsAtTheMaximum() {
        // A maximum of 2 chosen messages.
        ChatAdapter adapter = new ChatAdapter(PublishSubject.<IMessage>create(), 2);
        adapter.setSelectMode(true);
        adapter.chooseItem("a", null);
        adapter.chooseItem("b", null);
        // "c" is ignored because two messages are already chosen.
        adapter.chooseItem("c", null);
        assertTrue(adapter.hasReachedMax());
        assertFalse(adapter.isChosen("c"));
        // Tapping a chosen message again lets go of it, which leaves one chosen message and clears
        // the limit.
        adapter.chooseItem("a", null);
        assertFalse(adapter.isChosen("a"));
        assertFalse(adapter.hasReachedMax());
        assertEquals(1, adapter.getChosenMessages().size());
    }
}
