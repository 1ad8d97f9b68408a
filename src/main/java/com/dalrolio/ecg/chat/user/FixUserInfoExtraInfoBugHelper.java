/*
 * Patches a member's profile in place from the cached profile of the same id. The passed member
 * object is changed, and nothing is returned.
 */
package com.dalrolio.ecg.chat.user;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;

import java.util.Map;

/**
 * An alliance member's entry may come without extra info or alliance tag; the cached profile of the
 * same user fills what is missing (the fields the member does carry win).
 */
public class FixUserInfoExtraInfoBugHelper {

    public static void fixUserExtraInfoBug(UserInfo member, String userId, Map<String, UserInfo> cache) {
        // A null member, cache or id, or an id that is not cached, leaves the member as it is.
        UserInfo cached = member == null || cache == null || userId == null ? null : cache.get(userId);
        if (cached == null || cached.getExtra() == null) {
            return;
        }
        if (member.getExtra() == null) {
            member.setExtra(cached.getExtra());
            member.setExtraStr(cached.getExtraStr());
        } else if (TextUtils.isEmpty(member.getExtra().getAllianceTag())) {
            member.getExtra().setAllianceTag(cached.getExtra().getAllianceTag());
            member.getExtra().setAllianceTagBgColor(cached.getExtra().getAllianceTagBgColor());
        }
    }
}
