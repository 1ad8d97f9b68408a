/*
 * Runs one chat overlay for the whole process. A BaseChatFrameLayout is laid over the activity's
 * content view, and chat fragments are swapped inside it through the activity's back stack. The
 * addChatView and addShareToChatView entry points create or reveal that overlay, then open a
 * ChatFragment, ChatMainFragment or FriendFragment through switchFragment. switchFragment hides
 * the old page, shows or adds the new one into R.id.chat_framelayout, and records it on the back
 * stack under its class name. onBackStack, onCloseStack and clearTop pop that stack and reset the
 * tracked fragments, while isInStack and isSingleChat read it. Static fields carry the full-screen
 * flag, the size ratio and the game-type config between calls, and SwitchManager flags gate many
 * steps, including notifications sent to the game through UnityManager.
 */
package com.dalrolio.ecg.chatui.manager;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.utils.KeyboardHelper;
import com.dalrolio.ecg.chatui.widget.BaseChatFrameLayout;

import java.util.Map;

/**
 * Singleton that holds the shown fragment, the main tab fragment and the overlay layout, so every
 * static helper here reads and writes the same state through get().
 */
public class ChatFragmentManager {
    private static final String TAG = "ChatFragmentManager";

    /**
     * The fragment most recently passed as the target of switchFragment; switching to it again is
     * skipped. It is reset to null by onCloseStack, and by onBackStack when the main fragment
     * closes or the last entry is popped.
     */
    private Fragment nowFragment;

    /**
     * Created once by initChatContentView with id R.id.chat_framelayout, which switchFragment uses
     * as the container for added fragments. No method here clears it, so later openings reuse and
     * resize the same view.
     */
    private BaseChatFrameLayout chatFrameLayout;

    /**
     * Set when addChatView opens the tab main page. switchFragmentFromBaseChat hides it for tab
     * channel types, and isInStack also searches its child back stack.
     */
    private ChatMainFragment chatMainFragment;

    /**
     * Size ratio passed to switchChatSize and to the game notification. Only the five-argument
     * addChatView overwrites it, and only when the half-screen switch is on; otherwise it keeps
     * the 0.5 default or the last value set.
     */
    public static float sRadio = 0.5F;

    /**
     * Full-screen flag read by isFullScreen and the game notification. The title and share entry
     * points force it to true; the five-argument addChatView copies its argument only under the
     * half-screen switch.
     */
    public static boolean sIsFullScreen = true;

    /**
     * Loaded for the current user by the five-argument addChatView. It stays null until the first
     * such call with a logged-in user.
     */
    public static Map<String,String> currentFragmentGameTypeConfig;

    /**
     * Holder idiom: the instance is built when get() first touches this class, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class InstanceHolder {
        private static final ChatFragmentManager instance = new ChatFragmentManager();
    }

    private ChatFragmentManager() {

    }

    public static ChatFragmentManager get() {
        return InstanceHolder.instance;
    }

    /**
     * On a restore, when the save-state switch is on, queues one popBackStack per recorded entry
     * so chat fragments restored by the system are discarded instead of reappearing. Those pops
     * are asynchronous, and the tracked fields are not touched here.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (SwitchManager.get().isSaveStateOp()) {
            if (savedInstanceState != null) {
                final FragmentManager fragmentManager = activity.getFragmentManager();
                int count = fragmentManager.getBackStackEntryCount();
                for (int i = 0; i < count; i++) {
                    fragmentManager.popBackStack();
                }
            }
        }
    }

    public Fragment getNowFragment() {
        return nowFragment;
    }

    public void setNowFragment(Fragment nowFragment) {
        this.nowFragment = nowFragment;
    }

    public BaseChatFrameLayout getChatFrameLayout() {
        return chatFrameLayout;
    }

    public void setChatFrameLayout(BaseChatFrameLayout chatFrameLayout) {
        this.chatFrameLayout = chatFrameLayout;
    }

    public ChatMainFragment getChatMainFragment() {
        return chatMainFragment;
    }

    public void setChatMainFragment(ChatMainFragment ChatMainFragment) {
        this.chatMainFragment = ChatMainFragment;
    }

    /**
     * Convenience overload that always records the switch on the back stack.
     */
    public void switchFragment(FragmentManager fragmentManager,
            Fragment fromFragment, Fragment toFragment) {
        switchFragment(fragmentManager, fromFragment, toFragment, true);
    }

