/*
 * Holds one chat message as it is kept in the local database, on top of the shared fields of
 * BaseMessageInfo, and converts it in both directions. The Cursor constructor reads a row and
 * getContentValues writes one with the same column keys, so the two must change together. A send
 * is tracked by the local UUID from addLocalMessageUuid; updateAfterSendSuccess then fills server
 * time, server UUID, status and error fields from the response map. isSameMessage picks the server
 * or the local UUID as identity, and the two comparators order lists by serverTime.
 */
package com.dalrolio.ecg.chat.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ECKSafe;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.filetransfer.FileTransferListener;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.translate.TranslateHelper;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Declared final, so the getClass check in equals sees only this exact class and its fixed field
 * set.
 */
public final class MessageInfo extends BaseMessageInfo implements Serializable{
    @Expose(serialize = false,deserialize = false)
    private String roomId = "";

    @Expose(serialize = false,deserialize = false)
    private int status = 0;

    @Expose(serialize = false, deserialize = false)
    private String specialShowDetail = "";

    /**
     * Neither read from the Cursor nor written to ContentValues. After a reload it is null, and
     * getOriginalMessage then returns content.
     */
    @Expose(serialize = false, deserialize = false)
    private String originalMessage;

    @Expose(serialize = false, deserialize = false)
    private String translatedMessage = "";

    @Expose(serialize = false, deserialize = false)
    private String originalLanguage = "";

    @Expose(serialize = false, deserialize = false)
    private String translatedLanguage = "";

    @Expose(serialize = false, deserialize = false)
    private String atUids = "";

    /**
     * Set from the banEndUnixTime entry of a send response and stored in the bannedTimeStemp
     * column.
     */
    @Expose(serialize = false, deserialize = false)
    private long bannedTimeStemp = 0;

    /**
     * Codes held in mentioned. MentionType.fromInt maps 1 and 2 back to ALL and ME, and maps the
     * default 0 to NONE.
     */
    public static final int MENTION_ALL = 1;

    public static final int MENTION_ME = 2;

    @Expose(serialize = false, deserialize = false)
    public int mentioned = 0;

    public static final int SEND_UNSAFE_PICTURE = 1000000;

    @Expose(serialize = false, deserialize = false)
    public int sendErrorCode = 0;

    @Expose(serialize = false, deserialize = false)
    public String errorDescription = "";

    /**
     * Starts at 1 and is replaced only when a send response carries errorMessageType.
     */
    @Expose(serialize = false, deserialize = false)
    public int errorMessageType = 1;

    @Expose(serialize = false, deserialize = false)
    public long updatedTime = 0;

    /**
     * Only the exact value 1 counts as recalled in isRecalled. The value is stored in the Recalled
     * column.
     */
    public int recalled = 0;

    private String localFilePath = "";

    private String fileMd5 = "";

    private String mediaUrl = "";

    private int duration ;

    /**
     * Kept as an int so it fits the integer isClicked column. setClicked only ever writes 0 or 1.
     */
    private int isClicked = 0;

    /**
     * The upload listener and the progress value live only in memory: neither is read from the
     * Cursor nor written to ContentValues.
     */
    private FileTransferListener uploadListener;
    private long currentPicUploadProgress;


    public MessageInfo(){
        super();
    }

    /**
     * Passes the base fields to BaseMessageInfo in that constructor's own order, which differs
     * from this parameter list (channelId comes before channelType, serverUUID before
     * senderUserId). Match a new argument by name, not by position. Only status, mentioned,
     * appExtra and gameExtra are set here; the other local fields keep their declared defaults.
     */
    public MessageInfo(int dataVersion, String localMessageUuid, int channelType, String channelId,
                       String senderUserId, String receiverUserId, String msg, int showType,
                       long serverTime, long sendLocalTime, String serverUUID,
                       int gameType, int senderSvrId, int status, int mentioned, MessageInfoExtra appExtra,
                       JSONObject gameExtra, UserInfo senderInfo, ArrayList<String> themeList, MessageInfo replyMessageInfo) {
        super(dataVersion, channelId, channelType, localMessageUuid, serverUUID, senderUserId, receiverUserId, senderSvrId, sendLocalTime, serverTime, msg, gameType, showType, senderInfo, themeList, replyMessageInfo);
        this.status = status;
        this.mentioned = mentioned;
        this.appExtra = appExtra;
        this.gameExtra = gameExtra;
    }

