/*
 * Mutable model of one channel with two halves. The persisted half maps field by field to Channel
 * table columns: the Cursor constructor reads them and getContentValues writes the same names
 * back, so a new column must be added to both. The in-memory half (the MessageList, hasMoreMessage
 * and topMsg) is never written to the row and starts empty each time a channel is read. Callers
 * such as GroupPushHandler change fields through the setters and then save the row through
 * DBManager.
 */
package com.dalrolio.ecg.chat.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One chat channel: its row in the Channel table (column names of ChannelColumns) plus the messages
 * cached in memory and the pinned message.
 */
public class ChannelInfo {
    private static final String TAG = "ChannelInfo";

    private int dataVersion = 1;
    private String channelId = "";
    private ChannelType channelType;
    private String roomId = "";
    private List<String> members = new ArrayList<>();
    private String groupOwner = "";
    private String customName = "";
    /**
     * -1 marks a time not yet known; the Cursor constructor keeps -1 when a column is absent or
     * NULL.
     */
    private long lastMessageTime = -1;
    private long previousSynMaxCreateTime = -1;
    private int unreadMessageCount = 0;
    private long lastReadMessageTime = -1;
    private long lastAtMessageTime = -1;
    private String draft = "";
    private long draftTime = -1;
    /**
     * isDeleted and noDisturb are 0/1 flags; the boolean getters test == 1, so any other value
     * reads as false.
     */
    private int isDeleted = 0;
    private int topTime = 0;
    private int noDisturb = 0;
    /**
     * Persisted under the column name topMsgIdFix, while the topMsg object itself is kept only in
     * memory.
     */
    private String topMsgId = "";
    private int isCollapse = 0;
    private RuleInfo rules;
    private PermissionInfo permissions;
    /**
     * Stored as a JSON array, unlike members, which are stored as ids joined by "|".
     */
    private List<String> managers = new ArrayList<>();
    private List<String> usersCanSpeak = new ArrayList<>();

    /**
     * Final, so the reference never changes, though its contents do; other classes reach it
     * through getMessages.
     */
    private final MessageList messages = new MessageList();
    /**
     * Starts true, so a new or freshly read channel assumes older messages may still exist.
     */
    private boolean hasMoreMessage = true;
    private TopMsgInfo topMsg;

    public ChannelInfo() {
    }

    public ChannelInfo(String channelId, ChannelType channelType) {
        this.channelId = channelId;
        this.channelType = channelType;
        // The room id is derived at once so the channel can pass needNotSaveDB; the no-arg
        // constructor leaves it empty.
        this.roomId = ChannelHelper.getRoomId(channelType, channelId);
    }

