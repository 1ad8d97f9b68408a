/*
 * Handles chat groups in three ways: it checks requests to create, rename, change members,
 * managers, rules or speaking rights, and forwards them to the GroupOperationApi given at
 * construction; it turns push callbacks from GroupPushHandler into string maps and emits them on
 * one shared PublishSubject; and it builds IGroup wrappers for a channel type or for the full
 * group list. The subject and the operation API are the only state, and both are fixed at
 * construction. The constructor registers the instance as a push listener, so events start flowing
 * as soon as the object exists.
 */
package com.dalrolio.ecg.chat.core.api.impl;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.api.GroupApi;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.impl.GroupPushHandler;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.listener.GroupListener;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.ErrorResponse;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IGroupList;
import com.dalrolio.ecg.chat.core.model.RuleInfo;
import com.dalrolio.ecg.chat.core.model.impl.group.AllianceGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.AllianceManagementGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.BattlefieldCampGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.BattlefieldCorpsGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.BattlefieldGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.BattlefieldTvtGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.CountryGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.GlobalGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.Group;
import com.dalrolio.ecg.chat.core.model.impl.group.GroupList;
import com.dalrolio.ecg.chat.core.model.impl.group.LocalGroup;
import com.dalrolio.ecg.chat.core.model.impl.group.PlunderLandGroup;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.core.transport.group.GroupOperationApi;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts both as the caller-facing GroupApi and as the GroupListener that the push handler calls
 * back. Outgoing calls pass through a private *Impl method that does the checks, while incoming
 * events go through getActionData and then onto mSubject.
 */
public class GroupApiImpl implements GroupApi, GroupListener {
    private static final String TAG = "GroupApiImpl";

    /**
     * Every listener callback pushes exactly one freshly built map here. Because it is a
     * PublishSubject, a subscriber gets only the events emitted after it subscribes and nothing is
     * replayed, so UI code must subscribe before the actions it wants to observe.
     */
    private final Subject<Map<String, String>> mSubject;

    private final GroupOperationApi mOperationApi;

    public GroupApiImpl(GroupOperationApi groupOperationApi) {
        mOperationApi = groupOperationApi;

        mSubject = PublishSubject.create();
        // Registration comes after mSubject is assigned, so any callback delivered through the
        // push handler finds the subject already created.
        GroupPushHandler.getInstance().addListener(this);
    }

    @Override
    public void init() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public Subject<Map<String, String>> getGroupSubject() {
        return mSubject;
    }

    @Override
    public IGroupList queryGroupList() {
        // Builds a new GroupList from a fresh scan on every call, so the result is a snapshot and
        // does not track later channel changes.
        return new GroupList(getGroupListImpl());
    }

    @Override
    public IGroup queryGroup(String channelId, ChannelType type) {
        // The types are tested in order and the first match wins. The fixed-channel types
        // (country, battlefield variants, plunder land, alliance, global, local) ignore channelId
        // and resolve their channel through ConversationHelper or need no channel at all.
        if (ChannelType.COUNTRY == type) {
            return getCountryGroup();
        } else if (ChannelType.BATTLEFIELD_KVK == type) {
            return getBattlefieldGroup();
        } else if (ChannelType.BATTLEFIELD_CORPS == type) {
            return getBattlefieldCorpsGroup();
        } else if (ChannelType.BATTLEFIELD_TVT == type) {
            return getBattlefieldTVTGroup();
        } else if (ChannelType.PLUNDER_LAND == type) {
            return getPlunderLandGroup();
        } else if (ChannelType.BATTLEFIELD_CAMP == type) {
            return getBattlefieldCampGroup();
        } else if (ChannelType.ALLIANCE == type) {
            return getAllianceGroup();
        } else if (ChannelType.GLOBAL == type) {
            return getGlobalGroup();
        } else if (ChannelType.LOCAL == type) {
            return getLocalGroup();
        } else if (ChannelType.ALLIANCE_MANAGEMENT_GROUP == type && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
            return getAllianceGroupImpl(channelId, type);
        } else if (ChannelType.GROUP == type) {
            return getGroupImpl(channelId, type);
        } else if (ChannelType.SINGLE == type) {
            return getSingleImpl(channelId, type);
        } else {
            // Covers any other ChannelType, and also ALLIANCE_MANAGEMENT_GROUP when its switch is
            // off, by wrapping whatever ConversationHelper returns for the id and type.
            return new Group(ConversationHelper.getChannel(channelId, type));
        }
    }

