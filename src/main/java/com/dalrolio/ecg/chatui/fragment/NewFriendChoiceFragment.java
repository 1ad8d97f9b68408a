/*
 * A contact picker for group operations: creating a group, adding or removing members, handing
 * over the founder role, and adding or removing admins, chosen by an op-type int read from the
 * arguments. onQueryData loads a pair of friend lists off the main thread and can narrow them to
 * the passed ids. updateRecyclerView merges the pair into entryList, which filter() regroups on
 * each search keystroke. Item taps reach selectFriendView, which toggles chosenFriendList, shows
 * it in a horizontal strip and posts UpdateSeletCountEvent so refreshBtn relabels the confirm
 * button. That button then shows a dialog, reports ids to OnSelectContactListener, or opens
 * NewGroupChatFragment.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.event.UpdateSeletCountEvent;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.impl.friend.FriendList;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.FriendChosenAdapter;
import com.dalrolio.ecg.chatui.adapter.NewFriendSectionAdapter;
import com.dalrolio.ecg.chatui.dialog.CommonDialog;
import com.dalrolio.ecg.chatui.dialog.CommonWithAvatarDialog;
import com.dalrolio.ecg.chatui.helper.LeftLinearSnapHelper;
import com.dalrolio.ecg.chatui.items.ChoiceFriendItem;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.widget.SearchView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.annotation.Skinable;

/**
 * Registered on EventBus from onFragmentCreate until onDestroyView, and handed to every
 * subGroupFriendList call as the ChoiceFriendItem callback, which is how row selections come back
 * into selectFriendView.
 */
@Skinable
public class NewFriendChoiceFragment extends BaseFragment implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener, ChoiceFriendItem.SelectFriendViewCallBack {

    /**
     * Passed to subGroupFriendList as the tag for the built items, and used in the adapter setup
     * of this list.
     */
    private static final String TAG = "NewFriendChoiceFragment";
    /**
     * The same three keys are used for the newInstance arguments and for the saved instance state,
     * so both paths in onFragmentCreate read identical fields.
     */
    public static final String EXTRA_OP_TYPE = "extra_op_type";
    private static final String EXTRA_IDS = "extra_ids";
    private static final String MANAGER_IDS = "manager_ids";
    /**
     * Set through setCallBackSelectContact; while it is null no ids are reported, but
     * onChoiceResult still pops the back stack.
     */
    OnSelectContactListener listener;

    /**
     * Allowed values of mOPType; onBack compares against the literal 1, which matches
     * TYPE_OP_CREATE_GROUP.
     */
    public static final int TYPE_OP_CREATE_GROUP = 1;
    public static final int TYPE_OP_ADD_MEMBER = 2;
    public static final int TYPE_OP_DELETE_MEMBER = 3;
    public static final int TYPE_OP_MODIFY_FOUNDER = 5;
    public static final int TYPE_OP_ADD_ADMIN = 6;
    public static final int TYPE_OP_DELETE_ADMIN = 7;

    /**
     * Stays -1 until onFragmentCreate runs; after that a missing key reads as 0, which matches
     * none of the TYPE_OP constants.
     */
    private int mOPType = -1;
    /**
     * Ids handed in by the caller. In delete-member, founder and admin modes they filter the
     * loaded lists; ids missing from the lists are looked up one by one and added; in create-group
     * mode they are put in front of the chosen ids; their count is the denominator or addend of
     * the button label.
     */
    private ArrayList<String> mStableIds;
    /**
     * Replaces mStableIds as the item stable ids only in add-admin mode (see getStableIds), and
     * its size is added to the selected count in that mode's button label.
     */
    private ArrayList<String> mManagerIds;
    /**
     * Keyed by friend id with a selected flag; both maps are passed into subGroupFriendList and
     * are recreated in onFragmentCreate, so they are not kept in the saved state.
     */
    private Map<String, Boolean> mRecentChoiceMap;
    private Map<String, Boolean> mClanChoiceMap;
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private NewFriendSectionAdapter mAdapter;
    private RecyclerView mHasChosenRecyclerView;
    // 已选择的联系人
    private FriendChosenAdapter friendChosenAdapter;
    /**
     * Selected views in the order they were tapped. It is reassigned in initView and again in
     * initHasChosenView; the list built there is the one FriendChosenAdapter holds, so later code
     * must mutate it rather than replace it.
     */
    private List<IFriendView> chosenFriendList = new ArrayList<>();

