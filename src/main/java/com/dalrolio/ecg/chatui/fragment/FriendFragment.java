/*
 * Shows a sectioned contact list and lets the user either open a chat or channel from it, or pick
 * one or more targets to share or forward content to. The share payload arrives in the fragment
 * arguments, either as single-message fields (content, showType, extra, gameType, gameExtra) or as
 * a list of MessageInfo, and is kept across recreation through onSaveInstanceState. onQueryData
 * loads a pair of friend lists on an IO thread, and updateRecyclerView turns both into adapter
 * sections on the main thread. Row taps and the action bar share button change the selection held
 * by FriendSectionAdapter, and isMultiple decides whether a tap opens the ShareDialog at once or
 * only toggles a row. Confirming the dialog runs sendShareMessage, which sends the payload and the
 * typed note to each chosen non-empty channel id, then closes or leaves the page depending on
 * fromPage.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.GameMethodDispatcher;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.FriendSectionAdapter;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.dialog.ShareDialog;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.widget.Actionbar;
import com.dalrolio.ecg.chatui.widget.SearchView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseFragment and overrides its hooks createView, onFragmentCreate, initView, onQueryData
 * and onShare; mActionbar and mDisposable are not declared here and come from the base class.
 */
public class FriendFragment extends BaseFragment {
    public static final String TAG = "FriendFragment";
    /**
     * Keys shared by the arguments Bundle built in newInstance and the saved-state Bundle written
     * in onSaveInstanceState; renaming one breaks restoring the matching field.
     */
    public static final String FROM_PAGE = "frompage";
    public static final String CONTENT = "content";
    public static final String SHOW_TYPE = "showType";
    public static final String EXTRA = "extra";
    public static final String GAME_TYPE = "gameType";
    public static final String GAME_EXTRA = "gameExtra";

    /**
     * Key for the serialized MessageInfo list; only the list-based newInstance writes it, so on
     * the other paths messageInfoList reads back as null and the single-message fields are used.
     */
    public static final String SHARE_MESSAGE_LIST = "shareMessageList";

    /**
     * These two flags are written only to the arguments and never to the saved state, so
     * onFragmentCreate reads them from getArguments in both branches.
     */
    public static final String IS_SUPPORT_MULTIPLE = "isSupportMultiple";
    public static final String IS_BACK_GAME = "isBackGame";

    /**
     * updateRecyclerView calls setFriendList for each of its two lists and reads getFriendList
     * right after each call, before setting the next; initView may also hand it showType.
     */
    private final FriendListViewHelper mHelper = new FriendListViewHelper();

    private SearchView mSearchView;
    private FriendSectionAdapter mAdapter;

    /**
     * Tells FriendListViewHelper checks such as isFromNormalPage, isFromGameShare and
     * isFromAppForward whether taps navigate or select, and what happens after sending; the
     * no-argument newInstance passes 0.
     */
    private int fromPage = 0;
    private String content;
    private int showType;
    private String extra;
    private int gameType;
    private String gameExtra;

    /**
     * These defaults are overwritten in onFragmentCreate; Bundle.getBoolean returns false for a
     * missing key, so the list-based newInstance, which does not put these keys, ends with both
     * false.
     */
    private boolean isSupportMultiple = true;
    private boolean isBackGame = true;

    /**
     * Non-null and non-empty only when created by the list-based newInstance; when set, sharing
     * sends each message in it instead of the single content fields, and tapping the group entry
     * passes the list on.
     */
    private List<MessageInfo> messageInfoList;

    /**
     * Captured in initView before the chat size is switched, so the dialog's positive handler can
     * pick the size again from the state in effect when the page opened.
     */
    private boolean mIsFullScreen;

