/*
 * Groups the chat database calls by table into four nested helpers held by one singleton, and each
 * helper method calls straight through to DBManager.getInstance(). The synchronous methods run on
 * the caller's thread. The async methods wrap the same work in a Single that runs on RxJava's io
 * scheduler only once it is subscribed. Most of them emit true when the work returned without
 * throwing. An exception inside the work ends the Single with onError instead.
 */
package com.lanvetor.db;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RedPackageInfo;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The chat code's entry to its database, one part per table. Each part hands on to DBManager;
 * the async calls run on the io scheduler.
 */
public class ECKDBManager {

    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final ECKDBManager instance = new ECKDBManager();

    private final MessageDB messageDB = new MessageDB();
    private final UserDB userDB = new UserDB();
    private final ChannelDB channelDB = new ChannelDB();
    private final RedPackageMessageDB redPackageMessageDB = new RedPackageMessageDB();

    public static ECKDBManager getInstance() {
        return instance;
    }

    public MessageDB getMessageDB() {
        return messageDB;
    }

    public UserDB getUserDB() {
        return userDB;
    }

    public ChannelDB getChannelDB() {
        return channelDB;
    }

    public RedPackageMessageDB getRedPackageMessageDB() {
        return redPackageMessageDB;
    }

    private static <T> Single<T> async(Callable<T> callable) {
        // fromCallable defers the work until subscription, and subscribeOn moves that work to an
        // io thread.
        return Single.fromCallable(callable).subscribeOn(Schedulers.io());
    }

    public static class MessageDB {

        public MessageInfo getMessage(ChannelInfo channelInfo, String serverUUid, String localMessageUuid, int status) {
            return DBManager.getInstance().getMessage(channelInfo, serverUUid, localMessageUuid, status);
        }

        public void updateMessage(ChannelInfo channelInfo, MessageInfo messageInfo) {
            // The arguments are swapped on the way through: DBManager.updateMessage takes the
            // message first.
            DBManager.getInstance().updateMessage(messageInfo, channelInfo);
        }

        public Single<Boolean> asyncUpdateMessage(final ChannelInfo channelInfo, final MessageInfo messageInfo) {
            return async(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    updateMessage(channelInfo, messageInfo);
                    // The true only signals that the update finished. The update's own outcome is
                    // not read.
                    return true;
                }
            });
        }

        /**
         * Newest first: up to count messages created before time (all, when time <= 0), without
         * the game types the user has hidden.
         */
        public List<MessageInfo> queryMessageListByTime(ChannelInfo channelInfo, long time, int count) {
            DBManager db = DBManager.getInstance();
            // The blocked game-type clause is fetched again on each call and passed along with the
            // channel, time and count.
            return db.queryMsgByTime(channelInfo, time, count, db.getMessageBlockedGameTypeWhere());
        }
    }

    public static class UserDB {

        public UserInfo queryUser(String userId) {
            return DBManager.getInstance().getUser(userId);
        }

        public List<UserInfo> queryUser(List<String> userIdList) {
            // The whole list of ids goes to DBManager in a single call.
            return DBManager.getInstance().getUser(userIdList);
        }

        public Single<Boolean> asyncUpdateOrInsertUser(final UserInfo userInfo) {
            return async(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    DBManager.getInstance().updateOrInsertUser(userInfo);
                    return true;
                }
            });
        }
    }

    public static class ChannelDB {

        public Single<Boolean> asyncDeleteChannel(final ChannelInfo channelInfo) {
            return async(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    DBManager.getInstance().deleteChannel(channelInfo);
                    return true;
                }
            });
        }

        public Single<Boolean> asyncDeleteChannels(final List<ChannelInfo> channelInfos) {
            return async(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // All the channels are handed over in one call rather than one delete per
                    // channel.
                    DBManager.getInstance().deleteChannels(channelInfos);
                    return true;
                }
            });
        }

        public Single<Integer> asyncGetUserCount() {
            return async(new Callable<Integer>() {
                @Override
                public Integer call() {
                    // Unlike the other async calls, this one emits DBManager's count instead of
                    // true.
                    return DBManager.getInstance().getUserCount();
                }
            });
        }
    }

    public static class RedPackageMessageDB {

        public RedPackageInfo getRedPackage(String redEnvelopeId) {
            return DBManager.getInstance().getRedPackage(redEnvelopeId);
        }
    }
}
