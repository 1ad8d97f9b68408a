/*
 * Lists what a message row reads and sets. This covers layout flags the list adjusts per row (time
 * tip, avatar, name, negative top margin), sender and content texts, and translation. translate
 * reports its outcome through an RxJava Single of Boolean.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import android.text.Spannable;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import io.reactivex.Single;

/**
 * View model of one message row; getItemType picks the row layout (MessageItem's type constants).
 */
public interface IMessageView {
    IMessage getMessage();

    boolean isReceive();

    boolean isRtl();

    boolean isLeft();

    boolean showTimeTip();

    void setShowTimeTip(boolean showTimeTip);

    boolean isShowAvatar();

    void setShowAvatar(boolean isShowAvatar);

    boolean isShowName();

    void setShowName(boolean showName);

    boolean isSetItemNegativeTop();

    void setItemNegativeTop(boolean setItemNegativeTop);

    CharSequence getTimeTip();

    CharSequence getUTCTimeTip();

    CharSequence getName();

    CharSequence getAllianceAndUserName();

    CharSequence getSeverIdAllianceAndUserName();

    CharSequence getSeverIdAndUserName();

    boolean isSVip();

    CharSequence getVip();

    CharSequence getErrorTip();

    int getState();

    Spannable getMessageContent();

    Spannable getTranslateContent();

    boolean isRecalled();

    boolean isSpecialMessage();

    void setAvatar(AvatarView avatarView);

    void showPlayer();

    boolean isTranslateEnable();

    boolean isTranslated();

    boolean isAutoTranslateEnable();

    /**
     * The result arrives through the Single, so callers subscribe to learn the outcome.
     */
    Single<Boolean> translate();

    String getTranslateMessage();

    String getOriginMessage();

    String getTranslateTip();

    int getItemType();
}
