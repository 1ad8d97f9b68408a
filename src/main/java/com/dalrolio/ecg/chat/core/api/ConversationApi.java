/*
 * Contract for conversation data: list queries by category, single-conversation and paged message
 * queries, enter and quit notifications, and three RxJava subjects for conversation, chat and
 * scroll events. Factory.create returns a new ConversationApiImpl on every call, so callers
 * needing shared state must keep one instance.
 */
package com.dalrolio.ecg.chat.core.api;

import com.dalrolio.ecg.chat.core.api.impl.ConversationApiImpl;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.subjects.Subject;

public interface ConversationApi extends BaseApi {

    IConversationList queryConversationList();

    IConversationList queryBlockConversationList();

    IConversationList queryCustomConversationList();

    IConversationList queryModConversationList();

    Subject getConversationSubject();

    Subject getChatSubject();

    Subject getScrollSubject();

    IConversation queryConversation(String id, ChannelType type);

    IConversation queryMoreMessage(String id, ChannelType type, int offset);

    void enterConversation(String id, ChannelType type);

    void quitConversation(String id, ChannelType type);

    boolean hasAllianceConversation();

    boolean hasBattleConversation();

    class Factory {
        public static ConversationApi create() {
            return new ConversationApiImpl();
        }
    }
}
