/*
 * Drives the chat pages that ChatFragmentManager opens for user "ua", who is logged in through
 * ChatTestHelper. The game is a UnityFunCall that records every call it receives as a string in
 * unityCalls, so the tests assert on both the view state and those strings. Messages from other
 * users arrive through ChatGatewayServer pushes, and uploaded files land in ChatHttpServer.files.
 * Sending, receiving and rendering all run asynchronously, so each step waits with await or idle.
 * setUp edits the served config before login, and tearDown undoes the singleton state that each
 * test changes.
 */
package com.dalrolio.ecg.chatui.fragment;

import static com.lanvetor.ChatTestHelper.await;
import static com.lanvetor.ChatTestHelper.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserExtraInfo;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.EmojiState;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.view.TopMsgView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.InputView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvetor.ChatTestHelper;
import com.lanvetor.chatui.sdk.R;
import com.lanvetor.db.DBManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ChatGatewayServer;
import standin.ChatHttpServer;
import standin.Microphone;

/**
 * The chat screens over a running chat SDK (user "ua" on the gateway stand-in): the tab host with
 * its public channel pages, and a private/group chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    /**
     * Uses a CopyOnWriteArrayList so that asserts iterating the list stay valid if calls are
     * appended while they read it.
     */
    private final List<String> unityCalls = new CopyOnWriteArrayList<>();
    private Activity activity;
    /**
     * Kept so that tests can wrap the same recording game in a GameContext of their own.
     */
    private UnityFunCall game;

    @Before
    public void setUp() throws Exception {
        // These edits must happen before logIn so the first config load sees them. tabTypeArray
        // [0,1,2] gives the main page the three tabs counted later, and sendAudioChannels ["0"]
        // matches channel type 0, which the country messages here use.
        ChatHttpServer.section("chat").getAsJsonObject("globalConfig").add("tabTypeArray", JsonParser.parseString("[0,1,2]"));
        ChatHttpServer.section("chat").getAsJsonObject("globalConfig").add("sendAudioChannels", JsonParser.parseString("[\"0\"]"));
        activity = ChatTestHelper.logIn(game = ChatTestHelper.game(unityCalls));
        // Blocks on the first emission of initConfig, so every test starts with the chat config
        // already loaded.
        ChatApiManager.getInstance().getConfigManager().initConfig().blockingFirst();
    }

    @After
    public void tearDown() {
        // Closes the open pages before their channels and the database are destroyed, and detaches
        // the frame layout so the next test's activity gets a fresh container.
        ChatFragmentManager.get().onCloseStack();
        ChatFragmentManager.get().setChatFrameLayout(null);
        ChannelManager.destroy();
        DBManager.getInstance().closeDB();
        ChatSDKManager.getInstance().setGameContext(null);
        // Unlocks the voice button again, because tests lock it through the shared ChatUIManager
        // singleton.
        ChatUIManager.get().updateVoiceBtnStatus(true);
    }

    /** The next test class starts from a chat not yet initialised. */
    @AfterClass
    public static void destroyChat() {
        ChatCommonManager.getInstance().destroy();
    }

    @Test
    public void heldVoiceButtonRecordsAndSendsAVoiceMessageWhoseRowTellsTheGame() throws Exception {
        // The lock is set before the page opens, so the page is built with the button hidden.
        ChatUIManager.get().updateVoiceBtnStatus(false);
        ChatFragmentManager.addChatView(activity, ChannelType.COUNTRY, "", true, 1f);
        idle();
        final BaseChatFragment country = (BaseChatFragment) ChatFragmentManager.get().getNowFragment();
        final View voice = country.getView().findViewById(R.id.ecg_chatui_chat_voice_btn);
        // Waits for the page's conversation first, since the button's state is only checked once
        // the page is ready.
        await(() -> country.mConversation != null);
        assertEquals(View.GONE, voice.getVisibility());
        // the game's unlock reaches the open page at once
        ChatUIManager.get().updateVoiceBtnStatus(true);
        assertEquals(View.VISIBLE, voice.getVisibility());

        // The permission is granted up front, so the hold records at once instead of starting the
        // permission request that the next test answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The bytes of Microphone.heard become the recording; here they are only the AMR header
        // line.
        Microphone.heard = new File(activity.getCacheDir(), "heard.amr");
        Files.write(Microphone.heard.toPath(), "#!AMR\n".getBytes());
        // Held for 3200 ms of event time. The audio length asserted below is 3, so the length is
        // reported in whole seconds.
        hold(voice, 3200);
        assertTrue(unityCalls.contains("notifyPauseGameSound") && unityCalls.contains("notifyRestoreGameSound"));
        final ChannelInfo channel = ChannelManager.getInstance().getChannelInfoWrapper("7", ChannelType.COUNTRY).channelInfo;
        // Waits for channel "7"'s last message to have showType 4 and status 3; status 3 is what
        // every send in this class waits for before its asserts.
        await(() -> channel.getLastMessage() != null && channel.getLastMessage().getShowType() == 4 && channel.getLastMessage().getStatus() == 3);
        final String url = channel.getLastMessage().getContent();
        assertEquals(3, channel.getLastMessage().getAppExtra().getAudioLength());
        // The upload is looked up in ChatHttpServer.files by the path of the content URL and must
        // hold exactly the recorded bytes.
        assertArrayEquals("#!AMR\n".getBytes(), ChatHttpServer.files.get(new URL(url).getPath()));

        final RecyclerView list = country.getView().findViewById(R.id.ecg_chatui_chat_list);
        // Waits for both the row's data and its bound view holder, because a message can be in the
        // adapter before the RecyclerView has laid out its row.
        await(() -> contents(country).contains(url) && list.findViewHolderForAdapterPosition(contents(country).indexOf(url)) != null);
        TextView row = list.findViewHolderForAdapterPosition(contents(country).indexOf(url)).itemView.findViewById(R.id.ecg_chatui_chat_message_content);
        // The row shows the text "132156", then the length 3.
        assertEquals("132156 3\"", row.getText().toString());
        row.performClick();
        // Tapping a voice row passes the audio URL to the game as showGameUI type 6.
        assertTrue(unityCalls.contains("showGameUI " + new JSONObject().put("type", 6).put("param", url)));
    }

    @Test
    public void refusedMicrophoneAndTooShortARecordingShowTheirTipsAndSendNothing() throws Exception {
        ChatFragmentManager.addChatView(activity, ChannelType.COUNTRY, "", true, 1f);
        idle();
        final BaseChatFragment country = (BaseChatFragment) ChatFragmentManager.get().getNowFragment();
        final View voice = country.getView().findViewById(R.id.ecg_chatui_chat_voice_btn);
        await(() -> voice.getVisibility() == View.VISIBLE);
        // Without the permission, the hold starts a permission request activity rather than a
        // recording.
        hold(voice, 3200);
        Intent asked = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Answers that request with RECORD_AUDIO denied, and the page reports this with the toast
        // checked below.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.RECORD_AUDIO})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        idle();
        assertEquals("105462", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A 400 ms hold is rejected as too short, but the game sound it paused must still be
        // restored.
        hold(voice, 400);
        idle();
        assertEquals("tip_audio_record_duration_too_shot", ShadowToast.getTextOfLatestToast());
        assertTrue(unityCalls.contains("notifyRestoreGameSound"));
        // the recording is dropped, not sent
        assertEquals(0, activity.getCacheDir().listFiles((dir, name) -> name.startsWith("voice")).length);

        // locked by the game while the page is open: hidden at once, and a hold records nothing
        ChatUIManager.get().updateVoiceBtnStatus(false);
        assertEquals(View.GONE, voice.getVisibility());
        // Cleared first, so that only calls made by the next hold count.
        unityCalls.clear();
        hold(voice, 3200);
        // No notifyPauseGameSound means the locked button never started recording.
        assertFalse(unityCalls.contains("notifyPauseGameSound"));
        assertEquals(0, activity.getCacheDir().listFiles((dir, name) -> name.startsWith("voice")).length);
    }

    @Test
    public void emojiPanelListsTheEmojisAsTheGameLocksThemAndPutsATappedCodeIntoTheInput() throws Exception {
        ChatFragmentManager.addChatView(activity, ChannelType.COUNTRY, "", true, 1f);
        idle();
        final BaseChatFragment country = (BaseChatFragment) ChatFragmentManager.get().getNowFragment();
        final View button = country.getView().findViewById(R.id.ecg_chatui_chat_emoji_btn);
        await(() -> button.getVisibility() == View.VISIBLE);
        // Opening the panel asks the game which emojis are locked; the answer is delivered by hand
        // below.
        button.performClick();
        assertTrue(unityCalls.contains("queryDynamicEmojiState"));
        EmojiState locked = new EmojiState();
        locked.id = "dance";
        // Reports "dance" as locked. The panel dims that entry to alpha 0.3, and a tap on it adds
        // nothing.
        EmojiManager.getInstance().notifyDynamicEmojiState(Collections.singletonList(locked));
        RecyclerView panel = country.getView().findViewById(R.id.ecg_chatui_chat_emoji_panel);
        idle();
        // Five emojis in the panel, with "dance" at position 3 and the long-pressed entry at
        // position 4.
        assertEquals(5, panel.getAdapter().getItemCount());
        View smile = panel.findViewHolderForAdapterPosition(0).itemView;
        View dance = panel.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(0.3f, dance.getAlpha(), 0);
        smile.performClick();
        dance.performClick();
        // Only the tap on smile reached the input, so the text is "[smile]" and nothing follows
        // it.
        assertEquals("[smile]", ((InputView) country.getView().findViewById(R.id.ecg_chatui_input_view)).getTextEditable().toString());

        try {
            panel.findViewHolderForAdapterPosition(4).itemView.performLongClick();
        } catch (NoClassDefFoundError e) {
            // the gif cannot be decoded here: gif-drawable's native library does not load under Robolectric
        }
        // The preview popup must be showing even when decoding the gif failed inside the long
        // press.
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(preview.isShowing() && preview.getContentView().findViewById(R.id.iv_gif_preview) != null);
    }

    @Test
    public void publicChannelPageShowsReceivesAndSendsAndCountsUnreadOnItsTab() throws Exception {
        ChatFragmentManager.addChatView(activity, ChannelType.COUNTRY, "", true, 1f);
        idle();
        ChatMainFragment main = ChatFragmentManager.get().getChatMainFragment();
        // Three tabs, one for each entry of tabTypeArray set in setUp.
        assertEquals(3, main.getTabLayout().getChildCount());
        final ChatChannelFragment country = (ChatChannelFragment) ChatFragmentManager.get().getNowFragment();
        assertEquals(ChatTab.COUNTRY, country.getChatTab());

        // Pushed to "ua" as if sent by "ub" in country channel "7".
        pushCountryMessage("m1", "hello country");
        await(() -> contents(country).contains("hello country"));

        InputView input = country.getView().findViewById(R.id.ecg_chatui_input_view);
        input.getTextEditable().append("hi all");
        country.getView().findViewById(R.id.ecg_chatui_chat_send).performClick();
        // Sending clears the input at once.
        assertEquals("", input.getTextEditable().toString());
        // Read right after the click, so this is the locally created message; the await below
        // waits for its status to reach 3 and for it to show.
        final MessageInfo sent = ChannelManager.getInstance().getChannelInfoWrapper("7", ChannelType.COUNTRY).channelInfo.getLastMessage();
        assertEquals("hi all", sent.getContent());
        await(() -> sent.getStatus() == 3 && contents(country).contains("hi all"));

        // another tab shown: a new country message is counted on the country tab
        main.setCurrentTabIndex(ChannelType.ALLIANCE);
        idle();
        BaseChatFragment alliance = (BaseChatFragment) ChatFragmentManager.get().getNowFragment();
        assertEquals(ChatTab.ALLIANCE, alliance.getChatTab());
        View joinTip = alliance.getView().findViewById(R.id.ecg_chatui_chat_empty_tip);
        // The alliance page shows its empty tip, and a tap on the tip asks the game to join an
        // alliance.
        assertEquals(View.VISIBLE, joinTip.getVisibility());
        joinTip.performClick();
        assertTrue(unityCalls.contains("joinAlliance"));
        pushCountryMessage("m2", "are you there");
        // The unread count for the hidden country page appears on the country tab's indicator.
        final View badge = main.getTabLayout().getTabItem(ChatTab.COUNTRY).findViewById(R.id.ecg_chatui_chat_tab_item_indicate_text);
        await(() -> badge.getVisibility() == View.VISIBLE);

        // private and group chats are listed on the custom tab
        main.setCurrentTabIndex(ChannelType.SINGLE);
        idle();
        assertTrue(ChatFragmentManager.get().getNowFragment() instanceof CustomFragment);
        // The SINGLE channel type maps to the third tab, index 2, which holds CustomFragment.
        assertEquals(2, main.getCurrentTabIndex());
    }

    @Test
    public void groupChatOpensMentionChooserThatBackClosesFirst() throws Exception {
        ChatFragmentManager.addChatView(activity, ChannelType.GROUP, "g1", true, 1f);
        idle();
        final ChatFragment chat = (ChatFragment) ChatFragmentManager.get().getNowFragment();
        InputView input = chat.getView().findViewById(R.id.ecg_chatui_input_view);
        // Typing "@" into a group chat's input opens the member chooser.
        input.mInputEditText.getText().append("@");
        assertTrue(chat.isShowFriendAtChoice);
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.ecg_chatui_friend_at_choice).getVisibility());

        // Back is handled by the open chooser first: it closes, and the chat page stays the
        // current fragment.
        chat.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(chat.isShowFriendAtChoice);
        assertEquals(View.GONE, chat.getView().findViewById(R.id.ecg_chatui_friend_at_choice).getVisibility());
        assertTrue(chat == ChatFragmentManager.get().getNowFragment());
    }

    @Test
    public void privateChatIsTitledWithTheOtherUserAndSendsToThem() throws Exception {
        ChatFragmentManager.addChatView(activity, ChannelType.SINGLE, "ub", true, 1f);
        idle();
        final ChatFragment chat = (ChatFragment) ChatFragmentManager.get().getNowFragment();
        // The title is filled in asynchronously with the other user's name, so the test waits for
        // it before sending.
        await(() -> chat.mConversation != null && "Bob".equals(chat.getmActionbar().getTitleView().getText().toString()));
        InputView input = chat.getView().findViewById(R.id.ecg_chatui_input_view);
        input.getTextEditable().append("hi Bob");
        chat.getView().findViewById(R.id.ecg_chatui_chat_send).performClick();
        final ChannelInfo channel = ChannelManager.getInstance().getChannelInfoWrapper("ub", ChannelType.SINGLE).channelInfo;
        await(() -> channel.getLastMessage() != null);
        final MessageInfo sent = channel.getLastMessage();
        // In a private chat, the receiver is the channel id "ub".
        assertEquals("ub", sent.getReceiverUserId());
        await(() -> sent.getStatus() == 3 && contents(chat).contains("hi Bob"));
    }

    @Test
    public void pinnedMessageShowsARepliedOneIsAnsweredAndHalfScreenIsKept() throws Exception {
        // The pinned-message banner needs the android_top_msg switch, which is set before the page
        // opens at 0.6 of the height.
        ChatApiManager.getInstance().getConfigManager().getSwitch().put("android_top_msg", true);
        ChatFragmentManager.addChatView(activity, ChannelType.COUNTRY, "", true, 0.6f);
        idle();
        final ChatChannelFragment country = (ChatChannelFragment) ChatFragmentManager.get().getNowFragment();
        JsonObject top = new JsonObject();
        top.addProperty("topBy", "ub");
        // The pushed message JSON is reused as the pinned message, so the banner refers to a
        // message that is already listed.
        top.add("msg", pushCountryMessage("m1", "hello country"));
        await(() -> contents(country).contains("hello country"));
        ChatGatewayServer.push("ua", "push.chat.topMsg", top);
        final TopMsgView banner = country.getView().findViewById(R.id.ecg_chatui_top_msg_view);
        await(() -> banner.isShow());

        // a reply answers the message it was started on
        MessageInfo received = ChannelManager.getInstance().getChannelInfoWrapper("7", ChannelType.COUNTRY).channelInfo.getLastMessage();
        country.setReplyMessage(received);
        ((InputView) country.getView().findViewById(R.id.ecg_chatui_input_view)).getTextEditable().append("hi ub");
        country.getView().findViewById(R.id.ecg_chatui_chat_send).performClick();
        MessageInfo reply = ChannelManager.getInstance().getChannelInfoWrapper("7", ChannelType.COUNTRY).channelInfo.getLastMessage();
        assertEquals("hi ub", reply.getContent());
        // Same instance: the reply holds the very MessageInfo it was started on, not a copy.
        assertTrue(received == reply.getReplyMessageInfo());

        // switchChatSize(false, 0.6) leaves full screen, and true returns to it.
        ChatFragmentManager.get().switchChatSize(false, 0.6);
        assertFalse(ChatFragmentManager.get().isFullScreen());
        ChatFragmentManager.get().switchChatSize(true, 0.6);
        assertTrue(ChatFragmentManager.get().isFullScreen());
    }

    @Test
    public void pickedPictureIsUploadedAndSentAsAnImage() throws Exception {
        ChatFragmentManager.addChatView(activity, ChannelType.COUNTRY, "", true, 1f);
        idle();
        final BaseChatFragment country = (BaseChatFragment) ChatFragmentManager.get().getNowFragment();
        await(() -> country.mConversation != null);
        File picture = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 30 by 20 PNG, so that the width asserted below can be traced to the bitmap.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sends the file directly through the page's conversation; the two zeros are passed as
        // given.
        country.mConversation.sendPicture(Uri.fromFile(picture), 0, 0);
        final ChannelInfo channel = ChannelManager.getInstance().getChannelInfoWrapper("7", ChannelType.COUNTRY).channelInfo;
        // showType 5 with status 3 marks the sent image.
        await(() -> channel.getLastMessage() != null && channel.getLastMessage().getShowType() == 5 && channel.getLastMessage().getStatus() == 3);
        PhotoInfo photo = channel.getLastMessage().getAppExtra().getPhotoInfo();
        assertEquals(30, photo.getPhotoWidth());
        // The thumbnail URL serves exactly the picked PNG's bytes.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), ChatHttpServer.files.get(new URL(photo.getPhotoThumbUrl()).getPath()));
    }

    @Test
    public void autoTranslateSwitchTranslatesTheShownMessagesAndStoresTheTranslation() throws Exception {
        // The auto-translate button works only with the message_auto_translate switch on.
        ChatApiManager.getInstance().getConfigManager().getSwitch().put("message_auto_translate", true);
        ChatFragmentManager.addChatView(activity, ChannelType.COUNTRY, "", true, 1f);
        idle();
        final ChatChannelFragment country = (ChatChannelFragment) ChatFragmentManager.get().getNowFragment();
        pushCountryMessage("m1", "bonjour");
        await(() -> contents(country).contains("bonjour"));
        // The button sits in the main page's action bar, not on the channel page.
        ChatFragmentManager.get().getChatMainFragment().getmActionbar().findViewById(R.id.ecg_fl_auto_trans).performClick();
        final ChannelInfo channel = ChannelManager.getInstance().getChannelInfoWrapper("7", ChannelType.COUNTRY).channelInfo;
        // The in-memory message gets the translation first, so the database copy is polled
        // separately below.
        await(() -> "[en] bonjour".equals(channel.getLastMessage().getTranslatedMessage()));
        // stored just after the message takes it
        await(() -> "[en] bonjour".equals(DBManager.getInstance().getMessage(channel, "m1", "m1", 0).getTranslatedMessage()));
    }

    @Test
    public void halfScreenChosenInAPrivateChatSwitchesTheChannelPageBelowToo() throws Exception {
        // Half screen needs both the game's halfScreenEnable and the android_half_screen_op_enable
        // switch.
        ChatSDKManager.getInstance().setGameContext(new GameContext("{\"halfScreenEnable\":true}", game));
        ChatApiManager.getInstance().getConfigManager().getSwitch().put("android_half_screen_op_enable", true);
        ChatFragmentManager.addChatView(activity, ChannelType.COUNTRY, "", true, 0.6f);
        idle();
        ChatMainFragment main = ChatFragmentManager.get().getChatMainFragment();
        ChatFragmentManager.addChatView(activity, ChannelType.SINGLE, "ub", true, 0.6f);
        idle();
        ((ChatFragment) ChatFragmentManager.get().getNowFragment()).getmActionbar().findViewById(R.id.ecg_chatui_actionbar_zoom_in).performClick();
        idle();
        // In half screen, the main page shows its half-screen bar and hides the tab layout.
        assertEquals(View.VISIBLE, main.getmActionbar().findViewById(R.id.ecg_chatui_actionbar_half_screen).getVisibility());
        assertEquals(View.GONE, main.getTabLayout().getVisibility());
    }

    @Test
    public void halfScreenAskedByTheGameGivesThePagesTheHalfScreenBarAndFullScreenTakesItBack() throws Exception {
        ChatSDKManager.getInstance().setGameContext(new GameContext("{\"halfScreenEnable\":true}", game));
        ChatApiManager.getInstance().getConfigManager().getSwitch().put("android_half_screen_op_enable", true);
        // The fourth argument, false, is the game asking for half screen on open.
        ChatFragmentManager.addChatView(activity, ChannelType.COUNTRY, "", false, 0.6f);
        idle();
        ChatMainFragment main = ChatFragmentManager.get().getChatMainFragment();
        assertEquals(View.VISIBLE, main.getmActionbar().findViewById(R.id.ecg_chatui_actionbar_half_screen).getVisibility());
        assertEquals(View.GONE, main.getTabLayout().getVisibility());
        // Opening again with true and 1f restores the tabs and hides the half-screen bar.
        ChatFragmentManager.addChatView(activity, ChannelType.COUNTRY, "", true, 1f);
        idle();
        assertEquals(View.GONE, main.getmActionbar().findViewById(R.id.ecg_chatui_actionbar_half_screen).getVisibility());
        assertEquals(View.VISIBLE, main.getTabLayout().getVisibility());
    }

    @Test
    public void gameIsToldOnceOfTheChannelPageOpeningAndClosingAndOfATouchedGameMessage() throws Exception {
        ChatFragmentManager.addChatView(activity, ChannelType.COUNTRY, "", true, 1f);
        idle();
        final ChatChannelFragment country = (ChatChannelFragment) ChatFragmentManager.get().getNowFragment();
        // Sends a game message with type 3 and extra {"x":120}; the extra is what the click below
        // hands back.
        ChannelManager.getInstance().getChannelInfoWrapper("7", ChannelType.COUNTRY).sendGameMessage("Rally", 1, null, 3, new JSONObject("{\"x\":120}"));
        await(() -> contents(country).contains("Rally"));
        Spanned shown = country.mAdapter.getData().get(contents(country).indexOf("Rally")).getMessageContent();
        // The first ClickableSpan of the rendered text is the game link; it is clicked with a null
        // view.
        shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(null);
        // The click passes the extra to the game as a JSON string in clickParam, with the sender's
        // server id 7.
        assertTrue(unityCalls.contains("specialMessageClick {\"clickParam\":\"{\\\"x\\\":120}\",\"fromServerId\":7}"));
        // the same from another player, pushed
        JsonObject raid = JsonParser.parseString("{\"channelType\":0,\"channelId\":\"7\",\"senderUserId\":\"ub\",\"localUUid\":\"g2\","
                + "\"serverUUid\":\"g2\",\"content\":\"Raid\",\"showType\":1,\"gameType\":3,\"gameExtra\":{\"y\":5}}").getAsJsonObject();
        // The current server time keeps the pushed message among the newest ones shown.
        raid.addProperty("serverTime", System.currentTimeMillis());
        ChatGatewayServer.push("ua", "push.chat.send", raid);
        await(() -> contents(country).contains("Raid"));
        shown = country.mAdapter.getData().get(contents(country).indexOf("Raid")).getMessageContent();
        shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(null);
        // The call list is given as the failure message; only the prefix is matched here.
        assertTrue(unityCalls.toString(), unityCalls.toString().contains("specialMessageClick {\"clickParam\":\"{\\\"y\\\":5}\""));

        // Closing the stack leaves the channel page, which must send notifyRoomQuit.
        ChatFragmentManager.get().onCloseStack();
        idle();
        // Room join must be reported exactly once, even though the page received and re-rendered
        // several messages.
        assertEquals(1, Collections.frequency(unityCalls, "notifyRoomJoin {\"channelId\":\"7\",\"channelType\":0}"));
        assertTrue(unityCalls.contains("notifyRoomQuit {\"channelId\":\"7\",\"channelType\":0}"));
    }

    @Test
    public void sentRedEnvelopeIsToldAndTheRedPacketTipOpensTheGameList() throws Exception {
        // Red envelopes need both the game's redPackageEnable and the twd_red_envelope switch.
        ChatSDKManager.getInstance().setGameContext(new GameContext("{\"redPackageEnable\":true}", game));
        ChatApiManager.getInstance().getConfigManager().getSwitch().put("twd_red_envelope", true);
        ChatFragmentManager.addChatView(activity, ChannelType.COUNTRY, "", true, 1f);
        idle();
        BaseChatFragment country = (BaseChatFragment) ChatFragmentManager.get().getNowFragment();
        ChannelManager.getInstance().getChannelInfoWrapper("7", ChannelType.COUNTRY).sendGameMessage("red", 1,
                JSONHelper.fromJsonRequireExpose("{\"redEnvelopeId\":\"r7\"}", MessageInfoExtra.class), 0, null);
        // A message whose extra carries redEnvelopeId "r7" is reported to the game by that id
        // after it is sent.
        await(() -> unityCalls.contains("onChatSendRedEnvelope r7"));

        // A status map that lists "r7" with 0 makes the red packet tip show.
        RedPackageManager.getInstance().updateRedEnvelopeStatus("{\"r7\":0}");
        final View tip = country.getView().findViewById(R.id.ecg_chatui_chat_red_package_tip);
        await(() -> tip.getVisibility() == View.VISIBLE);
        tip.performClick();
        // The tip opens the game's list as showGameUI type 5 with an empty parameter.
        assertTrue(unityCalls.contains("showGameUI {\"type\":5,\"param\":\"\"}"));
    }

    @Test
    public void longPressOnAMessageWithABubbleSkinOffersTheGameBubblePage() throws Exception {
        ChatApiManager.getInstance().getConfigManager().getSwitch().put("headBox_and_messageBubble", true);
        UserExtraInfo skin = new UserExtraInfo();
        skin.setMessageBubbleId(3);
        // Message bubble 3 is set on the current user before sending, so the sent row carries it.
        UserManager.getInstance().getCurrentUser().setExtra(skin);
        ChatFragmentManager.addChatView(activity, ChannelType.COUNTRY, "", true, 1f);
        idle();
        final ChatChannelFragment country = (ChatChannelFragment) ChatFragmentManager.get().getNowFragment();
        await(() -> country.mConversation != null);
        ((InputView) country.getView().findViewById(R.id.ecg_chatui_input_view)).getTextEditable().append("skinned");
        country.getView().findViewById(R.id.ecg_chatui_chat_send).performClick();
        await(() -> textView(country.getView(), "skinned") != null);
        textView(country.getView(), "skinned").performLongClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The menu entry with text "105461" opens the game's bubble page as type 4 with the bubble
        // id "3".
        textView(menu, "105461").performClick();
        assertTrue(unityCalls.contains("showGameUI {\"type\":4,\"param\":\"3\"}"));
    }

    private static TextView textView(View view, String text) {
        // Depth-first search in child order; returns the first TextView whose whole text matches,
        // or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger held on the view for ms, then lifted. */
    private static void hold(View v, long ms) {
        // Both events share the down time and differ only in event time, so the page sees a hold
        // of ms without the test waiting; both are at (0,0).
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static JsonObject pushCountryMessage(String id, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("channelType", 0);
        message.addProperty("channelId", "7");
        message.addProperty("senderUserId", "ub");
        message.addProperty("localUUid", id);
        message.addProperty("serverUUid", id);
        // Both times are set to now, so the message counts as the newest in the channel.
        message.addProperty("serverTime", System.currentTimeMillis());
        message.addProperty("sendLocalTime", System.currentTimeMillis());
        message.addProperty("content", content);
        // Returned so that callers can reuse the JSON, as the pinned-message test does.
        ChatGatewayServer.push("ua", "push.chat.send", message);
        return message;
    }

    private static List<String> contents(BaseChatFragment fragment) {
        // Built in adapter order, so an indexOf here is also an adapter position for
        // findViewHolderForAdapterPosition.
        List<String> list = new ArrayList<>();
        for (IMessageView item : fragment.mAdapter.getData()) {
            list.add(item.getMessage().getContent());
        }
        return list;
    }
}
