/*
 * Ties a text field to the group manager. newInstance stores the member ids next to the channel
 * arguments. initView builds the hint from those ids and wires confirm to rename, and initData
 * listens on the group subject for the rename notice. rename itself only reports errors; success
 * is seen only through that subject, filtered to this channel and the rename action, which then
 * posts the event, hides the keyboard and pops the page. updateGroup fills the field from group
 * data once.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.GroupManager;
import com.dalrolio.ecg.chat.core.event.UpdateGroupNameEvent;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.KeyboardHelper;
import com.lanvetor.chatui.sdk.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Renames a group: the name field starts with the group's name (its members' names are the hint);
 * confirm sends the new name, and once the server has renamed the group the page posts
 * UpdateGroupNameEvent (the group info page shows it) and goes back.
 */
public class ChangeGroupNameFragment extends GroupMemberFragment {

    private EditText mNameView;

    public static ChangeGroupNameFragment newInstance(ArrayList<String> members, String channelId, ChannelType channelType) {
        // The member ids go into the same bundle as the channel id and type, under MEMBERS, for
        // initView to read back.
        ChangeGroupNameFragment fragment = withArguments(new ChangeGroupNameFragment(), channelId, channelType);
        fragment.getArguments().putStringArrayList(MEMBERS, members);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_change_group_name, container, false);
    }

    @Override
    protected void initView(View view) {
        if (mActionbar != null) {
            // Adding members and the channel config entry are turned off on this page; the null
            // check skips both when there is no bar.
            mActionbar.setAddEnable(false);
            mActionbar.showUserConfigChannel(false);
        }
        setActionbar(LanguageManager.getLangKey(LanguageKey.KEY_GROUP_NAME));
        mNameView = view.findViewById(R.id.et_new_group_name);
        // The hint shows the members' names, so a group with no name of its own still shows who is
        // in it.
        mNameView.setHint(memberNames(getArguments().getStringArrayList(MEMBERS)));
        TextView confirm = view.findViewById(R.id.ecg_chatuichat_friend_choice_button);
        confirm.setText(LanguageManager.getLangKey(LanguageKey.KEY_OK));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rename(mNameView.getText().toString());
            }
        });
    }

    /**
     * Joins the names of the given ids with ", ", skipping ids with no known friend or an empty
     * name; for example ids a, b, c where b is unknown give "NameA, NameC". A null or empty list
     * gives an empty string.
     */
    private static String memberNames(ArrayList<String> members) {
        StringBuilder names = new StringBuilder();
        if (members != null) {
            for (String id : members) {
                IFriend friend = ChatApiManager.getInstance().getFriendManager().getFriend(id);
                if (friend != null && !TextUtils.isEmpty(friend.getName())) {
                    // The separator is added only once a name is already there, so the result
                    // never starts with a comma.
                    names.append(names.length() > 0 ? ", " : "").append(friend.getName());
                }
            }
        }
        return names.toString();
    }

    private void rename(String name) {
        // a blank name keeps the page open; the name is sent as typed
        if (TextUtils.isEmpty(name.trim())) {
            return;
        }
        // No success callback: the page learns of the rename from getGroupSubject in initData.
        ChatApiManager.getInstance().getGroupManager().renameGroup(mChannelId, name, new ChatTransportObserverImpl() {
            @Override
            public void onError(int code, final String errorInfo) {
                super.onError(code, errorInfo);
                // The toast is run on the activity's UI thread, and errorInfo is used as the
                // language key for its text.
                ChatCommonManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey(errorInfo));
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        // observeOn puts the handler on the main thread, since it changes views and pops the page;
        // the subscription is kept in mDisposable.
        mDisposable.add(ChatApiManager.getInstance().getGroupManager().getGroupSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> map) {
                        // Both the group id and the action must match, so notices for other groups
                        // or other actions are ignored; with a null mChannelId nothing matches.
                        if (mChannelId != null && mChannelId.equals(map.get(GroupManager.GROUP_ARG_ID))
                                && GroupManager.ACTION_GROUP_RENAME.equals(map.get(GroupManager.ACTION_NAME))) {
                            // The name posted is the one in the server's notice, not the typed
                            // text.
                            EventBus.getDefault().post(new UpdateGroupNameEvent(map.get(GroupManager.GROUP_ARG_NAME)));
                            KeyboardHelper.hideKeyboard(getActivity(), mNameView);
                            onBackStack();
                        }
                    }
                }));
    }

    @Override
    void updateGroup(IGroup group) {
        // only the first answer fills the field, so what the user types stays
        if (mNameView.length() == 0 && !TextUtils.isEmpty(group.getName())) {
            mNameView.setText(group.getName());
        }
    }
}
