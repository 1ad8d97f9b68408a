/*
 * Holds per-user display and status extras, mostly read from JSON through Gson, where @Expose and
 * @SerializedName decide which fields and keys are used. Integer flags become booleans through
 * helper getters that treat exactly 1 as true, or any value of 1 or more for modGMFlag. A few
 * fields without @Expose carry UI state filled through setters and are skipped by the expose-only
 * Gson. equals and hashCode compare only the appearance, title and server fields, not the other
 * flags, tags, tokens or season values.
 */
package com.dalrolio.chat.common.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Objects;

public class UserExtraInfo {

    // 买过基金吗
    public int getCommanderFlag() {
        return commander;
    }

    public void setCommanderFlag(int commander) {
        this.commander = commander;
    }

    /**
     * Only a commander value of exactly 1 counts, so 0, 2 or negative values all return false.
     */
    public boolean isCommander() {
        return commander == 1;
    }

    // 联盟简称
    public String getAllianceTag() {
        return allianceTag;
    }

    public void setAllianceTag(String allianceTag) {
        this.allianceTag = allianceTag;
    }

    // 联盟简称底色
    public String getAllianceTagBgColor() {
        return allianceTagBgColor;
    }

    public void setAllianceTagBgColor(String allianceTagBgColor) {
        this.allianceTagBgColor = allianceTagBgColor;
    }

    public int getAllianceTagPosition() {
        return allianceTagPosition;
    }

    public void setAllianceTagPosition(int allianceTagPosition) {
        this.allianceTagPosition = allianceTagPosition;
    }

    public boolean isShowAllianceTag() {
        return showAllianceTag;
    }

    public void setShowAllianceTag(boolean showAllianceTag) {
        this.showAllianceTag = showAllianceTag;
    }

    public boolean isNeedCommanderColor() {
        return needCommanderColor;
    }

    public void setNeedCommanderColor(boolean needCommanderColor) {
        this.needCommanderColor = needCommanderColor;
    }

    public String getBattleCommanderNameColor() {
        // Normalises lazily: a stored "7536BB" is rewritten in the field to "#7536BB" on first
        // read, while null or empty values are returned unchanged.
        if (!TextUtils.isEmpty(battleCommanderNameColor) && battleCommanderNameColor.charAt(0) != '#') {
            battleCommanderNameColor = "#" + battleCommanderNameColor;
        }
        return battleCommanderNameColor;
    }

    public void setBattleCommanderNameColor(String battleCommanderNameColor) {
        this.battleCommanderNameColor = battleCommanderNameColor;
    }

    // 头像框是动效
    public int getIsHeadBoxGif() {
        return isHeadBoxGif;
    }

    public void setIsHeadBoxGif(int isHeadBoxGif) {
        this.isHeadBoxGif = isHeadBoxGif;
    }

    // 官职ICon是否动效
    public int getIsTitleIconGif() {
        return isTitleIconGif;
    }

    public void setIsTitleIconGif(int isTitleIconGif) {
        this.isTitleIconGif = isTitleIconGif;
    }

    public HashMap<String, Object> getChannelList() {
        return channelList;
    }

    public void setChannelList(HashMap<String, Object> channelList) {
        this.channelList = channelList;
    }

    // 置顶
    public HashMap<String, Integer> getTopEnable() {
        return topEnable;
    }

    public boolean isTopMsgEnable(String type) {
        // True only when the map exists, contains the key and maps it to 1, and a missing map or
        // key gives false.
        return topEnable != null && topEnable.containsKey(type) && topEnable.get(type) == 1;
    }

    public void setTopEnable(HashMap<String, Integer> topEnable) {
        this.topEnable = topEnable;
    }

