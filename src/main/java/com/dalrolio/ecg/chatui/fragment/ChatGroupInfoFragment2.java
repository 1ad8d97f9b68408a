/*
 * Drives the settings screen for one group chat: a grid of member tiles, the group name, a quit
 * button, toggles for mute, pin-to-top and auto-translate, and rows that open rename,
 * group-management and all-members screens. The channel id and type come from the arguments or the
 * saved state. initData subscribes to the group manager's action stream and starts a one-shot
 * group query, and each loaded group goes through updateGroup into updateViews, which fills the
 * grid and shows rows according to the group's permissions and the feature switches. Member,
 * founder, rename and quit actions show a loading view and call GroupViewHelper; choosers report
 * back through the two onSelectContact overloads, using the shared type field to tell add from
 * remove. Action maps that arrive on the stream dismiss the loading view and, for this group,
 * update the title, re-query, or pop the back stack.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.event.UpdateGroupNameEvent;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.dialog.CommonDialog;
import com.dalrolio.ecg.chatui.dialog.GroupBottomDialog;
import com.dalrolio.ecg.chatui.dialog.GroupRefuseInviteDialog;
import com.dalrolio.ecg.chatui.dialog.LoadingView;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.view.helper.GroupViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.google.gson.reflect.TypeToken;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.annotation.Skinable;

/**
 * One instance serves as the click, toggle and contact-selection listener for all of its views, so
 * onClick and onCheckedChanged tell the source apart by view id.
 */