    /**
     * Returns the shared static config, which can be null before any addChatView has loaded it.
     */
    public Map<String, String> getCurrentPageGameTypeConfig() {
        return currentFragmentGameTypeConfig;
    }

    /**
     * Does nothing when the target is null or already current. It hides the source, then shows the
     * target if it is already added, otherwise adds it to the overlay container, and records the
     * step unless told not to. Any exception is logged and swallowed, so callers get no failure
     * signal.
     */
    public void switchFragment(FragmentManager fragmentManager,
            Fragment fromFragment, Fragment toFragment, boolean addToBackStack) {
        try {
            if (toFragment != null && toFragment != nowFragment) {
                // The keyboard is dismissed only when an overlay exists, since it serves as the
                // view hideKeyboard is given.
                if (chatFrameLayout != null) {
                    KeyboardHelper.hideKeyboard(ChatCommonManager.getInstance()
                            .getActivity(), chatFrameLayout);
                }

                FragmentTransaction transaction = fragmentManager
                        .beginTransaction();
                // Callers that open a first page pass null here, so nothing is hidden and the new
                // fragment is simply stacked on top.
                if (fromFragment != null) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d("FragmentUtil",
                                "switchFragment,fromFragment.toString():"
                                        + fromFragment.toString());
                    }
                    transaction.hide(fromFragment);
                }

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d("FragmentUtil",
                            "switchFragment,toFragment.toString():"
                                    + toFragment.toString());
                }

                // The target becomes current before the transaction is built, so nowFragment
                // already names it during the add or show below.
                nowFragment = toFragment;
                // An added fragment was hidden by an earlier switch, so showing it restores it
                // without creating a second view.
                if (toFragment.isAdded()) {
                    transaction.show(toFragment);
                } else {
                    // With the switch on, the fragment's hashCode as a string is its tag, and the
                    // add is skipped when a fragment with that tag is already present. For
                    // example, hashCode 12345 gives tag "12345".
                    if (SwitchManager.get().isFragmentAlreadyAddedBugfixEnable()) {
                        if (fragmentManager.findFragmentByTag(toFragment.hashCode() + "") == null) {
                            transaction.add(R.id.chat_framelayout, toFragment,
                                    toFragment.hashCode() + "");
                        }
                    } else {
                        transaction.add(R.id.chat_framelayout, toFragment);
                    }
                }

                if (addToBackStack) {
                    // The entry name is the fragment's full class name, for example
                    // "com.dalrolio.ecg.chatui.fragment.ChatFragment". clearTop and isInStack
                    // match on exactly this name.
                    transaction.addToBackStack(toFragment.getClass().getName());
                }

