/*
 * Front for group chat operations. Every mutating call goes unchanged to a GroupApi built from the
 * GroupOperationApi passed to the constructor, and results reach the caller through its observer
 * rather than a return value. The two query methods wrap synchronous GroupApi lookups in lazy
 * RxJava Singles, and getGroupSubject exposes the API's stream of string maps. The public string
 * constants are action names and argument keys for callers; no method here reads them.
 */
package com.dalrolio.ecg.chat.core;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.api.GroupApi;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IGroupList;
import com.dalrolio.ecg.chat.core.model.RuleInfo;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.core.transport.group.GroupOperationApi;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.subjects.Subject;

import java.util.List;
import java.util.Map;

public class GroupManager {

    /**
     * Action identifiers for manager and speaking-permission changes, followed by group lifecycle
     * actions and their failure variants.
     */
    final public static String ACTION_GROUP_MANAGERS_ADD = "group_managers_add";

    final public static String ACTION_GROUP_MANAGERS_DEL = "group_managers_del";

    public static final String ACTION_GROUP_SELECTED_USERS_CAN_SEND_MESSAGE_ADD = "group_selected_users_can_send_message_add";

    public static final String ACTION_GROUP_SELECTED_USERS_CAN_SEND_MESSAGE_DEL = "group_selected_users_can_send_message_del";

    final public static String ACTION_GROUP_CREATE = "group_create";
    final public static String ACTION_GROUP_INVITE = "group_invite";
    final public static String ACTION_GROUP_KICK = "group_kick";
    final public static String ACTION_GROUP_RENAME = "group_rename";
    final public static String ACTION_GROUP_UPDATE_RULES = "group_update_rules";
    final public static String ACTION_GROUP_QUIT = "group_quit";
    final public static String ACTION_GROUP_MODIFY_FOUNDER = "modify_founder";

    final public static String ACTION_GROUP_CREATE_FAIL = "group_create_fail";
    final public static String ACTION_GROUP_INVITE_FAIL = "group_invite_fail";
    final public static String ACTION_GROUP_KICK_FAIL = "group_kick_fail";

    /**
     * These are keys rather than actions: field names for the action, error text, error code and
     * error type.
     */
    final public static String ACTION_NAME = "action_name";
    final public static String ERROR_MESSAGE = "errorMessage";

    final public static String ERROR_CODE = "errorCode";

    final public static String ERROR_MESSAGE_TYPE = "errorMessageType";


    final static public String GROUP_ARG_TYPE = "group_arg_type";
    final static public String GROUP_ARG_NAME = "group_arg_name";
    final static public String GROUP_ARG_CREATOR = "group_arg_creator";

    final static public String GROUP_ARG_ID = "group_arg_id";
    final static public String GROUP_ARG_REFUSE_IDS = "group_arg_refuse_ids";
    final static public String GROUP_ARG_MEMBERS = "group_arg_members";

    final static public String GROUP_ARG_FOUNDER = "group_arg_founder";

    /**
     * Created once in the constructor and never replaced, so getApi and every forwarding method
     * reach the same GroupApi.
     */
    private final GroupApi mApi;


    /**
     * Package-private, so instances are built inside com.dalrolio.ecg.chat.core; each construction
     * makes a fresh GroupApiImpl through the factory.
     */
    GroupManager(GroupOperationApi groupOperationApi) {
        mApi = GroupApi.Factory.create(groupOperationApi);
    }

    public GroupApi getApi() {
        return mApi;
    }

    /**
     * A null or empty founder returns false without touching the friend manager; otherwise the
     * answer is FriendManager.isCurrentFriend(founder) on the shared ChatApiManager instance.
     */
    public boolean isCurrentCreator(String founder) {
        if (TextUtils.isEmpty(founder)) {
            return false;
        }
        final FriendManager friendManager = ChatApiManager.getInstance().getFriendManager();
        return friendManager.isCurrentFriend(founder);
    }

    public Subject<Map<String, String>> getGroupSubject() {
        return mApi.getGroupSubject();
    }

    /**
     * Nothing is queried at creation: queryGroupList runs on each subscription, on the
     * subscriber's scheduler, so two subscriptions query twice. An exception from the query
     * reaches the subscriber as onError, and in RxJava 2 a null passed to onSuccess arrives as a
     * NullPointerException error.
     */
    public Single<IGroupList> querySingleGroupList() {
        return Single.create(new SingleOnSubscribe<IGroupList>() {
            @Override
            public void subscribe(SingleEmitter<IGroupList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryGroupList());
            }
        });
    }

    /**
     * Same deferred pattern: id and channelType are captured and passed to queryGroup only when
     * subscribed.
     */
    public Single<IGroup> querySingleGroup(final String id, final ChannelType channelType) {
        return Single.create(new SingleOnSubscribe<IGroup>() {
            @Override
            public void subscribe(SingleEmitter<IGroup> emitter) throws Exception {
                emitter.onSuccess(mApi.queryGroup(id, channelType));
            }
        });
    }


    /**
     * Completion and failure arrive only through the observer, which is handed straight to
     * GroupApi.
     */
    public void createGroup(String name, List<String> members, ChatTransportObserver observer) {
        mApi.createGroup(name, members, observer);
    }

    public void renameGroup(String id, String name, ChatTransportObserver observer) {
        mApi.renameGroup(id, name, observer);
    }

    public void addMembers(String id, String name, List<String> members, ChatTransportObserver observer) {
        mApi.addMembers(id, name, members, observer);
    }


    public void deleteMembers(String id, String name, List<String> members, ChatTransportObserver observer) {
        mApi.deleteMembers(id, name, members, observer);
    }

    public void modifyFounder(String id, String userId, ChatTransportObserver observer) {
        mApi.modifyFounder(id, userId, observer);
    }


    public void quitGroup(String id, ChatTransportObserver observer) {
        mApi.quitGroup(id, observer);
    }

    public void updateRules(String id, ChannelType type, RuleInfo ruleInfo, ChatTransportObserver observer) {
        mApi.updateRules(id, type, ruleInfo, observer);
    }


    public void addManagers(String id, List<String> ids, ChatTransportObserver observer) {
        mApi.addManagers(id, ids, observer);
    }

    public void deleteManagers(String id, List<String> ids, ChatTransportObserver observer) {
        mApi.deleteManagers(id, ids, observer);
    }

    public void addUsersCanSpeak(String id, List<String> members, ChatTransportObserverImpl observer) {
        mApi.addUsersCanSpeak(id, members, observer);
    }

    public void deleteUsersCanSpeak(String id, List<String> members, ChatTransportObserverImpl observer) {
        mApi.deleteUsersCanSpeak(id, members, observer);
    }
}
