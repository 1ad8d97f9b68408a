/*
 * Hosts the tab strip and one child page per tab, kept in mPages and hidden rather than destroyed
 * when another tab is selected. initData and onQueryData either ask ChatTabManager to rebuild the
 * tab list, when isTabListChanged is set and this is the registered main fragment, or rebuild
 * directly through updateAndShowFragmentNew. That rebuild prunes pages of vanished tabs, then
 * selects a tab on the layout. The layout's selection callback is the only path into showTab,
 * which swaps mCurrentPage in one child transaction. Share, refresh and friend-view actions are
 * relayed to the page currently held.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.widget.ChatTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The chat's main screen: the tab strip of ChatTabManager's tabs (public channels and the
 * private/group conversation list) over the page of the selected tab. The pages are child
 * fragments, made once per tab and hidden while another tab shows.
 */
public class ChatMainFragment extends BaseFragment {
    private static final String TAG = "ChatMainFragment";

    private ChatTabLayout mTabLayout;
    /**
     * Pages are keyed by ChatTab and live for the fragment's life unless a rebuild drops their
     * tab.
     */
    private final Map<ChatTab, BaseFragment> mPages = new HashMap<>();
    /**
     * Null before the first selection and after a rebuild removes the shown tab's page.
     */
    private BaseFragment mCurrentPage;
    /**
     * Stays -1 until the first showTab.
     */
    private int mCurrentTabIndex = -1;
    /**
     * Read from the arguments; it stays null if there are none, and tabOf(null) then gives no tab.
     */
    private ChannelType mStartType;
    /**
     * Set only at the end of initView, so it is true only once the tab layout is bound.
     */
    private boolean hasInitView = false;

    /**
     * @param type     the channel to open first (its tab; private and group types open the
     *                 conversation list)
     * @param pageType the channel id the caller passed
     */
    public static ChatMainFragment newInstance(ChannelType type, String pageType) {
        ChatMainFragment fragment = new ChatMainFragment();
        Bundle args = new Bundle();
        // A null type is stored as DEFAULT's value, so fromInt always has something to decode.
        args.putInt(TYPE, type == null ? ChannelType.DEFAULT.value() : type.value());
        args.putString(ID, pageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // When the TYPE argument is missing, DEFAULT's value is used.
            mStartType = ChannelType.fromInt(getArguments().getInt(TYPE, ChannelType.DEFAULT.value()));
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_chat_main, container, false);
    }

