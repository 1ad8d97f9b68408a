/*
 * Opens each chat sub-page through ChatFragmentManager into a BaseChatFrameLayout laid over the
 * logged-in activity, then drives it with clicks, typed text and direct callbacks, and waits for
 * rows, channel state and events to show the result. setUp logs in, collects group-manager
 * emissions into groupEvents and registers on EventBus so rename events reach renamed; tearDown
 * unregisters and resets channel and database state. Row checks force a layout of the page's
 * RecyclerView at a fixed size and compare the concatenated texts of its TextViews. Every wait
 * goes through ChatTestHelper.await with a polled condition, because the pages fill in
 * asynchronously.
 */
package com.dalrolio.ecg.chatui.fragment;

import static com.lanvetor.ChatTestHelper.await;
import static com.lanvetor.ChatTestHelper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.GroupManager;
import com.dalrolio.ecg.chat.core.event.UpdateGroupNameEvent;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.widget.BaseChatFrameLayout;
import com.lanvetor.ChatTestHelper;
import com.lanvetor.chatui.sdk.R;
import com.lanvetor.db.DBManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ChatGatewayServer;
import standin.ChatHttpServer;

/**
 * Each sub-page opened in the chat's container (BaseChatFrameLayout over the game's activity), as
 * user "ua" logged in to the gateway stand-in, with "ub" (Bob) as the other user.
 */
