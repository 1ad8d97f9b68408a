package com.dalrolio.ecg.chat.core.model;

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
}
