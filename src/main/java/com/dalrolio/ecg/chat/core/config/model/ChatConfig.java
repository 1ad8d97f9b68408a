/*
 * Plain data class filled by JSON parsing of the chat section's globalConfig. Field initialisers
 * supply the defaults and there are no setters, so values change only when a new object is parsed.
 * Accessors come in three kinds: plain getters, getters that substitute an empty list for a
 * missing one, and per-channel lookups that take the channel type key and test membership in a
 * configured list or map. The send and mute checks default to off, while isMessageShowTypes
 * defaults to on.
 */
package com.dalrolio.ecg.chat.core.config.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "globalConfig" object of the config service's "chat" section. Per-channel settings are keyed
 * by the channel type's number as a decimal string (ChannelType.toString()). Absent values keep the
 * defaults below, so an empty config is usable.
 */
public class ChatConfig {
    private String serverApiSecret = "";
    private int contactListLimitCount = 20;
    private int historyCount = 20;
    private int groupMaxMemberCount = 50;
    private int maxSelectChannelCount = 5;
    /**
     * Seconds between two messages above which the time is shown again.
     */
    private int messageTimeShowInterval = 300;
    /**
     * Booleans without initialisers default to false, so these features stay off unless the config
     * turns them on.
     */
    private boolean showSystemMessage;
    private boolean trackHideChannel;
    private boolean trackHideGameShareCardMessage;
    private List<String> systemUserIds = new ArrayList<>();
    /**
     * The only list without an initialiser: when the config omits it, getTabTypeArray returns
     * null, so callers must check.
     */
    private List<Integer> tabTypeArray;
    private List<Integer> userModifyChannelVisibility = new ArrayList<>();
    private List<ModifyGameTypeInfo> userModifyGameTypeVisibility = new ArrayList<>();
    /**
     * Channel type -> show types that the channel displays; a channel without an entry shows all.
     */
    private Map<String, List<Integer>> messageShowTypes = new HashMap<>();
    /**
     * Channel types where sending audio, images, red envelopes, or muting is allowed.
     */
    private List<String> sendAudioChannels = new ArrayList<>();
    private List<String> sendImageChannels = new ArrayList<>();
    private List<String> sendRedEnvelopeChannels = new ArrayList<>();
    private List<String> muteChannels = new ArrayList<>();
    private ChannelSupportAtUserList channelSupportAtUserList;
    /**
     * The JSON key differs from the field name; both maps are looked up by channel type string and
     * return null when the type has no entry.
     */
    @SerializedName("contChannelInfo")
    private Map<String, ContChannelInfo> contChannelInfoMap = new HashMap<>();
    @SerializedName("dicConfigInfo")
    private Map<String, DicConfigInfo> dicConfigInfoMap = new HashMap<>();
    /**
     * Keyed by game type, not channel type; see getSpecialChannelListByGameType.
     */
    private Map<String, List<Integer>> specialChannelList = new HashMap<>();
    private Map<String, String> commanderNameColor = new HashMap<>();
    private IconInfo messageBubbleIcon;
    private IconInfo chengWeiIcon;

    public String getServerApiSecret() {
        return serverApiSecret;
    }

    public int getContactListLimitCount() {
        return contactListLimitCount;
    }

    public int getHistoryCount() {
        return historyCount;
    }

    public int getGroupMaxMemberCount() {
        return groupMaxMemberCount;
    }

    public int getMaxSelectChannelCount() {
        return maxSelectChannelCount;
    }

    public int getMessageTimeShowInterval() {
        return messageTimeShowInterval;
    }

    public boolean isShowSystemMessage() {
        return showSystemMessage;
    }

    public boolean isTrackHideChannelEnable() {
        return trackHideChannel;
    }

    public boolean isTrackHideGameShareCardMessageEnable() {
        return trackHideGameShareCardMessage;
    }

    public List<String> getSystemUserIds() {
        return systemUserIds;
    }

    public List<Integer> getTabTypeArray() {
        return tabTypeArray;
    }