@RunWith(RobolectricTestRunner.class)
public class SubPagesTest {
    private Activity activity;
    /**
     * Filled by the group subject's subscriber; CopyOnWriteArrayList lets awaitGroupEvent iterate
     * it while new events are appended.
     */
    private final List<Map<String, String>> groupEvents = new CopyOnWriteArrayList<>();
    /**
     * Names carried by UpdateGroupNameEvent posts, read by the rename step's wait.
     */
    private final List<String> renamed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Logs in as the game with an empty list and keeps the returned activity as the host for
        // every page.
        activity = ChatTestHelper.logIn(ChatTestHelper.game(new ArrayList<String>()));
        // Subscribing before any test acts lets awaitGroupEvent find events emitted later in the
        // test.
        ChatApiManager.getInstance().getGroupManager().getGroupSubject().subscribe(new Consumer<Map<String, String>>() {
            public void accept(Map<String, String> event) {
                groupEvents.add(event);
            }
        });
        // the chat's container, as ChatFragmentManager puts it over the game's activity
        ChatFragmentManager.get().setNowFragment(null);
        BaseChatFrameLayout container = new BaseChatFrameLayout(activity);
        container.setId(R.id.chat_framelayout);
        // open() asserts that every page's view is parented by this container, so it must be both
        // registered here and attached below.
        ChatFragmentManager.get().setChatFrameLayout(container);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(container);
        // Registration routes UpdateGroupNameEvent to onEvent; tearDown unregisters, otherwise
        // this instance would stay on the default bus after its test.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ChatFragmentManager.get().setChatFrameLayout(null);
        // Channel state and the database are reset so each test's login starts from them afresh.
        ChannelManager.destroy();
        DBManager.getInstance().closeDB();
    }

    /** The next test class starts from a chat not yet initialised. */
    @AfterClass
    public static void destroyChat() {
        ChatCommonManager.getInstance().destroy();
    }

    @Subscribe
    public void onEvent(UpdateGroupNameEvent event) {
        renamed.add(event.getName());
    }

    @Test
    public void groupPagesShowTheGroupAndChangeIt() throws Exception {
        GroupManager groups = ChatApiManager.getInstance().getGroupManager();
        groups.createGroup("team", new ArrayList<>(Arrays.asList("ub")), new ChatTransportObserverImpl());
        // The new group's id is taken from the first ACTION_GROUP_CREATE emission.
        final String id = awaitGroupEvent(GroupManager.ACTION_GROUP_CREATE);
        // The same ChannelInfo object is read by later waits for its managers and custom name, so
        // the test depends on it being updated in place.
        final ChannelInfo channel = ChannelManager.getInstance().getChannelInfoWrapper(id, ChannelType.GROUP).channelInfo;
        ChatTestHelper.knowBob(); // each group push brings the members without their names

        GroupListFragment list = open(GroupListFragment.newInstance(0, null, 0, null, 0, null, true, false));
        assertTrue(texts(awaitRow(list, 0)).contains("team"));
        // Clicking the group's row must switch the current fragment to its chat.
        awaitRow(list, 0).performClick();
        assertTrue(ChatFragmentManager.get().getNowFragment() instanceof ChatFragment);

        GroupMemberFragment members = open(GroupMemberFragment.newInstance(id, ChannelType.GROUP));
        // Waiting for row 1 means both members have rows before the title and adapter are checked.
        awaitRow(members, 1);
        assertEquals("groupChat01(2)", members.mActionBarTitle.getText().toString());
        assertEquals(2, members.mAdapter.getData().size());
        // texts() ends every TextView's text with "|", so "Alice|" matches a text ending in Alice
        // rather than any text containing it.
        assertTrue(texts(list(members)).contains("Alice|"));
        assertTrue(texts(list(members)).contains("Bob|"));

        final ChatGroupManageFragment manage = open(ChatGroupManageFragment.newInstance(id, ChannelType.GROUP));
        final View addAdmin = manage.getView().findViewById(R.id.tv_manage_add_admin);
        // Polls until the group has loaded into the page and the add-admin entry has been shown.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return manage.mGroup != null && addAdmin.getVisibility() == View.VISIBLE;
            }
        });
        addAdmin.performClick();
        // The click opens a contact picker; instead of driving it, the choice of "ub" is handed
        // straight to the manage page's onSelectContact.
        assertTrue(ChatFragmentManager.get().getNowFragment() instanceof NewFriendChoiceFragment);
        manage.onSelectContact("", new ArrayList<>(Arrays.asList("ub")));
        // Done when the channel lists "ub" as a manager and the manage page's adapter holds
        // exactly that one entry.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return channel.getManagers().contains("ub") && manage.mAdapter.getData().size() == 1;
            }
        });

        // Repeated after the admin change, for the reason given at the first call, because the
        // hint below must show Bob's name.
        ChatTestHelper.knowBob();
        final ChangeGroupNameFragment rename = open(ChangeGroupNameFragment.newInstance(
                new ArrayList<>(Arrays.asList("ua", "ub")), id, ChannelType.GROUP));
        final EditText name = rename.getView().findViewById(R.id.et_new_group_name);
        assertTrue(name.getHint().toString().contains("Bob"));
        // The field receives the current name asynchronously; overwriting it earlier could be
        // undone when that text arrives.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "team".equals(name.getText().toString());
            }
        });
        name.setText("team2");
        rename.getView().findViewById(R.id.ecg_chatuichat_friend_choice_button).performClick();
        // The rename counts only when the channel's custom name changed, the EventBus event
        // arrived, and the page removed itself.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "team2".equals(channel.getCustomName()) && renamed.contains("team2") && !rename.isAdded();
            }
        });
    }

    @Test
    public void pickersHandBackTheChosenMembers() throws Exception {
        // Holds either a member list or a single user id in call order, so index 0 comes from the
        // multi-choice picker and index 1 from the single-choice one.
        final List<Object> chosen = new ArrayList<>();
        OnSelectContactListener listener = new OnSelectContactListener() {
            public void onSelectContact(String title, ArrayList<String> members) {
                chosen.add(members);
            }

            public void onSelectContact(String userId) {
                chosen.add(userId);
            }
        };
        FriendChoiceFragment remove = open(FriendChoiceFragment.newInstance(new ArrayList<>(Arrays.asList("ub")), 3, true));
        remove.setCallBackSelectContact(listener);
        View bob = awaitRowWith(remove, "Bob");
        // Selects Bob's row, then the confirm button hands the selection to the listener.
        bob.performClick();
        remove.getView().findViewById(R.id.ecg_chatuichat_friend_choice_button).performClick();
        assertEquals(Arrays.asList("ub"), chosen.get(0));

        SingleChoiceFragment owner = open(SingleChoiceFragment.newInstance(new ArrayList<>(Arrays.asList("ub")), 5));
        owner.setCallBackSelectContact(listener);
        // In the single-choice picker the click goes on the row's root_layout, not on the row view
        // itself.
        awaitRowWith(owner, "Bob").findViewById(R.id.root_layout).performClick();
        owner.getView().findViewById(R.id.ecg_chatuichat_friend_choice_button).performClick();
        assertEquals("ub", chosen.get(1));
    }

    @Test
    public void friendPagesListShieldedUsersAndRequests() throws Exception {
        // Bob is on the user's block list on the server: the login on the next connection loads it
        ChatHttpServer.relation("ua", "shield", "ub");
        // Config is loaded and the login handler registered so the login after the dropped
        // connection is handled by the chat API, which loads the block list.
        ChatApiManager.getInstance().getConfigManager().initConfig().blockingFirst();
        ChatCommonManager.getInstance().getLoginManager().registerListener(ChatApiManager.getInstance().getLoginHandler());
        // Closing "ua"'s connection forces the reconnect and login that bring Bob's shield
        // relation.
        ChatGatewayServer.drop("ua");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return UserManager.getInstance().getUserRelation().isShield("ub");
            }
        });
        final FriendShieldFragment shield = open(FriendShieldFragment.newInstance());
        final TextView button = awaitRowWith(shield, "Bob").findViewById(R.id.ecg_chatui_friends_item_button);
        assertEquals("105315", button.getText().toString());
        button.performClick();
        // Unshielding takes effect in the relation immediately on the click; only the row's text
        // updates later.
        assertFalse(UserManager.getInstance().getUserRelation().isShield("ub"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return texts(row(list(shield), 0)).contains("105312");
            }
        });

        NewFriendFragment requests = open(NewFriendFragment.newInstance());
        // No requests exist for this user, so the page shows its empty tip.
        awaitVisible(requests, R.id.ecg_chatui_empty_message_tip_title);
    }

    @Test
    public void conversationPagesListTheirConversations() throws Exception {
        // Getting the wrapper for a single channel with "ub" gives the blocked-conversation page a
        // Bob row to show.
        ChannelManager.getInstance().getChannelInfoWrapper("ub", ChannelType.SINGLE);
        BlockConversationFragment blocked = open(BlockConversationFragment.newInstance());
        awaitRowWith(blocked, "Bob").findViewById(R.id.ecg_chatui_conversation_content).performClick();
        assertTrue(ChatFragmentManager.get().getNowFragment() instanceof ChatFragment);

        ModConversationFragment mods = open(ModConversationFragment.newInstance());
        // No mod conversations exist, so the empty tip must become visible.
        awaitVisible(mods, R.id.ecg_chatui_empty_message_tip_title);
    }

    private <T extends BaseFragment> T open(T fragment) {
        // executePendingTransactions commits the switch now, so getView() below is non-null.
        ChatFragmentManager.get().switchFragment(activity.getFragmentManager(), ChatFragmentManager.get().getNowFragment(), fragment);
        activity.getFragmentManager().executePendingTransactions();
        idle();
        assertTrue(fragment.getView().getParent() == ChatFragmentManager.get().getChatFrameLayout());
        return fragment;
    }

    private static RecyclerView list(BaseFragment fragment) {
        // All sub-pages share this list id, which lets the row helpers work on any of them.
        return fragment.getView().findViewById(R.id.ecg_chatui_sub_page_list);
    }

    /** The list's row at the position, laid out (null while there is none). */
    private static View row(RecyclerView list, int position) {
        // A forced measure and layout at 1080x1920 makes the RecyclerView create child views for
        // its items; only rows fitting that height get children, and the position is the child
        // index.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private View awaitRow(final BaseFragment fragment, final int position) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return row(list(fragment), position) != null;
            }
        });
        // The callable's result is not kept, so the row is fetched again once the wait succeeds.
        return row(list(fragment), position);
    }

    private View awaitRowWith(final BaseFragment fragment, final String text) throws Exception {
        // One-element arrays let the anonymous callable write results back to this method.
        final View[] found = new View[1];
        // Handed to await with the condition and reset on each poll, so it always describes only
        // the latest scan: the adapter's count and each row's texts.
        final StringBuilder seen = new StringBuilder();
        await(seen, new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = list(fragment);
                seen.setLength(0);
                seen.append(list.getAdapter().getItemCount()).append(" rows: ");
                // Scanning stops at the first missing child, i.e. after the last laid-out row;
                // row() re-runs layout on every step.
                for (int i = 0; row(list, i) != null; i++) {
                    seen.append(texts(list.getChildAt(i))).append(" / ");
                    if (texts(list.getChildAt(i)).contains(text)) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private void awaitVisible(final BaseFragment fragment, final int viewId) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // findViewById must find the view, or the poll throws instead of returning false.
                return fragment.getView().findViewById(viewId).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Every text the view shows. */
    private static String texts(View view) {
        // TextView subclasses such as EditText and Button end here with a "|" separator; groups
        // concatenate their children depth-first, and other views add nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private String awaitGroupEvent(final String action) throws Exception {
        // Returns the id of the first matching event, skipping events with other actions.
        final String[] id = new String[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (Map<String, String> event : groupEvents) {
                    if (action.equals(event.get(GroupManager.ACTION_NAME))) {
                        id[0] = event.get(GroupManager.GROUP_ARG_ID);
                        return true;
                    }
                }
                return false;
            }
        });
        return id[0];
    }
}
