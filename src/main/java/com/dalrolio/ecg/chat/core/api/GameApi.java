/*
 * Calls from the chat layer into the game: tab switching, player display, alliance joining,
 * unread-dot updates and last-message previews. Unlike the other APIs here it does not extend
 * BaseApi, so it has no init or destroy, and Factory.create builds a new GameApiImpl per call.
 */
package com.dalrolio.ecg.chat.core.api;

import com.dalrolio.ecg.chat.core.api.impl.GameApiImpl;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface GameApi {

    void setCurrentTabToGame(String id, ChannelType type);

    void showPlayer(IFriend player);

    void joinAllianceClick();

    /**
     * 更新tab按钮的未读消息小红点
     */
    void notifyChatTip(boolean show);

    void notifyChatTip(ChannelType type);

    void notifyChatTip(ChannelType type, boolean show);

    void notifyLastMessage(String content);

    /**
     * notifyLastMessage has three overloads: plain content text, a channel with messages as maps,
     * and a channel with MessageInfo objects.
     */
    void notifyLastMessage(ChannelInfoWrapper channel, ArrayList<Map<String, Object>> messageList);

    void notifyLastMessage(ChannelInfoWrapper channel, List<MessageInfo> messageList);

    void notifyGameLastMessage(ChannelInfoWrapper channel, MessageInfo lastMessage);

    class Factory {
        public static GameApi create() {
            return new GameApiImpl();
        }
    }

}
