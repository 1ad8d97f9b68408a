/*
 * Contract for group chat: list and single-group queries, a subject for group events, and
 * operations to create, rename, change members, founder, rules, managers and speaking permission.
 * Mutating methods return void and report outcomes only through the supplied observer.
 * Factory.create binds a new GroupApiImpl to the given GroupOperationApi on each call, so each
 * caller of the factory gets its own instance.
 */
package com.dalrolio.ecg.chat.core.api;

import com.dalrolio.ecg.chat.core.api.impl.GroupApiImpl;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IGroupList;
import com.dalrolio.ecg.chat.core.model.RuleInfo;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.core.transport.group.GroupOperationApi;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.subjects.Subject;

import java.util.List;

public interface GroupApi extends BaseApi {
    IGroupList queryGroupList();

    IGroup queryGroup(String id, ChannelType type);

    Subject getGroupSubject();

    void createGroup(String name, List<String> members, ChatTransportObserver observer);

    void renameGroup(String id, String name, ChatTransportObserver observer);

    /**
     * addMembers and deleteMembers take the group name as well as its id.
     */
    void addMembers(String id, String name, List<String> members, ChatTransportObserver observer);

    void deleteMembers(String id, String name, List<String> members, ChatTransportObserver observer);

    void modifyFounder(String id, String userId, ChatTransportObserver observer);

    void quitGroup(String id, ChatTransportObserver observer);

    void updateRules(String id, ChannelType type, RuleInfo ruleInfo, ChatTransportObserver observer);

    void addManagers(String id, List<String> ids, ChatTransportObserver observer);

    void deleteManagers(String id, List<String> ids, ChatTransportObserver observer);

    /**
     * The speaking-permission pair takes the concrete ChatTransportObserverImpl rather than the
     * ChatTransportObserver interface the other operations accept.
     */
    void addUsersCanSpeak(String id, List<String> members, ChatTransportObserverImpl observer);

    void deleteUsersCanSpeak(String id, List<String> members, ChatTransportObserverImpl observer);

    class Factory {
        public static GroupApi create(GroupOperationApi groupOperationApi) {
            return new GroupApiImpl(groupOperationApi);
        }
    }
}