    /**
     * One helper serves both lists: setFriendList replaces its contents, so getFriendList is read
     * right after each call before the next list is set.
     */
    private final FriendListViewHelper mHelper = new FriendListViewHelper();
    /**
     * Backs mAdapter; every refresh clears it, lets subGroupFriendList refill it, then hands it to
     * updateDataSet.
     */
    private List<AbstractFlexibleItem> mItems = new ArrayList<>();
    private TextView mChoiceButton;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.ecg_chatui_fragment_new_friend_choice, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only the op type and the two id lists survive recreation; the current selection, search text
     * and loaded entries are rebuilt from scratch.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_OP_TYPE, mOPType);
        outState.putStringArrayList(EXTRA_IDS, mStableIds);
        outState.putStringArrayList(MANAGER_IDS, mManagerIds);
    }

    /**
     * Arguments are read only on first creation, so getArguments() must be non-null then, as
     * newInstance guarantees. The isRegistered check matters because EventBus throws if the same
     * subscriber is registered twice.
     */
    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // from arguments
            mOPType = getArguments().getInt(EXTRA_OP_TYPE, 0);
            mStableIds = getArguments().getStringArrayList(EXTRA_IDS);
            mManagerIds = getArguments().getStringArrayList(MANAGER_IDS);
        } else {
            // from savedInstanceState
            mOPType = savedInstanceState.getInt(EXTRA_OP_TYPE, 0);
            mStableIds = savedInstanceState.getStringArrayList(EXTRA_IDS);
            mManagerIds = savedInstanceState.getStringArrayList(MANAGER_IDS);
        }
        mRecentChoiceMap = new LinkedHashMap<>();
        mClanChoiceMap = new LinkedHashMap<>();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
    }

    /**
     * Unregistering here stops UpdateSeletCount from touching mChoiceButton once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initData() {

    }

    private View mRootView;

    /**
     * Every step guards mActionbar because it may be absent. The init order puts the button before
     * the strip, and the strip must exist before any selectFriendView call, since that uses
     * mRootView and friendChosenAdapter.
     */
    @Override
    protected void initView(View rootView) {
        mRootView = rootView;
        // Every management mode gets its own title; create-group and any unrecognised op type fall
        // through to the else branch.
        if (TYPE_OP_MODIFY_FOUNDER == mOPType || TYPE_OP_ADD_MEMBER == mOPType || TYPE_OP_DELETE_MEMBER == mOPType || TYPE_OP_ADD_ADMIN == mOPType || TYPE_OP_DELETE_ADMIN == mOPType) {
            if (mActionbar != null) {
                if (TYPE_OP_MODIFY_FOUNDER == mOPType) {
                    mActionbar.setCenterTitle(LanguageManager.getLangKey("105511"));
                } else if (TYPE_OP_ADD_ADMIN == mOPType) {
                    setActionbar(LanguageManager.getLangKey( "105415"));
                } else if (TYPE_OP_DELETE_ADMIN == mOPType) {
                    setActionbar(LanguageManager.getLangKey("105416"));
                } else {
                    mActionbar.setCenterTitle(LanguageManager.getLangKey("132509"));
                }
            }
        } else {
            if (mActionbar != null) {
                mActionbar.setCenterTitle(LanguageManager.getLangKey("132510"));
            }
        }

        if (mActionbar != null) {
            mActionbar.showUserConfigChannel(false);
        }

        chosenFriendList = new ArrayList<>();

        initSearchView(rootView);
        initRecyclerView(rootView);
        initButtonView(rootView);
        initActionbar();
        initHasChosenView(rootView);

    }

    /**
     * Builds the horizontal strip of chosen contacts, whose delete button undoes a selection from
     * outside the main list.
     */
    private void initHasChosenView(View rootView) {

        mHasChosenRecyclerView = rootView.findViewById(R.id.rv_ecg_chatui_friend_has_chosen);

        chosenFriendList = new ArrayList<>();
        friendChosenAdapter = new FriendChosenAdapter(chosenFriendList);
        friendChosenAdapter.setOnFriendDeleteClickListener(new FriendChosenAdapter.OnFriendDeleteClickListener() {
            @Override
            public void onFriendDelete(IFriendView friendView) {
                // Removal uses equals on the view object, matching how selectFriendView toggles
                // entries.
                chosenFriendList.remove(friendView);
                friendChosenAdapter.setNewData(chosenFriendList);
                if (chosenFriendList.isEmpty()) {
                   // Once the last contact is removed, the strip is hidden and its bottom spacing
                   // dropped to 0dp.
                   setChosenFriendParams(rootView, false);
                }
                String friendId = friendView.getFriend().getFriendId();
                // Only keys already present are flipped to false, so ids never placed in the maps
                // stay absent rather than being added as unselected.
                if (mRecentChoiceMap != null && mRecentChoiceMap.containsKey(friendId)) {
                    mRecentChoiceMap.put(friendId, false);
                }
                if (mClanChoiceMap != null && mClanChoiceMap.containsKey(friendId)) {
                    mClanChoiceMap.put(friendId, false);
                }
                // The same mItems are resubmitted so visible rows rebind against the updated
                // choice maps.
                if(mAdapter != null){
                    mAdapter.updateDataSet(mItems);
                }
                // Called directly because this path posts no UpdateSeletCountEvent.
                refreshBtn();
            }
        });
        mHasChosenRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mHasChosenRecyclerView.setAdapter(friendChosenAdapter);

        // Snaps the strip so the leftmost chip lines up after a fling.
        LeftLinearSnapHelper leftLinearSnapHelper = new LeftLinearSnapHelper();
        leftLinearSnapHelper.attachToRecyclerView(mHasChosenRecyclerView);
    }

    /**
     * Toggles the strip together with the 10dp bottom margin of space4; the params are set back
     * because editing the margin object alone does not relayout the view.
     */
    private void setChosenFriendParams(View rootView, boolean isSelect) {
        Space space4 = rootView.findViewById(R.id.space4);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)space4.getLayoutParams();
        if (isSelect) {
            lp.bottomMargin = UILibUtils.dp2px(getActivity(), 10f);
            mHasChosenRecyclerView.setVisibility(View.VISIBLE);
        } else {
            lp.bottomMargin = UILibUtils.dp2px(getActivity(), 0f);
            mHasChosenRecyclerView.setVisibility(View.GONE);
        }
        space4.setLayoutParams(lp);
    }

    /**
     * The close slot shows an OK drawable, dimmed to 30% and disabled; onClose is empty, so that
     * slot performs no action.
     */
    private void initActionbar() {
        if (mActionbar != null) {
            mActionbar.setCloseViewDrawable(R.drawable.ecgnc_new_group_ok);
            mActionbar.getmIvClose().setAlpha(0.3f);
            mActionbar.setCloseEnable(false);
        }
    }

    @Override
    protected void onClose() {
    }

    /**
     * In create-group mode, back asks for confirmation first. The positive button calls
     * BaseFragment.onBack directly so this override is not re-entered. If no Activity is
     * available, the method returns and nothing happens.
     */
    @Override
    protected void onBack() {
        if (mOPType == 1) {
            Activity activity = ChatCommonManager.getInstance().getActivity();
            if (activity == null) return;
            String title = LanguageManager.getLangKey("name_new_group_dialog_title");
            String content = LanguageManager.getLangKey("name_new_group_dialog_content");
            String dining = LanguageManager.getLangKey("name_new_group_dialog_discard");
            String noWaitingR = LanguageManager.getLangKey("name_new_group_dialog_cancel");
            CommonDialog dialog = new CommonDialog(activity);
            dialog.setDialogTitle(title)
                    .setDialogContent(content)
                    .setPositive(dining)
                    .setNegative(noWaitingR)
                    .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick() {
                            NewFriendChoiceFragment.super.onBack();
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegtiveClick() {
                            dialog.dismiss();
                        }
                    }).show();
            // Runs after show() so the dialog's content view already exists to be found through
            // the decor view.
            if (ChatSDKManager.getInstance().isMainlandChina()) {
                // 手动设置tv的typeface=null
                ((TextView) dialog.getWindow().getDecorView().findViewById(R.id.tv_new_group_conent)).setTypeface(null);
            }

        } else {
            super.onBack();
        }
    }

    /**
     * 查询最近联系人和联盟成员
     */
    @Override
    protected void onQueryData() {
        // Loading runs on the io scheduler and results come back on the main thread; the
        // Disposable goes into mDisposable held by BaseFragment. Exceptions thrown while building
        // the chain are swallowed, and onError leaves the list as it was.
        try {
            ChatApiManager.getInstance().getFriendManager().queryAllianceMembersAndRecentFriendList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Pair<IFriendList, IFriendList>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable.add(d);
                        }

                        @Override
                        public void onSuccess(Pair<IFriendList, IFriendList> friendListPair) {
                            // In delete-member, founder and admin modes with ids supplied, each
                            // list keeps only friends whose id is in mStableIds. Add-member and
                            // create-group modes keep the full lists.
                            if ((mOPType == TYPE_OP_DELETE_MEMBER || mOPType == TYPE_OP_MODIFY_FOUNDER || mOPType == TYPE_OP_ADD_ADMIN || mOPType == TYPE_OP_DELETE_ADMIN) && mStableIds != null) {
                                List<IFriend> clanMemberList2 = new ArrayList<>();
                                List<IFriend> friendList2 = new ArrayList<>();
                                if (friendListPair != null && friendListPair.first != null && friendListPair.first.getFriendList() != null) {
                                    // Walking backward reverses the kept order: stable [a,b] over
                                    // a first list [a,c,b] yields [b,a]. sortFriendList later
                                    // reorders entries anyway.
                                    for (int i = friendListPair.first.getFriendList().size() - 1; i >= 0; i--) {
                                        IFriend friend = friendListPair.first.getFriendList().get(i);
                                        if (friend != null && mStableIds.contains(friend.getFriendId())) {
                                            clanMemberList2.add(friend);
                                        }
                                    }
                                }
                                if (friendListPair != null && friendListPair.second != null && friendListPair != null && friendListPair.second != null && friendListPair.second.getFriendList() != null) {
                                    for (int i = friendListPair.second.getFriendList().size() - 1; i >= 0; i--) {
                                        IFriend friend = friendListPair.second.getFriendList().get(i);
                                        if (friend != null && mStableIds.contains(friend.getFriendId())) {
                                            friendList2.add(friend);
                                        }
                                    }
                                }
                                FriendList clanMemberList = new FriendList(clanMemberList2);
                                FriendList friendList = new FriendList(friendList2);

                                // The filtered lists are rewrapped so updateRecyclerView sees the
                                // same Pair shape in every mode.
                                friendListPair = new Pair<>(clanMemberList, friendList);
                            }
                            updateRecyclerView(friendListPair);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /**
     * Filtering happens on every text change; submit returns false so the widget keeps its default
     * submit behaviour.
     */
    private void initSearchView(View rootView) {
        mSearchView = rootView.findViewById(R.id.ecg_chatui_friend_choice_search);
        mSearchView.setQueryHint(LanguageManager.getLangKey("140248"));

        mSearchView.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });

        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The typed text, empty string included, goes straight to filter; empty text
                // restores the full list.
                NewFriendChoiceFragment.this.filter(newText);
                return true;
            }
        });

    }

    /**
     * Sections start expanded, and expanding neither collapses others nor scrolls. Move
     * notifications for filtered items are off, and there are no scroll animations or item
     * animator, so updateDataSet refreshes rows without motion.
     */
    private void initRecyclerView(View rootView) {
        FlexibleAdapter.useTag("ExpandableSectionAdapter");
        //Initialize Adapter
        mAdapter = new NewFriendSectionAdapter(mItems, this);
        mAdapter
                .expandItemsAtStartUp()
                .setAutoCollapseOnExpand(false)
                .setAutoScrollOnExpand(false)
                .setAnimateToLimit(Integer.MAX_VALUE)
                .setNotifyMoveOfFilteredItems(false)
                .setAnimationOnForwardScrolling(false)
                .setAnimationOnReverseScrolling(false);
        mRecyclerView = rootView.findViewById(R.id.ecg_chatui_friend_choice_list);
        mRecyclerView.setLayoutManager(createNewLinearLayoutManager());

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(null);
        // Dragging is off, and sticky section headers stay pinned while scrolling.
        mAdapter.setLongPressDragEnabled(false)
                .setHandleDragEnabled(false)
                .setStickyHeaders(true);


    }

    /**
     * Protected so a subclass can supply a different manager; this one scrolls smoothly.
     */
    protected LinearLayoutManager createNewLinearLayoutManager() {
        return new SmoothScrollLinearLayoutManager(getActivity());
    }

    /**
     * The confirm button serves every op type; its click branches on mOPType.
     */
    private void initButtonView(View rootView) {
        FrameLayout addFriendContainer = rootView.findViewById(R.id.ecg_chatui_friend_choice_confirm);
        mChoiceButton = rootView.findViewById(R.id.ecg_chatuichat_friend_choice_button);
        addFriendContainer.setVisibility(View.VISIBLE);
        mChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With this switch on, the button stays clickable and btnCanClick, kept by
                // refreshBtn, gates it. Create-group, admin and add-member modes get a toast.
                // Founder and delete-member modes return silently.
                if (SwitchManager.get().isSubsequentOptimizeEnable() && !btnCanClick) {
                    String tip = null;
                    if (mOPType == NewFriendChoiceFragment.TYPE_OP_CREATE_GROUP) {
                        tip = LanguageManager.getLangKey("groupChat57");
                    } else if (mOPType == TYPE_OP_ADD_ADMIN || mOPType == TYPE_OP_DELETE_ADMIN) {
                        tip = LanguageManager.getLangKey("groupChat59");
                    } else if (mOPType == NewFriendChoiceFragment.TYPE_OP_ADD_MEMBER) {
                        tip = LanguageManager.getLangKey("groupChat62");
                    }
                    if (!TextUtils.isEmpty(tip)){
                        ToastUtil.showShortToastCenter(tip);
                    }
                    return;
                }
                // Founder hand-over needs confirmation. The content text gets the candidate's name
                // coloured: if the name is 5 characters and found at index 12, the span covers 12
                // to 17. When the name is empty the content stays null. With the switch off,
                // founder mode matches none of the branches and the click does nothing.
                if (SwitchManager.get().isModifyFounderEnable() && mOPType == TYPE_OP_MODIFY_FOUNDER) {
                    SpannableString spannableString = null;
                    if (friend != null && friend.getFriend() != null && !TextUtils.isEmpty(friend.getFriend().getAllianceAndUserName())) {
                        String content = LanguageManager.getLangKey( "105518", friend.getFriend().getAllianceAndUserName());
                        spannableString = new SpannableString(content);
                        if(content.contains(friend.getFriend().getAllianceAndUserName())){
                            int startIndex = content.indexOf(friend.getFriend().getAllianceAndUserName());
                            int endIndex = startIndex + friend.getFriend().getAllianceAndUserName().length();
                            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#174b7f")),
                                    startIndex, endIndex,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                    String title = LanguageManager.getLangKey("105519");
                    String confirm = LanguageManager.getLangKey("confirm");
                    String cancel = LanguageManager.getLangKey("cancel_btn_label");
                    final CommonWithAvatarDialog dialog = new CommonWithAvatarDialog(getActivity());
                    dialog
                            .setDialogTitle(title)
                            .setPositive(confirm)
                            .setDialogContent(spannableString)
                            .setNegative(cancel)
                            .setDialogType(0)
                            .setFriend(friend)
                            .setOnButtonClickListener(new CommonWithAvatarDialog.OnButtonClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    dialog.dismiss();
                                    if (listener != null) {
                                        if (chosenFriendList != null && chosenFriendList.size() > 0) {
                                            IFriendView firstView = chosenFriendList.get(0);
                                            listener.onSelectContact(firstView.getFriend().getFriendId());
                                        }
                                    }
                                }

                                @Override
                                public void onNegtiveClick() {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else if (mOPType == NewFriendChoiceFragment.TYPE_OP_DELETE_MEMBER || mOPType == NewFriendChoiceFragment.TYPE_OP_ADD_MEMBER || mOPType == TYPE_OP_ADD_ADMIN || mOPType == TYPE_OP_DELETE_ADMIN) {
                    onChoiceResult();
                } else if (mOPType == NewFriendChoiceFragment.TYPE_OP_CREATE_GROUP) {
                    // Chosen ids are deduplicated in tap order, then the stable ids go in front:
                    // chosen [b,c,b] with stable [a] gives [a,b,c]. Stable ids are not checked
                    // against chosen ones.
                    ArrayList<String> stableList = new ArrayList<>();
                    int friendViewSize = chosenFriendList.size();
                    for (int i = 0; i < friendViewSize; i++) {
                        IFriendView friendView = chosenFriendList.get(i);
                        if (!stableList.contains(friendView.getFriend().getFriendId())) {
                            stableList.add(friendView.getFriend().getFriendId());
                        }
                    }
                    if (mStableIds != null && mStableIds.size() > 0) {
                        stableList.addAll(0, mStableIds);
                    }
                    NewGroupChatFragment fragment = NewGroupChatFragment.newInstance(stableList);
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), NewFriendChoiceFragment.this, fragment);

                }
            }
        });
        TypeFaceUtil.setTypeface(mChoiceButton, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    /**
     * 返回选择结果
     */
    private void onChoiceResult() {
        if (listener != null) {
            if (chosenFriendList != null && chosenFriendList.size() > 0) {
                ArrayList<String> newJoinMemberList = new ArrayList<>();
                for (IFriendView view : chosenFriendList) {
                    newJoinMemberList.add(view.getFriend().getFriendId());
                }
                listener.onSelectContact("", newJoinMemberList);
            }
        }
        getFragmentManager().popBackStack();
    }

    /**
     * Row taps are not consumed here; selection reaches this fragment through selectFriendView
     * instead.
     */
    @Override
    public boolean onItemClick(View view, int position) {
        return false;
    }

    @Override
    public void onItemLongClick(final int position) {

    }

    /**
     * The full merged list from the last load; filter always searches this list, not the currently
     * shown items, so clearing the query can restore everything.
     */
    final List<FriendListViewHelper.Entry> entryList = new ArrayList<>();
    private int totalCount = 0;
    /**
     * Maintained only while the subsequent-optimize switch is on; otherwise refreshBtn toggles
     * setClickable instead.
     */
    private boolean btnCanClick = false;

    /**
     * Rebuilds entryList from both lists plus any missing stable ids, sorts it, refreshes the
     * button and regroups mItems. A null pair leaves the current list untouched.
     */
    private void updateRecyclerView(Pair<IFriendList, IFriendList> friendListPair) {
        if (friendListPair == null) {
            return;
        }
        entryList.clear();
        final Set<String> uniqueMembers = new HashSet<>();
        if (friendListPair.first != null) {
            mHelper.setFriendList(friendListPair.first);
            List<IFriendView> members = mHelper.getFriendList();
            if (members != null) {
                for (IFriendView entry : members) {
                    if (mHelper.isValidUser(entry)) {
                        uniqueMembers.add(entry.getFriend().getFriendId());
                        entryList.add(new FriendListViewHelper.Entry(entry));
                    }
                }
            }
        }
        // Second-list entries use the two-argument Entry; with the can-group-chat switch on they
        // must also pass isValidAndAddUser.
        if (friendListPair.second != null) {
            mHelper.setFriendList(friendListPair.second);
            List<IFriendView> members = mHelper.getFriendList();
            if (members != null) {
                for (IFriendView entry : members) {
                    if (mHelper.isValidUser(entry)) {
                        if (SwitchManager.get().isCanGroupChatEnable()) {
                            if (FriendListViewHelper.isValidAndAddUser(entry)) {
                                uniqueMembers.add(entry.getFriend().getFriendId());
                                entryList.add(new FriendListViewHelper.Entry(entry, 0));
                            }
                        } else {
                            uniqueMembers.add(entry.getFriend().getFriendId());
                            entryList.add(new FriendListViewHelper.Entry(entry, 0));
                        }
                    }
                }
            }
        }

        // uniqueMembers exists only for this step: a stable id already loaded, empty, or belonging
        // to the current user is skipped; any other is fetched singly and wrapped.
        if (mStableIds != null && !mStableIds.isEmpty()) {
            for (String userId : mStableIds) {
                if (!TextUtils.isEmpty(userId) && !uniqueMembers.contains(userId) && !UserManager.getInstance().isCurrentUser(userId)) {
                    IFriend entry = ChatApiManager.getInstance().getFriendManager().getFriend(userId);

                    IFriendView extra = BaseFriendItem.wrap(entry);
                    entryList.add(new FriendListViewHelper.Entry(extra, 0));
                }
            }
        }

        FriendListViewHelper.sortFriendList(entryList);
        int entryCount = entryList.size();

        refreshBtn();

        // mItems is emptied before subGroupFriendList refills it, so sections from the previous
        // load do not pile up.
        mItems.clear();

        mHelper.subGroupFriendList(entryCount, entryList, mItems, TAG, 0, mRecentChoiceMap, mClanChoiceMap,
                mOPType, chosenFriendList, getStableIds(), NewFriendChoiceFragment.this);


        mAdapter.updateDataSet(mItems);

    }

    /**
     * In add-admin mode the existing managers act as the stable ids for items; every other mode
     * uses mStableIds.
     */
    private ArrayList<String> getStableIds() {
        if (mOPType == TYPE_OP_ADD_ADMIN) {
            return mManagerIds;
        }

        return mStableIds;
    }

    public static NewFriendChoiceFragment newInstance(ArrayList<String> stables, ArrayList<String> manager, int opType) {
        NewFriendChoiceFragment instance = new NewFriendChoiceFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(EXTRA_IDS, stables);
        args.putStringArrayList(MANAGER_IDS, manager);
        args.putInt(EXTRA_OP_TYPE, opType);
        instance.setArguments(args);
        return instance;
    }

    public void setCallBackSelectContact(OnSelectContactListener listener) {
        this.listener = listener;
    }


    /**
     * A case-insensitive substring match on getName over entryList: "an" matches "Anna". Entries
     * with a null or empty name never match. The same choice maps and chosenFriendList are passed,
     * so selections carry over while the query changes.
     */
    private void filter(String text) {
        if (!TextUtils.isEmpty(text)) {
            final List<FriendListViewHelper.Entry> newList = new ArrayList<>();
            for (int i = 0; i < entryList.size(); i++) {
                FriendListViewHelper.Entry entry = entryList.get(i);
                if (entry != null) {
                    IFriendView friendView = entry.friendView;
                    if (friendView == null) {
                        continue;
                    }
                    final IFriend name = friendView.getFriend();
                    if (name != null && !TextUtils.isEmpty(name.getName()) && name.getName().toLowerCase().contains(text.toLowerCase())) {
                        newList.add(entry);
                    }
                }
            }
            mItems.clear();
            mHelper.subGroupFriendList(newList.size(), newList, mItems, TAG, 0, mRecentChoiceMap, mClanChoiceMap,
                    mOPType, chosenFriendList, getStableIds(), NewFriendChoiceFragment.this);

            mAdapter.updateDataSet(mItems);
        } else {
            mItems.clear();
            mHelper.subGroupFriendList(entryList.size(), entryList, mItems, TAG, 0, mRecentChoiceMap, mClanChoiceMap,
                    mOPType, chosenFriendList, getStableIds(), NewFriendChoiceFragment.this);
            mAdapter.updateDataSet(mItems);

        }

    }


    /**
     * Delivered on the main thread, so refreshBtn can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateSeletCount(UpdateSeletCountEvent event) {
        if (event != null) {
            refreshBtn();
        }
    }

    /**
     * count from getSelectSize is distinct chosen ids plus one, so count > 1 means at least one
     * pick. Add-admin with 2 picks, 3 managers and 10 stable ids: count is 3+3=6 and the label
     * reads (5/10). Create-group with 2 picks, 1 stable id and a max of 500: the label reads
     * (4/501).
     */
    private void refreshBtn() {
        if (mChoiceButton != null) {
            int count = getSelectSize();
            int stableSize = mStableIds == null ? 0 : mStableIds.size();
            if (count > 1) {
                if (SwitchManager.get().isSubsequentOptimizeEnable()) {
                    btnCanClick = true;
                } else {
                    mChoiceButton.setClickable(true);
                }
                mChoiceButton.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_button_bg_green));
                mChoiceButton.setTextColor(getActivity().getResources().getColor(R.color.ecg_chatui_btn_can_click_color));
            } else {
                if (SwitchManager.get().isSubsequentOptimizeEnable()) {
                    btnCanClick = false;
                } else {
                    mChoiceButton.setClickable(false);
                }
                mChoiceButton.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_button_bg_grey));
                mChoiceButton.setTextColor(getActivity().getResources().getColor(R.color.ecg_chatui_btn_cant_click_color));
            }

            if (mOPType == NewFriendChoiceFragment.TYPE_OP_MODIFY_FOUNDER) {
                mChoiceButton.setText(LanguageManager.getLangKey("confirm"));
            } else if (mOPType == NewFriendChoiceFragment.TYPE_OP_DELETE_MEMBER || mOPType == TYPE_OP_ADD_ADMIN || mOPType == TYPE_OP_DELETE_ADMIN) {
                if (mOPType == TYPE_OP_ADD_ADMIN) {
                    count = count + (mManagerIds != null ? mManagerIds.size() : 0);
                }
                mChoiceButton.setText(LanguageManager.getLangKey("confirm") + "(" + (count - 1) + "/" + stableSize + ")");
            } else {
                mChoiceButton.setText(LanguageManager.getLangKey("confirm") + "(" + (count + stableSize) + "/" + getTotalCount() + ")");
            }
        }

    }

    /**
     * Duplicates by id count once: views for ids [a,b,a] give 2+1=3. An empty or null list gives
     * 1.
     */
    private int getSelectSize() {
        if (chosenFriendList != null && chosenFriendList.size() > 0) {
            Set<String> ids = new HashSet<>();
            for (IFriendView friendView : chosenFriendList) {
                ids.add(friendView.getFriend().getFriendId());
            }
            return ids.size() + 1;
        }
        return 1;
    }


    /**
     * The configured group maximum plus one; this is the denominator of the create-group and
     * add-member label.
     */
    private int getTotalCount() {
        return ChatApiManager.getInstance().getConfigManager().getConfig().getGroupMaxMemberCount() + 1;
    }

    /**
     * Holds the first view of the most recent selectFriendView call; the founder dialog reads it.
     */
    private IFriendView friend;

    /**
     * Each view is toggled: present ones are removed and absent ones added, by equals. The strip
     * is shown or hidden and redrawn. The posted event then makes refreshBtn run on the main
     * thread. initView must have run first.
     */
    @Override
    public void selectFriendView(List<IFriendView> views) {
        if (views == null || views.size() == 0) return;
        friend = views.get(0);

        for (IFriendView friendView: views) {
            if (chosenFriendList.contains(friendView)) {
                chosenFriendList.remove(friendView);
            } else {
                chosenFriendList.add(friendView);
            }

        }
        setChosenFriendParams(mRootView, chosenFriendList.size() != 0);
        friendChosenAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new UpdateSeletCountEvent());
    }
}