    @Override
    public void createGroup(String title, List<String> members, ChatTransportObserver observer) {
        createGroupImpl(title, members, observer);
    }

    @Override
    public void renameGroup(String channelId, String newName, ChatTransportObserver observer) {
        renameGroupImpl(channelId, newName, observer);
    }

    @Override
    public void addMembers(String channelId, String title, List<String> newMembers, ChatTransportObserver observer) {
        // The private helper takes title before channelId, the reverse of this public signature,
        // so arguments must be swapped when this call is edited.
        addMembersImpl(title, channelId, newMembers, observer);
    }

    @Override
    public void deleteMembers(String channelId, String title, List<String> removeMembers, ChatTransportObserver observer) {
        // Same swapped order as addMembers: title comes first in deleteMembersImpl.
        deleteMembersImpl(title, channelId, removeMembers, observer);
    }

    @Override
    public void modifyFounder(String channelId, String uid, ChatTransportObserver observer) {
        modifyFounderImpl(channelId, uid, observer);
    }

    @Override
    public void quitGroup(String channelId, ChatTransportObserver observer) {
        quitGroupImpl(channelId, observer);
    }

    @Override
    public void updateRules(String channelId, ChannelType channelType, RuleInfo ruleInfo, ChatTransportObserver observer) {
        updateRulesImpl(channelId, channelType, ruleInfo, observer);
    }

    @Override
    public void addManagers(String channelId, List<String> grantPermissionUidList, ChatTransportObserver observer) {
        addManagersImpl(channelId, grantPermissionUidList, observer);
    }

    @Override
    public void deleteManagers(String channelId, List<String> revokePermissionUidList, ChatTransportObserver observer) {
        deleteManagersImpl(channelId, revokePermissionUidList, observer);
    }

    /**
     * @param channelId   频道id
     * @param uidList     users can speak
     */
    @Override
    public void addUsersCanSpeak(String channelId, List<String> uidList, ChatTransportObserverImpl observer) {
        // Unlike the other operations, the two speaking-rights calls take the concrete
        // ChatTransportObserverImpl, and that type is passed through unchanged to the operation
        // API.
        addUsersCanSpeakImpl(channelId, uidList, observer);
    }

    /**
     * @param uidList     users can speak
     */
    @Override
    public void deleteUsersCanSpeak(String channelId, List<String> uidList, ChatTransportObserverImpl observer) {
        deleteUsersCanSpeakImpl(channelId, uidList, observer);
    }

    @Override
    public void onGroupCreate(String channelId, ChannelType channelType, String uid, List<String> excludeMembers) {
        HashMap<String, String> actionMap = getActionData(channelId, "group_create");
        // The channel type is stored as the string form of its value(), because every value in the
        // event map must be a String.
        actionMap.put("group_arg_type", channelType.value() + "");
        actionMap.put("group_arg_creator", uid);
        if (excludeMembers != null) {
            // List.toString gives a bracketed, comma-separated form, for example ["u1","u2"]
            // becomes "[u1, u2]". When excludeMembers is null, the key is missing from the map
            // rather than holding an empty value.
            actionMap.put("group_arg_refuse_ids", excludeMembers.toString());
        }
        mSubject.onNext(actionMap);
    }


    @Override
    public void onGroupInvite(String channelId, String lid, List<String> excludeMembers) {
        HashMap<String, String> actionMap = getActionData(channelId, "group_invite");
        if (excludeMembers != null) {
            actionMap.put("group_arg_refuse_ids", excludeMembers.toString());
        }
        mSubject.onNext(actionMap);
    }

