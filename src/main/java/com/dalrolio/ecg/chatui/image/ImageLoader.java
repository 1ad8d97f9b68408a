/*
 * Registers, once per process, a Glide loader that turns a GroupMember into an image stream, so
 * Glide requests for a GroupMember reach GroupAvatarLoader.
 */
package com.dalrolio.ecg.chatui.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.dalrolio.ecg.chatui.image.groupavatar.GroupAvatarLoader;
import com.dalrolio.ecg.chatui.image.groupavatar.GroupMember;

import java.io.InputStream;

/**
 * Sets up Glide for the chat: group avatars (GroupMember) are drawn from the members' photos by
 * GroupAvatarLoader.
 */
public class ImageLoader {
    private boolean mInit;

    private ImageLoader() {
    }

    private static class InstanceHolder {
        private static final ImageLoader instance = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Synchronized together with mInit, so repeated calls register the loader only once; prepend
     * puts it ahead of any other loader for GroupMember.
     */
    public synchronized void init(Context context) {
        if (mInit) {
            return;
        }
        Glide.get(context).getRegistry().prepend(GroupMember.class, InputStream.class, new GroupAvatarLoader.Factory());
        mInit = true;
    }
}
