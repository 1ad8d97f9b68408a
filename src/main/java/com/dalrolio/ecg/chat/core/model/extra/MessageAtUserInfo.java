/*
 * Holds one @-mention as entered. BaseConversation.send turns a list of these into the message's
 * at-uids, writing only the @Expose fields.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.dalrolio.ecg.chat.core.model.IInputContent;
import com.google.gson.annotations.Expose;

/**
 * An @-mention typed into the input box: the user's id ("-1" for everyone) and name; type 1 marks
 * the mention of all members.
 */
public class MessageAtUserInfo implements IInputContent {
    @Expose
    private final String userId;
    @Expose
    private final String userName;
    /**
     * There is no getter for this field; it reaches the server only through serialisation.
     */
    @Expose
    private final int type;

    public MessageAtUserInfo(String userId, String userName) {
        // The two-argument form marks an ordinary mention, type 0.
        this(userId, userName, 0);
    }

    public MessageAtUserInfo(String userId, String userName, int type) {
        this.userId = userId;
        this.userName = userName;
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