    @Override
    public void onGroupRename(String channelId, String newName) {
        HashMap<String, String> actionMap = getActionData(channelId, "group_rename");
        actionMap.put("group_arg_name", newName);
        mSubject.onNext(actionMap);
    }

    @Override
    public void onGroupKick(String channelId, String memberList) {
        HashMap<String, String> actionMap = getActionData(channelId, "group_kick");
        // memberList arrives already as a single string and is passed on unparsed, unlike the
        // refuse-ids lists that are flattened with toString.
        actionMap.put("group_arg_members", memberList);
        mSubject.onNext(actionMap);
    }

    @Override
    public void modifyFounder(String channelId, String uid) {
        HashMap<String, String> actionMap = getActionData(channelId, "modify_founder");
        actionMap.put("group_arg_founder", uid);
        mSubject.onNext(actionMap);
    }

    @Override
    public void onGroupQuit(String channelId) {
        HashMap<String, String> actionMap = getActionData(channelId, "group_quit");
        // A quit event carries only the action name and group id, with no member or owner details.
        mSubject.onNext(actionMap);
    }

    @Override
    public void onGroupKickFail(ErrorResponse error) {
        // Failure events have no channel, so group_arg_id is stored with a null value. Each error
        // field is joined with "" to make a String, so a null message is delivered as the text
        // "null" rather than as a missing key.
        HashMap<String, String> actionMap = getActionData(null, "group_kick_fail");
        actionMap.put("errorCode", error.getErrorCode() + "");
        actionMap.put("errorMessage", error.getErrorMessage() + "");
        actionMap.put("errorMessageType", error.getErrorMessageType() + "");
        mSubject.onNext(actionMap);
    }

    @Override
    public void onGroupCreateFail(ErrorResponse error) {
        // Builds the same error fields as onGroupKickFail under a different action name. A
        // subscriber tells the failure kinds apart only by action_name.
        HashMap<String, String> actionMap = getActionData(null, "group_create_fail");
        actionMap.put("errorCode", error.getErrorCode() + "");
        actionMap.put("errorMessage", error.getErrorMessage() + "");
        actionMap.put("errorMessageType", error.getErrorMessageType() + "");
        mSubject.onNext(actionMap);
    }

    @Override
    public void onGroupInviteFail(ErrorResponse error) {
        HashMap<String, String> actionMap = getActionData(null, "group_invite_fail");
        actionMap.put("errorCode", error.getErrorCode() + "");
        actionMap.put("errorMessage", error.getErrorMessage() + "");
        actionMap.put("errorMessageType", error.getErrorMessageType() + "");
        mSubject.onNext(actionMap);
    }

    @Override
    public void onGroupManagersAdd(String channelId) {
        // The manager, rules and speaking-rights events carry only the action name and group id.
        // Subscribers needing details must query the group again, for example through queryGroup.
        HashMap<String, String> actionMap = getActionData(channelId, "group_managers_add");
        mSubject.onNext(actionMap);
    }

    @Override
    public void onGroupManagersDel(String channelId) {
        HashMap<String, String> actionMap = getActionData(channelId, "group_managers_del");
        mSubject.onNext(actionMap);
    }

    @Override
    public void onGroupRulesUpdate(String channelId) {
        HashMap<String, String> actionMap = getActionData(channelId, "group_update_rules");
        mSubject.onNext(actionMap);
    }

    @Override
    public void onGroupUsersCanSpeakAdd(String channelId) {
        HashMap<String, String> actionMap = getActionData(channelId, "group_selected_users_can_send_message_add");
        mSubject.onNext(actionMap);
    }

    @Override
    public void onGroupUsersCanSpeakDel(String channelId) {
        HashMap<String, String> actionMap = getActionData(channelId, "group_selected_users_can_send_message_del");
        mSubject.onNext(actionMap);
    }

