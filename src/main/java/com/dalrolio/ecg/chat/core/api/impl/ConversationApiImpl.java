/*
 * Turns chat channel and message callbacks into events on three publish subjects that the UI can
 * subscribe to. These cover conversation-list changes, per-channel chat changes and scrolling. The
 * constructor subscribes to message callbacks. Channel-manager callbacks need init, which
 * enterConversation calls on every entry. Entering a conversation registers this object on the
 * channel's wrapper, and quitting unregisters it and may shrink the cached message list. History
 * paging finds the oldest server time held in memory, counts displayable messages older than it,
 * and fills the rest of the page from the local message database.
 */
package com.dalrolio.ecg.chat.core.api.impl;

import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.api.ConversationApi;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.CheckHelper;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.listener.ChannelListener;
import com.dalrolio.ecg.chat.core.listener.ChannelManagerListener;
import com.dalrolio.ecg.chat.core.listener.MessageListener;
import com.dalrolio.ecg.chat.core.listener.MessageWrapper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.impl.conversation.Conversation;
import com.dalrolio.ecg.chat.core.model.impl.conversation.ConversationList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class ConversationApiImpl
        implements ConversationApi, ChannelManagerListener, ChannelListener, MessageListener {

    private static final String TAG = "ConversationApiImpl";
    /**
     * These are PublishSubjects, so a subscriber only sees events emitted after it subscribes. The
     * conversation subject carries the string "update" for list-wide refreshes and a channel id
     * when a single channel changes.
     */
    private final Subject<Object> mConversationSubject = PublishSubject.create();
    /**
     * Emits the id of a channel whose shown messages changed (sent, received, recalled or
     * deleted), so views of that channel can refresh.
     */
    private final Subject<String> mChatSubject = PublishSubject.create();
    private final Subject<Object> mScrollSubject = PublishSubject.create();

    public ConversationApiImpl() {
        // Registering here means message callbacks arrive as soon as the object exists, before
        // init is ever called.
        MessageWrapper.getInstance().registerMessageListener(this);
    }

    @Override
    public void init() {
        ChannelManager.getInstance().addListener(this);
    }

    @Override
    public void destroy() {
        ChannelManager.getInstance().removeListener(this);
    }

    @Override
    public Subject getConversationSubject() {
        return mConversationSubject;
    }

    @Override
    public Subject getChatSubject() {
        return mChatSubject;
    }

    @Override
    public Subject getScrollSubject() {
        return mScrollSubject;
    }

    @Override
    public void enterConversation(String channelId, ChannelType channelType) {
        // Runs init before entering, so channel-list updates reach the conversation subject even
        // when init was not called on its own.
        init();
        enterConversationImpl(channelId, channelType);
    }

    @Override
    public void quitConversation(String channelId, ChannelType channelType) {
        quitConversationImpl(channelId, channelType);
    }

    @Override
    public boolean hasAllianceConversation() {
        UserInfo user = UserManager.getInstance().getCurrentUser();

        // A missing current user counts as having no alliance conversation.
        return user != null && user.hasAlliance();
    }

    @Override
    public boolean hasBattleConversation() {
        return false;
    }

    @Override
    public IConversationList queryConversationList() {
        List<IConversation> conversations = ConversationHelper.queryAndSortConversationList();

        return new ConversationList(conversations);
    }

    @Override
    public IConversationList queryBlockConversationList() {
        List<IConversation> conversations = ConversationHelper.queryBlockConversationList();

        return new ConversationList(conversations);
    }

    @Override
    public IConversationList queryModConversationList() {

        // Always an empty list, with no database lookup.
        return new ConversationList(new ArrayList<>());
    }

    @Override
    public IConversationList queryCustomConversationList() {
        // Same query and sort as queryConversationList.
        List<IConversation> conversations = ConversationHelper.queryAndSortConversationList();

        return new ConversationList(conversations);
    }

    @Override
    public IConversation queryConversation(String channelId, ChannelType channelType) {
        IConversation conversation = ConversationHelper.queryConversation(channelId, channelType);

        return conversation;
    }

    @Override
    public IConversation queryMoreMessage(String channelId, ChannelType channelType, final int count) {
        return getMoreMessage(channelId, channelType, count);
    }

    @Override
    public void onChannelListDidUpdate() {
        mConversationSubject.onNext("update");
    }

    @Override
    public void sendMessageSuccess(MessageInfo messageInfo) {
        if (CheckHelper.checkMessage(messageInfo)) {
            // Only messages that pass CheckHelper.checkMessage produce an event. Others are
            // dropped silently.
            mChatSubject.onNext(messageInfo.getChannelId());
        }
    }

    @Override
    public void receiveMessage(final MessageInfo messageInfo) {
        if (CheckHelper.checkMessage(messageInfo)) {
            MessageInfoExtra extra = messageInfo.getAppExtra();
            // A message without an app extra counts as not recalled.
            int recall = extra != null ? extra.getRecall() : 0;
            if (recall == 0) {
                mChatSubject.onNext(messageInfo.getChannelId());
            } else {
                // For a recall, both the incoming object and any cached copy with the same server
                // UUID are flagged as recalled before the database is updated.
                messageInfo.recalled = 1;
                ChannelInfo channelInfo = ChannelInfoWrapper.getChannelInfo(messageInfo.getChannelType().value(), messageInfo.getChannelId());
                MessageInfo msgInfo = channelInfo.getMessages().getMessageById(messageInfo.getServerUUID());
                if (msgInfo != null) {
                    msgInfo.setRecalled(1);
                }
                // The chat event for a recall fires only after the database update succeeds, on
                // the Android main thread. On error, no refresh is emitted.
                ECKDBManager.getInstance().getMessageDB()
                        .asyncUpdateMessage(channelInfo, messageInfo)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                mChatSubject.onNext(messageInfo.getChannelId());
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            }
        }
    }

    @Override
    public void onMessageDelete(MessageInfo messageInfo) {
        if (CheckHelper.checkMessage(messageInfo)) {
            mChatSubject.onNext(messageInfo.getChannelId());
        }
    }

    @Override
    public void onReceive(ChannelInfo channelInfo) {
        notifyConversation(channelInfo);
    }

    /**
     * Looks up the conversation. If it exists and has a controller, this object is added as that
     * channel's listener so onReceive gets its updates. An unknown channel is ignored.
     */
    private void enterConversationImpl(String channelId, ChannelType channelType) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "enterConversationImpl channelType = " + channelType + ",channelId = " + channelId);
        }
        IConversation conversation = ConversationHelper.queryConversation(channelId, channelType);
        // there is no corresponding channel information
        if (conversation == null) {
            return;
        }

        ChannelInfoWrapper channelController = (ChannelInfoWrapper) conversation.getChannelController();
        if (channelController != null) {
            channelController.addListener(this);
        }
    }

    /**
     * Reverses enterConversationImpl by removing this listener, then, when the cache switch is on,
     * works on the channel's cached state.
     */
    private void quitConversationImpl(String channelId, ChannelType channelType) {
        IConversation conversation = ConversationHelper.queryConversation(channelId, channelType);

        // there is no corresponding channel information
        if (conversation == null) {
            return;
        }

        ChannelInfoWrapper channelController = (ChannelInfoWrapper) conversation.getChannelController();

        if (channelController != null) {
            channelController.removeListener(this);
            if (SwitchManager.get().isClearChannelInfoMsgListCacheOptEnable()) {
                // When the cache holds more than 20 messages, clear is called with that same
                // threshold of 20.
                if (channelController.channelInfo != null) {

                    if (channelController.channelInfo.getMessages() != null &&
                            channelController.channelInfo.getMessages().size() > 20) {
                        channelController.channelInfo.getMessages().clear(20);

                    }

                    if (SwitchManager.get().isLoadLocalHistoryBugFixEnable()) {
                        // Marks the channel as having more history, so that after the cache was
                        // trimmed it is reported as pageable again.
                        channelController.channelInfo.setHasMoreMessage(true);
                    }
                }
            }
        }
    }

    /**
     * Serves a page of count older messages, counting cached ones first and querying the database
     * for the rest. It returns the same conversation object, whose channel info has been updated
     * in place.
     */
    private IConversation getMoreMessage(String channelId, ChannelType channelType, final int count) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getMoreMessage channelId: " + channelId
                    + ", channelType: " + channelType + "count: " + count);
        }

        // The limit is the oldest positive server time already in memory. Only messages strictly
        // older than it count toward the page.
        long conversationLimitHistoryMessageServerTime = getConversationLimitHistoryMessageServerTime(channelId, channelType);
        IConversation conversation = ConversationHelper.queryConversation(channelId, channelType);
        if (conversation == null) {
            if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                ChatApiManager.getInstance().getDot().dotError(TAG, "queryConversation channelId: " + channelId
                        + ", channelType: " + channelType + " is null!");
            }

            // Returns an empty Conversation wrapping null rather than null, so callers always get
            // an object.
            return new Conversation(null);
        }

        ChannelInfoWrapper channelController = (ChannelInfoWrapper) conversation.getChannelController();


        List<MessageInfo> messageList = channelController.channelInfo.getMessageList();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getMoreMessage messageList size: " + messageList.size());
        }

        int addCount = 0;
        long messageTime = conversationLimitHistoryMessageServerTime;
        for (int index = 0; index < messageList.size(); index++) {
            MessageInfo messageInfo = messageList.get(index);
            // Skips null entries, game types that the config does not show for this channel type,
            // and senders the user has shielded.
            if (messageInfo == null || !ChatApiManager.getInstance().getConfigManager().getConfig()
                    .isMessageShowTypes(channelController.channelInfo.getChannelType().value(), messageInfo.getGameType())
                    || UserManager.getInstance().getUserRelation().isShield(messageInfo.getSenderUserId())) {
                continue;
            }
            long time = messageInfo.getServerTime();

            // Skips messages at or after the limit, which are already shown, and those without a
            // server time. When the cache switch is on, the limit is computed from this same list,
            // so every cached message is skipped here and addCount stays 0.
            if (time >= conversationLimitHistoryMessageServerTime || time <= 0) {
                continue;
            }

            ++addCount;
            // Once count qualifying messages are found in memory, it returns early, without a
            // database query and without changing the hasMoreMessage flag.
            if (addCount >= count) {
                return conversation;
            } else {
                // messageTime tracks the oldest qualifying time, so the database query continues
                // from just before it.
                messageTime = Math.min(messageTime, time);
            }
        }
        // Asks for only the missing rows. Example: count 20 with 5 counted in memory requests 15
        // rows older than messageTime.
        List<MessageInfo> list = ECKDBManager.getInstance().getMessageDB()
                .queryMessageListByTime(channelController.channelInfo, messageTime, count - addCount);

        boolean hasMore = false;
        for (MessageInfo info : list) {
            // For these channel types each row goes through addMessage. For other types a row not
            // already held is appended to the local list, and then the whole list is passed to
            // addMessages.
            if (ChannelType.COUNTRY == channelType || ChannelType.ALLIANCE == channelType
                    || ChannelType.BATTLEFIELD_KVK == channelType || ChannelType.BATTLEFIELD_CORPS == channelType
                    || ChannelType.BATTLEFIELD_TVT == channelType || ChannelType.BATTLEFIELD_CAMP == channelType
                    || ChannelType.PLUNDER_LAND == channelType) {
                channelController.channelInfo.addMessage(info);
            } else {
                if (!channelController.channelInfo.containMessage(info)) {
                    messageList.add(info);
                }

                channelController.channelInfo.addMessages(messageList);
            }

        }

        // More history is assumed only when the database returned the full remainder. With count
        // 20 and addCount 0, 20 rows give true and 12 rows give false. The same flag is stored on
        // the channel and passed to its listeners.
        hasMore = list.size() >= count - addCount;
        channelController.channelInfo.setHasMoreMessage(hasMore);
        channelController.notifyListenerLoadHistoryMessageFinish(channelController.channelInfo.getChannelId(),
                channelController.channelInfo.getChannelType(), hasMore);
        return conversation;
    }

    /**
     * Ignores a null channel and a null or empty id. Otherwise it emits the channel id on the
     * conversation subject.
     */
    private void notifyConversation(ChannelInfo channelInfo) {
        if (channelInfo != null) {
            String channelId = channelInfo.getChannelId();
            if (!TextUtils.isEmpty(channelId)) {
                if (channelInfo.getChannelType() == ChannelType.SINGLE ||
                        channelInfo.getChannelType() == ChannelType.GROUP ||
                        channelInfo.getChannelType() == ChannelType.ALLIANCE_MANAGEMENT_GROUP) {
                    mConversationSubject.onNext(channelId);
                } else {
                    mConversationSubject.onNext(channelId);
                }
            }
        }
    }

    /**
     * Returns the oldest positive server time among cached messages. It falls back to the current
     * time when the conversation or its controller is missing or no message has a positive time.
     * Example: cached times 0, 1000 and 800 give 800.
     */
    public long getConversationLimitHistoryMessageServerTime(String channelId, ChannelType channelType) {
        IConversation conversation = ConversationHelper.queryConversation(channelId, channelType);
        if (conversation == null) {
            return System.currentTimeMillis();
        }

        ChannelInfoWrapper channelController = (ChannelInfoWrapper) conversation.getChannelController();

        long messageHourTime = (System.currentTimeMillis());

        if (channelController != null) {
            long result = messageHourTime;

            // The cache switch picks the list that is scanned: getMessageList when the switch is
            // on, otherwise the list inside getMessages.
            List<MessageInfo> list = SwitchManager.get().isClearChannelInfoMsgListCacheOptEnable() ?
                    channelController.channelInfo.getMessageList() : channelController.channelInfo.getMessages().getList();
            for (MessageInfo message : list) {
                if (null == message) {
                    continue;
                }

                long time = message.getServerTime();
                if (time <= 0) {
                    continue;
                }

                result = Math.min(result, time);
            }

            return result;
        }

        return messageHourTime;
    }
}
