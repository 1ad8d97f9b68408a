/*
 * Shows the custom-tab conversation list and keeps it current. initData subscribes to conversation
 * change events and also queries once; onQueryData loads the list off the main thread, and
 * updateConversationList filters it into filterConversions before handing it to whichever list is
 * active. The isUeConversationListEnable switch picks between two lists: a FlexibleAdapter list,
 * which groups pinned conversations under one sticky header and tracks swipe menus in
 * binderHelper, and a legacy ConversationAdapter with its own swipe state. Row actions (open, mark
 * read, pin, delete) go through the shared onItem* methods, and the search box filters
 * filterConversions or the legacy adapter's Filter. updateConversationList touches mRecyclerView,
 * mEmptyView and the adapters directly, so it needs initView to have run first.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.adapter.ConversationListAdapter;
import com.dalrolio.ecg.chatui.items.ConversationItemClickListener;
import com.dalrolio.ecg.chatui.items.conversationlist.ConversationListItem;
import com.dalrolio.ecg.chatui.items.conversationlist.ConversationStickyHeader;
import com.dalrolio.ecg.chatui.items.decoration.BottomStickyItemDecoration;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.view.helper.CustomListHelper;
import com.dalrolio.ecg.chatui.view.swipe.ViewBinderHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.widget.SearchView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义消息页面
 */
public class CustomFragment extends BaseFragment implements FlexibleAdapter.OnItemClickListener {

    /**
     * Used both as the log tag and as the identifier passed to ConversationAdapter and every
     * ConversationListItem.
     */
    private static final String TAG = "CustomFragment";

    private TextView tv_fold_top_conv;
    private ImageView iv_top_conv_arrow;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private SearchView mSearchView;
    private ConversationAdapter mAdapter;
    /**
     * Swipe open/closed state for rows of the flexible list; shared by every ConversationListItem,
     * and saved and restored with instance state only in that mode.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    /**
     * Converts each query result into the IConversationView rows that updateConversationList reads
     * back through getConversions.
     */
    private final CustomListHelper mHelper = new CustomListHelper();

    /**
     * Draws the root_header_layout view as a sticky footer for the pinned group;
     * refreshConversationList passes it the group size, or -1 when there is no group.
     */
    private BottomStickyItemDecoration bottomStickyItemDecoration;