    /**
     * Reads a row of the Channel table; a column that is absent keeps its default.
     */
    public ChannelInfo(Cursor cursor) {
        // An exception stops reading at that column: fields already read keep their values, the
        // rest keep defaults, and the object is still built after logging.
        try {
            dataVersion = getInt(cursor, "dataVersion", dataVersion);
            // A missing or NULL ChannelType column passes -1 to ChannelType.fromInt.
            channelType = ChannelType.fromInt(getInt(cursor, "ChannelType", -1));
            channelId = getString(cursor, "ChannelId");
            roomId = getString(cursor, "roomId");
            String memberUids = getString(cursor, "memberUids");
            if (!TextUtils.isEmpty(memberUids)) {
                // split takes a regex, so the bar is escaped; "u1|u2" becomes [u1, u2], copied
                // into an ArrayList so it can grow. An empty column keeps the empty default.
                members = new ArrayList<>(Arrays.asList(memberUids.split("\\|")));
            }
            groupOwner = getString(cursor, "ChatRoomOwner");
            customName = getString(cursor, "CustomName");
            lastMessageTime = getLong(cursor, "LatestTime", lastMessageTime);
            previousSynMaxCreateTime = getLong(cursor, "previousSynMaxCreateTime", previousSynMaxCreateTime);
            unreadMessageCount = getInt(cursor, "unreadMessageCount", unreadMessageCount);
            lastReadMessageTime = getLong(cursor, "lastReadMessageTime", lastReadMessageTime);
            lastAtMessageTime = getLong(cursor, "lastAtMessageTime", lastAtMessageTime);
            draft = getString(cursor, "Draft");
            draftTime = getLong(cursor, "DraftTime", draftTime);
            isDeleted = getInt(cursor, "isDeleted", isDeleted);
            topTime = getInt(cursor, "TopTime", topTime);
            noDisturb = getInt(cursor, "NoDisturb", noDisturb);
            topMsgId = getString(cursor, "topMsgIdFix");
            isCollapse = getInt(cursor, "isCollapse", isCollapse);
            // rules and permissions are JSON objects in their columns; managers and usersCanSpeak
            // go through toList, which never returns null.
            rules = JSONHelper.fromJson(getString(cursor, "rules"), RuleInfo.class);
            permissions = JSONHelper.fromJson(getString(cursor, "permissions"), PermissionInfo.class);
            managers = toList(getString(cursor, "managers"));
            usersCanSpeak = toList(getString(cursor, "usersCanSpeak"));
        } catch (Exception e) {
            SDKLog.e(TAG, "ChannelInfo(cursor) err:", e);
        }
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("dataVersion", dataVersion);
        // A null channel type is written as -1, the same value the Cursor constructor falls back
        // to.
        values.put("ChannelType", channelType == null ? -1 : channelType.value());
        values.put("ChannelId", channelId);
        values.put("roomId", roomId);
        // Joined with "|", the inverse of the split in the Cursor constructor; e.g. [u1, u2]
        // becomes "u1|u2".
        values.put("memberUids", members == null ? "" : TextUtils.join("|", members));
        values.put("ChatRoomOwner", groupOwner);
        values.put("CustomName", customName);
        values.put("LatestTime", lastMessageTime);
        values.put("previousSynMaxCreateTime", previousSynMaxCreateTime);
        values.put("unreadMessageCount", unreadMessageCount);
        values.put("lastReadMessageTime", lastReadMessageTime);
        values.put("lastAtMessageTime", lastAtMessageTime);
        values.put("Draft", draft);
        values.put("DraftTime", draftTime);
        values.put("isDeleted", isDeleted);
        values.put("TopTime", topTime);
        values.put("NoDisturb", noDisturb);
        values.put("topMsgIdFix", topMsgId);
        values.put("isCollapse", isCollapse);
        // A missing rules or permissions object is written as the empty string.
        values.put("rules", rules == null ? "" : JSONHelper.toJson(rules));
        values.put("permissions", permissions == null ? "" : JSONHelper.toJson(permissions));
        values.put("managers", JSONHelper.toJson(managers));
        values.put("usersCanSpeak", JSONHelper.toJson(usersCanSpeak));
        return values;
    }

