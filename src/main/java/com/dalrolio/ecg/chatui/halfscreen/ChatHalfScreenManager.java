package com.dalrolio.ecg.chatui.halfscreen;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the chat screens when the chat switches between full screen and half screen.
 */
public class ChatHalfScreenManager {
    public interface OnScreenStatusCallback {
        void onScreenStatus(boolean isFullScreen);
    }

    private final List<OnScreenStatusCallback> mCallbacks = new CopyOnWriteArrayList<>();

    private ChatHalfScreenManager() {
    }

    private static class InstanceHolder {
        private static final ChatHalfScreenManager instance = new ChatHalfScreenManager();
    }

    public static ChatHalfScreenManager getInstance() {
        return InstanceHolder.instance;
    }

    public void addOnRedPackageCallback(OnScreenStatusCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeOnRedPackageCallback(OnScreenStatusCallback callback) {
        mCallbacks.remove(callback);
    }

    /** Called by the chat container when its size changes. */
    public void notifyScreenStatus(boolean isFullScreen) {
        for (OnScreenStatusCallback callback : mCallbacks) {
            callback.onScreenStatus(isFullScreen);
        }
    }
}
