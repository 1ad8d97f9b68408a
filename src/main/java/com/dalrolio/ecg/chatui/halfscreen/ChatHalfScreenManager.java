/*
 * Singleton that turns each SwitchChatSizeEvent from EventBus into a call on every registered
 * OnScreenStatusCallback with the full-screen flag. Callbacks are added once each and removed by
 * their owners; notifyScreenStatus can also be called directly.
 */
package com.dalrolio.ecg.chatui.halfscreen;

import com.dalrolio.ecg.chat.core.event.SwitchChatSizeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the chat screens when the chat switches between full screen and half screen.
 */
public class ChatHalfScreenManager {
    public interface OnScreenStatusCallback {
        void onScreenStatus(boolean isFullScreen);
    }

    /**
     * Copy-on-write, so a callback may add or remove itself during notifyScreenStatus without
     * disturbing the loop.
     */
    private final List<OnScreenStatusCallback> mCallbacks = new CopyOnWriteArrayList<>();

    private ChatHalfScreenManager() {
        // Registered once when the singleton is first built and never unregistered, so it receives
        // events for the life of the process.
        EventBus.getDefault().register(this);
    }

    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, which creates the
         * instance lazily and only once.
         */
        private static final ChatHalfScreenManager instance = new ChatHalfScreenManager();
    }

    public static ChatHalfScreenManager getInstance() {
        return InstanceHolder.instance;
    }

    public void addOnRedPackageCallback(OnScreenStatusCallback callback) {
        // Null and already-registered callbacks are ignored, so a callback is notified once per
        // change.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeOnRedPackageCallback(OnScreenStatusCallback callback) {
        mCallbacks.remove(callback);
    }

    /** The chat switched size (BaseChatFrameLayout.switchChatSize posts it, whoever resized it). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchChatSize(SwitchChatSizeEvent event) {
        // Thread mode MAIN delivers the event on the main thread, so callbacks reached this way
        // run there.
        notifyScreenStatus(event.isFullScreen());
    }

    /**
     * Called directly, the callbacks run on the caller's thread instead.
     */
    public void notifyScreenStatus(boolean isFullScreen) {
        for (OnScreenStatusCallback callback : mCallbacks) {
            callback.onScreenStatus(isFullScreen);
        }
    }
}