    /**
     * False means a tap on a selectable row picks only that row and opens the send dialog at once;
     * true means taps toggle rows and the action bar button sends. Only onShare changes it.
     */
    private boolean isMultiple = false;
    /**
     * Upper bound on chosen rows, read from config in initView and compared with the size of the
     * adapter's choice list.
     */
    private int maxSelectCount;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_friend, container, false);
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        // A null savedInstanceState means a fresh creation, so values come from the arguments set
        // by newInstance; otherwise from the Bundle written by onSaveInstanceState. getArguments()
        // is dereferenced in both branches, so the fragment has to be created with arguments, as
        // every newInstance factory does.
        if (savedInstanceState == null) {
            fromPage = getArguments().getInt(FROM_PAGE);
            content = getArguments().getString(CONTENT);
            showType = getArguments().getInt(SHOW_TYPE);
            extra = getArguments().getString(EXTRA);
            gameType = getArguments().getInt(GAME_TYPE);
            gameExtra = getArguments().getString(GAME_EXTRA);
            isSupportMultiple = getArguments().getBoolean(IS_SUPPORT_MULTIPLE);
            isBackGame = getArguments().getBoolean(IS_BACK_GAME);
            // The unchecked cast relies on the value having been put as a List of MessageInfo; a
            // missing key yields null, which the share code treats as the single-message case.
            messageInfoList =(List<MessageInfo>) getArguments().getSerializable(SHARE_MESSAGE_LIST);
        } else {
            fromPage = savedInstanceState.getInt(FROM_PAGE);
            content = savedInstanceState.getString(CONTENT);
            showType = savedInstanceState.getInt(SHOW_TYPE);
            extra = savedInstanceState.getString(EXTRA);
            gameType = savedInstanceState.getInt(GAME_TYPE);
            gameExtra = savedInstanceState.getString(GAME_EXTRA);
            isSupportMultiple = getArguments().getBoolean(IS_SUPPORT_MULTIPLE);
            isBackGame = getArguments().getBoolean(IS_BACK_GAME);
            messageInfoList =(List<MessageInfo>) savedInstanceState.getSerializable(SHARE_MESSAGE_LIST);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only six scalar fields and the message list are saved here; selection state and
        // isMultiple are not, so a recreated page starts in single-select with nothing chosen.
        super.onSaveInstanceState(outState);
        outState.putInt(FROM_PAGE, fromPage);
        outState.putString(CONTENT, content);
        outState.putInt(SHOW_TYPE, showType);
        outState.putString(EXTRA, extra);
        outState.putInt(GAME_TYPE, gameType);
        outState.putString(GAME_EXTRA, gameExtra);
        // Stored through Serializable, so the runtime list must implement it or the cast throws
        // ClassCastException; a null list is stored as null and restores as null.
        outState.putSerializable(SHARE_MESSAGE_LIST, (Serializable) messageInfoList);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void initView(View view) {
        // Read before any selection logic runs, because the click handler and isReachMaxCount
        // compare the selection count against it.
        maxSelectCount = ChatApiManager.getInstance().getConfigManager().getConfig().getMaxSelectChannelCount();
        mActionbar = view.findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setTitle(LanguageManager.getLangKey("132512"));
        mActionbar.setAddEnable(false);
        mIsFullScreen = ChatFragmentManager.get().isFullScreen();
        // With the half-screen switch on, switchChatSize is called with true and either
        // ChatFragmentManager.sRadio (by-half-screen switch on) or 1.0; the earlier mIsFullScreen
        // read keeps the size from before this call.
        if (SwitchManager.get().isHalfScreenOpEnable()) {
            if(SwitchManager.get().isSwitchByHalfScreenEnable()){// 全小屏
                ChatFragmentManager.get().switchChatSize(true,ChatFragmentManager.sRadio);
            }else{
                ChatFragmentManager.get().switchChatSize(true, 1.0);
            }
        }
        // The share button shows only when fromPage is not a normal page, i.e. when rows are
        // picked as targets; the same test is passed to the adapter below.
        mActionbar.setShareEnable(!FriendListViewHelper.isFromNormalPage(fromPage));
        mActionbar.showUserConfigChannel(false);
        if (SwitchManager.get().isShowTypeEnable()) {
            mHelper.setShowType(showType);
        }
        // Called before any tap so the share button already shows the single-select label, and is
        // hidden when multiple selection is not supported.
        checkConfirmBtnEnable();
        RecyclerView recyclerView = view.findViewById(R.id.ecg_chatui_friend_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with null data; rows arrive later through setNewData in
        // updateRecyclerView. The boolean argument is the same not-a-normal-page test used for the
        // share button.
        mAdapter = new FriendSectionAdapter(null,!FriendListViewHelper.isFromNormalPage(fromPage), -1,TAG,fromPage);
        recyclerView.setAdapter(mAdapter);

        // Runs after mAdapter is created because the query listener filters it; the listener still
        // checks for null.
        initSearchView(view);

        // The row's IFriendView is matched against the special entries in a fixed order (new
        // friend, group, shield, then each channel entry) before falling back to a plain friend;
        // the first match wins, so a view that passes two checks takes the earlier branch.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Placed before every branch, so no navigation or selection happens while the city
                // level is not reached; the toast text is filled with the minimum level.
                if (!GameMethodDispatcher.getInstance().isReachCityLevel()) {
                    ToastUtil.showShortToastCenter(LanguageManager.getLangKey("chatSetting001", GameMethodDispatcher.getInstance().getCityLevel().getMinCityLevel() + ""));
                    return;
                }
                FriendSectionItem item = mAdapter.getItem(position);
                if (FriendViewHelper.isNewFriend(item.t)) {
                    NewFriendFragment fragment = NewFriendFragment.newInstance();
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment.this, fragment);
                } else if (FriendViewHelper.isGroupChat(item.t)) {
                    GroupListFragment fragment;
                    // The group list receives the MessageInfo list when one is present, else the
                    // single-message fields, so both share forms carry over to group targets.
                    if (messageInfoList!=null && messageInfoList.size()>0){
                        fragment = GroupListFragment.newInstance(fromPage, messageInfoList);
                    }else{
                        fragment = GroupListFragment.newInstance(fromPage,content,showType,extra,gameType,gameExtra,isSupportMultiple,isBackGame);
                    }
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment.this, fragment);
                } else if (FriendViewHelper.isShieldFriend(item.t)) {
                    FriendShieldFragment fragment = FriendShieldFragment.newInstance();
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment.this, fragment);
                } else if (FriendViewHelper.isStateFriend(item.t)) {
                    // Unlike the other channel entries, which test !isFromNormalPage, this entry
                    // is selectable only when fromPage is a game share; on other non-normal pages
                    // it falls through to the red-package or tab-switch branches.
                    if (FriendListViewHelper.isFromGameShare(fromPage)) {
                        // Multi-select: an unchosen row is ignored once getSelectCount reaches
                        // maxSelectCount, while a chosen row can always be tapped to unselect.
                        // isReachMaxCount runs before choiceItem, so it reports the count as it
                        // will be after this toggle.
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    // 已达到最大选择数, 不处理
                                } else {
                                    mAdapter.choiceItem(position, isReachMaxCount(item, position));
                                }
                            } else {
                                mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            }
                        } else {
                            // Single-select: any previous choice is cleared, this row alone is
                            // chosen and the send dialog opens at once with it.
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }
                    } else if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                        FriendListViewHelper.jumpSendRedPackage(ChannelType.COUNTRY.toString(), ChannelHelper.getChannelId(ChannelType.COUNTRY), null,null);
                    } else {
                        // Otherwise the page is popped and, if the main chat fragment exists, its
                        // tab is set to this channel; with no main fragment only the pop happens.
                        onBackStack();
                        ChatMainFragment fragment = ChatFragmentManager.get().getChatMainFragment();
                        if (fragment != null) {
                            fragment.setCurrentTabIndex(ChannelType.COUNTRY);
                        }
                    }
                } else if (FriendViewHelper.isClanFriend(item.t)) {
                    // Same selection, red-package and tab-switch logic as the country entry, but
                    // open on any non-normal page and applied to the alliance channel.
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    // 已达到最大选择数, 不处理
                                } else {
                                    mAdapter.choiceItem(position, isReachMaxCount(item, position));
                                }
                            } else {
                                mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            }
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }
                    } else if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                        FriendListViewHelper.jumpSendRedPackage(ChannelType.ALLIANCE.toString(), ChannelHelper.getChannelId(ChannelType.ALLIANCE),null,null);
                    } else {
                        onBackStack();
                        ChatMainFragment fragment = ChatFragmentManager.get().getChatMainFragment();
                        if (fragment != null) {
                            fragment.setCurrentTabIndex(ChannelType.ALLIANCE);
                        }
                    }
                } else if (FriendViewHelper.isKvkFriend(item.t)) {
                    // The kvk, corps, tvt, plunder and camp entries below repeat the alliance
                    // pattern, each with its own ChannelType for the red-package target and the
                    // tab to select.
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    // 已达到最大选择数, 不处理
                                } else {
                                    mAdapter.choiceItem(position, isReachMaxCount(item, position));
                                }
                            } else {
                                mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            }
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }
                    } else if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                        FriendListViewHelper.jumpSendRedPackage(ChannelType.BATTLEFIELD_KVK.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK), null,null);
                    }  else {
                        onBackStack();
                        ChatMainFragment fragment = ChatFragmentManager.get().getChatMainFragment();
                        if (fragment != null) {
                            fragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_KVK);
                        }
                    }
                } else if (FriendViewHelper.isCorpsFriend(item.t)) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    // 已达到最大选择数, 不处理
                                } else {
                                    mAdapter.choiceItem(position, isReachMaxCount(item, position));
                                }
                            } else {
                                mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            }
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }
                    } else if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                        FriendListViewHelper.jumpSendRedPackage(ChannelType.BATTLEFIELD_CORPS.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS), null,null);
                    } else {
                        onBackStack();
                        ChatMainFragment fragment = ChatFragmentManager.get().getChatMainFragment();
                        if (fragment != null) {
                            fragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_CORPS);
                        }
                    }
                } else if (FriendViewHelper.isTvtFriend(item.t)) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    // 已达到最大选择数, 不处理
                                } else {
                                    mAdapter.choiceItem(position, isReachMaxCount(item, position));
                                }
                            } else {
                                mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            }
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }
                    } else if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                        FriendListViewHelper.jumpSendRedPackage(ChannelType.BATTLEFIELD_TVT.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT), null,null);
                    } else {
                        onBackStack();
                        ChatMainFragment fragment = ChatFragmentManager.get().getChatMainFragment();
                        if (fragment != null) {
                            fragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_TVT);
                        }
                    }
                } else if (FriendViewHelper.isPlunderFriend(item.t)) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    // 已达到最大选择数, 不处理
                                } else {
                                    mAdapter.choiceItem(position, isReachMaxCount(item, position));
                                }
                            } else {
                                mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            }
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }
                    } else if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                        FriendListViewHelper.jumpSendRedPackage(ChannelType.PLUNDER_LAND.toString(), ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND),null,null);
                    } else {
                        onBackStack();
                        ChatMainFragment fragment = ChatFragmentManager.get().getChatMainFragment();
                        if (fragment != null) {
                            fragment.setCurrentTabIndex(ChannelType.PLUNDER_LAND);
                        }
                    }
                }else if(FriendViewHelper.isCampFriend(item.t)){
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    // 已达到最大选择数, 不处理
                                } else {
                                    mAdapter.choiceItem(position, isReachMaxCount(item, position));
                                }
                            } else {
                                mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            }
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }
                    } else if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                        FriendListViewHelper.jumpSendRedPackage(ChannelType.BATTLEFIELD_CAMP.toString(), ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP), null,null);
                    } else {
                        onBackStack();
                        ChatMainFragment fragment = ChatFragmentManager.get().getChatMainFragment();
                        if (fragment != null) {
                            fragment.setCurrentTabIndex(ChannelType.BATTLEFIELD_CAMP);
                        }
                    }
                }
                else if (item.t != null) {
                    if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                        if (isMultiple) {
                            if (!isHasChosen(position)) {
                                if (getSelectCount() >= maxSelectCount) {
                                    // 已达到最大选择数, 不处理
                                } else {
                                    mAdapter.choiceItem(position, isReachMaxCount(item, position));
                                }
                            } else {
                                mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            }
                        } else {
                            mAdapter.clearChoiceMapCache();
                            mAdapter.choiceItem(position, isReachMaxCount(item, position));
                            showSendShareDialog();
                        }
                    } else {
                        // On a normal page the tap opens a private chat or, with showType 9 and
                        // the red-package switch, the red-package sender addressed by friend id
                        // and name; a null friend makes the tap a no-op.
                        IFriend user = item.t.getFriend();
                        if (user != null) {
                            // With the gift switch on and showType 9, a friend known to
                            // UserManager must pass isValidAndAddUser, otherwise a toast is shown
                            // and nothing opens; a friend with no UserInfo skips this check.
                            if(SwitchManager.get().isCanSendGiftEnable() && showType == 9){
                                UserInfo u = UserManager.getInstance().getUser(user.getFriendId());
                                if(u != null) {
                                    if(!FriendListViewHelper.isValidAndAddUser(u.getUserId(), u.getServerId(), u.getKvkId())) {
                                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("canNotSentGift"));
                                        return;
                                    }
                                }
                            }
                            if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                                FriendListViewHelper.jumpSendRedPackage(ChannelType.SINGLE.toString(), user.getFriendId(),null,user.getName());
                            } else {
                                // The private chat is keyed by the friend id with
                                // ChannelType.SINGLE, the same id form sendShareMessage uses for
                                // non-channel targets.
                                ChatFragment fragment = ChatFragment.newInstance(user.getFriendId(), ChannelType.SINGLE);
                                ChatFragmentManager.get().switchFragment(getFragmentManager(), FriendFragment.this, fragment);
                            }
                        }
                    }
                }
            }
        });
        // Every selection change reported by the adapter refreshes the share button's count text.
        mAdapter.setOnFriendChosenListener(new FriendSectionAdapter.OnFriendChosenListener() {
            @Override
            public void OnFriendChosen(IFriendView view, boolean isChosen) {
                checkConfirmBtnEnable();
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 位置是否已经勾选
     */
    private boolean isHasChosen(int postion) {
        // A position without an item yields a null view, which is passed to isChoice as it is.
        IFriendView friendView = mAdapter.getItem(postion) == null ? null : mAdapter.getItem(postion).t;
        return mAdapter.isChoice(friendView);
    }

    /**
     * 是否有达到最大选择数目了
     */
    private boolean isReachMaxCount(FriendSectionItem item, int position) {
        // Predicts the count after toggling this item: a chosen item will be removed (-1), an
        // unchosen one added (+1). With maxSelectCount 5 and 4 chosen, picking a new item gives 5
        // and returns true; unchecking a chosen one gives 3 and returns false.
        int count = getSelectCount();
        count += mAdapter.isChoice(item.t) ? -1 : 1;
        return count >= maxSelectCount;
    }

    private void checkConfirmBtnEnable() {
        // The button has three texts: in multi-select with picks, the send text plus the count in
        // parentheses; in multi-select with none, the single-choose text; in single-select, the
        // multiple text. This method only ever hides it, when multiple selection is not supported.
        TextView shareBtn = mActionbar.getShareBtn();
        shareBtn.setAlpha(0.88f);
        if (isMultiple) {
            int count = getSelectCount();
            if (count > 0) {
                shareBtn.setText(LanguageManager.getLangKey("send")+"("+count+")");
            } else {
                shareBtn.setText(LanguageManager.getLangKey("single_choose"));
            }
        } else {
            shareBtn.setText(LanguageManager.getLangKey("Multiple"));
        }
        if (!isSupportMultiple) {
            shareBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the search box on every resume; when the text actually changes, the query
        // listener passes null to the adapter filter.
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
    }

    private void initSearchView(View view) {
        mSearchView = view.findViewById(R.id.ecg_chatui_friend_choice_search);
        mSearchView.setQueryHint(LanguageManager.getLangKey("140248"));
        mSearchView.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false keeps the search view's default close behaviour of clearing and
                // collapsing.
                return false;
            }
        });
        mSearchView.clearFocus();

        mSearchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the search view's default, since filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (mAdapter != null) {
                    Filter filter = mAdapter.getFilter();
                    // Empty text is passed to the filter as null rather than as the empty string;
                    // returning true marks the change as handled.
                    if (TextUtils.isEmpty(query)) {
                        filter.filter(null);
                    } else {
                        filter.filter(query);
                    }
                }
                return true;
            }
        });
    }

    private int getSelectCount() {
        // A null choice list counts as zero selections, so callers never see a null.
        ArrayList<String> choiceList = mAdapter.getChoiceList();
        return choiceList != null ? choiceList.size() : 0;
    }

    @Override
    protected void onShare() {
        // The share button cycles the mode: single-select clears any choice and enters
        // multi-select; multi-select with picks opens the send dialog and stays in multi-select;
        // multi-select with none returns to single-select. Adapter mode and button text are
        // refreshed on every path.
        super.onShare();
        if (isMultiple) {
            if (getSelectCount() > 0) {
                showSendShareDialog();
            } else {
                isMultiple = false;
            }
        } else {
            mAdapter.clearChoiceMapCache();
            isMultiple = true;
        }
        mAdapter.setIsMultiple(isMultiple);
        checkConfirmBtnEnable();
    }

    private void showSendShareDialog() {
        final String title = LanguageManager.getLangKey("send_to");
        final String okBtnText = LanguageManager.getLangKey("send");
        final String cancelBtnText = LanguageManager.getLangKey("cancel_btn_label");
        ShareDialog dialog = new ShareDialog(getActivity());
        // The dialog shows the adapter's current choice list, so rows must already be chosen when
        // this runs.
        dialog.setChosenFriendList(mAdapter.getChoiceList());
        String shareContent;
        // With the forward switch, FriendViewHelper builds the preview from the single fields or
        // the MessageInfo list; otherwise content is rendered by MessageExtraSpan with type 2 when
        // showType is 3 and type 1 for any other showType.
        if (SwitchManager.get().isForwardMessageOpEnable()){
            shareContent = FriendViewHelper.getShareOrForwardContent(content, showType, extra,gameType,gameExtra, messageInfoList);
        }else{
            if (showType == 3) {
                shareContent = MessageExtraSpan.getContentByType(content, 2);
            } else {
                shareContent = MessageExtraSpan.getContentByType(content, 1);
            }
        }
        dialog.setDialogTitle(title)
                .setDialogContent(shareContent)
                .setPositive(okBtnText)
                .setNegative(cancelBtnText)
                .setDialogType(1)
                .setOnButtonClickListener(new ShareDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // This local content shadows the field: the typed note becomes
                        // sendShareMessage's shareContent, while the shared message itself still
                        // uses the content field.
                        String content = dialog.getInputEditText().getText().toString();
                        dialog.dismiss();
                        sendShareMessage(content);
                        // After sending, a page opened full screen gets true with sRadio
                        // (by-half-screen switch on) or 1.0 (switch off); a page opened not full
                        // screen gets false with sRadio either way.
                        if (SwitchManager.get().isHalfScreenOpEnable()) {
                            if(SwitchManager.get().isSwitchByHalfScreenEnable()) {  // 全小屏
                                if (mIsFullScreen) { // 还是全小屏
                                    ChatFragmentManager.get().switchChatSize(true, ChatFragmentManager.sRadio);
                                }else{  // 半小屏
                                    ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
                                }
                            }else{    // 半全屏
                                if (mIsFullScreen) {
                                    ChatFragmentManager.get().switchChatSize(true, 1.0);
                                }else{  // 半小屏
                                    ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
                                }
                            }
                        }
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** Sends the typed note to the channel, unless no note was typed (the group share uses it too). */
    static void sendNote(int channelType, String channelId, String note) {
        // Group channel types are sent with a null channel id and private chats with the friend
        // id, matching the sendMessage calls in sendShareMessage.
        if (!TextUtils.isEmpty(note)) {
            ChatSDKManager.sendMessage(channelType, channelId, note, null);
        }
    }

    private void sendShareMessage(String shareContent) {
        // For each non-empty id in the choice list, the id is compared with each known channel's
        // id; a match sends to that channel type with a null channel id, and any other id is sent
        // as a private chat with the id as target.
        ArrayList<String> choiceList = mAdapter.getChoiceList();
        // After the loop this holds the last non-empty chosen id, which the game-share jump below
        // uses. With choices [countryId, "u1"] it ends as "u1", so a private chat opens; with no
        // choices it stays null and no jump happens.
        String channelId = null;
        if (choiceList != null && choiceList.size() > 0) {
            for (String s : choiceList) {
                if (!TextUtils.isEmpty(s)) {
                    channelId = s;
                    // With a MessageInfo list, every message in it is sent with its own showType,
                    // extra and game fields, and the note follows for the same id.
                    if (messageInfoList != null && messageInfoList.size()>0){
                        if (channelId.equals(ChannelHelper.getChannelId(ChannelType.COUNTRY))) {
                            for (MessageInfo messageInfo:messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.COUNTRY.value(), null, messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(), messageInfo.getGameType(), messageInfo.getGameExtra());
                            }
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.ALLIANCE))) {
                            for (MessageInfo messageInfo:messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.ALLIANCE.value(), null, messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(), messageInfo.getGameType(), messageInfo.getGameExtra());
                            }
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS))) {
                            for (MessageInfo messageInfo:messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CORPS.value(), null, messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(), messageInfo.getGameType(), messageInfo.getGameExtra());
                            }
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK))) {
                            for (MessageInfo messageInfo:messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_KVK.value(), null, messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(), messageInfo.getGameType(), messageInfo.getGameExtra());
                            }
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT))) {
                            for (MessageInfo messageInfo:messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_TVT.value(), null, messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(), messageInfo.getGameType(), messageInfo.getGameExtra());
                            }
                        }else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND))) {
                            for (MessageInfo messageInfo:messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.PLUNDER_LAND.value(), null, messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(), messageInfo.getGameType(), messageInfo.getGameExtra());
                            }
                        }else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP))) {
                            for (MessageInfo messageInfo:messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CAMP.value(), null, messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(), messageInfo.getGameType(), messageInfo.getGameExtra());
                            }
                        } else {
                            for (MessageInfo messageInfo:messageInfoList) {
                                ChatSDKManager.sendMessage(ChannelType.SINGLE.value(), channelId, messageInfo.getContent(), messageInfo.getShowType(), messageInfo.getAppExtra(), messageInfo.getGameType(), messageInfo.getGameExtra());
                            }
                        }
                        // The note is sent only after all messages for this id, so a typed note
                        // never precedes the forwarded messages in that channel.
                        if (channelId.equals(ChannelHelper.getChannelId(ChannelType.COUNTRY))) {
                            sendNote(ChannelType.COUNTRY.value(), null, shareContent);
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.ALLIANCE))) {
                            sendNote(ChannelType.ALLIANCE.value(), null, shareContent);
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK))) {
                            sendNote(ChannelType.BATTLEFIELD_KVK.value(), null, shareContent);
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS))) {
                            sendNote(ChannelType.BATTLEFIELD_CORPS.value(), null, shareContent);
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT))) {
                            sendNote(ChannelType.BATTLEFIELD_TVT.value(), null, shareContent);
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND))) {
                            sendNote(ChannelType.PLUNDER_LAND.value(), null, shareContent);
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP))) {
                            sendNote(ChannelType.BATTLEFIELD_CAMP.value(), null, shareContent);
                        }else {
                            sendNote(ChannelType.SINGLE.value(), channelId, shareContent);
                        }
                    }else{
                        // Single-message share: the content field with its showType, extra and
                        // game fields is sent first, then the note, for each chosen id.
                        if (channelId.equals(ChannelHelper.getChannelId(ChannelType.COUNTRY))) {
                            ChatSDKManager.sendMessage(ChannelType.COUNTRY.value(), null, content, showType, extra,gameType, gameExtra);
                            sendNote(ChannelType.COUNTRY.value(), null, shareContent);
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.ALLIANCE))) {
                            ChatSDKManager.sendMessage(ChannelType.ALLIANCE.value(), null, content, showType, extra,gameType, gameExtra);
                            sendNote(ChannelType.ALLIANCE.value(), null, shareContent);
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_KVK.value(), null, content, showType, extra,gameType, gameExtra);
                            sendNote(ChannelType.BATTLEFIELD_KVK.value(), null, shareContent);
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_TVT.value(), null, content, showType, extra,gameType, gameExtra);
                            sendNote(ChannelType.BATTLEFIELD_TVT.value(), null, shareContent);
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND))) {
                            ChatSDKManager.sendMessage(ChannelType.PLUNDER_LAND.value(), null, content, showType, extra,gameType, gameExtra);
                            sendNote(ChannelType.PLUNDER_LAND.value(), null, shareContent);
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CORPS.value(), null, content, showType, extra,gameType, gameExtra);
                            sendNote(ChannelType.BATTLEFIELD_CORPS.value(), null, shareContent);
                        } else if (channelId.equals(ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP))) {
                            ChatSDKManager.sendMessage(ChannelType.BATTLEFIELD_CAMP.value(), null, content, showType, extra,gameType, gameExtra);
                            sendNote(ChannelType.BATTLEFIELD_CAMP.value(), null, shareContent);
                        }else {
                            ChatSDKManager.sendMessage(ChannelType.SINGLE.value(), channelId, content, showType, extra,gameType, gameExtra);
                            sendNote(ChannelType.SINGLE.value(), channelId, shareContent);
                        }
                    }
                }
            }
        }
        // On a game share the page closes and, when isBackGame is false and an id was chosen, the
        // chat activity opens at ratio 1.0f; country and alliance map to their channel types,
        // every other id opens as a private chat with that id.
        if (FriendListViewHelper.isFromGameShare(fromPage)) {
            onClose();
            if(!isBackGame && !TextUtils.isEmpty(channelId)){
                String cid;
                int channelType;
                if(channelId.equals(ChannelHelper.getChannelId(ChannelType.COUNTRY)))
                {
                    cid = null;
                    channelType = ChannelType.COUNTRY.value();
                }else if(channelId.equals(ChannelHelper.getChannelId(ChannelType.ALLIANCE))){
                    cid = null;
                    channelType = ChannelType.ALLIANCE.value();
                }else{
                    cid = channelId;
                    channelType =ChannelType.SINGLE.value();
                }
                //跳转到聊天界面
                ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(),channelType,cid,true,1.0f);
            }
        } else if (FriendListViewHelper.isFromAppForward(fromPage)) {
            // An app forward only goes back after sending and opens nothing else.
            onBack();
        }
    }

    @Override
    protected void onQueryData() {
        // The query runs on Schedulers.io and results are delivered on the main thread because
        // updateRecyclerView changes the adapter; the subscription is added to mDisposable with
        // the fragment's other ones. On error nothing on screen changes.
        ChatApiManager.getInstance().getFriendManager().queryAllianceMembersAndRecentFriendList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Pair<IFriendList, IFriendList>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(Pair<IFriendList, IFriendList> result) {
                        updateRecyclerView(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void updateRecyclerView(Pair<IFriendList, IFriendList> result) {
        // A null pair keeps the current rows; each side of the pair can be null on its own and is
        // then skipped.
        if (result == null) {
            return;
        }
        List<FriendListViewHelper.Entry> entries = new ArrayList<>();
        if (result.first != null) {
            // First-list views become one-argument entries and second-list views entries built
            // with 0; both pass isValidUser before being merged and sorted together ahead of
            // sectioning.
            mHelper.setFriendList(result.first);
            List<IFriendView> friendViews = mHelper.getFriendList();
            if (friendViews != null) {
                for (IFriendView view : friendViews) {
                    if (mHelper.isValidUser(view)) {
                        entries.add(new FriendListViewHelper.Entry(view));
                    }
                }
            }
        }
        if (result.second != null) {
            mHelper.setFriendList(result.second);
            List<IFriendView> friendViews = mHelper.getFriendList();
            if (friendViews != null) {
                for (IFriendView view : friendViews) {
                    if (mHelper.isValidUser(view)) {
                        entries.add(new FriendListViewHelper.Entry(view, 0));
                    }
                }
            }
        }
        FriendListViewHelper.sortFriendList(entries);
        ArrayList<FriendSectionItem> dataList = new ArrayList<>();
        int size = entries.size();
        // The special-channel switch selects the subGroupFriendList overload that also gets
        // showType and gameType; either way dataList is filled by the helper and then replaces the
        // adapter data.
        if(SwitchManager.get().isContactsSpecialChannelOptOptEnable()){
            mHelper.subGroupFriendList(size, entries, dataList,TAG,fromPage, showType,gameType);
        }else{
            mHelper.subGroupFriendList(size, entries, dataList,TAG,fromPage);
        }
        mAdapter.setNewData(dataList);
    }

    private List<IFriendView> wrap(List<IFriendView> friendViewList) {
        int size = friendViewList == null ? 0 : friendViewList.size();
        List<IFriendView> valueList = new ArrayList<>(size + 3);
        valueList.add(new BaseFriendItem.GroupSpecialItem());
        valueList.add(new BaseFriendItem.ShieldFriendSpecialItem());
        for (int i = 0; i < size; i++) {
            IFriendView value = friendViewList.get(i);
            if (!valueList.contains(value)) {
                valueList.add(value);
            }
        }
        return valueList;
    }

    /**
     * Factory for single-message shares and plain use; each parameter goes into the arguments read
     * back in onFragmentCreate.
     */
    public static FriendFragment newInstance(int fromPage, String content, int showType, String extra, int gameType, String gameExtra,boolean isSupportMultiple,boolean isBackGame) {
        FriendFragment fragment = new FriendFragment();
        Bundle args = new Bundle();
        args.putInt(FROM_PAGE, fromPage);
        args.putString(CONTENT, content);
        args.putInt(SHOW_TYPE, showType);
        args.putString(EXTRA, extra);
        args.putInt(GAME_TYPE, gameType);
        args.putString(GAME_EXTRA, gameExtra);
        args.putBoolean(IS_SUPPORT_MULTIPLE,isSupportMultiple);
        args.putBoolean(IS_BACK_GAME,isBackGame);
        fragment.setArguments(args);
        return fragment;
    }

    public static FriendFragment newInstance() {
        // Plain entry with fromPage 0, no content, multiple selection supported and isBackGame
        // false.
        return FriendFragment.newInstance(0, null,0, null, 0, null,true,false);
    }

    public static FriendFragment newInstance(int fromPage, List<MessageInfo> messageInfoList) {
        // Returns null for a null or empty list, so callers must check the result. Only the list
        // and fromPage are stored; the other fields fall back to Bundle defaults (null strings, 0
        // and false flags).
        if (messageInfoList!=null && messageInfoList.size()>0){
            FriendFragment fragment = new FriendFragment();
            Bundle args = new Bundle();
            args.putSerializable(SHARE_MESSAGE_LIST, (Serializable) messageInfoList);
            args.putInt(FROM_PAGE, fromPage);
            fragment.setArguments(args);
            return fragment;
        }else{
            return null;
        }
    }
}
