/*
 * Builds the text of a message from its game extra JSON. getTitle translates the "title" key, and
 * getContent translates "content" with the "params" filled into its placeholders, both through
 * LanguageManager. When there is no "content" entry, getContent falls back on the message's own
 * content and reads it as JSON or as a text key depending on its show type. getContentByType is
 * public and static, so content can be rendered without a MessageInfo.
 */
package com.dalrolio.ecg.chatui.view;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.EndTimeInfo;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The readable text of a message that the game made (a share card, a building occupation): the
 * game's extra JSON names a "title" and a "content" text key with "params" for the content's
 * {0}, {1}...; a message without them reads as its content.
 */
public class MessageExtraSpan {
    private final MessageInfo messageInfo;
    private final JSONObject messageExtra;

    public MessageExtraSpan(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
        // A null message leaves both fields null, and every getter copes with that.
        this.messageExtra = messageInfo == null ? null : messageInfo.getGameExtra();
    }

    public JSONObject getMessageExtra() {
        return messageExtra;
    }

    public Spannable getTitle() {
        // optString gives "" for a missing title, and getLangKey maps "" to "", so a message
        // without a title yields an empty text.
        String key = messageExtra == null ? "" : messageExtra.optString("title");
        return new SpannableString(LanguageManager.getLangKey(key));
    }

    public Spannable getContent() {
        // has() is checked rather than the value, so a "content" present but empty still takes
        // this path and gives "".
        if (messageExtra != null && messageExtra.has("content")) {
            return new SpannableString(textOf(messageExtra));
        }
        String content = messageInfo == null ? "" : messageInfo.getContent();
        // Show type 3 selects type 2, content stored as JSON. Any other show type, or no message,
        // treats the content as a text key.
        return new SpannableString(getContentByType(content, messageInfo != null && messageInfo.getShowType() == 3 ? 2 : 1));
    }

    /** When the shared thing ends, from the extra's "endTime"; null without extra. */
    public EndTimeInfo getEndTimeInfo() {
        return messageExtra == null ? null : JSONHelper.fromJsonRequireExpose(messageExtra.toString(), EndTimeInfo.class);
    }

    /**
     * The text of share content: type 1 content is a text key (or the text itself), type 2 content
     * is a JSON object with "content" and "params" (or, when no JSON, the text itself).
     */
    public static String getContentByType(String content, int type) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // Example: {"content":"k","params":["A"]}, where the text of k is "{0} shared", gives "A
        // shared". Content that does not parse as a JSON object is shown as it is rather than
        // looked up as a key.
        if (type == 2) {
            try {
                return textOf(new JSONObject(content));
            } catch (JSONException e) {
                return content;
            }
        }
        // For type 1, or any number other than 2, the content is looked up as a key, and a key
        // without text is returned unchanged.
        return LanguageManager.getLangKey(content);
    }

    private static String textOf(JSONObject json) {
        JSONArray params = json.optJSONArray("params");
        // Missing "params" gives no arguments, and getLangKey then returns the text with its marks
        // unfilled.
        String[] args = new String[params == null ? 0 : params.length()];
        for (int i = 0; i < args.length; i++) {
            // Number entries become their text, so {"params":[5]} fills {0} with "5".
            args[i] = params.optString(i);
        }
        return LanguageManager.getLangKey(json.optString("content"), args);
    }
}
