/*
 * Describes a chat conversation over one channel: its identity, last and unread messages, draft,
 * pinned and no-disturb state, and the calls that send, resend and recall messages. T is the type
 * of the channel controller each implementation returns. COMPARATOR orders conversation lists with
 * null entries last and pinned ones first, newest pin time first. The rest follow by last-message
 * time, newest first.
 */
package com.dalrolio.ecg.chat.core.model;

import android.net.Uri;

import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public interface IConversation<T> extends IConversationCapability {

    Comparator<IConversation> COMPARATOR = new Comparator<IConversation>() {
        @Override
        public int compare(IConversation c1, IConversation c2) {
            if (c1 == null) {
                if (c2 == null) {
                    return 0;
                }
                return 1;
            }
            if (c2 == null) {
                return -1;
            }
            // A pinned conversation always sorts before an unpinned one, whatever its last
            // message; two pinned ones are ordered by pin time only.
            if (c1.isTop()) {
                if (c2.isTop()) {
                    return compareTopMessage(c1, c2);
                }
                return -1;
            }
            if (c2.isTop()) {
                return 1;
            }
            return compareLastMessage(c1, c2);
        }

        private int compareTopMessage(IConversation conversation1, IConversation conversation2) {
            // The larger pin time comes first: topTime 200 against 100 returns -1, so the
            // conversation pinned at 200 sorts ahead. Equal times return 0.
            if (conversation1.getTopTime() > conversation2.getTopTime()) {
                return -1;
            } else if (conversation1.getTopTime() == conversation2.getTopTime()) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * 按最后一条消息时间倒序
         */
        private int compareLastMessage(IConversation conversation1, IConversation conversation2) {
            // A conversation without a last message sorts after one that has it; two without are
            // equal.
            if (conversation1.getLastMessage() == null) {
                if (conversation2.getLastMessage() == null) {
                    return 0;
                } else {
                    return 1;
                }
            }
            if (conversation2.getLastMessage() == null) {
                return -1;
            }
            return compareMessageTime(conversation1.getLastMessage(), conversation2.getLastMessage());
        }

        private int compareMessageTime(IMessage message1, IMessage message2) {
            if (message1 == null) {
                if (message2 == null) {
                    return 0;
                } else {
                    return 1;
                }
            }

            if (message2 == null) {
                return -1;
            }

            // The newer message comes first: times 500 and 300 return -1, placing the conversation
            // whose last message is at 500 ahead.
            if (message1.getTime() > message2.getTime()) {
                return -1;
            } else if (message1.getTime() == message2.getTime()) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    IMessage getLastMessage();

    ChannelType getChannelType();

    String getChannelId();

    /**
     * 获取频道控制器
     * @return
     */
    T getChannelController();

    IRecipient getRecipient();

    IMessage getEarliestAtMessage();

    List<IMessage> getEarliestAtMessageList();

    IMessage getUnreadMessage();

    /**
     * 保存草稿
     * @param draft
     */
    void saveDraft(String draft, List<IInputContent> atInputContentList);

    /**
     * 获取草稿
     * @return
     */
    String getDraft();

    List<IInputContent> getDraftAtList();

    boolean hasUnread();

    /**
     * 频道是否免打扰
     *
     * @return
     */
    boolean isNoDisturb();

    /**
     * 此会话是否被拉黑
     *
     * @return
     */
    boolean isBlock();

    List<IMessage> getMessages();

    List<IFriend> getAtList();

    /**
     * 设置频道免打扰
     * @param noDisturb
     */
    void setNoDisturb(boolean noDisturb,boolean needRevert);

    /**
     * 设置频道置顶
     * @param top
     */
    void setTop(boolean top,long topTime,boolean needRevert);

    /**
     * 获取置顶时间
     * @return
     */
    long getTopTime();

    boolean isTop();

    int getUnreadCount();

    boolean markAsRead();

    void sendVoice(String filepath, int length);

    String getSendHint();

    void sendPicture(Uri filepath, int orientation, int length);

    void resendMessage(IMessage message);

    void sendMessage(String contentJson, List<IInputContent> atInputContentList);

    void sendMessage(String contentJson, MessageInfoExtra extra, ArrayList<String> atUserChannelIds, MessageInfo messageInfo);

    void sendEmoji(Emoji emoji);

    void recallMessage(RecallMessage message);

    void sendHornMessage(String contentJson, List<IInputContent> atInputContentList, boolean isHorm);

    void sendHornMessage(String contentJson, boolean isHorm);

    boolean hasDraft();

    //是否有@自己的消息
    boolean hasUnreadAtMessage();

    //是否加载完毕,加载完毕返回false
    boolean hasMoreData();

    //删除频道
    boolean delete();

}
