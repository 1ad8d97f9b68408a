/*
 * Checks whether the signed-in user's id is one of the ids in a server list.
 */
package com.dalrolio.ecg.chatui.helper;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.user.UserManager;

/**
 * Small checks the chat screens share.
 */
public class ChatUIHelper {
    /**
     * Whether the current user is among the user ids of a list as the server sends it
     * ("id1,id2" or ["id1","id2"]).
     */
    public static boolean isCurrentUser(String userIds) {
        String current = UserManager.getInstance().getCurrentUserId();
        if (TextUtils.isEmpty(userIds) || TextUtils.isEmpty(current)) {
            return false;
        }
        // Splitting on runs of brackets, quotes, commas and blanks turns ["a","b"] into "", "a",
        // "b"; the empty piece cannot match the non-empty current id.
        for (String id : userIds.split("[\\[\\]\",\\s]+")) {
            if (current.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
