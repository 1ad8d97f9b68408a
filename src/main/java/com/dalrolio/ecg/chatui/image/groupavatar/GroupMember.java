/*
 * Wraps a list of member photo URLs as a Glide model whose equality and hash come from the list,
 * so the list must be non-null and must not change once it is used as a cache key.
 */
package com.dalrolio.ecg.chatui.image.groupavatar;

import java.util.List;

/**
 * A group's avatar as a Glide model: the photo URLs of up to four members, which
 * GroupAvatarLoader draws as one picture. Equal URL lists are the same picture for Glide's cache.
 */
public class GroupMember {
    private final List<String> photoUrls;

    public GroupMember(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GroupMember && photoUrls.equals(((GroupMember) o).photoUrls);
    }

    @Override
    public int hashCode() {
        return photoUrls.hashCode();
    }

    @Override
    public String toString() {
        return "GroupMember" + photoUrls;
    }
}
