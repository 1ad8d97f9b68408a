/*
 * Base data model for a chat message that Gson reads and writes; when Gson is set to require
 * @Expose, only annotated fields take part. It holds channel, sender, receiver, timing, content,
 * type codes and optional extras, plus a nested reply message. The full and copy constructors
 * assign every field except appExtra, gameExtra and sdkExtra, so a copy leaves those null.
 * getSenderInfo can ignore the stored sender and look it up in UserManager while a SwitchManager
 * switch is on.
 */
package com.dalrolio.ecg.chat.core.model;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseMessageInfo {

  /**
   * Default for dataVersion when the no-arg constructor is used; the full constructor takes the
   * version from the caller instead.
   */
  public static final int DATA_VERSION = 1;

  @Expose
  protected int dataVersion = DATA_VERSION;
  @Expose
  protected String channelId = "";
  /**
   * Serialized under the JSON key localUUid while the Java field is localUUID; renaming either
   * side stops existing JSON from matching.
   */
  @Expose
  @SerializedName("localUUid")
  protected String localUUID = "";
  @Expose
  protected String senderUserId = "";
  @Expose
  protected long sendLocalTime = 0;
  /**
   * Only read, never written: the value comes in on deserialization and is left out when
   * serializing.
   */
  @Expose(serialize = false, deserialize = true)
  protected long serverTime = 0;
  @Expose
  protected String content = "";
  @Expose
  protected int gameType = 0;
  @Expose
  protected int showType = 0;

  /**
   * Uses the JSON key extra, which keeps it apart from gameExtra and sdkExtra.
   */
  @Expose
  @SerializedName("extra")
  protected MessageInfoExtra appExtra;

  protected JSONObject gameExtra;//游戏消息字段
  /**
   * Exposed but has no setter, and nothing in this class assigns it, so outside deserialization it
   * stays null unless a subclass sets it.
   */
  @Expose
  protected JSONObject sdkExtra;//sdk消息字段

  @Expose
  protected int channelType;//默认是0
  /**
   * JSON key serverUUid; it stays null until set, unlike localUUID, which defaults to an empty
   * string.
   */
  @Expose
  @SerializedName("serverUUid")
  protected String serverUUID;
  @Expose
  protected String receiverUserId;
  @Expose
  protected int senderServerId;
  @Expose
  protected UserInfo senderInfo;
  /**
   * Public as well as behind accessors: the getter returns it as a List, while the setter requires
   * an ArrayList.
   */
  @Expose
  public ArrayList<String> themeList;
  @Expose
  public MessageInfo replyMessageInfo;//回复的消息

  /**
   * Leaves the declared defaults in place: empty strings, zero times, version DATA_VERSION, and
   * null for the other references.
   */
  public BaseMessageInfo() {
  }


  /**
   * Assigns each argument by reference. A null argument replaces the empty-string default, so the
   * matching getter can then return null.
   */
  public BaseMessageInfo(
      int dataVersion, String channelId, int channelType, String localUUID, String serverUUID,
      String senderUserId,
      String receiverUserId, int senderServerId, long sendLocalTime,
      long serverTime, String content, int gameType, int showType, UserInfo senderInfo,
      ArrayList<String> themeList,
      MessageInfo replyInfo) {
    this.dataVersion = dataVersion;
    this.channelId = channelId;
    this.channelType = channelType;
    this.localUUID = localUUID;
    this.serverUUID = serverUUID;
    this.senderUserId = senderUserId;
    this.receiverUserId = receiverUserId;
    this.senderServerId = senderServerId;
    this.sendLocalTime = sendLocalTime;
    this.serverTime = serverTime;
    this.content = content;
    this.gameType = gameType;
    this.showType = showType;
    this.senderInfo = senderInfo;
    this.themeList = themeList;
    this.replyMessageInfo = replyInfo;
  }

  /**
   * 拷贝消息信息
   *
   * @param information
   */
  public BaseMessageInfo(BaseMessageInfo information) {
    // Shallow copy: senderInfo, themeList and replyMessageInfo are shared with the source, so
    // adding a theme to one list shows in both. A null information throws NullPointerException.
    this(information.dataVersion, information.channelId, information.channelType, information.localUUID,
         information.serverUUID, information.senderUserId,information.receiverUserId, information.senderServerId,
        information.sendLocalTime, information.serverTime,
        information.content, information.gameType, information.showType, information.senderInfo,
        information.themeList, information.replyMessageInfo);
  }

  public int getDataVersion() {
    return dataVersion;
  }

  public String getChannelId() {
    return channelId;
  }

  public String getLocalUUID() {
    return localUUID;
  }

  public String getServerUUID() {
    return serverUUID;
  }

  public String getSenderUserId() {
    return senderUserId;
  }

  public String getReceiverUserId() {
    return receiverUserId;
  }

  public int getSenderServerId() {
    return senderServerId;
  }

  public long getSendLocalTime() {
    return sendLocalTime;
  }

  public long getServerTime() {
    return serverTime;
  }

  public String getContent() {
    return content;
  }

  public int getGameType() {
    return gameType;
  }

  public JSONObject getSdkExtra() {
    return sdkExtra;
  }

  public MessageInfoExtra getAppExtra() {
    return appExtra;
  }

  public JSONObject getGameExtra() {
    return gameExtra;
  }

  /**
   * While the switch is on, the stored senderInfo is ignored and UserManager supplies the user for
   * senderUserId. While it is off, the value from the constructor or setSenderInfo is returned.
   */
  public UserInfo getSenderInfo() {
    // 开关开启时从 UserManager 获取发送者信息
    if (SwitchManager.get().isLoadHistoryMsgOptEnable()) {
      return UserManager.getInstance().getUser(senderUserId);
    }
    return senderInfo;
  }

  public void setDataVersion(int dataVersion) {
    this.dataVersion = dataVersion;
  }

  public void setChannelId(String channelId) {
    this.channelId = channelId;
  }

  public void setChannelType(int channelType) {
    this.channelType = channelType;
  }

  public void setLocalUUID(String localUUID) {
    this.localUUID = localUUID;
  }

  public void setSenderUserId(String senderUserId) {
    this.senderUserId = senderUserId;
  }

  public void setReceiverUserId(String receiverUserId) {
    this.receiverUserId = receiverUserId;
  }

  public void setSenderServerId(int senderServerId) {
    this.senderServerId = senderServerId;
  }

  public void setSendLocalTime(long sendLocalTime) {
    this.sendLocalTime = sendLocalTime;
  }

  public void setServerTime(long serverTime) {
    this.serverTime = serverTime;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setGameType(int gameType) {
    this.gameType = gameType;
  }

  public void setShowType(int showType) {
    this.showType = showType;
  }

  public void setAppExtra(MessageInfoExtra appExtra) {
    this.appExtra = appExtra;
  }

  public void setGameExtra(JSONObject gameExtra) {
    this.gameExtra = gameExtra;
  }

  public void setServerUUID(String serverUUID) {
    this.serverUUID = serverUUID;
  }

  public void setSenderInfo(UserInfo senderInfo) {
    this.senderInfo = senderInfo;
  }

  /**
   * Returns the stored list itself, not a copy, so changes made through it change this message.
   */
  public List<String> getThemeList() {
    return themeList;
  }

  public void setThemeList(ArrayList<String> themeList) {
    this.themeList = themeList;
  }

  public MessageInfo getReplyMessageInfo() {
    return replyMessageInfo;
  }

  public void setReplyMessageInfo(MessageInfo replyMessageInfo) {
    this.replyMessageInfo = replyMessageInfo;
  }
}
