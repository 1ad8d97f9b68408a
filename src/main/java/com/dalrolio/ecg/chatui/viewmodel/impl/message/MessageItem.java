/*
 * Wraps one chat message as a view model for a row in the message list. Most getters forward to
 * the wrapped IMessage or to its sender. The time-tip, avatar, name and negative-top flags are
 * plain fields that start false and are set from outside. The static wrap factory picks the
 * concrete subclass from the message type and from feature switches. The integer constants give
 * row type codes, with the receive and send codes of each pair one apart.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import android.text.Spannable;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.helper.DateUtil;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import io.reactivex.Single;

import skin.support.content.res.SkinCompatResources;

public abstract class MessageItem implements IMessageView {

    /**
     * Set in the constructor and read by every forwarding getter. Several getters check it for
     * null and then return null, 0, an empty string, false or Single.just(false) instead.
     */
    protected IMessage message;
    public MessageItem(IMessage message) {
        this.message = message;
    }

    @Override
    public IMessage getMessage() {
        return message;
    }

    @Override
    public boolean isReceive() {
        return message.isReceive();
    }

    @Override
    public boolean isRtl() {
        // Always false here, so isLeft reduces to isReceive unless a subclass overrides this.
        return false;
    }

    @Override
    public boolean isLeft() {
        // A received message is drawn on the left, but right-to-left layout flips the side, so
        // both conditions must hold.
        return isReceive() && !isRtl();
    }

    /**
     * Defaults to false. Nothing in this class derives it from message times, so the list code
     * must set it through setShowTimeTip.
     */
    private boolean showTimeTip;
    /**
     * 是否需要显示时间
     *
     * @return
     */
    @Override
    public boolean showTimeTip() {
        return showTimeTip;
    }

    @Override
    public void setShowTimeTip(boolean showTimeTip) {
        this.showTimeTip = showTimeTip;
    }

    private boolean isShowAvatar;
    /**
     * 是否显示头像
     */
    @Override
    public boolean isShowAvatar() {
        return isShowAvatar;
    }

    @Override
    public void setShowAvatar(boolean isShowAvatar) {
        this.isShowAvatar = isShowAvatar;
    }

    private boolean isShowName;
    /**
     * 是否显示名字
     */
    @Override
    public boolean isShowName() {
        return isShowName;
    }

    @Override
    public void setShowName(boolean showName) {
        isShowName = showName;
    }

    /**
     * Defaults to false like the other display flags and is only changed through
     * setItemNegativeTop.
     */
    private boolean isSetItemNegativeTop;

    @Override
    public boolean isSetItemNegativeTop() {
        return isSetItemNegativeTop;
    }

    @Override
    public void setItemNegativeTop(boolean setItemNegativeTop) {
        isSetItemNegativeTop = setItemNegativeTop;
    }

    /**
     * 消息时间
     */
    @Override
    public CharSequence getTimeTip() {
        // Formats the message timestamp for local display; getUTCTimeTip formats the same
        // timestamp with the UTC formatter, and the caller chooses which one to use.
        return DateUtil.getTimeToShow(message.getTime());
    }

    @Override
    public CharSequence getUTCTimeTip() {
        return DateUtil.getUTCTimeToShow(message.getTime());
    }


    /**
     * 获得昵称
     *
     * @return
     */
    @Override
    public CharSequence getName() {
        IFriend friend = message.getSender();

        // A message with no sender yields an empty name rather than null; the other name getters
        // below follow the same rule.
        return friend == null ? "" : friend.getName();
    }

    /**
     * 联盟和用户名
     *
     * @return
     */
    @Override
    public CharSequence getAllianceAndUserName() {
        IFriend friend = message.getSender();
        return friend == null ? "" : friend.getAllianceAndUserName();
    }

    /**
     * 大区 联盟 用户名
     * 兼容跨服
     *
     * @return
     */
    @Override
    public CharSequence getSeverIdAllianceAndUserName() {
        IFriend friend = message.getSender();
        return friend == null ? "" : friend.getServerIdAllianceAndUserName();
    }
    /**
     * 大区 用户名
     * 兼容跨服
     *
     * @return
     */
    @Override
    public CharSequence getSeverIdAndUserName() {
        IFriend friend = message.getSender();
        return friend == null ? "" : friend.getServerIdAndUserName();
    }


    /**
     * 是否是高级vip
     *
     * @return
     */
    @Override
    public boolean isSVip() {
        IFriend friend = message.getSender();
        return friend != null && friend.isSVip();
    }

    /**
     * vip信息
     */
    @Override
    public CharSequence getVip() {
        IFriend friend = message.getSender();
        // Unlike the name getters, a missing sender gives null here, so callers must null-check
        // the VIP text.
        return friend == null ? null : friend.getVip();
    }


    /**
     * 错误提示
     *
     * @return
     */
    @Override
    public CharSequence getErrorTip() {
        return message == null ? null : message.getErrorDesc();
    }

    /**
     * 消息状态
     *
     * @return
     */
    @Override
    public int getState() {
        return message == null ? 0 : message.getState();
    }

    /**
     * 内容
     *
     * @return
     */
    @Override
    public Spannable getMessageContent() {
        return message == null ? null : message.getMessageContent();
    }

    @Override
    public Spannable getTranslateContent() {
        return message == null ? null : message.getTranslateContent();
    }

    /*
     * 消息是否被撤回
     * */
    @Override
    public boolean isRecalled(){
        return message.isRecall();
    }

    @Override
    public boolean isSpecialMessage() {
        return message != null && message.isSpecialMessage();
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        ChatUIManager.get().getAvatar().setAvatar(avatarView, message.getSender());
    }

    @Override
    public void showPlayer() {
        IFriend friend = message.getSender();
        ChatApiManager.getInstance().getGameManager().showPlayer(friend);
    }

    @Override
    public boolean isTranslateEnable() {
        return message != null && message.isTranslateEnable();
    }

    @Override
    public boolean isTranslated() {
        return message != null && message.isTranslated();
    }

    @Override
    public boolean isAutoTranslateEnable() {
        return message != null && message.isAutoTranslateEnable();
    }

    @Override
    public Single<Boolean> translate() {
        // Without a message, returns a Single that emits false at once, so subscribers still
        // receive a result.
        return message != null ? message.translate() : Single.just(false);
    }

    @Override
    public String getTranslateMessage() {
        return message == null ? "" : message.getTranslateMessage();
    }

    @Override
    public String getOriginMessage() {
        return message == null ? "" : message.getOriginMessage();
    }

    @Override
    public String getTranslateTip() {
        return message == null ? "" : message.getTranslateTip();
    }

    @Override
    public int getItemType() {
        // Returns 0, the same value as TEXT_RECEIVE_TYPE, for any subclass that does not override
        // it.
        return 0;
    }
    /**
     * Each receive/send pair differs by one, and the tip, system tip and building codes stand
     * alone. Values 7 to 9 are unused. For the emoji and GIF pairs the send code is the lower one.
     */
    public static final int TEXT_RECEIVE_TYPE = 0;
    public static final int TEXT_SEND_TYPE = 0 + 1;

    public static final int IMAGE_RECEIVE_TYPE = 2;
    public static final int IMAGE_SEND_TYPE = 2 + 1;

    public static final int RED_PACKAGE_RECEIVE_TYPE = 4;
    public static final int RED_PACKAGE_SEND_TYPE = 4 + 1;

    public static final int TIP_TYPE = 6;

    public static final int SHARE_RECEIVE_TYPE = 10;
    public static final int SHARE_SEND_TYPE = 10 + 1;

    public static final int SYSTEM_TIP_TYPE = 12;

    public static final int VOICE_RECEIVE_TYPE = 13;
    public static final int VOICE_SEND_TYPE = 13 + 1;

    public static final int EMOJIES_SEND_TYPE = 15;
    public static final int EMOJIES_RECEIVE_TYPE = 15 + 1;

    public static final int GIF_SEND_TYPE = 17;
    public static final int GIF_RECEIVE_TYPE = 17 + 1;

    public static final int BUILDINGS_OCCUPY = 19;

    /**
     * Chooses the row subclass from the message type. A type without its own case becomes a plain
     * text item, and so does a feature-switched type whose switch is off.
     */
    public static IMessageView wrap(IMessage message) {
        switch (message.getType()) {
            case TEXT:
                // Text made only of emoji gets its own row class; all other text becomes a normal
                // text row.
                boolean isSingleEmoji = message.isOnlyEmojis();
                if(isSingleEmoji){
                    return new EmojisMessageItem(message);
                }else
                return new TextMessageItem(message);
            case IMAGE:
                return new ImageMessageItem(message);
            case TIP:
                return new TipMessageItem(message);
            case RED_PACKAGE:
                // When the red-packet switch is off, the message is still listed, but as a text
                // row.
                if (SwitchManager.get().isRedPackageEnable()) {
                    return new RedPackageMessageItem(message);
                } else {
                    return new TextMessageItem(message);
                }
            case SHARE:
                return new ShareMessageItem(message);
            case SYSTEM_TIP:
                return new SystemTipMessageItem(message);
            case AUDIO:
                return new VoiceMessageItem(message);
            case GIF:
                if (SwitchManager.get().isGifEmojiExpressionEnable()) {
                    String content = message.getContent();
                    // Strips brackets only when the content both starts and ends with one. Replace
                    // removes every bracket, so "[wave]" becomes "wave" and "[a]b]" becomes "ab".
                    if (!TextUtils.isEmpty(content) && content.startsWith("[") && content.endsWith("]")) {
                        content = content.replace("[", "").replace("]", "");
                    }
                    // drawable已有的表情直接显示GifMessageItem
                    int id = EmojiManager.getInstance().findEmojiRes(content);
                    if (id > 0) return new GifMessageItem(message);

                    // res中新表情,加入里面的表情
                    id = SkinCompatResources.getResourceId(ChatUIManager.get().getContext(), content, "drawable");
                    if (id > 0) return new GifMessageItem(message);
                    // Neither the emoji manager nor the skin drawables returned a positive id for
                    // the name, so the GIF is shown as text.
                    return new TextMessageItem(message);
                } else {
                    return new TextMessageItem(message);
                }
            case BUILDINGS_OCCUPY:
                return new BuildingsOccupyMessageItem(message);

            default:
                return new TextMessageItem(message);
        }
    }

}