    /**
     * Reads one database row. The column keys must match, letter for letter and case for case, the
     * keys that getContentValues writes. The whole read sits in one try block, so the first
     * exception ends it and leaves every later field at its default. The error is logged only when
     * debug logging is on, and the half-filled object is still returned to the caller.
     */
    public MessageInfo(Cursor cursor) {
        try {
            dataVersion = cursor.getInt(cursor.getColumnIndex("dataVersion"));
            localUUID = cursor.getString(cursor.getColumnIndex("localMessageUuid"));
            roomId = cursor.getString(cursor.getColumnIndex("roomId"));
            channelId = cursor.getString(cursor.getColumnIndex("ChannelId"));
            serverTime = cursor.getLong(cursor.getColumnIndex("CreateTime"));
            sendLocalTime = cursor.getLong(cursor.getColumnIndex("sendLocalTime"));
            senderUserId = cursor.getString(cursor.getColumnIndex("sendUserId"));
            channelType = cursor.getInt(cursor.getColumnIndex("ChannelType"));

            content = cursor.getString(cursor.getColumnIndex("msg"));
            translatedMessage = cursor.getString(cursor.getColumnIndex("Translation"));
            originalLanguage = cursor.getString(cursor.getColumnIndex("OriginalLanguage"));
            translatedLanguage = cursor.getString(cursor.getColumnIndex("TranslatedLanguage"));
            // The stored status passes through MessageStatus.fromInt here, while getStatus returns
            // the field unchanged.
            status = MessageStatus.fromInt(cursor.getInt(cursor.getColumnIndex("Status")));
            receiverUserId = cursor.getString(cursor.getColumnIndex("recieverUserId"));
            showType = cursor.getInt(cursor.getColumnIndex("showType"));
            gameType = cursor.getInt(cursor.getColumnIndex("gameType"));
            atUids = cursor.getString(cursor.getColumnIndex("AtUids"));
            sendErrorCode = cursor.getInt(cursor.getColumnIndex("sendErrorCode"));
            errorDescription = cursor.getString(cursor.getColumnIndex("errorDescription"));
            specialShowDetail = cursor.getString(cursor.getColumnIndex("specialShowDetail"));

            String extra = cursor.getString(cursor.getColumnIndex("appExtra"));
            appExtra = JSONHelper.fromJson(extra, MessageInfoExtra.class);

            String sdkExtraString = cursor.getString(cursor.getColumnIndex("sdkExtra"));
            // A malformed string is caught locally, so only sdkExtra stays unset and reading
            // continues with the next column. An empty string skips parsing.
            if (!TextUtils.isEmpty(sdkExtraString)) {
                try {
                    sdkExtra = new JSONObject(sdkExtraString);
                } catch (Exception e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "SdkExtra to json err:" + e);
                    }
                }
            }