    public List<Integer> getUserModifyChannelVisibility() {
        // A missing list gives a new empty list on each call, so anything added to that result is
        // not kept.
        return userModifyChannelVisibility == null ? new ArrayList<Integer>() : userModifyChannelVisibility;
    }

    public List<ModifyGameTypeInfo> getUserModifyGameTypeVisibility() {
        return userModifyGameTypeVisibility == null ? new ArrayList<ModifyGameTypeInfo>() : userModifyGameTypeVisibility;
    }

    public boolean isMessageShowTypes(int channelType, int showType) {
        // The channel type is turned into its decimal string to match the map keys. Example: with
        // {"3":[0,1]}, (3,1) is true and (3,5) false, while channel 4, having no entry, allows
        // every show type.
        List<Integer> types = messageShowTypes == null ? null : messageShowTypes.get(String.valueOf(channelType));
        return types == null || types.contains(showType);
    }

    public boolean isSendAudioEnable(String channelType) {
        // Unlike isMessageShowTypes, these take the key as a string already and default to false:
        // a missing list or an unlisted channel forbids the action.
        return sendAudioChannels != null && sendAudioChannels.contains(channelType);
    }

    public boolean isSendImageEnable(String channelType) {
        return sendImageChannels != null && sendImageChannels.contains(channelType);
    }

    public boolean isSendRedEnvelope(String channelType) {
        return sendRedEnvelopeChannels != null && sendRedEnvelopeChannels.contains(channelType);
    }

    public boolean isMuteEnable(String channelType) {
        return muteChannels != null && muteChannels.contains(channelType);
    }

    /**
     * Null when the config omits the object; both this and its channelType list need a null check.
     */
    public ChannelSupportAtUserList getChannelSupportAtUserList() {
        return channelSupportAtUserList;
    }

    /**
     * Returns null when the map or the channel's entry is missing; no default object is built.
     */
    public ContChannelInfo getContChannelInfoMap(String channelType) {
        return contChannelInfoMap == null ? null : contChannelInfoMap.get(channelType);
    }

    public DicConfigInfo getDicConfigInfoMap(String channelType) {
        return dicConfigInfoMap == null ? null : dicConfigInfoMap.get(channelType);
    }

    /**
     * Channel types listed in the contacts for a game type; empty when none is configured.
     */
    public List<Integer> getSpecialChannelListByGameType(String gameType) {
        // Example: with {"2":[5,7]}, game type "2" gives [5, 7] and game type "9" a new empty
        // list.
        List<Integer> list = specialChannelList == null ? null : specialChannelList.get(gameType);
        return list == null ? new ArrayList<Integer>() : list;
    }

    public String getCommanderNameColorByChannel(String channelType) {
        // Returns null for a channel without a configured colour.
        return commanderNameColor == null ? null : commanderNameColor.get(channelType);
    }

    public IconInfo getMessageBubbleIcon() {
        return messageBubbleIcon;
    }

    public IconInfo getChengWeiIcon() {
        return chengWeiIcon;
    }

    /**
     * Channel types where @-mentions of members are offered.
     */
    public static class ChannelSupportAtUserList {
        private List<Integer> channelType;

        public List<Integer> getChannelType() {
            return channelType;
        }
    }

    /**
     * Title (a language key) and icon of a special channel in the contact list.
     */
    public static class ContChannelInfo {
        private String title;
        private String iconUrl;

        public String getTitle() {
            return title;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }

    /**
     * How many messages, and for how many days, the database keeps for a channel type.
     */
    public static class DicConfigInfo {
        /**
         * Zero when the config omits the value, as for any int field without an initialiser.
         */
        private int reserveCount;
        private int reserveDay;

        public int getReserveCount() {
            return reserveCount;
        }

        public int getReserveDay() {
            return reserveDay;
        }
    }

    /**
     * A game message type (card) whose visibility the user may change.
     */
    public static class ModifyGameTypeInfo {
        private int gameType;
        private String title;
        private String icon;

        public int getGameType() {
            return gameType;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }
    }

    /**
     * URL template of an image set (message bubbles, title icons).
     */
    public static class IconInfo {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