    /**
     * Backing list for mNewAdapter; refreshConversationList rebuilds it in place and onDestroyView
     * clears it.
     */
    private List<IFlexible> conversationItemList = new ArrayList<>();
    private ConversationListAdapter<IFlexible> mNewAdapter;
    /**
     * Static, so every instance shares the expanded state of the pinned group; it is read each
     * time the header is rebuilt.
     */
    public static boolean isExpand = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 写入当前状态
     *
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only one swipe-state store is active in each mode, so only that one is written to the
        // bundle.
        super.onSaveInstanceState(outState);
        if (SwitchManager.get().isUeConversationListEnable()) {
            binderHelper.saveStates(outState);
        } else {
            if (mAdapter != null) {
                mAdapter.saveStates(outState);
            }
        }
    }

    /**
     * 恢复当前状态
     *
     * @param savedInstanceState
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // mAdapter exists only when initView took the legacy branch, so this restore runs only in
        // legacy mode; binderHelper restores only in flexible mode.
        if (mAdapter != null) {
            mAdapter.restoreStates(savedInstanceState);
        }

        if (SwitchManager.get().isUeConversationListEnable()) {
            binderHelper.restoreStates(savedInstanceState);
        }
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        return inflater.inflate(R.layout.ecg_chatui_fragment_custom, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment comes back to the foreground, the search text is emptied without
        // submitting and focus is dropped; this relies on initView having already assigned
        // mSearchView.
        mSearchView.setQuery("",false);
        mSearchView.clearFocus();
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {
        //会话主题监听
        mDisposable.add(ChatApiManager.getInstance().getConversationManager().getConversationSubject().subscribe(new Consumer<String>() {
            @Override
            public void accept(String channelId) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "CustomFragment-getChatSubject-channelId:" + channelId);
                }
                // Every non-empty channel id emitted by the conversation subject triggers a full
                // requery; empty or null ids are only logged.
                if (!TextUtils.isEmpty(channelId)) {
                    onQueryData();
                }
            }
        }));
        // Initial load, independent of any event; when the loading guard in onQueryData is on, a
        // later call made while this query is still in flight returns early.
        onQueryData();
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        // Showing the tab clears its badge, because a count of 0 gets past the early return in
        // setTabUnreadTip.
        setTabUnreadTip(0);
    }

    @Override
    public void initView(View view) {
        mRecyclerView = view.findViewById(R.id.ecg_chatui_custom_list);
        mEmptyView = view.findViewById(R.id.ecg_chatui_empty_message_tip_title);
        mEmptyView.setText(LanguageManager.getLangKey("empty_message_tip"));

        //列表基本配置
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The mode chosen here decides which adapter later code uses; the null checks elsewhere
        // and the onScroll branch assume the switch does not change while the view lives.
        if (SwitchManager.get().isUeConversationListEnable()) {
            initRecyclerView(view);
        } else {
            //item adapter
            mAdapter = new ConversationAdapter(TAG);
            mRecyclerView.setAdapter(mAdapter);

            mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "setOnItemChildClickListener view:" + view + ", id:" + view.getId() + ", position:" + position);
                    }
                    // Legacy swipe actions are told apart by the id of the clicked child view;
                    // mark-read then redraws only that row.
                    if (R.id.ecg_fl_conversation_read == view.getId()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "ecg_ll_conversation_read");
                        }
                        onItemMarkAsReadClick(position);
                        mAdapter.notifyItemChanged(position);
                    } else if (R.id.ecg_fl_conversation_top == view.getId()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "ecg_ll_conversation_top");
                        }
                        // Toggles the pin with the current time, then requeries so the row moves
                        // to its new place instead of being updated in place.
                        onItemTopClick(mAdapter.getItem(position), TimeManager.getInstance().getCurrentTimeMS());
                        onQueryData();
                    } else if (R.id.ecg_fl_conversation_confirm_delete == view.getId()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "ecg_ll_conversation_delete");
                        }
                        // The model delete runs first, while the item is still at position; after
                        // that the row is dropped from the data list. notifyItemRemoved needs the
                        // adapter position, which counts header views: with one header, data index
                        // 2 is notified as position 3.
                        onItemDeleteClick(position);
                        mAdapter.getData().remove(position);
                        int index = position + mAdapter.getHeaderLayoutCount();
                        mAdapter.notifyItemRemoved(index);
                    } else {
                        // Any other child, such as the row body, opens the item and then resets
                        // the adapter's swipe state.
                        onItemContentClick(position);
                        mAdapter.reset();
                    }
                }
            });
        }

        // Runs after initRecyclerView in both modes, so this animator replaces the null one set
        // there.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // 列表滑动监听，用于关闭swipe item
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Starting a drag closes any open swipe menu in whichever store is active; the
                // settling and idle states do nothing.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (SwitchManager.get().isUeConversationListEnable()) {
                        binderHelper.closeAll();
                    } else {
                        mAdapter.closeAll();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        initSearchView(view);
    }

    private void initRecyclerView(View view) {
        // Sets the FlexibleAdapter log tag before the adapter is created.
        FlexibleAdapter.useTag("ExpandableSectionAdapter");
        // The adapter wraps conversationItemList with this fragment as item-click listener;
        // onItemClick returns false, and row actions arrive through
        // ConversationItemClickListenerImpl instead.
        mNewAdapter = new ConversationListAdapter<>(conversationItemList, this);

        // At most one swipe menu may be open across all rows. The adapter then expands the pinned
        // header on first load, never collapses or scrolls on its own, and runs no scroll
        // animations.
        binderHelper.setOpenOnlyOne(true);
        // Adapter configuration
        mNewAdapter.expandItemsAtStartUp()
                .setAutoCollapseOnExpand(false)
                .setAutoScrollOnExpand(false)
                .setAnimateToLimit(Integer.MAX_VALUE)
                .setNotifyMoveOfFilteredItems(false)
                .setAnimationOnForwardScrolling(false)
                .setAnimationOnReverseScrolling(false);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        bottomStickyItemDecoration = new BottomStickyItemDecoration(getActivity());
        // The footer view comes from this fragment's own layout, so the decoration must be created
        // after inflation.
        bottomStickyItemDecoration.setStickyFooterView(view.findViewById(R.id.root_header_layout));

        mRecyclerView.addItemDecoration(bottomStickyItemDecoration);

        mRecyclerView.setAdapter(mNewAdapter);
        // Improve performance, improving first measure of the Items and the first load of the List
        mRecyclerView.setHasFixedSize(true);
        // Cleared here but replaced by initView's DefaultItemAnimator once this method returns.
        mRecyclerView.setItemAnimator(null);
        // Drag disabled, sticky headers enabled
        mNewAdapter.setLongPressDragEnabled(false)
                .setHandleDragEnabled(false)
                .setStickyHeaders(true);
        // Fold label and arrow of the pinned group, filled in by
        // ConversationStickyHeader.bindViewData on each refresh; they stay null in legacy mode,
        // where refreshConversationList is never called.
        tv_fold_top_conv = view.findViewById(R.id.tv_fold_top_conv);
        iv_top_conv_arrow = view.findViewById(R.id.iv_top_conv_arrow);
    }

    private void initSearchView(View view) {
        mSearchView = view.findViewById(R.id.ecg_chatui_friend_choice_search);
        mSearchView.setVisibility(View.VISIBLE);
        // The hint text is looked up through LanguageManager by key.
        mSearchView.setQueryHint(LanguageManager.getLangKey("140248"));
        mSearchView.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false leaves the default close behaviour of the widget in place.
                return false;
            }
        });
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is not consumed; filtering happens on every text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Flexible mode filters the cached filterConversions itself. Empty text rebuilds
                // the full list; otherwise it keeps the rows whose title contains the text,
                // ignoring case, so "Ann" matches "Joanna". Rows with an empty title drop out, and
                // before the first result arrives filterConversions is null and nothing changes.
                if (SwitchManager.get().isUeConversationListEnable()) {
                    if (TextUtils.isEmpty(newText)) {
                        refreshConversationList(filterConversions);
                    } else if (filterConversions != null) {
                        // The matches go into a new list, so filterConversions keeps every row and
                        // clearing the text brings them all back.
                        List<IConversationView> tempList = new ArrayList<>();
                        for (IConversationView iConversationView : filterConversions) {
                            if (iConversationView != null
                                    && !TextUtils.isEmpty(iConversationView.getTitle())
                                    && iConversationView.getTitle().toString().toLowerCase().contains(newText.toString().toLowerCase())) {
                                tempList.add(iConversationView);
                            }
                        }
                        refreshConversationList(tempList);
                    }
                } else {
                    // Legacy mode leaves filtering to the adapter's Filter and passes null for
                    // empty text.
                    if (mAdapter != null) {
                        final Filter filter = mAdapter.getFilter();
                        if (filter != null) {
                            if (TextUtils.isEmpty(newText)) {
                                filter.filter(null);
                            } else {
                                filter.filter(newText);
                            }
                        }
                    }
                }
                // Always reports the change as handled.
                return true;
            }
        });
    }

    /**
     * Gets the row model from whichever adapter is active. In flexible mode a position holding the
     * sticky header is not a ConversationListItem, so itemView stays null and the method returns.
     */
    private void onItemContentClick(int position) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onItemContentClick position:" + position);
        }
        IConversationView itemView = null;
        if (SwitchManager.get().isUeConversationListEnable()) {
            IFlexible iFlexible = mNewAdapter.getItem(position);
            if (iFlexible instanceof ConversationListItem) {
                itemView = ((ConversationListItem) iFlexible).getConversation();
            }
        } else {
            itemView = mAdapter.getItem(position);
        }
        if (itemView == null) return;
        FragmentManager fragmentManager = ChatFragmentManager.get().getActivityFragmentManager();
        // Rows without a backing conversation lead to other screens, chosen by runtime type;
        // timeline rows do nothing, and any other type is logged as an error.
        if (itemView.getConversation() == null) {
            if (itemView instanceof CustomListHelper.FriendItem) {
                //好友列表
                FriendFragment fragment = FriendFragment.newInstance();
                ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(), fragment);
            } else if (itemView instanceof CustomListHelper.ShieldItem) {
                //好友屏蔽
                FriendShieldFragment fragment = FriendShieldFragment.newInstance();
                ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(), fragment);
            } else if (itemView instanceof CustomListHelper.ModItem) {
                //Mod会话
                ModConversationFragment fragment = ModConversationFragment.newInstance();
                ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(), fragment);
            } else if (itemView instanceof CustomListHelper.TimeLineItem) {
                // 时间线条目不跳转
            } else if (itemView instanceof BlockConversationItem) {
                BlockConversationFragment fragment = BlockConversationFragment.newInstance();
                ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(), fragment);
            } else {
                SDKLog.e(TAG, "onItemClick itemView or conversation is null!");
            }
        } else {
            // A real conversation opens the chat screen for its channel id and type, switched in
            // from the chat main fragment.
            IConversation conversation = itemView.getConversation();
            ChatFragment fragment = ChatFragment.newInstance(conversation.getChannelId(), conversation.getChannelType());
            ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(), fragment);
        }

    }

    /**
     * 会话列表item标记已读
     *
     * @param position
     */
    private void onItemMarkAsReadClick(int position) {
        // Flexible mode ignores a null item or the header at that position; the callers redraw the
        // row afterwards.
        if (SwitchManager.get().isUeConversationListEnable()) {
            IFlexible iFlexible = mNewAdapter.getItem(position);
            if (iFlexible == null || !(iFlexible instanceof ConversationListItem)) {
                return;
            }
            IConversationView itemView = ((ConversationListItem) iFlexible).getConversation();
            if (itemView == null) return;
            itemView.markAsRead();
        } else {
            IConversationView itemView = mAdapter.getItem(position);
            if (itemView == null) return;
            itemView.markAsRead();
        }
    }

    /**
     * 会话列表置顶
     *
     * @param itemView
     * @param top
     */
    private void onItemTopClick(IConversationView itemView, long top) {
        // Flips the pin, stamping it with the given time, then closes every open swipe menu; the
        // caller's onQueryData puts the rows in their new order.
        if (itemView == null) return;
        boolean isTop = !itemView.isTop();
        itemView.setTop(isTop, top);
        if (SwitchManager.get().isUeConversationListEnable()) {
            binderHelper.closeAll();
        } else {
            // The legacy adapter keeps its own binder helper, separate from binderHelper.
            mAdapter.getBinderHelper().closeAll();
        }
    }

    /**
     * 删除item
     *
     * @param position
     */
    private void onItemDeleteClick(int position) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onItemDeleteClick position:" + position);
        }
        // Both modes skip rows without a conversation. Before deleting, a pinned conversation is
        // unpinned: always in legacy mode, but in flexible mode only when
        // isFixDeleteOrCancelTopChannelEnable is on. The delete runs only when isDeleteEnable
        // allows it, while both callers remove the row from the list either way.
        if (SwitchManager.get().isUeConversationListEnable()) {
            IFlexible iFlexible = mNewAdapter.getItem(position);
            if (iFlexible instanceof ConversationListItem) {
                IConversationView itemView = ((ConversationListItem) iFlexible).getConversation();
                if (itemView == null || itemView.getConversation() == null) {
                    SDKLog.e(TAG, "onItemDeleteClick itemView or conversation is null!");
                } else {
                    if (SwitchManager.get().isFixDeleteOrCancelTopChannelEnable()) {
                        if (itemView.isTop()) {
                            itemView.setTop(false, TimeManager.getInstance().getCurrentTimeMS());
                        }
                    }
                    if (itemView.isDeleteEnable()) {
                        itemView.delete();
                    } else {
                        SDKLog.e(TAG, "onItemDeleteClick itemView is not enable delete!");
                    }
                }
            }
        } else {
            IConversationView itemView = mAdapter.getItem(position);
            if (itemView == null || itemView.getConversation() == null) {
                SDKLog.e(TAG, "onItemDeleteClick itemView or conversation is null!");
            } else {
                if (itemView.isTop()) {
                    itemView.setTop(false, TimeManager.getInstance().getCurrentTimeMS());
                }
                if (itemView.isDeleteEnable()) {
                    itemView.delete();
                } else {
                    SDKLog.e(TAG, "onItemDeleteClick itemView is not enable delete!");
                }
            }
        }
    }

    /**
     * Guard against overlapping queries, used only while the switch checked in onQueryData is on;
     * success and error both reset it.
     */
    private boolean isQuerying = false;

    /**
     * 查询会话
     */
    @Override
    protected void onQueryData() {
        // With the switch on, a call made while a query is pending returns at once instead of
        // starting another; with it off, every call starts a query and each result is applied when
        // it arrives.
        if (SwitchManager.get().isLoadingSlowlyBugFixEnable()) {
            if (isQuerying) {
                return;
            }
            isQuerying = true;
        }
        // The query runs on the io scheduler and results come back on the main thread, because
        // updateConversationList touches views.
        ChatApiManager.getInstance().getConversationManager().querySingleCustomConversationList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IConversationList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in mDisposable together with the subject subscription from
                        // initData.
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IConversationList iConversationList) {
                        updateConversationList(iConversationList);
                        isQuerying = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only clears the guard; the list keeps its previous contents.
                        isQuerying = false;
                    }
                });
    }

    private void setTabUnreadTip(int unreadCount) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setTabUnreadTip-CustomFragment-count:" + unreadCount);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setTabUnreadTip-isFragmentShow():" + isFragmentShow());
        }
        // While this tab is visible a positive count is dropped, so only a hidden tab gets a
        // badge; a count of 0 always gets through and clears it.
        if (isFragmentShow() && unreadCount > 0) {
            return;
        }
        // Does nothing when no chat main fragment is registered.
        if (ChatFragmentManager.get().getChatMainFragment() != null) {
            ChatFragmentManager.get().getChatMainFragment().setTabTip(ChatTab.CUSTOM, unreadCount);
        }

    }

    private void updateConversationList(IConversationList iConversationList) {
        // A null result leaves the list as it is.
        if (iConversationList == null) return;
        mHelper.setConversationList(iConversationList);
        List<IConversationView> conversionList = mHelper.getConversions();

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateConversationList.conversions.size：" + conversionList.size());
        }
        // Rebuilds the shared filterConversions that search filters. Entries without a
        // conversation (the navigation rows) are kept, and so are conversations with at least one
        // message; conversations with no messages are left out.
        filterConversions = new ArrayList<>();
        for (IConversationView iConversationView : conversionList) {
            if (iConversationView.getConversation() == null) {
                filterConversions.add(iConversationView);
            }
            if (iConversationView.getMessages().size() > 0) {
                filterConversions.add(iConversationView);
            }
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateConversationList.filterConversions.size：" + filterConversions.size());
        }
        // Hands the filtered rows to whichever list is active.
        if (SwitchManager.get().isUeConversationListEnable()) {
            refreshConversationList(filterConversions);
        }
        if (!SwitchManager.get().isUeConversationListEnable()) {
            mAdapter.setNewData(filterConversions);
        }

        //显示空界面
        if (filterConversions != null && filterConversions.size() > 0) {
            // When nothing is left after filtering, the empty-tip text is shown in place of the
            // list.
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }

        //更新tab未读
        if (!isFragmentShow()) {
            // The badge is updated only while the tab is hidden; onFragmentShow clears it once
            // shown.
            setTabUnreadTip(iConversationList.getUnreadCount());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "setTabUnreadTip(unReadCount)：" + iConversationList.getUnreadCount());
            }
        }
    }

    /**
     * Latest filtered rows from updateConversationList, null until the first successful query;
     * refreshConversationList's parameter of the same name hides it inside that method.
     */
    private List<IConversationView> filterConversions;

    /**
     * 刷新会话列表
     *
     * @param filterConversions
     */
    private void refreshConversationList(List<IConversationView> filterConversions) {
        // Builds the flexible rows: pinned conversations go under a single
        // ConversationStickyHeader placed at index 0, and the rest follow as plain rows in input
        // order. For example, [A pinned, B, C pinned] becomes [header{A, C}, B]. Each row gets its
        // own click listener and the shared binderHelper.
        if (filterConversions == null) return;
        conversationItemList.clear();
        ConversationStickyHeader topConversationList = null;
        for (IConversationView iConversationView : filterConversions) {
            if (iConversationView.isTop()) {
                if (topConversationList == null) {
                    topConversationList = new ConversationStickyHeader();
                }
                ConversationListItem conversationListItem = new ConversationListItem(iConversationView, binderHelper, TAG);
                conversationListItem.setOnConversationItemClickListener(new ConversationItemClickListenerImpl());
                topConversationList.addSubItem(conversationListItem);
            } else {
                ConversationListItem conversationListItem = new ConversationListItem(iConversationView, binderHelper, TAG);
                conversationListItem.setOnConversationItemClickListener(new ConversationItemClickListenerImpl());
                conversationItemList.add(conversationListItem);
            }
        }
        if (topConversationList != null) {
            // The header's expansion follows the static isExpand; the decoration gets the pinned
            // count and the header, and the fold label shows the same count.
            topConversationList.setExpanded(isExpand);
            conversationItemList.add(0, topConversationList);
            int subItemSize = topConversationList.getSubItems().size();
            bottomStickyItemDecoration.setStickyFooterPosition(subItemSize, topConversationList);
            ConversationStickyHeader.bindViewData(tv_fold_top_conv, iv_top_conv_arrow, isExpand, subItemSize);
        } else {
            // With no pinned rows the decoration gets -1 and null, so no footer is tied to a
            // header.
            bottomStickyItemDecoration.setStickyFooterPosition(-1, null);
        }
        // The rebuilt list goes to the adapter in a single update.
        mNewAdapter.updateDataSet(conversationItemList);
    }

    /**
     * 构造方法
     */
    public static CustomFragment newInstance() {
        // Takes no arguments; every setting comes from SwitchManager and the query results.
        CustomFragment fragment = new CustomFragment();
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The row list is dropped together with the view and rebuilt on the next refresh.
        if (conversationItemList != null) {
            conversationItemList.clear();
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // Not handled here; row taps reach ConversationItemClickListenerImpl.
        return false;
    }

    /**
     * Receives row actions from each ConversationListItem in flexible mode; positions are
     * mNewAdapter positions, which count the pinned header when present.
     */
    class ConversationItemClickListenerImpl implements ConversationItemClickListener {

        @Override
        public void onReadClick(int position) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ecg_ll_conversation_read");
            }
            onItemMarkAsReadClick(position);
            // Redraws only the touched row after marking it read.
            mNewAdapter.notifyItemChanged(position);
        }

        @Override
        public void onTopClick(int position) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ecg_ll_conversation_top");
            }
            IFlexible iFlexible = mNewAdapter.getItem(position);
            if (iFlexible instanceof ConversationListItem) {
                ConversationListItem conversationListItem = (ConversationListItem) iFlexible;
                // Toggles the pin, then requeries so the row moves into or out of the pinned
                // group.
                onItemTopClick(conversationListItem.getConversation(), TimeManager.getInstance().getCurrentTimeMS());
                onQueryData();
            }
        }

        @Override
        public void onConfirmDeleteClick(int position) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ecg_ll_conversation_delete");
            }
            // The model delete must run before removeItem, because it looks the item up by the
            // same position.
            onItemDeleteClick(position);
            // In the flexible list the row is removed by position right after the model delete
            // (removeItem notifies the removal itself), and the open swipe menu is closed.
            mNewAdapter.removeItem(position);
            binderHelper.closeAll();
        }

        @Override
        public void onChatClick(int position) {
            // Opens the row, then resets the shared swipe state.
            onItemContentClick(position);
            binderHelper.reset();
        }
    }
}
