/*
 * Holds one chat user's profile: identity, name, avatar URL, server, alliance, levels, language, a
 * deletion flag, and extra data kept both as a parsed UserExtraInfo and as its raw JSON text. The
 * Gson annotations set the JSON mapping. The keys headPicUrl and allianceShortName map onto
 * photoUrl and allianceName. tableVersion and extraStr carry @Expose with both flags false, so a
 * Gson built to honour @Expose skips them. The full constructor fills extra and extraStr from the
 * same text, but the two setters change one without the other. getKvkId, hasAlliance and
 * isDestrayed derive their answers from the stored fields.
 */
package com.dalrolio.chat.common.model;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {
    private static final String TAG = "UserInfo";

    @Expose(deserialize = false,serialize = false)
    private int tableVersion;
    /**
     * Stays -1 only through the single-argument constructor; the no-argument constructor passes 0,
     * and the others take the caller's value.
     */
    @Expose
    private int serverId = -1;
    @Expose
    private String userId;
    @Expose
    private String userName;
    @SerializedName("headPicUrl")
    @Expose
    private String photoUrl;
    @Expose
    private long lastUpdateTime;

    @Expose
    private String allianceId;

    @SerializedName("allianceShortName")
    @Expose
    private String allianceName;

    @Expose
    private int allianceRank;

    @Expose
    private int cityLevel;

    @Expose
    private String userLanguage;// user selected language

    @Expose
    private int lordLevel;

    @Expose
    private UserExtraInfo extra;

    /**
     * isDestrayed counts only the value 1 as deleted; 0 or any other number reads as not deleted.
     */
    @Expose
    private int destroyed;

    /**
     * Raw JSON text that the full constructor parsed into extra; toString prints it.
     */
    @Expose(deserialize = false,serialize = false)
    private String extraStr;

    public String getExtraStr() {
        return extraStr;
    }
    /**
     * Does not re-parse extra, so after this call extra and extraStr can describe different data.
     */
    public void setExtraStr(String extraStr) {

        this.extraStr = extraStr;
    }

    /**
     * Empty strings and zero numbers go through the full constructor, so serverId ends up 0 here,
     * not -1.
     */
    public UserInfo() {
        this("", "", "", 0,0,0, "",0, "", "", 0,0, "");
    }

    /**
     * Only userId is set: serverId stays -1, the other int and long fields stay 0, and the object
     * fields, extra included, stay null, so getKvkId returns "".
     */
    public UserInfo(String userId) {
        this.userId = userId;
    }

    /**
     * The arguments are positional and many share the String type, so their order matters;
     * lastUpdateTime comes before serverId, and allianceRank before destroyed.
     */
    public UserInfo(String userId, String userName, String photoUrl, long lastUpdateTime, int serverId, int cityLevel, String userLanguage, int lordLevel, String allianceId, String allianceName, int allianceRank, int destroyed, String extraStr) {
        this.userId = userId;
        this.userName = userName;
        this.photoUrl = photoUrl;
        this.lastUpdateTime = lastUpdateTime;
        this.serverId = serverId;
        this.cityLevel = cityLevel;
        this.userLanguage = userLanguage;
        this.lordLevel = lordLevel;
        this.allianceId = allianceId;
        this.allianceName = allianceName;
        this.allianceRank = allianceRank;
        this.destroyed = destroyed;
        // Parses the extra JSON into the typed object; extraStr keeps the original text beside it.
        this.extra = JSONHelper.fromJson(extraStr,UserExtraInfo.class);
        this.extraStr = extraStr;
    }

    /**
     * Same as the full constructor, with destroyed fixed at 0, so the user starts as not deleted.
     */
    public UserInfo(String userId, String userName, String photoUrl, long lastUpdateTime, int serverId, int cityLevel,
                    String userLanguage, int lordLevel, String allianceId, String allianceName, int allianceRank, String extraStr) {
        this(userId, userName, photoUrl, lastUpdateTime, serverId, cityLevel,
                userLanguage, lordLevel, allianceId, allianceName, allianceRank, 0, extraStr);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }


    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getAllianceId() {
        return allianceId;
    }

    public String getKvkId() {
        // Falls back to "" only when extra is null; otherwise it returns whatever the extra object
        // holds.
        return extra != null ? extra.getSeasonChatId() : "";
    }

    public void setAllianceId(String allianceId) {
        this.allianceId = allianceId;
    }

    public String getAllianceName() {
        return allianceName;
    }

    public void setAllianceName(String allianceName) {
        this.allianceName = allianceName;
    }

    public int getAllianceRank() {
        return allianceRank;
    }

    public void setAllianceRank(int allianceRank) {
        this.allianceRank = allianceRank;
    }

    public int getCityLevel() {
        return cityLevel;
    }

    public void setCityLevel(int cityLevel) {
        this.cityLevel = cityLevel;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }

    public int getLordLevel() {
        return lordLevel;
    }

    public void setLordLevel(int lordLevel) {
        this.lordLevel = lordLevel;
    }

    public boolean hasAlliance(){
        // TextUtils.isEmpty treats both null and "" as empty, so either value means no alliance.
        return !TextUtils.isEmpty(getAllianceId());
    }


    public UserExtraInfo getExtra() {
        return extra;
    }

    /**
     * extraStr is left unchanged, so toString can still show the old text.
     */
    public void setExtra(UserExtraInfo extra) {
        this.extra = extra;
    }

    public int getDestroyed() {
        return destroyed;
    }

    public void setDestroyed(int destroyed) {
        this.destroyed = destroyed;
    }

    /**
     * 用户是否已注销
     *
     * @return true 已注销
     */
    public boolean isDestrayed() {
        return 1 == getDestroyed();
    }

    @Override
    public String toString() {
        // Passing extraStr through Gson prints it as a quoted, escaped JSON string, or as null
        // when absent; each call builds a new Gson.
        return "UserInfo{" +
                "tableVersion=" + tableVersion +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", lastUpdateTime=" + lastUpdateTime +
                ", serverId=" + serverId +
                ", allianceId='" + allianceId + '\'' +
                ", allianceName='" + allianceName + '\'' +
                ", allianceRank=" + allianceRank +
                ", cityLevel=" + cityLevel +
                ", userLanguage='" + userLanguage + '\'' +
                ", lordLevel=" + lordLevel +
                ", extra=" + extra +
                ", extraStr=" + new Gson().toJson(extraStr) +
                ", destroyed=" + destroyed +
                '}';
    }

}