                // Allowing state loss lets the switch commit after the activity has saved its
                // state without an IllegalStateException, at the cost that this change may not
                // survive a restore.
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "switchFragment", e);
        }
    }

    public void hideChatFrameLayout() {
        hideChatFrameLayout(true);
    }

    /**
     * The flag is read inversely to its name: true sets the overlay GONE and dismisses the
     * keyboard, while false makes it VISIBLE again. It is a no-op before the overlay exists.
     */
    public void hideChatFrameLayout(boolean visiable) {
        if (chatFrameLayout != null) {
            if (visiable) {
                chatFrameLayout.setVisibility(View.GONE);
                KeyboardHelper.hideKeyboard(ChatCommonManager.getInstance()
                        .getActivity(), chatFrameLayout);
            } else {
                chatFrameLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every stack operation below goes through the activity held by ChatCommonManager, not through
     * a caller-supplied activity.
     */
    public FragmentManager getActivityFragmentManager() {
        return ChatCommonManager.getInstance().getActivity()
                .getFragmentManager();
    }

    /**
     * Pops one entry immediately and, if the stack is then empty and the switch is on, tells the
     * game the UI closed with (0, 0). Failures and exceptions are only reported through the dot
     * channel when it is enabled.
     */
    public void onBackStack(Fragment fragment) {
        try {
            FragmentManager manager = getActivityFragmentManager();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onBackStack fragment: " + fragment
                        + ", getBackStackEntryCount: "
                        + manager.getBackStackEntryCount() + ", parent:"
                        + fragment.getParentFragment());
            }
            // This count is taken before the pop. A value of 1 therefore means this pop empties
            // the stack.
            int entryCount = manager == null ? 0 : manager
                    .getBackStackEntryCount();
            if (entryCount > 0) {
                if (!manager.popBackStackImmediate()
                        && ChatApiManager.getInstance().getDot().isDotEnable()) {
                    ChatApiManager.getInstance().getDot()
                            .dotError(TAG, "onBackStack popBackStackImmediate failed! ");
                }
            }

            // The count is read again after the pop, so the close notification fires only once
            // nothing remains.
            if (SwitchManager.get().isNotifyGameChatUIStatus() &&
                    manager.getBackStackEntryCount() == 0) {
                UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0);
            }

            // Closing the main page or popping the only entry ends the session, so both tracked
            // fragments are dropped. This lets the next addChatView start fresh.
            if (fragment instanceof ChatMainFragment || entryCount == 1) {
                nowFragment = null;
                chatMainFragment = null;
            }

        } catch (Exception e) {
            if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                ChatApiManager.getInstance().getDot()
                        .dotError(TAG, "onBackStack err: ", e);
            }
        }
    }

    /**
     * Pops every entry synchronously, one by one, logging each failed index through the dot
     * channel. It then forgets the tracked fragments even if some pops failed.
     */
    public void onCloseStack() {
        try {
            FragmentManager manager = getActivityFragmentManager();

            int entryCount = manager.getBackStackEntryCount();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onCloseStack getBackStackEntryCount: "
                        + entryCount);
            }
            for (int i = 0; i < entryCount; i++) {
                if (!manager.popBackStackImmediate()
                        && ChatApiManager.getInstance().getDot().isDotEnable()) {
                    ChatApiManager.getInstance().getDot()
                            .dotError(TAG, "onCloseStack popBackStackImmediate " + i + "failed! ");
                }
            }
            nowFragment = null;
            chatMainFragment = null;
        } catch (Exception e) {
            if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                ChatApiManager.getInstance().getDot()
                        .dotError(TAG, "onCloseStack err: ", e);
            }
        }
    }

    /**
     * Acts only once the overlay exists. It re-shows and focuses it, and moves the red-package
     * entry when both red-package switches are on. It then checks the connection and reports the
     * UI as open to the game when notifications are enabled.
     */
    public static void switchRedPackagePosition(boolean needCheckMorePanel) {
        if (ChatFragmentManager.get().getChatFrameLayout() != null) {
            ChatFragmentManager.get().getChatFrameLayout()
                    .setVisibility(View.VISIBLE);
            ChatFragmentManager.get().getChatFrameLayout().requestFocus();

            if (SwitchManager.get().isRedPackageEnable() &&
                    SwitchManager.get().isSwitchRedPackagePosition()) {
                ChatCommonManager.getInstance().getConfigManager()
                        .restoreIsInMorePanel(needCheckMorePanel);
                RedPackageManager.getInstance().switchRedPackagePosition(needCheckMorePanel);
            }
            ChatCommonManager.getInstance().getTransport().checkConnectStatus();

            if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                UnityManager.get().getAPI().notifyChatUIStatus(true);
            }

        }
    }

    /**
     * An empty back stack is taken to mean chat is not open. In that case the overlay is built or
     * reused and either a conversation or the main tab page is pushed. Otherwise the overlay is
     * only re-shown and, for conversation types, a new conversation is pushed on top.
     */
    public static void addChatView(Activity activity, ChannelType type,
            String pageType, boolean isFullScreen, float radio) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addChatView " + "chatFrameLayout："
                    + ChatFragmentManager.get().getChatFrameLayout()
                    + ", \nnowFragment："
                    + ChatFragmentManager.get().getNowFragment()
                    + ", \ngetBackStackEntryCount："
                    + activity.getFragmentManager().getBackStackEntryCount());
        }
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo != null && userInfo.getExtra() != null) {
            // Each tab flag is true when the user has a non-empty id for that channel. The
            // plunder-land tab additionally needs its feature switch.
            ChatTabManager.get().initTab(
                    !TextUtils.isEmpty(userInfo.getExtra().getSeasonChatId()),
                    !TextUtils.isEmpty(UserManager.getInstance()
                            .getCorpsChatId(userInfo)),
                    !TextUtils.isEmpty(UserManager.getInstance()
                            .getTvtChatId(userInfo)),
                    !TextUtils.isEmpty(UserManager.getInstance()
                            .getCampChatId(userInfo)),
                    !TextUtils.isEmpty(UserManager.getInstance()
                            .getPlunderLandChatId(userInfo)) && SwitchManager.get().isPlunderLandEnable());
        }

        // The config is read only when a current user is set; otherwise the previous value stays.
        if (userInfo != null) {
            currentFragmentGameTypeConfig = LocalConfig.getGameTypeVisibilityConfig(
                    ChatCommonManager.getInstance().getContext(),userInfo.getUserId());
        }
        // Without the half-screen switch the isFullScreen and radio arguments are ignored and the
        // previous static values are used everywhere below.
        if(SwitchManager.get().isHalfScreenOpEnable()) {
            sIsFullScreen = isFullScreen;
            sRadio = radio;
        }
        // When this switch is on, every opening resets the stored auto-translate preference to
        // false.
        if(SwitchManager.get().isManualOpenAutoTranslateEnable()) {
            SPUtil.setBoolean("auto_translate", false);
        }

        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
            // Mode 2 reports full screen and 1 half screen. For example, a half-screen open at
            // ratio 0.5 sends (1, 0.5).
            UnityManager.get().getAPI().notifyChatUIStatusNew(
                    sIsFullScreen? 2:1, sRadio);
        }

        // The overlay is added as a child of the activity's root content frame, so it sits over
        // the existing views.
        FrameLayout parentLayout = activity.findViewById(android.R.id.content);

        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {

            initChatContentView(activity, parentLayout,sIsFullScreen,sRadio);

            // A conversation page opens directly only for single, group or alliance-management
            // channels and only with a non-empty pageType. Every other combination lands on the
            // main tab page.
            if (((ChannelType.SINGLE == type
                    || ChannelType.GROUP == type
                    || ChannelType.ALLIANCE_MANAGEMENT_GROUP == type
                    ) && (!TextUtils.isEmpty(pageType)))) {

                gotoChat(activity, type, pageType);
            } else {

                ChatMainFragment fragment = ChatMainFragment.newInstance(
                        type, pageType);
                // The main fragment is stored before switching so switchFragmentFromBaseChat and
                // isInStack can find it later.
                ChatFragmentManager.get().setChatMainFragment(fragment);

                ChatFragmentManager.get().switchFragment(
                        activity.getFragmentManager(), null, fragment);
            }
        } else {

            if (ChatFragmentManager.get().getChatFrameLayout() != null) {
                ChatFragmentManager.get().getChatFrameLayout()
                        .setVisibility(View.VISIBLE);
                // Resizing an already open overlay happens only under this separate switch;
                // otherwise it keeps its earlier size.
                if(SwitchManager.get().isSwitchByHalfScreenEnable()) {
                    ChatFragmentManager.get().getChatFrameLayout().switchChatSize(sIsFullScreen,sRadio);
                }
                ChatFragmentManager.get().getChatFrameLayout().requestFocus();
            }

            // For other channel types nothing is pushed, so the reopened overlay shows whatever
            // page was on top.
            if ((ChannelType.SINGLE == type
                    || ChannelType.GROUP == type
                    || ChannelType.ALLIANCE_MANAGEMENT_GROUP == type
                    ) && (!TextUtils.isEmpty(pageType))) {
                gotoChat(activity, type, pageType);
            }
        }
        // Runs on every path, so each opening checks the transport connection.
        ChatCommonManager.getInstance().getTransport().checkConnectStatus();
    }

    /**
     * Variant that always opens full screen at ratio 1 on a fresh overlay. It gates no tab on the
     * plunder-land switch, loads no game-type config, resizes nothing on reopen and sends no game
     * notification. The title argument is not read.
     */
    public static void addChatView(Activity activity, ChannelType type,
            String pageType, String title) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addChatView " + "chatFrameLayout："
                    + ChatFragmentManager.get().getChatFrameLayout()
                    + ", \nnowFragment："
                    + ChatFragmentManager.get().getNowFragment()
                    + ", \ngetBackStackEntryCount："
                    + activity.getFragmentManager().getBackStackEntryCount());
        }
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo != null && userInfo.getExtra() != null) {
            ChatTabManager.get().initTab(
                    !TextUtils.isEmpty(userInfo.getExtra().getSeasonChatId()),
                    !TextUtils.isEmpty(UserManager.getInstance()
                            .getCorpsChatId(userInfo)),
                    !TextUtils.isEmpty(UserManager.getInstance()
                            .getTvtChatId(userInfo)),
                    !TextUtils.isEmpty(UserManager.getInstance()
                            .getCampChatId(userInfo)),
                    !TextUtils.isEmpty(UserManager.getInstance()
                            .getPlunderLandChatId(userInfo)));
        }

        if(SwitchManager.get().isManualOpenAutoTranslateEnable()) {
            SPUtil.setBoolean("auto_translate", false);
        }
        // Forcing the flag here also changes isFullScreen and later notifications from the other
        // entry points.
        sIsFullScreen = true;
        FrameLayout parentLayout = activity.findViewById(android.R.id.content);
        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
            initChatContentView(activity, parentLayout, sIsFullScreen,1);
            if ((ChannelType.SINGLE == type
                    || ChannelType.GROUP == type
                    || ChannelType.ALLIANCE_MANAGEMENT_GROUP == type
                    ) && !TextUtils.isEmpty(pageType)) {
                gotoChat(activity, type, pageType);
            } else {
                ChatMainFragment fragment = ChatMainFragment.newInstance(type,
                        pageType);
                ChatFragmentManager.get().setChatMainFragment(fragment);

                ChatFragmentManager.get().switchFragment(
                        activity.getFragmentManager(), null, fragment);
            }
        } else {

            if (ChatFragmentManager.get().getChatFrameLayout() != null) {
                ChatFragmentManager.get().getChatFrameLayout()
                        .setVisibility(View.VISIBLE);
                ChatFragmentManager.get().getChatFrameLayout().requestFocus();
            }

            if ((ChannelType.SINGLE == type
                    || ChannelType.GROUP == type
                    || ChannelType.ALLIANCE_MANAGEMENT_GROUP == type
                    ) && (!TextUtils.isEmpty(pageType))) {
                gotoChat(activity, type, pageType);
            }
        }

        ChatCommonManager.getInstance().getTransport().checkConnectStatus();
    }

    /**
     * Overload that uses share type 1.
     */
    public static void addShareToChatView(Activity activity, String cmdId,
            int shareChatChannel, String serverName, int chatId,
            String photoUrl, boolean isRealName, boolean isSendTo) {
        addShareToChatView(activity, 1, cmdId, shareChatChannel, serverName,
                chatId, photoUrl, isRealName, isSendTo);
    }

    /**
     * Always pushes a FriendFragment, whether the overlay is new or already open. It then checks
     * the connection and reports full-screen mode 2 to the game when enabled.
     */
    public static void addShareToChatView(Activity activity, int shareType,
            String cmdId, int shareChatChannel, String serverName, int chatId,
            String photoUrl, boolean isRealName, boolean isSendTo) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addChatView " + "chatFrameLayout："
                    + ChatFragmentManager.get().getChatFrameLayout()
                    + ", \nnowFragment："
                    + ChatFragmentManager.get().getNowFragment()
                    + ", \ngetBackStackEntryCount："
                    + activity.getFragmentManager().getBackStackEntryCount());
        }
        if(SwitchManager.get().isManualOpenAutoTranslateEnable()) {
            SPUtil.setBoolean("auto_translate", false);
        }
        sIsFullScreen = true;
        FrameLayout parentLayout = activity.findViewById(android.R.id.content);

        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
            // A fresh overlay takes the stored ratio under the half-screen switch, otherwise ratio
            // 1; full screen is passed either way.
            if(SwitchManager.get().isSwitchByHalfScreenEnable()) {
                initChatContentView(activity, parentLayout, true, sRadio);
            } else {
                initChatContentView(activity, parentLayout, true, 1);
            }
            gotoShareToChat(activity, shareType, cmdId, shareChatChannel,
                    serverName, chatId, photoUrl, isRealName, isSendTo);
        } else {

            if (ChatFragmentManager.get().getChatFrameLayout() != null) {
                ChatFragmentManager.get().getChatFrameLayout()
                        .setVisibility(View.VISIBLE);
                ChatFragmentManager.get().getChatFrameLayout().requestFocus();
            }
            gotoShareToChat(activity, shareType, cmdId, shareChatChannel,
                    serverName, chatId, photoUrl, isRealName, isSendTo);
        }

        ChatCommonManager.getInstance().getTransport().checkConnectStatus();

        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
            if(SwitchManager.get().isSwitchByHalfScreenEnable()) {
                // The ratio sent follows the same switch as the size chosen above, so game and
                // overlay agree.
                UnityManager.get().getAPI().notifyChatUIStatusNew(2, sRadio);
            } else {
                UnityManager.get().getAPI().notifyChatUIStatusNew(2, 1);
            }
        }
    }

    /**
     * Reuses the existing overlay by showing, resizing and focusing it. Otherwise it builds one,
     * sizes it, gives it the container id that switchFragment adds into, registers it, attaches it
     * to the content frame and forces left-to-right layout.
     */
    private static void initChatContentView(Activity activity,
            FrameLayout parentLayout, boolean isFullScreen, double radio) {
        BaseChatFrameLayout frameLayout = ChatFragmentManager.get()
                .getChatFrameLayout();
        if (frameLayout != null) {
            frameLayout.setVisibility(View.VISIBLE);
            frameLayout.switchChatSize(isFullScreen,radio);
            frameLayout.requestFocus();
        } else {
            BaseChatFrameLayout chatFrameLayout = new BaseChatFrameLayout(
                    activity);
            chatFrameLayout.switchChatSize(isFullScreen,radio);
            // Without this id the add in switchFragment could not find its container view.
            chatFrameLayout.setId(R.id.chat_framelayout);
            ChatFragmentManager.get().setChatFrameLayout(chatFrameLayout);
            parentLayout.addView(chatFrameLayout);
            chatFrameLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Resizes the current overlay if there is one. It does not update sIsFullScreen or sRadio, so
     * later notifications still report the stored values.
     */
    public void switchChatSize(boolean isFullScreen,double radio) {
        BaseChatFrameLayout frameLayout = ChatFragmentManager.get()
                .getChatFrameLayout();
        if (frameLayout != null) {
            frameLayout.switchChatSize(isFullScreen,radio);
        }
    }

    public boolean isFullScreen() {
        return sIsFullScreen;
    }

    /**
     * Refreshes the tab list when ChatTabManager flags a change, then pushes a new ChatFragment
     * with no source. Nothing is hidden explicitly, and the new page is stacked over the previous
     * one.
     */
    private static void gotoChat(Activity activity, ChannelType type,
            String pageType) {
        if (ChatTabManager.isTabListChanged) {
            ChatTabManager.get().updateTabList();
        }
        ChatFragment fragment = ChatFragment.newInstance(pageType, type);
        ChatFragmentManager.get().switchFragment(activity.getFragmentManager(),
                null, fragment);
    }

    /**
     * Same pattern as gotoChat, but the pushed page is a FriendFragment built from the share
     * arguments.
     */
    private static void gotoShareToChat(Activity activity, int shareType,
            String cmdId, int shareChatChannel, String serverName, int chatId,
            String photoUrl, boolean isRealName, boolean isSendTo) {
        if (ChatTabManager.isTabListChanged) {
            ChatTabManager.get().updateTabList();
        }
        FriendFragment fragment = FriendFragment.newInstance(shareType, cmdId,
                shareChatChannel, serverName, chatId, photoUrl, isRealName,
                isSendTo);
        ChatFragmentManager.get().switchFragment(activity.getFragmentManager(),
                null, fragment);
    }

    /**
     * Needs both fragments and an attached source. For the listed tab channel types the stored
     * main fragment is hidden instead of the source, and nothing happens if no main fragment is
     * stored. For every other type the source itself is hidden.
     */
    public static void switchFragmentFromBaseChat(BaseChatFragment fromFragment,
            BaseFragment toFragment, ChannelType type) {

        if (fromFragment != null && toFragment != null
                && fromFragment.getActivity() != null) {
            if(type == ChannelType.ALLIANCE || type == ChannelType.COUNTRY
                    || type == ChannelType.BATTLEFIELD_KVK
                    || type == ChannelType.BATTLEFIELD_CORPS
                    || type == ChannelType.BATTLEFIELD_TVT
                    || type == ChannelType.PLUNDER_LAND
                    || type == ChannelType.BATTLEFIELD_CAMP) {
                ChatMainFragment fragment = ChatFragmentManager.get()
                        .getChatMainFragment();
                if(fragment != null) {
                    ChatFragmentManager.get().switchFragment(
                            fromFragment.getActivity().getFragmentManager(), fragment,
                            toFragment);
                }
            } else {
                ChatFragmentManager.get().switchFragment(
                        fromFragment.getActivity().getFragmentManager(), fromFragment,
                        toFragment);
            }
        }
    }

    /**
     * 移除界面到目标界面
     * 
     * @param toClass
     */
    public void clearTop(Class<? extends BaseFragment> toClass) {
        // Pops entries from the top until the top entry's name equals toClass's name, leaving that
        // entry in place. For example, [ChatMain, Chat, Friend] with ChatFragment pops Friend and
        // stops at Chat. If no entry matches, every entry is popped.
        if (toClass != null) {
            FragmentManager manager = getActivityFragmentManager();
            if (manager != null) {
                int count = manager.getBackStackEntryCount();
                FragmentManager.BackStackEntry backStackEntry;
                // Index i always names the current top, because each successful pop removes
                // exactly entry i.
                for (int i = count - 1; i >= 0; i--) {
                    backStackEntry = manager.getBackStackEntryAt(i);
                    if (backStackEntry == null) {
                        continue;
                    }

                    if (toClass.getName().equals(backStackEntry.getName())) {
                        break;
                    }

                    // A failed pop ends the loop so it cannot keep testing entries that were never
                    // removed.
                    if (!manager.popBackStackImmediate()) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Matches by the class-name entry names that switchFragment records, first on the activity
     * stack and then on the main fragment's child stack. toClass must not be null, since its name
     * is read.
     */
    public boolean isInStack(Class<? extends BaseFragment> toClass) {
        FragmentManager manager = getActivityFragmentManager();
        if (manager != null) {
            // 判断Activity的回退栈
            int count = manager.getBackStackEntryCount();
            FragmentManager.BackStackEntry backStackEntry;
            for (int i = count - 1; i >= 0; i--) {
                backStackEntry = manager.getBackStackEntryAt(i);
                if (backStackEntry == null) {
                    continue;
                }

                if (toClass.getName().equals(backStackEntry.getName())) {
                    return true;
                }
            }

            // 判断所有的子Fragment
            if(ChatFragmentManager.get().getChatMainFragment() != null
                    && ChatFragmentManager.get().getChatMainFragment()
                    .getChildFragmentManager() != null) {
                FragmentManager manager1 = ChatFragmentManager.get()
                        .getChatMainFragment().getChildFragmentManager();

                int count1 = manager1.getBackStackEntryCount();
                FragmentManager.BackStackEntry backStackEntry1;
                for (int i = count1 - 1; i >= 0; i--) {
                    backStackEntry1 = manager1.getBackStackEntryAt(i);
                    if (backStackEntry1 == null) {
                        continue;
                    }

                    if (toClass.getName().equals(backStackEntry1.getName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * True only when exactly one entry is on the activity stack and the current fragment is a
     * ChatFragment, meaning a conversation opened directly with no main page beneath it.
     */
    public boolean isSingleChat() {
        Fragment baseFragment = ChatFragmentManager.get().getNowFragment();
        boolean isChatFragment = baseFragment != null
                && baseFragment instanceof ChatFragment;
        FragmentManager fragmentManager = getActivityFragmentManager();

        if (fragmentManager != null) {
            return fragmentManager.getBackStackEntryCount() == 1
                    && isChatFragment;
        }
        return false;
    }

}
