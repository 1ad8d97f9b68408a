package com.dalrolio.ecg.chatui.image;

import com.dalrolio.chat.common.model.UserInfo;

/**
 * Makes a user's avatar URL loadable as the game sends it: surrounding blanks are dropped and a
 * scheme-relative URL ("//host/a.png") gets https.
 */
public class AvatarHelper {
    public static void compatibleAvatarUrl(UserInfo user) {
        if (user == null || user.getPhotoUrl() == null) {
            return;
        }
        String url = user.getPhotoUrl().trim();
        if (url.startsWith("//")) {
            url = "https:" + url;
        }
        user.setPhotoUrl(url);
    }
}
