/*
 * Generic base that stores the wrapped user or group and lets each nested subclass produce the
 * display name from it. Both subclasses give an empty name for a null recipient instead of
 * throwing.
 */
package com.dalrolio.ecg.chat.core.model.impl;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IRecipient;

/**
 * Who a conversation is with: a user (private chat) or a group or channel.
 */
public abstract class BaseRecipient<T> implements IRecipient {
    /**
     * Set once in the constructor; may be null.
     */
    protected final T recipient;

    protected BaseRecipient(T recipient) {
        this.recipient = recipient;
    }

    public T getRecipient() {
        return recipient;
    }

    public static class SingleRecipient extends BaseRecipient<IFriend> {
        public SingleRecipient(IFriend friend) {
            super(friend);
        }

        @Override
        public String getName() {
            return recipient == null ? "" : recipient.getName();
        }
    }

    public static class GroupRecipient extends BaseRecipient<IGroup> {
        public GroupRecipient(IGroup group) {
            super(group);
        }

        @Override
        public String getName() {
            return recipient == null ? "" : recipient.getName();
        }
    }
}
