/*
 * Exercises the screens that ChatSDKManager opens for user "uk" on server 9 in alliance "a1":
 * contacts, sharing, choosing a red packet channel, the conversation list and group management.
 * Each test initialises the SDK with a game that records its calls in unityCalls, waits for login,
 * and loads an alliance that also holds "uj". Messages from other users are pushed through
 * ChatGatewayServer, or received by a Peer connected as "uj". The helpers read titles from adapter
 * data and force a layout, so rows can be found and tapped by title.
 */
package com.dalrolio.ecg.chatui.fragment;

import static com.lanvetor.ChatTestHelper.await;
import static com.lanvetor.ChatTestHelper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvetor.ChatTestHelper;
import com.lanvetor.ChatTestHelper.Peer;
import com.lanvetor.chatui.sdk.R;
import com.lanvetor.db.DBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ChatGatewayServer;
import standin.ChatHttpServer;

/**
 * The contacts page (FriendFragment) over a running chat SDK: user "uk" (server 9) of alliance "a1" on the
 * gateway stand-in, with Bob (rank 3) in her alliance; the tabs are country, alliance and custom.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {
    /**
     * Calls the game receives, kept in a CopyOnWriteArrayList so the asserts can read it while
     * calls are still being appended.
     */
    private final List<String> unityCalls = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // configure replaces the section as a whole; red envelopes are switched on for the
        // channel-choice test.
        ChatHttpServer.configure("chat", "globalConfig", JsonParser.parseString("{\"tabTypeArray\":[0,1,2]}").getAsJsonObject());
        ChatHttpServer.configure("chat", "switch", JsonParser.parseString("{\"twd_red_envelope\":true}").getAsJsonObject());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the SDK as "uk" on server 9 in alliance "a1", with redPackageEnable in the game
        // context and the recording game.
        ChatSDKManager.initSDK(activity, "app1", "dev1", "uk", "Kim", "", 1, 9, 10, "en", 10, "a1", "ALL", 5, "",
                "{\"redPackageEnable\":true}", ChatTestHelper.game(unityCalls), 0, 1);
        // Waits for both the game's init notice and the login, since either can come last.
        await(() -> unityCalls.contains("notifyChatInitFinish") && ChatCommonManager.getInstance().getLoginManager().isLogin());
        // "uk" has rank 5 and "uj" rank 3; the contacts list groups alliance members by this rank.
        ChatSDKManager.updateAllianceInfo("{\"allianceId\":\"a1\",\"allianceMembers\":[{\"userId\":\"uk\",\"userName\":\"Kim\","
                + "\"serverId\":9,\"allianceId\":\"a1\",\"allianceRank\":5},{\"userId\":\"uj\",\"userName\":\"Bob\",\"serverId\":9,"
                + "\"allianceId\":\"a1\",\"allianceRank\":3}]}");
        idle();
    }

    @After
    public void tearDown() {
        // Switched back off so that later test classes are not served red envelopes.
        ChatHttpServer.configure("chat", "switch", JsonParser.parseString("{\"twd_red_envelope\":false}").getAsJsonObject());
        ChatSDKManager.destroySDK(false);
        // Lets the SDK's shutdown finish on the main looper before the container and the database
        // go.
        idle();
        ChatFragmentManager.get().setChatFrameLayout(null);
        ChannelManager.destroy();
        DBManager.getInstance().closeDB();
    }

    /** The next test class starts from a chat not yet initialised. */
    @AfterClass
    public static void destroyChat() {
        ChatCommonManager.getInstance().destroy();
    }

    @Test
    public void contactsListChannelsAndAllianceByRankAndATapOpensTheChat() throws Exception {
        ChatSDKManager.showChatActivity(activity, 0, "");
        idle();
        // The action bar's detail button opens the contacts page.
        ChatFragmentManager.get().getChatMainFragment().getView().findViewById(R.id.ecg_chatui_actionbar_detail).performClick();
        idle();
        FriendFragment contacts = (FriendFragment) ChatFragmentManager.get().getNowFragment();
        RecyclerView list = contacts.getView().findViewById(R.id.ecg_chatui_friend_list);
        row(list, "Bob").performClick();
        idle();
        // Rows 2 and 3 are the alliance and country channel entries, and the "level3" header holds
        // the rank-3 member.
        assertEquals("[Alliance_Chat, Country_Chat]", titles(list).subList(2, 4).toString());
        assertTrue(titles(list).contains("level3"));
        ChatFragment chat = (ChatFragment) ChatFragmentManager.get().getNowFragment();
        // Tapping a member opens the private chat, whose channel id is that user's id.
        assertEquals("uj", chat.mChannelId);
    }

    @Test
    public void shareSendsTheCardAndTheNoteToEachChosenTarget() throws Exception {
        Peer bob = new Peer("uj");
        // "uj" joins alliance room "9_a1" and waits for the reply, so it receives the shared
        // messages.
        bob.request("room.join", "{\"channelType\":1,\"channelId\":\"9_a1\"}");
        bob.awaitReplies(1);
        ChatSDKManager.shareMessage(activity, "castle at 120:45", 3, "{}", 1, "{}", true, true);
        idle();
        FriendFragment share = (FriendFragment) ChatFragmentManager.get().getNowFragment();
        RecyclerView list = share.getView().findViewById(R.id.ecg_chatui_friend_list);
        // Waits until the list shows the member row before switching to multiple choice.
        row(list, "Bob");
        View multiple = share.getView().findViewById(R.id.ecg_chatui_actionbar_send);
        // The first tap on the send button turns on multiple choice; the second sends to the
        // chosen targets.
        multiple.performClick();
        row(list, "Alliance_Chat").performClick();
        row(list, "Bob").performClick();
        multiple.performClick();
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ecg_chatui_input_edit)).setText("come and see");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Bob gets the card, then the note, in the alliance and in his private chat with Kim
        List<String> received = new ArrayList<>();
        // Four messages are expected: the card and then the note, once for each of the two
        // targets.
        for (int i = 0; i < 4; i++) {
            JsonObject message = bob.next();
            received.add(message.get("channelType") + " " + message.get("channelId").getAsString() + " "
                    + message.get("showType") + " " + message.get("content").getAsString());
        }
        assertEquals("[1 9_a1 3 castle at 120:45, 1 9_a1 1 come and see]", received.subList(0, 2).toString());
        // The private copies reach "uj" with channel id "uk", the sender's id.
        assertEquals("[2 uk 3 castle at 120:45, 2 uk 1 come and see]", received.subList(2, 4).toString());

        // with no note typed, Bob gets the card alone
        ChatSDKManager.shareMessage(activity, "castle at 130:50", 3, "{}", 1, "{}", true, true);
        idle();
        share = (FriendFragment) ChatFragmentManager.get().getNowFragment();
        // In single choice, one tap on a row opens the confirm dialog directly.
        row(share.getView().findViewById(R.id.ecg_chatui_friend_list), "Bob").performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Sent after the share, so if "bye" comes right after the card, no empty note was sent in
        // between.
        ChatSDKManager.sendMessage(ChannelType.SINGLE.value(), "uj", "bye", null);
        assertEquals("castle at 130:50", bob.next().get("content").getAsString());
        assertEquals("bye", bob.next().get("content").getAsString());
        bob.close();
    }

    @Test
    public void redPacketChannelChoiceReachesTheGame() throws Exception {
        ChatSDKManager.showChatChannelListForSelect();
        idle();
        FriendFragment choice = (FriendFragment) ChatFragmentManager.get().getNowFragment();
        row(choice.getView().findViewById(R.id.ecg_chatui_friend_list), "Alliance_Chat").performClick();
        // The game receives type 5, the alliance channel id and its channel type as the string
        // "1".
        assertTrue(unityCalls.toString(), unityCalls.contains("onPlayerSelectChatChannel {\"type\":5,\"channelId\":\"9_a1\",\"channelType\":\"1\"}"));
    }

    @Test
    public void conversationListMarksReadPinsAndDeletes() throws Exception {
        // A private message from "ud" to "uk" arrives before the page opens, so the conversation
        // starts unread.
        ChatGatewayServer.push("uk", "push.chat.send", "{\"senderUserId\":\"ud\",\"senderInfo\":{\"userId\":\"ud\",\"userName\":\"Dave\","
                + "\"serverId\":9},\"receiverUserId\":\"uk\",\"channelType\":2,\"content\":\"hello\",\"showType\":1,\"serverUUid\":\"s-d1\","
                + "\"localUUid\":\"l-d1\",\"serverTime\":" + System.currentTimeMillis() + "}");
        ChatSDKManager.showChatActivity(activity, 0, "");
        idle();
        ChatFragmentManager.get().getChatMainFragment().setCurrentTabIndex(ChannelType.SINGLE);
        idle();
        CustomFragment custom = (CustomFragment) ChatFragmentManager.get().getNowFragment();
        RecyclerView list = custom.getView().findViewById(R.id.ecg_chatui_custom_list);
        await(() -> titles(list).contains("Dave") && dave(list).getUnreadCount() == 1);
        // Marks the conversation read at once; pinning and deleting then reach the list
        // asynchronously.
        row(list, "Dave").findViewById(R.id.ecg_fl_conversation_read).performClick();
        assertEquals(0, dave(list).getUnreadCount());
        row(list, "Dave").findViewById(R.id.ecg_fl_conversation_top).performClick();
        await(() -> titles(list).contains("Dave") && dave(list).isTop());
        row(list, "Dave").findViewById(R.id.ecg_fl_conversation_confirm_delete).performClick();
        await(() -> !titles(list).contains("Dave"));
    }

    @Test
    public void groupIsCreatedFromThePickerThenRenamedAndLeftInItsInfo() throws Exception {
        ChatSDKManager.showChatActivity(activity, 0, "");
        idle();
        ChatFragmentManager.get().getChatMainFragment().getView().findViewById(R.id.ecg_chatui_actionbar_add).performClick();
        idle();
        View picker = ChatFragmentManager.get().getNowFragment().getView();
        // Retried until the row is shown and its click is handled, since the picker loads its
        // members asynchronously.
        await(() -> tap(picker, "Bob"));
        picker.findViewById(R.id.ecg_chatuichat_friend_choice_button).performClick();
        idle();
        View naming = ChatFragmentManager.get().getNowFragment().getView();
        ((EditText) naming.findViewById(R.id.et_new_group_name)).setText("team");
        naming.findViewById(R.id.ecg_chatuichat_friend_choice_button).performClick();
        await(() -> shown(ChatFragment.class) != null);
        ChatFragment chat = shown(ChatFragment.class);
        ChannelInfo group = ChannelManager.getInstance().getChannelInfoWrapper(chat.mChannelId, ChannelType.GROUP).channelInfo;
        // Sorted into a TreeSet, so the assert does not depend on member order.
        assertEquals("[uj, uk]", new java.util.TreeSet<>(group.getMembers()).toString());

        chat.getView().findViewById(R.id.ecg_chatui_actionbar_detail).performClick();
        idle();
        View info = shown(ChatGroupInfoFragment2.class).getView();
        // The rename row appears only once the group info has loaded.
        await(() -> info.findViewById(R.id.ll_rename_group).isShown());
        info.findViewById(R.id.ll_rename_group).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ecg_chatui_input_edit)).setText("crew");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await(() -> "crew".equals(group.getCustomName()));
        info.findViewById(R.id.ecg_chatuichat_group_quit_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // the group tells its pages that the user left: the info page closes
        await(() -> group.isDeleted() && shown(ChatGroupInfoFragment2.class) == null);
        assertFalse(group.getMembers().contains("uk"));
    }

    /** The page of the type shown in the chat's container. */
    private <T> T shown(Class<T> type) {
        // Scans the activity's fragments and returns the first visible one of the type, or null.
        for (android.app.Fragment page : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(page) && page.isVisible()) {
                return type.cast(page);
            }
        }
        return null;
    }

    /** Taps the row that shows the text (the last one shown). */
    private static boolean tap(View v, String text) {
        // Matches only a shown TextView with exactly the text, then climbs to the nearest
        // clickable ancestor, which is the row.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            while (!v.isClickable()) {
                v = (View) v.getParent();
            }
            return v.performClick();
        }
        // Children are searched last to first, so the last matching row is the one tapped; false
        // makes await try again.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            if (tap(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void settingsOpenTheAppsSystemSettingsPage() {
        ChatSDKManager.gotoSettingUI(activity);
        idle();
        // The settings screen is started as an intent for the app's details page, with the app's
        // package in its data.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    private static IConversationView dave(RecyclerView list) {
        // titles is built from the same data in the same order, so its index is also the data
        // index.
        return (IConversationView) ((ConversationAdapter) list.getAdapter()).getData().get(titles(list).indexOf("Dave"));
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Object row : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            FriendSectionItem item = row instanceof FriendSectionItem ? (FriendSectionItem) row : null;
            // Section headers give their header text, and other items give their title, so headers
            // and rows share one list of strings.
            titles.add(item == null ? String.valueOf(((IConversationView) row).getTitle()) : item.isHeader ? item.header : String.valueOf(item.t.getTitle()));
        }
        return titles;
    }

    /** The row with the title once the list shows it (the last one, as alliance rows follow recent ones). */
    private static View row(RecyclerView list, String title) throws Exception {
        await(() -> titles(list).contains(title));
        // Lays the list out at 320 by 2000 pixels, so that view holders exist for the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        // Adds the adapter's header count, because data index and adapter position differ by that
        // count.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(titles(list).lastIndexOf(title) + ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount());
        return holder.itemView;
    }
}
