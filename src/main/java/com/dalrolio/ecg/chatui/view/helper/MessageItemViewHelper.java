/*
 * Static helpers for message rows. Icon names become URLs through
 * MessageItemView.getBubbleSkinUrl. A replied message is found by unwrapping IMessage.getMessage
 * as a MessageInfo and is shown in a single-button CommonDialog.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chatui.dialog.CommonDialog;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageItemView;

/**
 * Helpers of the message rows: icons named by the config, and the message a row replies to.
 */
public class MessageItemViewHelper {

    /** An icon given by name is taken from the config's icon address; a full address stays. */
    public static String getRightIconUrl(String icon) {
        // Null or empty icons come back as they are, and any value starting with http, https
        // included, is kept unchanged. For example, star goes through getBubbleSkinUrl.
        if (TextUtils.isEmpty(icon) || icon.startsWith("http")) {
            return icon;
        }
        return MessageItemView.getBubbleSkinUrl(icon);
    }

    /** The message that the given one (a MessageInfo) replies to, or null. */
    public static MessageInfo getRepliedMessageInfo(Object messageInfo) {
        // Any other type, null included, gives null, so callers need not check the type.
        return messageInfo instanceof MessageInfo ? ((MessageInfo) messageInfo).getReplyMessageInfo() : null;
    }

    /** Shows the whole replied message (its sender and text) in a dialog. */
    public static void onRepliedMessageClick(Context context, IMessage message, View anchor) {
        MessageInfo replied = message == null ? null : getRepliedMessageInfo(message.getMessage());
        // Nothing is shown when there is no message or it replies to nothing.
        if (replied == null) {
            return;
        }
        UserInfo sender = replied.getSenderInfo();
        final CommonDialog dialog = new CommonDialog(context);
        // When getRecalled is not 0, the text for key 105458 replaces the content. An unknown
        // sender gives an empty title. The single button, with the text for key confirm, only
        // closes the dialog.
        dialog.setDialogTitle(sender == null ? "" : sender.getUserName())
                .setDialogContent(replied.getRecalled() == 0 ? MessageHelper.getMessageContent(replied) : LanguageManager.getLangKey("105458"))
                .setSinglePositive(LanguageManager.getLangKey("confirm"))
                .setDialogType(CommonDialog.DIALOG_TYPE_SINGLE)
                .setOnSingleButtonClickListener(new CommonDialog.OnSingleButtonClickListener() {
                    @Override
                    public void onSinglePositiveClick() {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