    /**
     * Every emitted map starts with action_name and group_arg_id. HashMap accepts a null value, so
     * group_arg_id is present even when channelId is null. A new map is built for each event, so
     * no two emissions share a map instance.
     */
    private HashMap<String, String> getActionData(String channelId, String actionName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action_name", actionName);
        map.put("group_arg_id", channelId);
        return map;
    }

    /**
     * A null or empty member list returns silently without sending a request or invoking the
     * observer, so callers must not wait on the observer in that case.
     */
    private void createGroupImpl(final String title, final List<String> lidList, ChatTransportObserver observer) {
        if (lidList == null || lidList.isEmpty()) {
            return;
        }

        // the creator is always a member of the new group
        List<String> members = new ArrayList<>(lidList);
        // Copying first leaves the caller's list untouched. For example, ["u1","u2"] with current
        // user "me" sends ["u1","u2","me"]. ArrayList allows duplicates, so if the caller already
        // included the current user, that id is sent twice.
        members.add(UserManager.getInstance().getCurrentUserId());


        mOperationApi.create(title, members, observer);
    }

    private void renameGroupImpl(final String channelId, final String newName, ChatTransportObserver observer) {
        // TextUtils.isEmpty is true for both null and "", so a missing id or a blank name stops
        // the request, and the observer is not called.
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(newName)) {
            return;
        }

