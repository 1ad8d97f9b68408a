/*
 * Turns a friend list into rows for chat contact pickers and answers membership questions about
 * friends. Friends are wrapped as IFriendView items and paired with a level in Entry.
 * sortFriendList orders the entries, and a subGroupFriendList overload then walks them, emitting a
 * header wherever the level changes; for the friend screen it also prepends special channel rows
 * chosen from the tab list, a per-game config and feature switches. Instance state is small:
 * setFriendList stores the IFriendList and view type that getFriendList reads, and setShowType
 * stores a mode that gates some channel rows. Entries must be sorted before grouping, because
 * headers appear only where adjacent levels differ.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.text.TextUtils;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.helper.CapabilityHelper;
import com.dalrolio.ecg.chat.keyTwdServerAndKvkMap.KeyTwdServerAndKvkMapManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.items.ChoiceFriendExpandableHeaderItem;
import com.dalrolio.ecg.chatui.items.ChoiceFriendItem;
import com.dalrolio.ecg.chatui.items.ChoiceFriendRLevelItem;
import com.dalrolio.ecg.chatui.items.SelectAllRLevelItem;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListViewHelper {
    private static final String TAG = "FriendListViewHelper";
    /**
     * Source read by getFriendList and hasNewFriend; it stays null until a setFriendList call.
     */
    private IFriendList friendList;
    /**
     * Passed to BaseFriendItem.wrap for every friend, so all rows from one getFriendList call
     * share this type.
     */
    private IFriendView.Type type;
    /**
     * Set only through setShowType and 0 until then. The channel builders compare it with 9, and
     * only in that case also require CapabilityHelper.isSendRedEnvelope for the corps, tvt,
     * plunder and camp rows. It is separate from the showType argument those builders take.
     */
    private int mShowtype;

    /**
     * Resets the view type to DEFAULT, so a type given earlier through the two-argument form does
     * not carry over.
     */
    public void setFriendList(IFriendList friendList) {
        this.friendList = friendList;
        this.type = IFriendView.Type.DEFAULT;
    }

    public void setFriendList(IFriendList friendList, IFriendView.Type type) {
        this.friendList = friendList;
        this.type = type;
    }

    /**
     * Tolerates a missing list and reports false instead of failing.
     */
    public boolean hasNewFriend() {
        return friendList == null ? false : friendList.hasNewFriend();
    }

    /**
     * Unlike hasNewFriend, this dereferences friendList directly, so setFriendList must have been
     * called first. A null inner list yields a new empty list. Otherwise each friend is wrapped in
     * source order with the current type, so the result matches the source in size and order.
     */
    public List<IFriendView> getFriendList() {
        if (friendList.getFriendList() == null) {
            return new ArrayList<>();
        }
        int len = friendList.getFriendList().size();

        List<IFriendView> items = new ArrayList<>(len);
        for (IFriend friend : friendList.getFriendList()) {
            items.add(BaseFriendItem.wrap(friend, type));
        }
        return items;
    }

    /**
     * Sorts in place: non-positive levels first in ascending order, then positive levels in
     * descending order. For example, levels [2, 0, 5, -1] become [-1, 0, 5, 2]. Equal levels
     * compare as 0, and Collections.sort is stable, so friends at the same level keep their input
     * order.
     */
    public static void sortFriendList(List<Entry> friendViews) {
        Collections.sort(friendViews, new Comparator<Entry>() {
            @Override
            public int compare(Entry o1, Entry o2) {
                // When o1 is higher, a non-positive o2 goes first; otherwise the higher positive
                // o1 goes first. The next branch mirrors this, so swapping the arguments flips the
                // sign and the ordering stays consistent.
                if (o1.level > o2.level) {
                    return o2.level <= 0 ? 1 : -1;
                } else if (o1.level < o2.level) {
                    return o1.level <= 0 ? -1 : 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Appends flat section rows for the first len sorted entries, putting header rows before each
     * new level. For example, levels [0, 0, 5, 2] give: recent-contacts header, friend, friend,
     * the "670601" header, level header "5", friend, level header "2", friend. The level header
     * text is the "level" language string with the number appended.
     */
    public void subGroupFriendList(int len, List<Entry> friendViews, List<FriendSectionItem> result, String
            viewName, int showType) {
        // len bounds the walk and must not exceed friendViews.size(); entries past len are left
        // out.
        for (int i = 0; i < len; i++) {
            int entryLevel = friendViews.get(i).level;
            // Insert division: level + Recently contact
            if (i == 0) {
                if (entryLevel > 0) {
                    result.add(new FriendSectionItem(true, LanguageManager.getLangKey("670601")));
                    result.add(new FriendSectionItem(true, LanguageManager.getLangKey ("level") + entryLevel));
                } else {
                    result.add(new FriendSectionItem(true, LanguageManager.getLangKey("recent_contacts")));
                }
            } else {
                // Headers are emitted only when the level differs from the previous entry, which
                // is why the list must be sorted first. Each change between two different
                // non-positive levels also starts another recent-contacts header.
                int lastlevel = friendViews.get(i - 1).level;
                if (lastlevel != entryLevel) {
                    if (entryLevel <= 0) {
                        result.add(new FriendSectionItem(true, LanguageManager.getLangKey("recent_contacts")));
                    } else {
                        // The "670601" header comes before the first positive level only when the
                        // previous entry was non-positive; between two positive levels only the
                        // new level header is added.
                        if (lastlevel <= 0) {
                            result.add(new FriendSectionItem(true, LanguageManager.getLangKey("670601")));
                        }
                        result.add(new FriendSectionItem(true, LanguageManager.getLangKey("level")+entryLevel));
                    }
                }
            }

            // The friend row goes after any headers added for its level in this iteration.
            result.add(new FriendSectionItem(friendViews.get(i).friendView));

        }
        // Only the friend screen gets shortcut rows. They are inserted at index 0, so they sit
        // above every header added here.
        if ("FriendFragment".equals(viewName)) {
            addChannelByDynamicTab(showType, result);
        }
    }

    /**
     * Groups exactly like the overload without goldenFlag and gameType. The only difference is
     * that the friend screen's shortcut rows come from the config-driven builder for gameType.
     * goldenFlag is passed along, but that builder does not read it.
     */
    public void subGroupFriendList(int len, List<Entry> friendViews, List<FriendSectionItem> result,  String
            viewName, int showType,int goldenFlag,int gameType) {
        for (int i = 0; i < len; i++) {
            int entryLevel = friendViews.get(i).level;
            // divide group
            if (i == 0) {
                if (entryLevel > 0) {
                    result.add(new FriendSectionItem(true, LanguageManager.getLangKey("670601")));
                    result.add(new FriendSectionItem(true, LanguageManager.getLangKey ("level") + entryLevel));
                } else {
                    result.add(new FriendSectionItem(true, LanguageManager.getLangKey("recent_contacts")));
                }
            } else {
                int lastlevel = friendViews.get(i - 1).level;
                if (lastlevel != entryLevel) {
                    if (entryLevel <= 0) {
                        result.add(new FriendSectionItem(true, LanguageManager.getLangKey("recent_contacts")));
                    } else {
                        if (lastlevel <= 0) {
                            result.add(new FriendSectionItem(true, LanguageManager.getLangKey("670601")));
                        }
                        result.add(new FriendSectionItem(true, LanguageManager.getLangKey("level")+entryLevel));
                    }
                }
            }
            result.add(new FriendSectionItem(friendViews.get(i).friendView));

        }
        if ("FriendFragment".equals(viewName)) {
            addChannelByDynamicTab(showType, result,goldenFlag,gameType);
        }
    }

    /**
     * Builds at most two expandable headers for multi- or single-choice pickers instead of flat
     * rows. Non-positive entries become children of a recent-contacts header. Positive entries
     * become children of a clan header, which holds an optional select-all row, one level row per
     * distinct level and the friend rows. The headers are appended to result after the walk.
     */
    public void subGroupFriendList(int len, List<Entry> friendViews, List<AbstractFlexibleItem> result, String
            viewName, int showType,Map<String, Boolean> recentChoicedMap, Map<String, Boolean> allianceChoicedMap, int selectMode,
                                   List<IFriendView> details, ArrayList<String> selectedList, ChoiceFriendItem.SelectFriendViewCallBack callBack) {

        SelectAllRLevelItem selectAllRLevelItem = null;
        // Both headers are created lazily when the first entry of their kind is seen; a null after
        // the walk means that group had no entries.
        ChoiceFriendExpandableHeaderItem baseFriendExpandableHeaderItem = null;
        ChoiceFriendExpandableHeaderItem expandableHeaderItem = null;
        // Maps each positive level to the raw friend ids at that level, without the clan prefix.
        // It is handed to the select-all row once the walk is done.
        HashMap<Integer,List<String>> allianceIdListMap = new HashMap<>();
        for (int i = 0; i < len; i++) {
            int entryLevel = friendViews.get(i).level;
            // divide group
            if (i == 0) {
                if (entryLevel > 0) {
                    String headerName = LanguageManager.getLangKey("670601");
                    // The clan header gets allianceChoicedMap and the recent header gets
                    // recentChoicedMap, so selections in the two groups are tracked in separate
                    // maps.
                    baseFriendExpandableHeaderItem = new ChoiceFriendExpandableHeaderItem(selectMode, "CLAN_HEADER",allianceChoicedMap,selectedList);
                    baseFriendExpandableHeaderItem.setTitle(headerName);
                    // The select-all row is skipped for the single-choice fragment. Otherwise it
                    // is added once, as the first child of the clan header, and it receives the
                    // full entry list.
                    if(!"SingleChoiceFragment".equals(viewName)) {
                        selectAllRLevelItem = new SelectAllRLevelItem("selectAll", null, details, friendViews,recentChoicedMap,allianceChoicedMap,selectedList,selectMode, callBack);
                        baseFriendExpandableHeaderItem.addSubItem(selectAllRLevelItem);
                    }
                    String levelName = LanguageManager.getLangKey("level");
                    baseFriendExpandableHeaderItem.addSubItem(new ChoiceFriendRLevelItem(levelName + entryLevel,null));
                    if(friendViews.get(i).friendView != null){
                        String key = "";
                        if (friendViews.get(i) != null && friendViews.get(i).friendView != null &&
                                friendViews.get(i).friendView.getFriend() != null) {
                            // Clan rows use item kind 2 and a key of "clan" plus the friend id,
                            // while recent rows use kind 1 and the bare id. The same friend can
                            // therefore appear in both groups with distinct keys. A friend view
                            // without a friend gets an empty key.
                            key = "clan"+friendViews.get(i).friendView.getFriend().getFriendId();
                        }
                        baseFriendExpandableHeaderItem.addSubItem(new ChoiceFriendItem(2,key, viewName, showType, friendViews.get(i).friendView,recentChoicedMap,allianceChoicedMap,selectMode,selectedList,details,callBack));
                        addLevelMap(allianceIdListMap, entryLevel, friendViews.get(i).friendView.getFriend().getFriendId());
                    }
                } else {
                    String headerName = LanguageManager.getLangKey("recent_contacts");
                    expandableHeaderItem = new ChoiceFriendExpandableHeaderItem(selectMode, "RECENT_HEADER",recentChoicedMap,selectedList);
                    expandableHeaderItem.setTitle(headerName);
                    if(friendViews.get(i).friendView != null){
                        String key = "";
                        if (friendViews.get(i) != null && friendViews.get(i).friendView != null &&
                                friendViews.get(i).friendView.getFriend() != null) {
                            key = friendViews.get(i).friendView.getFriend().getFriendId();
                        }
                        expandableHeaderItem.addSubItem(new ChoiceFriendItem(1,key, viewName, showType, friendViews.get(i).friendView,recentChoicedMap,allianceChoicedMap,selectMode,selectedList,details,callBack));
                    }
                }
            } else {
                int lastlevel = friendViews.get(i - 1).level;
                if (lastlevel != entryLevel) {
                    if (entryLevel <= 0) {
                        String headerName = LanguageManager.getLangKey("recent_contacts");
                        expandableHeaderItem = new ChoiceFriendExpandableHeaderItem(selectMode, "RECENT_HEADER",recentChoicedMap,selectedList);
                        expandableHeaderItem.setTitle(headerName);
                        if(friendViews.get(i).friendView != null){
                            String key = "";
                            if (friendViews.get(i) != null && friendViews.get(i).friendView != null &&
                                    friendViews.get(i).friendView.getFriend() != null) {
                                key = friendViews.get(i).friendView.getFriend().getFriendId();
                            }
                            expandableHeaderItem.addSubItem(new ChoiceFriendItem(1,key, viewName, showType, friendViews.get(i).friendView,recentChoicedMap,allianceChoicedMap,selectMode,selectedList,details,callBack));
                        }
                    } else {
                        // The clan header and its select-all row are created only on the switch
                        // from non-positive to positive levels; later positive level changes add
                        // just a level row.
                        if (lastlevel <= 0) {
                            String headerName = LanguageManager.getLangKey("670601");
                            baseFriendExpandableHeaderItem = new ChoiceFriendExpandableHeaderItem(selectMode, "CLAN_HEADER",allianceChoicedMap,selectedList);
                            baseFriendExpandableHeaderItem.setTitle(headerName);
                            if(!"SingleChoiceFragment".equals(viewName)) {
                                selectAllRLevelItem = new SelectAllRLevelItem("selectAll", null, details, friendViews,recentChoicedMap,allianceChoicedMap,selectedList, selectMode, callBack);
                                baseFriendExpandableHeaderItem.addSubItem(selectAllRLevelItem);
                            }
                        }
                        String levelName = LanguageManager.getLangKey("level");
                        ChoiceFriendRLevelItem choiceFriendRLevelItem = new ChoiceFriendRLevelItem(levelName + entryLevel,null);
                        if(baseFriendExpandableHeaderItem != null){
                            baseFriendExpandableHeaderItem.addSubItem(choiceFriendRLevelItem);
                        }
                        if(friendViews.get(i).friendView != null){
                            String key = "";
                            if (friendViews.get(i) != null && friendViews.get(i).friendView != null &&
                                    friendViews.get(i).friendView.getFriend() != null) {
                                key = "clan"+friendViews.get(i).friendView.getFriend().getFriendId();
                            }
                            // Earlier positive entries or the step just above have always created
                            // the clan header before this point, because sorting puts all positive
                            // levels after the non-positive ones.
                            baseFriendExpandableHeaderItem.addSubItem(new ChoiceFriendItem(2,key, viewName, showType, friendViews.get(i).friendView,recentChoicedMap,allianceChoicedMap,selectMode,selectedList,details,callBack));
                            addLevelMap(allianceIdListMap, entryLevel, friendViews.get(i).friendView.getFriend().getFriendId());
                        }
                    }
                } else {
                    // The level matches the previous entry, so an earlier iteration already
                    // created the matching header, and this row joins it.
                    if ( entryLevel <= 0) {
                        if(friendViews.get(i).friendView != null){
                            String key = "";
                            if (friendViews.get(i) != null && friendViews.get(i).friendView != null &&
                                    friendViews.get(i).friendView.getFriend() != null) {
                                key = friendViews.get(i).friendView.getFriend().getFriendId();
                            }
                            expandableHeaderItem.addSubItem(new ChoiceFriendItem(1,key, viewName, showType, friendViews.get(i).friendView,recentChoicedMap,allianceChoicedMap,selectMode,selectedList,details,callBack));
                        }

                    } else {
                        String key = "";
                        if (friendViews.get(i) != null && friendViews.get(i).friendView != null &&
                                friendViews.get(i).friendView.getFriend() != null) {
                            key = "clan"+friendViews.get(i).friendView.getFriend().getFriendId();
                        }
                        if(friendViews.get(i).friendView != null){
                            baseFriendExpandableHeaderItem.addSubItem(new ChoiceFriendItem(2,key, viewName, showType, friendViews.get(i).friendView,recentChoicedMap,allianceChoicedMap,selectMode,selectedList,details,callBack));
                            addLevelMap(allianceIdListMap, entryLevel, friendViews.get(i).friendView.getFriend().getFriendId());
                        }
                    }
                }
            }
        }
        // The recent header is appended before the clan header, so recent contacts come first in
        // result.
        if(expandableHeaderItem != null){
            result.add(expandableHeaderItem);
        }
        // The level map is complete only after the walk, which is why it is handed to the
        // select-all row here rather than when the row was created.
        if(selectAllRLevelItem != null){
            selectAllRLevelItem.setLevelMap(allianceIdListMap);
        }
        if(baseFriendExpandableHeaderItem != null){
            // Marks the recent header when a clan group follows it.
            if(expandableHeaderItem != null){
                expandableHeaderItem.setHasClan(true);
            }
            result.add(baseFriendExpandableHeaderItem);
        }
    }

    /**
     * Returns true only for a friend with a non-empty id that is already in selectedList. It
     * returns false for a null list, and in modes 3, 5 and 7 regardless of the list.
     */
    public static boolean isStable(IFriendView object, List<String> selectedList, int selectMode) {
        if (!checkFriend(object)) {
            return false;
        }
        if (selectedList == null) {
            return false;
        }
        // single choice modes never keep a stable selection
        if (selectMode == 3 || selectMode == 5 || selectMode == 7) {
            return false;
        }
        return selectedList.contains(object.getFriend().getFriendId());
    }


    /**
     * Shared guard that rejects a null view, a null friend or an empty friend id.
     */
    private static boolean checkFriend(IFriendView object) {
        if (object == null || object.getFriend() == null) return false;
        if (TextUtils.isEmpty(object.getFriend().getFriendId())) return false;
        return true;
    }

    /**
     * Ignores non-positive levels, so recent contacts never enter the map. Otherwise it appends
     * the id to that level's list, creating the list on first use; duplicate ids are kept. For
     * example, calls with (3, "a"), (3, "b") and (0, "c") leave {3: [a, b]}.
     */
    private void addLevelMap(Map<Integer,List<String>> levelMap,int level, String key){
        if(level <= 0){
            return;
        }
        if(!levelMap.containsKey(level)){
            ArrayList<String> idLists = new ArrayList<>();
            idLists.add(key);
            levelMap.put(level, idLists);
        }else{
            List<String> keys = levelMap.get(level);
            keys.add(key);
            levelMap.put(level, keys);
        }

    }

    /**
     * Pairs a friend view with the level that sortFriendList and the grouping methods read; both
     * fields are fixed at construction.
     */
    public static class Entry {
        public final int level;
        public final IFriendView friendView;

        /**
         * Takes the level from the friend's alliance rank, so both the view and its friend must be
         * non-null.
         */
        public Entry(IFriendView friendView) {
            this(friendView, friendView.getFriend().getAllianceRank());
        }

        public Entry(IFriendView friendView, int level) {
            this.friendView = friendView;
            this.level = level;
        }
    }

    /**
     * Prepends shortcut rows in the order of the chat tab list. Because every row is inserted at
     * index 0, the final order is the reverse of the tab list, with the shield-friends and group
     * rows added last and so on top. For example, tabs [COUNTRY, ALLIANCE] with an alliance
     * conversation and showType 0 end as Group, Shield, Clan, State, followed by the rows already
     * in item.
     */
    private void addChannelByDynamicTab(int showType, List<FriendSectionItem> item) {
        List<ChatTab> list = ChatTabManager.get().getChatTabList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ChatTab chatTabEnum = list.get(i);
                if (chatTabEnum != null) {
                    if (chatTabEnum.value() == ChatTab.COUNTRY.value()) {
                        // The country row is left out when isFromAppForward holds, that is for
                        // showType 2.
                        if (isFromAppForward(showType)) {
                            continue;
                        }
                        BaseFriendItem.StateSpecialItem specialConversationItem = new BaseFriendItem.StateSpecialItem();
                        item.add(0, new FriendSectionItem(specialConversationItem));
                    } else if (chatTabEnum.value() == ChatTab.ALLIANCE.value()) {
                        if (ChatApiManager.getInstance().getConversationManager().hasAllianceConversation()) {
                            BaseFriendItem.ClanSpecialItem clanSpecialItem = new BaseFriendItem.ClanSpecialItem();
                            item.add(0, new FriendSectionItem(clanSpecialItem));
                        }
                    } else if (chatTabEnum.value() == ChatTab.BATTLEFIELD.value()) {
                        // The battlefield row is skipped for showType 1 and 2; it also needs the
                        // kvk switch and a non-empty kvk id for the current user.
                        if (showType == 1 || showType == 2) {
                            continue;
                        }
                        if (SwitchManager.get().isTwdBattlefieldKvkenable() && !TextUtils.isEmpty(UserManager
                                .getInstance().getKvkId())) {
                            BaseFriendItem.KVKSpecialItem kvkSpecialItem = new BaseFriendItem.KVKSpecialItem();
                            item.add(0, new FriendSectionItem(kvkSpecialItem));
                        }
                    } else if (chatTabEnum.value() == ChatTab.BATTLEFIELD_CORPS.value()) {
                        if (SwitchManager.get().isTwdBattlefieldCorpsenable() && UserManager.getInstance()
                                .isShowCorps()) {
                            // With mShowtype 9 the corps row also needs the capability check for
                            // its channel type; otherwise the switch and the visibility flag alone
                            // decide. The tvt, plunder and camp branches follow the same rule.
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CORPS.toString())) {
                                    BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                                    item.add(0, new FriendSectionItem(corpsSpecialItem));
                                }
                            } else {
                                BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                                item.add(0, new FriendSectionItem(corpsSpecialItem));
                            }

                        }
                    } else if (chatTabEnum.value() == ChatTab.BATTLEFIELD_TVT.value()) {
                        if (SwitchManager.get().isTwdBattlefieldTvtenable() && UserManager.getInstance()
                                .isShowTvt()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_TVT.toString())) {
                                    BaseFriendItem.TvtSpecialItem tvtSpecialItem = new BaseFriendItem.TvtSpecialItem();
                                    item.add(0, new FriendSectionItem(tvtSpecialItem));
                                }
                            } else {
                                BaseFriendItem.TvtSpecialItem tvtSpecialItem = new BaseFriendItem.TvtSpecialItem();
                                item.add(0, new FriendSectionItem(tvtSpecialItem));
                            }
                        }
                    } else if (chatTabEnum.value() == ChatTab.PLUNDER_LAND.value()) {
                        if (SwitchManager.get().isPlunderLandEnable() && UserManager.getInstance()
                                .isShowPlunder()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.PLUNDER_LAND.toString())) {
                                    BaseFriendItem.PlunderLandSpecialItem plunderLandSpecialItem = new BaseFriendItem.PlunderLandSpecialItem();
                                    item.add(0, new FriendSectionItem(plunderLandSpecialItem));
                                }
                            } else {
                                BaseFriendItem.PlunderLandSpecialItem plunderLandSpecialItem = new BaseFriendItem.PlunderLandSpecialItem();
                                item.add(0, new FriendSectionItem(plunderLandSpecialItem));
                            }
                        }
                    } else if (chatTabEnum.value() == ChatTab.BATTLEFIELD_CAMP.value()) {
                        if (SwitchManager.get().isTwdBattlefieldCampenable() && UserManager.getInstance()
                                .isShowCamp()) {
                            if (9 == mShowtype) {
                                if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CAMP.toString())) {
                                    BaseFriendItem.CampSpecialItem campSpecialItem = new BaseFriendItem.CampSpecialItem();
                                    item.add(0, new FriendSectionItem(campSpecialItem));
                                }
                            } else {
                                BaseFriendItem.CampSpecialItem campSpecialItem = new BaseFriendItem.CampSpecialItem();
                                item.add(0, new FriendSectionItem(campSpecialItem));
                            }
                        }
                    }

                }

            }
        }

        // Added after the loop, so these rows end up above every tab row: group first, then shield
        // friends when isFromNormalPage holds.
        if (isFromNormalPage(showType)) {
            BaseFriendItem.ShieldFriendSpecialItem specialConversationItem = new BaseFriendItem.ShieldFriendSpecialItem();
            item.add(0, new FriendSectionItem(specialConversationItem));
        }

        BaseFriendItem.GroupSpecialItem groupSpecialItem = new BaseFriendItem.GroupSpecialItem();
        item.add(0, new FriendSectionItem(groupSpecialItem));
    }

    /**
     * Builds the shortcut rows from the special channel list configured for gameType instead of
     * the tab list. The same per-channel switch, visibility and mShowtype checks apply.
     */
    private void addChannelByDynamicTab(int showType, List<FriendSectionItem> item, int goldenFlag,int gameType) {
        // With this switch off, nothing is added at all, not even the group row.
        if(SwitchManager.get().isContactsSpecialChannelOptOptEnable()){
            List specialChannelList = ChatApiManager.getInstance().getConfigManager().getConfig().getSpecialChannelListByGameType("" + gameType);
            List<Integer> typeList = new ArrayList<Integer>(specialChannelList);
            // The list is reversed because every row is inserted at index 0, so the final rows
            // follow config order. For example, config [COUNTRY, GROUP] is walked as GROUP then
            // COUNTRY and ends with the State row above the Group row.
            Collections.reverse(typeList);
            // An empty config falls back to the tab-driven builder, which also adds the group row.
            if(typeList.isEmpty()){
                addChannelByDynamicTab(showType, item);
                return;
            }
            for (int i = 0; i < typeList.size(); i++) {
                Integer ChatTabType = typeList.get(i);
                if (ChatTabType.intValue() == ChannelType.COUNTRY.value()) {
                    if (isFromAppForward(showType)) {
                        continue;
                    }
                    BaseFriendItem.StateSpecialItem specialConversationItem = new BaseFriendItem.StateSpecialItem();
                    item.add(0, new FriendSectionItem(specialConversationItem));
                } else if (ChatTabType == ChannelType.ALLIANCE.value()) {
                    if (ChatApiManager.getInstance().getConversationManager().hasAllianceConversation()) {
                        BaseFriendItem.ClanSpecialItem clanSpecialItem = new BaseFriendItem.ClanSpecialItem();
                        item.add(0, new FriendSectionItem(clanSpecialItem));
                    }
                } else if (ChatTabType == ChannelType.BATTLEFIELD_KVK.value()) {
                    if (SwitchManager.get().isTwdBattlefieldKvkenable() && !TextUtils.isEmpty(UserManager
                            .getInstance().getKvkId())) {
                        BaseFriendItem.KVKSpecialItem kvkSpecialItem = new BaseFriendItem.KVKSpecialItem();
                        item.add(0, new FriendSectionItem(kvkSpecialItem));
                    }
                } else if (ChatTabType == ChannelType.BATTLEFIELD_CORPS.value()) {
                    if (SwitchManager.get().isTwdBattlefieldCorpsenable() && UserManager.getInstance()
                            .isShowCorps()) {
                        if (9 == mShowtype) {
                            if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CORPS.toString())) {
                                BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                                item.add(0, new FriendSectionItem(corpsSpecialItem));
                            }
                        } else {
                            BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                            item.add(0, new FriendSectionItem(corpsSpecialItem));
                        }

                    }
                } else if (ChatTabType == ChannelType.BATTLEFIELD_CORPS.value()) {
                    if (SwitchManager.get().isTwdBattlefieldCorpsenable() && UserManager.getInstance()
                            .isShowCorps()) {
                        if (9 == mShowtype) {
                            if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CORPS.toString())) {
                                BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                                item.add(0, new FriendSectionItem(corpsSpecialItem));
                            }
                        } else {
                            BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                            item.add(0, new FriendSectionItem(corpsSpecialItem));
                        }

                    }
                } else if (ChatTabType == ChannelType.BATTLEFIELD_TVT.value()) {
                    if (SwitchManager.get().isTwdBattlefieldTvtenable() && UserManager.getInstance()
                            .isShowTvt()) {
                        if (9 == mShowtype) {
                            if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_TVT.toString())) {
                                BaseFriendItem.TvtSpecialItem tvtSpecialItem = new BaseFriendItem.TvtSpecialItem();
                                item.add(0, new FriendSectionItem(tvtSpecialItem));
                            }
                        } else {
                            BaseFriendItem.TvtSpecialItem tvtSpecialItem = new BaseFriendItem.TvtSpecialItem();
                            item.add(0, new FriendSectionItem(tvtSpecialItem));
                        }
                    }
                } else if (ChatTabType == ChannelType.PLUNDER_LAND.value()) {
                    if (SwitchManager.get().isPlunderLandEnable() && UserManager.getInstance()
                            .isShowPlunder()) {
                        if (9 == mShowtype) {
                            if (CapabilityHelper.isSendRedEnvelope(ChannelType.PLUNDER_LAND.toString())) {
                                BaseFriendItem.PlunderLandSpecialItem plunderLandSpecialItem = new BaseFriendItem.PlunderLandSpecialItem();
                                item.add(0, new FriendSectionItem(plunderLandSpecialItem));
                            }
                        } else {
                            BaseFriendItem.PlunderLandSpecialItem plunderLandSpecialItem = new BaseFriendItem.PlunderLandSpecialItem();
                            item.add(0, new FriendSectionItem(plunderLandSpecialItem));
                        }
                    }
                } else if (ChatTabType == ChannelType.BATTLEFIELD_CAMP.value()) {
                    if (SwitchManager.get().isTwdBattlefieldCampenable() && UserManager.getInstance()
                            .isShowCamp()) {
                        if (9 == mShowtype) {
                            if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CAMP.toString())) {
                                BaseFriendItem.CampSpecialItem campSpecialItem = new BaseFriendItem.CampSpecialItem();
                                item.add(0, new FriendSectionItem(campSpecialItem));
                            }
                        } else {
                            BaseFriendItem.CampSpecialItem campSpecialItem = new BaseFriendItem.CampSpecialItem();
                            item.add(0, new FriendSectionItem(campSpecialItem));
                        }
                    }
                }else if (ChatTabType == ChannelType.GROUP.value()) {
                        BaseFriendItem.GroupSpecialItem groupSpecialItem = new BaseFriendItem.GroupSpecialItem();
                        item.add(0, new FriendSectionItem(groupSpecialItem));
                }

            }
            // Added after the loop, so the shield row sits above all configured rows.
            if (isFromNormalPage(showType)) {
                BaseFriendItem.ShieldFriendSpecialItem specialConversationItem = new BaseFriendItem.ShieldFriendSpecialItem();
                item.add(0, new FriendSectionItem(specialConversationItem));
            }
        }
    }

    /**
     * Builds shortcut rows from switches alone, in a fixed order. Each row is prepended, so from
     * the top the result reads: Group; shield friends on the normal page; Clan when an alliance
     * conversation exists; State unless app forward; Camp, Plunder, Tvt and Corps under their
     * switch, visibility and mShowtype checks; and Kvk unless showType is 1.
     */
    private void addChannel(int showType, List<FriendSectionItem> item) {
            if(showType != 1){
                if(SwitchManager.get().isTwdBattlefieldKvkenable() && !TextUtils.isEmpty(UserManager.getInstance().getKvkId())){
                    BaseFriendItem.KVKSpecialItem kvkSpecialItem = new BaseFriendItem.KVKSpecialItem();
                    item.add(0, new FriendSectionItem(kvkSpecialItem));
                }
            }
            if(SwitchManager.get().isTwdBattlefieldCorpsenable() && UserManager.getInstance().isShowCorps()){
                if(9 == mShowtype){
                    if(CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CORPS.toString())){
                        BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                        item.add(0, new FriendSectionItem(corpsSpecialItem));
                    }
                }else{
                    BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                    item.add(0, new FriendSectionItem(corpsSpecialItem));
                }

            }
            if(SwitchManager.get().isTwdBattlefieldTvtenable() && UserManager.getInstance().isShowTvt()){
                if(9 == mShowtype){
                    if(CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_TVT.toString())){
                        BaseFriendItem.TvtSpecialItem tvtSpecialItem = new BaseFriendItem.TvtSpecialItem();
                        item.add(0, new FriendSectionItem(tvtSpecialItem));
                    }
                }else{
                    BaseFriendItem.TvtSpecialItem tvtSpecialItem = new BaseFriendItem.TvtSpecialItem();
                    item.add(0, new FriendSectionItem(tvtSpecialItem));
                }
            }
            if(SwitchManager.get().isPlunderLandEnable() && UserManager.getInstance().isShowPlunder()){
                if(9 == mShowtype){
                    if(CapabilityHelper.isSendRedEnvelope(ChannelType.PLUNDER_LAND.toString())){
                        BaseFriendItem.PlunderLandSpecialItem plunderLandSpecialItem = new BaseFriendItem.PlunderLandSpecialItem();
                        item.add(0, new FriendSectionItem(plunderLandSpecialItem));
                    }
                }else{
                    BaseFriendItem.PlunderLandSpecialItem plunderLandSpecialItem = new BaseFriendItem.PlunderLandSpecialItem();
                    item.add(0, new FriendSectionItem(plunderLandSpecialItem));
                }
            }
        if(SwitchManager.get().isTwdBattlefieldCampenable() && UserManager.getInstance().isShowCamp()){
            if(9 == mShowtype){
                if(CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CAMP.toString())){
                    BaseFriendItem.CampSpecialItem campSpecialItem = new BaseFriendItem.CampSpecialItem();
                    item.add(0, new FriendSectionItem(campSpecialItem));
                }
            }else{
                BaseFriendItem.CampSpecialItem campSpecialItem = new BaseFriendItem.CampSpecialItem();
                item.add(0, new FriendSectionItem(campSpecialItem));
            }
        }
        if(!isFromAppForward(showType)){
            BaseFriendItem.StateSpecialItem specialConversationItem = new BaseFriendItem.StateSpecialItem();
            item.add(0, new FriendSectionItem(specialConversationItem));
        }
            if(ChatApiManager.getInstance().getConversationManager().hasAllianceConversation()){
                BaseFriendItem.ClanSpecialItem clanSpecialItem = new BaseFriendItem.ClanSpecialItem();
                item.add(0, new FriendSectionItem(clanSpecialItem));
            }
        if(isFromNormalPage(showType)){
            BaseFriendItem.ShieldFriendSpecialItem specialConversationItem = new BaseFriendItem.ShieldFriendSpecialItem();
            item.add(0, new FriendSectionItem(specialConversationItem));
        }
        BaseFriendItem.GroupSpecialItem groupSpecialItem = new BaseFriendItem.GroupSpecialItem();
        item.add(0, new FriendSectionItem(groupSpecialItem));
    }

    /**
     * Rejects a missing view, friend or id, and also the current user, so the signed-in player is
     * never treated as a valid contact.
     */
    public boolean isValidUser(IFriendView friend) {
        if (friend == null || friend.getFriend() == null) return false;
        if (TextUtils.isEmpty(friend.getFriend().getFriendId())) {
            return false;
        }
        if (UserManager.getInstance().isCurrentUser(friend.getFriend().getFriendId())) {
            return false;
        }
        return true;
    }

    /**
     * check user  and add user
     *
     * @param friend
     * @param userServerId
     * @return  true ：valid and add ,
     *               false： invalid
     */
    public static boolean isValidAndAddUser(String friend, int userServerId,String userKvkId) {
        // The checks below decide the result, and no list is modified. An empty id, or no current
        // user, returns false before any server comparison.
        if(TextUtils.isEmpty(friend)){
            return false;
        }
        UserInfo user = UserManager.getInstance().getCurrentUser();
        if (user == null){
            return false;
        }
        int currentUserServerId = user.getServerId();
        // add support cross-server channels 
        if(SwitchManager.get().isCanGroupChatNewEnable()){
            String currentUserServerIdStr = String.valueOf(currentUserServerId);
            String userIdServerId = String.valueOf(userServerId);
            HashMap<String, String> serverMap = KeyTwdServerAndKvkMapManager.getInstance().getServerMergeMap();
            HashMap<String, String> kvkMap = KeyTwdServerAndKvkMapManager.getInstance().getKvkIdMap();
            if(serverMap != null){
                // Looks up the friend's server in the merge map and compares the mapped value with
                // the current server id. For example, current server 101, friend server 205 and
                // map {"205": "101"} return true.
                String userServerIdFromMap = serverMap.get(userServerId+"");
                if(SDKLog.isDebugLoggable()){
                    SDKLog.d(TAG, "currentUserServerId=" + currentUserServerId + " " +
                            "userServuserServerIdFromMaperId=" + userServerIdFromMap);
                }
                // currentUserServerIdStr comes from an int, so in practice only the mapped value
                // can be empty here.
                if (!TextUtils.isEmpty(currentUserServerIdStr) && !TextUtils.isEmpty(userServerIdFromMap) &&
                        TextUtils.equals(currentUserServerIdStr, userServerIdFromMap)) {
                    return true;
                }
            }

            if(kvkMap != null){
                // Both server ids are looked up in the kvk map; a shared non-empty kvk id returns
                // true.
                String currentKvkId = kvkMap.get(currentUserServerIdStr);
                String userKvkId1 = kvkMap.get(userIdServerId);
                if(!TextUtils.isEmpty(currentKvkId) && !TextUtils.isEmpty(userKvkId1) && TextUtils.equals(currentKvkId,userKvkId1)){
                    return true;
                }
            }
        }
        // Reached with the switch off or when the maps found no match; a friend on the same server
        // always passes.
        if(currentUserServerId == userServerId){
            return true;
        }
        String currentKvkId = UserManager.getInstance().getKvkId();
        if(SDKLog.isDebugLoggable()){
            SDKLog.d(TAG, "currentUserServerId=" + currentUserServerId + " " +
                    "userServerId+"+userServerId +" currentUserKvkId="+currentKvkId+" userKvkId="+userKvkId);
        }

        // The last fallback compares the current user's kvk id with the userKvkId argument; an
        // empty value on either side returns false.
        if(!TextUtils.isEmpty(currentKvkId) && !TextUtils.isEmpty(userKvkId) && TextUtils.equals(currentKvkId,userKvkId)){
            return true;
        }
        return false;
    }

    /**
     * Rejects a null view or friend, then delegates with the friend's id, server id and kvk id.
     */
    public static boolean isValidAndAddUser(IFriendView friend) {
        if (friend == null || friend.getFriend() == null) {
            return false;
        }
        return isValidAndAddUser(friend.getFriend().getFriendId(), friend.getFriend().getServerId(),friend.getFriend().getKvkId());
    }

    /**
     * The builders treat showType 2 as app forward, 1 as game share and 0 as the normal page.
     */
    public static boolean isFromAppForward(int showType) {
        return showType == 2;
    }

    public static boolean isFromGameShare(int showType) {
        return showType == 1;
    }

    public static boolean isFromNormalPage(int showType) {
        return showType == 0;
    }

    /**
     * Stores the mode that the channel builders compare with 9; it must be set before rows are
     * built to take effect.
     */
    public void setShowType(int showType) {
        this.mShowtype = showType;
    }

    /**
     * Hands the chosen channel to the game layer as a JSON string, then closes the chat fragment
     * stack.
     */
    public static void jumpSendRedPackage(String channelType,String channelId,List<String> selectedlist,String singleOrGroupName){
        if(SDKLog.isDebugLoggable()){
            SDKLog.e(TAG, "onPlayerSelectChatChannel:channelType:" + channelType
                    + "---channelId:" + channelId + "-members:" + (selectedlist != null ? selectedlist.toString() : ""));
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 5);
            jsonObject.put("channelId", channelId);
            jsonObject.put("channelType", channelType);
            jsonObject.put("singleOrGroupName", singleOrGroupName);
            JSONArray jUserIds = new JSONArray();
            // groupMemberRoleIds is written only for a non-empty selection, so a null or empty
            // list leaves the key out of the payload.
            if (selectedlist!= null && selectedlist.size() > 0) {
                for (String id : selectedlist) {
                    jUserIds.put(id);
                }
                jsonObject.put("groupMemberRoleIds",jUserIds);
            }
            // The payload goes to the game first. The stack closes only if that call returns
            // normally, because any exception jumps straight to the catch.
            UnityManager.get().getAPI().onPlayerSelectChatChannel(jsonObject.toString());
            ChatFragmentManager.get().onCloseStack();
            // The UI-status notification depends on a switch and always follows the stack close.
            if(SwitchManager.get().isNotifyGameChatUIStatus()) {
                UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0f);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onPlayerSelectChatChannel err-channelType:",e);
        }
    }
}
