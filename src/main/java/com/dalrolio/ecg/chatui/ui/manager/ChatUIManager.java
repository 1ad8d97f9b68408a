/*
 * Holds process-wide chat UI state in one lazily created instance: the application Context set by
 * init, an avatar loader created with the instance, and a voice-button flag. getContext returns
 * null until init has run. updateVoiceBtnStatus stores the flag and asks the chat page currently
 * shown to update its input bar.
 */
package com.dalrolio.ecg.chatui.ui.manager;

import android.app.Fragment;
import android.content.Context;

import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.api.AvatarApi;
import com.dalrolio.ecg.chatui.ui.api.impl.AvatarApiImpl;

/**
 * The chat UI's entry for the SDK: the application context the UI works in, the avatar loader,
 * and whether the game lets the voice button be used.
 */
public class ChatUIManager {
    private Context mContext;
    private final AvatarApi mAvatarApi = new AvatarApiImpl();
    /**
     * volatile so that a write from any thread is seen by readers at once; true until the game
     * turns it off.
     */
    private volatile boolean mVoiceBtnEnable = true;

    private ChatUIManager() {
    }

    private static class InstanceHolder {
        private static final ChatUIManager instance = new ChatUIManager();
    }

    public static ChatUIManager get() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        // The application context is kept rather than the one passed, so this long-lived instance
        // never holds an Activity.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public AvatarApi getAvatar() {
        return mAvatarApi;
    }

    /** The game turns the voice button on or off; the chat page shown follows at once. */
    public void updateVoiceBtnStatus(boolean enable) {
        mVoiceBtnEnable = enable;
        // Any other page, or no page, is left as it is; the flag is stored either way.
        Fragment page = ChatFragmentManager.get().getNowFragment();
        if (page instanceof BaseChatFragment) {
            ((BaseChatFragment) page).updateInputBar();
        }
    }

    public boolean isVoiceBtnEnable() {
        return mVoiceBtnEnable;
    }
}
