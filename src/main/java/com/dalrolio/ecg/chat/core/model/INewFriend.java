/*
 * A single flag, so a request entry can be shown as accepted or still open.
 */
package com.dalrolio.ecg.chat.core.model;

/**
 * A friend request entry: whether it has been accepted.
 */
public interface INewFriend {
    boolean isAccept();
}
