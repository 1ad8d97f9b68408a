/*
 * Read-only view of a user: id, name, name forms with alliance and server added, VIP flags,
 * server, kvk id, alliance rank and extra info.
 */
package com.dalrolio.ecg.chat.core.model;

import com.dalrolio.chat.common.model.UserExtraInfo;

/**
 * A chat user as the contact lists and messages show it; T is the wrapped user model.
 */
public interface IFriend<T> {
    String getFriendId();

    String getName();

    T getFriend();

    String getAllianceAndUserName();

    String getServerIdAndUserName();

    String getServerIdAllianceAndUserName();

    String getVip();

    boolean isSVip();

    int getServerId();

    String getKvkId();

    int getAllianceRank();

    UserExtraInfo getExtraInfo();
}
