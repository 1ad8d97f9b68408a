/*
 * Shows a screen for naming a new group chat from friend ids passed in the fragment arguments. It
 * lists those friends and shows a confirm button whose look and member count follow the name
 * field. Confirming either hands the name and ids to a registered listener or asks the group
 * manager to create the group while a loading view is shown. Group events from the group manager's
 * subject, subscribed in initData, close the loading view and, for this user's own creation, pop
 * two back-stack entries and open the new chat. Refusals and failures appear in a dialog, and
 * pressing back asks before discarding.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.FriendManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.NewGroupMemberListAdapter;
import com.dalrolio.ecg.chatui.dialog.CommonDialog;
import com.dalrolio.ecg.chatui.dialog.GroupRefuseInviteDialog;
import com.dalrolio.ecg.chatui.dialog.LoadingView;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import skin.support.annotation.Skinable;

@Skinable
public class NewGroupChatFragment extends BaseFragment {
    private static final String TAG = "NewFriendActivity";
    /**
     * Key under which newInstance stores the id list and initView reads it back.
     */
    private static final String KEY_PASS_LIST = "pass_list";
    private NewGroupMemberListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EditText etNewGroupName;
    private TextView tvNewGroup, tvNewGroupParticipants, mChoiceButton;
    /**
     * Ids read from the arguments, possibly null; they fill the list and the participant label,
     * feed the button count and are the members sent on confirm.
     */
    private ArrayList<String> friendIdList;
    /**
     * True only while the name field holds non-whitespace text; afterTextChanged keeps it current.
     */
    private boolean isCreateNewGroupEnable;
    /**
     * Used instead of setClickable when the subsequent-optimize switch is on, so a grey button
     * still receives clicks and can show a toast.
     */
    private boolean btnCanClick = false;

    /**
     * Created lazily on the first confirm and reused; group events and create errors dismiss it.
     */
    private LoadingView loadingView;
    /**
     * When set, confirm hands the name and ids to it instead of creating the group here.
     */
    OnSelectContactListener listener;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_new_group, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {

        mActionbar.setCenterTitle(LanguageManager.getLangKey("new_group_chat"));
        mActionbar.showUserConfigChannel(false);
        mRecyclerView = view.findViewById(R.id.ecg_recyclerview_new_group);
        etNewGroupName = view.findViewById(R.id.et_new_group_name);
        tvNewGroup = view.findViewById(R.id.tv_new_group);
        tvNewGroupParticipants = view.findViewById(R.id.tv_new_group_participants);
        mChoiceButton = view.findViewById(R.id.ecg_chatuichat_friend_choice_button);
        TypeFaceUtil.setTypeface(mChoiceButton,TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new NewGroupMemberListAdapter(ChannelType.DEFAULT);
        mRecyclerView.setAdapter(mAdapter);

        // Arguments must be set, as newInstance does; otherwise getArguments() returns null and
        // this line throws.
        friendIdList = (ArrayList<String>) getArguments().getSerializable(KEY_PASS_LIST);

        view.findViewById(R.id.ecg_chatui_friend_choice_confirm)
                .setVisibility(View.VISIBLE);
        // A null list is treated as empty, so the adapter receives no items.
        int size = friendIdList == null ? 0 : friendIdList.size();
        List<IFriendView> friendViews = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Each friend is looked up synchronously on the calling thread before the list is
            // shown.
            friendViews.add(BaseFriendItem.wrap(FriendManager.querySingleFriendSync(friendIdList.get(i))));
        }

        mAdapter.setNewData(friendViews);

        // With no ids the participant label keeps whatever text the layout gives it.
        if (friendIdList != null && friendIdList.size() > 0) {
            tvNewGroupParticipants.setText(friendIdList.size() + " " + LanguageManager.getLangKey("new_group_chat_participants"));
        }

        TypeFaceUtil.setTypeface(tvNewGroupParticipants, TypeFaceUtil.getFontPath_ARIAL());
        tvNewGroup.setText(LanguageManager.getLangKey("105521"));
        TypeFaceUtil.setTypeface(tvNewGroup, TypeFaceUtil.getFontPath_DroidSansFallbackBd());

        etNewGroupName.setHint(LanguageManager.getLangKey("name_new_group_hint"));
        TypeFaceUtil.setTypeface(etNewGroupName, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        etNewGroupName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only names count as empty: "  " trims to length 0, so the button
                // stays disabled.
                if (s != null && s.toString().trim().length() > 0) {
                    isCreateNewGroupEnable = true;
                    refreshBtn();
                } else {
                    isCreateNewGroupEnable = false;
                    refreshBtn();
                }
            }
        });

        mChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With the switch on, a disabled button still gets clicks, so the toast explains
                // why nothing happens; with it off, setClickable(false) in refreshBtn blocks
                // clicks and the name check here is a second guard.
                if (SwitchManager.get().isSubsequentOptimizeEnable() && btnCanClick == false) {
                    ToastUtil.showShortToastCenter(LanguageManager.getLangKey("groupChat58"));
                } else if (isCreateNewGroupEnable) {
                    onChoiceResult(friendIdList);
                }
            }
        });
        // Sets the initial grey state and count label before the user types anything.
        refreshBtn();
    }

    private void refreshBtn() {
        if (mChoiceButton != null) {
            // Adds one for the current user: with 3 chosen friends the label shows 4.
            int available = (friendIdList == null ? 0 : friendIdList.size()) + 1;
            if (isCreateNewGroupEnable) {
                if (SwitchManager.get().isSubsequentOptimizeEnable()) {
                    btnCanClick = true;
                } else {
                    mChoiceButton.setClickable(true);
                }
                mChoiceButton.setTextColor(getActivity().getResources().getColor(R.color.ecg_chatui_btn_can_click_color));
                mChoiceButton.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_button_bg_green));
            } else {
                if (SwitchManager.get().isSubsequentOptimizeEnable()) {
                    btnCanClick = false;
                } else {
                    mChoiceButton.setClickable(false);
                }
                mChoiceButton.setTextColor(getActivity().getResources().getColor(R.color.ecg_chatui_btn_cant_click_color));
                mChoiceButton.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_button_bg_grey));
            }
            // Builds the label as the confirm text plus "(available/total)"; with 3 friends and a
            // configured maximum of 100 this reads "(4/101)".
            mChoiceButton.setText(LanguageManager.getLangKey("confirm") + "(" + available + "" + "/" + getTotalCount() + ")");
        }
    }

    /**
     * Adds one to the configured group maximum, matching the extra one counted for the current
     * user in refreshBtn.
     */
    private int getTotalCount() {
        return ChatApiManager.getInstance().getConfigManager().getConfig().getGroupMaxMemberCount() + 1;
    }

    @Override
    protected void initData() {
        // Group events are subscribed on the io scheduler and delivered on the main thread; every
        // event dismisses the loading view, even one that onHandleGroupAction then ignores.
        mDisposable.add(ChatApiManager.getInstance().getGroupManager().getGroupSubject().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> map) {
                        if (loadingView != null) {
                            loadingView.dismiss();
                        }
                        onHandleGroupAction(map);
                    }
                }));
    }

    @Override
    protected void onQueryData() {

    }

    private void onHandleGroupAction(Map<String, String> groupMap) {
        try {
            // Null or empty event maps are ignored.
            if (groupMap == null || groupMap.isEmpty()) {
                return;
            }
            String channelId = groupMap.get("group_arg_id");
            String action = groupMap.get("action_name");

            //创建群失败
            if (SwitchManager.get().isBeInvitedEnable() && "group_create_fail".equals(action)) {
                String errorMessage = groupMap.get("errorMessage");
                if (!TextUtils.isEmpty(errorMessage) && "groupChat56".equals(errorMessage)) {
                    showRefuseUserDialog(friendIdList, true);
                }
                if (loadingView != null) {
                    loadingView.dismiss();
                }
            }

            // A failure event ends here because its action is not group_create; only create events
            // with a channel id go further.
            if (TextUtils.isEmpty(channelId) || !"group_create".equals(action)) {
                return;
            }
            String creator = groupMap.get("group_arg_creator");
            // Creation events for groups made by other users are ignored, so only this user's own
            // creation causes navigation.
            if (!ChatApiManager.getInstance().getGroupManager().isCurrentCreator(creator)) {
                return;
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onHandleGroupAction groupMap: " + JSONHelper.toJson(groupMap));
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onHandleGroupAction channelId: " + channelId +
                        ", action: " + action +
                        ", creator: " + creator);
            }
            // Two back-stack entries are popped before the new chat fragment is switched in.
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
            // group_arg_type must be an integer string; a missing or non-numeric value throws
            // after the two pops were already requested, and the catch below only logs it.
            ChatFragment chatFragment = ChatFragment.newInstance(channelId, ChannelType.fromInt(Integer.parseInt(groupMap.get("group_arg_type"))));
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, chatFragment);

            if (SwitchManager.get().isBeInvitedEnable()) {
                //拒绝用户弹窗
                String refuseUserIdList = groupMap.get("group_arg_refuse_ids");
                if (!TextUtils.isEmpty(refuseUserIdList)) {
                    List<String> refuseList = (List<String>) JSONHelper.fromJson(refuseUserIdList, new TypeToken<ArrayList<String>>() {
                    }.getType());
                    if (refuseList != null && refuseList.size() > 0) {
                        showRefuseUserDialog(refuseList, false);
                    }
                }
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "onHandleGroupAction", e);
        }
    }

    /**
     * Uses the activity held by the common manager rather than getActivity(); with none, no dialog
     * appears. The fail flag only picks the title key.
     */
    private void showRefuseUserDialog(List<String> refuseList, boolean fail) {
        Activity activity = ChatCommonManager.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        String title = LanguageManager.getLangKey(fail ? "groupChat56" : "groupChat54");
        final GroupRefuseInviteDialog dialog = new GroupRefuseInviteDialog(activity);
        dialog.setDialogTitle(title);
        dialog.setRefuseUserIds(refuseList);
        dialog.show();
    }

    /**
     * Back goes through a confirm dialog; when the common manager has no activity, the back press
     * is swallowed and the screen stays.
     */
    @Override
    protected void onBack() {
        Activity activity = ChatCommonManager.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        String title = LanguageManager.getLangKey("name_new_group_dialog_title");
        String content = LanguageManager.getLangKey("name_new_group_dialog_content");
        String discard = LanguageManager.getLangKey("name_new_group_dialog_discard");
        String cancel = LanguageManager.getLangKey("name_new_group_dialog_cancel");
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setDialogTitle(title)
                .setDialogContent(content)
                .setPositive(discard)
                .setNegative(cancel)
                .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // Discard runs the base back behaviour, then closes the dialog.
                        NewGroupChatFragment.super.onBack();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();

        // After show(), the content view is found by id in the dialog's window and reset to the
        // default typeface when the mainland-China flag is set.
        if (ChatSDKManager.getInstance().isMainlandChina()) {
            TextView tv_content = dialog.getWindow().getDecorView().findViewById(R.id.tv_new_group_conent);
            tv_content.setTypeface(null);
        }
    }

    /**
     * Null ids end the confirm silently. The listener receives the name exactly as typed,
     * untrimmed.
     */
    private void onChoiceResult(ArrayList<String> choiceResult) {
        if (choiceResult == null) {
            return;
        }
        if (listener != null) {
            listener.onSelectContact(etNewGroupName.getText().toString(), choiceResult);
        } else {
            onMemberChoiceResult(choiceResult);
        }
    }

    /**
     * Creates the group here and leaves navigation to the subscribed group events; the loading
     * view is shown only while the host activity is alive.
     */
    private void onMemberChoiceResult(List<String> choiceResult) {
        if (loadingView == null) {
            loadingView = new LoadingView(mRecyclerView.getContext());
        }
        if (isActivityEnable()) {
            loadingView.show(mRecyclerView);
        }
        // The name is sent untrimmed; success needs no handling in this callback because the
        // result is handled through the group subject.
        ChatApiManager.getInstance().getGroupManager().createGroup(etNewGroupName.getText().toString(), choiceResult, new ChatTransportObserverImpl() {
            @Override
            public void onReceiveServerData(Map<String, Object> data) {
                super.onReceiveServerData(data);
            }

            @Override
            public void onError(int code, String message) {
                Log.e("mfy", "code = " + code + ",message = " + message);
                Activity activity = ChatCommonManager.getInstance().getActivity();
                Runnable dismissLoading = new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.dismiss();
                        }
                    }
                };
                if (activity != null) {
                    activity.runOnUiThread(dismissLoading);
                } else {
                    new Handler(Looper.getMainLooper()).post(dismissLoading);
                }

            }

            @Override
            public boolean handle() {
                return false;
            }

        });
    }

    /**
     * Must be called before the user confirms; otherwise confirm creates the group directly.
     */
    public void setCallBackSelectContact(OnSelectContactListener listener) {
        this.listener = listener;
    }

    /**
     * True only while attached and the host activity is neither finishing nor destroyed.
     */
    private boolean isActivityEnable() {
        return getActivity() != null
                && !getActivity().isDestroyed()
                && !getActivity().isFinishing()
                && isAdded();
    }

    /**
     * Stores the ids under KEY_PASS_LIST for initView; a null list gives an empty member list.
     */
    public static NewGroupChatFragment newInstance(ArrayList<String> friendIdList) {
        NewGroupChatFragment fragment = new NewGroupChatFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(KEY_PASS_LIST, friendIdList);
        fragment.setArguments(args);
        return fragment;
    }
}