            String gameExtraString = cursor.getString(cursor.getColumnIndex("gameExtra"));
            // Same local catch as for sdkExtra, so bad gameExtra JSON does not stop the rest of
            // the row from loading.
            if (!TextUtils.isEmpty(gameExtraString)) {
                try {
                    gameExtra = new JSONObject(gameExtraString);
                } catch (Exception e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "GameExtra to json err:" + e);
                    }
                }
            }
            bannedTimeStemp = cursor.getLong(cursor.getColumnIndex("bannedTimeStemp"));
            serverUUID = cursor.getString(cursor.getColumnIndex("serverUUid"));
            errorMessageType = cursor.getInt(cursor.getColumnIndex("errorMessageType"));
            mentioned = cursor.getInt(cursor.getColumnIndex("Mentioned"));

            localFilePath = cursor.getString(cursor.getColumnIndex("localFilePath"));
            fileMd5 = cursor.getString(cursor.getColumnIndex("fileMd5"));
            mediaUrl = cursor.getString(cursor.getColumnIndex("mediaUrl"));
            duration = cursor.getInt(cursor.getColumnIndex("duration"));

            isClicked = cursor.getInt(cursor.getColumnIndex("isClicked"));

            recalled = cursor.getInt(cursor.getColumnIndex("Recalled"));
            updatedTime = cursor.getLong(cursor.getColumnIndex("updatedTime"));
            // The reply columns are read only while the reply switch is on. getContentValues puts
            // them under the same switch, so rows saved while it was off get no values from this
            // class for these keys.
            if(SwitchManager.get().isReplyMessageEnable()) {
                String themeListString = cursor.getString(cursor.getColumnIndex("themeList4"));
                if (!TextUtils.isEmpty(themeListString)) {
                    // The anonymous TypeToken subclass keeps the generic ArrayList<String> type,
                    // which erasure would otherwise drop, so Gson can build a list of strings.
                    themeList = JSONHelper.fromJson(themeListString, new TypeToken<ArrayList<String>>() {
                    }.getType());
                }
                String replyMessageInfoString = cursor.getString(cursor.getColumnIndex("replyMessageInfo4"));
                if (!TextUtils.isEmpty(replyMessageInfoString)) {
                    replyMessageInfo = JSONHelper.fromJson(replyMessageInfoString, MessageInfo.class);
                }
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ECKMessageInfo-e:"+e);
            }
        }
    }

    /**
     * Copies the shared fields through BaseMessageInfo's copy constructor, then sets the four
     * local ones. roomId, translation, media and error fields keep their declared defaults.
     */
    public MessageInfo(BaseMessageInfo baseMessageInfo, int status, int mentioned, MessageInfoExtra appExtra, JSONObject gameExtra) {
        super(baseMessageInfo);
        this.status = status;
        this.mentioned = mentioned;
        this.appExtra = appExtra;
        this.gameExtra = gameExtra;
    }

    /**
     * Builds the row for insert or update under the keys the Cursor constructor reads. dataVersion
     * is always written as 1, not the field's value. A null sdkExtra or gameExtra becomes an empty
     * string, which the reader skips. originalMessage, the upload listener and the upload progress
     * are never written.
     */
    public android.content.ContentValues getContentValues() {
        android.content.ContentValues values = new ContentValues();
        values.put("dataVersion", 1);
        values.put("localMessageUuid", localUUID);
        values.put("sendUserId", senderUserId);
        values.put("recieverUserId", receiverUserId);
        values.put("CreateTime", serverTime);
        values.put("sendLocalTime", sendLocalTime);
        values.put("roomId", roomId);
        values.put("ChannelType", channelType);
        values.put("msg", content);
        values.put("Translation", translatedMessage);
        values.put("OriginalLanguage", originalLanguage);
        values.put("TranslatedLanguage", translatedLanguage);
        values.put("Status", status);
        values.put("ChannelId", channelId);
        values.put("showType", showType);
        values.put("AtUids", atUids);
        values.put("gameType", gameType);
        values.put("sdkExtra", sdkExtra == null ? "" : sdkExtra.toString());
        values.put("sendErrorCode", sendErrorCode);
        values.put("errorDescription", errorDescription);
        values.put("specialShowDetail", specialShowDetail);
        String extra = JSONHelper.toJson(appExtra);
        values.put("appExtra", extra);


        values.put("gameExtra", gameExtra != null ? gameExtra.toString() : "");
        values.put("bannedTimeStemp", bannedTimeStemp);
        values.put("serverUUid", serverUUID);
        values.put("errorMessageType", errorMessageType);
        values.put("Mentioned", mentioned);
        values.put("Recalled", recalled);


        values.put("localFilePath", localFilePath);
        values.put("fileMd5", fileMd5);
        values.put("mediaUrl", mediaUrl);
        values.put("duration", duration);

        values.put("isClicked", isClicked);
        values.put("updatedTime", updatedTime);

        // Must stay in step with the switch check in the Cursor constructor. With the switch off,
        // these two keys are absent from the values entirely.
        if (SwitchManager.get().isReplyMessageEnable()) {
            // 转字符串 themeList
            values.put("themeList4", JSONHelper.toJson(themeList));
            values.put("replyMessageInfo4", JSONHelper.toJsonRequireExpose(replyMessageInfo));
        }
        return values;
    }

    /**
     * Assigns a random UUID only when localUUID is null or empty, so repeated calls keep the first
     * id. isSameMessage falls back to this id for messages it does not treat as received, so it
     * needs to be set before the message is stored or compared.
     */
    public void addLocalMessageUuid(){
        if(TextUtils.isEmpty(localUUID)){
            localUUID = UUID.randomUUID().toString();
        }
    }

    /**
     * 更新发送成功返回消息的serverTime
     * @param responseMap
     */
    public void updateAfterSendSuccess(Map<String, Object> responseMap){
        // Returns without any change when the map, its cmd string or its result map is missing.
        if(responseMap == null) return;
        String cmd = ECKSafe.stringForMapKey(responseMap, "cmd");
        if(TextUtils.isEmpty(cmd)) return;
        Map<String, Object> result = (Map<String, Object>) responseMap.get("result");
        if(result == null) return;

        // For cmd chat.user the time comes from result.time; any other cmd reads
        // result.serverTime. Example: cmd chat.user with result {time: 100, serverTime: 200} sets
        // serverTime to 100.
        if(cmd.equals("chat.user")){
            serverTime = ECKSafe.longForMapKey(result, "time");
        }else {
            serverTime = ECKSafe.longForMapKey(result, "serverTime");
        }
        serverUUID = ECKSafe.stringForMapKey(result, "serverUUid");

        // True only when both the mainland China flag and the isVertifySendMsgOpDisable switch
        // hold. Only then is content replaced with the server's content value.
        boolean isVertifySendMsgOpEnable = ChatSDKManager.getInstance().isMainlandChina() && SwitchManager.get().isVertifySendMsgOpDisable();

        if(isVertifySendMsgOpEnable){
            // 使用服务器返回的content
            content = ECKSafe.stringForMapKey(result,"content");
        }

        // Status is set to 3 first and lowered to 2 only when errorMessage is present and
        // non-empty. Example: {errorCode: 5, errorMessage: ""} gives sendErrorCode 5 and status 3,
        // while errorMessage "x" gives status 2.
        status = 3;
        // Each optional key overwrites its field only when present. Absent keys keep whatever the
        // message held before.
        if(result.containsKey("errorCode")){
            sendErrorCode = ECKSafe.intForMapKey(result, "errorCode");
        }
        if(result.containsKey("errorMessage")){
            errorDescription = ECKSafe.stringForMapKey(result, "errorMessage");
            if (!TextUtils.isEmpty(errorDescription)) {
                status = 2;
            }
        }
        if(result.containsKey("errorMessageType")){
            errorMessageType = ECKSafe.intForMapKey(result, "errorMessageType");
        }
        if(result.containsKey("banEndUnixTime")){
            bannedTimeStemp = ECKSafe.longForMapKey(result, "banEndUnixTime");
        }
    }

    /**
     * Returns false when other is null. It compares serverUUID when other counts as received and
     * this message has a server UUID; otherwise it compares localUUID and returns false if this
     * message's localUUID is empty. The received test looks at other's sender while the emptiness
     * test looks at this message, so swapping the two can change the result. Example: other sent
     * by another user, both serverUUID "s1", different local ids gives true.
     */
    public boolean isSameMessage(MessageInfo other){
        if(other == null) return false;
        if(isReceiveMessage(other) && !TextUtils.isEmpty(serverUUID)){
            return serverUUID.equals(other.serverUUID);
        }else{
            if(TextUtils.isEmpty(localUUID)) return false;
            return localUUID.equals(other.localUUID);
        }
    }

    /**
     * An empty sender id counts as received. Otherwise the message is received when its sender
     * differs from the current user id in UserManager.
     */
    private boolean isReceiveMessage(MessageInfo other){
        String otherSendUserId = other.getSenderUserId();
        if(TextUtils.isEmpty(otherSendUserId)) return true;
        return !otherSendUserId.equals(UserManager.getInstance().getCurrentUserId());
    }


    /**
     * Falls back to content when originalMessage is null or empty, which is always the case after
     * loading from a Cursor.
     */
    public String getOriginalMessage() {
        if(TextUtils.isEmpty(originalMessage)){
            return content;
        }
        return originalMessage;
    }

    /**
     * 获取翻译的消息
     * @return
     */
    public String getTranslatedMessage() {
        return translatedMessage;
    }

    public void setTranslatedMessage(String translatedMessage) {
        this.translatedMessage = translatedMessage;
    }


    /**
     * Does nothing and returns false while auto-translate is off. Each non-empty argument replaces
     * its field only if different, and the method returns true if any field changed; empty
     * arguments never clear a stored value. The original language is compared with
     * TranslateHelper.isSameLang, while the other two use exact equals. Example: stored (en, fr,
     * "bonjour") with arguments (en, fr, "salut") changes only translatedMessage and returns true.
     */
    public boolean setTranslate(String origLang, String transLang, String text) {
        boolean result = false;
        try {
            if (SwitchManager.get().isAutoTranslateEnable()) {
                if (!TextUtils.isEmpty(origLang) && !TranslateHelper.isSameLang(origLang, originalLanguage)) {
                    originalLanguage = origLang;
                    result = true;
                }
                if (!TextUtils.isEmpty(transLang) && !transLang.equals(translatedLanguage)) {
                    translatedLanguage = transLang;
                    result = true;
                }

                if (!TextUtils.isEmpty(text) && !text.equals(translatedMessage)) {
                    translatedMessage = text;
                    result = true;
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "setTranslate err:", e);
        }
        return result;
    }

    public boolean isSystemMessage() {
        return MessageShowType.isSystemMessage(showType);
    }

    public String getRoomId() {
        return roomId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Converts the stored int to the enum on each call.
     */
    public ChannelType getChannelType(){
        return ChannelType.fromInt(channelType);
    }

    public int getShowType() {
        // Passes the stored code through MessageShowType.fromInt instead of returning the raw
        // field.
        return MessageShowType.fromInt(showType);
    }

    public String getSpecialShowDetail() {
        return specialShowDetail;
    }

    /**
     * Both comparators below order by the value set here.
     */
    @Override
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRecalled() {
        return recalled;
    }

    public void setRecalled(int recalled) {
        this.recalled = recalled;
    }

    public boolean isRecalled() {
        return getRecalled() == 1;
    }

    @Override
    public void setAppExtra(MessageInfoExtra appExtra) {
        this.appExtra = appExtra;
    }

    public long getBannedTime() {
        return bannedTimeStemp;
    }

    /**
     * Compares persisted fields, using StringUtils.equals for strings (two nulls are equal) and
     * Objects.equals for the extras. serverTime, originalMessage, the upload listener and
     * progress, senderServerId, senderInfo, themeList and replyMessageInfo are left out. Example:
     * two copies that differ only in serverTime are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageInfo that = (MessageInfo) o;
        return dataVersion == that.dataVersion && sendLocalTime == that.sendLocalTime &&
                gameType == that.gameType && sendErrorCode == that.sendErrorCode && errorMessageType == that.errorMessageType &&
                bannedTimeStemp == that.bannedTimeStemp && StringUtils.equals(roomId, that.roomId) &&
                StringUtils.equals(channelId, that.channelId) && channelType == that.channelType &&
                StringUtils.equals(localUUID, that.localUUID) && StringUtils.equals(serverUUID, that.serverUUID) &&
                StringUtils.equals(senderUserId, that.senderUserId) && StringUtils.equals(receiverUserId, that.receiverUserId) &&
                showType == that.showType && status == that.status && StringUtils.equals(content, that.content) &&
                Objects.equals(sdkExtra, that.sdkExtra) && StringUtils.equals(errorDescription, that.errorDescription) &&
                StringUtils.equals(specialShowDetail, that.specialShowDetail) && Objects.equals(appExtra, that.appExtra) &&
                Objects.equals(gameExtra, that.gameExtra) && StringUtils.equals(translatedMessage, that.translatedMessage) &&
                StringUtils.equals(originalLanguage, that.originalLanguage) && StringUtils.equals(translatedLanguage, that.translatedLanguage) &&
                StringUtils.equals(atUids, that.atUids) && mentioned == that.mentioned &&
                recalled == that.recalled && StringUtils.equals(localFilePath, that.localFilePath) &&
                StringUtils.equals(fileMd5, that.fileMd5) && StringUtils.equals(mediaUrl, that.mediaUrl) &&
                duration == that.duration && isClicked == that.isClicked && updatedTime == that.updatedTime;
    }

    public void setPictureUploadListener(FileTransferListener listener) {
        this.uploadListener = listener;
    }

    public FileTransferListener getUploadListener(){
        return uploadListener;
    }

    @Override
    public String toString() {
        return "MessageInfo{" +
                "roomId='" + roomId + '\'' +
                ", status=" + status +
                ", specialShowDetail='" + specialShowDetail + '\'' +
                ", originalMessage='" + originalMessage + '\'' +
                ", translatedMessage='" + translatedMessage + '\'' +
                ", originalLanguage='" + originalLanguage + '\'' +
                ", translatedLanguage='" + translatedLanguage + '\'' +
                ", atUids='" + atUids + '\'' +
                ", bannedTimeStemp=" + bannedTimeStemp +
                ", mentioned=" + mentioned +
                ", sendErrorCode=" + sendErrorCode +
                ", errorDescription='" + errorDescription + '\'' +
                ", errorMessageType=" + errorMessageType +
                ", updatedTime=" + updatedTime +
                ", recalled=" + recalled +
                ", localFilePath='" + localFilePath + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", duration=" + duration +
                ", isClicked=" + isClicked +
                ", uploadListener=" + uploadListener +
                ", currentPicUploadProgress=" + currentPicUploadProgress +
                ", dataVersion=" + dataVersion +
                ", channelId='" + channelId + '\'' +
                ", channelType=" + channelType +
                ", localUUID='" + localUUID + '\'' +
                ", serverUUID='" + serverUUID + '\'' +
                ", senderUserId='" + senderUserId + '\'' +
                ", receiverUserId='" + receiverUserId + '\'' +
                ", senderServerId=" + senderServerId +
                ", sendLocalTime=" + sendLocalTime +
                ", serverTime=" + serverTime +
                ", content='" + content + '\'' +
                ", gameType=" + gameType +
                ", showType=" + showType +
                ", appExtra=" + appExtra +
                ", sdkExtra=" + sdkExtra +
                ", gameExtra=" + gameExtra +
                ", senderInfo=" + senderInfo +
                ", themeList=" + themeList +
                '}';
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAtUids() {
        return atUids;
    }

    public void setAtUids(String atUids) {
        this.atUids = atUids;
    }

    public void setSpecialShowDetail(String specialShowDetail) {
        this.specialShowDetail = specialShowDetail;
    }

    public void setOriginalMessage(String originalMessage) {
        this.originalMessage = originalMessage;
    }

    public String getOriginalLanguage() {
        return originalLanguage;
    }

    public void setOriginalLanguage(String originalLanguage) {
        this.originalLanguage = originalLanguage;
    }

    public String getTranslatedLanguage() {
        return translatedLanguage;
    }

    public void setTranslatedLanguage(String translatedLanguage) {
        this.translatedLanguage = translatedLanguage;
    }

    public long getCurrentPicUploadProgress() {
        return currentPicUploadProgress;
    }

    public void setCurrentPicUploadProgress(long percent){
        this.currentPicUploadProgress = percent;
    }


    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String filePath){
        this.localFilePath = filePath;
    }

    public String getFileMd5(){
        return fileMd5;
    }

    public void setFileMd5(String md5){
        this.fileMd5 = md5;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isClicked() {
        return isClicked == 1;
    }

    /**
     * Maps the boolean onto the integer form kept in the isClicked column: true to 1, false to 0.
     */
    public void setClicked(boolean isClicked) {
        this.isClicked = isClicked ? 1 : 0;
    }
    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    /**
     * Orders by serverTime ascending, with null entries first. Example: entries with times 30 and
     * 10 and a null entry sort as null, 10, 30.
     */
    public static final Comparator<MessageInfo> ASC_COMPARATOR = new Comparator<MessageInfo>() {
        @Override
        public int compare(MessageInfo messageInfo1, MessageInfo messageInfo2) {
            if (messageInfo1 == null) {
                return messageInfo2 == null ? 0 : -1;
            }

            if (messageInfo2 == null) {
                return 1;
            }

            Long t1 = messageInfo1.serverTime;
            Long t2 = messageInfo2.serverTime;

            return t1.compareTo(t2);
        }
    };

    /**
     * Reverses only the time comparison. A null entry still compares as -1 and lands first.
     * Example: entries with times 10 and 30 and a null entry sort as null, 30, 10.
     */
    public static final Comparator<MessageInfo> DES_COMPARATOR = new Comparator<MessageInfo>() {
        @Override
        public int compare(MessageInfo messageInfo1, MessageInfo messageInfo2) {
            if (messageInfo1 == null) {
                return messageInfo2 == null ? 0 : -1;
            }

            if (messageInfo2 == null) {
                return 1;
            }

            Long t1 = messageInfo1.serverTime;
            Long t2 = messageInfo2.serverTime;

            return t2.compareTo(t1);
        }
    };

    private static final String TAG = "MessageInfo";

}