    private static int getInt(Cursor cursor, String column, int def) {
        // getColumnIndex gives -1 for a column the table lacks, so an older schema falls back to
        // the default instead of failing.
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? def : cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String column, long def) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? def : cursor.getLong(index);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Absent or NULL text becomes "", so string fields read from a row are not null.
        return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
    }

    private static List<String> toList(String json) {
        // Empty text or a null parse result both give a new empty list.
        List<String> list = TextUtils.isEmpty(json) ? null
                : JSONHelper.<List<String>>fromJson(json, new TypeToken<ArrayList<String>>() {
                }.getType());
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * A channel without id or room (a virtual container such as the battle list) has no row.
     */
    public boolean needNotSaveDB() {
        return channelType == null || TextUtils.isEmpty(channelId) || TextUtils.isEmpty(roomId);
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public List<String> getMembers() {
        return members;
    }

    public List<String> getManagers() {
        return managers;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public boolean isDeleted() {
        return isDeleted == 1;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        // These setters store "" or a new empty list in place of null, keeping those fields
        // non-null.
        this.customName = customName == null ? "" : customName;
    }

    public void setMembers(List<String> members) {
        this.members = members == null ? new ArrayList<String>() : members;
    }

    public void setGroupOwner(String groupOwner) {
        this.groupOwner = groupOwner == null ? "" : groupOwner;
    }

    public void setManagers(List<String> managers) {
        this.managers = managers == null ? new ArrayList<String>() : managers;
    }

    public void setUsersCanSpeak(List<String> usersCanSpeak) {
        this.usersCanSpeak = usersCanSpeak == null ? new ArrayList<String>() : usersCanSpeak;
    }

    public void setRules(RuleInfo rules) {
        this.rules = rules;
    }

    public void setPermissions(PermissionInfo permissions) {
        this.permissions = permissions;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }

    public int getTopTime() {
        return topTime;
    }

    public boolean isNoDisturb() {
        return noDisturb == 1;
    }

    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
    }

    public void setTopTime(int topTime) {
        this.topTime = topTime;
    }

    public TopMsgInfo getTopMsg() {
        return topMsg;
    }

    public void setTopMsg(TopMsgInfo topMsg) {
        this.topMsg = topMsg;
    }

    public void setTopMsgId(String topMsgId) {
        this.topMsgId = topMsgId;
    }

    public void setIsCollapse(int isCollapse) {
        this.isCollapse = isCollapse;
    }

    public long getLastReadMessageTime() {
        return lastReadMessageTime;
    }

    public void setLastReadMessageTime(long lastReadMessageTime) {
        this.lastReadMessageTime = lastReadMessageTime;
    }

    public long getLastAtMessageTime() {
        return lastAtMessageTime;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    /**
     * Sets the count outright; it does not add to the old value.
     */
    public void updateUnreadMessageCount(int count) {
        this.unreadMessageCount = count;
    }

    public MessageList getMessages() {
        return messages;
    }

    /**
     * A copy of the cached messages, oldest first.
     */
    public List<MessageInfo> getMessageList() {
        return messages.getList();
    }

    public void addMessage(MessageInfo message) {
        messages.add(message);
    }

    public void addMessages(List<MessageInfo> list) {
        if (list != null) {
            // Iterates a copy of the caller's list, and each add sorts the whole cache again, so
            // adding k messages sorts k times.
            for (MessageInfo message : new ArrayList<>(list)) {
                messages.add(message);
            }
        }
    }

    public boolean containMessage(MessageInfo message) {
        // Matching uses isSameMessage, the same test add uses to replace instead of duplicate.
        return messages.find(message) != null;
    }

    public MessageInfo getLastMessage() {
        // The cache is sorted ascending after every add, so the last element is the newest; null
        // when empty.
        return messages.getLast();
    }

    public boolean hasMoreMessage() {
        return hasMoreMessage;
    }

    public void setHasMoreMessage(boolean hasMoreMessage) {
        this.hasMoreMessage = hasMoreMessage;
    }

    @Override
    public String toString() {
        // Reports only the message count, not the messages.
        return "ChannelInfo{channelId='" + channelId + "', channelType=" + channelType + ", roomId='" + roomId
                + "', messages=" + messages.size() + '}';
    }

    /**
     * The channel's messages in memory, kept in server-time order; a message already held (same
     * server or local id) is replaced, not added twice.
     */
    public static class MessageList {
        /**
         * Every accessor is synchronized on this MessageList, so calls on one channel's cache take
         * turns.
         */
        private final List<MessageInfo> list = new ArrayList<>();

        public synchronized int size() {
            return list.size();
        }

        synchronized void add(MessageInfo message) {
            if (message == null) {
                return;
            }
            // find is synchronized on the same monitor, and Java monitors are reentrant, so
            // calling it here does not block.
            MessageInfo old = find(message);
            if (old != null) {
                if (TextUtils.isEmpty(message.getTranslatedMessage())) {
                    // read again (history has no translation): the one held for it stays
                    message.setOriginalLanguage(old.getOriginalLanguage());
                    message.setTranslatedLanguage(old.getTranslatedLanguage());
                    message.setTranslatedMessage(old.getTranslatedMessage());
                }
                // The new object takes the old one's slot, then the sort moves it if its time
                // changed.
                list.set(list.indexOf(old), message);
            } else {
                list.add(message);
            }
            // Sorting after every add keeps the ascending order that getLast and clear rely on.
            Collections.sort(list, MessageInfo.ASC_COMPARATOR);
        }

        synchronized MessageInfo find(MessageInfo message) {
            for (MessageInfo info : list) {
                if (info.isSameMessage(message)) {
                    return info;
                }
            }
            return null;
        }

        synchronized MessageInfo getLast() {
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }

        /**
         * Keeps only the newest {@code keep} messages.
         */
        public synchronized void clear(int keep) {
            // Removes from the front, where the oldest are. Example: with 30 messages, keep 20
            // removes the first 10; keep 0 or a negative keep removes all, since max clamps the
            // end index to the size.
            if (list.size() > keep) {
                list.subList(0, list.size() - Math.max(keep, 0)).clear();
            }
        }

        public synchronized List<MessageInfo> getList() {
            // A snapshot: later adds or clears do not change the returned list, though its
            // elements are the same objects.
            return new ArrayList<>(list);
        }

        /**
         * Looks a message up by its server id or, failing that, its local id.
         */
        public synchronized MessageInfo getMessageById(String id) {
            if (TextUtils.isEmpty(id)) {
                return null;
            }
            // Scans oldest first and returns the first message whose server or local id equals id.
            for (MessageInfo info : list) {
                if (id.equals(info.getServerUUID()) || id.equals(info.getLocalUUID())) {
                    return info;
                }
            }
            return null;
        }
    }
}