    @Override
    protected void initView(View view) {
        mTabLayout = view.findViewById(R.id.ecg_chatui_chat_tab_layout);
        // This is the only caller of showTab, so pages change only when the layout reports a
        // selection.
        mTabLayout.setOnTabSelectedListener(new ChatTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index, ChatTab tab) {
                showTab(index, tab);
            }
        });
        // The bar may be absent, hence the null check. All the menus here are fixed for the main
        // screen.
        if (mActionbar != null) {
            mActionbar.hideRightMenu();
            mActionbar.showRightMenu(false);
            mActionbar.setCloseEnable(true);
            mActionbar.setCreateEnable(false);
            mActionbar.setAddMenuListEnable(false);
            mActionbar.setGroupTipsEnable(false);
            // The auto-translate state comes from the stored "auto_translate" preference.
            mActionbar.setAutoTranslateEnable(SPUtil.getBoolean("auto_translate"));
        }
        hasInitView = true;
    }

    @Override
    protected void initData() {
        // A tab list changed while the chat was closed (or never built) is built again first; that
        // also shows the tabs here.
        if (ChatTabManager.isTabListChanged && ChatFragmentManager.get().getChatMainFragment() == this) {
            ChatTabManager.get().updateTabList(true);
        } else {
            updateAndShowFragmentNew();
        }
    }

    /**
     * Shown again (a page above was closed): the tab page shown is the current fragment.
     */
    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        // Only a page with a view that is not hidden is told it is shown, so a hidden tab never
        // gets the callback.
        if (mCurrentPage != null && mCurrentPage.getView() != null && !mCurrentPage.isHidden()) {
            mCurrentPage.onFragmentShow();
        }
    }

    @Override
    protected void onQueryData() {
        // Unlike initData, nothing is rebuilt when the tab list is unchanged.
        if (ChatTabManager.isTabListChanged && ChatFragmentManager.get().getChatMainFragment() == this) {
            ChatTabManager.get().updateTabList(true);
        }
    }

    /**
     * Shows the tab's page: made on first use, else shown again; the page left is hidden.
     */
    private void showTab(int index, ChatTab tab) {
        mCurrentTabIndex = index;
        BaseFragment old = mCurrentPage;
        BaseFragment page = mPages.get(tab);
        // Captured before a new page can be created. A page made in this call therefore never gets
        // setUserVisibleHint(true) here.
        boolean shownAgain = page != null;
        // Reselecting the tab already shown (old == page) skips both the hint and the hide.
        // Without this, the page would be hidden right after being chosen.
        if (old != null && old != page) {
            old.setUserVisibleHint(false);
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (old != null && old != page) {
            transaction.hide(old);
        }
        if (page == null) {
            // A page is created once per tab, remembered in mPages and added to the content
            // container.
            page = ChatTabManager.get().createFragmentByTab(tab);
            mPages.put(tab, page);
            transaction.add(R.id.ecg_chatui_chat_main_content, page);
        } else {
            transaction.show(page);
        }
        mCurrentPage = page;
        // The commit runs at once, so page.getView() below reflects this transaction. Allowing
        // state loss lets it run even after the state was saved.
        transaction.commitNowAllowingStateLoss();
        if (shownAgain && page.getView() != null) {
            page.setUserVisibleHint(true);
        }
        // The title goes to the bar, and also to the half-screen title when the chat is not full
        // screen.
        String title = ChatTabManager.get().getTitleByTab(tab);
        setActionbar(title);
        if (!ChatFragmentManager.get().isFullScreen()) {
            setHalfScreenTitle(title);
        }
    }

    /**
     * Builds the tabs again from ChatTabManager's list: pages of tabs no longer listed go, the tab
     * shown stays selected (else the one of the channel type the screen was opened with, else the
     * first).
     */
    public void updateAndShowFragmentNew() {
        // Before initView there is no layout to fill, so nothing is pruned either.
        if (mTabLayout == null) {
            return;
        }
        // A copy, so later changes to the manager's list do not affect this pass.
        List<ChatTab> tabs = new ArrayList<>(ChatTabManager.get().getChatTabList());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The iterator's own remove is used so entries can be dropped while the map is being
        // walked.
        Iterator<Map.Entry<ChatTab, BaseFragment>> iterator = mPages.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ChatTab, BaseFragment> entry = iterator.next();
            if (!tabs.contains(entry.getKey())) {
                transaction.remove(entry.getValue());
                // Losing the shown page makes the selection fall back to the start type below.
                if (entry.getValue() == mCurrentPage) {
                    mCurrentPage = null;
                }
                iterator.remove();
            }
        }
        transaction.commitNowAllowingStateLoss();
        // Example: if the page shown was removed and mStartType is GROUP, tabOf gives CUSTOM. If
        // CUSTOM is not in the list, indexOf returns -1 and the first tab (0) is selected.
        ChatTab current = mCurrentPage != null ? mCurrentPage.getChatTab() : tabOf(mStartType);
        int index = tabs.indexOf(current);
        mTabLayout.setTabs(tabs);
        mTabLayout.select(index >= 0 ? index : 0);
    }

    /**
     * The tab that shows a channel type; private and group chats are in the conversation list.
     */
    private static ChatTab tabOf(ChannelType type) {
        // Private, group and alliance-management chats all live in the CUSTOM tab. Other types map
        // to the tab with the same value.
        if (type == ChannelType.SINGLE || type == ChannelType.GROUP || type == ChannelType.ALLIANCE_MANAGEMENT_GROUP) {
            return ChatTab.CUSTOM;
        }
        return type == null ? null : ChatTab.getChatTabByValue(type.value());
    }

    public ChatTabLayout getTabLayout() {
        return mTabLayout;
    }

    /**
     * The shown tab's index in ChatTabManager's list.
     */
    public int getCurrentTabIndex() {
        return mCurrentTabIndex;
    }

    /**
     * Selects the tab of the channel type (when the list has it).
     */
    public void setCurrentTabIndex(ChannelType type) {
        // The index comes from ChatTabManager's current list. A type with no tab gives -1, and
        // nothing is selected.
        int index = ChatTabManager.get().getChatTabList().indexOf(tabOf(type));
        if (mTabLayout != null && index >= 0) {
            mTabLayout.select(index);
        }
    }

    public void setHalfScreenTitle(String title) {
        if (mActionbar != null) {
            mActionbar.setHalfCenterTitle(title);
        }
    }

    public void setTabTip(ChatTab tab, int count) {
        if (mTabLayout != null) {
            mTabLayout.setTabTip(tab, count);
        }
    }

    public boolean isHasInitView() {
        return hasInitView;
    }

    /**
     * The half-screen back button: opens the friend view (channels and contacts), or closes it
     * when it is open.
     */
    public void showFriendView() {
        // Toggles: the friend view opens unless it is already the current fragment, in which case
        // it closes.
        showFriendView(!(ChatFragmentManager.get().getNowFragment() instanceof FriendFragment));
    }

    public void showFriendView(boolean show) {
        Fragment now = ChatFragmentManager.get().getNowFragment();
        if (show) {
            // Prevents a second FriendFragment from being pushed on top of an open one.
            if (!(now instanceof FriendFragment)) {
                ChatFragmentManager.get().switchFragment(getFragmentManager(), this, FriendFragment.newInstance());
            }
        } else if (now instanceof FriendFragment) {
            // Everything above this screen is cleared. onFragmentShow is then called directly so
            // the current tab page gets its show callback.
            ChatFragmentManager.get().clearTop(ChatMainFragment.class);
            onFragmentShow();
        }
        if (mActionbar != null) {
            // The back image is refreshed in every case, with the inverse of show.
            mActionbar.refreshHalfScreenBackImageView(!show);
        }
    }

    /**
     * The bar's share button acts for the tab page shown.
     */
    @Override
    protected void onShare() {
        // Only chat pages handle sharing; any other page leaves the button inert.
        if (mCurrentPage instanceof BaseChatFragment) {
            mCurrentPage.onShare();
        }
    }

    /**
     * Users' names, avatars or titles changed: the channel pages show their messages again.
     */
    public void refreshAllChatChannel() {
        for (BaseFragment page : mPages.values()) {
            // Pages without a view, and pages that are not chat pages, are skipped.
            if (page instanceof BaseChatFragment && page.getView() != null) {
                page.onQueryData();
            }
        }
    }

    /**
     * The user's alliance changed: the alliance page shows the new alliance's channel.
     */
    public void refreshAllianceAfterChanged() {
        // Nothing happens if the alliance tab was never opened or has no view yet.
        BaseFragment page = mPages.get(ChatTab.ALLIANCE);
        if (page != null && page.getView() != null) {
            page.onQueryData();
        }
    }
}
