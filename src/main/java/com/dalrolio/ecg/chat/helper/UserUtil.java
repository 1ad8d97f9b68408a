/*
 * Checks whether a user id, or a user through its id, can be used; both overloads share one rule,
 * so an id of only spaces, such as "  ", fails after trim().
 */
package com.dalrolio.ecg.chat.helper;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;

/**
 * Whether a user id, or a user, is usable: a user without a non-blank id is not.
 */
public class UserUtil {
    public static boolean check(String userId) {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userId.trim());
    }

    public static boolean check(UserInfo user) {
        return user != null && check(user.getUserId());
    }
}