@Skinable
public class ChatGroupInfoFragment2 extends BaseFragment implements OnSelectContactListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "ChatGroupInfoFragment";

    /**
     * Total cells in the member grid, counting the add and remove tiles; with the 4-column layout
     * set in initMemberRecyclerView this gives three rows.
     */
    private static final int MAX_MEMBER = 12;

    /**
     * Set in onFragmentCreate and written back in onSaveInstanceState; checkGroupMap also compares
     * incoming action maps against it, so events for other groups are dropped.
     */
    private String mChannelId;

    private ChannelType mChannelType;

    /**
     * Shared helper that turns mGroup into a title and a member list, and sends the rename, quit,
     * add, delete and founder-change requests.
     */
    private final GroupViewHelper mGroupViewHelper = new GroupViewHelper();

    private RecyclerView mMemberView;

    private TextView mNameView;

    private OuterStrokeTextView mQuitView;

    /**
     * The rename row and its divider are only ever made visible, from updateViews, when the group
     * allows renaming.
     */
    private LinearLayout mEditNameView;
    private LinearLayout mModifyFounder;
    private ConstraintLayout mclCheckAll;
    private TextView tvTranslate, tvStickyOnTop, tvNoPrompt, tvModifyFounder, tvChangeName, tvCheckAll;
    private ToggleButton tgTranslate, tgStickyOnTop, tgMuteNotification;
    private View view_rename_divider, view_manage_group_divider, view_sticky_divider;
    private View mModifyFounderDivider;

    /**
     * Null until the first successful querySingleGroup, and set only through updateGroup, which
     * rejects a group whose getGroup() is null.
     */
    private IGroup mGroup;

    private GroupMemberAdapter mMemberAdapter;

    private GridLayoutManager mMemberManager;

    /**
     * Created lazily from mRootView's context by the first request and then reused; the group
     * action subscriber and each request's onError callback dismiss it.
     */
    private LoadingView loadingView;

    private View mRootView;

    /**
     * Chooser mode for the pending member action: 2 adds, 3 removes and 5 transfers the founder
     * role; it is set before showMemberChoiceFragment runs, and onMemberChoiceResult acts only on
     * 2 and 3.
     */
    private int type = 0;

    /**
     * Set through setOnGroupKickedListener and called from onHandleGroupAction when a kick action
     * names the current user.
     */
    OnGroupKickedListener listener;

    /**
     * Looked up once in initData; when it is null, the mute and pin toggles change nothing.
     */
    private IConversation iConversation;

    private boolean isAddMember;
    private LinearLayout llTranslate;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // The root is kept so that loading views can take its context and be shown over it.
        mRootView = inflater.inflate(R.layout.ecg_chatui_fragment_group_chat_info2, container, false);
        return mRootView;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // On a fresh start the values come from the bundle written by newInstance, with type 0 as
        // the default; after recreation they come from the same keys saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            mChannelId = getArguments().getString("channel_id");
            mChannelType =
                    ChannelType.fromInt(getArguments().getInt("channel_type", 0));
        } else {
            mChannelId = savedInstanceState.getString("channel_id");
            mChannelType = ChannelType.fromInt(savedInstanceState.getInt("channel_type"));
        }
        if (SDKLog.isDebugLoggable()){
            SDKLog.d(TAG, "onFragmentCreate-ChannelId: " + mChannelId + ", ChannelType: " + mChannelType);
        }
    }

    @Override
    protected void initView(View rootView) {
        mNameView = rootView.findViewById(R.id.tv_group_name);
        initMemberRecyclerView(rootView);
        // Besides the rename row, this also looks up tgMuteNotification, so it must run before the
        // listener is attached to that toggle further down.
        initEditNameView(rootView);
        initQuitView(rootView);
        mModifyFounder = rootView.findViewById(R.id.ll_manage_group);
        mclCheckAll = rootView.findViewById(R.id.cl_check_all);

        tvChangeName = rootView.findViewById(R.id.tv_change_name);
        tvStickyOnTop = rootView.findViewById(R.id.tv_sticky_on_top);

        tgStickyOnTop = rootView.findViewById(R.id.tg_sticky_on_top);
        tgTranslate = rootView.findViewById(R.id.tg_translate);

        view_rename_divider = rootView.findViewById(R.id.view_rename_divider);
        view_manage_group_divider = rootView.findViewById(R.id.view_manage_group_divider);
        view_sticky_divider = rootView.findViewById(R.id.view_sticky_divider);

        tvCheckAll = rootView.findViewById(R.id.tv_check_all);

        tvTranslate = rootView.findViewById(R.id.tv_translate_group);
        tvNoPrompt = rootView.findViewById(R.id.tv_no_prompt);
        tvModifyFounder = rootView.findViewById(R.id.tv_manage_group);
        mModifyFounderDivider = rootView.findViewById(R.id.modity_founder_divider);
        llTranslate = rootView.findViewById(R.id.ll_translate);
        mModifyFounder.setOnClickListener(this);
        mclCheckAll.setOnClickListener(this);
        // All three toggles report to onCheckedChanged, which tells them apart by id.
        tgStickyOnTop.setOnCheckedChangeListener(this);
        tgMuteNotification.setOnCheckedChangeListener(this);
        tgTranslate.setOnCheckedChangeListener(this);

        // In mainland-China mode the whole translate row is hidden, whatever the toggle holds.
        if (ChatSDKManager.getInstance().isMainlandChina()) {
            llTranslate.setVisibility(View.GONE);
        } else {
            llTranslate.setVisibility(View.VISIBLE);
        }

        if (SwitchManager.get().isCanGroupChatEnable()) {
            mActionbar.setGroupTipsEnable(true);
        }
        mActionbar.showUserConfigChannel(false);
        // The translate listener is already attached here, so when the stored value is true,
        // setChecked flips the toggle and runs onCheckedChanged, which writes both translate
        // preferences.
        initTranslateBtn();
        String langChangeGroup = LanguageManager.getLangKey("groupChat09");
        String langChangeName = LanguageManager.getLangKey("groupChat02");
        String langNote = LanguageManager.getLangKey("groupChat05");
        String langStickyOnTop = LanguageManager.getLangKey("groupChat04");
        String langTranslate = LanguageManager.getLangKey("105326");
        String langCheckAll = LanguageManager.getLangKey("groupChat01");
        String langTransfer = LanguageManager.getLangKey("105511");

        tvTranslate.setText(langTranslate);
        tvStickyOnTop.setText(langStickyOnTop);
        tvChangeName.setText(langChangeName);
        tvNoPrompt.setText(langNote);


        // The label follows what onClick does with this row: with the permission switch on it
        // opens group management, otherwise it starts a founder transfer.
        if (SwitchManager.get().isGroupInfoPermissionEnable()) {
            tvModifyFounder.setText(langChangeGroup);
        } else {
            tvModifyFounder.setText(langTransfer);
        }
        tvCheckAll.setText(langCheckAll);

        // Each label and the group name get the same bold fallback font.
        TypeFaceUtil.setTypeface(mNameView, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvCheckAll, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvTranslate, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvStickyOnTop, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvChangeName, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvNoPrompt, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvModifyFounder, TypeFaceUtil.getFontPath_DroidSansFallbackBd());

        // Registration is tied to the view lifecycle and undone in onDestroyView, so onEvent only
        // updates views that still exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With the manual-open switch on, the toggle starts off whatever is stored; otherwise it shows
     * the stored "auto_translate" value.
     */
    private void initTranslateBtn() {
        if (SwitchManager.get().isManualOpenAutoTranslateEnable()) {
            tgTranslate.setChecked(false);
        } else {
            tgTranslate.setOnCheckedChangeListener(this);
            boolean checked = SPUtil.getBoolean("auto_translate");
            tgTranslate.setChecked(checked);
        }
    }

    @Override
    protected void initData() {
        // Every map on the stream first dismisses the loading view, even one for another group or
        // one carrying an error, and is then passed to onHandleGroupAction; the disposable is kept
        // in mDisposable with the query subscriptions.
        mDisposable.add(ChatApiManager.getInstance().getGroupManager().getGroupSubject()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> map) throws Exception {
                        if (loadingView != null) {
                            loadingView.dismiss();
                        }

                        ChatGroupInfoFragment2.this.onHandleGroupAction(map);
                    }
                }));

        // The group query runs on the io scheduler and finishes later, while the conversation
        // lookup that follows is synchronous.
        queryData();
        iConversation =
                ConversationHelper.queryConversation(mChannelId, mChannelType);
        // A missing conversation leaves both toggles unchecked. The listeners are detached while
        // the stored state is applied, so onCheckedChanged does not run here.
        tgMuteNotification.setOnCheckedChangeListener(null);
        tgStickyOnTop.setOnCheckedChangeListener(null);
        if (iConversation != null && iConversation.isNoDisturb()) {
            tgMuteNotification.setChecked(true);
        }else {
            tgMuteNotification.setChecked(false);
        }
        if (iConversation != null && iConversation.isTop()){
            tgStickyOnTop.setChecked(true);
        }else {
            tgStickyOnTop.setChecked(false);
        }
        // Listeners are reattached only after the stored state is shown, so only the user's later
        // taps reach setNoDisturb and setTop.
        tgMuteNotification.setOnCheckedChangeListener(this);
        tgStickyOnTop.setOnCheckedChangeListener(this);
    }

    /**
     * Loads the group once on the io scheduler and passes the result to updateGroup on the main
     * thread. A failed query leaves the views as they were, and an exception thrown while building
     * the chain is only logged. onHandleGroupAction calls this again to refresh after renames,
     * invites, quits, founder changes and kicks.
     */
    private void queryData(){
        try {
            ChatApiManager.getInstance().getGroupManager().querySingleGroup(mChannelId, mChannelType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<IGroup>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The subscription is registered so that it is disposed along with the
                            // fragment's other subscriptions.
                            mDisposable.add(d);
                        }

                        @Override
                        public void onSuccess(IGroup group) {
                            updateGroup(group);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }catch (Exception e){
            SDKLog.e(TAG, "queryData-e:" + e);
        }
    }

    @Override
    protected void onQueryData() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("channel_id", mChannelId);
        outState.putInt("channel_type", mChannelType.value());
    }

    private void initMemberRecyclerView(View rootView) {
        this.mMemberView = rootView.findViewById(R.id.ecg_chatui_chat_group_member_list);
        // Four columns; updateMemberView fills at most MAX_MEMBER cells.
        this.mMemberManager = new GridLayoutManager(getActivity(), 4);
        this.mMemberView.setLayoutManager(this.mMemberManager);

        mMemberAdapter = new GroupMemberAdapter(mChannelType, mChannelId);
        mMemberAdapter.setNameVisibility(true);

        this.mMemberView.setAdapter(mMemberAdapter);

        mMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tile is an add tile, a remove tile or a member; only the first two lead to an
                // action.
                IFriendView friendView = (IFriendView) adapter.getItem(position);
                if (friendView instanceof BaseFriendItem.AddGroupMemberItem) {
                    // The add tile only exists when addMemberEnable was true at the last update,
                    // and the check is made again at tap time.
                    if (mGroup.addMemberEnable()) {
                        type = 2;
                        // 判断开关，是否显示游戏内选人 ，判断游戏是否能建群
                        if (SwitchManager.get().isCanGroupChatEnable()) {
                            GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
                            // A missing game context or config counts as not allowed, so the toast
                            // is shown instead of the chooser.
                            boolean isCanGroup = (gameContext != null && gameContext.getConfig() != null)
                                    ? gameContext.getConfig().isCanGroupChat() : false;
                            // 根据配置判断是选人 or 提示
                            if (isCanGroup) {
                                showMemberChoiceFragment(2);
                            } else {
                                String langKey = LanguageManager.getInstance().getDialogFromGame("chatDesc001");
                                ToastUtil.showShortToastCenter(langKey);
                            }
                        } else {
                            showMemberChoiceFragment(2);
                        }
                    }
                } else if (friendView instanceof BaseFriendItem.RemoveMemberItem) {
                    // Removal needs no permission check here, because the remove tile is only
                    // added when deleteMemberEnable holds.
                    type = 3;
                    showMemberChoiceFragment(3);
                } else {
                    SDKLog.e(TAG, "onItemClick itemView or conversation is null!");
                }
            }
        });
    }

    private void initEditNameView(View rootView) {
        this.mEditNameView = rootView.findViewById(R.id.ll_rename_group);
        tgMuteNotification = rootView.findViewById(R.id.tg_mute_notification);
        this.mEditNameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With the switch on, member ids are collected, skipping null entries and empty
                // ids, and handed to ChangeGroupNameFragment; with it off, an in-place input
                // dialog is shown instead.
                if (SwitchManager.get().isChangeGroupNameEnable()) {
                    ArrayList<String> members = new ArrayList<>();
                    if (mGroupViewHelper != null && mGroupViewHelper.getMembers(mGroup) != null) {
                        for (IFriendView friendView : mGroupViewHelper.getMembers(mGroup)) {
                            if (friendView != null && friendView.getFriend() != null) {
                                String friendId = friendView.getFriend().getFriendId();
                                if (!TextUtils.isEmpty(friendId)) {
                                    members.add(friendId);
                                }
                            }
                        }
                    }

                    ChangeGroupNameFragment nameFragment =
                            ChangeGroupNameFragment.newInstance(members, mChannelId, mChannelType);
                    ChatFragmentManager.get().switchFragment(getFragmentManager(),
                            ChatGroupInfoFragment2.this, nameFragment);
                } else {
                    showRenameGroupDialogNew();
                }
            }
        });
        tgMuteNotification.setOnCheckedChangeListener(this);
    }

    private void initQuitView(View rootView) {
        mQuitView = rootView.findViewById(R.id.ecg_chatuichat_group_quit_button);
        mQuitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showQuitGroupDialogNew();
            }
        });
        // The quit button uses the same bold fallback font as the labels in initView.
        TypeFaceUtil.setTypeface(mQuitView, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    /**
     * Only a group with a non-null inner group replaces mGroup, so after the first load a bad
     * result leaves the previous group and views in place.
     */
    private void updateGroup(IGroup group) {
        if (group == null || group.getGroup() == null) {
            return;
        }
        this.mGroup = group;

        updateViews();

    }

    /**
     * Redraws everything that depends on mGroup: grid, name, title, action bar colour, quit
     * button, rename row and founder row.
     */
    private void updateViews() {
        updateMemberView();
        mNameView.setText(mGroupViewHelper.getTitle(mGroup));
        setTItle();

        mActionbar.findViewById(R.id.ecg_chatui_actionbar)
                .setBackgroundColor(this.getResources().getColor(R.color.ecg_group_info_bg_color));

        // When quitting is allowed the button gets its localized text; otherwise it is hidden.
        if (mGroup.quitEnable()) {
            mQuitView.setText(LanguageManager.getLangKey("105344"));
        } else {
            mQuitView.setVisibility(View.GONE);
        }

        mGroup.addMemberEnable();

        if (mGroup.renameEnable()) {
            mEditNameView.setVisibility(View.VISIBLE);
            view_rename_divider.setVisibility(View.VISIBLE);
        }

        // The founder row and both of its dividers are shown only when the global switch and the
        // group's own permission are both true; in every other case all three are hidden together.
        if (SwitchManager.get().isModifyFounderEnable()) {
            if (mGroup.modifyFounderEnable()) {
                mModifyFounder.setVisibility(View.VISIBLE);
                mModifyFounderDivider.setVisibility(View.VISIBLE);
                view_manage_group_divider.setVisibility(View.VISIBLE);
            } else {
                mModifyFounder.setVisibility(View.GONE);
                mModifyFounderDivider.setVisibility(View.GONE);
                view_manage_group_divider.setVisibility(View.GONE);
            }
        } else {
            mModifyFounder.setVisibility(View.GONE);
            mModifyFounderDivider.setVisibility(View.GONE);
            view_manage_group_divider.setVisibility(View.GONE);
        }
    }

    /**
     * The suffix is added only when the member-count switch is on and the list is non-empty; for a
     * group titled "Team" with 5 members the title becomes "Team(5)", and with no members it stays
     * "Team".
     */
    private void setTItle() {
        String subTitle = "";
        if (mGroup != null) {
            List iFriends = mGroup.getMembers();
            if (SwitchManager.get().isGroupMemberCountLimitEnable()) {
                if (iFriends != null && iFriends.size() > 0) {
                    subTitle = "(" + iFriends.size() + ")";
                }
            }
        }
        mActionbar.setCenterTitle(mGroupViewHelper.getTitle(mGroup) + subTitle);
    }

    /**
     * Works out how many real members fit once the action tiles are counted. Example: with add and
     * delete both allowed, max drops from 12 to 10; 15 members give the first 10 plus two tiles,
     * which is 12 cells, and the check-all row shows because 15 > 10. Seven members give 7 plus
     * two tiles, and check-all stays hidden.
     */
    private void updateMemberView() {
        int max = MAX_MEMBER;
        if (mGroup.addMemberEnable()) {
            max--;
        }
        if (mGroup.deleteMemberEnable()) {
            max--;
        }

        List<IFriendView> fullList = mGroupViewHelper.getMembers(mGroup);
        // the add/remove buttons take slots out of the MAX_MEMBER grid cells
        List<IFriendView> memberList = new ArrayList<>(MAX_MEMBER);
        // Math.min keeps the sublist within a shorter list, and copying into memberList lets the
        // tiles be appended without touching the helper's list.
        memberList.addAll(fullList.subList(0, Math.min(fullList.size(), max)));

        // The tiles come after the members, add before remove, so they take the last cells of the
        // grid.
        if (mGroup.addMemberEnable()) {
            memberList.add(new BaseFriendItem.AddGroupMemberItem());
        }
        if (mGroup.deleteMemberEnable()) {
            memberList.add(new BaseFriendItem.RemoveMemberItem());
        }
        if (SDKLog.isDebugLoggable()){
            SDKLog.d(TAG, "memberList.size:" + memberList.size());
        }
        mMemberAdapter.setNewData(memberList);
        // The check-all row appears only when some members were cut off from the grid.
        if (fullList.size() > max) {
            mclCheckAll.setVisibility(View.VISIBLE);
        } else {

            mclCheckAll.setVisibility(View.GONE);
        }
    }

    /**
     * Used for the rename action; the action-bar title comes from mGroup, and the queryData call
     * that follows in onHandleGroupAction loads the group again.
     */
    private void updateRenameGroupView(String newName) {
        mNameView.setText(newName);
        mActionbar.setTitle(mGroupViewHelper.getTitle(mGroup));
    }

    /**
     * Used for the EventBus rename event. It takes the new name directly and adds the same "(n)"
     * count suffix as setTItle, based on the members of the current mGroup.
     */
    private void updateRenameGroupViewNew(String newName) {
        if (mNameView != null) {
            mNameView.setText(newName);
        }
        if (mActionbar != null) {
            String subTitle = "";
            if (mGroup != null) {
                List iFriends = mGroup.getMembers();
                if (SwitchManager.get().isGroupMemberCountLimitEnable()) {
                    if (iFriends != null && iFriends.size() > 0) {
                        subTitle = "(" + iFriends.size() + ")";
                    }
                }
            }
            mActionbar.setCenterTitle(newName + subTitle);
        }
    }

    private void showRenameGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SystemSimpleDialog);
        builder.setTitle(LanguageManager.getLangKey("110001"));
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        builder.setPositiveButton(LanguageManager.getLangKey("confirm"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString();
                        renameGroup(mGroup, name);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(LanguageManager.getLangKey("cancel_btn_label"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    private void showRenameGroupDialogNew() {
        String title = LanguageManager.getLangKey("110001");
        String confirm = LanguageManager.getLangKey("confirm");
        String cancel = LanguageManager.getLangKey("cancel_btn_label");
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setDialogTitle(title)
                .setPositive(confirm)
                .setNegative(cancel)
                .setDialogType(1)
                .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Whitespace-only input leaves the dialog open with no request sent;
                        // otherwise the untrimmed text is sent, so " A " goes out as " A ".
                        String result =  dialog.getInputEditText().getText().toString();
                        if (!TextUtils.isEmpty(result.trim())){
                            renameGroup(mGroup, result);
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Does nothing when the group is null or the name is empty. Otherwise it shows the loading
     * view, but only while the activity is usable, and sends the rename. The error callback here
     * only dismisses the loading view; the action stream's subscriber also dismisses it when any
     * action map arrives.
     */
    private void renameGroup(IGroup group, String name) {
        if (mGroupViewHelper != null && group != null && !TextUtils.isEmpty(name)) {
            if (loadingView == null) {
                loadingView = new LoadingView(mRootView.getContext());
            }
            if (isActivityEnable()) {
                loadingView.show(mRootView);
            }
            mGroupViewHelper.renameGroup(group, name, new ChatTransportObserverImpl() {
                @Override
                public void onError(int code, String errorInfo) {
                    // The dismissal is posted to the UI thread of the activity held by
                    // ChatCommonManager rather than run inside the callback.
                    ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null) {
                                loadingView.dismiss();
                            }
                        }
                    });
                }

                @Override
                public boolean handle() {
                    return false;
                }
            });
        }
    }

    /**
     * True only while the host activity exists, is neither destroyed nor finishing, and this
     * fragment is still added; it guards showing the loading view.
     */
    private boolean isActivityEnable() {
        return getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && isAdded();
    }

    private void showQuitGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SystemSimpleDialog);
        builder.setTitle(LanguageManager.getLangKey("105350"));
        builder.setPositiveButton(LanguageManager.getLangKey("confirm"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quitGroup();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(LanguageManager.getLangKey("cancel_btn_label"),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * With the permission switch on, a bottom sheet is shown with the owner flag and group title.
     * Its positive button starts a founder transfer, but only for an owner with the founder switch
     * on. Its negative button asks for dissolve confirmation when the optimize switch is on and
     * the user is owner, and quits directly otherwise. With the permission switch off, a plain
     * confirm dialog leads to quitGroup.
     */
    private void showQuitGroupDialogNew() {
        if (SwitchManager.get().isGroupInfoPermissionEnable()) {
            boolean isGroupOwner = GroupHelper.isGroupOwner(mChannelId);
            GroupBottomDialog groupBottomDialog = new GroupBottomDialog(getActivity());
            groupBottomDialog.setIsGroupOwner(isGroupOwner, mGroupViewHelper.getTitle(mGroup).toString());
            groupBottomDialog
                    .setOnButtonClickListener(new GroupBottomDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick() {
                            if (isGroupOwner && SwitchManager.get().isModifyFounderEnable()) {
                                type = 5;
                                showMemberChoiceFragment(5);
                            }
                        }

                        @Override
                        public void onNegtiveClick() {
                            if (SwitchManager.get().isSubsequentOptimizeEnable() && isGroupOwner) {
                                showConfirmDissolveDialog();
                            } else {
                                quitGroup();
                            }
                        }
                    })
                    .show();
        } else {
            String title = LanguageManager.getLangKey("105350");
            String confirm = LanguageManager.getLangKey("confirm");
            String cancel = LanguageManager.getLangKey("cancel_btn_label");
            final CommonDialog exitdialog = new CommonDialog(getActivity());
            exitdialog.setDialogContent(title)
                    .setPositive(confirm)
                    .setNegative(cancel)
                    .setDialogType(2)
                    .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                        @Override
                        public void onPositiveClick() {
                            quitGroup();
                            exitdialog.dismiss();
                        }

                        @Override
                        public void onNegtiveClick() {
                            exitdialog.cancel();
                        }
                    }).show();
        }
    }

    /**
     * Confirming calls the same quitGroup request used for leaving; cancelling does nothing.
     */
    private void showConfirmDissolveDialog() {
        GroupBottomDialog groupBottomDialog = new GroupBottomDialog(getActivity());
        groupBottomDialog.setConfirmContent(
                LanguageManager.getLangKey("groupChat61"),
                LanguageManager.getLangKey("groupChat29"),
                LanguageManager.getLangKey("groupChat25")
        );
        groupBottomDialog.setOnButtonClickListener(new GroupBottomDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick() {
                quitGroup();
            }

            @Override
            public void onNegtiveClick() {

            }
        }).show();
    }

    /**
     * Shows the loading view and sends the quit request for the loaded group. A "group_quit"
     * action map for this group later pops the back stack from onHandleGroupAction.
     */
    private void quitGroup() {
        if (mGroupViewHelper != null && mGroup != null) {
            if (loadingView == null) {
                loadingView = new LoadingView(mRootView.getContext());
            }
            if (isActivityEnable()) {
                loadingView.show(mRootView);
            }
            mGroupViewHelper.quitGroup(mGroup, new ChatTransportObserverImpl() {
                @Override
                public void onError(int code, String errorInfo) {
                    ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null) {
                                loadingView.dismiss();
                            }
                        }
                    });
                }

                @Override
                public boolean handle() {
                    return false;
                }
            });
        }
    }

    /**
     * Runs the member change picked in the chooser, depending on type: 2 adds and 3 removes the
     * selected ids under the given group name. A null or empty selection sends nothing and shows
     * no loading view, and any other type does nothing here.
     */
    private void onMemberChoiceResult(String groupName, List<String> selectedMembers) {
        if (type == 2) {
            if (mGroup != null && selectedMembers != null && selectedMembers.size() > 0) {
                if (loadingView == null) {
                    loadingView = new LoadingView(mRootView.getContext());
                }
                if (isActivityEnable()) {
                    loadingView.show(mRootView);
                }
                mGroupViewHelper.addMembers(mGroup, groupName, selectedMembers, new ChatTransportObserverImpl() {
                    @Override
                    public void onError(int code, String errorInfo) {
                        ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingView != null) {
                                    loadingView.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public boolean handle() {
                        return false;
                    }
                });
            }

        } else if (type == 3) {
            if (mGroup != null && selectedMembers != null && selectedMembers.size() > 0) {
                if (loadingView == null) {
                    loadingView = new LoadingView(mRootView.getContext());
                }
                if (isActivityEnable()) {
                    loadingView.show(mRootView);
                }
                mGroupViewHelper.deleteMembers(mGroup, groupName, selectedMembers, new ChatTransportObserverImpl() {
                    @Override
                    public void onError(int code, String errorInfo) {
                        // The delete path hands the error to the base observer before dismissing;
                        // the add path does not.
                        super.onError(code, errorInfo);
                        ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingView != null) {
                                    loadingView.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public boolean handle() {
                        return false;
                    }
                });
            }
        }
    }

    /**
     * True only for a non-empty map whose "group_arg_id" equals mChannelId exactly; a map for
     * another group, or one with no id, returns false.
     */
    private boolean checkGroupMap(Map<String, String> dataMap) {
        if (dataMap == null || dataMap.isEmpty()) {
            return false;
        }
        String groupId = dataMap.get("group_arg_id");
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        return groupId.equals(mChannelId);
    }

    private void onHandleGroupAction(Map<String, String> dataMap) {
        // When the switch is on, an error map is shown as a toast and consumed before the group-id
        // check, so an error for any group is shown here.
        if (SwitchManager.get().isAdminPermissionBuryingPointEnable() && dealFailAction(dataMap)) {
            return;
        }
        if (!checkGroupMap(dataMap)) {
            return;
        }
        String groupId = dataMap.get("group_arg_id");

        String action = dataMap.get("action_name");

        // The new name is shown at once, and then the group is queried again for the full state.
        if ("group_rename".equals(action)) {
            updateRenameGroupView(dataMap.get("group_arg_name"));
            queryData();
        } else if ("group_invite".equals(action)) {
            updateMemberView();
            queryData();
            if (SwitchManager.get().isBeInvitedEnable()) {
                String refuseUsers = dataMap.get("group_arg_refuse_ids");
                if (!TextUtils.isEmpty(refuseUsers)) {
                    // Gson needs a TypeToken to keep the element type of the list; a value such as
                    // ["a","b"] parses into two ids and opens the dialog.
                    Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    List<String> refuseUserIds = (List<String>) JSONHelper.fromJson(refuseUsers, type);
                    if (refuseUserIds != null && refuseUserIds.size() > 0) {
                        showRefuseUserDialog(refuseUserIds, false);
                    }
                }
            }
        } else if ("group_quit".equals(action)) {
            // Leaving the group pops two back-stack entries and then re-queries.
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
            queryData();
        } else if ("modify_founder".equals(action)) {
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
            queryData();
        } else if ("group_kick".equals(action)) {
            // With the switch on, every kick just refreshes; with it off, the raw member string is
            // checked for the current user, who is handed to the listener instead of refreshing.
            if (SwitchManager.get().isGroupKickMemberOptionEnable()) {
                queryData();
            } else {
                String kickUsers = dataMap.get("group_arg_members");
                if (ChatUIHelper.isCurrentUser(kickUsers)) {
                    listener.onGroupKicked();
                } else {
                    queryData();
                }
            }
        }
    }

    /**
     * The dialog is built on the activity held by ChatCommonManager, not this fragment's host;
     * isQuit chooses the title key, and this class passes false.
     */
    private void showRefuseUserDialog(List<String> refuseUserIds, boolean isQuit) {
        Activity activity = ChatCommonManager.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        String dialogTitle = LanguageManager
                .getLangKey(isQuit ? "groupChat56" : "groupChat54");
        GroupRefuseInviteDialog groupRefuseInviteDialog = new GroupRefuseInviteDialog(activity);
        groupRefuseInviteDialog.setDialogTitle(dialogTitle);
        groupRefuseInviteDialog.setRefuseUserIds(refuseUserIds);
        groupRefuseInviteDialog.show();
    }

    /**
     * Returns true only when "errorMessage" is present, non-empty and has non-empty localized
     * text, which is then shown as a toast; a key with no translation returns false, and the map
     * goes on to normal handling.
     */
    private boolean dealFailAction(Map<String, String> dataMap) {
        if (dataMap != null && dataMap.containsKey("errorMessage")) {
            String errorCode = dataMap.get("errorMessage");
            if (!TextUtils.isEmpty(errorCode)) {
                String errorMsg = LanguageManager.getLangKey(errorCode);
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.showShortToastCenter(errorMsg);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the list of current member ids, leaving out the current user, and opens a chooser for
     * the given mode with this fragment as its callback. When removing as a manager who is not the
     * owner, other managers and the owner are also left out. Which chooser opens depends on the
     * switches.
     */
    private void showMemberChoiceFragment(int choiceType) {
        ArrayList<String> exists = new ArrayList<>();

        String currentUid = UserManager.getInstance().getCurrentUserId();
        boolean isManager = false;
        // isManager is worked out only for removal by a non-owner with a managers list, so an
        // owner's list keeps the managers.
        if (mGroup != null && !GroupHelper.isGroupOwnerNew(currentUid, mGroup.getChannelId()) && choiceType == 3 && mGroup.getManagers() != null) {
            for (Object bean : mGroup.getManagers()) {
                if (bean != null) {
                    if (bean instanceof IFriend) {
                        IFriend entity = (IFriend) bean;
                        if (!TextUtils.isEmpty(entity.getFriendId()) && entity.getFriendId().equals(currentUid)) {
                            isManager = true;
                            break;
                        }
                    }
                }
            }
        }

        if (mGroupViewHelper != null && mGroupViewHelper.getMembers(mGroup) != null) {
            for (IFriendView friendView : mGroupViewHelper.getMembers(mGroup)) {
                if (friendView == null || friendView.getFriend() == null) {
                    continue;
                }
                String userId = friendView.getFriend().getFriendId();
                // 当前用户是管理员时，群主和管理员不出现在移除选择中
                if (!TextUtils.isEmpty(userId) && !UserManager.getInstance().isCurrentUser(userId)) {
                    // A member is left out when its id matches a manager's id, or when the owner
                    // check passes while the managers are scanned.
                    if (isManager && mGroup.getManagers() != null) {
                        boolean add = true;
                        for (Object bean : mGroup.getManagers()) {
                            if (bean != null) {
                                if (bean instanceof IFriend) {
                                    IFriend entity = (IFriend) bean;
                                    if (!TextUtils.isEmpty(entity.getFriendId())) {
                                        if (entity.getFriendId().equals(userId)
                                                || GroupHelper.isGroupOwnerNew(userId, mGroup.getChannelId())) {
                                            add = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (!add) {
                            continue;
                        }
                    }
                    exists.add(userId);
                }
            }
        }
        // Founder transfer gets a single-choice chooser when the optimization switch is on;
        // otherwise the create/add/delete switch picks between the two multi-select choosers.
        if (SwitchManager.get().isGroupOptimizationEnable() && choiceType == 5) {
            SingleChoiceFragment choiceFragment = SingleChoiceFragment.newInstance(exists, choiceType);
            choiceFragment.setCallBackSelectContact(this);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, choiceFragment);
        } else if (SwitchManager.get().isGroupCreateAddDeleteOptionEnable()) {
            NewFriendChoiceFragment choiceFragment = NewFriendChoiceFragment.newInstance(exists, null, choiceType);
            choiceFragment.setCallBackSelectContact(this);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, choiceFragment);
        } else {
            FriendChoiceFragment choiceFragment = FriendChoiceFragment.newInstance(exists, choiceType, true);
            choiceFragment.setCallBackSelectContact(this);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, choiceFragment);
        }
    }

    /**
     * A null channel type is stored as 0, the same default that onFragmentCreate reads.
     */
    public static ChatGroupInfoFragment2 newInstance(String channelId, ChannelType channelType) {
        ChatGroupInfoFragment2 fragment = new ChatGroupInfoFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("channel_id", channelId);
        bundle.putInt("channel_type", channelType == null ? 0 : channelType.value());

        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnGroupKickedListener(OnGroupKickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectContact(String title, ArrayList<String> members) {
        onMemberChoiceResult(title, members);
    }

    /**
     * Completes a founder transfer to the chosen user, but only when the founder switch is on, the
     * group is loaded and the id is non-empty; a "modify_founder" action map later pops the back
     * stack.
     */
    @Override
    public void onSelectContact(String userId) {
        if (SwitchManager.get().isModifyFounderEnable()) {
            if (mGroup != null && !TextUtils.isEmpty(userId)) {
                if (loadingView == null) {
                    loadingView = new LoadingView(mRootView.getContext());
                }
                if (isActivityEnable()) {
                    loadingView.show(mRootView);
                }
                mGroupViewHelper.modifyFounder(mGroup, mChannelId, userId, new ChatTransportObserverImpl() {
                    @Override
                    public void onError(int code, String errorInfo) {
                        super.onError(code, errorInfo);
                        ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingView != null) {
                                    loadingView.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public boolean handle() {
                        return false;
                    }
                });
            }
        }
    }

    /**
     * The manage row opens group management when the permission switch is on, otherwise starts a
     * founder transfer when that switch is on, and does nothing when both are off. The check-all
     * row opens the full member list.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_manage_group) {
            // 群主或者管理员
            if (SwitchManager.get().isGroupInfoPermissionEnable()) {
                //群用户管理
                ChatGroupManageFragment groupManageFragment =
                        ChatGroupManageFragment.newInstance(mChannelId, mChannelType);
                ChatFragmentManager.get().switchFragment(getFragmentManager(), this, groupManageFragment);
            } else if(SwitchManager.get().isModifyFounderEnable()){
                // 仅群主，显示转让群主
                type = 5;
                showMemberChoiceFragment(5);
            }
        }
        if (v.getId() == R.id.cl_check_all) {
            // 查看全部
            GroupMemberFragment groupMemberFragment = GroupMemberFragment.newInstance(mChannelId, mChannelType);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, groupMemberFragment);
        }
    }

    /**
     * Pinning passes the current time in milliseconds along with the new state. The translate
     * toggle writes the value together with a flag recording that the user set it, and when it is
     * turned on while a BaseChatFragment is the current fragment, that chat is asked to translate;
     * turning it off only updates the stored values.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.tg_sticky_on_top) {
            //置顶当前的会话
            if (iConversation != null) {
                iConversation.setTop(isChecked, TimeManager.getInstance().getCurrentTimeMS(), true);
            }

        }
        if (buttonView.getId() == R.id.tg_mute_notification) {
            if (iConversation != null) {
                iConversation.setNoDisturb(isChecked, true);
            }
        }
        if (buttonView.getId() == R.id.tg_translate) {
            // update translate
            SPUtil.setBoolean("auto_translate", isChecked);
            SPUtil.setBoolean("auto_translate_user_setting", true);

            Fragment fragment = ChatFragmentManager.get().getNowFragment();
            if (fragment instanceof BaseChatFragment && isChecked) {
                ((BaseChatFragment) fragment).autoMultiTranslate();
            }

        }
    }

    /**
     * Delivered on the main thread; an event with an empty name is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateGroupNameEvent event) {
        if (event != null && !TextUtils.isEmpty(event.getName())) {
            updateRenameGroupViewNew(event.getName());
        }
    }
}