    // 赛季ID
    public String getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }

    // 赛季聊天ID
    public String getSeasonChatId() {
        return seasonChatId;
    }

    public void setSeasonChatId(String seasonChatId) {
        this.seasonChatId = seasonChatId;
    }

    // 月卡
    public int getMonthCardEnable() {
        return monthCardEnable;
    }

    public void setMonthCardEnable(int monthCardEnable) {
        this.monthCardEnable = monthCardEnable;
    }

    // 红点
    public String getNotifyToken() {
        return notifyToken;
    }

    public void setNotifyToken(String notifyToken) {
        this.notifyToken = notifyToken;
    }

    // 官职图标
    public String getJobTitleIcon() {
        return jobTitleIcon;
    }

    public void setJobTitleIcon(String jobTitleIcon) {
        this.jobTitleIcon = jobTitleIcon;
    }

    // 官职名字
    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    // 官职位置
    public int getOfficialPosition() {
        return officialPosition;
    }

    public void setOfficialPosition(int officialPosition) {
        this.officialPosition = officialPosition;
    }

    // 气泡框
    public int getMessageBubbleId() {
        return messageBubbleId;
    }

    // 前 12 个（ID <= 12）气泡需要旋转
    public boolean isMessageBubbleNeedRotation() {
        // Any id up to 12 returns true, including the default 0 of an unset field.
        return messageBubbleId <= 12;
    }

    public void setMessageBubbleId(int messageBubbleId) {
        this.messageBubbleId = messageBubbleId;
    }

    // 头像
    public int getHeadBoxImageId() {
        return headBoxImageId;
    }

    public void setHeadBoxImageId(int headBoxImageId) {
        this.headBoxImageId = headBoxImageId;
    }

    public int getIsCustomHeadPic() {
        return isCustomHeadPic;
    }

    public void setIsCustomHeadPic(int isCustomHeadPic) {
        this.isCustomHeadPic = isCustomHeadPic;
    }

    /**
     * Boolean counterpart of getMonthCardEnable, where only the value 1 means enabled.
     */
    public boolean monthCardEnable() {
        return monthCardEnable == 1;
    }

    public int getModGMFlag() {
        return modGMFlag;
    }

    public boolean isModGMFlag() {
        // Any flag of 1 or more counts, unlike the other flags here, which need exactly 1; for
        // example 2 gives true.
        return modGMFlag >= 1;
    }

    public void setModGMFlag(int modGMFlag) {
        this.modGMFlag = modGMFlag;
    }

    public int getCrossServerId() {
        return crossServerId;
    }

    public void setCrossServerId(int crossServerId) {
        this.crossServerId = crossServerId;
    }

    public int getOfficialId() {
        return officialId;
    }

    public void setOfficialId(int officialId) {
        this.officialId = officialId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserExtraInfo)) return false;
        UserExtraInfo that = (UserExtraInfo) o;
        // Ignores commander, monthCardEnable, alliance tag values, notifyToken, seasonChatId,
        // seasonId and topEnable, so objects differing only in those compare equal. channelList
        // goes through Objects.equals, so two null maps match and non-null maps are compared entry
        // by entry.
        return messageBubbleId == that.messageBubbleId
                && headBoxImageId == that.headBoxImageId
                && isCustomHeadPic == that.isCustomHeadPic
                && Objects.equals(jobTitle, that.jobTitle)
                && Objects.equals(jobTitleIcon, that.jobTitleIcon)
                && officialPosition == that.officialPosition
                && officialId == that.officialId
                && crossServerId == that.crossServerId
                && Objects.equals(channelList, that.channelList)
                && isHeadBoxGif == that.isHeadBoxGif
                && isTitleIconGif == that.isTitleIconGif
                && modGMFlag == that.modGMFlag;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the twelve fields that equals compares, so equal objects get equal hash
        // codes. channelList is hashed by content, so changing that map after putting the object
        // in a hash-based collection changes its hash.
        return Objects.hash(messageBubbleId, headBoxImageId, isCustomHeadPic, jobTitle,
                jobTitleIcon,
                officialPosition, officialId, modGMFlag, crossServerId, channelList,
                isHeadBoxGif, isTitleIconGif);
    }

    @Override
    public String toString() {
        // Prints a different subset from equals: it includes monthCardEnable, alliance tag values,
        // notifyToken and seasonChatId, but not commander, seasonId, topEnable or the gif flags.
        return "UserExtraInfo{" +
                "messageBubbleId=" + messageBubbleId +
                ", headBoxImageId=" + headBoxImageId +
                ", isCustomHeadPic=" + isCustomHeadPic +
                ", jobTitle='" + jobTitle + '\'' +
                ", jobTitleIcon='" + jobTitleIcon + '\'' +
                ", officialPosition=" + officialPosition +
                ", officialId=" + officialId +
                ", monthCardEnable=" + monthCardEnable +
                ", allianceTag=" + allianceTag +
                ", allianceTagBgColor=" + allianceTagBgColor +
                ", isShowAllianceTag=" + showAllianceTag +
                ", modGMFlag=" + modGMFlag +
                ", crossServerId=" + crossServerId +
                ", notifyToken='" + notifyToken + '\'' +
                ", seasonChatId='" + seasonChatId + '\'' +
                ", channelList='" + channelList + '\'' +
                '}';
    }

    @Expose
    private int isHeadBoxGif;// 头像框是动效

    @Expose
    private int isTitleIconGif;// 官职ICon是否动效

    @Expose
    private int messageBubbleId; // 气泡框

    @Expose
    private int headBoxImageId; // 头像

    @Expose
    private int isCustomHeadPic; // 是否用自定义的头像

    /**
     * Read and written under the JSON key "title", and jobTitleIcon likewise under "titleIcon".
     */
    @Expose
    @SerializedName("title")
    private String jobTitle; // 官职名字

    @Expose
    @SerializedName("titleIcon")
    private String jobTitleIcon; // 官职图片ID

    @Expose
    private int officialPosition; // 官职位置

    @Expose
    private int commander;// 买过基金吗

    @Expose
    private int officialId; // 文官ID

    @Expose
    private int monthCardEnable; // 是否开启月卡

    /**
     * Mapped from the JSON key tagLocalizationId. It starts as an empty string rather than null,
     * so an object made with the no-argument constructor has a non-null tag.
     */
    @Expose
    @SerializedName("tagLocalizationId")
    private String allianceTag = "";

    @Expose
    @SerializedName("tagBackgroundColor")
    private String allianceTagBgColor;

    // 返回给 SDK 用于 UI 显示
    private boolean showAllianceTag = false;

    // 战报发言者是否需要显示 @指挥官
    private boolean needCommanderColor = false;

    // @指挥官 颜色值
    private String battleCommanderNameColor = "#7536BB";

    private int allianceTagPosition = 0;

    @Expose
    private int modGMFlag;// 是否为常驻GM

    @Expose
    private int crossServerId; // 跨服_区服id

    @Expose
    private String notifyToken; // 红点

    @Expose
    private String seasonChatId;// 赛季聊天id

    /**
     * Values are typed as Object, so Gson fills them with its generic map, list, number and string
     * types rather than model classes.
     */
    @Expose
    @SerializedName("channelList")
    private HashMap<String, Object> channelList;

    /**
     * Keyed by message type as isTopMsgEnable reads it, where a value of 1 marks that type as
     * enabled.
     */
    @Expose
    @SerializedName("topEnable")
    private HashMap<String, Integer> topEnable; // 置顶

    @Expose
    private String seasonId; // 赛季id

}
