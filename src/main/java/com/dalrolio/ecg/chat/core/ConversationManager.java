/*
 * Gives UI code one entry point to ConversationApi, which is created once in the package-private
 * constructor. Entering and leaving a conversation first notify UnityManager's API synchronously,
 * then run the ConversationApi call on AsyncTask's shared thread pool. Each query method returns a
 * lazy Single: nothing is queried until subscription, the API call runs on the subscribing thread,
 * and an exception from the API reaches the subscriber as onError.
 */
package com.dalrolio.ecg.chat.core;

import android.os.AsyncTask;

import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.api.ConversationApi;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.subjects.Subject;

/**
 * 会话界面调用管理
 */
public class ConversationManager {

    private final ConversationApi mApi;

    /*package*/ ConversationManager() {
        // The factory is called only here, so all calls on this manager share one API instance.
        mApi = ConversationApi.Factory.create();
    }

    /**
     * 调用前必须先初始化SDK
     */
    public Subject getConversationSubject() {
        return mApi.getConversationSubject();
    }

    public Subject getChatSubject() {
        return mApi.getChatSubject();
    }

    public Subject getScrollSubject() {
        return mApi.getScrollSubject();
    }

    /**
     * 调用前必须先初始化SDK
     */
    public void enterConversation(final String channelId, final ChannelType channelType) {
        // The notification goes out on the caller's thread before the API task is queued. A null
        // channelType throws here, so nothing is queued in that case.
        UnityManager.get().getAPI().notifyRoomJoin(channelId, channelType.value());
        // THREAD_POOL_EXECUTOR runs tasks in parallel, so an enter and a quit queued one after the
        // other have no guaranteed order of execution.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mApi.enterConversation(channelId, channelType);
            }
        });
    }

    /**
     * 调用前必须先初始化SDK
     */
    public void quitConversation(final String channelId, final ChannelType channelType) {
        // Mirrors enterConversation: UnityManager is notified synchronously, then the API quit
        // runs later on the pool.
        UnityManager.get().getAPI().notifyRoomQuit(channelId, channelType.value());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mApi.quitConversation(channelId, channelType);
            }
        });
    }

    /**
     * 调用前必须先初始化SDK
     */
    public boolean hasBattleConversation() {
        return mApi.hasBattleConversation();
    }

    /**
     * 调用前必须先初始化SDK
     */
    public boolean hasAllianceConversation() {
        return mApi.hasAllianceConversation();
    }

    /**
     * 调用前必须先初始化SDK
     */
    public Single<IConversationList> querySingleConversationList() {
        return Single.create(new SingleOnSubscribe<IConversationList>() {
            @Override
            public void subscribe(SingleEmitter<IConversationList> emitter) throws Exception {
                // In RxJava 2, onSuccess with null sends a NullPointerException to onError, so a
                // null list from the API arrives as an error, not as a value.
                emitter.onSuccess(mApi.queryConversationList());
            }
        });
    }

    /**
     * 调用前必须先初始化SDK
     */
    public Single<IConversationList> querySingleBlockConversationList() {
        return Single.create(new SingleOnSubscribe<IConversationList>() {
            @Override
            public void subscribe(SingleEmitter<IConversationList> emitter) throws Exception {
                // Same lazy pattern, applied to the block conversation list.
                emitter.onSuccess(mApi.queryBlockConversationList());
            }
        });
    }

    /**
     * 调用前必须先初始化SDK
     */
    public Single<IConversationList> querySingleModConversationList() {
        return Single.create(new SingleOnSubscribe<IConversationList>() {
            @Override
            public void subscribe(SingleEmitter<IConversationList> emitter) throws Exception {
                // Same lazy pattern, applied to the mod conversation list.
                emitter.onSuccess(mApi.queryModConversationList());
            }
        });
    }

    /**
     * 调用前必须先初始化SDK
     */
    public Single<IConversationList> querySingleCustomConversationList(){
        return Single.create(new SingleOnSubscribe<IConversationList>() {
            @Override
            public void subscribe(SingleEmitter<IConversationList> emitter) throws Exception {
                // Same lazy pattern, applied to the custom conversation list.
                emitter.onSuccess(mApi.queryCustomConversationList());
            }
        });
    }
    /**
     * 调用前必须先初始化SDK
     */
    public Single<IConversation> querySingleConversation(final String channelId, final ChannelType channelType) {
        return Single.create(new SingleOnSubscribe<IConversation>() {
            @Override
            public void subscribe(SingleEmitter<IConversation> emitter) throws Exception {
                // channelId and channelType are captured when the Single is created and read only
                // when it is subscribed.
                emitter.onSuccess(mApi.queryConversation(channelId, channelType));
            }
        });
    }

    /**
     * 调用前必须先初始化SDK
     */
    public Single<IConversation> querySingleMoreMessage(final String channelId, final ChannelType channelType, final int pageNumber) {
        return Single.create(new SingleOnSubscribe<IConversation>() {
            @Override
            public void subscribe(SingleEmitter<IConversation> emitter) throws Exception {
                // pageNumber is passed to the API unchanged; no range check happens here.
                emitter.onSuccess(mApi.queryMoreMessage(channelId, channelType, pageNumber));
            }
        });
    }

}
