/*
 * Lazily creates a channel registry that loads its ChannelList once, on first access. Lookups,
 * additions and deletions go to that list, and registered listeners are told after each change.
 * destroy drops the instance together with its list and listeners, so the next getInstance builds
 * a fresh one and loads again. isInited reports whether an instance exists without creating one.
 */
package com.dalrolio.ecg.chat.core;

import com.dalrolio.ecg.chat.core.listener.ChannelManagerListener;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.ChannelList;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The channels of the current user: the ChannelList loaded from the database on first use, and the
 * listeners told when the list changes. destroy() drops it, so the next user loads their own.
 */
public class ChannelManager {

    /**
     * Volatile, for the double-checked creation in getInstance.
     */
    private static volatile ChannelManager sInstance;

    private final ChannelList mChannelList = new ChannelList();
    private final List<ChannelManagerListener> mListeners = new CopyOnWriteArrayList<>();

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        if (sInstance == null) {
            synchronized (ChannelManager.class) {
                if (sInstance == null) {
                    ChannelManager manager = new ChannelManager();
                    sInstance = manager;
                    // Loading runs once per instance, inside the class lock. destroy takes the
                    // same lock, so the two cannot interleave.
                    manager.mChannelList.initChannel();
                }
            }
        }
        return sInstance;
    }

    /**
     * Does not create the manager, so callers can check it without starting a load.
     */
    public static boolean isInited() {
        return sInstance != null;
    }

    /**
     * Static synchronized locks ChannelManager.class, the same monitor getInstance creates under.
     */
    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.mChannelList.destroy();
            sInstance.mListeners.clear();
            sInstance = null;
        }
    }

    /**
     * The channels whose id follows from the current user (server, alliance, battlefield ids).
     */
    public static boolean isSpecialChannel(ChannelType type) {
        // Exactly these seven types count as special. Every other type, and null, gives false.
        return ChannelType.COUNTRY == type || ChannelType.ALLIANCE == type
                || ChannelType.BATTLEFIELD_KVK == type || ChannelType.BATTLEFIELD_CORPS == type
                || ChannelType.BATTLEFIELD_TVT == type || ChannelType.BATTLEFIELD_CAMP == type
                || ChannelType.PLUNDER_LAND == type;
    }

    /**
     * Creates the channel (from its database row when there is one) when it is not held yet.
     */
    public ChannelInfoWrapper getChannelInfoWrapper(String channelId, ChannelType channelType) {
        return mChannelList.getChannel(channelId, channelType);
    }

    public ChannelInfoWrapper getSpecialChannelInfoWrapper(ChannelType channelType) {
        // The id is looked up through ChannelHelper for the type on every call instead of being
        // stored here.
        return getChannelInfoWrapper(ChannelHelper.getChannelId(channelType), channelType);
    }

    public List<ChannelInfoWrapper> getChannelInfoWrappers() {
        return mChannelList.getList();
    }

    public void addChannelInfoWrapper(ChannelInfoWrapper channelInfoWrapper) {
        mChannelList.addChannel(channelInfoWrapper);
        // Listeners are notified after every add, whatever the ChannelList did with the wrapper.
        notifyChannelListDidUpdate();
    }

    public void deleteChannel(ChannelInfoWrapper channelInfoWrapper) {
        // A null wrapper, or one without channel info, is ignored and no listener is told.
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            mChannelList.removeChannel(channelInfoWrapper.channelInfo.getChannelId(),
                    channelInfoWrapper.channelInfo.getChannelType());
            notifyChannelListDidUpdate();
        }
    }

    /**
     * Drops the channel held under the wrapper's id and type (a special channel whose id the server
     * changed), with its row.
     */
    public void deleteChannelByChannelType(ChannelInfoWrapper channelInfoWrapper) {
        // Behaves exactly like deleteChannel: removal goes by the wrapper's current id and type.
        deleteChannel(channelInfoWrapper);
    }

    public List<Integer> getChannelListTypes() {
        return mChannelList.getChannelListTypes();
    }

    public void updateAllChannelListUnreadCount() {
        // Recounts every channel first, then sends a single notification for all of them.
        mChannelList.updateAllChannelUnreadCount();
        notifyChannelListDidUpdate();
    }

    public void addListener(ChannelManagerListener listener) {
        // Null and already registered listeners are ignored, so each listener hears of a change
        // once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ChannelManagerListener listener) {
        mListeners.remove(listener);
    }

    public void notifyChannelListDidUpdate() {
        // The copy-on-write list iterates over a snapshot, so a listener may remove itself inside
        // the callback without breaking the loop. Listeners run on the caller's thread.
        for (ChannelManagerListener listener : mListeners) {
            listener.onChannelListDidUpdate();
        }
    }
}
