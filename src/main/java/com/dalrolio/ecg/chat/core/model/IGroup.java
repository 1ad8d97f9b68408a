/*
 * Read-only view of a group: channel id, name, members and managers, plus switches that tell the
 * screen which membership and rename actions it may offer.
 */
package com.dalrolio.ecg.chat.core.model;

import java.util.List;

/**
 * A group channel as the group screens show it; T is the wrapped group model.
 */
public interface IGroup<T> {
    String getChannelId();

    String getName();

    T getGroup();

    List<IFriend> getMembers();

    List<IFriend> getManagers();

    boolean addMemberEnable();

    boolean deleteMemberEnable();

    boolean modifyFounderEnable();

    boolean quitEnable();

    boolean renameEnable();
}