        mOperationApi.changeName(channelId, newName, observer);
    }

    private void updateRulesImpl(String channelId, ChannelType channelType, RuleInfo ruleInfo, ChatTransportObserver observer) {
        // Only channelId is checked; channelType and ruleInfo go to the operation API as given.
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        mOperationApi.updateRules(channelId, channelType, ruleInfo, observer);
    }

    private void addMembersImpl(String title, String channelId, List<String> lidList, ChatTransportObserver observer) {
        // The member, manager and speaking-rights helpers all share this rule: they need a
        // non-empty id and a non-empty list, and otherwise return without a callback.
        if (TextUtils.isEmpty(channelId) || lidList == null || lidList.isEmpty()) {
            return;
        }
        mOperationApi.invite(title, channelId, lidList, observer);
    }

    private void deleteMembersImpl(String title, String channelId, List<String> lidList, ChatTransportObserver observer) {
        if (TextUtils.isEmpty(channelId) || lidList == null || lidList.isEmpty()) {
            return;
        }
        // The kick request carries only the channel and the member ids; the title parameter is not
        // passed on.
        mOperationApi.kick(channelId, lidList, observer);
    }


    private void addManagersImpl(String channelId, List<String> lidList, ChatTransportObserver observer) {
        if (TextUtils.isEmpty(channelId) || lidList == null || lidList.isEmpty()) {
            return;
        }
        mOperationApi.addManagers(channelId, lidList, observer);
    }

    private void deleteManagersImpl(String channelId, List<String> lidList, ChatTransportObserver observer) {
        if (TextUtils.isEmpty(channelId) || lidList == null || lidList.isEmpty()) {
            return;
        }
        mOperationApi.deleteManagers(channelId, lidList, observer);
    }

    private void addUsersCanSpeakImpl(String channelId, List<String> uidList, ChatTransportObserverImpl observer) {
        if (TextUtils.isEmpty(channelId) || uidList == null || uidList.isEmpty()) {
            return;
        }
        // The uid list is handed over as is, with no check for duplicates or for membership in the
        // group.
        mOperationApi.addUsersCanSpeak(channelId, uidList, observer);
    }

    private void deleteUsersCanSpeakImpl(String channelId, List<String> uidList, ChatTransportObserverImpl observer) {
        if (TextUtils.isEmpty(channelId) || uidList == null || uidList.isEmpty()) {
            return;
        }
        mOperationApi.deleteUsersCanSpeak(channelId, uidList, observer);
    }

    private void modifyFounderImpl(String channelId, String newFounder, ChatTransportObserver observer) {
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(newFounder)) {
            return;
        }
        // Both the group id and the new founder id must be non-empty before the transfer request
        // goes out.
        mOperationApi.modifyFounder(channelId, newFounder, observer);
    }

    private void quitGroupImpl(String channelId, ChatTransportObserver observer) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        // Channel info is always looked up as ChannelType.GROUP, whatever kind of channel the id
        // belongs to. If no wrapper or no channelInfo is found, no request goes out and the
        // observer is never called.
        ChannelInfoWrapper info = ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.GROUP);
        if (info != null && info.channelInfo != null) {
            // the owner disbands the group, other members just leave it
            if (StringUtils.equals(UserManager.getInstance().getCurrentUserId(), info.channelInfo.getGroupOwner())) {
                mOperationApi.disband(channelId, observer);
            } else {
                mOperationApi.quit(channelId, observer);
            }
        }
    }

    /**
     * Scans every cached channel wrapper and keeps those GroupHelper counts as groups. The order
     * of the result follows the order of ChannelManager's list.
     */
    private List<IGroup> getGroupListImpl() {
        final List<IGroup> list = new ArrayList<>();
        // group list
        List<ChannelInfoWrapper> channelInfoWrapperList = ChannelManager.getInstance().getChannelInfoWrappers();
        for (ChannelInfoWrapper channelInfoWrapper : channelInfoWrapperList) {
            if (GroupHelper.isGroup(channelInfoWrapper)) {
                // With the isRemoveFromAddressList switch off, every group is kept. With it on, a
                // group is kept only if it has no channelInfo or its members include the current
                // user. For example, with members [a, b] and current user c, the group is left
                // out.
                if (!SwitchManager.get().isRemoveFromAddressList() ||
                        (channelInfoWrapper.channelInfo == null || channelInfoWrapper.channelInfo.getMembers().contains(UserManager.getInstance().getCurrentUserId()))) {
                    list.add(new Group(channelInfoWrapper));
                }
            }
        }
        return list;
    }

    private IGroup getSingleImpl(String channelId, ChannelType type) {
        // Builds the same plain Group as getGroupImpl; only the ChannelType passed to
        // ConversationHelper differs.
        return new Group(ConversationHelper.getChannel(channelId, type));
    }

    private IGroup getGroupImpl(String channelId, ChannelType type) {
        return new Group(ConversationHelper.getChannel(channelId, type));
    }

    private IGroup getAllianceGroupImpl(String channelId, ChannelType type) {
        // Wraps the same kind of channel lookup as getGroupImpl, but in AllianceManagementGroup;
        // queryGroup reaches it only while the SDK switch is on.
        return new AllianceManagementGroup(ConversationHelper.getChannel(channelId, type));
    }

    private IGroup getCountryGroup() {
        // The fixed-channel builders take no id and rely on ConversationHelper to return the
        // user's current channel of that kind. A new wrapper is made on each call.
        return new CountryGroup(ConversationHelper.getCountryChannel());
    }

    private IGroup getBattlefieldGroup() {
        return new BattlefieldGroup(ConversationHelper.getBattlefieldChannel());
    }

    private IGroup getBattlefieldCorpsGroup() {
        return new BattlefieldCorpsGroup(ConversationHelper.getBattlefieldCorpsChannel());
    }

    private IGroup getBattlefieldTVTGroup() {
        return new BattlefieldTvtGroup(ConversationHelper.getBattlefieldTvtChannel());
    }

    private IGroup getPlunderLandGroup() {
        return new PlunderLandGroup(ConversationHelper.getPlunderLandChannel());
    }

    private IGroup getBattlefieldCampGroup() {
        return new BattlefieldCampGroup(ConversationHelper.getBattlefieldCampChannel());
    }

    private IGroup getAllianceGroup() {
        return new AllianceGroup(ConversationHelper.getAllianceChannel());
    }

    private IGroup getLocalGroup() {
        // Local and global groups are built without any channel data from ConversationHelper.
        return new LocalGroup();
    }

    private IGroup getGlobalGroup() {
        return new GlobalGroup();
    }
}
