/*
 * Fans out received red-package messages to every registered ReceiveRedPackageListener, through
 * one process-wide instance from getInstance. Listeners are kept without duplicates and called in
 * registration order.
 */
package com.dalrolio.ecg.chat.core;

import com.dalrolio.ecg.chat.core.listener.ReceiveRedPackageListener;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RedPackageDispatcherManager {
    private static final String TAG = "RedPackageDispatcherManager";
    private static RedPackageDispatcherManager sInstance = null;

    public static RedPackageDispatcherManager getInstance() {
        if (sInstance == null) {
            synchronized (RedPackageDispatcherManager.class) {
                if (sInstance == null) {
                    sInstance = new RedPackageDispatcherManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * Copy-on-write, so notification iterates a snapshot: a listener may add or remove listeners
     * inside its callback without a ConcurrentModificationException, and the change applies from
     * the next message.
     */
    private final List<ReceiveRedPackageListener> redPackageListeners;


    public RedPackageDispatcherManager() {
        redPackageListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Null is ignored and a listener already present by equals is not added again, so each gets
     * one callback per message.
     */
    public void addListener(ReceiveRedPackageListener listener) {
        if (listener == null) {
            return;
        }

        if (!redPackageListeners.contains(listener)) {
            redPackageListeners.add(listener);
        }
    }

    public void removeListener(ReceiveRedPackageListener listener) {
        redPackageListeners.remove(listener);
    }

    public void notifyListenerReceiveMessage(MessageInfo messageInfo) {
        for (ReceiveRedPackageListener listener : redPackageListeners) {
            listener.receiveRedPackageMessage(messageInfo);
        }
    }

}
