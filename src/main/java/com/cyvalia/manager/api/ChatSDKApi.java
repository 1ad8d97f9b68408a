/*
 * Declares every chat operation the game side can invoke: setup and teardown, showing chat
 * screens, querying and sending messages, red envelopes, and assorted notifications coming from
 * the game. Queries hand their results back as strings, and most data the game supplies arrives as
 * JSON text. Several calls come in pairs, one taking raw strings and one taking objects that are
 * already parsed.
 */
package com.cyvalia.manager.api;

import android.app.Activity;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;

import org.json.JSONObject;

/**
 * The chat SDK's operations behind ChatSDKManager's static entry points (ChatSDKInternal calls them on
 * the current user's instance).
 */
public interface ChatSDKApi {
    void initSDK(UserInfo user);

    void updateUser(UserInfo user);

    void showChatFragment(Activity activity, int channelType, String channelId);

    void showChatActivity(Activity activity, int channelType, String channelId);

    /**
     * Looks up the last message of one channel, identified by its type together with its id.
     */
    String queryLastMessage(int channelType, String channelId);

    /**
     * The same lookup, keyed by a chat tab number instead of a channel.
     */
    String queryLastMessage(int chatTab);

    /**
     * Extra data and payload come in as JSON text here; the overload below takes them already
     * parsed.
     */
    void sendMessage(int channelType, String channelId, String content, int contentType, String ext, int commandId,
                     String data);

    void sendMessage(int channelType, String channelId, String content, int contentType, MessageInfoExtra ext,
                     int commandId, JSONObject data);

    void shareMessage(Activity activity, String content, int contentType, String ext, int commandId, String data,
                      boolean isRecursion, boolean isFinish);

    String queryChannelTypeList();

    String queryHistoryMessage(int channelType, String channelId, long time, int count, boolean reverse);

    void updateLastMessage(MessageInfo messageInfo);

    boolean isInChat(Activity activity);

    void updateAllianceInfo(String allianceInfo);

    void reportAvatar(String userId);

    /**
     * The flag tells the teardown whether a user logging out is the cause.
     */
    void destroySDK(boolean isLogout);

    void notifyDynamicEmojiState(String emojiStateJson);

    void updateUserSetPushSwitch(String pushListJson);

    void notifyApkChannel(String channel);

    void updateRedEnvelopeStatus(String numJson);

    void showChatChannelListForSelect();

    void updateVoiceBtnStatus(boolean enable);

    void showToast(String message);

    void gameCallChat(String name, String data);

    void jumpRedEnvelope(String numJson, boolean isAutoOpen, float openScale);

    /**
     * The short overload passes only the red envelope JSON, without the auto-open flag or the
     * scale.
     */
    void jumpRedEnvelope(String numJson);

    void hideChat(boolean isHide);

    void switchRedPackagePosition(boolean isLeft);
}
